/*
 * Changes the account password and then forces the user to log in again. initData reads the
 * selected child's ids and the request values from preferences. onClick validates the three fields
 * in a fixed order before doResetPassword sends the request. On success, the saved login data is
 * cleared and the task is restarted at LoginActivity.
 */
package com.zalveno.ztkid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.UpdatePwdRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends CommonActivity {
    private EditText edOldPwd;      // 原密码
    private EditText edNewPwd;      // 新密码
    private EditText edNewPwdSecond;// 重新新密码
    private Button btSend;          // 确认 按钮
    private LinearLayout ll_updatepass;
    private String userid;
    private String kidid;
    private String schoolid;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        // The child index falls back to VALUE_TAG, then to 0. Each id key is its base key with
        // that index appended.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);  //看一下是第几个id
        userid = sp.readString(Constants.VAULE_FAMILYID+tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID+tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID+tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER,"");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.mine_modifyPassword));
        edOldPwd = (EditText) findViewById(R.id.old_passeord);
        edNewPwd = (EditText) findViewById(R.id.new_passeord);
        edNewPwdSecond = (EditText) findViewById(R.id.confirm_passeord);
        btSend = (Button) findViewById(R.id.bt_send);
        btSend.setOnClickListener(this);

        ll_updatepass = (LinearLayout) findViewById(R.id.ll_updatepass);
        // Tapping the background layout hides the soft keyboard.
        ll_updatepass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_updatepass:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The clicked view's window token identifies the window whose keyboard is
                // dismissed.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏键盘
                break;
            case R.id.bt_send: //确认 按钮
                String oldPwd = edOldPwd.getText().toString();
                String newPwd = edNewPwd.getText().toString();
                String newPwdSecond = edNewPwdSecond.getText().toString();

                // The checks run in order and stop at the first failure with a tip. For example,
                // "abc12" as the new password passes the empty check and then fails the
                // six-character minimum. The old password is only checked for being non-empty.
                if (oldPwd.equals("")){
                    Tip.tipshort(mContext, "原密码不能为空");
                    return;
                }
                if (newPwd.equals("")){
                    Tip.tipshort(mContext, "新密码不能为空");
                    return;
                }
                if (newPwd.length()<6){
                    Tip.tipshort(mContext, "新密码不能少于6位");
                    return;
                }
                if (newPwdSecond.equals("")){
                    Tip.tipshort(mContext, "重新新密码不能为空");
                    return;
                }

                // Because the two entries must match, the confirmation needs no separate length
                // check.
                if (!newPwd.equals(newPwdSecond)){
                    Tip.tipshort(mContext, "两次输入密码不一致");
                    return;
                }

                doResetPassword(oldPwd,newPwd);
                break;
        }
    }

    private void doResetPassword(String oldPwd, String newPwd) {
        new HttpRequestMethod(
                this,
                new UpdatePwdRequest(userid, kidid,schoolid, appType, oldPwd, newPwd, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        // The status is read separately so a failure with status "-11" can go to
                        // UIManger.signDialog instead of the generic failure tip.
                        String status = MapUtil.getValueStr(resultMap, "status");

                        if (Apn.isSuccess(resultMap)) {
                            Tip.tipshort(mContext, "修改密码成功！");
                            // Turning off auto login and clearing the saved password stops the
                            // next launch from signing in with the old credentials.
                            sp.saveString(Constants.SP_AUTOLOGIN,"0");  //更改密码之后需要让用户从新登录
                            sp.saveString(Constants.PASSWORD, "");
                            // Push delivery and the analytics profile are both ended, because the
                            // session is treated as signed out.
                            JPushInterface.stopPush(mContext.getApplicationContext());
                            MobclickAgent.onProfileSignOff();
                            finish();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // CLEAR_TASK combined with NEW_TASK removes every activity in the
                            // current task, so back cannot return to a signed-in screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else if("-11".equals(status)) {
                            UIManger.signDialog(mContext, resultMap);
                        } else {
                            Tip.tipshort(mContext, "修改密码失败！");
                        }
                    }
                }).start();
    }
}
