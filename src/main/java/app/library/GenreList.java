/*
 * Loads a library's catalog entries from a web service as a JSON object and shows them as a
 * spoken, browsable list with jump-to-letter and text search. onArgumentsLoaded reads the library
 * id, adds it to catalogUri and starts loadTask on a new thread. fetchItems turns each JSON key
 * and value into a "value`key" item, collects first letters and hands both arrays to the handler.
 * Search text returns from the editor under request 54 and goes through filterItems.
 */
package app.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class GenreList extends ListDialogActivity {
	
	/**
	 * AuthorList replaces this builder, and the library id is appended to whichever builder is in
	 * place.
	 */
	public Uri.Builder catalogUri = new Uri.Builder().scheme("https").authority("api.bookservice.example").path("/bookcatalogs/genres");

	public int libraryId = -1;
	public Handler handler = new Handler();
	public String searchText2="";
	/**
	 * allItems holds the unfiltered list. letters backs the jump menu with the search entry at
	 * index 0, and defaultLetters restores it when the filter is cleared.
	 */
	public String[] allItems=null;
	public String[] letters = null;
	public String[] defaultLetters = null;
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled search leaves the list as it was.
		if (resultCode != -1) return;
		if (requestCode==54) {
			filterItems(data.getExtras().getString("text"));
		}
	}
	
	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) return false;
		ready = true;
		intent.putExtra("strings", new int[]{ R.array.librarymainstr });
		if (!intent.hasExtra("title")) intent.putExtra("title", translate("title_genres"));
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int index, boolean silent) {
		if (loading) {
			super.updateItem(index, silent);
			return;			
		}
		if (!moveAndShow(index, silent)) return;
		displayText = AppUtils.formatColoredText(colors.labelColor, currentText) + "<br/>";
		displayText += AppUtils.formatColoredText(colors.valueColor, currentItem + "");
		bodyView.setText(Html.fromHtml(displayText));
		if (!silent) AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available")  : "") + currentText+", "+ currentItem+" "+translate("msg_items") +(hasCodes && currentItem == defaultItem ? translate("msg_default") : "")+buildCountText());
	}
	
	@Override
	public void selectItem(int index) {
		if (loading) {
			super.selectItem(index);
		} else {
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("libraryid", libraryId + "");
			intent.putExtra("bookgenre", "%" + currentText + "%");
			intent.putExtra("title", currentText);
			intent.putExtra("uiclassname", BookListActivity.class.getCanonicalName());
			startActivityHost(intent);
		}
	}

	@Override
	public boolean handleMenuAction(int index) {
		// Index 0 is the search entry in letters. Any other index jumps to the first item whose
		// key, the part after the backtick, starts with that letter: with letters {find, A, B},
		// index 2 selects the first key beginning with B. Items without a backtick throw and are
		// skipped, and with no match itemIndex stays where it was.
		if (index != 0) {
			int i = 0;
			while (i < items.length) {
				try {
					if (items[i].split("`")[1].startsWith(letters[index])) break;
				} catch (Exception e) {}
				i++;
			}
			if (i<items.length) itemIndex = i;
			updateItem(0, false);
			return true;
		}
		Intent intent;
		intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", translate("title_find_contacts"));
		intent.putExtra("text", searchText2);
		intent.putExtra("kbdindex", 1);
		intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
		startActivityForResultHost(intent, 54);
		return true;
	}

	@Override
	public void onKeyActionS1() {
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", titleView.getText());
		intent.putExtra("position", 0);
		intent.putExtra("stringarray", letters);
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent, 103);
	}
	
	@Override
	public void onArgumentsLoaded(Bundle args) {
		libraryId = args.getInt("libraryid", -1);
		// -1 is both the default and the missing marker, so the activity closes when no library id
		// is given.
		if (libraryId == -1) {
			finishActivity();
			return;
		}
		catalogUri.appendQueryParameter("libraries", ""+libraryId);
		// loading stays true until loadTask's posted runnable clears it, so updateItem and
		// selectItem defer to the superclass in the meantime.
		loading = true;
		updateItem(0, false);
		onPendingAction(false);
		new Thread(loadTask).start();
	}
	
	public static boolean setLoading(GenreList activity, boolean value) { 
		return activity.loading = value; 
	}

	public Runnable loadTask = new Runnable() {
		public void run() {
			try {
				fetchItems();
				// Cleared in the posted runnable, after the fetched list is in place, so updateItem
				// shows the fetched list.
				handler.post(new Runnable() {
					public void run() {
						GenreList.setLoading(GenreList.this, false);
						updateItem(0, false);
					}
				});
			} catch (Exception e) {
				// fetchItems throws on a network or JSON failure, and the notice and finish then
				// run on the handler's thread.
				handler.post(new Runnable() {
					public void run() {
						showNoticeCode(1, "", translate("msg_netconnectionerror"), -1);
						finishActivity();
					}
				});
			}
		}
	};
	
	@Override
	public void onVolumeUpPress() {
		if (state == 1) handleMenuAction(0); else super.onVolumeUpPress();
	}

	@Override
	public void onMenuKeyPress() {
		handleMenuAction(0);
	}
	
	public void filterItems(String text) {
		// The first filter snapshots the fetched list, so every later filter searches the full set
		// rather than the previous result.
		if (allItems==null) allItems = items;
		searchText2 = text;
		if ("".equals(text)) {
			items = allItems;
			letters = defaultLetters;
			itemIndex = 0;
			updateItem(0, false);
		} else {
			// Matching on the key ignores case, but letters keep the key's original case: text
			// "sci" matches key "Science" and adds the letter "S".
			text = text.toUpperCase();
			LinkedList<String> founditems = new LinkedList();
			ArrayList<String> foundletters = new ArrayList();
			foundletters.add(translate("msg_find"));
			for (int i=0; i<allItems.length; i++) {
				String[] foranalyse = allItems[i].split("`");
				if (foranalyse!=null && foranalyse.length>=2 && foranalyse[1].toUpperCase().contains(text)) {
					founditems.add(allItems[i]);
					if (foranalyse[1].length()>0) {
						if (!foundletters.contains(foranalyse[1].substring(0, 1))) {
							foundletters.add(foranalyse[1].substring(0, 1));
						}
					}
				}
			}
			// With no match the current list stays, though searchText2 already holds the new text.
			if (founditems.size()==0) {showNotice(4, "", translate("msg_textnotfound")); return;}
			items = founditems.toArray(new String[founditems.size()]);
			letters = foundletters.toArray(new String[foundletters.size()]);
			itemIndex = 0;
			updateItem(0, false);
		}
	}

	public void fetchItems() throws Exception {
		URL url = new URL(catalogUri.build().toString());
		JSONObject data = new JSONObject(AppUtils.fetchUrl(url));
		int i = 0;
		// Sized from data.length(), which equals the number of keys iterated below, so every slot
		// is filled.
		final String[] newItems = new String[data.length()];
		ArrayList lettersTmp = new ArrayList();
		lettersTmp.add(translate("msg_find"));
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			// Letters are deduplicated in key order after the search entry, and empty keys add no
			// letter.
			if (k.length()>0 && !lettersTmp.contains(k.substring(0, 1))) lettersTmp.add(k.substring(0, 1));
			// each item is stored as "value`key"
			newItems[i] = data.getString(k)+"`"+k;
			i++;
		}
		final String[] newLetters = (String[])lettersTmp.toArray(new String[lettersTmp.size()]);
		// Posted before loadTask's own runnable on the same handler, so the arrays are in place
		// when loading is cleared.
		handler.post(new Runnable() {
			public void run() {
				items = newItems;
				allItems = newItems;
				itemIndex = 0;
				defaultLetters = letters = newLetters;
			}
		});
	}

}
