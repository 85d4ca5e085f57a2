package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in school server's state: named collections of JSON objects, kept in memory and
 * started from /schoolserver/seed.json. Seed text placeholders, expanded at load: {B} = this
 * server's base URL, {d-3} = a date 3 days from today (yyyy-MM-dd), {m-1} = a month (yyyy-MM),
 * {w0} = the Monday of a week relative to this one, {y} = the year.
 */
final class Store {

	final String base;
	final LocalDate today = LocalDate.now();
	/** The seed as loaded, after placeholder expansion (the server scans it for file names). */
	final String seedText;
	private final Map<String, List<JsonObject>> cols = new LinkedHashMap<>();
	private int seq = 5000;

	Store(String base) {
		this.base = base;
		String raw;
		try (InputStream in = Store.class.getResourceAsStream("/schoolserver/seed.json")) {
			if (in == null) throw new IllegalStateException("/schoolserver/seed.json is not on the class path");
			raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		seedText = expand(raw);
		JsonObject seed = JsonParser.parseString(seedText).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (!e.getValue().isJsonArray()) continue;
			List<JsonObject> l = col(e.getKey());
			for (JsonElement x : e.getValue().getAsJsonArray()) l.add(x.getAsJsonObject());
		}
	}

	private String expand(String text) {
		Matcher m = Pattern.compile("\\{([Bdmwy])([+-]?\\d+)?\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
			String v;
			switch (m.group(1)) {
				case "B": v = base; break;
				case "d": v = today.plusDays(n).toString(); break;
				case "m": v = YearMonth.from(today).plusMonths(n).toString(); break;
				case "w": v = today.with(DayOfWeek.MONDAY).plusWeeks(n).toString(); break;
				default: v = String.valueOf(today.getYear() + n); break;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	List<JsonObject> col(String name) {
		return cols.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** First object of the collection whose key holds the value (compared as text), or null. */
	JsonObject find(String col, String key, String value) {
		for (JsonObject o : col(col)) {
			if (value != null && value.equals(Base.s(o, key))) return o;
		}
		return null;
	}

	List<JsonObject> where(String col, String key, String value) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : col(col)) {
			if (value != null && value.equals(Base.s(o, key))) r.add(o);
		}
		return r;
	}

	/** A new id, above every seeded one. */
	String id() {
		return String.valueOf(++seq);
	}

	String file(String name) {
		return base + "/files/" + name;
	}
}
