package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class EverydayRecipeRequest extends Request<String> {

    public EverydayRecipeRequest(String userid,
                                 String kidid,
                                 String schoolid,
                                 String appType ,
                                 Integer weekOrder,
                                 Integer year,
                                 String appKey,
                                 String timeSpan,
                                 String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_COOKBOOK);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            // weekOrder and year are boxed Integers written as JSON numbers, so weekOrder 12
            // becomes "weekOrder":12. A null value is dropped from the body rather than sent as
            // null, because org.json removes a key that is put with null.
            par.put("weekOrder", weekOrder);
            par.put("year", year);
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
