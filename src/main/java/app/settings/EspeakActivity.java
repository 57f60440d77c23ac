/*
 * Espeak voice picker driven by the setwhat argument. In mode 1, moving to an item previews it by
 * setting the synthesizer voice to the default locale's language, a plus sign and the item text.
 * Selecting the item stores that text in S_10211, and losing window focus restores the stored
 * voice. A missing setwhat closes the activity at once.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.speech.espeak.EspeakSynthesizer;

import java.util.Locale;

public class EspeakActivity extends ListDialogActivity {

	public int mode;

	@Override
	public boolean canHandleIntent(Intent intent) {
		// The list is opened in search mode 1 with a fixed title before the superclass handles the
		// intent.
		intent.putExtra("searchmode", 1);
		intent.putExtra("title", "Espeak:");
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int position, boolean fromSelector) {
		if (!moveAndShow(position, fromSelector)) return;
		
		if (mode == 1) {
			// The voice is set from the raw item text, before currentText is rewritten for speech
			// below.
			EspeakSynthesizer.getInstance().setVoice(Locale.getDefault().getLanguage() + "+" + currentText);
		}
		if (hasCodes && isDisabled(currentItem)) {
			// Disabled items are drawn in the body background colour.
			displayText = "<font color='" + colors.bodyBackground + "'>" + displayText + "</font>";
		}
		bodyView.setText(Html.fromHtml(displayText));
		
		if (selectedItems != null) {
			// With a selection set, the check mark shows membership, using itemIndex when
			// currentItem is -1; without one, the item's icon is shown instead.
			checkedView.setVisibility(selectedItems.contains(currentItem == -1 ? itemIndex : currentItem) ? View.VISIBLE : View.GONE);
		}
		else if (iconView != null) {
			iconView.setImageDrawable(colors.getIconDrawable(currentItem));
		}
		
		// A single character is spoken by its symbol name; longer text has its symbols expanded
		// only when spellSayStrings is set.
		if (currentText != null && currentText.length() == 1) {
			currentText = AppContext.instance.speech.translateSymbol(currentText);
		}
		else if (currentText != null && spellSayStrings) {
			currentText = AppContext.instance.speech.expandSymbolsSpaced(currentText, true);
		}
		
		if (!fromSelector) {
			// Spoken as an optional selected marker, an optional not-available marker, the text,
			// an optional default marker and the count text.
			AppContext.instance.speech.speak((selectedItems != null && selectedItems.contains(currentItem == -1 ? itemIndex : currentItem) ? translate("msg_selected") : "") + (hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + (hasCodes && currentItem == defaultItem ? translate("msg_default") : "") + buildCountText());
		}
	}
	
	@Override
	public void selectItem(int position) {
		if (mode == 1) {
			SettingsStore settings = AppContext.instance.settings;
			settings.beginEdit();
			settings.setString("S_10211", currentText);
			settings.commit();
		}
	
		finishActivity();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (!hasFocus) {
			if (mode == 1) {
				// Falls back to "default" when nothing was saved, so an unconfirmed preview does
				// not stay active.
				EspeakSynthesizer.getInstance().setVoice(Locale.getDefault().getLanguage() + "+" + AppContext.instance.settings.getString("S_10211", "default"));
			}
		}
	}

	@Override
	public void onArgumentsLoaded(Bundle args) {
		mode = args.getInt("setwhat", -1);
		
		if (mode == -1) finishActivity();
	}
}
