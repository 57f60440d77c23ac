/*
 * Presents a list screen backed by a JSON array, with itemIndex as the current position.
 * moveAndShow clamps itemIndex and marks the list edges, and searchItems scans from the
 * neighbouring item with matchesItem. The range methods walk itemIndex through the range via
 * updateItem and then restore it. While a search runs, the loading flag makes moveAndShow show a
 * wait message instead of an item.
 */
package app.core;

import android.view.View;

import org.json.JSONArray;

import app.core2.AppContext;
import app.settings.SettingsStore;

public class JsonListScreen extends ListScreen {

    public JSONArray items2 = null;


    /**
     * Never matches here, so searches fail unless a subclass overrides this.
     */
    @Override
    public boolean matchesItem(Object item, String searchString) { return false; }

    @Override
    public boolean searchItems(String searchString, int direction) {
        // An empty search string counts as success without moving.
        if(searchString.length() == 0) return true;
        // Scanning starts one step from the current item. With itemIndex 4 and direction -1 it
        // tests 3, 2, 1 and 0, stops at -1 and returns false with itemIndex unchanged.
        int index = itemIndex+direction, count = 0;
        loading = true; updateItem(0,false);
        while(index >= 0 && index < items2.length() && !matchesItem(items2.optJSONObject(index), searchString)) {
            index += direction;
            if((++count % 50) == 0) AppContext.instance.tones.queueSilence(300,200);
        }
        loading = false; if(index < 0 || index >= items2.length()) return false;
        itemIndex = index; updateItem(0,false); return true;
    }

    @Override
    public boolean isItemsEmpty() { return (items2 == null || items2.length() == 0); }

    @Override
    public String buildCountText() {
        if(isItemsEmpty()) return "";
        SettingsStore settings = AppContext.instance.settings;
        if((settings.getInt("S_10103", 511) & 2) == 0) return ""; // bit 2 enables the item counter
        return String.format(" %d "+translate("msg_of")+" %d", itemIndex+1, items2.length());
    }

    @Override
    public void deselectRange(int cmd) {
        if(selectedItems == null ||  isItemsEmpty()) return; int startIndex = 0, endIndex = 0;
        // 1: from the start, 2: to the end, 3: all
        switch(cmd) {
            case 1: startIndex = 0; endIndex = itemIndex; break;
            case 2: startIndex = itemIndex; endIndex = items2.length(); break;
            case 3: selectedItems.clear(); updateItem(0,false); return;
            default: return;
        }
        // The loop advances only through updateItem(+1, true), so it ends when that moves
        // itemIndex up to endIndex or the last item is reached. The original position is restored
        // afterwards.
        int origIndex = itemIndex;
        itemIndex = startIndex; updateItem(0, true);
        while(itemIndex < endIndex) {
            // When currentItem is not -1, it is the value passed to remove instead of itemIndex.
            selectedItems.remove(currentItem != -1 ? currentItem : itemIndex);
            if(itemIndex == items2.length()-1) break; // !!! BEFORE moving
            updateItem(+1, true);
        }
        itemIndex = origIndex;
        updateItem(0,false);
    }

    @Override
    public void selectRange(int cmd) {
        if(selectedItems == null || isItemsEmpty()) return; int startIndex = 0, endIndex = 0;
        // 1: from the start, 2: to the end, 3: all
        switch(cmd) {
            // Case 1 stops before the current item. With itemIndex 2 of 6, case 1 covers 0..1,
            // case 2 covers 2..5, and case 3 clears and then covers 0..5.
            case 1: endIndex = itemIndex; break;
            case 2: startIndex = itemIndex; endIndex = items2.length(); break;
            case 3: selectedItems.clear(); startIndex = 0; endIndex = items2.length(); break;
            default: return;
        }
        int origIndex = itemIndex;
        itemIndex = startIndex; updateItem(0, true);

        while(itemIndex < endIndex) {
            // The value added is currentItem when it is not -1, otherwise the position itself.
            selectedItems.add(currentItem != -1 ? currentItem : itemIndex);
            if(itemIndex == items2.length()-1) break; // !!! BEFORE moving
            updateItem(+1, true);
        }
        itemIndex = origIndex;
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
        // Clamped to 0..length-1: with 6 items at index 4, offset +3 gives 7, which becomes 5 and
        // shows the bottom border.
        if((itemIndex += offset) < 0) itemIndex = 0;
        if(itemIndex >= items2.length()) itemIndex = items2.length()-1;
        if(itemIndex == 0) borderTopView.setVisibility(View.VISIBLE);
        else borderTopView.setVisibility(View.INVISIBLE);
        if(itemIndex == items2.length()-1) borderBottomView.setVisibility(View.VISIBLE);
        else borderBottomView.setVisibility(View.INVISIBLE);
        if(!silent && (borderTopView.isShown() || borderBottomView.isShown())) AppContext.instance.tones.playDefault(2,true);
        return true;
    }

}
