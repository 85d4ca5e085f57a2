/*
 * Builds a request of nine fields tagged Apn.UPDATE_SHOWMY_COVER and sent to Apn.SERVERURL without
 * a session. It names an image both by the numeric headviewid and by headviewurl.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 上传我的页面的背景照片
 */

public class UpdateShowmyCoverRequest extends Request<String> {
    public UpdateShowmyCoverRequest(String userid,String kidid, String schoolid,String appType,Integer headviewid,
                                    String headviewurl,String appKey,String timeSpan,String mobileSerialnumber){
        setRequestAction(Apn.UPDATE_SHOWMY_COVER);
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("schoolid",schoolid);
            par.put("appType",appType);
            // headviewid goes in as a JSON number, and a null Integer removes the key, leaving a
            // body that carries only headviewurl for the image.
            par.put("headviewid",headviewid);
            par.put("headviewurl",headviewurl);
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
