// Stand-in for the e-learning platform's web service, which can't be had here: a small HTTP server (JDK HttpServer + gson) with seed data.
package com.mirerio.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves, on one port of this machine:
 * <ul>
 * <li>{@code study/api/service.ashx?Action=...}: the JSON API that WebserviceMethodFactory builds; every reply is
 * {@code {"sessionid":..,"data":..}} or, on failure, {@code {"sessionid":..,"error_code":"1","error_msg":..}};</li>
 * <li>{@code android_ws_formal/Service1.asmx}: the legacy SOAP calls (LegacyArea);</li>
 * <li>{@code services/UserManager/...}: the score host paths; {@code sns/...}: the WeChat sign-in pair (LegacyArea);</li>
 * <li>{@code files/NAME}: the placeholder files of {@code data/files}.</li>
 * </ul>
 * The web pages the app only shows in a WebView are not rebuilt (404).
 */
public class StandinServer {

	public static final int DEFAULT_PORT = 8085;
	public static final String DEFAULT_DATA = "stubs/server/data";

	/** One JSON API action: answers the data of the reply, or throws Failure for an error_msg reply. */
	public interface Action {
		JsonElement run(Call call) throws Failure;
	}

	/** A failed call: its message becomes the reply's error_msg. */
	public static class Failure extends Exception {
		public Failure(String message) {
			super(message);
		}
	}

	public final Store store;
	public final String base;
	final HttpServer http;
	final Path files;
	final Map<String, Action> actions = new HashMap<>();
	final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	StandinServer(HttpServer http, Path data) throws IOException {
		this.http = http;
		this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		this.files = data.resolve("files");
		this.store = new Store(new String(Files.readAllBytes(data.resolve("seed.json")), StandardCharsets.UTF_8).replace("{server}", base), base);
		LoginArea.register(this);
		CourseArea.register(this);
		DocumentArea.register(this);
		ExamArea.register(this);
		LiveArea.register(this);
		ResourceArea.register(this);
		FavouriteArea.register(this);
		StudyMapArea.register(this);
		ZxtsArea.register(this);
	}

	/** Starts a server on the port (0: a free one) of 127.0.0.1 with the seed data of the folder. */
	public static StandinServer start(int port, Path data) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StandinServer server = new StandinServer(http, data);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** {@code main [port] [data folder]}: serves until stopped. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StandinServer server = start(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
		System.out.println("Stand-in learning-platform server at " + server.base + " (run the app with -Dmix.server=" + server.base + ")");
	}

	void register(String action, Action handler) {
		actions.put(action, handler);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = read(ex.getRequestBody());
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (path.endsWith(".asmx")) {
					params.put("", new String(body, StandardCharsets.UTF_8));
				} else if (type.contains("x-www-form-urlencoded")) {
					params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
				}
			}
			if (path.equals("study/api/service.ashx")) {
				send(ex, 200, "application/json; charset=utf-8", api(params));
			} else if (path.equals("android_ws_formal/Service1.asmx")) {
				send(ex, 200, "text/xml; charset=utf-8", LegacyArea.soap(this, params.getOrDefault("", "")));
			} else if (path.startsWith("services/UserManager/")) {
				send(ex, 200, "application/json; charset=utf-8", LegacyArea.score(this, path.substring(21), params));
			} else if (path.startsWith("sns/")) {
				send(ex, 200, "application/json; charset=utf-8", LegacyArea.wechat(this, path.substring(4), params));
			} else if (path.startsWith("files/") && !path.contains("..") && Files.isRegularFile(files.resolve(path.substring(6)))) {
				Path file = files.resolve(path.substring(6));
				send(ex, 200, type(file.toString()), Files.readAllBytes(file));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "Not served by the stand-in server: " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	/** Answers one JSON API call. */
	String api(Map<String, String> params) {
		Call call = new Call(this, params);
		JsonObject reply = new JsonObject();
		synchronized (store) {
			Action action = actions.get(call.p("Action"));
			try {
				if (action == null) {
					throw new Failure("Unknown action: " + call.p("Action"));
				}
				JsonElement data = action.run(call);
				reply.addProperty("sessionid", call.session());
				reply.add("data", data == null ? JsonNull.INSTANCE : data);
			} catch (Failure f) {
				reply.addProperty("sessionid", call.session());
				reply.addProperty("error_code", "1");
				reply.addProperty("error_msg", f.getMessage());
			}
		}
		return gson.toJson(reply);
	}

	static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IOException | IllegalArgumentException e) {
				map.put(key, value);
			}
		}
		return map;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".zip")) return "application/zip";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}
