/*
 * Lets a parent write a message of up to 2000 characters, optionally anonymous, and post it with
 * the selected child's ids. onCreate runs initData, which reads the ids and request keys, and then
 * initActivity, which wires the views. A TextWatcher keeps a live character count and trims input
 * past the limit. onClick either toggles the anonymous flag or validates the trimmed text and
 * calls sendEmail. sendEmail closes the screen only when the server reports success.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.SendEmailRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.Map;

/**
 * 园长信箱
 *
 */

public class SendEmailActivity extends CommonActivity {
    private ImageView iv_back;
    private TextView sendText;
    private ImageView iv_anonymous;
    private EditText tv_content;
    private TextView tv_ContentNum;
    private LinearLayout ll_anonymous;

    private String userid;
    private String kidid;
    private String schoolid;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    /**
     * 0 for a named message and 1 for an anonymous one; it is flipped in onClick and sent as is
     * with the request.
     */
    private Integer isAnonymity = 0;

    private boolean isniming = false;

    /**
     * Character limit enforced by the TextWatcher and shown in its warning tip.
     */
    private int maxNum = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        // The stored kid index chooses which child's ids are read, falling back to VALUE_TAG and
        // then to 0.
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
        setBackTitleBar(getResources().getString(R.string.home_DirectorLetter));

        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendText = (TextView) findViewById(R.id.title_bar_right_send);
        sendText.setText(getResources().getString(R.string.home_send));
        // The send label and the anonymous row both route to this activity's onClick.
        sendText.setOnClickListener(this);
        tv_content = (EditText) findViewById(R.id.tv_mail_content);
        ll_anonymous = (LinearLayout) findViewById(R.id.ll_anonymous);
        ll_anonymous.setOnClickListener(this);
        iv_anonymous = (ImageView) findViewById(R.id.iv_anonymous);
        tv_ContentNum = (TextView) findViewById(R.id.tv_content_num);

        tv_content.addTextChangedListener(mTextWatcher);
    }

    /**
     * 监听输入框的输入
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the latest text reported by onTextChanged, which afterTextChanged checks against
        // maxNum.
        private CharSequence wordNum;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wordNum = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int number = maxNum - s.length();
            // This works out to the current length: 37 characters gives 2000 - 1963 = 37, shown as
            // "37/2000".
            tv_ContentNum.setText(2000 - number + "/2000");
            selectionStart = tv_content.getSelectionStart();
            selectionEnd = tv_content.getSelectionEnd();
            // Past the limit, removes the character before the cursor together with any selection.
            // Typing a 2001st character at the end deletes the range 2000 to 2001 and leaves 2000.
            // The cursor is then clamped to the new text length.
            if (wordNum.length() > maxNum) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                tv_content.setText(s);
                tv_content.setSelection(Math.min(tempSelection, tv_content.getText().length()));
                Tip.tipshort(mContext, "输入字数超过最大限制数" + maxNum + "字");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_send:
                // The text is trimmed first, so a message of only spaces counts as empty.
                String content = tv_content.getEditableText().toString().trim();
                if (content.equals("") || content.equals(null))
                    Tip.tipshort(mContext, "邮件内容不能为空哦");
                else sendEmail(content);
                break;
            case R.id.ll_anonymous:
                // Each tap flips the value between 0 and 1 and swaps the radio icon to match.
                if (isAnonymity == 0) {
                    iv_anonymous.setImageResource(R.mipmap.redio_pre);
                    isAnonymity = 1;
                } else {
                    isAnonymity = 0;
                    iv_anonymous.setImageResource(R.mipmap.redio);
                }
                break;
            default:
                break;
        }
    }

    private void sendEmail(String content) {
        new HttpRequestMethod(this, new SendEmailRequest(userid, kidid, schoolid, appType,
                content, isAnonymity, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        // Success shows a tip and closes the screen. Otherwise status "-11" opens
                        // the sign dialog, and any other result shows a failure tip.
                        if (Apn.isSuccess(resultMap)) {
                            Tip.tipshort(mContext, "发送成功！");
                            finish();
                        } else if ("-11".equals(status))
                            UIManger.signDialog(mContext, resultMap);
                        else Tip.tipshort(mContext, "发送失败！");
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
        isniming = false;
    }
}
