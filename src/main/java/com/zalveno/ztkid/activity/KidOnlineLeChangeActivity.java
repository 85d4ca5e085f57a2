/*
 * Plays a camera's live RTSP stream through the LeChange open SDK play window and ends the viewing
 * session with a countdown. onCreate runs initData first, which reads per-kid preferences, the
 * intent extras and the last end time in timeList. initActivity then needs those values to set the
 * title, start playback and turn that end time into endtimel. The SDK reports back through
 * MyBasePlayerEventListener: result code "1" posts viewing data to the server, and onPlayerTime
 * starts a one-shot countdown on MyHandler that ticks each second and finally shows a dialog whose
 * button finishes the activity.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.AlertDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.SendKidOnlineLookRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.TimeHelper;
import com.zalveno.ztkid.view.LeChangeProgressDialog;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class KidOnlineLeChangeActivity extends CommonActivity {

	private final String TAG = "KidOnlineLeChangeActivity";
	// 标题栏左键
	private ImageButton ivBack;
	// 标题栏
	private TextView tvTitle;
	// 上面的标题拦
	private RelativeLayout rlLeChangeTitle;
	// 需要数据
	private String token;
	private int channelnumber;
	private String monitorid;
	private int picquality;
	private List<Map> timeList = new ArrayList<>();

	/**
	 * Holds the "end" value of the last timeList entry, which initActivity joins with today's
	 * date.
	 */
	private String endtime;
	/**
	 * Holds the TimeHelper timestamp divided by 1000, which onPlayerTime compares against the
	 * player time minus cut and td.
	 */
	private long endtimel;
	// 是否首次触发倒计时
	private boolean isfirst = true;
	// 放置播放画面
	private ViewGroup vgLiveWindowContent;
	// 播放类
	protected LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
	// 设置loading动画
	protected LeChangeProgressDialog mProgressDialog;

	/**
	 * Sets the countdown's start value: the first tick shows "09", and each later tick is one step
	 * lower, down to "00".
	 */
	private static final int COUNT_NUMBER = 9;

	/**
	 * Message what code used for every countdown tick that MyHandler handles.
	 */
	private static final int START_COUNTING = 1;

	private RelativeLayout rl_endtime;

	private TextView tv_endtime;

	private ImageView iv_dismiss;

	private String mobileSerialNum;

	private String timeDifference;

	private String countdownSeconds;
	// 倒计时秒数
	private long cut;
	// 时间差值
	private long td;

	private String timeSpan;

	private String appKey;

	private String appType;

	private String kidid;

	private String schoolid;

	private String userid;

	private String monitorName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kid_online_lechange);
		initData();
		initView();
		initActivity();

	}

	/**
	 * Queues the first countdown tick one second out with count COUNT_NUMBER; MyHandler then
	 * re-posts itself with count minus one until the count reaches zero.
	 */
	private void initEndtime() {
		Message msg = mHandler.obtainMessage();
		msg.what = START_COUNTING;
		msg.obj = COUNT_NUMBER;
		mHandler.sendMessageDelayed(msg, 1000L);
	}

	@Override
	public void initData() {
		super.initData();
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// The kid selector falls back to VALUE_TAG when VAULE_KID is unset, and its value is
		// appended to each key below to pick that kid's family, kid and school ids.
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");

		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		countdownSeconds = sp.readString(Constants.COUNTDOWNSECONDS, "");
		timeDifference = sp.readString(Constants.TIMEDIFFERENCE, "");
		// Long.parseLong throws NumberFormatException on the empty default, so both preferences
		// must hold numbers before this activity opens.
		cut = Long.parseLong(countdownSeconds);
		td = Long.parseLong(timeDifference);
		DataRequestManager drm = new DataRequestManager();
		appType = drm.getAppType();
		appKey = drm.getAppKey();

		timeSpan = drm.getTimeSpan();

		token = getIntent().getStringExtra("token");
		monitorid = getIntent().getStringExtra("monitorid");
		monitorName = getIntent().getStringExtra("monitorname");
		channelnumber = getIntent().getIntExtra("channelnumber", 0);
		picquality = getIntent().getIntExtra("picquality", 0);

		// A null timeList would throw here. Each pass overwrites endtime, so only the last entry's
		// "end" survives, and an empty list leaves endtime null.
		timeList = (List<Map>) getIntent().getSerializableExtra("timeList");
		for (int i = 0; i < timeList.size(); i++) {
			endtime = MapUtil.getValueStr(timeList.get(i), "end");
		}

	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	@SuppressLint("LongLogTag")
	public void initActivity() {

		super.initActivity();
		rlLeChangeTitle = (RelativeLayout) findViewById(R.id.rl_lechange_title);
		ivBack = (ImageButton) findViewById(R.id.title_bar_back);
		ivBack.setImageResource(R.mipmap.nav_btn_back);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.title_bar_title);
		// An empty monitor name falls back to the home_GardenLive string.
		if ("".equals(monitorName)) {
			tvTitle.setText(getResources().getString(R.string.home_GardenLive));
		} else {
			tvTitle.setText(monitorName);
		}
		vgLiveWindowContent = (ViewGroup) findViewById(R.id.live_window_content);
		rl_endtime=(RelativeLayout) findViewById(R.id.rl_endtime);
		iv_dismiss=(ImageView) findViewById(R.id.iv_dismiss);
		tv_endtime=(TextView) findViewById(R.id.tv_endtime);
		iv_dismiss.setOnClickListener(this);
		vgLiveWindowContent.setOnClickListener(this);
		mPlayWin.initPlayWindow(this,
				(ViewGroup) findViewById(R.id.live_window_content), 0);
		// The loading indicator started here is stopped in onPlayBegan when the SDK reports play
		// began, or else in onDestroy.
		mProgressDialog = (LeChangeProgressDialog) findViewById(R.id.live_play_load);
		mProgressDialog.setStart(getString(R.string.common_loading));
		System.out.println("monitorid:" + monitorid
				+ "channelnumber:" + channelnumber + "picquality:" + picquality);
		// Starts real-time playback with the intent's token, monitor id, channel and quality;
		// results then come back through the listener set on the next line.
		mPlayWin.playRtspReal(token, monitorid, channelnumber, picquality);
		mPlayWin.setWindowListener(new MyBasePlayerEventListener());
		mPlayWin.openTouchListener();
		Date curDate;
		// Builds today's date, a space, endtime and ":00", so an endtime of "17:30" gives "<today>
		// 17:30:00", then converts that string through TimeHelper.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String end = str + " " + endtime + ":00";
		endtimel = TimeHelper.getTimeStamp(end) / 1000;

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;

		case R.id.iv_dismiss:
			// Removes the countdown bar's children instead of hiding the bar, so later ticks only
			// toggle an empty container.
			rl_endtime.removeAllViews();
			break;
		default:
			break;
		}
	}

	// 给后台发送观看数据
	private void sendLookData() {
		// Posts user, kid, school, monitor and app identifiers to the server. The reply is parsed
		// into a Map and checked by Apn.isSuccess, and any exception is only printed.
		HttpRequestMethod m = new HttpRequestMethod(mContext,
				new SendKidOnlineLookRequest(userid, kidid, schoolid, appType,
						monitorid, monitorName, appKey, timeSpan,mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {

					@Override
					public void isdone(String obj) {
						Map m1 = JSONUtils.fromJson(obj, Map.class);
						try {
							Apn.isSuccess(m1);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		m.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading indicator, then the stream, then the play window.
		mProgressDialog.setStop();
		if (mPlayWin != null) {
			// 停止播放
			mPlayWin.stopRtspReal();
			// 销毁播放组件
			mPlayWin.uninitPlayWindow();
		}
		// Dropping the pending ticks keeps a queued countdown from showing the end dialog after
		// destruction; isfirst is reset so a fresh countdown can start.
		mHandler.removeCallbacksAndMessages(null);
		isfirst=true;
	}

	class MyBasePlayerEventListener extends LCOpenSDK_EventListener {

		@Override
		public void onPlayerResult(int winIndex, String code, int type) {
			// 错误码会在该接口回调
			// code=1时 表示开始播放了
			// code != 1 会有各种错误码 具体请看开发文档的
			System.out.println("winIndex:code:" + code + "type:" + type);
			// Runs on every result with code "1", so each start of play posts one viewing record.
			if ("1".equals(code)) {
				// 给后台发送观看数据
				sendLookData();
			}
		}

		@Override
		public void onStreamCallback(int winIndex, byte[] buff, int length) {
			// 视频码流回调
			try {
				// 保存成文件
				String fileName = Environment.getExternalStorageDirectory()
						.getPath() + "/streamCallback.ts";
				// Opens the file in append mode, so every callback adds to the same file across
				// sessions; the stream is closed after each write.
				FileOutputStream out = new FileOutputStream(fileName, true);
				try {
					out.write(buff);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPlayBegan(int winIndex) {
			// 开始播放触发此事件
			mProgressDialog.setStop();
		}

		@Override
		public void onPlayFinished(int winIndex) {
			// 播放结束触发此事件
		}

		@Override
		public void onPlayerTime(int winIndex, long time) {
			// 播放进度
			System.out.println("timetest" + time);
			// The countdown starts once time - cut - td reaches endtimel. For example, with
			// endtimel 1000, cut 9 and td 5, it triggers at time 1014; isfirst keeps later
			// callbacks from queueing a second countdown.
			if (time-cut-td >= endtimel) {
				if (isfirst) {
					initEndtime();
					isfirst = false;
				}
			}
		}

		@Override
		public void onWindowDBClick(int winIndex, float x, float y) {
			// 双击手势
		}

		@Override
		public void onControlClick(int winIndex, float x, float y) {
			// 点击手势，切换标题栏显示
			super.onControlClick(winIndex, x, y);
			// Each tap on the video toggles the title bar between visible and gone.
			if (rlLeChangeTitle.getVisibility() == View.VISIBLE) {
				rlLeChangeTitle.setVisibility(View.GONE);
			} else {
				rlLeChangeTitle.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onZooming(int winIndex, float scale) {
			// 捏合手势缩放
			mPlayWin.doScale(scale);
		}

		@Override
		public void onZoomBegin(int winIndex) {
			// 开始捏合手势
			super.onZoomBegin(winIndex);
		}

		@Override
		public void onZoomEnd(int winIndex, ZoomType type) {
			// 放大结束
			super.onZoomEnd(winIndex, type);
		}

		@Override
		public boolean onSlipBegin(int winIndex, Direction direction, float x,
				float y) {
			// 开始拖动手势
			mPlayWin.doTranslate(x, y);
			return false;
		}

		/**
		 * Pans to the previous touch point (preX, preY) rather than the current one.
		 */
		@Override
		public void onSlipping(int winIndex, Direction direction, float preX,
				float preY, float x, float y) {
			// 拖动中手势
			mPlayWin.doTranslate(preX, preY);
		}

		@Override
		public void onSlipEnd(int winIndex, Direction direction, float x,
				float y) {
			// 拖动结束手势
			mPlayWin.doTranslate(x, y);
		}
	}

	/**
	 * Built with no looper argument on the thread that creates the activity, so ticks run on that
	 * thread and can update the views.
	 */
	private MyHandler mHandler = new MyHandler();

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case START_COUNTING:
				// The count is shown with a leading "0", giving "09" down to "00".
				Integer count = (Integer) msg.obj;
				tv_endtime.setText("0"+count);
				// While the count is above zero, the bar stays visible and the next tick is queued
				// one second later with count minus one, so starting from 9 it takes ten ticks to
				// reach 0.
				if (count > 0) {
					rl_endtime.setVisibility(View.VISIBLE);
					Message msg1 = obtainMessage();
					msg1.what = START_COUNTING;
					msg1.obj = count - 1;
					sendMessageDelayed(msg1, 1000L);
				} else if (count <= 0) {
					rl_endtime.setVisibility(View.GONE);
					if (!((Activity) mContext).isFinishing()) {
						new AlertDialog(mContext)
								.builder()
								.setTitle(
										getResources().getString(
												R.string.kindly_reminder))
								.setMsg(getResources().getString(R.string.end_reminder))
								.setNegativeButton(
										getResources()
												.getString(R.string.yes),
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												finish();
											}
										}).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
