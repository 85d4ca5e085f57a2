/*
 * Builds a request whose body is a JSON object of eight string fields, including the free-text
 * content. The request is tagged with the Apn.SEND_TOLD action and aimed at Apn.SERVERURL, and
 * each value is passed through unchanged.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 家长给老师留言
 */

public class SendTeacherToldRequest extends Request<String> {
    public SendTeacherToldRequest(String userid,String kidid,String schoolid,String appType,
    String content,String appKey,String timeSpan,String mobileSerialnumber){
        setRequestAction(Apn.SEND_TOLD);
        // With org.json, putting a null value removes that key instead of writing null, so a null
        // argument leaves its field out of the body.
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("schoolid",schoolid);
            par.put("content",content);
            par.put("appType",appType);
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
