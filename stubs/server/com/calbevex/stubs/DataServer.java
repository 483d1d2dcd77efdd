// Stand-in for the app's data server (DataInterfaceManager.BASE_URL), for running tests on this
// machine: a small HTTP server on 127.0.0.1 that answers querythemes and queryad from the catalogue
// in stubs/dataserver (one JSON object per line) and serves the files under its files/ folder.
package com.calbevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer {

	/** System property naming the catalogue folder; default stubs/dataserver under the working directory. */
	public static final String ROOT_PROPERTY = "dataserver.root";
	/** System property that start() sets to the base URL, read by DataInterfaceManager.BASE_URL. */
	public static final String URL_PROPERTY = "easycontroller.data.url";

	private static HttpServer server;
	private static String baseUrl;
	private static volatile boolean silent;

	/** Starts the server once per JVM, sets easycontroller.data.url and returns the base URL. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException("data server stand-in could not start", e);
			}
			server.createContext("/", DataServer::handle);
			server.start();
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty(URL_PROPERTY, baseUrl);
		return baseUrl;
	}

	/** Test hook: when true, every request gets an empty 200 answer. */
	public static void setSilent(boolean value) {
		silent = value;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			baseUrl = null;
		}
	}

	private static Path root() {
		return Paths.get(System.getProperty(ROOT_PROPERTY, "stubs/dataserver")).toAbsolutePath().normalize();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (silent) {
				send(exchange, 200, "text/plain", new byte[0]);
			} else if (!"GET".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain", new byte[0]);
			} else if (path.equals("/data/easycontroller/querythemes")) {
				sendJson(exchange, select("themes.jsonl", query.get("channel"), null, null, Integer.MAX_VALUE));
			} else if (path.equals("/data/queryad")) {
				sendJson(exchange, select("ads.jsonl", query.get("channel"), query.get("type"),
						query.get("package_name"), parseInt(query.get("length"), Integer.MAX_VALUE)));
			} else if (path.startsWith("/files/")) {
				Path files = root().resolve("files");
				Path file = files.resolve(path.substring("/files/".length())).normalize();
				if (file.startsWith(files) && Files.isRegularFile(file)) {
					send(exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Reads the catalogue file (one JSON object per line) and keeps the lines whose "channels" list
	 * names the channel, whose "type" equals the type and whose "ad_package_name" is not the asking
	 * package (each check only when the parameter is given), at most limit lines.
	 */
	private static String select(String catalogue, String channel, String type, String askingPackage, int limit)
			throws IOException {
		List<String> lines = Files.readAllLines(root().resolve(catalogue), StandardCharsets.UTF_8);
		StringBuilder data = new StringBuilder();
		int count = 0;
		for (String line : lines) {
			line = line.trim();
			if (!line.startsWith("{") || count >= limit) {
				continue;
			}
			if (channel != null && !field(line, "\"channels\"\\s*:\\s*\\[([^\\]]*)\\]").contains("\"" + channel + "\"")) {
				continue;
			}
			if (type != null && !field(line, "\"type\"\\s*:\\s*(-?\\d+)").equals(type.trim())) {
				continue;
			}
			if (askingPackage != null && field(line, "\"ad_package_name\"\\s*:\\s*\"([^\"]*)\"").equals(askingPackage)) {
				continue;
			}
			data.append(count++ == 0 ? "" : ",").append(line.replace("{base}", baseUrl));
		}
		return "{\"status\":200,\"data\":[" + data + "]}";
	}

	private static String field(String line, String regex) {
		Matcher m = Pattern.compile(regex).matcher(line);
		return m.find() ? m.group(1) : "";
	}

	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static int parseInt(String value, int fallback) {
		try {
			return value == null ? fallback : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".json")) {
			return "application/json";
		}
		return "application/octet-stream";
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
