package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetGroupMembersRequest extends Request<String> {

    /**
     * groupId sits between appType and kidid, on the same line as appType; every parameter is a
     * String, so callers must match this order exactly.
     */
    public GetGroupMembersRequest(String userid,
                                    String schoolid,
                                    String appType,String groupId,
                                  String kidid,
                                  String appKey,
                                  String timeSpan,
                                  String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_GROUP_MEMBERS);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            par.put("groupId", groupId);
            par.put("kidid", kidid);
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
