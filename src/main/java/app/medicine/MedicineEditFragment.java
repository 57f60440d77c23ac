/*
 * Edits one medicine or measuring record as a spoken list dialog, where each item shows one field
 * of a MedicineElement and opens an input or picker when selected. onArgumentsLoaded opens the
 * prefs and database and then loads or seeds the element. selectItem starts an input whose request
 * code is the item number, and onActivityResultHost writes the answer into the element. Some
 * answers chain into follow-up inputs (codes 1001-1004) through pickHours, pickWeekdays and
 * setDefaultTime, and the tag field carries the pending value between these steps. Item 518 saves
 * and closes the dialog.
 */
package app.medicine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import java.util.Calendar;

import app.core.DateTimeInputActivity;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.PrefsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MedicineEditFragment extends ListDialogActivity
{
	/**
	 * Created in onArgumentsLoaded; every handler reads it, so none may run before that.
	 */
	public MedicineElement element = null;
	/**
	 * -1 marks a new record, as read from the extras.
	 */
	public int idToEdit = 0;
	public PrefsStore prefs = null;
	/**
	 * Carries a typed start hour or day interval into pickHours or pickWeekdays. While it is -1,
	 * those methods ask for the value instead.
	 */
	public int tag = -1;
	public SQLiteDatabase db = null;
	/**
	 * True when an existing record already has rows in events. It disables the name item, and for
	 * measurings also the type item.
	 */
	public boolean fixed = false;
	/**
	 * 1 means medicine and 2 means measuring. It chooses the titles, list arrays and the name
	 * built by save.
	 */
	public int measuringOrMedicine = 1;
	
	/**
	 * Reads the minute offset typed in the number input; one outside 0..59 asks again.
	 */
	private boolean readMinuteOffset(Intent intent)
	{
		// Missing or non-numeric text becomes -1, so it fails the range check. A value such as 75
		// also fails, and the prompt reopens under code 1002.
		int minutes;
		try
		{
			minutes = Integer.valueOf(intent.getExtras().getString("text", "-1"));
		}
		catch (Exception e)
		{
			minutes = -1;
		}
		if (minutes >= 0 && minutes < 60) { element.minutes = minutes; return true; }
		showNumberInput(translate("title_minuteoffset"), 0, 1, 1002);
		return false;
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResultHost(requestCode, resultCode, intent);
		// A cancelled input leaves the element and the display unchanged.
		if (resultCode != Activity.RESULT_OK) return;

		// Codes 1-8 are the item numbers passed by selectItem, while 1001-1004 answer the
		// follow-up inputs.
		switch (requestCode)
		{
			case 1:
				element.name = intent.getExtras().getString("text");
				break;
			case 2:
				element.description = intent.getExtras().getString("text");
				break;
			case 3:
				element.form = intent.getExtras().getInt("position");
				break;
			case 4:
				try
				{
					// A non-numeric amount is ignored, and the old value stays.
					element.amount = Integer.valueOf(intent.getExtras().getString("text"));
				}
				catch (Exception e)
				{
				}
				break;
			case 5:
				tag = intent.getExtras().getInt("position");
				// A new ingestion pattern drops the old hours. tag is reset so that pickHours asks
				// for a start hour when the pattern needs one.
				if (element.ingestion != tag) element.times = new int[0];
				element.ingestion = tag;
				tag = -1;
				pickHours();
				break;
			case 6:
				readMinuteOffset(intent);
				break;
			case 7:
				tag = intent.getExtras().getInt("position");
				// A new schedule type drops the old day list before pickWeekdays rebuilds it.
				if (element.scheduleType != tag) element.dayList = null;
				element.scheduleType = tag;
				tag = -1;
				pickWeekdays();
				break;
			case 8:
				element.takeSince = intent.getExtras().getInt("position");
				// sinceMillis is cleared so that setDefaultTime recomputes it for the chosen start
				// option.
				element.sinceMillis = 0;
				setDefaultTime();
				break;
			// -------------- picking ------------
			case 1001:
				if (element.ingestion == 0)
				{
					int[] hours = intent.getExtras().getIntArray("multiselecteditems");
					// An empty hour selection reopens the picker, and the return skips the
					// refresh.
					if (hours == null || hours.length == 0)
					{
						pickHours();
						return;
					}
					element.times = hours;
				}
				else
				{
					try
					{
						tag = Integer.valueOf(intent.getExtras().getString("text", "-1"));
					}
					catch (Exception e)
					{
						tag = -1;
					}
					// An hour outside 0..23 leaves tag at -1, so pickHours asks again. With
					// ingestion 4, an answer of 8 yields the hours 8 and 20.
					if (tag < 0 || tag > 23) tag = -1;
					pickHours();
				}
				break;
			case 1002:
				// A minute offset outside 0..59 is asked again, and the return skips the refresh.
				if (!readMinuteOffset(intent)) return;
				break;
			case 1003:
				if (element.scheduleType == 3)
				{
					try
					{
						tag = Integer.valueOf(intent.getExtras().getString("text", "-1"));
					}
					catch (Exception e)
					{
						tag = -1;
					}
					// An interval outside 1..31 makes pickWeekdays ask again.
					if (tag < 1 || tag > 31) tag = -1;
					pickWeekdays();
					break;
				}
				int[] days = intent.getExtras().getIntArray("multiselecteditems");
				if (days == null || days.length == 0)
				{
					pickWeekdays();
					return;
				}
				element.dayList = days;
				break;
			case 1004:
				long millis = intent.getExtras().getLong("datetime");
				// A start time in the past is refused with a notice, and the previous sinceMillis
				// is kept.
				if (millis < Calendar.getInstance().getTimeInMillis())
					showNotice(1, "", translate("msg_schedulinginthepast"));
				else
					element.sinceMillis = millis;
				break;
		}
		// Passing focused as false also makes updateItem speak the refreshed value.
		updateItem(0, false);
	}
	
	@Override
	public boolean canHandleIntent(Intent intent)
	{
		// With no host activity the intent is refused. Otherwise the title and the item strings
		// are added before delegating.
		if (activity == null) return false;
		intent.putExtra("title", "x");
		intent.putExtra("strings", new int[] { R.array.editmedicinestr });
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int i, boolean focused)
	{
		// Nothing is drawn when moveAndShow returns false. After that, the switch reads
		// currentItem.
		if (!moveAndShow(i, focused)) return;
		String valueText = "";
    String color = "";
    switch (currentItem)
    {
    	case 1:
    		valueText = element.name;
    		color = KioskActivity.colors.valueColor;
    		break;
    	case 2:
    		valueText = element.description;
    		color = KioskActivity.colors.valueColor;
    		break;
    	case 3:
    		valueText = element.describeForm();
    		color = KioskActivity.colors.valueColor;
    		break;
    	case 4:
    		valueText = "" + element.amount;
    		color = KioskActivity.colors.valueColor;
    		break;
    	case 5:
    		valueText = element.describeIngestion();
    		color = KioskActivity.colors.valueColor;
    		break;
    	case 6:
    		valueText = "" + element.minutes;
    		color = KioskActivity.colors.valueColor;
    		break;
    	case 7:
    		valueText = element.describeSchedule();
    		color = KioskActivity.colors.valueColor;
    		break;
    	case 8:
    		valueText = element.describeTakeSince();
    		color = KioskActivity.colors.valueColor;
    		break;
    	case 518:
    		valueText = " ";
    		break;
    }
  	// Fields with no text show the undefined message instead.
  	if (valueText.length() == 0) valueText = translate("msg_undefined");
  	// A colour attribute is only built for items that chose a value colour, so item 518 has none.
  	if (!color.equals("")) color = "Color='" + color + "'";
		if (isDisabled(currentItem)) bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText + "<br/>" + valueText + "</font>"));
		else bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + valueText + "</font>"));
		// The "not available" prefix is spoken only when hasCodes is set and the item is disabled.
		if (!focused) AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + valueText + buildCountText());
	}
	
	@Override
	public void selectItem(int i)
	{
		// The disabled check uses currentItem, while the switch below uses i.
		if (isDisabled(currentItem)) return;
		switch (i)
		{
			case 1:
			case 2:
				// The input's request code is currentItem, so the answer returns under the
				// matching case in onActivityResultHost.
				showTextInput(currentText, i == 1 ? element.name : element.description, (i == 1 ? 1 : 0), currentItem);
				break;
			case 3:
				// indexOfIdPrefix positions the list on the stored form.
				showIntListPositioned(currentText, measuringOrMedicine == 1 ? R.array.medicineformsstr : R.array.measuringtypesstr, AppUtils.indexOfIdPrefix(element.formNames, element.form), currentItem);
				break;
			case 4:
				showNumberInput(currentText, element.amount, 1, currentItem);
				break;
			case 5:
				showIntListPositioned(currentText, R.array.medicineingestionsstr, AppUtils.indexOfIdPrefix(element.ingestionNames, element.ingestion), currentItem);
				break;
			case 6:
				// The minute offset input always opens at 0, not at the current value.
				showNumberInput(translate("title_minuteoffset"), 0, 1, currentItem);
				break;
			case 7:
				showIntListPositioned(currentText, R.array.medicineingestionsfordaysstr, AppUtils.indexOfIdPrefix(element.ingestionForDaysNames, element.scheduleType), currentItem);
				break;
			case 8:
				showIntListPositioned(currentText, R.array.medicine_takesincestr, AppUtils.indexOfIdPrefix(element.takeSinceNames, element.takeSince), currentItem);
				break;
			case 518:
				save();
				break;
		}
	}
	
	@Override
	public boolean isDisabled(int item)
	{
		// Saving stays disabled until the database is open and the element reports that it is
		// valid.
		if (item == 518 && (db == null || !element.isValid())) return true;
		if (item == 1 && fixed) return true;
		return (measuringOrMedicine == 2 && item == 3 && fixed);
	}

	@Override
	public void onArgumentsLoaded(Bundle extras)
	{
		idToEdit = extras.getInt("idtoedit", -1);
		measuringOrMedicine = extras.getInt("mode", 1);
		if (idToEdit == -1) titleView.setText(translate(measuringOrMedicine == 1 ? "title_addmedicine" : "title_addmeasuring"));
		else titleView.setText(translate(measuringOrMedicine == 1 ? "title_modifymedicine" : "title_modifymeasuring"));
		prefs = MedicineScreen.openConfig(false);
		db = MedicineScreen.openDatabase(false);
		// If either store cannot be opened, the dialog closes at once.
		if (prefs == null || db == null) { finishActivity(); return; }
		element = new MedicineElement();
		if (idToEdit != -1)
		{
			if (!element.load(db, idToEdit)) { showNotice(1, "", translate("msg_error")); finishActivity(); return; }
			fixed = hasEventsFor(idToEdit);
			// The stored amount may be negative, so only its absolute value is shown for editing.
			element.amount = Math.abs(element.amount);
		}
		else
		{
			element.minutes = 0;
			// A new record starts with the first preferred hour (default 8) and a start time of
			// now.
			element.times = new int[] { prefs.getInt("S_1", 8) };
			element.sinceMillis = Calendar.getInstance().getTimeInMillis();
		}
		if (measuringOrMedicine == 2)
		{
			element.formNames = getResources2().getStringArray(R.array.measuringtypesstr);
			// Measurings use their own type names and a placeholder name. A new measuring gets
			// form 9, and the measuring item list replaces the default list.
			if (idToEdit == -1) element.form = 9;
			element.name = " ";
			items = getResources2().getStringArray(R.array.editmeasuringstr);
		}
	}
	
	public boolean hasEventsFor(int id)
	{
		// The id is passed as a bound parameter, and the cursor is closed once it has been
		// counted.
		Cursor c = db.rawQuery("select * from events where element=?", new String[] { id + "" });
		boolean found = (c != null && c.getCount() > 0);
		if (c != null) c.close();
		return found;
	}
	
	public void pickWeekdays()
	{
		// Some schedule types set a fixed day list. Type 3 asks for an interval, and types 6 and 7
		// open a multi-select picker.
		switch (element.scheduleType)
		{
			case 2:
				element.dayList = new int[] { 2 };
				break;
			case 3:
				if (tag < 0)
				{
					showNumberInput(translate("title_daysinterval"), 3, 1, 1003);
					return;
				}
				element.dayList = new int[] { tag };
				break;
			case 4:
				element.dayList = new int[] { 2, 3, 4, 5, 6 };
				break;
			case 5:
				element.dayList = new int[] { 7, 1 };
				break;
			case 6:
				if (element.dayList == null) element.dayList = new int[0];
				showArrayPicker(translate("title_selectweekdays"), element.weekdayNames, element.dayList, 1003);
				break;
			case 7:
				// Each entry repeats the day number on both sides of a backquote, for days 1..31.
				String[] days = new String[31];
				for (int i = 1; i < 32; i++) 
					days[i - 1] = "" + i + "`" + i;
				if (element.dayList == null) element.dayList = new int[0];
				showArrayPicker(translate("title_ingestion_selectdays"), days, element.dayList, 1003);
				break;
		}
	}
	
	public void pickHours()
	{
		// Preset patterns copy the preferred hours S_1, S_2 and S_3 (defaults 8, 13 and 19).
		// Patterns 4-7 and 10 derive the hours from a start hour.
		switch (element.ingestion)
		{
			case 0:
				String[] hours = new String[24];
				for (int i = 0; i < 24; i++)
					hours[i] = "" + i + "`" + i;
				if (element.times == null) element.times = new int[0];
				showArrayPicker(translate("title_ingestion_selecthours"), hours, element.times, 1001);
				return;
			case 1:
				element.times = new int[] { prefs.getInt("S_1", 8) };
				break;
			case 2:
				element.times = new int[] { prefs.getInt("S_2", 13) };
				break;
			case 3:
				element.times = new int[] { prefs.getInt("S_3", 19) };
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
				if (tag < 0)
				{
					showNumberInput(translate("title_initialhour"), 8, 1, 1001);
					return;
				}
				int diff = 12;
				if (element.ingestion == 5) diff = 8;
				else if (element.ingestion == 6) diff = 6;
				else if (element.ingestion == 7) diff = 4;
				else if (element.ingestion == 10) diff = 3;
				// The hours step by diff modulo 24. For example, ingestion 6 with tag 22 gives
				// diff 6, n 4, and the hours 22, 4, 10 and 16.
				int n = 24 / diff;
				element.times = new int[n];
				for (int i = 0; i < n; i++)
				{
					element.times[i] = tag;
					tag = (tag + diff) % 24;
				}
				return;
			case 8:
				element.times = new int[] { prefs.getInt("S_1", 8), prefs.getInt("S_3", 19) };
				break;
			case 9:
				element.times = new int[] { prefs.getInt("S_1", 8), prefs.getInt("S_2", 13), prefs.getInt("S_3", 19) };
				break;
			case 11:
				element.times = new int[] { prefs.getInt("S_1", 8), prefs.getInt("S_2", 13) };
				break;
			case 12:
				element.times = new int[] { prefs.getInt("S_2", 13), prefs.getInt("S_3", 19) };
				break;
			default:
				return;
		}
		// Only the preset patterns reach this line. The picker and interval paths return earlier
		// and keep the minute offset.
		element.minutes = 0;
	}
	
	public void setDefaultTime()
	{
		Calendar c = Calendar.getInstance();
		// Option 1 starts at the next midnight, and any other option starts ten minutes from now.
		if (element.takeSince == 1)
		{
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		else c.add(Calendar.MINUTE, 10);
		element.sinceMillis = c.getTimeInMillis();
		// Option 2 also opens a date-time input seeded with that time, and its answer returns
		// under code 1004.
		if (element.takeSince == 2)
		{
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("datetime", element.sinceMillis);
			intent.putExtra("mask", 31);
			intent.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
			startActivityForResultHost(intent, 1004);
		}
	}
	
	public void save()
	{
		if (measuringOrMedicine == 2)
		{
			// For a measuring, the name is the resource string minus its first two characters,
			// followed by the form description.
			element.name = getString2(R.string.item_medicines_editMeasuring_parameter);
			element.name = element.name.substring(2);
			element.name += " " + element.describeForm();
		}
		// If the save fails, the dialog stays open.
		if (!element.save(db)) return;
		// Reminders are rescheduled before the OK result is returned.
		MedicineScreen.scheduleIngestionReminder(true);
		setResultHost(Activity.RESULT_OK, new Intent());
		finishActivity();
	}
}
