/*
 * Shows a five-row search form (magazine name, article title, author, release year, find) and
 * opens the article list for the filled fields. Choosing a field row opens EditorActivity with
 * that row's value, using the row index as request code; choosing the find row checks the year and
 * starts MagazineArticlesListActivity.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;

import java.util.Calendar;

import sk.rentario.corvus.editor.EditorActivity;

/**
 * Class used for displaying the form with query parameters and then for opening the list of matching articles.
 */
public class MagazinesArticlesFindActivity extends BooksFulltextSearchActivity {

	@Override
	protected String[] getDeviceCode() {
		// Each row is "index`label"; the index is what returnResult and the values array use.
		return new String[] { "0`" + getStringResource("msg_magazinename"), "1`" + getStringResource("msg_articletitle"), "2`"
				+ getStringResource("msg_author"), "3`" + getStringResource("msg_released"), "4`" + getStringResource("msg_find") };
	}

	@Override
	protected void returnResult(int position) {
		if (position == 4) {
			if (!"".equals(values[3])) {
				try {
					int number = Integer.valueOf(values[3]).intValue();
					// Accepted years run from 2000 to next year: if the current year is Y, Y+1
					// passes and Y+2 fails. Text that is not a number throws and gets the same
					// message.
					if (number < 2000 || number > Calendar.getInstance().get(Calendar.YEAR) + 1) {
						throw new Exception();
					}
				} catch (Exception e) {
					showStaticMessage(1, "", getStringResource("msg_wrongyear"));
					return;
				}
			}
			Intent intent = new Intent(this, MagazineArticlesListActivity.class);
			intent.putExtra("libraryid", libraries);
			// Only non-empty fields become extras, each wrapped in % so it matches anywhere in the
			// text.
			if (values[0].length() > 0) {
				intent.putExtra("magazinename", "%" + values[0] + "%");
			}
			if (values[1].length() > 0) {
				intent.putExtra("booktitle", "%" + values[1] + "%");
			}
			if (values[2].length() > 0) {
				intent.putExtra("bookauthor", "%" + values[2] + "%");
			}
			if (values[3].length() > 0) {
				intent.putExtra("year", "%" + values[3] + "%");
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, EditorActivity.class);
			intent.putExtra("kbdindex", 1);
			intent.putExtra("text", values[selectedItem]);
			intent.putExtra("title", itemText);
			// Only the year row limits the keyboards offered by the editor.
			if (selectedItem == 3) {
				intent.putExtra("allowedkeyboards", allowedKeyboards);
			}
			startActivityForResult(intent, selectedItem);
		}
	}

}
