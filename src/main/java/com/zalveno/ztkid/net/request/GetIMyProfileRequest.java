/*
 * Family-info call: seven caller strings are put under fixed JSON keys, and the object's text
 * becomes the parameters sent with that action to the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetIMyProfileRequest extends Request<String> {

	public GetIMyProfileRequest(String userid, String kidid, String schoolid,
			String appType, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_FAMILY_INFO);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// toString makes a String snapshot here, so any later change to par would not reach the
		// request.
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
