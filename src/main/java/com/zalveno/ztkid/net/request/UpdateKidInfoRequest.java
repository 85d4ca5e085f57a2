/*
 * Uses the same nested shape as UpdateFamilyInfoRequest, with identity fields at the top level and
 * the caller's key–value changes under "update". It is tagged Apn.MODIFY_KID_INFO, with the
 * session from MainActivity.SESSIONID and the URL Apn.SERVERURL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 更新Kid信息接口
 */

public class UpdateKidInfoRequest extends Request<String> {
    public UpdateKidInfoRequest(String userid, String kidid,String schoolid, String appType, String appKey,
                                String timeSpan, Map<String,String> data, String mobileSerialnumber){
        setRequestAction(Apn.MODIFY_KID_INFO);
        setSession(MainActivity.SESSIONID);
        JSONObject par = new JSONObject();
        JSONObject pardata = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("schoolid",schoolid);
            par.put("appType",appType);
            par.put("appKey",appKey);
            par.put("timeSpan",timeSpan);
            // For data {a: "1"}, the body gains "update": {"a": "1"}. Keys are not checked here,
            // so any key the caller supplies is sent, and null values are dropped.
            for (String key : data.keySet()) {
                pardata.put(key, data.get(key));
            }
            par.put("update",pardata);
            par.put("mobileSerialnumber",mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
