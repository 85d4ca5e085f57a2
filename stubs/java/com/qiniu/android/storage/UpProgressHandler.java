package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu Android SDK's upload progress callback (a parameter type of UploadOptions).
 */
public interface UpProgressHandler {
	void progress(String key, double percent);
}
