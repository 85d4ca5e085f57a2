/*
 * Builds a request of nine string fields tagged Apn.GET_EMAIL_DETAIL and sent to Apn.SERVERURL
 * with no session. It selects one item by contentid and posterType.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 查看邮件详情
 */

public class getEmailDetailRequest extends Request<String> {
    public getEmailDetailRequest(String userid, String kidid, String schoolid, String appType,
                                 String contentid, String posterType, String appKey, String timeSpan,
                                 String mobileSerialnumber){
        setRequestAction(Apn.GET_EMAIL_DETAIL);
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("schoolid",schoolid);
            par.put("contentid",contentid);
            par.put("posterType",posterType);
            par.put("appType",appType);
            par.put("appKey",appKey);
            par.put("timeSpan",timeSpan);
            par.put("mobileSerialnumber",mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception while filling par is only logged, so the body set here may lack the keys
        // after the failing put.
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
