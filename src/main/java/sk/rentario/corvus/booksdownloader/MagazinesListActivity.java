/*
 * Lists magazines from the catalog service and lets the user save one as a local favorite, view
 * its articles or get it as a MagazineFile. readExtras points apiUrlBuilder at the magazines
 * endpoint. showBookInfo with a null condition sets loading and starts ArticlesLoadTask on a new
 * thread, and buildArticlesHtml fetches the selected magazine's articles as an HTML list.
 * onDefaultHelp disables the favorite menu item when the magazine is already saved or the lookup
 * fails.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.common.HttpUtils;

/**
 * Class used for displaying the list of magazines available in a digital library.
 */
public class MagazinesListActivity extends BooksListActivity {

	/**
	 * The task started in the background when the magazine info is requested.
	 */
	protected Runnable loadTask2 = new ArticlesLoadTask(this);

	@Override
	protected void saveBookLocally() {
		JSONObject magazine = null;
		try {
			magazine = books.getJSONObject(position);
		} catch (Exception e) {
			return;
		}
		if (magazine == null) {
			return;
		}
		// id is null when missing; type 2 marks a magazine, and the whole JSON text is stored with
		// it.
		String id = magazine.optString("id", null);
		int library = magazine.optInt("library", 0);
		localBooks.saveFavorite(id, library, 2, magazine.toString());
	}

	/**
	 * The method builds a {@link String} representation of the magazine article list using the web service.
	 * 
	 * @return the generated {@link String}.
	 * @throws IOException
	 *             in case of some problems with the connectivity.
	 * @throws JSONException
	 *             if there was a problem when parsing the result.
	 */
	protected String buildArticlesHtml() throws IOException, JSONException {
		StringBuilder html = new StringBuilder();
		// A position outside books throws JSONException to the caller.
		String id = books.getJSONObject(position).optString("id", "");
		Uri.Builder urlBuilder = new Uri.Builder().scheme("https").authority("catalog.example")
				.path("/magazinecatalogs/articles").appendQueryParameter("magazine", id);
		// A blocking network call, so it has to run away from the UI thread, as the thread started
		// in showBookInfo does.
		JSONArray articles = new JSONArray(HttpUtils.fetchText(new URL(urlBuilder.build().toString())));
		html.append("\u010cl\u00e1nky:<br/>");
		for (int k = 0; k < articles.length(); k++) {
			JSONObject article = articles.optJSONObject(k);
			if (article != null) {
				// Numbers follow the array index, so a skipped non-object entry leaves a gap: if
				// the second element is not an object the list reads 1., 3.
				html.append((k + 1) + ". ");
				html.append(article.optString("title", ""));
				String author = article.optString("author", null);
				// The author appears in parentheses only when the field exists.
				if (author != null) {
					html.append(" (" + author + ")");
				}
				html.append("<br/>");
			}
		}
		return html.toString();
	}

	@Override
	protected BookFile createBookFile(String url, String path, JSONObject book) {
		BookFile bookFile = new MagazineFile(url);
		// On a failed save an error is shown and null is returned.
		if (!bookFile.save(url, 0L)) {
			showStaticMessage(1, "", getStringResource("msg_filesavingerror"));
			bookFile = null;
		}
		return bookFile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.booksdownloader.BooksListActivity#readExtras(android.os.Bundle)
	 */
	@Override
	protected void readExtras(Bundle extras) {
		apiUrlBuilder = new Uri.Builder().scheme("https").authority("catalog.example").path("/magazinecatalogs/magazines");
		super.readExtras(extras);
	}

	@Override
	protected void showBookInfo(String bookId, String condition) {
		if (condition != null) {
			super.showBookInfo(bookId, condition);
		} else {
			// loading is set and the view refreshed before the thread starts, so the loading state
			// is on screen while the request runs.
			loading = true;
			updateView(0);
			onDismissRequested(false);
			new Thread(loadTask2).start();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.booksdownloader.BooksListActivity#onDefaultHelp()
	 */
	@Override
	protected void onDefaultHelp() {
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("strings", new int[] { R.array.booklistcontextstr });
		intent.putExtra("title", getStringResource("title_menu"));
		if (position == 100 || onPreviousPage) {
			intent.putExtra("disableditems", new int[] { 516, 1, 2 });
		} else {
			JSONObject book = null;
			boolean getFavoriteList = false;
			try {
				book = books.getJSONObject(position);
				// Item 2 is disabled when the magazine is already a favorite; an exception during
				// the lookup disables it too.
				if (localBooks.findFavorite(book.optString("id", ""), book.optInt("library", 0), 2) != null) {
					getFavoriteList = true;
				}
			} catch (Exception e) {
				getFavoriteList = true;
			}
			if (getFavoriteList) {
				intent.putExtra("disableditems", new int[] { 2 });
			}
		}
		startActivityForResult(intent, 103);
	}

}
