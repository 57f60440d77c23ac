package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Aktivita na zobrazenie autorov dostupných v online katalógu. Dedí od
 * BooksCategoriesListActivity
 */
public class BooksAuthorsListActivity extends BooksCategoriesListActivity {

	/**
	 * Otvorí zoznam kníh vybraného autora
	 */
	@Override
	protected void returnResult(int resultCode) {
		// While the catalog is still loading, selection falls back to the base behaviour instead
		// of opening a book list.
		if (loading)
			super.returnResult(resultCode);
		else {
			Intent intent = new Intent(this, BooksListActivity.class);
			intent.putExtra("libraryid", "" + libraryId);
			intent.putExtra("bookauthor", "%" + itemText + "%");
			intent.putExtra("title", itemText);
			startActivity(intent);
		}
	}

	/**
	 * Táto funkcia je predpísaná pre inicializáciu aktivity
	 * 
	 * @param savedInstanceState
	 *            - uložená inštancia okna
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked = true;
		// The URL is replaced before super.onCreate so the library query is appended to the
		// authors path rather than the inherited genres path.
		catalogUrl = new Uri.Builder().scheme("https")
				.authority("api.catalog.example").path("/bookcatalogs/authors");
		Intent intent = getIntent();
		intent.putExtra("title", getStringResource("title_authors"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
