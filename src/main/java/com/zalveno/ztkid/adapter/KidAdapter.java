package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of the "Me" page's XListView. All of that page's content is the list's header view, so
 * no rows are ever given to it and getCount stays 0.
 */
public class KidAdapter extends ItemAdapter {

	public KidAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}
}
