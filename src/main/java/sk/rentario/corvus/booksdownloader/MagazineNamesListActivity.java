/*
 * Fetches magazine names from the catalog service and shows them in a list with section letters
 * for quick jumps. Choosing a name, when nothing is loading, opens MagazinesListActivity filtered
 * by that name.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.rentario.corvus.common.HttpUtils;

/**
 * Class used for displaying the list of magazine names available in a digital library.
 */
public class MagazineNamesListActivity extends BooksCategoriesListActivity {

	@Override
	protected void getDeviceCode() throws IOException, JSONException {
		// The whole response must be a JSON array; network and parse failures are thrown to the
		// caller.
		JSONArray magazines = new JSONArray(HttpUtils.fetchText(new URL(catalogUrl.build().toString())));
		if (magazines == null || magazines.length() == 0) {
			handler.post(new EmptyNamesTask(this));
			finish();
		} else {
			items = new String[magazines.length()];
			ArrayList<String> letters = new ArrayList<String>();
			letters.add(getStringResource("msg_find"));
			for (int k = 0; k < magazines.length(); k++) {
				JSONObject item = (JSONObject) magazines.get(k);
				String title = item.optString("title", "");
				// Each item is stored as "count`title"; for example, title "Alpha" with count 12
				// becomes "12`Alpha".
				items[k] = item.optInt("count", 0) + "`" + title;
				// Letters start with the find entry, followed by each title's first character
				// once, in order of first appearance; empty titles add no letter.
				if (title.length() > 0 && !letters.contains(title.substring(0, 1))) {
					letters.add(title.substring(0, 1));
				}
			}
			position = 0;
			sectionLetters = letters.toArray(new String[letters.size()]);
			allSectionLetters = sectionLetters;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sk.rentario.corvus.booksdownloader.BooksCategoriesListActivity#readExtras(android.os.Bundle)
	 */
	@Override
	protected void readExtras(Bundle extras) {
		catalogUrl = new Uri.Builder().scheme("https").authority("catalog.example").path("/magazinecatalogs/magazinenames");
		super.readExtras(extras);
	}

	@Override
	protected void returnResult(int number) {
		// While loading is set, the inherited handling runs instead of opening a list.
		if (loading) {
			super.returnResult(number);
		} else {
			Intent intent = new Intent(this, MagazinesListActivity.class);
			intent.putExtra("libraryid", "" + libraryId);
			// The name is wrapped in % so the list matches titles that contain it.
			intent.putExtra("booktitle", "%" + itemText + "%");
			intent.putExtra("title", itemText);
			startActivity(intent);
		}
	}

}
