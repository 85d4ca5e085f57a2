/*
 * Shows a swipeable full-screen pager of image and video URLs, opened through the static lanuch
 * method with a list of URLs, a start index and optional ids. onCreate reads the signed-in family,
 * kid and school ids from SpUtil and the request credentials from DataRequestManager, then builds
 * the pager, the page counter, the save button and a one-time guide overlay. The save button opens
 * a popup that can save the picture to the device, share it, add it to the kid's album or delete
 * it. All of these actions read the shared url and picID fields, so each one acts on whichever
 * page those fields were last set to.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.fragment.ImageDetailFragment;
import com.zalveno.ztkid.fragment.VideoDetailFragment;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.DeleteKidGalleryRequest;
import com.zalveno.ztkid.net.request.ShouCangKidGalleryRequest;
import com.zalveno.ztkid.util.ImageUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.SaveImageUtils;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StatusBarUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the pager state, the user and request credentials, and the popup that acts on the current
 * picture; the result handlers report outcomes as short toasts.
 */
public class ImageDetailGalleryActivity extends FragmentActivity {

    /**
     * Zero-based index of the visible page, kept in step by MyListener and read by the save button
     * to pick url and picID.
     */
    private int current = 0; // 当前页的位置
    /**
     * Media URLs shown by the pager, one per page, taken from the "datas" extra.
     */
    private ArrayList<String> datalist = new ArrayList<>();
    /**
     * Ids aligned by position with datalist, taken from the "idList" extra; it may be shorter than
     * datalist, so every read checks the size first.
     */
    private ArrayList<String> idlist = new ArrayList<>();
    /**
     * Static so lanuch can fill it before the activity exists. Each lanuch empties it first, so
     * ids from an earlier launch never stand before the new ones.
     */
    private static ArrayList<String> idList = new ArrayList<>();
    /**
     * SpUtil key under which the guide overlay stores "cancel" once it has been dismissed.
     */
    private static String cancelLeadGallery = "cancelLeadGallery";
    private ViewPagerFixed viewPager;
    private TextView tvinfo;
    private ImageView ivSave;
    private ImageView ivLead;
    /**
     * URL that the popup's favourite, save and share actions use; getItem, onPageSelected and the
     * save button all overwrite it.
     */
    private String url;
    /**
     * Id sent by the delete request; it keeps its previous value when idlist has no entry for the
     * position being read.
     */
    private String picID;
    /**
     * Total page count used in the "n/total" counter.
     */
    private int pointsSize;
    private Context mContext;

    private String userid;//家长Id
    private String kidid;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    private String schoolid;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected SpUtil sp;
    private LinearLayout ll_bg;

    /**
     * Created on the main thread, so its messages are handled there, which lets the background
     * save thread show toasts safely.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // what == 1 reports success and what == 2 failure, as the save thread posts them.
            // obj must be a Context.
            if (msg.what == 1) {
                Tip.tipshort((Context) msg.obj, "保存成功");
            } else if (msg.what == 2) {
                Tip.tipshort((Context) msg.obj, "保存失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Both vendor-specific calls request dark status-bar icons for the light status bar; they
        // run before setContentView.
        StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);//实现白色的状态栏对于魅族手机
        StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);//实现白色的状态栏对于小米手机
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_detail_gallery);

        // initData must run first, because initActivity reads datalist, current and pointsSize,
        // which it fills.
        initData();
        initActivity();
    }

    /**
     * 把传入的id添加到idList后启动界面
     */
    public static void lanuch(Context context, int index, ArrayList<String> datas, Object... params) {
        // params are turned into strings with toString, so ids of any type are accepted; with no
        // params the list stays empty and the popup then offers favourite rather than delete.
        idList.clear();
        for (Object obj : params) {
            String id = obj.toString();
            idList.add(id);
        }
        Intent intent = new Intent(context, ImageDetailGalleryActivity.class);
        intent.putExtra("datas", datas);
        intent.putExtra("idList", idList);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        sp = new SpUtil(this);
        // The kid slot falls back in steps: VAULE_KID if it is stored, otherwise VALUE_TAG,
        // otherwise 0. With slot 2, the family id is read from VAULE_FAMILYID + "2".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");

        // The device serial and the three DataRequestManager values are sent with both the
        // favourite and the delete requests.
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

        // The caller must supply "datas", because its size is taken on the next line; lanuch
        // always puts it.
        datalist = (ArrayList<String>) getIntent().getSerializableExtra("datas");
        // index defaults to 0 when it is missing, which opens the first page.
        current = getIntent().getIntExtra("index", 0);
        pointsSize = datalist.size();
        // id对应的list
        idlist = (ArrayList<String>) getIntent().getSerializableExtra("idList");
        System.out.println("idlist++++++++++++++++++++++++++" + idlist);

    }

    /**
     * 初始化界面
     */
    public void initActivity() {
        viewPager = (ViewPagerFixed) findViewById(R.id.image_gallery_vp);
        // The adapter and the current item must be set before the listener is attached, so setting
        // the start page does not depend on onPageSelected.
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), datalist));
        viewPager.setCurrentItem(current);
        viewPager.setOnPageChangeListener(new MyListener());

        tvinfo = (TextView) findViewById(R.id.image_gallery_tvinfo);

        String info = "";

        if (info != null) {
            if (info.equals("NIL")) {
                tvinfo.setVisibility(View.GONE);
            } else {
                tvinfo.setVisibility(View.VISIBLE);
                setTitle(info);
            }
        }

        // current is zero-based, so opening at index 2 of five URLs shows "3/5".
        tvinfo.setText((current + 1) + "/" + pointsSize);

        // 保存图片按钮
        ivSave = (ImageView) findViewById(R.id.iv_save);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url and picID are read again from current here, so the popup and its actions use
                // the visible page and not a neighbour that getItem may have built more recently.
                url = datalist.get(current);
                // With fewer ids than URLs, picID keeps whatever value was last assigned.
                if (idlist.size() > current) {
                    picID = idlist.get(current);
                }
                // 如果不是照片不弹出保存框
                if (!url.contains("jpg") && !url.contains("png") && !url.contains("jpeg")) {
                    Tip.tipshort(ImageDetailGalleryActivity.this, "只能保存图片哦");
                } else {
                    new PopupWindows(ImageDetailGalleryActivity.this, ivSave);
                }
            }
        });

        // 做引导
        ivLead = (ImageView) findViewById(R.id.iv_lead);
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        // The guide shows until it has been dismissed once; the stored "cancel" keeps it hidden on
        // later launches.
        String isShowImage = sp.readString(cancelLeadGallery, "");
        if ("cancel".equals(isShowImage)) {
            ivLead.setVisibility(View.GONE);
            ll_bg.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            ivLead.setVisibility(View.VISIBLE);
            // While the guide is visible, the root background uses the dimmed sheet colour, and it
            // goes back to white when the guide is tapped.
            ll_bg.setBackgroundColor(getResources().getColor(R.color.pop_action_sheet_messages));
            ivLead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivLead.setVisibility(View.GONE);
                    ll_bg.setBackgroundColor(getResources().getColor(R.color.white));
                    // The flag is persisted only by this tap, so leaving the screen without
                    // tapping brings the guide back next time.
                    sp.saveString(cancelLeadGallery, "cancel");
                }
            });
        }

    }

    /**
     * Updates current, the title, the counter and url whenever a new page settles.
     */
    class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            current = arg0;

            String info = "";

            if (info != null) {
                if (info.equals("NIL")) {
                    tvinfo.setVisibility(View.GONE);
                } else {
                    tvinfo.setVisibility(View.VISIBLE);
                    setTitle(info);
                }
            }
            // The window title receives the same one-based "n/total" text as the counter below.
            setTitle((arg0 + 1) + "/" + pointsSize);
            tvinfo.setText((current + 1) + "/" + pointsSize);
            // This keeps url matching the visible page for code that reads it between swipes.
            url = datalist.get(current);

        }

    }

    /**
     * The state-saving adapter may destroy off-screen fragments and call getItem again when they
     * return, so each call must rebuild its page from the URL alone.
     */
    class ViewPageAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ViewPageAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list yields an empty pager instead of an exception.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // getItem also runs for neighbouring pages that are built ahead of time, so url and
            // picID here can refer to a page that is not on screen.
            url = fileList.get(position);
            if (idlist.size() > position) {
                picID = idlist.get(position);
            }

            // An empty or "null" URL also gets the image fragment, so only non-empty URLs that
            // contain none of the three picture extensions get the video fragment.
            Fragment fragment = (url.contains("jpg") || url.contains("png") || url.contains("jpeg") || "".equals(url) || "null".equals(url)) ? ImageDetailFragment.newInstance(url) : VideoDetailFragment.newInstance(url);
            return fragment;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is paired with onPause, so each visible stretch of the activity is
        // counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 收藏
    private void shoucang() {
        // The type is 1 when url contains a picture extension and 2 otherwise; for example,
        // "x.png" sends 1.
        int picType = 2;
        if (url.contains("jpg") || url.contains("png") || url.contains("jpeg")) {
            picType = 1;
        }

        // The request is sent with start(), and isdone receives the raw response text; the outcome
        // is judged only by Apn.isSuccess on the parsed map.
        new HttpRequestMethod(this, new ShouCangKidGalleryRequest(userid, schoolid, kidid, appType, picType, url, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String result) {
                        Map resultMap = JSONUtils.fromJson(result, Map.class);
                        if (Apn.isSuccess(resultMap)) {
                            Tip.tipshort(ImageDetailGalleryActivity.this, "收藏到宝贝相册成功！");
                        } else {
                            Tip.tipshort(ImageDetailGalleryActivity.this, "收藏到宝贝相册失败！");
                        }

                    }
                }).start();
    }

    // 删除
    private void delete() {
        // Nothing is sent until the user confirms in ok(); the request uses picID as it stands
        // when ok runs.
        final MyDialog dia = new MyDialog(this);
        dia.setTitle("确定删除本张图片?");
        dia.dialog.show();
        dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {

            @Override
            public void ok() {
                new HttpRequestMethod(ImageDetailGalleryActivity.this, new DeleteKidGalleryRequest(userid, schoolid, kidid, picID, appType, appKey, timeSpan, mobileSerialNum),
                        new HttpRequest.onSuccesseListener<String>() {

                            @Override
                            public void isdone(String result) {
                                Map resultMap = JSONUtils.fromJson(result, Map.class);
                                if (Apn.isSuccess(resultMap)) {
                                    Tip.tipshort(ImageDetailGalleryActivity.this, "删除图片成功！");
                                    // After a successful delete the activity is closed, so the
                                    // removed picture is not left in the pager.
                                    finish();
                                } else {
                                    Tip.tipshort(ImageDetailGalleryActivity.this, "删除图片失败！");
                                }

                            }
                        }).start();
            }

        });
    }

    // 第三方分享接口
    private UMShareListener umShareListener = new UMShareListener() {
        // Every callback uses mContext, which onCreate sets to this activity.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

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
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK's results come back through the activity, so they are forwarded to it;
        // umShareListener depends on this.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    // 保存图片 弹出框
    public class PopupWindows extends PopupWindow {
        /**
         * Builds the sheet, shows it at once and wires every button; each action dismisses the
         * sheet before it runs.
         */
        public PopupWindows(final Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindows_saveimage, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            // 弹出框铺满屏幕
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            // On older Android a PopupWindow closes on an outside touch or the back key only when
            // it has a background drawable, so an empty one is set.
            this.setBackgroundDrawable(new BitmapDrawable());
            // Focus is needed so the back key reaches the popup and closes it.
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // 显示的位置为底部
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            // update applies the size and flag changes made before the popup was shown.
            this.update();

            // The popup fills the screen, so a touch on the root view that no button handles
            // closes the sheet; returning true consumes it.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    PopupWindows.this.dismiss();
                    return true;
                }
            });

            RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl_shoucang_kid_gallery);
            RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl_delete_kid_gallery);

            Button bt1 = (Button) view.findViewById(R.id.item_shoucang_kid_gallery);
            Button bt2 = (Button) view.findViewById(R.id.item_delete_kid_gallery);

            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_save);
            Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

            // A non-empty id list that does not end with the class album's "class" marker means
            // the pictures belong to the kid's album, so delete is offered. Otherwise favourite is
            // offered. This checks the whole list, not the current position.
            if (idlist.size() > 0 && !"class".equals(idlist.get(idlist.size() - 1))) {
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.VISIBLE);
            } else {
                rl1.setVisibility(View.VISIBLE);
                rl2.setVisibility(View.GONE);
            }
            // 分享图标
            RadioButton rbQQ = (RadioButton) view.findViewById(R.id.share_qq);
            RadioButton rbQQZone = (RadioButton) view.findViewById(R.id.share_qqzone);
            RadioButton rbWechat = (RadioButton) view.findViewById(R.id.share_wechat);
            RadioButton rbWechatCircle = (RadioButton) view.findViewById(R.id.share_wechat_circle);
            RadioButton rbSina = (RadioButton) view.findViewById(R.id.share_sina);

            // 收藏到宝贝相册
            bt1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // The sheet is closed first; the request then uses url as it was when the
                    // sheet opened, because the pager can't be swiped while the focused
                    // full-screen popup is showing.
                    dismiss();
                    shoucang();
                }
            });
            // 删除
            bt2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    dismiss();
                    delete();
                }
            });

            // 保存图片到本地
            bt3.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Downloading and saving run off the main thread. A null bitmap or an
                    // exception posts a failure toast, and exceptions are also printed.
                    new Thread() {
                        // A new Message and obtainMessage both deliver what and obj the same way;
                        // either path ends in a toast on the main thread.
                        public void run() {
                            try {
                                Bitmap imageBitmap = ImageUtil.getRoundBitmapFromUrl(url, 0);
                                if (imageBitmap != null) {
                                    SaveImageUtils.saveImageToGallery(mContext, imageBitmap);// 图片通知到相册
                                    android.os.Message msg = new android.os.Message();// 通知主线程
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
                        }
                    }.start();

                    // The sheet closes immediately without waiting for the download; the toast
                    // arrives later from the handler.
                    dismiss();
                }
            });

            bt4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // 添加封面等内容
            final UMImage image = new UMImage(ImageDetailGalleryActivity.this, url);

            // 缩略图
            UMImage thumb = new UMImage(ImageDetailGalleryActivity.this, R.mipmap.kid_icon);

            image.setThumb(thumb);

            // qq分享
            rbQQ.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Every share button sends the same text and image and varies only the target
                    // platform; umShareListener reports the result as a toast.
                    new ShareAction(ImageDetailGalleryActivity.this).setPlatform(SHARE_MEDIA.QQ).withText("贝关怀").withMedia(image).setCallback(umShareListener).share();
                }
            });
            // qq空间分享
            rbQQZone.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    dismiss();
                    new ShareAction(ImageDetailGalleryActivity.this).setPlatform(SHARE_MEDIA.QZONE).withText("贝关怀").withMedia(image).setCallback(umShareListener).share();
                }
            });
            // 微信分享
            rbWechat.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    dismiss();
                    new ShareAction(ImageDetailGalleryActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withText("贝关怀").withMedia(image).setCallback(umShareListener).share();
                }
            });
            // 微信朋友圈分享
            rbWechatCircle.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    dismiss();
                    new ShareAction(ImageDetailGalleryActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("贝关怀").withMedia(image).setCallback(umShareListener).share();
                }
            });
            // 新浪分享
            rbSina.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    dismiss();
                    new ShareAction(ImageDetailGalleryActivity.this).setPlatform(SHARE_MEDIA.SINA).withText("贝关怀").withMedia(image).setCallback(umShareListener).share();
                }
            });

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The share SDK holds a reference to this activity, so it is released here.
        UMShareAPI.get(this).release();
        idlist.clear();
        // Clearing the static list as well drops ids from the last launch while no activity is
        // using them.
        idList.clear();
    }

}
