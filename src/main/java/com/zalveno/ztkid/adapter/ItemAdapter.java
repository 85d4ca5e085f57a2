package com.zalveno.ztkid.adapter;

import android.content.Context;

/**
 * Base of the list and grid adapters: rows are maps in {@code datas}, views are inflated with
 * {@code inflater}, and subclasses write getView. The type parameter is not used; it only lets
 * subclasses be declared as either "extends ItemAdapter" or "extends ItemAdapter<Map>" (see
 * MapListAdapter for why the members are declared there).
 */
public abstract class ItemAdapter<T> extends MapListAdapter {

	public ItemAdapter(Context context) {
		super(context);
	}
}
