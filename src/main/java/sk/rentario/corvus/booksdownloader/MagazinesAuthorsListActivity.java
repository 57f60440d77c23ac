/*
 * Lists authors of magazine articles from the catalog service and opens the article list filtered
 * by the chosen author. onCreate sets the endpoint and title before the inherited onCreate runs.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Class used for displaying the list of authors of magazine articles.
 */
public class MagazinesAuthorsListActivity extends BooksCategoriesListActivity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.booksdownloader.BooksCategoriesListActivity#returnResult(int)
	 */
	@Override
	protected void returnResult(int number) {
		// While loading, the choice goes to the inherited handling.
		if (loading) {
			super.returnResult(number);
		} else {
			Intent intent = new Intent(this, MagazineArticlesListActivity.class);
			intent.putExtra("libraryid", "" + libraryId);
			// Wrapped in % so articles match any author text containing the name.
			intent.putExtra("bookauthor", "%" + itemText + "%");
			intent.putExtra("title", itemText);
			startActivity(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.booksdownloader.BooksCategoriesListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked = true;
		// The endpoint and title are both in place before super.onCreate runs.
		catalogUrl = new Uri.Builder().scheme("https").authority("catalog.example").path("/magazinecatalogs/authors");
		Intent intent = getIntent();
		intent.putExtra("title", getStringResource("title_authors"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}

}
