/*
 * Builds a device-removal call under Apn.REMOVEUSERDEVICE, putting the school, user and kid ids,
 * the device id, app fields and device serial into one JSON object sent to the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: RemoveUserDeviceRequest
 * @Description: 移除用户请求
 *
 */
public class RemoveUserDeviceRequest extends Request<String>{

	public RemoveUserDeviceRequest(
			String schoolid, String userid, String kidid, String deviceId, String appType,String appKey,String timeSpan,String mobileSerialnumber)
	{
		
		super();
		setRequestAction(Apn.REMOVEUSERDEVICE);
		
		JSONObject par = new JSONObject();
		try {
			par.put("schoolid", schoolid);
			par.put("userid", userid);
			par.put("kidid", kidid);
			// deviceId and mobileSerialnumber are sent as two separate keys, so the device named
			// here need not be the one sending the request.
			par.put("deviceId", deviceId);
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
