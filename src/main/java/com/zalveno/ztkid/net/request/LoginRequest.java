/*
 * Builds the login call from credentials, app identifiers and device details; the JSON text of
 * these nine fields becomes the parameters and the target is the shared server URL. No session is
 * set on this request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: LoginRequest
 * @Description: 登录请求
 */
public class LoginRequest extends Request<String> {

	public LoginRequest(String username, String password, String appType,
			String appKey, String timeSpan, String version, String mobileInfo,
			String mobileSerialnumber, String addDevice) {
		
		super();
		setRequestAction(Apn.LOGINACTION);
		
		JSONObject par = new JSONObject();
		try {
			par.put("username", username);
			par.put("password", password);
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("version", version);
			par.put("mobileInfo", mobileInfo);
			par.put("mobileSerialnumber", mobileSerialnumber);
			par.put("addDevice", addDevice);
	    } catch (Exception e) {
	            e.printStackTrace();
	    }
	    // toString takes a snapshot, so every put must come before this call; if a put threw, the
	    // fields added before it are still sent.
	    setParms(par.toString());
	    setUrl(Apn.SERVERURL);
	}
}
