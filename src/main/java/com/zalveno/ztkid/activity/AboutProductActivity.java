/*
 * Shows the about-product screen: a title bar with the mine_about text and a label holding the
 * welcome_version text followed by the installed app's versionName.
 */
package com.zalveno.ztkid.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zalveno.ztkid.R;

/**
 * @Desc:关于产品
 */
public class AboutProductActivity extends CommonActivity{
    private TextView verContentTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_product);
        // onCreate calls only initActivity, after setContentView, because initActivity looks up
        // views in that layout.
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.mine_about));
        verContentTv = (TextView) findViewById(R.id.top_version_content);
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 requests the basic package info, which includes the versionName taken from
            // the installed manifest.
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        verContentTv.setText(getResources().getString(R.string.welcome_version) + version);
    }
}
