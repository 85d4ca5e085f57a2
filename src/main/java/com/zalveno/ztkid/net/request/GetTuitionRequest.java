/*
 * Builds one page of the charge-plan request. The charge type and status codes, the page values
 * and the identifying strings become keys of a JSON object whose text is the body, sent to the
 * shared server address.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 学费账单 (charge plans), paged: chargeType 1 fees, 2 refunds, 3 both; chargeStatus 1 history, 2 unpaid.
 */
public class GetTuitionRequest extends Request<String> {

	public GetTuitionRequest(String userid,
			String kidid,
			String schoolid,
			String appType,
			Integer chargeType,
			Integer chargeStatus,
			Integer pagenum,
			Integer pagesize,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_CHARGEPLAN);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// Codes outside those listed above are passed through unchecked, and a null one leaves
			// its key out.
			par.put("chargeType", chargeType);
			par.put("chargeStatus", chargeStatus);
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
