/*
 * Shows the Swipe Master settings and its start entry, each with its current value read from
 * preferences. Items 0 and 1 open a ListActivity chooser positioned at the saved index, and
 * onActivityResult writes the chosen listposition back under S_10115 or S_10116. Items 2 and 3
 * flip the speech and sound flags in place. Item 500 starts SwipeMasterPlayActivity, which reads
 * the same preferences.
 */
package sk.rentario.corvus.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

/**
 * The SwipeMasterStarterActivity provides the Swipe Master main menu.
 * 
 */
public class SwipeMasterStarterActivity extends ListActivity {
	protected String[] gesturePresets;
	protected String[] sensitivityValues;

	@Override
	protected void readExtras(Bundle extras) {
		// Value lists whose entries hold the displayed value after the first backtick.
		gesturePresets = getResources().getStringArray(R.array.swipemastergesturepresetsstr);
		sensitivityValues = getResources().getStringArray(R.array.sensitivityvaluesstr);
	}

	@Override
	protected void returnResult(int index) {
		Intent intent;
		switch (index) {
		case 0:
			intent = new Intent(this, ListActivity.class);
			intent.putExtra("strings", new int[] {
				R.array.swipemastergesturepresetsstr
			});
			intent.putExtra("title", itemText);
			intent.putExtra("position", AppContext.instance.Preferences.getInt("S_10115", 0));
			// The request code is selectedItem, and onActivityResult handles only 0 and 1, so
			// these items must keep ids 0 and 1.
			startActivityForResult(intent, selectedItem);
			break;
		case 1:
			intent = new Intent(this, ListActivity.class);
			intent.putExtra("strings", new int[] {
				R.array.sensitivityvaluesstr
			});
			intent.putExtra("title", itemText);
			intent.putExtra("position", AppContext.instance.Preferences.getInt("S_10116", 2));
			startActivityForResult(intent, selectedItem);
			break;
		case 2:
			// Toggles speech; an unset flag reads as true, so the first toggle turns it off.
			AppContext.instance.Preferences.edit().putBoolean("S_10117", AppContext.instance.Preferences.getBoolean("S_10117", true) ? false : true).commit();
			updateView(0);
			break;
		case 3:
			AppContext.instance.Preferences.edit().putBoolean("S_10118", AppContext.instance.Preferences.getBoolean("S_10118", true) ? false : true).commit();
			updateView(0);
			break;
		case 500:
			// The game cannot start with both speech and sound off, since no cue would then be
			// given.
			if (!isItemDisabled(index)) {
				intent = new Intent(this, SwipeMasterPlayActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void updateView(int increment) {
		if (!moveCursor(increment)) {
			return;
		}
		// Items other than 0 to 3 keep a single space as their value, which is not treated as
		// undefined.
		String result = " ";
		String color = "";
		switch (selectedItem) {
		case 0:
			// Takes the part between the first and second backtick of the chosen entry; if that
			// part is empty, msg_undefined is shown.
			result = gesturePresets[AppContext.instance.Preferences.getInt("S_10115", 0)].split("`")[1];
			color = palette.bodyBackground;
			break;
		case 1:
			result = sensitivityValues[AppContext.instance.Preferences.getInt("S_10116", 2)].split("`")[1];
			color = palette.bodyBackground;
			break;
		case 2:
			result = AppContext.instance.Preferences.getBoolean("S_10117", true) ? getStringResource("msg_on") : getStringResource("msg_off");
			color = palette.bodyForeground;
			break;
		case 3:
			result = AppContext.instance.Preferences.getBoolean("S_10118", true) ? getStringResource("msg_on") : getStringResource("msg_off");
			color = palette.bodyForeground;
			break;
		}
		if (result.length() == 0) {
			result = getStringResource("msg_undefined");
		}
		// Wraps the colour in a font attribute; with no colour the font tag gets no attribute.
		if (!color.equals("")) {
			color = "Color='" + color + "'";
		}
		// A disabled item shades both its label and its value.
		if (isItemDisabled(selectedItem)) {
			messageView.setText(Html.fromHtml("<font color='" + palette.shadeView + "'>" + displayText + "<br/>" + result + "</font>"));
		} else {
			messageView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + result + "</font>"));
		}
		AppContext.instance.MessageBox.speak((hasDelimitedItems && isItemDisabled(selectedItem) ? getStringResource("msg_not_available") : "") + itemText + result + buildCounterSuffix());
	}

	@Override
	protected boolean isItemDisabled(int position) {
		// Only the start item can be disabled, and only when both flags are off; unset flags count
		// as on.
		return (position == 500 && AppContext.instance.Preferences.getBoolean("S_10118", true) == false && AppContext.instance.Preferences.getBoolean("S_10117", true) == false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			SharedPreferences.Editor editor = AppContext.instance.Preferences.edit();
			switch (requestCode) {
			case 0:
				editor.putInt("S_10115", extras.getInt("listposition")).commit();
				updateView(0);
				break;
			case 1:
				editor.putInt("S_10116", extras.getInt("listposition")).commit();
				updateView(0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle extras) {
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] {
			R.array.swipemasterstarterstr
		});
		intent.putExtra("title", getStringResource("title_swipemaster"));
		setIntent(intent);
		super.onCreate(extras);
	}
}
