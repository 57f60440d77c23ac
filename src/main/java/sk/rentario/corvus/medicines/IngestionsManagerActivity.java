/*
 * Lists medicine intake events joined with their elements from a SQLite database, and lets the
 * user mark an event taken, with a value when the form needs one, or consume it. Launched with
 * cron arguments listing event ids, it enters serving mode: it wakes the screen, plays a looping
 * alarm and limits the list to those events. It closes itself once none are left. Filters narrow
 * the list by time and by taken state. Every change to the database is followed by reloadCursor,
 * which rebuilds the query from ids and filter, and then by MedicinesMainActivity.serveIngestions.
 */
package sk.rentario.corvus.medicines;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.Palette;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class IngestionsManagerActivity extends ListDbActivity {

	protected SQLiteDatabase database = null;
	protected String[] ids = null;
	protected boolean servingMode = false;
	protected MediaPlayer player = null;
	protected String filter = "";
	/**
	 * A CountDownTimer running 120 s with a 2 s tick; it is started with the alarm and cancelled
	 * by stopPlayer or by moving through the list.
	 */
	protected CountDownTimer alarmTimer = new AlarmTimer(this, 120 * 1000, 2 * 1000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked = true;
		Intent intent = getIntent();
		if (!intent.hasExtra("title"))
			intent.putExtra("title", getStringResource("title_ingestionslist"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
		// Only a cron launch starts the alarm, using the bundled default sound.
		if (intent.hasExtra("cronarguments"))
			startAlarm("android.resource://sk.rentario.corvus/"
					+ R.raw.alarm_default);
	}

	@Override
	protected void closeScreen() {
		MedicinesMainActivity.serveIngestions(true);
		stopPlayer();
		super.closeScreen();
	}

	/**
	 * Builds one query from the event id list and the filter, e.g. ids {"4","7"} and filter
	 * "events.value=''" give "... and events.id in (?,?) and events.value='' order by time", with
	 * ids bound to the placeholders. A null filter adds no condition; null ids pass null binding
	 * arguments.
	 */
	protected void reloadCursor() {
		if (cursor != null)
			cursor.close();
		String select = "select * from elements,events where events.element=elements.id ";
		if (ids != null && ids.length > 0) {
			select += "and events.id in (";
			for (int i = 0; i < ids.length; i++)
				select += i == 0 ? "?" : ",?";
			select += ") ";
		}
		select += (filter != null ? "and " + filter : "") + " order by time";
		cursor = database.rawQuery(select, ids);
		if (cursor.getCount() > 0)
			cursor.moveToFirst();

		// In serving mode an empty result means every served event is gone, so the screen closes
		// instead of showing an empty list.
		if (servingMode && cursor.getCount() == 0)
			closeScreen();
		else
			updateView(0);
	}

	/**
	 * An event counts as handled when its value column is non-empty; no cursor or a cursor past
	 * the end also counts as handled, so callers treat it as not actionable.
	 */
	protected boolean isCurrentHandled() {
		return cursor == null || cursor.isAfterLast() ? true : !cursor
				.getString(cursor.getColumnIndex("value")).equals("");
	}

	protected void consumeEvent() {
		int eventId = cursor.getInt(cursor.getColumnIndex("event.id"));
		int elementId = cursor.getInt(cursor.getColumnIndex("event.element"));

		Cursor eventsCursor = database.rawQuery(
				"select * from events where element=?",
				new String[] { "" + elementId });
		if (eventsCursor != null && eventsCursor.getCount() != 0) {
			// The last row returned for the element supplies the time that ElementStats.isDue
			// checks; if the element is not due the event is kept and nothing changes.
			eventsCursor.moveToLast();
			long lastTime = eventsCursor.getLong(eventsCursor
					.getColumnIndex("time"));
			eventsCursor.close();

			ElementStats stats = new ElementStats();
			stats.recordElement(database, elementId);
			if (!stats.isDue(database, lastTime, 1))
				return;

			database.execSQL("delete from events where id=?",
					new String[] { "" + eventId });
			// remove from array
			if (ids != null && ids.length > 0) {
				ArrayList tmp = new ArrayList();
				for (int i = 0; i < ids.length; i++)
					if (!("" + eventId).equals(ids[i]))
						tmp.add(ids[i]);
				// The served id list drops the consumed event; when none remain the screen closes
				// before any reload.
				ids = new String[tmp.size()];
				if (tmp.size() == 0) {
					closeScreen();
					return;
				}
				ids = (String[]) tmp.toArray(ids);
			}
			reloadCursor();
			MedicinesMainActivity.serveIngestions(false);
		} else if (eventsCursor != null)
			eventsCursor.close();
	}

	/**
	 * This can be called when no player exists; it always cancels the timer and leaves player
	 * null.
	 */
	protected void stopPlayer() {
		alarmTimer.cancel();
		try {
			if (player != null && player.isPlaying())
				player.stop();
		} catch (Exception e) {
		}
		if (player != null)
			player.release();
		player = null;
	}

	@Override
	protected void initFromIntent() {
		Bundle extras = getIntent().getExtras();
		titleView.setText(extras.getString("title", ""));
		servingMode = extras.getBoolean("servingmode", false);
		// Without a custom filter only events with an empty value (not taken) are listed.
		filter = extras.getString("customfilter", "events.value=''");
		if (extras.containsKey("cronarguments"))
			try {
				JSONObject json = new JSONObject(
						extras.getString("cronarguments"));
				// The cron JSON carries the served event ids as one comma-separated string under
				// "II".
				if (json.has("II"))
					ids = json.optString("II").split(",");
				if (ids != null && ids.length > 0) {
					servingMode = true;
					// These flags keep the screen on and show it over the lock screen so the alarm
					// can be answered without unlocking.
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
									| LayoutParams.FLAG_DISMISS_KEYGUARD
									| LayoutParams.FLAG_SHOW_WHEN_LOCKED
									| LayoutParams.FLAG_TURN_SCREEN_ON);
				}

			} catch (Exception ex) {
			}
		// The ids from cron arguments take precedence; the string-array extra is used only when
		// none were parsed.
		if (ids == null)
			ids = extras.getStringArray("II");
		if (servingMode)
			MedicinesMainActivity.serveIngestions(false);

		database = MedicinesMainActivity.openDatabase(false);
		if (database == null)
			closeScreen();
		else
			reloadCursor();
	}

	@Override
	protected void returnResult(int resultCode) {
		// The action menu opens only in serving mode and only for an event not yet handled; the
		// alarm stops first so it does not keep ringing over the menu.
		if (servingMode && cursor != null && cursor.getCount() != 0
				&& !isCurrentHandled()) {
			if (player != null)
				stopPlayer();
			String eventDisplayText = " "
					+ cursor.getString(cursor.getColumnIndex("name")) + ", "
					+ cursor.getString(cursor.getColumnIndex("description"));
			Intent intent = new Intent(this, ListActivity.class);
			intent.putExtra("strings", new int[] { R.array.ingestionactionsstr });
			intent.putExtra("title",
					getStringResource("title_applyingestion") + eventDisplayText);
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	protected void updateView(int delta) {
		boolean result = moveCursor(delta);
		if (result) {
			// Any navigation cancels the alarm timer; a plain refresh with delta 0 leaves it
			// running.
			if (delta != 0)
				alarmTimer.cancel();
			long eventTime = cursor.getLong(cursor.getColumnIndex("time"));

			String timeString = Utils.formatTime(eventTime);

			// Missed is reported only outside serving mode, for an untaken event whose time is
			// already past.
			boolean missed = !servingMode && !isCurrentHandled()
					&& Calendar.getInstance().getTimeInMillis() > eventTime;

			itemText = cursor.getString(cursor.getColumnIndex("name"));

			if (ElementStats.hasValueForm(cursor.getInt(cursor
					.getColumnIndex("element.form")))) {
				String value = cursor.getString(cursor.getColumnIndex("value"));
				if (!"".equals(value))
					itemText += " (" + value + ")";
			}

			if (isCurrentHandled())
				displayText = "<font color='" + Palette.disabledColor + "'>" + itemText
						+ "</font>";
			else
				displayText = Utils.colorText(
						Palette.highlightColor,
						itemText + "<br/>");

			displayText += Utils.colorText (Palette.valueColor, timeString);
			itemText += " " + timeString;
			messageView.setText(Html.fromHtml(displayText));
			AppContext.instance.speaker.showTextMessage(((missed ? getStringResource("msg_missed")
			+ " " : "") + (isCurrentHandled() ? getStringResource("msg_not_available") : "")) + " "
					+ itemText + buildCounterSuffix());
		}
	}

	protected void applyValue(String str) {
		boolean returnValue = true;
		ContentValues values = new ContentValues();

		// Forms 1 to 5 are recorded as value "1"; forms 8 to 10 need a typed value, so an empty
		// one opens the editor with request 1001, whose result calls this method again with the
		// text.
		switch (cursor.getInt(cursor.getColumnIndex("elements.form"))) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			values.put("value", "1");
			break;

		case 8:
		case 9:
		case 10:
			if (str == null || str.length() == 0) {
				openEditorActivity(
						cursor.getString(cursor.getColumnIndex("name")), "",
						null, 4, -1, 1, 1,
						1001);
				return;
			}
			values.put("value", str);
			break;

		default:
			showStaticMessage(1, "", "please fix");
			return;
		}

		int eventId = cursor.getInt(cursor.getColumnIndex("event.id"));
		int elementId = cursor.getInt(cursor.getColumnIndex("event.element"));

		int amount = cursor.getInt(cursor.getColumnIndex("element.amount"));

		// The event gets the value and the current time together; the element's amount is
		// decremented only if that event update changed a row, e.g. amount 10 becomes 9.
		values.put("realized",
				Calendar.getInstance().getTimeInMillis());

		if (database.update("events", values, "id=?",
				new String[] { "" + eventId }) > 0) {
			// decrease amount
			values.clear();
			values.put("amount", amount - 1);
			if (database.update("elements", values, "id=?",
					new String[] { "" + elementId }) <= 0)
				returnValue = false;
		} else
			returnValue = false;

		// The list is reloaded only when both updates changed a row.
		if (returnValue) {
			reloadCursor();
			MedicinesMainActivity.serveIngestions(false);
		}
	}

	@Override
	protected void onVolumeDownRelease(boolean longClick) {
		// A short press while an alarm player exists silences it; a long press or no player falls
		// through to the default action.
		if (longClick || player == null)
			super.onVolumeDownRelease(longClick);
		else
			stopPlayer();
	}

	protected boolean startAlarm(String uri) {
		boolean returnValue = true;
		player = new MediaPlayer();
		// Playback goes to the alarm stream, whose volume index is then set to 1; sound starts
		// only in normal ringer mode, but the timer runs either way.
		player.setAudioStreamType(AudioManager.STREAM_ALARM);
		try {
			player.setDataSource(IngestionsManagerActivity.this,
					Uri.parse(uri));
			player.prepare();
			player.setLooping(true);
			AppContext.instance.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
			if (AppContext.instance.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				player.start();
			alarmTimer.start();
		} catch (Exception ex) {
			// On any setup failure the player is released and cleared, so stopPlayer and
			// onVolumeDownRelease see no player.
			returnValue = false;
			player.release();
			player = null;
			showStaticMessage(4, "", ex.toString());
		}
		return returnValue;
	}

	@Override
	protected void handleCommand(int commandId) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		switch (commandId) {
		case 1: // all
			filter = null;
			break;
		case 2: // due
			// Due means not taken and scheduled before the current time; upcoming includes taken
			// events too. Unknown command ids keep the current filter but still reload.
			filter = "events.value='' and events.time<" + currentTime;
			break;
		case 3: // upcoming
			filter = "events.time>" + currentTime;
			break;
		case 4: // not taken
			filter = "events.value=''";
			break;

		}
		reloadCursor();
	}

	protected void handleMenuResult(int resultCode) {
		switch (resultCode) {
		// Menu position 1 applies the event and 3 consumes it; other positions do nothing.
		case 1: //apply
			applyValue(null);
			break;
		case 3: // consume
			consumeEvent();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 1000:
				handleMenuResult(data.getExtras().getInt("position"));
				break;
			case 1001:
				applyValue(data.getExtras().getString("text"));
				break;
			}
	}

	@Override
	protected void onDefaultHelp() {
		if (!servingMode)
			openResourceList(getStringResource("title_filter"),
					R.array.ingestionsfilterstr, 103);
	}
}
