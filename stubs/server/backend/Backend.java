package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's remote HTTP backend: one in-memory store, answers computed from it and
 * the request. Every http URL reaches it through the JVM proxy settings, https through a
 * handler that opens the same URL as http. One server per JVM; its port is in the system
 * property "backend.port". Tests and the start command talk to it over HTTP only (see
 * {@link #call}), so it works whichever class loader they run in. Paths under /stub/ are the
 * tests' own calls: reset, load (rows), rows (read a table) and pay (mark a pay order or order
 * paid); the app never calls them.
 */
public class Backend {

	/** Key literals of the app's protocol (see util.CryptoUtil callers). */
	static final String LOGIN_KEY = "CRYPTO_KEY_PLACEHOLDER", REG_KEY = "YOUR_ENCRYPTION_KEY",
			PAY_KEY = "YOUR_DES_KEY";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	interface Api {
		Object call(Req r) throws Exception;
	}

	/** A request's parameters: query, form or JSON body. */
	static class Req extends HashMap<String, String> {
		String p(String k) {
			String v = get(k);
			return v == null ? "" : v.trim();
		}

		int n(String k, int otherwise) {
			return p(k).isEmpty() ? otherwise : Integer.parseInt(p(k));
		}

		/** One page of a list, by the page number (from 1) and size parameters named. */
		<T> List<T> page(List<T> all, String index, String size) {
			int n = Math.max(1, n(size, 10)), from = Math.max(0, n(index, 1) - 1) * n;
			return all.subList(Math.min(from, all.size()), Math.min(from + n, all.size()));
		}
	}

	/** An error reply thrown from inside a handler. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A store row. */
	public static class Row extends LinkedHashMap<String, Object> {
		String s(String k) {
			Object v = get(k);
			return v == null ? "" : v instanceof Double && (Double) v % 1 == 0
					? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
		}

		int i(String k) {
			return (int) d(k);
		}

		double d(String k) {
			String v = s(k);
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		}

		Row with(Object... kv) {
			for (int i = 0; i < kv.length; i += 2)
				put((String) kv[i], kv[i + 1]);
			return this;
		}

		Row with(Map<String, Object> m) {
			putAll(m);
			return this;
		}

		/** A copy of the named keys, each as text (missing ones empty). */
		Row texts(String... keys) {
			Row r = new Row();
			for (String k : keys)
				r.put(k, s(k));
			return r;
		}
	}

	final Map<String, List<Row>> db = new HashMap<>();
	final Map<String, Api> routes = new HashMap<>();
	long seq = 100000;

	Backend() {
		Accounts.register(this);
		Practice.register(this);
		Purchases.register(this);
		Videos.register(this);
		Prisavan.register(this);
		on("/stub/reset", r -> {
			db.clear();
			return ok();
		});
		on("/stub/load", r -> {
			Map<String, List<Row>> data = GSON.fromJson(r.p("json"),
					new TypeToken<Map<String, List<Row>>>() {
					}.getType());
			for (Map.Entry<String, List<Row>> e : data.entrySet())
				t(e.getKey()).addAll(e.getValue());
			return ok();
		});
		on("/stub/rows", r -> ok("list", all(r.p("table"))));
	}

	void on(String path, Api api) {
		routes.put(path.toLowerCase(), api);
	}

	// ---- store ----

	List<Row> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	static boolean matches(Row row, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			if (!row.s((String) kv[i]).equals(String.valueOf(kv[i + 1])))
				return false;
		return true;
	}

	List<Row> all(String table, Object... kv) {
		List<Row> out = new ArrayList<>();
		for (Row row : t(table))
			if (matches(row, kv))
				out.add(row);
		return out;
	}

	Row one(String table, Object... kv) {
		List<Row> rows = all(table, kv);
		return rows.isEmpty() ? null : rows.get(0);
	}

	Row add(String table, Object... kv) {
		Row row = new Row().with(kv);
		t(table).add(row);
		return row;
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	/** The user of the request's session; 40051 when the session is unknown. */
	Row user(Req r) {
		Row session = one("sessions", "sessionid", r.p("sessionid"));
		if (session == null)
			throw new Fail(40051, "登录已失效，请重新登录");
		return one("users", "uid", session.s("uid"));
	}

	/** Opens a new session for the user, the only current one. */
	String login(Row user) {
		for (Row s : all("sessions", "uid", user.s("uid")))
			s.put("current", false);
		String id = UUID.randomUUID().toString().replace("-", "");
		add("sessions", "sessionid", id, "uid", user.s("uid"), "current", true);
		return id;
	}

	// ---- replies ----

	static Row ok(Object... kv) {
		return new Row().with("errcode", 0, "errmsg", "ok").with(kv);
	}

	static Row err(int code, String msg) {
		return new Row().with("errcode", code, "errmsg", msg);
	}

	/** The named keys of each row, as {@link Row#texts} copies them. */
	static List<Row> texts(List<Row> rows, String... keys) {
		List<Row> out = new ArrayList<>();
		for (Row row : rows)
			out.add(row.texts(keys));
		return out;
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static String urlEncode(String s) throws Exception {
		return URLEncoder.encode(s, "utf-8");
	}

	// ---- HTTP ----

	void handle(HttpExchange ex) throws java.io.IOException {
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			Req r = new Req();
			String path = ex.getRequestURI().getPath().toLowerCase();
			parseForm(ex.getRequestURI().getRawQuery(), r);
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			if (path.equals("/stub/load"))
				r.put("json", body);
			else if (body.startsWith("{"))
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
					r.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			else
				parseForm(body, r);
			synchronized (this) {
				Api api = routes.get(path);
				Object reply;
				if (api == null) {
					status = 404;
					reply = err(404, "no such path");
				} else {
					try {
						reply = api.call(r);
					} catch (Fail f) {
						reply = err(f.code, f.getMessage());
					}
				}
				if (reply instanceof String) {
					type = "text/html; charset=utf-8";
					out = ((String) reply).getBytes(StandardCharsets.UTF_8);
				} else {
					// JSON escapes keep '%' and '+' safe for the callers that URL-decode the whole body.
					out = GSON.toJson(reply).replace("%", "\\u0025").replace("+", "\\u002b")
							.getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = GSON.toJson(err(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static void parseForm(String text, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"),
						URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	// ---- harness ----

	/**
	 * Starts the server once per JVM (on a free loopback port), points http at it through the
	 * proxy settings and makes https open the same URL as http. Returns the port.
	 */
	public static synchronized int start() throws Exception {
		String port = System.getProperty("backend.port");
		if (port != null)
			return Integer.parseInt(port);
		final Backend backend = new Backend();
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", backend::handle);
		// Each request on its own thread (the store is guarded in handle), so a slow one holds up no other.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
			Thread t = new Thread(task);
			t.setDaemon(true);
			return t;
		}));
		// Started from a daemon thread, so its dispatcher thread is a daemon too.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		int p = server.getAddress().getPort();
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws java.io.IOException {
				return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
			}
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(p));
		System.setProperty("backend.port", String.valueOf(p));
		return p;
	}

	/** Starts the server (if needed) and empties its store. */
	public static void reset() throws Exception {
		call("/stub/reset");
	}

	/** Adds rows to the store: JSON text of the form {"table": [{row}, ...], ...}. */
	public static void load(String json) throws Exception {
		send("/stub/load", json);
	}

	/** Adds the rows of stubs/server/seed.json (the start command's data). */
	public static void loadSeed() throws Exception {
		load(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
	}

	/** The rows of one table, as a JSON array text. */
	public static String rows(String table) throws Exception {
		return JsonParser.parseString(call("/stub/rows", "table", table)).getAsJsonObject().get("list").toString();
	}

	/** Calls a path of the stand-in with form parameters (key, value, ...); returns the body. */
	public static String call(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(urlEncode(kv[i])).append('=').append(urlEncode(kv[i + 1]));
		return send(path, form.toString());
	}

	static String send(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + start() + path)
				.openConnection(java.net.Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", body.startsWith("{")
				? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String(readAll(in), StandardCharsets.UTF_8);
	}
}
