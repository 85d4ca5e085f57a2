package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetGrowthDongtaiRequest extends Request<String> {

    public GetGrowthDongtaiRequest(String userid,
                               String kidid,
                               String appType,
                               Integer pagenum,
                               Integer pagesize,
                               String appKey,
                               String timeSpan,
                               String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_SHOW_MY);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("appType", appType);
            // The Integer page values go in as JSON numbers: pagenum 2 and pagesize 20 give
            // "pagenum":2,"pagesize":20. A null value leaves that key out.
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
