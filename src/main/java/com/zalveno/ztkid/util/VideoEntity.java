package com.zalveno.ztkid.util;

/**
 * One local video found in the media store.
 */
public class VideoEntity {

	private String title;
	private String path;
	private long size;
	private String uri;
	private long duration;

	public VideoEntity(String title, String path, long size, String uri, long duration) {
		this.title = title;
		this.path = path;
		this.size = size;
		this.uri = uri;
		this.duration = duration;
	}

	public String getName() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	/** Duration in milliseconds. */
	public long getDuration() {
		return duration;
	}
}
