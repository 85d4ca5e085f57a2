/*
 * Sends a reply under Apn.SEND_EMAIL_REPLY; the reply text goes in content and parentID is passed
 * as its own key, next to the usual identifiers and device fields.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendEmailReplyRequest
 * @Description: 发送老师回复请求
 */
public class SendEmailReplyRequest extends Request<String>{
    public SendEmailReplyRequest(
    		String userid, String kidid, String schoolid, 
    		String appType, String parentID, String content, 
    		String appKey, String timeSpan, String mobileSerialnumber) {
		
		super();
		setRequestAction(Apn.SEND_EMAIL_REPLY);
		
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			// The JSON encoder escapes quotes and line breaks, so free text typed by a user still
			// yields valid JSON.
			par.put("content", content);
			par.put("parentID", parentID);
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
