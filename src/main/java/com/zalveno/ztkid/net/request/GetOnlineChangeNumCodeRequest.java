/*
 * New-phone-code call: user and school ids, the current and new numbers and client fields fill a
 * JSON object whose text, with that action, goes to the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetOnlineChangeNumCodeRequest extends Request<String> {

	public GetOnlineChangeNumCodeRequest(String userid, String schoolid,
			String appType, String mobile, String newMobile, String appKey,
			String timeSpan, String mobileSerialnumber) {
		setRequestAction(Apn.GET_SMS_NEWPHONECODE);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// Keys and argument order match the change-mobile request exactly; only the action set
			// above differs.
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
