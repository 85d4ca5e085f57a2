/*
 * Builds the card-list request for the whole family: no kidid is sent, only the user, the school
 * and the client keys.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 接送卡列表: the family's kids with their bound attendance cards.
 */
public class GetSignCardRequest extends Request<String> {

	public GetSignCardRequest(String userid,
			String schoolid,
			String appType,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.ATTENDANCE_CARDLIST);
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
		// The body is fixed as text at construction; setUrl then points the request at the shared
		// endpoint.
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
