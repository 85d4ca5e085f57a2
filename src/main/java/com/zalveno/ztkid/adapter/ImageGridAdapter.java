package com.zalveno.ztkid.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.view.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo grid of one album in the picker. A tap on a photo selects or deselects it: map holds the
 * selected photos (image id to path) and the TextCallback gets the new count. Together with the
 * paths already in Bimp.drr at most 30 photos can be chosen; a tap beyond that selects nothing
 * and sends what = 0 to the handler, which tells the user.
 */
public class ImageGridAdapter extends BaseAdapter {

	/** Largest number of chosen photos, counting those already in Bimp.drr. */
	private static final int MAX_PHOTOS = 30;

	/** Called with the number of selected photos after each change. */
	public interface TextCallback {
		void onListen(int count);
	}

	/** Selected photos: image id to image path. */
	public Map<String, String> map = new HashMap<String, String>();

	private List<ImageItem> dataList;
	private Handler mHandler;
	private TextCallback textcallback;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.dataList = list;
		this.mHandler = mHandler;
		this.inflater = LayoutInflater.from(act);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_img)
				.showImageForEmptyUri(R.mipmap.default_img).showImageOnFail(R.mipmap.default_img)
				.cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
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
		final Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_grid_adapter_item, parent, false);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_grid_adapter_image);
			holder.mask = convertView.findViewById(R.id.image_grid_adapter_mask);
			holder.check = (ImageView) convertView.findViewById(R.id.image_grid_adapter_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageItem item = dataList.get(position);
		// The thumbnail when the media store has one, else the photo itself.
		String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
		imageLoader.displayImage(TextUtils.isEmpty(path) ? "" : "file://" + path, holder.image, options);
		// map is the record of what this picker selected; isSelected mirrors it.
		item.isSelected = map.containsKey(item.imageId);
		showSelected(holder, item.isSelected);

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					map.remove(item.imageId);
				} else if (Bimp.drr.size() + map.size() < MAX_PHOTOS) {
					item.isSelected = true;
					map.put(item.imageId, item.imagePath);
				} else {
					mHandler.sendEmptyMessage(0);
					return;
				}
				showSelected(holder, item.isSelected);
				if (textcallback != null) {
					textcallback.onListen(map.size());
				}
			}
		});
		return convertView;
	}

	private void showSelected(Holder holder, boolean selected) {
		holder.check.setImageResource(selected ? R.mipmap.inspection_btn_press
				: R.mipmap.inspection_btn_default);
		holder.mask.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	private static class Holder {
		ImageView image;
		View mask;
		ImageView check;
	}
}
