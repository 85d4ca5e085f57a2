/*
 * Hosts a two-page tab screen that pairs a TabLayout with a ViewPager holding a JiaofeiFragment
 * and a TuifeiFragment page. onCreate runs initView before initActivity because initActivity wires
 * the adapter into the views found there. The static navigations and istuition are set in
 * initActivity and istuition is reset in onDestroy, so they can be read from outside while the
 * screen exists.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.fragment.JiaofeiFragment;
import com.zalveno.ztkid.fragment.TuifeiFragment;
import com.zalveno.ztkid.fragment.scores.adapter.FragmentViewPagerAdapter;
import com.zalveno.ztkid.util.SelectIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费助手界面
 */

public class TuitionAssistantActivity extends CommonFragmentActivity {
    private TabLayout mTab;
    private ViewPager mVp;
    List<Fragment> fragments = null;

    public static String[] navigations = null;
    public static boolean istuition = false;

    @Override
    public void onStart() {
        super.onStart();
        // Posting defers the indicator adjustment until the TabLayout has been laid out.
        mTab.post(new Runnable() {
            @Override
            public void run() {
                SelectIndicator.setIndicator(mTab, 60, 60);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuition_assistant);
        initData();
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
        setBackTitleBarNoRight(getResources().getString(R.string.home_TuitionAssistant));
        navigations = getResources().getStringArray(R.array.tui_top_navigation);
        istuition = true;
        // The page list is built once per instance; onDestroy drops it.
        if (null == fragments) {
            fragments = new ArrayList<>();

            fragments.add(JiaofeiFragment.setFragment());        //缴费

            fragments.add(TuifeiFragment.setFragment());        //退费

        }
        //设置ViewPager显示Fragment
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        Log.i("TAG", "fragments" + fragments.size());
        assert adapter != null;
        // The limit equals the page count (2), so neither page is destroyed when the user switches
        // tabs.
        mVp.setOffscreenPageLimit(fragments.size());
        mVp.setAdapter(adapter);
        // Tabs are created from the ViewPager's adapter and, with the true flag, refresh when that
        // adapter changes.
        mTab.setupWithViewPager(mVp, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag so it no longer reports this screen after it is destroyed.
        istuition = false;
        if (null != fragments) {
            fragments = null;
        }
    }

}
