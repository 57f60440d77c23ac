/*
 * Presents a list screen whose items come from a database Cursor, and the cursor's own position is
 * the current item. moveAndShow steps and clamps the cursor and marks the list edges, searchItems
 * scans onward with matchesItem, and buildCountText reads the position back. While a search runs,
 * the loading flag makes moveAndShow show a wait message instead of an item.
 */
package app.core;

import android.database.Cursor;
import android.view.View;

import app.core2.AppContext;
import app.settings.SettingsStore;

public class CursorListScreen extends ListScreen {

    /**
     * A null cursor and a cursor with zero rows both count as an empty list, so each method checks
     * isItemsEmpty before touching the cursor.
     */
    public Cursor cursor = null;


    /**
     * Never matches here, so searchItems finds nothing unless a subclass overrides this.
     */
    @Override
    public boolean matchesItem(Object item, String searchString) { return false; }

    @Override
    public boolean searchItems(String searchString, int direction) {
        if(isItemsEmpty()) return true;
        // If the scan fails, the cursor goes back to prevIndex. On a hit it stays on the match,
        // which becomes the current item.
        int prevIndex = cursor.getPosition(), count = 0;
        loading = true; updateItem(0,false);
        cursor.move(direction);
        while(!cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            if(matchesItem(cursor, searchString)) { loading = false; updateItem(0,false); return true; }
            cursor.move(direction);
            if((++count % 50) == 0) AppContext.instance.tones.queueSilence(300,200);
        }
        cursor.moveToPosition(prevIndex);
        loading = false; updateItem(0,false); return false;
    }

    @Override
    public boolean isItemsEmpty() { return (cursor == null || cursor.getCount() == 0); }

    @Override
    public String buildCountText() {
        if(isItemsEmpty()) return "";
        SettingsStore settings = AppContext.instance.settings;
        if((settings.getInt("S_10103", 511) & 2) == 0) return ""; // bit 2 enables the item counter
        // Cursor positions start at 0, so position 2 of 7 rows renders as " 3 <of> 7".
        return String.format(" %d "+translate("msg_of")+" %d", cursor.getPosition()+1, cursor.getCount());
    }

    @Override
    public void selectRange(int cmd) {
        if(selectedItems == null || isItemsEmpty()) return; int startIndex = 0, endIndex = 0;
        // 1: from the start, 2: to the end, 3: all
        switch(cmd) {
            // With itemIndex 3 and 10 rows, case 1 adds 0..2, case 2 adds 3..9, and case 3 clears
            // and then adds 0..9. The current item is included only in cases 2 and 3.
            case 1: endIndex = itemIndex; break;
            case 2: startIndex = itemIndex; endIndex = cursor.getCount(); break;
            case 3: selectedItems.clear(); startIndex = 0; endIndex = cursor.getCount(); break;
            default: return;
        }
        for(int i = startIndex; i < endIndex; i++) selectedItems.add(i);
        updateItem(0,false);
    }

    @Override
    public boolean moveAndShow(int offset, boolean silent) {
        if(loading || isItemsEmpty()) {
            borderTopView.setVisibility(View.VISIBLE); borderBottomView.setVisibility(View.VISIBLE);
            bodyView.setText(translate(loading ? "msg_wait" : "msg_empty_list"));
            if(iconView != null) iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5046));
            if(!silent) AppContext.instance.speech.speak(bodyView.getText().toString());
            return false;
        }
        cursor.move(offset);
        // Overshoot is clamped: at position 3 of 5 rows, offset +4 lands after the last row and is
        // pulled back to position 4.
        if(cursor.isBeforeFirst()) cursor.moveToFirst();
        if(cursor.isAfterLast()) cursor.moveToLast();
        if(cursor.isFirst()) borderTopView.setVisibility(View.VISIBLE);
        else borderTopView.setVisibility(View.INVISIBLE);
        if(cursor.isLast()) borderBottomView.setVisibility(View.VISIBLE);
        else borderBottomView.setVisibility(View.INVISIBLE);
        if(!silent && (borderTopView.isShown() || borderBottomView.isShown())) AppContext.instance.tones.playDefault(2,true);
        return true;
    }
}
