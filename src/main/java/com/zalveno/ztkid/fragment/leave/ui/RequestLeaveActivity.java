/*
 * Hosts the two leave forms in a ViewPager linked to a TabLayout. Both the page list and the tab
 * titles come from fields filled in initActivity, which the pager adapter reads. A close broadcast
 * receiver lives from onCreate to onDestroy.
 */
package com.zalveno.ztkid.fragment.leave.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonFragmentActivity;
import com.zalveno.ztkid.activity.RequestLeaveDetailActivity;
import com.zalveno.ztkid.fragment.leave.BingjiaFragment;
import com.zalveno.ztkid.fragment.leave.ShijiaFragment;
import com.zalveno.ztkid.util.SelectIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc:请假 — the 事假 and 病假 forms in two tabs. Each form submits its own leave request and
 * opens RequestLeaveDetailActivity; leaving that list sends "close.activity.requestleaveactivity",
 * which closes this screen too. The title-bar link opens the leave records.
 */
public class RequestLeaveActivity extends CommonFragmentActivity {
	private ViewPager mVp;
	private TabLayout mTab;
	/**
	 * Holds the shared form instances from setFragment. It is built once per activity and cleared
	 * in onDestroy.
	 */
	private List<Fragment> fragments = null;
	private String[] navigations;

	@Override
	public void onStart() {
		super.onStart();
		// Posted so the indicator is set after the tab strip has been laid out.
		mTab.post(new Runnable() {
			@Override
			public void run() {
				SelectIndicator.setIndicator(mTab, 20, 20);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_leave);
		IntentFilter filter = new IntentFilter();
		filter.addAction("close.activity.requestleaveactivity");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(closeReceiver, filter);
		// initView must run first, because initActivity uses mTab and mVp.
		initView();
		initActivity();
	}

	@Override
	public void initView() {
		super.initView();
		mTab = (TabLayout) findViewById(R.id.category_tab_top);
		mVp = (ViewPager) findViewById(R.id.category_vp_content);
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBar(getResources().getString(R.string.pop_leave));
		TextView record = (TextView) findViewById(R.id.title_bar_right_send);
		record.setText(getResources().getString(R.string.leave_records));

		// Must have at least as many entries as fragments (two), since getPageTitle indexes it by
		// position.
		navigations = getResources().getStringArray(R.array.leave_top_navigation);
		if (fragments == null) {
			fragments = new ArrayList<>();
			fragments.add(ShijiaFragment.setFragment());
			fragments.add(BingjiaFragment.setFragment());
		}
		// A limit of 2 with two pages keeps both forms' views alive, so a half-filled form
		// survives switching tabs.
		mVp.setOffscreenPageLimit(fragments.size());
		mVp.setAdapter(new LeavePagerAdapter(getSupportFragmentManager()));
		// Tab labels come from getPageTitle, and the true flag rebuilds the tabs if the adapter's
		// data changes.
		mTab.setupWithViewPager(mVp, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_bar_right_send:
				startActivity(new Intent(mContext, RequestLeaveDetailActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(closeReceiver);
		fragments = null;
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any sender of the close action ends this screen, whatever tab is showing.
			finish();
		}
	};

	/**
	 * The two forms, titled from leave_top_navigation.
	 */
	class LeavePagerAdapter extends FragmentPagerAdapter {

		LeavePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for a position it has not yet added, so each
			// shared form is handed to it once per manager.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return navigations[position];
		}
	}
}
