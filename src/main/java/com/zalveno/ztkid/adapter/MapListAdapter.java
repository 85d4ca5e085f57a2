package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Non-generic base of ItemAdapter: a ListView/GridView adapter over a list of maps. The members
 * live here, not in the generic ItemAdapter, because javac erases every generic member type
 * inherited through a raw supertype; members inherited from a non-generic class keep their types
 * in both the raw "extends ItemAdapter" and the "extends ItemAdapter<Map>" subclasses.
 */
public abstract class MapListAdapter extends BaseAdapter {

	/**
	 * The rows. setData keeps the list object it is given, so callers may edit it and then call
	 * notifyDataSetChanged.
	 */
	protected List<Map> datas;
	protected LayoutInflater inflater;
	protected Context context;

	public MapListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself (no copy). The caller refreshes the view afterwards.
	 */
	public void setData(List<Map> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// Adapters are attached before any data arrives.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
