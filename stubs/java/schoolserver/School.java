package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in school server actions for what the school publishes and what parents write to it:
 * news, notices, homework and their detail pages, the micro-site, instructions to the teacher,
 * teacher reviews and the principal's mailbox.
 */
final class School extends Base {

	/** FromWhereID of the content kinds: notice 1, news 2, homework 3, kid works 6. */
	static final String NOTICE = "1", NEWS = "2", HOMEWORK = "3", KIDART = "6";

	School(Store st, Map<String, Action> m) {
		super(st, m);
		on("GET_SCHOOL_NEWS", d -> contents(d, NEWS));
		on("GET_SCHOOL_NOTICE", d -> contents(d, NOTICE));
		on("GET_HOMEWORK", d -> contents(d, HOMEWORK));
		on("GET_CONTENT_DETAIL", this::detail);
		on("SEND_READ", this::read);
		on("DEL_DONGTAI", this::delContent);
		on("GET_SCHOOL_PAGE", d -> ok("pageUrl", s(school(d), "pageUrl")));
		on("SHARE_URL", this::share);
		on("GET_TOLD", this::tolds);
		on("GET_TOLD_DETAIL", this::toldDetail);
		on("SEND_TOLD", this::sendTold);
		on("SEND_TOLD_REMIND", this::remind);
		on("GET_REVIEW", this::reviews);
		on("GET_REVIEW_DETAIL", this::reviewDetail);
		on("SEND_REVIEW_REQUEST", this::requestReview);
		on("GET_EMAIL", this::mails);
		on("GET_EMAIL_DETAIL", this::mailDetail);
		on("SEND_EMAIL", this::sendMail);
		on("SEND_EMAIL_REPLY", this::reply);
	}

	// ---------------------------------------------------------------- news, notices, homework

	/** Whether the kid's family may see the content: its school (and class, when set), or the kid's own works. */
	private boolean visible(JsonObject c, JsonObject k) {
		if (KIDART.equals(s(c, "FromWhereID"))) return s(c, "KidID").equals(s(k, "UserID"));
		return s(c, "SchoolID").equals(s(k, "SchoolID")) && (s(c, "ClassID").isEmpty() || s(c, "ClassID").equals(s(k, "ClassID")));
	}

	/** The kid's visible items of one kind, pinned first, then newest first. */
	List<JsonObject> visibleOf(String kind, JsonObject k) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject c : newest(st.where("contents", "FromWhereID", kind), "AddTime")) if (visible(c, k)) r.add(c);
		r.sort((a, b) -> s(b, "TopFlag").compareTo(s(a, "TopFlag")));
		return r;
	}

	private JsonObject contents(JsonObject d, String kind) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		JsonObject sc = school(d);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : page(visibleOf(kind, k), d)) {
			JsonObject x = pick(c, "ContentID", "FromWhereID", "PosterType", "Title", "AddTime", "coverPhoto", "TopFlag");
			x.addProperty("SchoolName", s(sc, "schoolName"));
			x.addProperty("isread", strs(c, "readers").contains(s(d, "userid")) ? "1" : "0");
			rows.add(x);
		}
		return ok("data", arr(rows));
	}

	private void markRead(JsonObject c, String familyId) {
		if (!familyId.isEmpty() && !strs(c, "readers").contains(familyId)) ja(c, "readers").add(familyId);
	}

	private JsonObject detail(JsonObject d) {
		JsonObject c = st.find("contents", "ContentID", s(d, "contentid"));
		JsonObject k = kid(s(d, "kidid"));
		if (c == null || k == null || !visible(c, k)) return fail("NOT_EXISTS");
		markRead(c, s(d, "userid"));
		JsonArray readers = new JsonArray();
		for (String fid : strs(c, "readers")) {
			JsonObject f = family(fid);
			if (f != null) readers.add(o("PhotoUrl", s(f, "familyPhotoUrl"), "readName", s(f, "familyName")));
		}
		JsonObject x = pick(c, "ContentID", "FromWhereID", "Title", "Poster", "PosterID", "PosterType", "AddTime", "Content", "Attachments");
		x.addProperty("htmlurl", st.base + "/content/" + s(c, "ContentID"));
		x.addProperty("SchoolName", s(school(d), "schoolName"));
		String cover = s(c, "coverPhoto").isEmpty() ? s(c, "CoverPhoto") : s(c, "coverPhoto");
		x.addProperty("coverPhoto", cover);
		x.addProperty("CoverPhoto", cover);
		x.addProperty("ContentnewType", "2");
		x.add("readList", readers);
		return ok("data", x);
	}

	private JsonObject read(JsonObject d) {
		JsonObject c = st.find("contents", "ContentID", s(d, "contentid"));
		if (c == null) return fail("NOT_EXISTS");
		markRead(c, s(d, "userid"));
		return ok();
	}

	private JsonObject delContent(JsonObject d) {
		JsonObject c = st.find("contents", "ContentID", s(d, "contentid"));
		if (c == null) return fail("NOT_EXISTS");
		if (!"1".equals(s(c, "PosterType")) || !s(c, "PosterID").equals(s(d, "userid"))) return fail("NOT_POSTER");
		st.col("contents").remove(c);
		return ok();
	}

	private JsonObject share(JsonObject d) {
		st.col("shares").add(o("FamilyID", s(d, "userid"), "KidID", s(d, "kidid"), "SchoolID", s(school(d), "SchoolID"), "time", now()));
		return ok();
	}

	// ---------------------------------------------------------------- instructions to the teacher

	private JsonObject tolds(JsonObject d) {
		if (kid(s(d, "kidid")) == null) return fail("NOT_EXISTS");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject t : page(newest(st.where("tolds", "KidID", s(d, "kidid")), "AddTime"), d)) {
			JsonObject x = pick(t, "ID", "PosterType", "Content", "PosterName", "AddTime", "remindTime");
			x.addProperty("isread", strs(t, "readTeachers").isEmpty() ? "0" : "1");
			rows.add(x);
		}
		return ok("data", arr(rows));
	}

	private JsonObject toldDetail(JsonObject d) {
		JsonObject t = st.find("tolds", "ID", s(d, "contentid"));
		if (t == null || !s(t, "KidID").equals(s(d, "kidid"))) return fail("NOT_EXISTS");
		JsonArray readers = new JsonArray();
		for (String tid : strs(t, "readTeachers")) {
			JsonObject te = teacher(tid);
			if (te != null) readers.add(o("PhotoUrl", s(te, "photoUrl"), "readName", s(te, "name"), "Mobile", s(te, "mobile")));
		}
		JsonObject x = pick(t, "ID", "PosterType", "PosterPhoto", "AddTime", "Content", "remindTime");
		x.addProperty("Poster", s(t, "PosterName"));
		x.addProperty("isread", readers.size() == 0 ? "0" : "1");
		x.add("readteacheryesList", readers);
		return ok("data", x);
	}

	private JsonObject sendTold(JsonObject d) {
		if (link(d) == null) return fail("NOT_RELATION_ERROR");
		if (s(d, "content").trim().isEmpty()) return fail("CONTENT_EMPTY");
		String fid = s(d, "userid");
		st.col("tolds").add(o("ID", st.id(), "KidID", s(d, "kidid"), "FamilyID", fid, "PosterType", "1",
				"PosterName", parentName(fid, s(d, "kidid")), "PosterPhoto", familyPhoto(fid), "Content", s(d, "content"),
				"AddTime", now(), "remindTime", "", "readTeachers", new JsonArray()));
		return ok();
	}

	private JsonObject remind(JsonObject d) {
		JsonObject t = st.find("tolds", "ID", s(d, "contentid"));
		if (t == null || !s(t, "KidID").equals(s(d, "kidid"))) return fail("NOT_EXISTS");
		if (!strs(t, "readTeachers").isEmpty()) return fail("ALREADY_READ");
		t.addProperty("remindTime", now());
		return ok();
	}

	// ---------------------------------------------------------------- teacher reviews

	/** "1" when the kid came into school today (an entering punch). */
	private String atSchool(String kidId) {
		for (JsonObject p : st.where("punches", "KidID", kidId)) {
			if (s(p, "time").startsWith(today()) && "1".equals(s(p, "PunchState"))) return "1";
		}
		return "0";
	}

	private JsonObject reviews(JsonObject d) {
		if (kid(s(d, "kidid")) == null) return fail("NOT_EXISTS");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject r : page(newest(st.where("reviews", "KidID", s(d, "kidid")), "AddTime"), d)) {
			JsonObject x = pick(r, "ID", "PosterType", "AddTime", "PosterName");
			x.addProperty("isread", strs(r, "readers").contains(s(d, "userid")) ? "1" : "0");
			rows.add(x);
		}
		return ok("atSchool", atSchool(s(d, "kidid")), "data", arr(rows));
	}

	private JsonObject reviewDetail(JsonObject d) {
		JsonObject r = st.find("reviews", "ID", s(d, "contentid"));
		if (r == null || !s(r, "KidID").equals(s(d, "kidid"))) return fail("NOT_EXISTS");
		markRead(r, s(d, "userid"));
		JsonArray readers = new JsonArray();
		for (String fid : strs(r, "readers")) {
			JsonObject f = family(fid);
			if (f != null) readers.add(o("PhotoUrl", s(f, "familyPhotoUrl"), "readName", parentName(fid, s(d, "kidid"))));
		}
		JsonObject x = pick(r, "ID", "PosterType", "AddTime", "Content");
		x.addProperty("Poster", s(r, "PosterName"));
		x.add("readList", readers);
		return ok("data", x);
	}

	/**
	 * The kid's head teacher answers a review request at once, from what the server knows of the
	 * kid's day (entering punch, mood, lunch and nap in the daily log). One review a day.
	 */
	private JsonObject requestReview(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		if (!"1".equals(atSchool(s(k, "UserID")))) return fail("KID_NOT_AT_SCHOOL");
		for (JsonObject r : st.where("reviews", "KidID", s(k, "UserID"))) {
			if (s(r, "AddTime").startsWith(today())) return fail("今日已经点评过了");
		}
		String in = "";
		for (JsonObject p : st.where("punches", "KidID", s(k, "UserID"))) {
			if (s(p, "time").startsWith(today()) && "1".equals(s(p, "PunchState")) && (in.isEmpty() || s(p, "time").compareTo(in) < 0)) in = s(p, "time");
		}
		StringBuilder text = new StringBuilder(s(k, "Name")).append("今天").append(in.substring(11, 16)).append("入园");
		for (JsonObject lg : st.where("logs", "KidID", s(k, "UserID"))) {
			if (!today().equals(s(lg, "date"))) continue;
			if (!s(lg, "mood").isEmpty()) text.append("，").append("1".equals(s(lg, "mood")) ? "情绪愉快" : "情绪有些低落");
			if (!s(lg, "noonfan").isEmpty()) text.append("，").append("1".equals(s(lg, "noonfan")) ? "午餐吃得很好" : "午餐吃得不多");
			if (!s(lg, "noonxiu").isEmpty()) text.append("，").append("1".equals(s(lg, "noonxiu")) ? "午睡安稳" : "午睡不太好");
		}
		text.append("。老师会继续关注宝宝在园的表现。");
		JsonObject t = headTeacher(s(k, "ClassID"));
		st.col("reviews").add(o("ID", st.id(), "KidID", s(k, "UserID"), "PosterType", "2", "PosterID", s(t, "teacherID"),
				"PosterName", s(t, "name"), "AddTime", now(), "Content", text.toString(), "requestedBy", s(d, "userid"),
				"readers", new JsonArray()));
		return ok();
	}

	// ---------------------------------------------------------------- principal's mailbox

	private static JsonObject mailRow(JsonObject m) {
		JsonObject x = pick(m, "mailID", "senderType", "senderName", "isAnonymity", "contents", "CreateTime", "isreadreply");
		x.add("replayList", ja(m, "replies").deepCopy());
		return x;
	}

	private JsonObject mails(JsonObject d) {
		if (kid(s(d, "kidid")) == null) return fail("NOT_EXISTS");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject m : newest(st.where("mails", "senderID", s(d, "userid")), "CreateTime")) {
			if (s(m, "KidID").equals(s(d, "kidid"))) rows.add(mailRow(m));
		}
		return ok("data", arr(page(rows, d)));
	}

	private JsonObject mailDetail(JsonObject d) {
		JsonObject m = st.find("mails", "mailID", s(d, "contentid"));
		if (m == null || !s(m, "senderID").equals(s(d, "userid"))) return fail("NOT_EXISTS");
		m.addProperty("isreadreply", "0");
		return ok("data", o("replayList", ja(m, "replies").deepCopy()));
	}

	private JsonObject sendMail(JsonObject d) {
		if (link(d) == null) return fail("NOT_RELATION_ERROR");
		if (s(d, "content").trim().isEmpty()) return fail("CONTENT_EMPTY");
		st.col("mails").add(o("mailID", st.id(), "KidID", s(d, "kidid"), "senderID", s(d, "userid"), "senderType", "1",
				"senderName", parentName(s(d, "userid"), s(d, "kidid")), "isAnonymity", "1".equals(s(d, "isAnonymity")) ? "1" : "0",
				"contents", s(d, "content"), "CreateTime", now(), "isreadreply", "0", "replies", new JsonArray()));
		return ok();
	}

	private JsonObject reply(JsonObject d) {
		JsonObject m = st.find("mails", "mailID", s(d, "parentID"));
		if (m == null || !s(m, "senderID").equals(s(d, "userid"))) return fail("NOT_EXISTS");
		if (s(d, "content").trim().isEmpty()) return fail("CONTENT_EMPTY");
		ja(m, "replies").add(o("senderType", "1", "senderName", parentName(s(d, "userid"), s(d, "kidid")),
				"contents", s(d, "content"), "CreateTime", now()));
		return ok("replayList", ja(m, "replies").deepCopy());
	}
}
