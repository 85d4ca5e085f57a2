/*
 * Builds the password-reset call from the mobile number, new password, app fields and device
 * serial. Unlike most requests here it carries no user, kid or school id; the mobile field is the
 * only account identifier sent.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: RePasswordRequest
 * @Description: 重置密码请求
 */
public class RePasswordRequest extends Request<String> {

	public RePasswordRequest(String mobile,String password,String appKey,
			 String timeSpan,String appType,
					String mobileSerialnumber) {
		super();
		setRequestAction(Apn.RESET_PASSWORD);
		
		JSONObject par = new JSONObject();
		 try {
		            par.put("mobile", mobile);
		            // The password string is put into the JSON as given, with no hashing or
		            // encoding done here.
		            par.put("password", password);
		            par.put("appKey", appKey);
		            par.put("timeSpan", timeSpan);
		            par.put("appType", appType);
		            par.put("mobileSerialnumber", mobileSerialnumber);
		    } catch (Exception e) {
		            e.printStackTrace();
		    }
		    setParms(par.toString());
		    setUrl(Apn.SERVERURL);
	}
}
