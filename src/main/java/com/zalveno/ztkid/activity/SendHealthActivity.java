/*
 * Collects a child's height, weight and temperature, checks them, and posts them with the child's
 * ids. onCreate runs initData, which reads the ids and request keys, and then initActivity, which
 * binds the fields and the send button. A tap on the button passes the three raw strings to
 * doResetPassword. That method validates them and, if they pass, sends the request and closes the
 * screen on success.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.SendHealthRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.Map;

/**
 * 健康上报
 *
 */
public class SendHealthActivity extends CommonActivity {


    private String appType;
    private String appKey;
    private String timeSpan;
    private String userid;
    private String kidid;
    private String schoolid;
    private String mobileSerialNum;

    private EditText edHigh;
    private EditText edWeight;
    private EditText edTemperature;
    private Button btSend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_health);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        // The stored kid index selects which child's ids are read; missing ids become "".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_HealthMeasurement));
        edHigh = (EditText) findViewById(R.id.ed_health);
        edWeight = (EditText) findViewById(R.id.ed_weight);
        edTemperature = (EditText) findViewById(R.id.ed_temperature);
        btSend = (Button) findViewById(R.id.bt_send);
        btSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets the parent class handle the click first, then handles the send button here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_send:
                String high = edHigh.getText().toString();
                String weight = edWeight.getText().toString();
                String temperature = edTemperature.getText().toString();
                doResetPassword(high, weight, temperature);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one tip: empty fields first,
     * then inclusive ranges of 80–130 for height, 10–30 for weight and 35–42 for temperature.
     * Height "125" with weight "31" fails at weight.
     */
    private void doResetPassword(String high, String weight, String temperature) {
        if (high.equals(""))
            Tip.tipshort(mContext, "身高不能为空");
        else if (weight.equals(""))
            Tip.tipshort(mContext, "体重不能为空");
        else if (temperature.equals(""))
            Tip.tipshort(mContext, "体温不能为空");
        else if (!inRange(high, 80, 130))
            Tip.tipshort(mContext, "身高数值不符合规则");
        else if (!inRange(weight, 10, 30))
            Tip.tipshort(mContext, "体重数值不符合规则");
        else if (!inRange(temperature, 35, 42))
            Tip.tipshort(mContext, "体温数值不符合规则");
        else {
            new HttpRequestMethod(this, new SendHealthRequest(userid, kidid, schoolid,
                     appType, weight, high, temperature, appKey, timeSpan,
                    mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                        @Override
                        public void isdone(String obj) {
                            Map resultMap = JSONUtils.fromJson(obj, Map.class);
                            String status = MapUtil.getValueStr(resultMap, "status");
                            // Success shows a tip and closes the screen. Otherwise status "-11"
                            // opens the sign dialog, and any other result shows a failure tip.
                            if (Apn.isSuccess(resultMap)) {
                                Tip.tipshort(mContext, "提交成功！");
                                finish();
                            } else if ("-11".equals(status))
                                UIManger.signDialog(mContext, resultMap);
                            else Tip.tipshort(mContext, "提交失败！");
                        }
                    }).start();
        }
    }

    /**
     * Both ends are inclusive, so "42" passes for 35–42 and "36.5" passes too, while text that
     * Double.parseDouble rejects, such as "abc", returns false.
     */
    private static boolean inRange(String value, double min, double max) {
        try {
            double d = Double.parseDouble(value);
            return !(d < min || d > max);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
