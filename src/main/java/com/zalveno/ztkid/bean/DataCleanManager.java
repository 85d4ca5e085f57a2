package com.zalveno.ztkid.bean;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's caches.
 */
public class DataCleanManager {

	/**
	 * Deletes everything in the internal cache dir and, when external storage is mounted, in the
	 * external cache dir. The dirs themselves stay.
	 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteRecursively(child);
		}
	}

	private static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			deleteContents(file);
		}
		file.delete();
	}
}
