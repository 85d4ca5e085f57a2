/*
 * Builds a request of ten string fields tagged Apn.SEND_ZAN and sent to Apn.SERVERURL. It
 * identifies the target by contentid and contenttype and carries isZan.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 点赞
 */

public class ZanRequest extends Request<String> {
    public ZanRequest(String userid, String kidid, String schoolid, String appType, String contentid,
                      String contenttype, String isZan, String appKey,String timeSpan, String mobileSerialnumber){
        setRequestAction(Apn.SEND_ZAN);
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("schoolid",schoolid);
            par.put("appType",appType);
            par.put("contentid",contentid);
            par.put("contenttype",contenttype);
            // isZan is a String, so it travels as JSON text such as "1" rather than as a boolean
            // or a number, and null omits it.
            par.put("isZan",isZan);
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
