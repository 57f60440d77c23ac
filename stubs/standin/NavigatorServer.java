package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the navigator's paid map proxies: api.navigator.example (NavigatorActivity's nearby
 * places, GET /gps/googlePlaces?license=..|imei=..&amp;location=lat,lon&amp;rankby=..&amp;type=..) and
 * api.navkit.example (RouteFinderFragment's walking route, GET /gps/googleDirections?license=..|imei=..
 * &amp;origin=..&amp;destination=..). The server decides from the licence key or IMEI whether the caller
 * has credit; this stand-in holds no credit for anyone, so every request that names a caller is
 * refused with the plain body "DENIED" (the app's "not enough credit" path), and one that names
 * none gets 400. The callers it refused are kept in asked.
 */
public final class NavigatorServer implements HttpHandler {
	public static final String PLACES_HOST = "api.navigator.example";
	public static final String ROUTE_HOST = "api.navkit.example";
	/** Path and caller (licence key or IMEI) of each refused request. */
	public static final List<String> asked = new CopyOnWriteArrayList<>();

	private NavigatorServer() {}

	/** Registers this stand-in with the stand-in servers under both hosts. */
	public static void register() {
		StandIns.register(PLACES_HOST, new NavigatorServer());
		StandIns.register(ROUTE_HOST, new NavigatorServer());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.equals("/gps/googlePlaces") && !path.equals("/gps/googleDirections")) {
			StandIns.reply(exchange, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> query = StandIns.query(exchange.getRequestURI().getRawQuery());
		String caller = query.containsKey("license") ? query.get("license") : query.get("imei");
		if (caller == null || caller.isEmpty()) {
			StandIns.reply(exchange, 400, "text/plain", "no licence or imei");
			return;
		}
		asked.add(path + " " + caller);
		StandIns.reply(exchange, 200, "text/plain", "DENIED");
	}
}
