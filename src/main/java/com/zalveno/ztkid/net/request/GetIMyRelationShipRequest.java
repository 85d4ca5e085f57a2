/*
 * Relationship call carrying a chosen relationship for one kid: eight strings fill a JSON object
 * whose text, with the action and server URL, is set on the base request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetIMyRelationShipRequest extends Request<String> {

	/**
	 * The argument order is userid, schoolid, appType, kidid; since all are Strings, swapped
	 * arguments compile silently and send the wrong values.
	 */
	public GetIMyRelationShipRequest(String userid, String schoolid,
			String appType, String kidid, String relationship, String appKey,
			String timeSpan, String mobileSerialnumber) {
		super();
		setRequestAction(Apn.GET_FAMILY_RELATIONSHIP);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("kidid", kidid);
			par.put("relationship", relationship);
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
