/*
 * Shows a school week plan for the selected child one week at a time, with a strip of seven day
 * columns above a pager that holds seven day pages. initData reads identity values from
 * preferences, and every WorkPlanRequest needs them. initActivity then picks the starting week:
 * today's, or the graduation week. Each week change, anchor reset or resume calls initViewPager,
 * whose response callback records the leftDay/rightDay browsing limits and rebuilds the seven
 * pages as half-day lists, photo pages or "no plan" pages. The fields year and week hold the
 * displayed week and are shared by the request, the date labels and the previous/next bounds
 * checks, while thisYear/thisWeek keep the anchor week. Taps on a column and page selection stay
 * in step through MyOnClickListener and MyOnPageChangeListener.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.WorkPlanRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.ParentListView;
import com.zalveno.ztkid.view.ViewPagerSlide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * @描述：周计划模块
 */
public class WorkPlanActivity extends CommonActivity {

    /**
     * 头部左返回
     */
    private ImageButton iv_back;

    /**
     * Read from preferences under a key suffixed with the selected slot index, then sent in every
     * WorkPlanRequest together with kidid and schoolid.
     */
    private String userid;
    private String kidid;
    /**
     * 获取学校id
     */
    private String schoolid;

    /**
     * 获取系统配置的mobileSerialNum
     */
    private String mobileSerialNum;

    /**
     * 获取系统配置的isGraduation
     */
    private String isGraduation;

    /**
     * 获取系统配置的graduationTime
     */
    private String graduationTime;

    // 获取系统配置的appType
    private String appType;
    // 获取系统配置的appKey
    private String appKey;
    // 获取系统配置的timeSpan
    private String timeSpan;
    /**
     * 菜的集合
     */
    private List<Map> dishes;
    /**
     * 加餐点心的集合
     */
    private List<Map> mealset;

    /**
     * 头部右设置
     */
    private TextView imageButton;

    /**
     * Holds the seven pages for the displayed week; its adapter is replaced on each successful or
     * NOT_EXISTS response.
     */
    private ViewPagerSlide mViewPager;
    /**
     * 日期
     */
    private TextView t1, t2, t3, t4, t5, t6, t7, dt1, dt2, dt3, dt4, dt5, dt6, dt7;
    /**
     * 当前显示周的日期范围
     */
    private TextView topWeek;
    /**
     * Page index selected last, in 0..6; onPageSelected reads it as the start slot and then
     * overwrites it.
     */
    private int currPosition = 0;
    /**
     * 星期，和时间筛选
     */
    private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7;
    /**
     * Date strip row: it is visible for list-type plans and hidden for photo-type plans and for
     * weeks with no plan.
     */
    private LinearLayout llDate;

    /**
     * Scratch flag used by setView: it is true when at least one half-day entry of the day being
     * built has a non-empty schoolbook_list.
     */
    private boolean todayDo = false;

    /**
     * Pixel offsets of columns 1 to 6, as multiples of one seventh of the screen width, computed
     * in InitImageView.
     */
    private int first, second, third, fourth, fiveth, sixth;

    /**
     * Displayed week; getPreWeek, getNextWeek and the anchor reset change these two fields before
     * each request.
     */
    private Integer year, week;     //想去的当前周
    /**
     * Anchor week used by the title-bar reset and as the default upper bound in getNextWeek; it is
     * set once in initActivity.
     */
    private Integer thisYear, thisWeek;     //记录本周
    /**
     * 异步获取数据
     */
    private List<Map> allData;

    /**
     * Pages for the current adapter; each response assigns a new list rather than clearing this
     * one.
     */
    private ArrayList<View> list;
    /**
     * Captured once when the activity is created and used as "today" for the starting week, the
     * empty-bound defaults and indexWeek, so these stay fixed while the activity lives.
     */
    Date date = new Date();
    /**
     * Full-date format used for the header range and for the default bounds; the narrower format
     * below gives the day-of-month labels.
     */
    SimpleDateFormat sdfSection = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd");
    /**
     * Today's position in the week. The code treats 1 to 6 as the Monday to Saturday columns and 0
     * as Sunday, both for the highlight in InitTextView and for the page opened after each load.
     */
    int indexWeek = DateUtil.getWeekNumber(sdfSection.format(date));

    /**
     * Browsing limits as yyyy-MM-dd text from the last response. They stay empty until a response
     * arrives, and while empty getPreWeek/getNextWeek refuse to move.
     */
    private String leftDay = "";
    private String rightDay = "";

    /**
     * Page style from the server: 1 builds day lists, any other value builds photo pages. It keeps
     * its last parsed value between responses.
     */
    private Integer type = 1;
    /**
     * Parsed from each response like type, using its integer part only; stays -1 until a response
     * carries a value with a dot.
     */
    private Integer studentbookaddrole = -1;
    /**
     * 加载图片
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display settings for photo pages: the default image stands in while loading, for an empty
     * URL and on failure, and results are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    /**
     * Order matters: the layout must exist before initActivity looks up views, and initData must
     * run first because the request built in initActivity uses the identity values it reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everday_recipe);
        initData();
        initActivity();
        //初始化imageloader
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_img).showImageForEmptyUri(R.mipmap.default_img)
                .showImageOnFail(R.mipmap.default_img).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0))
                .build(); // 构建完成
    }


    /**
     * Runs on each return to the foreground, including right after onCreate. It fetches the
     * displayed week again and re-applies the header, the date labels and the highlight of today's
     * column.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initViewPager(week, year);
        InitImageView();
        InitTextView();
    }

    /**
     * @描述：获取数据
     */
    @Override
    public void initData() {
        // The selected slot index comes from VAULE_KID, falling back to VALUE_TAG, then to 0. It
        // is appended to each per-slot key, so slot 2 reads VAULE_FAMILYID + 2, while
        // MOBILESERIALNUMBER is read without a suffix.
        super.initData();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        isGraduation = sp.readString(Constants.VAULE_ISGRADUATION + tag, "");
        graduationTime = sp.readString(Constants.VAULE_GRADUATIONTIME + tag, "");
        // App-level request values that do not depend on the slot; they are read once and reused
        // for every week request.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    /**
     * @描述：加载activity布局
     */
    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBar(getResources().getString(R.string.home_WeeklyPlan)); //周计划

        // Both title-bar controls route to onClick: the left one closes the screen and the right
        // one, labelled back, returns to the anchor week.
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(this);

        imageButton = (TextView) findViewById(R.id.title_bar_right_send);
        imageButton.setText(getResources().getString(R.string.back));
        imageButton.setOnClickListener(this);

        // The previous/next buttons and the day columns are the controls shown here for changing
        // week and day.
        findViewById(R.id.btn_prev_week).setOnClickListener(this);
        findViewById(R.id.btn_next_week).setOnClickListener(this);
        topWeek = (TextView) findViewById(R.id.tv_week);
        mViewPager = (ViewPagerSlide) findViewById(R.id.myviewpager);
        mViewPager.setSlide(false);
        // Empty until the first response fills it with seven pages.
        list = new ArrayList<View>();
        Calendar cal = Calendar.getInstance();
        // Starting week is today's. If the month is January but the week number is above 10, that
        // week is counted in the previous year: a date in early January reported as week 52
        // becomes (last year, 52).
        year = cal.get(Calendar.YEAR);
        week = DateUtil.getWeekOfYear(date);
        // 设置第一周从去年的最后一周开始计算
        if (new GregorianCalendar().get(Calendar.MONTH) == 0 && week > 10)
            year = year - 1;
        // The anchor is copied from the starting week so the title-bar reset can come back to it
        // after browsing.
        thisYear = year;
        thisWeek = week;

        // 根据时间
        if (!"0".equals(isGraduation) && !"".equals(graduationTime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                cal.setTime(format.parse(graduationTime));
                year = cal.get(Calendar.YEAR);
                week = DateUtil.getWeekOfYear(format.parse(graduationTime));
                // 设置第一周从去年的最后一周开始计算
                if (cal.get(Calendar.MONTH) == 0 && week > 10)
                    year = year - 1;
                thisYear = year;
                thisWeek = week;

                // 设置右侧时间
                rightDay = graduationTime;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        initViewPager(week, year);
        InitImageView();
        InitTextView();
    }

    /**
     * Callers pass the week/year fields; the parameters shadow them. The callback runs whenever
     * the response arrives and reads llDate and the day views looked up in InitTextView, so those
     * must exist by then.
     */
    private void initViewPager(Integer week, Integer year) {
        new HttpRequestMethod(mContext, new WorkPlanRequest(userid, schoolid, kidid, appType, week, year, appKey,
                timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                // Reset before parsing so a previous week's data does not carry over if parsing
                // stops early.
                allData = new ArrayList<Map>();

                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                // Missing bounds default to today's date, so after any response navigation
                // compares against a real date rather than being refused as unset.
                leftDay = MapUtil.getValueStr(resultMap, "leftDay");
                rightDay = MapUtil.getValueStr(resultMap, "rightDay");

                // 判断返回数据是否为空(并默认取当前日期)
                if ("".equals(leftDay))
                    leftDay = sdfSection.format(date);
                if ("".equals(rightDay))
                    rightDay = sdfSection.format(date);

                // 设置右侧时间
                if (!"0".equals(isGraduation) && !"".equals(graduationTime)) {
                    rightDay = graduationTime;
                }

                // type arrives as text with a decimal part; only the integer before the first dot
                // is kept, so "2.0" becomes 2. Text without a dot leaves the previous value, and
                // the same rule applies to studentbookaddrole below.
                String typeStr = MapUtil.getValueStr(resultMap, "type");
                // 转换页面显示类型
                if (typeStr.indexOf(".") >= 0) {
                    typeStr = typeStr.substring(0, typeStr.indexOf("."));
                    WorkPlanActivity.this.type = Integer.parseInt(typeStr);
                }

                String studentbookaddroleStr = MapUtil.getValueStr(resultMap, "studentbookaddrole");
                // 转换老师学生布置书本权限
                if (studentbookaddroleStr.indexOf(".") >= 0) {
                    studentbookaddroleStr = studentbookaddroleStr.substring(0, studentbookaddroleStr.indexOf("."));
                    WorkPlanActivity.this.studentbookaddrole = Integer.parseInt(studentbookaddroleStr);
                }

                // After the branches, the pager opens on today's column: indexWeek 3 selects page
                // 2, and indexWeek 0 (Sunday) selects page 6.
                try {
                    // On success allData must hold the seven days in column order, each with an
                    // mdata list. Page n is built from allData[n], and a shorter list makes
                    // getData throw, which the catch below absorbs.
                    if (Apn.isSuccess(resultMap)) {
                        allData = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("data"));
                        // List style: one page per day showing the morning and afternoon plans,
                        // with the date strip visible.
                        if (WorkPlanActivity.this.type == 1) {
                            list = new ArrayList<View>();
                            list.add(setView(0));
                            list.add(setView(1));
                            list.add(setView(2));
                            list.add(setView(3));
                            list.add(setView(4));
                            list.add(setView(5));
                            list.add(setView(6));
                            llDate.setVisibility(View.VISIBLE);
                        } else {
                            // Photo style: seven image pages, with the date strip hidden.
                            list = new ArrayList<View>();
                            list.add(setPhotoView(0));
                            list.add(setPhotoView(1));
                            list.add(setPhotoView(2));
                            list.add(setPhotoView(3));
                            list.add(setPhotoView(4));
                            list.add(setPhotoView(5));
                            list.add(setPhotoView(6));
                            llDate.setVisibility(View.GONE);
                        }
                        // Each response builds a fresh list object, leaving the previous adapter's
                        // list intact, so a new adapter must be set after each refill for the pager
                        // to show the new views.
                        mViewPager.setAdapter(new MyPagerAdapter(list));
                        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                    } else {
                        // NOT_EXISTS means the week has no plan, so seven "no plan this week"
                        // pages replace the old ones. Any other failure message keeps the pager as
                        // it was.
                        if (resultMap.get("msg").toString().equals("NOT_EXISTS")) {
                            list = new ArrayList<View>();
                            list.add(setNoView(0));
                            list.add(setNoView(1));
                            list.add(setNoView(2));
                            list.add(setNoView(3));
                            list.add(setNoView(4));
                            list.add(setNoView(5));
                            list.add(setNoView(6));
                            llDate.setVisibility(View.GONE);
                            mViewPager.setAdapter(new MyPagerAdapter(list));
                            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                        }
                        // Every non-success response empties allData, whichever branch ran above.
                        allData = new ArrayList<Map>();
                    }

                    // 适配当前日期
                    if (indexWeek == 0)
                        mViewPager.setCurrentItem(6);
                    else
                        mViewPager.setCurrentItem(indexWeek - 1);
                } catch (Exception e) {
                    // Any exception while building the pages, such as a missing msg or fewer than
                    // seven day entries, is printed, and the pager keeps the adapter it had.
                    e.printStackTrace();
                }

            }
        }, true).start();
    }

    // 视图
    private View setView(int num) {
        // Builds one day page. The day counts as planned if any of its half-day entries has a
        // non-empty schoolbook_list; otherwise a "no plan today" page is shown. An empty mdata
        // list also counts as unplanned.
        LayoutInflater mInflater = getLayoutInflater();

        List<Map> tempMap = getData(num);
        // Reset for each day because the field is shared across the seven calls; the loop stops at
        // the first non-empty entry.
        todayDo = false;
        for (int i = 0; i < tempMap.size(); i++) {
            List<Map> schoolbook_list = (List<Map>) tempMap.get(i).get("schoolbook_list");
            if (schoolbook_list == null || schoolbook_list.equals(null) || schoolbook_list.size() == 0) {
                todayDo = false;
            } else {
                todayDo = true;
                break;
            }
        }

        View view = null;
        if (todayDo) {
            view = mInflater.inflate(R.layout.everyday_recipe_viewpager_lay, null);
            ListView lv = (ListView) view.findViewById(R.id.lv_everday_recipe);
            // Each half-day entry becomes one row of the list; WeekPlanAdapter hides rows that
            // have no books.
            WeekPlanAdapter adapter = new WeekPlanAdapter(mContext);
            adapter.setData(getData(num));
            lv.setAdapter(adapter);
        } else {
            view = mInflater.inflate(R.layout.everyday_recipe_no_set, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_today_recipe);
            tv.setText("今日没有设置计划！");
        }

        return view;
    }

    /**
     * @描述：设置View视图
     */
    private View setPhotoView(int num) {
        // Builds one photo page. The image URL is taken from the attachmentUrl of the first entry
        // in day 0's mdata, so day 0 must have at least one entry.
        View view = getLayoutInflater().inflate(R.layout.everyday_recipe_photo_type, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_recipe_photo);
        List<Map> tempMap = getData(0);
        final String url = MapUtil.getValueStr(tempMap.get(0), "attachmentUrl");
        imageLoader.displayImage("" + url, iv, options);
        // Tapping the image opens the gallery at index 0 with a one-item list holding this URL.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> imgurl = new ArrayList<String>();
                imgurl.add(url);
                ImageDetailGalleryActivity.lanuch(WorkPlanActivity.this, 0, imgurl);
            }
        });
        return view;
    }

    /**
     * @描述：设置本周无计划的View
     */
    private View setNoView(int num) {
        // Builds one page of the empty-week layout, with the per-day message hidden and the
        // per-week message shown.
        View view = getLayoutInflater().inflate(R.layout.everyday_recipe_allweek_no_set, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_today_recipe);
        tv.setText("今日没有设置计划！");
        tv.setVisibility(View.GONE);
        tv = (TextView) view.findViewById(R.id.tv_week_recipe);
        tv.setText("本周没有设置计划！");
        return view;
    }

    /**当前格子长度的1，2，3位置*/
    private void InitImageView() {
        // Slot offsets are whole multiples of width/7 after integer division: a 1080-pixel screen
        // gives first 154, second 308 and sixth 924.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        first = width / 7;
        second = first * 2;
        third = first * 3;
        fourth = first * 4;
        fiveth = first * 5;
        sixth = first * 6;
    }

    /**获取时间筛选日期*/
    private void InitTextView() {
        // Looks up the date strip and its seven columns, each labelled with a weekday name (t) and
        // a day-of-month number (dt). Each column gets a click listener for its page index, 0 for
        // the Monday column through 6 for Sunday.
        llDate = (LinearLayout) findViewById(R.id.ll_date);    //时间筛选日期控件显示不显示
        ll1 = (LinearLayout) findViewById(R.id.ll_monday);
        ll2 = (LinearLayout) findViewById(R.id.ll_tuesday);
        ll3 = (LinearLayout) findViewById(R.id.ll_wednesday);
        ll4 = (LinearLayout) findViewById(R.id.ll_thursday);
        ll5 = (LinearLayout) findViewById(R.id.ll_friday);
        ll6 = (LinearLayout) findViewById(R.id.ll_saturday);
        ll7 = (LinearLayout) findViewById(R.id.ll_sunday);
        ll1.setOnClickListener(new MyOnClickListener(0));
        ll2.setOnClickListener(new MyOnClickListener(1));
        ll3.setOnClickListener(new MyOnClickListener(2));
        ll4.setOnClickListener(new MyOnClickListener(3));
        ll5.setOnClickListener(new MyOnClickListener(4));
        ll6.setOnClickListener(new MyOnClickListener(5));
        ll7.setOnClickListener(new MyOnClickListener(6));
        dt1 = (TextView) findViewById(R.id.date_one);
        dt2 = (TextView) findViewById(R.id.date_two);
        dt3 = (TextView) findViewById(R.id.date_three);
        dt4 = (TextView) findViewById(R.id.date_four);
        dt5 = (TextView) findViewById(R.id.date_five);
        dt6 = (TextView) findViewById(R.id.date_six);
        dt7 = (TextView) findViewById(R.id.date_seven);
        t1 = (TextView) findViewById(R.id.Monday);
        t2 = (TextView) findViewById(R.id.Tuesday);
        t3 = (TextView) findViewById(R.id.Wednesday);
        t4 = (TextView) findViewById(R.id.Thursday);
        t5 = (TextView) findViewById(R.id.Friday);
        t6 = (TextView) findViewById(R.id.Saturday);
        t7 = (TextView) findViewById(R.id.Sunday);

        // Header range and day numbers come from the DateUtil helpers for the displayed (year,
        // week); the number labels use the "dd" format.
        topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至" + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
        dt1.setText(sdf.format(DateUtil.getFirstDayOfWeek(year, week)));
        dt2.setText(sdf.format(DateUtil.getSecondDayOfWeek(year, week)));
        dt3.setText(sdf.format(DateUtil.getThirdDayOfWeek(year, week)));
        dt4.setText(sdf.format(DateUtil.getFourthDayOfWeek(year, week)));
        dt5.setText(sdf.format(DateUtil.getFifthDayOfWeek(year, week)));
        dt6.setText(sdf.format(DateUtil.getSixthDayOfWeek(year, week)));
        dt7.setText(sdf.format(DateUtil.getLastDayOfWeek(year, week)));

        // Highlights today's column in white on the selector background. This is based on
        // indexWeek, not on the displayed week, and the other columns are not cleared here;
        // onPageSelected restyles all seven columns.
        if (indexWeek == 1) {
            ll1.setBackgroundResource(R.drawable.calendar_selector_background);
            dt1.setTextColor(getResources().getColor(R.color.white));
            t1.setTextColor(getResources().getColor(R.color.white));
        } else if (indexWeek == 2) {
            ll2.setBackgroundResource(R.drawable.calendar_selector_background);
            dt2.setTextColor(getResources().getColor(R.color.white));
            t2.setTextColor(getResources().getColor(R.color.white));
        } else if (indexWeek == 3) {
            ll3.setBackgroundResource(R.drawable.calendar_selector_background);
            dt3.setTextColor(getResources().getColor(R.color.white));
            t3.setTextColor(getResources().getColor(R.color.white));
        } else if (indexWeek == 4) {
            ll4.setBackgroundResource(R.drawable.calendar_selector_background);
            dt4.setTextColor(getResources().getColor(R.color.white));
            t4.setTextColor(getResources().getColor(R.color.white));
        } else if (indexWeek == 5) {
            ll5.setBackgroundResource(R.drawable.calendar_selector_background);
            dt5.setTextColor(getResources().getColor(R.color.white));
            t5.setTextColor(getResources().getColor(R.color.white));
        } else if (indexWeek == 6) {
            ll6.setBackgroundResource(R.drawable.calendar_selector_background);
            dt6.setTextColor(getResources().getColor(R.color.white));
            t6.setTextColor(getResources().getColor(R.color.white));
        } else if (indexWeek == 0) {
            ll7.setBackgroundResource(R.drawable.calendar_selector_background);
            dt7.setTextColor(getResources().getColor(R.color.white));
            t7.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**获取数据*/
    public List<Map> getData(int index) {
        // Returns the half-day entries of one day; index must be below allData's size, and the
        // cast assumes "mdata" holds a list of maps.
        List<Map> tempMap = (List<Map>) allData.get(index).get("mdata");
        return tempMap;
    }

    /**
     * @描述：往左滑动
     */
    private void getPreWeek() {
        // 获取无数据
        if ("".equals(leftDay)) {
            // leftDay is empty only before the first response, because the callback replaces empty
            // bounds with today.
            Tip.tipshort(mContext, "往左滑动限制日期获取失败");
            return;
        }

        // While the displayed year is later than leftDay's year (its first four characters), each
        // step goes back one week with no week check, wrapping from week 1 to the last week
        // DateUtil reports for the previous year.
        if (year > Integer.parseInt(leftDay.substring(0, 4))) {
            week--;
            if (week < 1) {
                year--;
                week = DateUtil.getMaxWeekNumOfYear(year);
            }

            dt1.setText(sdf.format(DateUtil.getFirstDayOfWeek(year, week)));
            dt2.setText(sdf.format(DateUtil.getSecondDayOfWeek(year, week)));
            dt3.setText(sdf.format(DateUtil.getThirdDayOfWeek(year, week)));
            dt4.setText(sdf.format(DateUtil.getFourthDayOfWeek(year, week)));
            dt5.setText(sdf.format(DateUtil.getFifthDayOfWeek(year, week)));
            dt6.setText(sdf.format(DateUtil.getSixthDayOfWeek(year, week)));
            dt7.setText(sdf.format(DateUtil.getLastDayOfWeek(year, week)));
            topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至"
                    + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
            initViewPager(week, year);
            return;
        }
        // In leftDay's year or earlier, the step is undone if it would pass leftDay's week: with
        // the display at week 5 and leftWeek 5, week becomes 4, is restored to 5 and the "no
        // earlier data" tip is shown.
        week--;
        // 防止获取历史数据
        int leftWeek = DateUtil.getNowWeekZero(leftDay);
        if (leftWeek > week) {
            week++;
            Tip.tipshort(mContext, "无更早数据");
            return;
        }

        // Wraps to the previous year's last week when the step passes below week 1.
        if (week < 1) {
            year--;
            week = DateUtil.getMaxWeekNumOfYear(year);
        }

        dt1.setText(sdf.format(DateUtil.getFirstDayOfWeek(year, week)));
        dt2.setText(sdf.format(DateUtil.getSecondDayOfWeek(year, week)));
        dt3.setText(sdf.format(DateUtil.getThirdDayOfWeek(year, week)));
        dt4.setText(sdf.format(DateUtil.getFourthDayOfWeek(year, week)));
        dt5.setText(sdf.format(DateUtil.getFifthDayOfWeek(year, week)));
        dt6.setText(sdf.format(DateUtil.getSixthDayOfWeek(year, week)));
        dt7.setText(sdf.format(DateUtil.getLastDayOfWeek(year, week)));
        topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至"
                + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
        initViewPager(week, year);
    }

    /**
     * @描述：往右滑动
     */
    private void getNextWeek() {

        // 获取无数据
        if ("".equals(rightDay)) {
            // As with leftDay, this is only empty before the first response arrives.
            Tip.tipshort(mContext, "往右滑动限制日期获取失败");
            return;
        }
        // While the displayed year is before rightDay's year, each step moves forward without a
        // week check. Passing the year's last week gives week 1 of the next year.
        if (year < Integer.parseInt(rightDay.substring(0, 4))) {
            week++;
            if (week > DateUtil.getMaxWeekNumOfYear(year)) {
                year++;
                week = 1;
            }
            dt1.setText(sdf.format(DateUtil.getFirstDayOfWeek(year, week)));
            dt2.setText(sdf.format(DateUtil.getSecondDayOfWeek(year, week)));
            dt3.setText(sdf.format(DateUtil.getThirdDayOfWeek(year, week)));
            dt4.setText(sdf.format(DateUtil.getFourthDayOfWeek(year, week)));
            dt5.setText(sdf.format(DateUtil.getFifthDayOfWeek(year, week)));
            dt6.setText(sdf.format(DateUtil.getSixthDayOfWeek(year, week)));
            dt7.setText(sdf.format(DateUtil.getLastDayOfWeek(year, week)));
            topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至"
                    + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
            initViewPager(week, year);
            return;
        }

        // In rightDay's year or later, the upper limit is rightDay's week, or thisWeek when
        // rightDay is the text "null". With rightWeek 20 and the display at 20, week becomes 21,
        // is restored to 20 and a tip is shown.
        week++;
        // 最大限制为上一次加载数据的周数,防止获取后续数据
        int rightWeek = thisWeek;
        if (!("".equals(rightDay)) && rightDay != null && !(rightDay.equals("null"))) {
            rightWeek = DateUtil.getNowWeek(rightDay);
        }
        // 最近一条数据时间限制 小于当前项周数
        if (week > rightWeek) {
            // Undoes the step so year/week still match the labels and the loaded pages.
            week--;
            Tip.tipshort(mContext, "还未到达下个星期");
            return;
        }
        // Wraps into the next year when the step passes the last week DateUtil reports for this
        // year.
        if (week > DateUtil.getMaxWeekNumOfYear(year)) {
            year++;
            week = 1;
        }
        dt1.setText(sdf.format(DateUtil.getFirstDayOfWeek(year, week)));
        dt2.setText(sdf.format(DateUtil.getSecondDayOfWeek(year, week)));
        dt3.setText(sdf.format(DateUtil.getThirdDayOfWeek(year, week)));
        dt4.setText(sdf.format(DateUtil.getFourthDayOfWeek(year, week)));
        dt5.setText(sdf.format(DateUtil.getFifthDayOfWeek(year, week)));
        dt6.setText(sdf.format(DateUtil.getSixthDayOfWeek(year, week)));
        dt7.setText(sdf.format(DateUtil.getLastDayOfWeek(year, week)));
        topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至"
                + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
        initViewPager(week, year);
    }

    /**
     * @描述：点击事件
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first; the cases below add the screen's own buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.btn_prev_week:
                getPreWeek();
                break;
            case R.id.btn_next_week:
                getNextWeek();
                break;
            // Resets to the anchor week: the header and date labels change here, year/week are
            // copied back so later previous/next steps start from the anchor, and the week is
            // reloaded.
            case R.id.title_bar_right_send:
                topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(thisYear, thisWeek)) + "至" + sdfSection.format(DateUtil.getLastDayOfWeek(thisYear, thisWeek)));
                dt1.setText(sdf.format(DateUtil.getFirstDayOfWeek(thisYear, thisWeek)));
                dt2.setText(sdf.format(DateUtil.getSecondDayOfWeek(thisYear, thisWeek)));
                dt3.setText(sdf.format(DateUtil.getThirdDayOfWeek(thisYear, thisWeek)));
                dt4.setText(sdf.format(DateUtil.getFourthDayOfWeek(thisYear, thisWeek)));
                dt5.setText(sdf.format(DateUtil.getFifthDayOfWeek(thisYear, thisWeek)));
                dt6.setText(sdf.format(DateUtil.getSixthDayOfWeek(thisYear, thisWeek)));
                dt7.setText(sdf.format(DateUtil.getLastDayOfWeek(thisYear, thisWeek)));
                year = thisYear;
                week = thisWeek;
                initViewPager(thisWeek, thisYear);
                break;

        }
    }

    /**
     * @描述：初始化组件
     */
    @Override
    public void initView() {
        // Adds nothing to the base class; the views are set up in initActivity and InitTextView.
        super.initView();
    }

    /**
     * Keeps the date strip in step with the pager: the selected page's column gets the selector
     * background and white text, and the other six get no background and content_text colour.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onPageSelected(int position) {
            // ta's start x is the slot of the old page and its end x is the slot of the new one;
            // going from page 2 to page 0 gives second to 0.
            TranslateAnimation ta = null;
            switch (position) {
                case 0:
                    if (currPosition == 1)
                        ta = new TranslateAnimation(first, 0f, 0f, 0f);
                    if (currPosition == 2)
                        ta = new TranslateAnimation(second, 0f, 0f, 0f);
                    if (currPosition == 3)
                        ta = new TranslateAnimation(third, 0f, 0f, 0f);
                    if (currPosition == 4)
                        ta = new TranslateAnimation(fourth, 0f, 0f, 0f);
                    if (currPosition == 5)
                        ta = new TranslateAnimation(fiveth, 0f, 0f, 0f);
                    if (currPosition == 6)
                        ta = new TranslateAnimation(sixth, 0f, 0f, 0f);
                    // The column for page 0 is highlighted and the rest are restyled; each case
                    // below does the same for its own column.
                    ll1.setBackgroundResource(R.drawable.calendar_selector_background);
                    ll2.setBackgroundResource(0);
                    ll3.setBackgroundResource(0);
                    ll4.setBackgroundResource(0);
                    ll5.setBackgroundResource(0);
                    ll6.setBackgroundResource(0);
                    ll7.setBackgroundResource(0);
                    dt1.setTextColor(getResources().getColor(R.color.white));
                    t1.setTextColor(getResources().getColor(R.color.white));
                    dt2.setTextColor(getResources().getColor(R.color.content_text));
                    t2.setTextColor(getResources().getColor(R.color.content_text));
                    dt3.setTextColor(getResources().getColor(R.color.content_text));
                    t3.setTextColor(getResources().getColor(R.color.content_text));
                    dt4.setTextColor(getResources().getColor(R.color.content_text));
                    t4.setTextColor(getResources().getColor(R.color.content_text));
                    dt5.setTextColor(getResources().getColor(R.color.content_text));
                    t5.setTextColor(getResources().getColor(R.color.content_text));
                    dt6.setTextColor(getResources().getColor(R.color.content_text));
                    t6.setTextColor(getResources().getColor(R.color.content_text));
                    dt7.setTextColor(getResources().getColor(R.color.content_text));
                    t7.setTextColor(getResources().getColor(R.color.content_text));
                    break;
                case 1:
                    if (currPosition == 0)
                        ta = new TranslateAnimation(0f, first, 0f, 0f);
                    if (currPosition == 2)
                        ta = new TranslateAnimation(second, first, 0f, 0f);
                    if (currPosition == 3)
                        ta = new TranslateAnimation(third, first, 0f, 0f);
                    if (currPosition == 4)
                        ta = new TranslateAnimation(fourth, first, 0f, 0f);
                    if (currPosition == 5)
                        ta = new TranslateAnimation(fiveth, first, 0f, 0f);
                    if (currPosition == 6)
                        ta = new TranslateAnimation(sixth, first, 0f, 0f);
                    ll1.setBackgroundResource(0);
                    ll2.setBackgroundResource(R.drawable.calendar_selector_background);
                    ll3.setBackgroundResource(0);
                    ll4.setBackgroundResource(0);
                    ll5.setBackgroundResource(0);
                    ll6.setBackgroundResource(0);
                    ll7.setBackgroundResource(0);
                    dt1.setTextColor(getResources().getColor(R.color.content_text));
                    t1.setTextColor(getResources().getColor(R.color.content_text));
                    dt2.setTextColor(getResources().getColor(R.color.white));
                    t2.setTextColor(getResources().getColor(R.color.white));
                    dt3.setTextColor(getResources().getColor(R.color.content_text));
                    t3.setTextColor(getResources().getColor(R.color.content_text));
                    dt4.setTextColor(getResources().getColor(R.color.content_text));
                    t4.setTextColor(getResources().getColor(R.color.content_text));
                    dt5.setTextColor(getResources().getColor(R.color.content_text));
                    t5.setTextColor(getResources().getColor(R.color.content_text));
                    dt6.setTextColor(getResources().getColor(R.color.content_text));
                    t6.setTextColor(getResources().getColor(R.color.content_text));
                    dt7.setTextColor(getResources().getColor(R.color.content_text));
                    t7.setTextColor(getResources().getColor(R.color.content_text));
                    break;
                case 2:
                    if (currPosition == 0)
                        ta = new TranslateAnimation(0f, second, 0f, 0f);
                    if (currPosition == 1)
                        ta = new TranslateAnimation(first, second, 0f, 0f);
                    if (currPosition == 3)
                        ta = new TranslateAnimation(third, second, 0f, 0f);
                    if (currPosition == 4)
                        ta = new TranslateAnimation(fourth, second, 0f, 0f);
                    if (currPosition == 5)
                        ta = new TranslateAnimation(fiveth, second, 0f, 0f);
                    if (currPosition == 6)
                        ta = new TranslateAnimation(sixth, second, 0f, 0f);
                    ll1.setBackgroundResource(0);
                    ll2.setBackgroundResource(0);
                    ll3.setBackgroundResource(R.drawable.calendar_selector_background);
                    ll4.setBackgroundResource(0);
                    ll5.setBackgroundResource(0);
                    ll6.setBackgroundResource(0);
                    ll7.setBackgroundResource(0);
                    dt1.setTextColor(getResources().getColor(R.color.content_text));
                    t1.setTextColor(getResources().getColor(R.color.content_text));
                    dt2.setTextColor(getResources().getColor(R.color.content_text));
                    t2.setTextColor(getResources().getColor(R.color.content_text));
                    dt3.setTextColor(getResources().getColor(R.color.white));
                    t3.setTextColor(getResources().getColor(R.color.white));
                    dt4.setTextColor(getResources().getColor(R.color.content_text));
                    t4.setTextColor(getResources().getColor(R.color.content_text));
                    dt5.setTextColor(getResources().getColor(R.color.content_text));
                    t5.setTextColor(getResources().getColor(R.color.content_text));
                    dt6.setTextColor(getResources().getColor(R.color.content_text));
                    t6.setTextColor(getResources().getColor(R.color.content_text));
                    dt7.setTextColor(getResources().getColor(R.color.content_text));
                    t7.setTextColor(getResources().getColor(R.color.content_text));
                    break;
                case 3:
                    if (currPosition == 0)
                        ta = new TranslateAnimation(0f, third, 0f, 0f);
                    if (currPosition == 1)
                        ta = new TranslateAnimation(first, third, 0f, 0f);
                    if (currPosition == 2)
                        ta = new TranslateAnimation(second, third, 0f, 0f);
                    if (currPosition == 4)
                        ta = new TranslateAnimation(fourth, third, 0f, 0f);
                    if (currPosition == 5)
                        ta = new TranslateAnimation(fiveth, third, 0f, 0f);
                    if (currPosition == 6)
                        ta = new TranslateAnimation(sixth, third, 0f, 0f);
                    ll1.setBackgroundResource(0);
                    ll2.setBackgroundResource(0);
                    ll3.setBackgroundResource(0);
                    ll4.setBackgroundResource(R.drawable.calendar_selector_background);
                    ll5.setBackgroundResource(0);
                    ll6.setBackgroundResource(0);
                    ll7.setBackgroundResource(0);
                    dt1.setTextColor(getResources().getColor(R.color.content_text));
                    t1.setTextColor(getResources().getColor(R.color.content_text));
                    dt2.setTextColor(getResources().getColor(R.color.content_text));
                    t2.setTextColor(getResources().getColor(R.color.content_text));
                    dt3.setTextColor(getResources().getColor(R.color.content_text));
                    t3.setTextColor(getResources().getColor(R.color.content_text));
                    dt4.setTextColor(getResources().getColor(R.color.white));
                    t4.setTextColor(getResources().getColor(R.color.white));
                    dt5.setTextColor(getResources().getColor(R.color.content_text));
                    t5.setTextColor(getResources().getColor(R.color.content_text));
                    dt6.setTextColor(getResources().getColor(R.color.content_text));
                    t6.setTextColor(getResources().getColor(R.color.content_text));
                    dt7.setTextColor(getResources().getColor(R.color.content_text));
                    t7.setTextColor(getResources().getColor(R.color.content_text));
                    break;
                case 4:
                    if (currPosition == 0)
                        ta = new TranslateAnimation(0f, fourth, 0f, 0f);
                    if (currPosition == 1)
                        ta = new TranslateAnimation(first, fourth, 0f, 0f);
                    if (currPosition == 2)
                        ta = new TranslateAnimation(second, fourth, 0f, 0f);
                    if (currPosition == 3)
                        ta = new TranslateAnimation(third, fourth, 0f, 0f);
                    if (currPosition == 5)
                        ta = new TranslateAnimation(fiveth, fourth, 0f, 0f);
                    if (currPosition == 6)
                        ta = new TranslateAnimation(sixth, fourth, 0f, 0f);
                    ll1.setBackgroundResource(0);
                    ll2.setBackgroundResource(0);
                    ll3.setBackgroundResource(0);
                    ll4.setBackgroundResource(0);
                    ll5.setBackgroundResource(R.drawable.calendar_selector_background);
                    ll6.setBackgroundResource(0);
                    ll7.setBackgroundResource(0);
                    dt1.setTextColor(getResources().getColor(R.color.content_text));
                    t1.setTextColor(getResources().getColor(R.color.content_text));
                    dt2.setTextColor(getResources().getColor(R.color.content_text));
                    t2.setTextColor(getResources().getColor(R.color.content_text));
                    dt3.setTextColor(getResources().getColor(R.color.content_text));
                    t3.setTextColor(getResources().getColor(R.color.content_text));
                    dt4.setTextColor(getResources().getColor(R.color.content_text));
                    t4.setTextColor(getResources().getColor(R.color.content_text));
                    dt5.setTextColor(getResources().getColor(R.color.white));
                    t5.setTextColor(getResources().getColor(R.color.white));
                    dt6.setTextColor(getResources().getColor(R.color.content_text));
                    t6.setTextColor(getResources().getColor(R.color.content_text));
                    dt7.setTextColor(getResources().getColor(R.color.content_text));
                    t7.setTextColor(getResources().getColor(R.color.content_text));
                    break;
                case 5:
                    if (currPosition == 0)
                        ta = new TranslateAnimation(0f, fiveth, 0f, 0f);
                    if (currPosition == 1)
                        ta = new TranslateAnimation(first, fiveth, 0f, 0f);
                    if (currPosition == 2)
                        ta = new TranslateAnimation(second, fiveth, 0f, 0f);
                    if (currPosition == 3)
                        ta = new TranslateAnimation(third, fiveth, 0f, 0f);
                    if (currPosition == 4)
                        ta = new TranslateAnimation(fourth, fiveth, 0f, 0f);
                    if (currPosition == 6)
                        ta = new TranslateAnimation(sixth, fiveth, 0f, 0f);
                    ll1.setBackgroundResource(0);
                    ll2.setBackgroundResource(0);
                    ll3.setBackgroundResource(0);
                    ll4.setBackgroundResource(0);
                    ll5.setBackgroundResource(0);
                    ll6.setBackgroundResource(R.drawable.calendar_selector_background);
                    ll7.setBackgroundResource(0);
                    dt1.setTextColor(getResources().getColor(R.color.content_text));
                    t1.setTextColor(getResources().getColor(R.color.content_text));
                    dt2.setTextColor(getResources().getColor(R.color.content_text));
                    t2.setTextColor(getResources().getColor(R.color.content_text));
                    dt3.setTextColor(getResources().getColor(R.color.content_text));
                    t3.setTextColor(getResources().getColor(R.color.content_text));
                    dt4.setTextColor(getResources().getColor(R.color.content_text));
                    t4.setTextColor(getResources().getColor(R.color.content_text));
                    dt5.setTextColor(getResources().getColor(R.color.content_text));
                    t5.setTextColor(getResources().getColor(R.color.content_text));
                    dt6.setTextColor(getResources().getColor(R.color.white));
                    t6.setTextColor(getResources().getColor(R.color.white));
                    dt7.setTextColor(getResources().getColor(R.color.content_text));
                    t7.setTextColor(getResources().getColor(R.color.content_text));
                    break;
                case 6:
                    if (currPosition == 0)
                        ta = new TranslateAnimation(0f, sixth, 0f, 0f);
                    if (currPosition == 1)
                        ta = new TranslateAnimation(first, sixth, 0f, 0f);
                    if (currPosition == 2)
                        ta = new TranslateAnimation(second, sixth, 0f, 0f);
                    if (currPosition == 3)
                        ta = new TranslateAnimation(third, sixth, 0f, 0f);
                    if (currPosition == 4)
                        ta = new TranslateAnimation(fourth, sixth, 0f, 0f);
                    if (currPosition == 5)
                        ta = new TranslateAnimation(fiveth, sixth, 0f, 0f);
                    ll1.setBackgroundResource(0);
                    ll2.setBackgroundResource(0);
                    ll3.setBackgroundResource(0);
                    ll4.setBackgroundResource(0);
                    ll5.setBackgroundResource(0);
                    ll6.setBackgroundResource(0);
                    ll7.setBackgroundResource(R.drawable.calendar_selector_background);
                    dt1.setTextColor(getResources().getColor(R.color.content_text));
                    t1.setTextColor(getResources().getColor(R.color.content_text));
                    dt2.setTextColor(getResources().getColor(R.color.content_text));
                    t2.setTextColor(getResources().getColor(R.color.content_text));
                    dt3.setTextColor(getResources().getColor(R.color.content_text));
                    t3.setTextColor(getResources().getColor(R.color.content_text));
                    dt4.setTextColor(getResources().getColor(R.color.content_text));
                    t4.setTextColor(getResources().getColor(R.color.content_text));
                    dt5.setTextColor(getResources().getColor(R.color.content_text));
                    t5.setTextColor(getResources().getColor(R.color.content_text));
                    dt6.setTextColor(getResources().getColor(R.color.content_text));
                    t6.setTextColor(getResources().getColor(R.color.content_text));
                    dt7.setTextColor(getResources().getColor(R.color.white));
                    t7.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
            // Recorded after the switch so the next selection knows which slot it starts from.
            currPosition = position;
            // 重新选中同一页时没有动画
            if (ta != null) {
                ta.setDuration(0);
                ta.setFillAfter(true);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Maps a tap on a date column to its page; the pager then calls onPageSelected, which moves
     * the highlight.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // index is in 0..6, the same index the column gets in InitTextView.
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Simple pager adapter over a fixed list of views; each view serves as its own page key.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        /**
         * Keeps a reference to the caller's list, which is why initViewPager builds a new list and
         * a new adapter for each week.
         */
        public MyPagerAdapter(ArrayList<View> list) {
            mListViews = list;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Adds the page view at child index 0 of the container and returns the view itself, which
         * isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no state, so the pages are rebuilt from the next response rather than
            // restored.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * @描述：周计划上下午列表Adapter
     */
    class WeekPlanAdapter extends ItemAdapter {

        /**
         * Lists a day's half-day entries; the rows come from ItemAdapter's datas, which setData
         * fills.
         */
        public WeekPlanAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call without reusing convertView, so every row gets fresh
            // nested adapters.
            View view = inflater.inflate(R.layout.work_plan_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ll_work_plan = (LinearLayout) view.findViewById(R.id.ll_work_plan);
            viewHolder.name = (TextView) view.findViewById(R.id.work_plan_item_name);
            viewHolder.workPlanListView = (ParentListView) view.findViewById(R.id.lv_work_plan_detail);

            view.setTag(viewHolder);
            ViewHolder viewHolder1 = (ViewHolder) view.getTag();

            // An entry without books hides its row body; otherwise an "am" value gets the morning
            // label and adapter, and any other value, including empty, is treated as afternoon.
            List<Map> workPlanMap = (List<Map>) datas.get(position).get("schoolbook_list");
            if (workPlanMap == null || workPlanMap.equals(null) || workPlanMap.size() == 0) {
                viewHolder1.ll_work_plan.setVisibility(View.GONE);
            } else {
                viewHolder1.ll_work_plan.setVisibility(View.VISIBLE);

                String ampm = MapUtil.getValueStr(datas.get(position), "ampm");
                if ("am".equals(ampm)) {
                    viewHolder1.name.setText("上午");
                    WorkPlanAMListViewAdapter workPlanAMListViewAdapter = new WorkPlanAMListViewAdapter(WorkPlanActivity.this.mContext);
                    workPlanAMListViewAdapter.setData(workPlanMap);
                    viewHolder1.workPlanListView.setAdapter(workPlanAMListViewAdapter);
                } else {
                    viewHolder1.name.setText("下午");
                    WorkPlanPMListViewAdapter workPlanPMListViewAdapter = new WorkPlanPMListViewAdapter(WorkPlanActivity.this.mContext);
                    workPlanPMListViewAdapter.setData(workPlanMap);
                    viewHolder1.workPlanListView.setAdapter(workPlanPMListViewAdapter);
                }
            }

            return view;
        }
    }

    /**
     * @描述：上下午控件
     */
    class ViewHolder {
        /**
         * Row body, shown only when the entry has books.
         */
        LinearLayout ll_work_plan;
        TextView name;
        ParentListView workPlanListView;
    }

    /**
     * @描述：上午适配字段
     */
    class WorkPlanAMListViewAdapter extends ItemAdapter {
        /**
         * Morning book list; rows show schoolbookname, and convertView is reused through Holder.
         */
        public WorkPlanAMListViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their Holder in the tag, so the TextView lookup runs once per
            // view.
            View view = convertView;
            Holder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.work_plan_list_item_list_item, null);
                holder = new Holder();
                holder.content = (TextView) view.findViewById(R.id.work_plan_item_content);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.content.setText(MapUtil.getValueStr(datas.get(position), "schoolbookname"));

            // Backgrounds cycle through three colours: positions 0, 3 and 6 use bg_1, positions 1
            // and 4 use bg_2, and positions 2 and 5 use bg_3. Each recycled view gets its colour
            // set again.
            if (position % 3 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.work_plan_item_bg_1));
            } else if (position % 3 == 1) {
                view.setBackgroundColor(getResources().getColor(R.color.work_plan_item_bg_2));
            } else if (position % 3 == 2) {
                view.setBackgroundColor(getResources().getColor(R.color.work_plan_item_bg_3));
            }
            return view;
        }
    }

    /**
     * @描述：下午适配数据
     */
    class WorkPlanPMListViewAdapter extends ItemAdapter {

        /**
         * Afternoon version of the book list; it uses the same row layout but background colours
         * bg_4 to bg_6.
         */
        public WorkPlanPMListViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.work_plan_list_item_list_item, null);
                holder = new Holder();
                holder.content = (TextView) view.findViewById(R.id.work_plan_item_content);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.content.setText(MapUtil.getValueStr(datas.get(position), "schoolbookname"));

            // Same cycle as the morning list: position % 3 chooses bg_4, bg_5 or bg_6, and one
            // branch always matches because positions are not negative.
            if (position % 3 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.work_plan_item_bg_4));
            } else if (position % 3 == 1) {
                view.setBackgroundColor(getResources().getColor(R.color.work_plan_item_bg_5));
            } else if (position % 3 == 2) {
                view.setBackgroundColor(getResources().getColor(R.color.work_plan_item_bg_6));
            }
            return view;
        }
    }

    /**
     * @描述：列表项控件
     */
    class Holder {
        /**
         * Text view for one book name, kept in the view tag.
         */
        TextView content;
    }
}
