/*
 * Walks the user through a date and time one field at a time, each field edited in a separate
 * numeric editor screen. Each list item starts with a bit code before a backtick: 1 month, 2 day,
 * 4 year, 8 hour, 16 minute, 32 second, and 518 confirms. onArgumentsLoaded builds a Calendar,
 * keeps only the items whose bits are in the "mask" argument, and opens the first field.
 * selectItem launches the editor with the field's code as the request code. onActivityResultHost
 * validates the returned text, writes it into calendar and moves to the next item. Reaching the
 * confirm item returns the time in milliseconds as "datetime".
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import app.core2.AppContext;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class DateTimeInputActivity extends ListDialogActivity {

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		String ment = null;
		// Any non-OK result (for example a cancelled editor) abandons field editing through the
		// superclass swipe handler.
		if (resultCode != Activity.RESULT_OK) { super.onSwipeLeft(); return;}
		switch (requestCode) {
		case 8: //hour
			// Non-numeric text parses to -1, which fails every range check below and reopens the
			// same field.
			int hour = parseField(data.getExtras().getString("text", ""));
			// An invalid value reopens the same field and queues a spoken notice; itemIndex is not
			// advanced.
			if (hour < 0 || hour > 23) {selectItem(8); ment = translate("msg_wronghour"); break; }
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			nextField();
			break;
		case 16: //minute
			int min = parseField(data.getExtras().getString("text", ""));
			if (min < 0 || min > 59) {selectItem(16); ment = translate("msg_wrongminute"); break; }
			calendar.set(Calendar.MINUTE, min);
			nextField();
			break;
		case 32: //second
			int sec = parseField(data.getExtras().getString("text", ""));
			if (sec < 0 || sec > 59) {selectItem(32); ment = translate("msg_wrongsecond"); break; }
			calendar.set(Calendar.SECOND, sec);
			nextField();
			break;
		case 2: //day
			int day = parseField(data.getExtras().getString("text", ""));
			// Bounds come from the month currently in calendar, and the message appends that
			// month's last day, e.g. "…" + 30 for April.
			if (day < calendar.getActualMinimum(calendar.DAY_OF_MONTH) || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) { selectItem(2); ment = translate("msg_wrongday")+String.valueOf(calendar.getActualMaximum(Calendar.DAY_OF_MONTH)); break; }
			calendar.set(Calendar.DAY_OF_MONTH, day);
			nextField();
			break;
		case 1: // month
			int month = parseField(data.getExtras().getString("text", "")) - 1;
			if (month < 0 || month > 11) { selectItem(1); ment = translate("msg_wrongmonth"); break; }
			// The day is set to 1 before the month changes, so a lenient Calendar cannot roll over
			// into the following month, and is then clamped to the new month's length. Example:
			// Jan 31, user types 2 → month 1, day 1, month February, max 28 in a non-leap year →
			// Feb 28.
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			nextField();
			break;
		case 4: //Year
			int year = parseField(data.getExtras().getString("text", ""));
			if (year < calendar.getActualMinimum(Calendar.YEAR) || year > calendar.getActualMaximum(Calendar.YEAR)) { selectItem(4); ment = translate("msg_wrongyear"); break; }
			calendar.set(Calendar.YEAR, year);
			nextField();
			break;
		default: this.nextField();
		}
		if (ment != null) showNoticeCode(1, "", ment, -1);
	}


	@Override
	public boolean canHandleIntent(Intent intent) {
		// Returns false when not hosted in an activity; otherwise it fills in the title, string
		// array and starting position before deferring to the superclass.
		if (activity == null) return false;
		intent.putExtra("title", translate("title_activity_get_date_time"));
		intent.putExtra("strings", new int[]{R.array.datetimestr});
		intent.putExtra("position", 0);
		return super.canHandleIntent(intent);
	}

	/**
	 * Left empty so these gestures and volume keys do nothing on this screen.
	 */
	@Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeUpAction() {

	}


	@Override
	public void onVolumeUpShort() {

	}

	@Override
	public void onVolumeUpPress() {


	}

	@Override
	public void onVolumeDownPress() {


	}

	@Override
	public void onVolumeLongPress() {

	}

	@Override
	public void updateItem(int pos, boolean silent) {
		// Nothing is shown or spoken when moveAndShow declines the move.
		if (!moveAndShow(pos, silent)) return;
		String sGetValue = "";
		switch (currentItem) {
		case 1:
			// Calendar months are 0-based; they are shown and entered 1-based.
			sGetValue = String.valueOf(calendar.get(Calendar.MONTH)+1);
			break;
		case 2:
			sGetValue = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 4:
			sGetValue = String.valueOf(calendar.get(Calendar.YEAR));
			break;
		case 8:
			sGetValue = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			break;
		case 16:
			sGetValue = String.valueOf(calendar.get(Calendar.MINUTE));
			break;
		case 32:
			sGetValue = String.valueOf(calendar.get(Calendar.SECOND));
			break;
		}
		bodyView.setText(displayText+sGetValue);
		if (!silent)
		{
			String preliminary = "";
			// Disabled items are announced with a prefix only when the list has codes.
			if (hasCodes && isDisabled(currentItem)) preliminary = translate("msg_not_available");
			AppContext.instance.speech.speak(preliminary+currentText+sGetValue+buildCountText());
		}
	}

	public void nextField() {
		// Pre-increments itemIndex, so the first call after onArgumentsLoaded sets it to -1 and
		// opens items[0]. Each completed field then advances one step until the 518 confirm item
		// is reached.
		selectItem(Integer.parseInt(items[++itemIndex].split("`")[0]));
	}
	@Override
	public void selectItem(int resid) {
		// The editor's request code is the field's bit code, which onActivityResultHost switches
		// on to know which field returned.
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
		intent.putExtra("kbdindex", 1);
		intent.putExtra("min_length", 1);
		intent.putExtra("inputtype", 2);
		intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
		// Stays -1 only for codes that return before the launch below.
		int addCode = -1;
		switch (resid) {
		case 2:
			addCode = 2;
			intent.putExtra("title", translate("msg_day"));
			intent.putExtra("text", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			break;
		case 1:
			addCode = 1;
			intent.putExtra("title", translate("msg_month"));
			intent.putExtra("text", String.valueOf(calendar.get(Calendar.MONTH)+1));
			break;
		case 8:
			addCode = 8;
			intent.putExtra("title", translate("msg_hour"));
			intent.putExtra("text", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
			break;
		case 16:
			addCode = 16;
			intent.putExtra("title", translate("msg_minute"));
			intent.putExtra("text", String.valueOf(calendar.get(Calendar.MINUTE)));
			break;
		case 32:
			addCode = 32;
			intent.putExtra("title", translate("msg_second"));
			intent.putExtra("text", String.valueOf(calendar.get(Calendar.SECOND)));
			break;
		case 4:
			addCode = 4;
			intent.putExtra("title", translate("msg_year"));
			intent.putExtra("text", String.valueOf(calendar.get(Calendar.YEAR)));
			break;
		// Confirm item: returns the assembled time and closes. Flow then reaches default and
		// returns, so no editor is launched.
		case 518:
			Intent result = new Intent();
			result.putExtra("datetime", calendar.getTimeInMillis());
			setResultHost(Activity.RESULT_OK, result);
			finishActivity();
		default: return;
		}
		startActivityForResultHost(intent, addCode);
	}

	/**
	 * Bit set of the fields to ask for, read from the "mask" argument; -1 when missing.
	 */
	public int fieldMask;
	public Calendar calendar;
	public int parseField(String string) {
		int number = -1;
		try {
			number = Integer.parseInt(string);
		} catch (NumberFormatException e) {}
		return number;
	}
	public void filterFields() {
		// The new array size assumes exactly one item per set mask bit, plus the 518 confirm item.
		// Example: mask 3 → month and day plus confirm = 3 slots.
		String[] newItems = new String[Integer.bitCount(fieldMask) + 1];//+1 = confirm item added
		int co = 0;
		for (int i=0; i<items.length; i++) {
			int bitfield = Integer.valueOf(items[i].split("`")[0]);
			// 518 is tested explicitly so the confirm item is always kept whatever its bits
			// overlap with the mask.
			if (bitfield != 518 && (bitfield & fieldMask) == 0)
				continue;
			newItems[co] = items[i];
			co++;
		}
		items = newItems;
	}

	@Override
	public void onArgumentsLoaded(Bundle arguments) {
		long moment = arguments.getLong("datetime", -1);
		fieldMask = arguments.getInt("mask", -1);
		// finishActivity is called when either argument is missing, but setup below still runs.
		if (moment == -1 || fieldMask == -1) {
			finishActivity();
		}
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(moment);
		filterFields();
		itemIndex = -1;
		nextField();
	}
}
