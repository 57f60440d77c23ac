/*
 * Lists the scanned receipts held in the receipt store as a scrollable, spoken list and lets the
 * user open, select and delete them. The cursor from queryAll is shared by every method:
 * onArgumentsLoaded opens it and positions it, updateItem reads the current row to build both the
 * HTML body and the spoken text, and deleteSelected replaces it after deleting. Deletion runs in
 * two steps: a confirmation dialog sent with request code 107, then onActivityResultHost calls
 * deleteSelected again to remove the rows.
 */
package app.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.util.Calendar;
import java.util.Iterator;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class ScannedReceiptsFragment extends CursorListScreen {
    public ReceiptDatabase store = null;
    public Calendar calendar = Calendar.getInstance();

    /**
     * Opens this screen inside the universal host activity and passes the receipt id that
     * onArgumentsLoaded later searches for to position the cursor.
     */
    public static void showReceiptsScrolledTo(Context context, String receiptId) {
        Intent intent = new Intent(context, UIUniversalActivity.class);
        intent.putExtra("idtoscroll", receiptId);
        intent.putExtra("uiclassname", ScannedReceiptsFragment.class.getCanonicalName());
        context.startActivity(intent);
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        // A cancelled dialog ends here, so deletion happens only after an OK result from the
        // confirmation started in deleteSelected.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 107) {
            int position = data.getExtras().getInt("position", 0);
            // Only a returned position of 500 leads to the actual deletion; any other choice
            // leaves the receipts untouched.
            if (position == 500) deleteSelected(false);
        }
    }

    @Override
    public boolean canHandleIntent(Intent and_intent) {
        ready = true;
        and_intent.putExtra("title", translate("title_scannedreceipts"));
        and_intent.putExtra("strings", new int[]{R.array.nostrings});
        and_intent.putExtra("multiselecteditems", new int[]{});
        return super.canHandleIntent(and_intent);
    }

    @Override
    public void updateItem(int itemIndex, boolean dontSpeak) {
        // moveAndShow returning false means there is no row to show, so the cursor columns are not
        // read.
        if (!moveAndShow(itemIndex, dontSpeak)) return;
        this.itemIndex = cursor.getPosition();
        calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
        // The date column holds epoch milliseconds, shown as day.month.four-digit year followed by
        // hour:minute, all zero-padded.
        currentText = String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM", calendar);
        // The body shows three lines: the address, then the price with a euro sign, then the date,
        // each wrapped in a theme color.
        displayText = AppUtils.formatColoredText(
                KioskActivity.colors.hintColor, cursor.getString(cursor.getColumnIndex("address"))) +
                "<br/>" + AppUtils.formatColoredText(KioskActivity.colors.titleBackground,
                cursor.getString(cursor.getColumnIndex("price")))
                + " \u20ac<br/>" + AppUtils.formatColoredText(KioskActivity.colors.hintColor, currentText);
        // currentText is reused as the spoken form: price with euro sign, then address, then date.
        currentText = cursor.getString(cursor.getColumnIndex("price")) +
                "\u20ac " + cursor.getString(cursor.getColumnIndex("address"))
                + " " + currentText;
        // When currentItem is -1 the cursor position is used as the selection key instead.
        if (selectedItems.contains(currentItem == -1 ? this.itemIndex: currentItem)) checkedView.setVisibility(View.VISIBLE);
        else checkedView.setVisibility(View.GONE);
        bodyView.setText(Html.fromHtml(displayText));
        if (!dontSpeak) AppContext.instance.speech.speak((selectedItems != null && selectedItems.contains(currentItem == -1 ? this.itemIndex: currentItem) ?
                translate("msg_selected") : "")+ 
                ((hasCodes && (isDisabled(currentItem))) ? 

                                translate("msg_not_available") : "") +
                currentText + ((hasCodes && currentItem == defaultItem) ? translate("msg_default") : "") +
                buildCountText());
    }

    @Override
    public void selectItem(int itemIndex) {
        // Does nothing on an empty or missing list, so the details screen is never opened without
        // a row to read.
        if (cursor == null || cursor.getCount() == 0) return;
        Intent and_intent = new Intent(getContextHost(), UIUniversalActivity.class);
        and_intent.putExtra("uiclassname", ReceiptDetailsActivity.class.getCanonicalName());
        and_intent.putExtra("receiptdata", cursor.getString(cursor.getColumnIndex("data")));
        and_intent.putExtra("date", cursor.getLong(cursor.getColumnIndex("date")));
        startActivityHost(and_intent);
    }

    @Override
    public boolean handleMenuAction(int actionId) {
        // The base class gets the first chance at the action; only action 513, which is not
        // handled there, starts the delete confirmation.
        if (super.handleMenuAction(actionId)) return true;
        if (actionId == 513) {
            onKeyActionU1();
            return true;
        }
        return false;
    }

    @Override
    public void onKeyActionS1() {
        int[] state = {};
        // With no receipts, these action ids are passed as the state array, so the menu is opened
        // with them in that state instead of the empty default.
        if (cursor == null || cursor.getCount() == 0)
            state = new int[]{513, 508, 509,
                    507};
        startStringArrayActivity(translate("title_menu"), AppUtils.getStringArrays(new int[]{R.string.item_universal_delete,
                R.array.selectionitemsstr}), state,
                0, 103);
    }

    @Override
    public void onKeyActionU1() {
        // Deleting is offered only when there is at least one row, so the confirmation dialog
        // never opens for an empty list.
        if (cursor != null && cursor.getCount() != 0) deleteSelected(true);
    }

    @Override
    public void onArgumentsLoaded(Bundle savedInstanceStateInUIThread) {
        store = ReceiptDatabase.getInstance();
        cursor = store.queryAll();
        // An empty result leaves the cursor unpositioned and skips the id search.
        if (cursor.getCount() == 0) return;
        cursor.moveToFirst();
        String idToScroll = savedInstanceStateInUIThread.getString("idtoscroll", null);
        if (idToScroll == null) return;
        // Walks row by row and stops on the first row whose id matches; if none matches the cursor
        // runs past the end and is moved back to the first row.
        while (!cursor.isAfterLast()) {
            if (idToScroll.equals(cursor.getString(cursor.getColumnIndex("id")))) return;
            cursor.moveToNext();
        }
        if (cursor.isAfterLast()) cursor.moveToFirst();
    }
    
    public void deleteSelected(boolean isQuestion) {
        if (isQuestion) {
            showIntList((selectedItems.isEmpty() ? translate("title_deleteitem") :
                     translate("title_deleteitems") + " (" +
                    String.valueOf(selectedItems.size()) + ")"), R.array.okcancelstr,
                    107);
            return;
        }
        // With nothing selected, only the row at itemIndex is deleted.
        if (selectedItems.size() == 0) selectedItems.add(this.itemIndex);
        // Walks the selected positions from last to first, reading each id from the still-open old
        // cursor before it is replaced.
        for (Iterator<Integer> iterator = selectedItems.descendingIterator(); iterator.hasNext();) {
            int positionToDelete = iterator.next();
            cursor.moveToPosition(positionToDelete);
            ReceiptDatabase.getInstance().deleteReceipt(cursor.getString(cursor.getColumnIndex("id")));
        }
        // reload cursor
        cursor.close();
        // The old cursor is closed and a fresh query taken so the list no longer contains the
        // deleted rows; the view then restarts at the first row with the selection cleared.
        cursor = ReceiptDatabase.getInstance().queryAll();
        cursor.moveToFirst();
        itemIndex = 0;
        // reload view
        selectedItems.clear();
        updateItem(0, false);
    }
}
