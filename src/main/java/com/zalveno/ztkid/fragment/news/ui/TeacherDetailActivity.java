/*
 * Shows one teacher's profile page. The logged-in family's ids come from shared preferences, and
 * the teacher id, avatar URL and name come from the launching intent. The avatar is shown at once,
 * then a single profile request is sent. On success the callback decodes the text fields, fills
 * the views, feeds homepage photos to an auto-playing banner and album photos to the nine-grid
 * view, and stores the mobile number. The call and SMS buttons read that number, so they do
 * nothing until a successful response has set it.
 */
package com.zalveno.ztkid.fragment.news.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.adapter.MyAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.fragment.news.nineimage.MultiNineView;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetITeacherProfileRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 教师详情页
 */

public class TeacherDetailActivity extends CommonActivity {

    private MyAdapter adapter;
    private ImageButton title_bar_back;
    private TextView tv_school;
    private TextView tv_profile;
    private TextView tv_honor;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_mobile;
    private ImageView iv_msg;
    private ImageView iv_call;
    private Banner banner;
    private List<Map> adList = new ArrayList<>();
    private List<String> images = new ArrayList<>();
    private List<Integer> imagei = new ArrayList<>();
    private List<Map> albumList = new ArrayList<Map>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private List<String> teacherData = new ArrayList<>();
    private String name;
    private String mobile;
    private MultiNineView multiNineView;
    private String teacherid; //教师id
    private String photoUrl;
    private String teacherName;
    private String appType;
    private String appKey;
    private String userid;
    private String schoolid;
    private String kidid;
    private String timeSpan;
    private String mobileSerialNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        // Order matters: initView reads photoUrl and options set by initData, and initActivity's
        // request needs both the ids and the bound views.
        initData();
        initView();
        initActivity();
    }


    @Override
    public void initData() {
        super.initData();
        // The active child slot is VAULE_KID, falling back to VALUE_TAG and then 0; for example,
        // with VAULE_KID unset and VALUE_TAG stored as 1, tag is 1 and the family id key becomes
        // VAULE_FAMILYID + "1".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER , "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        // The timestamp is taken once here and reused by the later request, so it reflects when
        // the page was created rather than when the request is sent.
        timeSpan = dataRequest.getTimeSpan();//创建当前时间;
        // The teacher id travels under the extra key "userID"; if the caller omits it, the request
        // is built with null.
        teacherid = getIntent().getStringExtra("userID");
        photoUrl = getIntent().getStringExtra("photoUrl");
        teacherName = getIntent().getStringExtra("teacherName");
        // The head_man placeholder covers loading, an empty URI and failure alike; RGB_565 drops
        // alpha to halve memory per pixel, and the rounded displayer uses a corner radius of 90
        // pixels.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.head_man)
                .showImageForEmptyUri(R.mipmap.head_man).showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(90)) // 设置成圆角图片
                .build();
    }


    @Override
    public void initView() {
        super.initView();
        title_bar_back = (ImageButton) findViewById(R.id.title_bar_back);
        tv_school = (TextView) findViewById(R.id.tv_graduate_school);
        tv_profile = (TextView) findViewById(R.id.tv_Profile);
        tv_honor = (TextView) findViewById(R.id.tv_Honor);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        iv_call = (ImageView) findViewById(R.id.iv_call);
        iv_msg = (ImageView) findViewById(R.id.iv_msg);
        multiNineView = (MultiNineView) findViewById(R.id.multi_view);
        // The activity itself handles all three clicks; onClick dispatches on the view id.
        title_bar_back.setOnClickListener(this);
        iv_call.setOnClickListener(this);
        iv_msg.setOnClickListener(this);

        // The banner is only configured here; it gets its images and is started inside the profile
        // callback.
        banner = (Banner) findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());

        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);

        //设置自动轮播
        banner.isAutoPlay(true);

        //设置轮播时间
        banner.setDelayTime(3000);

        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        // The avatar comes from the intent's photoUrl, so it appears before and independently of
        // the profile response.
        imageLoader.displayImage(photoUrl, iv_head, options);

    }

    /**
     * Lets the banner load each item through Glide; path may be a URL string or an Integer
     * drawable id, since both lists are passed to setImages and Glide's load(Object) accepts
     * either.
     */
    public class GlideImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load(path).into(imageView);
        }
    }

    @Override
    public void initActivity() {
        super.initActivity();
        getData();
    }

    private void getData() {
        new HttpRequestMethod(mContext,
                new GetITeacherProfileRequest(userid, schoolid, appType, teacherid, appKey, timeSpan,mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        // Any exception below, such as a missing teacherInfo map or a failed
                        // decode, is caught and printed, and the views stay as they were.
                        Map<String, Object> resultMap = JSONUtils.fromJson(obj, Map.class);
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                Map<String, Object> dataMap = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("teacherInfo"));
                                // The regex rewrites any '%' not followed by two hex digits as
                                // "%25", so URLDecoder does not throw on a lone percent sign; for
                                // example, "100%" becomes "100%25" and decodes back to "100%",
                                // while "%E4%BD%A0" still decodes as UTF-8. URLDecoder also turns
                                // '+' into a space.
                                String userProfile = URLDecoder.decode(MapUtil.getValueStr(dataMap, "userProfile").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                String userHonor = URLDecoder.decode(MapUtil.getValueStr(dataMap, "userHonor").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                String graduateSchool = URLDecoder.decode(MapUtil.getValueStr(dataMap, "graduateSchool").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                MapUtil.getValueStr(dataMap, "photoUrl");
                                name = MapUtil.getValueStr(dataMap, "name");
                                // Kept in a field because onClick reads it later for calling and
                                // texting.
                                mobile = MapUtil.getValueStr(dataMap, "mobile");
                                tv_school.setText(graduateSchool);
                                tv_honor.setText(userHonor);
                                tv_profile.setText(userProfile);
                                tv_name.setText(name);
                                tv_mobile.setText(mobile);
                                adList = MapUtil.getSafeMapWhenInteger((List) dataMap.get("homePagePhotos"));
                                // Both lists are cleared so that a repeated callback replaces the
                                // banner images instead of appending to them.
                                images.clear();
                                imagei.clear();
                                // With no homepage photos, the banner falls back to two bundled
                                // drawables, so it is never started with an empty list.
                                if (adList.size() > 0) {
                                    for (int i = 0; i < adList.size(); i++) {
                                        Map adDataMap = adList.get(i);
                                        String filePath = MapUtil.getValueStr(adDataMap, "pictureUrl");
                                        images.add(filePath);
                                    }
                                    banner.setImages(images);
                                    banner.start();
                                } else {
                                    imagei.add(R.mipmap.kid_head_pic2);
                                    imagei.add(R.mipmap.kid_head_pic3);
                                    banner.setImages(imagei);
                                    banner.start();
                                }

                                albumList = MapUtil.getSafeMapWhenInteger((List) dataMap.get("albumPhotos"));
                                // The album list is cleared and rebuilt on each response;
                                // setImages runs even when it is empty, so the grid receives an
                                // empty list.
                                teacherData.clear();
                                if (albumList.size() > 0) {
                                    for (int i = 0; i < albumList.size(); i++) {
                                        Map adDataMap = albumList.get(i);
                                        String filePath = MapUtil.getValueStr(adDataMap, "pictureUrl");
                                        teacherData.add(filePath);
                                    }
                                }
                                multiNineView.setImages(teacherData);
                            } else {
                                Tip.tipshort(mContext, "获取教师资料失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).start();
    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first, before the id-specific handling below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;

            case R.id.iv_call:
                // mobile stays null until a successful profile response, so taps before then, or
                // after a failed request, are ignored.
                if (mobile == null) {
                    break;
                }
                // The dialog shows the number as its title, and the call is placed only from its
                // ok() callback.
                MyDialog dias = new MyDialog(mContext);
                dias.setTitle(mobile);
                dias.dialog.show();
                dias.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                    @Override
                    public void ok() {
                        Intent intent = new Intent();
                        // ACTION_CALL dials immediately without the system dialer's confirmation,
                        // which on Android requires the CALL_PHONE permission.
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + mobile));
                        mContext.startActivity(intent);
                    }
                });
                break;
            case R.id.iv_msg:
                if (mobile == null) {
                    break;
                }
                // SENDTO with an "smsto:" URI opens a messaging app addressed to the number; the
                // user still writes and sends the text.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + mobile));
                mContext.startActivity(intent);
                break;
        }
    }

}
