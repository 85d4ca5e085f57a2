package com.zalveno.ztkid.fragment.news.adapter;

import android.content.Context;

import com.zalveno.ztkid.adapter.GridPeopleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Avatars and names of the family members of a chat group (familyList).
 * Keys "photoUrl" and "familyName". The list is kept, so the screen refills it and calls
 * notifyDataSetChanged.
 */
public class MemberParentrAdapter extends GridPeopleAdapter {

	public MemberParentrAdapter(Context context, ArrayList<Map> list) {
		super(context, list, "photoUrl", "familyName");
	}
}
