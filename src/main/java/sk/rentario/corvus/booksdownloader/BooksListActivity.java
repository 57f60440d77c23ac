/*
 * Lists the books of one remote catalog library a page at a time, using filters passed in the
 * starting intent. readExtras builds the query URL from those filters and starts loadTask on a new
 * thread. getDeviceCode fetches the JSON array for the current offset into books. updateView moves
 * position, clamps it and speaks the current item. Index 100 of a page acts as a "next page" row,
 * and the onPreviousPage flag marks a virtual "previous page" row above index 0. Both rows feed
 * loadNextPage, which shifts offset by 100 and reloads, while the other commands download, save or
 * describe the book at position.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;

/**
 * <h1>Zoznam kniha</h1>
 * Aktivita zobrazuje zoznam kníh
 */
public class BooksListActivity extends ListActivity {
	
	/**
	 * Download queue service
	 */
	protected InputHandler downloadQueue = InputHandler.getInstance();
	
	/**
	 * Local books storage
	 */
	protected LocalBooks localBooks = LocalBooks.getInstance();
	
	/**
	 * Base URL address
	 */
	protected Uri.Builder apiUrlBuilder = new Uri.Builder().scheme("https").authority("catalog.example").path("/bookcatalogs/books");
	
	/**
	 * UI Handler
	 */
	protected Handler handler = new Handler();

	/**
	 * Library ID
	 */
	protected String libraryId = "";

	/**
	 * Author name
	 */
	protected String authorFilter = "";

	/**
	 * Book genre
	 */
	protected String genreFilter = "";

	/**
	 * Title filter
	 */
	protected String titleFilter = "";

	/**
	 * Description filter
	 */
	protected String descriptionFilter = "";

	/**
	 * data offset
	 */
	protected int offset = 0;
	
	/**
	 * JSON array of loaded books
	 */
	protected JSONArray books = null;

	/**
	 * Going to previous page flag
	 */
	protected boolean onPreviousPage = false;

	/**
	 * Data load method
	 * @throws IOException    IO error
	 * @throws JSONException  JSON error
	 */
	protected void getDeviceCode() throws IOException, JSONException {
		// loadNextPage appends each new offset to the builder, so the URL is built from a copy
		// without those earlier offsets and carries only the current one.
		Uri baseUri = apiUrlBuilder.build();
		// Worked example: with libraries=7&limit=101&offset=0&offset=100 in the builder and offset
		// 100, the request carries libraries=7&limit=101&offset=100.
		Uri.Builder pageUrlBuilder = baseUri.buildUpon().clearQuery();
		for (String name : baseUri.getQueryParameterNames()) {
			if (!"offset".equals(name)) {
				for (String value : baseUri.getQueryParameters(name)) {
					pageUrlBuilder.appendQueryParameter(name, value);
				}
			}
		}
		URL url = new URL(pageUrlBuilder.appendQueryParameter("offset", "" + offset).build().toString());
		// The response must be a JSON array; any other body makes the JSONArray constructor throw
		// JSONException to the caller.
		JSONArray devices = new JSONArray(sk.rentario.corvus.core.Utils.readUrl(url));

		// An empty page posts a TextChangeWatcher to the handler created with the activity and
		// closes it, leaving books and position as they were.
		if (devices != null && devices.length() != 0) {
			books = devices;
			// A new page always starts at its first item, including after stepping back to the
			// previous page.
			position = 0;
		} else {
			handler.post(new TextChangeWatcher(this));
			finish();
		}
	}
	
	/**
	 * Data loading task
	 */
	protected Runnable loadTask = new LoadTask(this);


	/**
	 * Load next page
	 */
	protected void loadNextPage() {
		// Worked example: the step of 100 matches the "next page" row at index 100. With offset
		// 100, going back gives 0; with offset 50, going back gives -50, clamped to 0. When
		// neither row is selected, offset stays and the same page is reloaded.
		if (onPreviousPage) {
			offset = offset - 100;
			offset = offset < 0 ? 0 : offset;
		} else if (position == 100) {
			offset = offset + 100;
		}

		loading = true;
		// Each call appends one more offset parameter; getDeviceCode keeps only the latest value
		// when it builds the request.
		apiUrlBuilder = apiUrlBuilder.appendQueryParameter("offset", "" + offset);
		
		// Because loading is already true, updateView hands this call straight to the base class.
		updateView(0);

		Thread getDataTask = new Thread(loadTask);
		getDataTask.start();
	}

	/**
	 * Add book to local library
	 */
	protected void saveBookLocally() {
		JSONObject book;

		// A missing books array or an index past its end throws, and the catch turns that into a
		// silent return.
		try {
			book = books.getJSONObject(position);

			if (book == null) {
				return;
			}
		} catch (Exception exx) {
			return;
		}
		
		// id is null when the book has none, and library falls back to 0.
		String id = book.optString("id", null);
		int library = book.optInt("library", 0);
		// The third argument 1 matches the lookup in onDefaultHelp, which disables the save
		// command once this entry exists.
		localBooks.addBook(id, library, 1, book.toString());
	}
	
	/**
	 * Build element number
	 * @return  Suffix
	 */
	@Override
	protected String buildCounterSuffix() {
		// Worked example: bit 2 of preference S_10103, set in the default 255, enables the
		// counter. Position 4 on a 101-item page gives ". 5 <msg_of> 101", and the count includes
		// the "next page" row.
		if (books != null && books.length() != 0) {
			if ((AppContext.Settings2.preferences.getInt("S_10103", 255) & 2) != 0) {
				return String.format(". %d " + getStringResource("msg_of") + " %d", position + 1, books.length());
			} else {
				return "";
			}
		}

		return "";
	}
	
	/**
	 * Create book file
	 * @param id     Book ID
	 * @param title  Book title
	 * @param book   Book data
	 * @return       Book file class
	 */
	protected BookFile createBookFile(String id, String title, JSONObject book) {
		BookFile file = new DirectBookFile(id);
		
		// On failure the user sees the saving error and null is returned, so openBook enqueues
		// nothing.
		if (!file.prepare(id, 0L)) {
			showStaticMessage(1, "", getStringResource("msg_filesavingerror"));
			file = null;
		}
		
		return file;
	}

	/**
	 * Read extras
	 * @param   Extras bundle
	 */
	@Override
	protected void readExtras(Bundle extras) {
		// Without the permissions nothing is read and no load starts.
		if (!ensurePermissions()) {
			return;
		}

		libraryId = extras.getString("libraryid", "");

		// A missing or empty library id closes the activity at once.
		if ("".equals(libraryId)) {
			finish();
		} else {
			authorFilter = extras.getString("bookauthor", "");
			genreFilter = extras.getString("bookgenre", "");
			titleFilter = extras.getString("booktitle", "");
			descriptionFilter = extras.getString("bookdescription", "");

			// Asking for 101 items means that when more results follow, index 100 exists and is
			// shown as the "next page" row rather than as a book.
			apiUrlBuilder = apiUrlBuilder.appendQueryParameter("libraries", libraryId).appendQueryParameter("limit", String.valueOf(101));

            // Each filter is added only when non-empty, so an empty extra puts no parameter in the
            // query.
            if (authorFilter.length() > 0) {
				apiUrlBuilder = apiUrlBuilder.appendQueryParameter("author", authorFilter);
			}

			if (genreFilter.length() > 0) {
				apiUrlBuilder = apiUrlBuilder.appendQueryParameter("genre", genreFilter);
			}

			if (titleFilter.length() > 0) {
				apiUrlBuilder = apiUrlBuilder.appendQueryParameter("title", titleFilter);
			}

			if (descriptionFilter.length() > 0) {
				apiUrlBuilder = apiUrlBuilder.appendQueryParameter("description", descriptionFilter);
			}

			// loading is set before updateView so the base class draws the view while the first
			// page loads.
			loading = true;
			updateView(0);
			onDismissRequested(false);

			Thread operationTask = new Thread(loadTask);
			operationTask.start();
		}
	}
	
	/**
	 * Show book info
	 * @param prefix  Information prefix
	 * @param suffix  Information suffix
	 */
	protected void showBookInfo(String prefix, String suffix) {
		// The "next page" and "previous page" rows have no book data to show.
		if (position == 100 || onPreviousPage) {
			return;
		}

		JSONObject book;

		// An index out of range or a null books array ends the method quietly.
		try {
			book = books.getJSONObject(position);

			if (book == null) {
				return;
			}
		} catch (Exception exx) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		
		if (prefix != null) {
			sb.append(prefix);
		}
		
		String s = book.optString("author", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_author")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("title", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_title")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("localnote", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_yournote")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("genre", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_genre")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("magazinename", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_magazine")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("reader", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_reader")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("description", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_description")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("issuer", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_issuer")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("year", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_released")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("language", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_language")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		s = book.optString("size", "");
		
		if (s.length() > 0) {
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_filesize")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, s + "<br/>"));
		}
		
		// Worked example: c1 holds ';'-separated entries, and the field after the first backtick
		// in each is listed, so "a`pdf;b`epub" shows "pdf, epub".
		String c1 = book.optString("c1", "");
		
		if (c1.length() > 0) {
			String[] parts = c1.split(";"); 
			String types = "";
			
			for (int i = 0; i < parts.length; i++) {
				if (types.length() > 0) {
					types = types + ", ";
				}

				types = types + parts[i].split("`")[1];
			}
			
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.titleColor, getStringResource("msg_filetype")) + " ");
			sb.append(sk.rentario.corvus.core.Utils.colorize(Palette.bodyColor, types + "<br/>"));
		}
		
		if (suffix != null) {
			sb.append(suffix);
		}
		
		showStaticMessage(12, "", sb.toString());
	}

	/**
	 * Update view
	 * @param delta  Position delta
	 */
	@Override
	protected void updateView(int delta) {
		// While a page loads, the base class handles movement and books may still be from the
		// previous page.
		if (loading) {
			super.updateView(delta);
			return;
		}

		if (books == null) {
			return;
		}

		// Worked example: a forward step from the "previous page" row is reduced to 0. The flag
		// then clears and position stays 0, so the first book is shown rather than skipped.
		if (onPreviousPage && delta > 0) {
			delta = delta - 1;
		}

		// The "previous page" row is entered only by moving up from index 0 when an earlier page
		// exists; any other move clears the flag. Position is then clamped back to 0.
		onPreviousPage = (delta < 0 && position == 0 && offset > 0) ? true : false;
		position = position + delta;

		if (position < 0) {
			position = 0;
		}

		if (position >= books.length()) {
			position = books.length() - 1;
		}

		// The top border marks the very first item of the whole list or the "previous page" row;
		// the bottom border marks the last index of the page.
		if ((position == 0 && offset == 0) || onPreviousPage) {
			borderTop.setVisibility(View.VISIBLE);
		} else {
			borderTop.setVisibility(View.INVISIBLE);
		}

		if (position == books.length() - 1) {
			borderBottom.setVisibility(View.VISIBLE);
		} else {
			borderBottom.setVisibility(View.INVISIBLE);
		}
		
		// isShown also depends on the parent views, so the edge sound plays only when a border is
		// actually on screen.
		if (borderTop.isShown() || borderBottom.isShown()) {
			AppContext.Settings2.Feedback.play(2, true);
		}
		
		displayText = "";
		itemText = "";
		
		try {
			// Index 100 exists only on a full 101-item page and is labelled as the "next page" row
			// instead of a book.
			if (position == 100) {
				itemText = displayText = getStringResource("msg_nextpage");
			} else if (onPreviousPage) {
				itemText = displayText = getStringResource("msg_previouspage");
			} else {
				JSONObject book = books.getJSONObject(position);
				itemText = book.optString("title", "");
				// Worked example: displayText is the on-screen title cut to 50 characters plus
				// "...", so a 60-character title shows its first 50. itemText collects the longer
				// spoken text, with the description cut to 300 characters.
				displayText = itemText.length() > 50 ? itemText.substring(0, 50) + "..." : itemText;
				
				if (book.has("author")) {
					itemText += ", " + getStringResource("msg_author");
					itemText += " " + book.optString("author", "");
				}
				
				if (book.optString("localnote", "").length() > 0) {
					itemText += " " + getStringResource("msg_yournote");
					itemText += book.optString("localnote", "");
				}
				
				if (book.optString("genre", "").length() > 0) {
					itemText += " " + getStringResource("msg_genre");
					itemText += book.optString("genre", "");
				}
				
				if (book.optString("magazinename", "").length() > 0) {
					itemText += " " + getStringResource("msg_magazine");
					itemText += book.optString("magazinename", "");
				}
				
				String desc = book.optString("description", "");
				desc = desc.length() > 300 ? desc.substring(0, 300) + "..." : desc;
				
				if (desc.length() > 0) {
					itemText += " " + getStringResource("msg_description");
					itemText += desc;
				}
				
				if (book.optString("year", "").length() > 0) {
					itemText += " " + getStringResource("msg_released");
					itemText += book.optString("year", "");
				}
			}
		} catch (Exception exx) {
			return;
		}
					
		messageView.setText(displayText);
		// The spoken text is followed by the position counter when the preference allows it.
		AppContext.Settings2.MessageBox.show(itemText + buildCounterSuffix());
	}
	
	/**
	 * Queue book download
	 * @param selection  File selection
	 */
	protected void openBook(String selection) {
		JSONObject book;

		try {
			book = books.getJSONObject(position);

			if (book == null) {
				return;
			}
		} catch (Exception exx) {
			return;
		}
		
		String c1 = book.optString("c1", "");
		
		// A book with c1 entries first opens a chooser over them. Its result (request 102) comes
		// back through onActivityResult, which calls this method again with a selection.
		if (selection == null && c1.length() > 0) {
			String[] parts = c1.split(";");			
			Intent intent = new Intent(this, ListActivity.class);
			intent.putExtra("stringarray", parts);
			intent.putExtra("title", getStringResource("title_choosefile"));
			startActivityForResult(intent, 102);
			return;
			
		}
		
		String library = book.optString("library", "");
		String id = book.optString("id", "");
		String name = book.optString("title", "");
	
		// Without a library or id no file is created.
		if (library.length() == 0 || id.length() == 0) {
			return;
		}

		BookFile file = null;
		
		// The library field picks the file type. "1" uses createBookFile, "2" a .txt file, "3" a
		// .zip file, "4" an external file after a beep, and "5" uses the chooser selection. Any
		// other value leaves file null.
		if ("1".equals(library)) {
			file = createBookFile(id, name, book);
		} else if ("2".equals(library)) {
			if (name == null || name.length() == 0) {
				return;
			}
			
			file = new TextBookFile(id);
			
			if (!file.prepareFile(name + ".txt", 0L)) {
				showStaticMessage(1, "", getStringResource("msg_filesavingerror"));
				return;
			}
		} else if ("3".equals(library)) {
			if (name == null || name.length() == 0) {
				return;
			}
			
			file = new ZipBookFile(id);
			
			if (!file.prepareFile(name + ".zip", 0L)) {
				showStaticMessage(1, "", getStringResource("msg_filesavingerror"));
				return;
			}
		} else if ("4".equals(library)) {
			if (name == null || name.length() == 0) {
				return;
			}

			AppContext.Settings2.Feedback.beep(1500.0, 400);
			file = new ExternalBookFile(id);
			
			if (!file.prepare(name, 0L)) {
				showStaticMessage(1, "", getStringResource("msg_filesavingerror"));
				return;
			}
		} else if ("5".equals(library)) {
			// Worked example: selection is "position`value" from the chooser. parts[0] becomes the
			// key and parts[1] the extension, so "2`x" gives key "2" and a name ending ".x".
			// Without a selection, parts is empty and the method returns.
			String[] parts = (selection == null) ? new String[0] : selection.split("`");

			if (parts.length < 2 || name == null || name.length() == 0) {
				return;
			}
			
			String ukey = parts[0];
			String extension = parts[1];

			if (ukey == null || ukey.length() == 0 || extension == null || extension.length() == 0) {
				return;
			}
			
			file = new ArchiveBookFile(ukey);
			
			if (!file.prepareFile(name + "." + extension, 0L)) {
				showStaticMessage(1, "", getStringResource("msg_filesavingerror"));
				return;
			}
		}
		
		// A null file is skipped silently; a file that fails isAuthorized shows the wrong-login
		// message instead of being queued.
		if (file == null || file.isAuthorized()) {
			if (file != null) {
				downloadQueue.enqueue(file);
			}
		} else {
			showStaticMessage(1, "", getStringResource("msg_wronglogindata"));
		}
	}

	/**
	 * Announce window title and current item
	 * @param ignorePause  Flag
	 */
	@Override
	protected void onDismissRequested(boolean ignorePause) {
		// The views may not exist yet when this runs early from readExtras.
		if (titleView == null || messageView == null) {
			return;
		}
		
		// Bits of S_10103 select what is spoken. 4 plays a sound while blocked, 0x20 speaks the
		// window role, 1 the title, 0x80 the item role and 2 the counter.
		int options = AppContext.Settings2.preferences.getInt("S_10103", 255);

		if (blocked && (options & 4) > 0) {
			AppContext.Settings2.Feedback.play(20, true);
		}
		
		StringBuilder sb = new StringBuilder(
			((options & 0x20) > 0 ? getStringResource("role_window") + ": " : "") +
			((options & 1) > 0 ? titleView.getText() + " " : "") +
			sk.rentario.corvus.core.Utils.getSeparator() + " " +
			((options & 0x80) > 0 ? getStringResource("role_item") + ": " : "") +
			messageView.getText() +
			((options & 2) > 0 ? buildCounterSuffix() : "")
		);
		
		AppContext.Settings2.MessageBox.show(sb.toString());
	}

	/**
	 * Handle command
	 * @param itemId  Command ID
	 */
	@Override
	protected void handleCommand(int itemId) {
		// Commands do nothing on the navigation rows. 1 opens or downloads the book, 2 saves it
		// locally and 516 shows its details.
		if (position == 100 || onPreviousPage) {
			return;
		}
		
		switch (itemId) {
			case 1:
				openBook(null);
				break;
			case 2:
				saveBookLocally();
				break;
			case 516:
				showBookInfo(null, null);
				break;
		}
	}

	/**
	 * Move home event
	 */
	@Override
	protected void onMoveHome() {
		super.onMoveHome();
		
		// After the base class moves, an extra -1 step from position 0 on a later page selects the
		// "previous page" row.
		if (offset > 0 && mode == 0) {
			updateView(-1);
		}
	}

	/**
	 * Click center menu item event
	 */
	@Override
	protected void onCenterClick() {
		if (mode != 0) {
			super.onCenterClick();
		} else if (position == 100 || onPreviousPage) {
			loadNextPage();
		} else {
			handleCommand(516);
		}
	}

	/**
	 * Activity result receiver
	 * @param requestCode  Request code
	 * @param resultCode   Result code
	 * @param data         Result data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed result from the file chooser (request 102) is acted on.
		if (resultCode != RESULT_OK) { 
			return;
		}
		
		switch(requestCode) {
			case 102:
				// The chooser's position and value are joined with a backtick, the form that
				// library "5" in openBook splits apart.
				openBook(data.getExtras().getInt("position") + "`" + data.getExtras().getString("value"));
				break;
		}
	}

	/**
	 * Create activity
	 * @param savedInstanceState  Saved data
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// blocked, permissions and the intent extras are set before super.onCreate so they are in
		// place when the base class starts.
		blocked = true;
		permissions = new String[] {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"
		};
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] { sk.rentario.corvus.R.array.librarymainstr });

		// A caller-supplied title is kept; otherwise the default books title is used.
		if (!intent.hasExtra("title")) {
			intent.putExtra("title", getStringResource("title_books"));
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
		intent.putExtra("strings", new int[] { sk.rentario.corvus.R.array.booklistcontextstr });
		intent.putExtra("title", getStringResource("title_menu"));

		// Navigation rows disable all three book commands. Saving is also disabled when the book
		// is already stored locally or cannot be read.
		if (position == 100 || onPreviousPage) {
			intent.putExtra("disableditems", new int[] { 516, 1, 2 });
		} else {
			JSONObject book;

			try {
				book = books.getJSONObject(position);
				String bookId = book.optString("id", "");
				int library = book.optInt("library", 1);
				Object data = localBooks.getBook(bookId, library, 1);

				if (data != null) {
					intent.putExtra("disableditems", new int[] { 2 });
				}
			} catch (Exception exx) {
				intent.putExtra("disableditems", new int[] { 2 });
			}
		}

		startActivityForResult(intent, 103);
	}
}
