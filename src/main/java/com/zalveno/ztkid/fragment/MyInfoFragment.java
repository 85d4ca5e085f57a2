/*
 * Runs the signed-in parent's "Mine" screen: a pull-to-refresh list whose header holds the
 * parent's photo, name and account, the selected kid's photo and name, and a menu of actions. The
 * selected kid is an index read from VAULE_KID, with VALUE_TAG as the fallback. That index
 * suffixes every per-kid key read through sp, so the header, the request ids and the broadcast
 * receivers all follow the same kid. Server calls run off the main thread and come back through
 * listener callbacks, an AsyncTask or the handler field. Receivers registered in onAttach refresh
 * the header when a kid, name or photo changes, and switching kids here sends one of those
 * broadcasts.
 */
package com.zalveno.ztkid.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.zalveno.ztkid.App;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.AboutProductActivity;
import com.zalveno.ztkid.activity.AccountSafeActivity;
import com.zalveno.ztkid.activity.FeedBackActivity;
import com.zalveno.ztkid.activity.InviteParentsActivity;
import com.zalveno.ztkid.activity.LoginActivity;
import com.zalveno.ztkid.activity.MyCodeActivity;
import com.zalveno.ztkid.activity.SignCardActivity;
import com.zalveno.ztkid.activity.UpdateKidInfoActivity;
import com.zalveno.ztkid.adapter.KidAdapter;
import com.zalveno.ztkid.adapter.MyAdapter;
import com.zalveno.ztkid.adapter.MyInfoPeopleAdapter;
import com.zalveno.ztkid.bean.DataCleanManager;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bubblepopwindow.BubblePopupWindow;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.CheckNoCardRequest;
import com.zalveno.ztkid.net.request.CheckUpdateRequest;
import com.zalveno.ztkid.net.request.GetKidListRequest;
import com.zalveno.ztkid.net.request.HandSign;
import com.zalveno.ztkid.net.request.LoginOutRequest;
import com.zalveno.ztkid.net.request.UpdateFamilyInfoRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.updateversion.RocketUpdate;
import com.zalveno.ztkid.updateversion.UpdateManager;
import com.zalveno.ztkid.util.PhotoShrinker;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Mlog;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentGridView;
import com.zalveno.ztkid.view.XListView;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import static com.zalveno.ztkid.util.MapUtil.getValueStr;
import static com.zalveno.ztkid.util.StringUtil.hasPoint;

/**
 * 个人
 * 
 */
@SuppressLint("NewApi") public class MyInfoFragment extends BaseFragment implements
		EasyPermissions.PermissionCallbacks, XListView.IXListViewListener {
	/**
	 * Single shared instance handed out by setFragment. onDestroy clears it, so a destroyed
	 * fragment is not handed out again.
	 */
	private static MyInfoFragment myInfoFragment;
	
	/**
	 * The menu layout is added as this list's header, so every menu row scrolls with it, and a
	 * downward pull calls onRefresh.
	 */
	private XListView xlistView;
	private KidAdapter mAdapter;
	private LinearLayout menuView;
	private RelativeLayout inviteParents;//邀请家长
	private RelativeLayout accountSafe;//账号安全
	private RelativeLayout signCard;//手签卡
	private RelativeLayout rl_scores;//我的成绩
	private RelativeLayout rl_task;//教师作业
	private RelativeLayout clearCache;//清除缓存
	private RelativeLayout usingHelp;//使用帮助
	private RelativeLayout accountCustomer;//联系客服
	private RelativeLayout feedBack;//意见反馈
	private RelativeLayout aboutProduct;//关于产品
	private RelativeLayout detectionUpdate;//检测更新
	private RelativeLayout clear_mes_cache;//清除消息记录
	private Button exit;//退出
	private TextView tvName, tvTel;
	/**
	 * Created only when the update row is tapped after checkUpdate has reported a newer version.
	 */
	private UpdateManager mUpdateManager;
	/**
	 * These hold the selected kid's family id, kid id and display name. The kid switch action
	 * replaces userid and kidid, and msgReceiver1 replaces kidid and kidname. userid and kidid are
	 * sent with most requests in this class.
	 */
	private String userid, kidid, kidname;
	/**
	 * The value "1" marks the parent as the kid's main contact, and only then does the
	 * invite-parents row open its screen.
	 */
	private String IsMainContact;
	/**
	 * The first three come from one DataRequestManager in onViewCreated. They are then reused,
	 * unchanged, by every later request from these fields, so timeSpan keeps its first value.
	 */
	private String appType, appKey, timeSpan, mobileSerialNum;
    private Button tv_change;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private RocketUpdate rocketUpdate;
	private ImageView ivMine, iv_myKids;
	/**
	 * The URL of the last avatar this screen uploaded, written only after the server accepts it.
	 */
	String LUrl = "";
	/**
	 * Holds the "ret" value of the last update check. It stays "0" until the first reply arrives,
	 * so tapping the update row before then reports the current version as the latest.
	 */
	private String updateResult = "0";//升级结果
	/**
	 * newVer and url are filled only when a reply has ret "1". updateMsg is read once in
	 * onViewCreated.
	 */
	private String newVer, updateMsg, url;//升级信息
	/**
	 * Passed unchanged as the first argument to UpdateManager.checkUpdateInfo.
	 */
	public Integer updateQiangzhi = 1;//升级方式
	/**
	 * Read from SERVICECODE with 0 as the default and handed to the update manager.
	 */
	public Integer serviceCode;//升级版本号

	/*****************
	 * 展示宝宝信息
	 ******************/
	private JSONArray kids;
    /**
     * Comes from the fragment arguments. Only its size is used, to decide whether the switch
     * button is shown.
     */
    private List<Map> kidList;
	/**
	 * The server's kid list, null until the first successful getKidlist reply. Position i here and
	 * kids.getJSONObject(i) describe the same kid, because both come from the same "data.kid"
	 * array. The loops below rely on that alignment.
	 */
	private List<Map> kidLists;
	private GridView myGridview;
	private MyInfoPeopleAdapter myAdapter;
	private TextView tv_myKids, tv_myProfile;
	private Button tv_myBabyInformation;
	private String schoolid;
	/**
	 * The argument key under which onCreate looks for the kid list.
	 */
	public static final String TAG_KIDS = "kids";
	public static final String TAG = "MyInfoFragment";
	
    private LinearLayout ll_kids_gridview;
    private GridView kidsGridview;
    
    /**
     * Set in onCreate and used to inflate the bubble content of the kid switcher.
     */
    LayoutInflater inflater;
    private RecyclerView mRecycler;
    private MyAdapter adapter;
    /**
     * Shows the horizontal kid switcher under the kid photo. Both kid actions in Popwindow dismiss
     * it when they finish.
     */
    private BubblePopupWindow centerWindow;
    private BubblePopupWindow leftTopWindow;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@SuppressLint("NewApi") 
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each receiver registered here is unregistered in onDetach. Any new receiver needs a
		// matching unregister call there.
		IntentFilter mm = new IntentFilter();
		// msgReceiver handles this action: it refreshes the family name and kid photo and fetches
		// the kid list again.
		mm.addAction("refresh.fragment.myInfoFragment");
		activity.registerReceiver(msgReceiver, mm);

		IntentFilter m = new IntentFilter();
		// The kid switch action in Popwindow sends this same action, so msgReceiver1 also
		// refreshes this fragment's own header after a switch.
		m.addAction("refresh.headicon.classandgrowthFragment");
		activity.registerReceiver(msgReceiver1, m);

		IntentFilter k = new IntentFilter();
		// msgReceiver2 only rewrites the account line.
		k.addAction("refresh.username.myInfoFragment");
		activity.registerReceiver(msgReceiver2, k);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_myinfo, container,
				false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without arguments kidList stays null; onViewCreated reads its size.
        Bundle bundle = getArguments();
        if(null != bundle){
            // The list must have been put in the arguments as a Serializable under TAG_KIDS for
            // this cast to hold.
            kidList = (List<Map>) bundle.getSerializable(TAG_KIDS);
            Log.i(TAG, "onCreate: " + kidList);
        }
        // Kept for inflating the switcher bubble each time the switch button is tapped.
        inflater = LayoutInflater.from(mActivity);
	}

	/**
	 * The system recreates fragments through a public no-argument constructor, so this must
	 * remain.
	 */
	public MyInfoFragment() {
	}

	/**
	 * Creates the shared instance on first use. The second null check inside the lock stops two
	 * threads that both saw null from each creating one. No arguments are set here, so any kid
	 * list must be attached before the fragment's onCreate runs.
	 */
	public static MyInfoFragment setFragment() {
		if (myInfoFragment == null) {
			synchronized (MyInfoFragment.class) {
				if (myInfoFragment == null) {
					myInfoFragment = new MyInfoFragment();
				}
			}
		}
		return myInfoFragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the stored instance clears the field, so destroying a different instance leaves the
		// shared one in place.
		if (myInfoFragment == this) {
			myInfoFragment = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleBar(view, getResources().getString(R.string.Mine));
		xlistView = (XListView) view.findViewById(R.id.xl_myinfo);
		// Inflated with no parent, then added as the list header on the next line. All later
		// lookups search this header view.
		menuView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_myinfo_menu, null);
		xlistView.addHeaderView(menuView);
		// Load-more is turned off, which is why onLoadMore has an empty body.
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(false);
		mActivity.setProgressBarVisibility(true);

        ll_kids_gridview = (LinearLayout) menuView.findViewById(R.id.ll_parent_gridview);
        kidsGridview = (ParentGridView) menuView.findViewById(R.id.kids_gridview);

        ivMine = (ImageView) menuView.findViewById(R.id.iv_mine);
        ivMine.setOnClickListener(this);
        tvName = (TextView) menuView.findViewById(R.id.mine_name_txt);
		tvTel = (TextView) menuView.findViewById(R.id.mine_tel_txt);
		inviteParents = (RelativeLayout) menuView.findViewById(R.id.invite_parents);
		accountSafe = (RelativeLayout) menuView.findViewById(R.id.account_safe);
		signCard = (RelativeLayout) menuView.findViewById(R.id.sign_card);
		clearCache = (RelativeLayout) menuView.findViewById(R.id.clear_cache);
		usingHelp = (RelativeLayout) menuView.findViewById(R.id.using_help);
		accountCustomer = (RelativeLayout) menuView.findViewById(R.id.contact_customer);
		feedBack = (RelativeLayout) menuView.findViewById(R.id.feedback);
		aboutProduct = (RelativeLayout) menuView.findViewById(R.id.about_product);
		detectionUpdate = (RelativeLayout) menuView.findViewById(R.id.detection_update);
		clear_mes_cache = (RelativeLayout) menuView.findViewById(R.id.clear_mes_cache);
		rl_scores = (RelativeLayout) menuView.findViewById(R.id.rl_scores);
		rl_task = (RelativeLayout) menuView.findViewById(R.id.rl_task);
		exit = (Button) menuView.findViewById(R.id.exit);
		tv_change = (Button) menuView.findViewById(R.id.tv_changes);

        leftTopWindow = new BubblePopupWindow(mActivity);
        centerWindow = new BubblePopupWindow(mActivity);
        


		/***************** 展示宝宝信息 ******************/
		iv_myKids = (ImageView) menuView.findViewById(R.id.iv_myKids);
        tv_myKids = (TextView) menuView.findViewById(R.id.tv_myKids);

        /*************** 个人资料 ****************/
        tv_myProfile = (TextView) menuView.findViewById(R.id.tv_myProfile);
        tv_myBabyInformation = (Button) menuView.findViewById(R.id.tv_myBabyInformation);

        TextView cp = (TextView) menuView.findViewById(R.id.tv_cp);

		//考勤
		menuView.findViewById(R.id.kq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});

		//我的二维码
		menuView.findViewById(R.id.rl_my_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyCodeActivity.class);
				startActivity(intent);
			}
		});

		// Each of these rows goes through the shared onClick below, which dispatches on the view
		// id.
		inviteParents.setOnClickListener(this);
		accountSafe.setOnClickListener(this);
		signCard.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		usingHelp.setOnClickListener(this);
		accountCustomer.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		aboutProduct.setOnClickListener(this);
		detectionUpdate.setOnClickListener(this);
		exit.setOnClickListener(this);
		tv_myProfile.setOnClickListener(this);
		tv_myBabyInformation.setOnClickListener(this);
		clear_mes_cache.setOnClickListener(this);
		rl_scores.setOnClickListener(this);
		rl_task.setOnClickListener(this);
        // Switching needs at least two kids in the argument list. With zero or one kid the button
        // is hidden and no listener is set.
        if (kidList.size() < 2) {
            tv_change.setVisibility(View.GONE);
        } else {
            tv_change.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap before the kid list has loaded only starts a fetch, so the switcher
                    // opens on a later tap, once kidLists is filled.
                    if (kidLists == null) {
                        getKidlist();
                        return;
                    }
                    View bubbleView = inflater.inflate(R.layout.layout_popup_view, null);
                    centerWindow.setBubbleView(bubbleView);
                    centerWindow.show(iv_myKids, Gravity.BOTTOM, 500);
                    mRecycler = (RecyclerView) bubbleView.findViewById(R.id.recycler);
                    final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    manager.setOrientation(LinearLayoutManager.HORIZONTAL);

                    // These are the map keys MyAdapter reads each kid's photo and name from.
                    String url = "PhotoUrl";
                    String name = "Name";
                    mRecycler.setLayoutManager(manager);
                    adapter = new MyAdapter(mActivity, kidLists, url, name);
                    mRecycler.setAdapter(adapter);
                    // Tapping a kid opens the action sheet for that kid's name. Both actions in it
                    // find the kid again by that name.
                    adapter.setOnRecyclerViewItemClickListener(new MyAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            String name = getValueStr(kidLists.get(position), "Name");
                            Popwindow(mRecycler, name);
                        }
                    });


                    // Highlights the entry whose UserID, after hasPoint, equals kidid. It also
                    // passes each kid's name, birthday and photo to sp under keys suffixed with
                    // the list position, the same way getKidlist does.
                    for (int i = 0; i < kidLists.size(); i++) {
                        String id = hasPoint(getValueStr(kidLists.get(i), "UserID"));
                        if (id.equals(kidid)) {
                            adapter.setSelectedPosition(i);
                            adapter.notifyDataSetChanged();
                        }

                        String Name = getValueStr(kidLists.get(i), "Name");
                        String Brithday = getValueStr(kidLists.get(i), "Brithday");
                        String PhotoUrl = getValueStr(kidLists.get(i), "PhotoUrl");
                        sp.saveString(Constants.VAULE_NAME + i, Name);
                        sp.saveString(Constants.VAULE_BIRTHDAY + i, Brithday);
                        sp.saveString(Constants.VAULE_HEADICON + i, PhotoUrl);
                    }

                }
            });
        }


		// When the VAULE_KID read returns its default, VALUE_TAG decides. For example, with
		// VALUE_TAG 1 the tag is 1, and the ids come from VAULE_FAMILYID + 1, VAULE_KIDID + 1 and
		// so on. Every method here derives tag the same way.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		IsMainContact = sp.readString(Constants.VALUE_ISMAINCONTACT + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		// Request credentials are captured once here and reused for the fragment's lifetime.
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();		
		serviceCode = sp.readInt(Constants.SERVICECODE, 0);
		updateMsg = sp.readString(Constants.UPDATEMSG, "");
		tvName.setText(sp.readString(Constants.VALUE_FAMILYNAME + tag, ""));
		tvTel.setText("账号：" + sp.readString(Constants.USERNAME, ""));
		// The first update check. Its reply also ends the refresh indicator, because it calls
		// stopRefresh whatever the result.
		checkUpdate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the header for the current tag on every resume, so photo and name changes saved
		// elsewhere show on return. options is already built by then, since onActivityCreated runs
		// before onResume.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		imageLoader.displayImage(sp.readString(Constants.VALUE_FAMILYPHOTOURL + tag, ""), ivMine, options);
		imageLoader.displayImage(sp.readString(Constants.VAULE_HEADICON + tag, ""), iv_myKids, options);
		kidname = sp.readString(Constants.VAULE_NAME + tag, "");
		tv_myKids.setText(kidname);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so xlistView already exists here.
		mAdapter = new KidAdapter(mActivity);
		xlistView.setAdapter(mAdapter);
		// getExternalFilesDir returns null when external storage is unavailable. In that case
		// tempFile and tempFileCrop stay null.
		File externalDir = mActivity.getExternalFilesDir(null);
		String tempFilePath = externalDir == null ? null : externalDir.getPath().toString();
		if (tempFilePath != null && !tempFilePath.equals("")) {
			// The names are fixed, so each new capture or crop overwrites the previous file.
			tempFile = new File(tempFilePath, getPhotoFileName());
			tempFileCrop = new File(tempFilePath, getPhotoFileNameCrop());
		}

		//默认头像
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.head_man)
				.showImageForEmptyUri(R.mipmap.head_man)
				.showImageOnFail(R.mipmap.head_man)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		// The same header refresh as onResume. It is needed here because options was null until
		// the builder above ran.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		imageLoader.displayImage(sp.readString(Constants.VALUE_FAMILYPHOTOURL + tag, ""), ivMine, options);
		imageLoader.displayImage(sp.readString(Constants.VAULE_HEADICON + tag, ""), iv_myKids, options);
		kidname = sp.readString(Constants.VAULE_NAME + tag, "");
		tv_myKids.setText(kidname);
		// Fetches the kid list so that the switcher and the baby-info row have data.
		getKidlist();
	}

	/**
	 * Sends CheckUpdateRequest with the installed versionCode. A reply with ret "1" stores the new
	 * version name and download URL for the update row. The refresh indicator is stopped and the
	 * refresh time updated in both cases, so this reply is what ends a pull-to-refresh.
	 */
	private void checkUpdate() {
		new HttpRequestMethod(
				mActivity,
				new CheckUpdateRequest(userid, kidid, schoolid, appType,
						appKey, timeSpan,
						App.getSelf().getVersionCode(),
						mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {

					@Override
					public void isdone(String obj) {
						Map resultMap = (Map) JSONUtils.fromJson(obj,
								Map.class);
						updateResult = getValueStr(resultMap, "ret");
						try {
							if (updateResult.equals("1")) {//有新版本
								newVer = getValueStr(resultMap, "latest_version");
								url = getValueStr(resultMap, "dl_url");
							}
							xlistView.stopRefresh();
							String refreshTime = DateUtil.getCurrentDateTime();
							xlistView.setRefreshTime(refreshTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
	}

	/**
	 * Tells the server the session ended and shows a toast with the outcome. Nothing waits on it;
	 * the exit handler has already cleared local state and moved on by the time the reply comes.
	 */
	private void loginOut() {
		new HttpRequestMethod(mActivity, new LoginOutRequest(schoolid, userid,
				kidid, appType, appKey, timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {

					@Override
					public void isdone(String obj) {
						Map resultMap = (Map) JSONUtils.fromJson(obj,
								Map.class);
						try {
							if (Apn.isSuccess(resultMap)) {
								Tip.tipshort(mActivity, "退出成功!");
							} else {
								Tip.tipshort(mActivity, "退出异常!");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
	}

	// 宝宝列表
	private void getKidlist() {
		// Parses the reply twice. kids keeps the JSON form, which the edit actions read fields
		// from by position. kidLists is a list of maps, used for names, ids and the switcher
		// adapter.
		new HttpRequestMethod(mActivity, new GetKidListRequest(userid, schoolid, appType, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
			@Override
			public void isdone(String obj) {
				Map resultMap = (Map)JSONUtils.fromJson(obj, Map.class);
				// Wraps the parsed map back into a JSONObject so the "data.kid" array can be read
				// as a JSONArray.
				JSONObject jsonObject = new JSONObject(resultMap);

				try {
					if (Apn.isSuccess(resultMap)) {
						JSONObject dataJSON = jsonObject.getJSONObject("data");
						kids = dataJSON.getJSONArray("kid");
						Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
						kidLists = MapUtil.getSafeMapWhenInteger((List) data.get("kid"));

						// For each position, marks the selected kid in the switcher if it already
						// exists, and passes that kid's name, birthday and photo to sp under keys
						// suffixed with the position.
						for (int i = 0; i < kidLists.size(); i++) {
							String id = hasPoint(getValueStr(kidLists.get(i), "UserID"));
							// the adapter only exists once the switch popup has been shown
							if (id.equals(kidid) && adapter != null) {
								adapter.setSelectedPosition(i);
							}

							String Name = getValueStr(kidLists.get(i), "Name");
							String Brithday = getValueStr(kidLists.get(i), "Brithday");
							String PhotoUrl = getValueStr(kidLists.get(i), "PhotoUrl");
							sp.saveString(Constants.VAULE_NAME + i, Name);
							sp.saveString(Constants.VAULE_BIRTHDAY + i, Brithday);
							sp.saveString(Constants.VAULE_HEADICON + i, PhotoUrl);
						}
					} else {
						// On failure only a toast is shown, and kidLists and kids keep whatever
						// they held before.
						Tip.tipshort(mActivity, "获取宝宝列表失败!");
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// Starts an update check, whose reply stops the refresh indicator. Meanwhile the header is
		// reloaded from the stored values; the kid list is not fetched again.
		checkUpdate();
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		
		imageLoader.displayImage(sp.readString(Constants.VALUE_FAMILYPHOTOURL + tag, ""), ivMine, options);
		tvName.setText(sp.readString(Constants.VALUE_FAMILYNAME + tag, ""));
		tvTel.setText("账号：" + sp.readString(Constants.USERNAME, ""));
		
		imageLoader.displayImage(sp.readString(Constants.VAULE_HEADICON + tag, ""), iv_myKids, options);
		kidname = sp.readString(Constants.VAULE_NAME + tag, "");
		tv_myKids.setText(kidname);
	}

	@Override
	public void onLoadMore() {
	}

	/** 宝宝一览 **/
	public void Popwindow(View view, final String name) {
		// Builds a three-entry sheet: edit this kid's info, switch to this kid, and cancel. Both
		// kid entries find the kid by comparing names, not ids.
		PopWindow popWindow = new PopWindow.Builder(mActivity).
				setStyle(PopWindow.PopWindowStyle.PopUp)
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_changeBabyInformation), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
					@Override
					public void onClick() {
						// Loops over kidLists.size() but reads kids at the same position, which
						// relies on both lists being built from one server array. If two kids
						// share a name, each match starts its own editor.
						for (int i = 0; i < kidLists.size(); i++) {
							try {
								if (name.equals("" + kids.getJSONObject(i).getString("Name"))) {

									String isMainContact = "" + kids.getJSONObject(i).getString("IsMainContact");
									isMainContact = hasPoint(isMainContact);
									// A parent who is not the main contact sees a toast, but the
									// editor still opens and receives isMainContact as an extra.
									if (!"1".equals(isMainContact)) {
										Tip.tipshort(mActivity, "您不是该宝宝的主要联系人");
									}
									Intent intent = new Intent(mActivity, UpdateKidInfoActivity.class);
									JSONObject kid = kids.getJSONObject(i);
									Map<String, Serializable> dataMap = new HashMap<>();
									String schoolName = kid.getString("schoolName");
									String userId = kid.getString("UserID");
									String national = kid.getString("National");
									String isHalalFood = kid.getString("IsHalalFood");
									String schoolId = kid.getString("SchoolID");
									String classId = kid.getString("ClassID");
									String name = kid.getString("Name");
									String photoUrl;
									// org.json returns the text "null" for a JSON null, so that
									// text is turned into an empty photo URL.
									if (!"null".equals(kid.getString("PhotoUrl"))) {
										photoUrl = kid.getString("PhotoUrl");
									} else {
										photoUrl = "";
									}
									String className = kid.getString("ClassName");
									String brithday = kid.getString("Brithday");
									String sex;
									// Sex "0" becomes the female label; any other value, including
									// an empty one, becomes the male label.
									if (kid.getString("Sex").equals("0")) {
										sex = "女";
									} else {
										sex = "男";
									}
									dataMap.put("schoolName", schoolName);
									dataMap.put("userId", userId);
									dataMap.put("national", national);
									dataMap.put("isHalalFood", isHalalFood);
									dataMap.put("schoolId", schoolId);
									dataMap.put("classId", classId);
									dataMap.put("name", name);
									dataMap.put("photoUrl", photoUrl);
									dataMap.put("className", className);
									dataMap.put("brithday", brithday);
									dataMap.put("sex", sex);
									intent.putExtra("isMainContact", isMainContact);
									// HashMap is Serializable, so the map can go into the intent
									// as one extra.
									intent.putExtra("dataMap", (Serializable) dataMap);
									startActivity(intent);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The switcher is dismissed whether or not a kid matched.
						centerWindow.dismiss();
					}
				}))
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_switchUsers) +
						name, PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick() {
						// Saves the matched position as VALUE_TAG and highlights it. The tag is
						// then derived the same way as in onViewCreated, and the family, kid and
						// school ids and the main-contact flag are reloaded for it.
						for (int i = 0; i < kidLists.size(); i++) {
							try {
								if (name.equals("" + getValueStr(kidLists.get(i), "Name"))) {
									sp.saveInt(Constants.VALUE_TAG, i);
									adapter.setSelectedPosition(i);
									adapter.notifyDataSetChanged();
									
									int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
									int tag = sp.readInt(Constants.VAULE_KID, value_tag);
									userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
									kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
									schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
									IsMainContact = sp.readString(Constants.VALUE_ISMAINCONTACT + tag, "");

									Intent intent = new Intent();
									// Sends the action msgReceiver1 listens for, so this header
									// and any other receiver of this action update to the new kid.
									intent.setAction("refresh.headicon.classandgrowthFragment");
									mActivity.sendBroadcast(intent);
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						centerWindow.dismiss();

					}
				}))
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel)).create();
		popWindow.show();
	}

	/**
	 * Handles the profile refresh action: updates the family name and kid photo for the current
	 * tag, then fetches the kid list again.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
				int tag = sp.readInt(Constants.VAULE_KID, value_tag);
				tvName.setText(sp.readString(Constants.VALUE_FAMILYNAME + tag, ""));
				imageLoader.displayImage(sp.readString(Constants.VAULE_HEADICON + tag, ""), iv_myKids, options);
				getKidlist();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Of the ids, only kidid is reloaded here, so later requests and the switcher highlight follow
	 * the newly selected kid.
	 */
	private BroadcastReceiver msgReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
				int tag = sp.readInt(Constants.VAULE_KID, value_tag);
				kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
				imageLoader.displayImage(sp.readString(Constants.VAULE_HEADICON + tag, ""), iv_myKids, options);
				kidname = sp.readString(Constants.VAULE_NAME + tag, "");
			    tv_myKids.setText(kidname);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Rewrites only the account line, from the USERNAME entry.
	 */
	private BroadcastReceiver msgReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				tvTel.setText("账号：" + sp.readString(Constants.USERNAME, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the result so that EasyPermissions calls onPermissionsGranted or
		// onPermissionsDenied and runs methods annotated for the request code.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.d(TAG, "授权成功:" + requestCode + ":" + perms.size());
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Log.d(TAG, "授权失败:" + requestCode + ":" + perms.size());

		// Once a permission is permanently denied the system no longer shows its own prompt, so
		// the settings screen is the only place left to grant it.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_mine:
			// The parent's photo opens the avatar source sheet: camera or album.
			Popwindow(ivMine);
			break;
		case R.id.tv_myProfile: // 个人资料
			UIManger.startMyProfile(mActivity);
			break;
		case R.id.tv_myBabyInformation: // 宝宝信息

			// Requires the kid list to be loaded. The kid is matched by kidname, the stored name
			// for the current tag, against kids; if nothing matches, nothing happens.
			if (kidLists != null && !kidLists.isEmpty()) {
				for (int i = 0; i < kidLists.size(); i++) {
					try {
						if (kidname.equals("" + kids.getJSONObject(i).getString("Name"))) {
							String isMainContact = "" + kids.getJSONObject(i).getString("IsMainContact");
							isMainContact = hasPoint(isMainContact);
							// As in the sheet action, a non-main contact gets a notice, but the
							// editor still starts.
							if (!"1".equals(isMainContact)) {
								Tip.tipshort(mActivity, "您不是该宝宝的主要联系人");
							}
							Intent intent = new Intent(mActivity, UpdateKidInfoActivity.class);
							JSONObject kid = kids.getJSONObject(i);
							Map<String, Serializable> dataMap = new HashMap<>();
							String schoolName = kid.getString("schoolName");
							String userId = kid.getString("UserID");
							String national = kid.getString("National");
							String isHalalFood = kid.getString("IsHalalFood");
							String schoolId = kid.getString("SchoolID");
							String classId = kid.getString("ClassID");
							String name = kid.getString("Name");
							String photoUrl;
							if (!"null".equals(kid.getString("PhotoUrl"))) {
								photoUrl = kid.getString("PhotoUrl");
							} else {
								photoUrl = "";
							}

							String className = kid.getString("ClassName");
							String brithday = kid.getString("Brithday");
							String sex;
							if (kid.getString("Sex").equals("0")) {
								sex = "女";
							} else {
								sex = "男";
							}
							dataMap.put("schoolName", schoolName);
							dataMap.put("userId", userId);
							dataMap.put("national", national);
							dataMap.put("isHalalFood", isHalalFood);
							dataMap.put("schoolId", schoolId);
							dataMap.put("classId", classId);
							dataMap.put("name", name);
							dataMap.put("photoUrl", photoUrl);
							dataMap.put("className", className);
							dataMap.put("brithday", brithday);
							dataMap.put("sex", sex);
							intent.putExtra("isMainContact", isMainContact);
							Mlog.d("---1.2" + isMainContact);
							intent.putExtra("dataMap", (Serializable) dataMap);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.rl_scores:
			//我的成绩
			UIManger.startMyScores(mActivity);
			break;
		case R.id.rl_task:
			//我的作业
			UIManger.startMyScoresTask(mActivity);
			break;
		case R.id.invite_parents:  //邀请家长
			// Only a main contact ("1") can open the invite screen; anyone else gets a toast.
			if ("1".equals(IsMainContact)) {
				InviteParentsActivity.lanuch(mActivity,
						InviteParentsActivity.class);
			} else {
				Tip.tipshort(mActivity,
						getResources().getString(R.string.YouAreNotThePrimaryContact));
			}
			
			break;
		case R.id.account_safe: //账号安全
			AccountSafeActivity.lanuch(mActivity, AccountSafeActivity.class);
			break;
		case R.id.sign_card: //手签卡
			SignCardActivity.lanuch(mActivity, SignCardActivity.class);
			break;
		case R.id.clear_cache:  //清除缓存
			// With no external cache directory, success is reported without clearing anything, and
			// the clicked row is made unclickable.
			if (mActivity.getExternalCacheDir() == null) {
				Tip.tipshort(mActivity,
						getResources().getString(R.string.ClearSuccessfully));
				v.findViewById(R.id.clear_cache).setClickable(false);
			}else{
				// Clearing happens only after confirmation. The negative button just closes the
				// dialog.
				new com.zalveno.ztkid.dialog.AlertDialog(mActivity)
				.builder()
				.setMsg(getResources().getString(R.string.clearTheLocalCacheData))
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DataCleanManager.clearAllCache(mActivity);
						Tip.tiplong(mActivity,
								getResources().getString(R.string.ClearSuccessfully));
					}
				})
				.setNegativeButton("取消", new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
					}
				}).show();
			}
			break;
		case R.id.clear_mes_cache: //清除消息缓存
			// The confirm callback only sends the clear.chat.newsfragment broadcast. This fragment
			// registers no receiver for that action.
			if (RongIM.getInstance() != null) {
				MyDialog dia = new MyDialog(mActivity);
					dia.setTitle(getResources().getString(R.string.clearTheALLChatHistory));
					dia.dialog.show();
					dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
						
						@Override
						public void ok() {
							Intent intent = new Intent();
							intent.setAction("clear.chat.newsfragment");
							mActivity.sendBroadcast(intent);
						}
					});
			}

			break;
		case R.id.using_help: //使用帮助
			// froms ("MyInfo") tells the help screen which screen opened it.
			UIManger.startUseAndLeve(mActivity, Apn.HELPURL,froms);
			break;
		case R.id.contact_customer: //联系客服
			// Confirming places an ACTION_CALL to the number shown. ACTION_CALL dials at once
			// instead of opening the dialer.
			new com.zalveno.ztkid.dialog.AlertDialog(mActivity)
			.builder()
			.setMsg("400-0000-000")
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);  
					intent.setData(Uri.parse("tel:400-0000-000"));  
					startActivity(intent); 
				}
			})
			.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			})
			.show();
			break;
		case R.id.feedback: //意见反馈
			FeedBackActivity.lanuch(mActivity, FeedBackActivity.class);
			break;
		case R.id.about_product: //关于产品
			AboutProductActivity.lanuch(mActivity, AboutProductActivity.class);
			break;
		case R.id.detection_update: //检测更新
			// Reads the result of the last checkUpdate reply, and passes the stored service code
			// and message along with the fetched URL and version.
			if ("1".equals(updateResult)) {
				mUpdateManager = new UpdateManager(mActivity);
				mUpdateManager.checkUpdateInfo(updateQiangzhi, serviceCode,
						url, updateMsg, newVer);
			} else {
				Tip.tipshort(mActivity,
						getResources().getString(R.string.CurrentlyTheLatestVersion));
			}
			break;
		case R.id.exit: //退出
			new com.zalveno.ztkid.dialog.AlertDialog(mActivity)
			.builder()
			.setMsg(" 确定退出？")
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Auto-login is set to "0" and the stored password is emptied, so the login
					// screen needs the password again.
					sp.saveString(Constants.SP_AUTOLOGIN, "0");
					sp.saveString(Constants.DISCONNECTED, "");
					sp.saveString(Constants.SINGLEPOINTLOGIN,"");
					sp.saveString(Constants.PASSWORD, "");
                    // Stops push delivery, signs the analytics profile off and logs out of RongIM
                    // before the activity finishes.
                    JPushInterface.stopPush(mActivity.getApplicationContext());
					MobclickAgent.onProfileSignOff();
					RongIM.getInstance().logout();
					mActivity.finish();
					loginOut();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// CLEAR_TASK with NEW_TASK makes the login screen the only activity in a fresh
					// task, so Back cannot return to the logged-in screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			})
			.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			}).show();
			break;

		default:
			break;
		}
	}

	/** userimage **/
	private final static int RC_CAMERA_PERM = 122;// 相机相册读写
	/**
	 * The sheet action that asked for permissions, kept so it can run again once they are granted.
	 */
	private PopItemAction.OnClickListener pendingPermAction;

	/**
	 * EasyPermissions calls this after every permission requested under RC_CAMERA_PERM has been
	 * granted. The slot is cleared before the run, so an action replays once; if it still lacks
	 * permissions it stores itself again.
	 */
	@AfterPermissionGranted(RC_CAMERA_PERM)
	private void runPendingPermAction() {
		PopItemAction.OnClickListener action = pendingPermAction;
		pendingPermAction = null;
		if (action != null) {
			action.onClick();
		}
	}

	/**
	 * tempFile receives camera output, both for the avatar and for attendance photos. tempFileCrop
	 * receives the cropper's output. CROP is the size passed to startPhotoZoom.
	 */
	File tempFile, tempFileCrop;
	private static final int CROP = 140;
	/**
	 * Shown during the attendance upload. It is dismissed by the 444 branch of handler or by
	 * dismissProgressLater.
	 */
	ProgressDialog progressDialog;
	public void Popwindow(View view) {
		PopWindow popWindow = new PopWindow.Builder(mActivity).
				setStyle(PopWindow.PopWindowStyle.PopUp)
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
					@AfterPermissionGranted(RC_CAMERA_PERM)
					@Override
					public void onClick() {
						// The camera needs CAMERA plus WRITE_EXTERNAL_STORAGE, and writes to
						// tempFile through EXTRA_OUTPUT, so onActivityResult reads the file rather
						// than the intent.
						String[] perms = {Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE};
						if (EasyPermissions.hasPermissions(getActivity(),
								perms)) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									getTempUri());
							startActivityForResult(intent,
									PHOTO_REQUEST_TAKEPHOTO);
						} else {
							// Stored before the request so runPendingPermAction can repeat this
							// exact action after the grant.
							pendingPermAction = this;
							EasyPermissions.requestPermissions(MyInfoFragment.this,
									getString(R.string.rationale_camera),
									RC_CAMERA_PERM, perms);
						}
					}
				}))
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_album), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
					@AfterPermissionGranted(RC_CAMERA_PERM)
					@Override
					public void onClick() {
						// Picking from the album only needs READ_EXTERNAL_STORAGE, and the picked
						// image comes back as the result's data URI.
						String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
						if (EasyPermissions.hasPermissions(getActivity(),
								perms)) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(
									Intent.createChooser(intent, "选择图片"),
									PHOTO_REQUEST_GALLERY);
						} else {
							pendingPermAction = this;
							EasyPermissions.requestPermissions(MyInfoFragment.this,
									getString(R.string.rationale_photos),
									RC_CAMERA_PERM, perms);
						}

					}
				}))

				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
				.create();
		popWindow.show();
	}

	/**
	 * 666 is the attendance camera code, kept apart from these so its result goes to the upload
	 * branch and not to cropping.
	 */
	private final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private final int PHOTO_REQUEST_GALLERY = 2;
	private final int PHOTO_REQUEST_CUT = 3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop returns early and also skips the super call.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		// For the avatar, a camera shot or a gallery pick first goes to the cropper; the crop
		// result is then re-encoded and uploaded.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			startPhotoZoom(getTempUri(), CROP);
			break;

		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				startPhotoZoom(data.getData(), CROP);
			}
			break;

		case PHOTO_REQUEST_CUT:
			// The cropper writes to tempFileCrop and returns no bitmap, so an existing file is
			// enough even when data is null.
			if (data != null || tempFileCrop.exists()) {

				try {
					// Decodes the cropped file and writes it back over the same file as JPEG at
					// Constants.QUALITY. The stream is closed in the finally block even if
					// compress throws.
					Uri uriFromImg = Uri.fromFile(tempFileCrop);
					Bitmap bitmap = Bimp.getBitmapFormUri(mActivity,
							uriFromImg);

					FileOutputStream fos = new FileOutputStream(tempFileCrop);
					try {
						if (bitmap
								.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, fos)) {
							fos.flush();
						}
					} finally {
						fos.close();
					}
					// The intent is not used. UpHead uploads tempFileCrop directly.
					setPicToView(data);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;


		//拍照考勤上传
		case 666:
			// Logs the path of the camera output for the attendance photo.
			Mlog.d("--->" + getTempUri().getPath());

				// The attendance photo is the camera output in tempFile, which goes through
				// PhotoShrinker before upload.
				String p = tempFile.getPath();
				PhotoShrinker.saveBitmapFile(p);
				QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(getActivity());
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("加载中...");
				progressDialog.show();
				try {
					// The upload callback gives the stored URL, a success flag and an int. The int
					// is sent as text in HandSign, together with kqstatus as chosen in the
					// attendance dialog.
					qiNiuUploadUtil.uploadFile(new File(p), "photo", "1", new QiNiuUploadUtil.UpKeyHandler() {
						@Override
						public void complete(final String url, Boolean success,final int i) {
							Mlog.d("--->url" + url + "--" + success);
							if (success == true) {
								final String[] result = {null};
								// HandSign is sent with a blocking httpConnection on a new thread,
								// and the reply goes to handler as message 444.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											result[0] = Apn.httpConnection(new HandSign(userid,kidid,schoolid,appType,appKey,timeSpan,kqstatus,url,i + ""));
											Mlog.d("--->obj" + result[0]);
											Message message = new Message();
											message.what = 444;
											message.obj = result[0];
											handler.sendMessage(message);
										} catch (Exception e) {
											// Errors on this path still close the progress dialog,
											// through the handler.
											dismissProgressLater();
											e.printStackTrace();
										}
									}
								}).start();
							} else {
								dismissProgressLater();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		}
		// Reached for every result code that is not a cancel, including the ones this switch does
		// not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setPicToView(Intent picdata) {
		new UpHead().execute();
	}

	/**
	 * Posts to handler, so the dialog is dismissed on the handler's thread even when this is
	 * called from the upload callback or the worker thread.
	 */
	private void dismissProgressLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	@SuppressLint("NewApi") private void startPhotoZoom(Uri uri, int size) {

		// System crop action with a 3:4 aspect and an output of size*3/4 by size; with CROP at 140
		// that is 105 by 140. The result is written to tempFileCrop, and return-data is false, so
		// no bitmap comes back in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", size * 3 / 4);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCropUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// The result comes back as PHOTO_REQUEST_CUT, which starts the re-encode and upload.
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private Uri getTempUri() {
		// Builds a file URI from tempFile, which is null when onActivityCreated found no external
		// files directory.
		return Uri.fromFile(tempFile);
	}

	private Uri getTempCropUri() {
		return Uri.fromFile(tempFileCrop);
	}

	private String getPhotoFileName() {
		return "tmphead.jpg";
	}

	private String getPhotoFileNameCrop() {
		return "tmpheadcrop.jpg";
	}

	/**
	 * Uploads the cropped avatar, then sets it as the family head icon on the server.
	 * doInBackground waits for the upload to finish, and onPostExecute applies the result on the
	 * UI thread.
	 */
	class UpHead extends AsyncTask<Void, Void, String> {
		private String result;
		String picUrl;

		@Override
		protected String doInBackground(Void... params) {
			try {
				QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(
						getActivity());
				// The callback stores its results in b[0] and picUrl before counting down, and
				// await makes those writes visible to this thread.
				final Boolean[] b = new Boolean[1];
				final CountDownLatch latch = new CountDownLatch(1);
				qiNiuUploadUtil.uploadFile(tempFileCrop, "photo", "1", new QiNiuUploadUtil.UpKeyHandler() {
					@Override
					public void complete(String url, Boolean success, int i) {
						b[0] = success;
						picUrl = url;
						latch.countDown();
					}
				});
				// Blocks the worker thread, not the UI thread, until the upload callback runs.
				latch.await();
				// Only a successful upload leads to UpdateFamilyInfoRequest, with the new URL
				// under "headicon". Otherwise result stays null.
				if (b[0]) {
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("headicon", picUrl);
						this.result = Apn
								.httpConnection(new UpdateFamilyInfoRequest(
										userid, kidid, schoolid, appType,
										appKey, timeSpan, map,
										mobileSerialNum));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Map resultMap = (Map) JSONUtils
					.fromJson(result, Map.class);
			try {
				if (Apn.isSuccess(resultMap)) {
					imageLoader.displayImage(picUrl, ivMine, options);
					LUrl = picUrl;
					int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
					int tag = sp.readInt(Constants.VAULE_KID, value_tag);
					sp.saveString(Constants.VALUE_FAMILYPHOTOURL + tag, LUrl);
					getKidlist();
					Tip.tipshort(mActivity,
							getResources().getString(R.string.ModifyAvatarSuccess));
				} else {
					Tip.tipshort(mActivity, resultMap.get("data").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi") @Override
	public void onDetach() {
		super.onDetach();
		// These three calls match the three registrations in onAttach.
		mActivity.unregisterReceiver(msgReceiver);
		mActivity.unregisterReceiver(msgReceiver1);
		mActivity.unregisterReceiver(msgReceiver2);
	}

	//考勤
	String kqstatus = "1";
	private final int attendanceCode = 123;
	/**
	 * Passed to the help screen as the calling screen's label.
	 */
	private String froms = "MyInfo";
	/**
	 * Reads the current ids through its own SpUtil into locals, so the request uses the stored
	 * selection even if the fields are stale. The server reply is posted to handler as message 1.
	 */
	public void check() {
		SpUtil sp = new SpUtil(getActivity());
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		final String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		final String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		final String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		String mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		final String appType = dataRequest.getAppType();
		final String appKey = dataRequest.getAppKey();
		final String timeSpan = dataRequest.getTimeSpan();
		final String mobileType = dataRequest.getMobileType();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks whether card-free attendance is available for this kid.
					String result = Apn.httpConnection(new CheckNoCardRequest(appType,appKey,timeSpan,mobileType,userid,schoolid,kidid));
					Mlog.d("--->res", result);
					Message message = new Message();
					message.what = 1;
					message.obj = result;
					handler.sendMessage(message);

				} catch (Exception e) {
					Mlog.d("---e", e.toString());
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Created when the fragment is constructed, so messages are handled on that thread's looper.
	 * It handles two message codes: 1 for the attendance check reply and 444 for the HandSign
	 * reply.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String[] status = {jsonObject.getString("status")};
					// Only status "0" is handled; any other status gives no feedback.
					if ("0".equals(status[0])) {
						String data = jsonObject.getString("data");
						JSONObject jsonData = new JSONObject(data);
						String nocard = jsonData.getString("nocard");
						// nocard "1" enables card-free attendance. An empty cardno means no pickup
						// card is bound, so the user is told to bind one first.
						if ("1".equals(nocard)) {
							String cardno = jsonData.getString("cardno");
							if ("".equals(cardno)) {
								Toast.makeText(getActivity(), "请先绑定接送卡才能使用无卡考勤哦", Toast.LENGTH_SHORT).show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle("提示");
								builder.setMessage("请选择考勤类型");

								// Leaving sets kqstatus to "2" and arriving sets it to "1". Either
								// choice then opens the camera, and the value is read when the
								// HandSign request is built.
								builder.setPositiveButton("离园", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										kqstatus = "2";
										takePhoto();
									}
								});
								builder.setNegativeButton("入园", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										kqstatus = "1";
										takePhoto();
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}

						} else {
							Toast.makeText(getActivity(), "暂不支持此功能", Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 444) {
				try {
					String res = (String) msg.obj;
					Log.d("--->res", res);
					//返回值
					JSONObject jsonObject = new JSONObject(res);
					String status = jsonObject.getString("status");
					// Status "0" confirms the hand sign. Otherwise the server's "data" text is
					// shown. The progress dialog is closed in both cases.
					if ("0".equals(status)) {
						Toast.makeText(getActivity(), "手签成功！", Toast.LENGTH_SHORT).show();
					} else {
						String data = jsonObject.getString("data");
						Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "手签失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};

	//拍照
	private void takePhoto() {
		// Takes the attendance photo into the same tempFile as the avatar camera, under request
		// code 666. No pending action is stored here, so after a grant the user has to start
		// again.
		String[] perms = {Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(getActivity(),
				perms)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					getTempUri());
			startActivityForResult(intent,666);
		} else {
			EasyPermissions.requestPermissions(getActivity(),
					getString(R.string.rationale_camera),
					RC_CAMERA_PERM, perms);
		}
	}

    /**
     * Opens the kid action sheet for the tapped position. It needs kidLists loaded, and the grid
     * position must match the list position.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			String name = getValueStr(kidLists.get(arg2), "Name");
			Popwindow(kidsGridview, name);
		}

	}
}
