/*
 * Lets a parent write a message to the current child's teacher and post it. initData reads ids
 * from shared preferences (sp), keyed by the current child tag, and request credentials from
 * DataRequestManager; initActivity wires the title bar, the child's name and a text watcher that
 * counts characters and trims input past maxNum. A tap on the send view passes non-blank text to
 * sendTeacherTold, which closes the screen on success, hands status "-11" to UIManger.signDialog
 * and otherwise shows a failure tip. onCreate runs initData before initActivity, so the ids are
 * set before any send.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.SendTeacherToldRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.Map;

/**
 * 告诉老师
 */
public class SendTeacherToldActivity extends CommonActivity {

    private ImageView iv_back;
    private TextView sendText;
    private TextView tvKidName;
    /**
     * Input cap checked in afterTextChanged; the counter label there writes 1000 as a literal, so
     * it matches only while this stays 1000.
     */
    private int maxNum = 1000;
    private EditText tv_content;
    private TextView tv_ContentNum;
    /**
     * Filled once in initData; the same timeSpan is reused for every send from this screen.
     */
    private String appType, appKey, timeSpan, mobileSerialNum;
    private String kidid, userid, schoolid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_teacher_told);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        // The child tag comes from the VAULE_KID entry, falling back to the VALUE_TAG entry, then
        // to 0; each id key is the constant's text followed by the tag, e.g. tag 2 appends "2".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        // Missing ids become "" and are still sent with the request.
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
        setBackTitleBar(getResources().getString(R.string.home_ToldTheTeacher));
        // Back closes the screen directly, without passing through onClick.
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendText = (TextView) findViewById(R.id.title_bar_right_send);
        sendText.setText("发送");
        // Clicks reach onClick below, which matches this view's id.
        sendText.setOnClickListener(this);

        tvKidName = (TextView) findViewById(R.id.tv_kid_name);
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);//当前孩子tag
        // Uses the same tag chain as initData, so the name shown belongs to the child the message
        // is sent for.
        tvKidName.setText(sp.readString(Constants.VAULE_NAME + tag, ""));

        tv_content = (EditText) findViewById(R.id.tv_content);
        tv_ContentNum = (TextView) findViewById(R.id.tv_content_num);
        tv_content.addTextChangedListener(mTextWatcher);
    }

    /**
     * Counts characters after each edit and undoes input that would exceed maxNum.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence wordNum;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Holds the new text so afterTextChanged can check its length.
            wordNum = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remaining space; 1000 - number gives the current length, e.g. 30 characters gives
            // number 970 and the label "30/1000".
            int number = maxNum - s.length();
            tv_ContentNum.setText(""
                    + (1000 - number) + "/1000");
            selectionStart = tv_content.getSelectionStart();
            selectionEnd = tv_content.getSelectionEnd();
            // Typing a 1001st character with the cursor at 1001 deletes the range 1000..1001,
            // leaving 1000 characters.
            if (wordNum.length() > maxNum) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                // setText re-enters this watcher; with the length back at maxNum, the nested call
                // only refreshes the counter.
                tv_content.setText(s);
                // setText moves the cursor, so it is put back one place left and kept within the
                // text length.
                tv_content.setSelection(Math.min(tempSelection, tv_content.getText().length()));
                Tip.tipshort(mContext, "输入字数超过最大限制数" + maxNum + "字");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_send:
                // Trimming makes text that is only whitespace count as empty.
                String content = tv_content.getEditableText().toString().trim();
                if (content.equals("") || content.equals(null)) {
                    Tip.tipshort(mContext, "叮嘱内容不能为空哦");
                } else {
                    sendTeacherTold(content);
                }
                break;
        }
    }

    private void sendTeacherTold(String content) {
        // The request carries the ids and credentials read in initData; isdone receives the raw
        // response string after start().
        new HttpRequestMethod(this, new SendTeacherToldRequest(userid, kidid, schoolid, appType, content, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                // The response JSON is parsed into a Map; Apn.isSuccess decides success, and
                // "status" is checked only when that fails.
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(resultMap, "status");
                if (Apn.isSuccess(resultMap)) {
                    Tip.tipshort(mContext, "发送叮嘱成功！");
                    finish();
                } else if ("-11".equals(status)) {
                    UIManger.signDialog(mContext, resultMap);
                } else {
                    Tip.tipshort(mContext, "发送叮嘱失败！");
                }
            }
        }).start();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
