package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for UMeng share's ShareAction. share() opens no platform app and sends nothing: it
 * records the action in {@link #last} and reports onStart, then onResult, on the main looper.
 */
public class ShareAction {

	/** Test hook: the last action shared. */
	public static volatile ShareAction last;

	private final Activity activity;
	private SHARE_MEDIA platform;
	private String text;
	private Object media;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.media = web;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.media = image;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void share() {
		last = this;
		final UMShareListener l = listener;
		final SHARE_MEDIA p = platform;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onStart(p);
				l.onResult(p);
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getText() {
		return text;
	}

	/** The UMWeb or UMImage given to withMedia. */
	public Object getMedia() {
		return media;
	}
}
