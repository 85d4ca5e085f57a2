/*
 * Builds the request for one item's detail; the item is named by the pair contentid and
 * contenttype, so both must come from the same list entry.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * Detail of one news, notice, homework or kid work (contentid = ContentID, contenttype = FromWhereID).
 */
public class GetSchoolNewsDetailRequest extends Request<String> {

	public GetSchoolNewsDetailRequest(String userid,
			String kidid,
			String schoolid,
			String appType,
			String contentid,
			String contenttype,
			String posterType,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_CONTENT_DETAIL);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("contentid", contentid);
			par.put("contenttype", contenttype);
			// posterType is passed through as given; a null value drops the key from the JSON.
			par.put("posterType", posterType);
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
