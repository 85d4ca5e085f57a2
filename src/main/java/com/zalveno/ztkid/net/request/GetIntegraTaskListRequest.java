/*
 * Integral-task-list call: user, kid and school ids with client fields are put into a JSON object,
 * and its text, the action and the server URL are set on the base request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetIntegraTaskListRequest extends Request<String> {

	public GetIntegraTaskListRequest(String userid, String kidid,
			String schoolid, String appType, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_INTEGRAL_TASK_LIST);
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
