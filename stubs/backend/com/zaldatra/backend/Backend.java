/*
 * Stand-in for the merchant backend of the app, which can't be had here: a small HTTP server
 * on this machine that serves the app's real calls on both of its hosts, the common host
 * (path /common/...) and the business host (/manager/... for the API, /page/... for the web
 * pages), from its own in-memory data. The data starts from the seed files in stubs/backend/seed
 * and every reply is computed from it and from the app's earlier calls.
 */
package com.zaldatra.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Backend implements HttpHandler {

	public static final int PORT = 18231;
	static final Gson GSON = new Gson();

	/** A reply other than success: the envelope's code and message. */
	public static class Refusal extends RuntimeException {
		final int code;

		public Refusal(int code, String message) {
			super(message);
			this.code = code;
		}

		public Refusal(String message) {
			this(300, message);
		}
	}

	/** One call of the app: its parameters and, on the business host, the session's clerk. */
	public static class Request {
		public final Map<String, String> params;
		public final Session session;
		final byte[] body;
		/** Set by the login call: the session cookie the reply gives the app. */
		String newSession;
		/** The reply's message on success. */
		String message = "";

		Request(Map<String, String> params, Session session, byte[] body) {
			this.params = params;
			this.session = session;
			this.body = body;
		}

		public String get(String name) {
			String v = params.get(name);
			if (v == null)
				throw new Refusal("缺少参数 " + name);
			return v;
		}

		public int getInt(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				throw new Refusal("参数错误 " + name);
			}
		}

		public JsonObject json(String name) {
			return GSON.fromJson(get(name), JsonObject.class);
		}

		/** A parameter of the form body alone (not of the address), as a password is sent. */
		public String posted(String name) {
			Map<String, String> form = new HashMap<String, String>();
			parse(new String(body, StandardCharsets.UTF_8), form);
			if (!form.containsKey(name))
				throw new Refusal("缺少参数 " + name);
			return form.get(name);
		}
	}

	/** Who is logged in under a session cookie. */
	public static class Session {
		public final JsonObject clerk;
		public int storeId;

		Session(JsonObject clerk) {
			this.clerk = clerk;
		}

		public int businessId() {
			return clerk.get("businessId").getAsInt();
		}
	}

	public interface Call {
		/** The reply's value (turned into JSON), or a Refusal. */
		Object answer(Request r);
	}

	public interface Page {
		String html(Request r);
	}

	private static Backend running;

	private final HttpServer server;
	public final Data data;
	final Map<String, Call> common = new HashMap<String, Call>();
	final Map<String, Call> biz = new HashMap<String, Call>();
	final Map<String, Page> pages = new HashMap<String, Page>();
	/** Plain files served at their path, as a download (so are the versions' packages, see file()). */
	final Map<String, String> files = new HashMap<String, String>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Sessions ended by a newer login of the same clerk elsewhere. */
	private final Map<String, Boolean> taken = new HashMap<String, Boolean>();

	private Backend(int port, File seed) throws IOException {
		data = new Data(seed);
		AccountCalls.register(this);
		OrderCalls.register(this);
		ProductCalls.register(this);
		CustomerCalls.register(this);
		ReportCalls.register(this);
		StoreCalls.register(this);
		WebStoreCalls.register(this);
		WithdrawalCalls.register(this);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the stand-in on its port with the seed data, or gives the running one back with its data reset. */
	public static synchronized Backend start() {
		try {
			if (running == null) {
				running = new Backend(PORT, new File(System.getProperty("backend.seed", "stubs/backend/seed")));
			} else {
				running.reset();
			}
			return running;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void reset() {
		data.load();
		sessions.clear();
		taken.clear();
	}

	public static void main(String[] args) {
		start();
		System.out.println("backend stand-in on http://localhost:" + PORT);
	}

	synchronized String login(JsonObject clerk) {
		for (Map.Entry<String, Session> e : new HashMap<String, Session>(sessions).entrySet()) {
			if (e.getValue().clerk == clerk) {
				sessions.remove(e.getKey());
				taken.put(e.getKey(), true);
			}
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new Session(clerk));
		return token;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			parse(new String(body, StandardCharsets.UTF_8), params);
		String token = cookie(ex.getRequestHeaders().getFirst("Cookie"));
		byte[] reply;
		String contentType = "application/json;charset=utf-8";
		synchronized (this) {
			byte[] file = file(path);
			Session session = token == null ? null : sessions.get(token);
			Request r = new Request(params, session, body);
			if (path.startsWith("/page/")) {
				Page p = pages.get(path.substring(6));
				contentType = "text/html;charset=utf-8";
				String html = p == null ? null : session == null ? "<html><body>请先登录</body></html>" : p.html(r);
				if (html == null) {
					send(ex, 404, contentType, new byte[0]);
					return;
				}
				reply = html.getBytes(StandardCharsets.UTF_8);
			} else if (file != null) {
				send(ex, 200, "application/octet-stream", file);
				return;
			} else if (path.startsWith("/common/img/")) {
				byte[] img = data.images.get(path.substring(12).replaceAll("@.*$", ""));
				send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
				return;
			} else if (path.startsWith("/common/") && pages.containsKey(path.substring(1))) {
				contentType = "text/html;charset=utf-8";
				reply = pages.get(path.substring(1)).html(r).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/common/")) {
				reply = envelope(common.get(path.substring(8)), r, path);
			} else if (path.startsWith("/manager/")) {
				String name = path.substring(9);
				if (session == null && !name.equals("login")) {
					reply = taken.containsKey(token) ? error(10001, "账号已在别处登录") : error(400, "登录已过期");
				} else {
					reply = envelope(biz.get(name), r, path);
					if (r.newSession != null)
						ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + r.newSession + "; Path=/");
				}
			} else {
				send(ex, 404, contentType, new byte[0]);
				return;
			}
		}
		send(ex, 200, contentType, reply);
	}

	/** The plain file at the path, or the package of the version whose download address it is; else null. */
	private byte[] file(String path) {
		if (files.containsKey(path))
			return files.get(path).getBytes(StandardCharsets.UTF_8);
		for (JsonObject v : data.table("versions")) {
			if (URI.create(v.get("downloadUrl").getAsString()).getPath().equals(path))
				return AccountCalls.apk(v);
		}
		return null;
	}

	private byte[] envelope(Call call, Request r, String path) {
		if (call == null)
			return error(404, "没有这个接口 " + path);
		try {
			Object value = call.answer(r);
			JsonObject o = new JsonObject();
			o.addProperty("code", 200);
			o.addProperty("message", r.message);
			o.add("value", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
			return o.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Refusal e) {
			return error(e.code, e.getMessage());
		}
	}

	private static byte[] error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String cookie(String header) {
		if (header == null)
			return null;
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("SESSION") && kv[1].length() > 0)
				return kv[1];
		}
		return null;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
