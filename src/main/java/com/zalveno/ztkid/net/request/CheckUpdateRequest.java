package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class CheckUpdateRequest extends Request<String> {

    public CheckUpdateRequest(String userid,String kidid,String schoolid,String appType,String appKey,String timeSpan,int version,String mobileSerialnumber) {
        super();
        setRequestAction(Apn.CHECK_UPDATE);
        setSession(MainActivity.SESSIONID);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            par.put("appKey", appKey);
            par.put("timeSpan", timeSpan);
            // version is an int, so it is written as a JSON number rather than as a quoted string
            // like the other fields.
            par.put("version", version);
            par.put("mobileSerialnumber", mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
