/*
 * Paged, filtered integral-detail call: ids, integral type, date and paging numbers go under fixed
 * JSON keys, and the serialised object is sent with that action to the server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetIntegralDetailRequest extends Request<String> {

	public GetIntegralDetailRequest(String userid, String kidid,
			String schoolid, String appType, String integralType, String date,
			Integer pagenum, Integer pagesize, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_INTEGRAL_DETAIL);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("integralType", integralType);
			par.put("date", date);
			// pagenum and pagesize are Integers, so they are written as JSON numbers; a null one
			// is not unboxed but removes its key from the object.
			par.put("pagenum", pagenum);
			par.put("pagesize", pagesize);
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
