/*
 * Message-code call for adding a device: it takes no user or school id, only the phone number,
 * phone type, client fields and serial, packed into JSON text for the server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetMsgCodeAddDeviceRequest extends Request<String> {

	public GetMsgCodeAddDeviceRequest(String mobile, String appType,
			String mobileType, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GETMSGCODEADDDEVICE);
		JSONObject par = new JSONObject();
		try {
			par.put("mobile", mobile);
			par.put("appType", appType);
			par.put("mobileType", mobileType);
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
