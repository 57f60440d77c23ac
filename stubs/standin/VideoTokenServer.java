package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video-call token server api.videocalls.example that app.call.VideoCallActivity
 * asks before it joins a room (the hosts file points it here): GET /twilio/generateToken?identity=ID
 * answers a new access token for that identity (for the Twilio stand-in in stubs/com/twilio/video,
 * which checks none), and 400 without an identity. It holds the tokens it issued (token -> identity).
 */
public final class VideoTokenServer implements HttpHandler {
	public static final String HOST = "api.videocalls.example";
	/** Tokens issued: token -> identity. */
	public static final Map<String, String> issued = new ConcurrentHashMap<>();

	private VideoTokenServer() {}

	/** Registers this stand-in with the stand-in servers. */
	public static void register() {
		StandIns.register(HOST, new VideoTokenServer());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String identity = StandIns.query(exchange.getRequestURI().getRawQuery()).get("identity");
		if (!exchange.getRequestURI().getPath().equals("/twilio/generateToken")) {
			StandIns.reply(exchange, 404, "text/plain", "not found");
		} else if (identity == null || identity.isEmpty()) {
			StandIns.reply(exchange, 400, "text/plain", "no identity");
		} else {
			String token = "standin." + identity + "." + ProfileServer.newSecret();
			issued.put(token, identity);
			StandIns.reply(exchange, 200, "text/plain", token);
		}
	}
}
