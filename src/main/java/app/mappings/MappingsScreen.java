/*
 * A list-dialog screen for placing touch points on the overlay, testing them, editing their
 * coordinates and binding key codes to them. canHandleIntent builds the menu and the overlay, and
 * selectItem dispatches each row. The `mode` field decides how onGenericMotionHost reads touches
 * while the overlay replaces the content view: 0 for list, 1 for calibrate, 2 for test and 3 for
 * key mapping. The end of a power-button hold restores the list. Child dialogs report back through
 * onActivityResultHost by request code: 0 for radius, 1 for reset, 10/11 for x/y, 107 for module
 * and 108 for key code. finishActivity saves the whole config JSON, or removes the saved key when
 * there are no points.
 */
package app.mappings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.PrintWriter;

import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.keymap.KeyCodeList;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MappingsScreen extends ListDialogActivity {

    /**
     * Only the calibrate, test and map rows set this above 0; onPowerHoldEnd resets it to 0.
     */
    public int mode = 0;
    public ButtonOverlayView overlay = null;
    public View mainView = null;
    /**
     * This is the point last found by a touch in test or map mode, or -1 after a miss; the
     * coordinate editors and removeButton act on it.
     */
    public int selectedIndex = -1;

    /**
     * Each entry has a numeric prefix before the backtick. The last entry ends in a colon, and
     * updateActiveCount rewrites the text after the final colon of the current row.
     */
    public String[] menuItems = new String[] {
            "0`Polomer:",
            "1`Resetova\ufffd",
            "2`Kalibrova\ufffd",
            "3`Testova\ufffd",
            "4`Mapova\ufffd kl\ufffdvesy",
            "6`Zobrazi\ufffd konfigur\ufffdciu",
            "5`Akt\ufffdvne:Vypnut\ufffd"
    };

    @Override
    public boolean canHandleIntent(Intent intent) {
        // Without a host activity there is nowhere to swap the overlay in, so the screen declines.
        if (activity == null) return false;
        intent.putExtra("stringarray", menuItems);
        intent.putExtra("title", "kalibrov\ufffdtko:");
        if (!super.canHandleIntent(intent)) return false;
        // The overlay is created only after the base class accepts the intent; its constructor
        // zeroes "activeMappings" in the shared config.
        overlay = new ButtonOverlayView(getContextHost());
        overlay.setBackgroundColor(Color.BLACK);
        // The list view is kept so onPowerHoldEnd can put it back after setContentView(overlay)
        // replaced it.
        mainView = getChildView(R.id.activityRoot);
        titleView.setText("body:" + overlay.buttons.length());
        return true;
    }

    @Override
    public void selectItem(int index) {
        if (isDisabled(index)) return;
        switch (index) {
            case 0:
                // The field is prefilled with the radius truncated to an int; onActivityResultHost
                // case 0 parses a radius from returned text.
                showNumberInput(currentText, (int)overlay.getRadius(), 1, currentItem);
                break;
            case 1:
                showIntList(currentText, R.array.okcancelstr, currentItem);
                break;
            case 2:
                mode = 1;
                overlay.setPaintColor(Color.RED);
                // From here on, touches go to onGenericMotionHost in the new mode until a power
                // hold returns to the list.
                activity.setContentView(overlay);
                AppContext.instance.speech.speak("kalibr\ufffdcia");
                break;
            case 3:
                mode = 2;
                overlay.setPaintColor(Color.YELLOW);
                activity.setContentView(overlay);
                AppContext.instance.speech.speak("testovanie");
                break;
            case 4:
                mode = 3;
                overlay.setPaintColor(Color.WHITE);
                activity.setContentView(overlay);
                AppContext.instance.speech.speak("Mapovanie kl\ufffdvesov");
                break;
            case 5:
                // The feature is treated as off when the stored count is 0, so this row toggles
                // between a computed count and 0.
                boolean activateIt = overlay.settings.optInt("activeMappings", 0) == 0;
                updateActiveCount(activateIt);
                updateItem(0, false);
                break;
            case 6:
                // The stored value is usually 0, so the text shown and saved carries the point
                // count instead, without changing the config object. For example, with 3 points
                // "activeMappings":0 becomes "activeMappings":3.
                String jsonStr = overlay.settings.toString().replace("Mappings\":0", "Mappings\":" + overlay.buttons.length());
                showNotice(4, "", jsonStr);
                try {
                    // The same text is written to vkmap.json in the data directory, and write
                    // failures are ignored.
                    PrintWriter out = new PrintWriter(new File(AppContext.instance.dataDir + "/vkmap.json"));
                    out.print(jsonStr);
                    out.close();
                } catch (Exception e) {

                }
                break;
        }
    }

    public JSONObject selectedMapping = null;
    public int moduleIndex = 0;

    /**
     * Passing -1 keeps the previously selected mapping, which lets case 108 reopen the menu for
     * the same point after a key is assigned.
     */
    public void showMappingMenu(int index) {
        if (index > -1) selectedMapping = overlay.buttons.optJSONObject(index);
        if (selectedMapping == null) return;

        String[] modules = new String[] {
                getString2(R.string.item_mappingsManagerModules_lists),
                getString2(R.string.item_mappingsManagerModules_edits),
                getString2(R.string.item_mappingsManagerModules_screenreader)
        };

        // The three rows show the current key names stored under k2, k3 and k4; a missing key
        // reads as code 0.
        modules[0] += ":\n" + KeyEvent.keyCodeToString(selectedMapping.optInt("k2", 0));
        modules[1] += ":\n" + KeyEvent.keyCodeToString(selectedMapping.optInt("k3", 0));
        modules[2] += ":\n" + KeyEvent.keyCodeToString(selectedMapping.optInt("k4", 0));

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("stringarray", modules);
        intent.putExtra("title", "moduly:");
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        // The chosen row returns as request 107.
        startActivityForResultHost(intent, 107);

    }

    /**
     * When enabling, the count includes each point with a positive k2 or k3, and k4 is not
     * counted. Disabling stores 0. For example, points with {k2:30}, {k4:5} and {} give a count of
     * 1, so the row reads on.
     */
    public void updateActiveCount(boolean activateIt) {
        int cnt = 0;
        if (activateIt) {
            for (int i = 0; i < overlay.buttons.length(); i++) {
                JSONObject m = overlay.buttons.optJSONObject(i);
                if (m != null) {
                    if (m.optInt("k2", 0) > 0 || m.optInt("k3", 0) > 0) cnt++;
                }

            }
        }
        try {
            overlay.settings.put("activeMappings", cnt);
        } catch (Exception e) {

        }
        // The text after the last colon of the current row is replaced with the translated on or
        // off word, depending on whether the count is above 0.
        items[itemIndex] = items[itemIndex].substring(0, items[itemIndex].lastIndexOf(":") + 1) + translate(cnt > 0 ? "msg_on" : "msg_off");
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent intent) {
        super.onActivityResultHost(requestCode, resultCode, intent);
        // A cancelled child dialog changes nothing.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 107:
                // moduleIndex survives the key-picker round trip and selects which k-field case
                // 108 writes.
                moduleIndex = intent.getExtras().getInt("position") + 2; // rows lists/edits/screen reader are k2/k3/k4

                Intent keyPicker = new Intent(getContextHost(), UIUniversalActivity.class);
                keyPicker.putExtra("uiclassname", KeyCodeList.class.getCanonicalName());
                startActivityForResultHost(keyPicker, 108);
                break;
            case 108:
                try {
                    int keyCode = intent.getExtras().getInt("position", 0);
                    // The picked key code is stored on the selected point, and the module menu
                    // reopens with the updated names.
                    selectedMapping.put("k" + moduleIndex, keyCode);
                    showMappingMenu(-1);
                } catch (Exception e) {

                }
                break;
            case 10:
            case 11:
                String txt = intent.getExtras().getString("text", "");
                // An empty coordinate deletes the selected point instead of moving it.
                if (txt.length() == 0) {
                    overlay.removeButton(selectedIndex);
                    titleView.setText("body:" + overlay.buttons.length());
                    onPendingAction(true);
                    break;
                }
                Float p;
                try {
                    p = Float.valueOf(txt);
                } catch (Exception e) {
                    return;
                }
                // An x edit chains into the y editor below, while a y edit ends the sequence here.
                if (requestCode == 10) {
                    overlay.setButtonX(selectedIndex, p);
                }else {
                    overlay.setButtonY(selectedIndex, p);
                    return;
                }

                try {
                    // The y editor is prefilled with the current value and returns as request 11.
                    String cy = "" + ((JSONObject) overlay.buttons.get(selectedIndex)).getString("y");
                    Intent uiIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                    uiIntent.putExtra("title", "y");
                    uiIntent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
                    uiIntent.putExtra("kbdindex", 1);
                    uiIntent.putExtra("text", cy);
                    uiIntent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                    startActivityForResultHost(uiIntent, 11);
                } catch (Exception ex) {

                }

                break;
            case 0:
                p = 10f;
                try {
                    p = Float.valueOf(intent.getStringExtra("text"));
                } catch (Exception e) {

                }
                // Unparsable input or a value outside 0..200 falls back to 10; for example, "250"
                // stores a radius of 10.
                if (p < 0 || p > 200) p = 10f;
                overlay.setRadius(p);
                break;
            case 1:
                // Only a returned position of 500 clears all points.
                if (intent.getExtras().getInt("position") == 500) {
                    overlay.clearButtons();
                    titleView.setText("body:" + overlay.buttons.length());
                    onPendingAction(true);
                }

                break;
        }
    }

    @Override
    public boolean isDisabled(int index) {
        // The testing row stays disabled until at least one point exists.
        if (index == 3 && overlay.buttons.length() == 0) return true;

        return false;
    }

    @Override
    public void onPowerHoldEnd(boolean powerLongPressed) {
        // In list mode a power hold does nothing here.
        if (mode == 0) {

            return;
        }
        mode = 0;
        activity.setContentView(mainView);
        onPendingAction(false);
    }

    @Override
    public void handleVolumeDownHold(boolean down) {


        // In test mode, once a point has been selected by touch, a volume-down hold opens the x
        // editor (request 10), which starts the x-then-y edit chain.
        if (mode == 2 && selectedIndex >= 0) {
            try {
                String cx = "" + ((JSONObject) overlay.buttons.get(selectedIndex)).getString("x");
                Intent uiIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                uiIntent.putExtra("title", "x");
                uiIntent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
                uiIntent.putExtra("kbdindex", 1);
                uiIntent.putExtra("text", cx);
                uiIntent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(uiIntent, 10);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void finishActivity() {
        // The whole config, including radius and key bindings, is saved as one JSON string, and
        // the key is removed when no points remain.
        if (overlay.buttons.length() == 0) AppContext.instance.settings.removeKey("S_10129");
        else AppContext.instance.settings.setString("S_10129", overlay.settings.toString());
        AppContext.instance.settings.commit();
        super.finishActivity();
    }

    @Override
    public boolean onGenericMotionHost(MotionEvent e) {
        // Touches reach the overlay logic only while an overlay mode is active.
        if (mode == 0) {
            return super.onGenericMotionHost(e);
        }
        int what = e.getActionMasked();
        // Only finger-down events act; moves and releases are consumed without effect.
        if (what == MotionEvent.ACTION_DOWN || what == MotionEvent.ACTION_POINTER_DOWN) {
            int index = e.getActionIndex();
            float x = e.getX(index);
            float y = e.getY(index);

            if (what == MotionEvent.ACTION_POINTER_DOWN) {
                x = e.getX(e.getActionIndex());
                y = e.getY(e.getActionIndex());
            }

            if (mode == 1) {
                overlay.addButton(x, y);
                titleView.setText("body:" + overlay.buttons.length());
            } else if (mode == 2) {
                // In test mode a hit speaks the point's 1-based number, while a miss leaves
                // selectedIndex at -1.
                selectedIndex = overlay.findButtonAt(x, y);
                if (selectedIndex >= 0) {
                    AppContext app = AppContext.instance;
                    app.speech.speak("" + (selectedIndex + 1));
                    app.tones.queueSilence(800.0, 300);
                }
            } else if (mode == 3) {
                selectedIndex = overlay.findButtonAt(x, y);
                // In map mode a touch that misses every point is swallowed.
                if (selectedIndex < 0) return true;
                showMappingMenu(selectedIndex);

            }
        }
        return true;
    }
}
