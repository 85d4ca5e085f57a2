/*
 * Sends the add-family step for a camera purchase bill under Apn.CAMERA_PAY_BILL_ADD_FAMILY_DO;
 * billID and content go in alongside the identifiers, app fields and device serial, serialised to
 * JSON for the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendPurchaseAddFamilyRequest
 * @Description: 添加家庭监控请求
 *
 */
public class SendPurchaseAddFamilyRequest extends Request<String> {

	public SendPurchaseAddFamilyRequest(
			String userid, String kidid, String schoolid, String appType, 
			String billID, String content, String appKey, String timeSpan,
			String mobileSerialnumber) {
		super();
		setRequestAction(Apn.CAMERA_PAY_BILL_ADD_FAMILY_DO);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("billID", billID);
			par.put("content", content);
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
