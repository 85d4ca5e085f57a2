/*
 * Camera-pay-bill add-family call: ids, the billID string and client fields fill a JSON object
 * whose text goes with that action to the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetPurchaseAddFamilyRequest extends Request<String> {

	public GetPurchaseAddFamilyRequest(String userid, String kidid,
			String schoolid, String appType, String billID, String appKey,
			String timeSpan, String mobileSerialnumber) {
		setRequestAction(Apn.CAMERA_PAY_BILL_ADD_FAMILY_TO);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// billID is passed through unchanged, and its key keeps this exact casing, unlike the
			// lower-case id keys.
			par.put("billID", billID);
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
