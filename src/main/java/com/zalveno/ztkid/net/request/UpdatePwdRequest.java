/*
 * Builds a request carrying the current and the new password together with the usual identity
 * fields. It is tagged Apn.UPDATE_PWD and sent to Apn.SERVERURL without setting a session.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 修改密码接口
 */

public class UpdatePwdRequest extends Request<String> {
    public UpdatePwdRequest(String userid,String kidid, String schoolid,String appType,String password,String newpassword,
                                   String appKey,String timeSpan,String mobileSerialnumber){
        setRequestAction(Apn.UPDATE_PWD);
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("schoolid",schoolid);
            // Both passwords are placed in the JSON exactly as received, and this constructor
            // neither compares nor checks them.
            par.put("password",password);
            par.put("newpassword",newpassword);
            par.put("appType",appType);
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
