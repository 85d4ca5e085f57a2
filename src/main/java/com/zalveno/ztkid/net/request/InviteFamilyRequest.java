/*
 * Builds the invite-family request. The new member's name, phone, form of address, relationship
 * and main-contact flag join the identifying strings in a JSON body sent to the shared server
 * address.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 邀请家人: adds a family member to the kid; relationship is the relationship id, isMainContact 0/1.
 */
public class InviteFamilyRequest extends Request<String> {

	public InviteFamilyRequest(String userid,
			String kidid,
			String schoolid,
			String appType,
			String parentName,
			String parentTel,
			String kidCallParent,
			String relationship,
			Integer isMainContact,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.INVITE_FAMILY);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// Here the keys differ from the parameter names: the name goes under familyName, the
			// phone under mobile, and the kid's form of address under toCallName.
			par.put("familyName", parentName);
			par.put("mobile", parentTel);
			par.put("toCallName", kidCallParent);
			par.put("relationship", relationship);
			// This key alone starts with a capital letter.
			par.put("IsMainContact", isMainContact);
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
