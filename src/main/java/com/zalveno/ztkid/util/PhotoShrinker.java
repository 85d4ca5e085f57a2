package com.zalveno.ztkid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalveno.ztkid.Constants;

import java.io.FileOutputStream;

/**
 * Shrinks a camera photo in place before it is uploaded.
 */
public class PhotoShrinker {

	/** Longest side, in pixels, the photo is scaled down to. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Re-encodes the photo at path as a JPEG of quality Constants.QUALITY, scaled down by a power
	 * of two until its longer side is at most 1280 px. Nothing happens when path is no image.
	 */
	public static void saveBitmapFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
		}
	}
}
