/*
 * Settings screen whose values are stored in PrefsStore under keys "S_" plus the item index. Items
 * 1–3 and 6–8 are hours from 0 to 23 with defaults 8, 13 and 19. Item 4 is a boolean that, when
 * on, enables items 6–8. returnResult opens EditorActivity with the item index as request code,
 * and onActivityResult checks the returned text and saves it under that same key.
 */
package sk.rentario.corvus.medicines;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.common.AppContext;
import sk.rentario.corvus.common.PrefsStore;
import sk.rentario.corvus.editor.EditorActivity;

public class MedicinesSettingsActivity extends ListActivity {
	
	protected PrefsStore settings;
	
   @Override
   protected void returnResult(int index) { //return on OK
		// Items 6–8 are ignored while S_4 is off.
		if(isItemDisabled(index)) return;
		// The fall-through sets the default only once. Index 1 or 6 gets 8; index 2 or 7 skips the
		// first case and gets 13; index 3 or 8 gets 19.
		int defaultValue = -1;
		switch(index) {
			case 1:
			case 6:
				if(defaultValue < 0) defaultValue = 8;
			case 2:
			case 7:
				if(defaultValue < 0) defaultValue = 13;
			case 3:
			case 8:
				if(defaultValue < 0) defaultValue = 19;
				Intent intent = new Intent(this, EditorActivity.class);
				intent.putExtra("allowedkeyboards", allowedKeyboards);
				intent.putExtra("inputtype", 2);
				intent.putExtra("kbdindex", 1);
				intent.putExtra("text", "" + settings.getInt("S_" + index, defaultValue));
				intent.putExtra("title", itemText);
				// Using the index as request code tells onActivityResult which key to write.
				startActivityForResult(intent, index);
				break;
			case 4:
				// Toggles and saves at once, then redraws so the new state and disabled items
				// show.
				settings.putBoolean("S_4", !settings.getBoolean("S_4", false));
				settings.save();
				updateView(0);
				break;
		}
	} //end method return on OK
	
   @Override
   protected void updateView(int position) { //update view on cursor move
		// settings is assigned only after super.onCreate returns, so this guard covers calls made
		// before that.
		if(settings == null || !moveCursor(position)) return;
		String value = " ";
		String style = "";
		switch(selectedItem) {
			case 1:
				value = settings.getInt("S_1", 8) + "";
				style = Palette.value;
				break;
			case 2:
				value = settings.getInt("S_2", 13) + "";
				style = Palette.value;
				break;
			case 3:
				value = settings.getInt("S_3", 19) + "";
				style = Palette.value;
				break;
			case 4:
				value = settings.getBoolean("S_4", false) ? getStringResource("msg_on") : getStringResource("msg_off");
				style = Palette.toggle;
				break;
			case 6:
				value = settings.getInt("S_6", 8) + "";
				style = Palette.value;
				break;
			case 7:
				value = settings.getInt("S_7", 13) + "";
				style = Palette.value;
				break;
			case 8:
				value = settings.getInt("S_8", 19) + "";
				style = Palette.value;
				break;
		}
		if(value.length() == 0) value = getStringResource("msg_undefined");
		// A non-empty style becomes a font color attribute.
		if(!style.equals("")) style = "Color='" + style + "'";
		if(isItemDisabled(selectedItem))
			messageView.setText(Html.fromHtml("<font color='" + Palette.disabled + "'>" + displayText + "<br/>" +
				value + "</font>"));
		else messageView.setText(Html.fromHtml(displayText + "<br/><font " + style + ">" + value + "</font>"));
		if(hasDelimitedItems) {
			boolean disabled = isItemDisabled(selectedItem);
			AppContext.Settings2.MessageBox.announce((disabled ? getStringResource("msg_not_available"): "") + itemText + value + buildCounterSuffix());
		} else AppContext.Settings2.MessageBox.announce(itemText + value + buildCounterSuffix());
   } //end method update view on cursor move
	
	@Override
	protected boolean isItemDisabled(int index) { //check if item is disabled
		// With S_4 on, nothing is disabled; with it off, only items 6, 7 and 8 are.
		if(settings.getBoolean("S_4", false)) return false;
		if(index == 6 || index == 7 || index == 8) return true;
		else return false;
	} //end method check if item is disabled
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
      if(resultCode == RESULT_OK) {
			String input = null;
			// It stays -1 when parsing fails, so "abc" shows the wrong-hour message, as does "25".
			int hours = -1;
			switch(requestCode) {
				case 1:
				case 2:
				case 3:
				case 6:
				case 7:
				case 8:
					input = data.getExtras().getString("text", null);
					if(input != null) {
						try {
							hours = Integer.valueOf(input);
						} catch(Exception e) {}
						if(hours >= 0 && hours <= 23) {
							settings.putInt("S_" + requestCode, hours);
							settings.save();
						}
						else showStaticMessage(1, "", getStringResource("msg_wronghour"));
					}
					break;
			}
			// Redraws after every successful return, whatever the request code.
			updateView(0);
		}
	}
	
	@Override
	protected void onCreate(Bundle instance) {
		Intent intent = getIntent();
		// The strings and title must be in the intent before super.onCreate reads them.
		intent.putExtra("strings", new int[] {R.array.medicinessettingsstr});
		intent.putExtra("title", getStringResource("title_medicinessettings"));
		setIntent(intent);
		super.onCreate(instance);
		// The screen closes when the configuration cannot be opened.
		settings = MedicinesMainActivity.openConfig(false);
		if(settings == null) closeScreen();
	}
	
	
}// end class
