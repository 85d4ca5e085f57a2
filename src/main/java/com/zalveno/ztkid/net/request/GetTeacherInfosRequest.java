/*
 * Builds the teacher-list request for the kid's class. Seven identifying strings become keys of
 * one JSON object whose text is the body, sent to the shared server address under the teacher-list
 * action.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 教师列表 of the kid's class.
 */
public class GetTeacherInfosRequest extends Request<String> {

	public GetTeacherInfosRequest(String userid,
			String kidid,
			String schoolid,
			String appType,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_TEACHERLIST);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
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
