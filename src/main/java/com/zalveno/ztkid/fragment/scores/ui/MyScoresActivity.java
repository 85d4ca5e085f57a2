/*
 * Shows the child's score history as three swipeable pages (all, income, expenditure), each a
 * fragment given today's date as its "date" argument. onCreate runs initData, initView and
 * initActivity in that order: the date fields must exist before initView writes them into tv_date,
 * and initActivity needs the tab and pager views that initView looks up. The title-bar pull-down
 * opens a date-only picker. The picked day is shown in tv_date and posted through EventBusUtil as
 * a MessageEvent keyed "date", so the fragments are never touched directly. Another title-bar
 * button opens a dialog that explains how points work.
 */
package com.zalveno.ztkid.fragment.scores.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.dialog.AlertDialog;
import com.zalveno.ztkid.fragment.scores.AllScoresFragment;
import com.zalveno.ztkid.fragment.scores.ExpenditureScoresFragment;
import com.zalveno.ztkid.fragment.scores.IncomeScoresFragment;
import com.zalveno.ztkid.fragment.scores.adapter.FragmentViewPagerAdapter;
import com.zalveno.ztkid.util.EventBusUtil;
import com.zalveno.ztkid.util.MessageEvent;
import com.zalveno.ztkid.util.SelectIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的积分明细
 */
public class MyScoresActivity extends CommonActivity {
    /**
     * Static, so it is shared by every instance of this screen. It is refilled from the
     * scores_top_navigation string array each time initActivity runs.
     */
    public static String[] navigations = null;
    /**
     * Static, and overwritten with today's date in yyyy-MM-dd form on every initData call.
     * initActivity copies it into each fragment's arguments under "date".
     */
    public static String currentDate = "";
    List<Fragment> fragments = null;
    private TabLayout mTab;
    private ViewPager mVp;
    private AllScoresFragment allScoresFragment;
    private IncomeScoresFragment incomeScoresFragment;
    private ExpenditureScoresFragment expenditureScoresFragment;
    private ImageView title_bar_pull_down;
    private TextView tv_date = null;
    private TextView sendText;
    private ImageView iv_back;
    /**
     * Numeric year, month and day parsed out of currentDate. They are used only to build the
     * initial tv_date text.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;

    @Override
    public void onStart() {
        super.onStart();
        // Posting to the tab's message queue delays the indicator adjustment until after the
        // pending layout pass, when the tab strip has been measured.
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
        setContentView(R.layout.activity_my_scores);
        initData();
        initView();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(date);

        // The yyyy-MM-dd string splits into exactly three parts. parseInt drops leading zeros, so
        // a month of "07" becomes 7.
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    @Override
    public void initView() {
        super.initView();
        mTab = (TabLayout) findViewById(R.id.category_tab_top);
        mVp = (ViewPager) findViewById(R.id.category_vp_content);

        title_bar_pull_down = (ImageView) findViewById(R.id.title_bar_pull_down);
        title_bar_pull_down.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.tv_date);

        // These numbers are not zero-padded, so month 7 shows as "7" here. A date chosen in the
        // picker is formatted by getTime and shows "07".
        tv_date.setText(year_c + "-" + month_c + "-" + day_c);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Three listeners feed this switch: the pull-down registered in initView, plus the back
        // button and the right-hand text registered in initActivity.
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_pull_down:
                TimerPicker();
                break;
            case R.id.title_bar_right_send:
                // The dialog offers only the "知道了" button, and its handler is empty, so tapping it
                // simply closes the dialog.
                new AlertDialog(mContext).builder()
                        .setTitle("积分说明")
                        .setMsgLeft("1、完成积分任务可获得积分。\n\n2、每个积分任务可获得的积分次数有限(请参考我的>积分任务)。\n\n3、宝宝积分可用于积分商城的抽奖等。\n")
                        .setNegativeButton("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();


                break;
            default:
                break;
        }
    }

    public void TimerPicker() {
        TimePickerView pvTime = new TimePickerView.Builder(mContext,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {

                        // The chosen date is formatted once and used both for the header text and
                        // for the "date" event, so both always carry the same yyyy-MM-dd string.
                        String time = getTime(date);
                        tv_date.setText(time);
                        EventBusUtil.post(new MessageEvent("date", time));
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(16)
                .setTitleSize(16)
                .setTitleText("选择时间")
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTextColorCenter(Color.BLACK)
                .setTitleColor(Color.BLACK)

                .setSubmitColor(getResources().getColor(R.color.pop_item_text_normal_color))
                .setCancelColor(getResources().getColor(R.color.pop_item_text_normal_color))
                .isCenterLabel(false)
                .build();

        // The picker always opens on today, whatever date was picked earlier.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * A new SimpleDateFormat is created on every call, so no formatter instance is shared between
     * calls.
     */
    public String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(date);
    }


    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBar("积分明细");
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(this);

        sendText = (TextView) findViewById(R.id.title_bar_right_send);
        sendText.setText("积分是什么");
        sendText.setOnClickListener(this);
        navigations = getResources().getStringArray(R.array.scores_top_navigation);
        // The pages are built only when the list is null. Each fragment gets its own Bundle
        // holding the same currentDate.
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
            Fragment allfragment = AllScoresFragment.setFragment();
            Bundle allbundle = new Bundle();
            allbundle.putString("date", currentDate);
            allfragment.setArguments(allbundle);
            fragments.add(allfragment);

            Fragment infragment = IncomeScoresFragment.setFragment();
            Bundle inbundle = new Bundle();
            inbundle.putString("date", currentDate);
            infragment.setArguments(inbundle);
            fragments.add(infragment);

            Fragment exfragment = ExpenditureScoresFragment.setFragment();
            Bundle exbundle = new Bundle();
            exbundle.putString("date", currentDate);
            exfragment.setArguments(exbundle);
            fragments.add(exfragment);
        }
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                fragments);
        Log.i("TAG", "fragments" + fragments.size());
        assert adapter != null;
        // An offscreen limit equal to the page count keeps every page's fragment alive while
        // swiping, instead of the pager destroying pages that are far from the current one.
        mVp.setOffscreenPageLimit(fragments.size());

        mVp.setAdapter(adapter);
        // Passing true makes the TabLayout rebuild its tabs whenever the adapter's data changes.
        mTab.setupWithViewPager(mVp, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this activity's reference to the list is dropped.
        if (fragments != null) {
            fragments = null;
        }
    }
}
