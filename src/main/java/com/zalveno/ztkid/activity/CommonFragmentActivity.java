/*
 * Base screen for FragmentActivity pages that repeats CommonActivity's setup: context, preferences
 * helper, image options and a translucent light status bar. It also has the same title-bar helpers
 * and back-button handling. It keeps no list of open screens, so CommonActivity.exitApp does not
 * finish these pages. onResume and onPause report to the push and analytics libraries.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * 页面activity父类
 */
public class CommonFragmentActivity extends FragmentActivity implements View.OnClickListener {

    LayoutInflater layoutInflater;

    protected Context mContext;
    protected DisplayImageOptions optionsNoCircle;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected SpUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature below has to come before setContentView, which subclasses call only
        // after super.onCreate returns.
        mContext = this;

        //设置无标题条
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //取得LayoutInflater服务
        layoutInflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        sp = new SpUtil(mContext);
        // Same options as CommonActivity: default_img while loading and for empty or failed URIs,
        // memory and disk caching, EXIF orientation honored, RGB_565 and square corners.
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

        StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
        StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void initActivity(){
    }

    public void initData(){
    }

    /**
     * setBackNone hides the back view but still attaches the listener, so the view keeps working
     * if it is made visible again.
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

    /**
     * The right-side views also route clicks to onClick, where only the back id is handled, so a
     * subclass must override onClick to act on them.
     */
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

	/**
	 * Starts clazz with a plain Intent that carries no extras.
	 */
	public static void lanuch(Context context,Class<?> clazz){
		Intent in = new Intent(context,clazz);
		context.startActivity(in);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush and Umeng receive matching resume and pause calls for each page built on this
		// class.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

}
