/*
 * Stand-in for the app's server (shared/API.md), which cannot be had: one HTTPS server on
 * 127.0.0.1:443 answers every host the app names, routing by path alone, from data.json beside it.
 * Tests start it inside the JVM; its log lines start with "[backend]".
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	/*
	 * Each Robolectric sandbox loads its own copy of this class, so the server and every piece of
	 * mutable state live in System.getProperties() as plain JDK objects that all copies share.
	 */
	private static final String STATE = "standin.backend";
	private static final char[] PASSWORD = "standin".toCharArray();
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final Map<String, Object> state;
	private final Market market;
	private final Accounts accounts;

	private Backend(Map<String, Object> state, Market market) {
		this.state = state;
		this.market = market;
		this.accounts = new Accounts(state, market);
	}

	public static void start() {
		Object lock = System.getProperties().computeIfAbsent(STATE + ".lock", k -> new Object());
		synchronized (lock) {
			if (System.getProperties().get(STATE) != null) {
				return;
			}
			File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
			Market market = Market.load(new File(dir, "data.json"));
			Map<String, Object> st = new ConcurrentHashMap<String, Object>();
			st.put("users", new ConcurrentHashMap<String, Map<String, String>>());
			st.put("codes", new ConcurrentHashMap<String, String>());
			st.put("tokens", new ConcurrentHashMap<String, String>());
			st.put("uploads", new ConcurrentHashMap<String, byte[]>());
			st.put("apps", Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
			st.put("seq", new AtomicInteger());
			st.put("offline", new AtomicBoolean());
			st.put("dataVersion", new int[] { market.version.version, market.version.isForce });
			st.put("version", new AtomicIntegerArray(new int[] { market.version.version, market.version.isForce }));
			// Another process (a second test run) may hold the port: wait until it is free, so that
			// each run talks to its own stand-in.
			for (long waited = 0; !st.containsKey("server"); waited += 1000) {
				try {
					st.put("server", serve(dir, new Backend(st, market)));
					log("up on https://127.0.0.1:443 with " + dir.getAbsolutePath());
				} catch (BindException e) {
					if (waited == 0)
						log("port 443 is held by another process: waiting for it");
					if (waited > 15 * 60 * 1000)
						throw new IllegalStateException("port 443 stayed busy", e);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException stop) {
						throw new IllegalStateException(stop);
					}
				} catch (Exception e) {
					throw new IllegalStateException("back-end stand-in failed to start", e);
				}
			}
			System.getProperties().put(STATE, st);
		}
	}

	public static String smsCode(String mobile) {
		return Backend.<Map<String, String>>get("codes").get(mobile);
	}

	public static void setVersion(int version, int isForce) {
		AtomicIntegerArray v = get("version");
		v.set(0, version);
		v.set(1, isForce);
	}

	public static void setOffline(boolean offline) {
		Backend.<AtomicBoolean>get("offline").set(offline);
	}

	public static void reset() {
		for (String key : new String[] { "users", "codes", "tokens", "uploads" }) {
			Backend.<Map<?, ?>>get(key).clear();
		}
		Backend.<List<?>>get("apps").clear();
		int[] data = get("dataVersion");
		setVersion(data[0], data[1]);
		setOffline(false);
		log("reset to the data file's state");
	}

	public static void addUser(String mobile, String password, String realName, String idcard) {
		Backend.<Map<String, Map<String, String>>>get("users").put(mobile, user(mobile, password, realName, idcard));
	}

	static Map<String, String> user(String mobile, String password, String realName, String idcard) {
		Map<String, String> user = new ConcurrentHashMap<String, String>();
		user.put("pwd", hash(mobile, password));
		if (realName != null && idcard != null) {
			user.put("name", realName);
			user.put("idcard", idcard);
		}
		return user;
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(String key) {
		start();
		return (T) ((Map<String, Object>) System.getProperties().get(STATE)).get(key);
	}

	static String hash(String mobile, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((mobile + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	private static HttpsServer serve(File dir, Backend backend) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(dir, "stub.jks"))) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 64);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-backend");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", backend::handle);
		// The dispatcher thread inherits daemon status from the thread that starts the server.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		return server;
	}

	private void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		String line = ex.getRequestMethod() + " " + path
				+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery().replaceAll("(pwd=)[^&]*", "$1***"));
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		String result;
		try {
			if (((AtomicBoolean) state.get("offline")).get()) {
				status = 503;
				type = "text/plain";
				body = "offline".getBytes(StandardCharsets.UTF_8);
				result = "503 (offline)";
			} else if (path.startsWith("/static/img/exchange/") && path.endsWith(".gif")) {
				body = market.icon(path.substring(21, path.length() - 4));
				status = body == null ? 404 : 200;
				type = "image/gif";
				body = body == null ? new byte[0] : body;
				result = String.valueOf(status);
			} else if (path.equals("/static/data/banks.json")) {
				body = GSON.toJson(market.banks()).getBytes(StandardCharsets.UTF_8);
				result = "200";
			} else {
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				try {
					Object data = route(path, params(ex));
					answer.put("code", 200);
					answer.put("msg", "ok");
					answer.put("data", data);
					result = "200";
				} catch (Fail f) {
					answer.put("code", f.code);
					answer.put("msg", f.getMessage());
					answer.put("data", f.data);
					result = f.code + " " + f.getMessage();
					status = f.code == 404 ? 404 : 200;
				}
				body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			result = "500 " + e;
		}
		log(line + " -> " + result);
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			log("answer not sent: " + e);
		} finally {
			ex.close();
		}
	}

	private Object route(String path, Params p) {
		switch (path) {
		case "/api/app/version":
			AtomicIntegerArray v = (AtomicIntegerArray) state.get("version");
			return Market.obj("version", v.get(0), "isForce", v.get(1), "title", market.version.title,
					"content", market.version.content, "downloadUrl", market.version.downloadUrl);
		case "/api/ybk/query_composite_index":
			return market.composites();
		case "/api/ybk/query_article_list":
			return Market.obj("items", market.articles(p.integer("category_id")));
		case "/api/ybk/get_collection_infos":
			return market.collections(p.req("condition"));
		case "/api/ybk/searchGoods":
			return Market.obj("goods", market.search(p.req("goodCondition")));
		case "/api/ybk/query_collection_ranking":
			String limit = p.get("limit");
			return Market.obj("items", market.ranking(p.req("exchange_short_name"), p.get("order_column"),
					p.get("order_dir"), limit == null ? Integer.MAX_VALUE : p.integer("limit")));
		case "/api/ybk/get_collection_info":
		case "/api/get_collection_info":
			return market.overview(p.req("exchange_short_name"), p.req("code"));
		case "/api/ybk/query_timeline":
		case "/api/query_timeline":
			return market.timeline(p.req("exchange_short_name"), p.req("code"));
		case "/api/ybk/query_kline":
		case "/api/query_kline":
			return market.kline(p.req("exchange_short_name"), p.req("code"));
		case "/api/ybk/query_bank_list":
			return market.banks();
		case "/api/ybk/query_exchange_list":
			return market.exchangesWithStatus(p.integer("status"));
		case "/api/ybk/query_exchange_by_bankno":
			return market.exchangesWithBank(p.req("bank_no"));
		default:
			return accounts.route(path, p);
		}
	}

	private static Params params(HttpExchange ex) throws Exception {
		Params p = new Params();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				multipart(body, m.group(1), p);
			}
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void form(String text, Params p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Params p) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = s.indexOf("\r\n", pos) + 2;
			int end = s.indexOf("\r\n" + delim, start);
			int sep = s.indexOf("\r\n\r\n", start);
			if (end < 0 || sep < 0 || sep > end) {
				break;
			}
			String head = s.substring(start, sep);
			byte[] content = s.substring(sep + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(head, "name");
			String file = attribute(head, "filename");
			if (name != null && file != null) {
				p.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				p.files.put(name, content);
			} else if (name != null) {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** Request fields (query string, form body or multipart text parts) and uploaded files. */
	static final class Params extends HashMap<String, String> {
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		String req(String name) {
			String value = get(name);
			if (value == null || value.trim().isEmpty()) {
				throw new Fail(601, "缺少参数：" + name, null);
			}
			return value.trim();
		}

		int integer(String name) {
			try {
				return Integer.parseInt(req(name));
			} catch (NumberFormatException e) {
				throw new Fail(601, "参数格式错误：" + name, null);
			}
		}
	}

	/** A refused request: its code, Chinese message and data go into the answer. */
	static final class Fail extends RuntimeException {
		final int code;
		final Object data;

		Fail(int code, String msg, Object data) {
			super(msg, null, false, false);
			this.code = code;
			this.data = data;
		}
	}
}
