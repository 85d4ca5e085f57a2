/*
 * Base screen for AppCompat pages. onCreate prepares the shared context, preferences helper, image
 * options and a translucent light status bar, and it records the instance in a static list;
 * onDestroy removes it, and exitApp uses the list to finish every tracked screen. Subclasses set
 * their layout, then call the title-bar helpers, which show the shared title-bar views and route
 * their clicks to onClick, where the back view finishes the screen. onResume and onPause report to
 * the push and analytics libraries.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StatusBarUtil;
import com.zalveno.ztkid.util.StringUtil;

import java.util.LinkedList;

/**
 * 页面activity父类
 */
public class CommonActivity extends AppCompatActivity implements View.OnClickListener {

	private ListView toplv = null;

	LayoutInflater layoutInflater;

	protected Context mContext;
	protected DisplayImageOptions optionsNoCircle;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected SpUtil sp;

	/**
	 * Static, so it spans all CommonActivity screens in the process. It is created lazily in
	 * onCreate and set back to null by exitApp.
	 */
	private static LinkedList<AppCompatActivity> activities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature below must run before content is set. This holds because subclasses
		// call setContentView only after super.onCreate.
		mContext = this;


		//设置无标题条
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//取得LayoutInflater服务
		layoutInflater = (LayoutInflater)getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		sp = new SpUtil(mContext);
		// Shared display options: a placeholder while loading and for empty or failed URIs, memory
		// and disk caching, RGB_565 to halve bitmap memory against ARGB_8888, and corner radius 0
		// so images keep square corners.
		optionsNoCircle = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_img)
				.showImageForEmptyUri(R.mipmap.default_img)
				.showImageOnFail(R.mipmap.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.build(); // 构建完成

		// Vendor helpers request a light status bar on Flyme and MIUI. From Android M, the
		// standard flag below asks for dark status-bar icons and lets content draw under the bar.
		StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
		StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		if (activities == null) {
			activities = new LinkedList<>();
		}
		activities.add(this);
	}

	public void initActivity(){
	}

	public void initData(){
	}

	/**
	 * When isback is true the back view is shown; when false it is hidden. An empty title leaves
	 * the layout's title text as it is.
	 */
	public void setTitleBar(String titlestr, boolean isback) {
		if (isback)
			setBack();
		else
			setBackNone();
		if (!StringUtil.isEmpty(titlestr)) {
			setTitle(titlestr);
		}
	}

	public void setBackTitleBar(String titlestr) {
		setBack();
		setRight();
		if (!StringUtil.isEmpty(titlestr)) {
			setTitle(titlestr);
		}
	}

	/**
	 * Shows the back view but, unlike setBack, registers no click listener on it here.
	 */
	public void setFeedBackTitleBar (String str) {
		findViewById(R.id.title_bar_back).setVisibility(View.VISIBLE);
		setRight();
		if (!StringUtil.isEmpty(str)) {
			setTitle(str);
		}
	}

	public void setBackTitleRightBar(String titlestr) {
		setBack();
		setRightView();
		if (!StringUtil.isEmpty(titlestr)) {
			setTitle(titlestr);
		}
	}

	public void setBackTitleBarNoRight(String titlestr) {
		setBack();
		if (!StringUtil.isEmpty(titlestr)) {
			setTitle(titlestr);
		}
	}

	private void setBack() {
		View back = findViewById(R.id.title_bar_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
	}

	private void setBackNone() {
		View back = findViewById(R.id.title_bar_back);
		back.setOnClickListener(this);
		back.setVisibility(View.GONE);
	}

	private void setRight() {
		View right = findViewById(R.id.title_bar_right_send);
		right.setOnClickListener(this);
		right.setVisibility(View.VISIBLE);
	}

	private void setRightView() {
		View right = findViewById(R.id.title_bar_right);
		right.setOnClickListener(this);
		right.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes a String, so it adds an overload rather than replacing Activity.setTitle. The current
	 * layout must contain each title-bar id these helpers look up.
	 */
	public void setTitle(String titlestr) {
		TextView title = (TextView) findViewById(R.id.title_bar_title);// 标题
		title.setVisibility(View.VISIBLE);
		title.setText(titlestr);
	}

	public void initView(){

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.title_bar_back:
				finish();
				break;

			default:
				break;
		}
	}

	public static void lanuch(Context context,Class<?> clazz){
		Intent in = new Intent(context,clazz);
		context.startActivity(in);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activities != null) {
			activities.remove(this);
		}
	}

	/**
	 * Finishes every tracked screen, then drops the list. The next CommonActivity to be created
	 * starts a new list.
	 */
	protected void exitApp() {
		if (activities == null) {
			return;
		}
		for (AppCompatActivity baseActivity : activities) {
			baseActivity.finish();
		}
		activities.clear();
		activities = null;
	}
}
