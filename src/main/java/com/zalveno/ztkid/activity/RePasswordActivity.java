/*
 * Lets the user set a new password for the account stored under USERNAME. onCreate reads the
 * request values and device serial, sets up the title bar and back button, and binds the two
 * password fields and the finish button. Tapping finish checks the input locally, then sends
 * RePasswordRequest. A successful reply stores the returned mobile and password in preferences and
 * closes the screen.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.RePasswordRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.Map;

public class RePasswordActivity extends CommonActivity {

	private ImageButton iv_back;
	private EditText et_new_password;
	private EditText et_second_password;
	private Button bt_finish;
	/**
	 * mobile is not set in initData; it is read from preferences each time finish is tapped.
	 */
	private String mobile, appType, appKey, timeSpan, mobileSerialNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_password);
		initData();
		initActivity();
		initView();
	}

	@Override
	public void initData(){
		super.initData();
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
	}

	@Override
	public void initView(){
		super.initView();
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_second_password = (EditText) findViewById(R.id.et_second_password);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		bt_finish.setOnClickListener(this);
	}
	@Override
	public void initActivity(){
		super.initActivity();
		setBackTitleBarNoRight(getResources().getString(R.string.home_ResetPassword));
		iv_back = (ImageButton) findViewById(R.id.title_bar_back);//左上角返回按钮
		iv_back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_bar_back:
				finish();
				break;
			case R.id.bt_finish:
				String edNewPassword = et_new_password.getText().toString();
				String edSecondPassword = et_second_password.getText().toString();
				// Checks run in order: empty, then shorter than 6, then mismatch. For example,
				// "abc12" is rejected for length before the confirmation is compared. Only the
				// first field is tested for emptiness, so an empty confirmation is reported as a
				// mismatch.
				if (!"".equals(edNewPassword)){

					if (edNewPassword.length() < 6 ){
						Tip.tipshort(mContext, "新密码不能少于6位");
					}else {
						if (edNewPassword.equals(edSecondPassword)) {

							// Read fresh on each tap, so it uses whatever account is currently
							// stored.
							mobile = sp.readString(Constants.USERNAME, "");
							new HttpRequestMethod(mContext, new
									RePasswordRequest(mobile, edNewPassword,appKey, timeSpan,appType, mobileSerialNum),
									new HttpRequest.onSuccesseListener<String>() {
										@Override
										public void isdone(String obj) {
											Map resultMap = JSONUtils.fromJson(obj, Map.class);
											String status = MapUtil.getValueStr(resultMap, "status");
											try {

												// On success the stored USERNAME and PASSWORD are
												// overwritten with the values from the reply's data,
												// not with the typed text.
												if (Apn.isSuccess(resultMap)) {
													Tip.tipshort(mContext, "重置密码成功");
													Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
													String mobile = MapUtil.getValueStr(data, "mobile");
													String password = MapUtil.getValueStr(data, "password");
													sp.saveString(Constants.USERNAME, mobile);
													sp.saveString(Constants.PASSWORD, password);
													finish();
												}else if ("-11".equals(status)) {
													UIManger.signDialog(mContext, resultMap);
												} else {

													Tip.tipshort(mContext, "重置密码失败");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}).start();

						} else {
							Tip.tipshort(mContext, "请确认密码是否相同");
						}
					}
				}else {
					Tip.tipshort(mContext, "密码不能为空");
				}
				break;
			default:break;
		}

	}
}
