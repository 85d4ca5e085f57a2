/*
 * Sends a read receipt for one piece of content under Apn.SEND_READ, picked by contentid and
 * contenttype, with the user, kid, school, app and device fields in one JSON object.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendReadRequest
 * @Description: 回执请求
 */
public class SendReadRequest extends Request<String>{


	public SendReadRequest(
			String userid, String kidid, String schoolid, String contentid, 
			String contenttype, String appType, String appKey, String timeSpan,
			String mobileSerialnumber) {
		super();
		setRequestAction(Apn.SEND_READ);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			// contentid and contenttype together pick the item, the same pair the comment and
			// forward requests use.
			par.put("contentid", contentid);
			par.put("contenttype", contenttype);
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
