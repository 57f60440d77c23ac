/*
 * Shows a pickable list of the first 300 Android key codes, each entry written as the code, a
 * backtick and the platform's key name. Pressing a key jumps to that key's entry, and the pound
 * key confirms the current one.
 */
package app.keymap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import app.core.ListDialogActivity;
import app.core2.AppUtils;

import sk.rentario.corvus.R;

public class KeyCodeList extends ListDialogActivity {
    @Override
    public boolean canHandleIntent(Intent and_intent) {
        and_intent.putExtra("strings", new int[]{R.array.nostrings});
        and_intent.putExtra("title", translate("title_listofkeys"));
        return super.canHandleIntent(and_intent);
    }
    
    @Override
    public void onArgumentsLoaded(Bundle savedInstanceStateInUIThread) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < 300; i++) {
            String keyName = KeyEvent.keyCodeToString(i);
            // When the platform has no name for a code, the number itself is used as the label, so
            // every code from 0 to 299 gets an entry.
            result.add(keyName != null ? i + "`" + keyName : i + "`" + i);
        }
        items = result.toArray(new String[result.size()]);
        itemIndex = 0;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for every event, so no key reaches default handling; only key-up events
        // change the list.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_POUND) selectItem(itemIndex);
            else {
                // Finds the entry whose id prefix equals the pressed key code; pressing volume up,
                // code 24, selects the entry "24`" plus its name.
                itemIndex = AppUtils.indexOfIdPrefix(items, keyCode);
                updateItem(0, false);
            }
        }
        return true;
    }
}
