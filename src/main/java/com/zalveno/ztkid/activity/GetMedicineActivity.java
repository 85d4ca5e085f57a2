/*
 * Shows one child's medication records on a month calendar, with up to five record slots for the
 * chosen day. onCreate reads the stored ids in initData, then initActivity finds the views, builds
 * a CalendarAdapter around today or the graduation date and asks getEverdayInfo for that day, and
 * registerListener wires the five expand toggles. getEverdayInfo sends one request per date; a
 * successful reply fills the slots, the year and month counters, the picture grids and the
 * calendar marks from drugdateList. Calendar taps and the two month buttons feed new dates back
 * into getEverdayInfo, with month moves bounded below by leftDay from the server and above by
 * todayDate. The five inner adapters read the activity's shared picture lists, which each
 * successful reply clears and refills.
 */
package com.zalveno.ztkid.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.CalendarAdapter;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetMedicineRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ChaoGridView;
import com.zalveno.ztkid.view.ParentGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服药
 *
 */
public class GetMedicineActivity extends CommonActivity {

    /**
     * Read-only text views of the five slots: the One fields show drugList element 0, the Two
     * fields element 1, and so on up to the Five fields for element 4. Names, doses, reasons and
     * contents are URL-decoded before display; time and method are shown as received, and the
     * clock falls back to 未设置 when its value is empty.
     */
    private TextView edMedicineNameOne;
    private TextView edMedicineNameTwo;
    private TextView edMedicineNameThree;
    private TextView edMedicineNameFour;
    private TextView edMedicineNameFive;
    private TextView edMedicineDoseOne;
    private TextView edMedicineDoseTwo;
    private TextView edMedicineDoseThree;
    private TextView edMedicineDoseFour;
    private TextView edMedicineDoseFive;
    private TextView edMedicineTimeOne;
    private TextView edMedicineTimeTwo;
    private TextView edMedicineTimeThree;
    private TextView edMedicineTimeFour;
    private TextView edMedicineTimeFive;
    private TextView edMedicineTimeClockOne;
    private TextView edMedicineTimeClockTwo;
    private TextView edMedicineTimeClockThree;
    private TextView edMedicineTimeClockFour;
    private TextView edMedicineTimeClockFive;
    private TextView edMedicineTypeOne;
    private TextView edMedicineTypeTwo;
    private TextView edMedicineTypeThree;
    private TextView edMedicineTypeFour;
    private TextView edMedicineTypeFive;
    private TextView edMedicineReasonOne;
    private TextView edMedicineReasonTwo;
    private TextView edMedicineReasonThree;
    private TextView edMedicineReasonFour;
    private TextView edMedicineReasonFive;
    private TextView edMedicineContentOne;
    private TextView edMedicineContentTwo;
    private TextView edMedicineContentThree;
    private TextView edMedicineContentFour;
    private TextView edMedicineContentFive;

    /**
     * Parent of all five entry slots. It is hidden when the chosen day is absent from drugdateList;
     * a day with more than five entries shows its first five.
     */
    private LinearLayout ll_medicines;

    /**
     * Arrow icons of the five slot headers; registerListener swaps each between icon_more and
     * icon_more_2 together with the matching isExpand flag.
     */
    private ImageView iv_expand_one;
    private ImageView iv_expand_two;
    private ImageView iv_expand_three;
    private ImageView iv_expand_four;
    private ImageView iv_expand_five;

    /**
     * ll_medicine_One to ll_medicine_Five, with a capital letter, are whole slots whose visibility
     * follows the size of drugList, while ll_medicine_one to ll_medicine_five, in lower case, are
     * header rows whose taps open or close rl_medicine_one to rl_medicine_five.
     */
    private LinearLayout ll_medicine_One;
    private LinearLayout ll_medicine_two;
    /**
     * Picture rows of the five slots; a reply shows or hides one of them only when its record
     * carries an Attachments key.
     */
    private RelativeLayout rl_medicine_photo_one;
    private RelativeLayout rl_medicine_photo_two;
    private RelativeLayout rl_medicine_photo_three;
    private RelativeLayout rl_medicine_photo_four;
    private RelativeLayout rl_medicine_photo_five;

    private LinearLayout ll_medicine_one;
    private RelativeLayout rl_medicine_one;
    private TextView tv_medicine_photo_one;
    private TextView tv_medicine_photo_two;

    /**
     * Picture grid and adapter of slot one; a new WonderfulAdapter is set on it by each reply that
     * fills the slot. gridViewTwo to gridViewFive with WonderfulAdapterTwo to WonderfulAdapterFive
     * follow the same pattern for their own slots.
     */
    private ChaoGridView gridViewOne;
    private WonderfulAdapter wonderAdapter;

    private LinearLayout ll_medicine_Two;
    private LinearLayout ll_medicine_three;
    private RelativeLayout rl_medicine_two;
    private RelativeLayout rl_medicine_three;

    private TextView tv_medicine_photo_three;
    private ChaoGridView gridViewTwo;
    private WonderfulAdapterTwo wonderAdapterTwo;

    private LinearLayout ll_medicine_Three;
    private LinearLayout ll_medicine_four;
    private RelativeLayout rl_medicine_four;

    private TextView tv_medicine_photo_four;
    private ChaoGridView gridViewThree;
    private WonderfulAdapterThree wonderAdapterThree;

    private LinearLayout ll_medicine_Four;
    private LinearLayout ll_medicine_five;
    private RelativeLayout rl_medicine_five;

    private TextView tv_medicine_photo_five;
    private ChaoGridView gridViewFour;
    private WonderfulAdapterFour wonderAdapterFour;

    private LinearLayout ll_medicine_Five;

    private ChaoGridView gridViewFive;
    private WonderfulAdapterFive wonderAdapterFive;

    /**
     * Library-wide ImageLoader singleton, used by all five inner adapters together with options.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Expand state of each slot header, starting closed to match the icon_more icon set in
     * initActivity. A new day's reply does not reset these flags, so an opened slot stays open and
     * simply shows the new record's text.
     */
    private boolean isExpandOne = false;
    private boolean isExpandTwo = false;
    private boolean isExpandThree = false;
    private boolean isExpandFour = false;
    private boolean isExpandFive = false;
    /**
     * appType, appKey and timeSpan come from DataRequestManager in initData and go unchanged into
     * every GetMedicineRequest this screen sends.
     */
    private String appType;

    /**
     * Per-child values read from preferences under keys suffixed with the selected tag; userid,
     * kidid, schoolid and mobileSerialNum feed the request, while isGraduation and graduationTime
     * decide the start date.
     */
    private String userid;
    private String kidid;
    private String schoolid;
    private String mobileSerialNum;
    private String isGraduation;
    private String graduationTime;
    private String appKey;
    private String timeSpan;
    //日历
    private CalendarAdapter calV = null;
    /**
     * Calendar grid; each month move sets a freshly built CalendarAdapter on it and stores the
     * same object in calV, so calV is the adapter on screen after every move.
     */
    private ParentGridView gridView = null;
    /**
     * Month header, written by addTextToTopTextView from calV's shown year and month.
     */
    private TextView topText = null;
    private TextView topTexttoday = null;
    /**
     * jumpMonth and jumpYear are static; onCreate sets jumpMonth back to 0, so a new screen opens
     * at the current month. Only jumpMonth changes in this class: minus one per earlier month and
     * plus one per later month, undone when the move is out of range.
     */
    private static  int jumpMonth = 0;      //每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private static  int jumpYear = 0;       //滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
    /**
     * year_c, month_c and day_c are the numbers parsed from currentDate in initActivity; every
     * CalendarAdapter built in this class receives them unchanged, together with jumpMonth and
     * jumpYear.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    /**
     * yyyy-MM-dd text of today, or graduationTime when isGraduation is not "0".
     */
    private String currentDate = "";
    /**
     * Year and month of currentDate as their original text; getNextMonth refuses to move past this
     * month.
     */
    private String todayDate = "";
    /**
     * yyyy-MM trimmed from the reply's leftDay value; empty until the first successful reply.
     * getPreMonth refuses to move to a month before it.
     */
    private String leftDay = "";
    /**
     * Date last sent to getEverdayInfo from initActivity or from a calendar tap.
     */
    private String topDate = "";
    /**
     * Day-of-month text of the last chosen day, starting from the day part of currentDate; the
     * month buttons reuse it to ask for the same day number in the new month.
     */
    private String itemOnClickDay = "";

    /**
     * Dated entries of the last successful reply, each read by its "date" key; null before then.
     * The calendar adapter gets it for its marks, and taps and month moves test a date against it
     * before asking for that day.
     */
    private List<Map> drugdateList;
    /**
     * Per slot, imagelistMap holds one map per picture with the URL under "image" for the adapter,
     * and imgurl holds the same URLs in the same order for the gallery opened on a tap, so one
     * grid position indexes both lists.
     */
    private List<Map> imagelistMapOne = new ArrayList<Map>();
    ArrayList<String> imgurlOne = new ArrayList<String>();
    private List<Map> imagelistMapTwo = new ArrayList<Map>();
    ArrayList<String> imgurlTwo = new ArrayList<String>();
    private List<Map> imagelistMapThree = new ArrayList<Map>();
    ArrayList<String> imgurlThree = new ArrayList<String>();
    private List<Map> imagelistMapFour = new ArrayList<Map>();
    ArrayList<String> imgurlFour = new ArrayList<String>();
    private List<Map> imagelistMapFive = new ArrayList<Map>();
    ArrayList<String> imgurlFive = new ArrayList<String>();
    /**
     * 本月服药天数
     */
    private TextView thisMonth;
    /**
     * Counter texts filled from drugdaysforyear, drugdaysformonth and drugdaysforeverymonthStr of
     * each successful reply.
     */
    private TextView thisYear;
    private TextView medicineMonth;
    /**
     * The order matters: setContentView must come before initActivity's view lookups, initData
     * before initActivity because the start date and the first request use its values, and
     * registerListener after the header rows are found. jumpMonth is reset before initActivity
     * builds the first CalendarAdapter from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpMonth = 0;

        setContentView(R.layout.activity_get_medicine);

        initData();
        initActivity();
        registerListener();
        // Shared by the displayImage calls of all five adapters: default_img covers the loading
        // state, an empty URI and a failed load, and loaded pictures are cached in memory and on
        // disc.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.mipmap.default_img)
                .showImageForEmptyUri(R.mipmap.default_img)
                .showImageOnFail(R.mipmap.default_img).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData();
        // The stored VALUE_TAG, defaulting to 0, is the fallback for VAULE_KID; the resulting tag
        // is appended to each per-child key, so with tag 1 the child id is read under VAULE_KIDID
        // followed by 1.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);

        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        // The serial number key carries no tag suffix, so it is the same for every child.
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        // Both values default to empty strings when absent; initActivity treats anything but "0"
        // in isGraduation as graduated.
        isGraduation = sp.readString(Constants.VAULE_ISGRADUATION + tag, "");
        graduationTime = sp.readString(Constants.VAULE_GRADUATIONTIME + tag, "");
        // A fresh DataRequestManager supplies appType, appKey and timeSpan once per onCreate; they
        // are then reused unchanged for every later request from this screen.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

    }

    /**
     * Finds the views, fixes the start date and the first calendar, then asks for that day.
     * setBackground(Drawable) needs API 16, which the TargetApi annotation declares for this
     * method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_MedicationManagement));
        ll_medicines = (LinearLayout) findViewById(R.id.ll_medicines);
        iv_expand_one = (ImageView) findViewById(R.id.iv_expand_one);
        // Collapsed icon, matching isExpandOne starting false; slots two to five repeat this step
        // below.
        iv_expand_one.setBackground(getResources().getDrawable(R.mipmap.icon_more));
        // Slot one lookups: whole slot, header row, detail body, the seven text fields, the
        // picture row, its label and the picture grid. Slots two to five repeat the same set of
        // ids with their own suffix.
        ll_medicine_One = (LinearLayout) findViewById(R.id.ll_medicine_One);


        ll_medicine_one = (LinearLayout) findViewById(R.id.ll_medicine_one);

        rl_medicine_one = (RelativeLayout) findViewById(R.id.rl_medicine_one);
        edMedicineNameOne = (TextView) findViewById(R.id.ed_medicine_name_one);
        edMedicineDoseOne = (TextView) findViewById(R.id.ed_medicine_dose_one);
        edMedicineTimeOne = (TextView) findViewById(R.id.ed_medicine_time_one);
        edMedicineTimeClockOne = (TextView) findViewById(R.id.ed_medicine_time_clock_one);
        edMedicineTypeOne = (TextView) findViewById(R.id.ed_medicine_type_one);
        edMedicineReasonOne = (TextView) findViewById(R.id.ed_medicine_reason_one);
        edMedicineContentOne = (TextView) findViewById(R.id.ed_medicine_content_one);
        rl_medicine_photo_one = (RelativeLayout) findViewById(R.id.rl_medicine_photo_one);
        tv_medicine_photo_one = (TextView) findViewById(R.id.tv_medicine_photo_one);
        gridViewOne = (ChaoGridView) findViewById(R.id.gv_medicine_photo_one);

        iv_expand_two = (ImageView) findViewById(R.id.iv_expand_two);
        iv_expand_two.setBackground(getResources().getDrawable(R.mipmap.icon_more));
        ll_medicine_Two = (LinearLayout) findViewById(R.id.ll_medicine_Two);


        ll_medicine_two = (LinearLayout) findViewById(R.id.ll_medicine_two);

        rl_medicine_two = (RelativeLayout) findViewById(R.id.rl_medicine_two);
        edMedicineNameTwo = (TextView) findViewById(R.id.ed_medicine_name_two);
        edMedicineDoseTwo = (TextView) findViewById(R.id.ed_medicine_dose_two);
        edMedicineTimeTwo = (TextView) findViewById(R.id.ed_medicine_time_two);
        edMedicineTimeClockTwo = (TextView) findViewById(R.id.ed_medicine_time_clock_two);
        edMedicineTypeTwo = (TextView) findViewById(R.id.ed_medicine_type_two);
        edMedicineReasonTwo = (TextView) findViewById(R.id.ed_medicine_reason_two);
        edMedicineContentTwo = (TextView) findViewById(R.id.ed_medicine_content_two);
        rl_medicine_photo_two = (RelativeLayout) findViewById(R.id.rl_medicine_photo_two);
        tv_medicine_photo_two = (TextView) findViewById(R.id.tv_medicine_photo_two);
        gridViewTwo = (ChaoGridView) findViewById(R.id.gv_medicine_photo_two);

        iv_expand_three = (ImageView) findViewById(R.id.iv_expand_three);
        iv_expand_three.setBackground(getResources().getDrawable(R.mipmap.icon_more));
        ll_medicine_Three = (LinearLayout) findViewById(R.id.ll_medicine_Three);


        ll_medicine_three = (LinearLayout) findViewById(R.id.ll_medicine_three);

        rl_medicine_three = (RelativeLayout) findViewById(R.id.rl_medicine_three);
        edMedicineNameThree = (TextView) findViewById(R.id.ed_medicine_name_three);
        edMedicineDoseThree = (TextView) findViewById(R.id.ed_medicine_dose_three);
        edMedicineTimeThree = (TextView) findViewById(R.id.ed_medicine_time_three);
        edMedicineTimeClockThree = (TextView) findViewById(R.id.ed_medicine_time_clock_three);
        edMedicineTypeThree = (TextView) findViewById(R.id.ed_medicine_type_three);
        edMedicineReasonThree = (TextView) findViewById(R.id.ed_medicine_reason_three);
        edMedicineContentThree = (TextView) findViewById(R.id.ed_medicine_content_three);
        rl_medicine_photo_three = (RelativeLayout) findViewById(R.id.rl_medicine_photo_three);
        tv_medicine_photo_three = (TextView) findViewById(R.id.tv_medicine_photo_three);
        gridViewThree = (ChaoGridView) findViewById(R.id.gv_medicine_photo_three);

        iv_expand_four = (ImageView) findViewById(R.id.iv_expand_four);
        iv_expand_four.setBackground(getResources().getDrawable(R.mipmap.icon_more));
        ll_medicine_Four = (LinearLayout) findViewById(R.id.ll_medicine_Four);


        ll_medicine_four = (LinearLayout) findViewById(R.id.ll_medicine_four);

        rl_medicine_four = (RelativeLayout) findViewById(R.id.rl_medicine_four);
        edMedicineNameFour = (TextView) findViewById(R.id.ed_medicine_name_four);
        edMedicineDoseFour = (TextView) findViewById(R.id.ed_medicine_dose_four);
        edMedicineTimeFour = (TextView) findViewById(R.id.ed_medicine_time_four);
        edMedicineTimeClockFour = (TextView) findViewById(R.id.ed_medicine_time_clock_four);
        edMedicineTypeFour = (TextView) findViewById(R.id.ed_medicine_type_four);
        edMedicineReasonFour = (TextView) findViewById(R.id.ed_medicine_reason_four);
        edMedicineContentFour = (TextView) findViewById(R.id.ed_medicine_content_four);
        rl_medicine_photo_four = (RelativeLayout) findViewById(R.id.rl_medicine_photo_four);
        tv_medicine_photo_four = (TextView) findViewById(R.id.tv_medicine_photo_four);
        gridViewFour = (ChaoGridView) findViewById(R.id.gv_medicine_photo_four);

        iv_expand_five = (ImageView) findViewById(R.id.iv_expand_five);
        iv_expand_five.setBackground(getResources().getDrawable(R.mipmap.icon_more));
        ll_medicine_Five = (LinearLayout) findViewById(R.id.ll_medicine_Five);


        ll_medicine_five = (LinearLayout) findViewById(R.id.ll_medicine_five);

        rl_medicine_five = (RelativeLayout) findViewById(R.id.rl_medicine_five);
        edMedicineNameFive = (TextView) findViewById(R.id.ed_medicine_name_five);
        edMedicineDoseFive = (TextView) findViewById(R.id.ed_medicine_dose_five);
        edMedicineTimeFive = (TextView) findViewById(R.id.ed_medicine_time_five);
        edMedicineTimeClockFive = (TextView) findViewById(R.id.ed_medicine_time_clock_five);
        edMedicineTypeFive = (TextView) findViewById(R.id.ed_medicine_type_five);
        edMedicineReasonFive = (TextView) findViewById(R.id.ed_medicine_reason_five);
        edMedicineContentFive = (TextView) findViewById(R.id.ed_medicine_content_five);
        rl_medicine_photo_five = (RelativeLayout) findViewById(R.id.rl_medicine_photo_five);
        tv_medicine_photo_five = (TextView) findViewById(R.id.tv_medicine_photo_five);
        gridViewFive = (ChaoGridView) findViewById(R.id.gv_medicine_photo_five);
        //点击切换月份
        findViewById(R.id.btn_prev_month).setOnClickListener(this);  //日历主页上月选择
        findViewById(R.id.btn_next_month).setOnClickListener(this);  //日历主页下月选择
        // Taps on day cells go to GrildViewItemOnclick, which reads dates back from calV.
        gridView = (ParentGridView) findViewById(R.id.gridview);
        topText = (TextView) findViewById(R.id.tv_month);
        gridView.setOnItemClickListener(GrildViewItemOnclick);
        // Today's date in yyyy-MM-dd, the shape the splits below index into.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(date);
        // Anything other than "0", including the empty default, switches the start date to
        // graduationTime, which must then also be yyyy-MM-dd because parts 0 to 2 are read below.
        if(!"0".equals(isGraduation)){
            currentDate = graduationTime;
        }
        // The day part is kept as text, so "07" stays "07" in itemOnClickDay while day_c becomes 7
        // through parseInt.
        itemOnClickDay = currentDate.split("-")[2];
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        // todayDate keeps year and month as text, so a month of "05" keeps its leading zero here,
        // unlike month_c which holds 5.
        todayDate = currentDate.split("-")[0] + "-" + currentDate.split("-")[1];
        topDate = currentDate;
        // The first adapter has no drugdateList yet; its marks appear once the reply calls
        // calV.setData.
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c,day_c);
        gridView.setAdapter(calV);
        // The header text comes from calV's shown year and month, so it can only be written after
        // the adapter exists.
        addTextToTopTextView(topText);
        topText = (TextView) findViewById(R.id.tv_month);
        // thisYear, thisMonth and medicineMonth have to be found before the request below is sent,
        // since its reply writes the counters into them.
        thisYear = (TextView) findViewById(R.id.tv_this_year);
        thisMonth = (TextView) findViewById(R.id.tv_this_month);
        medicineMonth = (TextView) findViewById(R.id.tv_medicine_year);

        // Asks for the start day; this reply also supplies leftDay and drugdateList, which the
        // month buttons and calendar taps depend on.
        getEverdayInfo(topDate);
    }

    /**
     * Bumped by each getEverdayInfo call and captured as seq. Example: a tap sends request 3 and a
     * month move then sends request 4; if request 3 answers last, its seq of 3 no longer equals
     * infoSeq 4 and its body is dropped.
     */
    private int infoSeq = 0;

    /**
     * 按天获取服药详情
     */
    private void getEverdayInfo(String date) {
        // Loads the records for one day. From a single response it rebuilds the five entry slots,
        // the year, month and per-month counters, and the calendar marks. date is passed to
        // GetMedicineRequest unchanged, in the yyyy-MM-dd shape the callers build. When calls
        // overlap, only the reply to the latest one is applied.
        final int seq = ++infoSeq;
        // The request carries the stored ids, appType, the date, appKey, timeSpan and the serial
        // number; start() sends it and isdone receives the reply body as a string.
        new HttpRequestMethod(mContext, new GetMedicineRequest(userid, kidid, schoolid, appType, date, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                if (seq != infoSeq) {
                    return;
                }
                // The JSON body becomes a raw Map; status is read before the success check so the
                // -11 branch can use it.
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(resultMap, "status");
                // Any exception inside, such as a missing counter key, a leftDay without a dash or
                // a record not shaped as expected, is printed and ends the handling of this reply,
                // leaving the rest of the screen as it was.
                try {
                    if (Apn.isSuccess(resultMap)) {
                        // leftDay is trimmed to its first two dash parts, so a reply value in
                        // yyyy-MM-dd becomes yyyy-MM, the form getPreMonth compares against.
                        leftDay = MapUtil.getValueStr(resultMap, "leftDay");
                        leftDay = leftDay.split("-")[0] + "-" + leftDay.split("-")[1];

                        // These three values are read with toString, so a missing key throws here
                        // and the outer catch then skips the slots and the calendar marks.
                        String thisyear = resultMap.get("drugdaysforyear").toString();
                        String thismonth = resultMap.get("drugdaysformonth").toString();
                        String medicinemonth = resultMap.get("drugdaysforeverymonthStr").toString();
                        // The counts are placed into fixed text; a monthly count of 3 shows as
                        // 本月服药3天.
                        thisMonth.setText("本月服药" + thismonth + "天");
                        thisYear.setText("今年服药" + thisyear + "天");
                        medicineMonth.setText(medicinemonth + "");

                        // drugList holds the day's records in display order; element i goes to
                        // slot i+1.
                        List<Map> drugList = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("drugList"));
                        // Clearing all ten picture lists first matters because they are fields
                        // reused across replies and read by the adapters; without it the URLs of
                        // an earlier day would stay in the grids and in the gallery lists.
                        imgurlOne.clear();
                        imagelistMapOne.clear();
                        imgurlTwo.clear();
                        imagelistMapTwo.clear();
                        imgurlThree.clear();
                        imagelistMapThree.clear();
                        imgurlFour.clear();
                        imagelistMapFour.clear();
                        imgurlFive.clear();
                        imagelistMapFive.clear();
                        // An empty drugList skips this whole block, so ll_medicines and the slots
                        // keep the visibility and text of the previous reply, while the picture
                        // lists above are already empty.
                        if (drugList.size() > 0) {
                            ll_medicines.setVisibility(View.VISIBLE);
                            // The branches for sizes 1, 2, 3, 4 and 5 or more repeat the same
                            // per-record steps for as many slots as there are records and hide the
                            // unused slots; they differ only in how many slots are filled.
                            if (drugList.size() == 1) {

                                // Slot one is made visible before its fields are filled.
                                ll_medicine_One.setVisibility(View.VISIBLE);
                                String nameone = MapUtil.getValueStr(drugList.get(0), "drugName");
                                try {
                                    // A percent sign not followed by two hex digits is first
                                    // rewritten as %25, so URLDecoder does not reject it: "50%"
                                    // becomes "50%25" and decodes back to "50%", while "a%20b"
                                    // decodes to "a b". A plus sign also decodes to a space.
                                    nameone = URLDecoder.decode(nameone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameOne.setText(nameone);
                                String doseone = MapUtil.getValueStr(drugList.get(0), "drugAmount");
                                try {
                                    doseone = URLDecoder.decode(doseone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseOne.setText(doseone);
                                // drugTime and drugMethod are shown as received, without decoding.
                                edMedicineTimeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTime"));
                                String drugTimeDetailOne = MapUtil.getValueStr(drugList.get(0), "drugTimeDetail");
                                // An empty drugTimeDetail shows 未设置 instead of a blank clock
                                // field.
                                if (!drugTimeDetailOne.equals("") && !drugTimeDetailOne.isEmpty()) {
                                    edMedicineTimeClockOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockOne.setText("未设置");
                                }
                                edMedicineTypeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugMethod"));
                                String reasonone = MapUtil.getValueStr(drugList.get(0), "drugReason");
                                // The reason and content decodes of slot one have no local catch;
                                // an UnsupportedEncodingException from them reaches the outer
                                // catch and ends the handling of the reply.
                                reasonone = URLDecoder.decode(reasonone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineReasonOne.setText(reasonone);
                                String contenone = MapUtil.getValueStr(drugList.get(0), "drugContent");
                                contenone = URLDecoder.decode(contenone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineContentOne.setText(contenone);

                                // Without an "Attachments" key, neither the photo row nor its
                                // label is touched, so both keep the visibility an earlier day
                                // left. An empty list hides the photo row and its label, and a
                                // non-empty one shows both. Each element must be a map; its
                                // "attachmentUrl" goes into both lists in the same order.
                                if (drugList.get(0).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(0).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_one.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlOne.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapOne.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_one.setVisibility(View.GONE);
                                    }
                                }

                                // setGridView picks the column count from the picture count; with
                                // 0 pictures it changes nothing, so the grid keeps the settings of
                                // an earlier day.
                                setGridView(gridViewOne,imagelistMapOne.size());
                                // A new adapter on each reply reads imagelistMapOne, which was
                                // just cleared and refilled above.
                                wonderAdapter = new WonderfulAdapter(GetMedicineActivity.this);
                                wonderAdapter.setData(imagelistMapOne);
                                gridViewOne.setAdapter(wonderAdapter);
                                gridViewOne.setFocusable(false);
                                gridViewOne.setFocusableInTouchMode(false);
                                // With one record the other four slots are hidden; their text from
                                // an earlier day stays in the views but is not seen.
                                ll_medicine_Two.setVisibility(View.GONE);
                                ll_medicine_Three.setVisibility(View.GONE);
                                ll_medicine_Four.setVisibility(View.GONE);
                                ll_medicine_Five.setVisibility(View.GONE);
                            } else if (drugList.size() == 2) {
                                // Two records: slot one is filled with the same steps as in the
                                // single-record case, then slot two from element 1.
                                ll_medicine_One.setVisibility(View.VISIBLE);
                                String nameone = MapUtil.getValueStr(drugList.get(0), "drugName");
                                try {
                                    nameone = URLDecoder.decode(nameone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameOne.setText(nameone);
                                String doseone = MapUtil.getValueStr(drugList.get(0), "drugAmount");
                                try {
                                    doseone = URLDecoder.decode(doseone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseOne.setText(doseone);
                                edMedicineTimeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTime"));
                                String drugTimeDetailOne = MapUtil.getValueStr(drugList.get(0), "drugTimeDetail");
                                if (!drugTimeDetailOne.equals("") && !drugTimeDetailOne.isEmpty()) {
                                    edMedicineTimeClockOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockOne.setText("未设置");
                                }
                                edMedicineTypeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugMethod"));
                                String reasonone = MapUtil.getValueStr(drugList.get(0), "drugReason");
                                reasonone = URLDecoder.decode(reasonone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineReasonOne.setText(reasonone);
                                String contenone = MapUtil.getValueStr(drugList.get(0), "drugContent");
                                contenone = URLDecoder.decode(contenone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineContentOne.setText(contenone);

                                if (drugList.get(0).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(0).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_one.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlOne.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapOne.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_one.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewOne,imagelistMapOne.size());
                                wonderAdapter = new WonderfulAdapter(GetMedicineActivity.this);
                                wonderAdapter.setData(imagelistMapOne);
                                gridViewOne.setAdapter(wonderAdapter);
                                gridViewOne.setFocusable(false);
                                gridViewOne.setFocusableInTouchMode(false);

                                // Slot two follows slot one's steps but decodes its reason and
                                // content inside local try blocks.
                                ll_medicine_Two.setVisibility(View.VISIBLE);
                                String nametwo = MapUtil.getValueStr(drugList.get(1), "drugName");
                                try {
                                    nametwo = URLDecoder.decode(nametwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameTwo.setText(nametwo);
                                String dosetwo = MapUtil.getValueStr(drugList.get(1), "drugAmount");
                                try {
                                    dosetwo = URLDecoder.decode(dosetwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseTwo.setText(dosetwo);
                                edMedicineTimeTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugTime"));
                                String drugTimeDetailTwo = MapUtil.getValueStr(drugList.get(1), "drugTimeDetail");
                                if (!drugTimeDetailTwo.equals("") && !drugTimeDetailTwo.isEmpty()) {
                                    edMedicineTimeClockTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockTwo.setText("未设置");
                                }
                                edMedicineTypeTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugMethod"));
                                String reasontwo = MapUtil.getValueStr(drugList.get(1), "drugReason");
                                try {
                                    reasontwo = URLDecoder.decode(reasontwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonTwo.setText(reasontwo);
                                String contwo = MapUtil.getValueStr(drugList.get(1), "drugContent");
                                try {
                                    contwo = URLDecoder.decode(contwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentTwo.setText(contwo);

                                // Slot two's pictures go to imgurlTwo and imagelistMapTwo, in the
                                // same order, when its record has an Attachments key.
                                if (drugList.get(1).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(1).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_two.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlTwo.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapTwo.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_two.setVisibility(View.GONE);
                                    }
                                }

                                // Slot two's grid and adapter repeat slot one's steps with
                                // imagelistMapTwo.
                                setGridView(gridViewTwo,imagelistMapTwo.size());
                                wonderAdapterTwo = new WonderfulAdapterTwo(GetMedicineActivity.this);
                                wonderAdapterTwo.setData(imagelistMapTwo);
                                gridViewTwo.setAdapter(wonderAdapterTwo);
                                gridViewTwo.setFocusable(false);
                                gridViewTwo.setFocusableInTouchMode(false);

                                // Slots three to five are hidden for a two-record day.
                                ll_medicine_Three.setVisibility(View.GONE);
                                ll_medicine_Four.setVisibility(View.GONE);
                                ll_medicine_Five.setVisibility(View.GONE);
                            } else if (drugList.size() == 3) {
                                // Three records fill slots one to three and hide slots four and
                                // five.
                                ll_medicine_One.setVisibility(View.VISIBLE);
                                String nameone = MapUtil.getValueStr(drugList.get(0), "drugName");
                                try {
                                    nameone = URLDecoder.decode(nameone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameOne.setText(nameone);
                                String doseone = MapUtil.getValueStr(drugList.get(0), "drugAmount");
                                try {
                                    doseone = URLDecoder.decode(doseone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseOne.setText(doseone);
                                edMedicineTimeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTime"));
                                String drugTimeDetailOne = MapUtil.getValueStr(drugList.get(0), "drugTimeDetail");
                                if (!drugTimeDetailOne.equals("") && !drugTimeDetailOne.isEmpty()) {
                                    edMedicineTimeClockOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockOne.setText("未设置");
                                }
                                edMedicineTypeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugMethod"));
                                String reasonone = MapUtil.getValueStr(drugList.get(0), "drugReason");
                                reasonone = URLDecoder.decode(reasonone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineReasonOne.setText(reasonone);
                                String contenone = MapUtil.getValueStr(drugList.get(0), "drugContent");
                                contenone = URLDecoder.decode(contenone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineContentOne.setText(contenone);

                                if (drugList.get(0).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(0).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_one.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlOne.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapOne.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_one.setVisibility(View.GONE);
                                    }
                                }

                                // Same grid setup for slot one as in the smaller branches; the
                                // column count depends on this record's pictures, not on the
                                // number of records.
                                setGridView(gridViewOne,imagelistMapOne.size());
                                wonderAdapter = new WonderfulAdapter(GetMedicineActivity.this);
                                wonderAdapter.setData(imagelistMapOne);
                                gridViewOne.setAdapter(wonderAdapter);
                                gridViewOne.setFocusable(false);
                                gridViewOne.setFocusableInTouchMode(false);

                                ll_medicine_Two.setVisibility(View.VISIBLE);
                                String nametwo = MapUtil.getValueStr(drugList.get(1), "drugName");
                                try {
                                    nametwo = URLDecoder.decode(nametwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameTwo.setText(nametwo);
                                String dosetwo = MapUtil.getValueStr(drugList.get(1), "drugAmount");
                                try {
                                    dosetwo = URLDecoder.decode(dosetwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseTwo.setText(dosetwo);
                                edMedicineTimeTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugTime"));
                                String drugTimeDetailTwo = MapUtil.getValueStr(drugList.get(1), "drugTimeDetail");
                                if (!drugTimeDetailTwo.equals("") && !drugTimeDetailTwo.isEmpty()) {
                                    edMedicineTimeClockTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockTwo.setText("未设置");
                                }
                                edMedicineTypeTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugMethod"));
                                String reasontwo = MapUtil.getValueStr(drugList.get(1), "drugReason");
                                try {
                                    reasontwo = URLDecoder.decode(reasontwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonTwo.setText(reasontwo);
                                String contwo = MapUtil.getValueStr(drugList.get(1), "drugContent");
                                try {
                                    contwo = URLDecoder.decode(contwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentTwo.setText(contwo);

                                if (drugList.get(1).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(1).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_two.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlTwo.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapTwo.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_two.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewTwo,imagelistMapTwo.size());
                                wonderAdapterTwo = new WonderfulAdapterTwo(GetMedicineActivity.this);
                                wonderAdapterTwo.setData(imagelistMapTwo);
                                gridViewTwo.setAdapter(wonderAdapterTwo);
                                gridViewTwo.setFocusable(false);
                                gridViewTwo.setFocusableInTouchMode(false);

                                // Slot three reads element 2; its pictures go to imgurlThree and
                                // imagelistMapThree.
                                ll_medicine_Three.setVisibility(View.VISIBLE);
                                String nametree = MapUtil.getValueStr(drugList.get(2), "drugName");
                                try {
                                    nametree = URLDecoder.decode(nametree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameThree.setText(nametree);
                                String dosetree = MapUtil.getValueStr(drugList.get(2), "drugAmount");
                                try {
                                    dosetree = URLDecoder.decode(dosetree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseThree.setText(dosetree);
                                edMedicineTimeThree.setText(MapUtil.getValueStr(drugList.get(2), "drugTime"));
                                String drugTimeDetailThree = MapUtil.getValueStr(drugList.get(2), "drugTimeDetail");
                                if (!drugTimeDetailThree.equals("") && !drugTimeDetailThree.isEmpty()) {
                                    edMedicineTimeClockThree.setText(MapUtil.getValueStr(drugList.get(2), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockThree.setText("未设置");
                                }
                                edMedicineTypeThree.setText(MapUtil.getValueStr(drugList.get(2), "drugMethod"));
                                String reasontree = MapUtil.getValueStr(drugList.get(2), "drugReason");
                                try {
                                    reasontree = URLDecoder.decode(reasontree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonThree.setText(reasontree);
                                String contree = MapUtil.getValueStr(drugList.get(2), "drugContent");
                                try {
                                    contree = URLDecoder.decode(contree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentThree.setText(contree);

                                if (drugList.get(2).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(2).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_three.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlThree.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapThree.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_three.setVisibility(View.GONE);
                                    }
                                }

                                // Slot three's grid uses WonderfulAdapterThree over
                                // imagelistMapThree.
                                setGridView(gridViewThree,imagelistMapThree.size());
                                wonderAdapterThree = new WonderfulAdapterThree(GetMedicineActivity.this);
                                wonderAdapterThree.setData(imagelistMapThree);
                                gridViewThree.setAdapter(wonderAdapterThree);
                                gridViewThree.setFocusable(false);
                                gridViewThree.setFocusableInTouchMode(false);

                                ll_medicine_Four.setVisibility(View.GONE);
                                ll_medicine_Five.setVisibility(View.GONE);
                            } else if (drugList.size() == 4) {
                                // Four records fill slots one to four and hide slot five.
                                ll_medicine_One.setVisibility(View.VISIBLE);
                                String nameone = MapUtil.getValueStr(drugList.get(0), "drugName");
                                try {
                                    nameone = URLDecoder.decode(nameone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameOne.setText(nameone);
                                String doseone = MapUtil.getValueStr(drugList.get(0), "drugAmount");
                                try {
                                    doseone = URLDecoder.decode(doseone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseOne.setText(doseone);
                                edMedicineTimeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTime"));
                                String drugTimeDetailOne = MapUtil.getValueStr(drugList.get(0), "drugTimeDetail");
                                if (!drugTimeDetailOne.equals("") && !drugTimeDetailOne.isEmpty()) {
                                    edMedicineTimeClockOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockOne.setText("未设置");
                                }
                                edMedicineTypeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugMethod"));
                                String reasonone = MapUtil.getValueStr(drugList.get(0), "drugReason");
                                reasonone = URLDecoder.decode(reasonone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineReasonOne.setText(reasonone);
                                String contenone = MapUtil.getValueStr(drugList.get(0), "drugContent");
                                contenone = URLDecoder.decode(contenone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineContentOne.setText(contenone);

                                if (drugList.get(0).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(0).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_one.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlOne.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapOne.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_one.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewOne,imagelistMapOne.size());
                                wonderAdapter = new WonderfulAdapter(GetMedicineActivity.this);
                                wonderAdapter.setData(imagelistMapOne);
                                gridViewOne.setAdapter(wonderAdapter);
                                gridViewOne.setFocusable(false);
                                gridViewOne.setFocusableInTouchMode(false);

                                ll_medicine_Two.setVisibility(View.VISIBLE);
                                String nametwo = MapUtil.getValueStr(drugList.get(1), "drugName");
                                try {
                                    nametwo = URLDecoder.decode(nametwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameTwo.setText(nametwo);
                                String dosetwo = MapUtil.getValueStr(drugList.get(1), "drugAmount");
                                try {
                                    dosetwo = URLDecoder.decode(dosetwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseTwo.setText(dosetwo);
                                edMedicineTimeTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugTime"));
                                String drugTimeDetailTwo = MapUtil.getValueStr(drugList.get(1), "drugTimeDetail");
                                if (!drugTimeDetailTwo.equals("") && !drugTimeDetailTwo.isEmpty()) {
                                    edMedicineTimeClockTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockTwo.setText("未设置");
                                }
                                edMedicineTypeTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugMethod"));
                                String reasontwo = MapUtil.getValueStr(drugList.get(1), "drugReason");
                                try {
                                    reasontwo = URLDecoder.decode(reasontwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonTwo.setText(reasontwo);
                                String contwo = MapUtil.getValueStr(drugList.get(1), "drugContent");
                                try {
                                    contwo = URLDecoder.decode(contwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentTwo.setText(contwo);

                                if (drugList.get(1).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(1).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_two.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlTwo.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapTwo.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_two.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewTwo,imagelistMapTwo.size());
                                wonderAdapterTwo = new WonderfulAdapterTwo(GetMedicineActivity.this);
                                wonderAdapterTwo.setData(imagelistMapTwo);
                                gridViewTwo.setAdapter(wonderAdapterTwo);
                                gridViewTwo.setFocusable(false);
                                gridViewTwo.setFocusableInTouchMode(false);

                                ll_medicine_Three.setVisibility(View.VISIBLE);
                                String nametree = MapUtil.getValueStr(drugList.get(2), "drugName");
                                try {
                                    nametree = URLDecoder.decode(nametree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameThree.setText(nametree);
                                String dosetree = MapUtil.getValueStr(drugList.get(2), "drugAmount");
                                try {
                                    dosetree = URLDecoder.decode(dosetree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseThree.setText(dosetree);
                                edMedicineTimeThree.setText(MapUtil.getValueStr(drugList.get(2), "drugTime"));
                                String drugTimeDetailThree = MapUtil.getValueStr(drugList.get(2), "drugTimeDetail");
                                if (!drugTimeDetailThree.equals("") && !drugTimeDetailThree.isEmpty()) {
                                    edMedicineTimeClockThree.setText(MapUtil.getValueStr(drugList.get(2), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockThree.setText("未设置");
                                }
                                edMedicineTypeThree.setText(MapUtil.getValueStr(drugList.get(2), "drugMethod"));
                                String reasontree = MapUtil.getValueStr(drugList.get(2), "drugReason");
                                try {
                                    reasontree = URLDecoder.decode(reasontree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonThree.setText(reasontree);
                                String contree = MapUtil.getValueStr(drugList.get(2), "drugContent");
                                try {
                                    contree = URLDecoder.decode(contree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentThree.setText(contree);

                                if (drugList.get(2).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(2).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_three.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlThree.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapThree.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_three.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewThree,imagelistMapThree.size());
                                wonderAdapterThree = new WonderfulAdapterThree(GetMedicineActivity.this);
                                wonderAdapterThree.setData(imagelistMapThree);
                                gridViewThree.setAdapter(wonderAdapterThree);
                                gridViewThree.setFocusable(false);
                                gridViewThree.setFocusableInTouchMode(false);

                                // Slot four reads element 3; its pictures go to imgurlFour and
                                // imagelistMapFour.
                                ll_medicine_Four.setVisibility(View.VISIBLE);
                                String namefour = MapUtil.getValueStr(drugList.get(3), "drugName");
                                try {
                                    namefour = URLDecoder.decode(namefour.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameFour.setText(namefour);
                                String dosefour = MapUtil.getValueStr(drugList.get(3), "drugAmount");
                                try {
                                    dosefour = URLDecoder.decode(dosefour.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseFour.setText(dosefour);
                                edMedicineTimeFour.setText(MapUtil.getValueStr(drugList.get(3), "drugTime"));
                                String drugTimeDetailFour = MapUtil.getValueStr(drugList.get(3), "drugTimeDetail");
                                if (!drugTimeDetailFour.equals("") && !drugTimeDetailFour.isEmpty()) {
                                    edMedicineTimeClockFour.setText(MapUtil.getValueStr(drugList.get(3), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockFour.setText("未设置");
                                }
                                edMedicineTypeFour.setText(MapUtil.getValueStr(drugList.get(3), "drugMethod"));
                                String reasonfour = MapUtil.getValueStr(drugList.get(3), "drugReason");
                                try {
                                    reasonfour = URLDecoder.decode(reasonfour.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonFour.setText(reasonfour);
                                String confour = MapUtil.getValueStr(drugList.get(3), "drugContent");
                                try {
                                    confour = URLDecoder.decode(confour.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentFour.setText(confour);

                                if (drugList.get(3).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(3).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_four.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlFour.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapFour.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_four.setVisibility(View.GONE);
                                    }
                                }

                                // Slot four's grid uses WonderfulAdapterFour over
                                // imagelistMapFour.
                                setGridView(gridViewFour,imagelistMapFour.size());
                                wonderAdapterFour = new WonderfulAdapterFour(GetMedicineActivity.this);
                                wonderAdapterFour.setData(imagelistMapFour);
                                gridViewFour.setAdapter(wonderAdapterFour);
                                gridViewFour.setFocusable(false);
                                gridViewFour.setFocusableInTouchMode(false);

                                ll_medicine_Five.setVisibility(View.GONE);
                            } else if (drugList.size() >= 5) {
                                // No slot is hidden in this branch, since all five are filled from
                                // elements 0 to 4.
                                ll_medicine_One.setVisibility(View.VISIBLE);
                                String nameone = MapUtil.getValueStr(drugList.get(0), "drugName");
                                try {
                                    nameone = URLDecoder.decode(nameone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameOne.setText(nameone);
                                String doseone = MapUtil.getValueStr(drugList.get(0), "drugAmount");
                                try {
                                    doseone = URLDecoder.decode(doseone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseOne.setText(doseone);
                                edMedicineTimeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTime"));
                                String drugTimeDetailOne = MapUtil.getValueStr(drugList.get(0), "drugTimeDetail");
                                if (!drugTimeDetailOne.equals("") && !drugTimeDetailOne.isEmpty()) {
                                    edMedicineTimeClockOne.setText(MapUtil.getValueStr(drugList.get(0), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockOne.setText("未设置");
                                }
                                edMedicineTypeOne.setText(MapUtil.getValueStr(drugList.get(0), "drugMethod"));
                                String reasonone = MapUtil.getValueStr(drugList.get(0), "drugReason");
                                reasonone = URLDecoder.decode(reasonone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineReasonOne.setText(reasonone);
                                String contenone = MapUtil.getValueStr(drugList.get(0), "drugContent");
                                contenone = URLDecoder.decode(contenone.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                edMedicineContentOne.setText(contenone);

                                if (drugList.get(0).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(0).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_one.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlOne.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapOne.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_one.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewOne,imagelistMapOne.size());
                                wonderAdapter = new WonderfulAdapter(GetMedicineActivity.this);
                                wonderAdapter.setData(imagelistMapOne);
                                gridViewOne.setAdapter(wonderAdapter);
                                gridViewOne.setFocusable(false);
                                gridViewOne.setFocusableInTouchMode(false);

                                ll_medicine_Two.setVisibility(View.VISIBLE);
                                String nametwo = MapUtil.getValueStr(drugList.get(1), "drugName");
                                try {
                                    nametwo = URLDecoder.decode(nametwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameTwo.setText(nametwo);
                                String dosetwo = MapUtil.getValueStr(drugList.get(1), "drugAmount");
                                try {
                                    dosetwo = URLDecoder.decode(dosetwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseTwo.setText(dosetwo);
                                edMedicineTimeTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugTime"));
                                String drugTimeDetailTwo = MapUtil.getValueStr(drugList.get(1), "drugTimeDetail");
                                if (!drugTimeDetailTwo.equals("") && !drugTimeDetailTwo.isEmpty()) {
                                    edMedicineTimeClockTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockTwo.setText("未设置");
                                }
                                edMedicineTypeTwo.setText(MapUtil.getValueStr(drugList.get(1), "drugMethod"));
                                String reasontwo = MapUtil.getValueStr(drugList.get(1), "drugReason");
                                try {
                                    reasontwo = URLDecoder.decode(reasontwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonTwo.setText(reasontwo);
                                String contwo = MapUtil.getValueStr(drugList.get(1), "drugContent");
                                try {
                                    contwo = URLDecoder.decode(contwo.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentTwo.setText(contwo);

                                if (drugList.get(1).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(1).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_two.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlTwo.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapTwo.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_two.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewTwo,imagelistMapTwo.size());
                                wonderAdapterTwo = new WonderfulAdapterTwo(GetMedicineActivity.this);
                                wonderAdapterTwo.setData(imagelistMapTwo);
                                gridViewTwo.setAdapter(wonderAdapterTwo);
                                gridViewTwo.setFocusable(false);
                                gridViewTwo.setFocusableInTouchMode(false);

                                ll_medicine_Three.setVisibility(View.VISIBLE);
                                String nametree = MapUtil.getValueStr(drugList.get(2), "drugName");
                                try {
                                    nametree = URLDecoder.decode(nametree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameThree.setText(nametree);
                                String dosetree = MapUtil.getValueStr(drugList.get(2), "drugAmount");
                                try {
                                    dosetree = URLDecoder.decode(dosetree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseThree.setText(dosetree);
                                edMedicineTimeThree.setText(MapUtil.getValueStr(drugList.get(2), "drugTime"));
                                String drugTimeDetailThree = MapUtil.getValueStr(drugList.get(2), "drugTimeDetail");
                                if (!drugTimeDetailThree.equals("") && !drugTimeDetailThree.isEmpty()) {
                                    edMedicineTimeClockThree.setText(MapUtil.getValueStr(drugList.get(2), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockThree.setText("未设置");
                                }
                                edMedicineTypeThree.setText(MapUtil.getValueStr(drugList.get(2), "drugMethod"));
                                String reasontree = MapUtil.getValueStr(drugList.get(2), "drugReason");
                                try {
                                    reasontree = URLDecoder.decode(reasontree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonThree.setText(reasontree);
                                String contree = MapUtil.getValueStr(drugList.get(2), "drugContent");
                                try {
                                    contree = URLDecoder.decode(contree.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentThree.setText(contree);

                                if (drugList.get(2).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(2).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_three.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlThree.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapThree.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_three.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewThree,imagelistMapThree.size());
                                wonderAdapterThree = new WonderfulAdapterThree(GetMedicineActivity.this);
                                wonderAdapterThree.setData(imagelistMapThree);
                                gridViewThree.setAdapter(wonderAdapterThree);
                                gridViewThree.setFocusable(false);
                                gridViewThree.setFocusableInTouchMode(false);

                                ll_medicine_Four.setVisibility(View.VISIBLE);
                                String namefour = MapUtil.getValueStr(drugList.get(3), "drugName");
                                try {
                                    namefour = URLDecoder.decode(namefour.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameFour.setText(namefour);
                                String dosefour = MapUtil.getValueStr(drugList.get(3), "drugAmount");
                                try {
                                    dosefour = URLDecoder.decode(dosefour.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseFour.setText(dosefour);
                                edMedicineTimeFour.setText(MapUtil.getValueStr(drugList.get(3), "drugTime"));
                                String drugTimeDetailFour = MapUtil.getValueStr(drugList.get(3), "drugTimeDetail");
                                if (!drugTimeDetailFour.equals("") && !drugTimeDetailFour.isEmpty()) {
                                    edMedicineTimeClockFour.setText(MapUtil.getValueStr(drugList.get(3), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockFour.setText("未设置");
                                }
                                edMedicineTypeFour.setText(MapUtil.getValueStr(drugList.get(3), "drugMethod"));
                                String reasonfour = MapUtil.getValueStr(drugList.get(3), "drugReason");
                                try {
                                    reasonfour = URLDecoder.decode(reasonfour.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonFour.setText(reasonfour);
                                String confour = MapUtil.getValueStr(drugList.get(3), "drugContent");
                                try {
                                    confour = URLDecoder.decode(confour.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentFour.setText(confour);

                                if (drugList.get(3).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(3).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_four.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlFour.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapFour.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_four.setVisibility(View.GONE);
                                    }
                                }

                                setGridView(gridViewFour,imagelistMapFour.size());
                                wonderAdapterFour = new WonderfulAdapterFour(GetMedicineActivity.this);
                                wonderAdapterFour.setData(imagelistMapFour);
                                gridViewFour.setAdapter(wonderAdapterFour);
                                gridViewFour.setFocusable(false);
                                gridViewFour.setFocusableInTouchMode(false);

                                // Slot five reads element 4, the last record that gets a slot.
                                ll_medicine_Five.setVisibility(View.VISIBLE);
                                String namefive = MapUtil.getValueStr(drugList.get(4), "drugName");
                                try {
                                    namefive = URLDecoder.decode(namefive.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineNameFive.setText(namefive);
                                String dosefive = MapUtil.getValueStr(drugList.get(4), "drugAmount");
                                try {
                                    dosefive = URLDecoder.decode(dosefive.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineDoseFive.setText(dosefive);
                                edMedicineTimeFive.setText(MapUtil.getValueStr(drugList.get(4), "drugTime"));
                                String drugTimeDetailFive = MapUtil.getValueStr(drugList.get(4), "drugTimeDetail");
                                if (!drugTimeDetailFive.equals("") && !drugTimeDetailFive.isEmpty()) {
                                    edMedicineTimeClockFive.setText(MapUtil.getValueStr(drugList.get(4), "drugTimeDetail"));
                                } else {
                                    edMedicineTimeClockFive.setText("未设置");
                                }
                                edMedicineTypeFive.setText(MapUtil.getValueStr(drugList.get(4), "drugMethod"));
                                String reasonive = MapUtil.getValueStr(drugList.get(4), "drugReason");
                                try {
                                    reasonive = URLDecoder.decode(reasonive.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineReasonFive.setText(reasonive);
                                String contfive = MapUtil.getValueStr(drugList.get(4), "drugContent");
                                try {
                                    contfive = URLDecoder.decode(contfive.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                edMedicineContentFive.setText(contfive);

                                if (drugList.get(4).containsKey("Attachments")) {
                                    List<Map> gallery = (List<Map>) drugList.get(4).get("Attachments");
                                    if (gallery.size() > 0) {
                                        rl_medicine_photo_five.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < gallery.size(); i++) {
                                            Map map = new HashMap();
                                            map.put("image", MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imgurlFive.add(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                            imagelistMapFive.add(map);
                                        }
                                    } else {
                                        rl_medicine_photo_five.setVisibility(View.GONE);
                                    }
                                }

                                // Slot five's grid uses WonderfulAdapterFive over
                                // imagelistMapFive.
                                setGridView(gridViewFive,imagelistMapFive.size());
                                wonderAdapterFive = new WonderfulAdapterFive(GetMedicineActivity.this);
                                wonderAdapterFive.setData(imagelistMapFive);
                                gridViewFive.setAdapter(wonderAdapterFive);
                                gridViewFive.setFocusable(false);
                                gridViewFive.setFocusableInTouchMode(false);
                            } else {
                                ll_medicines.setVisibility(View.GONE);
                            }
                        }
                        // The calendar marks come from this reply's drugdateList and go to
                        // whatever adapter calV holds now, so a month move made while the request
                        // was pending gets them. This runs even for an empty drugList, but not
                        // when an earlier step threw.
                        drugdateList = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("drugdateList"));
                        calV.setData(drugdateList);
                        calV.notifyDataSetChanged();

                    } else if ("-11".equals(status)) {
                        // Status -11 passes the whole map to UIManger.signDialog; other failure
                        // statuses change nothing on screen.
                        UIManger.signDialog(mContext, resultMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Wires the five header rows. Each tap flips that slot's flag, shows or hides its detail body
     * and swaps the arrow icon, independently of the other slots and of day changes.
     */
    private void registerListener() {
        ll_medicine_one.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View arg0) {
                // Since the flag starts false, the first tap opens the body whatever visibility
                // the layout gave it.
                if (!isExpandOne) {
                    isExpandOne = true;
                    rl_medicine_one.setVisibility(View.VISIBLE);
                    iv_expand_one.setBackground(getResources().getDrawable(R.mipmap.icon_more_2));
                } else {
                    isExpandOne = false;
                    rl_medicine_one.setVisibility(View.GONE);
                    iv_expand_one.setBackground(getResources().getDrawable(R.mipmap.icon_more));
                }
            }
        });

        // Same toggle for slot two, using isExpandTwo, rl_medicine_two and iv_expand_two.
        ll_medicine_two.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View arg0) {
                if (!isExpandTwo) {
                    isExpandTwo = true;
                    rl_medicine_two.setVisibility(View.VISIBLE);
                    iv_expand_two.setBackground(getResources().getDrawable(R.mipmap.icon_more_2));
                } else {
                    isExpandTwo = false;
                    rl_medicine_two.setVisibility(View.GONE);
                    iv_expand_two.setBackground(getResources().getDrawable(R.mipmap.icon_more));
                }

            }
        });

        // Same toggle for slot three, using isExpandThree, rl_medicine_three and iv_expand_three.
        ll_medicine_three.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View arg0) {
                if (!isExpandThree) {
                    isExpandThree = true;
                    rl_medicine_three.setVisibility(View.VISIBLE);
                    iv_expand_three.setBackground(getResources().getDrawable(R.mipmap.icon_more_2));
                } else {
                    isExpandThree = false;
                    rl_medicine_three.setVisibility(View.GONE);
                    iv_expand_three.setBackground(getResources().getDrawable(R.mipmap.icon_more));
                }

            }
        });

        // Same toggle for slot four, using isExpandFour, rl_medicine_four and iv_expand_four.
        ll_medicine_four.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View arg0) {
                if (!isExpandFour) {
                    isExpandFour = true;
                    rl_medicine_four.setVisibility(View.VISIBLE);
                    iv_expand_four.setBackground(getResources().getDrawable(R.mipmap.icon_more_2));
                } else {
                    isExpandFour = false;
                    rl_medicine_four.setVisibility(View.GONE);
                    iv_expand_four.setBackground(getResources().getDrawable(R.mipmap.icon_more));
                }
            }
        });

        // Same toggle for slot five, using isExpandFive, rl_medicine_five and iv_expand_five.
        ll_medicine_five.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View arg0) {
                if (!isExpandFive) {
                    isExpandFive = true;
                    rl_medicine_five.setVisibility(View.VISIBLE);
                    iv_expand_five.setBackground(getResources().getDrawable(R.mipmap.icon_more_2));
                } else {
                    isExpandFive = false;
                    rl_medicine_five.setVisibility(View.GONE);
                    iv_expand_five.setBackground(getResources().getDrawable(R.mipmap.icon_more));
                }

            }
        });
    }

    /**
     * 点击日历中的某一天，加载当天的服药详情
     */
    AdapterView.OnItemClickListener GrildViewItemOnclick = new AdapterView.OnItemClickListener() {

        // Marks the tapped cell as selected and, for cells inside the accepted range, builds the
        // tapped date and loads it when drugdateList lists that date.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
            //点击任何一个item，得到这个item的日期(排除点击的是周日到周六(点击不响应))
            calV.setSeclection(position);
            // Selection and redraw happen for whichever cell is tapped, before the range check
            // below.
            calV.notifyDataSetChanged();
            // startPosition and endPosition come from the adapter now on screen.
            int startPosition = calV.getStartPositon();
            int endPosition = calV.getEndPosition();
            // A position is accepted when it lies from startPosition - 7 to endPosition - 7
            // inclusive; with a start of 10 and an end of 40, cells 3 to 33 pass.
            if (startPosition <= position + 7 && position <= endPosition - 7) {
                // The cell's date text is cut at its first dot and its third dash part becomes the
                // day; the year and month come from the adapter's shown values instead.
                String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
                itemOnClickDay = scheduleDay.split("-")[2];
                String scheduleYear = calV.getShowYear();
                String scheduleMonth = calV.getShowMonth();
                // d is both the date sent to the server and the text compared with drugdateList
                // entries, so both sides must use the same form, zero-padding included, for a
                // match.
                String d = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay.split("-")[2];
                topDate = d;
                // Before the first successful reply drugdateList is null and a tap only changes
                // the selection; an empty list likewise leaves the panel as it was.
                if (drugdateList != null) {
                    for (int i = 0; i < drugdateList.size(); i++) {
                        // An entry without a "date" key would throw here. Each non-matching entry
                        // before a match hides ll_medicines; a match then asks for the day, and
                        // its reply shows the panel again when it has records.
                        if (drugdateList.get(i).get("date").equals(d)) {
                            getEverdayInfo(topDate);
                            break;
                        } else {
                            ll_medicines.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * 在顶部显示当前年月
     *
     */
    public void addTextToTopTextView(TextView view) {
        // Builds year, 年, month, 月 and a tab, so a shown month of 5 reads as the year, 年, 5, 月 and
        // a tab; the exact text depends on how calV formats its shown values.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
    }

    /**
     * 移动到上一个月
     *
     */
    private void getPreMonth(int gvFlag) {
        // Steps one month back first and validates afterwards; the shown year and month are read
        // from the new adapter, which is why it is built before the check.
        jumpMonth--;
        // A new adapter starts without marks; they return when a reply calls calV.setData, or at
        // once in the rejected branch.
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        gvFlag++;
        String scheduleYear = calV.getShowYear();
        String scheduleMonth = calV.getShowMonth();
        // d keeps the previously chosen day number, so day 17 of one month is asked for as day 17
        // of the month before.
        String d = scheduleYear + "-" + scheduleMonth + "-" + itemOnClickDay;
        // day is the year-month text compared against leftDay.
        String day = scheduleYear + "-" + scheduleMonth;
        // The move is kept when DateUtil.compareMonth returns zero or more for the shown month
        // against leftDay.
        if(DateUtil.compareMonth(day,leftDay)>=0) {
            addTextToTopTextView(topText);
            // Sent before the lookup below, so the day is requested whether or not drugdateList
            // lists it.
            getEverdayInfo(d);
            // drugdateList still holds the previous month's entries here, since the new reply has
            // not been applied; a match sends a second request and infoSeq lets only its reply
            // through. A hide done by this loop lasts until the reply of the latest request
            // arrives.
            if (drugdateList != null) {
                for (int i = 0; i < drugdateList.size(); i++) {
                    if (drugdateList.get(i).get("date").equals(d)) {
                        getEverdayInfo(d);
                        break;
                    } else {
                        ll_medicines.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            // Rejected: the step is undone, the adapter is rebuilt for the month shown before, the
            // last drugdateList is reapplied so its marks reappear, and a short toast says there
            // is no earlier data.
            jumpMonth++;
            calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
            gridView.setAdapter(calV);
            calV.setData(drugdateList);
            calV.notifyDataSetChanged();
            Tip.tipshort(mContext,"无更早数据");
        }
    }

    /**
     * 移动到下一个月
     *
     */
    private void getNextMonth(int gvFlag) {
        // Mirror of getPreMonth one month forward, bounded above by todayDate instead of below by
        // leftDay.
        jumpMonth++;
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        gvFlag++;
        String scheduleYear = calV.getShowYear();
        String scheduleMonth = calV.getShowMonth();
        // The same day number is kept for the next month, as in getPreMonth.
        String d = scheduleYear + "-" + scheduleMonth + "-" + itemOnClickDay;
        String day = scheduleYear + "-" + scheduleMonth;
        // The move is kept while the shown month compares as zero or less against todayDate, so
        // the calendar cannot go past the start month.
        if(DateUtil.compareMonth(day,todayDate)<=0) {
            addTextToTopTextView(topText);
            getEverdayInfo(d);
            // As in getPreMonth, this loop checks the previous month's entries, and a match sends
            // a second request whose reply replaces the first.
            if (drugdateList != null) {
                for (int i = 0; i < drugdateList.size(); i++) {
                    if (drugdateList.get(i).get("date").equals(d)) {
                        getEverdayInfo(d);
                        break;
                    } else {
                        ll_medicines.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            // Rejected: the forward step is undone, the adapter rebuilt with the last marks, and a
            // toast says the next month has not come yet.
            jumpMonth--;
            calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
            gridView.setAdapter(calV);
            calV.setData(drugdateList);
            calV.notifyDataSetChanged();
            Tip.tipshort(mContext, "还未到达下个月");
        }
    }

    /**
     * CommonActivity's onClick runs first; the two month buttons registered in initActivity are
     * handled here and other ids fall through.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_prev_month:
                getPreMonth(0);
                break;
            case R.id.btn_next_month:
                getNextMonth(0);
                break;
            default:
                break;
        }
    }

    /**
     * Adds nothing to CommonActivity's initView; this screen's view setup is in initActivity.
     */
    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * 根据图片数量设置列数和间距
     */
    private void setGridView(GridView gridView,int m) {
        // Counts 1 to 3 give that many columns; 4 to 6 give 3 columns with spacing 2, and 7 to 9
        // give 3 columns with spacing 3. Counts of 0 or above 9 leave the grid unchanged, and
        // counts 1 to 3 set no spacing, so an earlier spacing remains. For 5 pictures: 3 columns,
        // giving rows of 3 and 2.
        switch (m){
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
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(2);
                break;
            case 5:
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(2);
                break;
            case 6:
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(2);
                break;
            case 7:
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(3);
                break;
            case 8:
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(3);
                break;
            case 9:
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(3);
                break;
            default:
                break;
        }

    }
    /**
     * 照片适配器
     *
     */
    class WonderfulAdapter extends ItemAdapter {
        /**
         * Picture adapter of slot one; its rows come from datas, filled through setData, and a tap
         * opens the gallery over imgurlOne.
         */
        public WonderfulAdapter(Context context) {
            super(context);
        }

        /**
         * Binds one picture: inflates or reuses a row, points its tap at the gallery and loads the
         * thumbnail.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row view is inflated only when there is none to reuse; its layout follows the size
            // of imagelistMapOne at that moment: item_1 for one picture, item_2 for two and item_3
            // for three or more, matching the 1, 2 or 3 columns set by setGridView.
            if (convertView == null) {
                holder = new ViewHolder();
                if (imagelistMapOne.size() == 1) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_1,
                                    null);
                } else if (imagelistMapOne.size() == 2) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_2,
                                    null);
                } else if (imagelistMapOne.size() >= 3) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_3,
                                    null);
                }

                // The holder caches the image view so a reused row skips findViewById.
                holder.iv_head = ((ImageView) convertView
                        .findViewById(R.id.home_kid_iv));
                convertView.setTag(holder);

            } else {
                // A reused row keeps the layout it was inflated with.
                holder = (ViewHolder) convertView.getTag();
            }
            // The click listener is replaced on each bind so it carries this row's position; the
            // gallery opens at that index of imgurlOne, which lines up with datas.
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDetailGalleryActivity.lanuch(mContext, position, imgurlOne);
                }
            });
            // The URL stored under "image" passes through GetThumbnail.getQiNiuThumbnail before
            // display.
            String url = MapUtil.getValueStr((Map) datas.get(position), "image");
            url = GetThumbnail.getQiNiuThumbnail(url);
            // The empty-string prefix turns a null url into the text "null" rather than passing
            // null; options supplies the placeholder and caching.
            imageLoader.displayImage("" + url, holder.iv_head, options);
            return convertView;
        }

        /**
         * Holds the single view each row binds.
         */
        class ViewHolder {
            ImageView iv_head;

        }
    }
    /**
     * Same as WonderfulAdapter for slot two: imagelistMapTwo chooses the row layout and imgurlTwo
     * is opened on a tap.
     */
    class WonderfulAdapterTwo extends ItemAdapter {
        public WonderfulAdapterTwo(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Layout choice for slot two uses the same 1, 2, and 3-or-more rule as slot one.
                if (imagelistMapTwo.size() == 1) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_1,
                                    null);
                } else if (imagelistMapTwo.size() == 2) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_2,
                                    null);
                } else if (imagelistMapTwo.size() >= 3) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_3,
                                    null);
                }

                holder.iv_head = ((ImageView) convertView
                        .findViewById(R.id.home_kid_iv));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery gets imgurlTwo, filled in the same order as the adapter's data.
                    ImageDetailGalleryActivity.lanuch(mContext, position, imgurlTwo);
                }
            });
            String url = MapUtil.getValueStr((Map) datas.get(position), "image");
            url = GetThumbnail.getQiNiuThumbnail(url);
            imageLoader.displayImage("" + url, holder.iv_head, options);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_head;

        }
    }
    /**
     * Same as WonderfulAdapter for slot three: imagelistMapThree chooses the row layout and
     * imgurlThree is opened on a tap.
     */
    class WonderfulAdapterThree extends ItemAdapter {
        public WonderfulAdapterThree(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if (imagelistMapThree.size() == 1) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_1,
                                    null);
                } else if (imagelistMapThree.size() == 2) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_2,
                                    null);
                } else if (imagelistMapThree.size() >= 3) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_3,
                                    null);
                }

                holder.iv_head = ((ImageView) convertView
                        .findViewById(R.id.home_kid_iv));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery gets imgurlThree, filled in the same order as the adapter's
                    // data.
                    ImageDetailGalleryActivity.lanuch(mContext, position, imgurlThree);
                }
            });
            String url = MapUtil.getValueStr((Map) datas.get(position), "image");
            url = GetThumbnail.getQiNiuThumbnail(url);
            imageLoader.displayImage("" + url, holder.iv_head, options);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_head;

        }
    }
    /**
     * Same as WonderfulAdapter for slot four: imagelistMapFour chooses the row layout and
     * imgurlFour is opened on a tap.
     */
    class WonderfulAdapterFour extends ItemAdapter {
        public WonderfulAdapterFour(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if (imagelistMapFour.size() == 1) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_1,
                                    null);
                } else if (imagelistMapFour.size() == 2) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_2,
                                    null);
                } else if (imagelistMapFour.size() >= 3) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_3,
                                    null);
                }

                holder.iv_head = ((ImageView) convertView
                        .findViewById(R.id.home_kid_iv));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery gets imgurlFour, filled in the same order as the adapter's data.
                    ImageDetailGalleryActivity.lanuch(mContext, position, imgurlFour);
                }
            });
            String url = MapUtil.getValueStr((Map) datas.get(position), "image");
            url = GetThumbnail.getQiNiuThumbnail(url);
            imageLoader.displayImage("" + url, holder.iv_head, options);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_head;

        }
    }
    /**
     * Same as WonderfulAdapter for slot five: imagelistMapFive chooses the row layout and
     * imgurlFive is opened on a tap.
     */
    class WonderfulAdapterFive extends ItemAdapter {
        public WonderfulAdapterFive(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if (imagelistMapFive.size() == 1) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_1,
                                    null);
                } else if (imagelistMapFive.size() == 2) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_2,
                                    null);
                } else if (imagelistMapFive.size() >= 3) {
                    convertView = inflater
                            .inflate(
                                    R.layout.wonderful_moment_gridadapter_item_3,
                                    null);
                }

                holder.iv_head = ((ImageView) convertView
                        .findViewById(R.id.home_kid_iv));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery gets imgurlFive, filled in the same order as the adapter's data.
                    ImageDetailGalleryActivity.lanuch(mContext, position, imgurlFive);
                }
            });
            String url = MapUtil.getValueStr((Map) datas.get(position), "image");
            url = GetThumbnail.getQiNiuThumbnail(url);
            imageLoader.displayImage("" + url, holder.iv_head, options);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_head;

        }
    }
}
