/*
 * Loads an image either asynchronously, on a new thread with the result posted to the main thread,
 * or at once on the calling thread. Both forms read through the same WRImgLoader.
 */
package com.dalvodor.data;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads an image of the server (a path relative to WRImgLoader's base, or cached) off the main
 * thread and hands it to the callback on the main thread. The returned bitmap is always null:
 * the image arrives through the callback.
 */
public class AsyncBitmapLoader {

	private final WRImgLoader loader = new WRImgLoader();
	/**
	 * Bound to the main looper, so the callback runs on the UI thread whatever thread called
	 * loadBitmap.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final ImageCallBack imageCallBack) {
		// One new thread per call with no pool, so twenty requests at once start twenty threads.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loader.loadBitmap(imageURL);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The callback also runs when loading failed and bitmap is null, so it
						// must handle null.
						imageCallBack.imageLoad(imageView, bitmap);
					}
				});
			}
		}.start();
		return null;
	}

	/** Loads the image at once, on the calling thread (never the main thread); null if it fails. */
	public Bitmap loadBitmap(String imageURL) {
		return loader.loadBitmap(imageURL);
	}

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
