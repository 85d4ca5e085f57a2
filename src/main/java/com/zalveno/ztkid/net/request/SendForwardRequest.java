/*
 * Forwards a piece of content under Apn.SEND_FORWARD; only contentid and contenttype say what is
 * forwarded, with no text or recipient fields, beside the user, school, kid, app and device
 * fields.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendForwardRequest
 * @Description: 发送转发内容请求
 */
public class SendForwardRequest extends Request<String>{


	public SendForwardRequest(
			String userid, String schoolid, String kidid, String appType, 
			String contentid, String contenttype, String appKey, String timeSpan,String mobileSerialnumber) {
		super();
		setRequestAction(Apn.SEND_FORWARD);
		
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("kidid", kidid);
			par.put("appType", appType);
			par.put("contentid", contentid);
			par.put("contenttype", contenttype);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
	    } catch (Exception e) {
	            e.printStackTrace();
	    }
        // The JSON text is built once here, so later changes to the caller's values do not reach
        // the request.
        setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}
}
