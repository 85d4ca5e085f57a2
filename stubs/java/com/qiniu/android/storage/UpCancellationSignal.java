package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu Android SDK's cancellation signal (a parameter type of UploadOptions).
 */
public interface UpCancellationSignal {
	boolean isCancelled();
}
