/*
 * Builds a request whose identity fields sit at the top level while the caller's changes go into a
 * nested "update" object. It is tagged Apn.MODIFY_FAMILY_INFO with the session from
 * MainActivity.SESSIONID and sent to Apn.SERVERURL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 更新家长信息接口
 */

public class UpdateFamilyInfoRequest extends Request<String> {
    public UpdateFamilyInfoRequest(String userid,String kidid,String schoolid,String appType,String appKey,
                                   String timeSpan,Map<String,String> data,String mobileSerialnumber){
        setRequestAction(Apn.MODIFY_FAMILY_INFO);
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
            // Every entry of data is copied into update under its own key. An empty map sends
            // "update": {} and an entry with a null value is left out, while a null map throws;
            // the catch logs it, and update and mobileSerialnumber are missing.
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
