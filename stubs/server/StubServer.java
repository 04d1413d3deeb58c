/*
 * STAND-IN SERVER, NOT THE REAL ONE. The Lanvelio app's backend server is not available, so this is a
 * small replacement written from the app's own callers, for local runs and tests. This file holds the
 * HTTP transport (com.sun.net.httpserver), request parsing and the entry points; the routes and the
 * in-memory state live in Backend.java.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points: {@link #main} runs it standalone; tests in the same JVM call {@link #start()} (or
 * {@link #start(int)}), which starts one instance per JVM and afterwards returns that running instance,
 * and read the server state through {@link #backend()}.
 */
public final class StubServer {
	public static final int DEFAULT_PORT = 8089;

	private static StubServer running;

	private final HttpServer http;
	private final ExecutorService workers;
	private final Backend backend;

	private StubServer(int port, Backend backend) throws IOException {
		this.backend = backend;
		// All interfaces, so an emulator can reach it too (as 10.0.2.2).
		http = HttpServer.create(new InetSocketAddress(port), 0);
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server-worker");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(workers);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** Starts the server on port 8089, or returns the one already running in this JVM. */
	public static StubServer start() { return start(DEFAULT_PORT); }

	/**
	 * Starts the server on {@code port} (0 picks a free port), seeded from the class-path resource
	 * /server/seed.json. Idempotent: if one is already running in this JVM it is returned as it is,
	 * whatever port is asked for.
	 */
	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				running = new StubServer(port, Backend.fromSeed());
			} catch (IOException e) {
				throw new UncheckedIOException("stand-in server cannot listen on port " + port, e);
			}
			log("stand-in Lanvelio server (not the real one) listening on " + running.baseUrl());
		}
		return running;
	}

	/** The running instance, or null. */
	public static synchronized StubServer running() { return running; }

	/** Usage: java server.StubServer [port]; keeps running until killed. */
	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		Thread.currentThread().join();
	}

	/** Stops listening and forgets the instance, so a later start() begins with fresh seed state. */
	public void stop() {
		synchronized (StubServer.class) {
			http.stop(0);
			workers.shutdownNow();
			if (running == this) running = null;
		}
	}

	public int port() { return http.getAddress().getPort(); }

	/** The value for the app's server_api_url, e.g. "http://localhost:8089/". */
	public String baseUrl() { return "http://localhost:" + port() + "/"; }

	/** The in-memory state, with public accessors for tests (users, outbox, orders, items...). */
	public Backend backend() { return backend; }

	static void log(String line) {
		System.out.println("[stub-server] " + line);
	}

	private void exchange(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			reply = backend.handle(Request.read(ex));
		} catch (IllegalArgumentException e) {
			// A body or URL that cannot be decoded.
			reply = Reply.json(400, Backend.obj("error", Backend.obj("request", e.getMessage())));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.json(500, Backend.obj("error", Backend.obj("server", String.valueOf(e))));
		}
		log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
		try {
			if (reply.status == 304) {
				ex.sendResponseHeaders(304, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0)
				try (OutputStream out = ex.getResponseBody()) {
					out.write(reply.body);
				}
		} finally {
			ex.close();
		}
	}

	/** One parsed request: route name, the path segments after it, params, JSON body and token. */
	static final class Request {
		final String route;
		/** Path segments after the route, each decoded with form rules ("+" is a space). */
		final List<String> segments = new ArrayList<>();
		/** Query params, then form-body params or top-level JSON scalars (the body wins). */
		final Map<String, String> params = new LinkedHashMap<>();
		/** The JSON body, or a lone form field holding JSON; null if neither. */
		final JSONObject json;
		final String token;

		private Request(String rawPath, String rawQuery, String contentType, String body, String token) {
			List<String> parts = new ArrayList<>();
			for (String s : rawPath.split("/"))
				if (!s.isEmpty()) parts.add(decode(s));
			route = parts.isEmpty() ? "" : parts.remove(0);
			segments.addAll(parts);
			this.token = token;
			parseForm(rawQuery, params);

			JSONObject j = null;
			String trimmed = body.trim();
			boolean isJson = (contentType != null && contentType.toLowerCase().contains("json"))
					|| trimmed.startsWith("{");
			if (isJson && !trimmed.isEmpty()) {
				j = parseObject(trimmed);
				if (j == null) throw new IllegalArgumentException("The body is not a JSON object.");
				for (Iterator<String> it = j.keys(); it.hasNext();) {
					String k = it.next();
					Object v = j.opt(k);
					if (!(v instanceof JSONObject || v instanceof JSONArray || v == JSONObject.NULL))
						params.put(k, j.optString(k));
				}
			} else {
				Map<String, String> form = new LinkedHashMap<>();
				parseForm(body, form);
				params.putAll(form);
				// Lenient: a JSON body sent as the value of a single form field.
				for (String v : form.values())
					if (j == null && v.trim().startsWith("{")) j = parseObject(v.trim());
			}
			json = j;
		}

		static Request read(HttpExchange ex) throws IOException {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			return new Request(ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), body,
					ex.getRequestHeaders().getFirst("X-Token"));
		}

		/** The param's value, or null when it is absent or empty ("user_id=" counts as missing). */
		String param(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		long longParam(String name, long fallback) {
			try {
				return Long.parseLong(params.getOrDefault(name, "").trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		private static void parseForm(String s, Map<String, String> into) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				// A bare "user_id" (newer HttpClients send null values like this) becomes "".
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		private static JSONObject parseObject(String s) {
			try {
				return new JSONObject(s);
			} catch (JSONException e) {
				return null;
			}
		}
	}

	/** Status, content type and body bytes. */
	static final class Reply {
		static final String JSON_TYPE = "application/json; charset=utf-8";
		final int status;
		final String contentType;
		final byte[] body;

		private Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply json(int status, JSONObject o) {
			return new Reply(status, JSON_TYPE, o.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply bytes(String contentType, byte[] body) {
			return new Reply(200, contentType, body);
		}

		static Reply notModified() {
			return new Reply(304, JSON_TYPE, new byte[0]);
		}
	}
}
