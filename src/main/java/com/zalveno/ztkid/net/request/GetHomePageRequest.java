/*
 * Home-page call: once the base constructor has run, ids, client fields, the phone number and the
 * device serial go into one JSON object whose text, with the action and server URL, is set on the
 * request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetHomePageRequest extends Request<String> {

	/**
	 * The positional order here is userid, schoolid, kidid, unlike several sibling requests; all
	 * are Strings, so a swap still compiles and sends wrong values.
	 */
	public GetHomePageRequest(String userid, String schoolid, String kidid,
			String appType, String appKey, String timeSpan, String mobile,
			String mobileSerialnumber) {
		super();
		setRequestAction(Apn.GET_HOMEPAGE);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("kidid", kidid);
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobile", mobile);
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
