package com.zalveno.ztkid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture into the phone's gallery.
 */
public class SaveImageUtils {

	/**
	 * Writes bmp as a JPEG into Pictures/ztkid on external storage and tells the media scanner,
	 * so it shows up in the gallery. Touches no view; may run on a worker thread.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) throws IOException {
		File appDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "ztkid");
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File file = new File(appDir, System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
	}
}
