/*
 * Builds a paged health-list call: caller ids, paging numbers and client fields go into one JSON
 * object whose text becomes the parameters, sent under the health-data action to the shared server
 * URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetHealthRequest extends Request<String> {

	public GetHealthRequest(String userid, String kidid, String schoolid,
			Integer pagenum, Integer pagesize, String appType, String appKey,
			String timeSpan, String mobileSerialnumber) {
		setRequestAction(Apn.GET_HEALTHDATA);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			// Integer arguments stay numbers in the JSON; a null one is not unboxed but goes to
			// put(String, Object), which drops the key instead of sending null.
			par.put("pagesize", pagesize);
			par.put("pagenum", pagenum);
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
