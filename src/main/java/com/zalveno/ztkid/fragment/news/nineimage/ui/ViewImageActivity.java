/*
 * Full-screen image viewer. It takes a list of image URLs and a start index from the launching
 * intent, pages through them with a ViewPager and keeps a "current/total" counter in step with the
 * visible page. The share button builds a bottom popup that acts on whichever image is current.
 * From the popup the image can be added to the kid gallery by an HTTP request, downloaded and
 * saved on a background thread that reports back to the UI thread through mHandler, or shared
 * through the Umeng share SDK. initData reads the account identifiers that the gallery request
 * sends, and onActivityResult passes share results back to the SDK.
 */
package com.zalveno.ztkid.fragment.news.nineimage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.fragment.news.nineimage.adapter.ViewImageAdapter;
import com.zalveno.ztkid.fragment.news.nineimage.util.Util;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.ShouCangKidGalleryRequest;
import com.zalveno.ztkid.util.ImageUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.SaveImageUtils;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.Tip;

import java.util.List;
import java.util.Map;

/**
 * 新闻大图页
 */
public class ViewImageActivity extends CommonActivity {
    /**
     * Intent extra key for the zero-based index of the image to show first.
     */
    public static final String IMAGE_NUM = "IMAGE_NUM";
    /**
     * Intent extra key for the Serializable list of image URLs. The pager, shoucang and the popup
     * all index into this list with the pager's current item.
     */
    public static final String IMAGES_DATA_LIST = "DATA_LIST";

    private ViewPager viewPager;
    private List<String> data;
    private int position;
    private TextView number;
    /**
     * Cached size of data so the page listener can rebuild the counter without touching the list.
     */
    private int dataLength = 0;

    private ImageView iv_share;

    private ImageButton ib_back;

    /**
     * userid, kidid and schoolid come from per-kid preference keys, and the device and app values
     * come from DataRequestManager. All are filled once in initData and then sent with every
     * collect request.
     */
    private String userid;
    private String kidid;
    private String schoolid;
    protected SpUtil sp;
    private String mobileSerialNum;
    private String appType;
    private String appKey;
    private String timeSpan;

    /**
     * Created on the main thread, so handleMessage runs on the UI thread and can show the toast
     * that the save thread posts. what == 1 reports success and what == 2 reports failure, and
     * msg.obj must be a Context.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                Tip.tipshort((Context) msg.obj, "保存成功");
            } else if (msg.what == 2) {
                Tip.tipshort((Context) msg.obj, "保存失败");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        // setStatusBarColor exists only from API 21, so 21 and above colour the status bar
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // On API 19–20 a black View as tall as the status bar is added last to the content root
        // instead, so it is drawn over the top of the layout.
        if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Util.getStatusBarHeight(this));
            statusBarView.setBackgroundColor(Color.BLACK);
            contentView.addView(statusBarView, lp);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        number = (TextView) findViewById(R.id.number);
        // The extra must hold a List<String>; the cast is unchecked. The next line needs the list
        // to be non-null.
        data = (List<String>) getIntent().getSerializableExtra(IMAGES_DATA_LIST);
        position = getIntent().getIntExtra(IMAGE_NUM, -1);
        dataLength = data.size();
        viewPager.setAdapter(new ViewImageAdapter(data, this));
        // The pager index is zero-based and the counter is one-based: position 2 of 5 images shows
        // "3/5".
        viewPager.setCurrentItem(position);
        number.setText((position + 1) + "/" + dataLength);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Reads the pager's current item instead of the callback argument; both hold the
                // newly selected page.
                number.setText((viewPager.getCurrentItem() + 1) + "/" + dataLength);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after the pager is set up. initview then routes the back and share clicks to this
        // activity's onClick.
        initData();
        initview();
    }

    @Override
    public void initData() {
        super.initData();
        sp = new SpUtil(this);
        // Picks the stored kid slot. VAULE_KID wins if present, otherwise VALUE_TAG, otherwise 0.
        // For example, VALUE_TAG = 2 with no VAULE_KID reads the keys with "2" appended.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        // appType, appKey and timeSpan are fetched once here and reused unchanged by every later
        // collect request from this screen.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    private void initview() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. Back closes the screen, and share builds a PopupWindows,
        // which shows itself from inside its constructor.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_share:
                new PopupWindows(this, iv_share);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the current image to the kid gallery. The type code comes from a case-sensitive
     * substring test anywhere in the URL: ".../a.png" gives 1, while ".../a.PNG" or ".../v.mp4"
     * give 2.
     */
    private void shoucang() {
        int scId = 0;
        String url = data.get(viewPager.getCurrentItem());
        // 1 为图片，2 为其他类型
        if (url.contains("jpg") || url.contains("png") || url.contains("jpeg")) {
            scId = 1;
        } else {
            scId = 2;
        }
        // The request runs asynchronously after start(). isdone parses the JSON reply into a Map,
        // and Apn.isSuccess on that map picks the success or failure toast.
        new HttpRequestMethod(this, new ShouCangKidGalleryRequest(userid, schoolid, kidid, appType, scId, url, appKey,
                timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        boolean success = Apn.isSuccess(resultMap);
                        if (success) {
                            Tip.tipshort(ViewImageActivity.this, "收藏到宝贝相册成功！");
                        } else {
                            Tip.tipshort(ViewImageActivity.this, "收藏到宝贝相册失败！");
                        }
                    }

                }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets the result passed on so it can complete the share flow started by
        // ShareAction and call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener shared by all five share buttons; it turns result, error and cancel into short
     * toasts. onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Tip.tipshort(mContext, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Tip.tipshort(mContext, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Tip.tipshort(mContext, "取消分享");

        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    /**
     * 收藏、保存与分享弹窗
     */
    public class PopupWindows extends PopupWindow {

        /**
         * Builds the action popup over the whole window and shows it at the bottom as soon as it
         * is constructed. It is an inner class so its buttons can reach data, viewPager, mHandler,
         * shoucang and umShareListener. Each action dismisses the popup.
         */
        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            // 布局最外围的父布局
            View view = View.inflate(mContext, R.layout.item_popupwindows_saveimage, null);
            // 渐变效果
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            // 利用view填充并设置popupWindows的大小
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // The popup gets a background drawable, which on older platform versions it needs so
            // that outside touches and back can dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            // 获取焦点
            setFocusable(true);
            // 设置后可取消显示，不然会显示无法消失，只有等程序在次挂起
            setOutsideTouchable(true);
            setContentView(view);
            // 在底部显示
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // Applies the size and flags set above to the popup that is already showing.
            update();
            // 触控事件 返回消失
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Buttons consume their own clicks, so only touches on empty parts of the
                    // layout reach here. Returning true consumes the touch after dismissing.
                    dismiss();
                    return true;
                }
            });

            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_shoucang_kid_gallery);
            RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl_delete_kid_gallery);
            Button bt1 = (Button) view.findViewById(R.id.item_shoucang_kid_gallery);
            Button bt2 = (Button) view.findViewById(R.id.item_delete_kid_gallery);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_save);
            Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            // The delete row is hidden here, and its button below only dismisses.
            rl2.setVisibility(View.GONE);
            RadioButton rbQQ = (RadioButton) view.findViewById(R.id.share_qq);
            RadioButton rbQQZone = (RadioButton) view.findViewById(R.id.share_qqzone);
            RadioButton rbWechat = (RadioButton) view.findViewById(R.id.share_wechat);
            RadioButton rbWechatCircle = (RadioButton) view.findViewById(R.id.share_wechat_circle);
            RadioButton rbSina = (RadioButton) view.findViewById(R.id.share_sina);
            bt1.setOnClickListener(new View.OnClickListener() {// 收藏
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onClick(View v) {
                            shoucang();
                            dismiss();
                        }

                    });
            bt2.setOnClickListener(new View.OnClickListener() {// 删除

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
            bt3.setOnClickListener(new View.OnClickListener() {// 保存

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onClick(View v) {
                            // The URL is read when the save button is clicked, so the image saved
                            // is the one visible at that moment.
                            final String url = data.get(viewPager.getCurrentItem());
                            new Thread() {
                                public void run() {
                                    try {
                                        // The download runs off the main thread. A null bitmap or
                                        // an exception posts a failure toast, and exceptions are
                                        // also printed.
                                        Bitmap imageBitmap = ImageUtil.getRoundBitmapFromUrl(url, 0);
                                        if (imageBitmap != null) {
                                            // After writing to the gallery, what 1 plus a Context
                                            // in obj makes the handler toast success on the UI
                                            // thread.
                                            SaveImageUtils.saveImageToGallery(mContext, imageBitmap);
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = mContext;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            mHandler.obtainMessage(2, mContext).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mHandler.obtainMessage(2, mContext).sendToTarget();
                                    }
                                };
                            }.start();
                            // Dismisses right away; the download and save carry on in the
                            // background thread.
                            dismiss();
                        }
                    });
            bt4.setOnClickListener(new View.OnClickListener() {// 取消

                        public void onClick(View v) {
                            dismiss();
                        }
                    });

            // The share image is fixed when the popup is built, from the page current at that
            // time, and all five share buttons reuse it.
            final String url = data.get(viewPager.getCurrentItem());
            final UMImage image = new UMImage(ViewImageActivity.this, url);
            // The thumbnail comes from a bundled resource instead of the remote image.
            image.setThumb(new UMImage(ViewImageActivity.this, R.mipmap.kid_icon));
            rbQQ.setOnClickListener(new View.OnClickListener() {// 分享qq

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onClick(View v) {
                            // Each share button closes the popup first, then shares the same text,
                            // image and listener, with only the platform changing.
                            dismiss();
                            new ShareAction(ViewImageActivity.this).setPlatform(SHARE_MEDIA.QQ).withText("贝关怀")
                                    .withMedia(image).setCallback(umShareListener).share();
                        }
                    });
            // Shares to QQ Zone with the same text and image.
            rbQQZone.setOnClickListener(new View.OnClickListener() {// 分享QQ空间

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onClick(View v) {
                            dismiss();
                            new ShareAction(ViewImageActivity.this).setPlatform(SHARE_MEDIA.QZONE).withText("贝关怀")
                                    .withMedia(image).setCallback(umShareListener).share();
                        }
                    });
            // Shares to WeChat.
            rbWechat.setOnClickListener(new View.OnClickListener() {// 分享微信

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onClick(View v) {
                            dismiss();
                            new ShareAction(ViewImageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withText("贝关怀")
                                    .withMedia(image).setCallback(umShareListener).share();
                        }
                    });
            // Shares to WeChat Moments.
            rbWechatCircle.setOnClickListener(new View.OnClickListener() {// 朋友圈

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onClick(View v) {
                            dismiss();
                            new ShareAction(ViewImageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withText("贝关怀").withMedia(image).setCallback(umShareListener).share();

                        }
                    });
            // Shares to Sina Weibo.
            rbSina.setOnClickListener(new View.OnClickListener() {// 新浪微博

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onClick(View v) {
                            dismiss();
                            new ShareAction(ViewImageActivity.this).setPlatform(SHARE_MEDIA.SINA).withText("贝关怀")
                                    .withMedia(image).setCallback(umShareListener).share();
                        }
                    });

        }
    }
}
