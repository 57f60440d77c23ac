/*
 * Shows the recorded speech history as a list dialog and opens an editor with the selected text.
 */
package app.speech.espeak;

import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.LinkedList;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class SpeechHistorySettings extends ListDialogActivity {

	@Override
	public boolean canHandleIntent(Intent intent) {
		// The title is the text after the first backtick of the history string, with a colon
		// added.
		intent.putExtra("title",getString2(R.string.item_settingsspeech_speechHistory).split("`")[1]+":");
		intent.putExtra("strings",new int[] {R.array.nostrings});
		return super.canHandleIntent(intent);
	}

	@Override
	public void onArgumentsLoaded(Bundle arguments) {
		// Recording is paused while the history is copied into items, each prefixed with its index
		// and a backtick, e.g. 0`hello.
		AppContext.instance.speech.setRecordHistory(false);
		LinkedList<String> l = AppContext.instance.speech.getHistory();
		items = new String[l.size()];
		Iterator<String> it = l.iterator();
		int k=0;
		while (it.hasNext()) {
			if (k==items.length) return;
			items[k] = k+"`"+it.next();
			k++;
		}
		AppContext.instance.speech.setRecordHistory(true);
	}

	@Override
	public void selectItem(int index) {
		// Opens the editor activity inside UIUniversalActivity with info colours, passing
		// currentText as its text.
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
		intent.putExtra("title", translate("title_info")+" ");
		intent.putExtra("titlebackground",KioskActivity.colors.infoBackground);
		intent.putExtra("titleforeground",KioskActivity.colors.infoText);
		intent.putExtra("text",currentText);
		intent.putExtra("allowedkeyboards", ToneSequences.singlePattern);
		startActivityHost(intent);
	}

}
