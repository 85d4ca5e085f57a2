/*
 * Builds the Apn.SEND_REVIEW_REQUEST call, sending only the user, kid and school ids, app fields
 * and device serial; no content or paging fields are included.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendTeacherCommentingRequest
 * @Description: 老师点评请求
 */
public class SendTeacherCommentingRequest extends Request<String>{


	public SendTeacherCommentingRequest(
			String userid, String kidid, String schoolid, 
			String appType, String appKey, String timeSpan, 
			String mobileSerialnumber) {
		
		super();
		setRequestAction(Apn.SEND_REVIEW_REQUEST);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
	    } catch (Exception e) {
	            e.printStackTrace();
	    }
        // Parameters and URL are set only after the JSON is complete; the Request base receives
        // its text, not the JSONObject itself.
        setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}
}
