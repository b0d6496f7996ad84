// Stand-in for the channel's web API and the YouTube Data API, serving stubs/data; used by the tests and the README's start command.
package com.cyrezo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	private final String dataDir;
	private String base;

	private StandInServer(String dataDir) {
		this.dataDir = dataDir;
	}

	public static HttpServer start(int port, String dataDir) throws IOException {
		final StandInServer s = new StandInServer(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", ex -> {
			try {
				s.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", new byte[0]);
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String dataDir = args.length > 1 ? args[1] : "stubs/data";
		HttpServer server = start(port, dataDir);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());

		if (path.startsWith("/images/") || path.startsWith("/vi/")) {
			byte[] png = Files.readAllBytes(new File(dataDir, "placeholder.png").toPath());
			send(ex, 200, "image/png", png);
		} else if (path.startsWith("/web/") && new File(dataDir, path.substring(5)).isFile()) {
			send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(dataDir, path.substring(5)).toPath()));
		} else if (path.equals("/api/banner")) {
			json(ex, array(lines("banners.jsonl")));
		} else if (path.equals("/api/news")) {
			List<String> rows = lines("news.jsonl");
			String keyword = q.get("keyword");
			if (keyword != null && keyword.length() > 0) {
				String k = keyword.toLowerCase(Locale.ROOT);
				List<String> found = new ArrayList<String>();
				for (String line : rows) {
					String title = field(line, "title");
					if (title != null && title.toLowerCase(Locale.ROOT).contains(k)) {
						found.add(line);
					}
				}
				rows = found;
			}
			json(ex, array(page(rows, q)));
		} else if (path.equals("/api/news/detail")) {
			String line = find(lines("news.jsonl"), "id", q.get("id"));
			if (line == null) {
				notFound(ex);
			} else {
				json(ex, line);
			}
		} else if (path.equals("/api/schedule")) {
			json(ex, array(lines("schedule.jsonl")));
		} else if (path.equals("/api/teaser")) {
			json(ex, array(page(lines("teasers.jsonl"), q)));
		} else if (path.equals("/youtube/v3/playlists")) {
			// Only an exact channelId is matched and parameters such as key and part are ignored;
			// without channelId this gives an empty list, where YouTube's API answers with an
			// error.
			json(ex, youtubePage(filter(lines("yt_playlists.jsonl"), "channelId", q.get("channelId")), q));
		} else if (path.equals("/youtube/v3/playlistItems")) {
			json(ex, youtubePage(filter(lines("yt_playlist_items.jsonl"), "playlistId", q.get("playlistId")), q));
		} else if (path.equals("/youtube/v3/videos")) {
			// One exact id is looked up; YouTube's videos endpoint takes a comma-separated list of
			// ids, which matches nothing here.
			String line = find(lines("yt_videos.jsonl"), "id", q.get("id"));
			json(ex, "{\"items\":[" + (line == null ? "" : line) + "]}");
		} else {
			notFound(ex);
		}
	}

	// 1-based page of "size" rows; past the last page an empty list
	private static List<String> page(List<String> rows, Map<String, String> q) {
		int page = toInt(q.get("page"), 1);
		int size = toInt(q.get("size"), 20);
		int from = Math.max(0, (page - 1) * size);
		if (from >= rows.size() || size <= 0) {
			return new ArrayList<String>();
		}
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	// the page token is "p" followed by the offset of the next row
	private static String youtubePage(List<String> rows, Map<String, String> q) {
		// maxResults is not capped; YouTube's API accepts at most 50.
		int max = toInt(q.get("maxResults"), 5);
		int from = 0;
		String token = q.get("pageToken");
		// YouTube's page tokens are opaque; here a token that doesn't start with "p" starts again
		// from the first row instead of being rejected.
		if (token != null && token.startsWith("p")) {
			from = toInt(token.substring(1), 0);
		}
		int to = Math.min(rows.size(), from + max);
		List<String> items = from < rows.size() ? rows.subList(from, to) : new ArrayList<String>();
		StringBuilder sb = new StringBuilder("{");
		if (to < rows.size()) {
			sb.append("\"nextPageToken\":\"p").append(to).append("\",");
		}
		sb.append("\"items\":").append(array(items)).append("}");
		return sb.toString();
	}

	private List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0) {
				out.add(line.trim());
			}
		}
		return out;
	}

	private static List<String> filter(List<String> rows, String name, String value) {
		List<String> out = new ArrayList<String>();
		for (String line : rows) {
			if (value != null && value.equals(field(line, name))) {
				out.add(line);
			}
		}
		return out;
	}

	private static String find(List<String> rows, String name, String value) {
		List<String> found = filter(rows, name, value);
		return found.isEmpty() ? null : found.get(0);
	}

	// first string field of that name in the line (data files put top-level fields first)
	private static String field(String line, String name) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(line);
		return m.find() ? m.group(1) : null;
	}

	private static String array(List<String> rows) {
		return "[" + String.join(",", rows) + "]";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static int toInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "application/json; charset=utf-8", new byte[0]);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}
}
