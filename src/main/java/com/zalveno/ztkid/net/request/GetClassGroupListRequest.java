package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetClassGroupListRequest extends Request<String> {

    /**
     * The order here is userid, schoolid, kidid, which differs from the userid, kidid, schoolid
     * order used by many sibling requests; all are Strings, so a swap still compiles.
     */
    public GetClassGroupListRequest(String userid,
                                    String schoolid,
                                    String kidid,
                                    String appType,
                                    String appKey,
                                    String timeSpan,
                                    String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_GROUP_LIST);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("schoolid", schoolid);
            par.put("kidid", kidid);
            par.put("appType", appType);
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
