package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the library book catalogue that app.library asks (hosts api.bookcatalog.example
 * for BookListActivity, api.bookservice.example for GenreList/AuthorList, api.catalog.example for
 * the magazine screens; the hosts file points them here). It holds a few made-up books and serves:
 * GET /bookcatalogs/books?libraries=2,6&author=&genre=&title=&description=&fulltext=&limit=&offset=
 * (a JSON array of book objects; author/genre/title/description are SQL LIKE patterns with %,
 * fulltext matches any word in title, author, genre or description; the last offset given counts),
 * GET /bookcatalogs/genres?libraries=N and /bookcatalogs/authors?libraries=N (a JSON object
 * name -> number of books), and GET /files/NAME (the text of a downloadable book file).
 */
public final class LibraryServer implements HttpHandler {
	public static final String[] HOSTS = {"api.bookcatalog.example", "api.bookservice.example", "api.catalog.example"};

	/** One held book: the fields the catalogue gives for it. */
	public static final class Book {
		final String id, library, title, author, genre, description, year, file;

		Book(String id, String library, String title, String author, String genre, String description, String year, String file) {
			this.id = id; this.library = library; this.title = title; this.author = author;
			this.genre = genre; this.description = description; this.year = year; this.file = file;
		}
	}

	/** Books held; a run can add more with put(). */
	public static final List<Book> books = new CopyOnWriteArrayList<>();
	/** Downloadable files held, by name. */
	public static final Map<String, String> files = new HashMap<>();

	static {
		put(new Book("201", "2", "The Silent Lake", "Anna Novak", "Novel", "A summer by a quiet lake.", "1999", null));
		put(new Book("202", "2", "Stars over Tatras", "Peter Horvath", "Adventure", "Climbers lost in a storm.", "2005", null));
		put(new Book("203", "2", "Lake Stories", "Anna Novak", "Short stories", "Tales told by fishermen.", "2010", null));
		put(new Book("601", "6", "Old Mill", "Jan Kral", "Novel", "The last miller of the valley.", "1921", "old-mill.txt"));
		files.put("old-mill.txt", "The Old Mill\nThe wheel turned slowly in the cold water.\n");
	}

	private LibraryServer() {}

	/** Registers this stand-in with the stand-in servers under its hosts. */
	public static void register() {
		for (String host : HOSTS) StandIns.register(host, new LibraryServer());
	}

	public static void put(Book book) {
		books.add(book);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = StandIns.query(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/files/")) {
			String text = files.get(path.substring("/files/".length()));
			if (text == null) StandIns.reply(exchange, 404, "text/plain", "");
			else StandIns.reply(exchange, 200, "text/plain", text);
			return;
		}
		List<Book> found = new ArrayList<>();
		for (Book b : books)
			if (inLibraries(b, q.get("libraries")) && like(b.author, q.get("author")) && like(b.genre, q.get("genre"))
					&& like(b.title, q.get("title")) && like(b.description, q.get("description")) && fullText(b, q.get("fulltext")))
				found.add(b);
		if (path.equals("/bookcatalogs/books")) {
			int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
			int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 100;
			StringBuilder json = new StringBuilder("[");
			String base = "http://" + HOSTS[0] + "/files/";
			for (int i = offset; i < found.size() && i < offset + limit; i++) {
				Book b = found.get(i);
				if (json.length() > 1) json.append(',');
				json.append("{\"id\":\"").append(b.id).append("\",\"library\":\"").append(b.library)
						.append("\",\"title\":").append(quote(b.title)).append(",\"author\":").append(quote(b.author))
						.append(",\"genre\":").append(quote(b.genre)).append(",\"description\":").append(quote(b.description))
						.append(",\"year\":\"").append(b.year).append('"');
				if (b.file != null) json.append(",\"c2\":").append(quote(base + b.file));
				json.append('}');
			}
			StandIns.reply(exchange, 200, "application/json", json.append(']').toString());
		} else if (path.equals("/bookcatalogs/genres") || path.equals("/bookcatalogs/authors")) {
			Map<String, Integer> counts = new TreeMap<>();
			for (Book b : found) counts.merge(path.endsWith("genres") ? b.genre : b.author, 1, Integer::sum);
			StringBuilder json = new StringBuilder("{");
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				if (json.length() > 1) json.append(',');
				json.append(quote(e.getKey())).append(':').append(e.getValue());
			}
			StandIns.reply(exchange, 200, "application/json", json.append('}').toString());
		} else {
			StandIns.reply(exchange, 404, "application/json", "[]");
		}
	}

	private static boolean inLibraries(Book b, String libraries) {
		if (libraries == null || libraries.isEmpty()) return true;
		for (String id : libraries.split(",")) if (id.trim().equals(b.library)) return true;
		return false;
	}

	/** SQL LIKE without case: % stands for any run of characters. */
	private static boolean like(String value, String pattern) {
		if (pattern == null || pattern.isEmpty()) return true;
		StringBuilder re = new StringBuilder("(?is)");
		for (String part : pattern.split("%", -1)) re.append(java.util.regex.Pattern.quote(part)).append(".*");
		re.setLength(re.length() - 2);
		return value.matches(re.toString());
	}

	private static boolean fullText(Book b, String words) {
		if (words == null || words.trim().isEmpty()) return true;
		String text = (b.title + " " + b.author + " " + b.genre + " " + b.description).toLowerCase();
		for (String w : words.toLowerCase().trim().split("\\s+")) if (!text.contains(w)) return false;
		return true;
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
}
