/*
 * Builds the request for the kid's camera service plan; the constructor fills in the action, the
 * JSON body and the endpoint.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 宝宝在线购买方案: the camera service plan, prices and family members of the kid.
 */
public class GetPurchaseServiceRequest extends Request<String> {

	/**
	 * schoolid comes before kidid here, the reverse of the bill requests; all of them are Strings,
	 * so a swapped call still compiles.
	 */
	public GetPurchaseServiceRequest(String userid,
			String schoolid,
			String kidid,
			String appType,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.CAMERA_PAY_PRECEPT);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("kidid", kidid);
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
