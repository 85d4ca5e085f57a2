/*
 * Builds the manual sign-in or sign-out request. The identifying strings, the status code and the
 * uploaded photo's address and id go into a JSON body for the shared server address.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 无卡考勤: signs the kid in (kqstatus "1") or out ("2") with an uploaded photo. No mobileSerialnumber is passed.
 */
public class HandSign extends Request<String> {

	public HandSign(String userid,
			String kidid,
			String schoolid,
			String appType,
			String appKey,
			String timeSpan,
			String kqstatus,
			String url,
			String fileId) {
		setRequestAction(Apn.ATTENDANCE_HANDSIGN);
		// Only this request among these attaches a session, read from MainActivity.SESSIONID at
		// the moment the request is built.
		setSession(MainActivity.SESSIONID);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("kqstatus", kqstatus);
			// The photo's address and id travel under the server's names attachmentUrl and
			// attachmentID.
			par.put("attachmentUrl", url);
			par.put("attachmentID", fileId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
