/*
 * Shows a leave-request form and sends it to the server. onAttach stores the host activity, and
 * onCreate needs it to read the user, kid and school ids from SpUtil and the app credentials from
 * DataRequestManager. onViewCreated binds the views and installs the listeners. Pressing send
 * copies the form into fields, checks that both times are filled, and calls send, which builds a
 * SendLeaveRequest and handles the JSON reply. A static field holds one shared instance until that
 * instance is destroyed.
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

/**
 * requestLeave
 */
@SuppressLint("NewApi")
public class ShijiaFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate, the
     * pickers, the tips and the request can all use it.
     */
    protected Activity mActivity;
    public static final String TAG = "ShijiaFragment";
    private EditText showDate_began = null;// 显示日期
    private EditText showDate_end = null;// 显示日期
    /**
     * Sent as the leave type in every request; no code in this class assigns it another value.
     */
    private String selectType = "1";// 假期类型
    private String initDateTime = "";
    private String todayDateTime = "";// 今天的日期

    /**
     * Sent as the medical-visit flag, "1" or "0", and kept in step with the radio group by the
     * listener set in onViewCreated.
     */
    private String tempIsJiuyi = "0"; //临时：是否就医
    private Button submit_request;
    private RadioButton bt1, bt2;
    private EditText clinicalFeature;
    private String clinicalfeature; //症状
    private EditText leaveReason;
    private String leavereason;
    private TextView tv_ContentNum;

    private String timeBegan; //开始时间
    private String timeEnd; //结束时间
    private LinearLayout llJiuzhen;
    private RelativeLayout rlClinicalFeature;

    protected SpUtil sp;
    private String userid;
    private String kidid;
    private String schoolid;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    private String module;
    /**
     * Character limit for the leave reason, used by mTextWatcher to trim input and show the "/500"
     * counter.
     */
    private int maxNum = 500;

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private static ShijiaFragment shijiaFragment;// 单例模式,保证对象只有一个

    /**
     * Every call returns the same object until that object is destroyed.
     */
    public static Fragment setFragment() {
        if (shijiaFragment == null) {
            //线程安全的单例模式
            synchronized (ShijiaFragment.class) {
                // Checked a second time inside the lock, so two threads that both saw null create
                // only one instance.
                if (shijiaFragment == null) {
                    shijiaFragment = new ShijiaFragment();
                }
            }
        }
        return shijiaFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_leave, container, false);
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
        // The kid slot index comes from VAULE_KID and falls back to VALUE_TAG, then to 0; it
        // becomes the key suffix below, so slot 2 reads VAULE_FAMILYID + "2".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        // A missing key yields an empty string, which is then sent as is.
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        // The app type, key and time span are read once here and reused for every request this
        // fragment sends.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        module = "leave";

        //获取当前系统时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Both strings are first taken when the fragment is created. todayDateTime is taken again
        // in send, so the request date is the day of sending.
        Date curDate = new Date(System.currentTimeMillis());
        initDateTime = formatter.format(curDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todayDateTime = sdf.format(curDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the shared reference when it points to this instance, so destroying some
        // other instance keeps the current one reachable.
        if (shijiaFragment == this) {
            shijiaFragment = null;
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
        rlClinicalFeature = (RelativeLayout) view.findViewById(R.id.clinical_feature);
        clinicalFeature = (EditText) view.findViewById(R.id.ed_clinical_feature);
        leaveReason = (EditText) view.findViewById(R.id.ed_leave_reason);

        submit_request = (Button) view.findViewById(R.id.btn_send);
        submit_request.setOnClickListener(this);

        // Both the medical-visit row and the symptom field start hidden; clinicalfeature is still
        // read from the hidden field and sent.
        llJiuzhen.setVisibility(View.GONE);
        rlClinicalFeature.setVisibility(View.GONE);

        tv_ContentNum = (TextView) view.findViewById(R.id.tv_content_num);
        // Updates the counter and enforces maxNum on every edit of the reason.
        leaveReason.addTextChangedListener(mTextWatcher);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        bt1 = (RadioButton) view.findViewById(R.id.btn1);
        bt2 = (RadioButton) view.findViewById(R.id.btn2);
        // Checked before the listener is attached, so this default does not fire it and
        // tempIsJiuyi keeps its initial "0".
        bt2.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                String result = radioButton.getText().toString();
                // Decides by the button's label: a button whose text is 是 (yes) sets "1", and any
                // other label sets "0".
                if ("是".equals(result)) {
                    tempIsJiuyi = "1";
                } else {
                    tempIsJiuyi = "0";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_began://开始时间
                TimerPickerBegin();
                break;
            case R.id.time_end://结束时间
                TimerPickerEnd();
                break;
            case R.id.btn_send:

                // The form is copied into fields here because send reads those fields rather than
                // the views.
                timeBegan = showDate_began.getEditableText().toString();
                timeEnd = showDate_end.getEditableText().toString();
                clinicalfeature = clinicalFeature.getEditableText().toString();
                leavereason = leaveReason.getEditableText().toString();

                // Only the two times are required; an empty reason or symptom still reaches send.
                if (StringUtil.isEmpty(timeBegan)) {
                    Tip.tipshort(mActivity, "请选择请假开始日期");
                } else if (StringUtil.isEmpty(timeEnd)) {
                    Tip.tipshort(mActivity, "请选择请假结束日期");
                } else {

                    send();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 请假开始时间
     */
    public void TimerPickerBegin() {

        // The selected time is written into the begin field using getTime, so it reads in the same
        // format as the end field.
        TimePickerView pvTime = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(java.util.Date date, View v) {//选中事件回调
                String time = getTime(date);
                showDate_began.setText(time);
            }
        })

                .setType(new boolean[]{true, true, true, true, true, false})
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
                .setCancelColor(getResources().getColor(R.color.pop_item_text_normal_color))
                .isCenterLabel(false)
                .build();
        // Each time the picker opens it starts at the current moment, not at the time already in
        // the field.
        pvTime.setDate(Calendar.getInstance());//设置默认值
        pvTime.show();
    }

    /**
     * 请假结束时间
     */
    public void TimerPickerEnd() {
        // Same setup as TimerPickerBegin, but the result goes into the end field; no check
        // compares the two times.
        TimePickerView pvTime = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(java.util.Date date, View v) {//选中事件回调
                String time = getTime(date);
                showDate_end.setText(time);
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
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
                .setCancelColor(getResources().getColor(R.color.pop_item_text_normal_color))
                .isCenterLabel(false)
                .build();
        pvTime.setDate(Calendar.getInstance());//设置默认值
        pvTime.show();
    }

    /**
     * Formats in 24-hour form with minutes, matching the year, month, day, hour and minute columns
     * the pickers show, so 2:05 in the afternoon becomes 14:05.
     */
    public String getTime(java.util.Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");//这个是你要转成后的时间的格式
        return format.format(date);
    }


    private void send() {
        todayDateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        // The constructor's argument order must match SendLeaveRequest exactly, because
        // neighbouring arguments are all strings and a swap would still compile.
        new HttpRequestMethod(mActivity, new SendLeaveRequest(userid, kidid,
                schoolid, appType, todayDateTime, selectType, tempIsJiuyi, clinicalfeature, leavereason, timeBegan, timeEnd, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(final String obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(obj);
                            // getString throws JSONException if a key is missing, and that
                            // exception leads to the failure tip in the catch block.
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");


                            // On status "0" the form is cleared before the detail screen opens, so
                            // coming back shows an empty form; the radio choice is not reset.
                            if (status.equals("0")) {
                                Tip.tipshort(mActivity, "提交请假成功！");

                                showDate_began.setText("");
                                showDate_end.setText("");
                                leaveReason.setText("");
                                clinicalFeature.setText("");

                                Intent intent = new Intent(mActivity, RequestLeaveDetailActivity.class);
                                startActivity(intent);
                            } else if ("LEAVE_EXISTS".equals(msg)) {
                                Tip.tipshort(mActivity, "请假时间冲突");
                            } else {
                                Tip.tipshort(mActivity, "提交失败");
                            }

                        } catch (JSONException e1) {
                            // A reply that cannot be parsed, or lacks "status" or "msg", is
                            // logged, and the user sees a failure message.
                            e1.printStackTrace();
                            Tip.tipshort(mActivity, "提交失败");
                        }


                    }
                }).start();
    }

    /**
     * Keeps the character counter current and cuts the reason back to maxNum characters when
     * typing goes past it.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence wordNum;// 记录输入的内容
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records the new text so afterTextChanged can compare its length with maxNum.
            wordNum = s;//实时记录输入的内容

        }

        @Override
        public void afterTextChanged(Editable s) {
            // number is the count of characters left, so 500 - number is just the current length:
            // 120 characters show "120/500".
            int number = maxNum - s.length();

            tv_ContentNum.setText(500 - number + "/500");
            selectionStart = leaveReason.getSelectionStart();
            selectionEnd = leaveReason.getSelectionEnd();
            // With 501 characters and the cursor after the last one, start and end are both 501,
            // so the delete removes the character at index 500 and leaves 500.
            if (wordNum.length() > maxNum) {
                //删除多余输入的字（不会显示出来）
                s.delete(selectionStart - 1,
                        selectionEnd);
                // The cursor goes back one place, to just before where the removed character was.
                int tempSelection = selectionStart - 1;
                // Setting the text calls this watcher again; the new length is within maxNum, so
                // that second pass only updates the counter.
                leaveReason.setText(s);
                // Clamped to the text length so setSelection never gets a position past the end.
                leaveReason.setSelection(Math.min(tempSelection, leaveReason.getText().length()));//恢复光标位置
                Tip.tipshort(mActivity, "输入字数超过最大限制数" + maxNum + "字");
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

}
