package com.evbefen.xiaomi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class ImageUtil {
	/** Longest side, in pixels, of a compressed image. */
	static final int MAX_SIDE = 1024;

	/**
	 * Writes src to dst as a JPEG no larger than MAX_SIDE on its longest side. Nothing is written
	 * when src is not an image.
	 */
	public static void compressImageFile(String src, String dst) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (side / opts.inSampleSize > MAX_SIDE)
			opts.inSampleSize *= 2;
		Bitmap bmp = BitmapFactory.decodeFile(src, opts);
		if (bmp == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(dst);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		bmp.recycle();
	}

	/** The image in the file, or null when there is none. */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The bitmap as PNG bytes; with needRecycle the bitmap is recycled. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}
}
