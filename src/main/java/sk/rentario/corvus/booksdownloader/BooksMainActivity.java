/*
 * Shows the menu for one chosen library and starts the activity for the picked entry. Indexes 0 to
 * 5 open the book list, authors, categories, file manager, fulltext search and favorites. Command
 * 0 shows library info, and onDefaultHelp opens a context menu list.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.os.Bundle;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.filemanager.FileManagerActivity;

/**
 * <h1>Katalóg kníh</h1>
 * Aktivita zobrazuje ponuky na výber katelóg kníh
 */
public class BooksMainActivity extends ListActivity {
	
	/**
	 * Selected library ID
	 */
	protected int libraryId = -1;
	
	
	/**
	 * Read extras
	 * @param   Extras bundle
	 */
	@Override
	protected void readExtras(Bundle extras) {
		if (!ensurePermissions()) {
			return;
		}

		// -1 is both the default and a value that is never valid, so a missing id closes the
		// activity.
		libraryId = extras.getInt("libraryid", -1);
		
		if (libraryId == -1) {
			finish();
		}
	}

	/**
	 * Return result
	 * @param resultCode  Returned result code
	 */
	@Override
	protected void returnResult(int resultCode) {
		switch(resultCode) {
			case 0:
				Intent boxsIntent = new Intent(this, BooksListActivity.class);
				// BooksListActivity and the favorites list read the id as a string, while the
				// authors and categories lists receive it as an int.
				boxsIntent.putExtra("libraryid", libraryId + "");
				startActivity(boxsIntent);
				break;
			case 1:
				Intent authorsIntent = new Intent(this, BooksAuthorsListActivity.class);
				authorsIntent.putExtra("libraryid", libraryId);
				startActivity(authorsIntent);
				break;
			case 2:
				Intent categoriesIntent = new Intent(this, BooksCategoriesListActivity.class);
				categoriesIntent.putExtra("libraryid", libraryId);
				startActivity(categoriesIntent);
				break;
			case 3:
				Intent fileManagerIntent = new Intent(this, FileManagerActivity.class);
				// Worked example: the start folder comes from the per-library key "S_<id>_53", so
				// library 3 reads "S_3_53". It defaults to the "library" folder under dataRoot,
				// which is always passed as the root.
				fileManagerIntent.putExtra("path", BooksDownloaderSettingsActivity.prefs.getString("S_" + libraryId + "_53", AppContext.Settings2.dataRoot + "library"));
				fileManagerIntent.putExtra("root", AppContext.Settings2.dataRoot + "library");
				startActivity(fileManagerIntent);
				break;
			case 4:
				Intent searchIntent = new Intent(this, BooksFulltextSearchActivity.class);
				searchIntent.putExtra("libraries", libraryId + "");
				startActivity(searchIntent);
				break;
			case 5:
				Intent favoritesIntent = new Intent(this, FavoriteBooksListActivity.class);
				favoritesIntent.putExtra("libraryid", libraryId + "");
				// The favorites title is the current item's text followed by a colon.
				favoritesIntent.putExtra("title", displayText + ":");
				startActivity(favoritesIntent);
				break;
		}
	}
	
	/**
	 * Handle command
	 * @param itemId  Command ID
	 */
	@Override
	protected void handleCommand(int itemId) {
		switch(itemId) {
			case 0:
				String p = BookFile.getLibraryInfo(libraryId);
		
				// Nothing is shown when no info is available for the library.
				if (p != null) {
					showStaticMessage(4, "", p);
				}
				
				break;
		}
	}
	
	/**
	 * Create activity
	 * @param savedInstanceState  Saved data
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked = true;
		permissions = new String[] {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"
		};
		Intent intent = getIntent();
		
		// A caller-supplied menu is kept; otherwise the default library menu is used.
		if (!intent.hasExtra("strings")) {
			intent.putExtra("strings", new int[] { sk.rentario.corvus.R.array.librarymainstr });
		}
		
		setIntent(intent);
        super.onCreate(savedInstanceState);
	}
	
	/**
	 * Show context menu
	 */
	@Override
	protected void onDefaultHelp() {
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("strings", new int[] { sk.rentario.corvus.R.array.librarymaincontextstr });
		intent.putExtra("title", getStringResource("title_menu"));
		startActivityForResult(intent, 103);
	}
}
