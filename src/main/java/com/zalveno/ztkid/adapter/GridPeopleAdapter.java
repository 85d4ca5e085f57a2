package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;

import java.util.List;
import java.util.Map;

/**
 * Grid of people, one avatar and name per map. Used as is for the readers of a news item
 * ("PhotoUrl", "readName"); subclasses pass other key names (the group member grids). The list
 * is kept, not copied, so callers refill it and call notifyDataSetChanged.
 */
public class GridPeopleAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<Map> list;
	private String urlKey;
	private String nameKey;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	public GridPeopleAdapter(Context context, List<Map> list) {
		this(context, list, "PhotoUrl", "readName");
	}

	/**
	 * @param urlKey  key of the avatar url in each map
	 * @param nameKey key of the name shown under it
	 */
	protected GridPeopleAdapter(Context context, List<Map> list, String urlKey, String nameKey) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.urlKey = urlKey;
		this.nameKey = nameKey;
		// Round avatars; head_man while loading, for an empty url and on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.head_man)
				.showImageForEmptyUri(R.mipmap.head_man).showImageOnFail(R.mipmap.head_man)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(200))
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_people_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.grid_people_adapter_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.grid_people_adapter_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		imageLoader.displayImage(MapUtil.getValueStr(map, urlKey), holder.avatar, options);
		holder.name.setText(MapUtil.getValueStr(map, nameKey));
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
}
