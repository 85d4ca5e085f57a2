/*
 * Month-report call: ids, client fields and a year and month pair go under fixed JSON keys, and
 * the serialised object is sent with that action to the server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetMonthReportRequest extends Request<String> {

	public GetMonthReportRequest(String userid, String kidid, String schoolid,
			Integer year, Integer month, String appType, String appKey,
			String timeSpan, String mobileSerialnumber) {
		setRequestAction(Apn.GET_MONTHREPORT);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			// year and month are Integers, so a month of 3 is sent as the number 3, not "03";
			// nothing here checks the range.
			par.put("year", year);
			par.put("month", month);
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
