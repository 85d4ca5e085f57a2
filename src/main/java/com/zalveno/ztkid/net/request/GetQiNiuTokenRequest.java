/*
 * Builds the upload-token request, attaching the current session alongside the JSON body.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * Fetches the Qiniu upload token. Keys as CheckNoCardRequest: mobileType is taken but not sent.
 */
public class GetQiNiuTokenRequest extends Request<String> {

	public GetQiNiuTokenRequest(String appType,
			String appKey,
			String timeSpan,
			String mobileType,
			String userid,
			String schoolid,
			String kidid) {
		setRequestAction(Apn.GET_QINIU_TOKEN);
		// Copies MainActivity.SESSIONID as it is now; Apn.httpConnection updates that field after
		// later answers, but this request keeps the value taken here.
		setSession(MainActivity.SESSIONID);
		JSONObject par = new JSONObject();
		try {
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("kidid", kidid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
