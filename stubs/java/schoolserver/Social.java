package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in school server actions for the class circle and growth diary (posts, likes, comments,
 * forwards, "related to me"), the baby and class albums and the kid works.
 */
final class Social extends Base {

	/** FromWhereID of posts: class circle 4, growth diary 5. */
	static final String CLASS = "4", GROWTH = "5";

	Social(Store st, Map<String, Action> m) {
		super(st, m);
		on("GET_SHOW_CLASS", d -> feed(d, CLASS));
		on("GET_SHOW_MY", d -> feed(d, GROWTH));
		on("SEND_SHOW_CLASS", d -> post(d, CLASS));
		on("SEND_SHOW_MY", d -> post(d, GROWTH));
		on("DEL_SHOW", this::delPost);
		on("SEND_ZAN", this::zan);
		on("SEND_COMMENT", this::comment);
		on("DEL_COMMENT", this::delComment);
		on("SEND_FORWARD", this::forward);
		on("UPDATE_SHOWMY_COVER", this::cover);
		on("SHOWCLASS_RELATED_TO_ME", this::related);
		on("GET_GALLERYKID", this::galleries);
		on("GET_GALLERYKIDPIC", this::galleryPics);
		on("DEL_GALLERYKIDPIC", this::delPic);
		on("COLLECT_GALLERYKID", this::collect);
		on("SEND_GALLERYKID", this::sendGallery);
		on("GET_KIDART", this::kidWorks);
		on("SEND_KIDART", this::sendKidWork);
		on("DEL_KIDART", this::delKidWork);
	}

	// ---------------------------------------------------------------- feeds

	private static boolean in(JsonObject p, String feed) {
		return feed.equals(s(p, "FromWhereID")) || Arrays.asList(s(p, "sync").split(",")).contains(feed);
	}

	private String zanStr(JsonObject p) {
		List<String> names = new ArrayList<>();
		for (JsonObject z : objs(p, "zanList")) names.add(s(z, "Name"));
		return String.join(",", names);
	}

	private boolean liked(JsonObject p, String familyId) {
		for (JsonObject z : objs(p, "zanList")) if ("1".equals(s(z, "UserType")) && familyId.equals(s(z, "UserID"))) return true;
		return false;
	}

	/** A post as the feeds show it to this family. */
	private JsonObject item(JsonObject p, String familyId) {
		JsonObject x = p.deepCopy();
		x.remove("sync");
		x.remove("ClassID");
		x.addProperty("ToWhereID", "0");
		x.addProperty("htmlurl", st.base + "/show/" + s(p, "ContentID"));
		x.addProperty("Zan", String.valueOf(ja(p, "zanList").size()));
		x.addProperty("Comment", String.valueOf(ja(p, "commentList").size()));
		x.addProperty("isZan", liked(p, familyId) ? "1" : "0");
		x.addProperty("isComment", ja(p, "commentList").size() > 0 ? "1" : "0");
		x.addProperty("zanStr", zanStr(p));
		return x;
	}

	private JsonObject feed(JsonObject d, String feed) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject p : newest(st.col("posts"), "AddTime")) {
			boolean mine = CLASS.equals(feed) ? s(p, "ClassID").equals(s(k, "ClassID")) : s(p, "KidID").equals(s(k, "UserID"));
			if (mine && in(p, feed)) all.add(p);
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : page(all, d)) rows.add(item(p, s(d, "userid")));
		// The header shows the kid's latest measured height and weight.
		String height = "", weight = "", when = "";
		for (JsonObject h : newest(st.where("health", "KidID", s(k, "UserID")), "AttendanceDate")) {
			if (!s(h, "height").isEmpty() && !s(h, "weight").isEmpty()) {
				height = s(h, "height");
				weight = s(h, "weight");
				when = s(h, "AttendanceDate");
				break;
			}
		}
		return ok("height", height, "weight", weight, "cltime", when, "data", arr(rows));
	}

	/** Makes a post for the kid's class circle or growth diary, optionally shown in the other feed too. */
	JsonObject newPost(JsonObject d, String feed, String sync, String content, JsonArray files) {
		JsonObject k = kid(s(d, "kidid"));
		String fid = s(d, "userid");
		boolean video = files.size() > 0 && "2".equals(s(files.get(0).getAsJsonObject(), "sType"));
		JsonObject p = o("ContentID", st.id(), "ContentType", video ? "2" : "1", "FromWhereID", feed, "sync", sync,
				"ClassID", s(k, "ClassID"), "KidID", s(k, "UserID"), "PosterID", fid, "PosterType", "1",
				"Poster", parentName(fid, s(k, "UserID")), "PosterPhoto", familyPhoto(fid), "AddTime", now(),
				"Content", content, "readcount", "0", "forward", "0", "isShielding", "0", "Attachments", files,
				"zanList", new JsonArray(), "commentList", new JsonArray());
		st.col("posts").add(p);
		return p;
	}

	private JsonObject post(JsonObject d, String feed) {
		if (kid(s(d, "kidid")) == null || link(d) == null) return failData("你与孩子没有关系");
		JsonArray files = attachments(objs(d, "data"));
		if (s(d, "content").trim().isEmpty() && files.size() == 0) return failData("请输入内容或选择图片");
		String other = CLASS.equals(feed) ? GROWTH : CLASS;
		newPost(d, feed, other.equals(s(d, "toWhereType")) ? other : "", s(d, "content"), files);
		return ok();
	}

	private JsonObject postOf(JsonObject d) {
		return st.find("posts", "ContentID", s(d, "contentid"));
	}

	private JsonObject delPost(JsonObject d) {
		JsonObject p = postOf(d);
		if (p == null) return fail("NOT_EXISTS");
		if (!"1".equals(s(p, "PosterType")) || !s(p, "PosterID").equals(s(d, "userid"))) return fail("NOT_POSTER");
		st.col("posts").remove(p);
		return ok();
	}

	private JsonObject zan(JsonObject d) {
		JsonObject p = postOf(d);
		String fid = s(d, "userid");
		if (p == null || family(fid) == null) return fail("NOT_EXISTS");
		JsonArray zans = ja(p, "zanList");
		for (int i = zans.size() - 1; i >= 0; i--) {
			JsonObject z = zans.get(i).getAsJsonObject();
			if ("1".equals(s(z, "UserType")) && fid.equals(s(z, "UserID"))) zans.remove(i);
		}
		if ("1".equals(s(d, "isZan"))) {
			zans.add(o("UserID", fid, "UserType", "1", "KidID", s(d, "kidid"), "Photo", familyPhoto(fid),
					"Name", parentName(fid, s(d, "kidid")), "CreateTime", now()));
		}
		return ok("zanStr", zanStr(p));
	}

	/** Who a reply goes to: a parent (type 1, named through their kid) or a teacher. */
	private String receiverName(JsonObject d) {
		if ("0".equals(s(d, "receiverID")) || s(d, "receiverID").isEmpty()) return "";
		if ("1".equals(s(d, "receiverType"))) return parentName(s(d, "receiverID"), s(d, "receiverKidID"));
		JsonObject t = teacher(s(d, "receiverID"));
		return t == null ? "" : s(t, "name");
	}

	private JsonObject comment(JsonObject d) {
		JsonObject p = postOf(d);
		String fid = s(d, "userid");
		if (p == null || family(fid) == null) return fail("NOT_EXISTS");
		if (s(d, "content").trim().isEmpty()) return fail("CONTENT_EMPTY");
		String to = s(d, "receiverID").isEmpty() ? "0" : s(d, "receiverID");
		ja(p, "commentList").add(o("CID", st.id(), "UserID", fid, "UserType", "1", "KidID", s(d, "kidid"),
				"Name", parentName(fid, s(d, "kidid")), "Photo", familyPhoto(fid), "Content", s(d, "content"),
				"ReceiverID", to, "ReceiverType", s(d, "receiverType"), "ReceiverKidID", s(d, "receiverKidID"),
				"ReceiverName", receiverName(d), "isShielding", "0", "CreateTime", now()));
		return ok("commentList", ja(p, "commentList").deepCopy());
	}

	private JsonObject delComment(JsonObject d) {
		JsonObject p = postOf(d);
		if (p == null) return fail("NOT_EXISTS");
		JsonArray cs = ja(p, "commentList");
		for (int i = 0; i < cs.size(); i++) {
			JsonObject c = cs.get(i).getAsJsonObject();
			if (s(c, "CID").equals(s(d, "commentid"))) {
				if (!"1".equals(s(c, "UserType")) || !s(c, "UserID").equals(s(d, "userid"))) return fail("NOT_COMMENTER");
				cs.remove(i);
				return ok("commentList", cs.deepCopy(), "isComment", cs.size() > 0 ? "1" : "0");
			}
		}
		return fail("NOT_EXISTS");
	}

	private JsonObject forward(JsonObject d) {
		JsonObject p = postOf(d);
		if (p == null) return fail("NOT_EXISTS");
		p.addProperty("forward", String.valueOf(n(p, "forward", 0) + 1));
		return ok();
	}

	private JsonObject cover(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		if (s(d, "headviewurl").isEmpty()) return fail("URL_EMPTY");
		k.addProperty("showmyCover", s(d, "headviewurl"));
		k.addProperty("showmyCoverID", s(d, "headviewid"));
		return ok();
	}

	/** Likes and comments other people left on this family's posts, and replies to its comments. */
	private JsonObject related(JsonObject d) {
		String fid = s(d, "userid");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : st.col("posts")) {
			boolean own = "1".equals(s(p, "PosterType")) && fid.equals(s(p, "PosterID"));
			List<JsonObject> acts = new ArrayList<>();
			if (own) {
				for (JsonObject z : objs(p, "zanList")) {
					if (!fid.equals(s(z, "UserID"))) acts.add(o("type", "1", "actionName", s(z, "Name"), "actionPhotoUrl", s(z, "Photo"),
							"actionContent", "", "actionCreatetime", s(z, "CreateTime")));
				}
			}
			for (JsonObject c : objs(p, "commentList")) {
				boolean byOther = !("1".equals(s(c, "UserType")) && fid.equals(s(c, "UserID")));
				if (byOther && (own || fid.equals(s(c, "ReceiverID")))) {
					acts.add(o("type", "2", "actionName", s(c, "Name"), "actionPhotoUrl", s(c, "Photo"),
							"actionContent", s(c, "Content"), "actionCreatetime", s(c, "CreateTime")));
				}
			}
			for (JsonObject a : acts) {
				JsonObject x = item(p, fid);
				a.addProperty("ShowID", s(p, "ContentID"));
				a.addProperty("ContentID", s(p, "ContentID"));
				a.addProperty("authorName", s(p, "Poster"));
				a.addProperty("authorPhotoUrl", s(p, "PosterPhoto"));
				a.addProperty("authorContent", s(p, "Content"));
				a.addProperty("authorCreatetime", s(p, "AddTime"));
				a.addProperty("ZanCo", s(x, "Zan"));
				a.addProperty("comCo", s(x, "Comment"));
				a.addProperty("forward", s(x, "forward"));
				a.addProperty("isZan", s(x, "isZan"));
				a.addProperty("isComment", s(x, "isComment"));
				a.addProperty("zanStr", s(x, "zanStr"));
				a.addProperty("htmlURL", s(x, "htmlurl"));
				a.add("AuthorAttachment", x.get("Attachments"));
				a.add("zanList", x.get("zanList"));
				a.add("commentList", x.get("commentList"));
				rows.add(a);
			}
		}
		return ok("data", arr(page(newest(rows, "actionCreatetime"), d)));
	}

	// ---------------------------------------------------------------- albums

	/** The kid's own albums (type 1) or the kid's class albums (type 2). */
	private List<JsonObject> albums(JsonObject k, String type) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject g : newest(st.col("galleries"), "birthday")) {
			if (!type.equals(s(g, "galleryType"))) continue;
			if ("1".equals(type) ? s(g, "KidID").equals(s(k, "UserID")) : s(g, "ClassID").equals(s(k, "ClassID"))) r.add(g);
		}
		return r;
	}

	private static JsonArray picsOf(JsonObject g, String picType) {
		JsonArray a = new JsonArray();
		for (JsonObject p : objs(g, "pics")) {
			if (picType.isEmpty() || picType.equals(s(p, "sType"))) a.add(pick(p, "ID", "sType", "attachmentUrl", "attachmentcoverUrl"));
		}
		return a;
	}

	private JsonObject galleries(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		String type = "2".equals(s(d, "galleryType")) ? "2" : "1", picType = "2".equals(s(d, "picType")) ? "2" : "1";
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject g : albums(k, type)) {
			JsonArray pics = picsOf(g, picType);
			if (pics.size() > 0) rows.add(o("ID", s(g, "ID"), "Title", s(g, "Title"), "birthday", s(g, "birthday"), "GallerypicList", pics));
		}
		return ok("data", arr(page(rows, d)));
	}

	private JsonObject galleryPics(JsonObject d) {
		JsonObject g = st.find("galleries", "ID", s(d, "galleryid"));
		if (g == null) return fail("NOT_EXISTS");
		String picType = "2".equals(s(d, "picType")) ? "2" : "1".equals(s(d, "picType")) ? "1" : "";
		JsonArray data = new JsonArray();
		data.add(o("Title", s(g, "Title"), "birthday", s(g, "birthday"), "picList", picsOf(g, picType)));
		return ok("data", data);
	}

	private JsonObject delPic(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		for (JsonObject g : albums(k, "1")) {
			JsonArray pics = ja(g, "pics");
			for (int i = 0; i < pics.size(); i++) {
				if (s(pics.get(i).getAsJsonObject(), "ID").equals(s(d, "picID"))) {
					pics.remove(i);
					if (pics.size() == 0) st.col("galleries").remove(g);
					return ok();
				}
			}
		}
		return fail("NOT_EXISTS");
	}

	/** Puts a picture or video into the kid's album "我的收藏" of today. */
	private JsonObject collect(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		String url = s(d, "attachmentUrl");
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		if (url.isEmpty()) return fail("URL_EMPTY");
		JsonObject album = null;
		for (JsonObject g : albums(k, "1")) {
			for (JsonObject p : objs(g, "pics")) if (url.equals(s(p, "attachmentUrl"))) return fail("ALREADY_COLLECTED");
			if ("我的收藏".equals(s(g, "Title")) && today().equals(s(g, "birthday"))) album = g;
		}
		if (album == null) {
			album = o("ID", st.id(), "galleryType", "1", "KidID", s(k, "UserID"), "ClassID", s(k, "ClassID"), "Title", "我的收藏",
					"birthday", today(), "pics", new JsonArray());
			st.col("galleries").add(album);
		}
		String type = "2".equals(s(d, "picType")) ? "2" : "1";
		ja(album, "pics").add(o("ID", st.id(), "sType", type, "attachmentUrl", url,
				"attachmentcoverUrl", "2".equals(type) ? url + "?vframe/jpg/offset/0" : url));
		return ok();
	}

	private JsonObject sendGallery(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		JsonArray files = attachments(objs(d, "data"));
		if (files.size() == 0) return fail("FILES_EMPTY");
		JsonArray pics = new JsonArray();
		for (int i = 0; i < files.size(); i++) {
			JsonObject f = files.get(i).getAsJsonObject();
			pics.add(o("ID", st.id(), "sType", s(f, "sType"), "attachmentUrl", s(f, "attachmentUrl"),
					"attachmentcoverUrl", s(f, "attachmentcoverUrl"), "remark", s(f, "remark")));
		}
		String type = "2".equals(s(d, "galleryType")) ? "2" : "1";
		st.col("galleries").add(o("ID", st.id(), "galleryType", type, "KidID", s(k, "UserID"), "ClassID", s(k, "ClassID"),
				"Title", s(d, "content").isEmpty() ? today() : s(d, "content"), "birthday", today(),
				"isvisibleTeacher", s(d, "isvisibleTeacher"), "PosterID", s(d, "userid"), "pics", pics));
		syncPosts(d, s(d, "toWhereTypestr"), s(d, "content"), files);
		return ok();
	}

	/** toWhereTypestr "4", "5" or "4,5": the same files also go to the class circle and/or the growth diary. */
	private void syncPosts(JsonObject d, String where, String content, JsonArray files) {
		List<String> to = Arrays.asList(where.split(","));
		if (to.contains(CLASS) && to.contains(GROWTH)) newPost(d, CLASS, GROWTH, content, files.deepCopy());
		else if (to.contains(CLASS)) newPost(d, CLASS, "", content, files.deepCopy());
		else if (to.contains(GROWTH)) newPost(d, GROWTH, "", content, files.deepCopy());
	}

	// ---------------------------------------------------------------- kid works

	private JsonObject kidWorks(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null) return fail("NOT_EXISTS");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : newest(st.where("contents", "FromWhereID", School.KIDART), "AddTime")) {
			if (!s(c, "KidID").equals(s(k, "UserID"))) continue;
			JsonObject x = pick(c, "ContentID", "FromWhereID", "PosterType", "PosterID", "Title", "Poster", "AddTime", "CoverPhoto");
			x.addProperty("isread", strs(c, "readers").contains(s(d, "userid")) ? "1" : "0");
			rows.add(x);
		}
		return ok("data", arr(page(rows, d)));
	}

	private JsonObject sendKidWork(JsonObject d) {
		JsonObject k = kid(s(d, "kidid"));
		if (k == null || link(d) == null) return fail("NOT_RELATION_ERROR");
		if (s(d, "title").trim().isEmpty()) return fail("TITLE_EMPTY");
		JsonArray files = attachments(objs(d, "data"));
		if (s(d, "content").trim().isEmpty() && files.size() == 0) return fail("CONTENT_EMPTY");
		String cover = s(d, "coverPhoto");
		if (cover.isEmpty() && files.size() > 0) cover = s(files.get(0).getAsJsonObject(), "attachmentcoverUrl");
		String fid = s(d, "userid");
		st.col("contents").add(o("ContentID", st.id(), "FromWhereID", School.KIDART, "SchoolID", s(k, "SchoolID"),
				"ClassID", s(k, "ClassID"), "KidID", s(k, "UserID"), "PosterID", fid, "PosterType", "1",
				"Poster", parentName(fid, s(k, "UserID")), "Title", s(d, "title"), "Content", s(d, "content"),
				"AddTime", now(), "CoverPhoto", cover, "coverPhoto", cover, "TopFlag", "0", "Attachments", files,
				"readers", new JsonArray()));
		syncPosts(d, s(d, "toWhereTypestr"), s(d, "title") + (s(d, "content").isEmpty() ? "" : "\n" + s(d, "content")), files);
		return ok();
	}

	private JsonObject delKidWork(JsonObject d) {
		JsonObject c = st.find("contents", "ContentID", s(d, "contentid"));
		if (c == null || !School.KIDART.equals(s(c, "FromWhereID"))) return fail("NOT_EXISTS");
		if (!"1".equals(s(c, "PosterType")) || !s(c, "PosterID").equals(s(d, "userid"))) return fail("NOT_POSTER");
		st.col("contents").remove(c);
		return ok();
	}
}
