package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for UMeng share's image media: a drawable resource or an image URL, with an optional
 * thumbnail.
 */
public class UMImage {

	private final int resId;
	private final String url;
	private UMImage thumb;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.resId = 0;
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public int getResId() {
		return resId;
	}

	public String toUrl() {
		return url;
	}

	public UMImage getThumbImage() {
		return thumb;
	}
}
