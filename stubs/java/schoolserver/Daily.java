package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in school server actions for a kid's day: attendance and punches, pick-up cards, hand
 * sign-in, proxy pick-ups, leave, daily log, month report, weekly menu and teaching plan, health
 * records and entrusted medicine.
 */
final class Daily extends Base {

	private static final String[] DRUG_TIMES = {"饭前", "饭中", "饭后", "其他"};
	private static final String[] DRUG_METHODS = {"口服", "局部用药"};

	Daily(Store st, Map<String, Action> m) {
		super(st, m);
		on("GET_ATTENDANCE", this::attendance);
		on("checkNoCardAttendance", this::noCard);
		on("ATTENDANCE_HANDSIGN", this::handSign);
		on("ATTENDANCE_CARDLIST", this::cardList);
		on("ATTENDANCE_BINDCARD", this::bindCard);
		on("GET_WAITSENDTODAY", d -> waitsends(d, "today"));
		on("GET_WAITSENDDONE", d -> waitsends(d, "done"));
		on("GET_WAITSENDOVERDUE", d -> waitsends(d, "overdue"));
		on("SEND_WAITSENDAGREE", this::agree);
		on("SEND_LEAVE", this::sendLeave);
		on("GET_LEAVE", this::leaves);
		on("GET_LOG", this::log);
		on("GET_MONTHREPORT", this::monthReport);
		on("GET_COOKBOOK", this::cookbook);
		on("GET_STUDENTBOOK", this::plan);
		on("GET_HEALTHDATA", this::health);
		on("GET_HEALTHDETAILDATA", this::healthDetail);
		on("SEND_HEALTHDATA", this::sendHealth);
		on("DEL_HEALTHDATA", this::delHealth);
		on("GET_DRUG", this::drugs);
		on("SEND_DRUG", this::sendDrug);
	}

	// ---------------------------------------------------------------- attendance

	private List<JsonObject> punches(String kidId) {
		return st.where("punches", "KidID", kidId);
	}

	/** Days covered by the kid's leaves that were not refused. */
	private TreeSet<LocalDate> leaveDays(String kidId) {
		TreeSet<LocalDate> r = new TreeSet<>();
		for (JsonObject l : st.where("leaves", "KidID", kidId)) {
			if ("2".equals(s(l, "isAgree"))) continue;
			LocalDate a = date(s(l, "startTime")), b = date(s(l, "endTime"));
			for (LocalDate x = a; x != null && b != null && !x.isAfter(b); x = x.plusDays(1)) r.add(x);
		}
		return r;
	}

	private String leftDay(JsonObject k, List<JsonObject> dated, String key) {
		String left = s(k, "enterDate");
		for (JsonObject p : dated) {
			String v = s(p, key);
			if (v.length() >= 10 && (left.isEmpty() || v.substring(0, 10).compareTo(left) < 0)) left = v.substring(0, 10);
		}
		return left.isEmpty() ? today() : left;
	}

	private JsonObject attendance(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		String[] p = s(d, "date").split("-");
		YearMonth ym;
		LocalDate day = null;
		try {
			ym = YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
		} catch (RuntimeException e) {
			ym = YearMonth.from(LocalDate.now());
		}
		try {
			// A month request ends with "-"; a day past the month's end asks for the month only.
			if (p.length > 2 && !p[2].isEmpty()) day = ym.atDay(Integer.parseInt(p[2].trim()));
		} catch (RuntimeException e) {
			day = null;
		}
		TreeSet<LocalDate> attended = new TreeSet<>(), proxy = new TreeSet<>();
		List<JsonObject> ofDay = new ArrayList<>();
		for (JsonObject x : punches(s(k, "UserID"))) {
			LocalDate pd = date(s(x, "time"));
			if (pd == null) continue;
			if (YearMonth.from(pd).equals(ym)) {
				attended.add(pd);
				if ("3".equals(s(x, "AttendanceType"))) proxy.add(pd);
			}
			if (pd.equals(day)) ofDay.add(x);
		}
		ofDay.sort((a, b) -> s(a, "time").compareTo(s(b, "time")));
		TreeSet<LocalDate> leave = new TreeSet<>();
		for (LocalDate x : leaveDays(s(k, "UserID"))) if (YearMonth.from(x).equals(ym)) leave.add(x);
		LocalDate enter = date(s(k, "enterDate"));
		int absent = 0;
		for (LocalDate x = ym.atDay(1); !x.isAfter(ym.atEndOfMonth()) && !x.isAfter(LocalDate.now()); x = x.plusDays(1)) {
			boolean weekday = x.getDayOfWeek() != DayOfWeek.SATURDAY && x.getDayOfWeek() != DayOfWeek.SUNDAY;
			if (weekday && (enter == null || !x.isBefore(enter)) && !attended.contains(x) && !leave.contains(x)) absent++;
		}
		JsonArray data = new JsonArray(), att = new JsonArray(), lv = new JsonArray();
		for (JsonObject x : ofDay) {
			data.add(o("parentPhotoUrl", s(x, "parentPhotoUrl"), "parentname", s(x, "parentname"),
					"PunchTime", s(x, "time").length() >= 16 ? s(x, "time").substring(11, 16) : s(x, "time"),
					"PunchState", s(x, "PunchState"), "AttendanceType", s(x, "AttendanceType"),
					"PunchPhoto", s(x, "PunchPhoto"), "PunchPic", s(x, "PunchPic")));
		}
		for (LocalDate x : attended) att.add(o("date", x.toString()));
		for (LocalDate x : leave) lv.add(o("date", x.toString()));
		return ok("leftDay", leftDay(k, punches(s(k, "UserID")), "time"), "attendanceDays", String.valueOf(attended.size()),
				"noattendanceDays", String.valueOf(absent), "attendanceDaysforLeave", String.valueOf(leave.size()),
				"attendanceDaysforWaitsend", String.valueOf(proxy.size()), "data", data,
				"attendancedateList", att, "leavedateList", lv);
	}

	private JsonObject noCard(JsonObject d) {
		JsonObject l = link(d);
		if (l == null) return fail("NOT_RELATION_ERROR");
		return ok("data", o("nocard", s(school(d), "nocard"), "cardno", s(l, "cardNo")));
	}

	private JsonObject handSign(JsonObject d) {
		JsonObject l = link(d);
		if (l == null) return failData("你与孩子没有关系");
		if (!"1".equals(s(school(d), "nocard"))) return failData("园所未开通无卡考勤");
		if (s(l, "cardNo").isEmpty()) return failData("请先绑定接送卡");
		if (s(d, "attachmentUrl").isEmpty()) return failData("请拍摄考勤照片");
		String fid = s(d, "userid");
		st.col("punches").add(o("ID", st.id(), "KidID", s(d, "kidid"), "time", now(),
				"PunchState", "2".equals(s(d, "kqstatus")) ? "0" : "1", "AttendanceType", "2",
				"parentname", parentName(fid, s(d, "kidid")), "parentPhotoUrl", familyPhoto(fid),
				"PunchPhoto", s(d, "attachmentUrl"), "PunchPic", "", "attachmentID", s(d, "attachmentID")));
		return ok();
	}

	private JsonObject cardList(JsonObject d) {
		if (family(s(d, "userid")) == null) return fail("NOT_EXISTS");
		JsonArray a = new JsonArray();
		for (JsonObject l : st.where("links", "FamilyID", s(d, "userid"))) {
			JsonObject k = kid(s(l, "KidID"));
			a.add(o("kidID", s(k, "UserID"), "name", s(k, "Name"), "photoUrl", s(k, "PhotoUrl"), "cardNo", s(l, "cardNo")));
		}
		return ok("data", a);
	}

	private JsonObject bindCard(JsonObject d) {
		JsonObject l = link(d);
		if (l == null) return fail("NOT_RELATION_ERROR");
		String card = s(d, "cardno").trim();
		if (!card.matches("\\d{10}")) return fail("CARD_INVALID");
		for (JsonObject x : st.col("links")) {
			if (x != l && card.equals(s(x, "cardNo")) && !s(x, "KidID").equals(s(l, "KidID"))) return fail("2", "CARD_REGISTERED");
		}
		l.addProperty("cardNo", card);
		return ok();
	}

	// ---------------------------------------------------------------- proxy pick-ups

	private JsonObject waitsends(JsonObject d, String which) {
		if (kid(s(d, "kidid")) == null) return fail("NOT_EXISTS");
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject w : newest(st.where("waitsends", "KidID", s(d, "kidid")), "PunchTime")) {
			boolean open = "0".equals(s(w, "state"));
			boolean isToday = s(w, "PunchTime").startsWith(today());
			if ("today".equals(which) && open && isToday) {
				r.add(pick(w, "waitsendID", "teacherPhoto", "teacherName", "PunchTime", "PunchPhoto", "isconcact", "pickerName"));
			} else if ("overdue".equals(which) && open && !isToday) {
				r.add(pick(w, "waitsendID", "teacherPhoto", "teacherName", "PunchTime", "PunchPhoto", "pickerName"));
			} else if ("done".equals(which) && !open) {
				JsonObject x = pick(w, "waitsendID", "teacherPhoto", "teacherName", "PunchTime", "PunchPhoto", "familyPhoto",
						"familyName", "doTime", "pickerName");
				x.addProperty("waitsendType", s(w, "state"));
				r.add(x);
			}
		}
		String key = "today".equals(which) ? "waitsendListToday" : "done".equals(which) ? "waitsendListDone" : "waitsendListOverdue";
		return ok(key, arr("today".equals(which) ? r : page(r, d)));
	}

	private JsonObject agree(JsonObject d) {
		JsonObject w = st.find("waitsends", "waitsendID", s(d, "waitsendID"));
		if (w == null || !s(w, "KidID").equals(s(d, "kidid")) || link(d) == null) return fail("NOT_EXISTS");
		if (!"0".equals(s(w, "state")) || !s(w, "PunchTime").startsWith(today())) return fail("WAITSEND_CLOSED");
		if (!"1".equals(s(w, "isconcact"))) return fail("WAITSEND_NO_CONTACT");
		String answer = "1".equals(s(d, "isagree")) ? "1" : "2";
		String fid = s(d, "userid");
		w.addProperty("state", answer);
		w.addProperty("doTime", now());
		w.addProperty("familyName", parentName(fid, s(d, "kidid")));
		w.addProperty("familyPhoto", familyPhoto(fid));
		if ("1".equals(answer)) {
			// The agreed pick-up becomes the kid's leaving punch, done by the teacher for the picker.
			st.col("punches").add(o("ID", st.id(), "KidID", s(w, "KidID"), "time", s(w, "PunchTime"), "PunchState", "0",
					"AttendanceType", "3", "parentname", s(w, "pickerName"), "parentPhotoUrl", s(w, "teacherPhoto"),
					"PunchPhoto", s(w, "PunchPhoto"), "PunchPic", ""));
		}
		return ok();
	}

	// ---------------------------------------------------------------- leave

	private JsonObject sendLeave(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		LocalDateTime a = time(s(d, "beginTime")), b = time(s(d, "endTime"));
		if (a == null || b == null || b.isBefore(a)) return fail("TIME_ERROR");
		for (JsonObject l : st.where("leaves", "KidID", s(k, "UserID"))) {
			if ("2".equals(s(l, "isAgree"))) continue;
			LocalDateTime la = time(s(l, "startTime")), lb = time(s(l, "endTime"));
			if (la != null && lb != null && !a.isAfter(lb) && !b.isBefore(la)) return fail("LEAVE_EXISTS");
		}
		st.col("leaves").add(o("ID", st.id(), "KidID", s(k, "UserID"), "FamilyID", s(d, "userid"),
				"leaveType", "2".equals(s(d, "leaveType")) ? "2" : "1", "isseedoctor", s(d, "isseedoctor"),
				"leaveSymptom", s(d, "leaveSymptom"), "leaveReason", s(d, "leaveReason"),
				"startTime", a.format(MIN), "endTime", b.format(MIN), "CreateTime", now(), "isAgree", "0",
				"teacherName", s(headTeacher(s(k, "ClassID")), "name"), "isAgreetime", ""));
		return ok();
	}

	private JsonObject leaves(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject l : newest(st.where("leaves", "KidID", s(k, "UserID")), "CreateTime")) {
			LocalDate a = date(s(l, "startTime")), b = date(s(l, "endTime"));
			JsonObject f = family(s(l, "FamilyID")), ln = link(s(l, "FamilyID"), s(k, "UserID"));
			JsonObject x = pick(l, "ID", "leaveType", "startTime", "endTime", "CreateTime", "isAgree", "teacherName",
					"isAgreetime", "leaveReason", "leaveSymptom", "isseedoctor");
			x.addProperty("kidName", s(k, "Name"));
			x.addProperty("leavedays", String.valueOf(a == null || b == null ? 0 : ChronoUnit.DAYS.between(a, b) + 1));
			x.addProperty("NickName", s(ln, "NickName"));
			x.addProperty("familyName", s(f, "familyName"));
			r.add(x);
		}
		return ok("data", arr(page(r, d)));
	}

	// ---------------------------------------------------------------- daily log, month report

	private JsonObject log(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		LocalDate day = date(s(d, "date"));
		JsonObject lg = null;
		for (JsonObject x : st.where("logs", "KidID", s(k, "UserID"))) if (day != null && day.equals(date(s(x, "date")))) lg = x;
		JsonArray stars = new JsonArray();
		for (String sType : strs(lg, "stars")) stars.add(o("starType", sType));
		return ok("leftDay", leftDay(k, st.where("logs", "KidID", s(k, "UserID")), "date"),
				"logmood", lg == null || s(lg, "mood").isEmpty() ? null : o("createTime", s(lg, "moodTime"), "mood", s(lg, "mood")),
				"lognoonfan", lg == null || s(lg, "noonfan").isEmpty() ? null : o("noonStatus", s(lg, "noonfan")),
				"lognoonxiu", lg == null || s(lg, "noonxiu").isEmpty() ? null : o("noonStatus", s(lg, "noonxiu")),
				"lognight", lg == null ? new JsonArray() : ja(lg, "night").deepCopy(), "kidstarList", stars);
	}

	private JsonObject monthReport(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		YearMonth ym;
		try {
			ym = YearMonth.of(n(d, "year", 0), n(d, "month", 0));
		} catch (RuntimeException e) {
			return fail("DATE_ERROR");
		}
		TreeSet<LocalDate> days = new TreeSet<>();
		for (JsonObject p : punches(s(k, "UserID"))) {
			LocalDate pd = date(s(p, "time"));
			if (pd != null && YearMonth.from(pd).equals(ym)) days.add(pd);
		}
		JsonObject r = null;
		for (JsonObject x : st.where("reports", "KidID", s(k, "UserID"))) if (ym.toString().equals(s(x, "month"))) r = x;
		int att = days.size();
		return ok("leftDay", leftDay(k, new ArrayList<>(), "date"), "attendanceDays", String.valueOf(att),
				"wmlm", String.valueOf(Math.min(att, n(r, "wmlm", 0))), "lyfx", String.valueOf(Math.min(att, n(r, "lyfx", 0))),
				"yscy", String.valueOf(Math.min(att, n(r, "yscy", 0))), "hdjk", String.valueOf(Math.min(att, n(r, "hdjk", 0))),
				"activityList", r == null ? new JsonArray() : ja(r, "activityList").deepCopy());
	}

	// ---------------------------------------------------------------- menu and plan

	/**
	 * Monday of a week as the app counts weeks (util/DateUtil): from Monday, week 1 being the week
	 * of the year's first Monday.
	 */
	static LocalDate weekMonday(int year, int week) {
		return LocalDate.of(year, 1, 1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)).plusWeeks(week - 1);
	}

	private JsonObject weekly(JsonObject d, String col, String key, String owner) {
		LocalDate monday;
		try {
			monday = weekMonday(n(d, "year", 0), n(d, "weekOrder", 0));
		} catch (RuntimeException e) {
			return fail("DATE_ERROR");
		}
		List<JsonObject> all = st.where(col, key, owner);
		String left = "", right = "";
		JsonObject hit = null;
		for (JsonObject x : all) {
			String w = s(x, "week");
			if (left.isEmpty() || w.compareTo(left) < 0) left = w;
			if (right.isEmpty() || w.compareTo(right) > 0) right = w;
			if (w.equals(monday.toString())) hit = x;
		}
		if (!right.isEmpty()) right = LocalDate.parse(right).plusDays(6).toString();
		if (hit == null) return o("status", "-1", "msg", "NOT_EXISTS", "leftDay", left, "rightDay", right);
		JsonObject r = ok("leftDay", left, "rightDay", right, "type", n(hit, "type", 1));
		r.add("hit", hit);
		return r;
	}

	private JsonObject cookbook(JsonObject d) {
		JsonObject sc = school(d);
		JsonObject r = weekly(d, "cookbooks", "SchoolID", s(sc, "SchoolID"));
		JsonObject cb = (JsonObject) r.remove("hit");
		if (cb == null) return r;
		r.remove("rightDay");
		JsonArray data = new JsonArray();
		List<JsonObject> meals = objs(sc, "meals");
		JsonArray days = ja(cb, "days");
		for (int i = 0; i < 7; i++) {
			JsonArray mdata = new JsonArray();
			if (n(cb, "type", 1) != 1) {
				mdata.add(o("attachmentUrl", s(cb, "photo")));
			} else if (i < days.size()) {
				JsonArray day = days.get(i).getAsJsonArray();
				for (int j = 0; j < day.size() && j < meals.size(); j++) {
					JsonArray dishes = new JsonArray();
					for (String dish : day.get(j).getAsString().split("\\|")) {
						if (dish.isEmpty()) continue;
						dishes.add(o("meal_name", dish, "attachmentUrl", st.file("meal" + (Math.abs(dish.hashCode()) % 6 + 1) + ".jpg")));
					}
					mdata.add(o("name", s(meals.get(j), "name"), "begin_time", s(meals.get(j), "begin_time"),
							"over_time", s(meals.get(j), "over_time"), "meal_list", dishes));
				}
			}
			data.add(o("mdata", mdata));
		}
		r.add("data", data);
		return r;
	}

	private JsonObject plan(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		JsonObject r = weekly(d, "plans", "ClassID", s(k, "ClassID"));
		JsonObject pl = (JsonObject) r.remove("hit");
		if (pl == null) return r;
		r.addProperty("studentbookaddrole", n(pl, "studentbookaddrole", 1));
		JsonArray data = new JsonArray();
		JsonArray days = ja(pl, "days");
		for (int i = 0; i < 7; i++) {
			JsonArray mdata = new JsonArray();
			if (n(pl, "type", 1) != 1) {
				mdata.add(o("attachmentUrl", s(pl, "photo")));
			} else if (i < days.size()) {
				JsonObject day = days.get(i).getAsJsonObject();
				for (String half : new String[]{"am", "pm"}) {
					JsonArray books = new JsonArray();
					for (String b : strs(day, half)) books.add(o("schoolbookname", b));
					mdata.add(o("ampm", half, "schoolbook_list", books));
				}
			}
			data.add(o("mdata", mdata));
		}
		r.add("data", data);
		return r;
	}

	// ---------------------------------------------------------------- health

	private JsonObject health(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		List<JsonObject> all = newest(st.where("health", "KidID", s(k, "UserID")), "AttendanceDate");
		JsonObject last = all.isEmpty() ? new JsonObject() : all.get(0);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject h : page(all, d)) rows.add(pick(h, "AID", "AttendanceDate", "height", "weight", "temperature", "AttendanceType"));
		return ok("weight", s(last, "weight"), "height", s(last, "height"), "temperature", s(last, "temperature"),
				"date", s(last, "AttendanceDate"), "healthdataList", arr(rows));
	}

	private JsonObject healthDetail(JsonObject d) {
		JsonObject h = st.find("health", "AID", s(d, "healthId"));
		if (h == null || !s(h, "KidID").equals(s(d, "kidid"))) return fail("NOT_EXISTS");
		return ok("weight", s(h, "weight"), "height", s(h, "height"), "temperature", s(h, "temperature"),
				"date", s(h, "AttendanceDate"), "handDetection", s(h, "handDetection"),
				"handDetectionTitle", s(h, "handDetectionTitle"), "handUrl", s(h, "handUrl"),
				"symptoms", ja(h, "symptoms").toString());
	}

	private JsonObject sendHealth(JsonObject d) {
		if (link(d) == null) return fail("NOT_RELATION_ERROR");
		double w = num(s(d, "weight")), h = num(s(d, "height")), t = num(s(d, "temperature"));
		if (Double.isNaN(w) || Double.isNaN(h) || Double.isNaN(t)) return fail("VALUE_ERROR");
		st.col("health").add(o("AID", st.id(), "KidID", s(d, "kidid"), "FamilyID", s(d, "userid"),
				"AttendanceDate", LocalDateTime.now().format(MIN), "height", s(d, "height"), "weight", s(d, "weight"),
				"temperature", s(d, "temperature"), "AttendanceType", "4", "handDetection", "", "handDetectionTitle", "家庭测量",
				"handUrl", "", "symptoms", new JsonArray()));
		return ok();
	}

	private JsonObject delHealth(JsonObject d) {
		JsonObject h = st.find("health", "AID", s(d, "attendanceID"));
		if (h == null || !s(h, "KidID").equals(s(d, "kidid")) || link(d) == null) return fail("NOT_EXISTS");
		if (!"4".equals(s(h, "AttendanceType"))) return fail("SCHOOL_RECORD");
		st.col("health").remove(h);
		return ok();
	}

	// ---------------------------------------------------------------- medicine

	private JsonObject drugs(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		LocalDate day = date(s(d, "date"));
		if (day == null) day = LocalDate.now();
		List<JsonObject> all = st.where("drugs", "KidID", s(k, "UserID"));
		TreeSet<LocalDate> days = new TreeSet<>();
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject x : all) {
			LocalDate dd = date(s(x, "date"));
			if (dd == null) continue;
			days.add(dd);
			if (dd.equals(day) && list.size() < 5) {
				JsonObject y = pick(x, "drugName", "drugAmount", "drugTime", "drugTimeDetail", "drugMethod", "drugReason", "drugContent", "Attachments");
				list.add(y);
			}
		}
		YearMonth ym = YearMonth.from(day);
		JsonArray dateList = new JsonArray();
		int inYear = 0;
		int[] perMonth = new int[13];
		for (LocalDate x : days) {
			if (YearMonth.from(x).equals(ym)) dateList.add(o("date", x.toString()));
			if (x.getYear() == day.getYear()) {
				inYear++;
				perMonth[x.getMonthValue()]++;
			}
		}
		StringBuilder every = new StringBuilder();
		for (int mo = 1; mo <= ym.getMonthValue(); mo++) every.append(mo > 1 ? "，" : "").append(mo).append("月").append(perMonth[mo]).append("天");
		return ok("leftDay", leftDay(k, all, "date"), "drugdaysforyear", String.valueOf(inYear),
				"drugdaysformonth", String.valueOf(dateList.size()), "drugdaysforeverymonthStr", every.toString(),
				"drugList", arr(list), "drugdateList", dateList);
	}

	private JsonObject sendDrug(JsonObject d) {
		if (link(d) == null) return failData("你与孩子没有关系");
		JsonElement e = d.get("drugList");
		if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) return failData("请填写药品信息");
		List<JsonObject> items = objs(d, "drugList");
		int already = 0;
		for (JsonObject x : st.where("drugs", "KidID", s(d, "kidid"))) if (today().equals(s(x, "date"))) already++;
		if (already + items.size() > 5) return failData("每天最多委托5种药品");
		for (JsonObject x : items) {
			if (s(x, "drugname").trim().isEmpty() || s(x, "drugamount").trim().isEmpty()) return failData("药品名称和剂量不能为空");
		}
		for (JsonObject x : items) {
			int t = n(x, "drugtimecode", 4), m = n(x, "drugmethodcode", 1);
			JsonArray att = new JsonArray();
			for (JsonObject f : objs(x, "data")) att.add(o("attachmentUrl", s(f, "attachmentUrl"), "attachmentID", s(f, "attachmentID")));
			st.col("drugs").add(o("ID", st.id(), "KidID", s(d, "kidid"), "FamilyID", s(d, "userid"), "date", today(),
					"drugName", s(x, "drugname"), "drugAmount", s(x, "drugamount"),
					"drugTime", DRUG_TIMES[Math.max(1, Math.min(4, t)) - 1], "drugTimeDetail", s(x, "drugtimedetail"),
					"drugMethod", DRUG_METHODS[m == 1 ? 0 : 1], "drugReason", s(x, "drugreason"),
					"drugContent", s(x, "drugcontent"), "Attachments", att, "time", now()));
		}
		return ok();
	}
}
