/*
 * Resolves a media content Uri to its file path, and pulls a preview frame from a video file.
 * getPath reads the data column through the content resolver. getVideoThumbnail gives the path to
 * a metadata retriever and falls back to a bundled image when no frame comes back.
 */
package com.zalveno.ztkid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalveno.ztkid.App;
import com.zalveno.ztkid.R;

/** * 视频的一些方法类 */
public class VideoUtil {
    /**
     * 根据视频Uri获取路径
     */
	public static String getPath(Context context, Uri uri) {
		// Only the data column is requested; its value is the path string returned below.
		String[] proj = { MediaStore.Images.Media.DATA };
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, proj, null, null, null);
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read, so for a Uri that matches several rows the first path
			// wins.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			// Closing in finally releases the cursor even when the column lookup throws.
			cursor.close();
		}
	}

	/**
	 * 获取视频缩略图
	 * @param videoPath 视频的路径
	 * @return 缩略图，获取失败时为null
	 */
	public static Bitmap getVideoThumbnail(String videoPath) {
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    Bitmap bitmap = null;
	    try {
	        retriever.setDataSource(videoPath);
	        bitmap = retriever.getFrameAtTime();
			if(bitmap==null){//getFrameAtTime返回null时，加载一张默认图片
				bitmap = BitmapFactory.decodeResource(App.applicationContext.getResources(), R.mipmap.icon_paizhao);
			}
	    } catch (IllegalArgumentException ex) {
	        // Any exception leaves bitmap null, so callers get null here rather than the default
	        // image.
	        ex.printStackTrace();
	    } catch (RuntimeException ex) {
	        ex.printStackTrace();
	    } finally {
	        try {
	            // release runs whether extraction succeeded or not, and frees the retriever's
	            // native resources.
	            retriever.release();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	    }
	    return bitmap;
	}

}
