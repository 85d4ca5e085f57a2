/*
 * Builds a request of nine fields tagged Apn.GET_STUDENTBOOK and sent to Apn.SERVERURL, selecting
 * by weekOrder and year, both written as JSON numbers.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 获取教案
 */

public class WorkPlanRequest extends Request<String>{
    public WorkPlanRequest(String userid, String schoolid, String kidid, String appType, Integer weekOrder,
                                 Integer year, String appKey, String timeSpan, String mobileSerialnumber){
        setRequestAction(Apn.GET_STUDENTBOOK);
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("schoolid",schoolid);
            par.put("kidid",kidid);
            par.put("appType",appType);
            // No range check happens here: a weekOrder of 12 puts "weekOrder":12 in the body, and
            // a null for either value drops its key.
            par.put("weekOrder",weekOrder);
            par.put("year",year);
            par.put("appKey",appKey);
            par.put("timeSpan",timeSpan);
            par.put("mobileSerialnumber",mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
