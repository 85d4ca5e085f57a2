/*
 * Activity that shows a month calendar with the child's medication-day counts. The constructor
 * parses today's year, month and day; onCreate then reads the account values from preferences,
 * binds views and requests the yearly, monthly and per-month counts, and finally builds the
 * calendar grid. Prev/next buttons and horizontal flings change the static month offset jumpMonth
 * and rebuild the grid adapter for the shown month. The header is translated as the scrollable
 * layout scrolls, by a factor taken from the week row that holds today or the last tapped day.
 * That tapped day and the row scale live in static ConstantsHelp fields, which are cleared in
 * onDestroy.
 */
package com.zalveno.ztkid.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.clander.NewCalendarAdapter;
import com.zalveno.ztkid.customclander.ConstantsHelp;
import com.zalveno.ztkid.customclander.ScrollableLayout;
import com.zalveno.ztkid.customclander.SpecialCalendar;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetMedicineRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ChaoGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 服药记录页面
 */
public class MedicineManageActivity extends CommonActivity implements GestureDetector.OnGestureListener, View.OnClickListener {
    /**
     * Created in initlayout; it turns touches on the activity and on the grid into fling callbacks
     * that page the month.
     */
    private GestureDetector gestureDetector = null;
    /**
     * Rebuilt on every month change, because the offsets are passed only to its constructor.
     */
    private NewCalendarAdapter calV = null;
    /**
     * Static; onCreate sets it back to 0, so a new page opens at the current month.
     */
    private static int jumpMonth = 0;      //滑动页面月数
    /**
     * Nothing in this class assigns it, so year changes come only from jumpMonth wrapping past 12
     * in addGridView.
     */
    private static int jumpYear = 0;       //滑动页面年数

    private ImageView ivBack;
    private GridView gridView = null;
    private TextView topText = null;
    private ArrayList<String> mData = new ArrayList<String>();
    private ScrollableLayout mScrollLayout;
    private RelativeLayout mTopLayout;
    /**
     * Today's year, month and day, set once in the constructor and used as the base for every
     * month offset.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    private LinearLayout mBtnLeft; //上一个月
    private LinearLayout mBtnRight; //下一个月
    /**
     * Header scroll factor for the row holding today, computed in initlayout; e.g. 0.5 when today
     * sits in row 2 of a five-row month.
     */
    private float currentLoction = 1.0f;
    /**
     * Factor the scroll listener multiplies by the scroll offset; set by addGridView on each month
     * change and by a tap on a day.
     */
    private float location;
    /**
     * Factor of the row of the last tapped day, restored when the user returns to that day's
     * month.
     */
    private float selectLoction = 1.0f;
    private String todayDate = "";
    private String leftDay = "";
    private String mobileSerialNum;

    //服药记录
    private LinearLayout ll_medicines;
    private String topDate = "";
    private TextView thisYear;
    private TextView thisMonth;
    private TextView medicineMonth;
    private LinearLayout ll_medicine_one;
    private LinearLayout ll_medicine_two;
    private LinearLayout ll_medicine_three;
    private LinearLayout ll_medicine_four;
    private LinearLayout ll_medicine_five;
    private ListView lvAttendance;
    private ListView mListView;
    private ImageButton imageButton;
    private String itemOnClickDay = "";
    private ArrayList<Map> listItem = new ArrayList<>();//存放文字、图片信息
    private com.zalveno.ztkid.activity.GetMedicineActivity.WonderfulAdapter wonderAdapter;
    private com.zalveno.ztkid.activity.GetMedicineActivity.WonderfulAdapterTwo wonderAdapterTwo;
    private com.zalveno.ztkid.activity.GetMedicineActivity.WonderfulAdapterThree wonderAdapterThree;
    private com.zalveno.ztkid.activity.GetMedicineActivity.WonderfulAdapterFour wonderAdapterFour;
    private com.zalveno.ztkid.activity.GetMedicineActivity.WonderfulAdapterFive wonderAdapterFive;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private List<Map> drugdateList;
    private List<Map> monthData;
    private List<Map> monthLeaveData;

    private LinearLayout ll_medicine_One;
    private LinearLayout ll_medicine_Two;
    private LinearLayout ll_medicine_Three;
    private LinearLayout ll_medicine_Four;
    private LinearLayout ll_medicine_Five;
    private boolean isExpandOne = false;
    private boolean isExpandTwo = false;
    private boolean isExpandThree = false;
    private boolean isExpandFour = false;
    private boolean isExpandFive = false;
    //1
    private RelativeLayout rl_medicine_one;
    private RelativeLayout rl_medicine_two;
    private RelativeLayout rl_medicine_three;
    private RelativeLayout rl_medicine_four;
    private RelativeLayout rl_medicine_five;

    private RelativeLayout rl_medicine_photo_one;
    private RelativeLayout rl_medicine_photo_two;
    private RelativeLayout rl_medicine_photo_three;
    private RelativeLayout rl_medicine_photo_four;
    private RelativeLayout rl_medicine_photo_five;

    private TextView tv_medicine_photo_one;
    private TextView tv_medicine_photo_two;
    private TextView tv_medicine_photo_three;
    private TextView tv_medicine_photo_four;
    private TextView tv_medicine_photo_five;
    private ImageView iv_expand_one;
    private TextView edMedicineTimeOne;
    private TextView edMedicineTypeOne;
    private TextView edMedicineContentOne;
    private TextView edMedicineNameOne;
    private TextView edMedicineDoseOne;
    private TextView edMedicineReasonOne;
    private TextView edMedicineTimeClockOne;
    private ChaoGridView gridViewOne;
    private List<Map> imagelistMapOne = new ArrayList<>(); //存储吃药图片路径
    ArrayList<String> imgurlOne = new ArrayList<>();
    //2
    private ImageView iv_expand_two;
    private TextView edMedicineTimeTwo;
    private TextView edMedicineTypeTwo;
    private TextView edMedicineContentTwo;
    private TextView edMedicineNameTwo;
    private TextView edMedicineDoseTwo;
    private TextView edMedicineReasonTwo;
    private TextView edMedicineTimeClockTwo;
    private ChaoGridView gridViewTwo;
    private List<Map> imagelistMapTwo = new ArrayList<>(); //存储吃药图片路径
    ArrayList<String> imgurlTwo = new ArrayList<>();
    //3
    private ImageView iv_expand_three;
    private TextView edMedicineTimeThree;
    private TextView edMedicineTypeThree;
    private TextView edMedicineContentThree;
    private TextView edMedicineNameThree;
    private TextView edMedicineDoseThree;
    private TextView edMedicineReasonThree;
    private TextView edMedicineTimeClockThree;
    private ChaoGridView gridViewThree;
    private List<Map> imagelistMapThree = new ArrayList<>(); //存储吃药图片路径
    ArrayList<String> imgurlThree = new ArrayList<>();
    //4
    private ImageView iv_expand_four;
    private TextView edMedicineTimeFour;
    private TextView edMedicineTypeFour;
    private TextView edMedicineContentFour;
    private TextView edMedicineNameFour;
    private TextView edMedicineDoseFour;
    private TextView edMedicineReasonFour;
    private TextView edMedicineTimeClockFour;
    private ChaoGridView gridViewFour;
    private List<Map> imagelistMapFour = new ArrayList<>(); //存储吃药图片路径
    ArrayList<String> imgurlFour = new ArrayList<>();
    //5
    private ImageView iv_expand_five;
    private TextView edMedicineTimeFive;
    private TextView edMedicineTypeFive;
    private TextView edMedicineContentFive;
    private TextView edMedicineNameFive;
    private TextView edMedicineDoseFive;
    private TextView edMedicineReasonFive;
    private TextView edMedicineTimeClockFive;
    private ChaoGridView gridViewFive;
    private List<Map> imagelistMapFive = new ArrayList<>(); //存储吃药图片路径
    ArrayList<String> imgurlFive = new ArrayList<>();

    /**
     * The "yyyy-M-d" pattern has no zero padding, so splitting on "-" gives three plain integers,
     * e.g. "Y-3-7" yields month 3 and day 7.
     */
    public MedicineManageActivity() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

        currentDate = sdf.format(date); //当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    private String userid;
    private String kidid;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String schoolid;

    /**
     * Order matters: initData must fill the account values before initActivity sends the request,
     * and initActivity must bind gridView before initlayout calls addGridView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpMonth = 0;
        setContentView(R.layout.activity_medicine_manage);
        initData();
        initActivity();
        initlayout();

        // Loader options with in-memory and disk caching that show the same placeholder while
        // loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.mipmap.head_man)
                .showImageForEmptyUri(R.mipmap.head_man)
                .showImageOnFail(R.mipmap.head_man)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public void initData() {
        super.initData();

        // The selected-kid index defaults to the stored VALUE_TAG, and it is appended to each key
        // so the ids are read for that kid.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);

        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag,"");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        // Request parameters that go with the ids into every GetMedicineRequest.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    /**
     * Binds the title bar, the count labels and the month buttons, then starts the counts request
     * right away.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initActivity() {
        super.initActivity();

        setBackTitleBarNoRight(getResources().getString(R.string.home_MedicationManagement));
        topText = (TextView) findViewById(R.id.tv_month);
        thisYear = (TextView) findViewById(R.id.tv_this_year);
        thisMonth = (TextView) findViewById(R.id.tv_this_month);
        medicineMonth = (TextView) findViewById(R.id.tv_medicine_year);

        ivBack = (ImageView) findViewById(R.id.title_bar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.attendance_gridview);
        topText = (TextView) findViewById(R.id.tv_month);

        mBtnLeft = (LinearLayout) findViewById(R.id.btn_prev_month);
        mBtnRight = (LinearLayout) findViewById(R.id.btn_next_month);

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        getEverdayInfo(topDate);

    }

    /**
     * Works out today's cell in the grid to pick the row scale and the starting header factor,
     * then creates the gesture detector and the first adapter.
     */
    private void initlayout()
    {
        SpecialCalendar sc = new SpecialCalendar();

        boolean isLeapYear = sc.isLeapYear(year_c); //是否为闰年
        int daysOfMonth = sc.getDaysOfMonth(isLeapYear, month_c); //某月的总天数
        int dayOfWeek = sc.getWeekdayOfMonth(year_c, month_c); //某月第一天为星期几

        // Converts today's day to a zero-based cell index: with the first day on weekday 3 and
        // today the 15th, date becomes 17, and the cell count grows by the leading blank cells.
        int date = day_c;
        if (dayOfWeek != 7) {
            daysOfMonth += dayOfWeek;
            date += dayOfWeek - 1;
        } else {
            date--;
        }

        // Up to 35 cells fit five rows (scale 0.25, top row index 4); more need six rows (scale
        // 0.2, top index 5). E.g. 34 cells and date 17 give row 2 and (4 - 2) * 0.25 = 0.5.
        if (daysOfMonth <= 35) {
            ConstantsHelp.scale = 0.25f;
            currentLoction = (4 - date / 7) * ConstantsHelp.scale;
        } else {
            ConstantsHelp.scale = 0.2f;
            currentLoction = (5 - date / 7) * ConstantsHelp.scale;
        }
        location = currentLoction;
        mTopLayout = (RelativeLayout) findViewById(R.id.rl_head);
        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);

        // Reads the location field on each scroll, so later changes made by addGridView or a tap
        // take effect without re-registering; with location 0.5 a scroll of 100 pixels moves the
        // header 50.
        mScrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                //监听
                ViewHelper.setTranslationY(mTopLayout, currentY * location);
            }
        });

        // The adapter receives the offsets (0 after onCreate) plus today's date, so the first page
        // shows the current month.
        gestureDetector = new GestureDetector(this);
        calV = new NewCalendarAdapter(this, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c);
        addGridView(); // 添加一个gridView
        gridView.setAdapter(calV);
        topText = (TextView) findViewById(R.id.tv_month);
        addTextToTopTextView(topText);
    }


    /**
     * Only the horizontal distance counts: a finger moving left by more than 120 pixels goes to
     * the next month, right by more than 120 to the previous one; anything shorter returns false
     * and is ignored.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean flag = false;
        if (e1.getX() - e2.getX() > 120) {
            // 像左滑动
            jumpMonth++;
            upDateView();
            flag = true;
        } else if (e1.getX() - e2.getX() < -120) {
            // 向右滑动
            jumpMonth--;
            upDateView();
            flag = true;
        }
        return flag;
    }

    /**
     * 获取服药天数统计
     */
    private void getEverdayInfo(String date)
    {
        // Sends the ids, app values and date to the server; the listener parses the JSON reply and
        // fills the three count labels.
        new HttpRequestMethod(mContext, new GetMedicineRequest(userid, kidid,schoolid, appType, date, appKey, timeSpan,mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            // The status "-11" opens the sign dialog with the reply instead of
                            // showing counts; other failures do nothing.
                            if (Apn.isSuccess(resultMap)) {
                                leftDay = MapUtil.getValueStr(resultMap, "leftDay");
                                // Keeps only the first two hyphen-separated parts, so "A-B-C"
                                // becomes "A-B"; a value without a hyphen throws and is caught
                                // below.
                                leftDay = leftDay.split("-")[0] + "-" + leftDay.split("-")[1];
                                // A missing key makes get return null and toString throw before
                                // any setText, so all three labels keep their previous text.
                                String thisyear = resultMap.get("drugdaysforyear").toString();
                                String thismonth = resultMap.get("drugdaysformonth").toString();
                                String medicinemonth = resultMap.get("drugdaysforeverymonthStr").toString();
                                thisMonth.setText("本月服药" + thismonth + "天");
                                thisYear.setText("今年服药" + thisyear + "天");
                                medicineMonth.setText(medicinemonth + "");

                            } else if ("-11".equals(status)) {
                                UIManger.signDialog(mContext, resultMap);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();

    }




    // 切换月份后刷新日历
    private void upDateView() {
        // addGridView runs before the new adapter is created, so location is already set for the
        // new month when the grid is re-rendered.
        addGridView(); // 添加一个gridView
        calV = new NewCalendarAdapter(this, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        addTextToTopTextView(topText);
    }

    /**
     * Touches outside the grid also go to the gesture detector, so a fling anywhere on the page
     * changes the month.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning false from onDown, onScroll and onSingleTapUp leaves those events to the views;
     * only onFling acts.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    /**
     * 显示日历头部的年月
     */
    public void addTextToTopTextView(TextView view) {
        // Builds the header label from the adapter's shown year and month followed by a tab, so it
        // must run after calV has been replaced.
        StringBuffer textDate = new StringBuffer();

        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
    }


    /**
     * 移动日历主要内容布局
     */
    private void addGridView() {
        // Today's row factor applies only on the current month; other months start at 1.0 unless
        // they hold the last tapped day.
        if (jumpMonth == 0) { //不滑动时
            location = currentLoction;
        } else {
            location = 1.0f; //滑动时
        }

        // The shown year and month are derived from the month offset, wrapping across years, and
        // compared with the year and month of the last tapped day to restore its scroll factor.
        int shownMonths = (year_c + jumpYear) * 12 + month_c - 1 + jumpMonth;
        // E.g. month_c 11 with jumpMonth 3 gives Y * 12 + 13, i.e. year Y + 1 and month "02". The
        // strings are empty after onDestroy, so this match cannot succeed until a day is tapped
        // again.
        if ((shownMonths / 12 + "").equals(ConstantsHelp.zYear)
                && String.format("%02d", shownMonths % 12 + 1).equals(ConstantsHelp.zMonth)) { //当前页面为上次点击日期所在月时
            location = selectLoction;
        }
        Log.d("location", "location == " + location
                + "   currentLoction == " + currentLoction);

        // Both listeners are set again on each month change, replacing the previous ones on the
        // same grid.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // A tap records the day in ConstantsHelp, sets the header factor from its row and redraws
        // the grid.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {


                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();

                // Preliminary six-row factor, overwritten below when the tap passes the range
                // check.
                location = (float) ((5 - position / 7) * 0.2);
                // Only taps inside this range compared with the adapter's start and end positions
                // record a day; others change location alone.
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    // Keeps the text before the first dot of the adapter's item string as the day.
                    String scheduleDay = calV.getDateByClickItem(position)
                            .split("\\.")[0]; //这一天的阳历
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    ConstantsHelp.zYear = scheduleYear;
                    ConstantsHelp.zMonth = scheduleMonth;
                    ConstantsHelp.zDay = scheduleDay;
                    // Equality with 0.2f holds because initlayout assigns that exact literal; e.g.
                    // position 16 is row 2, giving 0.6 with six rows or 0.5 with five.
                    if (ConstantsHelp.scale == 0.2f) {
                        location = (5 - position / 7) * ConstantsHelp.scale;
                    } else {
                        location = (4 - position / 7) * ConstantsHelp.scale;
                    }
                    // Stored so addGridView can restore this factor when the user comes back to
                    // this month.
                    selectLoction = location;
                    calV.notifyDataSetChanged();
                    Toast.makeText(MedicineManageActivity.this, scheduleYear+"-"+scheduleMonth+"-"+scheduleDay, Toast.LENGTH_SHORT).show();
                    }
                }
        });
    }

    /**
     * Paging by button changes the same static offset that flings use, so both rebuild through
     * upDateView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev_month:
                jumpMonth--; //上一个月
                upDateView();
                break;
            case R.id.btn_next_month:
                jumpMonth++; //下一个月
                upDateView();
                break;
        }
    }

    /**
     * Clearing the static selection keeps a later instance from restoring a day tapped on this
     * one; jumpMonth is reset separately in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConstantsHelp.zYear = "";
        ConstantsHelp.zMonth = "";
        ConstantsHelp.zDay = "";
    }
}
