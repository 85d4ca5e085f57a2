package com.zalveno.ztkid.activity;

import android.content.Intent;

import io.github.xudaojie.qrcodelib.CaptureActivity;

/**
 * 扫描考勤卡: the library's scanner, answering the scanned text under "resultString" as
 * SignCardDetailActivity reads it.
 */
public class SimpleCaptureActivity extends CaptureActivity {

	@Override
	protected void handleResult(String s) {
		setResult(RESULT_OK, new Intent().putExtra("resultString", s));
		finish();
	}
}
