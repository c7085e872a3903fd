/*
 * Loads local image files into ImageViews at about the view's size. A shared loader checks the
 * memory cache first. Otherwise it queues a decode task and runs it on a fixed pool. The result is
 * posted to the main thread only if the view still wants that path. Tasks and pool jobs are
 * matched only by count, so the queue order decides which file loads next.
 */
package com.dalvodor.imgpicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载器：按 ImageView 的大小压缩读取图片文件，内存缓存，后台线程池加载；
 * 等待中的任务按 Type 的顺序执行（LIFO 先加载最新请求的，即当前可见的图片）
 */
public class PickImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	/**
	 * Set once by getInstance and kept for the process's lifetime.
	 */
	private static PickImageLoader mInstance;
	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private Type mType;
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	private PickImageLoader(int threadCount, Type type) {
		mType = type;
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		// One eighth of the heap limit in bytes: a 256 MB limit gives a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per bitmap, the same unit as the limit; a 1000x1000 ARGB_8888 bitmap
				// counts 4,000,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/** The first call fixes the thread count and order; later calls get the same loader. */
	public static PickImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			synchronized (PickImageLoader.class) {
				if (mInstance == null) {
					mInstance = new PickImageLoader(threadCount, type);
				}
			}
		}
		return mInstance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		// The tag marks which picture the view shows now: a recycled view drops older results.
		imageView.setTag(path);
		Bitmap bm = mLruCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		// Measured now, on the calling thread, because the task runs later on a pool thread.
		final int[] size = getImageViewSize(imageView);
		addTask(new Runnable() {
			@Override
			public void run() {
				// A file that cannot be decoded gives null; null is never cached, so the next
				// request tries the file again.
				Bitmap bitmap = decodeSampledBitmapFromPath(path, size[0], size[1]);
				if (bitmap != null) {
					mLruCache.put(path, bitmap);
				}
				final Bitmap result = bitmap;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skipped when the view was reused for another path in the meantime, so a
						// late result never overwrites the newer picture.
						if (result != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Adds one task and one pool job. Each job takes whichever task is at the chosen end when it
	 * runs. With LIFO, the job started first may therefore run the newest task. Both counts rise
	 * by one per call, so every queued task runs exactly once.
	 */
	private void addTask(Runnable task) {
		synchronized (mTasks) {
			mTasks.add(task);
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next;
				synchronized (mTasks) {
					next = mType == Type.LIFO ? mTasks.pollLast() : mTasks.pollFirst();
				}
				if (next != null) {
					next.run();
				}
			}
		});
	}

	/**
	 * Falls back to the layout params and then to the screen width. MATCH_PARENT and WRAP_CONTENT
	 * are negative, so an unmeasured 1080-pixel-wide screen gives 1080x1080.
	 */
	private int[] getImageViewSize(ImageView imageView) {
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		LayoutParams lp = imageView.getLayoutParams();
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		int screen = imageView.getContext().getResources().getDisplayMetrics().widthPixels;
		if (width <= 0) {
			width = screen;
		}
		if (height <= 0) {
			height = screen;
		}
		return new int[] { width, height };
	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes at the reduced
	 * scale.
	 */
	private Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			int widthRatio = Math.round((float) options.outWidth / reqWidth);
			int heightRatio = Math.round((float) options.outHeight / reqHeight);
			// A 4000x3000 file for a 1080x1080 view gives ratios 4 (3.7 rounded) and 3 (2.78
			// rounded), so every 4th pixel is kept. An unreadable file reports a size of -1 and
			// keeps the sample size at 1.
			inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
