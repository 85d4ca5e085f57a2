/*
 * Binds an attendance card under Apn.ATTENDANCE_BINDCARD: cardno is sent with the user, kid and
 * school ids, app fields and device serial as JSON parameters for the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendSignCardBindRequest
 * @Description: 发送考勤卡请求
 * 
 */
public class SendSignCardBindRequest extends Request<String> {

	public SendSignCardBindRequest(String userid, String kidid,
			String schoolid, String cardno, String appType, String appKey,
			String timeSpan, String mobileSerialnumber) {
		super();
		setRequestAction(Apn.ATTENDANCE_BINDCARD);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			// cardno is a string, so leading zeros in a card number are kept in the JSON.
			par.put("cardno", cardno);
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
