/*
 * Lists the albums of the photo picker, one row per ImageBucket with its name, its count followed
 * by "张", and a cover. The cover is the first photo's thumbnail path, or the photo's own path when
 * it has no thumbnail, loaded through the shared ImageLoader with default_img as the placeholder.
 * The bucket list is kept, not copied.
 */
package com.zalveno.ztkid.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.view.ImageBucket;
import com.zalveno.ztkid.view.ImageItem;

import java.util.List;

/**
 * Album list of the photo picker: per album its first photo as cover, its name and its photo
 * count. PhotoListActivity handles the taps.
 */
public class ImageBucketAdapter extends BaseAdapter {

	private List<ImageBucket> dataList;
	private LayoutInflater inflater;
	/**
	 * Process-wide loader singleton, which must be configured before the first displayImage call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.dataList = list;
		this.inflater = LayoutInflater.from(act);
		// Memory cache only, with RGB_565 to halve bitmap memory against ARGB_8888 and EXIF
		// orientation applied; default_img covers loading, an empty url and failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_img)
				.showImageForEmptyUri(R.mipmap.default_img).showImageOnFail(R.mipmap.default_img)
				.cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_bucket_adapter_item, parent, false);
			holder = new Holder();
			holder.cover = (ImageView) convertView.findViewById(R.id.image_bucket_adapter_cover);
			holder.name = (TextView) convertView.findViewById(R.id.image_bucket_adapter_name);
			holder.count = (TextView) convertView.findViewById(R.id.image_bucket_adapter_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		// The shown count is the bucket's count field, not the size of imageList.
		holder.count.setText(bucket.count + "张");
		String path = null;
		// An album with a null or empty imageList keeps path null and gets the placeholder.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem first = bucket.imageList.get(0);
			path = TextUtils.isEmpty(first.thumbnailPath) ? first.imagePath : first.thumbnailPath;
		}
		imageLoader.displayImage(TextUtils.isEmpty(path) ? "" : "file://" + path, holder.cover, options);
		return convertView;
	}

	private static class Holder {
		ImageView cover;
		TextView name;
		TextView count;
	}
}
