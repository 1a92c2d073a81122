// Stands in for the agency's backend servers (newHouse, nhpush, agent): answers the app's HTTP(S)
// calls on 127.0.0.1 (https 443) from in-memory data loaded from stubs/backend/seed.json,
// for tests and local runs. Routes on the last path segment; update calls change the data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
	private static final Path SEED = Path.of("stubs/backend/seed.json");
	/** House.TabHousesData's fields; AllHouse adds "city". */
	private static final String[] HOUSE = {"id", "name", "price", "state", "area", "category",
			"detailurl", "imgurl", "pnum", "commision", "customer"};
	private static JsonObject data;
	private static boolean started;

	private Backend() {
	}

	/** Loads the seed and starts the server, once; a taken port is reported and skipped. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		System.setProperty("java.awt.headless", "true");
		reset();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		serve(443, System.getProperty("javax.net.ssl.trustStore"), pool);
	}

	/** Reloads the seed into memory. */
	public static synchronized void reset() {
		try {
			data = JsonParser.parseString(Files.readString(SEED, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot read " + SEED.toAbsolutePath(), e);
		}
	}

	/** The live data tree (synchronize on Backend.class while changing it). */
	public static JsonObject data() {
		return data;
	}

	private static void serve(int port, String keystore, ExecutorService pool) {
		try {
			InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
			HttpsServer server = HttpsServer.create(at, 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl(keystore)));
			server.createContext("/", Backend::handle);
			server.setExecutor(pool);
			// started from a daemon thread, so the dispatcher thread is a daemon too
			Thread t = new Thread(server::start, "backend-start");
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (BindException e) {
			System.out.println("backend: port " + port + " is taken, not serving it (" + e.getMessage() + ")");
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot serve port " + port, e);
		}
	}

	private static SSLContext ssl(String keystore) throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private record Reply(int status, String type, byte[] body) {
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Map<String, String> f = fields(ex);
			synchronized (Backend.class) {
				r = route(ex.getRequestURI().getPath(), f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = text(500, "backend error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
		try (var out = ex.getResponseBody()) {
			out.write(r.body());
		}
		ex.close();
	}

	/** Query-string fields, then form-body fields (which win). */
	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), f);
		try (InputStream in = ex.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), f);
		}
		return f;
	}

	private static void parse(String form, Map<String, String> f) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static Reply route(String path, Map<String, String> f) throws IOException {
		String last = path.substring(path.lastIndexOf('/') + 1);
		switch (last) {
		case "LoginServlet": {
			JsonObject u = user(f);
			return u == null ? text(200, "null") : json(u);
		}
		case "version3.json":
			return json(data.get("version"));
		case "FindDefaultCity":
			return json(one("cities", c -> is(c, "city_id", s(data, "defaultCity"))));
		case "FindAllCityServlet":
			return json(wrap("cityList", all("cities", c -> true)));
		case "DefaultHouse.json":
			return json(one("agencies", a -> is(a, "ac_id", s(data, "defaultAgency"))));
		case "FindAgencyServlet":
			return json(wrap("acList", all("agencies", a -> true)));
		case "ByCityServlet": {
			JsonObject city = one("cities", c -> is(c, "city_id", f.get("city")));
			JsonObject agency = one("agencies", a -> is(a, "ac_id", f.get("acid")));
			JsonObject d = new JsonObject();
			d.addProperty("title", (city == null ? "" : s(city, "c_city")) + (agency == null ? "" : s(agency, "ac_short")) + "楼盘");
			d.addProperty("more", "");
			JsonArray products = new JsonArray();
			for (JsonObject h : all("houses", h -> is(h, "city_id", f.get("city")) && is(h, "acid", f.get("acid"))))
				products.add(pick(h, HOUSE));
			d.add("products", products);
			JsonObject house = new JsonObject();
			house.addProperty("retcode", 200);
			house.add("data", d);
			return json(house);
		}
		case "FindHouseById": {
			JsonObject h = house(f);
			if (h == null)
				return text(200, "");
			JsonObject all = pick(h, HOUSE);
			all.add("city", h.get("city"));
			return json(all);
		}
		case "UpdateHouseById": {
			JsonObject h = house(f);
			if (h == null)
				return text(200, "保存失败，没有该楼盘");
			h.addProperty("pnum", f.getOrDefault("pnum", ""));
			return text(200, "保存成功");
		}
		case "FindPageDataToPhone2":
			return page(f);
		case "ByCityAndRoleServlet":
			return json(wrap("userList", all("users", u -> is(u, "city", f.get("city")) && is(u, "role", f.get("role")))));
		case "FindBusinessByCity":
			return json(wrap("bbList", all("applications", b -> is(b, "pro_city", f.get("city")) && is(b, "bus_state", "0"))));
		case "UpdateStateById": {
			JsonObject b = one("applications", o -> is(o, "bus_id", f.get("id")));
			if (b == null)
				return text(200, "没有该申请");
			b.addProperty("bus_state", f.getOrDefault("state", ""));
			return text(200, "审核完成");
		}
		case "findAllContract":
		case "FindContractByPhone": {
			String pending = last.equals("findAllContract") ? "review" : "change";
			JsonArray ids = new JsonArray();
			for (JsonObject c : all("contracts", c -> is(c, "manager", f.get("phone")) && is(c, "pending", pending)))
				ids.add(c.get("con_id"));
			return json(wrap("con_ids", ids));
		}
		case "FindAllContractmachine.action": {
			JsonArray docs = new JsonArray();
			JsonElement named = null;
			try {
				named = JsonParser.parseString(f.getOrDefault("json", "")).getAsJsonObject().get("con_ids");
			} catch (RuntimeException e) {
				// not the form findAllContract answers: no contracts
			}
			if (named != null && named.isJsonArray())
				for (JsonElement id : named.getAsJsonArray()) {
					JsonObject c = one("contracts", o -> is(o, "con_id", id.getAsString()));
					if (c != null)
						docs.add(c);
				}
			return json(wrap("docList", docs));
		}
		case "UpdateState1ById": {
			JsonObject c = one("contracts", o -> is(o, "con_id", f.get("con_id")));
			if (c == null)
				return text(200, "没有该合同");
			c.addProperty("paystate", f.getOrDefault("paystate", ""));
			c.addProperty("record", f.getOrDefault("record", ""));
			c.addProperty("pending", "");
			return text(200, "提交成功");
		}
		case "FindContractImgServlet":
			return json(wrap("cilist", all("photos", p -> is(p, "receipt", f.get("receipt")))));
		case "FindContractByManager":
			return json(wrap("docList", all("contracts", c -> is(c, "manager", f.get("phone")))));
		case "AddFeedbackServlet": {
			JsonObject fb = new JsonObject();
			fb.addProperty("user_id", f.getOrDefault("user_id", ""));
			fb.addProperty("feed_content", f.getOrDefault("feed_content", ""));
			fb.addProperty("time", now());
			array("feedbacks").add(fb);
			return text(200, "反馈成功，感谢您的建议");
		}
		case "UpdatePassWordByPhone": {
			JsonObject u = user(f);
			if (u == null)
				return text(200, "false");
			u.addProperty("password", f.getOrDefault("newpassword", ""));
			return text(200, "修改成功");
		}
		case "AddServlet": {
			int next = 1;
			for (JsonObject p : all("pushes", p -> true))
				next = Math.max(next, p.get("pi_id").getAsInt() + 1);
			JsonObject p = new JsonObject();
			p.addProperty("pi_id", next);
			p.addProperty("receiver", f.getOrDefault("push_user_id", ""));
			p.addProperty("up_Phone", f.getOrDefault("this_user_id", ""));
			p.addProperty("pi_content", f.getOrDefault("content", ""));
			p.addProperty("pi_pushtime", now());
			array("pushes").add(p);
			return text(200, "推送成功");
		}
		case "FindPushInfoByPhone": {
			List<JsonObject> ps = all("pushes", p -> is(p, "receiver", f.get("phone")));
			ps.sort(Comparator.comparingInt(p -> p.get("pi_id").getAsInt()));
			return json(wrap("pushInfos", ps));
		}
		default:
			return file(path);
		}
	}

	/** The user whose phone, password and role all match. */
	private static JsonObject user(Map<String, String> f) {
		return one("users", o -> is(o, "phone", f.get("phone")) && is(o, "password", f.get("password"))
				&& is(o, "role", f.get("role")));
	}

	/** The house named by id and acid. */
	private static JsonObject house(Map<String, String> f) {
		return one("houses", h -> is(h, "id", f.get("id")) && is(h, "acid", f.get("acid")));
	}

	/** A small HTML page about the house named by housename (and acid). */
	private static Reply page(Map<String, String> f) {
		JsonObject h = one("houses", o -> is(o, "name", f.get("housename")) && is(o, "acid", f.get("acid")));
		if (h == null)
			return new Reply(404, "text/html; charset=utf-8", utf8("<html><body><p>没有该楼盘："
					+ esc(f.getOrDefault("housename", "")) + "</p></body></html>"));
		JsonObject a = one("agencies", o -> is(o, "ac_id", s(h, "acid")));
		String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(s(h, "name")) + "</title></head><body>"
				+ "<h1>" + esc(s(h, "name")) + "</h1><ul>"
				+ "<li>城市：" + esc(s(h, "city")) + " " + esc(s(h, "area")) + "</li>"
				+ "<li>代理公司：" + esc(a == null ? "" : s(a, "ac_short")) + "</li>"
				+ "<li>均价：" + esc(s(h, "price")) + "元/m²</li>"
				+ "<li>状态：" + esc(s(h, "state")) + "，分类：" + esc(s(h, "category")) + "</li>"
				+ "</ul></body></html>";
		return new Reply(200, "text/html; charset=utf-8", utf8(html));
	}

	/** The version's apk (not a signed apk) or a PNG for an image path the data names; else 404. */
	private static Reply file(String path) throws IOException {
		String apk = s(data.getAsJsonObject("version"), "url");
		if (!apk.isEmpty() && path.endsWith(apk))
			return new Reply(200, "application/vnd.android.package-archive",
					utf8("backend stand-in: not a signed apk (" + apk + ")\n"));
		for (String list : new String[] {"houses", "applications", "contracts", "photos"})
			for (JsonObject o : all(list, o -> true))
				for (String k : new String[] {"imgurl", "pro_imageurl", "url"})
					if (!s(o, k).isEmpty() && path.endsWith(s(o, k)))
						return new Reply(200, "image/png", png(s(o, k)));
		return text(404, "not found: " + path);
	}

	/** A small solid picture whose colour comes from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static JsonArray array(String name) {
		if (!data.has(name))
			data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	private static List<JsonObject> all(String name, Predicate<JsonObject> p) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : array(name))
			if (e.isJsonObject() && p.test(e.getAsJsonObject()))
				found.add(e.getAsJsonObject());
		return found;
	}

	private static JsonObject one(String name, Predicate<JsonObject> p) {
		List<JsonObject> found = all(name, p);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A field as text ("" when missing or null); numbers compare as their text. */
	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static boolean is(JsonObject o, String k, String v) {
		return v != null && s(o, k).equals(v.trim());
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys)
			if (o.has(k))
				r.add(k, o.get(k));
		return r;
	}

	private static JsonObject wrap(String name, Iterable<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items)
			a.add(e);
		JsonObject r = new JsonObject();
		r.add(name, a);
		return r;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] utf8(String t) {
		return t.getBytes(StandardCharsets.UTF_8);
	}

	private static Reply text(int status, String t) {
		return new Reply(status, "text/plain; charset=utf-8", utf8(t));
	}

	private static Reply json(JsonElement e) {
		return new Reply(200, "application/json; charset=utf-8", utf8(e == null ? "null" : e.toString()));
	}
}
