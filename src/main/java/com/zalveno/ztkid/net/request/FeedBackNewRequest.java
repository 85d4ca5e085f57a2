package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackNewRequest extends Request<String> {

    public FeedBackNewRequest(String userid,
                              String schoolid,
                              String kidid,
                              String appType,
                              String content,
                              List<Map> uploadImageWraps,
                              Integer isAnonymous,
                              Integer type,
                              String appKey,
                              String timeSpan
            , String mobileSerialnumber) {
        super();
        setRequestAction(Apn.SEND_FEEDBACK_NEW180308);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("schoolid", schoolid);
            par.put("kidid", kidid);
            par.put("content", content);

            JSONArray array = new JSONArray();
            // Each map contributes only fileType, attachmentID and attachmentUrl, and any other
            // keys are ignored; a missing key gives null, which org.json drops from that entry. An
            // empty list yields "data":[]. A null list throws at size(), the catch swallows it,
            // and the body keeps only userid, schoolid, kidid and content.
            for (int i = 0; i < uploadImageWraps.size(); i++) {
                JSONObject temp = new JSONObject();
                temp.put("fileType", uploadImageWraps.get(i).get("fileType"));
                temp.put("attachmentID", uploadImageWraps.get(i).get("attachmentID"));
                temp.put("attachmentUrl", uploadImageWraps.get(i).get("attachmentUrl"));
                array.put(temp);
            }
            par.put("data", array);

            // The key is "isAnonymity" while the parameter is isAnonymous; the body uses the key
            // string, not the parameter name.
            par.put("isAnonymity", isAnonymous);
            par.put("type", type);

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
