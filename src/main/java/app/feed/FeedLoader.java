/*
 * Downloads an RSS document and stores its items as messages of a feed. fetchNewItems registers a
 * new feed and saves every item, while updateFeed reloads an existing feed's URL, folder and
 * lastid and saves items only until it meets the one recorded last time. parseFeed streams the XML
 * and gathers tag values into the shared fields. It inserts the feed row at the first item and a
 * message at each item end, then stores the first item's id as the new lastid. Both entry points
 * return the number of saved items or -1.
 */
package app.feed;

import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedLoader {

	public int feedId = -1;
	public String lastId = "", url = "";
	public int folderId = -1;

	/**
	 * Resetting feedId and lastId makes parseFeed treat the feed as new; any exception becomes -1.
	 */
	public int fetchNewItems(String url, int folderId) {
		this.url = url;
		this.folderId = folderId;
		feedId = -1;
		lastId = "";
		int cnt = -1;
		try {
			cnt = parseFeed();
		} catch (Exception ex) {
		}
		return cnt;
	}

	public String title = "", description = "", link = "",
			enclosureUrl = "", pubDate = "", guid = "";

	/**
	 * A pubDate in the RSS form "EEE, dd MMM yyyy HH:mm:ss zzz" is rewritten as year-month-day
	 * hours:minutes:seconds; an empty or unparseable date takes the current time. Each message
	 * starts with flags "0".
	 */
	public void saveItem(boolean newFeed) {
		if (lastId.length() == 0) {
			lastId = guid;
		}
		try {
			pubDate = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS",
					new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
							Locale.ENGLISH).parse(pubDate));
		} catch (Exception ex) {
			pubDate = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS",
					Calendar.getInstance());
		}
		FolderListFragment.database
				.execSQL(
						"INSERT INTO messages (title,description,url,attachmenturl,feed,folder,flags,date) VALUES(?,?,?,?,?,?,?,?);",
						new String[]{
								title,
								description,
								link,
								enclosureUrl,
								feedId + "",
								folderId + "",
								"0",
								pubDate});
	}

	/**
	 * The new row's id is read back by URL. When several rows share that URL, the last row
	 * returned is used, and if none is found feedId stays -1.
	 */
	public void saveFeed() {
		FolderListFragment.database
				.execSQL(
						"INSERT INTO feeds (title,description,url,folder) VALUES(?,?,?,?);",
						new String[]{title, description, url, folderId + ""});
		Cursor cursor = FolderListFragment.database
				.rawQuery("select id from feeds where url=?",
						new String[]{url});
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		cursor.moveToLast();
		feedId = cursor.getInt(0);
		cursor.close();
	}

	/**
	 * Tags inside IMAGE are skipped through depth, so a channel image's title or link doesn't
	 * overwrite the collected values. Values are cleared only after an item is saved, so a tag
	 * that an item lacks keeps the previous value, which for the first item is the channel's. A
	 * new feed with no items returns -1 before any row is written.
	 */
	public int parseFeed() throws IOException, XmlPullParserException {
		boolean newFeed = feedId == -1;
		int result = 0;
		boolean stop = false;
		String firstId = "";
		title = "";
		description = "";
		link = "";
		enclosureUrl = "";
		pubDate = "";
		guid = "";
		URL urlConnection = new URL(url);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser xpp = factory.newPullParser();
		InputStream input = urlConnection.openStream();
		try {
		xpp.setInput(input, null);
		boolean first = true;
		int depth = 0;
		String text = "";
		for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp
				.next()) {
			if (eventType == XmlPullParser.START_TAG
					|| eventType == XmlPullParser.END_TAG) {
				text = xpp.getName().toUpperCase();
			}
			if (eventType == XmlPullParser.START_TAG) {
				if ("IMAGE".equals(text)) {
					depth++;
				}
				if (depth <= 0) {
					if ("ITEM".equals(text)) {
						if (first && newFeed) {
							saveFeed();
						}
						first = false;
					} else if ("TITLE".equals(text)) {
						title = readText(xpp, "TITLE");
					} else if ("DESCRIPTION".equals(text)) {
						description = readText(xpp, "DESCRIPTION");
					} else if ("LINK".equals(text)) {
						link = xpp.nextText();
					} else if ("PUBDATE".equals(text)) {
						pubDate = xpp.nextText();
					} else if ("GUID".equals(text)) {
						guid = xpp.nextText();
					} else if ("ENCLOSURE".equals(text)) {
						String type = xpp.getAttributeValue("", "type");
						if ((type != null) && (type.length() != 0)
								&& (type.toUpperCase().contains("AUDIO"))) {
							enclosureUrl = xpp.getAttributeValue(null, "url");
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("IMAGE".equals(text)) {
					depth--;
				}
				if (depth <= 0 && "ITEM".equals(text)) {
					buildGuid();
					if (firstId.length() == 0) {
						firstId = guid;
					}
					if ((newFeed) || (!guid.equals(lastId))) {
						saveItem(newFeed);
						result++;
						pubDate = "";
						guid = "";
						link = "";
						enclosureUrl = "";
						description = "";
						title = "";
					} else {
						stop = true;
					}
				}
			}
			if (stop) {
				break;
			}
		}
		} finally {
			input.close();
		}
		// lastid becomes the first item's id, so the next update stops there. When firstId is
		// empty, the last guid is written instead.
		if ((newFeed) && (firstId.length() == 0)) {
			return -1;
		}
		FolderListFragment.database
				.execSQL("update feeds set lastid=? where id=?",
						new String[]{
								firstId.length() > 0 ? firstId : guid, feedId
										+ ""});
		return result;
	}

	/**
	 * An item without a guid is keyed by link plus pubDate, or by title plus pubDate when that is
	 * empty; for example, link "a" with an empty date gives "a".
	 */
	public void buildGuid() {
		if ((guid != null) && (guid.length() > 0)) {
			return;
		} else {
			guid = link + pubDate;
		}
		if (guid.length() > 0) {
			return;
		}
		guid = title + pubDate;
	}

	/**
	 * Joins all text up to the closing tag named tag (in upper case), so the text of nested
	 * elements is kept and their tags are dropped.
	 */
	public String readText(XmlPullParser xpp, String tag)
			throws IOException,
			XmlPullParserException {
		StringBuilder sb = new StringBuilder();
		int eventType = xpp.next();
		String text = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG
					|| eventType == XmlPullParser.END_TAG) {
				text = xpp.getName().toUpperCase();
			}
			if (eventType == XmlPullParser.END_TAG) {
				if (tag.equals(text)) {
					break;
				}
			} else if (eventType == XmlPullParser.TEXT) {
				sb.append(xpp.getText());
			}
			eventType = xpp.next();
		}
		return sb.toString();
	}

	/**
	 * Setting feedId first makes parseFeed treat the feed as existing. An unopened database, a
	 * missing row, an empty URL or lastid, or a parse exception all give -1.
	 */
	public int updateFeed(int feedId) {
		this.feedId = feedId;
		if (!FolderListFragment.openDatabase()) {
			return -1;
		}
		Cursor cursor = FolderListFragment.database.rawQuery(
				"select * from feeds where id=?",
				new String[]{feedId + ""});
		if ((cursor == null) || (cursor.getCount() == 0)) {
			return -1;
		}
		cursor.moveToFirst();
		url = cursor.getString(cursor.getColumnIndex("url"));
		lastId = cursor.getString(cursor.getColumnIndex("lastid"));
		folderId = cursor.getInt(cursor.getColumnIndex("folder"));
		cursor.close();
		if ((url == null) || (url.length() == 0)) {
			return -1;
		}
		if ((lastId == null) || (lastId.length() == 0)) {
			return -1;
		}
		try {
			return parseFeed();
		} catch (Exception ex) {
		}
		return -1;
	}
}
