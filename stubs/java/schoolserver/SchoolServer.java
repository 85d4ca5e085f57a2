package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the school's app server (the real one cannot be had) and for the Qiniu upload host.
 * Plain JDK HttpServer bound to 127.0.0.1:
 * <ul>
 * <li>POST /app: form body act=&lt;action&gt;&amp;data=&lt;JSON&gt;; answers 200 with a JSON object whose
 * "status" is a string ("0" success) and whose "msg" is always present. Actions live in Account,
 * Daily, School, Social and Pay; state lives in Store (seeded from /schoolserver/seed.json).</li>
 * <li>POST /upload: multipart form (token, key, x:* params, file) from the app's Qiniu stand-in;
 * the token must come from GET_QINIU_TOKEN. Answers {"fileId","fileUrl","fileType"}.</li>
 * <li>GET /files/&lt;name&gt; (also &lt;name&gt;-slt thumbnails and ?vframe/jpg/offset/0 video covers), and
 * the web pages the app opens: /help.html, /site/&lt;schoolId&gt;, /content/&lt;id&gt;, /show/&lt;id&gt;,
 * /pages/task, /pages/level, /qrcode.</li>
 * </ul>
 * Seeded account: phone 13800000001, password 123456 (mother, two kids in different classes);
 * second parent of the first kid: 13800000002 / 123456. The app sends the password as typed
 * (LoginActivity hashes only the appKey), so passwords are stored and compared as plain text.
 * A device the account has not seen gets status "-7": fetch GETMSGCODEADDDEVICE, then log in again
 * with addDevice "1". Only the device of the account's latest login holds a live session: a request
 * from an earlier device, to an action whose caller handles it and whose userid is the caller's own,
 * gets status "-11" with the latest login's loginTime and mobileType (see Account.checkLoggedInElsewhere).
 */
public final class SchoolServer {

	private final HttpServer http;
	final Store store;
	private final Map<String, Base.Action> actions = new HashMap<>();
	/** Stored and seeded files by name, and their content types. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, String> types = new ConcurrentHashMap<>();
	private int fileSeq = 1;

	private SchoolServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
		Account account = new Account(store, actions);
		new Daily(store, actions);
		new School(store, actions);
		new Social(store, actions);
		new Pay(store, actions);
		account.checkLoggedInElsewhere(actions);
		seedFiles();
		http.createContext("/app", this::app);
		http.createContext("/upload", this::upload);
		http.createContext("/files/", this::file);
		http.createContext("/", this::page);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	/** Starts a server on the given port (0 = a free port). */
	public static SchoolServer start(int port) {
		try {
			return new SchoolServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the school server on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/app";
	}

	public String uploadUrl() {
		return "http://127.0.0.1:" + port() + "/upload";
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8980;
		SchoolServer s = start(port);
		System.out.println("school server: " + s.url());
		System.out.println("upload: " + s.uploadUrl());
		System.out.println("account: 13800000001 / 123456");
	}

	// ------------------------------------------------------------------ /app

	private void app(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		String act = form.getOrDefault("act", "");
		JsonObject data;
		try {
			JsonElement e = JsonParser.parseString(form.getOrDefault("data", "{}"));
			data = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			data = new JsonObject();
		}
		JsonObject res;
		Base.Action h = actions.get(act);
		if (h == null) {
			res = Base.fail("-1", "unknown action: " + act);
		} else {
			synchronized (store) {
				try {
					res = h.run(data);
				} catch (RuntimeException e) {
					e.printStackTrace();
					res = Base.fail("-1", act + " failed: " + e);
				}
			}
		}
		String cookie = null;
		if (res.has(Base.SESSION)) {
			cookie = "JSESSIONID=" + res.get(Base.SESSION).getAsString() + "; Path=/";
			res.remove(Base.SESSION);
		}
		send(ex, 200, "application/json;charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8), cookie);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> m = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0) continue;
			m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ------------------------------------------------------------------ /upload

	private void upload(HttpExchange ex) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!"POST".equals(ex.getRequestMethod()) || bm == null || !bm.find()) {
			json(ex, 400, "{\"error\":\"multipart/form-data expected\"}");
			return;
		}
		byte[] body = readAll(ex.getRequestBody());
		Map<String, String> fields = new HashMap<>();
		byte[] file = null;
		String fileName = "";
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int contentEnd = next - 2; // CRLF before the next boundary
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, contentEnd));
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			String name = nm.find() ? nm.group(1) : "";
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if ("file".equals(name)) {
				file = content;
				fileName = fm.find() ? fm.group(1) : "";
			} else {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		String token = fields.getOrDefault("token", "");
		boolean known;
		synchronized (store) {
			known = store.find("uptokens", "token", token) != null;
		}
		if (!known) {
			json(ex, 401, "{\"error\":\"bad token\"}");
			return;
		}
		if (file == null) {
			json(ex, 400, "{\"error\":\"file is empty\"}");
			return;
		}
		String key = fields.getOrDefault("key", fileName);
		String fileType = fields.get("x:fileType");
		if (fileType == null || fileType.isEmpty()) fileType = key.toLowerCase().endsWith(".mp4") || fileName.toLowerCase().endsWith(".mp4") ? "2" : "1";
		int id;
		synchronized (this) {
			id = fileSeq++;
		}
		String last = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		if (last.isEmpty()) last = "2".equals(fileType) ? "upload.mp4" : "upload.jpg";
		String name = "u" + id + "_" + last;
		files.put(name, file);
		types.put(name, contentType(name, "2".equals(fileType)));
		JsonObject r = new JsonObject();
		r.addProperty("fileId", id);
		r.addProperty("fileUrl", store.base + "/files/" + name);
		r.addProperty("fileType", fileType);
		json(ex, 200, r.toString());
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ /files

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		String query = ex.getRequestURI().getRawQuery();
		if (name.endsWith("-slt")) name = name.substring(0, name.length() - 4);
		if (query != null && query.startsWith("vframe")) {
			// Video cover: a still made for this video.
			String cover = name + ".cover.jpg";
			files.computeIfAbsent(cover, k -> image(k, 320, 240, "jpg"));
			types.put(cover, "image/jpeg");
			name = cover;
		}
		byte[] b = files.get(name);
		if (b == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		send(ex, 200, types.getOrDefault(name, "application/octet-stream"), b, null);
	}

	/** Creates every file the seed names under {B}/files/ (small generated pictures, stand-in videos). */
	private void seedFiles() {
		Matcher m = Pattern.compile(Pattern.quote(store.base) + "/files/([A-Za-z0-9._-]+)").matcher(store.seedText);
		while (m.find()) {
			String n = m.group(1);
			if (files.containsKey(n)) continue;
			boolean video = n.endsWith(".mp4");
			files.put(n, video ? fakeVideo(n) : n.endsWith(".png") ? image(n, 96, 96, "png") : image(n, 480, 360, "jpg"));
			types.put(n, contentType(n, video));
		}
	}

	private static String contentType(String name, boolean video) {
		if (video) return "video/mp4";
		return name.endsWith(".png") ? "image/png" : "image/jpeg";
	}

	/** A picture whose colours and shapes come from the name (no text, so no fonts are needed). */
	static byte[] image(String name, int w, int h, String format) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int hash = name.hashCode();
		Color c = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.9f);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c.darker());
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.6f, 0.8f));
		int n = 2 + ((hash >>> 16) & 3);
		for (int i = 0; i < n; i++) g.fillRect(i * w / n, h - h / 8, w / (2 * n), h / 8);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Stand-in video bytes: an MP4 'ftyp' box followed by the name. Covers come from the vframe form. */
	private static byte[] fakeVideo(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
		out.write(ftyp, 0, ftyp.length);
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		out.write(n, 0, n.length);
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ web pages

	private void page(HttpExchange ex) throws IOException {
		String html;
		synchronized (store) {
			html = Pages.render(store, ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
		}
		if (html == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
		} else {
			send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
		}
	}

	// ------------------------------------------------------------------ plumbing

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	private static void json(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, String cookie) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}
}
