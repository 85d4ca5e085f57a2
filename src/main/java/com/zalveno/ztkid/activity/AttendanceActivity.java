/*
 * Shows a child's attendance as a month calendar grid plus a list of punch records, loaded from a
 * server request. initData reads today's date and the user, kid and school ids from preferences.
 * initActivity builds the views and sends the first request for today; month paging and day clicks
 * call getTransport again. Each reply updates the summary counts, the record list and the
 * calendar's attendance and leave marks in place, and a sequence counter drops replies to every
 * call but the latest. Paging is kept between the month of leftDay from the last reply and the
 * current month, and each step rebuilds the calendar adapter.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.CalendarAttendanceAdapter;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.fragment.leave.ui.RequestLeaveActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetAttendanceRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AttendanceActivity extends CommonActivity {
    /**
     * Read once in initData and sent with every attendance request.
     */
    private String userid, kidid, schoolid;
    /**
     * Taken once from DataRequestManager in initData, so every request from this activity reuses
     * the same timeSpan value.
     */
    private String appType, appKey, timeSpan, mobileSerialNum;
    /**
     * Replaced on each month step; the grid click listener and addTextToTopTextView always read
     * whichever adapter is current.
     */
    private CalendarAttendanceAdapter calV = null;
    private GridView gridView = null;
    private TextView topText = null;
    private int jumpMonth = 0;// 每次切换，增加或减去一个月,默认为0（即显示当前月）
    /**
     * Only jumpMonth changes in this class; jumpYear is passed to every adapter as 0.
     */
    private int jumpYear = 0;
    /**
     * year_c, month_c and day_c hold today's date parts, set once in initData and reused for every
     * calendar adapter.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * todayDate is today's "yyyy-MM" text and is the upper bound for getNextMonth.
     */
    private String todayDate = "";
    /**
     * The lower bound for getPreMonth, as "yyyy-MM" from the last successful reply; it is empty
     * until a reply arrives.
     */
    private String leftDay = "";
    private TextView topMonthToday = null;
    private TextView tvAttendanceChuqin = null;// 考勤信息
    private TextView tvAttendanceQueqin = null;
    private TextView tvAttendanceQingjia = null;
    /**
     * Filled from "attendancedateList"; the "date" value of each entry is compared with the date
     * strings built by day clicks and paging.
     */
    private List<Map> monthData;
    private List<Map> monthLeaveData;
    private ListView lvAttendance;

    /**
     * Reused backing list for the record list; each reply with rows clears it and refills it.
     */
    private ArrayList<Map> listItem = new ArrayList<Map>();
    AttendanceAdapter myAdapter;

    private Button btnLeave, btnAgent;

    private ImageView ivBack;
    private ImageButton imageButton; // 右上角菜单按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initActivity, because initActivity reads currentDate and sends
        // a request that uses the ids and keys initData loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        initData();
        initActivity();

    }

    @Override
    public void initData() {
        super.initData();

        Date date = new Date();
        // currentDate is "yyyy-MM-dd", so each split("-") below yields year, month and day parts
        // in that order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(date); // 当期日期
        // parseInt drops a leading zero (a "05" month part becomes 5), while todayDate keeps the
        // zero-padded "yyyy-MM" text of the first two parts.
        itemOnClickDay = currentDate.split("-")[2];
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        todayDate = currentDate.split("-")[0] + "-" + currentDate.split("-")[1];

        // The kid index falls back to the VALUE_TAG value, which falls back to 0; it is appended
        // to each key so the ids read belong to that one index.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        // Keys that are not stored yield empty strings, which are still sent with the request.
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleRightBar(getResources().getString(R.string.home_BabyAttendance));
        ivBack = (ImageView) findViewById(R.id.title_bar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button shows a share icon, but its click is handled by onClick, which opens
        // the leave and pick-up popup.
        imageButton = (ImageButton) findViewById(R.id.title_bar_right);
        imageButton.setImageDrawable(getResources().getDrawable(R.mipmap.nav_btn_share));
        imageButton.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.attendance_gridview);
        topText = (TextView) findViewById(R.id.tv_month);

        topMonthToday = (TextView) findViewById(R.id.tv_month_today); // 当前选择日期
        topMonthToday.setText(currentDate.split("-")[2] + "日"); // 当前选择日期

        // Both month buttons go to onClick, which calls getPreMonth or getNextMonth with 0.
        findViewById(R.id.btn_prev_month).setOnClickListener(this);
        findViewById(R.id.btn_next_month).setOnClickListener(this);

        tvAttendanceChuqin = (TextView) findViewById(R.id.tv_this_month_date_chuqin);
        tvAttendanceQueqin = (TextView) findViewById(R.id.tv_this_month_date_queqin);
        tvAttendanceQingjia = (TextView) findViewById(R.id.tv_this_month_date_qingjia);

        lvAttendance = (ListView) findViewById(R.id.lv_attendance);
        // The adapter is created here but only attached to the list when a reply carries at least
        // one row.
        myAdapter = new AttendanceAdapter(getApplicationContext()); // listView adapter

        // jumpMonth is 0 here, so the first grid shows the current month.
        calV = new CalendarAttendanceAdapter(mContext, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c);
        // 为gridView 设置adapter
        gridView.setAdapter(calV);

        // Must follow the adapter assignment, because the header text comes from calV.getShowYear
        // and getShowMonth.
        addTextToTopTextView(topText);
        // The first request uses the full "yyyy-MM-dd" date.
        getTransport(currentDate);
        // 设置内部GridView的监听

        gridView.setOnItemClickListener(GrildViewItemOnclick);

        btnLeave = (Button) findViewById(R.id.btn_leave);
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same leave screen is opened from the popup's first button, with the same
                // "module" extra.
                Intent intent = new Intent(mContext, RequestLeaveActivity.class);
                intent.putExtra("module", "leave");
                startActivity(intent);
            }
        });

        btnAgent = (Button) findViewById(R.id.btn_agent);
        btnAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AgentAttendanceActivity.class);
                startActivity(intent);
            }
        });


        // options is used for parent avatars and falls back to head_man; option, built next, is
        // used for punch photos and falls back to default_img.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head_man).showImageForEmptyUri(R.mipmap.head_man)
                .showImageOnFail(R.mipmap.head_man).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_img).showImageForEmptyUri(R.mipmap.default_img)
                .showImageOnFail(R.mipmap.default_img).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    /**
     * Counts getTransport calls so that only the reply to the newest call is applied.
     */
    private int transportSeq = 0;

    /**
     * 获取考勤信息
     */
    private void getTransport(final String date) {
        // Each call bumps the counter and captures its own number. If a day click sends call 3 and
        // a month click then sends call 4, a late reply to call 3 sees transportSeq as 4 and
        // returns without touching any view.
        final int seq = ++transportSeq;

        // date is either a full day ("yyyy-MM-dd", from start-up and day clicks) or a month prefix
        // with a trailing dash (from month paging). The reply to the latest call updates the counts,
        // the list and the calendar data in place.
        new HttpRequestMethod(getApplicationContext(),
                new GetAttendanceRequest(userid, kidid, schoolid, appType, date, appKey,
                        timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String response) {
                        if (seq != transportSeq) {
                            return;
                        }
                        // Everything below reads this parsed map; status is read before the
                        // success check so the "-11" branch can use it.
                        Map resultMap = JSONUtils.fromJson(response, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");

                        System.out.println("获取打卡信息1:  " + resultMap);
                        // A missing count key makes get() return null and toString() throw; the
                        // catch prints the trace, leaving any views already set in their new state
                        // and the rest unchanged.
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                // leftDay keeps only the first two dash parts, so "yyyy-MM-dd"
                                // becomes "yyyy-MM"; an empty value is replaced by the fixed month
                                // "2017-01".
                                leftDay = MapUtil.getValueStr(resultMap, "leftDay");
                                if (!"".equals(leftDay)) {
                                    leftDay = leftDay.split("-")[0] + "-" + leftDay.split("-")[1];
                                } else {
                                    leftDay = "2017-01";
                                }
                                String noattendanceDays = resultMap.get("noattendanceDays")
                                        .toString();
                                String attendanceDaysforLeave = resultMap
                                        .get("attendanceDaysforLeave").toString();
                                String attendanceDaysforWaitsend = resultMap
                                        .get("attendanceDaysforWaitsend").toString();
                                String attendanceDays = resultMap.get("attendanceDays").toString();
                                // The present-day count also shows, in brackets, the
                                // attendanceDaysforWaitsend count.
                                tvAttendanceChuqin.setText("出勤" + attendanceDays + "天(其中代接送"
                                        + attendanceDaysforWaitsend + "天)");
                                tvAttendanceQueqin.setText("缺勤" + noattendanceDays + "天");
                                tvAttendanceQingjia.setText("请假" + attendanceDaysforLeave + "天");
                                List<Map> list = MapUtil
                                        .getSafeMapWhenInteger((List<Map>) resultMap.get("data"));
                                // An empty "data" list hides the list view.
                                if (list.size() > 0) {
                                    lvAttendance.setVisibility(View.VISIBLE);
                                    // listItem is cleared and refilled rather than replaced, and
                                    // the adapter is set again each time so the list rebuilds its
                                    // rows.
                                    listItem.clear();
                                    listItem.addAll(list);
                                    myAdapter.setData(listItem);
                                    lvAttendance.setAdapter(myAdapter);
                                } else {
                                    // The rows from an earlier reply stay in listItem but are
                                    // hidden.
                                    lvAttendance.setVisibility(View.GONE);
                                }
                                monthData = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap
                                        .get("attendancedateList"));
                                // Attendance marks and leave marks are handed to the current calV;
                                // because paging replaces calV, a reply lands on the grid showing
                                // at the time it arrives.
                                calV.setData(monthData);
                                calV.notifyDataSetChanged();
                                monthLeaveData = MapUtil
                                        .getSafeMapWhenInteger((List<Map>) resultMap
                                                .get("leavedateList"));
                                calV.setLeaveData(monthLeaveData);
                                calV.notifyDataSetChanged();

                            } else if ("-11".equals(status)) {
                                // For status "-11" the whole result map goes to
                                // UIManger.signDialog; any other failure shows a short toast.
                                UIManger.signDialog(mContext, resultMap);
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
     * 移动到上一个月
     */
    private void getPreMonth(int gvFlag) {
        // The step is applied first and a new adapter is built so that getShowYear and
        // getShowMonth give the target month; if that month is refused, the else branch undoes the
        // step.
        jumpMonth--;
        calV = new CalendarAttendanceAdapter(mContext, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c);
        gridView.setAdapter(calV);
        gvFlag++;
        String scheduleYear = calV.getShowYear(); // 取当前显示年份
        String scheduleMonth = calV.getShowMonth(); // 当前显示月份
        // d is the month prefix "year-month-" sent as the request date; day is "year-month", used
        // for the bound check against leftDay.
        String d = scheduleYear + "-" + scheduleMonth + "-";
        String day = scheduleYear + "-" + scheduleMonth;
        // A non-negative compareMonth result against leftDay allows the page; otherwise the step
        // is reverted.
        if (DateUtil.compareMonth(day, leftDay) >= 0) {
            addTextToTopTextView(topText);
            // 判断当前月的数据在不在列表
            getTransport(d);
            // monthData still holds the previous reply's entries here. A matching "date" sends a
            // second request for d, which by transportSeq supersedes the one above; each
            // non-matching entry hides the list.
            if (monthData != null) {
                for (int i = 0; i < monthData.size(); i++) {
                    if (monthData.get(i).get("date").equals(d)) {
                        getTransport(d);
                        return;
                    } else {
                        lvAttendance.setVisibility(View.GONE);
                    }
                }
            }


        } else {
            // Restores jumpMonth and rebuilds the adapter for the same month, then gives it the
            // kept monthData and monthLeaveData so the grid's marks stay as before the refused
            // step.
            jumpMonth++;
            calV = new CalendarAttendanceAdapter(mContext, getResources(), jumpMonth, jumpYear,
                    year_c, month_c, day_c);
            gridView.setAdapter(calV);
            calV.setData(monthData);
            calV.setLeaveData(monthLeaveData);
            calV.notifyDataSetChanged();
            Tip.tipshort(mContext, "无更早数据");
            return;
        }
    }

    /**
     * 移动到下一个月
     */
    private void getNextMonth(int gvFlag) {
        // Mirrors getPreMonth, but the bound is todayDate, so paging never passes the current
        // month.
        jumpMonth++;
        calV = new CalendarAttendanceAdapter(mContext, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c);
        gridView.setAdapter(calV);
        gvFlag++;
        String scheduleYear = calV.getShowYear(); // 取得当前日历的年
        String scheduleMonth = calV.getShowMonth();// 取得当前日历的月
        String d = scheduleYear + "-" + scheduleMonth + "-";
        String day = scheduleYear + "-" + scheduleMonth;
        // A compareMonth result of zero or less against todayDate allows the page.
        if (DateUtil.compareMonth(day, todayDate) <= 0) {
            addTextToTopTextView(topText);
            // 判断当前月的数据在不在列表
            getTransport(d);
            if (monthData != null) {
                for (int i = 0; i < monthData.size(); i++) {
                    if (monthData.get(i).get("date").equals(d)) {
                        getTransport(d);
                        return;
                    } else {
                        lvAttendance.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Undoes the forward step and restores the kept attendance and leave marks on a fresh
            // adapter.
            jumpMonth--;
            calV = new CalendarAttendanceAdapter(mContext, getResources(), jumpMonth, jumpYear,
                    year_c, month_c, day_c);
            gridView.setAdapter(calV);
            calV.setData(monthData);
            calV.setLeaveData(monthLeaveData);
            calV.notifyDataSetChanged();
            Tip.tipshort(mContext, "还未到达下个月");
            return;
        }
    }

    /**
     * A full-screen popup anchored at the bottom of the given parent. The constructor shows it at
     * once, and any touch on its root view dismisses it.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(final Context mContext, final View parent) {
            View view = View.inflate(mContext, R.layout.item_new_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set together with focusable and outside-touchable, so
            // touches outside the content and the back key can dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return true;
                }
            });
            update();

            // The camera and Photo buttons of the shared layout are relabelled for leave and
            // pick-up; the cancel button only dismisses.
            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            bt1.setText("请假");
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            bt2.setText("代接送");
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);


            // 请假
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each action button starts its screen and then dismisses the popup.
                    Intent intent = new Intent(mContext, RequestLeaveActivity.class);
                    intent.putExtra("module", "leave");
                    startActivity(intent);
                    dismiss();
                }
            });

            // 代接送
            bt2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AgentAttendanceActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            });

            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Cached in each row view's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        CircleImageView parentPhotoUrl;
        TextView parentName;
        TextView punchTime;
        ImageView punchState;// 考勤状态（来校标识）
        ImageView attendanceType;// 考勤类型（签到）
        ImageView punchPhoto;// 考勤照片
        ImageView punchPhotoTwo;
    }

    /**
     * Builds the punch record rows from datas, the list passed to setData in getTransport.
     */
    class AttendanceAdapter extends ItemAdapter {

        public AttendanceAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // New rows are inflated only when the list has no recycled view to reuse.
                convertView = inflater.inflate(R.layout.class_attendance_item, null);
                viewHolder = new ViewHolder();

                viewHolder.parentPhotoUrl = (CircleImageView) convertView
                        .findViewById(R.id.iv_parent_touxiang);
                viewHolder.parentName = (TextView) convertView.findViewById(R.id.tv_parent_name);
                viewHolder.punchTime = (TextView) convertView.findViewById(R.id.minutes);
                viewHolder.punchState = (ImageView) convertView.findViewById(R.id.iv_punchState);
                viewHolder.attendanceType = (ImageView) convertView
                        .findViewById(R.id.iv_attendance_type);
                viewHolder.punchPhoto = (ImageView) convertView
                        .findViewById(R.id.iv_attendance_item_gallery);
                viewHolder.punchPhoto.setTag(position);
                viewHolder.punchPhotoTwo = (ImageView) convertView
                        .findViewById(R.id.iv_attendance_item_gallery_two);
                viewHolder.punchPhotoTwo.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // parentPhotoUrl
            String parentPhotoUrl = MapUtil.getValueStr(datas.get(position), "parentPhotoUrl");
            AttendanceActivity.this.imageLoader.displayImage("" + parentPhotoUrl, viewHolder.parentPhotoUrl,
                    AttendanceActivity.this.options);
            // parentname and PunchTime are read with get().toString(), so every row must carry
            // both keys; the other fields go through MapUtil.getValueStr.
            viewHolder.parentName.setText(datas.get(position).get("parentname").toString());

            // 考勤时间
            viewHolder.punchTime.setText(datas.get(position).get("PunchTime").toString());
            // 考勤状态（来校标识）
            String punchState = MapUtil.getValueStr(datas.get(position), "PunchState");
            // PunchState "1" shows icon_ru; any other value, empty included, shows icon_li.
            if ("1".equals(punchState) || punchState == "1") {
                viewHolder.punchState.setBackgroundResource(R.mipmap.icon_ru);
            } else {
                viewHolder.punchState.setBackgroundResource(R.mipmap.icon_li);
            }

            // 考勤类型（签到）
            String attendanceType = MapUtil.getValueStr(datas.get(position), "AttendanceType");
            // AttendanceType "1" shows icon_card, "2" shows icon_shou, and any other value shows
            // icon_daiqian.
            if ("1".equals(attendanceType) || attendanceType == "1") {
                viewHolder.attendanceType.setBackgroundResource(R.mipmap.icon_card);
            } else if ("2".equals(attendanceType) || attendanceType == "2") {
                viewHolder.attendanceType.setBackgroundResource(R.mipmap.icon_shou);
            } else {
                viewHolder.attendanceType.setBackgroundResource(R.mipmap.icon_daiqian);
            }
                // PunchPhoto is loaded into the first image slot for every row, whatever its type.
                String punchPhotoUrl = MapUtil.getValueStr(datas.get(position), "PunchPhoto");
                AttendanceActivity.this.imageLoader.displayImage("" + punchPhotoUrl, viewHolder.punchPhoto,
                        AttendanceActivity.this.option);

                String punchPhotoUrlTwo = MapUtil.getValueStr(datas.get(position), "PunchPic");
                // PunchPic is loaded only for AttendanceType "1"; other rows clear the second
                // photo (and any load still under way for it), which a recycled row may carry.
                if ("1".equals(attendanceType) || attendanceType == "1")
                    AttendanceActivity.this.imageLoader.displayImage("" + punchPhotoUrlTwo, viewHolder.punchPhotoTwo,
                            AttendanceActivity.this.option);
                else
                    AttendanceActivity.this.imageLoader.displayImage(null, viewHolder.punchPhotoTwo);


            // 刷卡和人脸比较配图
            final ArrayList<String> punchPhotoUrlList = new ArrayList<String>();
            // For AttendanceType "1" the list holds PunchPhoto and then PunchPic; for other types
            // it holds PunchPhoto only. It is built anew for each row, so each row's listeners
            // keep their own URLs.
            punchPhotoUrlList.clear();
            punchPhotoUrlList.add(punchPhotoUrl);
            if ("1".equals(attendanceType) || attendanceType == "1") {
                punchPhotoUrlList.add(punchPhotoUrlTwo);
            }
            // 一图
            viewHolder.punchPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!punchPhotoUrlList.isEmpty()) {
                        // The first image opens the gallery at index 0 of this row's list.
                        ImageDetailGalleryActivity.lanuch(AttendanceActivity.this.mContext, 0, punchPhotoUrlList);
                    }
                }
            });
            // 两图
            viewHolder.punchPhotoTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!punchPhotoUrlList.isEmpty()) {
                        // The second image opens the gallery at index 1.
                        ImageDetailGalleryActivity.lanuch(AttendanceActivity.this.mContext, 1, punchPhotoUrlList);
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Writes the shown year, "年", the shown month, "月" and a tab into the header, so it must be
     * called after calV points at the month being shown.
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月")
                .append("\t");
        view.setText(textDate);
    }

    @Override
    public void onClick(View v) {
        // Handles the two month buttons and the title bar's right button.
        switch (v.getId()) {

            case R.id.btn_prev_month:
                getPreMonth(0);
                break;
            case R.id.btn_next_month:
                getNextMonth(0);
                break;
            case R.id.title_bar_right: // 有请假代接送按钮
                // The popup shows itself from its constructor, so no reference is kept.
                new PopupWindows(mContext, imageButton);
                break;
            default:
                break;
        }
    }

    /*** 点击日历中的日期，显示当天考勤信息 ***/

    private DisplayImageOptions option;
    private DisplayImageOptions options;
    /**
     * Set to today's day part in initData.
     */
    private String itemOnClickDay = "";
    /**
     * Marks the clicked cell, then requests that day's records only when monthData lists the day.
     */
    AdapterView.OnItemClickListener GrildViewItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 将当前选中项传入到适配器中，进行颜色渲染
            calV.setSeclection(position);
            calV.notifyDataSetChanged();

            // Only cells with startPosition - 7 <= position <= endPosition - 7 are handled. With
            // startPosition 10 and endPosition 40, positions 3 to 33 pass and 34 does not.
            int startPosition = calV.getStartPositon();
            int endPosition = calV.getEndPosition();

            if ((startPosition <= position + 7 && position <= endPosition - 7)) {
                // The cell's date text is cut at the first "."; its third dash part is the day,
                // joined to the shown year and month to build d.
                String scheduleDay = calV.getDateByClickItem(position)
                        .split("\\.")[0]; // 当前选择天
                String scheduleYear = calV.getShowYear(); // 取当前显示年份
                String scheduleMonth = calV.getShowMonth(); // 当前显示月份

                // The day label is updated for any cell in range, even when no request follows.
                topMonthToday.setText(scheduleDay.split("-")[2] + "日"); // 当前选择日期

                String d = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay.split("-")[2];

                // 判断点击的这一天是否显示考勤信息
                if (monthData != null) {
                    for (int i = 0; i < monthData.size(); i++) {
                        // Each entry must have a "date" value, because equals is called on it
                        // directly.
                        if (monthData.get(i).get("date").equals(d)) {
                            System.out.println(d + "今天有打卡信息");
                            getTransport(d);
                            return;
                        } else {
                            System.out.println(d + "今天没有打卡信息");
                            lvAttendance.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
    };

}
