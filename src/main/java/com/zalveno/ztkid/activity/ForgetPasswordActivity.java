/*
 * Password recovery screen that checks the user's phone number with an SMS code before it opens
 * the reset screen. Tapping the get-code text validates the number, starts a 60-second countdown
 * that blocks repeat taps, and asks the server for a code. On success it keeps the returned mobile
 * and code in fields. The next button accepts only the same number and a code equal to the stored
 * one, saves the number as USERNAME, and opens the reset page. A support-line option opens a
 * confirm dialog that places a call.
 */
package com.zalveno.ztkid.activity;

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
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetOnlineCodeRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.util.Validation;

import java.util.Map;

/**
 * 忘记密码页
 */
public class ForgetPasswordActivity extends CommonActivity implements View.OnClickListener {

    private ImageButton iv_back;

    private EditText et_phonenum; // 手机号输入框
    private EditText et_code; // 验证码输入框
    private TextView tv_code; // 获取验证码
    private TextView tv_tel; // 拨打电话
    private Button bt_next; // 下一步

    private String mobileSerialNum; // 手机序列号

    private String appKey;
    private String timeSpan;
    private String appType;

    /**
     * Code returned by the server for the latest request; cleared when the countdown ends, after
     * which no non-empty entry can match.
     */
    private String code = "";

    /**
     * Kept as a field so onDestroy can cancel it.
     */
    private CountDownTimer timer; // 验证码倒计时

    private String mobile;
    /**
     * Passed unchanged as the cause argument of every code request.
     */
    private int cause = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initData();
        initActivity();
        initView();// 初始化页面
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks and onFinish from touching views after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        DataRequestManager dataRequest = new DataRequestManager();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        appType = dataRequest.getAppType();

    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.login_forgetPassword));
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(this);// 返回
    }

    @Override
    public void initView() {
        super.initView();

        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        bt_next = (Button) findViewById(R.id.bt_next);

        tv_code.setOnClickListener(this);
        tv_tel.setOnClickListener(this);
        bt_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;

            case R.id.tv_code:// 获取验证码
                // Recorded before the request so the next button can check that the number was not
                // edited.
                mobile = et_phonenum.getText().toString();
                if (!Validation.isMobile(mobile)) {
                    Tip.tipshort(mContext, "请输入正确的手机号");
                    return;
                }
                // 设置时间倒计时
                timer = new CountDownTimer(60000, 1000) {
                    // Called about once a second; integer division turns 42500 ms left into "42s
                    // 秒" before the resend text, and the view stays unclickable until onFinish.
                    public void onTick(long millisUntilFinished) {
                        tv_code.setClickable(false);
                        String time = (millisUntilFinished / 1000) + "s 秒";
                        tv_code.setTextColor(mContext.getResources().getColor(R.color.content_hint_text));// 获取验证码字体颜色
                        tv_code.setText(time + "后重新发送");
                    }

                    // Restores the clickable label and colour and drops the old code, so a new
                    // code must be requested.
                    public void onFinish() {
                        tv_code.setClickable(true);
                        tv_code.setTextColor(mContext.getResources().getColor(R.color.main_color));
                        tv_code.setText("获取验证码");
                        code = "";
                    }
                }.start();
                // The countdown has already started before this request, so it runs even if the
                // request fails.
                new HttpRequestMethod(mContext, new GetOnlineCodeRequest(mobile, appType, cause, appKey, timeSpan,
                        mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        String msg = MapUtil.getValueStr(resultMap, "msg");
                        try {
                            // Success status may arrive as "0" or "0.0"; both are accepted.
                            if ("0".equals(status) || "0.0".equals(status)) {
                                Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
                                // The number and code come from the response's data object,
                                // replacing the typed number.
                                mobile = MapUtil.getValueStr(data, "mobile");
                                code = MapUtil.getValueStr(data, "code");
                            } else {
                                // Known failure messages map to specific tips; any other failure
                                // shows the generic one.
                                if ("account_inexistence".equals(msg)) {
                                    Tip.tipshort(mContext, "账户不存在");
                                } else if ("Mobile_ERROR".equals(msg)) {
                                    Tip.tipshort(mContext, "不存在此号段");
                                } else {
                                    Tip.tipshort(mContext, "获取验证码失败");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            case R.id.bt_next:// 下一步
                // Checks run in order: number format, same number as the request, empty code, then
                // matching code.
                String edMobile = et_phonenum.getText().toString();
                if (!Validation.isMobile(edMobile)) {
                    Tip.tipshort(mContext, "请输入正确的手机号");
                    return;
                }
                // 须与获取验证码时的手机号一致
                if (!edMobile.equals(mobile)) {
                    // Also shown when no code was ever requested, since mobile is still null.
                    Tip.tipshort(mContext, "请勿修改手机号");
                    return;
                }
                String edCode = et_code.getText().toString();
                if ("".equals(edCode)) {
                    Tip.tipshort(mContext, "验证码不能为空");
                } else if (!edCode.equals(code)) {
                    Tip.tipshort(mContext, "验证码不正确");
                } else {
                    // The verified number is saved as USERNAME before the reset screen opens, and
                    // this screen closes.
                    sp.saveString(Constants.USERNAME, edMobile);
                    UIManger.startRePassword(mContext);
                    finish();
                }
                break;

            case R.id.tv_tel:
                // The OK callback is registered after show(), and only OK triggers the call.
                MyDialog diaTel = new MyDialog(mContext);
                diaTel.setTitle("400-555-0100");
                diaTel.dialog.show();
                diaTel.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {

                    @Override
                    public void ok() {
                        Intent intent = new Intent();
                        // ACTION_CALL places the call directly rather than opening the dialer with
                        // the number filled in.
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + "400-555-0100"));
                        startActivity(intent);

                    }
                });
                break;
        }
    }
}
