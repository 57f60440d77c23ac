/*
 * Edits one key remapping in three steps: choose a source key and a target key through
 * KeyCodeList, then a module through a module list. Each sub-dialog is started with a request code
 * equal to its item number, 0, 1 or 2, so onActivityResultHost knows which field to fill. Item 518
 * stays disabled until both key codes are set, and choosing it stores the pair in the shared key
 * mapping table and returns OK to the caller.
 */
package app.keymap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class KeyMappingEditor extends ListDialogActivity {
    public String[] moduleNames;
    /**
     * -1 marks a key code that has not been chosen yet; isDisabled and updateItem both test for
     * it.
     */
    public int firstKeyCode = -1;
    public int secondKeyCode = -1;
    /**
     * 0 is shown as disabled; other values are looked up by id prefix in moduleNames.
     */
    public int moduleIndex = 0;

    
    @Override
    public void onActivityResultHost(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
        case 0:
            // The returned position is stored as-is as the key code.
            firstKeyCode = data.getExtras().getInt("position");
            break;
        case 1:
            secondKeyCode = data.getExtras().getInt("position");
            break;
        case 2:
            moduleIndex = data.getExtras().getInt("position");
            break;
        default:
            // Unknown request codes return early so the item is not redrawn.
            return;
        }
        updateItem(0, false);
    }
    
    
    @Override
    public boolean canHandleIntent(Intent and_intent) {
        if (activity == null) return false;
        and_intent.putExtra(
                "strings", new int[]{R.array.addmappingstr});
        and_intent.putExtra("title", translate("title_addmapping"));
        return super.canHandleIntent(and_intent);
    }
    
    @Override
    public void updateItem(int itemIndex, boolean dontSpeak) {
        if (!moveAndShow(itemIndex, dontSpeak)) return;
        // Items other than 0, 1 and 2 keep a single space, so they skip the undefined text and
        // show an empty second line.
        String propertyText = " ", propertyColor = "";
        switch (currentItem) {
        case 0: // firstKeyCode
            propertyText = firstKeyCode == -1 ? translate("msg_undefined") :
                KeyEvent.keyCodeToString(firstKeyCode);
            propertyColor = KioskActivity.colors.titleBackground;
            break;
        case 1: // secondKeyCode
            propertyText = secondKeyCode == -1 ? translate("msg_undefined") :
                KeyEvent.keyCodeToString(secondKeyCode);
            propertyColor = KioskActivity.colors.titleBackground;
            break;
        case 2:
            if (moduleIndex == 0) propertyText = translate("msg_disabled");
            else propertyText = moduleNames[AppUtils.indexOfIdPrefix(moduleNames, moduleIndex)].split("`")[1];
            propertyColor = KioskActivity.colors.titleBackground;
            break;
        }
        if (propertyText.length() == 0)
            propertyText = translate("msg_undefined");
        // The color is turned into a font attribute here, so an empty color gives a bare font tag
        // with no color.
        if (!propertyColor.equals("")) propertyColor = "Color='" + propertyColor + "'";
        // A disabled item is drawn entirely in the body background color, including its value
        // line.
        if (isDisabled(currentItem))
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground
                    + "'>" + displayText + "<br/>" + propertyText + "</font>"));
        else
            bodyView.setText(Html.fromHtml(displayText + "<br/>" + "<font " + propertyColor + ">"
                    + propertyText
                    + "</font>"));
        if (!dontSpeak) AppContext.instance.speech.speak(((hasCodes && (isDisabled(currentItem))) ? translate("msg_not_available") : "") +
                currentText + propertyText + buildCountText());
    }

    @Override
    public boolean isDisabled(int itemIndex) {
        // Only the save item 518 can be disabled, and only while either key code is still -1.
        return itemIndex == 518 && (firstKeyCode == -1 || secondKeyCode == -1);
    }

    @Override
    public void selectItem(int itemIndex) {
        // A disabled save item ignores the selection, so saveMapping never runs with an unset key
        // code.
        if (isDisabled(itemIndex)) return;
        switch (itemIndex) {
        case 0: {
            Intent and_intent = new Intent(getContextHost(), UIUniversalActivity.class);
            and_intent.putExtra("uiclassname", KeyCodeList.class.getCanonicalName());
            // The item number doubles as the request code, which onActivityResultHost uses to
            // store the result in firstKeyCode or secondKeyCode.
            startActivityForResultHost(and_intent, itemIndex);
            break;
        }
        case 1: {
            Intent and_intent = new Intent(getContextHost(), UIUniversalActivity.class);
            and_intent.putExtra("uiclassname", KeyCodeList.class.getCanonicalName());
            startActivityForResultHost(and_intent, itemIndex);
            break;
        }
        case 2: {
            Intent and_intent = new Intent(getContextHost(), UIUniversalActivity.class);
            and_intent.putExtra("strings", new int[]{R.array.modulesstr});
            and_intent.putExtra("title", translate("title_choosemodule"));
            and_intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
            startActivityForResultHost(and_intent, itemIndex);
            break;
        }
        case 518:
            saveMapping();
            break;
        }
    }
    
    @Override
    public void onArgumentsLoaded(Bundle savedInstanceStateInUIThread) {
        // Module names must be loaded before updateItem shows item 2, because that case indexes
        // this array.
        moduleNames = getResources2().getStringArray(R.array.modulesstr);
    }

    public void saveMapping() {
        // the mapping key combines the key code with the module index
        if (AppContext.instance.keyMappings.containsKey(firstKeyCode + moduleIndex * 10000)) {
            // An existing mapping for the same key and module is kept and a notice shown; the
            // editor stays open.
            showNotice(1, "", translate("msg_keyallreadyremapped"));
            return;
        }
        // Key code 24 with module index 3 is stored under 30024. The table is only changed in
        // memory here; the caller persists it when it receives the OK result.
        AppContext.instance.keyMappings.put(firstKeyCode + moduleIndex * 10000, secondKeyCode);
        setResultHost(Activity.RESULT_OK, new Intent());
        finishActivity();
    }
}
