/*
 * Composes an SMS from a recipient set, a text and a chosen SIM, and hands it to SMSSenderService.
 * Menu items open other activities (contact picker, text editor, number editor, SIM list), and
 * onActivityResultHost folds their results back in by request code. Text and numbers are also kept
 * in the EditorActivity cache under "sms_text" and "sms_numbers". The editors are opened with
 * those keys, and saveRecipients writes the numbers. onArgumentsLoaded can then offer to restore
 * an unsent draft, and sendSms clears it. SIM entries have the form "subscriptionId`label".
 */
package app.sms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;

import java.util.HashSet;
import java.util.Set;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.contacts.ContactsListActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;
import app.incall.DialerScreen;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.sms.SMSSenderService;

public class SmsActivity extends ListDialogActivity {
    public String smsText = "";
    /**
     * A set, so the same number added twice is kept once; iteration order is not preserved.
     */
    public Set<String> recipients;
    /**
     * Null or empty disables items 0 and 4; filled by onArgumentsLoaded.
     */
    public String[] simCards;
    /**
     * Index into simCards of the chosen SIM, used for display, the readiness check and the simcard
     * extra.
     */
    public int selectedIndex;

    public SmsActivity() {
        super();
        this.recipients = new HashSet<>();
        this.simCards = null;
        this.selectedIndex = 0;
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent intent) {
        super.onActivityResultHost(requestCode, resultCode, intent);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 4: // listdialog/sim cards
                // The SIM list returns its selected row as "listposition", which indexes simCards.
                this.selectedIndex = intent.getExtras().getInt("listposition", 0);
                break;
            case 9: // editor/sms text
                smsText = intent.getExtras().getString("text");
                break;
            case 12: { // editor/sms recipients
                String numbers = intent.getExtras().getString("text");
                // Typed numbers replace the whole set, but only after parseRecipients accepts
                // every line.
                parseRecipients(numbers);
                break;
            }
            case 11: { // contacts list/sms recipents
                // Picked contacts are added to the existing set rather than replacing it, then
                // cached under "sms_numbers".
                String[] number = intent.getExtras().getStringArray("numbers");
                for (int i = 0; i < number.length; i++) {
                    this.recipients.add(number[i]);
                }
                saveRecipients();
                break;
            }
            case 94: {
                AppUtils.requestDefaultSms(intent.getExtras().getInt("position"));
                break;
            }
            case 107: { // unsaved data dialog
                // Only position 500 restores the draft; any other answer deletes both cached
                // values.
                int position = intent.getExtras().getInt("position", 0);
                if (position != 500) {
                    // Discard cached values
                    EditorActivity.removeCachedValue("sms_text");
                    EditorActivity.removeCachedValue("sms_numbers");
                    break;
                }
                // Load cached values
                if (EditorActivity.hasCachedValue("sms_text")) {
                    smsText = EditorActivity.getCachedOrDefault("sms_text", "");
                }
                if (!EditorActivity.hasCachedValue("sms_numbers")) {
                    break;
                }
                // Cached numbers go through the same validation, so a bad line reopens the number
                // editor.
                parseRecipients(EditorActivity.getCachedOrDefault("sms_numbers", ""));
                break;
            }
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        }

        // Sending, picking contacts and reading SIM state each need their own permission.
        pendingPermissions = new String[]{
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE
        };

        intent.putExtra("title", translate("title_activity_sms_new"));
        intent.putExtra("strings", new int[]{R.array.smsnewstr});
        intent.putExtra("position", 0);

        //pass phone number when an action is SENDTO
        if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
            // The number comes from the URI's scheme-specific part with spaces removed, so "123
            // 456" becomes "123456". It is passed as the "numbers" argument read in
            // onArgumentsLoaded.
            intent.putExtra("numbers", new String[]{intent.getData().getSchemeSpecificPart().replaceAll(" ", "")});
        }

        //pass the text to be sent
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            // Shared plain text becomes the "message" argument, the initial SMS text.
            intent.putExtra("message", intent.getStringExtra(Intent.EXTRA_TEXT));
        }

        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int delta, boolean suppressGlobalSpeech) {
        if (!moveAndShow(delta, suppressGlobalSpeech)) {
            return;
        }

        String text;
        String color;
        switch (this.currentItem) {
            //Sim card
            case 4:
                // Only the SIM item has a value line: the label after the backtick of the selected
                // entry, highlighted. Other items get a single space, which is non-empty and so
                // does not show the undefined message.
                text = this.simCards == null || this.simCards.length == 0 ? "" : this.simCards[this.selectedIndex].split("`")[1];
                color = KioskActivity.colors.highlightColor;
                break;
            default:
                text = " ";
                color = "";
        }
        if (text.length() == 0) {
            text = translate("msg_undefined");
        }
        // A non-empty colour becomes a font attribute; an empty one leaves a bare font tag.
        if (!color.equals("")) {
            color = "Color='" + color + "'";
        }

        // Disabled items are drawn wholly in the disabled colour.
        if (isDisabled(this.currentItem)) {
            this.bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.disabledColor + "'>"
                    + displayText + "<br/>"
                    + text
                    + "</font>"
            ));
        } else {
            this.bodyView.setText(Html.fromHtml("" + displayText + "<br/><font "
                    + color + ">"
                    + text
                    + "</font>"
            ));
        }

        if (suppressGlobalSpeech) {
            return;
        }

        String prefix = "";
        if (hasCodes) {
            // When hasCodes is set, a disabled item is announced with a not-available prefix.
            prefix = isDisabled(this.currentItem) ? translate("msg_not_available") : "";
        }

        AppContext.instance.speech.speak(prefix + currentText + text + buildCountText());
    }

    @Override
    public void selectItem(int position) {
        // Disabled positions do nothing, so without SIM cards neither sending nor SIM selection
        // opens anything.
        if (isDisabled(position)) {
            return;
        }

        Intent intent;
        switch (position) {
            case 0: // New SMS
                sendSms();
                return;
            case 1: // Recipients
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_message_contacts_chooser"));
                intent.putExtra("disableediting", true);
                intent.putExtra("uiclassname", ContactsListActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 11);
                return;
            case 2: // Message
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_message_text"));
                intent.putExtra("text", smsText);
                intent.putExtra("kbdindex", 1);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                intent.putExtra("cachekey", "sms_text");
                startActivityForResultHost(intent, 9);
                return;
            case 3: // List of recipients
                // The set is joined with newlines, the format parseRecipients splits, so the
                // editor's result can replace the set.
                String values = "";
                for (String value : this.recipients) {
                    values += value + "\n";
                }
                // Display the editor with this values and allow the user to edit the list
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_message_numbers"));
                intent.putExtra("text", values);
                intent.putExtra("kbdindex", 4);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                intent.putExtra("cachekey", "sms_numbers");
                startActivityForResultHost(intent, 12);
                return;
            case 4: // Sim Card
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
                intent.putExtra("title", this.currentText + ":");
                intent.putExtra("stringarray", simCards);
                intent.putExtra("position", selectedIndex);
                startActivityForResultHost(intent, 4);
        }
    }

    @Override
    public boolean isDisabled(int position) {
        // Position 4 is disabled without SIM entries. Position 0 also needs the selected SIM to be
        // ready and a signal strength of at least 1. A null TelephonyManager skips the state check
        // but not the signal check.
        if (position == 4) {
            //Check if the SimCards are available
            if (this.simCards == null || this.simCards.length == 0) {
                return true;
            }
        }
        if (position == 0) {
            // Without SIM cards the "new" option is not available
            if (this.simCards == null || this.simCards.length == 0) {
                return true;
            }
            // Check that the sim card is READY
            int subId = Integer.valueOf(this.simCards[this.selectedIndex].split("`")[0]);
            TelephonyManager tm = (TelephonyManager) this.getSystemService2(Context.TELEPHONY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT > 23) {
                tm = tm.createForSubscriptionId(subId);
            }
            if (tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return AppContext.instance.signalStrength < 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        if (!ensurePermissions()) {
            return;
        }

        // SIM labels are reloaded and the selection reset each time arguments load.
        this.simCards = DialerScreen.getSubscriptionLabels(getContextHost(), true);
        this.selectedIndex = 0;

        String[] numbers = arguments.getStringArray("numbers");
        this.smsText = arguments.getString("message", "");

        // Numbers from SENDTO or from other callers are added without validation.
        if (numbers != null) {
            for (int i = 0; i < numbers.length; i++) {
                this.recipients.add(numbers[i]);
            }
        }
        if (!AppUtils.isDefaultSmsApp()) {
            // The default-SMS prompt returns under request code 94.
            showDialog(2, translate("title_activity_sms_main"), translate("msg_nodefaultsmsapp"), 94, translate("title_activity_sms_main"), R.array.yesorlaterquestionstr, null, false);
        }

        //With recipient and message provided the prefilled SMS waits for the user to choose "New SMS"
        if (!this.smsText.equals("") && !this.recipients.isEmpty()) {
            return;
        } // Otherwise offer to restore an unsaved draft
        else if (EditorActivity.hasCachedValue("sms_text") || EditorActivity.hasCachedValue("sms_numbers")) {
            // The answer returns under request code 107, where position 500 restores the cached
            // values.
            showDialog(4,
                    "",
                    translate("msg_unsaveddata"),
                    107,
                    titleView.getText().toString(),
                    R.array.okcancelstr, new int[0], false
            );
        }
    }

    // Save recipients into cache
    public void saveRecipients() {
        // Writes one number per line, the format parseRecipients reads back.
        String value;
        StringBuilder cacheValue = new StringBuilder();
        for (String phoneNumber : this.recipients) {
            value = phoneNumber;
            cacheValue.append(value + "\n");
        }
        EditorActivity.putCachedValue("sms_numbers", cacheValue.toString());
    }

    // Parse recipients and display dialog if error and show values
    public void parseRecipients(String value) {
        Set<String> recipientsTmp;
        // An empty string clears all recipients.
        if ("".equals(value)) {
            this.recipients.clear();
            return;
        }
        recipientsTmp = new HashSet<>();
        // split drops a trailing newline, so the format saveRecipients writes adds no bad line.
        // Every line must match, so "+421 900/123-4" passes while "abc" or "12" fail. A bad line,
        // or a duplicate (the set then holds fewer entries than there are lines), keeps the old
        // set. It also reopens the number editor with the full text and shows a notice.
        String[] values = value.split("\n");
        for (int i = 0; i < values.length; i++) {
            // Only digits, spaces, slashes and dashes with an optional leading plus
            if (values[i].matches("^\\+?[ 0-9/-]{3,}$")) {
                recipientsTmp.add(values[i]);
            }
        }
        if (values.length != recipientsTmp.size()) {
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("title", translate("title_message_numbers"));
            intent.putExtra("text", value);
            intent.putExtra("kbdindex", 4);
            intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
            startActivityForResultHost(intent, 12);
            showNoticeCode(1, "", translate("msg_fixnumbers"), -1);
            return;
        }
        this.recipients = recipientsTmp;
    }

    // Call when send is invoked
    public void sendSms() {
        // Missing text or recipients open the matching editor instead of sending.
        if (this.smsText.length() == 0) {
            selectItem(2); // Show an empty message editor
            return;
        }
        if (this.recipients.size() == 0) {
            selectItem(1); // Show list of recipients
            return;
        }

        //prepare a service intent for sending an SMS
        Intent intent = new Intent(getContextHost(), SMSSenderService.class);
        intent.putExtra("text", smsText);
        intent.putExtra("messagecounter", this.recipients.size());
        //choose the SIM card only on multi-SIM devices
        if (this.simCards != null && this.simCards.length > 1) {
            intent.putExtra("simcard", Integer.valueOf(this.simCards[this.selectedIndex].split("`")[0]));
        }
        //start sending and pass in for this particular SMS job the number of recipients to be used for termination
        startServiceHost(intent);

        //pump in the numbers to send SMS to
        intent.putExtra("messagecounter", 0);
        for (String number : this.recipients) {
            intent.putExtra("number", number);
            startServiceHost(intent);
        }

        //remove sms draft
        EditorActivity.removeCachedValue("sms_text");
        EditorActivity.removeCachedValue("sms_numbers");

        //close activity
        finishActivity();
    }
}
