/*
 * Displays the points-task explanation page in a WebView, loading the URL passed in as the
 * "taskurl" extra. The "leveurl" extra is kept until the right-hand "等级" button is tapped, and
 * then handed to UIManger. initView configures the WebView and its progress bar before
 * initActivity loads the page, so onCreate has to call them in that order. Links with an http or
 * https scheme stay inside this WebView. Any other scheme is sent out as a browsable ACTION_VIEW
 * intent.
 */
package com.zalveno.ztkid.fragment.scores.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.util.UIManger;

/**
 * 积分任务说明
 */
public class PointTaskDescriptionActivity extends CommonActivity {
    private ImageView iv_back;
    private TextView sendText;
    private WebView newsWebView;
    private ProgressBar progressBar;
    private WebSettings settings;
    private ViewStub stubView;
    private View emptyView;
    private String taskurl;
    private String leveurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_task_description);
        initData();
        initView();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        // Either extra is null if the caller did not supply it. taskurl is loaded when the screen
        // is created, while leveurl is read only on a button tap.
        taskurl = getIntent().getStringExtra("taskurl");
        leveurl = getIntent().getStringExtra("leveurl");

    }

    @Override
    public void initView() {
        super.initView();
        newsWebView = (WebView) findViewById(R.id.help_webwiew);
        settings = newsWebView.getSettings();
        // JavaScript and DOM storage are turned on so the page's scripts can run and store data.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);// 隐藏webview缩放按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newsWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // chromium, enable hardware acceleration
            settings.setLoadsImagesAutomatically(true);

        } else {
            newsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // older android version, disable hardware acceleration
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setUseWideViewPort(true);// 适应分辨率
        settings.setLoadWithOverviewMode(true);// 根据webview大小调整web宽度
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);
        settings.setSupportMultipleWindows(false); // 新窗口链接在当前页打开
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 有缓存则使用缓存，没有缓存进行网络加载
        newsWebView.setHorizontalScrollbarOverlay(true);
        newsWebView.setHorizontalScrollBarEnabled(false); // 用于设置webview水平滚动条是否可见
        newsWebView.setOverScrollMode(View.OVER_SCROLL_NEVER); // WebView的滚动到边缘的效果
        newsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条的绘制样式
        newsWebView.requestFocus();
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        // The progress bar follows the page load that onProgressChanged reports.
        newsWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Progress runs from 0 to 100. A value of 40 shows the bar at 40. Only 100 hides
                // it, and any later load shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_right_send:
                // Opens the level page from leveurl, passing "PointTask" as the third argument.
                UIManger.startUseAndLeve(mContext, leveurl, "PointTask");
                break;
            default:
                break;
        }
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBar("积分任务说明");
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        // The back button closes the screen through its own listener. onClick's switch has no case
        // for it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PointTaskDescriptionActivity.this.finish();
            }
        });

        sendText = (TextView) findViewById(R.id.title_bar_right_send);

        sendText.setText("等级");

        sendText.setOnClickListener(this);
        stubView = (ViewStub) findViewById(R.id.emptyView);
        // This relies on newsWebView having been created in initView, which must therefore run
        // first.
        newsWebView.loadUrl(taskurl);

        newsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the app has dealt with the URL itself. A
                // null URL keeps isLoad false, so the WebView handles that load in its default
                // way.
                boolean isLoad = false;
                if (url != null) {
                    try {
                        // Web links are reloaded in this same view, so navigation stays on this
                        // screen.
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            view.loadUrl(url);
                            isLoad = true;
                        } else {
                            // non-web schemes are handed to other apps
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // The browsable category limits matches to activities that accept
                            // links. Clearing the component leaves the system to choose the target
                            // through intent filters.
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            startActivity(i);
                            isLoad = true;
                        }
                    } catch (Exception e) {
                        isLoad = true;
                    }
                }
                // If startActivity throws, for example because no app handles the scheme, the
                // exception is swallowed and the WebView does not try the URL itself.
                return isLoad;
            }
        });
    }
}
