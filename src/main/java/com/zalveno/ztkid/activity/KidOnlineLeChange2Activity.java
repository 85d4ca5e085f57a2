/*
 * Shows a full-screen, screen-kept-on ViewPager of pages from KidOnlineAdapter. The list and
 * starting page come from the static palyData and playI fields of KidOnlineActivity, so those
 * fields must be filled before this activity starts. The intent's "token" extra is handed to the
 * adapter, and adapter.des() runs when the activity is destroyed.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.KidOnlineAdapter;

import java.util.List;
import java.util.Map;

public class KidOnlineLeChange2Activity extends CommonActivity {

	KidOnlineAdapter adapter;

	List<Map> datas;

	int index;

	ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, which is why all window setup comes
		// ahead of super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kid_online_le_change2);
		initView();
	}

	@Override
	public void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		String token = getIntent().getStringExtra("token");
		datas = KidOnlineActivity.palyData;
		index = KidOnlineActivity.playI;

		adapter = new KidOnlineAdapter(this, datas, token);
		viewpager.setAdapter(adapter);

		viewpager.setCurrentItem(index);

	}

	@Override
	protected void onDestroy() {
		adapter.des();
		super.onDestroy();

	}
}
