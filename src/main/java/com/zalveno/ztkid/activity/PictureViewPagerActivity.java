/*
 * Shows the detail page of one advertisement in a WebView with JavaScript enabled. lanuch passes
 * the whole ad list plus a position, and initActivity reads the "gotoUrl" of the entry at that
 * position. An empty URL hides the WebView and shows an empty view with a fixed message. Otherwise
 * the page is loaded and the empty view is hidden.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PictureViewPagerActivity extends CommonActivity {
    /**
     * 广告
     */
    private List<Map> adList;
    /**
     * Defaults to 0, the first ad, when the extra is absent.
     */
    private int index = 0;

    /**
     * 广告
     */
    private WebView guanggaoWebwiew;
    private ViewStub stubView;
    private View emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewpager);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        adList = (List<Map>) getIntent().getSerializableExtra("adList");
        index = getIntent().getIntExtra("index", 0);
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_CaringForaBaby));
        guanggaoWebwiew = (WebView) findViewById(R.id.guanggao_webwiew);
        guanggaoWebwiew.getSettings().setJavaScriptEnabled(true);
        stubView = (ViewStub) findViewById(R.id.emptyView);
        // With three ads and index 2, the third map's gotoUrl is used.
        String suri = MapUtil.getValueStr(adList.get(index), "gotoUrl");
        if ("".equals(suri)) {
            showErrorView();
        } else {
            guanggaoWebwiew.loadUrl(suri);
            hintErrorView();
        }

    }

    public static void lanuch(Context context, List<Map> maps, Integer position) {
        Intent intent = new Intent(context, PictureViewPagerActivity.class);
        intent.putExtra("adList", (Serializable) maps);
        intent.putExtra("index", position);
        context.startActivity(intent);
    }


    private void showErrorView() {
        // A ViewStub can be inflated only once, so the result is cached. Whichever of the two
        // helpers runs first does the inflation, and the message is set only when this method
        // inflates it.
        if (emptyView == null) {
            emptyView = stubView.inflate();
            ((TextView) findViewById(R.id.empty_text)).setText("当前暂无广告详情页内容");
        }
        emptyView.setVisibility(View.VISIBLE);
        guanggaoWebwiew.setVisibility(View.GONE);
    }

    private void hintErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        guanggaoWebwiew.setVisibility(View.VISIBLE);
    }

}
