/*
 * Fills a grid of modules, one cell per map, each showing an image loaded from moduleUrl and the
 * moduleName text. One module, matched by its exact name, also shows a badge whose text is the
 * map's "new" value.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KidFragmentAdapter extends BaseAdapter {

	protected Context mContext;

	/**
	 * The empty list is replaced by the constructor argument, so the adapter reads the caller's
	 * list directly.
	 */
	private List<Map> mList = new ArrayList<Map>();

	public KidFragmentAdapter(Context context, List<Map> list) {

		this.mContext = context;
		this.mList = list;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so a badge made visible for one position never
		// shows up in another cell.
		View view = View.inflate(mContext, R.layout.grid_item, null);
		ImageView ivMduleUrl = (ImageView) view.findViewById(R.id.ItemImage);
		TextView tvModuleName = (TextView) view.findViewById(R.id.ItemText);
		TextView tv_noread_num= (TextView) view.findViewById(R.id.tv_noread_num);
		String moduleUrl = MapUtil.getValueStr(mList.get(position), "moduleUrl");
		// The default image shows while loading and also when loading fails, and the bitmap is
		// center-cropped into the cell.
		Glide.with(mContext).load(moduleUrl).asBitmap().centerCrop().placeholder(R.mipmap.default_img)
				.error(R.mipmap.default_img).into(ivMduleUrl);
		String moduleName = MapUtil.getValueStr(mList.get(position), "moduleName");

		tvModuleName.setText(moduleName);
		String news = MapUtil.getValueStr(mList.get(position), "new");
		// Only the module whose name equals this literal shows the badge, with the "new" value as
		// its text, whether or not it is empty.
		if("校园新闻".equals(moduleName)){
			tv_noread_num.setVisibility(View.VISIBLE);
			tv_noread_num.setText(news);
		}

		return view;
	}
}
