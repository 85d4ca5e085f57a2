package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetAgentDoneRequest extends Request<String> {

    public GetAgentDoneRequest(String userid,
                               String kidid,
                               String schoolid,
                               String appType,
                               Integer pagenum,
                               Integer pagesize,
                               String appKey,
                               String timeSpan,
                               String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_WAITSENDDONE);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            // pagenum and pagesize are passed through as given, with no bounds check here; a null
            // value is left out of the body instead of being sent.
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
