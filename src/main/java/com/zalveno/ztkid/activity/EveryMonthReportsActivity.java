/*
 * Shows one child's monthly report. initData reads the child's identifiers from preferences and
 * picks a base date: today, or the stored graduation date when the child has graduated. getData
 * then fetches that month's report and fills four progress bars, their count texts and an activity
 * list. The previous and next buttons move a month offset, rebuild the CalendarAdapter to get the
 * shown year and month, and refetch. leftDay, taken from the response, bounds backward moves;
 * todayDate bounds forward moves; a move past either bound is undone.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.CalendarAdapter;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetMonthReportRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 亲宝贝爱吧—本月报告
 *
 */
public class EveryMonthReportsActivity extends CommonActivity {
	private ImageButton iv_back;
	private String userid;
	private String kidid;
	private String appType;
	private String appKey;
	private String timeSpan;
	private String schoolid;
	private String mobileSerialNum;// 手机的SN码
	private String isGraduation;
	private String graduationTime;
	private ParentListView lvKidLove;// 亲宝贝爱吧活动列表
	private List<Map> activityList;//活动列表数据
	private LayoutInflater layoutInflater = null;
	KidsLoveActivityAdapter myAdapter = null;
	
	//日历
	private TextView topText = null;
	private CalendarAdapter calV = null;
	/**
	 * Offset in months from the base month. It is passed to each new CalendarAdapter, and
	 * getPreMonth and getNextMonth undo their change when the target month is out of range.
	 */
	private int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
	/**
	 * The base year, month and day come from currentDate. They never change after initData; only
	 * the offsets move the shown month.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";// 今天日期
	/**
	 * The base month as year-month. getNextMonth refuses to go past it.
	 */
	private String todayDate = "";
	/**
	 * Earliest month with data, as year-month. It stays empty until a successful response sets it,
	 * and getPreMonth refuses to go before it.
	 */
	private String leftDay = "";
	
	//进度条
	private ProgressBar progressBar_wenming;// 文明乘车进度条
	private ProgressBar progressBar_fenxiang;// 礼让分享进度条
	private ProgressBar progressBar_chuangyi;// 创意小手进度条
	private ProgressBar progressBar_jiangkang;// 健康互动进度条
	
	private TextView tv_wenming_ratio;//文明乘车进度
	private TextView tv_fenxiang_ratio;//礼让分享进度
	private TextView tv_chuangyi_ratio;//创意小手进度
	private TextView tv_jiankang_ratio;//健康互动进度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_everymonth_reports);
		initData();
		initActivity();
	}

	@Override
	public void initData() {
		super.initData();
		// The kid index falls back to the VALUE_TAG value when no VAULE_KID entry exists. Every
		// per-kid key below is suffixed with this index, so each stored child has its own set of
		// values.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		isGraduation = sp.readString(Constants.VAULE_ISGRADUATION + tag, "");// 是否毕业
		graduationTime = sp.readString(Constants.VAULE_GRADUATIONTIME + tag, "");// 毕业时间
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		
		Date date = new Date();// 获取当前日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sdf.format(date); // 当期日期
		// An empty isGraduation also passes this check, since only the literal "0" counts as not
		// graduated. So any non-empty graduationTime replaces today unless the flag is exactly
		// "0".
		if (!"0".equals(isGraduation) && !"".equals(graduationTime)) {
			currentDate = graduationTime;
		}
		// graduationTime must also split on "-" into at least three numeric parts. Otherwise
		// parseInt or the array index throws and the activity fails while loading.
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		todayDate = currentDate.split("-")[0] + "-"
				+ currentDate.split("-")[1];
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
		setBackTitleBarNoRight(getResources().getString(R.string.home_MonthlyReport));

		iv_back = (ImageButton) findViewById(R.id.title_bar_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topText = (TextView) findViewById(R.id.tv_today);
		// This full date is replaced straight away by the year-month heading that
		// addTextToTopTextView writes.
		topText.setText(year_c + "年" + month_c + "月" + day_c + "日");

		// 日历相关
		findViewById(R.id.btn_prev_day).setOnClickListener(this);
		findViewById(R.id.btn_next_day).setOnClickListener(this);
		// 对今日、年份、月份初始化
		calV = new CalendarAdapter(mContext, getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);
		addTextToTopTextView(topText); // 添加头标题栏

		lvKidLove = (ParentListView) findViewById(R.id.lv_kidlove);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myAdapter = new KidsLoveActivityAdapter(getApplicationContext());

		progressBar_wenming = (ProgressBar) findViewById(R.id.progressBar_wenming);
		progressBar_fenxiang = (ProgressBar) findViewById(R.id.progressBar_fenxiang);
		progressBar_chuangyi = (ProgressBar) findViewById(R.id.progressBar_chuangyi);
		progressBar_jiangkang = (ProgressBar) findViewById(R.id.progressBar_jiangkang);
		
		tv_wenming_ratio = (TextView) findViewById(R.id.tv_wenming_ratio);
		tv_fenxiang_ratio = (TextView) findViewById(R.id.tv_fenxiang_ratio);
		tv_chuangyi_ratio = (TextView) findViewById(R.id.tv_chuangyi_ratio);
		tv_jiankang_ratio = (TextView) findViewById(R.id.tv_jiankang_ratio);

		// Each bar's maximum is the DateUtil.getDayOfMonth value for the shown month. getPreMonth
		// and getNextMonth set it again whenever the month changes.
		int maxPro = DateUtil.getDayOfMonth(year_c, month_c);
		progressBar_wenming.setMax(maxPro);// 设置最大进度条
		progressBar_fenxiang.setMax(maxPro);
		progressBar_chuangyi.setMax(maxPro);
		progressBar_jiangkang.setMax(maxPro);
		
		getData(year_c, month_c);
	}

	@Override
	public void initView() {
		super.initView();
	}

	/**
	 * 获取指定月份的月报数据
	 */
	private void getData(int year, int month) {
		// Each call builds a new request with the stored credentials and the chosen month. The
		// listener below updates the views when the result arrives.
		new HttpRequestMethod(mContext, new GetMonthReportRequest(userid, kidid, schoolid, year, month, appType, appKey, timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {

					@Override
					public void isdone(String result) {
						Map resultMap = JSONUtils.fromJson(result, Map.class);
						// The status is read outside the try, so a session status of "-11" can
						// still open the sign dialog when the success check fails.
						String status = MapUtil.getValueStr(resultMap, "status");
						try {
							if (Apn.isSuccess(resultMap)) {
								// The list and adapter are replaced on every successful response,
								// so the list always shows the latest month fetched.
								activityList = MapUtil.getSafeMapWhenInteger((List) resultMap.get("activityList"));
								myAdapter.setData(activityList);
								lvKidLove.setAdapter(myAdapter);
								
								// A missing field turns into the string "null", and parseInt
								// throws. The catch then skips every later step, leaving the
								// remaining bars, texts and leftDay at their old values.
								int attendanceDays = Integer.parseInt(""+ resultMap.get("attendanceDays"));// 出勤天数
								int wmlm = Integer.parseInt(""+ resultMap.get("wmlm"));// 文明乘车
								progressBar_wenming.setProgress(wmlm);
								// The text shows count over attendance days, while the bar is
								// scaled to the month's maximum, so the two can show different
								// proportions.
								tv_wenming_ratio.setText(wmlm + "/" + attendanceDays);

								int lyfx = Integer.parseInt(""+ resultMap.get("lyfx"));// 礼让分享
								progressBar_fenxiang.setProgress(lyfx);
								tv_fenxiang_ratio.setText(lyfx + "/" + attendanceDays);

								int yscy = Integer.parseInt(""+ resultMap.get("yscy"));// 创意小手
								progressBar_chuangyi.setProgress(yscy);
								tv_chuangyi_ratio.setText(yscy + "/" + attendanceDays);

								int hdjk = Integer.parseInt(""+ resultMap.get("hdjk"));// 健康互动
								progressBar_jiangkang.setProgress(hdjk);
								tv_jiankang_ratio.setText(hdjk + "/" + attendanceDays);
								
								leftDay = MapUtil.getValueStr(resultMap, "leftDay");
								// Keeps only the first two dash-separated parts, giving the same
								// year-month form that getPreMonth compares against.
								leftDay = leftDay.split("-")[0] + "-" + leftDay.split("-")[1];
							}else if("-11".equals(status)){
								UIManger.signDialog(mContext,resultMap);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, true).start();
	}
	
	/**
	 * 亲宝贝爱吧活动列表适配器
	 *
	 */
	class KidsLoveActivityAdapter extends ItemAdapter {

		/**
		 * Rows come from the activity maps handed over by setData. Each row shows a name, a total
		 * count, the child's count and a ratio.
		 */
		public KidsLoveActivityAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View view, final ViewGroup arg2) {
			// Reuses the holder stored on a recycled row so that findViewById runs only when a row
			// is first inflated.
			ViewHolder viewHolder = null;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.kids_love_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.tv_activity_name = (TextView) view.findViewById(R.id.tv_activity_name);
				viewHolder.tv_activity_count = (TextView) view.findViewById(R.id.tv_activity_count);
				viewHolder.tv_activity_select = (TextView) view.findViewById(R.id.tv_activity_select);
				viewHolder.tv_activity_radio = (TextView) view.findViewById(R.id.tv_activity_radio);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// Even rows are white and odd rows light gray. Because the background is set on every
			// call, recycled rows never keep the wrong stripe.
			if(0 == position%2){
				view.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}else{
				view.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}

			viewHolder.tv_activity_name.setText(MapUtil.getValueStr(datas.get(position),"activityName"));// 活动名称
			// Plain strings from the map are shown, with "次" appended to both counts.
			viewHolder.tv_activity_count.setText(MapUtil.getValueStr(datas.get(position), "activitycount") + "次");// 次数
			viewHolder.tv_activity_select.setText(MapUtil.getValueStr(datas.get(position), "activitykidcount") + "次");// 参加次数
			viewHolder.tv_activity_radio.setText(MapUtil.getValueStr(datas.get(position), "bfb"));// 比例

			return view;
		}
	}

	/**
	 * Holds one row's four text views. It is stored as the row's tag.
	 */
	class ViewHolder {
		TextView tv_activity_name;// 活动名称
		TextView tv_activity_count;// 次数
		TextView tv_activity_select;// 参加次数
		TextView tv_activity_radio;// 比例
	}
	
	// 添加头部的年份、月份信息
	public void addTextToTopTextView(TextView view) {
		// Builds the heading from whatever month the current calV shows, so calV must be rebuilt
		// before this is called.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
	}
	
	// 按钮点击--上一个月/下一个月
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_prev_day:
			// Both handlers get 0 as their flag.
			getPreMonth(0);
			break;
		case R.id.btn_next_day:
			getNextMonth(0);
			break;
		default:
			break;
		}

	}

	/**
	 * 上一个月
	 */
	private void getPreMonth(int gvFlag) {
		// The offset changes first so the new adapter can work out the target month. The else
		// branch undoes it, so a refused move leaves the shown month unchanged.
		jumpMonth--; // 减一个月
		calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);

		int i = gvFlag + 1;
		String scheduleYear = calV.getShowYear();
		String scheduleMonth = calV.getShowMonth();
		String day = scheduleYear + "-" + scheduleMonth;
		// The heading, data and bar maximums change only when compareMonth, given the target and
		// leftDay, returns zero or more.
		if (DateUtil.compareMonth(day, leftDay) >= 0) {
			addTextToTopTextView(topText);
			getData(Integer.parseInt(scheduleYear),Integer.parseInt(scheduleMonth));
			int maxPro = DateUtil.getDayOfMonth(Integer.parseInt(scheduleYear),Integer.parseInt(scheduleMonth));
			progressBar_wenming.setMax(maxPro);// 设置最大进度条
			progressBar_fenxiang.setMax(maxPro);
			progressBar_chuangyi.setMax(maxPro);
			progressBar_jiangkang.setMax(maxPro);
		} else {
			// Undoes the decrement so the next press starts from the same month, then tells the
			// user there is no earlier data.
			jumpMonth++;
			Tip.tipshort(mContext, "无更早数据");
			return;
		}
	}

	/**
	 * 下一个月
	 */
	private void getNextMonth(int gvFlag) {
		// Mirrors getPreMonth, but the bound is the base month in todayDate instead of leftDay.
		jumpMonth++; // 加一个月

		calV = new CalendarAdapter(mContext, getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);

		int i = gvFlag + 1;
		String scheduleYear = calV.getShowYear();
		String scheduleMonth = calV.getShowMonth();
		String day = scheduleYear + "-" + scheduleMonth;
		// Moving forward is allowed only while compareMonth, given the target and todayDate,
		// returns zero or less. The user can never move past today's month, or past the graduation
		// month.
		if (DateUtil.compareMonth(day, todayDate) <= 0) {
			addTextToTopTextView(topText);
			getData(Integer.parseInt(scheduleYear), Integer.parseInt(scheduleMonth));
			int maxPro = DateUtil.getDayOfMonth(Integer.parseInt(scheduleYear),Integer.parseInt(scheduleMonth));
			progressBar_wenming.setMax(maxPro);// 设置最大进度条
			progressBar_fenxiang.setMax(maxPro);
			progressBar_chuangyi.setMax(maxPro);
			progressBar_jiangkang.setMax(maxPro);
		} else {
			// Restores the offset and tells the user the next month has not yet arrived.
			jumpMonth--; // 减一个月
			Tip.tipshort(mContext, "还未到达下个月");
			return;
		}

	}
}
