/*
 * Shows a help page in a WebView, loaded from the "url" intent extra, with the title bar and
 * feedback entry chosen by the "from" extra. onCreate runs initData, then initView, which sets up
 * the WebView and progress bar, then initActivity, which uses those views to set the title and
 * back handling and load the page. Back from the title bar or the hardware key first steps back
 * through the WebView history, and closes the activity only when there is no page left.
 */
package com.zalveno.ztkid.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveno.ztkid.R;

/**
 * 使用帮助
 */
public class UsingHelpActivity extends CommonActivity {
    private ImageView iv_back;
    private TextView sendText;
    /**
     * "MyInfo" shows the help title and the feedback row; any other value, including a missing
     * extra, shows a level title and hides the send button.
     */
    private String froms;// 控制顶部bar的差异化显示
    private LinearLayout ll_feedback;
    private TextView tv_feedback;
    /**
     * Stays null until the stub is first inflated by showErrorView or hintErrorView.
     */
    private View emptyView;
    private ViewStub stubView;
    private ProgressBar progressBar;
    private WebSettings settings;
    private String url;
    private WebView newsWebView;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_help);
        initData();
        initView();
        // initActivity must follow initView because it uses newsWebView and ll_feedback, which
        // initView looks up.
        initActivity();
    };

    public void initData() {
        super.initData();
        froms = getIntent().getStringExtra("from");
        url = getIntent().getStringExtra("url");
    }

    public void initView() {
        super.initView();
        newsWebView = (WebView) findViewById(R.id.help_webwiew);
        settings = newsWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        // On KitKat and later the view is hardware-layered and loads images at once; on earlier
        // versions it uses a software layer and does not load images automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newsWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);// 设置硬件加速
            settings.setLoadsImagesAutomatically(true);
        } else {
            newsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            settings.setLoadsImagesAutomatically(false);
        }
        // With a wide viewport and overview mode, the page is zoomed out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        settings.setSaveFormData(true);// 保存表单数据
        settings.setSupportMultipleWindows(false);// 新窗口链接在当前页打开
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存模式
        newsWebView.setHorizontalScrollbarOverlay(true);
        newsWebView.setHorizontalScrollBarEnabled(false);
        newsWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 取消WebView中滚动或拖动到顶部、底部时的阴影
        newsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 取消滚动条白边效果
        newsWebView.requestFocus();// 响应触摸事件，使其获得焦点
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        newsWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it at that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);// 设置进度值
                }
            }
        });

        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        tv_feedback.setOnClickListener(this);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);

    }

    public void onClick(android.view.View v) {
        // The base class handles the click first; both the feedback row and the title-bar button
        // then open FeedBackActivity.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_feedback:
                FeedBackActivity.lanuch(mContext, FeedBackActivity.class);
                break;
            case R.id.title_bar_right_send:
                FeedBackActivity.lanuch(mContext, FeedBackActivity.class);
                break;
        }
    };

    @Override
    public void initActivity() {
        super.initActivity();
        sendText = (TextView) findViewById(R.id.title_bar_right_send);
        sendText.setText("去反馈");
        sendText.setOnClickListener(this);
        // 根据不同的跳转，控制UI显示
        if ("MyInfo".equals(froms)) {
            setFeedBackTitleBar(getResources().getString(R.string.mine_usingHelp));
            ll_feedback.setVisibility(View.VISIBLE);
        } else {
            setBackTitleBar("等级说明");
            sendText.setVisibility(View.GONE);
        }

        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same rule as the hardware back key: go back in WebView history while possible,
                // otherwise close.
                if (newsWebView.canGoBack()) {
                    newsWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        stubView = (ViewStub) findViewById(R.id.emptyView);
        newsWebView.loadUrl(url);
        newsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    try {
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            view.loadUrl(url);
                            return true;
                        }
                        // Otherwise allow the OS to handle it
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
                return false;
            }

        });

    };

    private void showErrorView() {
        if (emptyView == null) {
            // A ViewStub can be inflated only once, so the null check makes later calls reuse the
            // view it returned.
            emptyView = stubView.inflate();
            TextView tv = (TextView) findViewById(R.id.empty_text);
            tv.setText("当前暂无任何帮助内容");
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hintErrorView() {
        if (emptyView == null) {
            // Inflates the stub here too, so hiding works even if the error view was never shown.
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (newsWebView.canGoBack()) {
                newsWebView.goBack();
            } else {
                finish();
            }
        }
        return false;
    }
}
