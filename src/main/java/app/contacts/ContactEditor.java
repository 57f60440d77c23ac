/*
 * Lets a user browse and edit one contact's name, phone, email and note rows as a spoken list
 * shown one row at a time, with an extra "add detail" entry after the last row. loadArguments
 * takes the lookup key, and reloadContact queries the matching Data rows into the shared cursor.
 * updateItem moves through that cursor, shows the current row and speaks it. selectItem opens an
 * editor or a detail-type dialog through the host, and onActivityResultHost routes each result by
 * request code to saveDetail or addDetail. Both of those write through a ContentProviderOperation
 * batch and then reload. Editing a name takes two editor rounds: first name, then surname.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputType;
import android.view.View;

import java.util.ArrayList;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class ContactEditor extends CursorListScreen {

    /**
     * _ID of the Data row being edited, set in selectItem and used as the selection argument in
     * saveDetail.
     */
    public Long dataId;
    public String contactLookupKey;
    /**
     * First name from the first of the two name-editor rounds, held until the surname arrives and
     * both are written together.
     */
    public String editedText = "";
    /**
     * Set only when a name update is written; finishActivity reports RESULT_OK to the caller only
     * when it is true.
     */
    public boolean dataChanged = false;
    /**
     * Raw contact of the last real row shown by updateItem; addDetail inserts new rows under it
     * and does nothing while it is still -1.
     */
    public long rawContactId = -1;

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request codes: 4 means edited text to save, 5 means a detail type picked in the list
        // dialog, 7 means the first name was entered.
        switch (requestCode) {
            case 4:
                saveDetail(data.getExtras().getString("text"));
                break;
            case 5:
                addDetail(data.getExtras().getInt("position"));
                break;
            case 7:
                // first name entered, now ask for the surname
                editedText = data.getExtras().getString("text");
                // The surname editor is launched with request code 4, so saveDetail later receives
                // the surname as text and the first name from editedText. The cursor must still be
                // on the name row, because the family name is read from it here.
                Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
                String t = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                if (t == null || t.equals("null")) {
                    t = "";
                }
                i.putExtra("text", t);
                i.putExtra("title", (String) translate("title_enter_surname"));
                i.putExtra("kbdindex", 1);
                i.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(i, 4);
                break;
        }
    }


    @Override
    public boolean canHandleIntent(Intent intent) {
        // Without a host activity no editor or dialog could be started, so the intent is refused.
        if (activity == null) {
            return false;
        }
        return super.canHandleIntent(intent);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    @Override
    public void updateItem(int position, boolean silent) {
        if (cursor == null) {
            return;
        }
        // Cursor.move is relative, so position is an offset from the current row. The result is
        // clamped: before the first row goes to the first row, and past the end stays one past the
        // last row, which acts as the virtual "add detail" row. For example, with 3 rows, move(5)
        // from row 0 ends past the end.
        cursor.move(position);
        if (cursor.isBeforeFirst()) {
            cursor.moveToFirst();
        }
        if (cursor.isAfterLast()) {
            cursor.moveToLast();
            // moveToLast followed by moveToNext leaves the cursor exactly one past the last row,
            // whatever distance it overshot by.
            cursor.moveToNext();
        }

        // The top border marks the first row and the bottom border marks the virtual add row;
        // either one being visible triggers the boundary tone below.
        if (cursor.isFirst()) {
            borderTopView.setVisibility(View.VISIBLE);
        } else {
            borderTopView.setVisibility(View.INVISIBLE);
        }

        if (cursor.isAfterLast()) {
            borderBottomView.setVisibility(View.VISIBLE);
        } else {
            borderBottomView.setVisibility(View.INVISIBLE);
        }

        String mimetype;

        if (!cursor.isAfterLast()) {
            mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            rawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        } else {
            // The virtual row past the end has no columns to read, so a synthetic type selects the
            // "add detail" label.
            mimetype = "add_detail";
        }

        // A row with any other MIME type keeps the previous displayText and currentText.
        if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
            String col = ContactsContract.CommonDataKinds.Phone.NUMBER;

            String text = cursor.getString(cursor.getColumnIndex(col));
            if (text == null) {
                text = translate("msg_undefined");
            }
            // displayText is HTML for the on-screen view with the value highlighted, while
            // currentText is the plain version passed to speech.
            displayText = translate("msg_phone_number") + ":<br/><font color='" + KioskActivity.colors.highlightColor + "'>" + text + "</font>";
            currentText = translate("msg_phone_number") + ": " + text;

        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
            String col = ContactsContract.CommonDataKinds.Note.NOTE;
            String text = cursor.getString(cursor.getColumnIndex(col));
            if (text == null) {
                text = translate("msg_unknown");
            }
            displayText = translate("msg_note") + ":<br/><font color='" + KioskActivity.colors.highlightColor + "'>" + text + "</font>";
            currentText = translate("msg_note") + ": " + text;

        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
            String col = ContactsContract.CommonDataKinds.Email.DATA1;
            String text = cursor.getString(cursor.getColumnIndex(col));
            if (text == null) {
                text = translate("msg_unknown");
            }
            displayText = translate("msg_email") + ":<br/><font color='" + KioskActivity.colors.highlightColor + "'>" + text + "</font>";
            currentText = translate("msg_email") + ": " + text;

        } else if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            String s = translate("msg_name") + ": " + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
            currentText = s;
            displayText = translate("msg_name") + ":<br/><font color='" + KioskActivity.colors.highlightColor + "'>" + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)) + "</font>";
        } else if (mimetype.equals("add_detail")) {
            displayText = translate("msg_add_detail");
            currentText = displayText;
        }

        bodyView.setText(Html.fromHtml(displayText));
        if (!silent) {
            AppContext.instance.speech.speak(currentText + buildCountText());
        }
        if (!silent) {
            if (borderTopView.isShown() || borderBottomView.isShown()) {
                AppContext.instance.tones.playDefault(2, true);
            }
        }
    }

    @Override
    public void selectItem(int position) {

        // The position argument is not used; the action depends on where the cursor already is. On
        // the virtual add row, a list of detail types is shown, and its chosen index goes to
        // addDetail.
        if (cursor.isAfterLast()) {
            Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
            i.putExtra("title", (String) translate("title_contact_details"));
            i.putExtra("position", 0);
            i.putExtra("strings", new int[]{R.array.contactsdetailsstr});
            i.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
            startActivityForResultHost(i, 5);
            return;
        }

        String col = getDataColumnKey();
        String text = "";
        int requestCode = 4;

        String title = "";
        String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
        if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            // A name row starts the two-step edit with the given name. Request 7 makes
            // onActivityResultHost ask for the surname next.
            text = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));

            if (text == null || text.equals("null")) {
                text = "";
            }
            title = translate("title_enter_firstname");
            requestCode = 7;
        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
            text = cursor.getString(cursor.getColumnIndex(col));
            title = translate("title_enter_number");
        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
            text = cursor.getString(cursor.getColumnIndex(col));
            title = translate("title_enter_note");
        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
            text = cursor.getString(cursor.getColumnIndex(col));
            title = translate("title_enter_email");
        }

        // Rows of any other type leave the title empty, so nothing is opened.
        if (title.equals("")) {
            return;
        }
        dataId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));

        Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
        i.putExtra("text", text);
        i.putExtra("title", title);
        i.putExtra("kbdindex", 1);

        if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
            // Phone numbers get a restricted keyboard set and a phone input type; the other kinds
            // use the editor defaults.
            i.putExtra("allowedkeyboards", ToneSequences.beepPattern);
            i.putExtra("inputtype", InputType.TYPE_CLASS_PHONE);
        }

        i.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
        startActivityForResultHost(i, requestCode);
    }

    @Override
    public String buildCountText() {
        // If the bit with value 2 is clear in setting S_10103, no count is appended to the spoken
        // text.
        if ((AppContext.instance.settings.getInt("S_10103", 511) & 2) == 0) {
            return "";
        }
        // On the virtual add row the position counts as getCount(), and the total includes that
        // row. With 3 data rows, the add row reads "4 of 4" and the first row reads "1 of 4".
        int position = (cursor.isAfterLast()) ? cursor.getCount() : cursor.getPosition();
        return String.format("%d " + translate("msg_of") + " %d", 1 + position, cursor.getCount() + 1);
    }

    @Override
    public boolean loadArguments(Intent arguments) {
        dataId = 0L;
        titleView.setText((String) translate("title_activity_edit_contact"));
        Bundle extras = arguments.getExtras();
        if (extras == null) {
            finishActivity();
            return false;
        }
        // The "id" extra carries the contact lookup key; without it there is nothing to edit, so
        // the screen closes.
        contactLookupKey = extras.getString("id", null);

        if (contactLookupKey == null) {
            finishActivity();
            return false;
        }
        reloadContact();

        return true;
    }

    /**
     * code is the list-dialog position: 0 is phone, 1 is email, 2 is note. Any other value, or no
     * raw contact seen yet, returns without writing.
     */
    public void addDetail(int code) {
        String mimeType = "";
        String col = "";
        if (code == 0) {
            col = ContactsContract.CommonDataKinds.Phone.NUMBER;
            mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        } else if (code == 1) {
            col = ContactsContract.CommonDataKinds.Email.DATA1;
            mimeType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        } else if (code == 2) {
            col = ContactsContract.CommonDataKinds.Note.NOTE;
            mimeType = ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE;
        }

        if (col.equals("")) {
            return;
        }
        if (rawContactId == -1) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The new row is inserted with an empty value so the user can fill it in later through
        // selectItem and saveDetail.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(col, "")
                .build());
        try {
            // Any failure is only printed. The reload still runs, and it moves the view back to
            // the first row.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reloadContact();
    }

    public void saveDetail(String text) {
        if (dataId == -1) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        String[] args = new String[]{String.valueOf(dataId)};
        String col = getDataColumnKey();

        String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
        // For a name row the whole name is written in one update: the surname comes from text and
        // the first name from editedText.
        if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            if (text.equals("") && editedText.equals("")) {
                // If both name parts are empty, selectItem reopens the first-name editor instead
                // of writing a blank name.
                selectItem(0);
                return;
            }
            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data._ID + " = ?", args)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, text)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, editedText)
                    .build());
            dataChanged = true;

        } else {
            ContentProviderOperation.Builder op;
            // For phone, email and note rows, saving empty text deletes the row rather than
            // storing an empty value.
            if (text.equals("")) {
                op = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data._ID + " = ?", args);
            } else {
                if (col.equals("")) {
                    return;
                }
                op = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data._ID + " = ?", args)
                        .withValue(col, text);
            }
            ops.add(op.build());
        }
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        reloadContact();
    }

    /**
     * Returns the Phone.NUMBER column name for any of the four handled kinds and "" otherwise.
     * saveDetail uses this one column for every non-name update, and "" there stops the save.
     */
    public String getDataColumnKey() {
        String col = "";
        String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
        if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                || mimetype.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                || mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                || mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            col = ContactsContract.CommonDataKinds.Phone.NUMBER;
        }
        return col;
    }


    public void reloadContact() {
        // Only name, phone, note and email rows of the contact are loaded, so updateItem and
        // selectItem never see other kinds except through the virtual add row.
        String where = ContactsContract.Data.LOOKUP_KEY + "= ? AND " + ContactsContract.Data.MIMETYPE + " IN " + "('" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'"
                + "," + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" + "," + "'" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'"
                + "," + "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" + ")";
        String[] args = new String[]{String.valueOf(contactLookupKey)};
        // The previous cursor is closed before being replaced, so each reload holds only one open
        // query.
        if (cursor != null) {
            cursor.close();
        }
        cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, args, null);

        cursor.moveToFirst();
        // After every load or write the view returns to the first row and announces it.
        updateItem(0, false);
        // A contact with no matching rows closes the screen.
        if (cursor == null || cursor.getCount() == 0) {
            finishActivity();
        }

    }


    @Override
    public void finishActivity() {
        // The caller receives RESULT_OK only when a name was changed; otherwise no result is set
        // here.
        if (dataChanged) {
            Intent result = new Intent();
            setResultHost(Activity.RESULT_OK, result);
        }
        super.finishActivity();
    }

}
