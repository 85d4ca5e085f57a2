package com.zalveno.ztkid.videorecording;

import android.os.Bundle;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonActivity;

/**
 * Preview of a recorded short video: plays the local file named by extra "path" in the screen's
 * player as soon as the screen opens.
 */
public class VideoPlayerActivity extends CommonActivity {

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
		player.setUp(getIntent().getStringExtra("path"), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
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
