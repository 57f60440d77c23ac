package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the licence servers the program asks: licenses.vendor.example (app.core.SmsLicenseScreen:
 * GET /api/?sender gives the number that licence SMS come from, GET /api/?data=CHALLENGE&amp;hardware=..&amp;info=..
 * [&amp;verify=CODE] answers {"status": .., "data": ..}) and licenses.example (BanknoteFragment's
 * GET /selrarexLog?lic=..&amp;uid=.. registration report). It holds no licences and issues none: every
 * licence request is refused with status ERROR naming the hardware id it was asked for, and every
 * report is refused with 403.
 */
public final class LicenseServer implements HttpHandler {
	public static final String HOST = "licenses.vendor.example";
	public static final String LOG_HOST = "licenses.example";
	/** The number licence SMS would come from (a reserved placeholder, never called). */
	public static final String SENDER = "+421000000000";
	/** Requests answered so far. */
	public static final AtomicInteger requests = new AtomicInteger();

	private LicenseServer() {}

	/** Registers this stand-in with the stand-in servers under both licence hosts. */
	public static void register() {
		StandIns.register(HOST, new LicenseServer());
		StandIns.register(LOG_HOST, new LicenseServer());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8.name()),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
			}
		if (LOG_HOST.equalsIgnoreCase(host)) {
			StandIns.reply(exchange, 403, "text/plain", "registration of " + query.getOrDefault("uid", "?") + " refused");
		} else if (!exchange.getRequestURI().getPath().startsWith("/api")) {
			StandIns.reply(exchange, 404, "text/plain", "not found");
		} else if (query.containsKey("sender")) {
			StandIns.reply(exchange, 200, "text/plain", SENDER);
		} else if (!query.containsKey("data") || query.get("data").isEmpty()) {
			StandIns.reply(exchange, 200, "application/json", "{\"status\":\"ERROR\",\"data\":\"No license request\"}");
		} else {
			String hardware = query.getOrDefault("hardware", "");
			StandIns.reply(exchange, 200, "application/json", "{\"status\":\"ERROR\",\"data\":\"No license for device "
					+ hardware.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		}
	}
}
