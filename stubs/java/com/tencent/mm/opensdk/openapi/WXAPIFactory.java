package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's factory. The handle it makes talks to no WeChat app:
 * registerApp succeeds and sendReq records the request in {@link #lastReq}; nothing ever reports
 * a payment.
 */
public class WXAPIFactory {

	/** Test hooks: the last app id registered and the last request sent. */
	public static volatile String registeredAppId;
	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
