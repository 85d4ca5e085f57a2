package com.zalveno.ztkid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the media picker and the composers: the chosen paths (drr), their thumbnails
 * (bmp, index-aligned with drr), per-item remarks (editList) and the flags that tell the picker
 * which screen to return to. Also decodes images at a reduced size.
 */
public class Bimp {

	/** Longest side, in pixels, of the bitmaps decoded here. */
	private static final int MAX_SIDE = 1000;

	/** Paths of the chosen images and videos. */
	public static List<String> drr = new ArrayList<String>();
	/** Thumbnails of drr, same order; index counts how many of drr are loaded. */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** Remark of each drr item, same order. */
	public static List<String> editList = new ArrayList<String>();
	public static List<String> drrAll = new ArrayList<String>();

	public static int max = 0;
	public static int index = 0;
	/** Position in drr of the chosen kid-work cover. */
	public static int coverIndex = 0;

	/** The picker replaces the item at index instead of adding. */
	public static boolean onlyOne = false;
	/** The picker returns to the class-circle/growth composer. */
	public static boolean isShare = false;
	/** The picker returns to the kid-album composer. */
	public static boolean isKidGaller = false;
	/** The picker returns to the kid-works composer. */
	public static boolean isKidWorks = false;

	/**
	 * Decodes the image behind uri, scaled down by a power of two so that its longer side is at
	 * most about 1000 px.
	 */
	public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		input = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}
	}

	/**
	 * Decodes the image file at path, scaled down by a power of two so that its longer side is at
	 * most about 1000 px. Null when the file is no image.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private static int sampleSize(int width, int height) {
		int sample = 1;
		while ((width / sample) > MAX_SIDE || (height / sample) > MAX_SIDE) {
			sample *= 2;
		}
		return sample;
	}
}
