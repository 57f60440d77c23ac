package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the drug catalog server that app.medicine asks: api.drugdata.example (searches,
 * MedicineInfoActivity, MedicineSectionsActivity) and api.corvuskit.com (details,
 * MedicineInfoActivity2), both GET /medicines/sk. ?term=T answers a JSON array of the medicines
 * it holds whose name contains T (any case), ?ean=E those with that EAN code (each as PublicId,
 * Name, Supplement); ?id=N the whole record of medicine N, ?id=N&part=P its text part P as
 * {"Sections":[{"Title","Html"}]}; an unknown id or part is 404. It holds three made-up medicines;
 * a run can hold more with put().
 */
public final class DrugCatalogServer implements HttpHandler {
	public static final String[] HOSTS = {"api.drugdata.example", "api.corvuskit.com"};

	/** Medicines held: whole records in the server's form. */
	public static final List<JSONObject> medicines = new CopyOnWriteArrayList<>();

	static {
		put(101, "Ibuprofen Tablets", "400 mg, 30 tablets", "8580001000011", "Tablet", "400", "mg");
		put(102, "Ibuprofen Syrup", "100 mg/5 ml, 100 ml", "8580001000028", "Syrup", "100", "mg/5 ml");
		put(103, "Paracetamol", "500 mg, 20 tablets", "8580001000035", "Tablet", "500", "mg");
	}

	private DrugCatalogServer() {}

	/** Registers this stand-in with the stand-in servers under its hosts. */
	public static void register() {
		for (String host : HOSTS) StandIns.register(host, new DrugCatalogServer());
	}

	/** Holds a medicine with a patient leaflet. */
	public static void put(long id, String name, String supplement, String ean, String form, String strength, String unit) {
		try {
			medicines.add(new JSONObject().put("PublicId", id).put("Name", name).put("Supplement", supplement).put("Ean", ean)
					.put("FormName", form).put("Strength", strength).put("StrengthUnit", unit).put("DispensationRule", "Without prescription")
					.put("HasTextPil", true).put("Pil", "<p>" + name + ": read this leaflet before use.</p>"));
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
			}
		if (!exchange.getRequestURI().getPath().equals("/medicines/sk")) {
			StandIns.reply(exchange, 404, "text/plain", "not found");
			return;
		}
		try {
			if (query.containsKey("id")) {
				for (JSONObject medicine : medicines)
					if (String.valueOf(medicine.getLong("PublicId")).equals(query.get("id"))) {
						String part = query.get("part");
						if (part == null) { StandIns.reply(exchange, 200, "application/json", medicine.toString()); return; }
						String key = part.isEmpty() ? "" : part.substring(0, 1).toUpperCase(Locale.ROOT) + part.substring(1);
						if (medicine.has(key)) {
							JSONArray sections = new JSONArray().put(new JSONObject().put("Title", part).put("Html", medicine.getString(key)));
							StandIns.reply(exchange, 200, "application/json", new JSONObject().put("Sections", sections).toString());
							return;
						}
					}
				StandIns.reply(exchange, 404, "application/json", "{}");
				return;
			}
			String term = query.get("term"), ean = query.get("ean");
			JSONArray found = new JSONArray();
			for (JSONObject medicine : medicines)
				if ((term != null && !term.isEmpty() && medicine.getString("Name").toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT)))
						|| (ean != null && ean.equals(medicine.getString("Ean"))))
					found.put(new JSONObject().put("PublicId", medicine.getLong("PublicId")).put("Name", medicine.getString("Name"))
							.put("Supplement", medicine.getString("Supplement")));
			StandIns.reply(exchange, 200, "application/json", found.toString());
		} catch (org.json.JSONException e) {
			StandIns.reply(exchange, 500, "text/plain", e.toString());
		}
	}
}
