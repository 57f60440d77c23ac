/*
 * Toggles bits of a verbosity bitmask, treating each list item's code as a bit value and showing
 * and speaking its on or off state. Each change is saved to S_10102, and also to S_10103 when
 * S_10104 is 2. The mask defaults to 511 when nothing is stored.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import app.core.ListDialogActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;

public class VerbosityActivity extends ListDialogActivity {

	public int verbosityFlags;

	@Override
	public boolean canHandleIntent(Intent intent) {
		// Refuses without a host activity; otherwise it supplies the option strings and the
		// translated title.
		if (this.activity == null) return false;
		intent.putExtra("strings", new int[] {R.array.verbosityoptionsstr});
		intent.putExtra("title", translate("title_adjustcustomverbosity"));
		return super.canHandleIntent(intent);
	}
	
	@Override
	public void updateItem(int index, boolean fromSelector) {
		if (!moveAndShow(index, fromSelector)) return;
		// On means every bit of the code is set: with flags 511 and code 4, 511 & 4 = 4, so it is
		// on. A code of 0 always reads as on.
		boolean enabled = (verbosityFlags & currentItem) == currentItem;
		String enabledText = translate(enabled ? "msg_on" : "msg_off");
		String fore = "Color='" + colors.headerTextColor + "'";
		bodyView.setText(Html.fromHtml(displayText + "<br/><font " + fore + ">" + enabledText + "</font>"));
		
		if (!fromSelector) {
			AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + enabledText + buildCountText());
		}
	}
	
	@Override
	public void selectItem(int position) {
		// XOR flips the item's bits, so 511 ^ 4 = 507 turns item 4 off, and selecting it again
		// restores 511.
		verbosityFlags ^= currentItem;
		// Reruns the update with fromSelector false, so once it proceeds the new on or off text is
		// shown and spoken.
		updateItem(0, false);
		AppContext app = AppContext.instance;
		SettingsStore settings = app.settings;
		settings.beginEdit();
		settings.setInt("S_10102", verbosityFlags);
		settings.commit();
		
		if (app.settings.getInt("S_10104", 0) == 2) {
			SettingsStore customSettings = app.settings;
			customSettings.beginEdit();
			customSettings.setInt("S_10103", verbosityFlags);
			customSettings.commit();
		}
	}
	
	@Override
	public void onArgumentsLoaded(Bundle args) {
		verbosityFlags = AppContext.instance.settings.getInt("S_10102", 511);
	}
}
