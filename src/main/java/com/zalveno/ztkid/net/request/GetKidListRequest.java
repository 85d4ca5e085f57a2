/*
 * Kid-list call, which needs no kid id: user, school and client fields fill a JSON object whose
 * text, with the action and server URL, is set on the base request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetKidListRequest extends Request<String> {

	public GetKidListRequest(String userid, String schoolid, String appType,
			String appKey, String timeSpan, String mobileSerialnumber) {
		setRequestAction(Apn.GET_KIDLIST);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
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
