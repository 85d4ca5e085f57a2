/*
 * Builds the health-detail call: the constructor packs eight caller strings under fixed JSON keys
 * and hands the serialised object, with the action and shared server URL, to the base request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetHealthDetailRequest extends Request<String> {

	public GetHealthDetailRequest(String userid, String kidid, String schoolid,
			String healthId, String appType, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_HEALTHDETAILDATA);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("healthId", healthId);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			// A failed put is only printed, and construction goes on with whatever keys were added
			// before it.
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
