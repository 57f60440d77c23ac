package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the RSS and podcast feed sites that the user subscribes to in app.feed (host
 * feeds.example) and for the iTunes podcast search that PodcastSearchFragment asks
 * (itunes.apple.com). It holds a few made-up feeds and serves:
 * GET http://feeds.example/PATH (the feed held under PATH as RSS 2.0, built from its items, newest
 * first; 404 for any other path) and
 * GET https://itunes.apple.com/search?media=podcast&term=WORDS&limit=N (a JSON object with
 * resultCount and results: trackName, artistName, feedUrl, genres of every held feed that has an
 * audio attachment and whose title or author holds all the words).
 */
public final class FeedServer implements HttpHandler {
	public static final String FEEDS_HOST = "feeds.example", SEARCH_HOST = "itunes.apple.com";

	/** One message of a feed. */
	public static final class Item {
		final String guid, title, link, description, audio;
		final Date date;

		Item(String guid, String title, String link, String description, String audio, Date date) {
			this.guid = guid; this.title = title; this.link = link; this.description = description;
			this.audio = audio; this.date = date;
		}
	}

	/** One feed: its channel fields and its items, newest first. */
	public static final class Feed {
		final String path, title, description, author, genre;
		final List<Item> items = new CopyOnWriteArrayList<>();

		Feed(String path, String title, String description, String author, String genre) {
			this.path = path; this.title = title; this.description = description; this.author = author; this.genre = genre;
		}
	}

	/** Feeds held, by path; a run can add more with feed() and addItem(). */
	public static final Map<String, Feed> feeds = new ConcurrentHashMap<>();
	private static long clock = 1700000000000L;

	static {
		feed("/news.xml", "Town News", "News from the town hall.", "Town Hall", "News");
		addItem("/news.xml", "New bus line", "<p>A bus line to the hospital starts on Monday.</p>", null);
		addItem("/news.xml", "Library opens late", "The library is open until eight on Thursdays.", null);
		feed("/garden.xml", "Garden Talk", "A weekly podcast about gardens.", "Eva Green", "Home and Garden");
		addItem("/garden.xml", "Planting tomatoes", "When and how to plant tomatoes.", "http://" + FEEDS_HOST + "/audio/tomatoes.mp3");
	}

	private FeedServer() {}

	/** Registers this stand-in with the stand-in servers under its hosts. */
	public static void register() {
		StandIns.register(FEEDS_HOST, new FeedServer());
		StandIns.register(SEARCH_HOST, new FeedServer());
	}

	/** Holds a feed under path (starting with /); its address is http://feeds.example + path. */
	public static Feed feed(String path, String title, String description, String author, String genre) {
		Feed feed = new Feed(path, title, description, author, genre);
		feeds.put(path, feed);
		return feed;
	}

	/** Publishes a new item at the top of the feed under path; audio is its attachment or null. */
	public static synchronized void addItem(String path, String title, String description, String audio) {
		Feed feed = feeds.get(path);
		clock += 3600000L;
		String guid = "http://" + FEEDS_HOST + path + "#" + (feed.items.size() + 1);
		feed.items.add(0, new Item(guid, title, guid, description, audio, new Date(clock)));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getPath();
		if (host.equals(SEARCH_HOST)) {
			if (path.equals("/search")) search(exchange, StandIns.query(exchange.getRequestURI().getRawQuery()));
			else StandIns.reply(exchange, 404, "application/json", "{}");
			return;
		}
		Feed feed = feeds.get(path);
		if (feed == null) {
			StandIns.reply(exchange, 404, "text/plain", "");
			return;
		}
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
		rss.append("<title>").append(xml(feed.title)).append("</title><link>http://").append(FEEDS_HOST).append("/</link><description>")
				.append(xml(feed.description)).append("</description>");
		rss.append("<image><title>").append(xml(feed.title)).append(" logo</title><url>http://").append(FEEDS_HOST)
				.append("/logo.png</url><link>http://").append(FEEDS_HOST).append("/</link></image>");
		for (Item item : feed.items) {
			rss.append("<item><title>").append(xml(item.title)).append("</title><link>").append(xml(item.link))
					.append("</link><description>").append(xml(item.description)).append("</description><pubDate>")
					.append(rfc822.format(item.date)).append("</pubDate><guid>").append(xml(item.guid)).append("</guid>");
			if (item.audio != null) rss.append("<enclosure url=\"").append(xml(item.audio)).append("\" length=\"1000\" type=\"audio/mpeg\"/>");
			rss.append("</item>");
		}
		StandIns.reply(exchange, 200, "application/rss+xml", rss.append("</channel></rss>").toString());
	}

	private static void search(HttpExchange exchange, Map<String, String> q) throws IOException {
		String term = q.getOrDefault("term", "").toLowerCase().trim();
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 50;
		List<Feed> found = new ArrayList<>();
		for (Feed feed : feeds.values()) {
			boolean podcast = false;
			for (Item item : feed.items) podcast |= item.audio != null;
			if (!podcast || term.isEmpty() || found.size() >= limit) continue;
			boolean all = true;
			for (String word : term.split("\\s+")) all &= (feed.title + " " + feed.author).toLowerCase().contains(word);
			if (all) found.add(feed);
		}
		StringBuilder json = new StringBuilder("{\"resultCount\":").append(found.size()).append(",\"results\":[");
		for (int i = 0; i < found.size(); i++) {
			Feed feed = found.get(i);
			if (i > 0) json.append(',');
			json.append("{\"kind\":\"podcast\",\"trackName\":").append(LibraryServer.quote(feed.title))
					.append(",\"artistName\":").append(LibraryServer.quote(feed.author))
					.append(",\"feedUrl\":").append(LibraryServer.quote("http://" + FEEDS_HOST + feed.path))
					.append(",\"genres\":[").append(LibraryServer.quote(feed.genre)).append(",\"Podcasts\"]}");
		}
		StandIns.reply(exchange, 200, "text/javascript", json.append("]}").toString());
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
