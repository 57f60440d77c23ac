/*
 * Runs a stopwatch screen whose state is a static JSON array cached from one settings string and
 * written back to it. Entry 0 is the stopwatch itself, followed by split entries (type 1) and lap
 * entries (type 2), each with a label "d", a type "i" and a time "t". A "t" above minValidTime is
 * an absolute epoch start instant, meaning running; below it, "t" is a measured duration. Swipes,
 * menu commands, item selection and the power key call recordSplit, recordLap, finishRun and
 * resetStopwatch, which change the array, save it and speak feedback. updateItem renders the
 * current entry, and a countdown timer refreshes it every 100 ms while the stopwatch runs.
 */
package app.stopwatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.JsonListScreen;
import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.files.FileBrowserActivity;
import app.settings.SettingsActivity;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/* Stopwatch with splits and laps, kept as a JSON list in the settings. */
public class StopwatchScreen extends JsonListScreen
{
	/**
	 * Fallback list holding only a stopped stopwatch at zero, labelled with the second
	 * backtick-separated part of a localized string.
	 */
	public static final String DEFAULT_JSON = "[{\"d\":\"" + AppUtils.getLocalizedString("item_musicPlayerDuringPlayback_time").split("`")[1] + "\",\"i\":0,\"t\":0}]";

	/**
	 * Shared cache of the stored list; null means not yet loaded or not parseable, and most static
	 * methods call loadEntries first to fill it.
	 */
	public static JSONArray entries = null;
	/**
	 * Counts of stored laps and splits, used to number the next label; recountEntries rebuilds
	 * them from the list.
	 */
	public static int lapCount = 0;
	public static int splitCount = 0;
	/**
	 * 86400000 ms per day times 7300 days; any "t" above this is read as an epoch start time, so
	 * durations must stay below it.
	 */
	public static long minValidTime = 86400000L * 7300L; /* 20 years from 1970 */

	/**
	 * The lap still being timed, whose "t" is its start instant; recordLap closes it on its next
	 * call.
	 */
	public JSONObject pendingLap = null;
	public JSONObject currentEntry = null;
	public Calendar calendar;
	public long pausedAt = 0L;

	public CountDownTimer tickTimer;

	public StopwatchScreen()
	{
		super();
		// UTC so a duration set as milliseconds formats directly as hours, minutes and seconds,
		// e.g. 3723004 ms shows as 01:02:03.004.
		calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		// Counts down for a day and ticks every 100 ms; it only serves as a repeating refresh, and
		// the screen cancels and restarts it.
		tickTimer = new CountDownTimer(86400000, 100)
		{
			public int lastRemaining = 0;
			public void onTick(long mSec)
			{
				updateItem(0, true);
				/* the remainder grows again once per full second */
				int remaining = (int)mSec % 1000;
				// Remaining time falls, so mSec % 1000 shrinks for about ten ticks and then jumps
				// back up, e.g. from 50 to 950, giving one tone per second while entry 0 is shown,
				// if that setting is on.
				if((getCurrentIndex(StopwatchScreen.this) == 0) && (lastRemaining < remaining))
				{
					final AppContext ctx = AppContext.instance;
					if(ctx.settings.getBoolean("S_10170", false)) ctx.tones.playDefault(20, true);
				}

				lastRemaining = remaining;
			}
			public void onFinish() {}
		};
	}

	public static int getCurrentIndex(StopwatchScreen screen)
	{
		return screen.itemIndex;
	}

	/**
	 * Resets both counters and counts split and lap entries by their "i" type; other types are
	 * ignored.
	 */
	public static void recountEntries()
	{
		loadEntries();
		lapCount = 0;
		splitCount = 0;
		if(entries == null) return;
		for(int i = 0; i < entries.length(); i++)
		{
			JSONObject item = entries.optJSONObject(i);
			if(item == null) continue;
			int itemType = item.optInt("i", 0);
			switch(itemType)
			{
				case 1:
					splitCount++;
					break;
				case 2:
					lapCount++;
					break;
				default:
					break;
			}
		}
	}

	public static JSONArray loadEntries()
	{
		if(entries != null) return entries;
		final AppContext ctx = AppContext.instance;
		try
		{
			// The cache is assigned before recountEntries runs, so its own loadEntries call
			// returns the cache instead of recursing.
			entries = new JSONArray(ctx.settings.getString("S_10169", DEFAULT_JSON));
			recountEntries();
			return entries;
		}
		catch(Exception e) {return null;}
	}

	public static boolean isRunning()
	{
		loadEntries();
		if(entries == null) return false;
		JSONObject item = entries.optJSONObject(0);
		if(item == null) return false;
		// Running means the stopwatch entry stores a start instant rather than a duration.
		return(item.optLong("t", 0L) > minValidTime);
	}

	public static void clearEntries()
	{
		entries = null;
		final AppContext ctx = AppContext.instance;
		final SettingsStore settings = ctx.settings;
		settings.beginEdit();
		// With the key removed, loadEntries falls back to DEFAULT_JSON, which saveEntries then
		// stores again, so counters and list start fresh.
		settings.removeKey("S_10169");
		settings.commit();
		loadEntries();
		saveEntries();
	}

	public static void saveEntries()
	{
		loadEntries();
		if(entries == null) return;
		final AppContext ctx = AppContext.instance;
		final SettingsStore settings = ctx.settings;
		settings.beginEdit();
		settings.setString("S_10169", entries.toString());
		settings.commit();
	}

	/**
	 * Toggles the stopwatch: timeTime minus "t" turns a start instant into the elapsed duration
	 * and a duration back into an adjusted start. For example, stopped at 5000 ms and resumed at
	 * instant N, "t" becomes N - 5000, so the count continues from five seconds; an initial 0
	 * becomes N. Returns true when it is running afterwards; a negative timeTime means now.
	 */
	public static boolean stopTimer(long timeTime)
	{
		loadEntries();
		if(entries == null) return false;
		if(timeTime < 0) timeTime = System.currentTimeMillis();
		JSONObject item = entries.optJSONObject(0);
		if(item == null) return false;
		long runTime = timeTime - item.optLong("t", 0L);
		boolean result = false;
		try {item.put("t", runTime); saveEntries(); final AppContext ctx = AppContext.instance; ctx.tones.playDefault(runTime > minValidTime ? 16 : 15, true); result = runTime > minValidTime;} catch(Exception e) {}
		return result;
	}

	@Override
	public void onActivityResultHost(int reqCode, int resCode, Intent data)
	{
		super.onActivityResultHost(reqCode, resCode, data);
		// Request code 1 comes from the confirmation list that resetStopwatch opens; a returned
		// position of 500 performs the reset without asking again.
		if(resCode != Activity.RESULT_OK) return;

		switch(reqCode)
		{
			case 1:
				Bundle resBundle = data.getExtras();
				int resCommand = resBundle.getInt("position", 0);
				if(resCommand == 500) resetStopwatch(false);
				break;

			default:
				break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if(activity == null) return false;
		// Marked ready before the base class handles the intent; the stopwatch help text is then
		// put in front of the base help.
		ready = true;
		boolean result = super.canHandleIntent(intent);

		helpText = translate("msg_helpstopwatch") + helpText;

		return result;
	}

	@Override
	public void updateItem(int direction, boolean silent)
	{
		if(!moveAndShow(direction, silent)) return;
		currentEntry = items2.optJSONObject(itemIndex);
		if(currentEntry == null) return;

		String timeColor = KioskActivity.colors.titleBackground;
		String timeFormatted = "";
		long timeTime = currentEntry.optLong("t", 0L);

		switch(currentEntry.optInt("i", 0))
		{
			case 0: /* stopwatch */
				displayText = currentEntry.optString("d", "---");
				currentText = displayText;
				// A stored 0 shows 00:00:00.000; a start instant shows time elapsed until now;
				// otherwise the stored duration is shown.
				calendar.setTimeInMillis(timeTime == 0L ? 0L : timeTime > minValidTime ? System. currentTimeMillis() - timeTime : timeTime);
				timeFormatted =  String.format("%1$tH:%1$tM:%1$tS.%1$tL", calendar);
				currentText += " " + timeFormatted + " " + translate(timeTime > minValidTime ? "msg_running" : "msg_stopped");
				break;

			case 1: /* split */
				displayText = currentEntry.optString("d", "---");
				currentText = displayText;
				// Split "t" is always the elapsed time from the stopwatch start to the split, so
				// it is shown as is.
				calendar.setTimeInMillis(timeTime);
				timeFormatted =  String.format("%1$tH:%1$tM:%1$tS.%1$tL", calendar);
				currentText += " " + timeFormatted;
				break;

			case 2: /* lap */
				displayText = currentEntry.optString("d", "---");
				currentText = displayText;
				// An open lap shows time since its start; a closed lap shows its stored length.
				calendar.setTimeInMillis(timeTime > minValidTime ? System. currentTimeMillis() - timeTime : timeTime);
				timeFormatted =  String.format("%1$tH:%1$tM:%1$tS.%1$tL", calendar);
				currentText += " " + timeFormatted + " " + translate(timeTime > minValidTime ? "msg_running" : "msg_finished");
				break;
		}

		if(timeFormatted.length() == 0) timeFormatted = translate("msg_undefined");
		if(!timeColor.equals("")) timeColor = "Color='" + timeColor + "'";
		// The label and time are drawn as HTML, with the time in the title background colour when
		// one is set.
		bodyView.setText(Html.fromHtml(displayText + "<br/><font " + timeColor + ">" + timeFormatted + "</font>"));
		if(!silent) AppContext.instance.speech.speak(currentText + buildCountText());

	}

	@Override
	public void selectItem(int itemID)
	{
		// Any item selection toggles the stopwatch at the current instant, whichever item is
		// chosen.
		finishRun(-1);
	}

	@Override
	public boolean handleMenuAction(int command)
	{
		switch(command)
		{
			case 1:
				resetStopwatch(true);
				return true;

			case 2:
				recordSplit(-1);
				return true;

			case 3:
				recordLap(-1);
				return true;

			case 514:
				finishActivity();
				return true;

			case 517:
				final Context host = getContextHost();
				Intent settingsIntent = new Intent(host, UIUniversalActivity.class);
				settingsIntent.putExtra("uiclassname", SettingsActivity.class.getCanonicalName());
				settingsIntent.putExtra("title", translate("title_stopwatchsettings"));
				settingsIntent.putExtra("strings", new int[] {R.array.stopwatchsettingsstr});
				startActivityHost(settingsIntent);
				return true;

			case 519:
				AppContext ctx = AppContext.instance;
				// The notes folder is created on demand; if it cannot be created, the browser is
				// not opened.
				File notesDir = new File(ctx.dataDir + "/notes/stopwatch");
				if(notesDir.exists() || notesDir.mkdirs())
				{
					final Context host2 = getContextHost();
					Intent browserIntent = new Intent(host2, UIUniversalActivity.class);
					browserIntent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
					browserIntent.putExtra("path", notesDir. getAbsolutePath());
					browserIntent.putExtra("root", notesDir.getAbsolutePath());
					startActivityHost(browserIntent);
				}
				return true;
			case 525:
				exportNotes();
				return true;

			default:
				return super.handleMenuAction(command);
		}
	}

	@Override
	public boolean loadArguments(Intent intent)
	{
		titleView.setText(translate("title_stopwatch"));
		items2 = loadEntries();
		if(items2 == null)
		{
			finishActivity();
			return false;
		}

		// Restores the open lap after a reload: the last lap entry still holding a start instant
		// becomes pendingLap.
		pendingLap = null;
		for(int i = 0; i < items2.length(); i++)
		{
			JSONObject entry = items2.optJSONObject(i);
			if(entry == null) continue;
			if(entry.optInt("i", 0) != 2) continue;
			if(entry.optLong("t", 0L) > minValidTime) pendingLap = entry;
		}

		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean focus)
	{
		super.onWindowFocusChanged(focus);
		// Always stopped first so a focus change never leaves two refresh cycles; it restarts only
		// when focused and running.
		tickTimer.cancel();
		setKeepScreenOn(false);
		if(focus && isRunning())
		{
			tickTimer.start();
			final AppContext ctx = AppContext.instance;
			if(ctx.settings.getBoolean("S_10171", true)) setKeepScreenOn(true);
		}
	}

	@Override
	public void onKeyActionS1()
	{
		// Offers menu entry 1 while running and entries 2 and 3 otherwise, with request code 103.
		int[] choices = isRunning() ? new int[] {1} : new int[] {2, 3};
		startIntList(translate("title_menu"), R.array.stopwatchcontextstr, choices, 0, 103);
	}

	@Override
	public void onKeyActionU1()
	{
		// Resetting is offered only while stopped, and still goes through the confirmation list.
		if(isRunning()) return;
		resetStopwatch(true);
	}

	private void runPrimaryAction()
	{
		finishActivity();
	}

	@Override
	public void onSwipeLeft()
	{
		switch(state)
		{
			case 1:
				runInBackground(()->runPrimaryAction());
				break;

			case 0:
				// In state 0, a left swipe marks a lap only while running; when stopped, the base
				// class handles it.
				if(!isRunning())
				{
					super.onSwipeLeft();
					break;
				}
				recordLap(-1);
				break;
			default:
				super.onSwipeLeft();
				break;
		}
	}

	public void recordSplit(long timestamp)
	{
		// A negative timestamp means now; callers pass a recorded instant for power-key actions.
		if(timestamp < 0) timestamp = System.currentTimeMillis();
		JSONObject item = entries.optJSONObject(0);
		// Splits need a running stopwatch, since the elapsed time is measured from entry 0's start
		// instant.
		if((item == null) || (item.optLong("t", 0L) < minValidTime)) return;
		long runTime = timestamp - item.optLong("t", 0L);
		JSONObject split = new JSONObject();
		try
		{
			split.put("t", runTime);
			split.put("i", 1);
			splitCount++;
			// The shared counter is raised first, so the first split is labelled with 1.
			split.put("d", String.format(translate("msg_split"), splitCount));
			items2.put(split);
			saveEntries();
			final AppContext ctx = AppContext.instance;
			ctx.speech.speak("ok");
		}
		catch(Exception e) {}
	}

	public void resetStopwatch(boolean confirm)
	{
		if(confirm)
		{
			showIntList(translate("msg_reallyresetstopwatch"), R.array.okcancelstr, 1);
			return;
		}
		// Resets the list, then points the shown list at the fresh cache and returns to the
		// stopwatch entry.
		clearEntries();
		items2 = entries;
		itemIndex = 0;
	}

	@Override
	public void onSwipeRight()
	{
		if(state == 0) recordSplit(-1);
		else super.onSwipeRight();
	}

	public void finishRun(long timestamp)
	{
		// Closes any open lap with the same instant before the stopwatch is toggled, because
		// recordLap does nothing once it has stopped.
		if(pendingLap != null) recordLap(timestamp);
		stopTimer(timestamp);
		updateItem(0, false);
		tickTimer.cancel();
		setKeepScreenOn(false);
		// Refresh and keep-screen-on run only while the toggle left the stopwatch running.
		if(isRunning())
		{
			tickTimer.start();
			final AppContext ctx = AppContext.instance;
			if(ctx.settings.getBoolean("S_10171", true)) setKeepScreenOn(true);
		}
	}

	@Override
	public void handlePowerHold(boolean pressHold)
	{
		super.handlePowerHold(pressHold);
		// Releasing the power hold remembers when it happened, so the action applied at wake-up
		// uses that moment rather than the wake-up time.
		if(!pressHold) pausedAt = System.currentTimeMillis();
	}

	@Override
	public void onKeyActionJ2()
	{
		super.onKeyActionJ2();
		if(pausedAt == 0L) return;
		final AppContext ctx = AppContext.instance;
		final int powerUpAction = ctx.settings.getInt("S_10172", 0);
		// Setting 0 toggles the run, 1 records a split and 2 records a lap; when stopped, 1 and 2
		// toggle instead. Any other value does nothing.
		switch(powerUpAction)
		{
			case 0:
				finishRun(pausedAt);
				break;

			case 1:
				if(isRunning()) recordSplit(pausedAt);
				else finishRun(pausedAt);
				break;

			case 2:
				if(isRunning()) recordLap(pausedAt);
				else finishRun(pausedAt);
				break;
		}
		// The stored instant is used once and then cleared.
		pausedAt = 0L;
	}

	@Override
	public boolean onGenericMotionHost(MotionEvent event)
	{
		pausedAt = 0L; /* any input cancels the pending resume action */
		return super.onGenericMotionHost(event);
	}

	public void exportNotes()
	{
		AppContext ctx = AppContext.instance;
		File notesDir = new File(ctx.dataDir + "/notes/stopwatch");
		if(!notesDir.exists() && !notesDir.mkdirs()) return;

		StringBuilder newNoteText = new StringBuilder();
		for(int i = 0; i < items2.length(); i++)
		{
			JSONObject item = items2.optJSONObject(i);
			if(item == null) continue;
			long timeTime = item.optLong("t", 0L);
			switch(item. optInt("i", 0))
			{
				case 0: /* stopwatch */
					newNoteText.append(item.optString("d", "---") + " ");
					// Each line uses the same time rules as updateItem, so a running entry is
					// exported with its elapsed time at export.
					calendar.setTimeInMillis(timeTime == 0L ? 0L : timeTime > minValidTime ? System. currentTimeMillis() - timeTime : timeTime);
					newNoteText.append(String.format("%1$tH:%1$tM:%1$tS.%1$tL", calendar));
					newNoteText.append(" " + translate(timeTime > minValidTime ? "msg_running" : "msg_stopped"));
					break;

				case 1: /* split */
					newNoteText.append(item.optString("d", "---") + " ");
					calendar.setTimeInMillis(timeTime);
					newNoteText.append(String.format("%1$tH:%1$tM:%1$tS.%1$tL", calendar));
					break;

				case 2: /* lap */
					newNoteText.append(item.optString("d", "---") + " ");
					calendar.setTimeInMillis(timeTime > minValidTime ? System. currentTimeMillis() - timeTime : timeTime);
					newNoteText.append(String.format("%1$tH:%1$tM:%1$tS.%1$tL", calendar));
					newNoteText.append(" " + translate(timeTime > minValidTime ? "msg_running" : "msg_finished"));
					break;
			}
			newNoteText.append("\n");
		}

		Calendar current = Calendar.getInstance();
		try
		{
			// Names the file after the current local date and time to the second; two exports in
			// the same second write to the same name.
			File newNoteFile = new File(notesDir, String.format("%1$tY-%1$tm-%1$td-%1$tH-%1$tM-%1$tS.note", current));
			FileWriter writer = new FileWriter(newNoteFile);
			try {writer.write(newNoteText.toString());}
			finally {writer.close();}
			showNotice(4, "", translate("msg_operationcomplete"));
		}
		catch(Exception e) {showNotice(1, "", translate("msg_operationfailed"));}
	}

	/**
	 * While running, calls alternate: the first opens a lap storing its start instant, the next
	 * stores its length and closes it. Does nothing when stopped.
	 */
	public void recordLap(long timestamp)
	{
		if(!isRunning()) return;
		if(timestamp < 0) timestamp = System.currentTimeMillis();

		if(pendingLap != null)
		{
			// Defaults to the timestamp if "t" is missing, which would store a zero length.
			long runTime = pendingLap.optLong("t", timestamp);
			try
			{
				pendingLap.put("t", timestamp - runTime);
				final AppContext ctx = AppContext.instance;
				ctx.speech.speak(pendingLap.optString("d", "---") + " " + translate("msg_finished"));
				saveEntries();
			}
			catch(Exception e) {}
			pendingLap = null;
			return;
		}

		pendingLap = new JSONObject();
		try
		{
			pendingLap.put("i", 2);
			// Labels use lapCount + 1 before it is raised, so the first lap is numbered 1.
			pendingLap.put("d", String.format(translate("msg_lap"), lapCount + 1));
			pendingLap.put("t", timestamp);

			items2.put(pendingLap);
			lapCount++;
			saveEntries();
			final AppContext ctx = AppContext.instance;
			ctx.speech.speak(pendingLap.optString("d", "---") + " " + translate("msg_running"));
		}
		catch(Exception e) {}
	}

}
