package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class DeleteClassDongtaiRequest extends Request<String> {

    /**
     * All nine parameters are Strings, so a call with arguments in the wrong order still compiles;
     * contentid and contenttype sit between appType and appKey.
     */
    public DeleteClassDongtaiRequest(String userid, String kidid, String schoolid, String appType, String contentid, String contenttype, String appKey, String timeSpan, String mobileSerialnumber) {
        super();
        setRequestAction(Apn.DEL_SHOW);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            par.put("contentid", contentid);
            par.put("contenttype", contenttype);
            par.put("appKey", appKey);
            par.put("timeSpan", timeSpan);
            par.put("mobileSerialnumber", mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
