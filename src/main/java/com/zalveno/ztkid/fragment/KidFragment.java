package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.AttendanceActivity;
import com.zalveno.ztkid.activity.ClassRoomEnvironmentActivity;
import com.zalveno.ztkid.activity.EverdayRecipeActivity;
import com.zalveno.ztkid.activity.EveryMonthReportsActivity;
import com.zalveno.ztkid.activity.EverydayLogActivity;
import com.zalveno.ztkid.activity.HealthActivity;
import com.zalveno.ztkid.activity.KidGalleryActivity;
import com.zalveno.ztkid.activity.KidOnlineActivity;
import com.zalveno.ztkid.activity.KidWorksActivity;
import com.zalveno.ztkid.activity.MedicineManageActivity;
import com.zalveno.ztkid.activity.PictureViewPagerActivity;
import com.zalveno.ztkid.activity.PrincipalMailActivity;
import com.zalveno.ztkid.activity.SchoolHomeWorkActivity;
import com.zalveno.ztkid.activity.SchoolNewsActivity;
import com.zalveno.ztkid.activity.SchoolNotifyActivity;
import com.zalveno.ztkid.activity.TakeMedicineActivity;
import com.zalveno.ztkid.activity.TeacherCommentingActivity;
import com.zalveno.ztkid.activity.TeacherInfoActivity;
import com.zalveno.ztkid.activity.TeacherToldActivity;
import com.zalveno.ztkid.activity.TuitionAssistantActivity;
import com.zalveno.ztkid.activity.WorkPlanActivity;
import com.zalveno.ztkid.adapter.KidFragmentAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetHomePageRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页（儿童）: the banner ads, the active kid and the grid of home modules from GET_HOMEPAGE.
 * A tapped module opens its screen through the routing table below.
 *
 * GET_HOMEPAGE answer read here (besides status):
 *   moduleList: [{ModuleCode, ModuleName, ModuleUrl (icon), new (unread count, badge on 校园新闻)}],
 *               kept as moduleCode, moduleName, moduleUrl (the keys KidFragmentAdapter reads)
 *   adList:     [{pictureUrl, gotoUrl}]   banner pictures; a tap opens PictureViewPagerActivity,
 *                                        which shows gotoUrl or "当前暂无广告详情页内容"
 *
 * Module routing: a module is matched by its moduleCode first, then by its moduleName.
 *   moduleCode            moduleName(s)                          screen
 *   SchoolNews            校园新闻                               SchoolNewsActivity
 *   SchoolNotify          校园通知                               SchoolNotifyActivity
 *   SchoolHomeWork        每日作业                               SchoolHomeWorkActivity
 *   EverdayRecipe         宝宝食谱, 每日食谱                     EverdayRecipeActivity
 *   WorkPlan              周计划                                 WorkPlanActivity
 *   EverydayLog           每日记录, 每日日志                     EverydayLogActivity
 *   EveryMonthReports     月报, 每月报告                         EveryMonthReportsActivity
 *   Attendance            考勤, 宝宝考勤                         AttendanceActivity
 *   Health                健康, 宝宝健康                         HealthActivity
 *   TakeMedicine          喂药, 委托喂药, 喂药提醒, 服药管理     TakeMedicineActivity (extra "module" = "drug")
 *   MedicineManage        喂药管理                               MedicineManageActivity
 *   KidGallery            相册, 宝宝相册                         KidGalleryActivity
 *   KidWorks              宝宝作品, 宝贝作品                     KidWorksActivity
 *   KidOnline             宝贝在线, 看宝宝, 园所直播, 宝宝在线   KidOnlineActivity
 *   TuitionAssistant      学费, 学费助手                         TuitionAssistantActivity
 *   PrincipalMail         园长信箱                               PrincipalMailActivity
 *   TeacherTold           老师叮嘱, 叮嘱老师                     TeacherToldActivity
 *   TeacherCommenting     宝宝点评, 老师点评                     TeacherCommentingActivity
 *   TeacherInfo           老师通讯录, 教师信息, 老师信息         TeacherInfoActivity
 *   ClassRoomEnvironment  教室环境                               ClassRoomEnvironmentActivity
 *   MicroOfficialWebsite  微官网                                 UIManger.startOfficialWeb
 *   anything else                                                UIManger.startEmpty
 */
@SuppressLint("NewApi")
public class KidFragment extends BaseFragment {

	public static final String TAG = "KidFragment";

	/** Row: module code, then the module names that mean the same module. */
	private static final String[][] MODULES = {
			{"SchoolNews", "校园新闻"},
			{"SchoolNotify", "校园通知"},
			{"SchoolHomeWork", "每日作业"},
			{"EverdayRecipe", "宝宝食谱", "每日食谱"},
			{"WorkPlan", "周计划"},
			{"EverydayLog", "每日记录", "每日日志"},
			{"EveryMonthReports", "月报", "每月报告"},
			{"Attendance", "考勤", "宝宝考勤"},
			{"Health", "健康", "宝宝健康"},
			{"TakeMedicine", "喂药", "委托喂药", "喂药提醒", "服药管理"},
			{"MedicineManage", "喂药管理"},
			{"KidGallery", "相册", "宝宝相册"},
			{"KidWorks", "宝宝作品", "宝贝作品"},
			{"KidOnline", "宝贝在线", "看宝宝", "园所直播", "宝宝在线"},
			{"TuitionAssistant", "学费", "学费助手"},
			{"PrincipalMail", "园长信箱"},
			{"TeacherTold", "老师叮嘱", "叮嘱老师"},
			{"TeacherCommenting", "宝宝点评", "老师点评"},
			{"TeacherInfo", "老师通讯录", "教师信息", "老师信息"},
			{"ClassRoomEnvironment", "教室环境"},
			{"MicroOfficialWebsite", "微官网"},
	};

	private static KidFragment kidFragment = null;

	private Banner banner;
	private ImageView ivKidHead;
	private TextView tvKidName;
	private TextView tvSchoolName;
	private GridView gvModule;

	private KidFragmentAdapter adapter;
	private List<Map> moduleList = new ArrayList<Map>();
	private List<Map> adList = new ArrayList<Map>();

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 单例模式
	 */
	public static KidFragment setFragment() {
		synchronized (KidFragment.class) {
			if (kidFragment == null) {
				kidFragment = new KidFragment();
			}
		}
		return kidFragment;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh.headicon.classandgrowthFragment");
		activity.registerReceiver(msgReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kid, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A tab page has nothing to go back to.
		view.findViewById(R.id.title_bar_back).setVisibility(View.GONE);
		setTitleBar(view, getResources().getString(R.string.home_CaringForaBaby));

		ivKidHead = (ImageView) view.findViewById(R.id.iv_kid_head);
		tvKidName = (TextView) view.findViewById(R.id.tv_kid_name);
		tvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);

		banner = (Banner) view.findViewById(R.id.banner);
		banner.setBannerStyle(1);
		banner.setImageLoader(new GlideImageLoader());
		banner.setBannerAnimation(Transformer.Default);
		banner.isAutoPlay(true);
		banner.setDelayTime(3000);
		banner.setIndicatorGravity(6);
		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				// The bundled pictures stand in when the server sent no ads; they have no page.
				if (position < adList.size()) {
					PictureViewPagerActivity.lanuch(mActivity, adList, position);
				} else {
					Tip.tipshort(mActivity, "当前暂无广告详情页内容");
				}
			}
		});

		gvModule = (GridView) view.findViewById(R.id.gv_module);
		adapter = new KidFragmentAdapter(mActivity, moduleList);
		gvModule.setAdapter(adapter);
		gvModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openModule(moduleList.get(position));
			}
		});

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.head_man)
				.showImageForEmptyUri(R.mipmap.head_man)
				.showImageOnFail(R.mipmap.head_man)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(90))
				.build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first show and on every return from a module, so the kid header and the
		// "new" badge follow the current kid and the latest reads.
		showKid();
		getHomePage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (kidFragment == this) {
			kidFragment = null;
		}
	}

	@Override
	public void onDetach() {
		mActivity.unregisterReceiver(msgReceiver);
		super.onDetach();
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {// 接收切换宝贝之后的信息
		@Override
		public void onReceive(Context context, Intent intent) {
			showKid();
			getHomePage();
		}
	};

	private int kidTag() {
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		return sp.readInt(Constants.VAULE_KID, value_tag);
	}

	private void showKid() {
		int tag = kidTag();
		tvKidName.setText(sp.readString(Constants.VAULE_NAME + tag, ""));
		tvSchoolName.setText(sp.readString(Constants.VALUE_SCHOOLNAME + tag, ""));
		imageLoader.displayImage(sp.readString(Constants.VAULE_HEADICON + tag, ""), ivKidHead, options);
	}

	/**
	 * 首页模块和广告
	 */
	private void getHomePage() {
		int tag = kidTag();
		String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		String mobile = sp.readString(Constants.USERNAME, "");
		String mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		new HttpRequestMethod(mActivity, new GetHomePageRequest(userid, schoolid, kidid,
				dataRequest.getAppType(), dataRequest.getAppKey(), dataRequest.getTimeSpan(), mobile,
				mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
			@Override
			public void isdone(String obj) {
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				String status = MapUtil.getValueStr(resultMap, "status");
				if (Apn.isSuccess(resultMap)) {
					moduleList.clear();
					// The server names the fields ModuleCode, ModuleName and ModuleUrl (bean/HomePageBean);
					// the grid adapter and the routing read them as moduleCode, moduleName and moduleUrl.
					for (Map m : MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("moduleList"))) {
						Map module = new HashMap(m);
						module.put("moduleCode", MapUtil.getValueStr(m, "ModuleCode"));
						module.put("moduleName", MapUtil.getValueStr(m, "ModuleName"));
						module.put("moduleUrl", MapUtil.getValueStr(m, "ModuleUrl"));
						moduleList.add(module);
					}
					adapter.notifyDataSetChanged();
					showBanner(MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("adList")));
				} else if ("-11".equals(status)) {
					UIManger.signDialog(mActivity, resultMap);
				} else {
					Tip.tipshort(mActivity, "获取首页信息失败");
				}
			}
		}).start();
	}

	private void showBanner(List<Map> ads) {
		adList = ads;
		if (adList.size() > 0) {
			List<String> images = new ArrayList<String>();
			for (Map ad : adList) {
				images.add(MapUtil.getValueStr(ad, "pictureUrl"));
			}
			banner.setImages(images);
		} else {
			List<Integer> images = new ArrayList<Integer>();
			images.add(R.mipmap.kid_head_pic2);
			images.add(R.mipmap.kid_head_pic3);
			banner.setImages(images);
		}
		banner.start();
	}

	/**
	 * The code of a module: its moduleCode when the table knows it, else the code of the row
	 * naming its moduleName, else "".
	 */
	private static String moduleCode(Map module) {
		String code = MapUtil.getValueStr(module, "moduleCode");
		String name = MapUtil.getValueStr(module, "moduleName");
		for (String[] row : MODULES) {
			if (row[0].equals(code)) {
				return code;
			}
		}
		for (String[] row : MODULES) {
			for (int i = 1; i < row.length; i++) {
				if (row[i].equals(name)) {
					return row[0];
				}
			}
		}
		return "";
	}

	private void openModule(Map module) {
		Context context = mActivity;
		switch (moduleCode(module)) {
			case "SchoolNews":
				start(SchoolNewsActivity.class);
				break;
			case "SchoolNotify":
				start(SchoolNotifyActivity.class);
				break;
			case "SchoolHomeWork":
				start(SchoolHomeWorkActivity.class);
				break;
			case "EverdayRecipe":
				start(EverdayRecipeActivity.class);
				break;
			case "WorkPlan":
				start(WorkPlanActivity.class);
				break;
			case "EverydayLog":
				start(EverydayLogActivity.class);
				break;
			case "EveryMonthReports":
				start(EveryMonthReportsActivity.class);
				break;
			case "Attendance":
				start(AttendanceActivity.class);
				break;
			case "Health":
				start(HealthActivity.class);
				break;
			case "TakeMedicine":
				// TakeMedicineActivity uploads its photos under this Qiniu module.
				Intent intent = new Intent(context, TakeMedicineActivity.class);
				intent.putExtra("module", "drug");
				startActivity(intent);
				break;
			case "MedicineManage":
				start(MedicineManageActivity.class);
				break;
			case "KidGallery":
				start(KidGalleryActivity.class);
				break;
			case "KidWorks":
				start(KidWorksActivity.class);
				break;
			case "KidOnline":
				start(KidOnlineActivity.class);
				break;
			case "TuitionAssistant":
				start(TuitionAssistantActivity.class);
				break;
			case "PrincipalMail":
				start(PrincipalMailActivity.class);
				break;
			case "TeacherTold":
				start(TeacherToldActivity.class);
				break;
			case "TeacherCommenting":
				start(TeacherCommentingActivity.class);
				break;
			case "TeacherInfo":
				start(TeacherInfoActivity.class);
				break;
			case "ClassRoomEnvironment":
				start(ClassRoomEnvironmentActivity.class);
				break;
			case "MicroOfficialWebsite":
				UIManger.startOfficialWeb(context);
				break;
			default:
				UIManger.startEmpty(context);
				break;
		}
	}

	private void start(Class<?> clazz) {
		startActivity(new Intent(mActivity, clazz));
	}

	/**
	 * Banner pictures: a URL String for a server ad, an Integer drawable id for the bundled ones.
	 */
	public class GlideImageLoader extends com.youth.banner.loader.ImageLoader {
		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(context).load(path).into(imageView);
		}
	}
}
