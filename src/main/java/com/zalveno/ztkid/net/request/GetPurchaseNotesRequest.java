/*
 * Builds the paged bill-list request; the constructor fills in the action, the JSON body and the
 * endpoint.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 购买记录列表 (camera service bills), paged.
 */
public class GetPurchaseNotesRequest extends Request<String> {

	public GetPurchaseNotesRequest(String userid,
			String kidid,
			String schoolid,
			String appType,
			Integer pagenum,
			Integer pagesize,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.CAMERA_PAY_BILL_LIST);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// pagenum and pagesize go out as JSON numbers, not strings; a null Integer drops its
			// key.
			par.put("pagenum", pagenum);
			par.put("pagesize", pagesize);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		// SERVERURL is read now, so a request built before SERVERURL changes keeps the old
		// address.
		setUrl(Apn.SERVERURL);
	}

}
