/*
 * Sends a new message under Apn.SEND_EMAIL with the message text, an anonymity flag and the usual
 * identifier and device fields, all serialised to JSON for the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendEmailRequest
 * @Description: 发送老师留言请求
 */
public class SendEmailRequest extends Request<String>{

	public SendEmailRequest(
			String userid, String kidid, String schoolid, String appType, String content,
			Integer isAnonymity, String appKey, String timeSpan, String mobileSerialnumber) {
		super();
		setRequestAction(Apn.SEND_EMAIL);
		
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("content", content);
			// isAnonymity is an Integer, so it is written as a JSON number: 1 gives
			// "isAnonymity":1, and a null leaves the key out.
			par.put("isAnonymity", isAnonymity);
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
