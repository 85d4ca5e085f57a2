package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in school server actions for the live classroom cameras and their purchase, tuition bills
 * and points. Orders and bills are created and shown but never marked paid here: the payment
 * parameters handed out go to payment stand-ins that answer unpaid/cancelled. Paid orders exist
 * only where the seed holds them.
 */
final class Pay extends Base {

	Pay(Store st, Map<String, Action> m) {
		super(st, m);
		on("GET_MONITOR", this::monitor);
		on("CAMERA_LOOK_LOG", this::lookLog);
		on("CAMERA_PAY_PRECEPT", this::precept);
		on("CAMERA_PAY_BILL_CREATE", this::createBill);
		on("CAMERA_PAY_BILL_LIST", this::bills);
		on("CAMERA_PAY_BILL_DETAIL", this::billDetail);
		on("CAMERA_PAY_BILL_REPAY", this::repay);
		on("CAMERA_PAY_BILL_ADD_FAMILY_TO", this::addFamilyList);
		on("CAMERA_PAY_BILL_ADD_FAMILY_DO", this::addFamily);
		on("GET_CHARGEPLAN", this::tuition);
		on("GET_CHARGEPLANCISDAYREPORT", this::tuitionPay);
		on("GET_INTEGRAL_DETAIL", this::points);
		on("GET_INTEGRAL_TASK_LIST", this::tasks);
	}

	// ---------------------------------------------------------------- cameras

	/** The camera service of one family member for one kid: from paid orders naming them. */
	private JsonObject subscription(String familyId, String kidId) {
		JsonObject best = null;
		for (JsonObject b : st.where("camerabills", "KidID", kidId)) {
			if (!"1".equals(s(b, "payment"))) continue;
			for (JsonObject u : objs(b, "familyList")) {
				if (familyId.equals(s(u, "UserID")) && (best == null || s(b, "end_time").compareTo(s(best, "end_time")) > 0)) best = b;
			}
		}
		return best;
	}

	private boolean active(JsonObject sub) {
		return sub != null && s(sub, "end_time").compareTo(now()) >= 0;
	}

	private JsonObject monitor(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		JsonObject sub = subscription(s(d, "userid"), s(k, "UserID"));
		String flag = sub == null ? "1" : active(sub) ? "4" : "3";
		String service = sub == null ? "-1" : active(sub) ? "1" : "-2";
		LocalTime t = LocalTime.now();
		JsonArray list = new JsonArray();
		for (JsonObject mo : st.where("monitors", "SchoolID", s(k, "SchoolID"))) {
			if (!s(mo, "ClassID").isEmpty() && !s(mo, "ClassID").equals(s(k, "ClassID"))) continue;
			boolean inSlot = false;
			for (JsonObject sl : objs(mo, "timelist")) {
				if (!t.isBefore(LocalTime.parse(s(sl, "start"))) && !t.isAfter(LocalTime.parse(s(sl, "end")))) inSlot = true;
			}
			JsonObject x = pick(mo, "monitorid", "name", "channelnumber", "picquality", "coverPhoto", "timelist");
			x.addProperty("state", !"1".equals(s(mo, "online")) ? "0" : inSlot ? "1" : "2");
			x.addProperty("service_state", service);
			list.add(x);
		}
		JsonObject cam = school(d).getAsJsonObject("camera");
		return ok("data", o("token", "lc-" + hex(20), "pay_flag", flag, "end_time", sub == null ? "" : s(sub, "end_time"),
				"countdownSeconds", s(cam, "countdownSeconds"), "timeDifference", "0",
				"monitorexist", list.size() > 0 ? "1" : "0", "monitortimeList", list));
	}

	private JsonObject lookLog(JsonObject d) {
		st.col("looklogs").add(o("FamilyID", s(d, "userid"), "KidID", s(d, "kidid"), "monitorid", s(d, "camera_monitorid"),
				"name", s(d, "camera_name"), "time", now()));
		return ok();
	}

	private int daysLeft(JsonObject cam) {
		LocalDate end = date(s(cam, "service_end_time"));
		return end == null ? 0 : (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), end));
	}

	private JsonObject precept(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		JsonObject sc = school(d), cam = sc.getAsJsonObject("camera");
		JsonArray fams = new JsonArray();
		for (JsonObject l : st.where("links", "KidID", s(k, "UserID"))) {
			String fid = s(l, "FamilyID");
			JsonObject f = family(fid), sub = subscription(fid, s(k, "UserID"));
			int looks = 0;
			for (JsonObject x : st.where("looklogs", "FamilyID", fid)) if (s(x, "KidID").equals(s(k, "UserID"))) looks++;
			LocalDate end = sub == null ? null : date(s(sub, "end_time"));
			fams.add(o("UserID", fid, "PhotoUrl", s(f, "familyPhotoUrl"), "NickName", parentName(fid, s(k, "UserID")),
					"mobile", s(f, "mobile"), "lookLogNum", String.valueOf(looks),
					"subscription_flag", sub == null ? "2" : active(sub) ? "0" : "1",
					"precept_type", sub == null ? "" : s(sub, "precept_type"), "end_flag", active(sub) ? "1" : "2",
					"end_time", sub == null ? "" : s(sub, "end_time"),
					"buy_day_num", end == null || !active(sub) ? "0" : String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end))));
		}
		JsonObject x = pick(cam, "precept_type", "precept_id", "service_end_time", "price", "discount", "frecept_four_exceed_time",
				"pay_method", "schoolCombo", "priceArray");
		x.add("kidBean", o("name", s(k, "Name"), "className", s(klass(s(k, "ClassID")), "ClassName"), "schoolName", s(sc, "schoolName")));
		x.addProperty("to_stop_num", String.valueOf(daysLeft(cam)));
		x.add("familyList", fams);
		x.add("accountNumList", cam.get("accounts").deepCopy());
		return ok("data", x);
	}

	private static JsonObject byKey(List<JsonObject> l, String key, String v) {
		for (JsonObject x : l) if (v.equals(s(x, key))) return x;
		return null;
	}

	/** The stand-in payment order text handed to the Alipay stand-in for one bill. */
	private String orderString(String billId, String price, String subject) {
		// The order text has no sign or sign_type field and a fixed app_id, unlike the order
		// string a real Alipay app payment takes, which the merchant server signs over all its
		// parameters.
		return "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + now().replace(' ', '+')
				+ "&biz_content={\"out_trade_no\":\"" + billId + "\",\"total_amount\":\"" + price + "\",\"subject\":\"" + subject + "\"}";
	}

	private JsonObject createBill(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		JsonObject cam = school(d).getAsJsonObject("camera");
		JsonObject account = byKey(objs(cam, "accounts"), "id", s(d, "accountID"));
		if (account == null || !"1".equals(s(account, "open_flag"))) return fail("ACCOUNT_ERROR");
		List<String> users = strs(d, "userList");
		if (users.isEmpty()) return fail("USERLIST_EMPTY");
		for (String u : users) if (link(u, s(k, "UserID")) == null) return fail("NOT_RELATION_ERROR");
		String comboId = s(d, "comboID").isEmpty() ? "0" : s(d, "comboID");
		JsonObject combo = "0".equals(comboId) ? o("id", "0", "name", "个人尊享包", "people_num", "1", "not_pay_num", "0")
				: byKey(objs(cam, "schoolCombo"), "id", comboId);
		if (combo == null) return fail("COMBO_ERROR");
		int den = n(combo, "people_num", 1), mol = den - n(combo, "not_pay_num", 0);
		if (users.size() > den) return fail("USERLIST_TOO_LONG");
		int type = n(d, "purchaseType", n(cam, "precept_type", 0));
		int toStop = daysLeft(cam), days = toStop;
		String price = null;
		for (JsonObject row : objs(cam, "priceArray")) {
			boolean combo1 = comboId.equals(s(row, "combo_id"));
			if ((type == 1 && combo1) || ((type == 3 || type == 4) && combo1 && s(d, "preceptID").equals(s(row, "precept_id")))) price = s(row, "price");
		}
		if (type == 3 || type == 4) {
			JsonObject pm = byKey(objs(cam, "pay_method"), "id", s(d, "preceptID"));
			if (pm == null) return fail("PRECEPT_ERROR");
			days = n(pm, "day_num", 0);
		} else if (type == 2) {
			// Same sum as the app: each member pays the days left minus days already bought, which
			// the app counts only for end_flag "2" members still subscribed; CAMERA_PAY_PRECEPT
			// never sends that pair, so every member pays the full days left.
			int canDay = toStop * users.size();
			float part = ((float) (toStop * (den - users.size()) + canDay) / (float) den) * mol;
			price = String.valueOf(part * num(s(cam, "price")) * num(s(cam, "discount")));
		}
		if (price == null) return fail("PRICE_NOT_FOUND");
		String id = st.id();
		JsonArray fl = new JsonArray();
		for (String u : users) fl.add(o("UserID", u));
		st.col("camerabills").add(o("id", id, "FamilyID", s(d, "userid"), "KidID", s(k, "UserID"), "precept_type", String.valueOf(type),
				"precept_id", s(d, "preceptID"), "combo_id", comboId, "combo_name", s(combo, "name"), "people_num", String.valueOf(den),
				"day_num", String.valueOf(days), "price", price, "payment", "0", "account_type", s(account, "account_type"),
				"create_time", now(), "end_time", "", "familyList", fl));
		return ok("data", o("price", price, "json", orderString(id, price, "宝宝在线" + s(combo, "name")), "billID", id));
	}

	/** The bill if it belongs to the asking family; unpaid bills older than a day become void ("2"). */
	private JsonObject bill(JsonObject d) {
		JsonObject b = st.find("camerabills", "id", s(d, "billID"));
		if (b == null || !s(b, "FamilyID").equals(s(d, "userid"))) return null;
		return expire(b);
	}

	private JsonObject expire(JsonObject b) {
		LocalDateTime made = time(s(b, "create_time"));
		if ("0".equals(s(b, "payment")) && made != null && made.isBefore(LocalDateTime.now().minusDays(1))) b.addProperty("payment", "2");
		return b;
	}

	private JsonObject bills(JsonObject d) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : newest(st.where("camerabills", "FamilyID", s(d, "userid")), "create_time")) {
			if (!s(b, "KidID").equals(s(d, "kidid"))) continue;
			expire(b);
			rows.add(o("id", s(b, "id"), "PhotoUrl", familyPhoto(s(b, "FamilyID")), "Name", s(b, "combo_name"),
					"create_time", s(b, "create_time"), "price", s(b, "price"), "payment", s(b, "payment")));
		}
		return ok("data", o("list", arr(page(rows, d))));
	}

	private JsonObject billDetail(JsonObject d) {
		JsonObject b = bill(d);
		if (b == null) return fail("NOT_EXISTS");
		JsonObject k = kid(s(b, "KidID"));
		JsonObject payer = family(s(b, "FamilyID"));
		boolean paid = "1".equals(s(b, "payment"));
		JsonArray fl = new JsonArray();
		for (JsonObject u : objs(b, "familyList")) {
			JsonObject f = family(s(u, "UserID"));
			LocalDate end = date(s(b, "end_time"));
			boolean live = paid && s(b, "end_time").compareTo(now()) >= 0;
			fl.add(o("family_name", parentName(s(u, "UserID"), s(b, "KidID")), "family_mobile", s(f, "mobile"),
					"end_state", live ? "0" : "1", "end_day_num", live && end != null ? String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end)) : "0",
					"end_time", paid ? s(b, "end_time") : ""));
		}
		return ok("data", o("nickname", parentName(s(b, "FamilyID"), s(b, "KidID")), "price", s(b, "price"), "payment", s(b, "payment"),
				"account_type", s(b, "account_type"), "mobile", s(payer, "mobile"),
				"SchoolName", s(st.find("schools", "SchoolID", s(k, "SchoolID")), "schoolName"),
				"ClassName", s(klass(s(k, "ClassID")), "ClassName"), "kid_name", s(k, "Name"), "combo_name", s(b, "combo_name"),
				"add_family_flag", paid && ja(b, "familyList").size() < n(b, "people_num", 1) ? "1" : "0",
				"create_time", s(b, "create_time"), "bill_id", s(b, "id"), "familyList", fl));
	}

	private JsonObject repay(JsonObject d) {
		JsonObject b = bill(d);
		if (b == null) return fail("NOT_EXISTS");
		if (!"0".equals(s(b, "payment"))) return ok("data", o("doPayFlag", "0", "payment", s(b, "payment")));
		return ok("data", o("doPayFlag", "1", "payment", "0", "json", orderString(s(b, "id"), s(b, "price"), "宝宝在线" + s(b, "combo_name"))));
	}

	private JsonObject addFamilyList(JsonObject d) {
		JsonObject b = bill(d);
		if (b == null) return fail("NOT_EXISTS");
		List<String> in = new ArrayList<>();
		for (JsonObject u : objs(b, "familyList")) in.add(s(u, "UserID"));
		JsonArray fl = new JsonArray();
		for (JsonObject l : st.where("links", "KidID", s(b, "KidID"))) {
			String fid = s(l, "FamilyID");
			fl.add(o("UserID", fid, "PhotoUrl", familyPhoto(fid), "Name", parentName(fid, s(b, "KidID")), "add_flag", in.contains(fid) ? "0" : "1"));
		}
		return ok("data", o("add_family_num", String.valueOf(Math.max(0, n(b, "people_num", 1) - in.size())), "familyList", fl));
	}

	private JsonObject addFamily(JsonObject d) {
		JsonObject b = bill(d);
		if (b == null) return fail("NOT_EXISTS");
		if (!"1".equals(s(b, "payment"))) return fail("BILL_NOT_PAID");
		JsonArray fl = ja(b, "familyList");
		List<String> in = new ArrayList<>();
		for (JsonObject u : objs(b, "familyList")) in.add(s(u, "UserID"));
		List<String> add = new ArrayList<>();
		for (String u : s(d, "content").split(",")) {
			if (u.trim().isEmpty() || in.contains(u.trim()) || add.contains(u.trim())) continue;
			if (link(u.trim(), s(b, "KidID")) == null) return fail("NOT_RELATION_ERROR");
			add.add(u.trim());
		}
		if (add.isEmpty()) return fail("USERLIST_EMPTY");
		if (in.size() + add.size() > n(b, "people_num", 1)) return fail("USERLIST_TOO_LONG");
		for (String u : add) fl.add(o("UserID", u, "addTime", now()));
		return ok();
	}

	// ---------------------------------------------------------------- tuition

	private JsonObject tuition(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		int type = n(d, "chargeType", 3);
		String state = n(d, "chargeStatus", 2) == 1 ? "1" : "0";
		JsonObject sc = st.find("schools", "SchoolID", s(k, "SchoolID"));
		JsonObject res = ok("paytypeList", sc.get("paytypes").deepCopy());
		for (String kind : new String[]{"shou", "tui"}) {
			List<JsonObject> rows = new ArrayList<>();
			boolean wanted = type == 3 || (type == 1 && "shou".equals(kind)) || (type == 2 && "tui".equals(kind));
			for (JsonObject b : newest(st.where("tuition", "KidID", s(k, "UserID")), "AddTime")) {
				if (!wanted || !kind.equals(s(b, "kind")) || !state.equals(s(b, "state"))) continue;
				JsonObject x = b.deepCopy();
				x.remove("kind");
				x.remove("state");
				x.remove("payAttempts");
				x.addProperty("Photo", s(k, "PhotoUrl"));
				x.addProperty("KidName", s(k, "Name"));
				x.addProperty("SchoolName", s(sc, "schoolName"));
				x.addProperty("ClassName", s(klass(s(k, "ClassID")), "ClassName"));
				rows.add(x);
			}
			res.add(kind, arr(page(rows, d)));
		}
		return res;
	}

	private JsonObject tuitionPay(JsonObject d) {
		JsonObject b = st.find("tuition", "ID", s(d, "contentid"));
		if (b == null || !s(b, "KidID").equals(s(d, "kidid")) || link(d) == null) return fail("NOT_EXISTS");
		if (!"shou".equals(s(b, "kind")) || !"0".equals(s(b, "state"))) return fail("BILL_CLOSED");
		String payType = "2".equals(s(d, "paytype")) ? "2" : "1";
		ja(b, "payAttempts").add(o("FamilyID", s(d, "userid"), "paytype", payType, "time", now()));
		if ("1".equals(payType)) return ok("data", o("orderString", orderString(s(b, "ID"), s(b, "Charge"), "学费" + s(b, "ChargeCode"))));
		String stamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Here sign is random hex with no link to the other fields, whereas WeChat Pay's app
		// payment expects a signature computed over appId, partnerId, prepayId, package, nonceStr
		// and timeStamp.
		return ok("data", o("return_msg", "OK", "appId", "stand-in", "partnerId", "stand-in", "prepayId", "prepay-" + s(b, "ID") + "-" + hex(8),
				"packageValue", "Sign=WXPay", "nonceStr", hex(16), "timeStamp", stamp, "sign", hex(32).toUpperCase()));
	}

	// ---------------------------------------------------------------- points

	private JsonObject points(JsonObject d) {
		String type = s(d, "integralType"), date = s(d, "date");
		String month = date.length() >= 7 ? date.substring(0, 7) : "";
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject x : newest(st.where("integrals", "FamilyID", s(d, "userid")), "createTime")) {
			if (("1".equals(type) || "2".equals(type)) && !type.equals(s(x, "type"))) continue;
			if (!month.isEmpty() && !s(x, "createTime").startsWith(month)) continue;
			rows.add(o("createTime", s(x, "createTime"), "taskName", s(x, "taskName"), "goodsCoverUrl", s(x, "goodsCoverUrl"),
					"sumScore", ("1".equals(s(x, "type")) ? "-" : "+") + s(x, "score"), "integralScore", s(x, "score")));
		}
		return ok("integralDetail", arr(page(rows, d)));
	}

	private JsonObject tasks(JsonObject d) {
		if (family(s(d, "userid")) == null) return fail("NOT_EXISTS");
		int earned = 0, spent = 0;
		List<JsonObject> mine = st.where("integrals", "FamilyID", s(d, "userid"));
		for (JsonObject x : mine) {
			if ("1".equals(s(x, "type"))) spent += n(x, "score", 0);
			else earned += n(x, "score", 0);
		}
		String weekStart = LocalDate.now().with(java.time.DayOfWeek.MONDAY).toString();
		JsonArray once = new JsonArray(), day = new JsonArray(), week = new JsonArray();
		for (JsonObject t : st.col("tasks")) {
			String cycle = s(t, "cycle");
			boolean done = false;
			for (JsonObject x : mine) {
				if (!s(x, "taskName").equals(s(t, "taskName"))) continue;
				String when = s(x, "createTime");
				if ("once".equals(cycle) || ("day".equals(cycle) && when.startsWith(today())) || ("week".equals(cycle) && when.compareTo(weekStart) >= 0)) done = true;
			}
			JsonObject x = o("taskID", s(t, "taskID"), "taskName", s(t, "taskName"), "score", s(t, "score"), "isFinish", done ? "1" : "0");
			("once".equals(cycle) ? once : "day".equals(cycle) ? day : week).add(x);
		}
		return ok("myscore", String.valueOf(earned), "remainingScore", String.valueOf(earned - spent),
				"taskUrl", st.base + "/pages/task", "levelUrl", st.base + "/pages/level",
				"onceTaskList", once, "everyDayTaskList", day, "everyWeekTaskList", week);
	}
}
