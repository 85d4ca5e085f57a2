package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetAgentNowRequest extends Request<String> {

    public GetAgentNowRequest(String userid,
                              String kidid,
                              String schoolid,
                              String appType,
                              String appKey,
                              String timeSpan,
                              String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_WAITSENDTODAY);
        // Unlike GetAgentDoneRequest and GetAgentOverRequest, no pagenum or pagesize is added
        // after appType.
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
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
