/*
 * Lets a signed-in parent rebind the account to a new mobile number in two steps. Tapping tv_code
 * validates the typed number, starts a 60-second countdown and asks the server to send a
 * verification code; the code from the reply is kept in code, and the number it was requested for
 * is kept in codeMobile. Tapping bt_next compares the typed code and number with those kept
 * values, and only on a match does it send the change request. On success the new number replaces
 * the USERNAME preference, a broadcast asks the info screen to refresh, and the activity closes.
 * The request parameters come from initData, so it must run before any click can fire.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetOnlineChangeNumCodeRequest;
import com.zalveno.ztkid.net.request.GetOnlineChangeNumRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.util.Validation;

import java.util.Map;

public class UpdatePhoneNumActivity extends CommonActivity implements View.OnClickListener {
    private Button bt_next;
    private EditText et_phonenum;
    private EditText et_code;
    private LinearLayout ll_updatenum;
    /**
     * Stays empty until a code request answers with status zero, and is cleared again when the
     * countdown ends, so a kept code is usable for at most the 60 seconds after it was requested.
     */
    private String code = "";// 验证码
    private String schoolid;
    private String userid;
    private String username;
    private TextView tv_code;
    private String mobileSerialNum;
    private String appType;// 应用类型码
    private String appKey;// 秘钥
    private String timeSpan;// 当前时间戳
    private String mobile;
    private String newmobile;
    private ImageButton iv_back;
    private TextView tv_tel;
    private TextView tv_tip;
    private String kidid;
    /**
     * Number the last code was requested for; bt_next rejects the change if the phone field has
     * since been edited to another number, even when the typed code matches.
     */
    private String codeMobile = "";// 获取验证码时的手机号
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the forget-password layout; initView then changes the hint and button text and
        // makes ll_updatenum visible to suit this screen.
        setContentView(R.layout.activity_forget_password);
        // initData comes first because the ids, keys and serial number it loads are read when the
        // requests are built on click.
        initData();
        initActivity();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        // 获取userid
        int valueTag = sp.readInt(Constants.VALUE_TAG, 0);
        // Index of the current child, falling back to VALUE_TAG when VAULE_KID is unset; it is
        // appended to the per-child keys, so a tag of 1 reads VAULE_FAMILYID + "1" and
        // VALUE_SCHOOLID + "1".
        int tag = sp.readInt(Constants.VAULE_KID, valueTag);// 当前幼儿在list中的位置
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");// 家长的身份id
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        // Read once here, so every request made from this screen sends this same value.
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.login_updatenum));
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_phonenum.setHint("请输入最新的手机号码");
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setText("确定");
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        // The currently bound number; it is shown in the tip and sent as the account name with the
        // code request.
        username = sp.readString(Constants.USERNAME, "");
        tv_tip.setText(getResources().getString(R.string.updatePhoneNum) + username);
        ll_updatenum = (LinearLayout) findViewById(R.id.ll_updatenum);
        ll_updatenum.setVisibility(View.VISIBLE);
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
            case R.id.tv_code:
                newmobile = et_phonenum.getText().toString();
                // An invalid number only shows a toast: no countdown starts and no request is
                // sent.
                if (!Validation.isMobile(newmobile)) {
                    Tip.tipshort(mContext, "请输入正确的手机号");
                } else {
                    // 60000 ms in 1000 ms steps; with 59000 ms left the label reads "59s 秒后重新发送".
                    countDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Disabled on every tick so no second code can be requested during the
                            // countdown; onFinish makes it clickable again.
                            tv_code.setClickable(false);
                            String content = millisUntilFinished / 1000 + "s 秒";
                            tv_code.setTextColor(mContext.getResources().getColor(R.color.content_hint_text));
                            tv_code.setText(content + "后重新发送");
                        }

                        @Override
                        public void onFinish() {
                            tv_code.setClickable(true);
                            tv_code.setTextColor(mContext.getResources().getColor(R.color.main_color));
                            tv_code.setText("获取验证码");
                            // Once the code is cleared, bt_next fails the match until a new code
                            // arrives.
                            code = "";// 验证码
                        }
                    };
                    // The countdown starts before the request is sent, so it runs even when the
                    // request fails.
                    countDownTimer.start();
                    // Recorded when the request is sent, before any reply arrives.
                    codeMobile = newmobile;

                    // 获取验证码
                    HttpRequestMethod getCodeHttp = new HttpRequestMethod(mContext,
                            new GetOnlineChangeNumCodeRequest(userid, schoolid, appType, username, newmobile, appKey,
                                    timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                        @Override
                        public void isdone(String obj) {
                            // The reply is read as a Map. Success accepts both "0" and "0.0", so a
                            // numeric zero that comes back as a decimal still counts.
                            Map resultMap = JSONUtils.fromJson(obj, Map.class);
                            String status = MapUtil.getValueStr(resultMap, "status");
                            String msg = MapUtil.getValueStr(resultMap, "msg");
                            try {
                                if ("0".equals(status) || "0.0".equals(status)) {
                                    code = MapUtil.getValueStr(resultMap, "code");
                                    Tip.tipshort(mContext, "验证码发送成功");
                                } else {
                                    // Status -11 passes the whole reply to UIManger.signDialog;
                                    // any other failure picks its toast from msg.
                                    if ("-11".equals(status)) {
                                        UIManger.signDialog(mContext, resultMap);
                                    } else {
                                        if ("Mobile_REGISTERED".equals(msg)) {
                                            Tip.tipshort(mContext, "该账户已经被注册");
                                        } else if ("Mobile_ERROR".equals(msg)) {
                                            Tip.tipshort(mContext, "手机号错误");
                                        } else {
                                            Tip.tipshort(mContext, "获取验证码失败");
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    getCodeHttp.start();
                }
                break;
            case R.id.bt_next:
                // 校验验证码后提交新手机号
                newmobile = et_phonenum.getText().toString();
                String edCode = et_code.getText().toString();
                // The empty case is checked first so it gets its own message instead of the
                // generic mismatch.
                if ("".equals(edCode)) {
                    Tip.tipshort(mContext, "验证码不能为空");
                } else if (!edCode.equals(code) || !newmobile.equals(codeMobile)) {
                    Tip.tipshort(mContext, "验证码不正确");
                } else if (edCode.equals(code)) {
                    // The old number is read again from preferences and sent next to the new one.
                    mobile = sp.readString(Constants.USERNAME, "");
                    // 请求接口，更改手机号
                    HttpRequestMethod updateNumHttp = new HttpRequestMethod(mContext,
                            new GetOnlineChangeNumRequest(userid, schoolid, appType, mobile, newmobile, appKey,
                                    timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
                        @Override
                        public void isdone(String obj) {
                            Map resultMap = JSONUtils.fromJson(obj, Map.class);
                            String status = MapUtil.getValueStr(resultMap, "status");
                            String msg = MapUtil.getValueStr(resultMap, "msg");
                            try {
                                // Success here is decided by Apn.isSuccess rather than by the
                                // status comparison used for the code request.
                                if (Apn.isSuccess(resultMap)) {
                                    Tip.tipshort(mContext, "更换绑定手机成功");
                                    // 更该个人信息中的手机号
                                    sp.saveString(Constants.USERNAME, newmobile);
                                    Intent intent = new Intent();
                                    // The action becomes "refresh.username.myInfoFragment"; only
                                    // receivers registered for that exact action react.
                                    intent.setAction("refresh.username." + "myInfoFragment");
                                    mContext.sendBroadcast(intent);
                                    // Qualified with the outer class because this runs inside the
                                    // anonymous listener.
                                    UpdatePhoneNumActivity.this.finish();
                                } else {
                                    if ("Mobile_ERROR".equals(msg)) {
                                        Tip.tipshort(mContext, "手机号错误");
                                    } else if ("Mobile_REGISTERED".equals(msg)) {
                                        Tip.tipshort(mContext, "手机号已注册");
                                    } else {
                                        Tip.tipshort(mContext, "更换绑定手机失败");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    updateNumHttp.start();
                }

                break;
            case R.id.tv_tel:
                // The dialog's title is the service number; its ok() places the call with
                // ACTION_CALL, which Android allows only when CALL_PHONE permission is granted.
                MyDialog diaTel = new MyDialog(mContext);
                diaTel.setTitle("400-000-0000");
                diaTel.dialog.show();
                diaTel.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                    @Override
                    public void ok() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:400-000-0000"));
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks from updating tv_code after the screen is gone; the timer is null when
        // no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
