/*
 * Lists only the libraries enabled in the "booksdownloader" preferences and opens the book browser
 * for the one chosen. onCreate puts the full library array and the title into the intent before
 * the base ListActivity reads them. onStart filters that array each time the screen becomes
 * visible, so changes made on the settings screen appear on return. The menu from onDefaultHelp
 * leads to the downloads list, an about message or the settings.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;

/**
 * Class used for displaying the list of enabled digital libraries.
 */
public class LibrariesListActivity extends ListActivity {

	@Override
	protected void returnResult(int position) {
		// With no enabled library there is nothing to open.
		if (items == null || items.length == 0) {
			return;
		}
		Intent intent = new Intent(this, BooksMainActivity.class);
		// The id passed on is the index within the filtered list, not within the full resource
		// array.
		intent.putExtra("libraryid", position);
		intent.putExtra("title", itemText);
		startActivity(intent);
	}

	@Override
	protected void handleCommand(int action) {
		switch (action) {
			case 1: {
				startActivity(new Intent(this, DownloadsListActivity.class));
				break;
			}
			case 2: {
				showStaticMessage(4, "", getStringResource("msg_aboutbooksdownloader"));
				break;
			}
			case 517: {
				startActivity(new Intent(this, BooksDownloaderSettingsActivity.class));
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.ListActivity#onCenterClick()
	 */
	@Override
	protected void onCenterClick() {
		// In mode 0 an empty list ignores the center click; other modes always pass it on.
		if (mode != 0 || (items != null && items.length > 0)) {
			super.onCenterClick();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked = true;
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] { R.array.librariesliststr });
		intent.putExtra("title", getStringResource("title_librarieslist"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.ListActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String[] librariesList = getResources().getStringArray(R.array.librariesliststr);
		ArrayList<String> activeLibrariesList = new ArrayList<String>();
		// prefs is a static field shared with the settings screen and is created here if that
		// screen has not done so yet.
		if (BooksDownloaderSettingsActivity.prefs == null) {
			BooksDownloaderSettingsActivity.prefs = getSharedPreferences("booksdownloader", MODE_PRIVATE);
		}
		for (int k = 0; k < librariesList.length; k++) {
			// The key is built from the text before the first backtick: an entry "abc`Name" is
			// enabled when "S_abc_50" is true, and a missing key counts as disabled.
			if (BooksDownloaderSettingsActivity.prefs.getBoolean("S_" + librariesList[k].split("`")[0] + "_50", false)) {
				activeLibrariesList.add(librariesList[k]);
			}
		}
		// position resets only when the number of enabled libraries changed, so coming back with
		// the same count keeps the selection.
		if (activeLibrariesList.size() != items.length) {
			position = 0;
		}
		items = activeLibrariesList.toArray(new String[activeLibrariesList.size()]);

		updateView(0);
		onDismissRequested(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.ListActivity#onDefaultHelp()
	 */
	@Override
	protected void onDefaultHelp() {
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("strings", new int[] { R.array.librarieslistcontextstr });
		intent.putExtra("title", getStringResource("title_menu"));
		startActivityForResult(intent, 103);
	}

}
