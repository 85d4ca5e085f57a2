/*
 * Shows one picked item full screen: extra "ID" indexes both Bimp.drr (the path) and Bimp.bmp (its
 * thumbnail), so the two lists must stay aligned. A path containing "mp4" or "MP4" goes to the
 * video player with the thumbnail as its cover, and any other path shows the thumbnail itself.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.Bimp;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * 预览: one picked item of Bimp.drr (extra "ID") full screen, read-only. A path containing "mp4"
 * plays as a video, anything else shows its picture.
 */
public class PreViewActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_view);
		setBackTitleBarNoRight(getResources().getString(R.string.pre_view_title));
		// Without the extra, 0 previews the first item, and an id past the end of the list throws
		// on the get below.
		int id = getIntent().getIntExtra("ID", 0);
		String path = Bimp.drr.get(id);
		if (path.contains("mp4") || path.contains("MP4")) {
			JZVideoPlayerStandard player = (JZVideoPlayerStandard) findViewById(R.id.jz_pre_view);
			player.setVisibility(View.VISIBLE);
			player.setUp(path, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
			player.thumbImageView.setImageBitmap(Bimp.bmp.get(id));
		} else {
			((ImageView) findViewById(R.id.iv_pre_view)).setImageBitmap(Bimp.bmp.get(id));
		}
	}

	@Override
	public void onBackPressed() {
		// A true result means the player handled the press, so the screen stays open.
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
