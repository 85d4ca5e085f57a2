package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jzvd.JZVideoPlayer;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.statistics.common.MLog;
import com.umeng.socialize.UMShareAPI;
import com.zalveno.ztkid.App;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.AlertDialog;
import com.zalveno.ztkid.fragment.ClassCricleFragment;
import com.zalveno.ztkid.fragment.GrowthFragment;
import com.zalveno.ztkid.fragment.KidFragment;
import com.zalveno.ztkid.fragment.MyInfoFragment;
import com.zalveno.ztkid.fragment.news.NewsFragment;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.CheckUpdateRequest;
import com.zalveno.ztkid.updateversion.RocketUpdate;
import com.zalveno.ztkid.updateversion.UpdateManager;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.JpushUtil;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends CommonActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";
	private LinearLayout kidLayout ;
	private LinearLayout classCricleLayout ;
	private LinearLayout growthLayout ;
	private LinearLayout newLayoout ;
	private LinearLayout myinfoLayout ;
	private KidFragment kidFragment;					//儿童
	private ClassCricleFragment classCricleFragment;	//班级圈
	private GrowthFragment growthFragment;				//成长
	private NewsFragment newsFragment;					//资讯
	private MyInfoFragment myinfoFragment; 				//我
	private String familyId;
	private String schoolId;
	private String classId;
	private String userId;			//宝贝ID
	private List<Map> kidList;
	public static String SESSIONID;

	private static final int MSG_SET_ALIAS_AND_TAGS = 1001;
	private String alias = "";
	private Set<String> tags = new HashSet<String>();
	//版本更新
	private UpdateManager mUpdateManager;
	private static final int REQUESTPERMISSION = 110;
	private String ret = "0";
	private String timeSpan;
	private String appKey;
	private String appType;
	private String newVer;
	public Integer serviceCode;
	public Integer updateQiangzhi;
	public String dlUrl;
	public String updateMsg;
	private String mobileSerialNum;
	//快速更新
	private RocketUpdate rocketUpdate;
	private String uread;//状态
	//信息提示
	private ImageView iv_unread;
	//退出程序时间
	private long exitTime = 0;

	/*********************************极光推送设置别名*******************************************/

	public static String ALIASNUM = "ALIASNUM";// 保存到sp中
	public static String USERID = "userid";// 保存到sp中
	public static String SCHOOLID = "schoolid";
	public static String CLASSID = "classid";
	public static String MOBILESERIALNUMID = "mobileSerialNumid";

	/*设置极光推送的别名和标签，推送时可根据别名和标签向特定的手机发送推送信息*/
	// 设置别名
	private void init() {
		// Pushing is skipped when any id is empty, or when the stored alias and all four stored
		// tags below match the current ids. The stored values carry the same prefixes built here,
		// e.g. classId "7" is compared as "class7".
		if(StringUtil.isEmpty(familyId)||StringUtil.isEmpty(userId)||StringUtil.isEmpty(schoolId)||StringUtil.isEmpty(classId)||StringUtil.isEmpty(mobileSerialNum))
		{
			return;
		}
		if(sp.readString(ALIASNUM, "").equals("family" + familyId))
		{
			if (sp.readString(USERID, "").equals("kid"+ userId)
					&& sp.readString(SCHOOLID, "").equals("school"+ schoolId) && sp.readString(CLASSID, "").equals("class"+ classId)&& sp.readString(MOBILESERIALNUMID, "").equals("family"+ mobileSerialNum))
			{return;}//已经设置过
		}
		// The alias and every tag get a text prefix, so a familyId of "12" becomes the alias
		// "family12". The callback saves the same prefixed strings, which is what lets the check
		// above match on the next start.
		alias = "family" + familyId;
		Message msg = new Message();
		Bundle bl = new Bundle();
		bl.putString("alias",alias);
		bl.putString("tag_kid","kid"+ userId);
		bl.putString("tag_school","school"+ schoolId);
		bl.putString("tag_class","class"+ classId);
		bl.putString("tag_mobileSerialNum","family"+ mobileSerialNum);
		msg.setData(bl);
		mHandler.sendMessage(msg);
		msg.what = MSG_SET_ALIAS_AND_TAGS;
	}
	/**
	 * Result handler for the alias and tag push. Only code 0 saves the values, so a failed push is
	 * tried again on the next start. On 6002 it tries once more after 60 seconds, and only when a
	 * network is up. Any other code is only logged.
	 */
	private final TagAliasCallback mAliasCallback =  new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					// These must keep the same prefixes as init(), or its already-set check never
					// matches.
					sp.saveString(ALIASNUM, alias);//设置成功后，保存别名和标签
					sp.saveString(USERID, "kid" + userId);
					sp.saveString(SCHOOLID, "school" + schoolId);
					sp.saveString(CLASSID, "class" + classId);
					sp.saveString(MOBILESERIALNUMID, "family" + mobileSerialNum);
					Log.i(TAG, logs + "--" + alias + "--" + tags);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (JpushUtil.isConnected(getApplicationContext())) {
						Message msg = new Message();
						Bundle bl = new Bundle();
						// The retry reuses the alias the SDK passed back, but builds the tags from
						// the current fields.
						bl.putString("alias",alias);
						bl.putString("tag_kid","kid"+ userId);
						bl.putString("tag_school","school"+ schoolId);
						bl.putString("tag_class","class"+ classId);
						bl.putString("tag_mobileSerialNum","family"+ mobileSerialNum);
						msg.setData(bl);
						mHandler.sendMessageDelayed(msg, 1000 * 60);
						msg.what = MSG_SET_ALIAS_AND_TAGS;
					} else {
						Log.i(TAG, "No network");
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					Log.e(TAG, logs);
			}
		}
	};
	/**
	 * Rebuilds the alias and tag set from the message bundle and hands them to JPush. The bundle
	 * keys must match the ones written in init() and in the retry.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String alias = msg.getData().getString("alias");
			System.out.println("设置别名："+alias);
			MLog.d("---设置别名", alias);
			String tag_kid = msg.getData().getString("tag_kid");
			String tag_school = msg.getData().getString("tag_school");
			String tag_class = msg.getData().getString("tag_class");
			String tag_mobileSerialNum = msg.getData().getString("tag_mobileSerialNum");

			// A HashSet, so tags with equal text collapse into one.
			Set<String> tags = new HashSet<String>();
			tags.add(tag_kid);
			tags.add(tag_school);
			tags.add(tag_class);
			tags.add(tag_mobileSerialNum);
			System.out.println("设置标签："+tags);

			switch (msg.what) {
				case MSG_SET_ALIAS_AND_TAGS:
					Log.d("---MainActivity", "Set tag and alias in handler.");
					JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags, mAliasCallback);
					break;
				default:
					Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first: it loads kidList and the ids that the first tab and the
		// fragments use.
		initData();
		initActivity();

		MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// Registered after initActivity so iv_unread exists before any broadcast arrives.
		// Unregistered in onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("setting.mainActivity.unread");
		mContext.registerReceiver(msgReceiver, mFilter);
	}

	@Override
	public void initData() {
		super.initData();
		kidList = (List<Map>) getIntent().getSerializableExtra("kid");
		int value_tag=sp.readInt(Constants.VALUE_TAG, 0);
		// The ids of the active kid are stored under keys ending in this tag number. With tag 2,
		// each key below is its constant followed by "2".
		int tag=sp.readInt(Constants.VAULE_KID, value_tag);//获取当前活动宝贝的tag,若没有,使用VALUE_TAG中的标识号
		familyId = sp.readString(Constants.VAULE_FAMILYID+tag, "");
		userId = sp.readString(Constants.VAULE_KIDID+tag, "");
		schoolId = sp.readString(Constants.VALUE_SCHOOLID+tag, "");
		classId = sp.readString(Constants.VALUE_CLASSID + tag, "");

		MLog.d("---",familyId);
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		serviceCode = sp.readInt(Constants.SERVICECODE, 0);
		updateQiangzhi = sp.readInt(Constants.UPDATEQIANGZHI, 0);
		dlUrl = sp.readString(Constants.DLURL, "");
		updateMsg = sp.readString(Constants.UPDATEMSG, "");

		/**********************************友盟统计*************/
		MobclickAgent.onProfileSignIn(familyId);
		/** *****************************极光推送**********************************/
		init();


		/**没有写sd卡权限时先申请权限，否则直接检查更新**/
		if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
			// The result comes back in onRequestPermissionsResult under REQUESTPERMISSION. There
			// the update check runs only if access was granted.
			ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUESTPERMISSION);
		}else {
			checkUpdate();
		}

	}

	//检查更新
	private void checkUpdate() {
		//版本更新表
		new HttpRequestMethod(mContext, new CheckUpdateRequest(familyId, userId, schoolId, appType, appKey, timeSpan, App.getSelf().getVersionCode(), mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
			@Override
			public void isdone(String obj) {
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				ret = MapUtil.getValueStr(resultMap, "ret");
				try {
					// Only ret "1" starts the updater. Only the version number comes from this
					// response. The force flag, service code, download URL and message were read
					// from preferences in initData.
					if (ret.equals("1")) {
						String newVer = MapUtil.getValueStr(resultMap, "latest_version");
						//自动更新
						mUpdateManager = new UpdateManager(mContext);
						mUpdateManager.checkUpdateInfo(updateQiangzhi, serviceCode,dlUrl,updateMsg,newVer);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Starts this screen with the list under "kid", which initData reads back. The list must be an
	 * ArrayList, or the cast throws.
	 */
	public static void lanuch( Context context ,List list){
		Intent intent = new Intent(context, MainActivity.class);
		intent.putStringArrayListExtra("kid", (ArrayList<String>)list);
		context.startActivity(intent);
	}

	@SuppressLint("NewApi")
	@Override
	public void initActivity() {
		setContentView(R.layout.activity_main);

		kidLayout = (LinearLayout)findViewById(R.id.id_tab_bottom_kid);
		classCricleLayout = (LinearLayout)findViewById(R.id.id_tab_bottom_classCricle);
		growthLayout = (LinearLayout)findViewById(R.id.id_tab_bottom_growth);
		myinfoLayout = (LinearLayout)findViewById(R.id.id_tab_bottom_myinfo);
		newLayoout = (LinearLayout)findViewById(R.id.id_tab_bottom_news);


		kidLayout.setOnClickListener(this);
		classCricleLayout.setOnClickListener(this);
		growthLayout.setOnClickListener(this);
		myinfoLayout.setOnClickListener(this);
		newLayoout.setOnClickListener(this);
		iv_unread = (ImageView) findViewById(R.id.iv_unread);

		// The chat tab exists hidden from the start, so its receivers and the unread badge work before it is opened.
		newsFragment =newsFragment.setFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.frame_content, newsFragment).hide(newsFragment).commit();
		// Tab 0 is shown first on every create.
		setTabSelection(0);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The tab indexes 0 to 4 here must match the cases in setTabSelection.
			case R.id.id_tab_bottom_kid://儿童
				setTabSelection(0);
				break;
			case R.id.id_tab_bottom_classCricle://班级
				setTabSelection(1);
				break;
			case R.id.id_tab_bottom_growth://成长
				setTabSelection(2);
				break;
			case R.id.id_tab_bottom_news://资讯
				setTabSelection(3);
				break;
			case R.id.id_tab_bottom_myinfo://我
				setTabSelection(4);
				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	private void setTabSelection(int index){
		resetBtn();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		hideFragments(fragmentTransaction);

		switch (index) {
			case 0:	//儿童主页
				// 当点击了儿童tab时，改变控件的图片和字体颜色
				((ImageButton)kidLayout.findViewById(R.id.btn_tab_bottom_kid)).setImageResource(R.mipmap.tab_icon_homepage_pre);
				((TextView)kidLayout.findViewById(R.id.tv_tab_bottom_kid)).setTextColor(getResources().getColor(R.color.main_bottom_bar_tv_press));
				if (kidFragment == null) {
					kidFragment =kidFragment.setFragment();
					fragmentTransaction.add(R.id.frame_content, kidFragment);
				} else {
					fragmentTransaction.show(kidFragment);
				}
				break;
			case 1: //班级
				//当点击了班级tab时，改变控件的图片和字体颜色
				((ImageButton)classCricleLayout.findViewById(R.id.btn_tab_bottom_classCricle)).setImageResource(R.mipmap.tab_icon_class_pre);
				((TextView)classCricleLayout.findViewById(R.id.tv_tab_bottom_classCricle)).setTextColor(getResources().getColor(R.color.main_bottom_bar_tv_press));
				if (classCricleFragment == null) {
					classCricleFragment = classCricleFragment.setFragment();
					// Tabs 1, 2 and 4 receive the kid list under "kids". Tabs 0 and 3 get no
					// arguments.
					Bundle bundle = new Bundle();
					bundle.putSerializable("kids",(Serializable) kidList);
					classCricleFragment.setArguments(bundle);

					fragmentTransaction.add(R.id.frame_content, classCricleFragment);
				} else {
					fragmentTransaction.show(classCricleFragment);
				}
				break;
			case 2:	//成长
				// 当点击了成长tab时，改变控件的图片和字体颜色
				((ImageButton)growthLayout.findViewById(R.id.btn_tab_bottom_growth)).setImageResource(R.mipmap.icon_chengzhang_pre);
				((TextView)growthLayout.findViewById(R.id.tv_tab_bottom_growth)).setTextColor(getResources().getColor(R.color.main_bottom_bar_tv_press));
				if (growthFragment == null) {
					growthFragment =growthFragment.setFragment();
					Bundle bundlea = new Bundle();
					bundlea.putSerializable("kids", (Serializable) kidList);
					growthFragment.setArguments(bundlea);
					fragmentTransaction.add(R.id.frame_content, growthFragment);
				} else {
					fragmentTransaction.show(growthFragment);
				}
				break;
			case 3:	////资讯
				// 当点资讯tab时，改变控件的图片和字体颜色
				((ImageButton)newLayoout.findViewById(R.id.btn_tab_bottom_news)).setImageResource(R.mipmap.tab_icon_inf_pre);
				((TextView)newLayoout.findViewById(R.id.tv_tab_bottom_news)).setTextColor(getResources().getColor(R.color.main_bottom_bar_tv_press));
				if (newsFragment == null) {
					newsFragment =newsFragment.setFragment();
					fragmentTransaction.add(R.id.frame_content, newsFragment);
				} else {
					fragmentTransaction.show(newsFragment);
				}
				break;
			case 4:	//我
				// 当点击了我tab时，改变控件的图片和字体颜色
				((ImageButton)myinfoLayout.findViewById(R.id.btn_tab_bottom_myinfo)).setImageResource(R.mipmap.tab_icon_me_pre);
				((TextView)myinfoLayout.findViewById(R.id.tv_tab_bottom_myinfo)).setTextColor(getResources().getColor(R.color.main_bottom_bar_tv_press));
				if (myinfoFragment == null) {
					myinfoFragment =myinfoFragment.setFragment();
					Bundle bundleb = new Bundle();
					bundleb.putSerializable("kids", (Serializable) kidList);
					myinfoFragment.setArguments(bundleb);
					fragmentTransaction.add(R.id.frame_content, myinfoFragment);
				} else {
					fragmentTransaction.show(myinfoFragment);
				}
				break;
			default:
				break;
		}
		fragmentTransaction.commit();
	}



	/**
	 * Must run before a tab is marked, so only one tab shows the pressed look.
	 */
	private void resetBtn() {//将“控件正常状态”的图片和字体颜色重新加载到控件上
		// 儿童
		((ImageButton)kidLayout.findViewById(R.id.btn_tab_bottom_kid)).setImageResource(R.mipmap.tab_icon_homepage_nor);
		((TextView)kidLayout.findViewById(R.id.tv_tab_bottom_kid)).setTextColor(getResources().getColor(R.color.main_bottom_bar_hui_normal));
		// 班级
		((ImageButton)classCricleLayout.findViewById(R.id.btn_tab_bottom_classCricle)).setImageResource(R.mipmap.tab_icon_class_nor);
		((TextView)classCricleLayout.findViewById(R.id.tv_tab_bottom_classCricle)).setTextColor(getResources().getColor(R.color.main_bottom_bar_hui_normal));
		// 成长
		((ImageButton)growthLayout.findViewById(R.id.btn_tab_bottom_growth)).setImageResource(R.mipmap.icon_chengzhang_norml);
		((TextView)growthLayout.findViewById(R.id.tv_tab_bottom_growth)).setTextColor(getResources().getColor(R.color.main_bottom_bar_hui_normal));
		// 资讯
		((ImageButton)newLayoout.findViewById(R.id.btn_tab_bottom_news)).setImageResource(R.mipmap.tab_icon_inf_nor);
		((TextView)newLayoout.findViewById(R.id.tv_tab_bottom_news)).setTextColor(getResources().getColor(R.color.main_bottom_bar_hui_normal));
		// 我
		((ImageButton)myinfoLayout.findViewById(R.id.btn_tab_bottom_myinfo)).setImageResource(R.mipmap.tab_icon_me_nor);
		((TextView)myinfoLayout.findViewById(R.id.tv_tab_bottom_myinfo)).setTextColor(getResources().getColor(R.color.main_bottom_bar_hui_normal));


	}

	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// 如果不为空，就先隐藏起来
		if (kidFragment != null) {
			transaction.hide(kidFragment);
		}

		if (classCricleFragment != null) {
			transaction.hide(classCricleFragment);
		}
		if (growthFragment != null) {
			transaction.hide(growthFragment);
		}
		if (newsFragment != null) {
			transaction.hide(newsFragment);
		}
		if (myinfoFragment != null) {
			transaction.hide(myinfoFragment);
		}
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is handled here: it asks before leaving, and returning true keeps the
		// superclass key handling from running.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN)

		{
			new AlertDialog(mContext).builder().setMsg("确定退出贝关怀？").setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the shared Bimp.drr list before closing.
					Bimp.drr.clear();
					finish();
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();

			return true;

		}
		return super.onKeyDown(keyCode, event);

	}






	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("tag", "intent.getAction:" + intent.getAction());
		// An "exit_app" intent closes this instance. Other intents are only passed on.
		if (intent != null && "exit_app".equals(intent.getAction()))
		{
			finish();
		}

		super.onNewIntent(intent);

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Push delivery is resumed on every return to the foreground.
		JPushInterface.resumePush(getApplicationContext());//极光
		if (rocketUpdate != null) {//快速更新
			rocketUpdate.dismiss();
		}
	}
	@Override
	public void onBackPressed() {


		super.onBackPressed();

		if(JZVideoPlayer.backPress()){

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops all players so video does not keep playing while the screen is in the background.
		JZVideoPlayer.releaseAllVideos();//关于释放播放器的方法
		if (rocketUpdate != null) {//快速更新
			rocketUpdate.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(msgReceiver);
	}

	//**************************************************友盟回调******************************************************************************//
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so Umeng share and login flows get their callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}


	//******************************************动态获取权限*****************************************************************************************//

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUESTPERMISSION://动态权限中的自定义常量
				// 请求被中断时数组为空
				if (permissions.length > 0 && grantResults.length > 0
						&& permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
					// On denial only a short tip is shown, and no update check runs.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//授予了权限，执行检查更新
						checkUpdate();
					} else {
						Tip.tipshort(mContext, "未获取安装授权");
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Shows the unread badge when the "unRead" extra is non-empty and hides it when it is empty. A
	 * missing extra throws inside the try, so the badge stays as it was.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String uread = intent.getStringExtra("unRead");
			try {
				if (uread.length() > 0) {
					iv_unread.setVisibility(View.VISIBLE);
				} else {
					iv_unread.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
