/*
 * SMS-code call for a phone number with an Integer cause and client fields, but no user or school
 * id, serialised as JSON text for the server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetOnlineCodeRequest extends Request<String> {

	public GetOnlineCodeRequest(String mobile, String appType, Integer cause,
			String appKey, String timeSpan, String mobileSerialnumber) {
		setRequestAction(Apn.GAIN_SMS_CODE);
		JSONObject par = new JSONObject();
		try {
			par.put("mobile", mobile);
			par.put("appType", appType);
			// cause goes out as a JSON number; a null cause drops the key instead of sending null.
			par.put("cause", cause);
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
