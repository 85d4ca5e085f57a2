/*
 * Submits a leave request for a kid under Apn.SEND_LEAVE. Date, leave type, doctor-visit flag,
 * symptom, reason and the begin and end times are strings passed through unchanged, so their
 * formats are whatever the caller supplies and nothing here checks that beginTime precedes
 * endTime.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendLeaveRequest
 * @Description: 发送请假请求
 */
public class SendLeaveRequest extends Request<String>{

	public SendLeaveRequest(
			String userid, String kidid, String schoolid, String appType, String date, 
			String leaveType, String isseedoctor, String leaveSymptom,
			String leaveReason, String beginTime, String endTime, 
			String appKey, String timeSpan,String mobileSerialnumber) 
	{
		super();
		setRequestAction(Apn.SEND_LEAVE);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("date", date);
			par.put("leaveType", leaveType);
			// isseedoctor is sent as a string value, not a JSON boolean.
			par.put("isseedoctor", isseedoctor);
			par.put("leaveSymptom", leaveSymptom);
			par.put("leaveReason", leaveReason);
			par.put("beginTime", beginTime);
			par.put("endTime", endTime);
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
