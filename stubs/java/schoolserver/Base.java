package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Shared helpers of the stand-in school server's action classes: JSON building, the response
 * envelope ({"status":"0","msg":"",...}), paging and lookups of families, kids and classes.
 */
abstract class Base {

	/** One action: request data in, response object out. */
	interface Action {
		JsonObject run(JsonObject d);
	}

	/** Response key the HTTP layer turns into Set-Cookie: JSESSIONID. */
	static final String SESSION = "__session";
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	final Store st;
	private final Map<String, Action> acts;

	Base(Store st, Map<String, Action> acts) {
		this.st = st;
		this.acts = acts;
	}

	void on(String act, Action h) {
		acts.put(act, h);
	}

	// ---------------------------------------------------------------- JSON

	/** A value as text: "" when absent or null, whole numbers without ".0". */
	static String s(JsonObject o, String k) {
		if (o == null) return "";
		JsonElement e = o.get(k);
		if (e == null || e.isJsonNull()) return "";
		if (e.isJsonPrimitive()) {
			JsonPrimitive p = e.getAsJsonPrimitive();
			if (p.isNumber()) {
				double v = p.getAsDouble();
				if (v == Math.rint(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
			}
			return p.getAsString();
		}
		return e.toString();
	}

	static int n(JsonObject o, String k, int def) {
		try {
			return (int) Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) a.add(el(x));
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	/** An object from key/value pairs. */
	static JsonObject o(Object... kv) {
		JsonObject r = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) r.add((String) kv[i], el(kv[i + 1]));
		return r;
	}

	/** The array under k, created empty when missing. */
	static JsonArray ja(JsonObject o, String k) {
		JsonElement e = o.get(k);
		if (e == null || !e.isJsonArray()) {
			JsonArray a = new JsonArray();
			o.add(k, a);
			return a;
		}
		return e.getAsJsonArray();
	}

	/** The objects of the array under k (a copy of the list, the same objects). */
	static List<JsonObject> objs(JsonObject o, String k) {
		List<JsonObject> r = new ArrayList<>();
		JsonElement e = o == null ? null : o.get(k);
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) r.add(x.getAsJsonObject());
		}
		return r;
	}

	/** Texts of the array under k. */
	static List<String> strs(JsonObject o, String k) {
		List<String> r = new ArrayList<>();
		JsonElement e = o == null ? null : o.get(k);
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) r.add(x.getAsString());
		}
		return r;
	}

	/** A deep copy of the named keys; a missing key becomes "". */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			JsonElement e = src.get(k);
			r.add(k, e == null || e.isJsonNull() ? new JsonPrimitive("") : e.deepCopy());
		}
		return r;
	}

	static JsonObject ok(Object... kv) {
		JsonObject r = o("status", "0", "msg", "");
		JsonObject x = o(kv);
		for (Map.Entry<String, JsonElement> e : x.entrySet()) r.add(e.getKey(), e.getValue());
		return r;
	}

	static JsonObject fail(String msg) {
		return fail("-1", msg);
	}

	static JsonObject fail(String status, String msg) {
		return o("status", status, "msg", msg);
	}

	/** A failure whose "data" holds the message the screen toasts. */
	static JsonObject failData(String msg) {
		JsonObject r = fail(msg);
		r.addProperty("data", msg);
		return r;
	}

	/** The page asked for by pagenum (from 1) and pagesize (default 10). */
	static <T> List<T> page(List<T> l, JsonObject d) {
		int num = Math.max(1, n(d, "pagenum", 1)), size = n(d, "pagesize", 10);
		if (size <= 0) size = 10;
		int from = (num - 1) * size;
		if (from >= l.size()) return new ArrayList<>();
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/** Sorts newest first by the text of a time key. */
	static List<JsonObject> newest(List<JsonObject> l, String key) {
		List<JsonObject> r = new ArrayList<>(l);
		r.sort(Comparator.comparing((JsonObject x) -> s(x, key)).reversed());
		return r;
	}

	static JsonArray arr(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject x : l) a.add(x);
		return a;
	}

	// ---------------------------------------------------------------- time

	String now() {
		return LocalDateTime.now().format(TS);
	}

	String today() {
		return LocalDate.now().toString();
	}

	/** "yyyy-MM-dd[ HH:mm[:ss]]" or an unpadded "yyyy-M-d" as a date, or null. */
	static LocalDate date(String v) {
		try {
			String[] p = v.trim().split("[ T]")[0].split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** "yyyy-MM-dd HH:mm[:ss]" (or a bare date, at midnight) as a time, or null. */
	static LocalDateTime time(String v) {
		LocalDate d = date(v);
		if (d == null) return null;
		String[] p = v.trim().split("[ T]");
		if (p.length < 2) return d.atStartOfDay();
		String[] t = p[1].split(":");
		try {
			return d.atTime(Integer.parseInt(t[0]), t.length > 1 ? Integer.parseInt(t[1]) : 0, t.length > 2 ? Integer.parseInt(t[2]) : 0);
		} catch (RuntimeException e) {
			return d.atStartOfDay();
		}
	}

	static String code(int digits) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digits; i++) b.append(ThreadLocalRandom.current().nextInt(10));
		return b.toString();
	}

	static String hex(int chars) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < chars; i++) b.append(Integer.toHexString(ThreadLocalRandom.current().nextInt(16)));
		return b.toString();
	}

	// ---------------------------------------------------------------- lookups

	JsonObject family(String id) {
		return st.find("families", "FamilyID", id);
	}

	JsonObject kid(String id) {
		return st.find("kids", "UserID", id);
	}

	JsonObject klass(String id) {
		return st.find("classes", "ClassID", id);
	}

	JsonObject teacher(String id) {
		return st.find("teachers", "teacherID", id);
	}

	/** The kid's school, else the request's, else the first one. */
	JsonObject school(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		JsonObject sc = st.find("schools", "SchoolID", k != null ? s(k, "SchoolID") : s(d, "schoolid"));
		return sc != null ? sc : st.col("schools").get(0);
	}

	/** The family-kid relation (Relationship, NickName, IsMainContact, cardNo), or null. */
	JsonObject link(String familyId, String kidId) {
		for (JsonObject l : st.col("links")) {
			if (familyId.equals(s(l, "FamilyID")) && kidId.equals(s(l, "KidID"))) return l;
		}
		return null;
	}

	/** The relation named by the request's userid and kidid, or null. */
	JsonObject link(JsonObject d) {
		return link(s(d, "userid"), s(d, "kidid"));
	}

	String relationName(String id) {
		JsonObject r = st.find("relationships", "relationshipID", id);
		return r == null ? "" : s(r, "relationshipName");
	}

	/** How a parent shows in lists: kid's name plus what the kid calls them, e.g. 王小明妈妈. */
	String parentName(String familyId, String kidId) {
		JsonObject l = link(familyId, kidId);
		JsonObject k = kid(kidId);
		JsonObject f = family(familyId);
		if (l == null || k == null) return f == null ? "" : s(f, "familyName");
		String call = s(l, "NickName").isEmpty() ? relationName(s(l, "Relationship")) : s(l, "NickName");
		return s(k, "Name") + call;
	}

	String familyPhoto(String familyId) {
		return s(family(familyId), "familyPhotoUrl");
	}

	/** The first teacher of the class (its head teacher in the seed). */
	JsonObject headTeacher(String classId) {
		JsonObject t = st.find("teachers", "ClassID", classId);
		return t != null ? t : o("teacherID", "", "name", "", "photoUrl", "", "mobile", "");
	}

	/** The KID object the login and kid list send for one relation. */
	JsonObject kidJson(JsonObject l) {
		JsonObject k = kid(s(l, "KidID")), f = family(s(l, "FamilyID"));
		JsonObject c = klass(s(k, "ClassID"));
		JsonObject sc = st.find("schools", "SchoolID", s(k, "SchoolID"));
		String photo = s(k, "PhotoUrl");
		return o("UserID", s(k, "UserID"), "Name", s(k, "Name"), "Sex", s(k, "Sex"), "Brithday", s(k, "Brithday"),
				"PhotoUrl", photo.isEmpty() ? "null" : photo, "National", s(k, "National"),
				"NationalName", s(k, "NationalName"), "IsHalalFood", s(k, "IsHalalFood"),
				"SchoolID", s(k, "SchoolID"), "schoolName", s(sc, "schoolName"), "ClassID", s(k, "ClassID"),
				"ClassName", s(c, "ClassName"), "IsGraduation", s(k, "IsGraduation"),
				"GraduationTime", s(k, "GraduationTime"), "Relationship", s(l, "Relationship"),
				"NickName", s(l, "NickName"), "FamilyID", s(f, "FamilyID"), "familyName", s(f, "familyName"),
				"familyPhotoUrl", s(f, "familyPhotoUrl"), "IsMainContact", s(l, "IsMainContact"),
				"showmyCover", s(k, "showmyCover"), "showclassCover", s(c, "showclassCover"));
	}

	JsonArray kidsOf(String familyId) {
		JsonArray a = new JsonArray();
		for (JsonObject l : st.where("links", "FamilyID", familyId)) {
			if (kid(s(l, "KidID")) != null) a.add(kidJson(l));
		}
		return a;
	}

	/** Attachments as the feeds show them: video covers from the vframe form, image covers = the image. */
	static JsonArray attachments(List<JsonObject> files) {
		JsonArray a = new JsonArray();
		for (JsonObject f : files) {
			String url = s(f, "attachmentUrl");
			String type = s(f, "sType").isEmpty() ? (url.endsWith(".mp4") ? "2" : "1") : s(f, "sType");
			if (s(f, "fileType").equals("2")) type = "2";
			String cover = s(f, "attachmentcoverUrl");
			if (cover.isEmpty()) cover = "2".equals(type) ? url + "?vframe/jpg/offset/0" : url;
			a.add(o("sType", type, "attachmentID", s(f, "attachmentID"), "attachmentUrl", url,
					"attachmentcoverUrl", cover, "remark", s(f, "remark")));
		}
		return a;
	}
}
