package app.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.call.CallManager;
import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.incall.DialerScreen;
import app.settings.RingtoneChooser;
import app.sms.SmsActivity;
import app.speech.VoiceCommands;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Activity for contacts manipulation.
 *
 * <p>
 * It allows to:
 * <ul type="circle">
 * <li>find and list contacts</li>
 * <li>call or send SMS to a contact
 * <li>add new or edit/delete existing contacts
 * <li>mark contacts in list
 * <li>set custom ringtone for focused contact
 * <li>set speed dial (digits for quick calling)
 * <li>filter contacts - the list is reduced to contacts whose name contains the inserted text
 * </ul>
 *
 * <p>
 * Contacts list can be opened also by other activities to choose contacts; the
 * phone numbers (or emails) of chosen contacts are then returned to the caller.
 *
 * @see ContactEditor
 * @see SmsActivity
 */
public class ContactsListActivity extends CursorListScreen {

    /**
     * Return lookup keys from contacts matching specified phone number.
     *
     * <p>
     * If multiple keys were found then they are concatenated and separated by
     * commas.
     *
     * @param phoneNumber phone number, whose matching records from contacts
     *                    provider database should be searched.
     * @return string with lookup key or list of multiple keys separated by
     * commas, or null if nothing was found or contacts cannot be read.
     */
    public static String lookupKeyByPhone(String phoneNumber) {
        // Without permission to read contacts there are no keys to return, so null is returned.
        if (!KioskActivity.checkPermissions(new String[]{Manifest.permission.READ_CONTACTS})) {
            return null;
        }
        Uri lookupUri;
        String[] colName;
        Cursor contactsCursor = null;
        // Encoding keeps characters such as "+", "#" or "/" inside the single path segment of the
        // filter URI.
        lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        colName = new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY};
        // A failed query leaves the cursor null, which is then handled like "no match" and returns
        // null.
        try {
            contactsCursor = AppContext.instance.context.getContentResolver().query(lookupUri, colName, null, null, null);
        } catch (Exception e) {
        }
        if (contactsCursor == null || contactsCursor.getCount() == 0) {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            return null;
        }
        // Matching keys are joined with commas, e.g. "a1" and "b2" give "a1,b2". This is the same
        // format idsToShow uses in filterContacts.
        StringBuilder contactId = new StringBuilder();
        contactsCursor.moveToFirst();
        while (!contactsCursor.isAfterLast()) {
            if (contactId.length() > 0) {
                contactId.append(",");
            }
            contactId.append(contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY)));
            contactsCursor.moveToNext();
        }
        contactsCursor.close();
        return contactId.toString();
    }

    /**
     * Create index for contacts for voice recognition.
     *
     * <p>
     * Method searches for names in contacts provider and registers them into voiceCommands component as supported words.
     * If observer was not created before, then it is also created and registered to listen to changes in the contacts.
     *
     * @return true if contacts were found and added as supported voice commands. False is returned, when index cannot be created, because voice commands or data were unavailable.
     */
    public static boolean indexContactNames() {
        VoiceCommands voiceCommands = VoiceCommands.getInstance(false);
        if (!voiceCommands.isReady()) {
            return false;
        }
        Cursor contactsCursor = null;

        String[] projection = {ContactsContract.Data.LOOKUP_KEY, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME};
        String where = ContactsContract.Data.MIMETYPE + " = ? ";
        String[] constraints = new String[]{StructuredName.CONTENT_ITEM_TYPE};
        try {
            contactsCursor = AppContext.instance.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, constraints, StructuredName.FAMILY_NAME + " COLLATE NOCASE");
        } catch (Exception e) {
            return false;
        }
        if (contactsCursor == null || contactsCursor.getCount() == 0) {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            return false;
        }

        contactsCursor.moveToFirst();
        String contactId, firstName, lastName, fullName;
        // The same handler id is passed to every handleCommand call in the loop below, so keep the
        // two in step.
        voiceCommands.loadHandler(109);

        while (!contactsCursor.isAfterLast()) {
            firstName = contactsCursor.getString(contactsCursor.getColumnIndex(StructuredName.GIVEN_NAME));
            lastName = contactsCursor.getString(contactsCursor.getColumnIndex(StructuredName.FAMILY_NAME));
            contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
            if (firstName == null) {
                firstName = "";
            } else {
                // The backtick is stripped from names because it joins name parts in fullName
                // below, and runs of spaces collapse to one. For example, "Anna  Maria" becomes
                // "Anna Maria".
                firstName = firstName.replaceAll("`", "").replaceAll("  *", " "); //backtick separates name parts
            }
            if (lastName == null) {
                lastName = "";
            } else {
                lastName = lastName.replaceAll("`", "").replaceAll("  *", " ");
            }
            // With both parts present they are joined by a backtick ("Jan" and "Novak" give
            // "Jan`Novak"), and spaces inside the first name are kept. With only one part present,
            // its spaces become separators ("Anna Maria" gives "Anna`Maria").
            if (firstName.length() > 0 && lastName.length() > 0) {
                fullName = firstName + "`" + lastName;
            } else {
                fullName = (firstName + lastName).replace(" ", "`");
            }
            // Rows with no name parts are not registered.
            if (fullName.length() > 0) {
                voiceCommands.handleCommand(109, fullName, contactId);
            }
            contactsCursor.moveToNext();
        }
        contactsCursor.close();

        // The observer is static and registered once. Re-indexing from onChange calls this method
        // again but skips registration because the field is already set.
        if (contactObserver == null) {//only one observer is registered
            contactObserver = new ContentObserver(null) {
                @Override
                public boolean deliverSelfNotifications() {
                    return true;
                }

                @Override
                public void onChange(boolean selfChange) {
                }

                // With a null handler this runs on the thread that delivers the notification.
                // Synchronized keeps two re-index runs from overlapping on this observer.
                @Override
                public synchronized void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    indexContactNames();
                }
            };
            // Descendant URIs are included, so a change to any data row of any contact re-runs the
            // index.
            AppContext.instance.context.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, contactObserver);
        }

        return true;
    }
    /**
     * Content observer object, observer is registered for changes in system contacts database.
     */
    public static ContentObserver contactObserver;

    /**
     * Prefilled into the phone number input when adding a contact. It is set from arg1 for cmd 104
     * and empty otherwise.
     */
    public String dialText;

    public String filterText = "";
    /**
     * Set of found contacts, which were selected in contacts list.
     * <p>
     * When selection is confirmed (by using contact menu items), then contacts with these keys are affected.
     */
    public Set<String> selectedKeys = new HashSet<String>();
    /**
     * Property which is set on contacts list opening from the "disableediting" parameter of the intent.
     * <p>
     * When true, selecting a contact returns its numbers to the calling activity instead of calling it.
     */
    public boolean editingDisabled = false;

    /**
     * Phone numbers (or emails) collected when returning selected contacts and returned after confirmation to calling activity.
     */
    public Set<String> collectedNumbers = new HashSet<String>();

    /**
     * Answers collected by the new-contact input chain until insertNewContact runs.
     */
    public String firstName, surname, phoneNumber;

    /**
     * During returning of selected contact/contacts this object serves to track, which contacts were already processed (returned).
     */
    public Iterator<String> pendingSelection = null;

    /**
     * Marks active line according to chosen call menu item.
     * <p>
     * Property is used during contact call to properly add prefixes.
     * <p>
     * Value 1 means line 1, value 2 means line 2, -1 means not chosen yet.
     */
    public int activeLine = -1;

    /**
     * Member used for holding index (0 based), to which currently managed speed dial item is assigned.
     */
    public int speedDialDigit = 0;

    /**
     * The "cmd" extra from the starting intent, or -1 when there is none. While it is not -1, a
     * cancelled dialog calls finishCommand.
     */
    public int command = -1;

    /**
     * Ends the command started by the intent arguments: the screen it runs in is closed.
     */
    public void finishCommand() {
        command = -1;
        finishActivity();
    }

    /**
     * When true, email addresses instead of phone numbers are returned to the calling activity.
     */
    public boolean emailMode = false;
    /**
     * Set by updateItem for the focused contact. It is true only in email mode when that contact
     * has no email.
     */
    public boolean contactUnavailable = false;

    /**
     * Specifies ids (comma separated list) of contacts which should be shown.
     * <p>
     * When null, then all contacts are visible.
     */
    public String idsToShow = null;

    /**
     * Each label holds a subscription id before a backtick and a display name after it. A null
     * array or a single label means single-slot behaviour.
     */
    public String[] simSlots = null;
    /**
     * Index into simSlots for the next call.
     */
    public int selectedSlot = -1;

    /**
     * Callback method which is called when called activity returns.
     *
     * <p>
     * In case the called activity cancels and a command is processed, command processing
     * is terminated by calling finishCommand().
     * Method handles results returned from menu when user clicks on some item from displayed menu.
     *
     * @param requestCode request code with which the activity was started
     * @param resultCode  result status, anything else than RESULT_OK is handled as cancel
     * @param data        resulting data, these depend on action which was taken
     */
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        // A cancelled dialog ends a command started by intent arguments, such as speed dial. data
        // is not read on this path.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 10) {
                pendingSelection = null;
                collectedNumbers.clear();
            }
            if (command != -1) {
                finishCommand();
            }
            return;
        }
        switch (requestCode) {
            case 1:
                filterText = data.getExtras().getString("text");
                if (AppContext.instance.debug) {
                    AppUtils.logDebug(logTag, "filtering contacts... text:" + filterText);
                }
                filterContacts(filterText);
                break;
            // Adding a contact is a chain of inputs: first name (7), then surname (42), then
            // number (8), then insertNewContact. firstName, surname and phoneNumber hold the
            // answers between steps.
            case 7:
                firstName = data.getExtras().getString("text", "");
                Intent lastNameIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                lastNameIntent.putExtra("text", "");
                lastNameIntent.putExtra("title", translate("title_enter_surname"));
                lastNameIntent.putExtra("kbdindex", 1);
                lastNameIntent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(lastNameIntent, 42);
                break;
            case 8:
                phoneNumber = data.getExtras().getString("text", "");
                insertNewContact();
                break;
            case 42:
                surname = data.getExtras().getString("text", "");
                // When both names are empty the chain restarts at the first name, so a contact is
                // never inserted without any name part.
                if (!firstName.equals("") || !surname.equals("")) {
                    Intent phoneIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                    phoneIntent.putExtra("text", dialText);
                    phoneIntent.putExtra("title", translate("msg_phone_number"));
                    phoneIntent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
                    phoneIntent.putExtra("kbdindex", 1);
                    phoneIntent.putExtra("min_length", 1);
                    phoneIntent.putExtra("inputtype", 3);
                    phoneIntent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                    startActivityForResultHost(phoneIntent, 8);
                } else {
                    addNewContact();
                }
                break;
            case 43:
                // move() is relative to the current row, not absolute. The aim is to return to the
                // row that was focused before the editor opened.
                int position = cursor.getPosition();
                filterContacts(filterText);
                cursor.move(position);
                updateItem(0, false);
                break;
            case 44://delete single
                if (data.getExtras().getInt("position") == 500) {//yes
                    deleteContact(null);
                }
                break;
            case 45:
                if (data.getExtras().getInt("position") == 500) {//yes
                    deleteSelectedContacts();
                }
                break;
            case 529:
                dialNumber(data.getExtras().getString("value"));
                break;
            case 48:
                // The speed dial list has items 0 to 9 in order, so the chosen position equals the
                // digit.
                speedDialDigit = data.getExtras().getInt("position");
                // Entry 1, which removes the digit in case 49, is listed when no name is stored
                // for this digit. Entry 2, which stores the filter text as a search, is listed
                // when the filter is empty.
                boolean notDefined = AppContext.instance.settings.getString("speeddialname" + String.valueOf(speedDialDigit), "").equals("");
                boolean menuEmpty = filterText.length() == 0;
                int[] options;
                if (menuEmpty && notDefined) {
                    options = new int[]{1, 2};
                } else if (notDefined) {
                    options = new int[]{1};
                } else if (menuEmpty) {
                    options = new int[]{2};
                } else {
                    options = new int[]{};
                }
                startIntList(translate("title_speeddial"), R.array.speeddialquestionstr, options, 0, 49);
                break;
            case 49:
                // Keeps the settings keys within speeddialname0..9 and speeddialid0..9.
                if (speedDialDigit < 0 || speedDialDigit > 9) {
                    return;
                }
                position = data.getExtras().getInt("position");
                // Position 0 binds the focused contact's name and lookup key. Position 2 binds the
                // current filter text with the id "search", which handleSpeedDial recognises. Any
                // other position removes both keys.
                if (position == 0) {
                    // Every write is wrapped in the same beginEdit() and commit() calls. New
                    // keys should follow the same pattern.
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.setString("speeddialname" + String.valueOf(speedDialDigit), cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    AppContext.instance.settings.commit();
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.setString("speeddialid" + String.valueOf(speedDialDigit), cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
                } else if (position == 2) {
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.setString("speeddialname" + String.valueOf(speedDialDigit), filterText);
                    AppContext.instance.settings.commit();
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.setString("speeddialid" + String.valueOf(speedDialDigit), "search");
                } else {
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.removeKey("speeddialname" + String.valueOf(speedDialDigit));
                    AppContext.instance.settings.commit();
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.removeKey("speeddialid" + String.valueOf(speedDialDigit));
                }

                AppContext.instance.settings.commit();

                showNoticeCode(4, "", translate("msg_changes_saved"), -1);
                break;
            case 34://sms
                sendSms(data.getExtras().getString("value"));
                break;
            case 107:
                // listposition is 0-based, so the first list entry gives line 1 and the second
                // gives line 2, matching the prefixes read in callContact.
                activeLine = data.getExtras().getInt("listposition") + 1;
                callContact("");
                break;

            case 10://consume multiple contacts selection with multiple numbers
                // Adds the number chosen for one contact, then resumes the pending selection where
                // it stopped.
                collectedNumbers.add(data.getExtras().getString("value"));
                returnSelectedNumbers();
                break;
            case 59:
                setRingtone(data.getExtras().getString("uri", ""));
                break;
            case 60:
                chooseRingtone(data.getExtras().getInt("position"));
                break;
            case 3:
                callContact(data.getExtras().getString("value"));
                break;
        }
    }

    /**
     * Callback method for checking if activity is able to handle specified intent.
     *
     * @param intent action and parameter of some other activity call.
     * @return true when current activity can proceed and handle such intent.
     */
    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        }
        this.ready = true;
        pendingPermissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE};
        intent.putExtra("iconsmode", true);
        gestureHandler.firstLabel = "\uf002";
        gestureHandler.fourthLabel = "\uf095";
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int index, boolean countOnly) {
        // Nothing is shown or spoken while the window is hidden, e.g. when speed dial calls
        // without showing the list.
        if (!windowVisible) {
            return;
        }
        if (!moveAndShow(index, countOnly)) {
            return;
        }

        String checked = selectedKeys.contains(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY))) ? translate("msg_selected") : "";
        String notAvailable = "";
        // In email mode every displayed item queries the provider for emails. A contact without an
        // email is marked unavailable.
        contactUnavailable = emailMode && getEmails("").length == 0;
        currentText = displayText = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        if (contactUnavailable) {
            // Only displayText gets the error colour. currentText keeps the plain name for speech.
            displayText = "<font color='" + KioskActivity.colors.errorColor + "'>" + displayText + "</font>";
        }
        bodyView.setText(Html.fromHtml(displayText));

        if (checked.equals("")) {
            checkedView.setVisibility(View.GONE);
        } else {
            checkedView.setVisibility(View.VISIBLE);
        }
        if (!countOnly) {
            // Spoken order: the unavailable notice, the selection mark, the name, then the count.
            AppContext.instance.speech.speak((contactUnavailable ? translate("msg_not_available") : notAvailable) + " " + checked + " " + currentText + buildCountText());
        }
    }

    /**
     * Called when user selects some contact from list (e.g. by OK button).
     * The focused contact is called using line 1.
     * <p>
     * If editing is disabled (the activity was started by other activity to choose contacts), then
     * numbers of selected contacts are returned to the calling activity instead.
     *
     * @param index (Parameter is ignored).
     * @see #onActivityResultHost(int, int, Intent)
     */
    @Override
    public void selectItem(int index) {
        // With editing disabled, confirming returns numbers to the caller instead of placing a
        // call.
        if (cursor == null || cursor.isAfterLast()) {
            return;
        }
        if (editingDisabled) {
            returnSelectedNumbers();
            return;
        }
        // A direct confirm always calls on line 1 using the first slot (502).
        activeLine = 1;
        handleMenuAction(502);
    }

    /**
     * Perform task related to some menu item.
     *
     * @param selectorId ID number associated with specific item in menu.
     * @return true if request was handled here, otherwise the result of the parent handling.
     */
    @Override
    public boolean handleMenuAction(int selectorId) {
        switch (selectorId) {
            case 502://call with first SIM slot
                if (cursor == null || cursor.getCount() == 0) {
                    return true;
                }
                selectedSlot = 0;
                // The line is decided without asking when there is at most one SIM slot, or when
                // neither line prefix is set. Case 502 then uses line 1 and 503 uses line 2.
                if (activeLine == -1 && (simSlots == null || simSlots.length == 1)) {
                    activeLine = 1;
                }
                if (activeLine == -1 && "".equals(AppContext.instance.settings.getString("line1prefix", "")) && "".equals(AppContext.instance.settings.getString("line2prefix", ""))) {
                    activeLine = 1;
                }
                // Otherwise the user picks a line. The result returns as request 107, which sets
                // activeLine and continues the call.
                if (activeLine == -1) {
                    showIntList(translate("title_choose_prefix"), R.array.calllines, 107);
                    return true;
                }
                callContact("");
                break;
            case 503://call with second SIM slot
                if (cursor == null || cursor.getCount() == 0) {
                    return true;
                }
                selectedSlot = 1;
                if (activeLine == -1 && (simSlots == null || simSlots.length == 1)) {
                    activeLine = 2;
                }
                if (activeLine == -1 && "".equals(AppContext.instance.settings.getString("line1prefix", "")) && "".equals(AppContext.instance.settings.getString("line2prefix", ""))) {
                    activeLine = 2;
                }
                if (activeLine == -1) {
                    showIntList(translate("title_choose_prefix"), R.array.calllines, 107);
                    return true;
                }
                callContact("");
                break;
            case 504:
                if (cursor == null || cursor.getCount() == 0) {
                    return true;
                }
                sendSms("");
                break;
            case 2:
                addNewContact();
                break;
            case 513:
                if (cursor == null || cursor.getCount() == 0) {
                    return true;
                }
                confirmDelete();
                break;
            case 0:
                if (cursor != null && cursor.getCount() > 0) {
                    editContact(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));
                }
                break;
            case 5:
                openSearchInput(1);
                break;
            case 507:
                if (cursor == null || cursor.getCount() == 0) {
                    return true;
                }
                toggleSelection();
                break;
            case 11:
                showSpeedDialMenu();
                break;
            case 12:
                showRingtoneMenu();
                break;
            case 13:
                if (cursor == null || cursor.getCount() == 0) {
                    return true;
                }
                showConfirmMessage();
                break;
            default:
                return super.handleMenuAction(selectorId);
        }
        return true;
    }

    /**
     * Callback method which is called, when argument(s) of initial activity launch need to be processed.
     * <p>
     * Method mostly parses arguments from intent object.
     *
     * @param intent intent object which was used to start this activity. Some arguments can change
     *               default behaviour of contact list, e.g. speed dial launches call without any user interaction.
     * @return true when arguments were processed, false if the window should not be opened.
     */
    @Override
    public boolean loadArguments(Intent intent) {
        if (!ensurePermissions()) {
            return false;
        }
        // The subscription labels are fetched once. When labels exist, the first slot is
        // preselected.
        if ((simSlots = DialerScreen.getSubscriptionLabels(getContextHost(), false)) != null) {
            selectedSlot = 0;
        }
        titleView.setText(translate("title_activity_contacts"));
        iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5000));
        Bundle data = intent.getExtras();
        if (data != null) {
            // idsToShow must be read before the first filterContacts call because it restricts
            // that query.
            idsToShow = data.getString("idstoshow", null);
        }
        filterContacts(filterText);
        if (data != null) {
            emailMode = data.getBoolean("emailmode", false);
            editingDisabled = data.getBoolean("disableediting", false);
            if (editingDisabled) {
                gestureHandler.fourthLabel = "\uf00f";
            }

            command = data.getInt("cmd", -1);
            String arg1 = data.getString("arg1", "");
            String arg2 = data.getString("arg2", "");
            dialText = "";
            AppUtils.logDebug(logTag, "started with parameters: cmd=" + command + "arg1=" + arg1 + ",arg2=" + arg2);
            switch (command) {
                case 104://add contact with given number
                    dialText = arg1;
                    addNewContact();
                    break;
                case 105://speed dial
                    handleSpeedDial(arg1, arg2);
                    break;
                case 240:
                    handleMenuAction(5);
                    // Cleared so that cancelling the search input does not call finishCommand.
                    command = -1;
                    break;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean onSecondButton() {
        openSearchInput(1);
        return true;
    }

    @Override
    public void onKeyActionU1() {
        confirmDelete();
    }


    @Override
    public void deselectRange(int direction) {
        if (isItemsEmpty()) {
            return;
        }
        int start, end, originIndex = cursor.getPosition();
        switch (direction) {
            // Deselecting everything only clears the set; no rows are walked.
            case 3://all
                selectedKeys.clear();
                updateItem(0, false);
                return;
            // Forward covers the focused row to the end; backward covers row 0 up to, but not
            // including, the focused row. With focus at 3 of 10 rows: forward is 3..9, backward is
            // 0..2.
            case 2://forward
                start = cursor.getPosition();
                end = cursor.getCount();
                break;
            case 1://backward
                start = 0;
                end = cursor.getPosition();
                break;
            default:
                return;
        }
        itemIndex = start;
        cursor.moveToPosition(start);
        while (itemIndex < end) {
            selectedKeys.remove(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));
            // Stops on the last row so the cursor never moves past the end.
            if (itemIndex == cursor.getCount() - 1) {
                break;
            }
            itemIndex++;
            cursor.moveToNext();
        }
        // Restores focus to the row the user was on.
        cursor.moveToPosition(originIndex);
        updateItem(0, false);
    }


    /**
     * Special button (alt)
     */
    @Override
    public void onSpecialPress() {

        if (state != 0) {
            super.onSpecialPress();
            return;
        }

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_contact_context"));
        intent.putExtra("position", 0);
        String[] entries = null;
        // From API 23 the menu is built from strings so that SIM labels can be appended. Older
        // versions pass resource ids only.
        if (Build.VERSION.SDK_INT > 22) {
            if (simSlots == null || simSlots.length == 1) {
                if ("".equals(AppContext.instance.settings.getString("line1prefix", "")) && "".equals(AppContext.instance.settings.getString("line2prefix", ""))) {
                    entries = AppUtils.getStringArrays(new int[]{R.array.generalcall, R.array.generaleventsonnumber, R.array.contactscontextstr, R.array.selectionitemsstr});//without line prefixes the call menu is short
                } else {
                    entries = AppUtils.getStringArrays(new int[]{R.array.calllines, R.array.generaleventsonnumber, R.array.contactscontextstr, R.array.selectionitemsstr});
                }
            } else if (simSlots.length >= 2) {
                entries = AppUtils.getStringArrays(new int[]{R.string.item_actionsOnNumber_call, R.array.generalcall, R.array.generaleventsonnumber, R.array.contactscontextstr, R.array.selectionitemsstr});
            }
            if (simSlots != null && simSlots.length > 1) {
                // The text after the backtick in a slot label is appended, so each call entry
                // shows which SIM it uses.
                entries[0] = entries[0] + ": " + simSlots[0].split("`")[1];
                entries[1] = entries[1] + ": " + simSlots[1].split("`")[1];
                // Entry strings carry their action id before a backtick. Rewriting "502`" to
                // "503`" makes the second entry call handleMenuAction(503), which uses the second
                // SIM slot.
                entries[1] = entries[1].replace("502`", "503`");
            }
            intent.putExtra("stringarray", entries);
        } else {
            if ("".equals(AppContext.instance.settings.getString("line1prefix", "")) && "".equals(AppContext.instance.settings.getString("line2prefix", ""))) {
                intent.putExtra("strings", new int[]{R.array.generalcall, R.array.generaleventsonnumber, R.array.contactscontextstr, R.array.selectionitemsstr});//without line prefixes the call menu is short
            } else {
                intent.putExtra("strings", new int[]{R.array.calllines, R.array.generaleventsonnumber, R.array.contactscontextstr, R.array.selectionitemsstr});
            }
        }
        intent.putExtra("defaultitem", 502);
        intent.putExtra("disableditems", getDisabledItems(2));
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
        // Reset after the menu opens, so the call item chosen from it decides the line anew and
        // asks for the prefix when needed.
        activeLine = -1;
    }

    @Override
    public void onVolumeUpPress() {
        if (state == 1) {
            openSearchInput(1);
        } else {
            super.onVolumeUpPress();
        }
    }

    @Override
    public void selectRange(int direction) {
        if (isItemsEmpty()) {
            return;
        }
        int start, end;
        switch (direction) {
            // The set is cleared first, so afterwards it holds exactly the keys of the listed
            // rows.
            case 3://all
                selectedKeys.clear();
                end = cursor.getCount();
                start = 0;
                break;
            case 2://forward
                start = cursor.getPosition();
                end = cursor.getCount();
                break;
            case 1://backward
                start = 0;
                end = cursor.getPosition();
                break;
            default:
                return;
        }
        int originIndex = cursor.getPosition();
        itemIndex = start;
        cursor.moveToPosition(start);
        while (itemIndex < end) {
            selectedKeys.add(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));
            // Stops on the last row so the cursor never moves past the end.
            if (itemIndex == cursor.getCount() - 1) {
                break;
            }
            itemIndex++;
            cursor.moveToNext();
        }
        // Restores focus to the row the user was on.
        cursor.moveToPosition(originIndex);

        updateItem(0, false);
    }

    @Override
    public void onMenuKeyPress() {
        openSearchInput(1);
    }

    @Override
    public void toggleSelection() {
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        String contactId = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
        // In email mode, a contact without an email cannot be selected.
        if (emailMode && contactUnavailable) {
            return;
        }
        if (selectedKeys.contains(contactId)) {
            selectedKeys.remove(contactId);
        } else {
            selectedKeys.add(contactId);
        }
        updateItem(0, false);
    }

    /**
     * Call user interface for input of new contact
     */
    public void addNewContact() {
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "adding new contact");
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("text", "");
        intent.putExtra("title", translate("title_enter_firstname"));
        intent.putExtra("kbdindex", 1);
        intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 7);
    }

    /**
     * Dialing to specified phone number
     *
     * @param arg phone number, to which dialing will be
     *            performed, if value is empty, then dialing will
     *            happen to focused contact, if contact has more numbers,
     *            then user is asked to choose one for calling
     */
    public void callContact(String arg) {
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "calling to contact, number=" + arg);
            if (arg.equals("")) {
                AppUtils.logDebug(logTag, "empty number, so handle focused contact");
            }
        }
        // An empty argument means the focused contact. One number is called directly. With several
        // numbers a chooser opens, and its result (request 3) re-enters here with the chosen
        // number.
        if (arg.equals("")) {
            String[] numbers = getPhoneNumbers("");
            if (numbers.length == 0) {
                return;
            }
            if (numbers.length == 1) {
                callContact(numbers[0]);
            } else if (numbers.length > 1) {
                Intent phoneNumberIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                phoneNumberIntent.putExtra("title", translate("title_select_number"));
                phoneNumberIntent.putExtra("position", 0);
                phoneNumberIntent.putExtra("stringarray", numbers);
                if (AppContext.instance.debug) {
                    AppUtils.logDebug(logTag, "contact with more numbers, asking user to choose");
                }
                phoneNumberIntent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
                startActivityForResultHost(phoneNumberIntent, 3);
            }

        } else {

            // Strings of the form "*##*...#" go to handleSpecialCode first. A call is placed only
            // when the string has another form or the handler returns false.
            if (!arg.startsWith("*##*") || !arg.endsWith("#") || !handleSpecialCode(arg)) {
                // activeLine 1 selects line1prefix; any other value selects line2prefix. With
                // prefix "0" and number "123", "0123" is dialled.
                String prefix = AppContext.instance.settings.getString(activeLine == 1 ? "line1prefix" : "line2prefix", "");
                if (AppContext.instance.debug) {
                    AppUtils.logDebug(logTag, "active line=" + activeLine + " prefix=" + prefix + ", number=" + arg);
                }
                // With fewer than two slots, -1 is passed. Otherwise the part of the selected slot
                // label before the backtick is parsed, e.g. a label "3`Work" gives 3.
                DialerScreen.placeCall2(getContextHost(), prefix + arg, simSlots == null || simSlots.length < 2 ? -1 : Integer.valueOf(simSlots[selectedSlot].split("`")[0]));
            }
            // A speed-dial command ends once the call is placed.
            if (command == 105) {
                finishCommand();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // Only the call key is intercepted. It triggers the second-slot call on key down, and the
        // key-up event is also consumed so it never reaches the parent.
        if (event.getKeyCode() != KeyEvent.KEYCODE_CALL) {
            return super.dispatchKeyEvent(event);
        }
        if (action == KeyEvent.ACTION_DOWN) {
            handleMenuAction(503);
        }
        return true;
    }

    /**
     * Delete specified contact or focused contact.
     *
     * @param id lookup key of contact, which is intended to be deleted.
     *           <p>
     *           When null, the focused contact is deleted and the list is reloaded.
     */
    public void deleteContact(String id) {
        String contactKey;
        if (id == null) {
            contactKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
        } else {
            contactKey = id;
        }
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "deleting contact, id=" + contactKey);
        }
        int originPosition = cursor.getPosition();
        Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, contactKey);
        getContentResolver().delete(contactUri, null, null);
        // The list is reloaded only for a single delete. deleteSelectedContacts reloads once after
        // its loop.
        if (id == null) {
            filterContacts(filterText);
        }
        // Restores the previous position, or the last row when the list has become shorter than
        // that position.
        if (cursor.moveToPosition(originPosition) || cursor.moveToLast()) {
            updateItem(0, false);
        }

    }

    /**
     * Delete all selected contacts.
     */
    public void deleteSelectedContacts() {
        if (selectedKeys.isEmpty()) {
            return;
        }
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "deleting selected contacts:");
        }
        // deleteContact does not modify selectedKeys, so iterating the set while deleting is fine.
        // It is cleared afterwards.
        for (String contactKey : selectedKeys) {
            deleteContact(contactKey);
        }
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "selected contacts deletion complete");
        }
        selectedKeys.clear();
        filterContacts(filterText);
    }

    /**
     * Starts a call to the specified address. When null, an email address of the focused contact is used;
     * with several addresses the user chooses one.
     *
     * @param number address to call or null
     */
    public void dialNumber(String number) {
        // null means the focused contact's email addresses. With several, the chooser result
        // returns as request 529 with the chosen address.
        if (number == null) {
            String[] numbers = getEmails("");
            if (numbers.length == 0) {
                return;
            }
            if (numbers.length == 1) {
                CallManager.getInstance().startCall(getContextHost(), numbers[0], true, null);
            } else {
                showStringArray(translate("title_select_number"), numbers, 529);
            }
            return;
        }
        CallManager.getInstance().startCall(getContextHost(), number, true, null);
    }

    /**
     * Shows menu allowing to modify ringtone of focused contact.
     * The menu options are modified if current contact has no ringtone assigned.
     *
     * @see #setRingtone(String)
     */
    public void showRingtoneMenu() {
        String currentRingtone = cursor.getString(cursor.getColumnIndex(Contacts.CUSTOM_RINGTONE));
        int[] options = new int[]{};
        // Entry 1, which clears the ringtone, is listed when the contact has no custom ringtone.
        if (currentRingtone == null || currentRingtone.equals("")) {
            options = new int[]{1};
        }
        startIntList(translate("title_customringtone"), R.array.contactringtonestr, options, 0, 60);
    }

    /**
     * Contacts activity invoked by speed dial command. Either starts call to the contact assigned to the digit
     * or opens contacts list filtered by the stored search text.
     *
     * @param onCall  SIM slot, "1" selects the second slot when more slots are available
     * @param digitId digit of the speed dial
     */
    public void handleSpeedDial(String onCall, String digitId) {
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "invoked speed dial processing: digit=" + digitId + " sim=" + onCall);
        }
        String contactId = AppContext.instance.settings.getString("speeddialid" + digitId, "");
        if (contactId.equals("")) {
            showNoticeCode(1, "", translate("msg_no_speeddial_data"), -1);
            if (AppContext.instance.debug) {
                AppUtils.logDebug(logTag, "no contact for this digit. Exiting");
            }
            finishCommand();
            return;
        }
        // The "search" marker stored by case 49 opens the list, filtered by the saved text,
        // instead of calling. command stays 105, so cancelling later finishes the command.
        if (contactId.equals("search")) {
            filterText = AppContext.instance.settings.getString("speeddialname" + digitId, "");
            windowVisible = true;
            activity.setVisible(true);
            filterContacts(filterText);
            return;
        }
        String[] projection = new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY};
        // The list cursor is replaced by a single-contact query, and the call below takes its
        // number from that row.
        Uri contactUri = Uri.parse(Contacts.CONTENT_LOOKUP_URI + "/" + contactId);
        cursor = getContentResolver().query(contactUri, projection, null, null, null);

        if (cursor == null || cursor.getCount() == 0) {
            if (AppContext.instance.debug) {
                AppUtils.logDebug(logTag, "contact not found, terminating");
            }
            finishCommand();
            return;
        }

        cursor.moveToFirst();
        // Reset so that the 502/503 handling decides the line or asks for it.
        activeLine = -1;
        // onCall "1" selects the second slot only when at least two slots exist; otherwise slot 0
        // is used.
        selectedSlot = simSlots == null || simSlots.length < 2 ? 0 : onCall.equals("1") ? 1 : 0;
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "contact for speed dial found and focused, invoking call to contact");
        }
        handleMenuAction(selectedSlot == 0 ? 502 : 503);
    }

    /**
     * Shows speed dial menu to define new or modify existing speed dial.
     *
     * <p>
     * Method shows options related to digits 0-9.
     * Each item has format "&lt;digit&gt;`&lt;digit&gt;:\n&lt;search indicator&gt;&lt;name&gt;",
     * where search indicator marks speed dials which open contacts list filtered by the stored text.
     */
    public void showSpeedDialMenu() {
        String[] items = new String[10];
        for (int i = 0; i < 10; i++) {
            // Each item has the value, a backtick and the label. Digit 3 bound to "Anna" gives
            // "3`3:\nAnna", and a search binding adds the find word before the name.
            items[i] = String.format("%d`%d:\n%s%s",
                    new Object[]{i, i, AppContext.instance.settings.getString("speeddialid" + String.valueOf(i), "").equals("search") ? translate("msg_find") + " " : "", AppContext.instance.settings.getString("speeddialname" + String.valueOf(i), translate("msg_undefined"))});
        }

        // The chosen position returns as request 48 and is used as the digit.
        showStringArray(translate("title_speeddial"), items, 48);
    }

    /**
     * Launch new window for editing info about specified contact.
     *
     * @param id lookup key of contact, which can be edited in the new window.
     */
    public void editContact(String id) {
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "invoking contact editor with id=" + id);
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("uiclassname", ContactEditor.class.getCanonicalName());
        startActivityForResultHost(intent, 43);
    }

    /**
     * Adds contact into contacts data of phone.
     *
     * <p>
     * First name, last name and phone number are saved into contacts.
     */
    public void insertNewContact() {
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "trying to add new contact: firstname=" + firstName + ", surname=" + surname + ", number=" + phoneNumber);
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // No account type or name is given, so the raw contact is not attached to a sync account.
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        firstName)
                .withValue(
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                        surname).build());

        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                        phoneNumber).build());

        try {
            getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
            if (AppContext.instance.debug) {
                AppUtils.logDebug(logTag, "contact successfully added");
            }
        } catch (Exception e) {
            if (AppContext.instance.debug) {
                AppUtils.logDebug(logTag, "contact adding failed!");
            }
            e.printStackTrace();
        }
        // When the list was started by a command, such as cmd 104, the activity closes after the
        // insert.
        if (command != -1) {
            finishActivity();
        }
        filterContacts(filterText);
    }

    /**
     * Get array of item ids which must be disabled for specific mode.
     *
     * @param mode Mode for which disabled items are built.
     * @return Array of integers, with items disabled for given mode.
     */
    public int[] getDisabledItems(int mode) {
        Set<Integer> disabledItems = new HashSet<Integer>();
        // Mode 2 is the context menu opened from onSpecialPress.
        if (mode == 2) {
            //selected area(s)
            if (selectedKeys.isEmpty()) {
                disabledItems.add(509);
            }

            // With an empty list, all actions that need a focused contact are disabled.
            if (cursor == null || cursor.getCount() == 0) {
                disabledItems.add(502);
                disabledItems.add(503);
                disabledItems.add(529);
                disabledItems.add(508);
                disabledItems.add(504);
                disabledItems.add(0);
                disabledItems.add(4);
                disabledItems.add(507);
                disabledItems.add(11);
                disabledItems.add(12);
                disabledItems.add(13);
            } else if (Build.VERSION.SDK_INT > 22 && simSlots == null || cursor.getLong(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) == 0) {
                if (cursor.getLong(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) == 0) {
                    disabledItems.add(502);
                    disabledItems.add(503);
                }
                disabledItems.add(504);
                disabledItems.add(11);
                disabledItems.add(12);
                disabledItems.add(13);
            }

            // The email call item is disabled when the focused contact has no email address.
            if (cursor == null || cursor.getCount() == 0 || getEmails("").length == 0) {
                disabledItems.add(529);
            }
        }

        int[] disabled = AppUtils.toIntArray(disabledItems);
        return disabled;
    }

    /**
     * Return display name for specified contact, if value for specified contact is unavailable, then empty string is returned.
     *
     * @param lookupKey lookup key of contact, whose value should be returned.
     * @return String with display name or empty string, if specified contact key is unavailable.
     */
    public String getDisplayName(String lookupKey) {

        // Moves the shared list cursor as a side effect. Afterwards focus is on the matching row,
        // or on the last row when no row has this key, so callers that depend on focus must
        // reposition it.
        if (!cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)).equals(lookupKey)) {
            if (!cursor.moveToFirst()) {
                return "";
            }
            while (!cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)).equals(lookupKey)) {
                if (cursor.isLast()) {
                    return "";
                }
                cursor.moveToNext();
            }
        }
        return cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
    }

    /**
     * Method returns array of emails, which are associated with specified contact.
     *
     * @param contactId lookup key of the contact, empty string for the focused contact.
     * @return Method returns an array of strings, where each string is one email of this contact. If the contact has no emails, empty array is returned.
     */
    public String[] getEmails(String contactId) {
        if (contactId.equals("")) {
            // An empty key means the focused contact, so the cursor must be on a valid row.
            contactId = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
        }
        // Get all email addresses for that person.

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DATA,};

        String where = ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?";
        String[] whereValue = new String[]{contactId};

        Cursor emails = this.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, where, whereValue, null);
        if (emails.getCount() == 0) {
            emails.close();
            return new String[]{};
        }
        String[] emailAddresses = new String[emails.getCount()];
        emails.moveToFirst();
        while (!emails.isAfterLast()) {
            // The cursor position serves as the array index, so addresses keep the query order.
            emailAddresses[emails.getPosition()] = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            emails.moveToNext();
        }
        emails.close();
        return emailAddresses;
    }

    @Override
    public void onKeyActionQ2() {
        if (state == 1) {
            confirmDelete();
        } else {
            super.onKeyActionQ2();
        }
    }


    /**
     * Method returns an array with all phone numbers, which are associated with specified contact.
     *
     * @param contactId lookup key of the contact, empty string for the focused contact.
     * @return Method returns an array of strings, where each string is one phone number of this contact.
     * If contact has no numbers, empty array is returned.
     */
    public String[] getPhoneNumbers(String contactId) {
        if (contactId.equals("")) {
            // An empty key means the focused contact, so the cursor must be on a valid row.
            contactId = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
        }
        // Get all phone numbers.
        Uri contactPhone = CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?";
        String[] selectionValue = new String[]{contactId};
        Cursor phones = this.getContentResolver().query(contactPhone, projection,
                selection,
                selectionValue, null);
        if (phones.getCount() == 0) {
            phones.close();
            return new String[]{};
        }
        String[] phoneNumbers = new String[phones.getCount()];
        phones.moveToFirst();
        while (!phones.isAfterLast()) {
            // The cursor position serves as the array index, so numbers keep the query order.
            phoneNumbers[phones.getPosition()] = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
            phones.moveToNext();
        }
        phones.close();
        return phoneNumbers;
    }

    @Override
    public void onVolumeUpShort() {
        if (state == 1) {
            openSearchInput(-1);
        } else {
            super.onVolumeUpShort();
        }
    }

    /**
     * Handles the chosen entry of ringtone menu.
     *
     * @param index index of entry in ringtone menu, for 0 the ringtone chooser is opened, otherwise custom ringtone is cleared.
     */
    public void chooseRingtone(int index) {
        // The chooser opens with the current ringtone URI. Its result returns as request 59 and
        // goes to setRingtone.
        if (index == 0) {
            String uri = cursor.getString(cursor.getColumnIndex(Contacts.CUSTOM_RINGTONE));
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("uri", uri);
            intent.putExtra("type", RingtoneManager.TYPE_RINGTONE);
            intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
            startActivityForResultHost(intent, 59);
        } else {
            setRingtone(null);
        }
    }

    /**
     * Loads contacts matching specified filter phrase into cursor.
     * The filtering phrase is matched against display name of contact not case
     * sensitive.
     *
     * @param filter A filter, to filter all contacts with. Contacts
     *               containing the filter as substring are loaded.
     */
    public void filterContacts(String filter) {
        String[] projection = new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY, Contacts.CUSTOM_RINGTONE};
        String selection = Contacts.DISPLAY_NAME + " LIKE ? ";
        String[] whereValue;
        // whereValue[0] is always the LIKE pattern and lookup keys start at index 1. For example,
        // idsToShow "a,b" gives "... LIKE ? and lookup in (?,?)" with values {"%f%","a","b"}.
        if (idsToShow != null) {
            // The -1 limit keeps trailing empty entries, so "a," produces two keys, the second one
            // empty.
            String[] ids = idsToShow.split(",", -1);
            StringBuilder placeholders = new StringBuilder();
            whereValue = new String[ids.length + 1];
            for (int i = 0; i < ids.length; i++) {
                placeholders.append(i == 0 ? "?" : ",?");
                whereValue[i + 1] = ids[i];
            }
            selection += " and " + Contacts.LOOKUP_KEY + " in (" + placeholders + ")";
        } else {
            whereValue = new String[1];
        }
        // An empty filter gives "%%", which matches every name. "%" and "_" typed in the filter
        // act as LIKE wildcards.
        whereValue[0] = "%" + filter + "%";

        if (cursor != null) {
            cursor.close();
        }
        cursor = getContentResolver().query(Contacts.CONTENT_URI,
                projection,
                selection,
                whereValue,
                Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        cursor.moveToFirst();
        boolean noResults = cursor == null | cursor.getCount() == 0;
        iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(noResults ? 5046 : 5000));
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "initializing contacts: filter=" + filter + ",number of contacts=" + cursor.getCount());
        }
        updateItem(0, false);
    }

    /**
     * Opens confirmation dialog, where user can choose if selected contact(contacts) should be deleted or not.
     *
     */
    public void confirmDelete() {
        if (cursor == null || cursor.isAfterLast()) {
            return;
        }
        String title;
        int requestCode;
        // A non-empty selection takes precedence: the prompt then deletes all selected contacts
        // (request 45), even when the focused contact is not among them.
        if (!selectedKeys.isEmpty()) {
            title = translate("title_deleteitems") + " (" + String.valueOf(selectedKeys.size()) + ")";
            requestCode = 45;
        } else if (cursor != null && cursor.getCount() > 0) {
            title = translate("title_deleteitem");
            requestCode = 44;
        } else {
            return;
        }
        showIntList(title, R.array.okcancelstr, requestCode);
    }

    /**
     * Opens search input, where user can enter filter phrase, which will impact contacts list. After filter is applied, list of filtered contacts will be displayed.
     *
     * @param inputType keyboard index of the input window
     */
    public void openSearchInput(int inputType) {
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("text", filterText);
        intent.putExtra("title", translate("title_find_contacts"));
        intent.putExtra("kbdindex", inputType);
        intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 1);
    }

    /**
     * Return numbers (or emails) of selected contacts, or of the focused contact when nothing is selected, to calling activity.
     *
     * <p>
     * For contacts with more numbers the user is asked to choose one; processing continues when the choice returns.
     * When all contacts are processed, the numbers are passed back to calling activity.
     *
     * @see #onActivityResultHost(int, int, Intent)
     */
    public void returnSelectedNumbers() {
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        String selectedNumbers[] = {};
        Intent resultIntent;
        // With nothing selected, the focused contact is added to selectedKeys, so the loop below
        // has exactly one key to process.
        if (selectedKeys.isEmpty()) {
            selectedKeys.add(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
        }

        if (pendingSelection == null) {
            // The iterator is kept in a field so that processing can resume after the number
            // chooser returns (request 10). Contacts already handled are not visited again.
            pendingSelection = selectedKeys.iterator();
        }
        while (pendingSelection.hasNext()) {
            String selectedValue = pendingSelection.next();

            if (emailMode) {
                selectedNumbers = getEmails(selectedValue);
            } else {
                selectedNumbers = getPhoneNumbers(selectedValue);
            }
            if (selectedNumbers.length == 1) {
                collectedNumbers.add(selectedNumbers[0]);
            } else if (selectedNumbers.length > 1) {
                String contactName = getDisplayName(selectedValue);
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_select_number") + "(" + contactName + "):");
                intent.putExtra("position", 0);
                intent.putExtra("stringarray", selectedNumbers);
                intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 10);
                // Stops here and waits for the choice. Case 10 adds the chosen number and calls
                // this method again, which continues with the next key.
                return;
            }
        }
        resultIntent = new Intent();
        // collectedNumbers is a set, so a number shared by two contacts is returned once. Contacts
        // with no number or email add nothing.
        resultIntent.putExtra("numbers", collectedNumbers.toArray(selectedNumbers));
        setResultHost(Activity.RESULT_OK, resultIntent);
        finishActivity();
    }

    /**
     * Opens SMS activity with a message containing the name and phone numbers of focused contact.
     */
    public void showConfirmMessage() {
        String[] numbers = getPhoneNumbers("");
        // Builds "Name, number1, number2" from the display name and all numbers of the focused
        // contact.
        String message = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        for (int i = 0; i < numbers.length; i++) {
            message += ", " + numbers[i];
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("message", message);
        // The SMS screen opens with no recipients; only the message text is prefilled.
        intent.putExtra("numbers", new String[]{});
        intent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
        startActivityHost(intent);
    }

    /**
     * Sets or clears custom ringtone of focused contact.
     *
     * @param ringtoneUri URI of ringtone or null for "no ringtone"
     * @see #showRingtoneMenu()
     */
    public void setRingtone(String ringtoneUri) {
        String selectedId = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
        ContentValues values = new ContentValues();
        values.put(Contacts.CUSTOM_RINGTONE, ringtoneUri);
        getContentResolver().update(Contacts.CONTENT_URI, values, ContactsContract.Contacts.LOOKUP_KEY + " = ?", new String[]{selectedId});
        int originPosition = cursor.getPosition();
        // The reload is needed because the list cursor still holds the old CUSTOM_RINGTONE value.
        filterContacts(filterText);
        // Returns to the contact whose ringtone was just changed.
        cursor.moveToPosition(originPosition);
        updateItem(0, false);
    }

    /**
     * Sends SMS to specified phone number or to phone number of currently focused contact.
     *
     * @param number The phone number where SMS should be sent.
     *               When empty, number of focused contact is used; if the contact has more numbers, user chooses one.
     */
    public void sendSms(String number) {
        if (AppContext.instance.debug) {
            AppUtils.logDebug(logTag, "sending sms to number" + number);
            if (number.equals("")) {
                AppUtils.logDebug(logTag, "empty number, handling focused contact");
            }
        }
        // An empty number means the focused contact. With several numbers the user chooses one,
        // and the result returns as request 34.
        if (number.equals("")) {
            String[] numbers = getPhoneNumbers("");
            if (numbers.length == 0) {
                return;
            }
            if (numbers.length == 1) {
                sendSms(numbers[0]);
            } else if (numbers.length > 1) {
                Intent phoneNumberIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                phoneNumberIntent.putExtra("title", translate("title_select_number"));
                phoneNumberIntent.putExtra("position", 0);
                phoneNumberIntent.putExtra("stringarray", numbers);

                if (AppContext.instance.debug) {
                    AppUtils.logDebug(logTag, "contact with more numbers, asking user to choose");
                }
                phoneNumberIntent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
                startActivityForResultHost(phoneNumberIntent, 34);
            }

        } else {
            if (AppContext.instance.debug) {
                AppUtils.logDebug(logTag, "Invoking new sms sender");
            }
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("numbers", new String[]{number});
            intent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
            startActivityHost(intent);

        }
    }
}
