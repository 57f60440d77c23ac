package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the power distributor's outage service under api.service.example/zsd/ (app.outage;
 * the host is ProfileServer's, which hands /zsd/ paths here). It holds a few faults and planned
 * outages, each with its streets and house numbers, and the contractors by region, and serves:
 * GET /zsd/fails and /zsd/outages (JSON array of {outid, obec, sdate, stime, edate, etime, poznamka}),
 * the same with ?outid=.. (the streets of that one) and with ?outid=..&amp;street=.. (a one-element array:
 * its house numbers), GET /zsd/juicers/index.php (JSON object keyed by region) and with ?region=..
 * (the contractors working there).
 */
public final class OutageServer implements HttpHandler {
	/** One fault or planned outage and its streets (street -> house numbers). */
	public static final class Outage {
		final String id, city, start, end, note;
		final Map<String, String> streets = new LinkedHashMap<>();

		Outage(String id, String city, String start, String end, String note, String... streetHouses) {
			this.id = id; this.city = city; this.start = start; this.end = end; this.note = note;
			for (int i = 0; i + 1 < streetHouses.length; i += 2) streets.put(streetHouses[i], streetHouses[i + 1]);
		}
	}

	/** Faults and planned outages held (start and end are yyyyMMddHHmmss). */
	public static final List<Outage> fails = new ArrayList<>(), outages = new ArrayList<>();
	/** Contractors: name, seat, phone, e-mail, web, regions, activities. */
	public static final List<String[]> juicers = new ArrayList<>();

	static {
		fails.add(new Outage("F101", "Trnava", "20250310081500", "20250310140000", "Porucha na vedeni", "Hlavna", "1, 3, 5", "Kollarova", "12, 14"));
		fails.add(new Outage("F102", "Nitra", "20250310093000", "", "", "Stefanikova", "40"));
		outages.add(new Outage("P201", "Senec", "20250402070000", "20250402150000", "Plánovaná údržba", "Lichnerova", "2, 4, 6"));
		outages.add(new Outage("P202", "Trnava", "20250403080000", "20250403120000", "", "Hlavna", "7, 9"));
		juicers.add(new String[] {"Elektro Novak s.r.o.", "Trnava", "+421905111222", "novak@elektro.example", "elektro.example", "Trnava;Senec", "Elektroinstalacie"});
		juicers.add(new String[] {"Svetlo a spol.", "Nitra", "+421905333444", "", "", "Nitra", "Revizie"});
	}

	OutageServer() {}

	/** Registers the host api.service.example (ProfileServer, which passes /zsd/ paths on to this stand-in). */
	public static void register() {
		ProfileServer.register();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StandIns.query(exchange.getRequestURI().getRawQuery());
		List<Outage> list = path.equals("/zsd/fails") ? fails : path.equals("/zsd/outages") ? outages : null;
		StringBuilder out = new StringBuilder("[");
		if (list != null) {
			String id = query.get("outid");
			for (Outage o : list) {
				if (id == null) {
					if (out.length() > 1) out.append(',');
					out.append("{\"outid\":").append(LibraryServer.quote(o.id)).append(",\"obec\":").append(LibraryServer.quote(o.city))
							.append(",\"sdate\":\"").append(part(o.start, 0, 8)).append("\",\"stime\":\"").append(part(o.start, 8, 14))
							.append("\",\"edate\":\"").append(part(o.end, 0, 8)).append("\",\"etime\":\"").append(part(o.end, 8, 14))
							.append("\",\"poznamka\":").append(LibraryServer.quote(o.note)).append('}');
				} else if (o.id.equals(id)) {
					String street = query.get("street");
					if (street != null) {
						if (o.streets.containsKey(street)) out.append(LibraryServer.quote(o.streets.get(street)));
					} else {
						for (String s : o.streets.keySet()) out.append(out.length() > 1 ? "," : "").append(LibraryServer.quote(s));
					}
				}
			}
		} else if (path.equals("/zsd/juicers/index.php")) {
			String region = query.get("region");
			if (region == null) {
				Map<String, Integer> regions = new LinkedHashMap<>();
				for (String[] j : juicers) for (String r : j[5].split(";")) regions.merge(r, 1, Integer::sum);
				out = new StringBuilder("{");
				for (Map.Entry<String, Integer> r : regions.entrySet())
					out.append(out.length() > 1 ? "," : "").append(LibraryServer.quote(r.getKey())).append(':').append(r.getValue());
				StandIns.reply(exchange, 200, "application/json", out.append('}').toString());
				return;
			}
			String[] keys = {"obchodne_meno", "sidlo", "mobilny_telefon", "email_spolocnosti", "webova_stranka", "oblast_posobenia", "vykonavane_cinnosti"};
			for (String[] j : juicers) {
				if (!(";" + j[5] + ";").contains(";" + region + ";")) continue;
				out.append(out.length() > 1 ? ",{" : "{");
				for (int k = 0; k < keys.length; k++) out.append(k > 0 ? "," : "").append('"').append(keys[k]).append("\":").append(LibraryServer.quote(j[k]));
				out.append('}');
			}
		} else {
			StandIns.reply(exchange, 404, "text/plain", "not found");
			return;
		}
		StandIns.reply(exchange, 200, "application/json", out.append(']').toString());
	}

	private static String part(String time, int from, int to) {
		return time.length() >= to ? time.substring(from, to) : "";
	}
}
