/*
 * Builds the paged homework-list request; the constructor fills in the action, the JSON body and
 * the endpoint, sending the page numbers as JSON numbers.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 每日作业列表, paged; like GetClassDongtaiRequest no schoolid is sent.
 */
public class GetSchoolHomeWorkRequest extends Request<String> {

	public GetSchoolHomeWorkRequest(String userid,
			String kidid,
			String appType,
			Integer pagenum,
			Integer pagesize,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_HOMEWORK);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("appType", appType);
			// A null pagenum or pagesize is dropped from the JSON instead of being sent as null.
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
