/*
 * Static helpers that read an image file, shrink a bitmap to a maximum side, and re-encode it as
 * JPEG until it fits a size limit. A separate helper writes a bitmap to a directory.
 */
package com.dalvodor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** 图片的读取、缩小、压缩和保存 */
public class BitmapUtils {

	/** 压缩后的大小上限(KB) */
	private static final int MAX_COMPRESS_K = 300;

	/** 读取一个图片文件 */
	public static Bitmap getBitmap(String path) {
		// Full size, no sampling: a large photo is decoded at its full pixel count.
		return BitmapFactory.decodeFile(path);
	}

	/** 按比例缩小，使宽和高都不超过 maxSize */
	public static Bitmap decodeSampledBitmap(Bitmap bm, int maxSize) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		if (w <= maxSize && h <= maxSize) {
			return bm;
		}
		// 4000x3000 with maxSize 1000 gives scale 0.25 and a result of 1000x750.
		float scale = Math.min((float) maxSize / w, (float) maxSize / h);
		// The lower bound of 1 keeps a very thin image from being scaled to a zero side.
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	/** 以 JPEG 逐步降低质量，直到不超过 MAX_COMPRESS_K */
	public static Bitmap compressImage(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Whole KB by integer division, so 300.9 KB counts as 300 and passes. Quality goes 100, 90
		// and down to 10. The loop stops there even if the result is still above the limit.
		while (baos.toByteArray().length / 1024 > MAX_COMPRESS_K && quality > 10) {
			baos.reset();
			quality -= 10;
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());
		Bitmap out = BitmapFactory.decodeStream(in);
		// The re-decoded JPEG has no transparency; bm itself is returned only when decoding fails.
		return out == null ? bm : out;
	}

	/** 保存到 dir/fileName：.png 存为 PNG，其余存为 JPEG；成功返回 true */
	public static boolean saveBitmap(Bitmap bm, String dir, String fileName) {
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Chosen by the name alone: "a.PNG" becomes PNG and "a.webp" becomes JPEG.
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));
			// PNG is lossless, so the 90 only affects the JPEG case.
			bm.compress(format, 90, out);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
