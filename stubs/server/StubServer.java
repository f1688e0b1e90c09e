// Stand-in backend replacement for the app's HTTP backend: answers every service path on every host from stubs/seed.json kept in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTP on port 80 and, when the key store exists, HTTPS on 443. Every host maps here (stubs/hosts);
 * requests are matched on the path only. Data lives in {@link #db} for the life of the process.
 */
public class StubServer {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO = Charset.forName("ISO-8859-1");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern PART_NAME = Pattern.compile(" name=\"([^\"]*)\"");
	/** 我的服务 tab (falgtype) → booking types it lists */
	private static final Map<String, String> KINDS = new HashMap<String, String>();
	static {
		KINDS.put("2", "4,5");
		KINDS.put("3", "8");
		KINDS.put("4", "10");
		KINDS.put("5", "13");
		KINDS.put("6", "7");
	}
	private static HttpServer http;
	private static JsonObject db;
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static int seq;

	public static void main(String[] args) {
		ensureStarted();
	}

	/**
	 * Starts the server once per JVM. Robolectric may load this class in several class loaders, so
	 * a port 80 that is already bound means it is running.
	 */
	public static synchronized void ensureStarted() {
		if (http != null) {
			return;
		}
		try {
			File seed = new File(System.getProperty("stubs.dir", "stubs"), "seed.json");
			InputStreamReader in = new InputStreamReader(new FileInputStream(seed), UTF8);
			db = JsonParser.parseReader(in).getAsJsonObject();
			in.close();
			HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					StubServer.handle(ex);
				}
			};
			server.createContext("/", handler);
			server.start();
			http = server;
			System.out.println("stub backend: http on :80, data from " + seed.getAbsolutePath());
			File ks = new File(System.getProperty("stubs.keystore", "target/stubs/server.p12"));
			if (ks.isFile()) {
				KeyStore store = KeyStore.getInstance("PKCS12");
				FileInputStream kin = new FileInputStream(ks);
				store.load(kin, "changeit".toCharArray());
				kin.close();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
				kmf.init(store, "changeit".toCharArray());
				// Under Robolectric, Conscrypt is the first security provider and SunJSSE's server
				// handshake then fails on Conscrypt's EC/XDH classes: let Conscrypt serve TLS there.
				SSLContext ssl = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", handler);
				https.start();
				System.out.println("stub backend: https on :443 with " + ks.getAbsolutePath());
			}
		} catch (BindException e) {
			System.out.println("stub backend: port in use, taken as already running");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The last SMS code sent to phone, or null (codes are kept JVM-wide, as system properties). */
	public static String lastCode(String phone) {
		return System.getProperty("stubs.sms." + phone);
	}

	/** "https" or "http": how the last call of a service came in (kept JVM-wide, like the codes). */
	public static String lastScheme(String service) {
		return System.getProperty("stubs.scheme." + service);
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		String type = "application/json;charset=UTF-8";
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			Map<String, String> form = new HashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), form);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("multipart/")) {
				multipart(buf.toByteArray(), ctype, form, files);
			} else {
				form(new String(buf.toByteArray(), UTF8), form);
			}
			if (path.startsWith("/services/") || name.equals("phoneCode") || name.equals("CivilianDesignServlet")) {
				JsonObject j = new JsonObject();
				if (form.get("json") != null && form.get("json").trim().startsWith("{")) {
					j = JsonParser.parseString(form.get("json")).getAsJsonObject();
				}
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + (form.containsKey("json") ? j : form));
				System.setProperty("stubs.scheme." + name, ex instanceof HttpsExchange ? "https" : "http");
				synchronized (StubServer.class) {
					reply = service(name, j, form, files).getBytes(UTF8);
				}
			} else {
				String file = path.replaceFirst("^/+", "");
				synchronized (StubServer.class) {
					reply = images.get(file);
				}
				type = "image/jpeg";
				if (reply == null) {
					// A path with no image uploaded in this process gets a made-up PNG rather than
					// a not-found status.
					reply = placeholder(file);
					type = "image/png";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = GSON.toJson(answer(false, "服务器错误: " + e)).getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// no keep-alive: the JDK server drops connections idle for 30 s, and the app's client then fails on the stale one
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	private static String service(String name, JsonObject j, Map<String, String> form, Map<String, byte[]> files) {
		String uid = tokens.get(s(j, "loginflag"));
		JsonObject r;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (name.equals("getMainShopList")) {
			if (j.has("id")) {
				// 确认收货 is posted here with the order id
				JsonObject o = find("orders", "bh_st_id", s(j, "id"));
				if (o == null || !s(o, "bh_st_ddstate").equals("3")) {
					return json(answer(false, "订单不是待收货状态"));
				}
				o.addProperty("bh_st_ddstate", "4");
				return json(answer(true, "确认成功"));
			}
			JsonArray list = new JsonArray();
			for (JsonObject a : table("adverts")) {
				if (same(a, j, "bj_st_istop", "istop")) {
					JsonObject ad = pick(a, "bj_st_id", "bj_st_type", "bj_st_picurl");
					ad.addProperty("bj_st_clickurl", GSON.toJson(a.get("click")));
					list.add(ad);
				}
			}
			return result(list);
		} else if (name.equals("getShopList") || name.equals("getActivityShopList")) {
			String key = s(j, "bg_st_name").trim();
			for (JsonObject g : table("goods")) {
				if (s(g, "bg_st_name").contains(key) && same(g, j, "bg_st_randid", "bg_st_randid")
						&& same(g, j, "bg_st_bbid", "bg_st_bbid") && same(g, j, "bg_st_fbtpe", "bg_st_fbtpe")) {
					JsonObject c = g.deepCopy();
					int sales = 0, score = 0;
					for (JsonObject o : table("orders")) {
						for (JsonObject l : list(o.getAsJsonArray("lines"))) {
							sales += s(l, "bi_st_spnum").equals(s(g, "bg_st_num")) ? (int) num(l, "bi_st_spsl") : 0;
						}
					}
					for (JsonObject e : table("reviews")) {
						score += s(e, "be_st_bgid").equals(s(g, "bg_st_id")) ? (int) num(e, "be_nm_quality") : 0;
					}
					c.addProperty("bg_nm_sales", sales);
					c.addProperty("bg_nm_score", score);
					rows.add(c);
				}
			}
			// 销量/价格/新品/好评 = 1/2/3 (or absent)/4; the doubled codes and absent sort descending
			String code = s(j, "reordertype");
			String[] keys = {"bg_nm_sales", "bg_st_pricezg", "bg_dt_addDate", "bg_nm_score"};
			sort(rows, keys[code.isEmpty() ? 2 : code.charAt(0) - '1'], code.length() != 1);
			return result(page(rows, j));
		} else if (name.equals("getShopInfoById")) {
			JsonObject g = find("goods", "bg_st_id", s(j, "bg_st_id"));
			if (g != null && !onSale(g)) {
				g = g.deepCopy();
				g.remove("bp_st_spprice");
			}
			return g == null ? json(answer(false, "商品不存在")) : result(g);
		} else if (name.equals("getShopUserList")) {
			for (JsonObject p : table("shops")) {
				if (s(p, "ae_st_name").contains(s(j, "name").trim())) {
					rows.add(p);
				}
			}
			r = page(rows, j);
			r.add("data", r.get("list"));
			return result(r);
		} else if (name.equals("getCodeList")) {
			JsonElement codes = db.getAsJsonObject("codeList").get(s(j, "nameKey"));
			return result(codes == null ? new JsonArray() : codes);
		} else if (name.equals("addorder")) {
			if (uid == null) {
				return json(answer(false, "请先登录"));
			}
			JsonObject o = pick(j, "bh_st_shname", "bh_st_shphone", "bh_st_shaddress", "shaddress", "bh_st_source");
			JsonArray lines = new JsonArray();
			double total = 0;
			for (JsonObject in : list(j.getAsJsonArray("shopinfo"))) {
				JsonObject g = find("goods", "bg_st_num", s(in, "bi_st_spnum"));
				if (g == null) {
					return json(answer(false, "商品不存在: " + s(in, "spname")));
				}
				double price = num(g, onSale(g) ? "bp_st_spprice" : "bg_st_pricezg");
				int qty = (int) num(in, "bi_st_spsl");
				total += price * qty;
				JsonObject line = pick(in, "bi_st_bbid", "bi_st_spnum", "spname");
				line.addProperty("bi_st_spsl", String.valueOf(qty));
				line.addProperty("bi_st_spprice", money(price));
				lines.add(line);
			}
			String no = number();
			o.addProperty("bh_st_id", id());
			o.addProperty("bh_st_ddnum", no);
			o.addProperty("bh_st_userid", uid);
			o.addProperty("chargeId", "");
			o.addProperty("bh_st_spprice", money(total));
			o.addProperty("bh_st_ddstate", "1");
			o.addProperty("bh_dt_addDate", now());
			o.add("lines", lines);
			db.getAsJsonArray("orders").add(o);
			r = answer(true, "下单成功");
			r.addProperty("order", no);
			return json(r);
		} else if (name.equals("getOrderList")) {
			for (JsonObject o : table("orders")) {
				if (s(o, "bh_st_userid").equals(uid)) {
					JsonObject c = pick(o, "bh_st_id", "bh_st_ddnum", "chargeId", "bh_st_spprice", "bh_st_ddstate",
							"bh_st_source", "bh_dt_addDate", "bh_st_shname", "bh_st_shphone");
					c.addProperty("bh_st_shaddress", s(o, "shaddress"));
					rows.add(c);
				}
			}
			sort(rows, "bh_dt_addDate", true);
			return result(page(rows, j));
		} else if (name.equals("getOrderShopList")) {
			JsonObject o = find("orders", "bh_st_ddnum", s(j, "bh_st_ddnum"));
			if (o == null || !s(o, "bh_st_userid").equals(uid)) {
				return json(answer(false, "订单不存在"));
			}
			for (JsonObject l : list(o.getAsJsonArray("lines"))) {
				JsonObject g = find("goods", "bg_st_num", s(l, "bi_st_spnum"));
				JsonObject c = pick(l, "bi_st_spnum", "bi_st_spprice", "bi_st_spsl");
				c.addProperty("bg_st_id", s(g, "bg_st_id"));
				c.addProperty("bg_st_name", s(g, "bg_st_name"));
				c.addProperty("bg_st_img1", s(g, "bg_st_img1"));
				// reviews of this goods by the user; the detail screen reviews with the order id
				int n = 0;
				for (JsonObject e : table("reviews")) {
					String target = s(e, "be_st_bgid");
					if (s(e, "be_st_userid").equals(uid) && (target.equals(s(g, "bg_st_id")) || target.equals(s(o, "bh_st_id")))) {
						n++;
					}
				}
				c.addProperty("assesssum", n);
				rows.add(c);
			}
			return result(page(rows, j));
		} else if (name.equals("deleteOrder")) {
			JsonObject o = find("orders", "bh_st_ddnum", s(j, "bh_st_ddnum"));
			if (o == null || !s(o, "bh_st_userid").equals(uid) || !s(o, "bh_st_ddstate").equals("1")) {
				return json(answer(false, "只能删除自己待支付的订单"));
			}
			db.getAsJsonArray("orders").remove(o);
			return json(answer(true, "删除成功"));
		} else if (name.equals("refundApply")) {
			JsonObject o = find("orders", "bh_st_ddnum", s(j, "orderNo"));
			if (o == null) {
				return json(answer(false, "订单不存在"));
			}
			o.addProperty("bh_st_ddstate", "8");
			o.addProperty("bh_st_refund", s(j, "description"));
			o.addProperty("bh_st_refundprice", s(j, "price"));
			return json(answer(true, "退款申请已提交"));
		} else if (name.equals("phonelogin")) {
			JsonObject u = find("users", "ae_st_tell", s(j, "username"));
			if (u == null || !s(u, "password").equals(s(j, "password"))) {
				return json(answer(false, "用户名或密码错误"));
			}
			return login(u, "登录成功");
		} else if (name.equals("loginOth")) {
			for (JsonObject u : table("users")) {
				if (u.has("binds") && u.getAsJsonArray("binds").contains(new JsonPrimitive(s(j, "type") + ":" + s(j, "uid")))) {
					return login(u, "登录成功");
				}
			}
			return json(answer(false, "该账号未绑定手机号"));
		} else if (name.equals("bindingTel")) {
			JsonObject u = find("users", "ae_st_tell", s(j, "username"));
			if (u == null) {
				u = newUser(s(j, "username"), s(j, "password"), "1");
			} else if (!s(u, "password").equals(s(j, "password"))) {
				return json(answer(false, "密码错误"));
			}
			u.getAsJsonArray("binds").add(s(j, "type") + ":" + s(j, "uid"));
			return login(u, "绑定成功");
		} else if (name.equals("phoneCode")) {
			String phone = form.get("phone");
			// Unlike a real code service, no SMS is sent: the code is only printed and stored as a
			// JVM-wide system property, which lastCode and the registration and password checks
			// read back.
			String code = String.format("%06d", new Random().nextInt(1000000));
			System.setProperty("stubs.sms." + phone, code);
			System.out.println("SMS code for " + phone + ": " + code);
			return json(answer(true, "验证码已发送"));
		} else if (name.equals("addAndEditUser")) {
			if (s(j, "type").equals("2")) {
				JsonObject u = find("users", "ae_st_id", uid);
				if (u == null) {
					return json(answer(false, "请先登录"));
				}
				String[] keys = {"ae_st_name", "ae_nm_age", "ae_st_sex", "ae_st_tell", "ae_st_shshi", "ae_st_intro"};
				for (String k : keys) {
					if (j.has(k)) {
						u.addProperty(k, s(j, k));
					}
				}
				if (!s(j, "dyimg").isEmpty()) {
					String file = "upload/avatar/" + id() + ".jpg";
					images.put(file, Base64.getMimeDecoder().decode(s(j, "dyimg")));
					u.addProperty("ag_st_url", file);
				}
				JsonArray list = new JsonArray();
				list.add(pick(u, "ag_st_url", "ae_st_name", "ae_nm_age", "ae_st_sex", "ae_st_tell", "ae_st_shshi", "ae_st_intro"));
				r = answer(true, "修改成功");
				r.add("result", list);
				return json(r);
			}
			if (find("users", "ae_st_tell", s(j, "username")) != null) {
				return json(answer(false, "帐号已存在"));
			}
			if (!s(j, "telcode").equals(lastCode(s(j, "username")))) {
				return json(answer(false, "验证码错误"));
			}
			newUser(s(j, "username"), s(j, "password"), s(j, "ae_st_type"));
			return json(answer(true, "注册成功"));
		} else if (name.equals("updatePassword")) {
			JsonObject u = find("users", "ae_st_tell", s(j, "username"));
			if (u == null) {
				return json(answer(false, "帐号不存在"));
			}
			if (!s(j, "telcode").equals(lastCode(s(j, "username")))) {
				return json(answer(false, "验证码错误"));
			}
			u.addProperty("password", s(j, "password"));
			return json(answer(true, "密码修改成功"));
		} else if (name.equals("addAdvice")) {
			if (uid == null) {
				return json(answer(false, "请先登录"));
			}
			JsonObject a = pick(j, "bk_st_type", "bk_st_content");
			a.addProperty("bk_st_userid", uid);
			a.addProperty("bk_dt_addDate", now());
			db.getAsJsonArray("advice").add(a);
			return json(answer(true, "感谢您的反馈"));
		} else if (name.equals("addApply") || name.equals("CivilianDesignServlet")) {
			if (!s(j, "loginflag").isEmpty() && uid == null) {
				r = answer(false, "请先登录");
				r.addProperty("orderNo", "");
				return json(r);
			}
			JsonObject a = j.deepCopy();
			a.remove("loginflag");
			a.remove("isIos");
			String id = id();
			a.addProperty("bf_st_id", id);
			a.addProperty("orderNo", number());
			a.addProperty("bf_st_type", s(j, "bf_st_type"));
			a.addProperty("bf_st_userid", uid != null ? uid : s(j, "bf_st_userid"));
			a.addProperty("bf_st_receiveid", personId(s(j, "bf_st_receiveid")));
			a.addProperty("price", s(j, "price"));
			a.addProperty("payState", "0");
			a.addProperty("bf_dt_addDate", now());
			JsonArray photos = new JsonArray();
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				String file = "upload/apply/" + id + "_" + f.getKey() + ".jpg";
				images.put(file, f.getValue());
				photos.add(file);
			}
			a.add("photos", photos);
			db.getAsJsonArray("apps").add(a);
			r = answer(true, "预约成功");
			r.add("orderNo", a.get("orderNo"));
			return json(r);
		} else if (name.equals("charge")) {
			String no = s(j, "orderNo");
			// body "goods" = shop order number, "apply" = booking orderNo
			JsonObject o = s(j, "body").equals("goods") ? find("orders", "bh_st_ddnum", no)
					: s(j, "body").equals("apply") ? find("apps", "orderNo", no) : null;
			if (o == null) {
				return "null";
			}
			boolean goods = o.has("bh_st_spprice");
			JsonObject c = new JsonObject();
			c.addProperty("amount", Math.round(num(o, goods ? "bh_st_spprice" : "price") * 100));
			c.addProperty("subject", goods ? "商城订单" : "预约服务");
			String[] channels = {"alipay", "wx", "upacp"};
			int t = (int) num(j, "type");
			c.addProperty("id", "ch_" + id());
			c.addProperty("object", "charge");
			c.addProperty("created", System.currentTimeMillis() / 1000);
			c.addProperty("livemode", false);
			c.addProperty("paid", false);
			c.addProperty("channel", t >= 1 && t <= 3 ? channels[t - 1] : s(j, "type"));
			c.addProperty("order_no", no);
			c.addProperty("currency", "cny");
			c.addProperty("body", s(j, "body"));
			// The credential is empty and livemode is false. Unlike a charge from the Ping++
			// service, this one gives a payment SDK nothing to pay with, so it stays unpaid.
			c.add("credential", new JsonObject());
			db.getAsJsonArray("charges").add(c);
			return json(c);
		} else if (name.equals("getNum")) {
			String today = now().substring(0, 10);
			int n = 0;
			for (JsonObject a : table("apps")) {
				n += s(a, "bf_st_type").equals("2") && s(a, "bf_dt_addDate").startsWith(today) ? 1 : 0;
			}
			r = answer(true, "查询成功");
			r.addProperty("mfyf", String.valueOf(n));
			r.addProperty("jpyf", s(db, "jpyf"));
			return json(r);
		} else if (name.equals("addAssess")) {
			if (uid == null) {
				return json(answer(false, "请先登录"));
			}
			JsonObject e = pick(j, "be_st_content", "be_nm_manner", "be_nm_quality", "be_nm_integrity", "isshopassess");
			if (s(j, "isshopassess").equals("1")) {
				e.addProperty("be_st_bgid", s(j, "be_st_bgid"));
			} else {
				JsonObject a = find("apps", "bf_st_id", s(j, "be_st_jbgid"));
				if (a != null) {
					a.addProperty("payState", "2");
					e.addProperty("be_st_bfid", s(a, "bf_st_id"));
				}
				e.addProperty("be_st_jbgid", personId(s(j, "be_st_jbgid")));
			}
			e.addProperty("be_st_id", id());
			e.addProperty("be_st_userid", uid);
			e.addProperty("be_dt_addDate", now());
			db.getAsJsonArray("reviews").add(e);
			return json(answer(true, "评价成功"));
		} else if (name.equals("getUserAssessList")) {
			boolean goods = !s(j, "be_st_bgid").isEmpty();
			String target = goods ? s(j, "be_st_bgid") : personId(s(j, "be_st_jbgid"));
			for (JsonObject e : table("reviews")) {
				if (s(e, goods ? "be_st_bgid" : "be_st_jbgid").equals(target)) {
					JsonObject c = pick(e, "be_st_content", "be_dt_addDate");
					c.addProperty("ae_st_name", s(find("users", "ae_st_id", s(e, "be_st_userid")), "ae_st_name"));
					rows.add(c);
				}
			}
			sort(rows, "be_dt_addDate", true);
			return result(page(rows, j));
		} else if (name.equals("getLabourList")) {
			List<String> trades = Arrays.asList(s(j, "ba_st_type").split(","));
			for (JsonObject u : table("users")) {
				JsonObject d = find("districts", "d_code", s(u, "ae_st_shxian"));
				if (same(u, j, "ae_st_type", "ae_st_type") && (s(j, "ba_st_type").isEmpty() || trades.contains(s(u, "ba_st_type")))
						&& same(u, j, "ae_st_shxian", "ae_st_shxian") && (s(j, "father").isEmpty() || s(d, "d_parent").equals(s(j, "father")))) {
					rows.add(worker(u));
				}
			}
			// 评价/订单/价格 = 1/2/3 ascending, 11/21/31 descending
			String code = s(j, "sequence");
			String[] keys = {"ba_st_grade", "ordersum", "ba_st_price"};
			if (!code.isEmpty()) {
				sort(rows, keys[code.charAt(0) - '1'], code.length() == 2);
			}
			return result(page(rows, j));
		} else if (name.equals("getAddressList")) {
			JsonArray list = new JsonArray();
			for (JsonObject d : table("districts")) {
				if (s(d, "d_parent").equals(s(j, "d_parent"))) {
					list.add(d);
				}
			}
			return result(list);
		} else if (name.equals("getLabourCode")) {
			JsonArray list = new JsonArray();
			for (JsonObject c : table("labourCodes")) {
				if (same(c, j, "tag", "tag")) {
					list.add(pick(c, "ab_st_name", "ab_st_value"));
				}
			}
			return result(list);
		} else if (name.equals("getMyServiceList")) {
			String kind = j.has("falgtype") ? KINDS.get(s(j, "falgtype")) : s(j, "bf_st_type");
			List<String> types = Arrays.asList(String.valueOf(kind).split(","));
			for (JsonObject a : table("apps")) {
				if (s(a, "bf_st_userid").equals(uid) && types.contains(s(a, "bf_st_type"))) {
					JsonObject p = find("users", "ae_st_id", s(a, "bf_st_receiveid"));
					// without a receiving person the row has no ae_st_name, which the app skips
					JsonObject c = p == null ? new JsonObject() : worker(p);
					c.add("bf_st_id", a.get("bf_st_id"));
					c.add("orderNo", a.get("orderNo"));
					c.add("payState", a.get("payState"));
					c.add("bf_dt_addDate", a.get("bf_dt_addDate"));
					rows.add(c);
				}
			}
			sort(rows, "bf_dt_addDate", true);
			return result(page(rows, j));
		} else if (name.equals("getMyServiceInfo")) {
			JsonObject a = find("apps", "bf_st_id", s(j, "bf_st_id"));
			if (a == null || !s(a, "bf_st_userid").equals(uid)) {
				return json(answer(false, "没有这个预约"));
			}
			JsonObject p = find("users", "ae_st_id", s(a, "bf_st_receiveid"));
			JsonObject info = new JsonObject();
			info.addProperty("ae_st_name", s(p, "ae_st_name"));
			info.addProperty("ag_st_url", s(p, "ag_st_url"));
			info.addProperty("images", s(a, "images"));
			r = answer(true, "查询成功");
			r.add("tainfo", info);
			return json(r);
		} else if (name.equals("getLabourCaseList")) {
			for (JsonObject c : table("cases")) {
				if (s(c, "bd_st_bbid").equals(personId(s(j, "bd_st_bbid")))) {
					rows.add(c);
				}
			}
			return result(page(rows, j));
		} else if (name.equals("getSfOrderList")) {
			for (JsonObject a : table("apps")) {
				if (s(a, "bf_st_userid").equals(uid)) {
					rows.add(a);
				}
			}
			sort(rows, "bf_dt_addDate", true);
			JsonObject p = page(rows, j);
			JsonArray list = new JsonArray();
			for (JsonObject a : list(p.getAsJsonArray("list"))) {
				JsonObject c = pick(a, "bf_st_userid", "bf_st_name", "orderNo", "payState", "bf_st_address");
				c.addProperty("pricheAll", s(a, "price"));
				JsonObject time = new JsonObject();
				time.addProperty("time", millis(s(a, "bf_dt_addDate")));
				c.add("bf_dt_addDate", time);
				list.add(c);
			}
			p.add("list", list);
			return result(p);
		} else if (name.equals("getAboutUs")) {
			return result(db.get("about"));
		} else if (name.equals("updversion")) {
			return result(db.get("version"));
		}
		return json(answer(false, "不支持的接口: " + name));
	}

	// ---- replies -------------------------------------------------------------------------------

	private static JsonObject answer(boolean success, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("success", success);
		r.addProperty("msg", msg);
		return r;
	}

	private static String result(JsonElement result) {
		JsonObject r = answer(true, "查询成功");
		r.add("result", result);
		return json(r);
	}

	private static String json(JsonElement e) {
		return GSON.toJson(e);
	}

	/** {last, pageSize, list} for pageIndex (from 1) and pageSize (default 10) */
	private static JsonObject page(List<JsonObject> rows, JsonObject j) {
		int size = j.has("pageSize") ? (int) num(j, "pageSize") : 10;
		int index = j.has("pageIndex") ? (int) num(j, "pageIndex") : 1;
		JsonArray list = new JsonArray();
		for (int i = (index - 1) * size; i >= 0 && i < Math.min(rows.size(), index * size); i++) {
			list.add(rows.get(i));
		}
		JsonObject p = new JsonObject();
		p.addProperty("last", index * size >= rows.size());
		p.addProperty("pageSize", size);
		p.add("list", list);
		return p;
	}

	private static String login(JsonObject u, String msg) {
		String token = id();
		tokens.put(token, s(u, "ae_st_id"));
		JsonObject r = answer(true, msg);
		r.addProperty("loginflag", token);
		JsonArray list = new JsonArray();
		JsonObject user = pick(u, "ae_st_id", "ae_st_lockstate", "ae_st_tell", "ag_st_url", "ae_st_name", "ae_st_intro",
				"ae_st_shshi", "ae_nm_age", "ae_st_sex");
		// a field stored as JSON null is left out of the reply, as Gson leaves out null fields
		for (String k : u.keySet()) {
			if (u.get(k).isJsonNull()) {
				user.remove(k);
			}
		}
		list.add(user);
		r.add("result", list);
		return json(r);
	}

	// ---- store ---------------------------------------------------------------------------------

	private static List<JsonObject> table(String name) {
		return list(db.getAsJsonArray(name));
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private static JsonObject find(String table, String key, String value) {
		for (JsonObject o : table(table)) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject newUser(String phone, String password, String type) {
		JsonObject u = new JsonObject();
		u.addProperty("ae_st_id", id());
		u.addProperty("ae_st_type", type);
		u.addProperty("ae_st_tell", phone);
		u.addProperty("password", password);
		u.addProperty("ae_st_name", phone);
		String[] blank = {"ae_st_lockstate", "ag_st_url", "ae_st_intro", "ae_st_shshi", "ae_st_shxian", "ae_nm_age", "ae_st_sex"};
		for (String k : blank) {
			u.addProperty(k, k.equals("ae_st_lockstate") ? "0" : "");
		}
		u.add("binds", new JsonArray());
		db.getAsJsonArray("users").add(u);
		return u;
	}

	/** A person id; an application id (bf_st_id) stands for its receiving person. */
	private static String personId(String id) {
		JsonObject a = find("apps", "bf_st_id", id);
		return a != null ? s(a, "bf_st_receiveid") : id;
	}

	/** A person row with ordersum = bookings received. */
	private static JsonObject worker(JsonObject u) {
		JsonObject w = u.deepCopy();
		w.remove("password");
		w.remove("binds");
		int n = 0;
		for (JsonObject a : table("apps")) {
			n += s(a, "bf_st_receiveid").equals(s(u, "ae_st_id")) ? 1 : 0;
		}
		w.addProperty("ordersum", n);
		return w;
	}

	// ---- values --------------------------------------------------------------------------------

	/** o[k] as text; "" when o or the key is missing or null */
	private static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	private static double num(JsonObject o, String k) {
		String v = s(o, k).replace("￥", "").trim();
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	/** filter by what is sent: true when j[jk] is blank or equals rec[k] */
	private static boolean same(JsonObject rec, JsonObject j, String k, String jk) {
		return s(j, jk).isEmpty() || s(j, jk).equals(s(rec, k));
	}

	private static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.addProperty(k, s(src, k));
		}
		return o;
	}

	/** numbers compare as numbers, the rest (dates "yyyy-MM-dd HH:mm:ss") as text */
	private static void sort(List<JsonObject> rows, final String k, final boolean desc) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c;
				try {
					c = Double.compare(num(a, k), num(b, k));
				} catch (NumberFormatException e) {
					c = s(a, k).compareTo(s(b, k));
				}
				return desc ? -c : c;
			}
		});
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** the app's rule (GoodsItemAdapter): a sale price holds while bo_dt_startDate <= now < bo_dt_endDate */
	private static boolean onSale(JsonObject g) {
		long now = System.currentTimeMillis();
		return g.has("bp_st_spprice") && millis(s(g, "bo_dt_startDate")) <= now && millis(s(g, "bo_dt_endDate")) > now;
	}

	private static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** order / booking number: time plus a running counter */
	private static String number() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++seq % 1000);
	}

	// ---- request parsing -----------------------------------------------------------------------

	private static void form(String text, Map<String, String> form) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String kv : text.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** text parts go to form, parts with a filename to files */
	private static void multipart(byte[] body, String ctype, Map<String, String> form, Map<String, byte[]> files) {
		String boundary = "--" + ctype.replaceFirst(".*boundary=\"?([^\";]*).*", "$1");
		for (String part : new String(body, ISO).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find()) {
				String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				if (part.substring(0, h).contains("filename=")) {
					files.put(m.group(1), data.getBytes(ISO));
				} else {
					form.put(m.group(1), new String(data.getBytes(ISO), UTF8));
				}
			}
		}
	}

	/** a 64x64 PNG in one colour taken from the path */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[64 * 64];
		Arrays.fill(pixels, 0x808080 | (path.hashCode() & 0x7F7F7F));
		img.setRGB(0, 0, 64, 64, pixels, 0, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
