/*
 * Placeholder screen for features that are not open yet: it sets a "详情" title and inflates its
 * empty-state stub with a fixed notice.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zalveno.ztkid.R;

/**
 *空白activity
 *用于功能未开放的页面跳转
 */
public class EmptyActivity extends CommonActivity {

    private ViewStub stubView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        initData();
        initView();
        initActivity();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight("详情");//标题

        stubView = (ViewStub) findViewById(R.id.emptyView);
        showErrorView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
    /**
     * The stub is inflated only on the first call, which also sets the notice text; later calls
     * only make the view visible.
     */
    private void showErrorView() {
        if (emptyView == null){
            emptyView = stubView.inflate();
            TextView emptyTxt = (TextView) findViewById(R.id.empty_text);
            emptyTxt.setText("功能尚未开放，敬请期待");
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hintErrorView() {
        if (emptyView == null){
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
    }

}
