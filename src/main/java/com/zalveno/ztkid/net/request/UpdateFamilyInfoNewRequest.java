/*
 * Builds a flat JSON request of thirteen string fields describing one family member, tagged
 * Apn.MODIFY_FAMILY_INFO_NEW171205 with the session from MainActivity.SESSIONID and sent to
 * Apn.SERVERURL. Unlike UpdateFamilyInfoRequest, each changed value is a top-level key instead of
 * being placed inside a nested "update" object.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 更新家长信息接口
 */

public class UpdateFamilyInfoNewRequest extends Request<String> {
    public UpdateFamilyInfoNewRequest(String userid, String schoolid, String appType, String kidid,
                                      String relationship, String toCallName, String familyName, String photoUrl,
                                      String mobile, String IsMainContact, String appKey, String timeSpan,
                                      String mobileSerialnumber){
        setRequestAction(Apn.MODIFY_FAMILY_INFO_NEW171205);
        setSession(MainActivity.SESSIONID);
        JSONObject par = new JSONObject();
        JSONObject pardata = new JSONObject();
        try {
            par.put("userid",userid);//userid
            par.put("schoolid",schoolid);//schoolid
            par.put("appType",appType);//appType
            par.put("kidid",kidid);//kidid
            par.put("relationship",relationship);//relationshipCode
            par.put("toCallName",toCallName);//toCallName
            par.put("familyName",familyName);//familyName
            par.put("photoUrl",photoUrl);//photoUrl
            par.put("mobile",mobile);//mobile
            // IsMainContact arrives as a String, so the body carries it as JSON text exactly as
            // passed, not as a boolean, and a null value omits the key.
            par.put("IsMainContact",IsMainContact);//IsMainContact
            par.put("appKey",appKey);//appKey
            par.put("timeSpan",timeSpan);//timeSpan
            par.put("mobileSerialnumber",mobileSerialnumber);//mobileSerialnumber
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception during the puts is only printed, so whatever keys were added before it are
        // still set as the body.
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
