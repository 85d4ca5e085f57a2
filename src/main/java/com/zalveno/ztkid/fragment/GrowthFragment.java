/*
 * Shows the active kid's growth diary as a paged, pull-to-refresh list. A header above the list
 * shows the kid's name, age, height, weight and cover image, and the fragment lets the user
 * publish posts or replace the cover. Kid-specific values come from the shared preferences `sp`,
 * each key being a constant prefix plus the active kid tag; onCreate and onActivityCreated load
 * them before getWonderfulData requests pages into listItem. Broadcast receivers registered in
 * onAttach and removed in onDetach either patch one list item (likes, comments, forwards) in place
 * or reset to page 1 and reload. Replacing the cover chains camera or gallery, then a crop
 * activity handled in onActivityResult, then the publish task, which uploads the cropped file and
 * stores the returned URL.
 */
package com.zalveno.ztkid.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.PhotoListActivity;
import com.zalveno.ztkid.activity.ShareActivity;
import com.zalveno.ztkid.adapter.GrowthDongtaiAdapter;
import com.zalveno.ztkid.bean.AgeManager;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetGrowthDongtaiRequest;
import com.zalveno.ztkid.net.request.UpdateShowmyCoverRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.popwindow.sendpopwindow.PublishDialog;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.ImageUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.videorecording.SendSmallVideoActivity;
import com.zalveno.ztkid.view.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import mabeijianxi.camera.MediaRecorderActivity;
import mabeijianxi.camera.model.AutoVBRMode;
import mabeijianxi.camera.model.MediaRecorderConfig;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 成长日记
 */
public class GrowthFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener,EasyPermissions.PermissionCallbacks {
	/**
	 * Returned by getFragmentName and used as the log tag in the permission callbacks.
	 */
	public static final String TAG = "GrowthFragment";
	private ImageButton imageButton;
	private InputMethodManager manager;
	private XListView xlistView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();// 获取实例
	private LinearLayout menuView;
	private GrowthDongtaiAdapter myAdapter;
	/**
	 * Post maps backing the adapter and shared by every receiver below; a page-1 response replaces
	 * the contents, and later pages append to them.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();
	private PublishDialog pDialog;
	public static final String TAG_KIDS = "kids";
	private TextView tvName;
	private TextView tvAge;
	private TextView tvHealth;
	private TextView tvWeight;
	private TextView tvHealthTime;
	private ImageView ivheadview;
	protected ImageLoader imageLoader1 = ImageLoader.getInstance();// 获取实例
	private ImageView ivHead;
	/**
	 * Page size is fixed at 10 for every request.
	 */
	private int pagesize = 10;
	/**
	 * Page to request next: onRefresh and the reload receivers reset it to 1, onLoadMore
	 * increments it, and a failed later page steps it back.
	 */
	private int pagenum = 1;
	private ProgressDialog progressDialog;
	private String showmyCover;
	/**
	 * Written by the upload callback on the background thread, then read in onPostExecute and
	 * saved as the cover URL.
	 */
	private String headviewurl;// 上传成功之后返回的URL
	private String kidid;
	private String userid;
	private String schoolid;
	private String appType;
	private String appKey;
	private String timeSpan;
	private String mobileSerialNum;
	private String kidname;
	private String birthday;
	/**
	 * Passed to the video recorder; it is the same value that other actions put in the "module"
	 * and "model" extras.
	 */
	private String module = "showmy";
	private View emptyView;
	private String IsMainContact;
	/**
	 * Inflated lazily by the empty/error helpers at the bottom of the class; emptyView keeps the
	 * inflated result so inflation happens once.
	 */
	private ViewStub stubView;//导入空白布局
	private String familyid;
	private DisplayImageOptions options;
	private DisplayImageOptions option;
	/**
	 * Set by photo() to the capture file, then read back when the TAKE_PICTURE result arrives.
	 */
	private String path = "";
	private Uri contentUri;
	/**
	 * Request codes 4 and 5 serve the post-publishing flow; they must stay distinct from 1–3,
	 * which onActivityResult uses for the cover flow.
	 */
	private static final int REQUEST_CAMERA = 4;
	private static final int TAKE_PICTURE = 5;
	/**
	 * Instance handed out by setFragment and cleared in onDestroy.
	 */
	private static GrowthFragment growthFragment;
	SensorManager sensorManager;
	private final int NEED_CAMERA = 200;
	/**
	 * Permission request codes: onPermissionsGranted resumes the camera only for
	 * RC_TAKE_PHOTO_PERM; RC_CAMERA_PERM requests are not resumed automatically.
	 */
	private static final int RC_CAMERA_PERM =122;
	private static final int RC_TAKE_PHOTO_PERM = 123;
	// 相册返回渲染
	private Bitmap myBitmap;
	// 相册上传
	private byte[] mContent;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each action gets its own filter and receiver; onDetach unregisters all nine, so any
		// receiver added here needs a matching unregister there.
		IntentFilter filter = new IntentFilter();
		filter.addAction("zan.growth.fragment");
		activity.registerReceiver(msgReceiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("quxiaozan.growth.fragment");
		activity.registerReceiver(msgReceiver1, filter1);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("refresh.growth.fragment");
		activity.registerReceiver(msgReceiver2, filter2);

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("zanStr.growth.fragment");
		activity.registerReceiver(msgReceiver3, filter3);

		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("comment.growth.fragment");
		activity.registerReceiver(msgReceiver4, filter4);

		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("deletecomment.growth.fragment");
		activity.registerReceiver(msgReceiver5, filter5);

		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("shuaxin.share.growthfragment");
		activity.registerReceiver(msgReceiver6, filter6);

		IntentFilter filter7 = new IntentFilter();
		filter7.addAction("refresh.fragment.classandgrowthFragment");
		activity.registerReceiver(msgReceiver7, filter7);

		IntentFilter filter8 = new IntentFilter();
		filter8.addAction("refresh.headicon.classandgrowthFragment");
		activity.registerReceiver(msgReceiver8, filter8);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The shared layout supplies the list xv_class, the title bar and the emptyView stub used
		// below.
		View view = inflater.inflate(R.layout.fragment_class, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Active kid tag: VAULE_KID, falling back to VALUE_TAG, then to 0. For example, if
		// VAULE_KID holds 2, the kid id is read from VAULE_KIDID + 2.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		// Read from the same family-id key that onActivityCreated later reads into familyid; this
		// copy is sent with cover updates.
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		showmyCover = sp.readString(Constants.VALUE_GROWTH_BG + tag, "");//头部布局
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		IsMainContact = sp.readString(Constants.VALUE_ISMAINCONTACT + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		// These request parameters are captured once here and reused by every request this
		// fragment sends.
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
	}

	/**
	 * Double-checked lock, so callers get the same instance until onDestroy clears it.
	 */
	public static GrowthFragment setFragment() {// 单例模式
		if (growthFragment == null) {
			synchronized (GrowthFragment.class) {
				if (growthFragment == null) {
					growthFragment = new GrowthFragment();
				}
			}
		}
		return growthFragment;
	}

	// 销毁点击发表日志弹出窗口
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the cached instance only if it is this one, so a newer instance created meanwhile
		// is kept.
		if (growthFragment == this) {
			growthFragment = null;
		}
		// Dropping the dialog makes the next SendPop build a fresh one with its listeners.
		if (pDialog != null) {
			pDialog = null;
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is inflated separately and added to the list here, before onActivityCreated
		// sets the adapter, which older ListView versions require.
		mActivity.setProgressBarVisibility(true);
		setTitleBar(view, getResources().getString(R.string.GrowthDiary));
		setRight(view);
		imageButton = (ImageButton) view.findViewById(R.id.title_bar_right);
		imageButton.setOnClickListener(this);

		manager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		xlistView = (XListView) view.findViewById(R.id.xv_class);
		menuView = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.fragment_class_menu, null);
		tvName = (TextView) menuView.findViewById(R.id.tv_mine_name);
		tvAge = (TextView) menuView.findViewById(R.id.tv_mine_age);
		tvHealth = (TextView) menuView.findViewById(R.id.tv_mine_health);
		tvWeight = (TextView) menuView.findViewById(R.id.tv_mine_weight);
		tvHealthTime = (TextView) menuView
				.findViewById(R.id.tv_mine_health_time);
		ivheadview = (ImageView) menuView.findViewById(R.id.iv_class_bg);
		ivheadview.setOnClickListener(this);
		ivHead = (ImageView) menuView.findViewById(R.id.iv_mine_touxiang);

		xlistView.addHeaderView(menuView);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Load-more stays off until a page returns items.
		xlistView.setPullLoadEnable(false);
		
		// 显示即将被显示的图片的配置
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.myinfo_bg)
				.showImageForEmptyUri(R.mipmap.myinfo_bg)
				.showImageOnFail(R.mipmap.myinfo_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();// 构建完成
		// option shows the default background while loading, for an empty URI and on failure, with
		// square corners; options, used for the head icon, rounds corners with radius 90 and has
		// no placeholder.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(90)).build();// 构建完成
       // Only the stub is looked up here; inflation waits for the first empty or error state.
       stubView = (ViewStub) view.findViewById(R.id.emptyView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created once the activity exists and is given listItem after each
		// successful page.
		myAdapter = new GrowthDongtaiAdapter(mActivity);
		xlistView.setAdapter(myAdapter);

		// 获取当前宝贝的TAG
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		// Family id, name and birthday come from the same tag-suffixed keys as in onCreate.
		familyid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidname = sp.readString(Constants.VAULE_NAME + tag, "");
		birthday = sp.readString(Constants.VAULE_BIRTHDAY + tag, "");
		tvName.setText(kidname);
		// An empty birthday and the literal string "null" both count as missing, and a fixed
		// message replaces the computed age; msgReceiver7 and msgReceiver8 apply the same rule.
		if(!TextUtils.isEmpty(birthday) && !birthday.equals("null")) {
			tvAge.setText(AgeManager.getAgeStringByBirthday(birthday));
		} else {
			tvAge.setText("\u672a\u8bbe\u7f6e\u751f\u65e5\u6570\u636e");
		}
		// If no icon is stored, the empty URL goes to the loader's empty-URI handling.
		imageLoader1.displayImage(sp.readString(Constants.VAULE_HEADICON
				+ tag, ""), ivHead, options);// 头像
		imageLoader.displayImage(showmyCover, ivheadview, option);// 头部图片
		// The first load requests page 1, since pagenum starts at 1.
		getWonderfulData();

		// 存储照片
		File externalDir = mActivity.getExternalFilesDir(null);
		// getExternalFilesDir can return null, for example when storage is unavailable; tempFile
		// and tempFileCrop then stay null.
		String tempFilePath = externalDir == null ? null : externalDir.getPath()
				.toString();
		// 生成缓存文件
		if (tempFilePath != null) {
			// Fixed file names mean each cover attempt overwrites the previous capture and crop.
			tempFile = new File(tempFilePath, getPhotoFileName());
			tempFileCrop = new File(tempFilePath, getPhotoFileNameCrop());
		}
	}

	private void getWonderfulData() {
		// Snapshot of the page being requested, compared with pagenum when the response arrives.
		final int page = pagenum;
		new HttpRequestMethod(mActivity, new GetGrowthDongtaiRequest(familyid,
				kidid, appType, pagenum, pagesize, appKey, timeSpan,
				mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {

					@Override
					public void isdone(String obj) {
						// A later page whose pagenum has since moved is dropped. For example, page
						// 3 is requested, the user refreshes so pagenum becomes 1, and when page 3
						// arrives 3>1 and 3!=1, so only the footer stops. Page-1 responses are
						// never dropped.
						if (page > 1 && page != pagenum) {
							xlistView.stopLoadMore();
							return;
						}
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						String status = MapUtil.getValueStr(resultMap, "status");
						// Height, weight and collection time are applied from every response,
						// whatever its status.
						String height = MapUtil.getValueStr(resultMap, "height");// 身高
						String weight = MapUtil.getValueStr(resultMap, "weight");// 体重
						String cltime = MapUtil.getValueStr(resultMap, "cltime");// 采集时间
						if (!"".equals(height)) {
							tvHealth.setText(height);
						} else {
							tvHealth.setText("");
						}
						if (!"".equals(weight)) {
							tvWeight.setText(weight);
						} else {
							tvWeight.setText("");
						}
						if (!"".equals(cltime)) {
							// Only the first 10 characters are shown, so a non-empty value must be
							// at least that long.
							tvHealthTime.setText(cltime.substring(0, 10));
						} else {
							tvHealthTime.setText("");

						}
						// Status "-11" hands the whole map to UIManger.signDialog; the rest of the
						// response is still processed.
						if ("-11".equals(status)) {
							UIManger.signDialog(mActivity, resultMap);
						}
						try {// 刷新或加载数据
							if (Apn.isSuccess(resultMap)) {
								// Items come from the "data" list after
								// MapUtil.getSafeMapWhenInteger.
								List<Map> list = MapUtil
										.getSafeMapWhenInteger((List) resultMap
												.get("data"));
								// An empty page disables load-more and shows the empty view. For
								// page 1 that view stays; for page 2 and later, the hintErrorView
								// call below shows the list again.
								if (list.size() > 0) {
									if (page == 1) {
										listItem.clear();
										listItem.addAll(list);
										hintErrorView();
									} else {
										listItem.addAll(list);
									}
									xlistView.setPullLoadEnable(true);
									xlistView.setPullRefreshEnable(true);
									myAdapter.setData(listItem);
								} else {
									xlistView.setPullLoadEnable(false);
									showErrorView();
								}

								if (page == 1) {
									// Page 1 invalidates the whole adapter and ends the pull-down
									// header; later pages only notify a change and end the footer.
									myAdapter.notifyDataSetInvalidated();
									xlistView.stopRefresh();
								} else {
									myAdapter.notifyDataSetChanged();// 更新ListView
									xlistView.stopLoadMore();
									hintErrorView();
								}
								String refreshTime = DateUtil
										.getCurrentDateTime();
								xlistView.setRefreshTime(refreshTime);
							} else {
								// On failure both indicators stop. pagenum is stepped back only
								// when this response is for the current page: page 2 failing while
								// pagenum is 2 sets it to 1, so the next load-more asks for page 2
								// again.
								onLoad();
								if (page > 1 && page == pagenum) {
									pagenum--;
								}
								// The error view appears only when nothing has loaded; otherwise
								// the existing items stay on screen.
								if (listItem.isEmpty()) {
									showRequestError();
								}
							}
						} catch (Exception e) {
							// Parse or cast errors get the same handling as a failed status, but
							// pagenum is not stepped back.
							e.printStackTrace();
							onLoad();
							if (listItem.isEmpty()) {
								showRequestError();
							}
						}
					}
				}, true).start();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// The title bar's right button opens the publish dialog.
		case R.id.title_bar_right:// 发表日志
			SendPop(imageButton);
			break;
		case R.id.iv_class_bg:// 头部图片
			hideKeyboard();
			// Only a main contact ("1") may change the cover; anyone else gets a short tip.
			if ("1".equals(IsMainContact)) {
				PopWindow(ivheadview);
			} else {
				Tip.tipshort(mActivity, "\u60a8\u4e0d\u662f\u4e3b\u8981\u8054\u7cfb\u4eba");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发表日志弹出窗口
	 */
	public void SendPop(View view) {
		// The dialog and its four listeners are built once and reused until onDestroy drops the
		// dialog.
		if (pDialog == null) {
			pDialog = new PublishDialog(mActivity);
			pDialog.setArticleBtnClickListener(new View.OnClickListener() {
				@Override
				@AfterPermissionGranted(RC_CAMERA_PERM)
				public void onClick(final View v) {
					// A text post opens ShareActivity in the "showmy" module.
					Intent intent = new Intent(mActivity, ShareActivity.class);
					intent.putExtra("module", "showmy");
					startActivity(intent);
					pDialog.dismiss();
				}
			});
			// 点击拍照
			pDialog.setTakePhotoBtnClickListener(new View.OnClickListener() {
				@Override
				@AfterPermissionGranted(RC_CAMERA_PERM)
				public void onClick(final View v) {
					// The camera needs CAMERA and storage write. The request goes through the
					// fragment with RC_TAKE_PHOTO_PERM, so once granted, onPermissionsGranted
					// calls photo(). The dialog closes in either case.
					String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if (EasyPermissions.hasPermissions(mActivity, perms)) {
						photo();
					} else {
						EasyPermissions.requestPermissions(GrowthFragment.this, getString(R.string.camera_write),
								RC_TAKE_PHOTO_PERM, perms);
					}

					pDialog.dismiss();
				}
			});
			// 点击相册
			pDialog.setPhotosBtnClickListener(new View.OnClickListener() {
				@Override
				@AfterPermissionGranted(RC_CAMERA_PERM)
				public void onClick(final View v) {
					// The album path sets Bimp.isShare before opening the photo list, which
					// returns with REQUEST_CAMERA. Its permission request is made on the activity
					// with RC_CAMERA_PERM, which onPermissionsGranted ignores, so the user taps
					// again after granting.
					String[] perms2 = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if (EasyPermissions.hasPermissions(mActivity, perms2)) {
						Intent intent = new Intent(mActivity,
								PhotoListActivity.class);
						Bimp.isShare = true;
						intent.putExtra("model", "showmy");
						startActivityForResult(intent, REQUEST_CAMERA);
					} else {
						EasyPermissions.requestPermissions(mActivity, getString(R.string.camera_write),
								RC_CAMERA_PERM, perms2);
					}
					pDialog.dismiss();
				}
			});

			// 点击录制视频
			pDialog.setVideoBtnClickListener(new View.OnClickListener() {
				@Override
				@AfterPermissionGranted(RC_CAMERA_PERM)
				public void onClick(final View v) {
					String[] perms1 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if (EasyPermissions.hasPermissions(mActivity, perms1)) {
						// Recorder settings: 480x360 frames, 3 to 10 seconds (the times are in
						// milliseconds, 3*1000 and 10*1000), 8 to 20 frames per second, auto VBR
						// for both compression and bitrate.
						MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
								.doH264Compress(new AutoVBRMode())
								.setMediaBitrateConfig(new AutoVBRMode())
								// 设置录制视频宽度高度
								.smallVideoWidth(480).smallVideoHeight(360)
								// 设置录制最长时间
								.recordTimeMax(10 * 1000).maxFrameRate(20)
								.minFrameRate(8)
								// 设置生成第一帧缩略图的时间
								.captureThumbnailsTime(1)
								// 设置最短录制时间
								.recordTimeMin(3 * 1000).build();
						// The recorder is told the class name of the activity that sends the
						// finished clip, and the module to post under.
						MediaRecorderActivity.goSmallVideoRecorder(mActivity,
								SendSmallVideoActivity.class.getName(), module,
								config);
					} else {
						EasyPermissions.requestPermissions(mActivity, getString(R.string.camera_write),
								RC_CAMERA_PERM, perms1);
					}

					pDialog.dismiss();
				}
			});

		}
		pDialog.show();
	}

	/**
	 * Builds a pop-up list with the same photo, album and video actions and permission checks as
	 * SendPop, plus a cancel item.
	 */
	public void Popwindow(View view) {
		PopWindow popWindow = new PopWindow.Builder(mActivity)
				.setStyle(PopWindow.PopWindowStyle.PopUp)
				.addItemAction(
						new PopItemAction(getResources().getString(
								R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal,
								new PopItemAction.OnClickListener() {
									@Override
									@AfterPermissionGranted(RC_CAMERA_PERM)
									public void onClick() {
										String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
										if (EasyPermissions.hasPermissions(getActivity(), perms)) {
											photo();
										} else {// Do not have permissions, request them now
											EasyPermissions.requestPermissions(GrowthFragment.this,
													getString(R.string.camera_write),
													RC_TAKE_PHOTO_PERM, perms);
										}
									}

								}))
				.addItemAction(
						new PopItemAction(getResources().getString(
								R.string.pop_album), PopItemAction.PopItemStyle.Normal,
								new PopItemAction.OnClickListener() {
									@Override
									@AfterPermissionGranted(RC_CAMERA_PERM)
									public void onClick() {
										String[] perms2 = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
										if (EasyPermissions.hasPermissions(getActivity(), perms2)) {
											Intent intent = new Intent(getActivity(),
													PhotoListActivity.class);
											Bimp.isShare = true;
											intent.putExtra("model", "showmy");
											startActivityForResult(intent,
													REQUEST_CAMERA);

										} else {// Do not have permissions, request them now
											EasyPermissions.requestPermissions(getActivity(), getString(R.string.camera_write),
													RC_CAMERA_PERM, perms2);
										}
									}
								}))
				.addItemAction(new PopItemAction(getResources().getString(
						R.string.pop_video), PopItemAction.PopItemStyle.Normal,
						new PopItemAction.OnClickListener() {
							@Override
									@AfterPermissionGranted(RC_CAMERA_PERM)
									public void onClick() {
										String[] perms1 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
										if (EasyPermissions.hasPermissions(getActivity(), perms1)) {
											MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
													.doH264Compress(new AutoVBRMode()).setMediaBitrateConfig(new AutoVBRMode())
													// 设置录制视频宽度高度
													.smallVideoWidth(480).smallVideoHeight(360)
													// 设置录制最长时间
													.recordTimeMax(10 * 1000)
													.maxFrameRate(20).minFrameRate(8)
													// 设置生成第一帧缩略图的时间
													.captureThumbnailsTime(1)
													// 设置最短录制时间
													.recordTimeMin(3 * 1000).build();
											MediaRecorderActivity.goSmallVideoRecorder(getActivity(), SendSmallVideoActivity.class.getName(), module, config);

										} else {// Do not have permissions, request them now
											EasyPermissions.requestPermissions(getActivity(), getString(R.string.camera_write),
													RC_CAMERA_PERM, perms1);
										}
									}
								}))
				.addItemAction(
						new PopItemAction(getResources().getString(
								R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
				.create();
		popWindow.show();
	}

	/**
	 * Stops both the pull-down and load-more indicators, whichever one is active.
	 */
	private void onLoad() {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh always reloads from page 1; a page-1 response replaces listItem.
		pagenum = 1;
		getWonderfulData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; getWonderfulData steps it back if that page
		// fails.
		pagenum++;
		getWonderfulData();
	}

	/**
	 * On a like, the receiver finds the first item whose ContentID equals the "contentid" extra
	 * and adds one to isZan and Zan as strings, for example "0"/"4" becoming "1"/"5". The map is
	 * taken out and put back at the same index, so the order is kept. A missing ContentID or a
	 * non-numeric count throws, is caught, and leaves the list unchanged.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = (Map) listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						String isZan = MapUtil.getValueStr(temp, "isZan");// 你是否赞过
						int iszan = Integer.parseInt(isZan);
						String Zan = MapUtil.getValueStr(temp, "Zan");// 点赞数
						int zan = Integer.parseInt(Zan);
						listItem.remove(i);
						temp.put("isZan", (iszan + 1) + "");
						temp.put("Zan", (zan + 1) + "");
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * On an unlike, isZan is reset to "0" and Zan is reduced by one, for example "5" to "4". The
	 * lookup and exception handling match msgReceiver.
	 */
	private BroadcastReceiver msgReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = (Map) listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						String Zan = MapUtil.getValueStr(temp, "Zan");// 点赞数
						int zan = Integer.parseInt(Zan);
						listItem.remove(i);
						temp.put("isZan", 0 + "");
						temp.put("Zan", (zan - 1) + "");
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Only a "share" extra equal to "refresh" triggers a reload; the list is made visible first,
	 * then page 1 is fetched.
	 */
	private BroadcastReceiver msgReceiver2 = new BroadcastReceiver() {// 刷新列表
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String share = intent.getStringExtra("share");
			if (share != null && share.equals("refresh")) {
				hintErrorView();
				pagenum = 1;
				getWonderfulData();
			}
		}
	};
	/**
	 * Replaces the item's zanStr with the "zanString" extra.
	 */
	private BroadcastReceiver msgReceiver3 = new BroadcastReceiver() {// 评论点赞人
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				String zanString = intent.getExtras().getString("zanString");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = (Map) listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						listItem.remove(i);
						temp.put("zanStr", zanString);
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * On a new comment, isComment and Comment each go up by one, and commentList is replaced with
	 * the serialized "mapList" extra.
	 */
	private BroadcastReceiver msgReceiver4 = new BroadcastReceiver() {// 更新评论
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				List<Map> commentList = (List<Map>) intent
				.getSerializableExtra("mapList");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = (Map) listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						String isComment = MapUtil.getValueStr(temp, "isComment");// 评论
						int iscomment = Integer.parseInt(isComment);
						String Comment = MapUtil.getValueStr(temp, "Comment");// 评论
						int comment = Integer.parseInt(Comment);
						listItem.remove(i);
						temp.put("isComment", (iscomment + 1) + "");
						temp.put("Comment", (comment + 1) + "");
						temp.put("commentList", commentList);
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						return;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * On a deleted comment, isComment is copied from the extra rather than computed, Comment goes
	 * down by one, and commentList is replaced. A missing extra would be stored as the text
	 * "null".
	 */
	private BroadcastReceiver msgReceiver5 = new BroadcastReceiver() {// 删除评论
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				String isComment = intent.getExtras().getString("isComment");
				List<Map> commentList = (List<Map>) intent
				.getSerializableExtra("mapList");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = (Map) listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						String Comment = MapUtil.getValueStr(temp, "Comment");// 评论数量
						int comment = Integer.parseInt(Comment);
						listItem.remove(i);
						temp.put("isComment", isComment + "");
						temp.put("Comment", (comment - 1) + "");
						temp.put("commentList", commentList);
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Adds one to the item's forward count after the user shares it.
	 */
	private BroadcastReceiver msgReceiver6 = new BroadcastReceiver() {// 我的转发
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = (Map) listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						String forward = MapUtil.getValueStr(temp, "forward");// 转发数
						int forwards = Integer.parseInt(forward);
						listItem.remove(i);
						temp.put("forward", (forwards + 1) + "");
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Updates only the header's name, age and icon from the extras; the list and kidid are left as
	 * they are. The sender must use the "brithday" key spelled exactly as here.
	 */
	private BroadcastReceiver msgReceiver7 = new BroadcastReceiver() {// 接收宝贝的信息
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String kidname = intent.getExtras().getString("kidname");
				String brithday = intent.getExtras().getString("brithday");
				String headicon = intent.getExtras().getString("headicon");
				tvName.setText(kidname);
				if(!TextUtils.isEmpty(brithday) && !brithday.equals("null")) {
					tvAge.setText(AgeManager.getAgeStringByBirthday(brithday));
				} else {
					tvAge.setText("\u672a\u8bbe\u7f6e\u751f\u65e5\u6570\u636e");
				}
				imageLoader1.displayImage(headicon, ivHead, options);// 头像
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * After a kid switch, the receiver re-reads the kid id, icons, name and birthday for the
	 * current tag and reloads from page 1.
	 */
	private BroadcastReceiver msgReceiver8 = new BroadcastReceiver() {// 接收切换宝贝之后的信息
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
				int tag = sp.readInt(Constants.VAULE_KID, value_tag);
				kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
				imageLoader1.displayImage(sp.readString(Constants.VAULE_HEADICON
						+ tag, ""), ivHead, options);// 头像
				imageLoader.displayImage(sp.readString(Constants.VALUE_GROWTH_BG
						+ tag, ""), ivheadview, option);// 头部图片
				kidname = sp.readString(Constants.VAULE_NAME + tag, "");
				birthday = sp.readString(Constants.VAULE_BIRTHDAY + tag, "");
				tvName.setText(kidname);
				if(!TextUtils.isEmpty(birthday) && !birthday.equals("null")) {
					tvAge.setText(AgeManager.getAgeStringByBirthday(birthday));
				} else {
					tvAge.setText("\u672a\u8bbe\u7f6e\u751f\u65e5\u6570\u636e");
				}
				pagenum = 1;
				getWonderfulData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onDetach() {
		// Unregisters each receiver registered in onAttach; this runs before super.onDetach, while
		// getActivity() still returns the host.
		getActivity().unregisterReceiver(msgReceiver);
		getActivity().unregisterReceiver(msgReceiver1);
		getActivity().unregisterReceiver(msgReceiver2);
		getActivity().unregisterReceiver(msgReceiver3);
		getActivity().unregisterReceiver(msgReceiver4);
		getActivity().unregisterReceiver(msgReceiver5);
		getActivity().unregisterReceiver(msgReceiver6);
		getActivity().unregisterReceiver(msgReceiver7);
		getActivity().unregisterReceiver(msgReceiver8);
		super.onDetach();
	}

	@SuppressLint("NewApi")
	public void photo() {
		// The capture goes to a timestamped JPEG under an "images" folder in external storage, and
		// its path is kept for the TAKE_PICTURE result.
		File imagePath = new File(Environment.getExternalStorageDirectory(),
				"images");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		File newFile = new File(imagePath, System.currentTimeMillis() + ".jpg");
		path = newFile.getPath();
		// The authority string must match the FileProvider entry in the manifest, or getUriForFile
		// throws.
		contentUri = FileProvider.getUriForFile(
				getActivity(), "com.zalveno.ztkid.fileprovider", newFile);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// From Lollipop on, the platform copies an image-capture intent's EXTRA_OUTPUT into its
		// ClipData, so the write flag alone grants access. Jelly Bean to KitKat need the ClipData
		// set here by hand, and older versions grant the URI to each camera package that can
		// handle the intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ClipData clip = ClipData.newUri(getActivity().getContentResolver(),
					"A photo", contentUri);
			openCameraIntent.setClipData(clip);
			openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			List<ResolveInfo> resInfoList = getActivity().getPackageManager()
					.queryIntentActivities(openCameraIntent,
							PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				getActivity().grantUriPermission(packageName, contentUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
		}
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	// 隐藏虚拟键盘
	private void hideKeyboard() {
		// 先隐藏键盘
		if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// The keyboard is hidden only when the window's soft-input mode is not already hidden
			// and some view holds focus, since the window token comes from that view.
			if (mActivity.getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Cover-change menu: the camera item writes to tempFile through photos(), and the album item
	 * picks an image. Both results go to cropping in onActivityResult.
	 */
	public void PopWindow(View view) {
		PopWindow popWindow = new PopWindow.Builder(mActivity)
				.setStyle(PopWindow.PopWindowStyle.PopUp)
				.addItemAction(
						new PopItemAction(getResources().getString(
								R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal,
								new PopItemAction.OnClickListener() {

									@Override
									@AfterPermissionGranted(RC_CAMERA_PERM)
									public void onClick() {
										String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
										if (EasyPermissions.hasPermissions(getActivity(), perms)) {
											photos();
										} else {// Do not have permissions, request them now
											// This request is made on the activity, so granting it
											// does not resume the capture here.
											EasyPermissions.requestPermissions(getActivity(),
													getString(R.string.rationale_camera),
													RC_CAMERA_PERM, perms);
										}
									}

								}))
				.addItemAction(
						new PopItemAction(getResources().getString(
								R.string.pop_album), PopItemAction.PopItemStyle.Normal,
								new PopItemAction.OnClickListener() {

									@Override
									@AfterPermissionGranted(RC_CAMERA_PERM)
									@SuppressLint("NewApi")
									public void onClick() {
										String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
										if (EasyPermissions.hasPermissions(getActivity(), perms)) {
											Intent intent = new Intent(
													Intent.ACTION_PICK);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");// 相片类型
											// Request code 2 equals PHOTO_REQUEST_GALLERY, so
											// onActivityResult sends the picked URI on to
											// cropping.
											startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u56fe\u7247"), 2);

										} else {// Do not have permissions, request them now
											EasyPermissions.requestPermissions(getActivity(),
													getString(R.string.rationale_photos),
													RC_CAMERA_PERM, perms);
										}

									}
								}))
				.addItemAction(
						new PopItemAction(getResources().getString(
								R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
				.create();
		popWindow.show();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.d(TAG, "\u6388\u6743\u6210\u529f:" + requestCode + ":" + perms.size());
		// Both permissions are checked again, because the granted callback can list only part of
		// the requested set.
		if (requestCode == RC_TAKE_PHOTO_PERM && EasyPermissions.hasPermissions(mActivity,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			photo();
		}
	}
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Log.d(TAG, "\u6388\u6743\u5931\u8d25:" + requestCode + ":" + perms.size());

		// Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
		// This will display a dialog directing them to enable the permission in app settings.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		}
	}
	// 调用照相机返回图片文件
	File tempFile;
	/**
	 * Created in onActivityCreated with fixed names; both stay null if the external files
	 * directory was unavailable.
	 */
	File tempFileCrop;
	/**
	 * Request codes 1–3 chain the cover flow: capture or gallery pick, then crop.
	 */
	private final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Passed to the crop intent as both outputX and outputY.
	 */
	private static final int CROP = 500;

	@SuppressLint("NewApi")
	public void photos() {
		// 激活相机
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes the full-size image straight to tempFile as a file URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result of any kind returns here, before the switch and before the super
		// call.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// 如果是调用相机拍照时
		case PHOTO_REQUEST_TAKEPHOTO:
			// The photo is read back from tempFile rather than from the result intent, because an
			// output location was supplied.
			startPhotoZoom(getTempUri(), CROP);
			break;

		// 取得相册返回的uri
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				startPhotoZoom(data.getData(), CROP);
			break;

		case PHOTO_REQUEST_CUT:// 裁剪完成
			// The crop result is read from tempFileCrop, re-encoded as JPEG at Constants.QUALITY
			// over the same file, and then uploaded by publish. Any failure on the way shows a
			// failure tip.
			if (tempFileCrop.exists()) {
				// 拿到图片
				try {
					Uri uriFromImg = Uri.fromFile(tempFileCrop);
					Bitmap bitmap = Bimp.getBitmapFormUri(mActivity, uriFromImg);
					// 压缩后写回裁剪文件
					FileOutputStream fos = new FileOutputStream(tempFileCrop);
					try {
						if (bitmap
								.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, fos)) {
							fos.flush();
						}
					} finally {
						fos.close();
					}
					new publish().execute();// 更新封面
				} catch (Exception e) {
					e.printStackTrace();
					Tip.tipshort(mActivity, "\u66f4\u65b0\u6210\u957f\u65e5\u8bb0\u5c01\u9762\u5931\u8d25!");
				}
			}
			break;
		case REQUEST_CAMERA:// 进入相册选择图片
			// Reads the "data" bitmap extra, keeps its JPEG bytes at quality 100 in mContent, then
			// replaces myBitmap with a copy rounded by 20.
			Bundle extras = data.getExtras();
			myBitmap = (Bitmap) extras.get("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			mContent = baos.toByteArray();
			myBitmap = ImageUtil.toRoundCorner(
					myBitmap, 20);
			break;
		case TAKE_PICTURE:// 拍照完成后压缩并进入发布页
			// The path is added to Bimp.drr only while it holds fewer than 30 entries and the
			// capture succeeded. Bounds are decoded first so the sample size can be chosen before
			// any pixels load.
			if (Bimp.drr.size() < 30 && resultCode == Activity.RESULT_OK) {
				Bimp.drr.add(path);
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				Bitmap pic = BitmapFactory.decodeFile(path, op);
				op.inJustDecodeBounds = false;
				// 宽度超过1080就按比例缩小
				float ww = 1080;

				int be = 1;
				if (op.outWidth > ww) {
					// Wider images are downscaled by the truncated ratio plus one. For example,
					// width 4000 gives 4000/1080 = 3.7, truncated to 3, plus 1 is 4, so the
					// decoded width is 1000; a width of 1080 or less keeps 1.
					be = (int) (op.outWidth / ww);
					be = be + 1;// 设置缩放比例
				}
				if (be <= 0)
					be = 1;
				op.inSampleSize = be;
				// The sampled bitmap is then re-encoded over the same file at Constants.QUALITY.
				pic = BitmapFactory.decodeFile(path, op);
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (pic != null && outputStream != null) {
					pic.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY,
							outputStream);
				}
				try {
					if (outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// ShareActivity opens even when the photo was not added to the list.
			Intent intent = new Intent(mActivity, ShareActivity.class);
			intent.putExtra("module", "showmy");
			startActivity(intent);
			break;
		default:
			break;
		}

		// The superclass sees the result after this fragment has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 裁剪图片方法实现
	@SuppressLint("NewApi")
	private void startPhotoZoom(Uri uri, int size) {
		// The crop keeps a 4:3 selection box, asks for a 500x500 result, and writes it to
		// tempFileCrop. Because return-data is false, the result is read from that file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCropUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * File URIs of the fixed temp files; they rely on onActivityCreated having created the files.
	 */
	private Uri getTempUri() {
		return Uri.fromFile(tempFile);
	}
	// 剪裁图片保存路径
	private Uri getTempCropUri() {
		return Uri.fromFile(tempFileCrop);
	}
	/**
	 * Constant names, so repeated cover changes reuse the same two files.
	 */
	private String getPhotoFileName() {
		String fileName = "growthheadcover.jpg";
		return fileName;
	}
	private String getPhotoFileNameCrop() {
		String fileName = "growthheadcovercrop.jpg";
		return fileName;
	}

	// 更新头部封面
	class publish extends AsyncTask<Void, Void, String> {
		private String result;

		@Override
		protected String doInBackground(Void... arg0) {
			// Runs off the main thread: it uploads tempFileCrop, blocks until the upload callback
			// fires, and only on success sends UpdateShowmyCoverRequest with the returned id and
			// URL. A failed upload leaves result null, and any exception returns null; both end in
			// the failure tip.
			try {
				// 上传图片
				QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(
						getActivity());
				// Single-element holders let the callback hand its values back, since an anonymous
				// class can capture only effectively final locals. A latch count of 1 makes await
				// return after one complete call.
				final Boolean[] successHolder = new Boolean[1];
				final CountDownLatch latch = new CountDownLatch(1);
				final int[] headviewid = new int[1];
				qiNiuUploadUtil.uploadFile(tempFileCrop, "showmycover", "1",
						new QiNiuUploadUtil.UpKeyHandler() {
							@Override
							public void complete(final String url,
									final Boolean success, int id) {
								successHolder[0] = success;
								headviewurl = url;
								headviewid[0] = id;
								latch.countDown();
							}
						});
				latch.await();
				if (successHolder[0]) {
					result = Apn.httpConnection(new UpdateShowmyCoverRequest(userid, kidid, schoolid, appType,
							headviewid[0], headviewurl, appKey, timeSpan,
							mobileSerialNum));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("\u6b63\u5728\u53d1\u5e03......");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// null means the upload or request failed, and the string "timeout" gets its own tip;
			// anything else is parsed as JSON.
			if (result == null) {
				Tip.tipshort(mActivity, "\u66f4\u65b0\u6210\u957f\u65e5\u8bb0\u5c01\u9762\u5931\u8d25!");
			} else if (result.equals("timeout")) {
				Tip.tipshort(mActivity, "\u66f4\u65b0\u6210\u957f\u65e5\u8bb0\u5c01\u9762\u8d85\u65f6!");
			} else {
				Map resultMap = JSONUtils.fromJson(result, Map.class);
				System.out.println("\u66f4\u65b0\u6210\u957f\u65e5\u8bb0\u5c01\u9762\u8d85\u65f6++++++++++++" + resultMap);
				try {
					if (Apn.isSuccess(resultMap)) {
						Tip.tipshort(mActivity, "\u66f4\u65b0\u6210\u957f\u65e5\u8bb0\u5c01\u9762\u6210\u529f");
						// On success, the uploaded URL is saved under the current kid's cover key
						// and then displayed from preferences, so a later onCreate reads the same
						// value.
						int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
						int tag = sp.readInt(Constants.VAULE_KID, value_tag);
						sp.saveString(Constants.VALUE_GROWTH_BG + tag,
								headviewurl);
						imageLoader.displayImage(sp
								.readString(Constants.VALUE_GROWTH_BG + tag,
										""), ivheadview, option);// 头部图片
						FileUtils.deleteDir();
					} else {
						Tip.tipshort(mActivity, "\u66f4\u65b0\u6210\u957f\u65e5\u8bb0\u5c01\u9762\u5931\u8d25!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any playing list video when the fragment leaves the foreground.
		JZVideoPlayer.releaseAllVideos();
	}

	/*显示空数据*/
	private void showErrorView() {
		// Sets the empty-list text on every call, then swaps the list for the empty view.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("\u5f53\u524d\u6210\u957f\u65e5\u8bb0\u6682\u65e0\u5185\u5bb9\uff0c\u5feb\u53bb\u53d1\u5e03\u5427\uff01");
		emptyView.setVisibility( View.VISIBLE );
		xlistView.setVisibility( View.GONE );
	}
	/*请求网络数据错误*/
	private void showRequestError() {
		// Sets the error text only when this call inflates the stub; otherwise the view keeps
		// whatever text it already shows.
		if (emptyView == null) {
			emptyView = stubView.inflate();
			TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
			emptyText.setText("\u83b7\u53d6\u6210\u957f\u65e5\u8bb0\u6570\u636e\u5931\u8d25");
		}
		emptyView.setVisibility( View.VISIBLE );
		xlistView.setVisibility( View.GONE );
	}
	/*隐藏错误提示布局*/
	private void hintErrorView() {
		// Inflates the stub if needed, so that later show calls only toggle visibility.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility( View.GONE );
		xlistView.setVisibility( View.VISIBLE );
	}

}
