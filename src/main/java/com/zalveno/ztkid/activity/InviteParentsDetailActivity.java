/*
 * Collects the details of a family member to invite for the currently selected child and posts
 * them as an invitation request. initData reads the family, child and school ids from preferences
 * before initActivity wires the views, and onCreate runs them in that order. The name and the
 * child's form of address come back from an edit screen, and the relationship id comes back from a
 * picker, through onActivityResult into fields. onClick validates those fields with the typed
 * phone number and passes them to addParents. A success reply broadcasts an action and closes the
 * screen, and other replies show a tip.
 */
package com.zalveno.ztkid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.InviteFamilyRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SwitchView;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.util.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteParentsDetailActivity extends CommonActivity {
	private final static String TAG = InviteParentsDetailActivity.class
			.getSimpleName();
	private ImageView ivBack;
	private Integer relationship;
	private Button ivAdd;
	private InputMethodManager manager;
	private GridView gview;
	private TextView tvParentName;// TA的姓名
	private TextView tvParentNickName;// 爸爸妈妈
	private TextView tvKidCallParent;// 宝宝对TA的称呼
	private EditText tvParentTel;// TA的手机号
	/**
	 * Grid rows filled by getParentsData, with one map per label under the key "parentNickName".
	 */
	private List<Map<String, Object>> data_list;
	private SimpleAdapter sim_adapter;

	private String kidid;
	private String userid;
	private String schoolid;
	private String name;
	private String relationid;

	/**
	 * Request codes are passed to the UIManger launchers and come back to onActivityResult, where
	 * they pick which field the returned value fills.
	 */
	private static final int REQUESTCODE_NAMES = 111;
	private static final int REQUESTCODE_NICKNAMES = 112;
	private static final int REQUESTCODE_MOYBE = 113;
	private static final int RC_CAMERA_RELATIONSHIP = 116;
	private String appKey;
	private String appType;
	private String call;
	private String timeSpan;
	/**
	 * Twenty fixed relationship labels, ending with a catch-all, which getParentsData turns into
	 * grid rows.
	 */
	private String[] iconName = { "爸爸", "妈妈", "爷爷", "奶奶", "姥爷", "姥姥", "叔叔",
			"婶婶", "伯父", "伯母", "姑父", "姑母", "舅舅", "舅妈", "姐姐", "哥哥", "嫂嫂", "姨妈",
			"姨夫", "其他" };
	private SwitchView switch_main;
	/**
	 * Holds 1 while the main-contact switch is on and 0 otherwise, and is sent as the main-contact
	 * argument of the invitation request.
	 */
	private int isMainContact = 0;
	private String mobileSerialNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_parents_detail);
		initData();
		initActivity();
	}

	@Override
	public void initData() {
		super.initData();
		// The child index falls back to VALUE_TAG when VAULE_KID is absent. For example, with no
		// VAULE_KID and a VALUE_TAG of 2, the ids below are read from VAULE_FAMILYID+"2",
		// VAULE_KIDID+"2" and VALUE_SCHOOLID+"2", and a missing id becomes an empty string.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		// App type, key and time span are read once here and reused for every invitation sent from
		// this screen.
		DataRequestManager requestManager = new DataRequestManager();
		appType = requestManager.getAppType();
		appKey = requestManager.getAppKey();
		timeSpan = requestManager.getTimeSpan();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight(getResources().getString(
				R.string.home_ImmediateInvitation));
		ivBack = (ImageView) findViewById(R.id.title_bar_back);
		ivBack.setOnClickListener(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		tvParentName = (TextView) findViewById(R.id.tv_parent_name);
		tvParentNickName = (TextView) findViewById(R.id.tv_parent_nickname);

		// The relationship row opens a picker with an empty preset, and its result sets
		// relationid, which the add button requires.
		tvParentNickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIManger.startRelation(InviteParentsDetailActivity.this, "",
						RC_CAMERA_RELATIONSHIP);
			}
		});
		tvKidCallParent = (TextView) findViewById(R.id.tv_kid_call_parent);
		tvParentTel = (EditText) findViewById(R.id.tv_parent_tel);

		tvParentName.setOnClickListener(this);
		tvKidCallParent.setOnClickListener(this);
		ivAdd = (Button) findViewById(R.id.add);
		ivAdd.setOnClickListener(this);
		switch_main = (SwitchView) findViewById(R.id.switch_main);
		// Keeps isMainContact in step with the switch and also sets the switch's own on or off
		// state explicitly.
		switch_main.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(SwitchView view) {
				switch_main.toggleSwitch(true);
				isMainContact = 1;
			}

			@Override
			public void toggleToOff(SwitchView view) {
				switch_main.toggleSwitch(false);
				isMainContact = 0;
			}
		});
	}

	/**
	 * Each label becomes a row that is appended to any rows already in data_list.
	 */
	public List<Map<String, Object>> getParentsData() {
		if (data_list == null) {
			data_list = new ArrayList<Map<String, Object>>();
		}
		for (int i = 0; i < iconName.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("parentNickName", iconName[i]);
			data_list.add(map);
		}
		return data_list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any non-null returned intent fills its field, and a null
		// intent leaves the field unchanged.
		switch (requestCode) {
		case REQUESTCODE_NAMES:
			if (data != null) {
				name = data.getExtras().getString("str");
				tvParentName.setText(name);
			}
			break;
		case REQUESTCODE_NICKNAMES:
			if (data != null) {
				call = data.getExtras().getString("str");
				tvKidCallParent.setText(call);
			}
			break;
		case RC_CAMERA_RELATIONSHIP:
			if (data != null) {
				Bundle b = data.getExtras();
				// relationid is set only here, so onClick refuses to send until a relationship has
				// been picked.
				relationid = b.getString("relationshipID");
				String relationshipName = b.getString("relationshipName");
				tvParentNickName.setText(relationshipName);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			String parentName = tvParentName.getText().toString().trim();
			String kidCallParent = tvKidCallParent.getText().toString().trim();
			String parentTel = tvParentTel.getEditableText().toString().trim();
			// The checks run in a fixed order and stop at the first failure, so only one tip
			// shows: name present, relationship chosen, phone present, then phone accepted by
			// Validation.isMobile. The child's form of address is optional.
			if (parentName.equals("") || parentName.equals(null)) {
				Tip.tipshort(mContext, "TA的姓名 不能为空哦");
			} else if (relationid == null) {
				Tip.tipshort(mContext, "TA与宝宝的关系 还未选择");
			} else if (parentTel.equals("") || parentTel.equals(null)) {
				Tip.tipshort(mContext, "TA的手机号 不能为空哦");
			} else if (!Validation.isMobile(parentTel)) {
				Tip.tipshort(mContext, "请输入正确的手机号");
			} else {
				addParents(parentName, relationid, kidCallParent, parentTel);
			}
			break;
		case R.id.title_bar_back:
			this.finish();
			break;
		// Both edit screens open with an empty preset, and their result comes back under the
		// matching request code.
		case R.id.tv_parent_name:
			UIManger.startModify(InviteParentsDetailActivity.this, "编辑姓名",
					"", REQUESTCODE_NAMES);
			break;
		case R.id.tv_kid_call_parent:
			UIManger.startModify(InviteParentsDetailActivity.this, "编辑称呼",
					"", REQUESTCODE_NICKNAMES);
			break;
		default:
			break;
		}
	}

	private void addParents(final String parentName, String relationship,
			String kidCallParent, String parentTel) {
		// The request combines the ids from initData with the form values and the switch flag, and
		// the relationship passed is the picker's id rather than the displayed label.
		HttpRequestMethod method = new HttpRequestMethod(mContext,
				new InviteFamilyRequest(userid, kidid, schoolid, appType,
						parentName, parentTel, kidCallParent, relationship,
						Integer.valueOf(isMainContact), appKey, timeSpan,
						mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {

					@Override
					public void isdone(String obj) {
						// The reply is parsed into a map. Apn.isSuccess is checked first, then
						// status "-11" opens a sign dialog built from the whole map, then each
						// known msg code shows its own tip, and any other reply shows a generic
						// failure tip.
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						String status = MapUtil.getValueStr(resultMap, "status");
						String msg = MapUtil.getValueStr(resultMap, "msg");
						if (Apn.isSuccess(resultMap)) {
							Intent intent = new Intent();
							// The action is broadcast before the screen finishes, so any receiver
							// registered for it is notified of the new invitation.
							intent.setAction("onclick.invateparents."
									+ "purchaseserviceactivity");
							mContext.sendBroadcast(intent);
							finish();
						} else if ("-11".equals(status)) {
							UIManger.signDialog(mContext, resultMap);
						} else if ("BYUSER_HAVE_RELATION_ERROR".equals(msg)) {
							Tip.tipshort(mContext, "该手机号已存在于您的家庭组中，请勿重复添加!");
						} else if ("NOT_RELATION_ERROR".equals(msg)) {
							Tip.tipshort(mContext, "你与孩子没有任何关系，不能为孩子邀请其他家长!");
						} else if ("USE_NOT_HAVE_JUISDICTION_ERROR".equals(msg)) {
							Tip.tipshort(mContext, "你没有邀请权限!");
						} else {
							Tip.tipshort(mContext, "添加失败");
						}

					}
				}

		);
		// Building the request sends nothing; it goes out only when start is called.
		method.start();
	}

	/**
	 * 关闭键盘事件
	 */
	private void hideKeyboard() {
		// The keyboard is hidden only when the window's soft input mode is not already the hidden
		// state and a view has focus, because the window token comes from the focused view.
		if (((Activity) mContext).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (((Activity) mContext).getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(((Activity) mContext)
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
