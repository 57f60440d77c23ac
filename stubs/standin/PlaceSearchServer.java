package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the meteoblue place search that app.weather.WeatherLocationsActivity asks
 * (https://www.meteoblue.com/LANG/server/search/query3?query=TEXT&itemsPerPage=N). It answers
 * {"query","itemsPerPage","results":[{name, admin1, country, iso2, lat, lon}]} with the places it
 * holds whose name contains TEXT (any case, accents ignored), at most N of them; an empty TEXT finds
 * nothing, another path is 404. It holds a few places; a run can hold more with put().
 */
public final class PlaceSearchServer implements HttpHandler {
	public static final String HOST = "www.meteoblue.com";

	/** Places held, in the server's form. */
	public static final List<JSONObject> places = new CopyOnWriteArrayList<>();

	static {
		put("Bratislava", "Bratislava Region", "Slovakia", "SK", 48.1482, 17.1067);
		put("Nové Zámky", "Nitra Region", "Slovakia", "SK", 47.9857, 18.1619);
		put("Nová Baňa", "Banská Bystrica Region", "Slovakia", "SK", 48.4248, 18.6400);
		put("Vienna", "Vienna", "Austria", "AT", 48.2085, 16.3721);
	}

	private PlaceSearchServer() {}

	/** Registers this stand-in with the stand-in servers under its host. */
	public static void register() {
		StandIns.register(HOST, new PlaceSearchServer());
	}

	/** Holds a place. */
	public static void put(String name, String admin1, String country, String iso2, double lat, double lon) {
		try {
			places.add(new JSONObject().put("name", name).put("admin1", admin1).put("country", country).put("iso2", iso2).put("lat", lat).put("lon", lon));
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String fold(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().matches("/[a-z]{2,3}/server/search/query3")) {
			StandIns.reply(exchange, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> q = StandIns.query(exchange.getRequestURI().getRawQuery());
		String text = fold(q.getOrDefault("query", "").trim());
		int limit;
		try { limit = Integer.parseInt(q.getOrDefault("itemsPerPage", "10")); } catch (NumberFormatException e) { limit = 10; }
		try {
			JSONArray results = new JSONArray();
			for (JSONObject place : places)
				if (!text.isEmpty() && results.length() < limit && fold(place.getString("name")).contains(text)) results.put(new JSONObject(place.toString()));
			StandIns.reply(exchange, 200, "application/json",
					new JSONObject().put("query", q.getOrDefault("query", "")).put("itemsPerPage", limit).put("results", results).toString());
		} catch (org.json.JSONException e) {
			StandIns.reply(exchange, 500, "text/plain", e.toString());
		}
	}
}
