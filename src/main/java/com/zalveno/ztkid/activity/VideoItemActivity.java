package com.zalveno.ztkid.activity;

import android.os.Bundle;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.zalveno.ztkid.R;

/**
 * Plays the local video picked in VideoListActivity (given as the intent's file:// data URI) as
 * soon as the screen opens.
 */
public class VideoItemActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		initActivity();
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight(getResources().getString(R.string.home_BabyVideoPlay));
		JZVideoPlayerStandard player = (JZVideoPlayerStandard) findViewById(R.id.jcvideoView);
		player.setUp(getIntent().getData().toString(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
		player.startVideo();
	}

	@Override
	public void onBackPressed() {
		if (!JZVideoPlayer.backPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JZVideoPlayer.releaseAllVideos();
	}
}
