/*
 * Carries what HttpRequestMethod needs to build a call: the method type (POST unless changed),
 * URL, session id for the cookie, the action sent as act, and typed parms sent as data or appended
 * to a GET URL.
 */
package com.zalveno.ztkid.net;

public class Request<T> {
	/**
	 * HttpRequestMethod compares against these two codes; any other value produces no request.
	 */
	public static int HTTPGET = 1;
	public static int HTTPPOST = 2;
	private int HttpType = HTTPPOST;
	public int getHttpType() {
		return HttpType;
	}

	public void setHttpType(int httpType) {
		HttpType = httpType;
	}

	public static String PARMACTION = "act";
	public static String PARMDATA = "data";

	private String header;
	private String session;
	private String url;
	
	public String getServerUrl(){
		return null;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequestAction() {
		return requestAction;
	}

	public void setRequestAction(String requestAction) {
		this.requestAction = requestAction;
	}

	/**
	 * 请求活动
	 */
	private String requestAction;

	private T parms;

	public T getParms() {
		return parms;
	}

	public void setParms(T parms) {
		this.parms = parms;
	}

	/**
	 * Used for logging; header and HttpType are left out.
	 */
	@Override
	public String toString() {
		return "Request [session=" + session + ", url=" + url + ", parms="
				+ parms + ", requestAction=" + requestAction + "]";
	}
}
