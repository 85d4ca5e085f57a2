/*
 * Builds a request of eight string fields, including userType, tagged Apn.SHARE_URL and sent to
 * Apn.SERVERURL. Unlike the sharing requests that take attachments, it sets no session.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 获取官方网址链接
 */

public class ShareOfficialWebRequest extends Request<String> {
    public ShareOfficialWebRequest(String userid, String kidid, String userType, String schoolid, String appType,
                                 String appKey, String timeSpan, String mobileSerialnumber) {
        setRequestAction(Apn.SHARE_URL);
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("userType",userType);
            par.put("schoolid",schoolid);
            par.put("appType",appType);
            par.put("appKey",appKey);
            par.put("timeSpan",timeSpan);
            par.put("mobileSerialnumber",mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is the JSON text serialized after all the puts, and a null argument simply
        // leaves its key out.
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
