/*
 * Downloads images from one fixed server and caches them at two levels: a map of soft references
 * and PNG files in the cache directory. Both are keyed by the text after the last slash of the
 * URL, so two URLs ending in the same file name share one entry. loadBitmap blocks its caller and
 * tries memory, then disk, then network, writing a download back to both caches. loadSingleImg
 * shows any cached copy at once, still downloads on a new thread, and hands the result to the
 * ImageView through a Handler. Both read their streams from getStreamFromURL, which gives null on
 * failure.
 */
package com.dalvodor.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**<ul>
 * <li>功能：从网络下载图片，提供加载ImageView和直接加载Bitmap两个方法，二者都提供两级缓存机制：内存和硬盘。</li>
 * <li><b>本类不负责取缩略图，缩略图的获取请在取得Bitmap对象后自己进行取缩略图。</b></li>
 * <li><b>本类没有内存清理机制，所以使用完单个Bitmap后请自觉的调用该Bitmap的recycle方法释放内存。</b></li></ul>
 */
public class WRImgLoader {
	/** 图片服务器地址 */
	private static final String BASE_URL = "http://www.app.example/servlet/";
	/** 内存中缓存图片的软引用 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = null;
	/**
	 * Shared by all instances; each constructor sets it again from StaticData.getCacheDir() with a
	 * trailing slash.
	 */
	private static String diskCachePath;
	public static boolean isCacheFileThreadRun=false;
		/** 构造方法 */
	public WRImgLoader() {
		// A concurrent map, because download threads write it while callers read it.
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		diskCachePath=StaticData.getCacheDir()+"/";
	}
	/** 加载单个图片 */
	public void loadSingleImg(final ImageView imageView, String imageUrl) {
		// Created on the calling thread, so this method needs a thread with a Looper, normally the
		// main one; handleMessage sets the bitmap on that thread.
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				imageView.setImageBitmap((Bitmap) msg.obj);
				return false;
			}
		});
		// each call has its own URL and name, as its download thread reads them after it returns
		final String imgURL, imgName;
		// An empty imageUrl throws here. The cache name is what follows the last slash, e.g.
		// "news/a.png" gives "a.png".
		if (imageUrl.charAt(0) == '/') {
			imgURL = BASE_URL + imageUrl;
		} else {
			imgURL = BASE_URL + "/" + imageUrl;
		}
		imgName = imgURL.substring(imgURL.lastIndexOf("/") + 1);
		// 判断缓存中是否有需要的图片，可以直接调用
		if (imageCache.containsKey(imgName)) {
			SoftReference<Bitmap> reference = imageCache.get(imgName);
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		File bitmapFile = new File(diskCachePath + imgName);
		// A disk copy is shown without returning, so the download below still runs and replaces it
		// when it succeeds.
		if (bitmapFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(diskCachePath + imgName);
			imageCache.put(imgName, new SoftReference<Bitmap>(bitmap));
			imageView.setImageBitmap(bitmap);
		}
		/* 从网络中获取图片 */
		new Thread() {
			Bitmap bitmap;

			public void run() {
				try {
					// A null stream from a failed request decodes to a null bitmap.
					InputStream bitmapIs = getStreamFromURL(imgURL);
					bitmap = BitmapFactory.decodeStream(bitmapIs);
					// 将下载到的bitmap以SoftReference类型缓存到内存中去
					imageCache.put(imgName,
							new SoftReference<Bitmap>(bitmap));
					// A failed download writes nothing to disk and leaves the view as it is.
					if (bitmap != null) {
						imageCache.put(imgName, new SoftReference<Bitmap>(
								bitmap));
						File bitmapFile = new File(diskCachePath + imgName);
						bitmapFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(
								bitmapFile);
						// Saved as PNG whatever format the server sent; PNG is lossless, so the
						// quality of 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
					}
					Message msg = new Message();
					msg.obj = bitmap;
					if (bitmap != null)
						handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/** 通过URL加载Bitmap对象 */
	public Bitmap loadBitmap(String imageUrl) {
		// null, an empty string and the literal text "null" all give null without any lookup.
		if (imageUrl == null || imageUrl.equals("")
				|| imageUrl.equals("null")) {
			return null;
		}
		String imgURL, imgName;
		// BASE_URL already ends in a slash, so a leading slash is cut: "/a/b.png" and "a/b.png"
		// both give BASE_URL + "a/b.png".
		if (imageUrl.charAt(0) == '/') {
			imgURL = BASE_URL
					+ imageUrl.substring(1, imageUrl.length());
		} else {
			imgURL = BASE_URL + imageUrl;
		}
		imgName = imgURL.substring(imgURL.lastIndexOf("/") + 1);
													// 最后一个/后的字符串,作为图片名缓存到本地
		if (imageCache.containsKey(imgName)) {
			SoftReference<Bitmap> reference = imageCache.get(imgName);
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		File bitmapFile = new File(diskCachePath + imgName);
		Bitmap bitmap;
		// A file that fails to decode falls through to the network, and the download then rewrites
		// it.
		if (bitmapFile.exists()) {
			bitmap = BitmapFactory.decodeFile(diskCachePath + imgName);
			if (bitmap != null) {
				imageCache.put(imgName, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		}
		// 缓存中没有用到的图片，那么我们就需要从网络中来获取。
		InputStream bitmapIs = getStreamFromURL(imgURL);
		// The download runs on the calling thread; WRScrollView calls this method from its image
		// loader thread.
		bitmap = BitmapFactory.decodeStream(bitmapIs);
		imageCache.put(imgName, new SoftReference<Bitmap>(bitmap));
		if (bitmap != null) {
			imageCache.put(imgName, new SoftReference<Bitmap>(bitmap));
			try {
				// A failed write is only printed, and the bitmap is still returned.
				bitmapFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(bitmapFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	/**
	 * Returns the response stream of a plain GET, or null when an exception occurs. A not-found
	 * reply raises FileNotFoundException in HttpURLConnection and is ignored silently; any other
	 * exception is printed.
	 */
	public static InputStream getStreamFromURL(String imageURL) {
		InputStream in = null;
		try {
			URL url = new URL(imageURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			in = connection.getInputStream();
		} catch (FileNotFoundException e) {
			// 失败无需理会
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}
}
