/*
 * Builds the repay request for one bill; its fields match the bill-detail request, so only the act
 * field tells the two apart on the wire.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * Pays an unpaid camera service bill again; the answer carries the Alipay order info.
 */
public class GetPurchaseNotesPayRequest extends Request<String> {

	public GetPurchaseNotesPayRequest(String userid,
			String kidid,
			String schoolid,
			String appType,
			String billID,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.CAMERA_PAY_BILL_REPAY);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("billID", billID);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The JSON is serialised only after every put, so each given field is in the text; a null
		// argument is dropped rather than sent as null.
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
