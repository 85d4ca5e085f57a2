package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK's factory. The handle it makes talks to no WeChat app:
 * registerApp succeeds and sendReq records the request in {@link #lastReq}. A payment request is
 * never paid: like WeChat after the user backs out of its pay screen, the stand-in opens the
 * app's &lt;package&gt;.wxapi.WXPayEntryActivity with a cancelled answer (errCode -2), which
 * handleIntent hands to the screen's IWXAPIEventHandler.
 */
public class WXAPIFactory {

	/** Test hooks: the last app id registered and the last request sent. */
	public static volatile String registeredAppId;
	public static volatile BaseReq lastReq;

	private static final String TYPE = "_wxapi_command_type";
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String ERR_STR = "_wxapi_baseresp_errstr";
	private static final String PREPAY_ID = "_wxapi_payresp_prepayid";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				if (req instanceof PayReq) {
					final Intent answer = new Intent();
					answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
					answer.putExtra(TYPE, new PayResp().getType());
					answer.putExtra(ERR_CODE, -2);
					answer.putExtra(ERR_STR, "用户取消");
					answer.putExtra(PREPAY_ID, ((PayReq) req).prepayId);
					if (!(context instanceof Activity)) {
						answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							context.startActivity(answer);
						}
					});
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(TYPE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, 0);
				resp.errStr = intent.getStringExtra(ERR_STR);
				resp.prepayId = intent.getStringExtra(PREPAY_ID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
