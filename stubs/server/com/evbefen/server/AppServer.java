package com.evbefen.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the app's backend for tests and the start (not part of the app): in memory, on the JDK's HTTP
 * server, with the endpoints the app calls. Success = 200 + bare JSON; error = non-2xx + plain UTF-8 text.
 * What only an operator sets (banners, shop goods, red-bag prizes, rewards) is read from data.json beside it; region
 * names from the app's own src/main/assets/regions.txt.
 */
public class AppServer implements HttpHandler {

	static class Err extends RuntimeException {
		final int code;
		Err(int code, String msg) { super(msg); this.code = code; }
	}

	static final int PAGE = 10;
	static AppServer server;
	static HttpServer http;
	static String base;

	final JSONObject data;
	final Map<String, String> regions = new HashMap<>();
	final Random rnd = new Random();
	final Map<Long, String> codes = new HashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<Integer, JSONObject> users = new LinkedHashMap<>();
	final List<JSONObject> orders = new ArrayList<>(), bids = new ArrayList<>(), tasks = new ArrayList<>(),
			offers = new ArrayList<>(), offerBids = new ArrayList<>(), mibiLog = new ArrayList<>(), complaints = new ArrayList<>(),
			invites = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Set<String> once = new HashSet<>();
	int seq = 0;

	AppServer(JSONObject data, List<String> regionLines) {
		this.data = data;
		for (String l : regionLines) if (l.indexOf(' ') > 0) regions.put(l.substring(0, l.indexOf(' ')), l.substring(l.indexOf(' ') + 1).trim());
	}

	/** Starts the server on a free local port (once per JVM) and returns its base URL, e.g. http://127.0.0.1:PORT. */
	public static synchronized String start() throws Exception {
		if (http == null) {
			String dir = System.getProperty("user.dir");
			server = new AppServer(JSON.parseObject(new String(Files.readAllBytes(new File(dir, "stubs/server/data.json").toPath()), StandardCharsets.UTF_8)),
					Files.readAllLines(new File(dir, "src/main/assets/regions.txt").toPath()));
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", server);
			http.start();
			base = "http://127.0.0.1:" + http.getAddress().getPort();
		}
		return base;
	}

	/** The last SMS code the server "sent" to this phone, or null. */
	public static String smsCode(long phone) {
		synchronized (server) { return server.codes.get(phone); }
	}

	/** Sends a request as another client (e.g. a shipper) would; token may be null. Returns the body of a 2xx reply. */
	public static String send(String verb, String path, String token, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(verb);
		if (token != null) c.setRequestProperty("Authorization", token);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		InputStream in = code < 300 ? c.getInputStream() : c.getErrorStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (code >= 300) throw new Exception(code + " " + text);
		return text;
	}

	/** The operator's review of a registered user: 3 approves, 2 rejects (the app has no endpoint for it). */
	public static void review(long phone, int status) {
		synchronized (server) {
			for (JSONObject u : server.users.values()) if (u.getLongValue("phone") == phone) u.put("user_status", status);
		}
	}

	/** The operator's red-bag page (null = none): while set, today's red bag opens on it (the app has no endpoint for it). */
	public static void redbagPage(String url) {
		synchronized (server) { server.data.put("redbag_url", url); }
	}

	/** The operator's grant of a VIP level (the app has no endpoint for it). */
	public static void vip(long phone, int level) {
		synchronized (server) {
			for (JSONObject u : server.users.values()) if (u.getLongValue("phone") == phone) u.put("vip_level", level);
		}
	}

	/** Logs a phone in through /auth/verify and /auth/session as any client would, and returns its session token. */
	public static String login(long phone) throws Exception {
		send("POST", "/auth/verify", null, "{\"phone\":" + phone + ",\"type\":1}");
		return JSON.parseObject(send("POST", "/auth/session", null, "{\"phone\":" + phone + ",\"verify\":\"" + smsCode(phone) + "\"}")).getString("token");
	}

	@Override
	public void handle(HttpExchange ex) {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			Object r;
			synchronized (this) { r = route(ex); }
			if (r instanceof byte[]) {
				out = (byte[]) r;
				type = "application/octet-stream";
			} else {
				if (r instanceof String) type = "text/plain; charset=UTF-8";
				out = (r instanceof String ? (String) r : JSON.toJSONString(r)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Err e) {
			code = e.code;
			type = "text/plain; charset=UTF-8";
			out = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=UTF-8";
			out = ("服务器错误: " + e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- request plumbing

	HttpExchange ex;
	byte[] raw;
	Map<String, String> params;
	JSONObject body;
	JSONObject me;

	Object route(HttpExchange ex) throws Exception {
		this.ex = ex;
		raw = ex.getRequestBody().readAllBytes();
		params = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) params.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		body = text.startsWith("{") ? JSON.parseObject(text) : new JSONObject();
		Integer uid = tokens.get(ex.getRequestHeaders().getFirst("Authorization"));
		me = uid == null ? null : users.get(uid);
		String path = ex.getRequestURI().getPath();
		String verb = ex.getRequestMethod();
		if (verb.equals("GET") && path.startsWith("/vt/"))
			if (data.getJSONArray("force_update").contains(path.substring(4, path.length() - 4))) return "";
			else throw new Err(404, "无强制更新");
		if (verb.equals("GET") && (path.startsWith("/soundrecord/") || path.startsWith("/img/"))) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] f = files.get(name);
			if (f == null && data.getJSONObject("images").containsKey(name)) f = Base64.getDecoder().decode(data.getJSONObject("images").getString(name));
			if (f == null) throw new Err(404, "文件不存在");
			return f;
		}
		List<Long> ids = new ArrayList<>();
		for (String s : path.split("/"))
			if (s.matches("\\d+")) ids.add(Long.parseLong(s));
		int id = ids.isEmpty() ? 0 : ids.get(0).intValue();
		String key = verb + " " + path.replaceAll("/\\d+(?=/|$)", "/#");
		switch (key) {
		case "POST /auth/verify": return verify();
		case "POST /auth/session": return session();
		case "GET /sys/views": return views();
		}
		if (me == null) throw new Err(401, "请先登录");
		switch (key) {
		case "DELETE /auth/session": tokens.remove(ex.getRequestHeaders().getFirst("Authorization")); return new JSONObject();
		case "POST /auth/newcert": return newcert();
		case "POST /auth/uploadcertimg1": case "POST /auth/uploadcertimg2": return uploadCert(path.endsWith("1") ? 1 : 2);
		case "POST /auth/savecert/#": return saveCert(id);
		case "POST /auth/bind": case "POST /auth/jbind": me.putAll(body); me.put("is_bind", true); return new JSONObject();
		case "GET /profile": return profile(me);
		case "PUT /profile/bizscope": case "PUT /profile/bizscope2": return bizscope(path.endsWith("2"));
		case "PUT /profile/notify": me.put("notify_status", body.getIntValue("notify_status")); return new JSONObject();
		case "GET /profile/mibi": return page(filter(mibiLog, "user_id", me.getIntValue("user_id")), true);
		case "GET /act/daily": return daily();
		case "GET /act/monthtop/bid": return monthTop(bids, "bidder_id", "bid_time");
		case "GET /act/monthtop/praise": return monthTop(praises(), "bidder_id", "rating_time");
		case "POST /sys/complaint": body.put("user_id", me.get("user_id")); body.put("time", now()); complaints.add(body); return new JSONObject();
		case "POST /tool/idcardverirty": return idCard();
		case "POST /lbs/poi": return poi();
		case "POST /lbs/cellapply": me.put("cell_apply_time", now()); return new JSONObject();
		case "POST /sound/uploadvoice": return uploadVoice();
		case "POST /order/truckorders": return newOrder();
		case "GET /order/truckorders/subscribe2": return orderList();
		case "GET /order/truckorders/status": return orderStatus();
		case "GET /order/truckorders/bids": return todayBids();
		case "GET /order/truckorders/#": return orderInfo(order(id));
		case "POST /order/truckorders/#/bids": return bid(order(id));
		case "GET /order/truckorders/#/bids": return bidRecords(order(id));
		case "POST /order/truckorders/#/rejectorder": order(id).getJSONArray("rejected").add(me.get("user_id")); return new JSONObject();
		case "POST /order/bids/#/deal": return deal(one(bids, "bid_id", id, "竞价不存在"));
		case "GET /order/truckorders/#/share": return share("order", id, order(id));
		case "GET /order/bids/#/share": return share("bid", id, one(bids, "bid_id", id, "竞价不存在"));
		case "GET /shop/#/share": return share("shop", id, one(shop(), "id", id, "商品不存在"));
		case "GET /shop": return items(shop());
		case "GET /social/tasks": return running();
		case "GET /social/tasks/history": return history();
		case "POST /social/tasks/#/status": return taskStatus(task(id));
		case "POST /social/tasks/#/cancel": return cancelTask(task(id));
		case "POST /social/tasks/rating": return rate(task(Integer.parseInt(params.get("task_id"))));
		case "POST /specialoffer": return postOffer();
		case "GET /specialoffer": return offerList();
		case "GET /specialoffer/my": return myOffers();
		case "GET /specialoffer/#": return offerDetail(one(offers, "offer_id", id, "信息不存在"));
		case "POST /specialoffer/#/#/call": return offerCall(one(offers, "offer_id", id, "信息不存在"), ids.get(1).intValue());
		case "GET /specialoffer/#/share": return offerShare(one(offers, "offer_id", id, "信息不存在"));
		case "POST /social/contact/#/recomend": return recommend(ids.get(0));
		}
		throw new Err(404, "接口不存在: " + key);
	}

	// ---- helpers

	static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(t)); }

	static String now() { return fmt(System.currentTimeMillis()); }

	static long time(String s) {
		try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(s).getTime(); } catch (Exception e) { return 0; }
	}

	static boolean today(String s) { return s != null && s.startsWith(now().substring(0, 10)); }

	static List<JSONObject> filter(List<JSONObject> l, String k, Object v) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : l) if (v.equals(o.get(k))) r.add(o);
		return r;
	}

	static JSONObject one(List<JSONObject> l, String k, int v, String missing) {
		for (JSONObject o : l) if (o.getIntValue(k) == v) return o;
		throw new Err(404, missing);
	}

	JSONObject order(int id) { return one(orders, "order_id", id, "订单不存在"); }

	JSONObject task(int id) { return one(tasks, "task_id", id, "订单不存在"); }

	int uid() { return me.getIntValue("user_id"); }

	static JSONObject items(List<JSONObject> l) {
		JSONObject r = new JSONObject();
		r.put("count", l.size());
		r.put("items", l);
		return r;
	}

	/** A page of the list, newest first, as {total, index, items}; the page number comes from the query. */
	JSONObject page(List<JSONObject> l, boolean newestFirst) {
		if (newestFirst) Collections.reverse(l);
		int p = Math.max(1, params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1);
		JSONObject r = new JSONObject();
		r.put("total", l.size());
		r.put("index", p);
		r.put("items", l.subList(Math.min(l.size(), (p - 1) * PAGE), Math.min(l.size(), p * PAGE)));
		return r;
	}

	String url(String path) { return path.startsWith("/") ? "http://" + ex.getRequestHeaders().getFirst("Host") + path : path; }

	String region(int no) {
		String n = regions.get(String.valueOf(no));
		return n == null ? String.valueOf(no) : n;
	}

	void mibi(JSONObject u, int amount, String msg) {
		u.put("mibi_count", u.getIntValue("mibi_count") + amount);
		JSONObject l = new JSONObject();
		l.put("user_id", u.get("user_id"));
		l.put("change_time", now());
		l.put("display_msg", msg);
		l.put("amount", amount);
		mibiLog.add(l);
	}

	byte[] part(String field) {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String bound = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
		String s = new String(raw, StandardCharsets.ISO_8859_1);
		int h = s.indexOf("name=\"" + field + "\"");
		if (h < 0) throw new Err(400, "缺少上传文件");
		int st = s.indexOf("\r\n\r\n", h) + 4;
		return Arrays.copyOfRange(raw, st, s.indexOf("\r\n" + bound, st));
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	// ---- login and profile

	Object verify() {
		long phone = body.getLongValue("phone");
		if (phone < 10000000000L || phone > 19999999999L) throw new Err(400, "请输入正确的手机号码");
		String code = String.format("%04d", rnd.nextInt(10000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return new JSONObject();
	}

	Object session() {
		long phone = body.getLongValue("phone");
		String code = codes.get(phone);
		if (code == null || !code.equals(body.getString("verify"))) throw new Err(400, "验证码错误");
		codes.remove(phone);
		JSONObject u = null;
		for (JSONObject o : users.values()) if (o.getLongValue("phone") == phone) u = o;
		if (u == null) {
			u = new JSONObject();
			u.put("user_id", users.size() + 1);
			u.put("phone", phone);
			u.put("user_type", 0);
			u.put("user_status", 0);
			u.put("mibi_count", 0);
			u.put("notify_status", 1);
			u.put("biz_scope", "");
			u.put("biz_scope_names", "");
			u.put("user_name", "");
			u.put("org_name", "");
			users.put(u.getIntValue("user_id"), u);
		}
		u.put("device_id", body.getString("device_id"));
		u.put("jpush_user_id", body.getString("jpush_user_id"));
		String token = UUID.randomUUID().toString();
		tokens.put(token, u.getIntValue("user_id"));
		return session(u, token);
	}

	static JSONObject session(JSONObject u, String token) {
		JSONObject s = new JSONObject();
		for (String k : new String[] { "phone", "user_type", "user_name", "org_name", "user_status", "is_bind", "user_id" }) s.put(k, u.get(k));
		s.put("token", token);
		s.put("has_biz_scope", u.getString("biz_scope").length() > 0);
		return s;
	}

	Object newcert() {
		for (String k : new String[] { "user_name", "org_name", "user_type", "truck_type", "truck_length", "biz_scope_incity", "recomend_phone" })
			if (body.containsKey(k)) me.put(k, body.get(k));
		me.put("org_lat", body.getDoubleValue("cert_location_lat"));
		me.put("org_lon", body.getDoubleValue("cert_location_lon"));
		setScope(body.getString("biz_scope"));
		if (me.getIntValue("user_status") == 0) {
			me.put("user_status", 1);
			mibi(me, data.getIntValue("signup_mibi"), "注册奖励");
		}
		return session(me, ex.getRequestHeaders().getFirst("Authorization"));
	}

	void setScope(String scope) {
		StringBuilder names = new StringBuilder();
		for (String g : (scope == null ? "" : scope).split("#"))
			if (g.length() > 0) {
				String[] ns = g.split("-");
				for (int i = 0; i < ns.length; i++) names.append(i == 0 ? "#" : "-").append(region(Integer.parseInt(ns[i])));
			}
		me.put("biz_scope", scope == null ? "" : scope);
		me.put("biz_scope_names", names.toString());
	}

	Object uploadCert(int n) {
		String name = "cert" + uid() + "_" + n + "_" + (++seq) + ".jpg";
		files.put(name, part("pic"));
		me.put("certimg" + n, url("/img/" + name));
		me.put("certimg" + n + "_min", url("/img/" + name));
		return new JSONObject();
	}

	Object saveCert(int complete) {
		if (me.getIntValue("user_status") == 0) throw new Err(400, "请先填写注册信息");
		if (complete == 1) {
			if (me.getString("certimg1") == null || me.getString("certimg2") == null) throw new Err(400, "请上传行驶证照片和车头照片");
			// Both photos present: the user waits for the operator's review (review()).
			me.put("user_status", 1);
		}
		return session(me, ex.getRequestHeaders().getFirst("Authorization"));
	}

	Object bizscope(boolean v2) {
		setScope(body.getString("biz_scope"));
		me.put("biz_scope_incity", body.getBooleanValue("biz_scope_incity"));
		if (v2) me.put("biz_scope_bulkcargo", body.getBooleanValue("biz_scope_bulkcargo"));
		if (body.getString("org_address") != null && body.getString("org_address").length() > 0) me.put("org_address", body.getString("org_address"));
		return new JSONObject();
	}

	JSONObject views() {
		JSONArray a = data.getJSONArray("views");
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.size(); i++) {
			JSONObject v = (JSONObject) a.getJSONObject(i).clone();
			v.put("view_url", url(v.getString("view_url")));
			l.add(v);
		}
		JSONObject r = new JSONObject();
		r.put("items", l);
		return r;
	}

	List<JSONObject> praises() {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject t : tasks) if (t.getIntValue("rating") >= 4) r.add(t);
		return r;
	}

	JSONObject profile(JSONObject u) {
		JSONObject p = (JSONObject) u.clone();
		int id = u.getIntValue("user_id");
		int running = 0, praise = 0, rated = 0, sum = 0, bidsToday = 0, ordersToday = 0;
		for (JSONObject t : tasks)
			if (t.getIntValue("bidder_id") == id) {
				if (t.getIntValue("task_status") < 5) running++;
				if (t.getIntValue("rating") > 0) { rated++; sum += t.getIntValue("rating"); }
				if (t.getIntValue("rating") >= 4) praise++;
			}
		for (JSONObject bd : bids) if (bd.getIntValue("bidder_id") == id && today(bd.getString("bid_time"))) bidsToday++;
		for (JSONObject o : orders) if (today(o.getString("post_time")) && sees(u, o)) ordersToday++;
		p.put("views", views());
		p.put("token", ex.getRequestHeaders().getFirst("Authorization"));
		p.put("truck_order_count", filter(tasks, "bidder_id", id).size());
		p.put("task_count", running);
		p.put("bid_count_today", bidsToday);
		p.put("order_count_today", ordersToday);
		p.put("praise_count", praise);
		p.put("rating", rated == 0 ? 0 : (float) sum / rated);
		p.put("icons", u.containsKey("poi_lat") ? "定" : "");
		return p;
	}

	Object idCard() {
		if (me.getIntValue("mibi_count") < 40) throw new Err(400, "蜜币不足，身份证验证需要40蜜币");
		mibi(me, -40, "身份证验证");
		String no = body.getString("id_card_no");
		boolean ok = no != null && (no.matches("\\d{15}") || no.matches("\\d{17}[\\dXx]") && idCheck(no));
		me.put("id_card_status", ok ? 1 : 2);
		if (ok) me.put("id_card_no", no);
		JSONObject r = new JSONObject();
		r.put("message", ok ? "验证通过，" + body.getString("user_name") + "的身份证号码有效" : "验证未通过：身份证号码无效");
		return r;
	}

	static boolean idCheck(String no) {
		int s = 0;
		for (int i = 0; i < 17; i++) s += (no.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		return "10X98765432".charAt(s % 11) == Character.toUpperCase(no.charAt(17));
	}

	Object poi() {
		me.put("poi_lat", body.getDoubleValue("lat"));
		me.put("poi_lon", body.getDoubleValue("lon"));
		me.put("poi_last_address", body.getString("address"));
		me.put("poi_last_time", now());
		// A truck that has loaded and moved away from the loading place is on its way.
		for (JSONObject t : filter(tasks, "bidder_id", me.get("user_id")))
			if (t.getIntValue("task_status") == 2 && km(t.getDoubleValue("from_lat"), t.getDoubleValue("from_lon"), body.getDoubleValue("lat"), body.getDoubleValue("lon")) > 1) {
				t.put("task_status", 3);
				t.put("from_leave_time", now());
			}
		return new JSONObject();
	}

	Object uploadVoice() {
		String name = "v" + uid() + "_" + (++seq) + ".amr";
		files.put(name, part("sound"));
		return name;
	}

	Object daily() {
		if (!once.add("redbag:" + uid() + ":" + now().substring(0, 10))) return "";
		JSONArray prizes = data.getJSONArray("redbag");
		JSONObject prize = prizes.getJSONObject(rnd.nextInt(prizes.size()));
		mibi(me, prize.getIntValue("mibi_count"), "每日红包");
		JSONObject share = data.getJSONObject("share"), r = new JSONObject();
		r.putAll(prize);
		r.put("redbag_url", data.getString("redbag_url"));
		r.put("share_title", share.getString("title"));
		r.put("share_desc", share.getString("desc"));
		r.put("url", share.getString("url"));
		r.put("pic", data.getJSONObject("images").getString(share.getString("pic")));
		r.put("log_id", mibiLog.size());
		return r;
	}

	Object monthTop(List<JSONObject> l, String who, String when) {
		Map<Integer, Integer> n = new HashMap<>();
		for (JSONObject o : l)
			if (o.getString(when) != null && o.getString(when).startsWith(now().substring(0, 7))) n.merge(o.getIntValue(who), 1, Integer::sum);
		List<Integer> rank = new ArrayList<>(n.keySet());
		rank.sort((x, y) -> n.get(y) - n.get(x));
		List<JSONObject> list = new ArrayList<>();
		for (int id : rank.subList(0, Math.min(PAGE, rank.size()))) {
			JSONObject i = new JSONObject();
			i.put("user_name", users.get(id).get("user_name"));
			i.put("org_name", users.get(id).get("org_name"));
			i.put("bid_count", n.get(id));
			list.add(i);
		}
		JSONObject r = new JSONObject();
		r.put("my_bid_count", n.getOrDefault(uid(), 0));
		r.put("my_order", rank.indexOf(uid()) + 1);
		r.put("list", list);
		return r;
	}

	Object share(String kind, int id, JSONObject item) {
		if (!once.add("share:" + uid() + ":" + kind + ":" + id)) return "0";
		mibi(me, data.getIntValue("share_reward"), "分享奖励");
		return String.valueOf(data.getIntValue("share_reward"));
	}

	List<JSONObject> shop() {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : data.getJSONArray("shop")) {
			JSONObject g = (JSONObject) ((JSONObject) o).clone();
			g.put("img_url", url(g.getString("img_url")));
			l.add(g);
		}
		return l;
	}

	// ---- cargo orders, bids and tasks

	Object newOrder() {
		if (body.getIntValue("from_no") == 0 || body.getIntValue("to_no") == 0) throw new Err(400, "请选择装货地和目的地");
		JSONObject o = (JSONObject) body.clone();
		if (o.getString("msg") == null) o.put("msg", ""); // a message left out is kept as an empty text
		o.put("order_id", orders.size() + 1);
		o.put("user_id", me.get("user_id"));
		o.put("org_name", me.getString("org_name").length() > 0 ? me.get("org_name") : me.get("user_name"));
		o.put("post_time", now());
		o.put("rejected", new JSONArray());
		orders.add(o);
		int drivers = 0, friends = 0;
		for (JSONObject u : users.values())
			if (sees(u, o)) {
				drivers++;
				if (friend(me, u)) friends++;
			}
		JSONObject r = new JSONObject();
		r.put("order_id", o.get("order_id"));
		r.put("match_users_count", drivers);
		r.put("match_friends_count", friends);
		return r;
	}

	boolean friend(JSONObject shipper, JSONObject driver) {
		for (JSONObject t : tasks)
			if (t.getIntValue("user_id") == shipper.getIntValue("user_id") && t.getIntValue("bidder_id") == driver.getIntValue("user_id")) return true;
		return false;
	}

	/** Whether a driver gets this order: both ends among the cities of his business scope (one city only with in-city on). */
	boolean sees(JSONObject u, JSONObject o) {
		JSONObject poster = users.get(o.getIntValue("user_id"));
		if (u == poster || o.getJSONArray("rejected").contains(u.get("user_id"))) return false;
		if (o.getIntValue("for_user_id") != 0) return o.getIntValue("for_user_id") == u.getIntValue("user_id");
		if (o.getIntValue("broadcast_type") == 4) return friend(poster, u);
		List<String> cities = Arrays.asList(u.getString("biz_scope").split("[#-]"));
		int from = o.getIntValue("from_no"), to = o.getIntValue("to_no");
		return cities.contains(String.valueOf(from)) && cities.contains(String.valueOf(to)) && (from != to || u.getBooleanValue("biz_scope_incity"));
	}

	int status(JSONObject o, int uid) {
		for (JSONObject bd : filter(bids, "order_id", o.get("order_id")))
			if (bd.getBooleanValue("is_deal")) return bd.getIntValue("bidder_id") == uid ? 3 : 2;
		long t = time(o.getString("order_time"));
		if (t > 0 && fmt(t).substring(0, 10).compareTo(now().substring(0, 10)) < 0) return 4;
		for (JSONObject bd : filter(bids, "order_id", o.get("order_id"))) if (bd.getIntValue("bidder_id") == uid) return -1;
		return 1;
	}

	Object orderList() {
		int from = params.containsKey("from_no") ? Integer.parseInt(params.get("from_no")) : 0, to = params.containsKey("to_no") ? Integer.parseInt(params.get("to_no")) : 0;
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : orders)
			if (sees(me, o) && (from == 0 || o.getIntValue("from_no") == from) && (to == 0 || o.getIntValue("to_no") == to)) {
				JSONObject i = (JSONObject) o.clone();
				i.put("order_status", status(o, uid()));
				i.put("tag", friend(users.get(o.getIntValue("user_id")), me) ? "熟" : "");
				l.add(0, i);
			}
		return items(l);
	}

	/** The orders this driver bid on today, newest first, with their status for him. */
	Object todayBids() {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject bd : filter(bids, "bidder_id", me.get("user_id")))
			if (today(bd.getString("bid_time"))) {
				JSONObject o = order(bd.getIntValue("order_id")), i = (JSONObject) o.clone();
				i.put("order_status", status(o, uid()));
				i.put("bid_time", bd.get("bid_time"));
				l.add(0, i);
			}
		return items(l);
	}

	Object orderStatus() {
		JSONObject r = new JSONObject();
		for (String s : params.getOrDefault("order_ids", "").split(","))
			for (JSONObject o : orders)
				if (s.equals(o.getString("order_id"))) r.put(s, status(o, uid()));
		return r;
	}

	Object bid(JSONObject o) {
		if (!sees(me, o)) throw new Err(403, "该订单不在您的接单范围内");
		switch (status(o, uid())) {
		case -1: throw new Err(400, "您已经抢过这个订单了");
		case 2: case 3: throw new Err(400, "订单已成交");
		case 4: throw new Err(400, "订单已过期");
		}
		JSONObject bd = new JSONObject();
		bd.put("bid_id", bids.size() + 1);
		bd.put("order_id", o.get("order_id"));
		bd.put("order_time", o.get("order_time"));
		bd.put("bidder_id", me.get("user_id"));
		bd.put("bid_time", now());
		bd.put("is_deal", false);
		bids.add(bd);
		// Taking an order reserved for this driver concludes it at once.
		if (body.getIntValue("offer_id") != 0 && o.getIntValue("for_user_id") == uid()) deal(bd, o);
		return firm(o);
	}

	Object orderInfo(JSONObject o) {
		if (filter(filter(bids, "order_id", o.get("order_id")), "bidder_id", me.get("user_id")).isEmpty())
			throw new Err(403, "您还没有抢这个订单");
		return firm(o);
	}

	/** The shipper of an order as the driver sees him. */
	JSONObject firm(JSONObject o) {
		JSONObject p = users.get(o.getIntValue("user_id")), f = new JSONObject();
		for (String k : new String[] { "phone", "user_type", "org_name", "biz_scope", "biz_scope_names", "org_address", "org_lon", "org_lat", "certimg1", "certimg2" })
			f.put(k, p.get(k));
		f.put("id", p.get("user_id"));
		f.put("name", p.get("user_name"));
		f.put("order_count", filter(orders, "user_id", p.get("user_id")).size());
		int n = 0;
		for (JSONObject x : bids) if (order(x.getIntValue("order_id")).getIntValue("user_id") == p.getIntValue("user_id")) n++;
		f.put("bid_count", n);
		f.put("praise_count", profile(p).get("praise_count"));
		f.put("is_friend", friend(p, me));
		String tel = o.getString("tel");
		f.put("order_phone", tel != null && tel.matches("\\d+") ? Long.parseLong(tel) : p.getLongValue("phone"));
		return f;
	}

	Object bidRecords(JSONObject o) {
		if (o.getIntValue("user_id") != uid()) throw new Err(403, "只有货主可以查看竞价");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject bd : filter(bids, "order_id", o.get("order_id"))) {
			JSONObject u = users.get(bd.getIntValue("bidder_id")), p = profile(u), r = (JSONObject) bd.clone();
			r.put("bidder_name", u.get("user_name"));
			r.put("bidder_org", u.get("org_name"));
			r.put("bidder_phone", u.get("phone"));
			r.put("bidder_type", u.get("user_type"));
			for (String k : new String[] { "truck_type", "truck_length", "poi_last_address", "poi_last_time", "poi_lat", "poi_lon", "icons", "praise_count" })
				r.put(k, p.get(k));
			r.put("rating", Math.round(p.getFloatValue("rating")));
			r.put("tag", friend(me, u) ? "熟" : "");
			if (u.containsKey("poi_lat") && o.getDoubleValue("from_lat") != 0)
				r.put("from_distance", km(u.getDoubleValue("poi_lat"), u.getDoubleValue("poi_lon"), o.getDoubleValue("from_lat"), o.getDoubleValue("from_lon")));
			l.add(r);
		}
		return items(l);
	}

	Object deal(JSONObject bd) {
		JSONObject o = order(bd.getIntValue("order_id"));
		if (o.getIntValue("user_id") != uid()) throw new Err(403, "只有货主可以确认成交");
		if (status(o, 0) == 2) throw new Err(400, "订单已成交");
		deal(bd, o);
		return new JSONObject();
	}

	void deal(JSONObject bd, JSONObject o) {
		bd.put("is_deal", true);
		bd.put("bid_status", 1);
		JSONObject s = users.get(o.getIntValue("user_id")), d = users.get(bd.getIntValue("bidder_id")), t = new JSONObject();
		for (String k : new String[] { "order_id", "from_lon", "from_lat", "to_lon", "to_lat", "from_no", "to_no", "km", "from_name", "to_name", "order_time" })
			t.put(k, o.get(k));
		t.put("task_id", tasks.size() + 1);
		t.put("task_status", 1);
		t.put("user_id", s.get("user_id"));
		t.put("phone", s.get("phone"));
		t.put("user_name", s.get("user_name"));
		t.put("org_name", s.get("org_name"));
		t.put("bidder_id", d.get("user_id"));
		t.put("bidder_phone", d.get("phone"));
		t.put("bidder_name", d.get("user_name"));
		t.put("bidder_org_name", d.get("org_name"));
		t.put("bidder_type", d.get("user_type"));
		t.put("bidder_truck_type", d.get("truck_type"));
		t.put("bidder_truck_length", d.get("truck_length"));
		t.put("truck_summary", d.getString("truck_type") + d.getString("truck_length"));
		t.put("date_time", now());
		tasks.add(t);
	}

	List<JSONObject> myTasks(boolean done) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : tasks)
			if ((t.getIntValue("bidder_id") == uid() || t.getIntValue("user_id") == uid()) && (t.getIntValue("task_status") >= 5) == done) {
				JSONObject d = users.get(t.getIntValue("bidder_id")), r = (JSONObject) t.clone();
				r.put("bidder_lat", d.get("poi_lat"));
				r.put("bidder_lon", d.get("poi_lon"));
				r.put("bidder_address", d.get("poi_last_address"));
				// A driver whose phone never reported its place: no time, as an empty text.
				r.put("bidder_last_time", d.containsKey("poi_last_time") ? d.get("poi_last_time") : "");
				l.add(r);
			}
		return l;
	}

	Object running() { return items(myTasks(false)); }

	Object history() {
		int truck = params.containsKey("truck_id") ? Integer.parseInt(params.get("truck_id")) : 0;
		List<JSONObject> l = myTasks(true);
		if (truck != 0) l = filter(l, "bidder_id", truck);
		return page(l, true);
	}

	Object taskStatus(JSONObject t) {
		if (t.getIntValue("bidder_id") != uid()) throw new Err(403, "这不是您的订单");
		int s = t.getIntValue("task_status");
		me.put("poi_lat", body.getDoubleValue("lat"));
		me.put("poi_lon", body.getDoubleValue("lon"));
		me.put("poi_last_time", now());
		if (body.getIntValue("status") == 1 && s == 1) {
			t.put("task_status", 2);
			t.put("from_arrive_time", now());
		} else if (body.getIntValue("status") == 2 && (s == 2 || s == 3)) {
			if (s == 2) t.put("from_leave_time", now());
			t.put("task_status", 4);
			t.put("to_arrive_time", now());
		} else throw new Err(400, "订单状态已变化，请刷新");
		return new JSONObject();
	}

	Object cancelTask(JSONObject t) {
		if (t.getIntValue("bidder_id") != uid() && t.getIntValue("user_id") != uid()) throw new Err(403, "这不是您的订单");
		if (t.getIntValue("task_status") >= 5) throw new Err(400, "订单已结束，不能取消");
		t.put("task_status", 6);
		t.put("canceled", true);
		t.put("end_time", now());
		return new JSONObject();
	}

	Object rate(JSONObject t) {
		if (t.getIntValue("user_id") != uid()) throw new Err(403, "只有货主可以评价");
		if (t.getIntValue("task_status") != 4) throw new Err(400, "车辆到达后才能评价");
		t.put("rating", Math.round(body.getFloatValue("rating")));
		t.put("rating_msg", body.getString("rating_msg"));
		t.put("rating_time", now());
		t.put("task_status", 5);
		t.put("end_time", now());
		return new JSONObject();
	}

	// ---- special offers

	Object postOffer() {
		int total = body.getIntValue("total_mibi_count");
		JSONObject r = new JSONObject();
		if (total > 0 && body.getIntValue("need_mibi_count") != total) {
			r.put("publish_status", 2);
			r.put("need_mibi_count", total);
			r.put("display_msg", "发布这条信息需要预付悬赏" + total + "蜜币，确定发布吗？");
			return r;
		}
		if (me.getIntValue("mibi_count") < total) throw new Err(400, "蜜币不足，您现有" + me.getIntValue("mibi_count") + "蜜币");
		JSONObject o = (JSONObject) body.clone();
		if (o.getString("msg") == null) o.put("msg", "");
		o.put("offer_id", offers.size() + 1);
		o.put("user_id", me.get("user_id"));
		o.put("user_name", me.get("user_name"));
		o.put("org_name", me.get("org_name"));
		o.put("from_name", region(body.getIntValue("from_no")));
		o.put("to_name", region(body.getIntValue("to_no")));
		o.put("dead_time", System.currentTimeMillis() + body.getIntValue("avaliable_hours") * 3600000L);
		o.put("share_count", 0);
		o.put("cost_mibi_count", 0);
		offers.add(o);
		if (total > 0) mibi(me, -total, "特价信息悬赏");
		r.put("offer_id", o.get("offer_id"));
		r.put("publish_status", 1);
		r.put("display_msg", "发布成功，信息将在" + body.getIntValue("avaliable_hours") + "小时内有效");
		return r;
	}

	static boolean live(JSONObject o) { return o.getLongValue("dead_time") > System.currentTimeMillis(); }

	Object offerList() {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : offers)
			if (live(o)) {
				JSONObject i = (JSONObject) o.clone();
				i.put("end_time", o.get("dead_time"));
				l.add(i);
			}
		return page(l, true);
	}

	Object myOffers() {
		int id = params.containsKey("offer_id") ? Integer.parseInt(params.get("offer_id")) : 0;
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : filter(offers, "user_id", me.get("user_id")))
			if (id == 0 || o.getIntValue("offer_id") == id) {
				JSONObject i = (JSONObject) o.clone();
				i.put("offer_status", live(o) ? 1 : 4);
				i.put("end_time", fmt(o.getLongValue("dead_time")));
				l.add(i);
			}
		return page(l, true);
	}

	Object offerDetail(JSONObject o) {
		JSONObject p = users.get(o.getIntValue("user_id")), r = (JSONObject) o.clone();
		if (o.getIntValue("user_id") != uid()) {
			JSONObject bd = null;
			for (JSONObject x : filter(offerBids, "offer_id", o.get("offer_id"))) if (x.getIntValue("user_id") == uid()) bd = x;
			if (bd == null) {
				bd = new JSONObject();
				bd.put("bid_id", offerBids.size() + 1);
				bd.put("offer_id", o.get("offer_id"));
				bd.put("user_id", me.get("user_id"));
				offerBids.add(bd);
			}
			r.put("bid_id", bd.get("bid_id"));
		}
		r.put("certimg1", p.get("certimg1"));
		r.put("certimg2", p.get("certimg2"));
		r.put("ph_on", "" + (char) ('a' + rnd.nextInt(26)) + (char) ('a' + rnd.nextInt(26)) + (char) ('a' + rnd.nextInt(26)) + encrypt(p.getString("phone")));
		List<JSONObject> comments = new ArrayList<>();
		for (JSONObject t : filter(tasks, "bidder_id", p.get("user_id")))
			if (t.getString("rating_msg") != null) {
				JSONObject s = users.get(t.getIntValue("user_id")), c = new JSONObject();
				c.put("user_type", s.get("user_type"));
				c.put("user_name", s.get("user_name"));
				c.put("org_name", s.get("org_name"));
				c.put("comment", t.get("rating_msg"));
				comments.add(c);
			}
		r.put("comments", comments);
		return r;
	}

	static String encrypt(String digits) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("evbefen-xiaomi-t-ph-on24".getBytes(StandardCharsets.UTF_8), "DESede"));
			return Base64.getEncoder().encodeToString(c.doFinal(digits.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	Object offerCall(JSONObject o, int bidId) {
		JSONObject bd = one(offerBids, "bid_id", bidId, "竞价不存在");
		if (bd.getIntValue("user_id") != uid() || bd.getIntValue("offer_id") != o.getIntValue("offer_id")) throw new Err(403, "竞价不属于您");
		bd.put("called", bd.getIntValue("called") + 1);
		bd.put("call_time", now());
		return new JSONObject();
	}

	/** The page to share for an offer; a reported share is paid once per user from the offer's bounty. */
	Object offerShare(JSONObject o) {
		JSONObject r = new JSONObject();
		r.put("share_title", data.getJSONObject("offer_share").getString("title"));
		r.put("share_desc", o.getString("from_name") + "→" + o.getString("to_name") + " " + o.getIntValue("price") + "元");
		r.put("url", data.getJSONObject("offer_share").getString("url") + o.get("offer_id"));
		int pay = Math.min(data.getIntValue("offer_reward"), o.getIntValue("total_mibi_count") - o.getIntValue("cost_mibi_count"));
		if ("1".equals(params.get("shared")) && o.getIntValue("user_id") != uid() && pay > 0 && once.add("offershare:" + uid() + ":" + o.get("offer_id"))) {
			o.put("cost_mibi_count", o.getIntValue("cost_mibi_count") + pay);
			o.put("share_count", o.getIntValue("share_count") + 1);
			mibi(me, pay, "分享特价信息");
			r.put("mibi_count", pay);
		} else r.put("mibi_count", 0);
		return r;
	}

	/** An invitation to a phone that is not yet a user. */
	Object recommend(long phone) {
		if (phone < 10000000000L || phone > 19999999999L) throw new Err(400, "请输入正确的手机号码");
		for (JSONObject u : users.values()) if (u.getLongValue("phone") == phone) throw new Err(400, "对方已经在使用小秘了");
		JSONObject i = new JSONObject();
		i.put("user_id", me.get("user_id"));
		i.put("phone", phone);
		i.put("time", now());
		invites.add(i);
		return new JSONObject();
	}
}
