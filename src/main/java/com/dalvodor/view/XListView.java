/*
 * Extends ListView with a header that is pulled open at the top and a footer that is pulled up, or
 * tapped, at the bottom. onTouchEvent turns vertical drag deltas into header height or a footer
 * pull distance. On release it either starts a refresh or load, or folds the header back. Header
 * and footer each keep a NORMAL, READY or LOADING state that updateHeader and updateFooter copy
 * into their views. The listener is called once per start, and the caller must end each one with
 * stopRefresh or stopLoadMore.
 */
package com.dalvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvodor.activity.R;
import com.dalvodor.utils.DimenUtils;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * <ul>
 * <li>在列表顶部下拉超过头部高度后松开：回调 onRefresh()，完成后由调用者 stopRefresh()。</li>
 * <li>在列表底部上拉超过一定距离后松开，或点击底部"查看更多"：回调 onLoadMore()，完成后由调用者 stopLoadMore()。</li>
 * <li>setPullLoadEnable(true) 才显示底部；hideFooterView()/showFooterView() 在没有更多数据时隐藏、再显示它。</li>
 * </ul>
 */
public class XListView extends ListView {

	/** 拖动距离与头部/底部变化的比例 */
	private static final float OFFSET_RATIO = 1.8f;
	/** 上拉超过这个距离(dp)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * The same three states serve both the header and the footer.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 means no gesture is being tracked. Raw screen Y is used, so the header growing does not
	 * shift the reference point.
	 */
	private float lastY = -1;
	private IXListViewListener listener;

	// 头部
	private View headerView;
	private View headerContent;
	private TextView headerHint;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	/**
	 * 60dp is both the pull distance that arms a refresh and the height the header holds while
	 * refreshing.
	 */
	private int headerHeight;
	private int headerState = STATE_NORMAL;

	// 底部
	private View footerView;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	/**
	 * Upward pull in px gathered during a gesture. It never changes the footer's layout and only
	 * decides READY; it is zeroed on release.
	 */
	private int footerBottom;
	private int footerState = STATE_NORMAL;
	private boolean pullLoadEnable;
	private boolean footerAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHeight = DimenUtils.dip2px(context, 60);
		setHeaderHeight(0);
		// The header is not selectable and starts at height 0, so nothing shows until a pull.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		// Only the footer's content is hidden, so setPullLoadEnable can show it later without
		// re-adding the footer.
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在最后，且只加一次
		if (!footerAdded) {
			// The flag keeps the footer from being added twice when the adapter is replaced. It is
			// added before the adapter is set.
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 打开或关闭上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			footerContent.setVisibility(View.GONE);
			footerContent.setOnClickListener(null);
		} else {
			// Enabling always resets the footer to NORMAL, even during a load.
			footerState = STATE_NORMAL;
			updateFooter();
			footerContent.setVisibility(View.VISIBLE);
			footerContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 刷新结束：收起头部 */
	public void stopRefresh() {
		if (headerState == STATE_LOADING) {
			headerState = STATE_NORMAL;
			updateHeader();
		}
		// The header folds even when no refresh was running.
		setHeaderHeight(0);
	}

	/** 加载更多结束：底部恢复"查看更多" */
	public void stopLoadMore() {
		if (footerState == STATE_LOADING) {
			footerState = STATE_NORMAL;
			updateFooter();
		}
	}

	/** 没有更多数据时隐藏底部 */
	public void hideFooterView() {
		// canLoadMore checks this visibility, so a hidden footer can no longer be pulled.
		// pullLoadEnable stays on so showFooterView can bring it back.
		footerContent.setVisibility(View.GONE);
	}

	/** 重新显示底部(仅当上拉加载打开时) */
	public void showFooterView() {
		if (pullLoadEnable) {
			footerContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event seen may not be ACTION_DOWN, for example when a child took the down, so
		// lastY is seeded from whatever arrives first.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pull at the top only while no refresh runs, and only if the header is already open
			// or the drag goes down. An open header can therefore be pushed closed by dragging up.
			if (getFirstVisiblePosition() == 0 && headerState != STATE_LOADING
					&& (visibleHeaderHeight() > 0 || deltaY > 0)) {
				// 顶部下拉：拉出头部
				setHeaderHeight((int) (visibleHeaderHeight() + deltaY / OFFSET_RATIO));
				headerState = visibleHeaderHeight() > headerHeight ? STATE_READY : STATE_NORMAL;
				updateHeader();
				// Pinning the list to its first row keeps the growing header in view. Returning
				// true keeps ListView from scrolling on this move.
				setSelection(0);
				return true;
			} else if (canLoadMore() && getLastVisiblePosition() == getCount() - 1
					&& (footerBottom > 0 || deltaY < 0)) {
				// 底部上拉
				footerBottom = Math.max(0, (int) (footerBottom - deltaY / OFFSET_RATIO));
				footerState = footerBottom > DimenUtils.dip2px(getContext(), PULL_LOAD_MORE_DELTA)
						? STATE_READY : STATE_NORMAL;
				updateFooter();
			}
			break;
		// UP, CANCEL and any other action end the gesture.
		default:
			lastY = -1;
			// Releasing while READY starts the refresh and holds the header at its full 60dp until
			// stopRefresh.
			if (getFirstVisiblePosition() == 0 && headerState == STATE_READY) {
				headerState = STATE_LOADING;
				updateHeader();
				setHeaderHeight(headerHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (headerState != STATE_LOADING) {
				setHeaderHeight(0);
			}
			// The footer is checked separately, so a release can start both a refresh and a load.
			if (footerState == STATE_READY) {
				startLoadMore();
			}
			footerBottom = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canLoadMore() {
		return pullLoadEnable && footerContent.getVisibility() == View.VISIBLE
				&& footerState != STATE_LOADING;
	}

	/**
	 * Pull and tap both come here. The LOADING check keeps a second start from calling onLoadMore
	 * again before stopLoadMore.
	 */
	private void startLoadMore() {
		if (footerState == STATE_LOADING) {
			return;
		}
		footerState = STATE_LOADING;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int visibleHeaderHeight() {
		// Reads the height last set by setHeaderHeight, which init makes 0, rather than a measured
		// height.
		return headerContent.getLayoutParams().height;
	}

	/** 改头部内容的高度：ListView 把高度 0 的列表项当作 wrap_content，头部里的 LinearLayout 则给它 0 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void updateHeader() {
		headerArrow.setVisibility(headerState == STATE_LOADING ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(headerState == STATE_LOADING ? View.VISIBLE : View.GONE);
		headerArrow.setRotation(headerState == STATE_READY ? 180 : 0);
		switch (headerState) {
		case STATE_READY:
			headerHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			headerHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			headerHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private void updateFooter() {
		// While loading, only the spinner shows; otherwise the hint shows, with the READY or
		// normal text.
		footerProgress.setVisibility(footerState == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(footerState == STATE_LOADING ? View.GONE : View.VISIBLE);
		footerHint.setText(footerState == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
