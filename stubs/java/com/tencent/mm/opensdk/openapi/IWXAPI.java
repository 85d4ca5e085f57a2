package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's API handle.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Reads the answer WeChat put into the intent that opened an entry screen and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
