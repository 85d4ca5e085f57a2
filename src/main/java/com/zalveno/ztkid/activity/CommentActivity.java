/*
 * Input sheet for writing a comment or a reply. onCreate copies the target content, receiver and
 * account parameters from the launching Intent. initView sets the hint for the mode and wires the
 * send button and the dismiss view. onClick sends non-empty text through publishComment and closes
 * at once. The server reply decides between a success or failure toast, and on success the
 * returned comment list is broadcast to the screen named by the from extra.
 */
package com.zalveno.ztkid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.SendCommentRequest;
import com.zalveno.ztkid.statushelper.AndroidBug5497Workaround;
import com.zalveno.ztkid.statushelper.DensityUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评论页面
 *
 */
public class CommentActivity extends Activity implements View.OnClickListener{

    private EditText comentEt;

    private Button commentBt;

    private LinearLayout finishLayout;

    protected Context mContext;

    // 孩子信息
    private String userid;
    private String kidid;
    private String schoolid;

    // 信息参数
    private String contentid;
    private String contenttype;

    // 评论回复需要参数
    private String receiverID;
    private String receiverType;
    private String receiverKidID;

    /**
     * Mode from the Intent: "yesHuifu" shows a reply hint and "noHuifu" a comment hint. Any other
     * value keeps the layout's own hint and requests no focus.
     */
    private String isHuifu;

    private String Sender;
    private String Name;

    /**
     * Read from preferences rather than the Intent, with an empty string as the default.
     */
    private String mobileSerialNum;

    private String appType;
    private String appKey;
    private String timeSpan;

    // 判断从哪个界面过来
    private String from;

    // SharedPreferences工具类
    protected SpUtil sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.setHintColor(this,R.color.line_hui_bg);
        mContext=this;
        setContentView(R.layout.key_board);
        AndroidBug5497Workaround.assistActivity(this);
        sp = new SpUtil(mContext);
        userid =getIntent().getStringExtra("userid");
        kidid =getIntent().getStringExtra("kidid");
        schoolid =getIntent().getStringExtra("schoolid");
        appType =getIntent().getStringExtra("appType");
        contentid = getIntent().getStringExtra("contentid");
        contenttype = getIntent().getStringExtra("contenttype");
        receiverID =getIntent().getStringExtra("receiverID");
        receiverType =getIntent().getStringExtra("receiverType");
        receiverKidID =getIntent().getStringExtra("receiverKidID");
        appKey =getIntent().getStringExtra("appKey");
        timeSpan = getIntent().getStringExtra("timeSpan");
        from = getIntent().getStringExtra("from");
        isHuifu = getIntent().getStringExtra("isHuifu");
        Name = getIntent().getStringExtra("Name");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER,"");
        initView();
    }

    private void initView() {
        comentEt = (EditText) findViewById(R.id.comment_content);
        // For a reply, Name "A" gives the hint "回复A:". Focus is requested so the field is active
        // when the sheet opens.
        if("yesHuifu".equals(isHuifu)){//回复评论
            comentEt.setHintTextColor(getResources().getColor(R.color.time_text));
            comentEt.setHint("回复"+Name+":");
            comentEt.requestFocus();
        }if("noHuifu".equals(isHuifu)){//评论
            comentEt.setHintTextColor(getResources().getColor(R.color.time_text));
            comentEt.setHint("评论"+Name);
            comentEt.requestFocus();
        }
        commentBt = (Button) findViewById(R.id.comment_send);
        finishLayout = (LinearLayout) findViewById(R.id.ll_finish);
        setListener();
    }

    public void setListener() {
        commentBt.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_send:
                // Trimmed first, so text of only spaces becomes an empty string and is stopped
                // with a tip.
                String content = comentEt.getEditableText().toString().trim();
                if(StringUtil.isEmpty(content)){
                    Tip.tipshort(mContext,"请输入评论!");
                }else{
                    // 发送信息
                    publishComment(content);
                    // The sheet closes right after the request is started. The result toast and
                    // the broadcast come from the callback, which uses mContext.
                    finish();
                }
                break;
            case R.id.ll_finish:
                // Tapping ll_finish closes the sheet without sending anything.
                finish();
                break;
        }
    }

    /**
     * 发表评论
     *
     * @param content
     */
    private void publishComment(String content) {
        // Builds the request from the Intent fields plus the typed text and the stored serial
        // number, then parses the JSON reply into a Map.
        new HttpRequestMethod(mContext, new SendCommentRequest(userid, schoolid, kidid, appType, contentid, contenttype, content,receiverID,  receiverType,  receiverKidID,  appKey,  timeSpan,mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {

                        Map resultMap = JSONUtils.fromJson(obj, Map.class);

                        try {

                            // Apn.isSuccess judges the parsed reply, and only on success is the
                            // comment list read and broadcast.
                            if (Apn.isSuccess(resultMap)) {
                                List<Map> commentList = new ArrayList<Map>();
                                // The server's comment list replaces the empty list. The cast
                                // expects the JSON parser to have produced an ArrayList of Maps; a
                                // mismatch ends in the catch below.
                                commentList = (ArrayList<Map>) resultMap.get("commentList");
                                Tip.tipshort(mContext, "评论成功");
                                /**
                                 * 页面发送通知
                                 */
                                if(from.equals("classCricle")){//班级圈
                                    Intent intent = new Intent();
                                    intent.putExtra("contentid", contentid);
                                    intent.putExtra("mapList", (Serializable) commentList);
                                    intent.setAction("comment.class.fragment");
                                    mContext.sendBroadcast(intent);
                                }else if(from.equals("growth")){//成长
                                    Intent intent = new Intent();
                                    intent.putExtra("contentid", contentid);
                                    intent.putExtra("mapList", (Serializable) commentList);
                                    intent.setAction("comment.growth.fragment");
                                    mContext.sendBroadcast(intent);
                                }else if(from.equals("releatedToMe")){//与我相关
                                    Intent intent = new Intent();
                                    intent.putExtra("contentid", contentid);
                                    intent.putExtra("mapList", (Serializable) commentList);
                                    intent.setAction("comment.releated.activity");
                                    mContext.sendBroadcast(intent);
                                }
                            } else {
                                Tip.tipshort(mContext, "评论失败");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng analytics can time this page. This class extends Activity
        // rather than CommonActivity, so it makes these calls itself.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
