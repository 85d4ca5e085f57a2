/*
 * Edits a single text value and returns it to the activity that opened this screen. The title and
 * starting text arrive as the intent extras "title" and "str". Saving sends the edited text back
 * under "str", with result code 7 when the title is "名称" and 8 otherwise. The back button closes
 * the screen without setting a result.
 */
package com.zalveno.ztkid.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;

public class ModifyCallAndNameActivity extends CommonActivity {
    private String userid;
    private String kidid;
    private String schoolid;
    private String title;
    private String text;
    private String appType;
    private String appKey;
    private String timeSpan;
    private EditText et_modify_name;
    private TextView sendText;  //保存按钮
    private ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_call_and_name);
        initData();
        initActivity();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);  //看一下是第几个id
        userid = sp.readString(Constants.VAULE_FAMILYID+tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID+tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID+tag, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        title = getIntent().getStringExtra("title");
        text = getIntent().getStringExtra("str");
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBar(title);

        // The back button and the save text both route to onClick below.
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(this);

        sendText = (TextView) findViewById(R.id.title_bar_right_send);
        sendText.setText(getResources().getString(R.string.home_save));
        et_modify_name = (EditText) findViewById(R.id.et_modify_name);
        sendText.setOnClickListener(this);
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);  //看一下是第几个id
        et_modify_name.setText(text);

        // The right compound drawable acts as a clear button. An ACTION_UP inside its area empties
        // the field. For example, with width 600, right padding 20 and drawable width 40, any x
        // above 540 clears the text.
        et_modify_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right drawable.
                final int DRAWABLE_RIGHT = 2;
                Drawable drawable = et_modify_name.getCompoundDrawables()[DRAWABLE_RIGHT];
                if (drawable != null
                        && event.getAction() == event.ACTION_UP) {
                    if (event.getX() > et_modify_name.getWidth()
                            - et_modify_name.getPaddingRight()
                            - drawable.getIntrinsicWidth()) {
                        et_modify_name.setText("");
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_right_send:
                // The field is read at save time, so the returned value is whatever is shown,
                // including an empty string after the clear button is used.
                text = et_modify_name.getEditableText().toString();
                // The caller tells the two cases apart only by the result code, and the title
                // decides which code is sent.
                if ("名称".equals(title)) {
                    Intent intent = new Intent();
                    intent.putExtra("str", text);
                    setResult(7, intent);//回传给上一个activity
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("str", text);
                    setResult(8, intent);//回传给上一个activity
                }
                finish();
                break;
        }
    }

}
