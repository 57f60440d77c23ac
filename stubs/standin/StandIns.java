package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers that the program calls (licence, update, weather, radio
 * directory, ...): one HTTP (port 80) and HTTPS (port 443) server on this machine that hands
 * each request to the stand-in registered for its Host. The JVM reaches it through the hosts
 * file stubs/standin/hosts (-Djdk.net.hosts.file) and trusts its certificate through
 * -Djavax.net.ssl.trustStore; the pom sets both for the tests and the start command.
 */
public final class StandIns {
	private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	private StandIns() {}

	/** Serves requests for host with handler from now on. */
	public static void register(String host, HttpHandler handler) {
		hosts.put(host.toLowerCase(), handler);
	}

	/** Starts both servers once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) return;
		InetAddress local = InetAddress.getByName("localhost"); // the hosts file's loopback address
		http = HttpServer.create(new InetSocketAddress(local, 80), 0);
		http.createContext("/", StandIns::dispatch);
		http.start();
		String store = System.getProperty("standin.keystore");
		if (store != null) {
			char[] pass = "standin".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) { ks.load(in, pass); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StandIns::dispatch);
			https.start();
		}
	}

	/** Stops both servers. */
	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		http = null;
		https = null;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		HttpHandler handler = hosts.get(host);
		if (handler != null) handler.handle(exchange);
		else reply(exchange, 404, "text/plain", "no stand-in for " + host);
	}

	/** Sends a whole response. */
	public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
	}

	/** Query parameters; a name given more than once keeps its last value. */
	public static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new java.util.HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			q.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/** The request body as text. */
	public static String body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}
}
