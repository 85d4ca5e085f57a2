/*
 * Registers account and family handlers in the shared action map; each reads request fields from a
 * JsonObject, reads or changes Store collections (families, links, smscodes, sessions and others)
 * and answers with the ok or fail envelope. Login checks the password and the device list. It
 * admits an unknown device only when addDevice is "1" and a device code from the last 30 minutes
 * is used up, then records currentDevice, which checkLoggedInElsewhere compares with
 * mobileSerialnumber. SMS codes are kept per purpose and number by issueCode, returned in the
 * response itself and consumed once by useCode.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Stand-in school server actions for accounts and families: login with device check, SMS codes,
 * passwords and phone numbers, devices, kid list, home page, profiles, relations, invitations,
 * teachers and chat groups.
 */
final class Account extends Base {

	Account(Store st, Map<String, Action> m) {
		super(st, m);
		on("LOGINACTION", this::login);
		on("LOGOUT", this::logout);
		on("CHECK_UPDATE", this::checkUpdate);
		on("GET_HOMEPAGE", this::homePage);
		on("GAIN_SMS_CODE", this::resetCode);
		on("RESET_PASSWORD", this::resetPassword);
		on("UPDATE_PWD", this::updatePassword);
		on("GET_SMS_NEWPHONECODE", d -> changeMobile(d, false));
		on("CHANGE_MOBILE", d -> changeMobile(d, true));
		on("GETMSGCODEADDDEVICE", this::deviceCode);
		on("GETUSERDEVICELIST", this::devices);
		on("REMOVEUSERDEVICE", this::removeDevice);
		on("getQrCode", this::qrCode);
		on("SEND_FEEDBACKBEAN", this::feedback);
		on("SEND_FEEDBACK_NEW180308", this::feedback);
		on("GET_QINIU_TOKEN", this::uploadToken);
		on("GET_KIDLIST", this::kidList);
		on("GET_FAMILY_INFO", this::familyInfo);
		on("MODIFY_FAMILY_INFO", this::modifyFamily);
		on("MODIFY_FAMILY_INFO_NEW171205", this::modifyFamilyNew);
		on("MODIFY_KID_INFO", this::modifyKid);
		on("GET_FAMILY_RELATIONSHIP", d -> ok("data", arr(st.col("relationships"))));
		on("GET_RELATIONSHIPLIST", this::relationList);
		on("INVITE_FAMILY", this::invite);
		on("GET_TEACHERINFO", this::teacherInfo);
		on("GET_TEACHERLIST", this::teacherList);
		on("GET_GROUP_LIST", this::groupList);
		on("GET_GROUP_MEMBERS", this::groupMembers);
	}

	/** Actions whose callers handle status "-11" and whose userid is the caller's own family. */
	private static final String[] OWN_SESSION_ACTIONS = { "ATTENDANCE_BINDCARD", "ATTENDANCE_CARDLIST",
			"CAMERA_PAY_BILL_ADD_FAMILY_TO", "CAMERA_PAY_BILL_CREATE", "CAMERA_PAY_BILL_DETAIL", "CAMERA_PAY_BILL_LIST",
			"CAMERA_PAY_PRECEPT", "DEL_GALLERYKIDPIC", "GETUSERDEVICELIST", "GET_ATTENDANCE", "GET_CHARGEPLAN",
			"GET_CHARGEPLANCISDAYREPORT", "GET_CONTENT_DETAIL", "GET_COOKBOOK", "GET_DRUG", "GET_EMAIL", "GET_FAMILY_INFO",
			"GET_FAMILY_RELATIONSHIP", "GET_GALLERYKID", "GET_GALLERYKIDPIC", "GET_GROUP_LIST", "GET_HEALTHDATA",
			"GET_HEALTHDETAILDATA", "GET_HOMEPAGE", "GET_HOMEWORK", "GET_INTEGRAL_DETAIL", "GET_INTEGRAL_TASK_LIST",
			"GET_KIDART", "GET_LEAVE", "GET_LOG", "GET_MONITOR", "GET_MONTHREPORT", "GET_RELATIONSHIPLIST", "GET_REVIEW",
			"GET_REVIEW_DETAIL", "GET_SCHOOL_NEWS", "GET_SCHOOL_NOTICE", "GET_SHOW_CLASS", "GET_SHOW_MY",
			"GET_SMS_NEWPHONECODE", "GET_TEACHERLIST", "GET_TOLD", "GET_TOLD_DETAIL", "INVITE_FAMILY", "SEND_EMAIL",
			"SEND_EMAIL_REPLY", "SEND_FEEDBACK_NEW180308", "SEND_HEALTHDATA", "SEND_TOLD", "SHOWCLASS_RELATED_TO_ME",
			"UPDATE_PWD" };

	/**
	 * Wraps those actions (once every action class has registered them): when the account's latest login
	 * came from another device than the request's mobileSerialnumber, the answer is status "-11" with
	 * that login's time and device type; logging out or changing the password ends the session.
	 */
	void checkLoggedInElsewhere(Map<String, Action> acts) {
		for (String a : OWN_SESSION_ACTIONS) {
			Action h = acts.get(a);
			if (h == null) continue;
			acts.put(a, d -> {
				JsonObject f = family(s(d, "userid"));
				String current = s(f, "currentDevice");
				if (current.isEmpty() || current.equals(s(d, "mobileSerialnumber"))) return h.run(d);
				JsonObject dev = null;
				for (JsonObject x : objs(f, "devices")) if (current.equals(s(x, "msn"))) dev = x;
				JsonObject res = fail("-11", "LOGGED_IN_ELSEWHERE");
				res.addProperty("loginTime", s(dev, "updateTime"));
				res.addProperty("mobileType", s(dev, "mobileType"));
				return res;
			});
		}
	}

	private static boolean validMobile(String m) {
		return m.matches("1\\d{10}");
	}

	/** Keeps a new SMS code for a purpose and a phone number; the app compares it itself. */
	private String issueCode(String purpose, String mobile, String familyId) {
		st.col("smscodes").removeIf(c -> purpose.equals(s(c, "purpose")) && mobile.equals(s(c, "mobile")));
		String code = code(6);
		st.col("smscodes").add(o("purpose", purpose, "mobile", mobile, "FamilyID", familyId, "code", code, "time", now()));
		return code;
	}

	/** True (and the code used up) when a code for this purpose and number was sent in the last 30 minutes. */
	private boolean useCode(String purpose, String mobile, String familyId) {
		for (JsonObject c : st.col("smscodes")) {
			if (purpose.equals(s(c, "purpose")) && mobile.equals(s(c, "mobile"))
					&& (familyId == null || familyId.equals(s(c, "FamilyID")))
					&& time(s(c, "time")).isAfter(LocalDateTime.now().minusMinutes(30))) {
				st.col("smscodes").remove(c);
				return true;
			}
		}
		return false;
	}

	private int cardNum(String familyId) {
		int n = 0;
		for (JsonObject l : st.where("links", "FamilyID", familyId)) if (!s(l, "cardNo").isEmpty()) n++;
		return n;
	}

	/** The update, version and setting fields that login and the home page share. */
	private JsonObject sessionInfo(JsonObject f, JsonObject res) {
		JsonArray kids = kidsOf(s(f, "FamilyID"));
		JsonObject sc = kids.size() > 0 ? st.find("schools", "SchoolID", s(kids.get(0).getAsJsonObject(), "SchoolID")) : null;
		if (sc == null) sc = st.col("schools").get(0);
		res.addProperty("latest_versioncode", s(sc, "latest_versioncode"));
		res.addProperty("updateqiangzhi", s(sc, "updateqiangzhi"));
		res.addProperty("dl_url", s(sc, "dl_url"));
		res.addProperty("token", s(f, "chatToken"));
		res.addProperty("updateMsg", s(sc, "updateMsg"));
		res.addProperty("showclassCover", kids.size() > 0 ? s(kids.get(0).getAsJsonObject(), "showclassCover") : "");
		res.add("systemSetting", sc.get("systemSetting").deepCopy());
		res.add("data", o("CardNum", String.valueOf(cardNum(s(f, "FamilyID"))), "kid", kids));
		return res;
	}

	private JsonObject login(JsonObject d) {
		String user = s(d, "username"), msn = s(d, "mobileSerialnumber");
		JsonObject f = st.find("families", "mobile", user);
		if (f == null) return fail("-2", "account_inexistence");
		if ("1".equals(s(f, "locked"))) return fail("-6", "ACCOUNT_LOCKED");
		if (!s(d, "password").equals(s(f, "password"))) return fail("-1", "PASSWORD_ERROR");
		JsonObject dev = null;
		for (JsonObject x : objs(f, "devices")) if (msn.equals(s(x, "msn"))) dev = x;
		if (dev == null) {
			if (!"1".equals(s(d, "addDevice")) || !useCode("device", user, null)) return fail("-7", "NEW_DEVICE");
			dev = o("id", st.id(), "msn", msn, "mobileType", s(d, "mobileInfo").isEmpty() ? "Android" : s(d, "mobileInfo"),
					"appType", s(d, "appType").isEmpty() ? "1" : s(d, "appType"), "mobileState", "0");
			ja(f, "devices").add(dev);
		} else if (!"0".equals(s(dev, "mobileState"))) {
			return fail("-9", "DEVICE_FROZEN");
		}
		dev.addProperty("updateTime", now());
		f.addProperty("currentDevice", msn);
		if (s(f, "firstLoginTime").isEmpty()) f.addProperty("firstLoginTime", now());
		if (s(f, "chatToken").isEmpty()) f.addProperty("chatToken", "rc-" + s(f, "FamilyID") + "-" + hex(16));
		String session = hex(32).toUpperCase();
		st.col("sessions").add(o("id", session, "FamilyID", s(f, "FamilyID"), "time", now()));
		JsonObject res = sessionInfo(f, ok());
		res.addProperty(SESSION, session);
		return res;
	}

	private JsonObject logout(JsonObject d) {
		JsonObject f = family(s(d, "userid"));
		if (f == null) return fail("NOT_EXISTS");
		f.remove("currentDevice");
		st.col("sessions").removeIf(x -> s(f, "FamilyID").equals(s(x, "FamilyID")));
		return ok();
	}

	private JsonObject checkUpdate(JsonObject d) {
		JsonObject sc = school(d);
		boolean newer = n(d, "version", 0) < n(sc, "latest_versioncode", 0);
		return ok("ret", newer ? "1" : "0", "latest_version", s(sc, "latest_version"), "dl_url", s(sc, "dl_url"),
				"updateMsg", s(sc, "updateMsg"));
	}

	private JsonObject homePage(JsonObject d) {
		JsonObject f = family(s(d, "userid"));
		if (f == null) return fail("NOT_EXISTS");
		JsonObject res = sessionInfo(f, ok());
		JsonObject sc = school(d);
		int unread = 0;
		JsonObject k = kid(s(d, "kidid"));
		for (JsonObject c : st.where("contents", "FromWhereID", "2")) {
			if (k != null && s(c, "SchoolID").equals(s(k, "SchoolID")) && !strs(c, "readers").contains(s(d, "userid"))) unread++;
		}
		JsonArray mods = new JsonArray();
		for (JsonObject mo : st.where("modules", "SchoolID", s(sc, "SchoolID"))) {
			JsonObject x = mo.deepCopy();
			x.remove("SchoolID");
			x.addProperty("new", "SchoolNews".equals(s(mo, "ModuleCode")) ? String.valueOf(unread) : "0");
			mods.add(x);
		}
		res.add("moduleList", mods);
		JsonArray ads = new JsonArray();
		for (JsonObject ad : st.where("ads", "SchoolID", s(sc, "SchoolID"))) ads.add(pick(ad, "pictureUrl", "gotoUrl"));
		res.add("adList", ads);
		return res;
	}

	private JsonObject resetCode(JsonObject d) {
		String m = s(d, "mobile");
		if (!validMobile(m)) return fail("Mobile_ERROR");
		if (st.find("families", "mobile", m) == null) return fail("account_inexistence");
		return ok("data", o("mobile", m, "code", issueCode("reset", m, null)));
	}

	private JsonObject resetPassword(JsonObject d) {
		String m = s(d, "mobile"), pw = s(d, "password");
		JsonObject f = st.find("families", "mobile", m);
		if (f == null) return fail("account_inexistence");
		if (pw.isEmpty()) return fail("PASSWORD_EMPTY");
		if (!useCode("reset", m, null)) return fail("CODE_NOT_SENT");
		f.addProperty("password", pw);
		return ok("data", o("mobile", m, "password", pw));
	}

	private JsonObject updatePassword(JsonObject d) {
		JsonObject f = family(s(d, "userid"));
		if (f == null) return fail("NOT_EXISTS");
		if (!s(d, "password").equals(s(f, "password"))) return fail("PASSWORD_ERROR");
		if (s(d, "newpassword").isEmpty()) return fail("PASSWORD_EMPTY");
		f.addProperty("password", s(d, "newpassword"));
		f.remove("currentDevice");
		return ok();
	}

	/** GET_SMS_NEWPHONECODE (send a code to the new number) and CHANGE_MOBILE (use it). */
	private JsonObject changeMobile(JsonObject d, boolean change) {
		JsonObject f = family(s(d, "userid"));
		String newMobile = s(d, "newMobile");
		if (f == null) return fail("NOT_EXISTS");
		if (!validMobile(newMobile) || !s(d, "mobile").equals(s(f, "mobile"))) return fail("Mobile_ERROR");
		if (st.find("families", "mobile", newMobile) != null) return fail("Mobile_REGISTERED");
		if (!change) return ok("code", issueCode("phone", newMobile, s(f, "FamilyID")));
		if (!useCode("phone", newMobile, s(f, "FamilyID"))) return fail("CODE_NOT_SENT");
		f.addProperty("mobile", newMobile);
		return ok();
	}

	private JsonObject deviceCode(JsonObject d) {
		String m = s(d, "mobile");
		if (!validMobile(m)) return fail("Mobile_ERROR");
		if (st.find("families", "mobile", m) == null) return fail("account_inexistence");
		return ok("code", issueCode("device", m, null));
	}

	private JsonObject devices(JsonObject d) {
		JsonObject f = family(s(d, "userid"));
		if (f == null) return fail("NOT_EXISTS");
		JsonArray a = new JsonArray();
		for (JsonObject x : objs(f, "devices")) {
			a.add(o("id", s(x, "id"), "loginStatus", s(x, "msn").equals(s(d, "mobileSerialnumber")) ? "1" : "0",
					"mobileType", s(x, "mobileType"), "appType", s(x, "appType"), "updateTime", s(x, "updateTime"),
					"mobileState", s(x, "mobileState")));
		}
		return ok("userAccountDevices", a);
	}

	private JsonObject removeDevice(JsonObject d) {
		JsonObject f = family(s(d, "userid"));
		if (f == null) return fail("NOT_EXISTS");
		JsonArray devs = ja(f, "devices");
		for (int i = 0; i < devs.size(); i++) {
			JsonObject x = devs.get(i).getAsJsonObject();
			if (s(x, "id").equals(s(d, "deviceId"))) {
				if (s(x, "msn").equals(s(d, "mobileSerialnumber"))) return fail("CURRENT_DEVICE");
				devs.remove(i);
				return ok();
			}
		}
		return fail("NOT_EXISTS");
	}

	private JsonObject qrCode(JsonObject d) {
		if (link(d) == null) return fail("NOT_RELATION_ERROR");
		String t = hex(12);
		st.col("qrcodes").add(o("token", t, "FamilyID", s(d, "userid"), "KidID", s(d, "kidid"), "time", now()));
		return ok("data", o("url", st.base + "/qrcode?kid=" + s(d, "kidid") + "&family=" + s(d, "userid") + "&t=" + t));
	}

	private JsonObject feedback(JsonObject d) {
		if (s(d, "content").trim().isEmpty()) return fail("CONTENT_EMPTY");
		st.col("feedbacks").add(o("ID", st.id(), "FamilyID", s(d, "userid"), "KidID", s(d, "kidid"),
				"content", s(d, "content"), "isAnonymity", s(d, "isAnonymity"), "type", s(d, "type"),
				"files", d.has("data") ? d.get("data").deepCopy() : new JsonArray(), "time", now()));
		return ok();
	}

	private JsonObject uploadToken(JsonObject d) {
		if (family(s(d, "userid")) == null) return fail("NOT_EXISTS");
		String t = "up-" + hex(24);
		st.col("uptokens").add(o("token", t, "FamilyID", s(d, "userid"), "KidID", s(d, "kidid"), "time", now()));
		return ok("data", o("token", t));
	}

	private JsonObject kidList(JsonObject d) {
		if (family(s(d, "userid")) == null) return fail("NOT_EXISTS");
		return ok("data", o("kid", kidsOf(s(d, "userid"))));
	}

	private JsonObject familyInfo(JsonObject d) {
		JsonObject f = family(s(d, "userid"));
		if (f == null) return fail("NOT_EXISTS");
		JsonObject l = link(d);
		if (l == null) {
			List<JsonObject> ls = st.where("links", "FamilyID", s(f, "FamilyID"));
			l = ls.isEmpty() ? new JsonObject() : ls.get(0);
		}
		return ok("data", o("famliyCall", s(l, "NickName"), "familyName", s(f, "familyName"),
				"familyPhotoUrl", s(f, "familyPhotoUrl"), "relationshipID", s(l, "Relationship"),
				"relationshipName", relationName(s(l, "Relationship")), "isMainContact", s(l, "IsMainContact"),
				"mobile", s(f, "mobile"), "cardNo", s(l, "cardNo"), "firstLoginTime", s(f, "firstLoginTime")));
	}

	private JsonObject modifyFamily(JsonObject d) {
		JsonObject f = family(s(d, "userid"));
		if (f == null) return failData("修改家长信息失败");
		JsonObject up = d.has("update") && d.get("update").isJsonObject() ? d.getAsJsonObject("update") : new JsonObject();
		if (!s(up, "headicon").isEmpty()) f.addProperty("familyPhotoUrl", s(up, "headicon"));
		if (!s(up, "familyName").isEmpty()) f.addProperty("familyName", s(up, "familyName"));
		return ok();
	}

	private JsonObject modifyFamilyNew(JsonObject d) {
		JsonObject f = family(s(d, "userid")), l = link(d);
		if (f == null || l == null) return fail("NOT_RELATION_ERROR");
		if (!s(d, "familyName").isEmpty()) f.addProperty("familyName", s(d, "familyName"));
		if (!s(d, "photoUrl").isEmpty()) f.addProperty("familyPhotoUrl", s(d, "photoUrl"));
		if (!s(d, "relationship").isEmpty()) l.addProperty("Relationship", s(d, "relationship"));
		if (!s(d, "toCallName").isEmpty()) l.addProperty("NickName", s(d, "toCallName"));
		return ok();
	}

	private JsonObject modifyKid(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		JsonObject up = d.has("update") && d.get("update").isJsonObject() ? d.getAsJsonObject("update") : new JsonObject();
		if (!s(up, "kidname").isEmpty()) k.addProperty("Name", s(up, "kidname"));
		if (!s(up, "brithday").isEmpty()) k.addProperty("Brithday", s(up, "brithday"));
		if (!s(up, "isHalalFood").isEmpty()) k.addProperty("IsHalalFood", s(up, "isHalalFood"));
		if (!s(up, "headicon").isEmpty()) k.addProperty("PhotoUrl", s(up, "headicon"));
		if (!s(up, "nation").isEmpty()) {
			JsonObject nat = st.find("nations", "id", s(up, "nation"));
			k.addProperty("National", s(up, "nation"));
			k.addProperty("NationalName", s(nat, "name"));
		}
		return ok();
	}

	private JsonObject relationList(JsonObject d) {
		if (kid(s(d, "kidid")) == null) return fail("NOT_EXISTS");
		JsonArray a = new JsonArray();
		for (JsonObject l : st.where("links", "KidID", s(d, "kidid"))) {
			JsonObject f = family(s(l, "FamilyID"));
			a.add(o("userID", s(f, "FamilyID"), "photoUrl", s(f, "familyPhotoUrl"), "name", s(f, "familyName"),
					"nickName", s(l, "NickName"), "mobile", s(f, "mobile"), "cardNo", s(l, "cardNo"),
					"isMainContact", s(l, "IsMainContact"), "firstLoginTime", s(f, "firstLoginTime"),
					"relationshipName", relationName(s(l, "Relationship"))));
		}
		return ok("data", a);
	}

	private JsonObject invite(JsonObject d) {
		JsonObject me = link(d);
		if (me == null) return fail("NOT_RELATION_ERROR");
		if (!"1".equals(s(me, "IsMainContact"))) return fail("USE_NOT_HAVE_JUISDICTION_ERROR");
		String mobile = s(d, "mobile");
		if (!validMobile(mobile)) return fail("Mobile_ERROR");
		if (s(d, "familyName").trim().isEmpty() || s(d, "relationship").isEmpty()) return fail("PARAM_ERROR");
		JsonObject f = st.find("families", "mobile", mobile);
		if (f != null && link(s(f, "FamilyID"), s(d, "kidid")) != null) return fail("BYUSER_HAVE_RELATION_ERROR");
		if (f == null) {
			// An invited parent logs in with the number and the default password the invitation SMS names.
			f = o("FamilyID", st.id(), "mobile", mobile, "password", "123456", "familyName", s(d, "familyName"),
					"familyPhotoUrl", "", "firstLoginTime", "", "devices", new JsonArray());
			st.col("families").add(f);
		}
		st.col("links").add(o("FamilyID", s(f, "FamilyID"), "KidID", s(d, "kidid"), "Relationship", s(d, "relationship"),
				"NickName", s(d, "toCallName"), "IsMainContact", "1".equals(s(d, "IsMainContact")) ? "1" : "0",
				"cardNo", "", "invitedBy", s(d, "userid"), "inviteTime", now()));
		return ok();
	}

	private JsonObject teacherInfo(JsonObject d) {
		JsonObject t = teacher(s(d, "teacherid"));
		if (t == null) return fail("NOT_EXISTS");
		JsonArray home = new JsonArray(), album = new JsonArray();
		for (String u : strs(t, "homePagePhotos")) home.add(o("pictureUrl", u));
		for (String u : strs(t, "albumPhotos")) album.add(o("pictureUrl", u));
		return ok("teacherInfo", o("userID", s(t, "teacherID"), "name", s(t, "name"), "mobile", s(t, "mobile"),
				"photoUrl", s(t, "photoUrl"), "userProfile", s(t, "userProfile"), "userHonor", s(t, "userHonor"),
				"graduateSchool", s(t, "graduateSchool"), "homePagePhotos", home, "albumPhotos", album));
	}

	private JsonObject teacherList(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		JsonArray a = new JsonArray();
		for (JsonObject t : st.where("teachers", "ClassID", s(k, "ClassID"))) {
			a.add(o("teacherID", s(t, "teacherID"), "PhotoUrl", s(t, "photoUrl"), "Name", s(t, "name"), "Mobile", s(t, "mobile")));
		}
		return ok("data", a);
	}

	private JsonObject groupList(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		JsonArray a = new JsonArray();
		for (JsonObject g : st.where("groups", "ClassID", s(k, "ClassID"))) a.add(g.deepCopy());
		return ok("data", a);
	}

	private JsonObject groupMembers(JsonObject d) {
		JsonObject g = st.find("groups", "groupId", s(d, "groupId"));
		if (g == null) return fail("NOT_EXISTS");
		String classId = s(g, "ClassID");
		JsonArray fam = new JsonArray(), tea = new JsonArray(), garden = new JsonArray();
		for (JsonObject k : st.where("kids", "ClassID", classId)) {
			for (JsonObject l : st.where("links", "KidID", s(k, "UserID"))) {
				JsonObject f = family(s(l, "FamilyID"));
				fam.add(o("userID", s(f, "FamilyID"), "photoUrl", s(f, "familyPhotoUrl"), "familyName", s(f, "familyName"),
						"name", parentName(s(f, "FamilyID"), s(k, "UserID")), "kidName", s(k, "Name")));
			}
		}
		for (JsonObject t : st.col("teachers")) {
			JsonObject x = o("userID", s(t, "teacherID"), "photoUrl", s(t, "photoUrl"), "teacherName", s(t, "name"), "mobile", s(t, "mobile"));
			if (classId.equals(s(t, "ClassID"))) tea.add(x);
			else if (s(t, "ClassID").isEmpty() && s(t, "SchoolID").equals(s(g, "SchoolID"))) garden.add(x);
		}
		return ok("familyList", fam, "teacherList", tea, "kidgardenList", garden);
	}
}
