/*
 * A spoken settings list for hour values kept in the PrefsStore opened by
 * MedicineScreen.openConfig. Items 1–3 and 6–8 hold hours from 0 to 23 under the keys "S_" plus
 * the item index, with defaults 8, 13 and 19. Item 4 is an on/off switch stored as S_4 that
 * enables items 6–8. Selecting an hour item opens an editor activity, using the item index as the
 * request code. onActivityResultHost checks the returned hour, stores and saves it, then redraws.
 * updateItem renders each item's label and value as HTML and speaks them after the first display.
 */
package app.medicine;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.PrefsStore;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class HourSettingsActivity extends ListDialogActivity
{
	/**
	 * Null until canHandleIntent opens the config; updateItem returns early while it is null.
	 */
	public PrefsStore prefs;

	@Override
	public void onActivityResultHost(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) return;
		switch (requestCode)
		{
        	case 1:
        	case 2:
        	case 3:
        	case 6:
        	case 7:
        	case 8:
        		// Text that is not a number becomes -1 and fails the range check. Both "abc" and
        		// "24" show the wrong-hour notice and keep the old value.
        		String s = data.getExtras().getString("text", null);
        		if (s == null) break;
        		int h;
        		try {h = Integer.valueOf(s);}
        		catch (Exception e) {h = -1;}
        		if (h < 0 || h > 23)
        			showNotice(1, "", translate("msg_wronghour"));
        		else
        		{
        			prefs.putInt("S_" + requestCode, h);
        			prefs.save();
        		}
        		break;
		}
		// Runs after every OK result, whether the hour was stored or rejected. With first false it
		// also speaks the item.
		updateItem(0, false);
	}

    @Override
    public boolean canHandleIntent(Intent intent)
    {
    	if (activity == null) return false;
		intent.putExtra("strings", new int[]{R.array.medicinessettingsstr});
		intent.putExtra("title", translate("title_medicinessettings"));
		if (!super.canHandleIntent(intent)) return false;
        // If the config cannot be opened the activity is finished, yet true is still returned.
        if ((prefs = MedicineScreen.openConfig(false)) == null)
        {
        	finishActivity();
        }
        return true;
    }

	@Override
	public void updateItem(final int index, final boolean first)
	{
		if (prefs == null) return;
		if (!moveAndShow(index, first)) return;
		String valueText = "";
		String c  = "";
		switch (currentItem)
		{
			// These defaults match those in selectItem, so the editor opens with the value shown
			// here.
			case 1: valueText = "" + prefs.getInt("S_" + currentItem,  8); c = KioskActivity.colors.valueColor; break;
			case 2: valueText = "" + prefs.getInt("S_" + currentItem, 13); c = KioskActivity.colors.valueColor; break;
			case 3: valueText = "" + prefs.getInt("S_" + currentItem, 19); c = KioskActivity.colors.valueColor; break;
			case 4: valueText = translate(prefs.getBoolean("S_" + currentItem, false) ? "msg_on" : "msg_off");
				c = KioskActivity.colors.stateColor;
				break;

			case 6: valueText = "" + prefs.getInt("S_" + currentItem,  8); c = KioskActivity.colors.valueColor; break;
			case 7: valueText = "" + prefs.getInt("S_" + currentItem, 13); c = KioskActivity.colors.valueColor; break;
			case 8: valueText = "" + prefs.getInt("S_" + currentItem, 19); c = KioskActivity.colors.valueColor; break;
			default: valueText = " "; c = ""; break;
		}
		if (valueText.length() == 0) valueText = translate("msg_undefined");
		// c becomes an attribute inside the font tag; when empty, the value sits in a bare font
		// tag.
		if (!c.equals("")) c = "Color='" + c + "'";
		if (isDisabled(currentItem))
			bodyView.setText(Html.fromHtml(
				"<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText + "<br/>" + valueText + "</font>"));
    	else
            bodyView.setText(Html.fromHtml(displayText + "<br/><font " + c + ">" + valueText + "</font>"));
		// Speech happens only on later updates. Disabled items are prefixed with the not-available
		// text when hasCodes is set.
		if (!first)
		{
	    	if (hasCodes && isDisabled(currentItem))
	    		valueText = translate("msg_not_available") + currentText + valueText + buildCountText();
	    	else
	    		valueText = currentText + valueText + buildCountText();
			AppContext.instance.speech.speak(valueText);
		}
	}

	@Override
	public void selectItem(final int index)
	{
		// Disabled items ignore selection.
		if (isDisabled(index)) return;
		int h = -1;
		switch (index)
		{
			// The cases fall through: h is set once, by the case entered, so item 1 gets 8, item 2
			// gets 13 and item 3 gets 19, and all three share one editor launch.
			case 1: h = 8;
			case 2: if (h < 0) h = 13;
			case 3: if (h < 0) h = 19;
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("allowedkeyboards", beepPattern);
				intent.putExtra("inputtype", 2);
				intent.putExtra("kbdindex", 1);
				intent.putExtra("text", "" + prefs.getInt("S_" + index, h));
				intent.putExtra("title", currentText);
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				// The request code is the item index, which onActivityResultHost uses to build the
				// S_ key.
				startActivityForResultHost(intent, index);
				break;

			// Falls through the same way as items 1–3.
			case 6: h = 8;
			case 7: if (h < 0) h = 13;
			case 8: if (h < 0) h = 19;
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("allowedkeyboards", beepPattern);
				intent.putExtra("inputtype", 2);
				intent.putExtra("kbdindex", 1);
				intent.putExtra("text", "" + prefs.getInt("S_" + index, h));
				intent.putExtra("title", currentText);
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intent, index);
				break;

			case 4:
				// Flipping S_4 enables or disables items 6–8 through isDisabled.
				prefs.putBoolean("S_" + index, !prefs.getBoolean("S_" + index, false));
				prefs.save();
				updateItem(0, false);
				break;
		}
	}

	@Override
	public boolean isDisabled(final int index)
	{
		// While S_4 is on, every item is enabled; while it is off, only items 6, 7 and 8 are
		// disabled.
		if (prefs.getBoolean("S_4", false)) return false;
		return index == 6 || index == 7 || index == 8;
	}
}
