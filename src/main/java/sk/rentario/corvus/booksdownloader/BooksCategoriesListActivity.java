package sk.rentario.corvus.booksdownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;

/**
 * Aktivita na zobrazenie kategórií dostupných v online katalógu. Dedí od
 * ListActivity
 */
public class BooksCategoriesListActivity extends ListActivity {

	/**
	 * URL adresa webovej služby
	 */
	protected Uri.Builder catalogUrl = new Uri.Builder().scheme("https")
			.authority("api.catalog.example").path("/bookcatalogs/genres");

	/**
	 * Kód katalógu
	 */
	protected int libraryId = -1;

	/**
	 * Handler pre vydávanie požiadaviek objektom
	 */
	protected Handler handler = new Handler();

	/**
	 * Text filtra
	 */
	protected String filterText = "";

	/**
	 * Celý zoznam kategórií
	 */
	protected String[] allItems = null;

	/**
	 * Filtrovaný zoznam rozdeľovacích písmen
	 */
	protected String[] sectionLetters = null;

	/**
	 * Celý zoznam rozdeľovacích písmen
	 */
	protected String[] allSectionLetters = null;

	/**
	 * Úloha pre sťahovanie a spracovanie údajov
	 */
	protected Runnable loadTask = new CatalogLoader(this);

	/**
	 * Táto funkcia je predpísaná pre spracovanie stlačenia Escape klávesy
	 */
	@Override
	protected void onEscapePressed() {
		// Escape opens the text filter instead of closing the list.
		handleCommand(0);
	}

	/**
	 * Táto funkcia vykoná načítanie zaznamov zo vzdialeného online katalógu
	 */
	protected void loadCatalog() throws IOException, JSONException {
		URL url = new URL(catalogUrl.build().toString());
		// The response is a JSON object. Each key becomes a row "value`key", and the filter and
		// section jumps match against the key part.
		JSONObject json = new JSONObject(Utils.readUrl(url));
		items = new String[json.length()];
		int i = 0;
		ArrayList<String> letters = new ArrayList<String>();
		// Entry 0 of the letters is always the search label. This lines up with handleCommand,
		// where index 0 opens the filter and higher indices jump to a letter.
		letters.add(getStringResource("msg_find"));
		for (@SuppressWarnings("unchecked")
		Iterator<String> iterator = json.keys(); iterator.hasNext();) {
			String key = iterator.next();
			// Letters are the distinct first characters of the keys in iteration order. For
			// example, keys "Fantasy", "Fiction" and "Horror" give [search, "F", "H"]. Empty keys
			// add no letter.
			if (key.length() > 0 && !letters.contains(key.substring(0, 1)))
				letters.add(key.substring(0, 1));
			items[i++] = json.getString(key) + "`" + key;
		}
		position = 0;
		allItems = items;
		sectionLetters =  letters.toArray(new String[letters.size()]);
		// A copy of the full letter list is kept so that clearing the filter can restore it.
		allSectionLetters = sectionLetters;
	}

	/**
	 * Táto funkcia je predpísaná pre načítaanie referenčných vlastností
	 * aktivity
	 * 
	 * @param extras
	 *            - vstupné parametre aktivity
	 */
	@Override
	protected void readExtras(Bundle extras) {
		// A missing library id falls back to -1, and the screen then closes.
		libraryId = extras.getInt("libraryid", -1);
		if (libraryId == -1)
			finish();
		else {
			// Each call appends another "libraries" parameter to the same builder.
			catalogUrl.appendQueryParameter("libraries", "" + libraryId);
			// Loading is set before the first refresh so updateView and returnResult use the base
			// behaviour until the download ends. The download runs off the UI thread.
			loading = true;
			updateView(0);
			onDismissRequested(false);
			new Thread(loadTask).start();
		}
	}

	/**
	 * Otvorí zoznam kníh vybranej kategórie
	 */
	@Override
	protected void returnResult(int resultCode) {
		if (loading)
			super.returnResult(resultCode);
		else {
			Intent intent = new Intent(this, BooksListActivity.class);
			intent.putExtra("libraryid", "" + libraryId);
			intent.putExtra("bookgenre", "%" + itemText + "%");
			intent.putExtra("title", itemText);
			startActivity(intent);
		}
	}

	/**
	 * Táto funkcia je predpísaná pre aktualizáciu informácií o vybranom údaji
	 * 
	 * @param index
	 *            - číselne poradové číslo (index) údaja v aktuálnom zozname
	 */
	@Override
	protected void updateView(int index) {
		if (loading)
			super.updateView(index);
		else {
			if (moveCursor(index)) {
				displayText = Utils.format(palette.titleFormat, itemText)
						+ "<br/>";
				displayText += Utils.format(palette.countFormat, ""
						+ selectedItem);
				messageView.setText(Html.fromHtml(displayText));
				AppContext.instance.messageBox.show((hasDelimitedItems
						&& isItemDisabled(selectedItem) ? getStringResource("msg_not_available")
						: "")
						+ itemText
						+ ", "
						+ selectedItem
						+ " "
						+ getStringResource("msg_items")
						+ (hasDelimitedItems && selectedItem == defaultItem ? getStringResource("msg_default")
								: "") + buildCounterSuffix());
			}
		}
	}

	/**
	 * Táto funkcia je predpísaná pre filtráciu odpovedí vyhľadávacieho
	 * dotazníka
	 * 
	 * @param filter
	 *            Text filtra
	 */
	protected void filterItems(final String filter) {
		// The first filter call saves the full list, so later filters always search everything
		// rather than the previous result.
		if (allItems == null)
			allItems = items;
		filterText = filter;
		// An empty filter restores the full list and letters and returns to the first row.
		if ("".equals(filter)) {
			items = allItems;
			sectionLetters = allSectionLetters;
			position = 0;
			updateView(0);
		} else {
			// Both sides are upper-cased, so matching ignores case. For example, "fan" matches the
			// key "Fantasy".
			final String filterData = filter.toUpperCase();
			LinkedList<String> filteredItems = new LinkedList<String>();
			ArrayList<String> filteredLetters = new ArrayList<String>();
			filteredLetters.add(getStringResource("msg_find"));
			for (int i = 0; i < allItems.length; i++) {
				String[] strings = allItems[i].split("`");
				if (strings != null && strings.length >= 2
						&& strings[1].toUpperCase().contains(filterData)) {
					filteredItems.add(allItems[i]);
					if (strings[1].length() > 0
							&& !filteredLetters.contains(strings[1]
									.substring(0, 1)))
						filteredLetters.add(strings[1].substring(0, 1));
				}
			}
			// When nothing matches, the current list stays as it was and only a message is shown.
			if (filteredItems.size() == 0)
				showStaticMessage(4,
						"", getStringResource("msg_textnotfound"));
			else {
				items = filteredItems.toArray(new String[filteredItems.size()]);
				sectionLetters = filteredLetters.toArray(new String[filteredLetters.size()]);
				position = 0;
				updateView(0);
			}
		}
	}

	/**
	 * Táto funkcia je predpísaná pre spracovanie stlačenia kurzorovej klávesy
	 * HORE
	 */
	@Override
	protected void onUpKey() {
		// In mode 1, the up key opens the filter.
		if (mode == 1)
			handleCommand(0);
		else
			super.onUpKey();
	}

	/**
	 * Táto funkcia je predpísaná pre spracovanie príkazov akcií zastupovaných
	 * akčnými tlačítkami alebo Action Item
	 * 
	 * @param index
	 *            - číselné poradové číslo (index) príkazu v aktívnom menu
	 */
	@Override
	protected void handleCommand(int index) {
		switch (index) {
		case 0:
			Intent fltintent = new Intent(this, EditorActivity.class);
			fltintent.putExtra("title", getStringResource("title_find_contacts"));
			fltintent.putExtra("text", filterText);
			fltintent.putExtra("kbdindex", 1);
			// Request code 54 is handled in onActivityResult, which applies the returned text as
			// the filter.
			startActivityForResult(fltintent, 54);
			break;
		default:
			int i = 0;
			for (; i < items.length; i++)
				try {
					if (items[i].split("`")[1].startsWith(sectionLetters[index]))
						break;
				} catch (Exception e) {
				}
			if (i < items.length)
				position = i;
			updateView(0);
		}
	}

	/**
	 * Táto funkcia je predpísaná pre spracovanie výsledku vyvolaného modálneho
	 * aktivity
	 * 
	 * @param requestCode
	 *            - kód žiadosti pre volaný aktivity
	 * @param resultCode
	 *            - kód výsledku volaneho aktivity
	 * @param data
	 *            - výstupné parametre aktivity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 54:
				filterItems(data.getExtras().getString("text"));
				break;
			}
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
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] { R.array.librarymainstr });
		// A title supplied by the caller or a subclass is kept. Only a missing one gets the genres
		// title.
		if (!intent.hasExtra("title"))
			intent.putExtra("title", getStringResource("title_genres"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Zobrazí kontextové menu s rozdeľovacími písmenami
	 */
	@Override
	protected void onDefaultHelp() {
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("title", titleView.getText());
		intent.putExtra("position", 0);
		// The section letters are offered as a menu, with the search label first.
		intent.putExtra("stringarray", sectionLetters);
		startActivityForResult(intent, 103);
	}
}
