/*
 * Collects a date and time one field at a time and returns it as milliseconds. readExtras reads
 * datetime and mask, filters items to the masked fields plus the item keyed 518, and starts at
 * position -1 so advanceField opens the first kept field. Each field is edited in EditorActivity,
 * launched by returnResult with the field key as request code; onActivityResult validates the
 * number, writes it into calendar and advances, or relaunches the same field on bad input.
 * Reaching the 518 item returns RESULT_OK with the datetime extra and finishes. Navigation keys
 * are disabled, so only this chain moves position.
 */
package sk.rentario.corvus;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import java.util.Calendar;

import sk.rentario.corvus.core.Globals;
import sk.rentario.corvus.editor.EditorActivity;

public class GetDateTimeActivity extends ListActivity {
    /**
     * Holds the value being edited; each accepted field is written into it, and its millis become
     * the result.
     */
    protected Calendar calendar;
    /**
     * Bit set of fields to ask for: 1 month, 2 day, 4 year, 8 hour, 16 minute, 32 second, the same
     * values used as item keys and request codes.
     */
    protected int mask;

    // keeps only the items selected by the mask, plus the confirm item
    protected void getDeviceCode() {
        // Items have the form key`text. There is one slot per set mask bit plus one for the 518
        // item; mask 3 keeps the month (1) and day (2) items and 518, in their list order, in an
        // array of 3.
        String[] tmpArray = new String[Integer.bitCount(mask) + 1];
        int position = 0;
        for (int i = 0; i < items.length; i++) {
            String[] item = items[i].split("`");
            int key = Integer.valueOf(item[0]);
            // The 518 test comes first so the closing item is kept whatever the mask is.
            if (key == 518 || ((key & mask) != 0)) {
                tmpArray[position] = items[i];
                position++;
            }
        }
        items = tmpArray;
    }

    protected void advanceField() {
        // Each call steps to the next kept item and hands its key to returnResult, so the order of
        // items sets the prompt order and the 518 item ends the chain.
        position++;
        String[] item = items[position].split("`");
        returnResult(Integer.parseInt(item[0]));
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        long time = savedInstanceState.getLong("datetime", -1);
        mask = savedInstanceState.getInt("mask", -1);
        // -1 is the missing-value default for both extras.
        if (time == -1 || mask == -1) {
            finish();
        }
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Filtering happens before position is set to -1, so the first advanceField lands on index
        // 0 of the filtered list.
        getDeviceCode();
        this.position = -1;
        advanceField();
    }

    /**
     * Empty, so the user's left key cannot step back through the fields; a cancelled editor calls
     * the base onLeftKey directly instead.
     */
    @Override
    protected void onLeftKey() {
    }

    @Override
    protected void returnResult(int nextKey) {
        // Each editor is set up for numeric input of at least one character on keyboard index 1,
        // starting from the field's current value.
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("allowedkeyboards", allowedKeyboards);
        intent.putExtra("kbdindex", 1);
        intent.putExtra("min_length", 1);
        intent.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER);
        switch (nextKey) {
            case 1:
                intent.putExtra("title", getStringResource("msg_month"));
                // Calendar.MONTH is 0-based, so January is shown as 1; onActivityResult subtracts
                // 1 again.
                intent.putExtra("text", String.valueOf(calendar.get(Calendar.MONTH) + 1));
                startActivityForResult(intent, 1);
                break;
            case 2:
                intent.putExtra("title", getStringResource("msg_day"));
                intent.putExtra("text", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                startActivityForResult(intent, 2);
                break;
            case 4:
                intent.putExtra("title", getStringResource("msg_year"));
                intent.putExtra("text", String.valueOf(calendar.get(Calendar.YEAR)));
                startActivityForResult(intent, 4);
                break;
            case 8:
                intent.putExtra("title", getStringResource("msg_hour"));
                intent.putExtra("text", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                startActivityForResult(intent, 8);
                break;
            case 16:
                intent.putExtra("title", getStringResource("msg_minute"));
                intent.putExtra("text", String.valueOf(calendar.get(Calendar.MINUTE)));
                startActivityForResult(intent, 16);
                break;
            case 32:
                intent.putExtra("title", getStringResource("msg_second"));
                intent.putExtra("text", String.valueOf(calendar.get(Calendar.SECOND)));
                startActivityForResult(intent, 32);
                break;
            // The closing item: the edited calendar goes back as the datetime extra with
            // RESULT_OK.
            case 518:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("datetime", calendar.getTimeInMillis());
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected void updateView(int keyIfUndoCode) {
        // Only when moveCursor returns true is the current field's value appended to both the
        // shown text and the spoken message; selectedItem is matched against the field keys, and
        // the 518 item adds nothing.
        if (moveCursor(keyIfUndoCode)) {
            String value = "";
            switch (this.selectedItem) {
                case 4:
                    value = String.valueOf(calendar.get(Calendar.YEAR));
                    break;
                case 1:
                    value = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    break;
                case 2:
                    value = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                    break;
                case 8:
                    value = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                    break;
                case 16:
                    value = String.valueOf(calendar.get(Calendar.MINUTE));
                    break;
                case 32:
                    value = String.valueOf(calendar.get(Calendar.SECOND));
                    break;
            }
            messageView.setText(displayText + value);
            String prefix = "";
            // Disabled items are announced with the not-available prefix before their text.
            if (hasDelimitedItems && isItemDisabled(this.selectedItem)) {
                prefix = getStringResource("msg_not_available");
            }
            String message = prefix + itemText + value + buildCounterSuffix();
            Globals.instance.speech.show(message);
        }
    }

    protected int parseNumber(String stringValue) {
        // Text that is not an integer gives -1, which falls outside the month, day, hour, minute
        // and second ranges, so such input reopens the editor.
        int value = -1;
        try {
            value = Integer.parseInt(stringValue);
        } catch (NumberFormatException ignored) {
        }
        return value;
    }

    /**
     * The menu and navigation keys are emptied so the user cannot move the cursor off the field
     * being asked.
     */
    @Override
    protected void onMenuKey() {

    }

    @Override
    protected void onUpKey() {
    }

    @Override
    protected void onDownKey() {
    }

    @Override
    protected void onMoveHome() {
    }

    @Override
    protected void onMoveEnd() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit goes to the base onLeftKey and leaves the field unchanged.
        if (resultCode != RESULT_OK) {
            super.onLeftKey();
            return;
        }
        int value;
        switch (requestCode) {
            case 4:
                value = parseNumber(data.getExtras().getString("text", ""));
                // Bad input relaunches the same field's editor, then shows the error message;
                // position is not advanced.
                if (value < calendar.getActualMinimum(Calendar.YEAR) || value > calendar.getActualMaximum(Calendar.YEAR)) {
                    returnResult(4);
                    showMessage(1, "", getStringResource("msg_wrongyear"), -1);
                    return;
                }
                calendar.set(Calendar.YEAR, value);
                break;
            case 1:
                // Converted back to 0-based: input 12 gives 11, while 0 or 13 gives -1 or 12 and
                // is rejected.
                value = parseNumber(data.getExtras().getString("text", "")) - 1;
                if (value < 0 || value > 11) {
                    returnResult(1);
                    showMessage(1, "", getStringResource("msg_wrongmonth"), -1);
                    return;
                }
                // The day drops to 1 before the month changes so a lenient Calendar cannot roll
                // into the next month, then it is clamped to the new month's length: 31 January
                // set to February in a non-leap year gives min(31, 28) = 28 February.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, value);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                break;
            case 2:
                value = parseNumber(data.getExtras().getString("text", ""));
                // The range comes from the month and year already in calendar, so a day entered
                // before its month is checked against the earlier month; the error message ends
                // with that maximum.
                if (value < calendar.getActualMinimum(Calendar.DAY_OF_MONTH) || value > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    returnResult(2);
                    showMessage(1, "", getStringResource("msg_wrongday") + String.valueOf(calendar.getActualMaximum(Calendar.DAY_OF_MONTH)), -1);
                    return;
                }
                calendar.set(Calendar.DAY_OF_MONTH, value);
                break;
            case 8:
                value = parseNumber(data.getExtras().getString("text", ""));
                if (value < 0 || value > 23) {
                    returnResult(8);
                    showMessage(1, "", getStringResource("msg_wronghour"), -1);
                    return;
                }
                calendar.set(Calendar.HOUR_OF_DAY, value);
                break;
            case 16:
                value = parseNumber(data.getExtras().getString("text", ""));
                if (value < 0 || value > 59) {
                    returnResult(16);
                    showMessage(1, "", getStringResource("msg_wrongminute"), -1);
                    return;
                }
                calendar.set(Calendar.MINUTE, value);
                break;
            case 32:
                value = parseNumber(data.getExtras().getString("text", ""));
                // Out-of-range seconds reopen the editor with no message shown.
                if (value < 0 || value > 59) {
                    returnResult(32);
                    return;
                }
                calendar.set(Calendar.SECOND, value);
                break;
        }
        // Only an accepted value reaches here; the next kept item is opened, or the result is
        // returned at 518.
        advanceField();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in the other list screens, the setup extras go into the intent before super.onCreate.
        Intent intent = getIntent();
        intent.putExtra("title", getStringResource("title_activity_get_date_time"));
        intent.putExtra("strings", new int[]{
               R.array.datetimestr});
        intent.putExtra("position", 0);
        this.setIntent(intent);
        super.onCreate(savedInstanceState);
    }
}
