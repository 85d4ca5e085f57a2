/*
 * Shows one kid's attendance as a month calendar grid, with that month's counts and the check-in
 * records listed below it. Once the layout is set up, each change of month or tap on a day calls
 * getTransport, which sends an attendance request for a date. Its response fills the count labels,
 * the record list and the set of marked days on the calendar adapter. A static month offset, plus
 * the tapped year, month and day stored in ConstantsHelp, decide which month is drawn and how far
 * the header moves while the list scrolls. Swipes and the arrow buttons move one month back or
 * forward. Moves before the earliest month returned by the server are undone, and so are moves
 * past the current month.
 */
package com.zalveno.ztkid.clander;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.AgentAttendanceActivity;
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.activity.ImageDetailGalleryActivity;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.customclander.ConstantsHelp;
import com.zalveno.ztkid.customclander.ScrollableLayout;
import com.zalveno.ztkid.customclander.SpecialCalendar;
import com.zalveno.ztkid.fragment.leave.ui.RequestLeaveActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetAttendanceRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends CommonActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * Created in initlayout. The activity's own touches and the grid's touches are routed to it,
     * so a horizontal fling can change the month.
     */
    private GestureDetector gestureDetector = null;

    /**
     * Replaced by a new adapter on every month change. Any day marks it should show have to be set
     * again on the new instance.
     */
    private NewCalendarAdapter calV = null;
    private GridView gridView = null;
    private TextView topText = null;

    /**
     * Months away from the current month, negative for the past. It is static, so onCreate sets it
     * back to 0 or an earlier screen's offset would carry over.
     */
    private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    /**
     * Passed to every adapter and used in the shown-month arithmetic, but nothing in this class
     * changes it.
     */
    private static int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

    private ArrayList<String> mData = new ArrayList<String>();

    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;

    private String currentDate = "";

    private DisplayImageOptions options;
    private DisplayImageOptions option;

    /**
     * Header translation factor for the row holding today in the current month, computed in
     * initlayout from that row and the grid's row count.
     */
    private float currentLoction = 1f;
    /**
     * Factor for the row last tapped in the grid. addGridView reuses it when the shown month
     * matches the stored tapped year and month.
     */
    private float selectLoction = 1f;

    private ListView mListView;
    private ScrollableLayout mScrollLayout;
    private RelativeLayout mTopLayout;

    private String userid;
    private String schoolid;
    private String kidid;
    private String mobileSerialNum;
    private String appType;
    private String appKey;
    private String timeSpan;

    /**
     * Current year and month. After initData it is zero-padded, and getNextMonth refuses any month
     * that DateUtil.compareMonth puts after it.
     */
    private String todayDate = "";
    /**
     * Earliest month with data, taken from each response as its first two dash-separated parts.
     * getPreMonth refuses any month that compares before it.
     */
    private String leftDay = "";

    private TextView topMonthToday = null;

    private TextView tvAttendanceChuqin = null;
    private TextView tvAttendanceQueqin = null;
    private TextView tvAttendanceQingjia = null;

    /**
     * Day part used when a month change builds a request date. initData sets it to today's
     * zero-padded day, and nothing in this class changes it later.
     */
    private String itemOnClickDay = "";

    AttendanceAdapter myAdapter;

    private ArrayList<Map> listItem = new ArrayList<Map>();

    private ImageButton imageButton;
    private LinearLayout mBtnLeft;
    private LinearLayout mBtnRight;

    private ListView lvAttendance;

    /**
     * Factor applied in the scroll listener: the header's Y translation is the scroll offset times
     * this value, so 0 keeps the header still and 1 moves it fully with the scroll.
     */
    private float location;

    /**
     * Entries from the latest applied response, each with a "date" string. A tapped or navigated
     * date only triggers a fetch when it equals one of these dates exactly.
     */
    private List<Map> monthData;
    /**
     * Leave dates from the latest applied response. They are kept so they can be set again on a
     * rebuilt adapter when a month change is undone.
     */
    private List<Map> monthLeaveData;

    /**
     * Preference key. Storing "cancel" under it keeps the guide overlay hidden on later launches.
     */
    private static String cancelLeadKidAttendance = "cancelLeadGallery";

    /**
     * Request counter. Each getTransport call increments it, and a response is applied only if no
     * newer request has started since, so older replies never overwrite newer ones.
     */
    private int transportSeq = 0;

    private ImageView ivBack;//返回
    private ImageView ivLead;
    private RelativeLayout rl_bg;

    /**
     * Parses today with the unpadded pattern, so a single-digit month gives an unpadded todayDate.
     * initData later overwrites all of these with zero-padded values.
     */
    public CalendarActivity() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); //当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        todayDate = currentDate.split("-")[0] + "-" + currentDate.split("-")[1];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_new);
        // The month offset is static and survives between launches, so it must be zeroed before
        // initlayout builds the first adapter from it.
        jumpMonth = 0;
        // The order matters: initActivity needs the ids that initData reads for its first request,
        // and initlayout needs the grid and list views that initActivity looks up.
        initData();
        initActivity();
        initlayout();
    }

    /**
     * Works out which grid row today falls in, and from that the header factor. It then builds the
     * first adapter and fills the month title.
     */
    private void initlayout() {
        SpecialCalendar sc = new SpecialCalendar();
        boolean isLeapyear = sc.isLeapYear(year_c);
        int daysOfMonth = sc.getDaysOfMonth(isLeapyear, month_c);
        int dayOfWeek = sc.getWeekdayOfMonth(year_c, month_c);
        int dataDay = day_c;
        // A weekday value of 7 is treated as zero leading cells. Otherwise the value is added as
        // leading blanks, and dataDay becomes today's zero-based cell index: day 10 with 3 leading
        // cells gives 12, which is row 1.
        if (dayOfWeek != 7) {
            daysOfMonth += dayOfWeek;
            dataDay += dayOfWeek - 1;
        } else {
            dataDay -= 1;
        }
        // A total of 35 cells or fewer fits in 5 rows with factor 0.25, otherwise 6 rows with
        // factor 0.2. The factor is (last row − today's row) × scale: row 1 of a 5-row grid gives
        // (4−1)×0.25 = 0.75.
        if (daysOfMonth <= 35) {
            ConstantsHelp.scale = 0.25f;
            currentLoction = (4 - dataDay / 7) * ConstantsHelp.scale;
        } else {
            ConstantsHelp.scale = 0.2f;
            currentLoction = (5 - dataDay / 7) * ConstantsHelp.scale;
        }
        location = currentLoction;
        mTopLayout = (RelativeLayout) findViewById(R.id.rl_head);
        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        // Moves the header by the current factor as the scrollable container scrolls. The factor
        // is read on every call, so later changes to location take effect right away.
        mScrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                ViewHelper.setTranslationY(mTopLayout, currentY * location);
            }
        });
        // Makes the attendance list the container's scroll target, so the list and the outer
        // layout scroll together.
        mScrollLayout.getHelper().setCurrentContainer(lvAttendance);//设置listview可滚动
        gestureDetector = new GestureDetector(this);
        calV = new NewCalendarAdapter(this, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c);
        // Sets the grid's touch and item-click listeners. calV must already exist at this point,
        // because the click handler reads it when a day is tapped.
        addGridView(); // 添加一个gridView
        gridView.setAdapter(calV);
        topText = (TextView) findViewById(R.id.tv_month);
        addTextToTopTextView(topText);
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData() {
        super.initData();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(date); //当期日期
        // Reformats today as zero-padded values, so the day and the year-month match the padded
        // strings used in request dates and month comparisons.
        itemOnClickDay = currentDate.split("-")[2];
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        todayDate = currentDate.split("-")[0] + "-" + currentDate.split("-")[1];

        // The stored kid index is read first and used as the default for the kid key. That index
        // is then appended to each id key, which picks the family, kid and school ids of the
        // selected kid.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");

        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");//串号
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }


    /**
     * 界面初始化
     */
    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleRightBar(getResources().getString(R.string.home_BabyAttendance));
        ivBack = (ImageView) findViewById(R.id.title_bar_back);
        ivBack.setOnClickListener(this);
        ivLead = (ImageView) findViewById(R.id.iv_lead);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        // The guide image and its tinted background show until the guide is tapped once. The tap
        // hides it, whitens the background and saves "cancel" so it stays hidden.
        String isShowImage = sp.readString(cancelLeadKidAttendance, "");
        if ("cancel".equals(isShowImage)) {
            ivLead.setVisibility(View.GONE);
            rl_bg.setBackgroundColor(getResources().getColor(R.color.white));
        }else{
            ivLead.setVisibility(View.VISIBLE);
            rl_bg.setBackgroundColor(getResources().getColor(R.color.pop_action_sheet_messages));
            ivLead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ivLead.setVisibility(View.GONE);
                    rl_bg.setBackgroundColor(getResources().getColor(R.color.white));
                    sp.saveString(cancelLeadKidAttendance, "cancel");
                }
            });

        }

        imageButton = (ImageButton) findViewById(R.id.title_bar_right);
        imageButton.setImageDrawable(getResources().getDrawable(R.mipmap.nav_btn_share));
        imageButton.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        topText = (TextView) findViewById(R.id.tv_month);
        tvAttendanceChuqin = (TextView) findViewById(R.id.tv_this_month_date_chuqin);
        tvAttendanceQueqin = (TextView) findViewById(R.id.tv_this_month_date_queqin);
        tvAttendanceQingjia = (TextView) findViewById(R.id.tv_this_month_date_qingjia);
        lvAttendance = (ListView) findViewById(R.id.lv_attendance);
        myAdapter = new AttendanceAdapter(getApplicationContext());
        // First request, using today's full date. It fills the counts, today's records and the
        // month's marked days.
        getTransport(currentDate);
        //切换月份
        mBtnLeft = (LinearLayout) findViewById(R.id.btn_prev_month);
        mBtnRight = (LinearLayout) findViewById(R.id.btn_next_month);

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        //家长头像
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.head_man) /* 正在加载图片显示*/
                .showImageForEmptyUri(R.mipmap.head_man).showImageOnFail(R.mipmap.head_man)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();
        //孩子打卡图片
        option = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_img) /* 正在加载图片显示*/
                .showImageForEmptyUri(R.mipmap.default_img).showImageOnFail(R.mipmap.default_img)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();

    }


    /**
     * 获取本月打卡记录
     */
    private void getTransport(String date) {
        // This request's number, captured so the callback can tell whether a newer request has
        // started since.
        final int seq = ++transportSeq;
        new HttpRequestMethod(getApplicationContext(), new GetAttendanceRequest(
                userid, kidid, schoolid, appType, date, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        // A newer request is in flight, so this reply is ignored.
                        if (seq != transportSeq) {
                            return;
                        }
                        Map map = JSONUtils.fromJson(obj, Map.class);
                        System.out.println("获取打卡信息1:  " + map);
                        try {
                            if (Apn.isSuccess(map)) {
                                leftDay = MapUtil.getValueStr(map, "leftDay");
                                // An empty leftDay becomes a fixed fallback. Otherwise it is cut
                                // to year and month, so "Y-MM-DD" becomes "Y-MM".
                                if(!"".equals(leftDay)){
                                    leftDay=leftDay.split("-")[0]+"-"+leftDay.split("-")[1];
                                }else{
                                    leftDay="2017-01-01";
                                }
                                //出勤率
                                Object noatten = map.get("noattendanceDays");
                                // A missing count makes toString throw. The catch below then
                                // prints the error and skips the rest of this update, leaving the
                                // screen as it was.
                                String noattendanceDays = noatten.toString();
                                Object leave = map.get("attendanceDaysforLeave");
                                String attendanceDaysforLeave = leave.toString();
                                Object waitsend = map.get("attendanceDaysforWaitsend");
                                String attendanceDaysforWaitsend = waitsend.toString();
                                Object attend = map.get("attendanceDays");
                                String attendanceDays = attend.toString();

                                tvAttendanceChuqin.setText("出勤" + attendanceDays + "天(代接送" + attendanceDaysforWaitsend + "天)");
                                tvAttendanceQueqin.setText("缺勤" + noattendanceDays + "天");
                                tvAttendanceQingjia.setText("请假" + attendanceDaysforLeave + "天");
                                //当天人
                                List<Map> list = MapUtil.getSafeMapWhenInteger((List<Map>) map.get("data"));
                                if (list.size() > 0) {
                                    lvAttendance.setVisibility(View.VISIBLE);
                                    listItem.clear();
                                    listItem.addAll(list);
                                    myAdapter.setData(listItem);
                                    lvAttendance.setAdapter(myAdapter);
                                }
                                //当月有打卡的日期
                                monthData = MapUtil.getSafeMapWhenInteger((List<Map>) map.get("attendancedateList"));
                                // The day marks and leave marks go to the adapter instance that
                                // exists when the reply arrives. A later rebuild discards them
                                // unless they are set again.
                                calV.setData(monthData);
                                calV.notifyDataSetChanged();
                                //当月有请假的日期
                                monthLeaveData = MapUtil.getSafeMapWhenInteger((List<Map>) map.get("leavedateList"));
                                calV.setLeaveData(monthLeaveData);
                                calV.notifyDataSetChanged();
                            } else {
                                Tip.tipshort(getApplicationContext(), "获取信息失败！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }).start();
    }

    /**
     * 打卡记录
     */
    class AttendanceAdapter extends ItemAdapter {

        public AttendanceAdapter(Context context) {
            super(context);
        }

        /**
         * Uses a ViewHolder cached in the row's tag, so recycled rows skip the view lookups. Each
         * call fills the row from datas at that position and attaches new photo click handlers.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.class_attendance_item, null);
                viewHolder = new ViewHolder();
                viewHolder.parentPhotoUrl = (CircleImageView) view
                        .findViewById(R.id.iv_parent_touxiang);
                viewHolder.parentName = (TextView) view
                        .findViewById(R.id.tv_parent_name);
                viewHolder.punchTime = (TextView) view
                        .findViewById(R.id.minutes);
                viewHolder.punchState = (ImageView) view
                        .findViewById(R.id.iv_punchState);
                //打卡方式
                viewHolder.attendanceType = (ImageView) view.findViewById(R.id.iv_attendance_type);
                //照片
                viewHolder.punchPhoto = (ImageView) view.findViewById(R.id.iv_attendance_item_gallery);
                // Both photo tags are set only when a row is inflated, so a recycled row keeps the
                // position it was first created for.
                viewHolder.punchPhoto.setTag(position);
                //照片
                viewHolder.punchPhotoTwo = (ImageView) view.findViewById(R.id.iv_attendance_item_gallery_two);
                viewHolder.punchPhotoTwo.setTag(position);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String parentPhotoUrl = MapUtil.getValueStr(datas.get(position), "parentPhotoUrl");
            CalendarActivity.this.imageLoader.displayImage("" + parentPhotoUrl,
                    viewHolder.parentPhotoUrl, options);
            viewHolder.parentName.setText(datas.get(position).get("parentname").toString());
            viewHolder.punchTime.setText(datas.get(position).get("PunchTime").toString());
            // A state of "1" shows the entry icon. Any other value, including an empty or missing
            // one, shows the exit icon.
            String punchState = MapUtil.getValueStr(datas.get(position), "PunchState"); //进出，1 入  ， 0  离
            if (("1".equals(punchState)) || (punchState == "1")) {
                viewHolder.punchState.setBackgroundResource(R.mipmap.icon_ru);
            } else {
                viewHolder.punchState.setBackgroundResource(R.mipmap.icon_li);
            }
            // Types "1" and "2" each have their own icon, and anything else gets a third. Only
            // type "1" also shows the device photo.
            String attendanceType = MapUtil.getValueStr(datas.get(position), "AttendanceType"); //打卡方式   1 卡   2  手势
            if (("1".equals(attendanceType)) || (attendanceType == "1")) {
                viewHolder.attendanceType.setBackgroundResource(R.mipmap.icon_card);
            } else if (("2".equals(attendanceType)) || (attendanceType == "2")) {
                viewHolder.attendanceType.setBackgroundResource(R.mipmap.icon_shou);
            } else {
                viewHolder.attendanceType.setBackgroundResource(R.mipmap.icon_daiqian);
            }
            //打卡照片
            String punchPhotoUrl = MapUtil.getValueStr(datas.get(position), "PunchPhoto");  //人脸照片地址
            // The face photo is shown as a thumbnail URL built by GetThumbnail, while the gallery
            // gets the full URL.
            String punchPhotoUrlSLT = GetThumbnail.getQiNiuThumbnail(punchPhotoUrl);
            CalendarActivity.this.imageLoader.displayImage("" + punchPhotoUrlSLT,
                    viewHolder.punchPhoto, option);

            //设备打卡镜头照片
            String punchPhotoUrlTwo = MapUtil.getValueStr(datas.get(position), "PunchPic");  //设备打卡照片地址
            String punchPhotoUrlTwoSLT = GetThumbnail.getQiNiuThumbnail(punchPhotoUrlTwo);
            if (("1".equals(attendanceType)) || (attendanceType == "1")) {
                CalendarActivity.this.imageLoader.displayImage("" + punchPhotoUrlTwoSLT,
                        viewHolder.punchPhotoTwo, option);
            } else {
                // Rows that are not type "1" cancel any pending load and clear the image. Without
                // this, a recycled row could show the device photo from an earlier record.
                CalendarActivity.this.imageLoader.cancelDisplayTask(viewHolder.punchPhotoTwo);
                viewHolder.punchPhotoTwo.setImageDrawable(null);
            }
            // Full-size URLs for the gallery: the face photo first, then the device photo for type
            // "1". Tapping a photo opens the gallery at index 0 or index 1.
            final ArrayList<String> punchPhotoUrlList = new ArrayList<>();
            punchPhotoUrlList.clear();
            punchPhotoUrlList.add(punchPhotoUrl);
            if (("1".equals(attendanceType)) || (attendanceType == "1")) {
                punchPhotoUrlList.add(punchPhotoUrlTwo);
            }
            viewHolder.punchPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!punchPhotoUrlList.isEmpty()) {
                        ImageDetailGalleryActivity.lanuch(CalendarActivity.this.mContext, 0, punchPhotoUrlList);
                    }
                }
            });
            viewHolder.punchPhotoTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!punchPhotoUrlList.isEmpty()) {
                        ImageDetailGalleryActivity.lanuch(CalendarActivity.this.mContext, 1, punchPhotoUrlList);
                    }
                }
            });
            return view;
        }
    }

    class ViewHolder {
        CircleImageView parentPhotoUrl;//头像
        TextView parentName;//姓名
        TextView punchTime;//时间
        ImageView punchState;//离/入
        ImageView attendanceType;//打卡方式
        ImageView punchPhoto;//打卡照片
        ImageView punchPhotoTwo;//打卡照片  摄像头
    }

    /**
     * Only the horizontal distance counts; velocity is ignored. Moving more than 120 px leftward
     * goes to the next month, and more than 120 px rightward goes to the previous one.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1.getX() - e2.getX() > 120) { //向左滑
            getNextMonth(0);//跳到下个月
            return true;
        } else if (e1.getX() - e2.getX() < -120) { //向右滑
            getPreMonth(0);//跳到上个月
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the grid listeners, adapter and title for the current offsets, without any request
     * or range check.
     */
    private void upDateView() { //滑动时更新日历布局和顶部年月信息
        // 添加一个gridview
        addGridView();
        calV = new NewCalendarAdapter(this, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        addTextToTopTextView(topText);
    }

    /**
     * Touches the activity does not otherwise handle go to the gesture detector, so flings on
     * empty areas also change the month.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning false here means the gesture detector does not consume a down event, so the grid
     * can still handle taps as item clicks.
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
     * Writes the shown year and month with their suffix characters, followed by a tab.
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);

    }

    /**
     * Picks the header factor for the month being shown. The current month uses today's row and
     * any other month uses 1. If the month was the one last tapped, the tapped row's factor wins.
     * The shown year and month are derived from the month offset, wrapping across years.
     */
    private void addGridView() {
        // The offset is added to a count of months from year zero and then split back: month_c 1
        // with offset −1 in year Y gives Y×12 − 1, which is year Y−1 and month 12.
        if (jumpMonth == 0) {
            location = currentLoction;
        } else {
            location = 1f;
        }
        int shownMonths = (year_c + jumpYear) * 12 + month_c - 1 + jumpMonth;
        // The month is zero-padded before it is compared with the stored tapped month, so both
        // sides must be written the same way for the tapped row's factor to apply.
        if ((shownMonths / 12 + "").equals(ConstantsHelp.zYear)
                && String.format("%02d", shownMonths % 12 + 1).equals(ConstantsHelp.zMonth)) {
            location = selectLoction;
        }

        Log.d("location", "location == " + location + "   currentLoction == " + currentLoction);

        // Grid touches go through the gesture detector, so a fling across the calendar changes the
        // month.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return CalendarActivity.this.gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, //The AdapterView where the click happened
                                    View arg1,//The view within the AdapterView that was clicked
                                    int position,//The position of the view in the adapter
                                    long arg3//The row id of the item that was clicked
            ) {
                // Handles a tap on a day: it stores the tapped date, recomputes the header factor
                // for that row and fetches records if the date has attendance.
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();
                // This first guess always uses 0.2. It is replaced below only when the tap passes
                // the range check.
                location = (float) ((5 - position / 7) * 0.2);
                // The tap is handled only when position is at least startPosition − 7 and at most
                // endPosition − 7.
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    // The part before the first "." is used as the day, then padded to two digits
                    // so "5" becomes "05" to match the dates in monthData.
                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历
                    if (scheduleDay.length() == 1) {
                        scheduleDay = "0" + scheduleDay;
                    }
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    // Stored statically so that addGridView and later adapters can tell which day
                    // was tapped. onDestroy clears these values.
                    ConstantsHelp.zYear = scheduleYear;
                    ConstantsHelp.zMonth = scheduleMonth;
                    ConstantsHelp.zDay = scheduleDay;
                    // The factor counts rows below the tapped one: position 15 in a 6-row grid is
                    // row 2, giving (5−2)×0.2 = 0.6. A 5-row grid measures from row 4 with 0.25.
                    if (ConstantsHelp.scale == 0.2f) {
                        location = (5 - position / 7) * ConstantsHelp.scale;
                    } else {
                        location = (4 - position / 7) * ConstantsHelp.scale;
                    }
                    selectLoction = location;
                    calV.notifyDataSetChanged();

                    String d = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    // With no data loaded yet, nothing is fetched and the list is left alone.
                    if (monthData != null) {
                        for (int i = 0; i < monthData.size(); i++) {
                            Map map = monthData.get(i);
                            Object moDate = map.get("date");
                            if (moDate.equals(d)) {
                                //刷新打卡信息
                                getTransport(d);
                                return;
                            } else {
                                // Each non-matching entry before the match hides the list. A later
                                // match fetches again, and a non-empty reply shows the list.
                                lvAttendance.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Back closes the screen, the arrow buttons move one month, and the right title button opens
     * the action popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back://界面返回
                finish();
                break;
            case R.id.btn_prev_month://上一月
                getPreMonth(0);
                break;
            case R.id.btn_next_month://下一月
                getNextMonth(0);
                break;
            case R.id.title_bar_right:
                Popwindow(imageButton);
                break;

        }
    }

    /**
     * Steps back one month and checks it against the earliest allowed month. If the step is
     * allowed it fetches that month, otherwise it undoes the step and restores the grid.
     */
    private void getPreMonth(int gvFlag) { //上个月
        jumpMonth--; // 上一个月
        addGridView();

        calV = new NewCalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        gvFlag++;
        String scheduleYear = calV.getShowYear();
        String scheduleMonth = calV.getShowMonth();
        // The request date uses today's day number in the newly shown month.
        String d = scheduleYear + "-" + scheduleMonth + "-" + itemOnClickDay;
        String day = scheduleYear + "-" + scheduleMonth;
        // The step is allowed only when DateUtil.compareMonth returns zero or more.
        if (DateUtil.compareMonth(day, leftDay) >= 0) {
            addTextToTopTextView(topText);
            //刷新出勤率和有打卡记录日期
            getTransport(d);
            //刷新打卡信息
            if (monthData != null) {
                // monthData may still hold the dates from before this request. A second request is
                // possible here, and the request counter makes sure only the newer reply is
                // applied.
                for (int i = 0; i < monthData.size(); i++) {
                    Map map = monthData.get(i);
                    Object moDate = map.get("date");
                    if (moDate.equals(d)) {
                        //刷新打卡信息
                        getTransport(d);
                        return;
                    } else {
                        lvAttendance.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // The step is undone and the grid rebuilt. The last dates and leave marks are set
            // again, because the new adapter starts without them.
            jumpMonth++;
            addGridView();
            calV = new NewCalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
            gridView.setAdapter(calV);
            calV.setData(monthData);
            calV.setLeaveData(monthLeaveData);
            calV.notifyDataSetChanged();
            Tip.tipshort(mContext, "无更早数据");
        }
    }

    /**
     * Steps forward one month and checks it against the current month. If the step is allowed it
     * fetches that month, otherwise it undoes the step and restores the grid.
     */
    private void getNextMonth(int gvFlag) { //下个月
        jumpMonth++; // 下一个月
        addGridView();

        calV = new NewCalendarAdapter(mContext, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        gvFlag++;
        String scheduleYear = calV.getShowYear();
        String scheduleMonth = calV.getShowMonth();
        String d = scheduleYear + "-" + scheduleMonth + "-" + itemOnClickDay;
        String day = scheduleYear + "-" + scheduleMonth;
        // The step is allowed only when DateUtil.compareMonth returns zero or less.
        if (DateUtil.compareMonth(day, todayDate) <= 0) {
            addTextToTopTextView(topText);
            //刷新出勤率和有打卡记录日期
            getTransport(d);
            //刷新打卡信息
            if (monthData != null) {
                for (int i = 0; i < monthData.size(); i++) {
                    Map map = monthData.get(i);
                    Object moDate = map.get("date");
                    if (moDate.equals(d)) {
                        //刷新打卡信息
                        getTransport(d);
                        return;
                    } else {
                        lvAttendance.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Undoes the step, rebuilds the grid and restores the last marks before showing the
            // tip.
            jumpMonth--;
            addGridView();
            calV = new NewCalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
            gridView.setAdapter(calV);
            calV.setData(monthData);
            calV.setLeaveData(monthLeaveData);
            calV.notifyDataSetChanged();
            Tip.tipshort(mContext, "还未到达下个月");
        }
    }

    /**
     * Shows three items in a popup: one starts RequestLeaveActivity with module set to "leave",
     * one starts AgentAttendanceActivity, and a cancel-style item has no listener.
     */
    public void Popwindow(View view) {
        PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_leave), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(mContext, RequestLeaveActivity.class);
                        intent.putExtra("module", "leave");
                        startActivity(intent);
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_pickup), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @SuppressLint("NewApi")
					@Override
                    public void onClick() {
                        Intent intent = new Intent(mContext, AgentAttendanceActivity.class);
                        startActivity(intent);
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }

    /**
     * The tapped date lives in static fields, so it is cleared here. Otherwise the next launch
     * would match it in addGridView and reuse the old row factor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConstantsHelp.zYear = "";
        ConstantsHelp.zMonth = "";
        ConstantsHelp.zDay = "";
    }


}
