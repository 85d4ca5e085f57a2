/*
 * Shows one parent's profile, which arrives as a serializable Map, and lets the user text that
 * parent an invitation to the app. onCreate runs initData, which stores the map and reads the
 * current child's name and the user's nickname from preferences. It then runs initView, which
 * wires the invite button and uses firstLoginTime to decide which invitation text applies. Finally
 * initActivity fills the profile views. Tapping the invite button opens a pop-up whose SMS item
 * starts a messaging app with a prefilled body addressed to the parent's mobile number.
 */
package com.zalveno.ztkid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.view.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class ParentsDetailActivity extends CommonActivity {

    private static final String TAG = "ParentsDetailActivity";
    private ImageView parenthphoto;
    private TextView tvParentName;
    private TextView tvParentNickName;
    private TextView tvKidCallParent;
    private TextView tvParentTel;
    private TextView tvParentICcard;
    private TextView tv_parent_administrator;

    private Map dataMap;

    private LinearLayout ll_tell;
    private Button btn_inform;
    /**
     * Set in initActivity from "mobile" and read only when the SMS item is tapped, where it is
     * both the recipient and part of the message text.
     */
    private String mobilePhone;
    private String firstLoginTime;
    private String kidname;
    private String userName;
    private DisplayImageOptions options;
    private TextView tv_inform;
    /**
     * Either "0" or "1", set in initView and used by Popwindow to pick the SMS text.
     */
    private String isinsystem;
    private String username;
    File tempFile;
    File tempFileCrop;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initData();

        initView();
        initActivity();

    }

    @Override
    public void initData() {
        super.initData();
        dataMap= (Map) getIntent().getSerializableExtra("data");
        // The current child is chosen in two steps: VAULE_KID is read, falling back to VALUE_TAG,
        // which falls back to 0. The resulting number is appended to the per-child keys. For
        // example, tag 2 reads Constants.VALUE_NICKNAME followed by 2, and Constants.VAULE_NAME
        // followed by 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        username = sp.readString(Constants.USERNAME, "");
        userName = sp.readString(Constants.VALUE_NICKNAME+tag, "");
        kidname= sp.readString(Constants.VAULE_NAME+tag, "");
    }
    /**
     * Puts the map as a Serializable extra, so the concrete map type must be serializable, as
     * HashMap is.
     */
    public static void lanuch(Context context, Map map) {
        Intent intent = new Intent(context, ParentsDetailActivity.class);
        intent.putExtra("data", (Serializable) map);
        context.startActivity(intent);
    }
    @Override
    public void initView() {
        super.initView();

        btn_inform = (Button) findViewById(R.id.btn_inform);
        // Clicks go to this activity's onClick, which dispatches on the view id.
        btn_inform.setOnClickListener(this);

        tv_inform = (TextView) findViewById(R.id.tv_inform);
        ll_tell = (LinearLayout) findViewById(R.id.ll_told);
        // The ll_told area is hidden when the screen opens.
        ll_tell.setVisibility(View.GONE);
        firstLoginTime = MapUtil.getValueStr(dataMap, "firstLoginTime");
        // A parent who has never logged in still has the initial password.
        isinsystem = "".equals(firstLoginTime) ? "0" : "1";


    }


    @Override
    public void initActivity() {
        super.initActivity();

        setTitleBar(getResources().getString(R.string.home_ParentDetails), true);

        parenthphoto= (CircleImageView) findViewById(R.id.iv_parent_touxiang);
        tvParentName= (TextView) findViewById(R.id.tv_parent_name);
        tvParentNickName= (TextView) findViewById(R.id.tv_parent_nickname);
        tvKidCallParent=(TextView) findViewById(R.id.tv_kid_call_parent);
        tvParentTel= (TextView) findViewById(R.id.tv_parent_tel);
        tvParentICcard= (TextView) findViewById(R.id.tv_parent_iccard);
        tv_parent_administrator = (TextView) findViewById(R.id.tv_parent_administrator);


        // Concatenating with "" turns a missing key into the text "null" rather than throwing. The
        // same pattern is used for name, nickName and mobile below, while cardNo and isMainContact
        // go through MapUtil.getValueStr.
        String picUrl = dataMap.get("photoUrl") + "";
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.head_man)
                .showImageForEmptyUri(R.mipmap.head_man)
                .showImageOnFail(R.mipmap.head_man)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        // The head_man placeholder covers loading, an empty URI and failure.
        imageLoader.displayImage(picUrl, parenthphoto, options);
        tvParentName.setText(dataMap.get("name") + "");
        tvParentNickName.setText(dataMap.get("nickName") + "");
        // The kid-calls-parent field shows the same nickName value as the nickname field.
        tvKidCallParent.setText(dataMap.get("nickName") + "");
        mobilePhone = dataMap.get("mobile") + "";
        tvParentTel.setText(mobilePhone);
        tvParentICcard.setText(MapUtil.getValueStr(dataMap,"cardNo"));

        // isMainContact "1" labels the parent as main contact and "3" as administrator; any other
        // value, including empty, shows the non-main-contact label.
        String ismain = MapUtil.getValueStr(dataMap, "isMainContact");
        if("1".equals(ismain)){
            tv_parent_administrator.setText("主要联系人");
        }else if("3".equals(ismain)){
            tv_parent_administrator.setText("管理员");
        }else{
            tv_parent_administrator.setText("非主要联系人");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the invite button is handled here; other ids do nothing beyond super.onClick.
        switch (v.getId()) {
            case R.id.btn_inform:

                Popwindow(btn_inform);
                break;
        }
    }


    /*
     * popwindow
     *
     */
    public void Popwindow(View view) {

        // The builder takes an Activity, so mContext is cast and must be an Activity instance.
        PopWindow popWindow = new PopWindow.Builder((Activity) mContext)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("短信告知", PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {

                    @Override
                    public void onClick() {

                        // "0" (never logged in) gives the initial password; otherwise the second
                        // message is used. The two messages differ only in the login instruction.
                        if ("0".equals(isinsystem)){
                            // A SENDTO intent with an smsto: URI opens a messaging app addressed
                            // to mobilePhone, and sms_body prefills text the user can edit before
                            // sending.
                            Intent v_smsIntent = new Intent();
                            v_smsIntent.setAction("android.intent.action.SENDTO");
                            v_smsIntent.setData(Uri.parse("smsto:" + mobilePhone));
                            v_smsIntent.putExtra("sms_body", "我是" + kidname + "的" + userName
                                    + "，邀请您来贝关怀关注宝贝在幼儿园的成长记录。请先点击这个链接下载（免费）：" + "http://img.download.example/app/download/parents.html"
                                    + "，再使用您的手机号：" + mobilePhone + ",密码：123456 进行登录，一起关注宝贝成长。");
                            startActivity(v_smsIntent);
                        }else {
                            Intent v_smsIntent = new Intent();
                            v_smsIntent.setAction("android.intent.action.SENDTO");
                            v_smsIntent.setData(Uri.parse("smsto:" + mobilePhone));
                            v_smsIntent.putExtra("sms_body", "我是" + kidname  + "的" + userName
                                    + "，邀请您来贝关怀关注宝贝在幼儿园的成长记录。请先点击这个链接下载（免费）：" + "http://img.download.example/app/download/parents.html"
                                    + "，再使用您的手机号：" + mobilePhone + ",(密码不变额)进行登录，一起关注宝贝成长。");
                            startActivity(v_smsIntent);
                        }

                   }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }



    /**
     * Only delegates to the superclass; the screen is not refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }





}
