/*
 * Uploads one health reading for a kid under Apn.SEND_HEALTHDATA: weight, height and temperature
 * are taken as strings and placed in the JSON beside the identifiers, app fields and device
 * serial.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendHealthRequest
 * @Description: 发送健康请求
 */
public class SendHealthRequest extends Request<String>{

	public SendHealthRequest(
			String userid, String kidid, String schoolid, String appType,
			String weight, String height, String temperature, String appKey, String timeSpan,
			String mobileSerialnumber) {
		super();
		setRequestAction(Apn.SEND_HEALTHDATA);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			// The measurements stay strings, so "36.5" is sent as the text "36.5", not a JSON
			// number; no units or ranges are checked here.
			par.put("weight", weight);
			par.put("height", height);
			par.put("temperature", temperature);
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
