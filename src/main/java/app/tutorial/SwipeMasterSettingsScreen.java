/*
 * Shows four game settings plus a start entry for the swipe game, with each setting's current
 * value under its label. Level and timeout are chosen in a separate list screen opened for a
 * result, and the returned position is saved under the same keys the game reads; the two toggles
 * flip in place. The start entry is disabled while both sound and text hints are off, since the
 * game would then give no prompt at all.
 */
package app.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class SwipeMasterSettingsScreen extends ListDialogActivity {
    /**
     * Loaded in onArgumentsLoaded, which must run before updateItem indexes them with saved
     * positions.
     */
    public String[] gesturePresets;
    public String[] sensitivityValues;

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        // The request code is the currentItem passed by selectItem, so 0 saves the picked list
        // position as level and 1 as timeout index.
        super.onActivityResultHost(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if (resultCode != Activity.RESULT_OK) return;
        Bundle bundle = data.getExtras();
        switch (requestCode) {
            case 0:

                AppContext.instance.settings.setInt("S_10115", bundle.getInt("listposition"));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                return;

            case 1:

                AppContext.instance.settings.setInt("S_10116", bundle.getInt("listposition"));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                return;
        }
    }

  @Override
    public boolean canHandleIntent(Intent intent){
        if ( activity==null) return false;
        intent.putExtra("strings", new int[]{R.array.swipemasterstarterstr});
        intent.putExtra("title", translate("title_swipemaster"));
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int position, boolean updateAccessibility) {
        // Stops when the base class declines the move; otherwise builds the value shown under the
        // label of the now current item.
        if (!super.moveAndShow(position,updateAccessibility)) return;
        String color;
        String value;
        switch (currentItem) {
            case 0:
                // Preset entries hold fields separated by backticks; the second field is the value
                // shown, picked by the saved index.
                value = gesturePresets[AppContext.instance.settings.getInt("S_10115", 0)].split("`")[1]; //level
                color = KioskActivity.colors.valueColor;
                break;
            case 1:
                value = sensitivityValues[AppContext.instance.settings.getInt("S_10116", 2)].split("`")[1];
                color = KioskActivity.colors.valueColor;
                break;
            case 2:
                value = AppContext.instance.settings.getBoolean( "S_10117", true) ? translate("msg_on"):translate("msg_off"); //showTextHits
                color = KioskActivity.colors.accentColor;
                break;
            case 3:
                value = AppContext.instance.settings.getBoolean( "S_10118", true) ? translate("msg_on"):translate("msg_off"); //enableSounds
                color = KioskActivity.colors.accentColor;
                break;
            default:
                value = " ";
                color = "";
        }
        // An empty value is shown as undefined, and the color attribute is added only when a color
        // was chosen.
        if (value.length() == 0) value = translate("msg_undefined");
        if (!color.equals("")) color = "Color='" + color + "'";
        // A disabled item is drawn wholly in the disabled color; otherwise only the value gets its
        // color.
        if (isDisabled(currentItem)) {
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText + "<br/>" + value + "</font>"));
        } else {
            bodyView.setText(Html.fromHtml(displayText+"<br/><font "+color+">" + value+"</font>"));
        }
        // Speech is skipped when only the accessibility view is refreshed.
        if (!updateAccessibility){
              AppContext.instance.speech.speak( ((hasCodes && isDisabled(currentItem))?translate("msg_not_available"):"") + currentText + value +buildCountText() );
        }
    }



    @Override
    public void selectItem(int index) {
        Intent i;
        switch (index) {
            case 0:
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                // The picker opens at the saved position and returns with currentItem as its
                // request code.
                i.putExtra("strings", new int[]{R.array.swipemastergesturepresetsstr});
                i.putExtra("title", currentText);
                i.putExtra("position", AppContext.instance.settings.getInt("S_10115", 0));
                i.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
                startActivityForResultHost(i,currentItem);
                return;
            case 1:
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("strings", new int[]{R.array.sensitivityvaluesstr});
                i.putExtra("title", currentText);
                i.putExtra("position", AppContext.instance.settings.getInt("S_10116", 2));
                i.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
                startActivityForResultHost(i,currentItem);
                return;
            case 2:

                // Toggles flip the stored value, whose default is true, and redraw right away.
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean( "S_10117", !AppContext.instance.settings.getBoolean( "S_10117", true) ); //showTextHits
                AppContext.instance.settings.commit();
                updateItem(0, false);
                return;
            case 3:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean( "S_10118", !AppContext.instance.settings.getBoolean( "S_10118", true) ); //enableSounds
                AppContext.instance.settings.commit();
                updateItem(0, false);
                return;
            case 500:

                // A disabled start entry does nothing.
                if (isDisabled(index)) break;
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("uiclassname", SwipeMasterGame.class.getCanonicalName());
                startActivityHost(i);
                return;
        }

    }

    @Override
    public boolean isDisabled(int index) {
        if (index != 500 ) return false;
        // The start entry is disabled only when both toggles are off; every other index is always
        // enabled.
        return !AppContext.instance.settings.getBoolean("S_10118", true ) &&
                !AppContext.instance.settings.getBoolean("S_10117", true);

    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        gesturePresets = getResources2().getStringArray(R.array.swipemastergesturepresetsstr);
        sensitivityValues = getResources2().getStringArray(R.array.sensitivityvaluesstr);
    }
}
