/*
 * Hosts three fragment pages in a ViewPager tied to a TabLayout. onCreate runs initData, then
 * initView, then initActivity; that order matters because initActivity uses mVp and mTab, which
 * initView looks up. initActivity also fills the static navigations array and sets the static
 * isagent flag, which any class can read while this screen exists. onDestroy drops the fragment
 * list and sets isagent back to false.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.fragment.AgentDoneFragment;
import com.zalveno.ztkid.fragment.AgentNowFragment;
import com.zalveno.ztkid.fragment.AgentOverFragment;
import com.zalveno.ztkid.fragment.scores.adapter.FragmentViewPagerAdapter;
import com.zalveno.ztkid.util.SelectIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc:代请假
 */
public class AgentAttendanceActivity extends CommonFragmentActivity {
    private ViewPager mVp;
    private TabLayout mTab;
    private ImageView ivBack;
    List<Fragment> fragments=null;
    public static String[] navigations = null;
    public static boolean isagent = false;
    @Override
    public void onStart() {
        super.onStart();
        // Posted so that SelectIndicator.setIndicator runs with 20 and 20 after the tab layout has
        // been laid out; onStart follows onCreate, so mTab is already set.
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
        setContentView(R.layout.activity_agent_attendance);
        initData();
        initView();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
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
        setBackTitleBarNoRight(getResources().getString(R.string.home_TakeTheManagement));
        ivBack = (ImageView) findViewById(R.id.title_bar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AgentAttendanceActivity.this.finish();

            }
        });
        // Static, so it keeps its value after this activity is destroyed and is shared by every
        // instance.
        navigations = getResources().getStringArray(R.array.agent_top_navigation);

        isagent = true;
        //Fragment当前所在页面
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(AgentNowFragment.setFragment());
            fragments.add(AgentDoneFragment.setFragment());
            fragments.add(AgentOverFragment.setFragment());
        }

        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);

        Log.i("TAG", "fragments" + fragments.size());
        assert adapter != null;
        //预加载，解决view中加载的数据是异步的，当下拉刷新超过预加载的个数时，会报indexofbounds异常
        mVp.setOffscreenPageLimit(fragments.size());

        // The adapter must be set before setupWithViewPager, which builds the tabs from the pager;
        // passing true lets the tabs refresh when the adapter changes.
        mVp.setAdapter(adapter);
        mTab.setupWithViewPager(mVp,true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragments != null) {
            fragments = null;
        }
        // Static, so if two instances exist, the first one destroyed sets the flag to false for
        // both.
        isagent = false;
    }
}
