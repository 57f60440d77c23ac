/*
 * Edits one medicine or measuring entry held in an ElementStats object named state. readExtras
 * loads the entry (or seeds a new one), returnResult opens a sub-editor for the chosen item, and
 * onActivityResult writes the answer back into state. For schedule items, onActivityResult hands
 * off to getDeviceCode, updateIngestionDays or setDefaultTime, which may open further dialogs
 * under request codes 1001, 1003 and 1004. pendingPosition carries a value from one of those
 * results into the next call. saveMedicine stores the entry and asks MedicinesMainActivity to
 * reschedule reminders.
 */
package sk.rentario.corvus.medicines;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import java.util.Calendar;

import sk.rentario.corvus.GetDateTimeActivity;
import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.PrefsStore;
import sk.rentario.corvus.core.Utils;

public class MedicineEditorActivity extends ListActivity {
    /**
     * Command id of the save item; updateView and isItemDisabled test the same value as the
     * literal 518, so all three must change together.
     */
    protected static final int CMD_SAVE = 518;
    protected ElementStats state = null;
    protected int editId = 0;
    protected PrefsStore config = null;
    /**
     * -1 means "no value yet": getDeviceCode and updateIngestionDays then open a number editor,
     * and otherwise consume this value to build hours or days.
     */
    protected int pendingPosition = -1;
    protected SQLiteDatabase database = null;
    /**
     * Set only when editing an existing entry that already has rows in the events table;
     * isItemDisabled uses it to lock the name item, and in measuring mode the type item as well.
     */
    protected boolean eventsExist = false;
    /**
     * 1 edits a medicine and 2 a measuring, choosing titles, the item list, the type list and how
     * saveMedicine builds the name.
     */
    protected int mode3 = 1;

    /**
     * Derives state.hours from state.ingestionType. Types 1–3, 8, 9, 11 and 12 take fixed hours
     * from config keys at once. Type 0 and the interval types 4–7 and 10 first need user input, so
     * they open a dialog and are called again from onActivityResult under 1001 once the answer
     * arrives.
     */
    protected void getDeviceCode() {
        int z = 8;
        switch (state.ingestionType) {
            case 0:
                String[] hours = new String[24];
                for (int i = 0; i < 24; i++) {
                    // Each list entry is the hour written twice and joined by a backtick, the same
                    // form used for the day-of-month list below.
                    hours[i] = i + "`" + i;
                }
                // The multi-select dialog is given the current selection, so a null array is
                // replaced with an empty one first.
                if (state.hours == null) {
                    state.hours = new int[0];
                }
                openMultiSelectList(getStringResource("title_ingestion_selecthours"), hours, state.hours, 1001);
                return;
            case 1:
                state.hours = new int[]{this.config.getInt("S_1", 8)};
                state.minuteOffset = 0;
                return;
            case 2:
                state.hours = new int[]{this.config.getInt("S_2", 13)};
                state.minuteOffset = 0;
                return;
            case 3:
                state.hours = new int[]{this.config.getInt("S_3", 19)};
                state.minuteOffset = 0;
                return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
                // On the first pass no initial hour is known, so this asks for one;
                // onActivityResult 1001 checks it is in 0..23, stores it here, and calls this
                // method again.
                if (this.pendingPosition < 0) {
                    openNumberEditor(getStringResource("title_initialhour"), Integer.valueOf(8), 1, 1001);
                    return;
                }
                // hours between two doses, starting at the chosen initial hour
                if (state.ingestionType == 4) {
                    z = 12;
                } else if (state.ingestionType != 5) {
                    if (state.ingestionType == 6) {
                        z = 6;
                    } else if (state.ingestionType == 7) {
                        z = 4;
                    } else if (state.ingestionType == 10) {
                        z = 3;
                    } else {
                        z = 12;
                    }
                }
                state.hours = new int[(24 / z)];
                for (int i2 = 0; i2 < 24 / z; i2++) {
                    state.hours[i2] = this.pendingPosition;
                    this.pendingPosition += z;
                    // Because every z used here divides 24, after the loop pendingPosition has
                    // wrapped back to the initial hour rather than returning to -1.
                    this.pendingPosition %= 24;
                }
                return;
            case 8:
                state.hours = new int[]{this.config.getInt("S_1", 8), this.config.getInt("S_3", 19)};
                state.minuteOffset = 0;
                return;
            case 9:
                state.hours = new int[]{this.config.getInt("S_1", 8), this.config.getInt("S_2", 13), this.config.getInt("S_3", 19)};
                state.minuteOffset = 0;
                return;
            case 11:
                state.hours = new int[]{this.config.getInt("S_1", 8), this.config.getInt("S_2", 13)};
                state.minuteOffset = 0;
                return;
            case 12:
                state.hours = new int[]{this.config.getInt("S_2", 13), this.config.getInt("S_3", 19)};
                state.minuteOffset = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Derives state.days from state.ingestionDaysType. Types 2, 4 and 5 set fixed values. Type 3
     * asks for an interval through a number editor. Types 6 and 7 open weekday or day-of-month
     * multi-selects. Dialog answers come back under request 1003, which calls this method again.
     */
    protected void updateIngestionDays() {
        switch (state.ingestionDaysType) {
            case 2:
                state.days = new int[]{2};
                return;
            case 3:
                if (this.pendingPosition < 0) {
                    openNumberEditor(getStringResource("title_daysinterval"), Integer.valueOf(3), 1, 1003);
                    return;
                } else {
                    // By this point onActivityResult 1003 has limited the interval to 1..31.
                    state.days = new int[]{this.pendingPosition};
                    return;
                }
            case 4:
                state.days = new int[]{2, 3, 4, 5, 6};
                return;
            case 5:
                state.days = new int[]{7, 1};
                return;
            case 6:
                if (state.days == null) {
                    state.days = new int[0];
                }
                openMultiSelectList(getStringResource("title_selectweekdays"), state.weekdayNames, state.days, 1003);
                return;
            case 7:
                String[] days = new String[31];
                // Labels run from 1 to 31 while array slots run from 0 to 30, hence the i - 1.
                for (int i = 1; i < 32; i++) {
                    days[i - 1] = i + "`" + i;
                }
                if (state.days == null) {
                    state.days = new int[0];
                }
                openMultiSelectList(getStringResource("title_ingestion_selectdays"), days, state.days, 1003);
                return;
            default:
                return;
        }
    }

    /**
     * Picks a start time. For sinceType 1 it is midnight at the start of tomorrow (Calendar fields
     * HOUR_OF_DAY, MINUTE, SECOND cleared, DATE + 1). For any other type it is ten minutes from
     * now. Type 2 then also opens the date-time picker seeded with that value, and its answer
     * returns under 1004.
     */
    protected void setDefaultTime() {
        Calendar start = Calendar.getInstance();
        if (state.sinceType == 1) {
            start.set(11, 0);
            start.set(12, 0);
            start.set(13, 0);
            start.add(5, 1);
        } else {
            start.add(12, 10);
        }
        state.startTime = start.getTimeInMillis();
        if (state.sinceType == 2) {
            Intent intent = new Intent(this, GetDateTimeActivity.class);
            intent.putExtra("datetime", this.state.startTime);
            intent.putExtra("mask", 31);
            startActivityForResult(intent, 1004);
        }
    }

    /**
     * Writes the entry and, only when save succeeds, reruns serveIngestions with the missed
     * notification refreshed, returns RESULT_OK and closes; on failure the screen stays open.
     */
    protected void saveMedicine() {
        if (this.mode3 == 2) {
            // A measuring gets no typed name: it takes the resource text minus its first two
            // characters, followed by the label of the selected type.
            state.name = getString(R.string.item_medicines_editMeasuring_parameter).substring(2);
            ElementStats elementStats = state;
            elementStats.name += " " + this.state.typeLabel();
        }
        if (state.save(this.database)) {
            MedicinesMainActivity.serveIngestions(true);
            setResult(-1, new Intent());
            closeScreen();
        }
    }

    @Override
    protected void readExtras(Bundle extras) {
        // -1 marks a new entry, and every later branch tests that value.
        this.editId = extras.getInt("idtoedit", -1);
        this.mode3 = extras.getInt("mode", 1);
        if (this.editId == -1) {
            this.titleView.setText(this.mode3 == 1 ? getStringResource("title_addmedicine") : getStringResource("title_addmeasuring"));
        } else {
            this.titleView.setText(this.mode3 == 1 ? getStringResource("title_modifymedicine") : getStringResource("title_modifymeasuring"));
        }
        this.config = MedicinesMainActivity.openConfig(false);
        this.database = MedicinesMainActivity.openDatabase(false);
        // openConfig(false) and openDatabase(false) create the directory if needed, so null here
        // comes from missing storage permissions, and the screen closes.
        if (this.config == null || this.database == null) {
            closeScreen();
            return;
        }
        this.state = new ElementStats();
        if (this.editId != -1) {
            if (!this.state.load(this.database, this.editId)) {
                showStaticMessage(1, "", getStringResource("msg_error"));
                closeScreen();
                return;
            }
            // Checked once at load time to decide which items stay locked while editing.
            this.eventsExist = hasEvents(this.editId);
            // A stored amount may be negative; the editor shows and edits its absolute value.
            this.state.amount = Math.abs(this.state.amount);
        } else {
            this.state.minuteOffset = 0;
            // A new entry starts with one dose at the config hour for key S_1 (default 8), and the
            // start time is now.
            this.state.hours = new int[]{this.config.getInt("S_1", 8)};
            this.state.startTime = Calendar.getInstance().getTimeInMillis();
        }
        if (this.mode3 == 2) {
            this.state.typeOptions = getResources().getStringArray(R.array.measuringtypesstr);
            if (this.editId == -1) {
                this.state.typeIndex = 9;
                this.state.name = " ";
            }
            // In measuring mode the menu comes from a different string array than the medicine
            // menu set in onCreate.
            this.items = getResources().getStringArray(R.array.editmeasuringstr);
        }
    }

    @Override
    protected void returnResult(int code) {
        if (!isItemDisabled(this.selectedItem)) {
            switch (code) {
                case 1:
                case 2:
                    String str = this.itemText;
                    String str2 = code == 1 ? this.state.name : this.state.description;
                    int i;
                    if (code == 1) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                    openTextEditor(str, str2, i, this.selectedItem);
                    return;
                case 3:
                    openResourceList(this.itemText, this.mode3 == 1 ? R.array.medicineformsstr : R.array.measuringtypesstr, Utils.indexOf(state.typeOptions, state.typeIndex), this.selectedItem);
                    return;
                case 4:
                    openNumberEditor(this.itemText, Integer.valueOf(state.amount), 1, this.selectedItem);
                    return;
                case 5:
                    openResourceList(this.itemText, R.array.medicineingestionsstr, Utils.indexOf(state.ingestionOptions, state.ingestionType), this.selectedItem);
                    return;
                case 6:
                    // The minute-offset editor always opens at 0, not at the current offset.
                    openNumberEditor(getStringResource("title_minuteoffset"), Integer.valueOf(0), 1, this.selectedItem);
                    return;
                case 7:
                    openResourceList(this.itemText, R.array.medicineingestionsfordaysstr, Utils.indexOf(state.daysOptions, state.ingestionDaysType), this.selectedItem);
                    return;
                case 8:
                    openResourceList(this.itemText, R.array.medicine_takesincestr, Utils.indexOf(state.sinceOptions, state.sinceType), this.selectedItem);
                    return;
                case CMD_SAVE:
                    saveMedicine();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void updateView(int index) {
        if (moveCursor(index)) {
            String format = "";
            String color = "";
            switch (this.selectedItem) {
                case 1:
                    format = this.state.name;
                    color = this.palette.valueColor;
                    break;
                case 2:
                    format = this.state.description;
                    color = this.palette.valueColor;
                    break;
                case 3:
                    format = this.state.typeLabel();
                    color = this.palette.valueColor;
                    break;
                case 4:
                    format = "" + this.state.amount;
                    color = this.palette.valueColor;
                    break;
                case 5:
                    format = this.state.ingestionLabel();
                    color = this.palette.valueColor;
                    break;
                case 6:
                    format = "" + this.state.minuteOffset;
                    color = this.palette.valueColor;
                    break;
                case 7:
                    format = this.state.daysLabel();
                    color = this.palette.valueColor;
                    break;
                case 8:
                    format = this.state.sinceLabel();
                    color = this.palette.valueColor;
                    break;
                case 518:
                    format = " ";
                    break;
            }
            if (format.length() == 0) {
                format = getStringResource("msg_undefined");
            }
            // Only data items set a color, so the save item gets a plain font tag.
            if (!color.equals("")) {
                color = "Color='" + color + "'";
            }
            if (isItemDisabled(this.selectedItem)) {
                // A disabled item shows label and value together in the disabled color, with no
                // value color.
                this.messageView.setText(Html.fromHtml("<font color='" + this.palette.disabledColor + "'>" + this.displayText + "<br/>" + format + "</font>"));
            } else {
                this.messageView.setText(Html.fromHtml(this.displayText + "<br/><font " + color + ">" + format + "</font>"));
            }
            // The not-available prefix is added only when the list has delimited items and this
            // item is disabled.
            AppContext.settings.messageBox.announce(new StringBuilder().append(this.hasDelimitedItems && isItemDisabled(this.selectedItem) ? getStringResource("msg_not_available") : "").append(this.itemText).append(format).append(buildCounterSuffix()).toString());
        }
    }

    @Override
    protected boolean isItemDisabled(int pos) {
        // Save stays disabled until a database is open and state.isValid() holds. The name is
        // locked once events exist, and in measuring mode the type is locked too.
        return (pos == 518 && (this.database == null || !this.state.isValid())) || (pos == 1 && this.eventsExist) || (this.mode3 == 2 && pos == 3 && this.eventsExist);
    }

    protected boolean hasEvents(int element) {
        // Only the row count matters; the cursor is closed before returning.
        Cursor cursor = this.database.rawQuery("select * from events where element=?", new String[]{"" + element});
        boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == -1) {
            int minute;
            switch (requestCode) {
                case 1:
                    this.state.name = intent.getExtras().getString("text");
                    break;
                case 2:
                    this.state.description = intent.getExtras().getString("text");
                    break;
                case 3:
                    this.state.typeIndex = intent.getExtras().getInt("position");
                    break;
                case 4:
                    try {
                        // Text that is not a number leaves the amount unchanged.
                        this.state.amount = Integer.valueOf(intent.getExtras().getString("text")).intValue();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case 5:
                    this.pendingPosition = intent.getExtras().getInt("position");
                    // Choosing a different ingestion type throws away the old hours; picking the
                    // same type keeps them as the preselection for the multi-select.
                    if (this.state.ingestionType != this.pendingPosition) {
                        this.state.hours = new int[0];
                    }
                    this.state.ingestionType = this.pendingPosition;
                    // Reset so that interval types ask for a fresh initial hour in getDeviceCode.
                    this.pendingPosition = -1;
                    getDeviceCode();
                    break;
                case 6:
                    try {
                        minute = Integer.valueOf(intent.getExtras().getString("text", "-1")).intValue();
                    } catch (Exception e2) {
                        minute = -1;
                    }
                    // Accepts 0..59. Otherwise the editor is reopened under request 6, so an entry
                    // like "75" or "ab" prompts again until it is valid or cancelled.
                    if (minute >= 0 && minute < 60) {
                        this.state.minuteOffset = minute;
                        break;
                    }
                    openNumberEditor(getStringResource("title_minuteoffset"), Integer.valueOf(0), 1, 6);
                    break;
                case 7:
                    this.pendingPosition = intent.getExtras().getInt("position");
                    if (this.state.ingestionDaysType != this.pendingPosition) {
                        // Days are cleared to null, and updateIngestionDays recreates an empty
                        // array for the multi-select types.
                        this.state.days = null;
                    }
                    this.state.ingestionDaysType = this.pendingPosition;
                    this.pendingPosition = -1;
                    updateIngestionDays();
                    break;
                case 8:
                    this.state.sinceType = intent.getExtras().getInt("position");
                    // setDefaultTime recomputes startTime from the new sinceType.
                    this.state.startTime = 0;
                    setDefaultTime();
                    break;
                case 1001:
                    int i;
                    if (this.state.ingestionType == 0) {
                        int[] multiselectedItems = intent.getExtras().getIntArray("multiselecteditems");
                        // An empty selection reopens the hour list rather than leaving the entry
                        // with no hours.
                        if (multiselectedItems == null || multiselectedItems.length == 0) {
                            getDeviceCode();
                            return;
                        } else {
                            this.state.hours = multiselectedItems;
                            break;
                        }
                    }
                    try {
                        i = Integer.valueOf(intent.getExtras().getString("text", "-1")).intValue();
                    } catch (Exception e3) {
                        i = -1;
                    }
                    this.pendingPosition = i;
                    // Example: "25" or "x" becomes -1, so getDeviceCode asks for the initial hour
                    // again; "6" passes and the doses are spread from hour 6.
                    if (this.pendingPosition < 0 || this.pendingPosition > 23) {
                        this.pendingPosition = -1;
                    }
                    getDeviceCode();
                    break;
                case 1003:
                    if (this.state.ingestionDaysType == 3) {
                        try {
                            i = Integer.valueOf(intent.getExtras().getString("text", "-1")).intValue();
                        } catch (Exception e4) {
                            i = -1;
                        }
                        this.pendingPosition = i;
                        // The day interval must be 1..31; anything else becomes -1, so
                        // updateIngestionDays asks again.
                        if (this.pendingPosition < 1 || this.pendingPosition > 31) {
                            this.pendingPosition = -1;
                        }
                        updateIngestionDays();
                        break;
                    }
                    // Weekday and day-of-month lists return their selection here; an empty one
                    // reopens the list and returns without refreshing.
                    int[] multiselectedItems = intent.getExtras().getIntArray("multiselecteditems");
                    if (multiselectedItems != null && multiselectedItems.length != 0) {
                        this.state.days = multiselectedItems;
                        break;
                    }
                    updateIngestionDays();
                    return;
                case 1004:
                    long mstime = intent.getExtras().getLong("datetime");
                    // A time already in the past is rejected with a message, and startTime keeps
                    // the default that setDefaultTime computed.
                    if (mstime < Calendar.getInstance().getTimeInMillis()) {
                        showStaticMessage(1, "", getStringResource("msg_schedulinginthepast"));
                        break;
                    } else {
                        this.state.startTime = mstime;
                        break;
                    }
            }
            updateView(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent gets its menu strings and a placeholder title before super.onCreate;
        // readExtras later writes the real title into titleView.
        Intent it = getIntent();
        it.putExtra("title", "x");
        it.putExtra("strings", new int[]{R.array.editmedicinestr});
        setIntent(it);
        super.onCreate(savedInstanceState);
    }
}
