/*
 * Shows a school's micro official website in a WebView and lets the user share it to social
 * platforms. initData reads the selected child's ids from preferences, and initActivity then sets
 * up the title bar share button and WebView before calling getData. getData fetches the page
 * address, loads it and installs the link handler. The share popup's item listener reads the
 * loaded address from suri, so a share only carries an address after that request has succeeded.
 * onDestroy clears cookies and cache and destroys the WebView.
 */
package com.zalveno.ztkid.activity;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.OfficialWebRequest;
import com.zalveno.ztkid.net.request.ShareOfficialWebRequest;
import com.zalveno.ztkid.umshare.PopwindowShare;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;

import java.util.Map;

/**
 * 微官网界面
 */
public class MicroOfficialWebsiteActivity extends CommonActivity {
    public static final String TAG = "MicroOfficialWebsiteActivity";

    private String userid;
    private String kidid;
    private String schoolid;
    /**
     * Set only by a successful getData response; it is both the address loaded into the WebView
     * and the link that itemsOnClick shares.
     */
    private String suri = null;
    private String userType = "1";
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    private PopwindowShare popwindowShare;
    private ImageButton imageButton;
    private WebView newsWebView;
    private WebSettings settings;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_official_website);
        initData();
        initView();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        // The child index comes from VAULE_KID, with VALUE_TAG (or 0) as the fallback when it is
        // absent. Each per-child key is the base key with that index appended, so index 2 reads
        // VAULE_FAMILYID + "2".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag); // 看一下是第几个id
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        // These three request values are read once here and reused by every request this screen
        // sends.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleRightBar("微官网");
        imageButton = (ImageButton) findViewById(R.id.title_bar_right);
        imageButton.setImageDrawable(getResources().getDrawable(R.mipmap.nav_btn_share));
        // A new popup is built on each tap, so popwindowShare is never null by the time
        // itemsOnClick runs.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 实例化分享弹窗
                popwindowShare = new PopwindowShare(mContext, itemsOnClick);
                // 显示窗口
                popwindowShare.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        });
        newsWebView = (WebView) findViewById(R.id.official_webwiew);
        settings = newsWebView.getSettings();
        //支持javascript
        settings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        // 不显示缩放工具
        settings.setDisplayZoomControls(false);
        // KitKat and later render with a hardware layer and load images at once. Older versions
        // use a software layer and do not load images automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newsWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            settings.setLoadsImagesAutomatically(true);
        } else {
            newsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setUseWideViewPort(true); //打开页面时， 自适应屏幕
        settings.setLoadWithOverviewMode(true);

        // 启动DOM存储API功能
        settings.setDomStorageEnabled(true);
        // 保存表单数据
        settings.setSaveFormData(true);
        // 不支持多窗口，新窗口链接在当前页打开
        settings.setSupportMultipleWindows(false);

        // 启动应用缓存
        settings.setAppCacheEnabled(true);
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //  设置滚动条样式
        // 水平不显示滚动条
        newsWebView.setHorizontalScrollbarOverlay(true);
        newsWebView.setHorizontalScrollBarEnabled(false);
        newsWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        newsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // To set focus programmatically call requestFocus()
        newsWebView.requestFocus();
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // At 100 percent the bar is hidden; any lower value shows it and updates its progress.
        newsWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        getData();
    }

    private void getData() {
        new HttpRequestMethod(
                mContext,
                new OfficialWebRequest(userid, kidid, schoolid, appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                // An empty pageUrl means there is no page yet. A tip is shown and
                                // suri keeps its current value, which is still passed to loadUrl.
                                String url = MapUtil.getValueStr(resultMap, "pageUrl");
                                if ("".equals(url)) {
                                    Tip.tiplong(mContext, "还没有开始招生");
                                } else suri = url;
                                newsWebView.loadUrl(suri);
                                // The link handler is installed only after a successful response,
                                // so it governs navigation inside the loaded site.
                                newsWebView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(
                                            WebView view, String url) {
                                        boolean result = false;
                                        try {
                                            // Returning false for a null address leaves it to the
                                            // WebView's default handling.
                                            if (url == null) return result;
                                            // Web links stay inside this WebView. Any other scheme
                                            // is handed to the system as an ACTION_VIEW intent.
                                            if (url.startsWith("http:") || url.startsWith("https:")) {
                                                view.loadUrl(url);
                                                return true;
                                            }
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(intent);
                                            return true;
                                        } catch (Exception e) {
                                            return true;
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    private void getShareUrl() {
        new HttpRequestMethod(
                mContext,
                new ShareOfficialWebRequest(userid, kidid, userType, schoolid, appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        try {
                            Apn.isSuccess(resultMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            popwindowShare.dismiss();
            // An alpha of 1 restores the window to full opacity after the popup closes.
            popwindowShare.backgroundAlpha(((Activity) mContext), (float) 1);
            // Every platform shares the same web link built from suri. The cases differ only in
            // the platform and the accompanying text.
            UMWeb web = new UMWeb(suri);
            switch (v.getId()) {
                case R.id.share_sina:
                    new ShareAction(MicroOfficialWebsiteActivity.this).setPlatform(SHARE_MEDIA.SINA).withText("说点什么...").withMedia(web).setCallback(umShareListener).share();
                    break;
                case R.id.share_wechat:
                    new ShareAction(MicroOfficialWebsiteActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
                    break;
                case R.id.share_wechat_circle:
                    new ShareAction(MicroOfficialWebsiteActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
                    break;
                case R.id.share_qq:
                    new ShareAction(MicroOfficialWebsiteActivity.this).setPlatform(SHARE_MEDIA.QQ).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
                    break;
                case R.id.share_qqzone:
                    new ShareAction(MicroOfficialWebsiteActivity.this).setPlatform(SHARE_MEDIA.QZONE).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
                    break;
                default:
                    break;
            }
        }

    };
    //分享的监听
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the share SDK receives what the platform apps it launched send
        // back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        // Removes every cookie and syncs the change. This happens before the WebView is torn down,
        // so the next visit starts without a stored session.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // The callbacks are detached before destroy so no page event reaches this finishing
        // activity. clearCache(true) also deletes cached files on disk.
        newsWebView.setWebChromeClient(null);
        newsWebView.setWebViewClient(null);
        newsWebView.getSettings().setJavaScriptEnabled(false);
        newsWebView.clearCache(true);
        newsWebView.destroy();
    }
}
