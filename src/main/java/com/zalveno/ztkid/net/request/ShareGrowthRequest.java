/*
 * Builds a JSON request carrying text plus a list of attachments, tagged Apn.SEND_SHOW_MY with the
 * session id read from MainActivity.SESSIONID when the object is built. Each map in the list is
 * flattened to an object of three keys under "data", and the serialized body and Apn.SERVERURL are
 * set last.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的页面分享
 */

public class ShareGrowthRequest extends Request<String> {
    public ShareGrowthRequest(String userid, String kidid, String appType, String toWhereType,
                              String content, String appKey, String timeSpan, List<Map> map,
                              String mobileSerialnumber){
        setRequestAction(Apn.SEND_SHOW_MY);
        // The static session value is read once here, so a later change to MainActivity.SESSIONID
        // is not seen by this call.
        setSession(MainActivity.SESSIONID);
        JSONObject par = new JSONObject();
        JSONArray array;
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("appType",appType);
            par.put("toWhereType",toWhereType);
            par.put("content",content);
            par.put("appKey",appKey);
            par.put("timeSpan",timeSpan);
            array = new JSONArray();
            // Only sType, attachmentID and attachmentUrl are copied from each map, and any other
            // keys are dropped. An empty list gives "data": [], while a null list throws; the
            // catch logs it, and the body goes out without "data" or "mobileSerialnumber".
            for (int i = 0; i < map.size(); i++) {
                JSONObject temp = new JSONObject();
                temp.put("sType", map.get(i).get("sType"));
                temp.put("attachmentID", map.get(i).get("attachmentID"));
                temp.put("attachmentUrl", map.get(i).get("attachmentUrl"));
                array.put(temp);
            }
            par.put("data",array);
            par.put("mobileSerialnumber",mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
