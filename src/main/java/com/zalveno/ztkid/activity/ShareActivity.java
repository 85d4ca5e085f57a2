/*
 * Composes a class-circle or growth-diary post for BaseShareActivity, which drives the screen
 * through the hooks overridden here. The extra "module" settles every choice: "showclass" picks
 * ShareRequest, the class title and the class refresh broadcast, and any other value, null
 * included, is treated as a growth diary. A "close.class.shareactivity" broadcast, registered from
 * onCreate to onDestroy, finishes the screen.
 */
package com.zalveno.ztkid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.QiNiuReturnManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.ShareGrowthRequest;
import com.zalveno.ztkid.net.request.ShareRequest;
import com.zalveno.ztkid.util.Bimp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布班级圈/成长日记: composes a class-circle ("showclass") or growth-diary ("showmy") post, the
 * module coming as extra "module". Sent with ShareRequest or ShareGrowthRequest; afterwards the
 * matching list is told to refresh.
 */
public class ShareActivity extends BaseShareActivity {

	private String module;

	/** Sent by SendSmallVideoActivity once a video post went out. */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so any hook the base calls during its own onCreate already
		// sees the module.
		module = getIntent().getStringExtra("module");
		super.onCreate(savedInstanceState);
		registerReceiver(closeReceiver, new IntentFilter("close.class.shareactivity"));
	}

	private boolean isClass() {
		// With the constant first, a missing extra compares false and means growth diary.
		return "showclass".equals(module);
	}

	@Override
	protected String getTitleText() {
		return getResources().getString(isClass() ? R.string.home_ReleaseClassCircle : R.string.home_ReleaseGrowthDiary);
	}

	@Override
	protected int getMaxCount() {
		return 30;
	}

	@Override
	protected String getSyncText() {
		// The sync offer names the other list: a class post may also go to the growth diary, and
		// the reverse.
		return getResources().getString(isClass() ? R.string.home_SynchronizedToGrowthDiary
				: R.string.home_SynchronizedToTheClassCircle);
	}

	@Override
	protected String getSyncType() {
		// Paired with the sync text: "5" goes with the growth-diary offer, as in the kid album,
		// and "4" with the class circle.
		return isClass() ? "5" : "4";
	}

	@Override
	protected String getModule() {
		return module;
	}

	@Override
	protected void prepareAlbum(Intent intent) {
		Bimp.isShare = true;
		// The picker gets the module under the key "model", not "module".
		intent.putExtra("model", module);
	}

	@Override
	protected Map<String, String> attachment(QiNiuReturnManager file) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sType", "1");
		map.put("attachmentID", file.getFileId() + "");
		map.put("attachmentUrl", file.getFileUrl());
		return map;
	}

	@Override
	protected String post(String content, List<Map> attachments) throws Exception {
		if (isClass()) {
			return Apn.httpConnection(new ShareRequest(userid, kidid, appType, toWhereType, content,
					appKey, timeSpan, attachments, mobileSerialNum));
		}
		return Apn.httpConnection(new ShareGrowthRequest(userid, kidid, appType, toWhereType, content,
				appKey, timeSpan, attachments, mobileSerialNum));
	}

	@Override
	protected void onPosted() {
		// The receiver of either action gets the extra "share" set to "refresh".
		Intent intent = new Intent(isClass() ? "refresh.class.fragment" : "refresh.growth.fragment");
		intent.putExtra("share", "refresh");
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}
}
