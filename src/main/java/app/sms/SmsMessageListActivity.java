/*
 * Shows SMS messages from the content URI passed in the arguments as a cursor-backed list,
 * presenting one row at a time with contact name, date and read icon, and speaking it unless told
 * to stay silent. canHandleIntent sets permissions and list options, then onArgumentsLoaded reads
 * the URI, watches the inbox for new messages and calls reloadCursor. Key presses and menu
 * commands go through handleMenuAction to reading, replying, forwarding, calling, number
 * extraction, selection, deletion and note export, and dialog answers come back to
 * onActivityResultHost by request code. The cursor position is the current message, selectedIds
 * keeps marked message ids across reloads, and changedIds keeps ids marked read until the next
 * requery.
 */
package app.sms;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

import app.core.KioskActivity;
import app.core.CursorListScreen;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.incall.DialerScreen;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class SmsMessageListActivity extends CursorListScreen {
    /**
     * Provider URI that reloadCursor queries and setReadStatus updates; an empty value closes the
     * screen, and the inbox value turns on new-message watching.
     */
    public String contentUri;
    /**
     * Shared by matchesItem for every row it filters, so canHandleIntent must have created it
     * before any search runs.
     */
    public Calendar calendar;

    /**
     * Message _id values the user has marked; they survive reloadCursor and are cleared by
     * deselect all, select all (before re-adding), and deleteSelected.
     */
    public Set<Long> selectedIds = new HashSet<>();
    /**
     * Ids written as read to the provider while the loaded cursor still holds the old read value;
     * reloadCursor clears it after each requery.
     */
    public Set<Long> changedIds = new HashSet<>();

    /**
     * Created only for the inbox URI; finishActivity unregisters it only when it is non-null.
     */
    public BroadcastReceiver smsReceiver = null;

    //#mark Activity lifecycle
    
    @Override
    public boolean canHandleIntent(Intent intent) {
        // Without a host activity the intent is left untouched and refused.
        if (activity == null) {
            return false;
        }
        ready = true;

        //set required permissions
        pendingPermissions = new String[]{
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS,
        };

        //set options
        intent.putExtra("iconsmode", true);
        intent.putExtra("strings", new int[]{R.array.nostrings});
        intent.putExtra("searchmode", 1);

        // Must exist before matchesItem runs, since that method formats every filtered row's date
        // with it.
        calendar = Calendar.getInstance();

        return super.canHandleIntent(intent);
    }

    @Override
    public void onArgumentsLoaded(Bundle args) {
        //check for permission
        if (!ensurePermissions()) {
            // Nothing is queried when ensurePermissions reports false, so the cursor stays unset.
            return;
        }

        //get args
        contentUri = args.getString("uri", "");
        // A missing "uri" argument falls back to the empty default and closes the screen.
        if (contentUri.equals("")) {
            finishActivity();
            return;
        }

        //if this is an incoming sms list, watch for changes and clear app notification
        if (contentUri.equals("content://sms/inbox")) {
            // Each received SMS broadcast reloads the list and tries to keep the user on the same
            // message through onNewMessage.
            smsReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    onNewMessage();
                }

            };

            registerReceiverHost(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            AppContext.instance.missedItemsPending = false;
            ((NotificationManager) getSystemService2(Context.NOTIFICATION_SERVICE)).cancel(1);
        }

        //reload list
        reloadCursor();

        //present default app notice if needed
        if (!AppUtils.isDefaultSmsApp()) {
            // Uses request code 94, so the position the user picks is passed to
            // AppUtils.requestDefaultSms in onActivityResultHost.
            showDialog(2,
                    translate("title_activity_sms_main"),
                    translate("msg_nodefaultsmsapp"),
                    94,
                    translate("title_activity_sms_main"),
                    R.array.yesorlaterquestionstr,
                    null,
                    false
            );
        }
    }

    @Override
    public void finishActivity() {
        // Unregistering errors are swallowed so super.finishActivity still runs.
        if (smsReceiver != null) {
            try {
                unregisterReceiverHost(smsReceiver);
            } catch (Exception e) {
                //
            }
        }
        super.finishActivity();
    }


    //#mark Receiving results

    @Override
    public void onActivityResultHost(int reqCode, int resCode, Intent data) {
        super.onActivityResultHost(reqCode, resCode, data);
        // Cancelled dialogs are ignored for every request code below.
        if (resCode != Activity.RESULT_OK) {
            return;
        }

        // Code 44 comes from showDeleteDialog when nothing is selected; deleteMessage(-1) deletes
        // the row under the cursor and reloads.
        if (reqCode == 44) {
            //delete single dialog
            if (data.getExtras().getInt("position") == 500) {
                deleteMessage(-1);
            }
        }

        // Code 45 comes from showDeleteDialog when ids are selected, and only the returned
        // position 500 triggers deletion.
        if (reqCode == 45) {
            //delete items dialog
            if (data.getExtras().getInt("position") == 500) {
                deleteSelected();
            }
        }

        // Code 72 comes from findPhoneNumbers; the "value" extra holds the chosen number text.
        if (reqCode == 72) {
            //open the dialer with the selected number
            String numberToCall = data.getExtras().getString("value", "");
            if (numberToCall != null && numberToCall.length() != 0) {
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("text", numberToCall);
                intent.putExtra("uiclassname", DialerScreen.class.getCanonicalName());
                startActivityHost(intent);
            }
        }

        if (reqCode == 94) {
            //handle case where this was not a default sms app
            AppUtils.requestDefaultSms(data.getExtras().getInt("position"));
        }
    }

    @Override
    public void onKeyActionQ2() {
        // In state 1 this key opens the delete dialog; any other state keeps the base behaviour.
        if (state == 1) {
            showDeleteDialog();
        } else {
            super.onKeyActionQ2();
        }
    }

    @Override
    public void onKeyActionU1() {
        showDeleteDialog();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Only the call key is handled here; every other key goes to the base class.
        if (keyCode != KeyEvent.KEYCODE_CALL) {
            return super.dispatchKeyEvent(event);
        }

        // Command 7 calls back the sender on key down, and both down and up events are consumed so
        // the base class never sees the call key.
        if (action == KeyEvent.ACTION_DOWN) {
            handleMenuAction(7);
        }

        return true;
    }

    @Override
    public void onSpecialPress() {
        //only open menu in state 0
        if (state != 0) {
            super.onSpecialPress();
            return;
        }

        // Opens the context menu with request code 103, greying out the items getDisabledItems(14)
        // reports for the current list and selection.
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_message"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.smsmessagelistcontextstr});
        intent.putExtra("disableditems", getDisabledItems(14));
        intent.putExtra("defaultitem", 0);
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }

    @Override
    public boolean handleMenuAction(int commandCode) {
        // Commands that need a message break out on an empty or missing cursor but still return
        // true, so the key counts as handled; unknown codes fall to the base class.
        switch (commandCode) {
            case 0: //read
                if (cursor == null || cursor.getCount() == 0) {
                    break;
                }
                // Shows the message in a notice and, when it was unread, marks it read.
                buildMessageText(false);
                break;

            case 1: //reply
                if (cursor == null || cursor.getCount() == 0) {
                    break;
                }
                // Replies to the sender's address as the only recipient with an empty body.
                sendSmsTo(new String[]{
                        cursor.getString(cursor.getColumnIndex("address"))
                }, "");
                break;

            case 2: //forward
                if (cursor == null || cursor.getCount() == 0) {
                    break;
                }
                // Forwards with no recipients and the current body prefilled.
                sendSmsTo(new String[0], cursor.getString(cursor.getColumnIndex("body")));
                break;

            case 7: //call back
                if (cursor == null || cursor.getCount() == 0) {
                    break;
                }
                MainMenuActivity.startMenuCommand(getContextHost(), 106, cursor.getString(cursor.getColumnIndex("address")), null, null);
                break;

            case 8: //find and call/send sms to number in text
                if (cursor == null || cursor.getCount() == 0) {
                    break;
                }
                findPhoneNumbers();
                break;

            case 507: //Select
                if (cursor == null || cursor.getCount() == 0) {
                    break;
                }
                toggleSelection();
                break;

            case 513: //Delete
                if (cursor == null || cursor.getCount() == 0) {
                    break;
                }
                showDeleteDialog();
                break;

            case 525: //Export as notes
                exportNotes();
                break;

            default:
                return super.handleMenuAction(commandCode);
        }
        return true;
    }

    /**
     * Only state 14 disables items. With an empty list, items 0 to 8 and 525 are disabled; with a
     * selection, items 0, 1 and 2; otherwise only item 6. For example, a list of three messages
     * with two selected returns {0,1,2}.
     */
    public int[] getDisabledItems(int state) {
        int[] allItems;
        int[] selectedItems;
        int[] emptyItems = new int[0];
        int[] callBackItem = new int[]{6};
        int[] itemsToggleItem = new int[]{0,1,2};

        if (state != 14) {
            return emptyItems;
        }

        if (cursor == null || cursor.getCount() == 0) {
            allItems =  new int[]{
                    0,
                    1,
                    2,
                    3,
                    4,
                    5,
                    6,
                    7,
                    8,
                    525
            };

            return allItems;
        }

        if (!selectedIds.isEmpty()) {
            return itemsToggleItem;
        }

        return callBackItem;
    }


    //#mark Marking & selection

    @Override
    public void selectItem(int position) {
        //read
        if (cursor == null || cursor.isAfterLast()) {
            return;
        }
        handleMenuAction(0);
    }

    @Override
    public void updateItem(int refreshPosition, boolean forceSilent) {
        //check if we should proceed
        if (!moveAndShow(refreshPosition, forceSilent)) {
            return;
        }

        //get info for this item
        int read = Integer.parseInt(cursor.getString(cursor.getColumnIndex("read")));
        long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
        String number = cursor.getString(cursor.getColumnIndex("address"));
        String text = cursor.getString(cursor.getColumnIndex("body"));
        boolean selected = selectedIds.contains(itemId);
        String prefix = "";
        if (selected) {
            prefix = translate("msg_selected") + " ";
        }

        //check if changed        
        if (changedIds.contains(itemId)) {
            read = 1;
        }

        //date
        long dateL = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateL);
        // Shows day, month and time without the year, for example 05.03. 14:07.
        String date = String.format("%1$td.%1$tm. %1$tH:%1$tM", cal);

        // Stored in displayText, which the spoken text below reuses.
        displayText =  AppUtils.lookupContactName(number);
        bodyView.setText(Html.fromHtml(displayText + "<br/><font color='" + KioskActivity.colors.highlightColor + "'>"+ date + "</font>"));
        // Icon 5001 stands for read equal to 0, icon 5002 for every other value.
        iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(read == 0 ? 5001 : 5002));


        //show / hide selected indicator
        if (prefix.length() == 0) {
            checkedView.setVisibility(View.GONE);
        } else {
            checkedView.setVisibility(View.VISIBLE);
        }

        //tts
        if (!forceSilent) {
            String toSpeak = prefix;
            if (read == 0) {
                toSpeak += translate("msg_unread") + " ";
            }

            toSpeak += displayText + buildCountText() + " " + text;
            AppContext.instance.speech.speak(toSpeak);
        }
    }

    @Override
    public boolean matchesItem(Object item, String filter) {
        Cursor cursor = (Cursor) item;
        String displayText = AppUtils.lookupContactName(cursor.getString(cursor.getColumnIndex("address")));
        if (displayText.toLowerCase().contains(filter.toLowerCase())) {
            return true;
        }

        if (cursor.getString(cursor.getColumnIndex("body")).toLowerCase().contains(filter.toLowerCase())) {
            return true;
        }

        long dateL = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
        // Uses the shared calendar field, which canHandleIntent creates.
        calendar.setTimeInMillis(dateL);
        String date = String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM", calendar);
        if (date.contains(filter)) {
            return true;
        }

        return false;
    }

    @Override
    public void deselectRange(int type) {
        // Up covers rows 0 up to but not including the current one, and down covers the current
        // row to the end. With five rows and the cursor on row 2, up clears rows 0 and 1 and down
        // clears rows 2, 3 and 4.
        int startPosition = 0;
        int endPosition = 0;

        if (isItemsEmpty()) {
            return;
        }

        switch (type) {
            case 1: //up
                startPosition = 0;
                endPosition = cursor.getPosition();
                break;

            case 2: //down
                startPosition = cursor.getPosition();
                endPosition = cursor.getCount();
                break;

            case 3: //all
                // Deselect all needs no walk, so it clears the set and re-presents the current
                // row.
                selectedIds.clear();
                updateItem(0, false);
                return;

            default:
                return;
        }

        //remember currently selected item
        int currentlySelected = cursor.getPosition();

        //deselect all in range
        itemIndex = startPosition;
        cursor.moveToPosition(startPosition);
        while (itemIndex < endPosition) {
            selectedIds.remove(cursor.getLong(cursor.getColumnIndex("_id")));

            //if last item, stop
            if (itemIndex == cursor.getCount() - 1) {
                break;
            }

            //next item
            itemIndex++;
            cursor.moveToNext();
        }
        cursor.moveToPosition(currentlySelected);

        // Re-presents and speaks the row the user was on, now without the removed marks.
        updateItem(0, false);
    }

    @Override
    public void selectRange(int type) {
        int startPosition = 0;
        int endPosition = 0;

        if (isItemsEmpty()) {
            return;
        }

        switch (type) {
            case 1: //up
                startPosition = 0;
                // Same ranges as deselectRange; for example, with the cursor on row 3, up marks
                // rows 0, 1 and 2.
                endPosition = cursor.getPosition();
                break;

            case 2: //down
                startPosition = cursor.getPosition();
                endPosition = cursor.getCount();
                break;

            case 3: //all
                startPosition = 0;
                endPosition = cursor.getCount();
                // Select all starts from an empty set so it ends with exactly every id in the
                // cursor.
                selectedIds.clear();
                break;

            default:
                return;
        }

        //remember currently selected item
        int currentlySelected = cursor.getPosition();

        //select all in range
        itemIndex = startPosition;
        cursor.moveToPosition(startPosition);
        while (itemIndex < endPosition) {
            selectedIds.add(cursor.getLong(cursor.getColumnIndex("_id")));

            //if last item, stop
            if (itemIndex == cursor.getCount() - 1) {
                break;
            }

            //next item
            itemIndex++;
            cursor.moveToNext();
        }
        cursor.moveToPosition(currentlySelected);

        updateItem(0, false);
    }

    @Override
    public void toggleSelection() {
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }

        // Works on the id of the row under the cursor, then re-presents it so the selected
        // indicator and speech update.
        if (selectedIds.contains(cursor.getLong(cursor.getColumnIndex("_id")))) {
            selectedIds.remove(cursor.getLong(cursor.getColumnIndex("_id")));
        } else {
            selectedIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }

        updateItem(0, false);
    }


    //#mark Message list management

    public void setReadStatus(boolean newStatus) {
        // Writes the read flag for the current row's _id to contentUri, then records the id
        // because the cursor is not requeried here.
        String _id = cursor.getString(cursor.getColumnIndex("_id"));

        ContentValues values = new ContentValues();
        values.put("read", newStatus);

        getContentResolver().update(Uri.parse(contentUri), values, "_id=" + _id, null);

        //remember the change, the loaded cursor still holds the old value
        if (newStatus) {
            changedIds.add(Long.valueOf(_id));
        } else {
            // Unmarking drops the override, so the row shows the cursor's stored value again.
            changedIds.remove(Long.valueOf(_id));
        }
    }

    public void deleteMessage(long messageId) {
        // -1 means the row under the cursor; any other value is a message id, as deleteSelected
        // passes.
        long _id = messageId;
        if (messageId == -1) {
            _id = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        String uriStr = "content://sms";
        String[] args = new String[]{String.valueOf(_id)};
        int originalPosition = cursor.getPosition();

        getContentResolver().delete(Uri.parse(uriStr), "_id = ? ", args);

        //if single delete, update UI
        if (messageId == -1) {
            // Only single deletes reload here; deleteSelected reloads once after all its deletes.
            reloadCursor();
            // Keeps the same index, or the last row when the deleted message was last: with three
            // rows, deleting row 2 leaves two rows, moveToPosition(2) fails and moveToLast lands
            // on row 1.
            if (cursor.moveToPosition(originalPosition) || cursor.moveToLast()) {
                updateItem(0, false);
            }
        }
    }

    /**
     * Remembers the current message id, reloads, which resets to the first row, then scans forward
     * for that id; if it is gone the first row is shown.
     */
    public void onNewMessage() {
        long prevSelectedId = -1;
        if (cursor != null && !cursor.isAfterLast()) {
            prevSelectedId = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        reloadCursor();

        //if no previous selected position can be found, return
        if (prevSelectedId == -1 || cursor == null || cursor.getCount() == 0) {
            return;
        }

        //iterate and find previously selected position, if present
        long currentId;
        while (!cursor.isAfterLast()) {
            currentId = cursor.getLong(cursor.getColumnIndex("_id"));
            if (prevSelectedId == currentId) {
                break;
            }
            cursor.moveToNext();
        }

        //if end of list was reached, move to the start
        if (cursor.isAfterLast()) {
            cursor.moveToFirst();
        }

        // Speech is skipped when the screen has no focus.
        updateItem(0, !hasFocus());
    }

    /**
     * Queries every row of contentUri with no selection or sort order, so row order is whatever
     * the provider returns.
     */
    public void reloadCursor() {
        String[] projection = new String[]{
                "_id",
                "thread_id",
                "address",
                "person",
                "date",
                "date_sent",
                "body",
                "read"
        };
        String sortOrder = "";
        String where = "";
        String[] selectionArgs = new String[]{};

        //close old cursor
        if (cursor != null) {
            // The previous cursor is closed before the field is replaced, because nothing else
            // keeps it.
            cursor.close();
        }

        //load new one
        cursor = getContentResolver().query(Uri.parse(contentUri), projection, where, selectionArgs, sortOrder);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        //handle empty state
        if (cursor == null || cursor.getCount() == 0) {
            // The empty state shows icon 5046 with both borders visible and the check mark hidden.
            iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5046));
            checkedView.setVisibility(View.INVISIBLE);
            borderTopView.setVisibility(View.VISIBLE);
            borderBottomView.setVisibility(View.VISIBLE);
        }

        //present first / updated 
        updateItem(0, !hasFocus());

        //clear changed (if any)
        changedIds.clear();
    }

    public void deleteSelected() {
        // Nothing is deleted or reloaded when no message is marked.
        if (selectedIds.isEmpty()) {
            return;
        }

        // Each id is deleted on its own without reloading; ids that no longer exist simply match
        // nothing.
        Iterator<Long> iter = selectedIds.iterator();
        while (iter.hasNext()) {
            Long messageId = iter.next();
            deleteMessage(messageId);
        }
        selectedIds.clear();

        reloadCursor();
    }

    //#mark Note exporting

    private void writeNoteInBackground(final FileWriter finalWriter) {
        exportSelected(finalWriter);
    }

    /**
     * Runs on the UI thread, which owns the cursor. It walks the whole cursor, writes only selected
     * rows, closes the writer, restores the position and posts the completion notice, or the error
     * when writing failed.
     */
    public void exportSelected(FileWriter writer) {
        // Holds the most recent write error; the loop keeps exporting later rows after a failure.
        Exception failure = null;
        int originalPosition = cursor.getPosition();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (!selectedIds.contains(cursor.getLong(cursor.getColumnIndex("_id")))) {
                cursor.moveToNext();
                continue;
            }

            try {
                String messageText = buildMessageText(true);
                // buildMessageText(true) returns HTML; line breaks become newlines, then
                // Jsoup.clean with an empty whitelist strips the remaining tags, and
                // prettyPrint(false) keeps those newlines.
                messageText = messageText.replaceAll("\\<br/\\>", "\n");
                messageText = Jsoup.clean(messageText, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
                // Each message starts with # and is followed by a blank line.
                writer.write("#" + messageText + "\n\n");
            } catch (Exception e) {
                failure = e;
            }

            cursor.moveToNext();
        }

        try {
            writer.close();
        } catch (Exception e) {
            // A close error is reported only when no write error was recorded first.
            if (failure == null) {
                failure = e;
            }
        }
        loading = false;

        // Puts the cursor back on the row the user was on before the walk.
        cursor.moveToPosition(originalPosition);
        updateItemLater(0, false);
        if (failure == null) {
            runOnUiThread(this::showOperationComplete);
        } else {
            final String message = failure.toString();
            runOnUiThread(() -> showNotice(1, "", message));
        }
    }

    /**
     * Exports selected messages, or only the current one when nothing is selected, into a
     * timestamped .note file under the app's notes/sms folder.
     */
    public void exportNotes() {
        if (isItemsEmpty()) {
            return;
        }

        //folder must exist
        File basePath = new File(AppContext.instance.dataDir + "/notes/sms");
        if (!basePath.exists()) {
            if (!basePath.mkdirs()) {
                // If the folder cannot be created the export stops without any notice.
                return;
            }
        }

        // Create a new file
        File exportFile = new File(basePath, String.format("%1$tY-%1$tm-%1$td-%1$tH-%1$tM-%1$tS.note", Calendar.getInstance()));
        try {
            FileWriter writer = new FileWriter(exportFile);

            //if no messages are selected, export the current message
            if (selectedIds.size() == 0) {
                String messageText = buildMessageText(true);
                messageText = messageText.replaceAll("\\<br/\\>", "\n");
                messageText = Jsoup.clean(messageText, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
                try {
                    writer.write("#" + messageText);
                } finally {
                    writer.close();
                }
                showNotice(4, "", translate("msg_operationcomplete"));
                return;
            }

            // loading stays true until exportSelected finishes.
            loading = true;
            updateItem(0, false);
            final FileWriter finalWriter = writer;
            runOnUiThread(() -> writeNoteInBackground(finalWriter));

        } catch (Exception e) {
            // Errors opening the file or writing the single message appear as a notice with the
            // exception text.
            showNotice(1, "", e.toString());
        }
    }

    private void showOperationComplete() {
        showNotice(4, "", translate("msg_operationcomplete"));
    }


    //#mark Operations on message

    public void findPhoneNumbers() {
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }

        String text = cursor.getString(cursor.getColumnIndex("body"));
        // Matches an optional plus followed by runs of at least two digits, each optionally
        // followed by a space or dash. For example, +12 345-678 90 matches and becomes +1234567890
        // once separators are stripped.
        String pattern = "\\+?([0-9]{2,}[ -]?)+";

        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(text);

        List<String> numbers = new ArrayList<>();
        // Entries are "index`number"; the sender's address is always entry 0 and each found number
        // takes the next index.
        numbers.add("0`" + cursor.getString(cursor.getColumnIndex("address")));

        String number;
        while (matcher.find()) {
            number = matcher.group();

            //ignore numbers that are too short
            number = number.replaceAll(" |-", "");
            // After stripping, fewer than five characters is dropped, so 12 34 (1234) is ignored.
            if (number.length() < 5) {
                continue;
            }

            numbers.add(numbers.size() + "`" + number);
        }

        //handle no results case
        if (numbers.size() == 0) {
            showNoticeCode(4, "", translate("msg_nonumbers"), -1);
            return;
        }

        //display
        String[] numberArray = numbers.toArray(new String[numbers.size()]);
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_foundphonenumbers"));
        intent.putExtra("stringarray", numberArray);
        intent.putExtra("position", 0);
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        // Request code 72 routes the chosen number to the dialer in onActivityResultHost.
        startActivityForResultHost(intent, 72);
    }


    //#mark Showing info, popups

    public void showDeleteDialog() {
        // No dialog opens when there is no current row.
        if (cursor == null || cursor.isAfterLast()) {
            return;
        }
        int dialogCode = 44;

        String prompt;
        // With no selection the prompt names one item and uses code 44; with a selection it shows
        // the count and uses code 45.
        if (selectedIds.isEmpty()) {
            //do not allow deletion when there is no data
            if (cursor == null || cursor.getCount() <= 0) {
                return;
            }
            prompt = translate("title_deleteitem");
        } else {
            prompt = translate("title_deleteitems") + " (" + String.valueOf(selectedIds.size()) + ")";
            dialogCode = 45;
        }

        showIntList(prompt, R.array.okcancelstr, dialogCode);
    }

    public void sendSmsTo(String[] numbers, String text) {
        // Opens SmsActivity inside UIUniversalActivity with the recipients and prefilled text.
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("message", text);
        intent.putExtra("numbers", numbers);
        intent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
        startActivityHost(intent);
    }

    /**
     * Builds colored HTML with contact, body, received and sent times. With forExport true it only
     * returns the text; otherwise it marks an unread message read, shows the text in a notice and
     * returns null.
     */
    public String buildMessageText(boolean forExport) {
        if (cursor == null || cursor.getCount() == 0) {
            return "";
        }

        String number = cursor.getString(cursor.getColumnIndex("address"));
        String contactName = AppUtils.lookupContactName(number);
        String text = cursor.getString(cursor.getColumnIndex("body"));
        int read = Integer.parseInt(cursor.getString(cursor.getColumnIndex("read")));
        long dateL = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
        long dateSentL = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_sent")));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateL);
        // The received time comes from the date column and the sent time from date_sent, both
        // shown as weekday day. month. year hour:minute.
        String dateString = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", calendar);
        calendar.setTimeInMillis(dateSentL);
        String dateSentString = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", calendar);

        //format
        String resultText = AppUtils.formatColoredText(KioskActivity.colors.headerTextColor, translate("msg_contact"))
                + " " + AppUtils.formatColoredText(KioskActivity.colors.highlightColor, (contactName.equals(number) ? "" : contactName + " ") + number + "<br/><br/>" + text + "<br/><br/>")
                + AppUtils.formatColoredText(KioskActivity.colors.headerTextColor, translate("msg_received")) + " "
                + AppUtils.formatColoredText(KioskActivity.colors.highlightColor,dateString) + "<br/>"
                + AppUtils.formatColoredText(KioskActivity.colors.headerTextColor, translate("msg_sent")) + " "
                + AppUtils.formatColoredText(KioskActivity.colors.highlightColor,dateSentString);

        //mark as read
        if (!forExport && read == 0) {
            // Export never marks messages read; only an on-screen read does.
            setReadStatus(true);
        }

        //if not used in export, present info
        if (forExport) {
            return resultText;
        }
        showNoticeCode(12, translate("title_message"), resultText, -1);
        return null;
    }
}
