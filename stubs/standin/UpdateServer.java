package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Stand-in for the program's update server (updates.example, app.settings.UpdateActivity and
 * DownloadActivity): GET /app/verinfo?androidapi=N answers {"stableVersion", "stableUrl",
 * "testingVersion", "testingUrl"} for the newest stable and testing versions it holds that run on
 * API level N; GET /app/NAMEcorvus.apk and /app/testing/NAMEcorvus.apk send that version's file.
 * It holds the versions put() into it (none at first); their files are whatever bytes were given.
 * Also the voice-command update (api.updater.example, app.speech.VoiceCommands.downloadCommands):
 * GET /updater/voiceCommands?language=L&version=V answers the command set held for L, "latest" when
 * V is already its "v", "none" when it holds none for L.
 */
public final class UpdateServer implements HttpHandler {
	public static final String HOST = "updates.example";
	public static final String VOICE_HOST = "api.updater.example";

	/** One version held: its name, lowest API level, channel and file. */
	public static final class Version {
		final String name;
		final int minApi;
		final boolean testing;
		final byte[] file;

		Version(String name, int minApi, boolean testing, byte[] file) {
			this.name = name;
			this.minApi = minApi;
			this.testing = testing;
			this.file = file;
		}
	}

	/** Versions held, by name (sorted, so the last that fits is the newest). */
	public static final Map<String, Version> versions = new ConcurrentSkipListMap<>(UpdateServer::compareVersions);

	/** Voice command sets held, by language: the JSON the program stores (with "v" and "categories"). */
	public static final Map<String, String> voiceCommands = new ConcurrentSkipListMap<>();

	private UpdateServer() {}

	/** Registers this stand-in with the stand-in servers under its host. */
	public static void register() {
		StandIns.register(HOST, new UpdateServer());
		StandIns.register(VOICE_HOST, new UpdateServer());
	}

	/** Holds a version (e.g. "1.1") for API level minApi and up, on the stable or testing channel. */
	public static void put(String name, int minApi, boolean testing, byte[] file) {
		versions.put(name, new Version(name, minApi, testing, file));
	}

	/** Compares dotted version names part by part as numbers: 1.10 is newer than 1.9. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/updater/voiceCommands")) {
			Map<String, String> query = StandIns.query(exchange.getRequestURI().getRawQuery());
			String version = query.getOrDefault("version", "");
			String commands = voiceCommands.get(query.getOrDefault("language", ""));
			java.util.regex.Matcher held = java.util.regex.Pattern.compile("\"v\"\\s*:\\s*(\\d+)").matcher(commands == null ? "" : commands);
			String reply = commands == null ? "none" : held.find() && version.equals(held.group(1)) ? "latest" : commands;
			StandIns.reply(exchange, 200, "application/json", reply);
			return;
		}
		if (path.equals("/app/verinfo")) {
			int api = 0;
			try { api = Integer.parseInt(StandIns.query(exchange.getRequestURI().getRawQuery()).get("androidapi")); } catch (NumberFormatException e) { }
			Version stable = null, testing = null;
			for (Version v : versions.values())
				if (v.minApi <= api) {
					if (v.testing) testing = v;
					else stable = v;
				}
			if (testing == null) testing = stable;
			StringBuilder json = new StringBuilder("{");
			if (stable != null) json.append("\"stableVersion\":\"").append(stable.name).append("\",\"stableUrl\":\"http://" + HOST + "/app/").append(stable.name).append("corvus.apk\"");
			if (testing != null) json.append(stable != null ? "," : "").append("\"testingVersion\":\"").append(testing.name).append("\",\"testingUrl\":\"http://" + HOST + "/app/testing/").append(testing.name).append("corvus.apk\"");
			StandIns.reply(exchange, 200, "application/json", json.append("}").toString());
			return;
		}
		String file = path.replaceFirst("^/app/(testing/)?", "");
		Version v = file.endsWith("corvus.apk") && !file.equals(path) ? versions.get(file.substring(0, file.length() - "corvus.apk".length())) : null;
		if (v == null) {
			StandIns.reply(exchange, 404, "text/plain", "no such file");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, v.file.length);
		try (OutputStream out = exchange.getResponseBody()) { out.write(v.file); }
	}
}
