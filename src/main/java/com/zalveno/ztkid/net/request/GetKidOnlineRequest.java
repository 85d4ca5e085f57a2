/*
 * Monitor call for one kid: caller ids and client fields plus a fixed interface version fill a
 * JSON object whose text is sent with that action to the server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetKidOnlineRequest extends Request<String> {

	public GetKidOnlineRequest(String userid, String schoolid, String kidid,
			String appType, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_MONITOR);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("kidid", kidid);
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			// The version is a constant string, not a number, and no constructor argument can
			// change it.
			par.put("version_interface", "2");
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
