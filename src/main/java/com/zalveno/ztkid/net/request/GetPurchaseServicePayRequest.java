package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Creates a camera service bill for the chosen plan, package, pay account and family members.
 */
public class GetPurchaseServicePayRequest extends Request<String> {

	public GetPurchaseServicePayRequest(String userid,
			String kidid,
			String schoolid,
			String appType,
			Integer purchaseType,
			String preceptID,
			String comboID,
			String accountID,
			List<String> userList,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.CAMERA_PAY_BILL_CREATE);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("purchaseType", purchaseType);
			par.put("preceptID", preceptID);
			par.put("comboID", comboID);
			par.put("accountID", accountID);
			// The ids go out as a JSON array; a null list leaves the key out.
			par.put("userList", userList == null ? null : new JSONArray(userList));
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
