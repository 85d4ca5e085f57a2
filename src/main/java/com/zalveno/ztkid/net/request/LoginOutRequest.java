/*
 * Builds the logout call: the action is set first, then all seven string arguments go into one
 * JSON object whose text becomes the request parameters, posted to the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: LoginOutRequest
 * @Description: 注销服务请求
 */
public class LoginOutRequest extends Request<String> {

	public LoginOutRequest(String schoolid, String userid, String kidid,
			String appType, String appKey, String timeSpan,
			String mobileSerialnumber) {
		super();
		setRequestAction(Apn.LOGOUT);
		
		JSONObject par = new JSONObject();
		try {
			// A null argument leaves its key out, because JSONObject.put drops a mapping whose
			// value is null.
			par.put("schoolid", schoolid);
			par.put("userid", userid);
			par.put("kidid", kidid);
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
