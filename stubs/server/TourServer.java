// Stand-in for the app's HTTP server, written for this project: the JSON endpoints that
// net/RequestIml calls (POST of a flat JSON object, reply {success, message, info}), the Qiniu
// upload store, the update download and the share page, with state in memory seeded from data.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourServer implements HttpHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** A refused request: answered with success:false and this message. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private JSONObject data;
	private String latest, file;
	private int nextId = 100;
	private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> cities = new HashMap<Integer, JSONObject>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> phones = new HashMap<String, String>();
	private final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, byte[]> store = new HashMap<String, byte[]>();
	private final List<JSONObject> photos = new ArrayList<JSONObject>(), reviews = new ArrayList<JSONObject>(),
			orders = new ArrayList<JSONObject>(), funds = new ArrayList<JSONObject>(),
			msgs = new ArrayList<JSONObject>(), coupons = new ArrayList<JSONObject>(), shows = new ArrayList<JSONObject>();

	private TourServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		try {
			load();
		} catch (Exception e) {
			http.stop(0);
			throw e;
		}
		http.start();
	}

	public static TourServer start(int port) {
		try {
			return new TourServer(port);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/ts/";
	}

	public String uploadUrl() {
		return "http://127.0.0.1:" + getPort() + "/qiniu/upload";
	}

	/** Where the stored bytes are read back: this address followed by the Qiniu key. */
	public String fileUrl() {
		return "http://127.0.0.1:" + getPort() + "/qiniu/@";
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the latest version name that checkVersion compares with (the download file stays). */
	public synchronized void setLatestVersion(String name) {
		latest = name;
	}

	/** Plays the reviewer of a submitted identity authentication: status 2 passed, 3 refused. */
	public synchronized void reviewAuth(int userId, boolean pass) {
		JSONObject u = users.get(userId);
		check(u != null && u.has("auth"), "没有待审核的认证");
		try {
			u.getJSONObject("auth").put("status", pass ? 2 : 3);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The code last sent by text message to this phone, as its owner reads it there; the answer holds no code. */
	public synchronized String sentCode(String phone) {
		return codes.get(rsa(phone));
	}

	/** The bytes stored under a Qiniu key, null if none. */
	public synchronized byte[] stored(String key) {
		return store.get(key);
	}

	public static void main(String[] args) {
		TourServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ts.server.url=" + s.baseUrl());
		System.out.println("qiniu.upload.url=" + s.uploadUrl());
		System.out.println("ts.cdn.url=" + s.fileUrl());
		System.out.println("ts.images.url=" + s.fileUrl());
	}

	private void load() throws Exception {
		String path = System.getProperty("ts.server.data", "stubs/server/data.json");
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), UTF8).replace("{base}", baseUrl()));
		latest = data.getJSONObject("version").getString("name");
		file = data.getJSONObject("version").getString("file");
		for (JSONObject c : list(data.getJSONArray("cities"))) {
			for (JSONObject x : list(c.getJSONArray("cityList"))) {
				cities.put(x.getInt("cityId"), copy(x).put("country", c.getString("country")));
			}
		}
		for (JSONObject g : list(data.getJSONArray("guides"))) {
			newUser(copy(g).put("phoneKey", rsa(g.getString("phone"))));
		}
		for (JSONObject p : list(data.getJSONArray("photos"))) {
			photos.add(copy(p).put("picId", String.valueOf(++nextId)));
		}
		for (JSONObject r : list(data.getJSONArray("reviews"))) { // each from a finished order: 3 awaits the reply, 6 has it
			JSONObject o = newOrder(r.getInt("userId"), users.get(r.getInt("guideId")), 1, "", null)
					.put("status", r.getString("reply").isEmpty() ? 3 : 6).put("createAt", r.getString("createAt"))
					.put("endAt", r.getString("createAt"));
			reviews.add(copy(r).put("evaluateId", ++nextId).put("orderId", o.getInt("orderId")));
		}
		for (JSONObject s : list(data.getJSONArray("shows"))) {
			shows.add(copy(s).put("Id", ++nextId).put("showPicList", s.getJSONArray("showPicList").toString()));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		byte[] body = readAll(ex.getRequestBody());
		byte[] out;
		int status = 200;
		String type = "application/json;charset=utf-8";
		synchronized (this) {
			if (path.equals("/qiniu/upload")) {
				Map<String, String> q = new HashMap<String, String>();
				// Key and token are read from the query string and the raw request body is stored
				// as the file. Qiniu's form upload instead sends them as multipart fields beside
				// the file.
				String raw = ex.getRequestURI().getRawQuery();
				for (String kv : (raw == null ? "" : raw).split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) {
						q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
					}
				}
				String key = q.get("key");
				if (key == null || !tokens.contains(q.get("token"))) {
					status = 401;
					out = "{\"error\":\"bad token\"}".getBytes(UTF8);
				} else {
					store.put(key, body);
					// The reply carries only the key, while Qiniu's upload reply also carries the
					// file's hash.
					out = ("{\"key\":" + JSONObject.quote(key) + "}").getBytes(UTF8);
				}
			} else if (path.startsWith("/qiniu/@") && store.containsKey(ex.getRequestURI().getPath().substring(8))) {
				// Every stored file is served as image/jpeg, whatever bytes were uploaded. Qiniu
				// serves each file with the type it recorded for it.
				type = "image/jpeg";
				out = store.get(ex.getRequestURI().getPath().substring(8));
			} else if (path.startsWith("/ts/") && path.contains(".json")) {
				try {
					out = api(path.substring(4), body).toString().getBytes(UTF8);
				} catch (JSONException e) {
					status = 500;
					out = e.toString().getBytes(UTF8);
				}
			} else if (path.equals("/ts/" + file)) {
				// The body is the text line repeated until it reaches at least 32 KiB, not a
				// zip-based APK archive, so Android's package installer cannot install it despite
				// this content type.
				type = "application/vnd.android.package-archive";
				ByteArrayOutputStream apk = new ByteArrayOutputStream();
				while (apk.size() < 32768) {
					apk.write(("update " + latest + "\n").getBytes(UTF8));
				}
				out = apk.toByteArray();
			} else if (path.startsWith("/ts/pic/")) {
				// a seeded picture: one solid colour, told apart by its name
				type = "image/png";
				BufferedImage pic = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
				Graphics g = pic.getGraphics();
				g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.5f, 0.8f)));
				g.fillRect(0, 0, 320, 180);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(pic, "png", png);
				out = png.toByteArray();
			} else if (path.equals("/ts/" + data.optString("sharePage"))) {
				type = "text/html;charset=utf-8";
				out = ("<html><body><p>" + data.optString("about") + "</p></body></html>").getBytes(UTF8);
			} else {
				status = 404;
				out = new byte[0];
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** One API call: strips ";jsessionid=..." from the path, looks the session up and routes. */
	private JSONObject api(String path, byte[] body) throws JSONException {
		String sid = "";
		int i = path.indexOf(";jsessionid=");
		if (i >= 0) {
			sid = path.substring(i + 12);
			path = path.substring(0, i);
		}
		JSONObject reply = new JSONObject();
		try {
			JSONObject q = new JSONObject(body.length == 0 ? "{}" : new String(body, UTF8));
			Integer id = sessions.get(sid);
			Object info = call(path, q, id == null ? null : users.get(id), sid);
			return reply.put("success", true).put("message", "成功").put("info", info == null ? "" : info);
		} catch (Fail f) {
			return reply.put("success", false).put("message", f.getMessage());
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			return reply.put("success", false).put("message", "请求数据错误: " + e.getMessage());
		}
	}

	private Object call(String path, JSONObject q, JSONObject me, String sid) throws JSONException {
		int my;
		JSONObject o, u;
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = new JSONArray();
		switch (path) {
		case "mainUserPage/rotationPicList.json":
			a = data.getJSONObject("rotationPics").optJSONArray(q.optString("type"));
			return new JSONObject().put("rotationPicList", a == null ? new JSONArray() : a);
		case "mainUserPage/scenicList.json":
			for (JSONObject x : list(data.getJSONArray("scenics"))) {
				if (q.optInt("type") == 0 || x.getInt("type") == q.optInt("type")) {
					l.add(copy(x).put("guideCount", search("", x.getInt("areaId"), 0, 0, 0, null).size()));
				}
			}
			return page(q, "scenicListVO", l);
		case "mainUserPage/scenicDetail.json":
			for (JSONObject x : list(data.getJSONArray("scenics"))) {
				if (x.getInt("id") == q.optInt("scenicId", -1)) {
					return page(q, "guideList", search("", x.getInt("areaId"), 0, 0, 0, me));
				}
			}
			throw new Fail("景点不存在");
		case "mainUserPage/guideShow.json":
			for (JSONObject x : shows) {
				u = users.get(x.getInt("userId"));
				l.add(pick(copy(x), u, "nickname", "imid", "logo", "signature")
						.put("guidePicList", urls(photos(u.getInt("id"), 0)).toString()));
			}
			return page(q, "showList", l);
		case "search/search.json":
			return page(q, "guideList", search(q.optString("keyword"), q.optInt("areaId"), q.optInt("sortType"),
					q.optDouble("lng", 0), q.optDouble("lat", 0), me));
		case "search/hint.json":
			return data.getJSONArray("hotWords").toString();
		case "about/aboutUs.json":
			return new JSONObject().put("content", data.optString("about"));
		case "common/sharePage.json":
			return baseUrl() + data.optString("sharePage") + "?type=" + q.optInt("type");
		case "common/checkVersion.json":
			return newer(latest, q.optString("version")) ? baseUrl() + file : "null";
		case "serviceScope/cityList.json":
			return data.getJSONArray("cities");

		// 账号
		case "user/getCode4VerifyPhone.json": {
			String phone = q.optString("phone"), key = rsa(phone);
			check(phone.matches("\\d{5,16}"), "手机号码格式不正确");
			check(q.optInt("channel") != 1 || byPhone(key) == null, "该手机号已注册");
			check(q.optInt("channel") != 2 || byPhone(key) != null, "该手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(key, code); // sent by text message only: printed here, and read by tests through sentCode
			System.out.println("text message to " + phone + ": " + code);
			phones.put(key, phone);
			return "已发送";
		}
		case "user/regist.json": {
			String key = verified(q);
			check(byPhone(key) == null, "该手机号已注册");
			u = newUser(new JSONObject().put("phoneKey", key).put("phone", phones.get(key)).put("pwd", q.optString("pwd")));
			codes.remove(key);
			return new JSONObject().put("jsessionid", session(u)).put("id", u.getInt("id"));
		}
		case "user/resetPwd.json": {
			String key = verified(q);
			u = byPhone(key);
			check(u != null, "该手机号未注册");
			u.put("pwd", q.optString("pwd"));
			codes.remove(key);
			return null;
		}
		case "user/bandPhone.json": {
			need(me);
			String key = verified(q);
			u = byPhone(key);
			check(u == null || u == me, "该手机号已绑定其他账号");
			me.put("phoneKey", key).put("phone", phones.get(key));
			codes.remove(key);
			return null;
		}
		case "user/login.json": {
			String type = q.optString("type"), open = type + q.optString("openId");
			if (type.equals("10002") || type.equals("10003") || type.equals("10004")) {
				check(!q.optString("openId").isEmpty(), "第三方账号为空");
				u = null;
				for (JSONObject x : users.values()) {
					if (open.equals(x.optString("openKey"))) {
						u = x;
					}
				}
				if (u == null) {
					o = new JSONObject().put("openKey", open).put("logo", q.optString("logo"));
					u = newUser(q.optString("nickname").isEmpty() ? o : o.put("nickname", q.optString("nickname")));
				}
			} else {
				u = byPhone(q.optString("phone"));
				check(u != null && !u.optString("pwd").isEmpty() && u.optString("pwd").equals(q.optString("pwd")),
						"手机号或密码错误");
			}
			return account(u, session(u));
		}
		case "userInfo/getInfo.json":
			need(me);
			return account(me, sid);
		case "userInfo/editInfo.json":
			need(me);
			for (String k : new String[] { "nickname", "signature", "ageGroup", "region", "logo", "introduce" }) {
				me.put(k, q.optString(k));
			}
			me.put("sex", q.optInt("sex"));
			return null;
		case "photo/updateLogo.json":
			need(me);
			check(!q.optString("logo").isEmpty(), "头像地址为空");
			me.put("logo", q.optString("logo"));
			return null;
		case "userInfo/uploadLogo.json":
			need(me);
			return new JSONObject().put("logo", me.optString("logo"));
		case "userInfo/uploadPhoto.json":
			l = photos(need(me), 0);
			return new JSONObject().put("photoUrl", l.isEmpty() ? "" : l.get(l.size() - 1).optString("photo"));
		case "userInfo/updateRealCoord.json":
		case "serviceScope/position.json":
			need(me);
			me.put("lng", q.optDouble("lng", 0)).put("lat", q.optDouble("lat", 0));
			for (JSONObject c : cities.values()) {
				if (c.getString("city").equals(q.optString("city"))) {
					me.put("areaId", c.getInt("cityId"));
				}
			}
			return null;
		case "upload/getToken.json": {
			need(me);
			// The token is a random base-36 string that the upload handler only looks up in
			// tokens. A Qiniu upload token is instead a signed put policy of the form access key,
			// signature, encoded policy.
			String token = token();
			tokens.add(token);
			return token;
		}

		// 用户, 关注, 照片
		case "userShow/userDetail.json":
		case "guideShow/guideDetail.json":
			u = users.get(q.optInt(path.startsWith("user") ? "userId" : "guideId", -1));
			check(u != null, "用户不存在");
			a = new JSONArray(photos(u.getInt("id"), 0));
			return person(u, me).put("photoList", a).put("guidePicList", a);
		case "favorite/focus.json":
			my = need(me);
			check(users.containsKey(q.optInt("guideId", -1)) && q.optInt("guideId") != my, "不能关注该用户");
			check(following(my).add(q.optInt("guideId")), "已经关注过了");
			return null;
		case "favorite/cancelFocus.json":
			check(following(need(me)).remove(q.optInt("guideId", -1)), "还没有关注该用户");
			return null;
		case "favorite/myFuns.json":
			for (JSONObject x : fans(need(me))) {
				l.add(person(x, me));
			}
			return page(q, "funsList", l);
		case "favorite/myFocus.json":
			for (int id : following(need(me))) {
				l.add(person(users.get(id), me));
			}
			return page(q, "funsList", l);
		case "photo/getList.json":
			return new JSONArray(photos(q.has("userId") ? q.optInt("userId") : need(me), q.optInt("type")));
		case "photo/upload.json": {
			my = need(me);
			check(!q.optString("url").isEmpty(), "照片地址为空");
			String id = String.valueOf(++nextId);
			photos.add(new JSONObject().put("picId", id).put("userId", my).put("photo", q.optString("url"))
					.put("type", q.optInt("type")).put("praiseCount", 0).put("creatAt", now()).put("sequence", q.optInt("squence")));
			return id;
		}
		case "photo/delete.json":
			my = need(me);
			o = photo(q.optString("picId"));
			check(o != null && o.getInt("userId") == my, "照片不存在");
			photos.remove(o);
			return null;
		case "userShow/praisePic.json":
			need(me);
			o = photo(q.optString("picId"));
			check(o != null, "照片不存在");
			u = users.get(o.getInt("userId"));
			o.put("praiseCount", Math.max(0, o.optInt("praiseCount") + q.optInt("praiseCount")));
			u.put("praiseCount", Math.max(0, u.optInt("praiseCount") + q.optInt("praiseCount")));
			return null;
		case "im/getNicknameLogo.json":
			List<String> ids = java.util.Arrays.asList(q.optString("imid").split(","));
			for (JSONObject x : users.values()) {
				if (ids.contains(x.optString("imid"))) {
					a.put(pick(new JSONObject(), x, "imid", "logo", "nickname"));
				}
			}
			return a;

		// 地主: 认证, 服务, 范围, 收益, 收款账户
		case "guideMain/guideInfo.json": {
			my = need(me);
			JSONObject c = cities.get(me.optInt("areaId"));
			return person(me, me).put("identityAuth", authStatus(me)).put("serviceSet", me.has("service") ? 1 : 0)
					.put("totalFund", totalFund(my)).put("serviceScope", c == null ? "90001" : c.getString("city"));
		}
		case "auth/authDetail.json":
		case "auth/identityUpload.json":
			need(me);
			return me.has("auth") ? me.getJSONObject("auth") : new JSONObject().put("status", 0);
		case "auth/identityAuth.json":
			need(me);
			check(!q.optString("name").isEmpty() && !q.optString("identityNo").isEmpty()
					&& !q.optString("picUrl").isEmpty(), "认证资料不完整");
			check(authStatus(me) != 2, "已经通过认证");
			me.put("auth", new JSONObject().put("authId", String.valueOf(++nextId)).put("type", q.optInt("type"))
					.put("name", q.optString("name")).put("identityNo", q.optString("identityNo"))
					.put("cardType", q.optInt("cardType")).put("url", q.optString("picUrl")).put("status", 1));
			return null;
		case "guideService/set.json":
			need(me);
			check(!q.optString("name").isEmpty() && !q.optString("unit").isEmpty() && q.optDouble("price", 0) > 0,
					"请填写完整的服务信息");
			me.put("service", pick(new JSONObject(), q, "name", "unit", "comment").put("price", q.optDouble("price")));
			return null;
		case "guideShow/serviceDetail.json": {
			u = users.get(q.optInt("guideId", -1));
			check(u != null, "用户不存在");
			JSONObject c = cities.get(u.optInt("areaId"));
			return (u.has("service") ? copy(u.getJSONObject("service")) : new JSONObject()).put("id", u.getInt("id"))
					.put("areaName", c == null ? "" : c.getString("country") + " " + c.getString("city"))
					.put("servicePicList", new JSONArray(photos(u.getInt("id"), 1)));
		}
		case "serviceScope/setArea.json":
		case "serviceScope/abroadPosition.json": {
			need(me);
			int c = q.optInt(path.contains("abroad") ? "cityId" : "areaId", -1);
			check(cities.containsKey(c), "城市不存在");
			me.put("areaId", c);
			return null;
		}
		case "supFund/myFund.json":
			return new JSONObject().put("totalFund", totalFund(need(me)));
		case "guideFund/myFundList.json":
			my = need(me);
			for (JSONObject f : funds) {
				if (f.getInt("userId") == my) {
					a.put(f);
				}
			}
			return new JSONObject().put("totalFund", totalFund(my)).put("fundList", a);
		case "payment/cardDetail.json":
			my = need(me);
			return me.has("card") ? me.getJSONObject("card") : new JSONObject().put("userId", my).put("type", 3); // 3: 未绑定
		case "payment/bindCard.json":
			my = need(me);
			check(q.optInt("type") == 1 || q.optInt("type") == 2, "账户类型错误");
			check(!q.optString("account").isEmpty() && (q.optInt("type") == 2 || !q.optString("name").isEmpty()),
					"请填写完整的账户信息");
			me.put("card", pick(new JSONObject(), q, "name", "account").put("type", q.optInt("type")).put("userId", my));
			return null;

		// 评价, 卡券, 消息
		case "evaluate/myEaluateList.json":
			my = need(me);
			for (JSONObject r : reviews) {
				if (r.getInt("guideId") == my) { // 50001 (the order hub) and 50002 (the menu) both list the reviews of me as guide
					l.add(review(r));
				}
			}
			return page(q, "evaluateList", l);
		case "guideShow/evaluateList.json":
			for (JSONObject r : reviews) {
				if (r.getInt("guideId") == q.optInt("guideId", -1)) {
					l.add(review(r));
				}
			}
			return page(q, "evaluateList", l);
		case "coupon/couponList.json":
			my = need(me);
			for (JSONObject c : coupons) {
				if (c.getInt("userId") == my && c.optString("useTime").isEmpty() == (q.optInt("type") == 0)) {
					l.add(c);
				}
			}
			return page(q, "couponList", l);
		case "jpush/msgList.json":
			my = need(me);
			for (JSONObject m : msgs) {
				if (m.getInt("userId") == my) {
					a.put(m);
				}
			}
			return a;
		case "jpush/delMsg.json":
			my = need(me);
			o = null;
			for (JSONObject m : msgs) {
				if (m.getInt("id") == q.optInt("msgId", -1) && m.getInt("userId") == my) {
					o = m;
				}
			}
			check(msgs.remove(o), "消息不存在");
			return null;

		// 订单: 0 待付款, 1 已付款, 2 待评价, 3 待回评, 6 已完成, 7 已取消
		case "operateOrder/newOrder.json": {
			my = need(me);
			u = users.get(q.optInt("guideId", -1));
			check(u != null && u.has("service"), "该地主还没有设置服务");
			check(u != me, "不能购买自己的服务");
			check(q.optInt("count") > 0, "你还没有选择服务项目");
			JSONObject coupon = null;
			for (JSONObject c : coupons) {
				if (c.getInt("couponId") == q.optInt("couponInfoId") && c.getInt("userId") == my
						&& c.optString("useTime").isEmpty()) {
					coupon = c.put("useTime", now());
				}
			}
			check(q.optInt("couponInfoId") == 0 || coupon != null, "优惠券不可用");
			o = newOrder(my, u, q.optInt("count"), q.optString("msg"), coupon);
			tell(u.getInt("id"), o, "新订单");
			return String.valueOf(o.getInt("orderId"));
		}
		case "pingpp/getCharge.json":
			my = need(me);
			o = order(q, my);
			check(o.getInt("userId") == my && o.getInt("status") == 0, "订单不是待付款状态");
			o.put("charged", true).put("channel", q.optString("channel"));
			// This charge has only a few fields and no credential or livemode, unlike a Ping++
			// charge object, whose credential the client SDK needs to start a real payment.
			return new JSONObject().put("id", "ch_" + o.getString("orderNo")).put("object", "charge")
					.put("orderNo", o.getString("orderNo")).put("amount", Math.round(amount(o) * 100))
					.put("channel", q.optString("channel")).put("currency", "cny")
					.put("subject", o.getString("serviceName")).put("paid", false);
		case "pingpp/paySuccessByPhone.json":
			my = need(me);
			o = order(q, my);
			check(o.getInt("userId") == my && o.getInt("status") == 0 && o.optBoolean("charged"), "订单没有待确认的付款");
			o.put("status", 1);
			tell(o.getInt("guideId"), o, "订单已付款");
			return null;
		case "operateOrder/cancelOrder.json":
			my = need(me);
			o = order(q, my);
			check(o.getInt("status") == 0, "订单不能取消");
			o.put("status", 7);
			for (JSONObject c : coupons) {
				if (c.getInt("couponId") == o.getInt("couponId")) {
					c.put("useTime", "");
				}
			}
			tell(o.getInt(o.getInt("userId") == my ? "guideId" : "userId"), o, "订单已取消");
			return null;
		case "operateOrder/finishService.json":
			my = need(me);
			o = order(q, my);
			check(o.getInt("guideId") == my && o.getInt("status") == 1, "订单不能完成");
			o.put("status", 2).put("endAt", now());
			me.put("doneTaskTimes", me.optInt("doneTaskTimes") + 1);
			funds.add(0, new JSONObject().put("userId", my).put("orderId", o.getInt("orderId")).put("amount", amount(o))
					.put("orderFund", String.format("%.2f", amount(o))).put("createAt", now()).put("fundStatus", 5));
			tell(o.getInt("userId"), o, "服务已完成, 请评价");
			return null;
		case "operateOrder/evaluate.json": {
			my = need(me);
			o = order(q, my);
			int score = q.optInt("score", -1);
			check(o.getInt("userId") == my && o.getInt("status") == 2, "订单不能评价");
			check(score >= 0 && score <= 5, "评分错误");
			reviews.add(0, new JSONObject().put("evaluateId", ++nextId).put("orderId", o.getInt("orderId"))
					.put("guideId", o.getInt("guideId")).put("userId", my).put("evaluation", q.optString("evaluation"))
					.put("score", score).put("reply", "").put("createAt", now()).put("replyAt", ""));
			u = users.get(o.getInt("guideId"));
			u.put("creditLevel", u.optInt("creditLevel") + score);
			u.put("praiseCount", u.optInt("praiseCount") + (q.optInt("isPraise") == 1 ? 1 : 0));
			o.put("status", 3);
			tell(o.getInt("guideId"), o, "收到新评价");
			return null;
		}
		case "evaluate/reply.json":
			my = need(me);
			o = order(q, my);
			check(o.getInt("guideId") == my && o.getInt("status") == 3, "订单不能回复");
			check(!q.optString("reply").isEmpty(), "请输入回复内容");
			for (JSONObject r : reviews) {
				if (r.getInt("orderId") == o.getInt("orderId")) {
					r.put("reply", q.optString("reply")).put("replyAt", now());
				}
			}
			o.put("status", 6);
			tell(o.getInt("userId"), o, "地主回复了你的评价");
			return null;
		case "operateOrder/delOrder.json":
			o = order(q, need(me));
			check(o.getInt("status") == 6 || o.getInt("status") == 7, "订单不能删除");
			orders.remove(o);
			return null;
		case "myOrder/orderInfo.json": {
			my = need(me);
			int[] n = new int[8];
			for (JSONObject x : orders) {
				if (x.getInt(q.optInt("type") == 1 ? "guideId" : "userId") == my) {
					n[x.getInt("status")]++;
				}
			}
			return new JSONObject().put("allCount", n[0] + n[1] + n[2] + n[3] + n[6] + n[7])
					.put("waitPayCount", n[0]).put("donePayCount", n[1]).put("evaluateCount", n[q.optInt("type") == 1 ? 3 : 2])
					.put("finishCount", n[6]).put("cancelCount", n[7]);
		}
		case "myOrder/orderList.json":
			my = need(me);
			for (JSONObject x : orders) {
				if (x.getInt(q.optInt("type") == 1 ? "guideId" : "userId") == my
						&& (q.optInt("status") == 8 || x.getInt("status") == q.optInt("status"))) {
					l.add(x);
				}
			}
			return page(q, "orderList", l);
		case "myOrder/orderDetail.json":
		case "myOrder/getOrderByOrderNO.json":
			o = order(q, need(me));
			u = users.get(o.getInt(q.optInt("type") == 1 ? "userId" : "guideId"));
			return pick(copy(o), u, "nickname", "logo", "phone");
		default:
			throw new Fail("接口不存在: " + path);
		}
	}

	// ---- helpers ----

	private static void check(boolean ok, String message) {
		if (!ok) {
			throw new Fail(message);
		}
	}

	/** The id of the session's user; refuses the call without a known session. */
	private static int need(JSONObject me) {
		check(me != null, "请先登录");
		return me.optInt("id");
	}

	private String verified(JSONObject q) {
		String key = q.optString("phone"), code = codes.get(key);
		check(code != null && code.equals(q.optString("verifyCode")), "验证码错误");
		return key;
	}

	private JSONObject byPhone(String key) {
		for (JSONObject u : users.values()) {
			if (!key.isEmpty() && key.equals(u.optString("phoneKey"))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject newUser(JSONObject seed) throws JSONException {
		int id = seed.has("id") ? seed.getInt("id") : ++nextId;
		JSONObject u = new JSONObject().put("id", id).put("nickname", "用户" + id).put("phone", "").put("sex", 0)
				.put("signature", "").put("ageGroup", "").put("region", "").put("introduce", "").put("logo", "")
				.put("imid", "ts" + id).put("impwd", token()).put("doneTaskTimes", 0).put("creditLevel", 0).put("praiseCount", 0);
		for (Iterator<String> k = seed.keys(); k.hasNext();) {
			String key = k.next();
			u.put(key, seed.get(key));
		}
		users.put(id, u);
		for (JSONObject c : list(data.getJSONArray("coupons"))) {
			coupons.add(copy(c).put("couponId", ++nextId).put("userId", id).put("useTime", ""));
		}
		return u;
	}

	/** A new order, unpaid, of the guide's service, first in the list. */
	private JSONObject newOrder(int userId, JSONObject guide, int count, String msg, JSONObject coupon) throws JSONException {
		JSONObject service = guide.getJSONObject("service");
		int id = ++nextId;
		JSONObject o = new JSONObject().put("orderId", id).put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
				.put("userId", userId).put("guideId", guide.getInt("id")).put("sercieid", guide.getInt("id"))
				.put("serviceName", service.getString("name")).put("price", service.getDouble("price"))
				.put("unit", service.getString("unit")).put("count", count).put("msg", msg)
				.put("couponId", coupon == null ? 0 : coupon.getInt("couponId"))
				.put("couponAmount", coupon == null ? "0" : coupon.getString("amount"))
				.put("status", 0).put("createAt", now()).put("endAt", "");
		orders.add(0, o);
		return o;
	}

	private String session(JSONObject u) throws JSONException {
		String s = token();
		sessions.put(s, u.getInt("id"));
		return s;
	}

	private String token() {
		return new java.math.BigInteger(96, random).toString(36);
	}

	/** The reply of login and getInfo (domain User). */
	private JSONObject account(JSONObject u, String sid) throws JSONException {
		int id = u.getInt("id");
		return pick(new JSONObject(), u, "id", "nickname", "phone", "sex", "signature", "ageGroup", "region", "introduce",
				"logo", "imid", "impwd").put("photoList", urls(photos(id, 0)).toString())
				.put("score", u.optInt("doneTaskTimes")).put("creditLevel", String.valueOf(u.optInt("creditLevel")))
				.put("jiguangid", "ts" + id).put("isGuide", u.has("service") ? 30001 : 30002).put("jsessionid", sid);
	}

	/** A user as seen by me: the keys of Guide, UserDetail, GuideInfo, FunsList and GuideList. */
	private JSONObject person(JSONObject u, JSONObject me) throws JSONException {
		int id = u.getInt("id"), evaluations = 0;
		for (JSONObject r : reviews) {
			evaluations += r.getInt("guideId") == id ? 1 : 0;
		}
		JSONObject c = cities.get(u.optInt("areaId"));
		boolean own = u.optDouble("lng", 0) != 0 || u.optDouble("lat", 0) != 0;
		return pick(new JSONObject(), u, "nickname", "imid", "ageGroup", "sex", "region", "introduce", "signature", "logo",
				"praiseCount", "doneTaskTimes", "creditLevel").put("id", id).put("userId", id).put("guideId", id)
				.put("name", u.optString("nickname")).put("guideName", u.optString("nickname"))
				.put("guideLogo", u.optString("logo")).put("score", u.optInt("doneTaskTimes"))
				.put("guideCreditLevel", u.optInt("creditLevel")).put("favCount", fans(id).size())
				.put("evaluateCount", evaluations).put("isAuth", authStatus(u) == 2 ? 1 : 0)
				.put("isGuide", u.has("service") ? 30001 : 30002)
				.put("isFavorite", me != null && following(me.getInt("id")).contains(id) ? 0 : 1)
				.put("lng", own ? u.optDouble("lng") : c == null ? 0 : c.getDouble("lng"))
				.put("lat", own ? u.optDouble("lat") : c == null ? 0 : c.getDouble("lat"));
	}

	/** Guides (users with a service) in an area (0 = all) matching a keyword, sorted. */
	private List<JSONObject> search(String kw, int area, final int sort, double lng, double lat, JSONObject me)
			throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject u : users.values()) {
			if (!u.has("service") || area > 0 && u.optInt("areaId") != area) {
				continue;
			}
			JSONObject c = cities.get(u.optInt("areaId"));
			String text = u.optString("nickname") + u.optString("signature") + u.optString("region")
					+ u.optString("introduce") + u.getJSONObject("service").optString("name")
					+ (c == null ? "" : c.getString("city") + c.getString("country"));
			boolean sex = kw.equals("男") || kw.equals("女");
			if (sex ? u.optInt("sex") != (kw.equals("男") ? 0 : 1) : !text.contains(kw)) {
				continue;
			}
			JSONObject g = person(u, me);
			double la = g.getDouble("lat"), ln = g.getDouble("lng");
			double km = lng == 0 && lat == 0 || la == 0 && ln == 0 ? -1 : 12742 * Math.asin(Math.sqrt(
					Math.pow(Math.sin(Math.toRadians(la - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
							* Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(Math.toRadians(ln - lng) / 2), 2)));
			l.add(g.put("km", km).put("distance", km < 0 ? "" : String.format("%.1fkm", km)));
		}
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(rank(a), rank(b));
			}

			// 1 距离, 2 粉丝, 3 经验, 其他按编号
			private double rank(JSONObject g) {
				double km = g.optDouble("km");
				return sort == 1 ? (km < 0 ? Double.MAX_VALUE : km) : sort == 2 ? -g.optInt("favCount")
						: sort == 3 ? -g.optInt("doneTaskTimes") : g.optInt("id");
			}
		});
		return l;
	}

	private JSONObject review(JSONObject r) throws JSONException {
		JSONObject u = users.get(r.getInt("userId")), o = null;
		for (JSONObject x : orders) {
			o = x.getInt("orderId") == r.getInt("orderId") ? x : o;
		}
		return copy(r).put("userName", u.optString("nickname")).put("userLogo", u.optString("logo"))
				.put("status", o == null ? 6 : o.getInt("status"));
	}

	/** The order named by orderId or orderNO of which I am the tourist or the guide. */
	private JSONObject order(JSONObject q, int my) throws JSONException {
		for (JSONObject o : orders) {
			if ((o.getInt("orderId") == q.optInt("orderId", -1) || o.getString("orderNo").equals(q.optString("orderNO")))
					&& (o.getInt("userId") == my || o.getInt("guideId") == my)) {
				return o;
			}
		}
		throw new Fail("订单不存在");
	}

	private static double amount(JSONObject o) throws JSONException {
		return Math.max(0, o.getDouble("price") * o.getInt("count") - o.optDouble("couponAmount", 0));
	}

	/** A system message about an order for one of its parties. */
	private void tell(int userId, JSONObject o, String text) throws JSONException {
		msgs.add(0, new JSONObject().put("id", ++nextId).put("userId", userId).put("title", "订单消息").put("imid", "")
				.put("msgType", 1).put("createAt", now()).put("orderId", o.getInt("orderId"))
				.put("orderNo", o.getString("orderNo")).put("orderMsgType", o.getInt("status"))
				.put("msg", text + ": " + o.getString("serviceName") + " (订单号 " + o.getString("orderNo") + ")"));
	}

	private List<JSONObject> photos(int userId, int type) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : photos) {
			if (p.getInt("userId") == userId && (type == 2 || p.getInt("type") == type)) {
				l.add(p);
			}
		}
		return l;
	}

	private JSONObject photo(String picId) {
		for (JSONObject p : photos) {
			if (p.optString("picId").equals(picId)) {
				return p;
			}
		}
		return null;
	}

	private Set<Integer> following(int id) {
		if (!follows.containsKey(id)) {
			follows.put(id, new LinkedHashSet<Integer>());
		}
		return follows.get(id);
	}

	private List<JSONObject> fans(int id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
			if (e.getValue().contains(id)) {
				l.add(users.get(e.getKey()));
			}
		}
		return l;
	}

	private static int authStatus(JSONObject u) {
		JSONObject auth = u.optJSONObject("auth");
		return auth == null ? 0 : auth.optInt("status");
	}

	private double totalFund(int userId) throws JSONException {
		double sum = 0;
		for (JSONObject f : funds) {
			sum += f.getInt("userId") == userId ? f.getDouble("amount") : 0;
		}
		return sum;
	}

	/** Whether version a is later than b, compared number by number ("1.10" > "1.9"). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** RSAHelper.mi's scheme: RSA/ECB/NoPadding with the app's public key, Base64. */
	private static String rsa(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
					Base64.getDecoder().decode(com.quarotia.ts.core.Constants.PUBLIC_KEY_STR))));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static JSONObject pick(JSONObject to, JSONObject from, String... keys) throws JSONException {
		for (String k : keys) {
			if (from.has(k)) {
				to.put(k, from.get(k));
			}
		}
		return to;
	}

	private static JSONArray urls(List<JSONObject> photos) {
		JSONArray a = new JSONArray();
		for (JSONObject p : photos) {
			a.put(p.optString("photo"));
		}
		return a;
	}

	private static JSONObject page(JSONObject q, String key, List<JSONObject> all) throws JSONException {
		int size = Math.max(1, q.optInt("pageSize", 10)), current = Math.max(1, q.optInt("currentPage", 1));
		JSONArray a = new JSONArray();
		for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
			a.put(all.get(i));
		}
		return new JSONObject().put("totalPage", (all.size() + size - 1) / size).put("currentPage", current)
				.put("pageSize", size).put(key, a);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
