/*
 * Asks the server for the QR code under the literal action name "getQrCode" rather than an Apn
 * constant, and attaches the session held in MainActivity.SESSIONID. Six identifier strings form
 * the JSON parameters.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: MyCodeRequest
 * @Description: 我的二维码请求
 *
 */
public class MyCodeRequest extends Request<String>{

	public MyCodeRequest(String appType, String appKey, String timeSpan,
			String userid, String schoolid, String kidid) {
		super();
		setRequestAction("getQrCode");
		// MainActivity.SESSIONID is read once, here, when the request is built.
		setSession(MainActivity.SESSIONID);

		JSONObject par = new JSONObject();
		try {
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("kidid", kidid);
			par.put("userid", userid);
			par.put("schoolid", schoolid);

		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);

	}
}
