package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class DeleteHealthRequest extends Request<String> {

    public DeleteHealthRequest(String userid,
                               String kidid,
                               String schoolid,
                               String appType,
                               String attendanceID,
                               String appKey,
                               String timeSpan,
                               String mobileSerialnumber) {
        super();
        setRequestAction(Apn.DEL_HEALTHDATA);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            // The key text is what goes on the wire: renaming the parameter changes nothing in the
            // body, while editing the string changes the field the server receives.
            par.put("attendanceID", attendanceID);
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
