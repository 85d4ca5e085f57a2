/*
 * Shows one week of meal plans as seven pages, Monday to Sunday, in a pager whose swiping is
 * turned off, under a strip of day columns that select pages. initData reads the child's
 * identifiers and request credentials from preferences, then initActivity works out the week to
 * show and starts a request for it. The response handler fills allData, builds seven pages (meal
 * lists, photos or "not set" placeholders) and selects today's weekday. The previous and next
 * buttons and the back-to-this-week title button change the shared year and week fields within the
 * leftDay and rightDay bounds, relabel the strip and request again. The response handler uses
 * llDate, which InitTextView assigns only after initViewPager has started the request.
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
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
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
import com.zalveno.ztkid.net.request.EverydayRecipeRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ChaoGridView;
import com.zalveno.ztkid.view.ViewPagerSlide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class EverdayRecipeActivity extends CommonActivity {


    /**
     * Day strip widgets, indexed from Monday: dtN shows the day of the month, tN the weekday name,
     * and llN is the clickable column that selects page N-1.
     */
    private TextView dt1, dt2, dt3, dt4, dt5, dt6, dt7;
    private TextView t1, t2, t3, t4, t5, t6, t7;
    private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7;
    /**
     * Row holding the day strip; the response handler shows it for type 1 meal-list weeks and
     * hides it for photo weeks and weeks that do not exist.
     */
    private LinearLayout llDate;
    /**
     * Title-bar text button that jumps back to thisYear and thisWeek.
     */
    private TextView imageButton;
    /**
     * Pager with swiping turned off, so pages change only through setCurrentItem, called by the
     * response handler and by the day columns.
     */
    private ViewPagerSlide mViewPager;

    /**
     * One map per day of the shown week, each holding its meal groups under "mdata"; getData reads
     * it by page index, and each response replaces it.
     */
    private List<Map> allData;
    /**
     * ListView of the most recently built meal-list page; setView overwrites it for each day, so
     * after a full week it belongs to the seventh page.
     */
    private ListView lv;
    /**
     * Page index that was selected before the current one; onPageSelected reads it as the start
     * column of the slide animation and then replaces it.
     */
    private int currPosition = 0;
    /**
     * Scratch result of setView's scan, true once a meal group with a non-empty meal_list is
     * found.
     */
    private boolean todayDo = false;
    /**
     * Page views handed to the current MyPagerAdapter; the response handler assigns a new list
     * each time.
     */
    private ArrayList<View> list;
    private ImageButton iv_back;
    private TextView topWeek = null;
    /**
     * Left x offsets in pixels of the second to seventh day columns, set by InitImageView as
     * multiples of a seventh of the screen width; the first column sits at offset 0.
     */
    private int first, second, third, fourth, fiveth, sixth;

    /**
     * Today, fixed when the activity is created; it seeds indexWeek, the home week and the
     * fallback for leftDay.
     */
    Date date = new Date();
    /**
     * sdfSection renders full dates for the header and the leftDay fallback; sdf renders only the
     * day of the month for the strip.
     */
    SimpleDateFormat sdfSection = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd");

    /**
     * Today's weekday from DateUtil, which this code treats as 1 to 6 for Monday to Saturday and 0
     * for Sunday; it picks the page selected after every response and the column InitTextView
     * highlights first.
     */
    int indexWeek = DateUtil.getWeekNumber(sdfSection.format(date));
    /**
     * leftDay is the earliest date the previous-week button may reach; it stays empty until a
     * response arrives and then holds the server's value or, when that is empty, today.
     */
    private String userid, appType, leftDay = "";
    /**
     * rightDay bounds the next-week button; with its far-future default the first branch of
     * getNextWeek applies, so forward moves are unbounded until initActivity replaces it with a
     * stored graduation date.
     */
    private String rightDay = "3000-01-01", schoolid, kidid;
    /**
     * year and week name the week shown and requested; type is the display mode, 1 for meal lists
     * and any other number for photos, and it keeps its last value when a response's type has no
     * decimal point.
     */
    private Integer year, week, type = 1;
    /**
     * Home week restored by the title button: the current week, or the graduation week when a
     * graduation date parses.
     */
    private Integer thisYear, thisWeek;
    private ViewStub stubView;
    private View emptyView;
    /**
     * Request credentials and the child's status, read once in initData; an isGraduation value
     * other than "0" marks a graduated child.
     */
    private String appKey, timeSpan, mobileSerialNum, isGraduation, graduationTime;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * URL list shared by every grid cell click; it is cleared and refilled before the gallery
     * opens.
     */
    ArrayList<String> imgurl = new ArrayList<>();

    /**
     * Image display settings, built at the end of onCreate; the pages that load images are built
     * later, in the response handler.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everday_recipe);

        // initData must run first because initActivity starts the request with the identifiers and
        // credentials it reads.
        initData();
        initActivity();

        // One placeholder covers loading, an empty URI and failure; images are cached in memory
        // and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and drawn
        // with corners rounded to a radius of 10.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_img)   //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_img) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_img) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)      // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)      // 设置下载的图片是否缓存在SD卡
                .considerExifParams(true)      // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    @Override
    public void initData() {
        super.initData();
        // Stored values are kept per child: the child index comes from VAULE_KID, falling back to
        // VALUE_TAG and then 0, and is appended to each key, so index 2 reads the VAULE_FAMILYID
        // key followed by "2".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        isGraduation = sp.readString(Constants.VAULE_ISGRADUATION + tag, "");
        graduationTime = sp.readString(Constants.VAULE_GRADUATIONTIME + tag, "");

        // The app type, key and time span sent with every recipe request come from
        // DataRequestManager and are fetched once here.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBar(getResources().getString(R.string.home_BabyRecipe));
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(this);
        imageButton = (TextView) findViewById(R.id.title_bar_right_send);
        imageButton.setText(getResources().getString(R.string.backToThisWeek));
        imageButton.setOnClickListener(this);
        // Both week buttons, the back button and the title button all go through this activity's
        // onClick.
        findViewById(R.id.btn_prev_week).setOnClickListener(this);
        findViewById(R.id.btn_next_week).setOnClickListener(this);
        topWeek = (TextView) findViewById(R.id.tv_week);

        mViewPager = (ViewPagerSlide) findViewById(R.id.myviewpager);
        mViewPager.setSlide(false); //滑动启用或禁用
        list = new ArrayList<View>();

        //根据日期获取周
        Calendar cal = Calendar.getInstance();
        // Field 1 of Calendar is YEAR.
        year = cal.get(1);
        week = DateUtil.getWeekOfYear(date);
        GregorianCalendar gd = new GregorianCalendar();
        // Early January can belong to the last week of the previous year, which a week number
        // above 10 reveals; the year then drops by one so that year and week name the same week,
        // for example week 52 in January gives the previous year with week 52.
        if (gd.get(Calendar.MONTH) == Calendar.JANUARY && week > 10) {
            year = year - 1;
        }
        thisYear = year;
        thisWeek = week;
        // A graduated child with a stored graduation date gets the graduation week as the home
        // week and that date as the forward limit; if the date fails to parse, the current week
        // stays as computed above.
        if (!"0".equals(isGraduation) && !"".equals(graduationTime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                cal.setTime(format.parse(graduationTime));
                year = cal.get(1);
                week = DateUtil.getWeekOfYear(format.parse(graduationTime));
                // Same January rule as above, applied to the graduation date.
                if (cal.get(Calendar.MONTH) == Calendar.JANUARY && week > 10) {
                    year = year - 1;
                }
                thisYear = year;
                thisWeek = week;
                rightDay = graduationTime;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The request starts before InitTextView labels the strip, and InitTextView then uses the
        // same year and week.
        initViewPager(week, year);
        InitImageView();
        InitTextView();
        stubView = (ViewStub) findViewById(R.id.emptyView);
    }

    private void initViewPager(Integer week, Integer year) {
        System.out.println(userid + "-" + kidid + "-" + schoolid + "-" + appType + "-" + week + "-" + year + "-" + timeSpan);
        // Requests the recipes of the given week and year; isdone receives the raw JSON response
        // text.
        new HttpRequestMethod(mContext, new EverydayRecipeRequest(userid, kidid, schoolid, appType, week, year, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                // Cleared first, so that when no branch below fills it, later getData calls see an
                // empty list.
                allData = new ArrayList<>();
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(resultMap, "status");
                // The server's earliest date becomes the previous-week limit; with none, today's
                // date is used, which blocks moving back past the current week within the current
                // year.
                leftDay = MapUtil.getValueStr(resultMap, "leftDay");
                if ("".equals(leftDay)) {
                    leftDay = sdfSection.format(date);
                }
                // A numeric type arrives as text such as "2.0", which is cut at the dot and parsed
                // to 2; a value without a dot leaves the previous type in place.
                String typeStr = MapUtil.getValueStr(resultMap, "type");
                if (typeStr.indexOf(".") >= 0) {
                    typeStr = typeStr.substring(0, typeStr.indexOf("."));
                    type = Integer.parseInt(typeStr);
                }
                try {
                    if (Apn.isSuccess(resultMap)) {
                        allData = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("data"));
                        // Type 1 builds a meal-list page for each of the seven days, so the data
                        // must hold at least seven day maps; with fewer, getData throws and the
                        // catch below leaves the pager as it was.
                        if (type == 1) {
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
                        // list intact. A new adapter is therefore set each time so the pager
                        // rebuilds its pages.
                        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(list);
                        myPagerAdapter.notifyDataSetChanged();
                        mViewPager.setAdapter(myPagerAdapter);
                        // The listener is attached before the setCurrentItem call further down, so
                        // the selection repaints the day strip.
                        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

                    } else {

                        // Status "-11" is handed to UIManger.signDialog and leaves the pager
                        // showing the previous pages.
                        if ("-11".equals(status)) {
                            UIManger.signDialog(mContext, resultMap);
                        } else {
                            // When the server reports NOT_EXISTS for the week, every page shows
                            // the whole-week "not set" layout and the date row is hidden.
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
                                // Same new-adapter-and-listener setup as in the success branch.
                                MyPagerAdapter myPagerAdapter = new MyPagerAdapter(list);
                                myPagerAdapter.notifyDataSetChanged();
                                mViewPager.setAdapter(myPagerAdapter);
                                mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                            }
                            // Any failed response leaves allData empty, so no day page can be
                            // built from it until the next successful response.
                            allData = new ArrayList<>();
                        }
                    }
                    // Every response, for whichever week, selects today's weekday: indexWeek 0
                    // (Sunday) maps to page 6 and 3 (Wednesday) to page 2.
                    if (indexWeek == 0) {
                        mViewPager.setCurrentItem(6);
                    } else {
                        mViewPager.setCurrentItem(indexWeek - 1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, true).start();

    }

    /**
     * A day page shows the meal list when at least one group in that day's mdata has a non-empty
     * meal_list. Otherwise it shows the "not set" layout.
     */
    private View setView(int num) {
        LayoutInflater mInflater = getLayoutInflater();
        // getData throws when num is outside allData and returns null when the day lacks "mdata",
        // which makes the size call in the loop throw.
        List<Map> tempMap = getData(num);
        // Reset so a day with no groups at all gets the "not set" page.
        todayDo = false;
        for (int i = 0; i < tempMap.size(); i++) {
            List<Map> meal_list = (List<Map>) tempMap.get(i).get("meal_list");
            if (meal_list == null || meal_list.equals(null) || meal_list.size() == 0) {
                todayDo = false;
            } else {
                todayDo = true;
                break;
            }
        }
        View view;
        if (todayDo) {
            view = mInflater.inflate(R.layout.everyday_recipe_viewpager_lay, null);
            lv = (ListView) view.findViewById(R.id.lv_everday_recipe);
            // Each day page gets its own adapter holding all of that day's groups, including empty
            // ones, which EverdayRecipeAdapter hides row by row.
            EverdayRecipeAdapter adapter = new EverdayRecipeAdapter(getApplicationContext());
            adapter.setData(getData(num));
            lv.setAdapter(adapter);
        } else {
            view = mInflater.inflate(R.layout.everyday_recipe_no_set, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_recipe);
            // The placeholder's image is made visible explicitly on each "not set" page.
            imageView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private View setPhotoView(int num) {
        View view = getLayoutInflater().inflate(R.layout.everyday_recipe_photo_type, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_recipe_photo);
        // Every photo page reads its URL from the first group of day 0, whatever num is;
        // getData(0) and get(0) throw when the response holds no day or no group.
        List<Map> tempMap = getData(0);
        String url = MapUtil.getValueStr(tempMap.get(0), "attachmentUrl");
        imageLoader.displayImage("" + url, iv, options);
        // Tapping the photo opens the gallery at position 0 with a one-item list holding this
        // page's URL.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> imgurl = new ArrayList<>();
                imgurl.add(url);
                ImageDetailGalleryActivity.lanuch(EverdayRecipeActivity.this, 0, imgurl);
            }
        });
        return view;
    }

    private View setNoView(int num) {
        // Placeholder used for all seven positions when the server reports that the week does not
        // exist.
        View view = getLayoutInflater().inflate(R.layout.everyday_recipe_allweek_no_set, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_recipe);
        imageView.setVisibility(View.VISIBLE);
        return view;
    }

    private void InitImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Column width is the screen width in pixels divided by 7 with integer division; a
        // 1080-pixel screen gives 154, so sixth is 924 and the 6 leftover pixels belong to no
        // column.
        int width = dm.widthPixels;
        first = width / 7;
        second = 2 * first;
        third = 3 * first;
        fourth = 4 * first;
        fiveth = 5 * first;
        sixth = 6 * first;
    }

    private void InitTextView() {
        llDate = (LinearLayout) findViewById(R.id.ll_date);
        ll1 = (LinearLayout) findViewById(R.id.ll_monday);
        ll2 = (LinearLayout) findViewById(R.id.ll_tuesday);
        ll3 = (LinearLayout) findViewById(R.id.ll_wednesday);
        ll4 = (LinearLayout) findViewById(R.id.ll_thursday);
        ll5 = (LinearLayout) findViewById(R.id.ll_friday);
        ll6 = (LinearLayout) findViewById(R.id.ll_saturday);
        ll7 = (LinearLayout) findViewById(R.id.ll_sunday);

        // Each column's listener carries its page index, Monday 0 through Sunday 6.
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

        // Header shows the first and last day of the shown week as yyyy-MM-dd, joined by "至".
        topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至" + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
        // Each column shows only the two-digit day of the month of its weekday in the shown week.
        dt1.setText(sdf.format(DateUtil.getFirstDayOfWeek(year, week)));
        dt2.setText(sdf.format(DateUtil.getSecondDayOfWeek(year, week)));
        dt3.setText(sdf.format(DateUtil.getThirdDayOfWeek(year, week)));
        dt4.setText(sdf.format(DateUtil.getFourthDayOfWeek(year, week)));
        dt5.setText(sdf.format(DateUtil.getFifthDayOfWeek(year, week)));
        dt6.setText(sdf.format(DateUtil.getSixthDayOfWeek(year, week)));
        dt7.setText(sdf.format(DateUtil.getLastDayOfWeek(year, week)));

        // Initial highlight of today's weekday column, with the same 1 = Monday and 0 = Sunday
        // mapping as the page selection; later highlights come from onPageSelected, which also
        // clears the other columns.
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

    public List<Map> getData(int index) {
        // An index beyond allData throws IndexOutOfBoundsException, and a day map without "mdata"
        // yields null.
        List<Map> tempMap = (List<Map>) allData.get(index).get("mdata");
        return tempMap;
    }

    private void getPreWeek() {
        // leftDay is empty only before the first response, since every response sets it.
        if ("".equals(leftDay)) {
            Tip.tipshort(mContext, "往左滑动限制日期获取失败");
        } else {
            // While the shown year is later than leftDay's year (its first four characters),
            // stepping back is unrestricted, and week 1 wraps to the last week of the previous
            // year as DateUtil counts it.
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
                topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至" + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
                initViewPager(week, year);
            } else {
                // In leftDay's year the step is tried first and kept only if it does not pass
                // leftDay's week from getNowWeekZero: with a limit week of 10, week 11 moves to
                // 10, while week 10 drops to 9, is restored to 10 and the "no earlier data" tip
                // shows.
                week--;
                int leftWeek = DateUtil.getNowWeekZero(leftDay);
                if (leftWeek <= week) {
                    // Wrapping into the previous year on this path happens only when the limit
                    // week is 0 or less.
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
                    topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至" + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
                    initViewPager(week, year);
                } else {
                    week++;
                    Tip.tipshort(mContext, "无更早数据");
                }
            }
        }
    }

    private void getNextWeek() {
        if ("".equals(rightDay)) {
            Tip.tipshort(mContext, "往右滑动限制日期获取失败");
        } else {
            // Before rightDay's year, moving forward is unrestricted, and passing the year's last
            // week from getMaxWeekNumOfYear wraps to week 1 of the next year.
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
                topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至" + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
                initViewPager(week, year);
            } else {
                // In rightDay's year the step is tried and kept only up to the limit week,
                // DateUtil.getNowWeek(rightDay) when rightDay holds a real value and thisWeek
                // otherwise: with a limit of 20, week 19 moves to 20, while week 20 is restored
                // and a tip shows.
                week++;
                int rightWeek = thisWeek;
                if (!"".equals(rightDay) && rightDay != null && !rightDay.equals("null")) {
                    rightWeek = DateUtil.getNowWeek(rightDay);
                }
                if (week <= rightWeek) {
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
                    topWeek.setText(sdfSection.format(DateUtil.getFirstDayOfWeek(year, week)) + "至" + sdfSection.format(DateUtil.getLastDayOfWeek(year, week)));
                    initViewPager(week, year);
                } else {
                    week--;
                    // The tip depends on graduation status: graduated children are told recipes
                    // after graduation cannot be viewed, others that the next week has not arrived
                    // yet.
                    if (!"0".equals(isGraduation)) {
                        Tip.tipshort(mContext, "不能查看毕业后食谱！");
                    } else {
                        Tip.tipshort(mContext, "还未到达下个星期");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the cases below.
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
            case R.id.title_bar_right_send:
                // Returns to the home week: the labels are set from thisYear and thisWeek, then
                // the shown week is reset and requested again, and the response's page selection
                // moves the highlight to today's column.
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
                initViewPager(week, year);
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Maps a day column to its page; selecting a page other than the current one triggers
     * onPageSelected, which moves the highlight.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Repaints the day strip when a page is selected: the selected column gets
     * calendar_selector_background and white text, and every other column loses its background and
     * returns to the content_text color.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onPageSelected(int position) {
            // ta slides horizontally from the previous column's offset to the new one, with Monday
            // at 0; it stays null when currPosition equals position, because no case covers that.
            TranslateAnimation ta = null;
            switch (position) {
                // For example, moving from Thursday (currPosition 3) to Monday gives a slide from
                // third to 0.
                case 0:
                    if (currPosition == 1) {
                        ta = new TranslateAnimation(first, 0, 0, 0);
                    }
                    if (currPosition == 2) {
                        ta = new TranslateAnimation(second, 0, 0, 0);
                    }
                    if (currPosition == 3) {
                        ta = new TranslateAnimation(third, 0, 0, 0);
                    }
                    if (currPosition == 4) {
                        ta = new TranslateAnimation(fourth, 0, 0, 0);
                    }
                    if (currPosition == 5) {
                        ta = new TranslateAnimation(fiveth, 0, 0, 0);
                    }
                    if (currPosition == 6) {
                        ta = new TranslateAnimation(sixth, 0, 0, 0);
                    }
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
                    if (currPosition == 0) {
                        ta = new TranslateAnimation(0, first, 0, 0);
                    }
                    if (currPosition == 2) {
                        ta = new TranslateAnimation(second, first, 0, 0);
                    }
                    if (currPosition == 3) {
                        ta = new TranslateAnimation(third, first, 0, 0);
                    }
                    if (currPosition == 4) {
                        ta = new TranslateAnimation(fourth, first, 0, 0);
                    }
                    if (currPosition == 5) {
                        ta = new TranslateAnimation(fiveth, first, 0, 0);
                    }
                    if (currPosition == 6) {
                        ta = new TranslateAnimation(sixth, first, 0, 0);
                    }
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
                    if (currPosition == 0) {
                        ta = new TranslateAnimation(0, second, 0, 0);
                    }
                    if (currPosition == 1) {
                        ta = new TranslateAnimation(first, second, 0, 0);
                    }
                    if (currPosition == 3) {
                        ta = new TranslateAnimation(third, second, 0, 0);
                    }
                    if (currPosition == 4) {
                        ta = new TranslateAnimation(fourth, second, 0, 0);
                    }
                    if (currPosition == 5) {
                        ta = new TranslateAnimation(fiveth, second, 0, 0);
                    }
                    if (currPosition == 6) {
                        ta = new TranslateAnimation(sixth, second, 0, 0);
                    }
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
                    if (currPosition == 0) {
                        ta = new TranslateAnimation(0, third, 0, 0);
                    }
                    if (currPosition == 1) {
                        ta = new TranslateAnimation(first, third, 0, 0);
                    }
                    if (currPosition == 2) {
                        ta = new TranslateAnimation(second, third, 0, 0);
                    }
                    if (currPosition == 4) {
                        ta = new TranslateAnimation(fourth, third, 0, 0);
                    }
                    if (currPosition == 5) {
                        ta = new TranslateAnimation(fiveth, third, 0, 0);
                    }
                    if (currPosition == 6) {
                        ta = new TranslateAnimation(sixth, third, 0, 0);
                    }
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
                    if (currPosition == 0) {
                        ta = new TranslateAnimation(0, fourth, 0, 0);
                    }
                    if (currPosition == 1) {
                        ta = new TranslateAnimation(first, fourth, 0, 0);
                    }
                    if (currPosition == 2) {
                        ta = new TranslateAnimation(second, fourth, 0, 0);
                    }
                    if (currPosition == 3) {
                        ta = new TranslateAnimation(third, fourth, 0, 0);
                    }
                    if (currPosition == 5) {
                        ta = new TranslateAnimation(fiveth, fourth, 0, 0);
                    }
                    if (currPosition == 6) {
                        ta = new TranslateAnimation(sixth, fourth, 0, 0);
                    }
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
                    if (currPosition == 0) {
                        ta = new TranslateAnimation(0, fiveth, 0, 0);
                    }
                    if (currPosition == 1) {
                        ta = new TranslateAnimation(first, fiveth, 0, 0);
                    }
                    if (currPosition == 2) {
                        ta = new TranslateAnimation(second, fiveth, 0, 0);
                    }
                    if (currPosition == 3) {
                        ta = new TranslateAnimation(third, fiveth, 0, 0);
                    }
                    if (currPosition == 4) {
                        ta = new TranslateAnimation(fourth, fiveth, 0, 0);
                    }
                    if (currPosition == 6) {
                        ta = new TranslateAnimation(sixth, fiveth, 0, 0);
                    }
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
                    if (currPosition == 0) {
                        ta = new TranslateAnimation(0, sixth, 0, 0);
                    }
                    if (currPosition == 1) {
                        ta = new TranslateAnimation(first, sixth, 0, 0);
                    }
                    if (currPosition == 2) {
                        ta = new TranslateAnimation(second, sixth, 0, 0);
                    }
                    if (currPosition == 3) {
                        ta = new TranslateAnimation(third, sixth, 0, 0);
                    }
                    if (currPosition == 4) {
                        ta = new TranslateAnimation(fourth, sixth, 0, 0);
                    }
                    if (currPosition == 5) {
                        ta = new TranslateAnimation(fiveth, sixth, 0, 0);
                    }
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
            // Recorded after the switch so the cases above read the page being left.
            currPosition = position;
            // A 100 ms duration and fill-after would keep the moved element at the new column once
            // the animation has played.
            if (ta != null) {
                ta.setDuration(100);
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
     * Serves a fixed, prebuilt list of page views; each page's key object is its view, so
     * isViewFromObject compares identity and destroyItem removes the same view that
     * instantiateItem added.
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * The page count is this list's size, seven for every list the response handler builds.
         */
        public List<View> mListViews;

        public MyPagerAdapter(ArrayList<View> list) {
            mListViews = list;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null keeps nothing of the pages across a state save; each response rebuilds
         * them.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private void setGridView(GridView gridView, int m) {
        // Values 1 to 4 pass through as the column count, and any other m, including 0 or counts
        // above 4, uses 4.
        switch (m) {
            case 1:
                gridView.setNumColumns(1);
                break;
            case 2:
                gridView.setNumColumns(2);
                break;
            case 3:
                gridView.setNumColumns(3);
                break;
            case 4:
                gridView.setNumColumns(4);
                break;
            default:
                gridView.setNumColumns(4);
                break;
        }
    }

    /**
     * One grid cell per meal in a group, showing its photo from "attachmentUrl" and its
     * "meal_name"; tapping a photo opens the gallery over all photos of the group.
     */
    class RecipeGridViewAdapter extends ItemAdapter {

        public RecipeGridViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.everdayrecipe_list_item_grid_item, null);
                holder = new Holder();
                holder.image = (ImageView) view.findViewById(R.id.everday_recipe_item_iv);
                // The click handler below reads this tag as the gallery's start index.
                holder.image.setTag(position);
                holder.content = (TextView) view.findViewById(R.id.everday_recipe_item_content);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            String url = MapUtil.getValueStr(datas.get(position),"attachmentUrl");
            // Uses the activity's shared loader and its rounded-corner options.
            imageLoader.displayImage(url, holder.image, options);
            holder.content.setText(MapUtil.getValueStr(datas.get(position),"meal_name"));
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the Integer tag stored when the cell was created.
                    int index = (int) v.getTag();
                    if (null != datas && !datas.isEmpty()) {
                        // The shared imgurl list is cleared and refilled with every attachmentUrl
                        // of the group, in order, so the gallery index lines up with grid
                        // positions.
                        imgurl.clear();
                        for (int i = 0; i < datas.size(); i++) {
                            String url = MapUtil.getValueStr((Map) datas.get(i),"attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext, index, imgurl);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Cached child views of a grid cell, stored as the cell's tag and read back when convertView
     * is passed in again.
     */
    class Holder {
        TextView content;
        ImageView image;
    }

    /**
     * One row per meal group of a day, with the group's name, its time span and a grid of its
     * meals.
     */
    class EverdayRecipeAdapter extends ItemAdapter {
        public EverdayRecipeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so the tag set
            // here is only read straight back.
            View view = inflater.inflate(R.layout.everdayrecipe_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ll_everday_recipe = (LinearLayout) view.findViewById(R.id.ll_everday_recipe);
            viewHolder.name = (TextView) view.findViewById(R.id.everday_recipe_item_name);
            viewHolder.time = (TextView) view.findViewById(R.id.everday_recipe_item_time);
            viewHolder.recipeGridView = (ChaoGridView) view.findViewById(R.id.recipe_gridview);
            view.setTag(viewHolder);
            ViewHolder holder = (ViewHolder) view.getTag();

            List<Map> picMap = (List<Map>) datas.get(position).get("meal_list");
            // A group with no meals keeps its row but hides the content container.
            if (picMap == null||picMap.equals(null)||picMap.size()==0) {
                holder.ll_everday_recipe.setVisibility(View.GONE);
            } else {
                holder.ll_everday_recipe.setVisibility(View.VISIBLE);
                // name, begin_time and over_time must be present, since toString on a missing
                // value throws.
                holder.name.setText("" + datas.get(position).get("name").toString());
                holder.time.setText(datas.get(position).get("begin_time").toString() + "-" + datas.get(position).get("over_time").toString());

                // The column count follows the meal count up to 4: 2 meals give 2 columns, 7 give
                // 4 columns over two rows.
                if (picMap.size() == 1) {
                    setGridView(holder.recipeGridView, 1);
                } else if (picMap.size() == 2) {
                    setGridView(holder.recipeGridView, 2);
                } else if (picMap.size() == 3) {
                    setGridView(holder.recipeGridView, 3);
                } else {
                    setGridView(holder.recipeGridView, 4);
                }
                // Each row gets a new grid adapter over the group's meal_list.
                RecipeGridViewAdapter recipeGridViewAdapter = new RecipeGridViewAdapter(getApplicationContext());
                recipeGridViewAdapter.setData(picMap);
                holder.recipeGridView.setAdapter(recipeGridViewAdapter);
            }
            return view;
        }
    }

    /**
     * Child views of one meal-group row.
     */
    class ViewHolder {
        LinearLayout ll_everday_recipe;
        TextView name;
        TextView time;
        ChaoGridView recipeGridView;
    }

    private void showErrorView() {
        // A ViewStub can be inflated only once and throws IllegalStateException on a second
        // inflate, so emptyView guards it; the text and icon are set only on that first inflate.
        if (emptyView == null) {
            emptyView = stubView.inflate();
            TextView emptyText = (TextView) findViewById(R.id.empty_text);
            emptyText.setText("今天老师还没有发布食谱哦～");
            ImageView emptyIcon = (ImageView) findViewById(R.id.empty_icon);
            emptyIcon.setImageResource(R.mipmap.img_notmenu);
        }
        emptyView.setVisibility(View.VISIBLE);
        // lv must already be set by a meal-list page, otherwise this call throws.
        lv.setVisibility(View.GONE);
    }

    private void hintErrorView() {
        // When this runs before showErrorView, the stub is inflated here and the empty view keeps
        // its layout's default text and icon.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
    }
}
