package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetClassDongtaiRequest extends Request<String> {

    /**
     * The signature and keys are the same as in GetGrowthDongtaiRequest; only the action set below
     * differs, so the class chosen picks the action.
     */
    public GetClassDongtaiRequest(String userid,
                                  String kidid,
                                  String appType,
                                  Integer pagenum,
                                  Integer pagesize,
                                  String appKey,
                                  String timeSpan,
                                  String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_SHOW_CLASS);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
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
