/*
 * Relationship-list call for one kid: seven strings fill a JSON object whose text, together with
 * the action and the server URL, is set on the base request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetInviteParentsRequest extends Request<String> {

	public GetInviteParentsRequest(String userid, String kidid,
			String schoolid, String appType, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_RELATIONSHIPLIST);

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
		// A null argument leaves its key out of this text rather than sending a JSON null.
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}
}
