package com.zalveno.ztkid.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * GridView form of the "Me" page's people grid: avatar and name per map, read through the given
 * key names (the RecyclerView form is MyAdapter). MyInfoFragment only declares a field of it.
 */
public class MyInfoPeopleAdapter extends GridPeopleAdapter {

	public MyInfoPeopleAdapter(Context context, List<Map> list, String urlKey, String nameKey) {
		super(context, list, urlKey, nameKey);
	}
}
