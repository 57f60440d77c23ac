package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the radio-browser.info station directory that app.radio asks
 * (https://de1.api.radio-browser.info). It holds a few made-up stations and serves, as JSON:
 * /json/stats ({"status":"OK",...}); /json/stations/bycountrycodeexact/CC,
 * /json/stations/bylanguage/NAME (part of the language list), /json/stations/bytagexact/TAG,
 * /json/stations/byname/PART (part of the name, without case) and /json/stations/byuuid?uuids=A,B
 * (arrays of station objects; order=clickcount or name and reverse=true sort them);
 * /json/countrycodes and /json/tags (name and stationcount of each); /json/url/UUID (counts a
 * click on the station and answers its stream address).
 */
public final class RadioServer implements HttpHandler {
	public static final String HOST = "de1.api.radio-browser.info";

	/** One held station. */
	public static final class Station {
		final String uuid, name, countryCode, language, tags, codec, bitrate;
		volatile int clicks;

		Station(String uuid, String name, String countryCode, String language, String tags, String codec, String bitrate, int clicks) {
			this.uuid = uuid; this.name = name; this.countryCode = countryCode; this.language = language;
			this.tags = tags; this.codec = codec; this.bitrate = bitrate; this.clicks = clicks;
		}

		public String stream() {
			return "http://streams.radio.example/" + name.toLowerCase().replaceAll("[^a-z0-9]+", "-") + ".mp3";
		}

		public int clicks() {
			return clicks;
		}
	}

	/** Stations held; a run can add more with put(). */
	public static final List<Station> stations = new CopyOnWriteArrayList<>();

	static {
		put(new Station("a1f0c2d4-0001", "Radio Danube", "SK", "slovak", "news,pop", "MP3", "128", 950));
		put(new Station("a1f0c2d4-0002", "Tatra Folk", "SK", "slovak", "folk", "MP3", "96", 410));
		put(new Station("a1f0c2d4-0003", "Harbor Jazz", "US", "english", "jazz", "MP3", "192", 720));
		put(new Station("a1f0c2d4-0004", "Prairie News", "US", "english", "news,talk", "AAC", "64", 1300));
		put(new Station("a1f0c2d4-0005", "Rhein Klassik", "DE", "german", "classical", "MP3", "128", 300));
	}

	private RadioServer() {}

	/** Registers this stand-in with the stand-in servers under its host. */
	public static void register() {
		StandIns.register(HOST, new RadioServer());
	}

	public static void put(Station station) {
		stations.add(station);
	}

	public static Station find(String uuid) {
		for (Station s : stations) if (s.uuid.equals(uuid)) return s;
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "").split("/");
		for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], "UTF-8");
		Map<String, String> q = StandIns.query(exchange.getRequestURI().getRawQuery());
		if (path.length < 2 || !path[0].equals("json")) {
			StandIns.reply(exchange, 404, "application/json", "[]");
		} else if (path[1].equals("stats")) {
			StandIns.reply(exchange, 200, "application/json", "{\"status\":\"OK\",\"software_version\":\"standin\",\"stations\":" + stations.size() + "}");
		} else if (path[1].equals("stations") && path.length >= 3) {
			String by = path[2], arg = path.length > 3 ? path[3] : "";
			List<Station> found = new ArrayList<>();
			for (Station s : stations) {
				boolean match;
				switch (by) {
					case "bycountrycodeexact": match = s.countryCode.equalsIgnoreCase(arg); break;
					case "bylanguage": match = s.language.toLowerCase().contains(arg.toLowerCase()); break;
					case "bytagexact": match = ("," + s.tags + ",").toLowerCase().contains("," + arg.toLowerCase() + ","); break;
					case "byname": match = s.name.toLowerCase().contains(arg.toLowerCase()); break;
					case "byuuid": match = ("," + q.getOrDefault("uuids", "") + ",").contains("," + s.uuid + ","); break;
					default: match = false;
				}
				if (match) found.add(s);
			}
			if ("clickcount".equals(q.get("order"))) found.sort((a, b) -> Integer.compare(a.clicks, b.clicks));
			else found.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
			if ("true".equals(q.get("reverse"))) java.util.Collections.reverse(found);
			StringBuilder json = new StringBuilder("[");
			for (Station s : found) {
				if (json.length() > 1) json.append(',');
				json.append(station(s));
			}
			StandIns.reply(exchange, 200, "application/json", json.append(']').toString());
		} else if (path[1].equals("countrycodes") || path[1].equals("tags")) {
			Map<String, Integer> counts = new TreeMap<>();
			for (Station s : stations) {
				if (path[1].equals("tags")) for (String tag : s.tags.split(",")) counts.merge(tag, 1, Integer::sum);
				else counts.merge(s.countryCode, 1, Integer::sum);
			}
			StringBuilder json = new StringBuilder("[");
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				if (json.length() > 1) json.append(',');
				json.append("{\"name\":").append(LibraryServer.quote(e.getKey())).append(",\"stationcount\":").append(e.getValue()).append('}');
			}
			StandIns.reply(exchange, 200, "application/json", json.append(']').toString());
		} else if (path[1].equals("url") && path.length >= 3 && find(path[2]) != null) {
			Station s = find(path[2]);
			s.clicks++;
			StandIns.reply(exchange, 200, "application/json", "{\"ok\":true,\"message\":\"retrieved station url\",\"stationuuid\":\"" + s.uuid
					+ "\",\"name\":" + LibraryServer.quote(s.name) + ",\"url\":" + LibraryServer.quote(s.stream()) + "}");
		} else {
			StandIns.reply(exchange, 404, "application/json", "{\"ok\":false}");
		}
	}

	private static String station(Station s) {
		return "{\"changeuuid\":\"c-" + s.uuid + "\",\"stationuuid\":\"" + s.uuid + "\",\"name\":" + LibraryServer.quote(s.name)
				+ ",\"url\":" + LibraryServer.quote(s.stream()) + ",\"url_resolved\":" + LibraryServer.quote(s.stream())
				+ ",\"homepage\":\"http://radio.example/" + s.uuid + "\",\"tags\":" + LibraryServer.quote(s.tags)
				+ ",\"country\":" + LibraryServer.quote(new Locale("", s.countryCode).getDisplayCountry(Locale.ENGLISH))
				+ ",\"countrycode\":\"" + s.countryCode + "\",\"language\":" + LibraryServer.quote(s.language)
				+ ",\"codec\":\"" + s.codec + "\",\"bitrate\":" + s.bitrate + ",\"clickcount\":" + s.clicks + ",\"lastcheckok\":1}";
	}
}
