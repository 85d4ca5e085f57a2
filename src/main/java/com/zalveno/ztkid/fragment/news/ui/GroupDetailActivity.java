/*
 * Shows one family member's profile and lets the user text that member an invitation. initData
 * reads the selected kid's ids from shared preferences, and takes the member's userID and photo
 * URL from the launching intent. initView binds the views and loads the photo. getData then
 * requests the profile and fills the views. Because initView needs photoUrl and getData writes
 * into the views, the order initData, initView, initActivity matters. The invite button uses the
 * mobile number from the last successful response.
 */
package com.zalveno.ztkid.fragment.news.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetIMyProfileRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;

import java.util.Map;

public class GroupDetailActivity extends CommonActivity {
	private String userName;
	private String mobileSerialNum;
	private String appType;
	private String appKey;
	private TextView tv_name,tv_nickname,tv_call_parent,tv_tel,tv_iccard,tv_administrator,tv_inform;
	private Button btn_inform;
	private String username;
	private String userid;
	private String schoolid;
	private String kidid;
	private String timeSpan;
	private Map listAll;
	private String familyName;
	private String IsMainContact;
	private String mobilePhone;
	private String cardNo;
	private String relationname;
	private String relationship;
	private String photoUrl;
	private String callName;
	private String toCallName;
	private String kidname;
	private LinearLayout ll_tell;
	private ImageView iv_parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		// initData runs before initView because the Glide call in initView loads photoUrl, which
		// is read from the intent here.
		initData();
		initView();
		initActivity();
	}

	@Override
	public void initData() {
		super.initData();
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// The kid index is the stored VAULE_KID value, falling back to VALUE_TAG and then 0. For
		// example, with no VAULE_KID and a VALUE_TAG of 2, the keys read below are
		// VAULE_KIDID+"2", VALUE_SCHOOLID+"2" and so on.
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		username = sp.readString(Constants.USERNAME, "");
		// userName is the kid-specific nickname used in the SMS text. It is not the login username
		// read just above.
		userName=sp.readString(Constants.VALUE_NICKNAME+tag,"");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER,"");
		DataRequestManager dataRequest=new DataRequestManager();
		appType=dataRequest.getAppType();
		appKey=dataRequest.getAppKey();
		timeSpan=dataRequest.getTimeSpan();
		// 从上一个页面传递过来的数据
		userid = getIntent().getStringExtra("userID");
		photoUrl = getIntent().getStringExtra("photoUrl");
		kidname=sp.readString(Constants.VAULE_NAME+tag,"");
		relationname=sp.readString(Constants.VALUE_RELATIONNAME+tag,"");
	}

	@Override
	public void initView() {
		super.initView();
		tv_name=(TextView)findViewById(R.id.tv_parent_name);
		tv_nickname=(TextView)findViewById(R.id.tv_parent_nickname);
		tv_call_parent=(TextView)findViewById(R.id.tv_kid_call_parent);
		tv_tel=(TextView)findViewById(R.id.tv_parent_tel);
		tv_iccard=(TextView)findViewById(R.id.tv_parent_iccard);
		tv_administrator=(TextView)findViewById(R.id.tv_parent_administrator);
		iv_parent=(ImageView) findViewById(R.id.iv_parent_touxiang);
		btn_inform=(Button)findViewById(R.id.btn_inform);
		btn_inform.setOnClickListener(this);
		tv_inform=(TextView)findViewById(R.id.tv_inform);
		ll_tell=(LinearLayout)findViewById(R.id.ll_tell);
		// If the load fails, the head_man mipmap is shown instead.
		Glide.with(mContext).load(photoUrl).error(R.mipmap.head_man).into(iv_parent);
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setTitleBar(getResources().getString(R.string.home_ParentDetails),true);
		// onResume also calls getData, so on first start the profile is requested from both
		// places. After that, it is requested again each time the screen returns to the
		// foreground.
		getData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();

	}

	private void getData() {
		new HttpRequestMethod(
				mContext,
				new GetIMyProfileRequest(userid, kidid, schoolid,
						appType, appKey, timeSpan,mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						// If parsing fails or a field access throws, the catch below only prints
						// the trace and the views keep their earlier text.
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						try {
							
									if (Apn.isSuccess(resultMap)) {
										listAll=MapUtil.getSafeMapWhenInteger((Map)resultMap.get("data"));
										// toCallName, photoUrl and IsMainContact are declared
										// locally here, so the fields with the same names are not
										// changed by this response.
										String toCallName = MapUtil.getValueStr(listAll, "famliyCall");
										familyName = MapUtil.getValueStr(listAll, "familyName");
										String photoUrl = MapUtil.getValueStr(listAll, "familyPhotoUrl");
										MapUtil.getValueStr(listAll, "relationshipID");
										String IsMainContact  = MapUtil.getValueStr(listAll, "isMainContact");
										mobilePhone  = MapUtil.getValueStr(listAll, "mobile");
										cardNo  = MapUtil.getValueStr(listAll, "cardNo");
										relationname  = MapUtil.getValueStr(listAll, "relationshipName");
										MapUtil.getValueStr(listAll, "firstLoginTime");
										tv_name.setText(familyName);
										tv_call_parent.setText(toCallName);
										// The phone row is made visible only when the member's
										// mobile differs from the logged-in username. Viewing your
										// own profile therefore leaves the row at its layout
										// visibility.
										if(!username.equals(mobilePhone)) {
											ll_tell.setVisibility(View.VISIBLE);
										}
										tv_tel.setText(mobilePhone);
										// An empty relationship name shows a placeholder text
										// instead of a blank field. The card number below is
										// handled the same way.
										if("".equals(relationname)) {
											tv_nickname.setText("未填写");
										}else {
											tv_nickname.setText(relationname);
										}
										if("".equals(cardNo)) {
											tv_iccard.setText("未绑定");
										}else {
											tv_iccard.setText(cardNo);
										}
										// "1" picks the main-contact label and "2" the
										// administrator label. Any other value, including an empty
										// one, gets the non-main-contact label.
										if("1".equals(IsMainContact)) {
											tv_administrator.setText("主要联系人");
										}else if("2".equals(IsMainContact)) {
											tv_administrator.setText("管理员");
										}else {
											tv_administrator.setText("非主要联系人");
										}
										// kidname comes from preferences, while relationname is
										// the value just taken from the response.
										tv_inform.setText(kidname+"的"+relationname+"从未使用过该账号，是否再次告知");
										
									} else {
										Tip.tipshort(mContext, "获取我的资料失败");
									}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();



	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_inform:
				// mobilePhone is set only by the profile response, so nothing is sent before
				// getData has succeeded.
				if (mobilePhone == null) {
					break;
				}
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to mobilePhone.
				// The sms_body extra pre-fills the text, which embeds kidname, the user's nickname
				// and the member's mobile number.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				Uri uri = Uri.parse("smsto:"+mobilePhone);
				intent.setData(uri);
				intent.putExtra("sms_body", "我是"+kidname+"的"+userName+"，邀请您来贝关怀关注宝贝在幼儿园的成长记录。请先点击这个链接下载（免费）：http://img.app-download.example/app/download/parents.html，再使用您的手机号："+mobilePhone+"，密码：123456 进行登录，一起关注宝贝成长。");
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
