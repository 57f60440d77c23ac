package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Stand-in for the MyCorvus profile server api.service.example that app.profile asks (the hosts file
 * points it here). It holds the registered profiles (e-mail address -> the 20-character password the
 * app keeps in profile field "4") and the addresses waiting for their verification mail, and serves:
 * GET /profile/verifyMail?address=..&amp;language=.. (RegistrationActivity: "WRONGMAIL" for an address
 * that is not an e-mail address, else a new 20-character verification token; the mail itself is not
 * sent, confirm(token) is the user following its link: the server then publishes the new password,
 * retained, on the MQTT topic "assist/<token>/id" that the app waits on, at the broker given in
 * ProfileServer.broker, the address the app has in its setting "mqttserver"), and POST /profile/permissions/ with the form
 * fields id, password, friend, request (action "pr"/"pg" + the sender's JSON card) and grant
 * (ProfileManager.sendPermissionRequest: "OK" when the request is passed on to the friend's inbox
 * here, "UNKNOWN" when the friend has no profile, "DENIED" when id and password do not match).
 */
public final class ProfileServer implements HttpHandler {
	public static final String HOST = "api.service.example";

	/** One permission request passed on: who sent it, what it asks, whether it grants. */
	public static final class Request {
		public final String from, request;
		public final boolean grant;

		Request(String from, String request, boolean grant) {
			this.from = from; this.request = request; this.grant = grant;
		}
	}

	/** Registered profiles: e-mail address -> password. */
	public static final Map<String, String> profiles = new ConcurrentHashMap<>();
	/** Verification tokens sent by mail and not yet confirmed: token -> e-mail address. */
	public static final Map<String, String> pending = new ConcurrentHashMap<>();
	/** Requests passed on, per receiving e-mail address. */
	public static final Map<String, List<Request>> inbox = new ConcurrentHashMap<>();

	/** The MQTT broker the server publishes on, e.g. "tcp://mqtt.example:1883" (given by the test); null: none. */
	public static volatile String broker;

	private static final SecureRandom random = new SecureRandom();

	private ProfileServer() {}

	/** Registers this stand-in with the stand-in servers. */
	public static void register() {
		StandIns.register(HOST, new ProfileServer());
	}

	/**
	 * The user follows the verification link: the address gets its profile and its password is
	 * published on "assist/<token>/id"; returns the password (null for an unknown token).
	 */
	public static String confirm(String token) throws MqttException {
		String address = pending.remove(token);
		if (address == null) return null;
		String password = newSecret();
		profiles.put(address, password);
		if (broker != null) {
			MqttClient client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
			client.connect();
			client.publish("assist/" + token + "/id", password.getBytes(), 1, true);
			client.disconnect();
			client.close();
		}
		return password;
	}

	/** Requests that address has received. */
	public static List<Request> received(String address) {
		return inbox.computeIfAbsent(address, a -> new CopyOnWriteArrayList<>());
	}

	/** Forgets everything held. */
	public static void clear() {
		profiles.clear();
		pending.clear();
		inbox.clear();
		broker = null;
	}

	static String newSecret() {
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder s = new StringBuilder(20);
		for (int i = 0; i < 20; i++) s.append(letters.charAt(random.nextInt(letters.length())));
		return s.toString();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/zsd/")) new OutageServer().handle(exchange);  // the outage service under the same host
		else if (path.equals("/profile/verifyMail") && exchange.getRequestMethod().equals("GET")) {
			String address = StandIns.query(exchange.getRequestURI().getRawQuery()).getOrDefault("address", "").toLowerCase();
			if (!address.matches("[^@\\s]+@[^@\\s]+\\.[a-z]{2,}")) {
				StandIns.reply(exchange, 200, "text/plain", "WRONGMAIL");
				return;
			}
			String token = newSecret();
			pending.put(token, address);
			StandIns.reply(exchange, 200, "text/plain", token);
		} else if (path.equals("/profile/permissions/") && exchange.getRequestMethod().equals("POST")) {
			Map<String, String> form = StandIns.query(StandIns.body(exchange));
			String id = form.getOrDefault("id", ""), friend = form.getOrDefault("friend", "");
			if (!form.getOrDefault("password", "").equals(profiles.get(id))) {
				StandIns.reply(exchange, 200, "text/plain", "DENIED");
			} else if (!profiles.containsKey(friend)) {
				StandIns.reply(exchange, 200, "text/plain", "UNKNOWN");
			} else {
				received(friend).add(new Request(id, form.getOrDefault("request", ""), "true".equals(form.get("grant"))));
				StandIns.reply(exchange, 200, "text/plain", "OK");
			}
		} else {
			StandIns.reply(exchange, 404, "text/plain", "not found");
		}
	}
}
