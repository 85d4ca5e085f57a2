package schoolserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The web pages the stand-in school server hands to the app's WebViews: help, the school's
 * micro-site, content and post detail pages, the points task and level pages and the pick-up QR
 * code target. Built from the store's current state.
 */
final class Pages {

	private Pages() {
	}

	/** The page for a path, or null when there is none. */
	static String render(Store st, String path, String query) {
		String[] p = path.split("/");
		String id = p.length > 2 ? p[2] : "";
		if ("/help.html".equals(path)) {
			JsonObject sc = st.col("schools").get(0);
			return page("使用帮助", Base.s(sc, "helpHtml"));
		}
		if (path.startsWith("/site/")) {
			JsonObject sc = st.find("schools", "SchoolID", id);
			if (sc == null) return null;
			StringBuilder b = new StringBuilder("<p>").append(esc(Base.s(sc, "intro"))).append("</p>");
			for (JsonObject c : st.where("classes", "SchoolID", id)) b.append("<p>").append(esc(Base.s(c, "ClassName"))).append("</p>");
			b.append("<p>电话：").append(esc(Base.s(sc, "phone"))).append("</p>");
			return page(Base.s(sc, "schoolName"), b.toString());
		}
		if (path.startsWith("/content/")) {
			JsonObject c = st.find("contents", "ContentID", id);
			return c == null ? null : page(dec(Base.s(c, "Title")), body(c, "Content", "Attachments", Base.s(c, "Poster") + " " + Base.s(c, "AddTime")));
		}
		if (path.startsWith("/show/")) {
			JsonObject c = st.find("posts", "ContentID", id);
			return c == null ? null : page(Base.s(c, "Poster"), body(c, "Content", "Attachments", Base.s(c, "AddTime")));
		}
		if ("/pages/task".equals(path) || "/pages/level".equals(path)) {
			StringBuilder b = new StringBuilder("<ul>");
			if (path.endsWith("task")) {
				for (JsonObject t : st.col("tasks")) {
					b.append("<li>").append(esc(Base.s(t, "taskName"))).append("：").append(Base.s(t, "score")).append("分</li>");
				}
			} else {
				for (JsonObject l : st.col("levels")) {
					b.append("<li>").append(esc(Base.s(l, "name"))).append("：").append(Base.s(l, "min")).append("分以上</li>");
				}
			}
			return page(path.endsWith("task") ? "积分任务" : "等级说明", b.append("</ul>").toString());
		}
		if ("/qrcode".equals(path)) {
			return page("接送二维码", "<p>" + esc(query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8)) + "</p>");
		}
		return null;
	}

	private static String body(JsonObject c, String textKey, String filesKey, String byline) {
		StringBuilder b = new StringBuilder("<p><small>").append(esc(byline)).append("</small></p>");
		b.append("<p>").append(esc(dec(Base.s(c, textKey))).replace("\n", "<br>")).append("</p>");
		for (JsonObject f : Base.objs(c, filesKey)) {
			if ("2".equals(Base.s(f, "sType"))) {
				b.append("<video controls src=\"").append(esc(Base.s(f, "attachmentUrl"))).append("\"></video>");
			} else {
				b.append("<p><img style=\"max-width:100%\" src=\"").append(esc(Base.s(f, "attachmentUrl"))).append("\"></p>");
			}
		}
		return b.toString();
	}

	/** Texts may arrive URL-encoded from the app. */
	private static String dec(String v) {
		try {
			return URLDecoder.decode(v.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}
}
