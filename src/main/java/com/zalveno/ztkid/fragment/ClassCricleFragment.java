/*
 * Shows a paged feed of posts for the selected child and family, fetched with
 * GetClassDongtaiRequest and kept in listItem, under a header with the child's name, age, avatar,
 * background and latest height and weight. Setup runs in lifecycle order: onAttach registers nine
 * broadcast receivers and EventBus, onCreate reads the child and request keys from shared prefs,
 * onViewCreated builds the list and header, and onActivityCreated attaches the adapter and asks
 * for page 1. Pull-to-refresh and load-more move pagenum and call getWonderfulData, which replaces
 * or appends rows. The receivers patch like, comment and forward counts in listItem in place or
 * reload the feed. The publish dialog leads to text, camera, album or video posting, and camera
 * and picker results come back through onActivityResult; onDetach and onDestroy undo the
 * registrations and clear the shared instance.
 */
package com.zalveno.ztkid.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import com.zalveno.ztkid.adapter.ClassDongtaiAdapter;
import com.zalveno.ztkid.bean.AgeManager;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetClassDongtaiRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.popwindow.sendpopwindow.PublishDialog;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.EventBusUtil;
import com.zalveno.ztkid.util.ImageUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.MessageEvent;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.videorecording.SendSmallVideoActivity;
import com.zalveno.ztkid.view.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mabeijianxi.camera.MediaRecorderActivity;
import mabeijianxi.camera.model.AutoVBRMode;
import mabeijianxi.camera.model.MediaRecorderConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 班级圈
 */

@SuppressLint("NewApi")
public class ClassCricleFragment extends BaseFragment implements XListView.IXListViewListener,View.OnClickListener{

    /**
     * Single shared instance handed out by setFragment and cleared in onDestroy when it is still
     * this instance, so a later setFragment builds a fresh fragment.
     */
    private static ClassCricleFragment classCricleFragment = null;
    private ViewStub stubView;
    /**
     * Stays null until one of the three empty-view helpers first inflates stubView; after that the
     * inflated view is reused, because a ViewStub can be inflated only once.
     */
    private View emptyView;
    /**
     * Display options for the header background, built in onViewCreated: a placeholder image while
     * loading, for an empty URI and on failure, cached in memory and on disk, and radius 0 so the
     * corners stay square.
     */
    private DisplayImageOptions option;

    /**
     * Request code for the picker opened by the album buttons; onActivityResult reads a bitmap
     * from the "data" extra for it.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Request code for the camera capture started in photo(); its result adds path to Bimp.drr.
     */
    private static final int TAKE_PICTURE = 2;
    /**
     * FileProvider URI for the file photo() creates; the camera gets it as EXTRA_OUTPUT and writes
     * the image there.
     */
    private Uri contentUri;
    //圆角图片
    private DisplayImageOptions options;
    //班级圈顶部背景
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    //头像
    protected ImageLoader imageLoader1 = ImageLoader.getInstance();
    /**
     * item
     **/
    private ArrayList<Map> listItem = new ArrayList<>();
    //item
    private ClassDongtaiAdapter myAdapter;
    //listview
    private XListView xlistView;
    /**
     * 头部view
     **/
    private LinearLayout menuView;
    //姓名、年龄、头部、背景、健康小结、体重、时间,昵称
    private ImageView ivHead, ivheadview;
    private TextView tvName, tvAge, tvHealth, tvWeight, tvHealthTime, tv_about_me;
    private String kidname;
    private String birthday;
    private String nickname;
    /**
     * 分页
     **/
    private int pagesize = 10, pagenum = 1;
    /************
     * 网络请求所需参数
     ******/
    private String appType, appKey, timeSpan, familyid, mobileSerialNum;
    /**
     * Read from prefs in onCreate; only the value "1" adds the publish button to the title bar.
     */
    private String SystemSettingValue;
    /**
     * Static, so every instance shares it; set in onCreate and again when msgReceiver8 sees a
     * child switch, and sent with each feed request.
     */
    public static String kidid;
    public static final String TAG = "ClassCricleFragment";
    public static final String TAG_KIDS = "kids";
    private ImageButton imageButton;
    /**
     * JPEG bytes, at quality 100, of the bitmap returned for REQUEST_CAMERA.
     */
    private byte[] mContent;
    private Bitmap myBitmap;
    /**
     * Path of the photo being captured; photo() sets it before the camera starts and
     * onActivityResult reads it back, so nothing may change it between the two calls.
     */
    private String path = "";

    private static final int RC_CAMERA_WRITE_PERM = 124;
    /**
     * Request code for the take-photo permission request made through this fragment; when the
     * grant comes back through onRequestPermissionsResult, EasyPermissions calls photo(), which
     * carries this code.
     */
    private static final int RC_TAKE_PHOTO_PERM = 123;
    private final int NEED_CAMERA = 200;
    private final int NEED_ALBUM = 100;
    /**
     * Module value handed to the video recorder; it matches the "showclass" extras sent to
     * ShareActivity and the message compared in onEvent.
     */
    private String module = "showclass";
    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    @SuppressLint("NewApi")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Nine receivers are registered here, one action each, and onDetach unregisters every one
        // of them. Adding or removing a receiver means changing both methods, because
        // unregistering a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction("zan.class.fragment");
        activity.registerReceiver(msgReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("quxiaozan.class.fragment");
        activity.registerReceiver(msgReceiver1, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("refresh.class.fragment");
        activity.registerReceiver(msgReceiver2, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("zanStr.class.fragment");
        activity.registerReceiver(msgReceiver3, filter3);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("comment.class.fragment");
        activity.registerReceiver(msgReceiver4, filter4);

        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("deletecomment.class.fragment");
        activity.registerReceiver(msgReceiver5, filter5);

        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("shuaxin.share.fragment");
        activity.registerReceiver(msgReceiver6, filter6);

        IntentFilter filter7 = new IntentFilter();
        filter7.addAction("refresh.fragment.classandgrowthFragment");
        activity.registerReceiver(msgReceiver7, filter7);

        IntentFilter filter8 = new IntentFilter();
        filter8.addAction("refresh.headicon.classandgrowthFragment");
        activity.registerReceiver(msgReceiver8, filter8);
        // Any exception from registration is swallowed so attaching still completes; onEvent is
        // delivered only once registration has succeeded.
        try {
            EventBusUtil.register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selected-child index: VAULE_KID is read with VALUE_TAG as its fallback, and the index is
        // appended to the per-child keys, e.g. index 2 reads VAULE_KIDID + 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        SystemSettingValue = sp.readString(Constants.VALUE_SYSTEM_SETTING, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        // App type, key and time span are fixed here once and reused by every feed request for the
        // life of the fragment.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    /**
     * 单例模式
     */
    public static ClassCricleFragment setFragment() {
        // Locking on the class keeps two callers from both seeing null and building two instances.
        synchronized (ClassCricleFragment.class) {
            if (classCricleFragment == null) {
                classCricleFragment = new ClassCricleFragment();
            }
        }
        return classCricleFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared slot only when it still points to this instance, so a newer instance
        // that was handed out meanwhile is kept.
        if (classCricleFragment == this) {
            classCricleFragment = null;
        }
        // Dropping the dialog reference makes SendPop build a new dialog on its next call.
        if (pDialog != null) {
            pDialog = null;
        }
        // Pairs with the registration in onAttach.
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        // The "about me" link in the header shows only while the latest event carries "showclass";
        // any other message hides it.
        if ("showclass".equals(messageEvent.getMsg())) {
            tv_about_me.setVisibility(View.VISIBLE);
        } else {
            tv_about_me.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //显示进度条
        mActivity.setProgressBarVisibility(true);

        setTitleBar(view, getResources().getString(R.string.ClassCircle));
        // The publish button is set up only when the system setting read in onCreate is "1";
        // otherwise imageButton stays null and has no listener.
        if ("1".equals(SystemSettingValue)) {
            setRight(view);
            imageButton = (ImageButton) view.findViewById(R.id.title_bar_right);
            imageButton.setOnClickListener(this);
        }
        xlistView = (XListView) view.findViewById(R.id.xv_class);
        // The header is inflated without a parent and added as a list header, so it scrolls
        // together with the posts.
        menuView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_class_menu, null);
        //姓名、年龄、头部、背景、健康小结、体重、时间,昵称
        tvName = (TextView) menuView.findViewById(R.id.tv_mine_name);
        tvAge = (TextView) menuView.findViewById(R.id.tv_mine_age);
        tvHealth = (TextView) menuView.findViewById(R.id.tv_mine_health);
        tvWeight = (TextView) menuView.findViewById(R.id.tv_mine_weight);
        tvHealthTime = (TextView) menuView.findViewById(R.id.tv_mine_health_time);
        ivheadview = (ImageView) menuView.findViewById(R.id.iv_class_bg);
        ivHead = (ImageView) menuView.findViewById(R.id.iv_mine_touxiang);
        tv_about_me = (TextView) menuView.findViewById(R.id.tv_about_me);
        xlistView.addHeaderView(menuView);
        tv_about_me.setOnClickListener(this);
        //xlistview属性
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
        // Load-more stays off until a request returns a non-empty page, so an empty feed shows no
        // footer.
        xlistView.setPullLoadEnable(false);
        //班级圈背景
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.myinfo_bg) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.myinfo_bg) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.myinfo_bg) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型//
                .displayer(new RoundedBitmapDisplayer(0))//是否设置为圆角，弧度为多少
                .build();
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型//
                .displayer(new RoundedBitmapDisplayer(90))//是否设置为圆角，弧度为多少
                .build();
        // Only the stub is looked up here; the empty view is inflated lazily by the helpers at the
        // end of the class.
        stubView = (ViewStub) view.findViewById(R.id.emptyView);
        emptyView = null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //item
        myAdapter = new ClassDongtaiAdapter(mActivity);
        xlistView.setAdapter(myAdapter);
        // The background URL comes from shared prefs; an empty string falls back to the
        // placeholder set in option.
        imageLoader.displayImage(sp.readString(Constants.VALUE_CLASS_CIRLCE_BG, ""), ivheadview, option);
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        // familyid is read before the first request below so that request carries it; msgReceiver8
        // reads it again on a child switch.
        familyid = sp.readString(Constants.VAULE_FAMILYID + tag, "");

        //姓名、年龄、昵称、头像
        kidname = sp.readString(Constants.VAULE_NAME + tag, "");
        birthday = sp.readString(Constants.VAULE_BIRTHDAY + tag, "");
        tvName.setText(kidname);
        // The stored birthday may be the literal text "null"; both that and an empty string show
        // the not-set message instead of an age.
        if (!TextUtils.isEmpty(birthday) && !birthday.equals("null")) {
            tvAge.setText(AgeManager.getAgeStringByBirthday(birthday));
        } else {
            tvAge.setText("未设置生日数据");
        }
        nickname = sp.readString(Constants.VALUE_NICKNAME + tag, "");
        // options rounds the avatar with radius 90 and, unlike the background options, sets no
        // placeholder images.
        imageLoader1.displayImage(sp.readString(Constants.VAULE_HEADICON + tag, ""), ivHead, options);
        // First page request; pagenum is still 1 at this point.
        getWonderfulData();
    }

    /**
     * 班级圈列表数据请求
     */
    private void getWonderfulData() {
        // Snapshot of the page being requested; it is compared with pagenum when the reply arrives
        // to spot load-more replies that are out of date.
        final int page = pagenum;
        new HttpRequestMethod(mActivity, new GetClassDongtaiRequest(familyid, kidid, appType, pagenum, pagesize, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                // Drops a load-more reply that is no longer current. For example, page 3 is in
                // flight, a pull-to-refresh resets pagenum to 1, and when page 3 arrives 3 != 1,
                // so only the load-more spinner stops. A page-1 reply is never dropped by this
                // check.
                if (page > 1 && page != pagenum) {
                    xlistView.stopLoadMore();
                    return;
                }
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(resultMap, "status");
                // Height, weight and check time are shown from every reply, before the status is
                // checked, and a missing field clears its label.
                String height = MapUtil.getValueStr(resultMap, "height");
                String weight = MapUtil.getValueStr(resultMap, "weight");
                String cltime = MapUtil.getValueStr(resultMap, "cltime");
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
                    // Keeps only the first ten characters of the check time.
                    tvHealthTime.setText(cltime.substring(0, 10));
                } else {
                    tvHealthTime.setText("");
                }
                // Status "-11" opens the sign dialog with the whole reply, and processing
                // continues below.
                if ("-11".equals(status)) {
                    UIManger.signDialog(mActivity, resultMap);
                }
                try {
                    if (Apn.isSuccess(resultMap)) {
                        // Rows are the maps under "data", passed through MapUtil before they are
                        // used.
                        List<Map> list = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("data"));
                        if (list.size() > 0) {
                            // Page 1 replaces the list and hides the empty view; later pages
                            // append, so listItem grows by up to pagesize (10) rows per load-more.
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
                            //不显示footview
                            xlistView.setPullLoadEnable(false);
                            //显示default页面
                            showErrorView();
                        }
                        // Page 1 invalidates the adapter and stops the refresh spinner; later
                        // pages notify a change, stop load-more and hide the empty view. For
                        // example, if page 2 returns no rows, showErrorView hides the list, then
                        // this branch hides the empty view again, so the list stays visible with
                        // load-more turned off.
                        if (page == 1) {
                            myAdapter.notifyDataSetInvalidated();
                            xlistView.stopRefresh();
                        } else {
                            myAdapter.notifyDataSetChanged();
                            xlistView.stopLoadMore();
                            //隐藏default页面
                            hintErrorView();
                        }
                        //刷新页面时间
                        String refreshTime = DateUtil.getCurrentDateTime();
                        // Shows the time of this reply as the list's last refresh time.
                        xlistView.setRefreshTime(refreshTime);
                    } else {
                        // A non-success status stops both spinners. A failed load-more that is
                        // still current steps pagenum back, e.g. from 3 to 2, so the next pull-up
                        // asks for page 3 again.
                        onLoad();
                        if (page > 1 && page == pagenum) {
                            pagenum--;
                        }
                    }
                } catch (Exception e) {
                    // An exception while reading the reply only stops both spinners, so the list
                    // is not left in a loading state.
                    e.printStackTrace();
                    onLoad();
                }
            }
        }, true).start();
    }

    @Override
    public void onClick(View v) {
        // Handles clicks on the title-bar publish button and on the header's about-me link.
        switch (v.getId()) {
            case R.id.title_bar_right:
                //发布班级圈信息
                SendPop(imageButton);
                break;
            case R.id.tv_about_me:
                //跳转至与我相关
                UIManger.startRelatedToMe(mActivity);
                break;
            default:
                break;
        }

    }

    //弹出选择框
    private PublishDialog pDialog;

    public void SendPop(View view) {
        // The dialog is built once per fragment and reused; its four listeners are set only when
        // it is created.
        if (pDialog == null) {
            pDialog = new PublishDialog(mActivity);
            pDialog.setArticleBtnClickListener(new View.OnClickListener() {
                @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                @Override
                public void onClick(View v) {
                    // Text post: opens ShareActivity with module "showclass" directly, with no
                    // permission check.
                    Intent intent = new Intent(mActivity, ShareActivity.class);
                    intent.putExtra("module", "showclass");
                    startActivity(intent);
                    pDialog.dismiss();
                }
            });
            pDialog.setTakePhotoBtnClickListener(new View.OnClickListener() {
                @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                @Override
                public void onClick(View v) {
                    String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Without camera and storage permission, the request goes through this
                    // fragment with RC_TAKE_PHOTO_PERM, so the grant returns to
                    // onRequestPermissionsResult and EasyPermissions then runs photo(). The dialog
                    // is dismissed in both cases.
                    if (EasyPermissions.hasPermissions(mActivity, perms)) {
                        photo();
                    } else {
                        // Do not have permissions, request them now
                        EasyPermissions.requestPermissions(ClassCricleFragment.this, getString(R.string.camera_write),
                                RC_TAKE_PHOTO_PERM, perms);
                    }
                    pDialog.dismiss();
                }
            });
            pDialog.setPhotosBtnClickListener(new View.OnClickListener() {
                @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                @Override
                public void onClick(View v) {
                    String[] perms2 = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(mActivity, perms2)) {
                        // Bimp.isShare is set before the album opens, and the picker's result
                        // comes back under REQUEST_CAMERA.
                        Intent intent1 = new Intent(mActivity, PhotoListActivity.class);
                        Bimp.isShare = true;
                        intent1.putExtra("model", "showclass");
                        startActivityForResult(intent1, REQUEST_CAMERA);
                    } else {
                        // This request is made through the host activity with
                        // RC_CAMERA_WRITE_PERM, so the grant result is delivered to the activity
                        // rather than to this fragment.
                        EasyPermissions.requestPermissions(mActivity, getString(R.string.camera_write),
                                RC_CAMERA_WRITE_PERM, perms2);
                    }
                    pDialog.dismiss();
                }
            });
            pDialog.setVideoBtnClickListener(new View.OnClickListener() {
                @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                @Override
                public void onClick(View v) {
                    String[] perms1 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(mActivity, perms1)) {
                        // Clip settings: 480x360, 8 to 20 frames per second, at most 3 * 60 * 1000
                        // = 180000 ms and at least (int) (1.5f * 2000) = 3000 ms.
                        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                                .doH264Compress(new AutoVBRMode())
                                .setMediaBitrateConfig(new AutoVBRMode())
                                .smallVideoWidth(480)
                                .smallVideoHeight(360)
                                .recordTimeMax(3 * 60 * 1000)
                                .maxFrameRate(20)
                                .minFrameRate(8)
                                .captureThumbnailsTime(1)
                                .recordTimeMin((int) (1.5f * 2000))
                                .build();
                        // The recorder is started from the host activity, and the class name of
                        // SendSmallVideoActivity and module are passed along with the config.
                        MediaRecorderActivity.goSmallVideoRecorder(mActivity, SendSmallVideoActivity.class.getName(), module, config);
                    } else {
                        EasyPermissions.requestPermissions(mActivity, getString(R.string.camera_write),
                                RC_CAMERA_WRITE_PERM, perms1);
                    }
                    pDialog.dismiss();
                }
            });
        }
        pDialog.show();
    }

    // 模态框
    public void Popwindow(View view) {
        // A second chooser with the same photo, album and video actions plus a cancel item, built
        // fresh on each call. Unlike SendPop, its video limit is 10 * 1000 = 10000 ms.
        PopWindow popWindow = new PopWindow.Builder(mActivity)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                            photo();
                        } else {
                            // Do not have permissions, request them now
                            EasyPermissions.requestPermissions(ClassCricleFragment.this, getString(R.string.camera_write),
                                    RC_TAKE_PHOTO_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_album), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        String[] perms2 = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(getActivity(), perms2)) {
                            Intent intent1 = new Intent(getActivity(), PhotoListActivity.class);
                            Bimp.isShare = true;
                            intent1.putExtra("model", "showclass");
                            startActivityForResult(intent1, REQUEST_CAMERA);
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), getString(R.string.camera_write),
                                    RC_CAMERA_WRITE_PERM, perms2);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_video), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        String[] perms1 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(getActivity(), perms1)) {
                            MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                                    .doH264Compress(new AutoVBRMode())
                                    .setMediaBitrateConfig(new AutoVBRMode())
                                    .smallVideoWidth(480)
                                    .smallVideoHeight(360)
                                    .recordTimeMax(10 * 1000)  //最大时长10秒
                                    .maxFrameRate(20)
                                    .minFrameRate(8)
                                    .captureThumbnailsTime(1)
                                    .recordTimeMin((int) (1.5f * 2000))  //最短时长3秒
                                    .build();
                            MediaRecorderActivity.goSmallVideoRecorder(getActivity(), SendSmallVideoActivity.class.getName(), module, config);
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), getString(R.string.camera_write),
                                    RC_CAMERA_WRITE_PERM, perms1);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions match the request code to a method on this fragment
        // tagged @AfterPermissionGranted and call it once all permissions are granted;
        // RC_TAKE_PHOTO_PERM leads to photo().
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @SuppressLint("NewApi")
    @AfterPermissionGranted(RC_TAKE_PHOTO_PERM)
    public void photo() {
        // The photo goes to an "images" folder in external storage, created if it is missing, with
        // a name made of the current time in milliseconds plus ".jpg".
        File imagePath = new File(Environment.getExternalStorageDirectory(), "images");
        if (!imagePath.exists()) imagePath.mkdirs();
        File newFile = new File(imagePath, "" + System.currentTimeMillis() + ".jpg");
        // path is saved before the camera starts because the result intent does not carry it;
        // onActivityResult reads this field.
        path = newFile.getPath();
        //第二参数是在manifest.xml定义 provider的authorities属性
        contentUri = FileProvider.getUriForFile(getActivity(), "com.zalveno.ztkid.fileprovider", newFile);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Write access to the URI is granted by API level. From Lollipop the flag is added. On
        // Jelly Bean the URI is also set as the intent's ClipData so the flag covers it. Older
        // versions grant the permission explicitly to every package that can handle the capture
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clip = ClipData.newUri(getActivity().getContentResolver(), "A photo", contentUri);
            openCameraIntent.setClipData(clip);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(openCameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        // EXTRA_OUTPUT makes the camera write the full image to the file, which is why the
        // TAKE_PICTURE result reads path and not the intent data.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, and the reply replaces listItem.
        pagenum = 1;
        getWonderfulData();
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // pagenum is raised before the request, and getWonderfulData steps it back if that page
        // fails.
        pagenum++;
        getWonderfulData();
    }

    private void onLoad() {
        // Stops both indicators, whichever one is running.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Like: the first row whose ContentID equals the extra gets isZan and Zan raised
                // by one, e.g. "0" and "5" become "1" and "6". Counts are stored as strings, so a
                // non-numeric value throws before the row is touched, and the exception is only
                // printed.
                String tempcontentid = intent.getExtras().getString("contentid");
                for (int i = 0; i < listItem.size(); i++) {
                    Map temp = listItem.get(i);
                    if (temp.get("ContentID").equals(tempcontentid)) {
                        String isZan = MapUtil.getValueStr(temp, "isZan");
                        int iszan = Integer.parseInt(isZan);
                        String Zan = MapUtil.getValueStr(temp, "Zan");
                        int zan = Integer.parseInt(Zan);
                        // Removing and re-adding at index i keeps the order; the same map is
                        // edited in place and notifyDataSetChanged redraws it. Only the first
                        // match changes, because the method returns right after.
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

    private BroadcastReceiver msgReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Unlike: the matching row's isZan is reset to "0" and Zan is lowered by one, e.g.
                // "6" becomes "5".
                String tempcontentid = intent.getExtras().getString("contentid");
                for (int i = 0; i < listItem.size(); i++) {
                    Map temp = listItem.get(i);
                    if (temp.get("ContentID").equals(tempcontentid)) {
                        String Zan = MapUtil.getValueStr(temp, "Zan");
                        int zan = Integer.parseInt(Zan);
                        listItem.remove(i);
                        temp.put("isZan", "0");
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

    //刷新列表
    private BroadcastReceiver msgReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "share" extra equal to "refresh" reloads from page 1; other broadcasts on
            // this action are ignored.
            String share = intent.getStringExtra("share");
            if (share != null && share.equals("refresh")) {
                // The empty view is hidden first so the list is visible while the new page loads.
                hintErrorView();
                pagenum = 1;
                getWonderfulData();
            }
        }
    };

    //点赞列表刷新
    private BroadcastReceiver msgReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Replaces the matching row's zanStr with the text from the broadcast and leaves
                // the counts alone.
                String tempcontentid = intent.getExtras().getString("contentid");
                String zanString = intent.getExtras().getString("zanString");
                for (int i = 0; i < listItem.size(); i++) {
                    Map temp = listItem.get(i);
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

    //接收评论的广播
    private BroadcastReceiver msgReceiver4 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // New comment: the matching row's isComment and Comment go up by one, e.g. "2"
                // becomes "3", and commentList is replaced with the list from the "mapList" extra.
                String tempcontentid = intent.getExtras().getString("contentid");
                List<Map> commentList = (List<Map>) intent.getSerializableExtra("mapList");
                for (int i = 0; i < listItem.size(); i++) {
                    Map temp = listItem.get(i);
                    if (temp.get("ContentID").equals(tempcontentid)) {
                        String isComment = MapUtil.getValueStr(temp, "isComment");
                        int iscomment = Integer.parseInt(isComment);
                        String Comment = MapUtil.getValueStr(temp, "Comment");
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

    //删除评论的广播
    private BroadcastReceiver msgReceiver5 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Deleted comment: isComment is taken as sent rather than counted, Comment is
                // lowered by one, e.g. "4" becomes "3", and commentList is replaced from
                // "mapList".
                String tempcontentid = intent.getExtras().getString("contentid");
                String isComment = intent.getExtras().getString("isComment");
                List<Map> commentList = (List<Map>) intent.getSerializableExtra("mapList");
                for (int i = 0; i < listItem.size(); i++) {
                    Map temp = listItem.get(i);
                    if (temp.get("ContentID").equals(tempcontentid)) {
                        String Comment = MapUtil.getValueStr(temp, "Comment");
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

    //转发后刷新该条数据
    private BroadcastReceiver msgReceiver6 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Forward: the matching row's forward count rises by one, e.g. "2" becomes "3".
                String tempcontentid = intent.getExtras().getString("contentid");
                for (int i = 0; i < listItem.size(); i++) {
                    Map temp = listItem.get(i);
                    if (temp.get("ContentID").equals(tempcontentid)) {
                        String forward = MapUtil.getValueStr(temp, "forward");
                        int forwardInt = Integer.parseInt(forward);
                        listItem.remove(i);
                        temp.put("forward", (forwardInt + 1) + "");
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

    //孩子资料刷新接收的广播
    private BroadcastReceiver msgReceiver7 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Updates only the header, from the broadcast's extras (kidname, brithday,
                // headicon) rather than from prefs, and does not reload the feed.
                String kidname = intent.getExtras().getString("kidname");
                String brithday = intent.getExtras().getString("brithday");
                String headicon = intent.getExtras().getString("headicon");
                tvName.setText(kidname);
                if (!TextUtils.isEmpty(brithday) && !brithday.equals("null")) {
                    tvAge.setText(AgeManager.getAgeStringByBirthday(brithday));
                } else {
                    tvAge.setText("未设置生日数据");
                }
                imageLoader1.displayImage(headicon, ivHead, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //切换孩子刷新接收的广播
    private BroadcastReceiver msgReceiver8 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Child switch: the selected index is read again as in onCreate, and kidid and
                // familyid are refreshed before the request below, so that request asks for the
                // new child's feed.
                int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
                familyid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
                imageLoader1.displayImage(sp.readString(Constants.VAULE_HEADICON + tag, ""), ivHead, options);
                imageLoader.displayImage(sp.readString(Constants.VALUE_CLASS_CIRLCE_BG, ""), ivheadview, option);
                kidname = sp.readString(Constants.VAULE_NAME + tag, "");
                birthday = sp.readString(Constants.VAULE_BIRTHDAY + tag, "");
                tvName.setText(kidname);
                if (!TextUtils.isEmpty(birthday) && !birthday.equals("null")) {
                    tvAge.setText(AgeManager.getAgeStringByBirthday(birthday));
                } else {
                    tvAge.setText("未设置生日数据");
                }
                // Goes back to page 1 so the reply replaces the previous child's rows.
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
        super.onDetach();
        // Unregisters the nine receivers registered in onAttach, so they stop firing into this
        // fragment after it detaches.
        getActivity().unregisterReceiver(msgReceiver);
        getActivity().unregisterReceiver(msgReceiver1);
        getActivity().unregisterReceiver(msgReceiver2);
        getActivity().unregisterReceiver(msgReceiver3);
        getActivity().unregisterReceiver(msgReceiver4);
        getActivity().unregisterReceiver(msgReceiver5);
        getActivity().unregisterReceiver(msgReceiver6);
        getActivity().unregisterReceiver(msgReceiver7);
        getActivity().unregisterReceiver(msgReceiver8);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every JZVideoPlayer so videos in list rows don't keep playing while the fragment
        // is paused.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before the switch and before super.onActivityResult.
        if (resultCode == Activity.RESULT_CANCELED) // result为0是表示在拍照页面，点了返回
            return;
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The picker result carries a bitmap under the "data" extra; it is stored as JPEG
                // bytes at quality 100 in mContent, then replaced by a copy with rounded corners
                // of radius 20.
                myBitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                mContent = baos.toByteArray();
                myBitmap = ImageUtil.toRoundCorner(myBitmap, 20);
                break;
            case TAKE_PICTURE:
                // The captured file joins Bimp.drr only while it holds fewer than 30 paths;
                // ShareActivity is opened in either case.
                if (Bimp.drr.size() < 30 && resultCode == Activity.RESULT_OK) {
                    Bimp.drr.add(path);
                    // 按宽度不超过1080压缩后覆盖原图
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // The first pass decodes bounds only, to read the width without loading
                    // pixels.
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, op);
                    Bitmap pic = null;
                    op.inJustDecodeBounds = false;
                    int be = 1;
                    // Sample size is (int) (width / 1080) + 1 for widths above 1080, and 1
                    // otherwise. A 4000-pixel-wide photo gives 3 + 1 = 4 and decodes at about 1000
                    // wide; a width of 1080 or less keeps 1.
                    if (op.outWidth > 1080f) {
                        be = (int) (op.outWidth / 1080f);
                        be++;
                    }
                    if (be <= 0) {
                        be = 1;
                    }
                    op.inSampleSize = be;
                    pic = BitmapFactory.decodeFile(path, op);
                    // The downscaled bitmap overwrites the original file at Constants.QUALITY; if
                    // the decode or the stream fails, the file stays as captured.
                    FileOutputStream b = null;
                    try {
                        b = new FileOutputStream(path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (pic != null && b != null) {
                        pic.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, b);
                    }
                    if (b != null) {
                        try {
                            b.close();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Hands off to ShareActivity with module "showclass" after each capture result.
                Intent intent = new Intent(mActivity, ShareActivity.class);
                intent.putExtra("module", "showclass");
                startActivity(intent);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 空页面
     */
    private void showErrorView() {
        // Shows the empty-feed message and hides the list, inflating the stub on first use.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
        textView.setText("当前班级圈暂无内容，快去发布吧！");
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }

    private void showRequestError() {
        // The message is set only when this call inflates the stub; if showErrorView inflated it
        // earlier, its text stays.
        if (emptyView == null) {
            emptyView = stubView.inflate();
            TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
            textView.setText("获取班级圈数据失败");
        }
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }

    private void hintErrorView() {
        // Inflates the stub if needed so there is a view to hide, then shows the list.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);
    }
}
