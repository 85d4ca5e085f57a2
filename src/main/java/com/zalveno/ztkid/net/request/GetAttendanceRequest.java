package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetAttendanceRequest extends Request<String> {

    public GetAttendanceRequest(String userid,
                          String kidid,
                          String schoolid,
                           String appType,
                           String date,
                           String appKey,
                           String timeSpan,
                          String mobileSerialnumber
            ) {
        super();
        setRequestAction(Apn.GET_ATTENDANCE);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            // The date goes out as whatever string the caller built; no format is checked or
            // applied here, so the caller must produce the form the server expects.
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
