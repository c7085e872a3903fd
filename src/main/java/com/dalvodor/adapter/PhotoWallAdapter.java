/*
 * Grid adapter for image addresses: each cell shows the cached bitmap if there is one, otherwise a
 * placeholder while a BitmapWorkerTask downloads the image on the thread pool, caches it and puts
 * it into whichever cell still carries that address as its tag. Running tasks are tracked in
 * taskCollection so cancelAllTasks can stop them. Tapping a cell opens ImagePagerActivity with
 * every address and the tapped position.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvodor.activity.ImagePagerActivity;
import com.dalvodor.activity.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 照片墙的适配器：每格一张图片，图片按地址在后台下载并缓存在内存中；点击一张图片打开大图浏览
 */
public class PhotoWallAdapter extends ArrayAdapter<String> {

	private GridView mPhotoWall;
	private LruCache<String, Bitmap> mMemoryCache;
	/** 正在下载的任务，Activity 销毁时全部取消 */
	private Set<BitmapWorkerTask> taskCollection;

	public PhotoWallAdapter(Context context, int textViewResourceId, String[] objects,
			GridView photoWall) {
		super(context, textViewResourceId, objects);
		mPhotoWall = photoWall;
		taskCollection = new HashSet<BitmapWorkerTask>();
		// An eighth of the memory the VM may use, counted in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measured in kilobytes to match cacheSize: a 200x200 ARGB_8888 bitmap of 160000
				// bytes counts as 156.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String url = getItem(position);
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.photo_layout, parent, false);
		} else {
			view = convertView;
		}
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// The tag lets a finished download find the cell still showing its url.
		photo.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			photo.setImageBitmap(bitmap);
		} else {
			// The placeholder replaces whatever image a recycled cell was still showing.
			photo.setImageResource(R.drawable.empty_photo);
			BitmapWorkerTask task = new BitmapWorkerTask();
			taskCollection.add(task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address array is built from the adapter's items at tap time, and the extra
				// keys match ImagePagerActivity's constants.
				String[] urls = new String[getCount()];
				for (int i = 0; i < urls.length; i++) {
					urls[i] = getItem(i);
				}
				Intent intent = new Intent(getContext(), ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", position);
				getContext().startActivity(intent);
			}
		});
		return view;
	}

	/** 取消所有正在下载或等待下载的任务 */
	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				// cancel(false) does not interrupt a running download, but onPostExecute then is
				// not called, so the task never removes itself.
				task.cancel(false);
			}
			taskCollection.clear();
		}
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field so onPostExecute can find the matching cell by its tag.
			imageUrl = params[0];
			Bitmap bitmap = downloadBitmap(imageUrl);
			if (bitmap != null) {
				mMemoryCache.put(imageUrl, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Returns null once the cell has been reused for another address; the bitmap then
			// remains only in the cache.
			ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			taskCollection.remove(this);
		}

		private Bitmap downloadBitmap(String imageUrl) {
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(imageUrl).openConnection();
				// Times out after 5 seconds to connect and 10 to read; any failure, or a stream
				// that does not decode, gives null, so nothing is cached and the placeholder
				// stays.
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(10 * 1000);
				InputStream in = con.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}
	}
}
