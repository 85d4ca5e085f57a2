/*
 * Shows the detail page of a school news item, homework, notice or kid work in a WebView, and lets
 * the user share it or, for a poster's own item, delete it. onCreate calls initData, which reads
 * the current kid's ids from shared preferences, takes the item map and the from tag out of the
 * launching intent, and starts the detail request. initActivity then sets the title, share button
 * and WebView settings. The success callback fills the share fields and the poster fields, loads
 * the page URL and shows the reader grid. The share popup's listener reads those fields, so they
 * stay null until the detail has loaded; onDestroy clears cookies and tears the WebView down.
 */
package com.zalveno.ztkid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.GridPeopleAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.DeleteKidWorksRequest;
import com.zalveno.ztkid.net.request.GetSchoolNewsDetailRequest;
import com.zalveno.ztkid.umshare.PopwindowShare;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentGridView;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsDetailForNewActivity extends CommonActivity {

    public static final String TAG = "NewsDetailForNewActivity";
    /**
     * Ids of the current family, kid and school, read from shared preferences in initData and sent
     * with both the detail and the delete request.
     */
    private String schoolid;
    private String kidid;
    private String userid;
    /**
     * Request signing values from DataRequestManager plus the device serial number; they are read
     * once in initData, so timeSpan keeps the value taken at launch for every later request.
     */
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    private WebView newsWebView;
    private ImageButton imageButton;
    /**
     * ContentID and FromWhereID of the item, taken from the launching map; together they identify
     * the item for the detail request and for deleteKidWorks.
     */
    private String contentid;
    private String contenttype;
    private WebSettings settings;
    private ProgressBar progressBar;
    /**
     * The map lanuch put under the "data" extra; it is read only in initData.
     */
    private Map dataMap;
    /**
     * Poster id and type from the detail response, compared with userid in the share button
     * handler to set isSelf.
     */
    private String PosterID;
    private Map listAll;
    private String PosterType;
    /**
     * PosterType taken from the intent map and sent with the detail request; it is separate from
     * PosterType, which comes from the response.
     */
    private String posterType;
    /**
     * Which list opened the page: news, homework, notify or kidworks; any other value, null
     * included, gets the generic title and messages.
     */
    private String from;
    /**
     * Set to true by the share button once the user is seen to be the poster; nothing in this
     * class sets it back to false.
     */
    private boolean isSelf = false;
    private PopwindowShare popwindowShare;
    private String poster;
    private String coverphoto;
    private LinearLayout llParentGridview;
    private GridView gridview;
    private GridPeopleAdapter gridPeopleAdapter;
    /**
     * Readers of the item from the response's readList; the grid is shown only when it holds at
     * least one entry.
     */
    private List<Map> readList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_for_new);
        // initData runs first, so the detail request is already started when initActivity looks up
        // the views.
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        // Picks which kid's keys to read: the stored VAULE_KID if present, else VALUE_TAG, else 0;
        // the number is appended to each key, e.g. tag 2 reads VAULE_FAMILYID + 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        // ContentID, FromWhereID and PosterType below all come from this map.
        dataMap = (Map) getIntent().getSerializableExtra("data");
        from = getIntent().getStringExtra("from");
        contentid = MapUtil.getValueStr(dataMap, "ContentID");
        contenttype = MapUtil.getValueStr(dataMap, "FromWhereID");
        posterType = MapUtil.getValueStr(dataMap, "PosterType");
        // Starts the detail request before initActivity has found the WebView and grid that the
        // response handler writes to.
        getData();
    }

    /**
     * Callers' entry point: the map is cast to Serializable for putExtra, so a map type that is
     * not Serializable throws ClassCastException here; from selects the title, messages and share
     * layout.
     */
    public static void lanuch(Context context, Map map, String from) {
        Intent intent = new Intent(context, NewsDetailForNewActivity.class);
        intent.putExtra("data", (Serializable) map);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void initActivity() {
        super.initActivity();

        // Title follows from; an unknown or null from falls to the generic details title.
        if ("news".equals(from)) {
            setBackTitleRightBar(getResources().getString(R.string.home_NewsDetails));
        } else if ("homework".equals(from)) {
            setBackTitleRightBar(getResources().getString(R.string.home_HomeworkDetails));
        } else if ("notify".equals(from)) {
            setBackTitleRightBar(getResources().getString(R.string.home_NotificationDetails));
        } else if ("kidworks".equals(from)) {
            setBackTitleRightBar(getResources().getString(R.string.home_DetailsOfTheWork));
        } else {
            setBackTitleRightBar(getResources().getString(R.string.home_Details));
        }
        imageButton = (ImageButton) findViewById(R.id.title_bar_right);
        imageButton.setImageDrawable(getResources()
                .getDrawable(R.mipmap.nav_btn_share));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // isSelf turns true only when the response named this user as poster with
                // PosterType "1"; before the detail arrives PosterID is null and the check fails.
                if (PosterID != null && PosterID.equals(userid) && "1".equals(PosterType)) {
                    isSelf = true;
                }
                //显示窗口
                popwindowShare = new PopwindowShare(mContext, itemsOnClick, from, isSelf);
                popwindowShare.showAtLocation(arg0,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

            }
        });
        newsWebView = (WebView) findViewById(R.id.new_webwiew);
        settings = newsWebView.getSettings();
        // The detail content is the remote page from the response's htmlurl, rendered with these
        // settings.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDisplayZoomControls(false);//用于设置出现缩放工具 是否使用内置缩放机制

        //4.4及以上使用硬件加速并自动加载图片
        if (Build.VERSION.SDK_INT >= 19) {
            newsWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            settings.setLoadsImagesAutomatically(true);
        } else {
            newsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            settings.setLoadsImagesAutomatically(false);
        }

        settings.setUseWideViewPort(true);//用于设置webview推荐使用的窗口
        settings.setLoadWithOverviewMode(true);//用于设置webview加载的页面的模式，也就是 webview自适应
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);
        settings.setSupportMultipleWindows(false);//新窗口链接在当前页打开
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        newsWebView.setHorizontalScrollbarOverlay(true);  //覆盖横向滚动条
        newsWebView.setHorizontalScrollBarEnabled(false);  //禁止横向滚动条
        newsWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        newsWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        newsWebView.requestFocus();//触摸焦点起作用
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        newsWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown with the current value at any other step, so the bar
                // reappears on each new page load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

        });

        llParentGridview = (LinearLayout) findViewById(R.id.ll_parent_gridview);
        // Found as a ParentGridView but stored as a plain GridView; only setAdapter is called on
        // it.
        gridview = (ParentGridView) findViewById(R.id.paret_gridview);

    }

    /**
     * Share fields filled by the detail response; until it arrives they are null and a share
     * passes null into UMWeb.
     */
    private String suri = null;
    private String stit = null;
    private String sthum = null;
    private String sname = null;
    /**
     * Handles the share popup's buttons: closes the popup, restores the window alpha, builds a
     * default card, then each target either uses that card or builds its own.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            popwindowShare.dismiss();
            popwindowShare.backgroundAlpha((Activity) mContext, 1f);
            // Default card used by the first three targets: kidworks takes poster as description
            // and coverphoto as thumb, other types take the school name and no thumb.
            UMWeb web = new UMWeb(suri);
            web.setTitle(stit);
            if ("kidworks".equals(from)) {
                web.setDescription(poster);
                // An empty coverphoto means the work has no cover, so the bundled kid_icon is used
                // as the thumb instead.
                if ("".equals(coverphoto)) {
                    web.setThumb(new UMImage(mContext, R.mipmap.kid_icon));
                } else {
                    web.setThumb(new UMImage(mContext, coverphoto));
                }
            } else {
                web.setDescription(sname);
            }
            switch (v.getId()) {
                case R.id.share_qq:
                    new ShareAction(NewsDetailForNewActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .withText("贝关怀")//分享内容
                            .withMedia(web)
                            .setCallback(umShareListener)//回调监听器
                            .share();
                    break;
                case R.id.share_qqzone:
                    new ShareAction(NewsDetailForNewActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                            .withText("贝关怀")
                            .withMedia(web)
                            .setCallback(umShareListener)
                            .share();
                    break;
                case R.id.share_wechat:
                    new ShareAction(NewsDetailForNewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withText("贝关怀")
                            .withMedia(web)
                            .setCallback(umShareListener)
                            .share();
                    break;
                case R.id.share_wechat_circle:
                    // Moments builds its own card: the thumb is first set from sthum, then
                    // replaced by coverphoto for a kidworks item with a cover, or by kid_icon
                    // otherwise.
                    UMWeb ush = new UMWeb(suri);
                    ush.setTitle(stit);
                    ush.setThumb(new UMImage(mContext, sthum));
                    if ("kidworks".equals(from) && !"".equals(coverphoto)) {
                        ush.setDescription(poster);
                        ush.setThumb(new UMImage(mContext, coverphoto));
                    } else {
                        ush.setDescription(sname);
                        ush.setThumb(new UMImage(mContext, R.mipmap.kid_icon));
                    }
                    new ShareAction(NewsDetailForNewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText("贝关怀")
                            .withMedia(ush)
                            .setCallback(umShareListener)
                            .share();
                    break;
                case R.id.share_sina:
                    // This card always uses the school name as description, also for kidworks;
                    // only the thumb follows coverphoto.
                    UMWeb uswb = new UMWeb(suri);
                    uswb.setTitle(stit);
                    if ("kidworks".equals(from) && !"".equals(coverphoto)) {
                        uswb.setThumb(new UMImage(mContext, coverphoto));
                    } else {
                        uswb.setThumb(new UMImage(mContext, R.mipmap.kid_icon));
                    }
                    uswb.setDescription(sname);
                    new ShareAction(NewsDetailForNewActivity.this).setPlatform(SHARE_MEDIA.SINA)
                            .withText("说点什么...")
                            .withMedia(uswb)
                            .setCallback(umShareListener)
                            .share();
                    break;
                // Delete entry: shows a confirmation dialog and calls deleteKidWorks only from its
                // ok callback.
                case R.id.rl_read_delete:
                    MyDialog dia = new MyDialog(mContext);
                    dia.setTitle("确定删除该条宝贝作品?");
                    dia.dialog.show();
                    dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                        @Override
                        public void ok() {
                            deleteKidWorks();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports each share outcome with a short toast; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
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
    public void initView() {
        super.initView();
    }

    /**
     * No ids are handled here; every click is left to the base class.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }


    /**
     * Sends the detail request with the kid ids, signing values and item keys; on success it fills
     * the share and poster fields, loads the page and shows readers, otherwise it shows a message
     * chosen by status and from.
     */
    private void getData() {
        new HttpRequestMethod(
                mContext,
                new GetSchoolNewsDetailRequest(
                        userid, kidid, schoolid, appType,
                        contentid, contenttype,
                        posterType,
                        appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        // status is read before the success check so the -11 case can be told
                        // apart in the failure branch.
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                listAll = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
                                // Both values pass through StringUtil.hasPoint before being stored
                                // for the isSelf check in the share button.
                                PosterID = StringUtil.hasPoint(MapUtil.getValueStr(listAll, "PosterID"));
                                PosterType = StringUtil.hasPoint(MapUtil.getValueStr(listAll, "PosterType"));
                                String stits = MapUtil.getValueStr(listAll, "Title");
                                // Every % not followed by two hex digits becomes %25 so URLDecoder
                                // does not reject it; e.g. "50%off%20now" becomes "50%25off%20now"
                                // and decodes to "50%off now".
                                stit = URLDecoder.decode(stits.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                                sname = MapUtil.getValueStr(listAll, "SchoolName");
                                sthum = MapUtil.getValueStr(listAll, "coverPhoto");
                                suri = MapUtil.getValueStr(listAll, "htmlurl");
                                // The page starts loading before the WebViewClient below is
                                // installed.
                                newsWebView.loadUrl(suri);
                                poster = MapUtil.getValueStr(listAll, "Poster");
                                coverphoto = MapUtil.getValueStr(listAll, "CoverPhoto");
                                newsWebView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        boolean ret = false;
                                        try {
                                            // A null url returns false and leaves the load to the
                                            // WebView.
                                            if (url != null) {
                                                if (url.startsWith("http:") || url.startsWith("https:")) {
                                                    view.loadUrl(url);
                                                    ret = true;
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    startActivity(intent);
                                                    ret = true;
                                                }
                                            }
                                        } catch (Exception e) {
                                            ret = true;
                                        }

                                        return ret;
                                    }
                                });
                                // The readList value is cast to List<Map>; with no readers the
                                // grid layout keeps its layout visibility.
                                readList = MapUtil.getSafeMapWhenInteger((List<Map>) listAll.get("readList"));
                                if (readList.size() > 0) {
                                    llParentGridview.setVisibility(View.VISIBLE);
                                    gridPeopleAdapter = new GridPeopleAdapter(mContext, readList);
                                    gridview.setAdapter(gridPeopleAdapter);
                                }
                            } else {
                                // Status -11 hands the whole response to the sign dialog; any
                                // other failure gets a message picked by from.
                                if ("-11".equals(status)) {
                                    UIManger.signDialog(mContext, resultMap);
                                } else if ("news".equals(from)) {
                                    Tip.tipshort(mContext, "获取校园新闻详情失败");
                                } else if ("homework".equals(from)) {
                                    Tip.tipshort(mContext, "获取每日作业详情失败");
                                } else if ("notify".equals(from)) {
                                    Tip.tipshort(mContext, "获取校园通知详情失败");
                                } else if ("kidworks".equals(from)) {
                                    Tip.tipshort(mContext, "获取宝贝作品详情失败");
                                } else {
                                    Tip.tipshort(mContext, "获取详情失败");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true).start();
    }

    /**
     * Sends the delete for this contentid and contenttype with the same ids and signing values; on
     * success it toasts and finishes the activity, otherwise it only toasts.
     */
    private void deleteKidWorks() {
        new HttpRequestMethod(
                mContext,
                new DeleteKidWorksRequest(userid, kidid, schoolid, appType,
                        contentid, contenttype, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                Tip.tipshort(mContext, "删除宝贝作品成功");
                                finish();
                            } else {
                                Tip.tipshort(mContext, "删除宝贝作品失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's resources tied to this activity.
        UMShareAPI.get(this).release();
        // Removes every cookie in the app's WebView cookie store, not only this page's, then syncs
        // the change.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // Clients are detached and JavaScript turned off before destroy, so no later WebView
        // callback reaches this activity's handlers.
        newsWebView.setWebChromeClient(null);
        newsWebView.setWebViewClient(null);
        newsWebView.getSettings().setJavaScriptEnabled(false);
        newsWebView.clearCache(true);
        newsWebView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result on to UMShareAPI so platform share flows can finish and report to
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
