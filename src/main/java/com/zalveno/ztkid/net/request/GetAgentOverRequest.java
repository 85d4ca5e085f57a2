package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetAgentOverRequest extends Request<String> {

    /**
     * The parameters and keys match GetAgentDoneRequest exactly; the two differ only in the action
     * constant, so the class chosen decides which action the server receives.
     */
    public GetAgentOverRequest(String userid,
                               String kidid,
                               String schoolid,
                               String appType,
                               Integer pagenum,
                               Integer pagesize,
                               String appKey,
                               String timeSpan,
                               String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_WAITSENDOVERDUE);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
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
