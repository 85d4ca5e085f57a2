package com.zalveno.ztkid.fragment.news.adapter;

import android.content.Context;

import com.zalveno.ztkid.adapter.GridPeopleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Avatars and names of a chat group's family members (keys "photoUrl" and "familyName").
 * GroupMembersActivity only declares a field of it; its grid uses MemberParentrAdapter.
 */
public class GroupParentListAdapter extends GridPeopleAdapter {

	public GroupParentListAdapter(Context context, List<Map> list) {
		super(context, list, "photoUrl", "familyName");
	}
}
