/*
 * Reuses the genre list's loading, search and letter navigation for authors. It points the shared
 * catalog URI at the authors endpoint, sets an authors title, and opens the book list filtered by
 * author instead of by genre.
 */
package app.library;

import android.content.Intent;
import android.net.Uri;

import sk.rentario.corvus.UIUniversalActivity;

public class AuthorList extends GenreList {

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) return false;
		ready = true;
		catalogUri = new Uri.Builder().scheme("https").authority("api.bookservice.example").path("/bookcatalogs/authors");
		// Set before the super call, which adds the genres title only when no title is present.
		intent.putExtra("title", translate("title_authors"));
		return super.canHandleIntent(intent);
	}

	@Override
	public void selectItem(int index) {
		if (loading) {
			super.selectItem(index);
		} else {
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("libraryid", libraryId + "");
			intent.putExtra("bookauthor", "%" + currentText + "%");
			intent.putExtra("title", currentText);
			intent.putExtra("uiclassname", BookListActivity.class.getCanonicalName());
			startActivityHost(intent);
		}
	}

}
