/*
 * Change-mobile call: user and school ids, the old and new phone numbers and client fields go into
 * a JSON object whose text, with the action and server URL, is set on the base request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetOnlineChangeNumRequest extends Request<String> {

	public GetOnlineChangeNumRequest(String userid, String schoolid,
			String appType, String mobile, String newMobile, String appKey,
			String timeSpan, String mobileSerialnumber) {
		setRequestAction(Apn.CHANGE_MOBILE);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// mobile and newMobile are adjacent String arguments, so swapping them at a call site
			// compiles and sends them reversed.
			par.put("mobile", mobile);
			par.put("newMobile", newMobile);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
