/*
 * Shows one child's daily diary for a single date: morning mood, lunch, nap, evening activities
 * and up to four star badges, with previous and next day buttons. initData picks the child record
 * and the starting date from preferences; it must run before initActivity, which binds the views,
 * fills the header and makes the first request for currentDate. Each request's callback rewrites
 * every diary section. That way switching days never leaves stale text behind. getPreDay and
 * getNextDay share currentDate, publicDay, leftDay, todayDate and birthdayStro, move one day at a
 * time, refresh the title and age, and call getData again.
 */
package com.zalveno.ztkid.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.AgeManager;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetEveryDayLogRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 每日日志
 */
public class EverydayLogActivity extends CommonActivity {

    private String mobileSerialNum; // 手机序列号

    private String userid;

    private String kidid;

    private String schoolid;

    private String appType;

    private String appKey;

    private String timeSpan;

    /**
     * Avatar display settings for the header photo: the head_man placeholder covers loading, empty
     * URL and failure, and the image is cached in memory and on disk with rounded corners.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageButton iv_back;

    private TextView topText = null;

    /**
     * Working copy of the child's birthday that is shifted one day per navigation step, so the age
     * text can be recomputed for the viewed day.
     */
    private String birthdayStro;

    private TextView tvAge;

    private TextView tvName;

    private TextView tvSchool;

    private CircleImageView ivPhoto;

    // 每日日记item声明
    private TextView tvMorningTime;

    private TextView tvMorningXinqing;

    private TextView tvNoonWufan;

    private TextView tvNoonWuxiu;

    private TextView tvNightTime;

    private TextView tvNightHuodong;

    private LinearLayout ll_wenming;

    private ImageView iv_wenming;

    private LinearLayout ll_fenxiang;

    private ImageView iv_fenxiang;

    private LinearLayout ll_yishu;

    private ImageView iv_chuangyi;

    private LinearLayout ll_huodong;

    private ImageView iv_jiankang;

    // 日期指针
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    /**
     * The day currently shown, as yyyy-MM-dd; it is the date sent with each request.
     */
    private String currentDate = "";// 当前天
    /**
     * Starting point for the prev and next buttons; kept equal to currentDate after every move.
     */
    private String publicDay = "";// 当前天
    /**
     * Upper bound for next-day navigation: the real today, or the graduation date for a graduate.
     */
    private String todayDate = "";// 今天
    /**
     * Earliest day the server reports data for; empty until the first successful response fills
     * it.
     */
    private String leftDay = "";// 最早一天

    // 是否是毕业生
    private String isGraduation;
    private String graduationTime;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Date birthdayDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_log);

        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.mipmap.head_man).
                showImageForEmptyUri(R.mipmap.head_man).
                showImageOnFail(R.mipmap.head_man).cacheInMemory(true).
                cacheOnDisk(true).considerExifParams(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                displayer(new RoundedBitmapDisplayer(150)).build();
        // initData must come first because initActivity prints year_c, month_c and day_c and
        // requests currentDate.
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Default start date is today in yyyy-MM-dd, which the split on "-" below depends on.
        currentDate = sdf.format(date);

        // The stored kid index falls back to the VALUE_TAG index, then to 0; every per-child key
        // below is suffixed with it to select one child's record.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        //若是毕业生则以毕业时间为当前时间
        isGraduation = sp.readString(Constants.VAULE_ISGRADUATION + tag, "");
        graduationTime = sp.readString(Constants.VAULE_GRADUATIONTIME + tag, "");
        // An unset flag ("") also counts as not "0", so any non-empty graduation time replaces
        // today; it must be yyyy-MM-dd for the parsing below.
        if (!"0".equals(isGraduation) && !"".equals(graduationTime)) {
            currentDate = graduationTime;
        }
        // Both the navigation start and the forward limit begin at the same date, so next-day is
        // refused until the user has gone back at least once.
        publicDay = currentDate;
        todayDate = currentDate;

        // parseInt drops leading zeros, so a month part of "03" becomes 3 and the title shows no
        // padding.
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        // Request credentials are read once here and reused by every getData call.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_DailyDiary));
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        topText = (TextView) findViewById(R.id.tv_today);
        // Title format is year年month月day日, rebuilt the same way after each navigation step.
        topText.setText(year_c + "年" + month_c + "月" + day_c + "日");
        findViewById(R.id.btn_prev_day).setOnClickListener(this);
        findViewById(R.id.btn_next_day).setOnClickListener(this);

        ivPhoto = (CircleImageView) findViewById(R.id.iv_kid_touxiang);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvSchool = (TextView) findViewById(R.id.tv_school);

        // Same kid index lookup as initData, so the header shows the same child whose diary is
        // requested.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        String photoURL = sp.readString(Constants.VAULE_HEADICON + tag, "");
        imageLoader.displayImage(photoURL, ivPhoto, options);
        String kidlName = sp.readString(Constants.VAULE_NAME + tag, "");
        tvName.setText(kidlName);
        String birthday = sp.readString(Constants.VAULE_BIRTHDAY + tag, "");
        // The original birthday is kept in birthdayStro so later navigation can shift it without
        // rereading preferences.
        birthdayStro = birthday;
        String ageStr = AgeManager.getAgeStringByBirthday(birthday);
        tvAge.setText(ageStr);
        String schoolName = sp.readString(Constants.VALUE_SCHOOLNAME + tag, "");
        tvSchool.setText(schoolName);
        tvMorningTime = (TextView) findViewById(R.id.tv_moring_time);
        tvMorningXinqing = (TextView) findViewById(R.id.tv_xinqing);
        tvNoonWufan = (TextView) findViewById(R.id.tv_noon_wucan);
        tvNoonWuxiu = (TextView) findViewById(R.id.tv_noon_wuxiu);
        tvNightTime = (TextView) findViewById(R.id.tv_night_time);
        tvNightHuodong = (TextView) findViewById(R.id.tv_night_huodong);
        ll_wenming = (LinearLayout) findViewById(R.id.ll_wenming);
        iv_wenming = (ImageView) findViewById(R.id.iv_wenming);
        ll_fenxiang = (LinearLayout) findViewById(R.id.ll_fenxiang);
        iv_fenxiang = (ImageView) findViewById(R.id.iv_fenxiang);
        ll_yishu = (LinearLayout) findViewById(R.id.ll_yishu);
        iv_chuangyi = (ImageView) findViewById(R.id.iv_chuangyi);
        ll_huodong = (LinearLayout) findViewById(R.id.ll_huodong);
        iv_jiankang = (ImageView) findViewById(R.id.iv_jiankang);

        // First load for the starting date; later loads come only from the prev and next buttons.
        getData(currentDate);
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Sends one diary request for the given yyyy-MM-dd date and fills every section in the
     * callback. A successful response also updates leftDay, which getPreDay uses as its lower
     * bound.
     */
    private void getData(String time) {
        new HttpRequestMethod(mContext, new GetEveryDayLogRequest(userid,
                kidid, schoolid, time, appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        // Status is read before the try so the "-11" branch can inspect it when
                        // isSuccess is false.
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                // Stored on every success so the earliest-day limit follows the
                                // server's latest answer.
                                leftDay = MapUtil.getValueStr(resultMap, "leftDay");
                                // A missing morning entry shows the placeholder pair; otherwise
                                // its createTime and a mood line are shown.
                                Map logmood = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("logmood"));
                                if (logmood == null || "".equals(logmood) || "null".equals(logmood)) {
                                    tvMorningTime.setText("美丽的一天就要开始了~");
                                    tvMorningXinqing.setText("加入幼儿园的快乐之旅吧");
                                } else {
                                    tvMorningTime.setText(MapUtil.getValueStr(logmood, "createTime"));
                                    String mood = MapUtil.getValueStr(logmood, "mood");
                                    // Only mood "1" counts as good; any other value, including
                                    // empty, shows the ordinary mood text.
                                    if ("1".equals(mood)) {
                                        tvMorningXinqing.setText("心情很好");
                                    } else {
                                        tvMorningXinqing.setText("心情一般");
                                    }
                                }
                                // Lunch and nap each use noonStatus, where only "1" gives the good
                                // wording.
                                Map lognoonfan = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("lognoonfan"));
                                if (lognoonfan == null || "".equals(lognoonfan) || "null".equals(lognoonfan)) {
                                    tvNoonWufan.setText("还没有到午餐时间呦~");
                                } else {
                                    String noonStatus = MapUtil.getValueStr(lognoonfan, "noonStatus");
                                    if ("1".equals(noonStatus)) {
                                        tvNoonWufan.setText("午餐进食很好");
                                    } else {
                                        tvNoonWufan.setText("午餐进食一般");
                                    }
                                }
                                Map lognoonxiu = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("lognoonxiu"));
                                if (lognoonxiu == null || "".equals(lognoonxiu) || "null".equals(lognoonxiu)) {
                                    tvNoonWuxiu.setText("还没有到午睡时间呦~");
                                } else {
                                    String noonStatus = MapUtil.getValueStr(lognoonxiu, "noonStatus");
                                    if ("1".equals(noonStatus)) {
                                        tvNoonWuxiu.setText("午休睡眠很好");
                                    } else {
                                        tvNoonWuxiu.setText("午休睡眠一般");
                                    }
                                }
                                List<Map> lognight = MapUtil.getSafeMapWhenInteger((List) resultMap.get("lognight"));
                                if (lognight == null || "".equals(lognight) || "null".equals(lognight) || lognight.size() <= 0) {
                                    tvNightTime.setText("晚上还没有到来呦~");
                                    tvNightHuodong.setText("好好享受白天呦");
                                } else {
                                    // The evening time comes from the first entry only, while the
                                    // activity line uses all entries.
                                    tvNightTime.setText(MapUtil.getValueStr(lognight.get(0), "createTime"));
                                    String activitydetailName = "";
                                    // Activity names are joined with no separator; entries named A
                                    // and B display as AB.
                                    for (int i = 0; i < lognight.size(); i++) {
                                        String indexStr = MapUtil.getValueStr(lognight.get(i), "activitydetailName");
                                        activitydetailName = activitydetailName + indexStr;
                                    }
                                    tvNightHuodong.setText(activitydetailName);
                                }

                                List<Map> kidstarList = MapUtil.getSafeMapWhenInteger((List) resultMap.get("kidstarList"));
                                // All four star rows are hidden first, then each starType from 1
                                // to 4 shows its own row; repeated types just set the same row
                                // visible again, and unknown types show nothing.
                                if (kidstarList.size() > 0) {
                                    // 先隐藏上一天显示的星星
                                    ll_wenming.setVisibility(View.GONE);
                                    ll_fenxiang.setVisibility(View.GONE);
                                    ll_yishu.setVisibility(View.GONE);
                                    ll_huodong.setVisibility(View.GONE);
                                    for (int i = 0; i < kidstarList.size(); i++) {
                                        String starType = MapUtil.getValueStr(kidstarList.get(i), "starType");
                                        if ("1".equals(starType)) {
                                            ll_wenming.setVisibility(View.VISIBLE);
                                        }
                                        if ("2".equals(starType)) {
                                            ll_fenxiang.setVisibility(View.VISIBLE);
                                        }
                                        if ("3".equals(starType)) {
                                            ll_yishu.setVisibility(View.VISIBLE);
                                        }
                                        if ("4".equals(starType)) {
                                            ll_huodong.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    ll_wenming.setVisibility(View.GONE);
                                    ll_fenxiang.setVisibility(View.GONE);
                                    ll_yishu.setVisibility(View.GONE);
                                    ll_huodong.setVisibility(View.GONE);
                                }

                            } else if (("-11").equals(status)) {
                                // Status -11 hands the whole response to the sign-in dialog
                                // instead of showing the failure tip.
                                UIManger.signDialog(mContext, resultMap);
                            } else {
                                Tip.tipshort(mContext, "获取每日日志信息失败");
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response ends in the same failure
                            // tip as a non-success status.
                            e.printStackTrace();
                            Tip.tipshort(mContext, "获取每日日志信息失败");
                        }
                    }
                }).start();
    }

    @Override
    public void onClick(View v) {
        // Both buttons step from publicDay, so each press moves exactly one day from the date
        // currently shown.
        switch (v.getId()) {
            case R.id.btn_prev_day:
                getPreDay(publicDay);
                break;
            case R.id.btn_next_day:
                getNextDay(publicDay);
                break;
        }
    }

    /**
     * 获取前一天
     *
     * @param day
     */
    private void getPreDay(String day) {
        // Steps back only while compareDate reports day greater than leftDay; otherwise the
        // no-earlier-data tip is shown and nothing changes.
        if (DateUtil.compareDate(day, leftDay) > 0) {
            // The birthday moves one day later while the date moves one day earlier, keeping the
            // age text in step with the viewed day.
            birthdayStro = DateUtil.getSpecifiedDayAfter(birthdayStro);
            String ageStr = AgeManager.getAgeStringByBirthday(birthdayStro);
            tvAge.setText(ageStr);
            // currentDate and publicDay move together so the next press starts from the new day.
            currentDate = DateUtil.getSpecifiedDayBefore(day);
            publicDay = currentDate;
            year_c = Integer.parseInt(currentDate.split("-")[0]);
            month_c = Integer.parseInt(currentDate.split("-")[1]);
            day_c = Integer.parseInt(currentDate.split("-")[2]);
            topText.setText(year_c + "年" + month_c + "月" + day_c + "日");
            getData(currentDate);
        } else {
            Tip.tipshort(mContext, "无更早数据");
        }
    }

    /**
     * 获取后一天
     *
     * @param day
     */
    private void getNextDay(String day) {
        // Steps forward only while day is before todayDate, so navigation stops at today, or at
        // the graduation date for a graduate.
        if (DateUtil.compareDate(day, todayDate) < 0) {
            // The mirror of getPreDay: the birthday moves one day earlier as the viewed date moves
            // one day later.
            birthdayStro = DateUtil.getSpecifiedDayBefore(birthdayStro);
            String ageStr = AgeManager.getAgeStringByBirthday(birthdayStro);
            tvAge.setText(ageStr);
            currentDate = DateUtil.getSpecifiedDayAfter(day);
            publicDay = currentDate;
            year_c = Integer.parseInt(currentDate.split("-")[0]);
            month_c = Integer.parseInt(currentDate.split("-")[1]);
            day_c = Integer.parseInt(currentDate.split("-")[2]);
            topText.setText(year_c + "年" + month_c + "月" + day_c + "日");
            getData(currentDate);
        } else {
            // Reached when the shown day already equals todayDate.
            Tip.tipshort(mContext, "还未到达明天");
        }
    }
}
