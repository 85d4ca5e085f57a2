/*
 * Grid of the symptoms found at a health check, one name per cell. The given list is kept, not
 * copied, so changes to it show after notifyDataSetChanged.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.HealthSym;

import java.util.List;

/**
 * Grid of the symptoms found at a health check, one name per cell.
 */
public class HealthSymAdapter extends BaseAdapter {

	private List<HealthSym> list;
	private LayoutInflater inflater;

	public HealthSymAdapter(Context context, List<HealthSym> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// The item layout's root must be a TextView, because a recycled view is reused as is and
		// the cast covers both branches.
		TextView name = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.health_sym_adapter_item, parent, false));
		name.setText(list.get(position).getName());
		return name;
	}
}
