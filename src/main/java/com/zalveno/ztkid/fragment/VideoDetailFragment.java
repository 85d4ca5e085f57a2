/*
 * Creates the player in onCreateView and releases playback on two paths: when the page stops being
 * visible and whenever the fragment pauses.
 */
package com.zalveno.ztkid.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.zalveno.ztkid.R;

/**
 * One video page of ImageDetailGalleryActivity: plays the URL in a JZVideoPlayerStandard and
 * releases the player when the page is paused or swiped away.
 */
public class VideoDetailFragment extends Fragment {

	private String url;
	private JZVideoPlayerStandard videoPlayer;

	public static VideoDetailFragment newInstance(String url) {
		VideoDetailFragment fragment = new VideoDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments() != null ? getArguments().getString("url") : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_detail, container, false);
		videoPlayer = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);
		// The empty string is the player's title, so no title text is shown.
		videoPlayer.setUp(url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The null check covers calls that come before onCreateView has created the player.
		// releaseAllVideos is static and stops whatever video is playing, not only this page's.
		if (!isVisibleToUser && videoPlayer != null) {
			JZVideoPlayer.releaseAllVideos();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, even when the visibility hint never changed.
		JZVideoPlayer.releaseAllVideos();
	}
}
