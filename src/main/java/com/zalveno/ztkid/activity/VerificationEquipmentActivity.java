/*
 * Confirms a new device for an account by SMS code: the user requests a code for the phone number
 * they logged in with, then types it back. initData reads the selected child's ids, the request
 * credentials and the username passed in the Intent. initView and initActivity then wire the
 * widgets and prefill the number, so initData must run first. Tapping the code link starts a
 * 60-second countdown and sends GetMsgCodeAddDeviceRequest, and a successful reply stores its code
 * field for the confirm button to compare with the typed entry. A match sets
 * LoginActivity.isDeviceid, broadcasts and closes the screen.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetMsgCodeAddDeviceRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.util.Validation;

import java.util.Map;

/**
 * 设备验证
 */
public class VerificationEquipmentActivity extends CommonActivity {

    private Button bt_next;
    private EditText et_phonenum;
    private EditText et_code;
    private TextView tv_code;
    private TextView tv_tel;
    private ImageButton iv_back;
    /**
     * Holds the code from the last successful send reply and is reset to empty when the countdown
     * finishes; because an empty entry is rejected before comparing, the empty default never
     * matches.
     */
    private String code = "";
    private String username;
    /**
     * Guards the confirm button: it is cleared after the first matching code, so later taps do
     * nothing.
     */
    private boolean isoncl = true;
    /**
     * Kept so onDestroy can cancel it; each send replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;

    // 全局变量
    private String kidid;
    /**
     * Child-scoped values read in initData from keys that end with the selected child index.
     */
    private String userid;
    private String schoolid;
    private String mobileSerialNum;  //手机序列号

    // webservice 全局变量
    private String appKey;
    /**
     * Copied once from DataRequestManager in initData, so every send from this screen reuses the
     * same timeSpan value.
     */
    private String timeSpan;
    private String appType;
    private String mobileType; //手机类型
    /**
     * Number read from the phone field when a code is requested.
     */
    private String mobile;

    private static final String TAG = "VerificationEquipmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reuses the forget-password layout; initView relabels its next button.
        setContentView(R.layout.activity_forget_password);

        // initData must come first because initActivity writes username into the phone field.
        initData();
        initView();
        initActivity();

    }

    @Override
    public void initView() {

        super.initView();

        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setText(getResources().getString(R.string.yes));

        tv_code.setOnClickListener(this);
        tv_tel.setOnClickListener(this);

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a code has matched, isoncl stays false and further taps are ignored.
                if (isoncl) {
                    final String code2 = et_code.getText().toString();

                    // Checks run in order, empty entry then mismatch; e.g. with a stored code of
                    // 4821, an entry of 4821 passes and 482 shows the mismatch tip.
                    if ("".equals(code2)) {
                        Tip.tipshort(mContext, "验证码不能为空");
                    } else if (!code.equals(code2)) {
                        Tip.tipshort(mContext, "验证码不正确");
                    } else {
                        if (code.equals(code2)) {
                            LoginActivity.isDeviceid = true;

                            Intent intent = new Intent();
                            // Notifies receivers of this action string that the device is
                            // verified, then closes this screen.
                            intent.setAction("auto.class.loginactivity");
                            mContext.sendBroadcast(intent);
                            finish();
                        }
                        isoncl = false;
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

        super.initData();

        // The selected child index falls back to the VALUE_TAG entry, then to 0; each child key is
        // the base key plus this index, e.g. index 2 reads VAULE_KIDID + 2.
        int kidValue = sp.readInt(Constants.VALUE_TAG, 0);
        int kid = this.sp.readInt(Constants.VAULE_KID, kidValue);
        this.userid = this.sp.readString(Constants.VAULE_FAMILYID + kid, "");
        this.kidid = this.sp.readString(Constants.VAULE_KIDID + kid, "");
        this.schoolid = this.sp.readString(Constants.VALUE_SCHOOLID + kid, "");

        mobileSerialNum = this.sp.readString(Constants.MOBILESERIALNUMBER, "");

        DataRequestManager manager = new DataRequestManager();
        this.appKey = manager.getAppKey();
        this.timeSpan = manager.getTimeSpan();
        this.appType = manager.getAppType();
        this.mobileType = manager.getMobileType();

        // Login account passed by the caller; a code is requested only when the phone field equals
        // it.
        username = getIntent().getStringExtra("username");

    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.login_verificationequipment));
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(this);
        et_phonenum.setText(username);
    }

    @Override
    public void onClick(View v) {

        // The base class handles shared clicks before this switch runs.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.title_bar_back:
                finish();
                break;

            case R.id.tv_code: // 获取验证码
                mobile = et_phonenum.getText().toString();

                // The number must equal the login account before its format is checked, so a valid
                // number for a different account gets the mismatch tip.
                if (!username.equals(mobile)) {
                    Tip.tipshort(mContext, "当前输入手机号与登陆账号不一致，请检查手机号");
                } else if (!Validation.isMobile(mobile)) {
                    Tip.tipshort(mContext, "请输入正确的手机号");
                } else {

                    // Runs 60,000 ms in 1,000 ms ticks, showing the remaining whole seconds. Each
                    // tick keeps the link unclickable until onFinish, so repeated taps cannot send
                    // again while it runs.
                    countDownTimer = new CountDownTimer(1000 * 60,
                            1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            tv_code.setClickable(false);
                            String time = millisUntilFinished / 1000 + "s 秒";
                            tv_code.setTextColor(mContext.getResources().getColor(
                                    R.color.content_hint_text));
                            tv_code.setText(time + "后重新发送");
                        }

                        @Override
                        public void onFinish() {
                            tv_code.setClickable(true);
                            tv_code.setTextColor(mContext.getResources().getColor(
                                    R.color.main_color));
                            tv_code.setText("获取验证码");
                            // Expiring the stored code with the countdown makes a late entry fail
                            // as incorrect.
                            code = "";
                        }
                    };
                    countDownTimer.start();

                    new HttpRequestMethod(
                            mContext,
                            new GetMsgCodeAddDeviceRequest(mobile, appType, mobileType,
                                    appKey, timeSpan, mobileSerialNum),
                            new HttpRequest.onSuccesseListener<String>() {

                                @SuppressLint("LongLogTag")
                                @Override
                                public void isdone(String obj) {
                                    String status = "";
                                    // status is read on its own because the -11 case is checked
                                    // only after Apn.isSuccess fails.
                                    Map resultMap = JSONUtils.fromJson(obj, Map.class);
                                    status = MapUtil.getValueStr(resultMap, "status");

                                    // An exception while handling the reply is printed and
                                    // swallowed, and code keeps its previous value.
                                    try {
                                        if (Apn.isSuccess(resultMap)) {
                                            Tip.tipshort(mContext, "发送验证码成功");
                                            code = MapUtil.getValueStr(resultMap, "code");
                                        } else if ("-11".equals(status)) {
                                            UIManger.signDialog(mContext, resultMap);
                                        } else {
                                            Tip.tipshort(mContext, "发送验证码失败");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                }
                break;
            case R.id.tv_tel:
                // The dialog's title shows the support number; ok dials it with ACTION_CALL, which
                // places the call without the dialer and needs the CALL_PHONE permission.
                MyDialog diaTel = new MyDialog(mContext);
                diaTel.setTitle("400-1234-567");
                diaTel.dialog.show();
                diaTel.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                    @Override
                    public void ok() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + "400-1234-567"));
                        startActivity(intent);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Cancelling stops the timer's callbacks from touching tv_code after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();

    }

}
