/*
 * Reports a camera view under Apn.CAMERA_LOOK_LOG: the camera's monitor id and name are sent with
 * the usual ids, app fields and device serial as one JSON object to the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendKidOnlineLookRequest
 * @Description: 在线观看
 *
 */
public class SendKidOnlineLookRequest extends Request<String> {

	public SendKidOnlineLookRequest(
			String userid, String kidid, String schoolid, 
			String appType, String camera_monitorid, String camera_name, 
			String appKey, String timeSpan, String mobileSerialnumber) {
		super();
		setRequestAction(Apn.CAMERA_LOOK_LOG);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("camera_monitorid", camera_monitorid);
			par.put("camera_name", camera_name);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception from a put is only printed, so the request is still given the fields added
		// before it.
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
