package com.qiniu.android.http;

/**
 * Stand-in for the Qiniu Android SDK's ResponseInfo: the outcome of one upload request.
 * statusCode is the HTTP status, or -1 when the request failed before a response arrived.
 */
public final class ResponseInfo {

	public static final int NetworkError = -1;

	public final int statusCode;
	public final String reqId;
	public final String host;
	public final String error;
	public final double duration;
	private final boolean bodyParsed;

	public ResponseInfo(int statusCode, String reqId, String host, String error, double duration,
			boolean bodyParsed) {
		this.statusCode = statusCode;
		this.reqId = reqId;
		this.host = host;
		this.error = error;
		this.duration = duration;
		this.bodyParsed = bodyParsed;
	}

	/** Status 200, no error, and a response body that parsed as JSON. */
	public boolean isOK() {
		return statusCode == 200 && error == null && bodyParsed;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ENGLISH,
				"{ResponseInfo:%s, status:%d, reqId:%s, host:%s, duration:%.3f s, error:%s}",
				super.toString(), statusCode, reqId, host, duration, error);
	}
}
