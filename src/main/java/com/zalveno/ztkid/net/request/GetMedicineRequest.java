/*
 * Drug call for one kid on one date: ids, client fields and the date string fill a JSON object
 * whose text, with the action and server URL, is set on the base request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetMedicineRequest extends Request<String> {

	public GetMedicineRequest(String userid, String kidid, String schoolid,
			String appType, String date, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_DRUG);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// The date goes out exactly as given; no format is checked or applied here.
			par.put("date", date);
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
