package com.zalveno.ztkid.fragment.news.adapter;

import android.content.Context;

import com.zalveno.ztkid.adapter.GridPeopleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Avatars and names of the principals of a chat group (kidgardenList).
 * Keys "photoUrl" and "teacherName". The list is kept, so the screen refills it and calls
 * notifyDataSetChanged.
 */
public class MemberGardenAdapter extends GridPeopleAdapter {

	public MemberGardenAdapter(Context context, ArrayList<Map> list) {
		super(context, list, "photoUrl", "teacherName");
	}
}
