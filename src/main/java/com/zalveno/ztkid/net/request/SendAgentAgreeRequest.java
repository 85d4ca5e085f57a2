/*
 * Sends an answer for a pending agent application under Apn.SEND_WAITSENDAGREE, naming the entry
 * by waitsendID and the choice by isagree. Both are strings, so the server receives exactly the
 * text the caller passes.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendAgentAgreeRequest
 * @Description: 申请代理人审核请求
 *
 */
public class SendAgentAgreeRequest extends Request<String> {

	public SendAgentAgreeRequest(
			String userid, String kidid, String schoolid, 
			String appType, String waitsendID,
			String isagree, String appKey, String timeSpan,
			String mobileSerialnumber) {
		super();
		
		setRequestAction(Apn.SEND_WAITSENDAGREE);
		JSONObject par = new JSONObject();
		
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("waitsendID", waitsendID);
			// isagree is a string, so it reaches the JSON as a string value, not as a JSON
			// boolean.
			par.put("isagree", isagree);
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
