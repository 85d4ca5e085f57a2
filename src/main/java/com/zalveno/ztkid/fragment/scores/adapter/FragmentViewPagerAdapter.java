package com.zalveno.ztkid.fragment.scores.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalveno.ztkid.activity.AgentAttendanceActivity;
import com.zalveno.ztkid.activity.TuitionAssistantActivity;
import com.zalveno.ztkid.fragment.scores.ui.MyScoresActivity;

import java.util.List;

/**
 * Pages of the tabbed screens (points, pick-up management, tuition). The tab titles come from the
 * static navigations array of the screen that is open: AgentAttendanceActivity while its isagent
 * is set, TuitionAssistantActivity while its istuition is set, else MyScoresActivity.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (AgentAttendanceActivity.isagent) {
			return AgentAttendanceActivity.navigations[position];
		} else if (TuitionAssistantActivity.istuition) {
			return TuitionAssistantActivity.navigations[position];
		}
		return MyScoresActivity.navigations[position];
	}
}
