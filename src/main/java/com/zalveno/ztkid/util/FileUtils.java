package com.zalveno.ztkid.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folder of compressed copies the composers make of the chosen images (formats/ on external
 * storage): saving one, and emptying the folder once a post is sent.
 */
public class FileUtils {

	/** Folder of the compressed copies, ending with "/". */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	/** Saves bm as SDPATH/<picName>.JPEG at quality 90. */
	public static void saveBitmap(Bitmap bm, String picName) throws IOException {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(SDPATH, picName + ".JPEG");
		FileOutputStream out = new FileOutputStream(f);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** Deletes every file in SDPATH and the folder itself. */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
