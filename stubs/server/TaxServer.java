/*
 * Stand-in for the backend of the e税官 app, which can't be had here: the server behind
 * http://demo-login.example:8100/Itaxer (the /v2/console/<name> calls, the avatar upload JSP and the
 * files under /Itaxer/...) and the feedback platform that SuggestFeedbackActivity posts to.
 * JDK only. State lives in memory and is seeded at start from seed.json beside this file.
 *
 * Start:  java stubs/server/TaxServer.java [port]       (port 0 or absent = a free port)
 * The app reaches it through the JVM HTTP proxy setting http.proxyHost=127.0.0.1, http.proxyPort=<port>;
 * requests are routed by the path of the (absolute) request URI, with or without the /Itaxer prefix.
 * In-process: TaxServer.start(port) returns the running HttpServer (getAddress().getPort(), stop(0)).
 * The seed file is found through -Dtaxserver.seed=<file>, beside this source file, or at
 * stubs/server/seed.json or seed.json under the working directory.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class TaxServer implements HttpHandler {

	static final String JSON_TYPE = "application/json; charset=UTF-8";
	static boolean verbose;

	public static void main(String[] args) throws IOException {
		verbose = true;
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("TaxServer listening on 127.0.0.1:" + server.getAddress().getPort());
		System.out.flush();
	}

	/** Starts a server with fresh state from the seed file, bound to 127.0.0.1 (port 0 = a free port). */
	public static HttpServer start(int port) throws IOException {
		TaxServer taxServer = new TaxServer(seedFile());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", taxServer);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "TaxServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	static File seedFile() {
		List<File> tries = new ArrayList<File>();
		if (System.getProperty("taxserver.seed") != null) {
			tries.add(new File(System.getProperty("taxserver.seed")));
		}
		try {
			File self = new File(TaxServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			tries.add(new File(self.isFile() ? self.getParentFile() : self, "seed.json"));
		} catch (Exception e) {
			// no code source: try the working directory
		}
		tries.add(new File("stubs/server/seed.json"));
		tries.add(new File("seed.json"));
		for (File f : tries) {
			if (f.isFile()) {
				return f;
			}
		}
		throw new IllegalStateException("seed.json not found, tried " + tries);
	}

	// ------------------------------------------------------------------ state

	final Row seed;
	final Map<String, Row> staff = new LinkedHashMap<String, Row>();
	final Map<String, Row> taxpayers = new LinkedHashMap<String, Row>();
	final Map<String, Row> stations = new LinkedHashMap<String, Row>();
	final Map<String, Row> categories = new LinkedHashMap<String, Row>();
	final Map<String, Row> groups = new LinkedHashMap<String, Row>();
	final Map<String, Row> consults = new LinkedHashMap<String, Row>();
	final Map<String, Row> audits = new LinkedHashMap<String, Row>();
	final Map<String, Row> feedback = new LinkedHashMap<String, Row>();
	final Map<String, Row> ans = new LinkedHashMap<String, Row>();
	final Map<String, Row> complaints = new LinkedHashMap<String, Row>();
	final Map<String, Row> notices = new LinkedHashMap<String, Row>();
	final List<Row> menus = new ArrayList<Row>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> uploads = new HashMap<String, String>();
	final List<Row> invitations = new ArrayList<Row>();
	final SecureRandom random = new SecureRandom();
	int nextId = 10001;

	TaxServer(File seedFile) throws IOException {
		seed = (Row) new JsonReader(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).value();
		for (Object o : seed.list("menus")) {
			menus.add((Row) o);
		}
		index(stations, "stations", "taxstation_id");
		index(staff, "staff", "user_id");
		index(taxpayers, "taxpayers", "user_id");
		index(categories, "categories", "cate_id");
		index(groups, "groups", "group_id");
		index(consults, "consults", "consult_id");
		index(audits, "audits", "audit_id");
		index(feedback, "feedback", "message_id");
		index(complaints, "complaints", "complaint_report_id");
		index(notices, "notices", "notice_id");
		for (Row c : consults.values()) {
			List<Object> messages = new ArrayList<Object>();
			for (Object o : c.list("messages")) {
				List<?> m = (List<?>) o;
				String who = m.get(0).toString();
				messages.add(new Row().set("message_id", String.valueOf(nextId++)).set("is_question", who.equals("q") ? "1" : "0")
						.set("user_id", who.equals("q") ? c.s("taxpayer_id") : who).set("ctime", m.get(1)).set("type", m.get(2))
						.set("content", m.get(3)).set("voice_time", m.get(4)));
			}
			c.put("messages", messages);
		}
		for (Row f : feedback.values()) {
			for (Object o : f.list("ans")) {
				List<?> a = (List<?>) o;
				ans.put(a.get(0).toString(), new Row().set("ans_id", a.get(0)).set("message_id", f.s("message_id")).set("user_id", a.get(1))
						.set("transimit_name", a.get(2)).set("ans_read", a.get(3)).set("replied", a.get(4)));
			}
			f.remove("ans");
			replies(f);
		}
		for (Row c : complaints.values()) {
			replies(c);
		}
		for (Row n : notices.values()) {
			replies(n);
		}
		placeholders(seed);
	}

	void index(Map<String, Row> map, String key, String id) {
		for (Object o : seed.list(key)) {
			Row r = (Row) o;
			map.put(r.s(id), r);
			nextId = Math.max(nextId, num(r.s(id), 0) + 1);
		}
	}

	/** Turns the seed's [user_id, time, content] replies into rows. */
	void replies(Row r) {
		List<Object> rows = new ArrayList<Object>();
		for (Object o : r.list("replies")) {
			List<?> a = (List<?>) o;
			rows.add(new Row().set("user_id", a.get(0)).set("time", a.get(1)).set("content", a.get(2)));
		}
		r.put("replies", rows);
	}

	/** Every picture or voice path named in the seed gets a plain placeholder made here. */
	void placeholders(Object node) {
		if (node instanceof Map) {
			for (Object v : ((Map<?, ?>) node).values()) {
				placeholders(v);
			}
		} else if (node instanceof List) {
			for (Object v : (List<?>) node) {
				placeholders(v);
			}
		} else if (node instanceof String) {
			String s = (String) node;
			if (s.startsWith("/") && s.matches("/\\S+\\.(png|jpg|mp3)") && !files.containsKey(s)) {
				files.put(s, s.endsWith(".mp3") ? silentMp3() : square(s));
			}
		}
	}

	static final Color[] PALETTE = { new Color(0x3F7FBF), new Color(0xD9822B), new Color(0x2E9E5B), new Color(0xB94A48),
			new Color(0x7A5BA6), new Color(0x2A9D9D), new Color(0xC9A227), new Color(0x6B7B8C) };

	/** A solid square in a colour picked from the path, as PNG or JPEG after the path's extension. */
	static byte[] square(String path) {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = PALETTE[Math.floorMod(path.hashCode(), PALETTE.length)].getRGB();
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** About one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
	static byte[] silentMp3() {
		byte[] mp3 = new byte[417 * 38];
		for (int i = 0; i < mp3.length; i += 417) {
			mp3[i] = (byte) 0xFF;
			mp3[i + 1] = (byte) 0xFB;
			mp3[i + 2] = (byte) 0x90;
			mp3[i + 3] = (byte) 0xC0;
		}
		return mp3;
	}

	// ------------------------------------------------------------------ HTTP

	static class Part {
		String name, filename, type;
		byte[] data;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = JSON_TYPE;
		int status = 200;
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> p = new HashMap<String, String>();
			List<Part> parts = new ArrayList<Part>();
			form(uri.getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				multipart(body, ct, p, parts);
			} else if (ct != null && ct.toLowerCase().contains("json") && body.length > 0) {
				Object o = new JsonReader(new String(body, StandardCharsets.UTF_8)).value();
				if (o instanceof Map) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
						p.put(e.getKey().toString(), e.getValue().toString());
					}
				}
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (path.startsWith("/Itaxer/")) {
				path = path.substring(7);
			}
			if (verbose) {
				System.out.println(ex.getRequestMethod() + " " + path + " " + p + (parts.isEmpty() ? "" : " +" + parts.size() + " file(s)"));
			}
			Object reply;
			synchronized (this) {
				reply = route(path, p, parts);
			}
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg"
						: path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
			} else if (reply == null) {
				status = 404;
				out = json(fail("没有找到 " + path));
			} else {
				out = json(reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = json(fail("服务器错误: " + e));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8).trim(), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	/** multipart/form-data: text parts become parameters; a part with a file name or a non-text type is a file. */
	static void multipart(byte[] body, String ct, Map<String, String> p, List<Part> parts) {
		String boundary = null;
		for (String s : ct.split(";")) {
			s = s.trim();
			if (s.toLowerCase().startsWith("boundary=")) {
				boundary = s.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = find(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = find(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // CRLF before the boundary
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
			Part part = new Part();
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = attribute(line, "name");
					part.filename = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.type = line.substring(13).trim();
				}
			}
			part.data = data;
			if (part.filename != null || (part.type != null && !part.type.toLowerCase().startsWith("text/"))) {
				parts.add(part);
			} else if (part.name != null) {
				p.put(part.name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attribute(String header, String name) {
		for (String s : header.split(";")) {
			s = s.trim();
			if (s.startsWith(name + "=")) {
				return s.substring(name.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	static int find(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ routes

	Object route(String path, Map<String, String> p, List<Part> parts) {
		if (path.startsWith("/v2/console/")) {
			switch (path.substring(12)) {
			case "get_verify_code": return getVerifyCode(p);
			case "register": return register(p);
			case "sysuser_login": return login(p);
			case "forget_password": return forgetPassword(p);
			case "update_password": return updatePassword(p);
			case "logout": tokens.remove(q(p, "access_token")); return ok();
			case "get_app_version": return ok().set("version_name", version().s("version_name")).set("version_code", version().s("version_code"))
					.set("download_url", version().s("download_url")).set("update_log", version().s("update_log"));
			case "get_menu_list": return menuList(p);
			case "add_usermenu_rel": return addUserMenu(p);
			case "index": return index(p);
			case "address_book_list":
			case "notice_user_inner": return staffBook(station(p), null);
			case "send_user_list": return staffBook(station(p), q(p, "user_id"));
			case "taxstation_list": return stationList(p);
			case "show_group_list": return groupList(p);
			case "add_address_book_group": return saveGroup(p, null);
			case "change_group": return saveGroup(p, groups.get(q(p, "group_id")));
			case "taxpayer_address_book_list": return taxpayerBook(p);
			case "notice_user_outer": return taxpayerBook(p);
			case "address_book_detail": return staffDetail(p);
			case "taxpayer_address_book_detail": return taxpayerDetail(p);
			case "send_message": return sendMessage(p);
			case "consult_list": return consultList(p);
			case "consult_end": return consultEnd(p);
			case "consult_reply": return consultReply(p);
			case "consult_file_upload": return consultUpload(p, parts);
			case "consult_history_list": return consultHistory(p);
			case "audit_list": return auditList(p);
			case "audit_detail": return auditDetail(p);
			case "audit_status_change": return auditDecide(p);
			case "ans_feedback_list": return feedbackList(p);
			case "ans_detail": return feedbackDetail(p);
			case "show_complaintreport_detail": return complaintDetail(p);
			case "ans_reply": return feedbackReply(p);
			case "repaly_complaint_report": return complaintReply(p);
			case "add_send_user": return transfer(p);
			case "notice_list_mynotice": return noticeList(p);
			case "notice_detail_notice": return noticeDetail(p);
			case "notice_reply_notice": return noticeReply(p);
			case "notice_upload_file": return noticeUpload(parts);
			case "notice_add_notice": return noticeAdd(p);
			case "search_indexs_all": return search(p);
			default: return null;
			}
		}
		if (path.equals("/jsp/upload/file_upload_for_e_app.jsp")) {
			return avatarUpload(p, parts);
		}
		if (path.startsWith("/etax_admin")) {
			return suggestion(p);
		}
		return files.get(path);
	}

	// ---- A. account

	Object getVerifyCode(Map<String, String> p) {
		String mobile = q(p, "mobile");
		String type = q(p, "type");
		if (!mobile.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		Row user = byMobile(mobile);
		if (type.equals("1") && user != null) {
			return fail("该手机号已注册");
		}
		if ((type.equals("2") || type.equals("4")) && user == null) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("TaxServer verify code for " + mobile + " (type " + type + "): " + code);
		System.out.flush();
		return ok().set("verification_code", code).set("mobile", mobile);
	}

	boolean codeOk(Map<String, String> p) {
		String code = codes.get(q(p, "mobile"));
		return code != null && code.equals(q(p, "virify_code"));
	}

	Object register(Map<String, String> p) {
		String mobile = q(p, "mobile");
		if (!codeOk(p)) {
			return fail("验证码错误");
		}
		if (byMobile(mobile) != null) {
			return fail("该手机号已注册");
		}
		if (q(p, "password").isEmpty()) {
			return fail("请输入密码");
		}
		Row station = stations.get(seed.s("default_station"));
		String id = String.valueOf(nextId++);
		Row user = new Row().set("user_id", id).set("mobile", mobile).set("password", q(p, "password").toLowerCase())
				.set("name", q(p, "user_name")).set("sex", q(p, "sex")).set("pic", "").set("taxstation_id", station.s("taxstation_id"))
				.set("department", station.list("departments").get(0)).set("zw", "").set("officeMobile", "").set("state", "1")
				.set("login_times", "0").set("menus", new ArrayList<Object>());
		staff.put(id, user);
		return ok().set("user_id", id).set("access_token", token(id));
	}

	Object login(Map<String, String> p) {
		Row user = byMobile(q(p, "mobile"));
		String password = q(p, "password");
		boolean good = user != null && (password.isEmpty() ? !q(p, "virify_code").isEmpty() && codeOk(p)
				: password.equalsIgnoreCase(user.s("password")));
		if (!good) {
			return fail(password.isEmpty() ? "手机号或者验证码错误" : "手机号或者密码错误");
		}
		String times = user.s("login_times");
		user.set("login_times", String.valueOf(num(times, 0) + 1)).set("device_token", q(p, "device_token"));
		String id = user.s("user_id");
		return ok().set("user_id", id).set("access_token", token(id)).set("expires_in", "7200").set("user_name", user.s("name"))
				.set("login_times", times).set("taxstation_id", user.s("taxstation_id"))
				.set("taxstation_name", stationName(user.s("taxstation_id"))).set("pic", user.s("pic")).set("mobile", user.s("mobile"));
	}

	Object forgetPassword(Map<String, String> p) {
		Row user = byMobile(q(p, "mobile"));
		if (user == null) {
			return fail("该手机号未注册");
		}
		if (!codeOk(p)) {
			return fail("验证码错误");
		}
		if (q(p, "password").isEmpty()) {
			return fail("请输入新密码");
		}
		user.set("password", q(p, "password").toLowerCase());
		return ok();
	}

	Object updatePassword(Map<String, String> p) {
		Row user = staff.get(q(p, "user_id"));
		if (user == null || !q(p, "old_password").equalsIgnoreCase(user.s("password"))) {
			return fail("原密码错误");
		}
		if (q(p, "new_password").isEmpty()) {
			return fail("请输入新密码");
		}
		user.set("password", q(p, "new_password").toLowerCase());
		return ok();
	}

	Object avatarUpload(Map<String, String> p, List<Part> parts) {
		Row user = staff.get(q(p, "user_id"));
		if (user == null || parts.isEmpty()) {
			return fail("修改头像失败");
		}
		String path = store("avatar/" + user.s("user_id") + "_" + System.currentTimeMillis(), parts.get(0), ".jpg");
		user.set("pic", path);
		return ok().set("pic", path).set("file_url", path);
	}

	Object suggestion(Map<String, String> p) {
		if (q(p, "content").isEmpty()) {
			return fail("请填写内容");
		}
		seed.list("suggestions").add(new Row().set("user_id", q(p, "user_id")).set("content", q(p, "content"))
				.set("province", q(p, "province")).set("app_name", q(p, "app_name")).set("ctime", now()));
		return ok().set("message", "提交成功");
	}

	// ---- B. menus and home

	Object menuList(Map<String, String> p) {
		Row user = staff.get(q(p, "user_id"));
		List<Object> items = new ArrayList<Object>();
		for (Row m : menus) {
			items.add(new Row().set("menu_id", m.s("menu_id")).set("menu_name", m.s("menu_name")).set("parent_id", m.s("parent_id"))
					.set("power", user != null && user.list("menus").contains(m.s("menu_id")) ? "1" : "0"));
		}
		return ok().set("items", items);
	}

	Object addUserMenu(Map<String, String> p) {
		Row user = staff.get(q(p, "user_id"));
		if (user == null) {
			return fail("用户不存在");
		}
		List<Object> granted = new ArrayList<Object>();
		for (String id : ids(q(p, "menu_id_str"))) {
			for (Row m : menus) {
				if (m.s("menu_id").equals(id) && !granted.contains(id)) {
					granted.add(id);
				}
			}
		}
		user.put("menus", granted);
		return ok();
	}

	String power(Row user, String row) {
		for (Row m : menus) {
			if (m.s("row").equals(row) && user != null && user.list("menus").contains(m.s("menu_id"))) {
				return "1";
			}
		}
		return "0";
	}

	Object index(Map<String, String> p) {
		Row user = staff.get(q(p, "user_id"));
		String station = station(p);
		List<Object> items = new ArrayList<Object>();
		List<Row> open = new ArrayList<Row>();
		for (Row c : consults.values()) {
			if (c.s("taxstation_id").equals(station) && c.s("ended").equals("0")) {
				open.add(c);
			}
		}
		open.sort(Comparator.comparing((Row c) -> lastTime(c)).reversed());
		int waiting = 0;
		for (Row c : open) {
			waiting += c.s("isreply").equals("0") ? 1 : 0;
		}
		items.add(homeRow(open.isEmpty() ? "" : summary(last(open.get(0))), open.isEmpty() ? "" : lastTime(open.get(0)), waiting, power(user, "0")));
		List<Row> pending = new ArrayList<Row>();
		for (Row a : audits.values()) {
			if (a.s("taxstation_id").equals(station) && a.s("shzt").equals("0")) {
				pending.add(a);
			}
		}
		pending.sort(Comparator.comparing((Row a) -> a.s("sub_time")).reversed());
		items.add(homeRow(pending.isEmpty() ? "" : personName(pending.get(0).s("taxpayer_id")) + "：" + pending.get(0).s("content"),
				pending.isEmpty() ? "" : pending.get(0).s("sub_time"), pending.size(), power(user, "1")));
		List<Row> mine = myFeedback(q(p, "user_id"));
		int unreplied = 0;
		for (Row a : mine) {
			unreplied += a.s("replied").equals("0") ? 1 : 0;
		}
		Row latest = mine.isEmpty() ? null : feedback.get(mine.get(0).s("message_id"));
		items.add(homeRow(latest == null ? "" : latest.s("content"), latest == null ? "" : latest.s("sub_time"), unreplied, power(user, "2")));
		List<Row> reports = myComplaints(user);
		int open3 = 0;
		for (Row c : reports) {
			open3 += c.list("replies").isEmpty() ? 1 : 0;
		}
		items.add(homeRow(reports.isEmpty() ? "" : reports.get(0).s("content"), reports.isEmpty() ? "" : reports.get(0).s("sub_time"), open3, power(user, "3")));
		return ok().set("items", items);
	}

	static Row homeRow(String content, String time, int count, String power) {
		return new Row().set("content", content).set("sub_time", time).set("count", String.valueOf(count)).set("power", power);
	}

	// ---- C. address book

	Object staffBook(String station, String except) {
		Row st = stations.get(station);
		List<Object> items = new ArrayList<Object>();
		if (st != null) {
			List<Object> departments = new ArrayList<Object>(st.list("departments"));
			for (Row u : staff.values()) {
				if (u.s("taxstation_id").equals(station) && !departments.contains(u.s("department"))) {
					departments.add(u.s("department"));
				}
			}
			for (Object d : departments) {
				List<Object> names = new ArrayList<Object>();
				for (Row u : staff.values()) {
					if (u.s("taxstation_id").equals(station) && u.s("department").equals(d) && !u.s("user_id").equals(except)) {
						names.add(contact(u).set("user_id", u.s("user_id")));
					}
				}
				if (!names.isEmpty()) {
					items.add(new Row().set("departmentName", d).set("names", names));
				}
			}
		}
		return items.isEmpty() ? noData() : ok().set("items", items);
	}

	static Row contact(Row u) {
		return new Row().set("name", u.s("name")).set("mobile", u.s("mobile")).set("pic", u.s("pic")).set("state", u.s("state"))
				.set("taxstation_id", u.s("taxstation_id"));
	}

	Object stationList(Map<String, String> p) {
		List<Object> items = new ArrayList<Object>();
		for (Row s : stations.values()) {
			if (below(s, station(p))) {
				items.add(new Row().set("id", s.s("id")).set("taxstation_id", s.s("taxstation_id")).set("taxstation_name", s.s("taxstation_name"))
						.set("taxstation_code", s.s("taxstation_code")));
			}
		}
		return items.isEmpty() ? noData() : ok().set("items", items);
	}

	boolean below(Row s, String top) {
		for (Row up = stations.get(s.s("parent_id")); up != null; up = stations.get(up.s("parent_id"))) {
			if (up.s("taxstation_id").equals(top)) {
				return true;
			}
			if (up == s) {
				break;
			}
		}
		return false;
	}

	Object groupList(Map<String, String> p) {
		List<Object> items = new ArrayList<Object>();
		for (Row g : groups.values()) {
			if (g.s("user_id").equals(q(p, "user_id"))) {
				List<Object> members = new ArrayList<Object>();
				for (Object id : g.list("members")) {
					Row u = staff.get(id.toString());
					if (u != null) {
						members.add(contact(u).set("address_id", u.s("user_id")));
					}
				}
				items.add(new Row().set("group_id", g.s("group_id")).set("group_name", g.s("group_name")).set("addressBooks", members));
			}
		}
		return items.isEmpty() ? noData() : ok().set("items", items);
	}

	Object saveGroup(Map<String, String> p, Row group) {
		String name = q(p, "group_name");
		if (staff.get(q(p, "user_id")) == null) {
			return fail("用户不存在");
		}
		if (group == null && !q(p, "group_id").isEmpty()) {
			return fail("分组不存在");
		}
		if (group == null && name.isEmpty()) {
			return fail("请输入分组名称");
		}
		if (group == null) {
			String id = String.valueOf(nextId++);
			group = new Row().set("group_id", id).set("user_id", q(p, "user_id"));
			groups.put(id, group);
		}
		if (!name.isEmpty()) {
			group.set("group_name", name);
		}
		List<Object> members = new ArrayList<Object>();
		for (String id : ids(q(p, "addressbook_id_str"))) {
			if (staff.containsKey(id) && !members.contains(id)) {
				members.add(id);
			}
		}
		group.put("members", members);
		return ok().set("group_id", group.s("group_id"));
	}

	Object taxpayerBook(Map<String, String> p) {
		List<Row> rows = new ArrayList<Row>();
		for (Row t : taxpayers.values()) {
			if (t.s("taxstation_id").equals(station(p))) {
				rows.add(new Row().set("user_id", t.s("user_id")).set("name", t.s("name")).set("user_name", t.s("name"))
						.set("mobile", t.s("mobile")).set("pic", t.s("pic")).set("state", t.s("state"))
						.set("taxStationCode", stationOf(t).s("taxstation_code")).set("dw", t.s("dw")));
			}
		}
		return page(rows, p);
	}

	Object staffDetail(Map<String, String> p) {
		Row u = staff.get(q(p, "addressbook_id"));
		if (u == null) {
			return fail("联系人不存在");
		}
		return ok().set("user_id", u.s("user_id")).set("name", u.s("name")).set("mobile", u.s("mobile")).set("officeMobile", u.s("officeMobile"))
				.set("dw", stationName(u.s("taxstation_id"))).set("department", u.s("department")).set("zw", u.s("zw")).set("pic", u.s("pic"))
				.set("sex", u.s("sex"));
	}

	Object taxpayerDetail(Map<String, String> p) {
		Row t = taxpayers.get(q(p, "taxpayer_addressbook_id"));
		if (t == null) {
			return fail("纳税人不存在");
		}
		return ok().set("user_id", t.s("user_id")).set("name", t.s("name")).set("mobile", t.s("mobile")).set("officeMobile", "")
				.set("dw", t.s("dw")).set("department", "").set("zw", t.s("zw")).set("pic", t.s("pic"))
				.set("taxpayer_code", t.s("taxpayer_code"));
	}

	Object sendMessage(Map<String, String> p) {
		if (!q(p, "mobile").matches("1\\d{10}")) {
			return fail("手机号不正确");
		}
		invitations.add(new Row().set("mobile", q(p, "mobile")).set("name", q(p, "addressbook_name")).set("tag", q(p, "tag")).set("ctime", now()));
		System.out.println("TaxServer invitation SMS to " + q(p, "mobile") + " (" + q(p, "addressbook_name") + ")");
		return ok();
	}

	// ---- D. consultations

	Object consultList(Map<String, String> p) {
		List<Row> rows = new ArrayList<Row>();
		for (Row c : consults.values()) {
			if (c.s("taxstation_id").equals(station(p)) && (q(p, "is_reply").isEmpty() || c.s("ended").equals(q(p, "is_reply")))
					&& (q(p, "isreply").isEmpty() || c.s("isreply").equals(q(p, "isreply")))
					&& matches(q(p, "key_word"), personName(c.s("taxpayer_id")), allText(c))) {
				rows.add(consultRow(c));
			}
		}
		rows.sort(Comparator.comparing((Row r) -> r.s("sub_time")).reversed());
		return page(rows, p);
	}

	Row consultRow(Row c) {
		Row t = person(c.s("taxpayer_id"));
		return new Row().set("consult_id", c.s("consult_id")).set("user_name", t.s("name")).set("user_icon", t.s("pic"))
				.set("content", summary(last(c))).set("sub_time", lastTime(c)).set("isreply", c.s("isreply"))
				.set("is_reply", c.s("ended")).set("unread_num", c.s("unread_num"));
	}

	Object consultEnd(Map<String, String> p) {
		Row c = consults.get(q(p, "consult_id"));
		if (c == null) {
			return fail("咨询不存在");
		}
		c.set("ended", "1");
		return ok();
	}

	Row addMessage(Row c, String userId, String type, String content, String voiceTime) {
		Row m = new Row().set("message_id", String.valueOf(nextId++)).set("is_question", "0").set("user_id", userId).set("ctime", now())
				.set("type", type).set("content", content).set("voice_time", voiceTime);
		c.list("messages").add(m);
		c.set("isreply", "1");
		return m;
	}

	Object consultReply(Map<String, String> p) {
		Row c = consults.get(q(p, "consult_id"));
		if (c == null) {
			return fail("咨询不存在");
		}
		if (q(p, "repcontent").isEmpty()) {
			return fail("回复内容不能为空");
		}
		Row m = addMessage(c, q(p, "user_id"), "1", q(p, "repcontent"), "");
		return ok().set("user_id", m.s("user_id")).set("tax_id", c.s("taxstation_id")).set("question_id", m.s("message_id"))
				.set("content", m.s("content")).set("ctime", m.s("ctime"));
	}

	Object consultUpload(Map<String, String> p, List<Part> parts) {
		Row c = consults.get(q(p, "consult_id"));
		if (c == null || parts.isEmpty()) {
			return fail("发送失败");
		}
		boolean voice = q(p, "file_type").equals("2");
		String path = store("consult/" + c.s("consult_id") + "/" + nextId, parts.get(0), voice ? ".mp3" : ".jpg");
		Row m = addMessage(c, q(p, "user_id"), voice ? "3" : "2", path, voice ? q(p, "voice_time") : "");
		return ok().set("file_url", path).set("message_id", m.s("message_id"));
	}

	Object consultHistory(Map<String, String> p) {
		Row c = consults.get(q(p, "consult_id"));
		if (c == null) {
			return fail("咨询不存在");
		}
		c.set("unread_num", "0");
		List<Row> rows = new ArrayList<Row>();
		for (Object o : c.list("messages")) {
			Row m = (Row) o;
			rows.add(new Row().set("message_id", m.s("message_id")).set("is_question", m.s("is_question")).set("ctime", m.s("ctime"))
					.set("user_id", m.s("user_id")).set("content_list", List.of(new Row().set("type", m.s("type"))
							.set("content", m.s("content")).set("voice_time", m.s("voice_time")))));
		}
		return page(rows, p);
	}

	// ---- E. approvals

	Object auditList(Map<String, String> p) {
		List<Row> rows = new ArrayList<Row>();
		for (Row a : audits.values()) {
			Row t = person(a.s("taxpayer_id"));
			if (a.s("taxstation_id").equals(station(p)) && (q(p, "shzt").isEmpty() || a.s("shzt").equals(q(p, "shzt")))
					&& matches(q(p, "key_word"), t.s("name"), t.s("dw"), t.s("taxpayer_code"), a.s("content"))) {
				rows.add(new Row().set("audit_id", a.s("audit_id")).set("send_name", t.s("name")).set("taxpayer_name", t.s("dw"))
						.set("taxpayer_code", t.s("taxpayer_code")).set("taxstation_name", stationName(a.s("taxstation_id")))
						.set("sub_time", a.s("sub_time")).set("shzt", a.s("shzt")).set("content", a.s("content")));
			}
		}
		rows.sort(Comparator.comparing((Row r) -> r.s("sub_time")).reversed());
		return page(rows, p);
	}

	Object auditDetail(Map<String, String> p) {
		Row a = audits.get(q(p, "audit_id"));
		if (a == null) {
			return fail("申请不存在");
		}
		Row t = person(a.s("taxpayer_id"));
		return ok().set("audit_id", a.s("audit_id")).set("send_name", t.s("name")).set("telephone", t.s("mobile")).set("sub_time", a.s("sub_time"))
				.set("pic_url", a.s("pic_url")).set("sqrid", t.s("user_id")).set("taxpayer_name", t.s("dw")).set("taxpayer_code", t.s("taxpayer_code"))
				.set("taxstation_name", stationName(a.s("taxstation_id"))).set("taxstation_department", a.s("department"))
				.set("comowner", a.s("comowner")).set("content", a.s("content")).set("shzt", a.s("shzt"));
	}

	Object auditDecide(Map<String, String> p) {
		Row a = audits.get(q(p, "audit_id"));
		String shzt = q(p, "shzt");
		if (a == null) {
			return fail("申请不存在");
		}
		if (!shzt.equals("1") && !shzt.equals("2")) {
			return fail("审批状态不正确");
		}
		if (!a.s("shzt").equals("0")) {
			return fail("该申请已审批");
		}
		a.set("shzt", shzt).set("approver", q(p, "user_id")).set("decided_at", now());
		return ok();
	}

	// ---- F. feedback (私信反馈) and complaints (投诉举报)

	/** The feedback assignments of a staff member, newest message first. */
	List<Row> myFeedback(String userId) {
		List<Row> rows = new ArrayList<Row>();
		for (Row a : ans.values()) {
			if (a.s("user_id").equals(userId) && feedback.containsKey(a.s("message_id"))) {
				rows.add(a);
			}
		}
		rows.sort(Comparator.comparing((Row a) -> feedback.get(a.s("message_id")).s("sub_time")).reversed());
		return rows;
	}

	/** Complaints of the user's station or assigned to the user, newest first. */
	List<Row> myComplaints(Row user) {
		List<Row> rows = new ArrayList<Row>();
		for (Row c : complaints.values()) {
			if (user != null && (c.s("taxstation_id").equals(user.s("taxstation_id")) || c.list("assignees").contains(user.s("user_id")))) {
				rows.add(c);
			}
		}
		rows.sort(Comparator.comparing((Row c) -> c.s("sub_time")).reversed());
		return rows;
	}

	Object feedbackList(Map<String, String> p) {
		String replied = q(p, "reply_type");
		List<Row> rows = new ArrayList<Row>();
		if (q(p, "tag").equals("3")) {
			for (Row c : myComplaints(staff.get(q(p, "user_id")))) {
				String isReply = c.list("replies").isEmpty() ? "0" : "1";
				if ((replied.isEmpty() || replied.equals(isReply)) && matches(q(p, "key_word"), c.s("content"), cateName(c))) {
					rows.add(new Row().set("complaint_report_id", c.s("complaint_report_id")).set("cate_id", c.s("cate_id"))
							.set("cate_name", cateName(c)).set("is_read", c.s("is_read")).set("content", c.s("content"))
							.set("sub_time", c.s("sub_time")).set("is_repaly", isReply).set("send_name", personName(c.s("taxpayer_id"))));
				}
			}
		} else {
			for (Row a : myFeedback(q(p, "user_id"))) {
				Row f = feedback.get(a.s("message_id"));
				if ((replied.isEmpty() || replied.equals(a.s("replied"))) && matches(q(p, "key_word"), f.s("content"), cateName(f))) {
					rows.add(new Row().set("ans_id", a.s("ans_id")).set("message_id", f.s("message_id")).set("cate_id", f.s("cate_id"))
							.set("cate_name", cateName(f)).set("ans_read", a.s("ans_read")).set("transimit_name", a.s("transimit_name"))
							.set("content", f.s("content")).set("sub_time", f.s("sub_time")).set("is_repaly", a.s("replied"))
							.set("send_name", personName(f.s("taxpayer_id"))));
				}
			}
		}
		return page(rows, p);
	}

	Row detail(Row item) {
		List<Object> items = new ArrayList<Object>();
		for (Object o : item.list("replies")) {
			Row r = (Row) o;
			Row u = person(r.s("user_id"));
			items.add(new Row().set("user_name", u.s("name")).set("pic", u.s("pic")).set("repaly_content", r.s("content")).set("sub_time", r.s("time")));
		}
		return ok().set("content", item.s("content")).set("sub_time", item.s("sub_time")).set("cate_id", item.s("cate_id"))
				.set("cate_name", cateName(item)).set("user_name", personName(item.s("taxpayer_id"))).set("items", items)
				.set("files", fileRows(item));
	}

	Object feedbackDetail(Map<String, String> p) {
		Row a = ans.get(q(p, "ans_id"));
		Row f = feedback.get(q(p, "message_id"));
		if (f == null && a != null) {
			f = feedback.get(a.s("message_id"));
		}
		if (f == null) {
			return fail("反馈不存在");
		}
		for (Row mine : myFeedback(q(p, "user_id"))) {
			if (mine.s("message_id").equals(f.s("message_id"))) {
				mine.set("ans_read", "1");
			}
		}
		return detail(f).set("message_id", f.s("message_id"));
	}

	Object complaintDetail(Map<String, String> p) {
		Row c = complaints.get(q(p, "complaint_report_id"));
		if (c == null) {
			return fail("投诉不存在");
		}
		c.set("is_read", "1");
		return detail(c).set("complaint_report_id", c.s("complaint_report_id")).set("is_repaly", c.list("replies").isEmpty() ? "0" : "1");
	}

	Object feedbackReply(Map<String, String> p) {
		Row f = feedback.get(q(p, "message_id"));
		if (f == null && ans.get(q(p, "ans_id")) != null) {
			f = feedback.get(ans.get(q(p, "ans_id")).s("message_id"));
		}
		if (f == null) {
			return fail("反馈不存在");
		}
		if (q(p, "repcontent").isEmpty()) {
			return fail("回复内容不能为空");
		}
		f.list("replies").add(new Row().set("user_id", q(p, "user_id")).set("time", now()).set("content", q(p, "repcontent")));
		for (Row a : myFeedback(q(p, "user_id"))) {
			if (a.s("message_id").equals(f.s("message_id"))) {
				a.set("replied", "1").set("ans_read", "1");
			}
		}
		return ok();
	}

	Object complaintReply(Map<String, String> p) {
		Row c = complaints.get(q(p, "complaint_report_id"));
		if (c == null) {
			return fail("投诉不存在");
		}
		if (q(p, "repcontent").isEmpty()) {
			return fail("回复内容不能为空");
		}
		c.list("replies").add(new Row().set("user_id", q(p, "user_id")).set("time", now()).set("content", q(p, "repcontent")));
		c.set("is_read", "1");
		return ok();
	}

	/** 转派: the id is a complaint_report_id or, for feedback, the message_id (the id ranges differ). */
	Object transfer(Map<String, String> p) {
		String id = q(p, "complaint_report_id");
		List<String> to = new ArrayList<String>();
		for (String u : ids(q(p, "send_user_id"))) {
			if (staff.containsKey(u) && !to.contains(u)) {
				to.add(u);
			}
		}
		if (to.isEmpty()) {
			return fail("请选择转派人员");
		}
		Row c = complaints.get(id);
		Row f = feedback.get(id);
		if (c != null) {
			for (String u : to) {
				if (!c.list("assignees").contains(u)) {
					c.list("assignees").add(u);
				}
			}
		} else if (f != null) {
			String from = personName(q(p, "user_id"));
			for (String u : to) {
				boolean has = false;
				for (Row a : ans.values()) {
					has |= a.s("message_id").equals(id) && a.s("user_id").equals(u);
				}
				if (!has) {
					String ansId = String.valueOf(nextId++);
					ans.put(ansId, new Row().set("ans_id", ansId).set("message_id", id).set("user_id", u).set("transimit_name", from)
							.set("ans_read", "0").set("replied", "0"));
				}
			}
		} else {
			return fail("转派失败");
		}
		return ok();
	}

	// ---- G. notices and meetings

	Object noticeList(Map<String, String> p) {
		String uid = q(p, "user_id");
		String tab = q(p, "type").isEmpty() ? q(p, "reply_type") : q(p, "type");
		List<Row> rows = new ArrayList<Row>();
		for (Row n : notices.values()) {
			boolean published = n.s("user_id").equals(uid);
			boolean received = n.list("recipients").contains(uid);
			boolean wanted = tab.equals("1") ? published : tab.equals("0") ? received : published || received;
			if (wanted && matches(q(p, "key_word"), n.s("title"), n.s("content"))) {
				rows.add(noticeRow(n, uid));
			}
		}
		rows.sort(Comparator.comparing((Row r) -> r.s("ctime")).reversed());
		return page(rows, p);
	}

	Row noticeRow(Row n, String uid) {
		return new Row().set("notice_id", n.s("notice_id")).set("notice_type", n.s("notice_type")).set("title", n.s("title"))
				.set("content", n.s("content")).set("tax_station", stationName(person(n.s("user_id")).s("taxstation_id")))
				.set("ctime", n.s("ctime")).set("isread", !n.list("recipients").contains(uid) || n.list("read").contains(uid) ? "1" : "0")
				.set("publisher", personName(n.s("user_id")));
	}

	Object noticeDetail(Map<String, String> p) {
		Row n = notices.get(q(p, "notice_id"));
		if (n == null) {
			return fail("通知不存在");
		}
		String uid = q(p, "user_id");
		if (n.list("recipients").contains(uid) && !n.list("read").contains(uid)) {
			n.list("read").add(uid);
		}
		int read = 0;
		for (Object r : n.list("recipients")) {
			read += n.list("read").contains(r) ? 1 : 0;
		}
		List<Object> items = new ArrayList<Object>();
		for (Object o : n.list("replies")) {
			Row r = (Row) o;
			Row u = person(r.s("user_id"));
			items.add(new Row().set("reply_user_name", u.s("name")).set("reply_content", r.s("content")).set("pic", u.s("pic")).set("reply_time", r.s("time")));
		}
		return ok().set("notice_id", n.s("notice_id")).set("notice_type", n.s("notice_type")).set("title", n.s("title")).set("content", n.s("content"))
				.set("ctime", n.s("ctime")).set("event_address", n.s("event_address")).set("event_time", n.s("event_time"))
				.set("isread_count", String.valueOf(read)).set("unread_count", String.valueOf(n.list("recipients").size() - read))
				.set("reply_count", String.valueOf(items.size())).set("tax_station", stationName(person(n.s("user_id")).s("taxstation_id")))
				.set("publisher", personName(n.s("user_id"))).set("items", items).set("files", fileRows(n));
	}

	Object noticeReply(Map<String, String> p) {
		Row n = notices.get(q(p, "notice_id"));
		if (n == null) {
			return fail("通知不存在");
		}
		if (q(p, "reply_content").isEmpty()) {
			return fail("回复内容不能为空");
		}
		n.list("replies").add(new Row().set("user_id", q(p, "user_id")).set("time", now()).set("content", q(p, "reply_content")));
		return ok();
	}

	Object noticeUpload(List<Part> parts) {
		if (parts.isEmpty()) {
			return fail("没有上传文件");
		}
		List<Object> items = new ArrayList<Object>();
		for (Part part : parts) {
			String id = String.valueOf(nextId++);
			String path = store("notice/" + id, part, ".jpg");
			uploads.put(id, path);
			items.add(new Row().set("file_id", id).set("file_url", path));
		}
		return ok().set("items", items);
	}

	Object noticeAdd(Map<String, String> p) {
		Row publisher = staff.get(q(p, "user_id"));
		String type = q(p, "notice_type_id");
		type = type.equals("-2") ? "0" : type.equals("-1") ? "1" : type.equals("-3") ? "2" : type;
		if (publisher == null) {
			return fail("用户不存在");
		}
		if (q(p, "content").isEmpty()) {
			return fail("内容不能为空");
		}
		if (!type.matches("[012]")) {
			return fail("通知类型不正确");
		}
		List<Object> recipients = new ArrayList<Object>();
		for (String id : ids(q(p, "user_ids"))) {
			if (person(id).containsKey("user_id") && !recipients.contains(id)) {
				recipients.add(id);
			}
		}
		List<Object> attached = new ArrayList<Object>();
		for (String id : ids(q(p, "file_ids"))) {
			if (uploads.containsKey(id)) {
				attached.add(uploads.get(id));
			}
		}
		String title = q(p, "title");
		if (title.isEmpty()) {
			title = q(p, "content").length() > 20 ? q(p, "content").substring(0, 20) : q(p, "content");
		}
		String id = String.valueOf(nextId++);
		notices.put(id, new Row().set("notice_id", id).set("notice_type", type).set("user_id", publisher.s("user_id")).set("title", title)
				.set("content", q(p, "content")).set("ctime", now()).set("event_address", q(p, "event_address"))
				.set("event_time", q(p, "event_time")).set("recipients", recipients).set("read", new ArrayList<Object>())
				.set("files", attached).set("replies", new ArrayList<Object>()));
		return ok().set("notice_id", id);
	}

	// ---- H. search

	Object search(Map<String, String> p) {
		String key = q(p, "key_word");
		String uid = q(p, "user_id");
		Row user = staff.get(uid);
		List<Row> rows = new ArrayList<Row>();
		for (Row c : consults.values()) {
			if (c.s("taxstation_id").equals(station(p)) && matches(key, personName(c.s("taxpayer_id")), allText(c))) {
				String content = summary(last(c));
				for (Object o : c.list("messages")) {
					Row m = (Row) o;
					if (m.s("type").equals("1") && !key.isEmpty() && m.s("content").contains(key)) {
						content = m.s("content");
					}
				}
				rows.add(hit("1", c.s("consult_id"), content, lastTime(c), personName(c.s("taxpayer_id")), personName(c.s("taxpayer_id"))));
			}
		}
		for (Row a : audits.values()) {
			Row t = person(a.s("taxpayer_id"));
			if (a.s("taxstation_id").equals(station(p)) && matches(key, t.s("name"), t.s("dw"), t.s("taxpayer_code"), a.s("content"))) {
				rows.add(hit("2", a.s("audit_id"), t.s("dw") + "：" + a.s("content"), a.s("sub_time"), a.s("content"), t.s("name")).set("shzt", a.s("shzt")));
			}
		}
		for (Row a : myFeedback(uid)) {
			Row f = feedback.get(a.s("message_id"));
			if (matches(key, f.s("content"), cateName(f))) {
				rows.add(hit("3", f.s("message_id"), f.s("content"), f.s("sub_time"), cateName(f), personName(f.s("taxpayer_id")))
						.set("ans_id", a.s("ans_id")).set("classify_id", f.s("cate_id")).set("classify_name", cateName(f)));
			}
		}
		for (Row c : myComplaints(user)) {
			if (matches(key, c.s("content"), cateName(c))) {
				rows.add(hit("4", c.s("complaint_report_id"), c.s("content"), c.s("sub_time"), cateName(c), personName(c.s("taxpayer_id")))
						.set("classify_id", c.s("cate_id")).set("classify_name", cateName(c)));
			}
		}
		for (Row n : notices.values()) {
			if ((n.s("user_id").equals(uid) || n.list("recipients").contains(uid)) && matches(key, n.s("title"), n.s("content"))) {
				rows.add(hit("5", n.s("notice_id"), n.s("content"), n.s("ctime"), n.s("title"), personName(n.s("user_id")))
						.set("notice_type_id", n.s("notice_type")));
			}
		}
		rows.sort(Comparator.comparing((Row r) -> r.s("ctime")).reversed());
		return page(rows, p);
	}

	static Row hit(String type, String id, String content, String time, String typeName, String creator) {
		return new Row().set("obj_type", type).set("obj_id", id).set("content", content).set("ctime", time).set("type_name", typeName)
				.set("obj_creater", creator).set("notice_type_id", "").set("ans_id", "").set("shzt", "").set("classify_id", "")
				.set("classify_name", "");
	}

	// ------------------------------------------------------------------ helpers

	/** A parameter; missing, "" and "null" are all "". */
	static String q(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.trim().equals("null") ? "" : v.trim();
	}

	static List<String> ids(String csv) {
		List<String> ids = new ArrayList<String>();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty() && !s.trim().equals("null")) {
				ids.add(s.trim());
			}
		}
		return ids;
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static boolean matches(String key, String... texts) {
		if (key.isEmpty()) {
			return true;
		}
		for (String t : texts) {
			if (t.contains(key)) {
				return true;
			}
		}
		return false;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Row ok() {
		return new Row().set("code", 0);
	}

	static Row fail(String message) {
		return new Row().set("code", 9).set("message", message).set("msg", message).set("items", new ArrayList<Object>());
	}

	static Row noData() {
		return new Row().set("code", 10000).set("message", "没有数据").set("msg", "没有数据").set("items", new ArrayList<Object>());
	}

	/** One page (pagesize/pagenumber, 1-based; no pagesize = all). An empty page is 10000. */
	static Row page(List<Row> rows, Map<String, String> p) {
		int size = num(q(p, "pagesize"), 0);
		int number = Math.max(1, num(q(p, "pagenumber"), 1));
		List<Row> items = rows;
		if (size > 0) {
			int from = Math.min(rows.size(), (number - 1) * size);
			items = rows.subList(from, Math.min(rows.size(), from + size));
		}
		if (items.isEmpty()) {
			return noData();
		}
		return ok().set("items", new ArrayList<Object>(items)).set("total", String.valueOf(rows.size()));
	}

	Row version() {
		return (Row) seed.get("version");
	}

	String token(String userId) {
		String token = new java.math.BigInteger(128, random).toString(16);
		tokens.put(token, userId);
		return token;
	}

	Row byMobile(String mobile) {
		for (Row u : staff.values()) {
			if (!mobile.isEmpty() && u.s("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** Staff or taxpayer by id; an empty row when unknown. */
	Row person(String id) {
		Row r = staff.get(id);
		if (r == null) {
			r = taxpayers.get(id);
		}
		return r == null ? new Row() : r;
	}

	String personName(String id) {
		return person(id).s("name");
	}

	/** The station a request is about: its taxstation_id when known, else the caller's, else the default. */
	String station(Map<String, String> p) {
		if (stations.containsKey(q(p, "taxstation_id"))) {
			return q(p, "taxstation_id");
		}
		Row user = staff.get(q(p, "user_id"));
		return user != null ? user.s("taxstation_id") : seed.s("default_station");
	}

	Row stationOf(Row person) {
		Row s = stations.get(person.s("taxstation_id"));
		return s == null ? new Row() : s;
	}

	String stationName(String id) {
		Row s = stations.get(id);
		return s == null ? "" : s.s("taxstation_name");
	}

	String cateName(Row item) {
		Row c = categories.get(item.s("cate_id"));
		return c == null ? "" : c.s("cate_name");
	}

	static Row last(Row consult) {
		List<Object> m = consult.list("messages");
		return m.isEmpty() ? new Row() : (Row) m.get(m.size() - 1);
	}

	static String lastTime(Row consult) {
		return last(consult).s("ctime");
	}

	static String summary(Row message) {
		return message.s("type").equals("2") ? "[图片]" : message.s("type").equals("3") ? "[语音]" : message.s("content");
	}

	static String allText(Row consult) {
		StringBuilder b = new StringBuilder();
		for (Object o : consult.list("messages")) {
			Row m = (Row) o;
			if (m.s("type").equals("1")) {
				b.append(m.s("content")).append('\n');
			}
		}
		return b.toString();
	}

	static List<Object> fileRows(Row item) {
		List<Object> rows = new ArrayList<Object>();
		for (Object f : item.list("files")) {
			rows.add(new Row().set("file_url", f));
		}
		return rows;
	}

	/** Keeps an uploaded file and returns the path it is served under (after /Itaxer). */
	String store(String name, Part part, String defaultExt) {
		String ext = defaultExt;
		String fn = part.filename == null ? "" : part.filename.toLowerCase();
		if (fn.matches(".*\\.(jpg|jpeg|png|mp3|amr)")) {
			ext = fn.substring(fn.lastIndexOf('.'));
		}
		String path = "/ENTYPATH/files/upload/" + name + ext;
		files.put(path, part.data);
		return path;
	}

	// ------------------------------------------------------------------ JSON

	/** A JSON object; values are String, Number, Row or List. */
	static class Row extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		String s(String k) {
			Object v = get(k);
			return v == null ? "" : v.toString();
		}

		@SuppressWarnings("unchecked")
		List<Object> list(String k) {
			Object v = get(k);
			if (!(v instanceof List)) {
				v = new ArrayList<Object>();
				put(k, v);
			}
			return (List<Object>) v;
		}

		Row set(String k, Object v) {
			put(k, v == null ? "" : v);
			return this;
		}
	}

	static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				quote(b, e.getKey().toString());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			quote(b, v == null ? "" : v.toString());
		}
	}

	static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}

	/** Reads JSON; numbers and literals stay as their text, null becomes "". */
	static class JsonReader {
		final String s;
		int i;

		JsonReader(String s) {
			this.s = s;
		}

		Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Row r = new Row();
				space();
				if (s.charAt(i) == '}') {
					i++;
					return r;
				}
				do {
					space();
					String k = string();
					space();
					expect(':');
					r.put(k, value());
					space();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != '}') {
					throw new IllegalArgumentException("JSON: '}' expected at " + (i - 1));
				}
				return r;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<Object>();
				space();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					space();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != ']') {
					throw new IllegalArgumentException("JSON: ']' expected at " + (i - 1));
				}
				return l;
			}
			if (c == '"') {
				return string();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String literal = s.substring(start, i);
			return literal.equals("null") ? "" : literal;
		}

		String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 'r': b.append('\r'); break;
					case 't': b.append('\t'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(c);
				}
			}
			return b.toString();
		}

		void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1));
			}
		}
	}
}
