/*
 * Builds a request body of eight string fields that points to an existing item by contentid
 * instead of carrying new text. It is tagged Apn.SEND_TOLD_REMIND and sent to Apn.SERVERURL, and
 * it differs from SendTeacherToldRequest only in that field and the action.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 给老师加留言
 */

public class SendTeacherToldTipRequest extends Request<String> {
    public SendTeacherToldTipRequest(String userid, String kidid, String schoolid, String appType,
    String contentid, String appKey, String timeSpan, String mobileSerialnumber){
        setRequestAction(Apn.SEND_TOLD_REMIND);
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("schoolid",schoolid);
            par.put("contentid",contentid);
            par.put("appType",appType);
            par.put("appKey",appKey);
            par.put("timeSpan",timeSpan);
            par.put("mobileSerialnumber",mobileSerialnumber);
        } catch (Exception e) {
            // A failed put is only logged, so the body built so far is still serialized below;
            // later keys are missing, but the constructor does not fail.
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
