/*
 * Requests the school page under the Apn.GET_SCHOOL_PAGE action; the user, kid and school ids, app
 * fields and device serial are put into a JSON object whose text becomes the parameters for the
 * shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: OfficialWebRequest
 * @Description: 官方网页请求
 */
public class OfficialWebRequest extends Request<String>{

	public OfficialWebRequest(
			String userid, String kidid, String schoolid, String appType, String appKey, String timeSpan,String mobileSerialnumber) {
		
		super();
		setRequestAction(Apn.GET_SCHOOL_PAGE);
		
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
        // Reached even when a put failed, so the request is still built with whatever fields were
        // added before the failure.
        setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}
}
