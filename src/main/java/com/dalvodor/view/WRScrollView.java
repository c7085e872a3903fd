/*
 * Implements a pull-to-refresh ScrollView that loads pages of text and images in the background.
 * Its only child is a vertical LinearLayout holding the header first, the added items, and the
 * bottom loading bar last. init loads the first page, and scrolling near the end loads the next.
 * Each page is fetched on a worker thread, and the reply goes through handler to the callback,
 * which builds views and passes them to addItem. Releasing the header beyond its height calls
 * refresh, which resets paging and raises refreshCount so that older replies are dropped. A loader
 * thread takes the ids and URLs queued by loadImg and sets the bitmaps through handlerImg.
 */
package com.dalvodor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.WRImgLoader;
import com.dalvodor.utils.DimenUtils;

import java.util.ArrayList;

/**
 * 类名：WRScrollView
 * 功能： 自定义带有回弹效果的ScrollView
 * 备注： -使用时只需调用init(...)方法。
 *       -使用setOnScrollListener(OnScrollChanged)方法，设置滚动监听。
 *       -严禁直接向ScrollView加ITEM，要使用addItem(...)方法。
 *       -本类自带了图片加载的策略。调用loadImg(...)传入ImageView的id与图片地址，
 *        本类就会在后台加载图片并设置到对应的ImageView。
 *       -加载到的数据通过setCallbackFunc(...)设置的回调返回。
 */
public class WRScrollView extends ScrollView{
	/**
	 * The finger movement is divided by this before it grows the header, e.g. a 34 px drag adds 20
	 * px.
	 */
	private static final float OFFSET_RATIO = 1.7f;
	/**
	 * In dp; it is converted to px in mHeaderViewHeight, and pulling the header past that height
	 * arms a refresh.
	 */
	private static final int HEADER_HEIGHT = 60;
	private OnScrollChangedListener onScrollChangedListener;
	private int mHeaderViewHeight;
	/**
	 * load_count is the page size sent as maxResult; once count exceeds cache_count, the oldest
	 * page of views is removed.
	 */
	private int load_count,cache_count;
	/**
	 * pos is the firstResult offset of the next request; count is the number of items requested
	 * since the last refresh.
	 */
	private int pos=0,count=0;
	/** Grows with each refresh; a reply of a load started before the last refresh is dropped. */
	private int refreshCount=0;
	private String pageJson;
	private float mLastY = -1;
	private int startScroll = 0;
	private LinearLayout content;
	private Scroller mScroller;
	private String loadDataUrl;
	private WRScrollViewBottom bottom;
	private WRScrollViewHeader header;
	private boolean mPullRefreshing = false;
	/**
	 * Keeps onScrollChanged from starting a second page load while one is pending.
	 */
	private boolean isLoadingBottom=false;
	/**
	 * Makes the top-button callbacks fire only when the scroll crosses 300 px.
	 */
	private boolean isTopButtonShow=false;
	private Context context;
	private callbackInterface cb;
	/**
	 * Runs on the view's thread. A what of 1 means no data or failure, and a what of 2 carries the
	 * page text in obj; arg2 holds the refreshCount value from when that load began.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg2!=refreshCount){
				return false;
			}
			bottom.hide();
			if (msg.what==1){
				stopRefresh();
				// a failed page (arg1 1) may be asked for again by the next scroll to the bottom
				if (msg.arg1==1){
					isLoadingBottom=false;
				}
			}else{
				// pos advances by a full page whatever number of items the text holds.
				pos+=load_count;
				pageJson=(String)msg.obj;
				// Drops the oldest page once count passes cache_count, e.g. with cache_count 30
				// and load_count 10, the fourth page makes count 40, so views 1 to 10 after the
				// header go and count returns to 30.
				if (count>cache_count && content.getChildCount()>2 ){
					count=count-load_count;
					content.removeViews(1, load_count);
				}
				if (mPullRefreshing){
					clear();
				}
				// Posted so that it runs after the current message. It scrolls down, hands the
				// text to cb, and only then lets the next page load begin.
				handler.post(new Runnable() {  
		            @Override  
		            public void run() {  
		                scrollToBottom();  
		                cb.addDataByString(pageJson);
		                isLoadingBottom = false;
		            }  
		        });
			}
			return false;
		}
	});
	private Handler handlerImg = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int id=msg.arg1;
			Bitmap bm=(Bitmap)msg.obj;
			setImg(id,bm);
			return false;
		}
	});
	//图片加载
	private SparseArray<String> imgQue,dlQue;
	private WRImgLoader imgLoader;
	private Thread imgLoaderThread;
	/**
	 * Volatile because the main thread writes it and the loader thread reads it.
	 */
	private volatile boolean imgLoaderStopped=false;
	/**
	 * Starts the first load at once; cb must be set by the time its reply is handled.
	 */
	public void init(String url,int cache_count,int load_count){
		loadDataUrl = url;
		this.cache_count=cache_count;
		this.load_count=load_count;
		loadData();
	}
	public void scrollToTop(){
		scrollTo(0, 0);
		refresh();
	}
	/**
	 * Removes the items at once, then reloads from offset 0 of the new URL.
	 */
	public void resetUrl(String url){
		loadDataUrl = url;
		clear();
		refresh();
	}
	/**
	 * Removes every child between the header at index 0 and the bottom bar at the end, e.g. with
	 * 12 children it removes 10 views starting at index 1.
	 */
	private void clear(){
		if (content.getChildCount()>2){
			content.removeViews(1, content.getChildCount()-2);
		}
		stopRefresh();
	}
	/**
	 * Builds the header and the bottom bar, and starts the image loader thread as soon as the view
	 * is created.
	 */
	public WRScrollView(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context=context;
		mScroller = new Scroller(context, new DecelerateInterpolator());
		header=new WRScrollViewHeader(context);
		mHeaderViewHeight=DimenUtils.dip2px(context, HEADER_HEIGHT);
		bottom=new WRScrollViewBottom(context);
		content=new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(p);
		content.addView(header);
		content.addView(bottom);
		addView(content);
		setVerticalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setBackgroundColor(Color.parseColor("#f8f8f8"));
		imgLoader=new WRImgLoader();
		imgQue=new SparseArray<String>();
		dlQue = new SparseArray<String>();
		initImgLoader();
	}
	public void loadData(){
		// count grows before the request is sent, but pos grows only when a response carrying
		// data is handled.
		count+=load_count;
		bottom.show();
		// The reply carries this value, so the handler can tell whether a refresh happened since.
		final int refreshNum=refreshCount;
		new Thread(){
			public void run(){
				try{
					Message msg=handler.obtainMessage();
					msg.arg2=refreshNum;
					long current=System.currentTimeMillis();
				    // With pos 20 and load_count 10 this gives "firstResult=20&maxResult=10"; pos
				    // is read when the thread runs.
				    String params="firstResult="+pos+"&maxResult="+load_count;
				    String url;
					// Uses "&" when the URL already has a query string.
					if (loadDataUrl.indexOf("?")>0){
						url=loadDataUrl+"&"+params;
					} else{
						url=loadDataUrl+"?"+params;
					}
				    String str=HttpConnect.doGet(url);
					long nms=System.currentTimeMillis()-current;
					// The reply is sent no sooner than 1000 ms after the start, e.g. a 300 ms
					// request then sleeps 700 ms.
					if (nms<1000){
						sleep(1000-nms);
					}
					// A response shorter than 5 characters counts as no more data; what=1 only
					// stops the refresh and leaves pos unchanged. An empty one is a failed request.
					if (str.length()<5){
						msg.what=1;
						msg.arg1=str.length()==0 ? 1 : 0;
					} else {
						msg.obj=str;
						msg.what=2;
					}
					handler.sendMessage(msg);
				}catch( Exception e){
					e.printStackTrace();
					// Takes the same path as an empty reply, so isLoadingBottom is cleared and a
					// later scroll can retry.
					handler.obtainMessage(1, 1, refreshNum).sendToTarget();
				}
			}
		}.start();
	}
	/**
	 * Bumping refreshCount makes the handler drop replies from any load already in flight.
	 */
	public void refresh(){
		pos=0;count=0;refreshCount++;
		mPullRefreshing=true;
		loadData();
	}	
	public void setCallbackFunc(callbackInterface cb){
		this.cb=cb;
	}
	/**
	 * addDataByString receives the raw page text; the two top-button methods are called when the
	 * scroll position crosses 300 px.
	 */
	public static interface callbackInterface{
		public void addDataByString(String jsonString);
		public void onTopButtonHide();
		public void onTopButtonShow();
	}
	/**
	 * Each view is inserted just before the bottom bar, which keeps the bar last and the list
	 * order unchanged.
	 */
	public void addItem(ArrayList<View> data){
		for (int i=0,len=data.size();i<len;i++){
			content.addView(data.get(i), content.getChildCount()-1);
		}	
	}	
	public void initImgLoader(){
		// This thread loops until the view leaves its window: every 3 seconds it takes whatever has
		// been queued and loads those images one after another.
		imgLoaderThread=new Thread(){
			public void run(){
				while (!imgLoaderStopped){
					synchronized (imgQue){
						// Snapshot under the lock, so loadImg can keep queueing while the
						// downloads below run outside it.
						dlQue=imgQue.clone();
						imgQue.clear();
					}
					try{
						for (int i=0;i<dlQue.size();i++){
							int id=dlQue.keyAt(i);
							String url=dlQue.get(id);
							// Blocks this thread; a null bitmap reaches setImg, which leaves the
							// view unchanged.
							Bitmap bm = imgLoader.loadBitmap(url);
							Message msg=handlerImg.obtainMessage();
							msg.arg1=id;
							msg.obj=bm;
							handlerImg.sendMessage(msg);
						}
						dlQue.clear();
					} catch (Exception e){
						e.printStackTrace();
					}
					try{
						sleep(3000);
					} catch (InterruptedException e){
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		imgLoaderThread.start();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// back in a window: the loader goes on, or starts again if it has ended
		if (imgLoaderStopped){
			imgLoaderStopped=false;
			if (imgLoaderThread!=null && !imgLoaderThread.isAlive()){
				initImgLoader();
			}
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// the screen is closed: the loader thread ends after its current images
		imgLoaderStopped=true;
		if (imgLoaderThread!=null){
			imgLoaderThread.interrupt();
		}
	}
	public void loadImg(SparseArray<String> imgArr){		
		// Wakes the loader from its sleep; entries added after it takes its snapshot wait for the
		// next round.
		imgLoaderThread.interrupt();
		synchronized (imgQue){
			for (int i=0;i<imgArr.size();i++){
				int id=imgArr.keyAt(i);
				String url=imgArr.get(id);
				imgQue.put(id, url);
			}
		}
	}	
	protected void setImg(int id, Bitmap bm) {
		try {
			// Searches this view's descendants; a missing id or a view that is not an ImageView
			// throws, and the exception is printed.
			ImageView iv = (ImageView) findViewById(id);
			if (bm != null){
				iv.setImageBitmap(bm);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}	
	public void scrollToBottom() {  
		fullScroll(View.FOCUS_DOWN);
	}

	/**
	 * 设置滚动接口
	 * 
	 * @param onScrollChangedListener
	 */
	public void setOnScrollListener(
			OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(x, y, oldX, oldY);
		}
		// Loads the next page once the content's bottom comes within 55 dp of the viewport's
		// bottom, e.g. with content 2000 px tall and a viewport of 800 px, once scrollY reaches
		// 1200 less that margin.
		if (((getChildAt(0).getMeasuredHeight() <= getScrollY()
				 + getHeight() + DimenUtils.dip2px(context, 55)) && !isLoadingBottom)) {
			isLoadingBottom = true;
			loadData();  
			handler.post(new Runnable() {  
	            @Override  
	            public void run() {  
	                scrollToBottom();  
	            }  
	        });
		}
		// cb is called here without a null check, so it must be set before the first scroll.
		if (y>=300 && !isTopButtonShow){
			cb.onTopButtonShow();
			isTopButtonShow=true;
		} 
		if (y<300 && isTopButtonShow){
			cb.onTopButtonHide();
			isTopButtonShow=false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event may arrive without ACTION_DOWN, so the position is taken from that
		// event.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			startScroll = getScrollY();
			break;
		case MotionEvent.ACTION_UP:
			mLastY = -1;
			// A release with the header beyond its full height starts a refresh; resetHeaderHeight
			// then animates the header to its resting height.
			if (header.getVisibleHeight() > mHeaderViewHeight) {
				mPullRefreshing = true;
				header.setState(WRScrollViewHeader.STATE_REFRESHING); // 刷新中
				refresh();
			}
			resetHeaderHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger only at the top, and only while it is already showing
			// or the finger moves down; returning true stops the ScrollView from scrolling during
			// the pull.
			if (getScrollY() == 0 && (header.getHeight() > 0 ||  deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * While refreshing, the header settles at full height; otherwise it collapses to 0. A header
	 * that is hidden, or refreshing at or below full height, is left as it is.
	 */
	private void resetHeaderHeight() {
		int height = header.getVisibleHeight();
		if (height == 0) // not visible.
			return;
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		// The Scroller's y is used as the header height, e.g. refreshing at 250 with
		// mHeaderViewHeight 180 gives startScroll(0, 250, 0, -70, 250).
		mScroller.startScroll(0, height, 0, finalHeight - height, 250);
		invalidate();
	}

	private void updateHeaderHeight(float delta) {
		// The delta is truncated to int, and a negative one shrinks the header.
		int height = (int) delta + header.getVisibleHeight();
		header.setVisibleHeight(height);
		// While refreshing, the header keeps its refreshing state however far it is dragged.
		if (!mPullRefreshing) {
			if (header.getVisibleHeight() > mHeaderViewHeight) {
				header.setState(WRScrollViewHeader.STATE_READY); // 松开可刷新
			} else {  
				header.setState(WRScrollViewHeader.STATE_NORMAL); // 普通状态
			}
		}
	}

	/**
	 * Does nothing unless a refresh is running. It shows the done state, and 500 ms later
	 * collapses the header to 0, since mPullRefreshing is false by then.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			header.setState(WRScrollViewHeader.STATE_DONE); // 刷新完成
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					resetHeaderHeight();
				}
			}, 500);
		}
	}

	@Override
	public void computeScroll() {
		// On each frame of the animation, the Scroller's current y becomes the header height, and
		// postInvalidate asks for the next frame.
		if (mScroller.computeScrollOffset()) {
			header
					.setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public static interface OnScrollChangedListener {
		public void onScrollChanged(int x, int y, int oldX, int oldY);
	}
}
