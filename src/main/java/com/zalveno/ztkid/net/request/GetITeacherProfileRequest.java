/*
 * Teacher-info call: a teacher id plus the caller's user, school and client fields go into a JSON
 * object whose text becomes the parameters for the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetITeacherProfileRequest extends Request<String> {

	public GetITeacherProfileRequest(String userid, String schoolid,
			String appType, String teacherid, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_TEACHERINFO);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// Unlike the kid-centred requests, no kidid is sent; the teacher is chosen only by
			// teacherid.
			par.put("teacherid", teacherid);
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
