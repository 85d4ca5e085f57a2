package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class DeleteKidWorksRequest extends Request<String> {

    /**
     * The parameter list and JSON keys match DeleteClassDongtaiRequest exactly, so only the action
     * constant set below tells the two requests apart; picking the class picks the action.
     */
    public DeleteKidWorksRequest(String userid,
                           String kidid,
                          String schoolid,
                          String appType,
                          String contentid,
                          String contenttype,
                          String appKey,
                         String timeSpan,
                           String mobileSerialnumber) {
        super();
        setRequestAction(Apn.DEL_KIDART);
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
