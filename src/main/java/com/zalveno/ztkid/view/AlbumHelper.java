package com.zalveno.ztkid.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore and groups them into albums (buckets). A singleton:
 * {@code AlbumHelper.getHelper()}, then {@link #init(Context)} before
 * {@link #getImagesBucketList(boolean)}. The list is read once and kept until a refresh is asked
 * for. Within a bucket the pictures come oldest first (MediaStore _ID order).
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	/** bucket id -> bucket, in the order the buckets were first met */
	private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * The albums that hold at least one picture. refresh true (or a first call) reads MediaStore
	 * again; false returns the list read before.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	/** image id -> thumbnail file path, from MediaStore's thumbnail table */
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur == null) {
			return thumbnails;
		}
		try {
			int idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			while (cur.moveToNext()) {
				thumbnails.put(String.valueOf(cur.getLong(idColumn)), cur.getString(dataColumn));
			}
		} finally {
			cur.close();
		}
		return thumbnails;
	}

	/**
	 * Groups every picture by bucket. A picture without a thumbnail gets its own path as
	 * thumbnailPath.
	 */
	private void buildImagesBucketList() {
		bucketList.clear();
		Map<String, String> thumbnails = getThumbnails();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media._ID + " ASC");
		if (cur != null) {
			try {
				int idColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int bucketIdColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cur.moveToNext()) {
					String id = String.valueOf(cur.getLong(idColumn));
					String path = cur.getString(dataColumn);
					String bucketId = cur.getString(bucketIdColumn);

					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cur.getString(bucketNameColumn);
						bucketList.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					String thumbnail = thumbnails.get(id);
					item.thumbnailPath = thumbnail != null ? thumbnail : path;
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		hasBuildImagesBucketList = true;
	}
}
