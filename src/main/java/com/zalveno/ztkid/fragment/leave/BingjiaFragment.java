/*
 * Shows a leave request form with start and end time pickers, a reason box, a symptoms box and a
 * yes/no radio group, and submits it to the server. onAttach stores the host activity, and
 * onCreate then uses it to read the account ids from SharedPreferences and takes the app keys from
 * DataRequestManager. onViewCreated binds the views, the click listener and two length-limiting
 * text watchers. A submit click checks that both times are filled, then send builds a
 * SendLeaveRequest and reads the JSON reply. On success it clears the form and opens
 * RequestLeaveDetailActivity.
 */
package com.zalveno.ztkid.fragment.leave;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.RequestLeaveDetailActivity;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.SendLeaveRequest;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BingjiaFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "BingjiaFragment";
	/**
	 * Shared instance handed out by setFragment and cleared in onDestroy.
	 */
	private static BingjiaFragment bingjiaFragment;
	private EditText showDate_began = null;
	private EditText showDate_end = null;
	protected Activity mActivity;
	private RadioButton bt1, bt2;
	private EditText leaveReason, clinicalFeature;
	/**
	 * Never changed in this class, so every request is sent with leave type "2".
	 */
	private String selectType = "2";
	private LinearLayout llJiuzhen;
	private RelativeLayout rlClinicalFeature;
	private TextView tv_ContentNum, tv_ContentNum1;
	private Button submit_request;
	private String initDateTime="";
	private String todayDateTime="";
	/**
	 * "0" matches bt2 being checked by default; set again with bt2 on each new form, and by the radio listener.
	 */
	private String tempIsJiuyi = "0";
	/**
	 * Length limits for the reason box (maxNum) and the symptoms box (maxNum1), enforced by the
	 * two watchers.
	 */
	private int maxNum = 500;
	private int maxNum1 = 200;
	/**
	 * sharedPreferences相关文件
	 */
	protected SpUtil sp;
	/**
	 * The account and key values are filled in onCreate; timeBegan, timeEnd, clinicalfeature and
	 * leavereason are read from the form on each submit click.
	 */
	private String userid, kidid, appType, appKey, timeSpan, module, schoolid,
			mobileSerialNum, timeBegan, timeEnd, clinicalfeature, leavereason;

	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate builds SpUtil from mActivity, so this assignment must happen before onCreate
		// runs; the platform calls onAttach first.
		mActivity = activity;
	}

	public BingjiaFragment() {

	}

	/**
	 * Lazily creates one shared instance under a class lock, so every caller gets the same
	 * fragment object and its field state until it is destroyed.
	 */
	public static Fragment setFragment() {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops two threads from each creating one.
		if (bingjiaFragment == null) {
			synchronized (BingjiaFragment.class) {
				if (bingjiaFragment == null) {
					bingjiaFragment = new BingjiaFragment();
				}
			}
		}
		return bingjiaFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_request_leave,
				container, false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SpUtil(mActivity);
		// The kid slot comes from VAULE_KID, with the VALUE_TAG value as its default. For example,
		// if VALUE_TAG holds 1 and VAULE_KID is unset, tag is 1 and each id key below is its
		// constant followed by 1.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		// A missing id is read as an empty string and is sent that way, with no check.
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		// timeSpan is taken once here, so every send from this fragment reuses the same value.
		timeSpan = dataRequest.getTimeSpan();
		module = "leave";
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		initDateTime = formatter.format(curDate);
		
		// Date only, first taken in onCreate and taken again in send, so the submission date is the
		// day of sending.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// todayDateTime holds the date alone, for example "yyyy-MM-dd" with no time.
		todayDateTime = sdf.format(curDate);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only this instance is cleared, so a newer instance held in the static field is not
		// dropped by an older one being destroyed.
		if (bingjiaFragment == this) {
			bingjiaFragment = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.setProgressBarVisibility(true);
		showDate_began = (EditText) view.findViewById(R.id.time_began);
		showDate_began.setOnClickListener(this);
		showDate_end = (EditText) view.findViewById(R.id.time_end);
		showDate_end.setOnClickListener(this);
		llJiuzhen = (LinearLayout) view.findViewById(R.id.ll_jiuzhen);
		rlClinicalFeature = (RelativeLayout) view
				.findViewById(R.id.clinical_feature);
		clinicalFeature = (EditText) view
				.findViewById(R.id.ed_clinical_feature);

		leaveReason = (EditText) view.findViewById(R.id.ed_leave_reason);
		submit_request = (Button) view.findViewById(R.id.btn_send);
		submit_request.setOnClickListener(this);

		// Both symptom sections are always shown in this fragment.
		llJiuzhen.setVisibility(View.VISIBLE);
		rlClinicalFeature.setVisibility(View.VISIBLE);

		// 请假事由输入框计数器
		tv_ContentNum = (TextView) view.findViewById(R.id.tv_content_num);
		// Each watcher updates its counter text and trims input that goes past its limit.
		leaveReason.addTextChangedListener(mTextWatcher);
		// 就诊时的症状输入框计数器
		tv_ContentNum1 = (TextView) view.findViewById(R.id.tv_content_num1);
		clinicalFeature.addTextChangedListener(mTextWatcher1);

		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.radioGroup);
		bt1 = (RadioButton) view.findViewById(R.id.btn1);
		bt2 = (RadioButton) view.findViewById(R.id.btn2);
		// Checked before the listener is attached, so no change event fires: tempIsJiuyi is reset with it.
		bt2.setChecked(true);
		tempIsJiuyi = "0";
		// 是否就医的选择改变事件
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) group
								.findViewById(checkedId);
						String str = radioButton.getText().toString();
						// The choice is read from the button's label: only "是" gives "1", and any
						// other label gives "0".
						if ("是".equals(str)) {
							tempIsJiuyi="1";
						} else {
							tempIsJiuyi="0";
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_began:// 请假开始时间
			TimerPickerBegin();
			break;
		case R.id.time_end:// 请假结束时间
			TimerPickerEnd();
			break;
		case R.id.btn_send:// 提交请假
			// Only the start and end times are required. The reason and symptoms may be empty, and
			// the end time is not checked against the start time.
			timeBegan = showDate_began.getEditableText().toString();
			timeEnd = showDate_end.getEditableText().toString();
			clinicalfeature = clinicalFeature.getEditableText().toString();
			leavereason = leaveReason.getEditableText().toString();
			if (StringUtil.isEmpty(timeBegan)) {
				Tip.tipshort(mActivity, "请选择请假开始日期");
				return;
			}
			if (StringUtil.isEmpty(timeEnd)) {
				Tip.tipshort(mActivity, "请选择请假结束日期");
				return;
			}

			send();
			break;
		default:
			break;
		}
	}// end onClick

	/**
	 * 选择请假开始时间
	 */
	public void TimerPickerBegin() {
		// The picker shows year, month, day, hour and minute, but no seconds, and it writes the
		// chosen time into the start field.
		TimePickerView pvTime = new TimePickerView.Builder(mActivity,
				new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(java.util.Date date2, View v) {
						String time = getTime(date2);
						showDate_began.setText(time);
					}
				})
				.setType(new boolean[] { true, true, true, true, true, false })
				.setCancelText("取消").setSubmitText("确定").setContentSize(16)
				.setTitleSize(16).setTitleText("选择时间").setOutSideCancelable(true)
				.isCyclic(true).setTextColorCenter(Color.BLACK)
				.setTitleColor(Color.BLACK)
				.setSubmitColor(getResources().getColor(R.color.pop_item_text_normal_color))
				.setCancelColor(getResources().getColor(R.color.pop_item_text_normal_color))
				.isCenterLabel(false).build();
		// The picker opens at the current time each time it is shown, not at the time chosen
		// earlier.
		pvTime.setDate(Calendar.getInstance());
		pvTime.show();
	}

	/**
	 * 选择请假结束时间
	 */
	public void TimerPickerEnd() {
		// Same picker setup as TimerPickerBegin, but the result goes into the end field.
		TimePickerView pvTime = new TimePickerView.Builder(mActivity,
				new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(java.util.Date date2, View v) {
						String time = getTime(date2);
						showDate_end.setText(time);
					}
				})
				.setType(new boolean[] { true, true, true, true, true, false })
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
				.setCancelColor(getResources().getColor(R.color.pop_item_text_normal_color)).isCenterLabel(false).build();
		pvTime.setDate(Calendar.getInstance());// 默认显示当前时间
		pvTime.show();
	}

	/**
	 * 日期格式化
	 */
	public String getTime(java.util.Date date) {// 可根据需要自行截取数据显示
		// HH is the 24-hour clock, so 2:05 in the afternoon becomes "14:05" after the date part.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/**
	 * 发送请假
	 */
	private void send() {
		todayDateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		// The argument order must match the SendLeaveRequest constructor. start() runs the
		// request, and isdone receives the raw reply string.
		new HttpRequestMethod(mActivity, new SendLeaveRequest(userid, kidid,
				schoolid, appType, todayDateTime, selectType, tempIsJiuyi, clinicalfeature,
				leavereason, timeBegan, timeEnd, appKey, timeSpan,
				mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

			@Override
			public void isdone(String obj) {
				try {
					JSONObject jsonObject = new JSONObject(obj);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					// Status "0" means success. The four text fields are cleared but the radio
					// choice is kept, then the detail screen opens.
					if (status.equals("0")) {
						showDate_began.setText("");
						showDate_end.setText("");
						leaveReason.setText("");
						clinicalFeature.setText("");
						
						Tip.tipshort(mActivity, "提交请假成功！");
						Intent intent = new Intent(mActivity, RequestLeaveDetailActivity.class);		
						startActivity(intent);
					} else {
						// The server's "LEAVE_EXISTS" message gets its own conflict tip; any other
						// non-zero status shows a generic failure tip.
						if ("LEAVE_EXISTS".equals(msg)) {
							Tip.tipshort(mActivity, "请假时间冲突，请勿重复提交");
						}else{
							Tip.tipshort(mActivity, "提交失败");
						}
						
					}

				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks status or msg, shows a failure tip.
					e.printStackTrace();
					Tip.tipshort(mActivity, "提交失败");
				}
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// 请假事由输入框计数器
	TextWatcher mTextWatcher = new TextWatcher() {
		// onTextChanged records the latest text here so that afterTextChanged can check its
		// length.
		private CharSequence wordNum;// 记录输入的内容
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			wordNum = s;// 实时记录输入的内容
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 还可以输入多少字符数
			int number = maxNum - s.length();
			// number is the count still allowed, so 500 - number equals s.length(). For example,
			// 120 characters give number 380 and the label "120/500".
			tv_ContentNum.setText(500 - number + "/500");// 设置已输入字数
			selectionStart = leaveReason.getSelectionStart();
			selectionEnd = leaveReason.getSelectionEnd();
			// Trims one character just before the cursor. For example, typing the 501st character
			// at the end gives delete(500, 501), which leaves 500 characters.
			if (wordNum.length() > maxNum) {

				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart - 1;
				// setText runs this watcher again, but the text is now within the limit, so no
				// second trim happens.
				leaveReason.setText(s);
				// Math.min keeps the cursor index within the new text length.
				leaveReason.setSelection(Math.min(tempSelection, leaveReason.getText().length()));
				Tip.tipshort(mActivity, "输入字数超过最大限制数" +maxNum+"字");
			}

		}

	};

	// 就诊时的症状输入框计数器
	TextWatcher mTextWatcher1 = new TextWatcher() {
		private CharSequence wordNum;// 记录输入的内容
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			wordNum = s;// 实时记录输入的内容
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 还可以输入多少字符数
			int number = maxNum1 - s.length();
			// Same counting as the reason box, with a limit of 200: 50 characters give number 150
			// and the label "50/200".
			tv_ContentNum1.setText(200 - number + "/200");// 设置已输入字数
			selectionStart = clinicalFeature.getSelectionStart();
			selectionEnd = clinicalFeature.getSelectionEnd();
			if (wordNum.length() > maxNum1) {

				// A 201st character typed at the end gives delete(200, 201), which brings the
				// symptoms text back to 200 characters.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart - 1;
				clinicalFeature.setText(s);
				clinicalFeature.setSelection(Math.min(tempSelection, clinicalFeature.getText().length()));
				Tip.tipshort(mActivity, "输入字数超过最大限制数" +maxNum1+"字");
			}

		}

	};


	
}
