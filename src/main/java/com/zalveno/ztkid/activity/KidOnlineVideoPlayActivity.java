/*
 * Displays a live-stream page by loading the intent's data URI into a WebView with JavaScript
 * enabled, titled with the "name" extra plus a fixed suffix. The URI is read in onCreate before
 * initActivity uses it, so the intent must carry data or uri.toString() throws.
 */
package com.zalveno.ztkid.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalveno.ztkid.R;

public class KidOnlineVideoPlayActivity extends CommonActivity {

	private WebView webView;

	private String name;

	private String str;
	Uri uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kid_online_video_play);
		uri = getIntent().getData();
		str = uri.toString();
		name = getIntent().getStringExtra("name");
		initView();
		initActivity();
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight(name+"在线直播");
		webView = (WebView) findViewById(R.id.kid_online_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(str);
	}

	@Override
	public void initView() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
