/*
 * Lists magazine articles from the catalog service and queues a chosen article for download.
 * readExtras points apiUrlBuilder at the articles endpoint with optional magazine name and year
 * filters before the inherited readExtras runs. openBook turns the selected entry into a
 * MagazineFile through createBookFile and hands it to downloadQueue.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;

/**
 * Class used for displaying the list of magazine articles.
 */
public class MagazineArticlesListActivity extends BooksListActivity {

	@Override
	protected BookFile createBookFile(String url, String path, JSONObject book) {
		BookFile bookFile = new MagazineFile(url);
		// When saving fails, an error is shown and null is returned, so openBook enqueues nothing.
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
		apiUrlBuilder = new Uri.Builder().scheme("https").authority("catalog.example").path("/magazinecatalogs/articles");
		String magazineNameString = extras.getString("magazinename", "");
		// Empty extras are left out, so the request carries only the filters that were given.
		if (!"".equals(magazineNameString)) {
			apiUrlBuilder.appendQueryParameter("magazinename", magazineNameString);
		}
		String yearString = extras.getString("year", "");
		if (!"".equals(yearString)) {
			apiUrlBuilder.appendQueryParameter("year", yearString);
		}
		super.readExtras(extras);
	}

	@Override
	protected void openBook(String password) {
		JSONObject book = null;
		try {
			book = books.getJSONObject(position);
		} catch (Exception e) {
			return;
		}
		if (book == null) {
			return;
		}
		String library = book.optString("library", "");
		String magazine = book.optString("magazine", "");
		String title = book.optString("title", "");
		BookFile bookFile = null;
		// Only entries whose library is "1" produce a file, with the magazine field used as the
		// url; missing fields or any other library download nothing.
		if (library.length() == 0 || magazine.length() == 0) {
			return;
		} else if ("1".equals(library)) {
			bookFile = createBookFile(magazine, title, book);
		}
		// A file that fails isValid is not queued and a wrong-login message appears instead.
		if (bookFile != null && !bookFile.isValid()) {
			showStaticMessage(1, "", getStringResource("msg_wronglogindata"));
		} else if (bookFile != null) {
			downloadQueue.enqueue(bookFile);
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
		intent.putExtra("strings", new int[] { R.array.magazineslistcontextstr });
		intent.putExtra("title", getStringResource("title_menu"));
		// On position 100 or a previous page, items 0 and 1 are disabled; otherwise all items stay
		// enabled.
		if (position == 100 || onPreviousPage) {
			intent.putExtra("disableditems", new int[] { 0, 1 });
		}
		startActivityForResult(intent, 103);
	}

}
