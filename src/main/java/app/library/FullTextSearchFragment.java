/*
 * Collects up to four search terms and starts a book-list search with them. Items 0 to 3 each hold
 * one term in values, and choosing one opens a text editor whose result comes back through
 * onActivityResultHost with the item number as request code. Item 4 sends every non-empty term,
 * together with the library ids loaded in onArgumentsLoaded, to the book list. onArgumentsLoaded
 * must run before any item is shown or chosen, because it creates values.
 */
package app.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.editor.EditorActivity;
import sk.rentario.corvus.UIUniversalActivity;

public class FullTextSearchFragment extends ListDialogActivity {

	/**
	 * One term per item, indexed by item number; each starts as an empty string, which selectItem
	 * treats as not set.
	 */
	public String[] values;
	public String libraryIds = "";

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		Bundle arg = data.getExtras();
		// requestCode is the item number passed to startActivityForResultHost in selectItem, so it
		// also serves as the index into values.
		values[requestCode] = arg.getString("text");
		updateItem(0, false);
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null)
			return false;

		intent.putExtra("stringarray", getLabels());
		intent.putExtra("title", translate("title_fulltextsearch"));
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int addValue, boolean mute) {
		if (!moveAndShow(addValue, mute))
			return;

		String text = " ";
		String color = "";

		switch (currentItem) {
			// Item 4 shows no value; text stays a single space, which is not empty, so it is not
			// replaced by the undefined message.
			case 4:
				break;
			default:
				text = values[currentItem];
				color = colors.valueColor;
				break;
		}

		if (text.length() == 0)
			text = translate("msg_undefined");

		if (!color.equals(""))
			color = "Color='" + color + "'";

		bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + text + "</font>"));
		if (!mute)
			AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "")
					+ currentText + text + buildCountText());
	}

	@Override
	public void selectItem(int addValue) {
		switch (addValue) {
			case 4:
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("libraryid", libraryIds);
				// Empty fields are left out; a set field is wrapped in % on both sides, so the
				// author Smith is sent as %Smith%.
				if (values[0].length() > 0)
					intent.putExtra("bookauthor", "%" + values[0] + "%");
				if (values[1].length() > 0)
					intent.putExtra("booktitle", "%" + values[1] + "%");
				if (values[2].length() > 0)
					intent.putExtra("bookgenre", "%" + values[2] + "%");
				if (values[3].length() > 0)
					intent.putExtra("bookdescription", "%" + values[3] + "%");
				intent.putExtra("uiclassname", BookListActivity.class.getCanonicalName());
				startActivityHost(intent);
				return;
			default:
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("kbdindex", 1);
				intent.putExtra("text", values[currentItem]);
				intent.putExtra("title", currentText);
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intent, currentItem);
				break;
		}
	}

	@Override
	public void onArgumentsLoaded(Bundle arg) {
		// The libraries argument wins; without it the currently active library ids are used.
		libraryIds = arg.getString("libraries", LibrariesScreen.getActiveLibraryIds(getContextHost()));
		// With no library to search, the screen closes at once and values is never created.
		if (libraryIds.length() == 0) {
			showNotice(1, "", translate("msg_noactivelibraries"));
			finishActivity();
			return;
		}
		values = new String[items.length];
		for (int i = 0; i < values.length; i += 1) {
			values[i] = "";
		}
	}

	public String[] getLabels() {
		// The number before each backtick is the item code tested in updateItem and selectItem.
		return new String[]{
				"0`" + translate("msg_author"),
				"1`" + translate("msg_title"),
				"2`" + translate("msg_genre"),
				"3`" + translate("msg_description"),
				"4`" + translate("msg_find"),
		};
	}
}
