/*
 * An Android list screen for a sports session that turns heart-rate, GPS and timer data into
 * numbered read-outs, with each item id from 1 to 13 giving one value. A profile stores seven
 * screens as arrays of item ids, and each screen is shown or spoken on a set trigger. Starting or
 * stopping the session arms or clears second-based countdowns in startOrStop, which onTimerTick
 * then decrements. onTimerTick announces lap ends and pulse beeps, and onTick announces interval
 * ends reported through gps.setInterval. Context actions and picker results change the session,
 * the profile and the screens, and spoken read-outs can also be queued for a log-writer thread.
 */
package sk.rentario.corvus.hrm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.Html;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;

import sk.rentario.corvus.GetDateTimeActivity;
import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Preferences;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.filemanager.FileManagerActivity;

public class HrmMainActivity extends ListActivity implements Runnable, Callback, ScreenActions {
	protected PowerManager.WakeLock wakeLock = null;
	protected String[] mainMenuStrings = null;
	/**
	 * Maps an item id to its label, parsed from the "id`label" entries of the hrmmainstr array.
	 */
	protected HashMap labels = new HashMap();
	protected Session session = new IdleSession();
	protected SportTracker tracker = null;
	protected HeartRateStats heartRate;
	protected GpsTracker gps;
	protected LocationManager locationManager = null;
	/**
	 * A LinkedHashSet keeps the order in which items were ticked, and goBack stores the screen in
	 * that order.
	 */
	protected Set selectedItems = new LinkedHashSet();
	protected Preferences settings;
	/**
	 * Screen 0 is listed while stopped and screen 1 while running. Screens 2 to 6 are spoken on
	 * the pulse beep, the lap end, the interval end, toggleItem outside the editor and
	 * refreshScreen.
	 */
	protected int[][] screens = null;
	/**
	 * A value of -1 means no screen is open in the editor, and 0 to 6 is the screen being edited.
	 */
	protected int screenIndex = -1;
	/**
	 * Both countdowns are in seconds, lose one on each onTimerTick call, and use -5 to mean
	 * switched off.
	 */
	protected long lapCountdown, beepCountdown;
	protected int lapNumber = 0, lapAlertLimit = 0;
	protected double lapStartDistance = 0f, lastLapDistance = 0f, lastLapSpeed = 0f;
	protected int intervalNumber = 0;
	/**
	 * intervalStartTime is a wall-clock time in milliseconds, or -5 when no interval is armed.
	 */
	protected long intervalStartTime = -5, elapsedMillis = 0;
	protected double averageSpeed = 0f;
	protected int distanceLimit = 0;
	protected boolean logRunning = false;
	protected int logMode = 0;
	protected Queue logQueue = new LinkedList();

	/**
	 * Runs for 100 hours (360,000,000 ms) with a 1000 ms step, and is started and cancelled only
	 * in startOrStop.
	 */
	protected CountDownTimer tickTimer = new TickTimer(this, 100 * 60 * 60
			* 1000, 1000);

	@Override
	protected void initialize() {
		// Both directories are created before loadProfile, which puts profile files under rootDir.
		File fleRoot = new File(rootDir);
		if (!fleRoot.exists()) {
			fleRoot.mkdirs();
		}
		fleRoot = new File(dataDir);
		if (!fleRoot.exists()) {
			fleRoot.mkdirs();
		}
		Resources res = getResources();
		titleView.setText(getLabel("title_hrmmainscreen") + " - "
				+ getLabel(session.getNameKey()));
		mainMenuStrings = res.getStringArray(R.array.hrmmainstr);
		for (int i = 0; i < mainMenuStrings.length; i++) {
			try {
				// An entry such as "7`Altitude" becomes key 7 with label "Altitude". An entry with
				// no backtick or a non-numeric id throws and is skipped.
				String[] arr = mainMenuStrings[i].split("`");
				labels.put(Integer.valueOf(arr[0]), arr[1]);
			} catch (Exception e) {
			}
		}
		gps = new GpsTracker();
		heartRate = new HeartRateStats();
		tracker = new SportTracker(gps, heartRate);
		notAvailable = true;
		lapCountdown = -5;
		beepCountdown = -5;
		// This partial wake lock is acquired when a session starts and released when it stops.
		wakeLock = ((android.os.PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hrm");

		loadProfile(rootDir + "/default");

	}

	@Override
	protected void toggleItem() {
		// While a screen is being edited, the current item is added to or removed from the
		// selection instead of being read out.
		if (screenIndex >= 0) {
			if (selectedItems.contains(Integer.valueOf(currentItem))) { // uz
																		// je
																		// oznaceny
				selectedItems.remove(Integer.valueOf(currentItem));
			} else
				selectedItems.add(Integer.valueOf(currentItem));
			updateItem(0);
			return;
		}
		showScreenValues(5, false);

	}

	/**
	 * In drawMode the method sets currentItem and message and returns the spoken text without
	 * touching the display, so currentItem ends up as the last item of the screen read. Otherwise
	 * the switch uses currentItem, and item only gates the call through isItemActive. Here str is
	 * the HTML shown on screen and valuesStr is the spoken text.
	 */
	protected String buildMessage(int item, boolean drawMode) {
		if (drawMode) { // len text pre hlasenie obrazovky, displej sa nemeni
			currentItem = item;
			message = (String) labels.get(Integer.valueOf(item));
		} else if (!isItemActive(item))
			return "";
		String str = "", valuesStr = "";
		double d;
		switch (Integer.valueOf(currentItem)) {
		case (1): // stop watch
			valuesStr = formatTime(session.getTime(), false);
			str = valuesStr + "<br/>";
			String stateStr = session.isRunning() ? getLabel("msg_running")
					: getLabel("msg_stopped");
			str += stateStr;
			valuesStr += stateStr;
			break;
		case (2): // HRM
			if (tracker.isConnected()) {
				str = "" + heartRate.pulse;
				valuesStr = str;
			} else
				str = valuesStr = getLabel("msg_nohrm");
			break;
		case (3): // avg pulz
			if (tracker.isConnected()) {
				valuesStr = str = heartRate.getAverage() + "";
				if (!heartRate.running) {
					str += "<br/>";
					str += (session.isRunning() ? getLabel("msg_running")
							: getLabel("msg_stopped"));
					valuesStr += (session.isRunning() ? getLabel("msg_running")
							: getLabel("msg_stopped"));
				}
			} else
				str = valuesStr = getLabel("msg_nohrm");
			break;
		case (5): // pohybova rychlost
		case (4): // okamzita rychlost
			if (locationManager == null) {
				str = valuesStr = getLabel("msg_nogpsconnected");
				break;
			}
			if (gps.waitingForFix) {
				str = valuesStr = getLabel("msg_waitingforgps");
				break;
			}
			// Item 4 multiplies gps.speed by 3.6, the factor from m/s to km/h, while item 5 shows
			// getMovingSpeed unchanged.
			d = currentItem == 5 ? gps.getMovingSpeed() : gps.speed * 3.6;
			str = " " + String.format("%1$.2f", Double.valueOf(d));
			valuesStr = str;
			str += "<br/>";
			stateStr = session.isRunning() ? getLabel("msg_running")
					: getLabel("msg_stopped");
			str += stateStr;
			valuesStr += stateStr;
			break;
		case (6): // celkova vzdialenost
			if (locationManager == null) {
				str = valuesStr = getLabel("msg_nogpsconnected");
				break;
			}
			if (gps.waitingForFix) {
				str = valuesStr = getLabel("msg_waitingforgps");
				break;
			}
			d = gps.distance;
			// Below 1000 the value is shown in whole meters, for example " 850 M". From 1000 up it
			// is shown in kilometres, for example 1234 gives " 1.23".
			str = d < 1000 ? String.format(" %.0f M", Float.valueOf((float) d))
					: String.format(" %.2f", Float.valueOf((float) (d / 1000)));
			valuesStr = str;
			str += "<br/>";
			stateStr = session.isRunning() ? getLabel("msg_running")
					: getLabel("msg_stopped");
			str += stateStr;
			valuesStr += stateStr;
			break;
		case (7): // výška
			if (locationManager == null) {
				str = valuesStr = getLabel("msg_nogpsconnected");
				break;
			}
			if (gps.waitingForFix) {
				str = valuesStr = getLabel("msg_waitingforgps");
				break;
			}
			str = valuesStr = " " + gps.altitude;
			break;
		case (8):
		case (9):
			if (locationManager == null) {
				str = valuesStr = getLabel("msg_nogpsconnected");
				break;
			}
			if (gps.waitingForFix) {
				str = valuesStr = getLabel("msg_waitingforgps");
				break;
			}
			str = " " + (currentItem == 9 ? gps.formatPace(gps.getMovingSpeed()) : gps.formatPace(gps.speed));
			valuesStr = str;
			str += "<br/>";
			stateStr = session.isRunning() ? getLabel("msg_running")
					: getLabel("msg_stopped");
			str += stateStr;
			valuesStr += stateStr;
			break;
		case (10): // kolo
			// The countdown is in seconds, so it is scaled to milliseconds. With true, formatTime
			// drops the milliseconds, so 75 becomes "01:15".
			String countStr = lapCountdown != -5 ? "("
					+ formatTime(lapCountdown * 1000, true) + ")" : getLabel("msg_stopped");
			if (lapNumber > 0) {
				str = valuesStr = "#" + lapNumber + countStr;
				// This is the distance covered since the current lap began, and it is appended
				// only when positive.
				d = gps.distance - lapStartDistance;
				if (d > 0) {
					str += d < 1000 ? String.format(" %.0f M", Double.valueOf(d))
							: String.format(" %.2f",
									Float.valueOf((float) (d / 1000)));
					valuesStr += d < 1000 ? String.format(" %.0f M", Double.valueOf(d))
							: String.format(" %.2f",
									Float.valueOf((float) (d / 1000)));
				}
			} else
				str = valuesStr = countStr;
			break;
		case (11): // posledne kolo
			if (lapNumber <= 1) {
				str = valuesStr = getLabel("msg_undefined");
				break;
			}
			// lapNumber was already advanced when the last lap closed, so the finished lap is
			// lapNumber - 1.
			str = "#" + (lapNumber - 1) + ", "
					+ (lastLapDistance < 1000 ? String.format("%.0f M",
							Double.valueOf(lastLapDistance)) : String.format(
							" %.2f", Float.valueOf((float) (lastLapDistance / 1000))))
					+ String.format(", %1$.2f KM/H", Double.valueOf(lastLapSpeed));
			valuesStr = str;
			break;
		case (12): // interval
			countStr = intervalStartTime != -5 ? "("
					+ formatTime((System.currentTimeMillis() - intervalStartTime), true)
					+ ")" : getLabel("msg_stopped");
			if (intervalNumber > 0) {
				str = "#" + intervalNumber + countStr;
				valuesStr = intervalNumber + countStr;
				if (intervalStartTime != -5) {
					// The running interval's distance is tracked by gps and reset there whenever
					// setInterval re-arms it.
					d = gps.intervalDistance;
					str += d < 1000 ? String.format(" %.0f M", Double.valueOf(d))
							: String.format(" %.2f",
									Float.valueOf((float) (d / 1000)));
					valuesStr += d < 1000 ? String.format(" %.0f M", Double.valueOf(d))
							: String.format(" %.2f",
									Float.valueOf((float) (d / 1000)));
				}
			} else
				str = valuesStr = countStr;
			break;
		case (13): // posledny interval
			if (intervalNumber <= 1) {
				str = valuesStr = getLabel("msg_undefined");
				break;
			}
			// elapsedMillis and averageSpeed hold the values for the interval that onTick last
			// closed.
			str = valuesStr = "#" + (intervalNumber - 1) + ", "
					+ formatTime(elapsedMillis, false)
					+ String.format(", %1$.2f KM/H", Double.valueOf(averageSpeed));
			break;

		}
		// When notAvailable is set and isUnavailable holds for the item, the not-available label
		// is put before the item label and its values.
		valuesStr = (notAvailable && isUnavailable(currentItem) ? getLabel("msg_not_available")
				: "") + message + valuesStr;
		if (drawMode)
			return valuesStr;
		// The selected marker is spoken only for items in the editor's selection.
		if (selectedItems.contains(Integer.valueOf(currentItem)))
			valuesStr = getLabel("msg_selected") + valuesStr;
		AppContext.instance.speaker.speak(valuesStr + getFooter());

		if (str.length() > 0) {
			// Colour slot 16 is used, and an empty entry leaves the font tag without a colour
			// attribute.
			String clr = AppContext.instance.colors[16];
			if (!clr.equals(""))
				clr = " color='" + clr + "'";
			else
				clr = "";
			str = "<br/>" + "<font" + clr + ">" + str + "</font>";
		}
		messageView.setText(Html.fromHtml(prefix + str));
		// Falls back to the first icon when iconIndex is past the end of the array.
		if (iconArray != null && iconIndex < iconArray.length())
			iconView.setImageDrawable(iconArray.getDrawable(iconIndex));
		else if (iconArray != null && iconArray.length() > 0)
			iconView.setImageDrawable(iconArray.getDrawable(0));
		return "";
	}

	/**
	 * A UTC calendar turns the milliseconds into fields with no zone offset, so a duration formats
	 * as elapsed time. Hours appear only from 3,600,000 ms up. With long_fraction false, 3,725,042
	 * gives "01:02:05.042", and with true, 65,000 gives "01:05".
	 */
	protected String formatTime(long time, boolean long_fraction) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(time);
		String format = (time >= 3600000L ? "%1$tH:" : "") + "%1$tM:%1$tS"
				+ (long_fraction ? "" : ".%1$tL");
		return String.format(format, c);
	}

	/**
	 * Called back through gps.setInterval(distance, this) to close an interval. With S_3 = 1000 m
	 * and 300,000 ms elapsed, the speed is 1000 / 300 * 3.6 = 12 km/h. The interval count then
	 * rises, screen 4 is spoken, and a new interval start is taken only if setInterval re-arms.
	 */
	@Override
	public void onTick() {
		int distance = settings.getInt("S_3", 0);
		elapsedMillis = (System.currentTimeMillis() - intervalStartTime);
		averageSpeed = ((float) distance / (elapsedMillis / 1000)) * 3.6;
		intervalNumber++;
		showScreenValues(4, false);
		if (gps.setInterval(distance, this))
			intervalStartTime = System.currentTimeMillis();

	}

	@Override
	protected void runAction(int index) {
		switch (index) {
		case 1:
			// The session is toggled first, because startOrStop reads its new running state.
			session.toggle();
			startOrStop();
			break;
		case 10:
			if (session.isRunning()) {
				if (lapCountdown != -5)
					lapCountdown = -5;
				else
					lapCountdown = settings.getInt("S_2", -5);
				// Only lap lengths from 10 to 3600 seconds are accepted, and anything else turns
				// the lap countdown off.
				if (lapCountdown == 0 || lapCountdown < 10
						|| lapCountdown > 60 * 60)
					lapCountdown = -5;
				updateItem(0);
			}
			break;
		case 12:
			if (session.isRunning()) {
				if (intervalStartTime != -5) {
					intervalStartTime = -5;
					// Passing a null callback disarms the interval callback for this activity.
					gps.setInterval(100f, null);
				}
				else {
					int distance = settings.getInt("S_3", 0);
					// Distances outside 50 to 10000 become 0, and setInterval's result then
					// decides whether an interval is armed.
					if(distance==0 || distance<50 || distance>10000) distance = 0; 
					if (gps.setInterval(distance, this))
						intervalStartTime = System.currentTimeMillis();
					else
						intervalStartTime = -5;
				}
				updateItem(0);
			}

			break;
		}
	}

	/**
	 * Both counters are decremented before any check, so a countdown set to N reaches 0 on the
	 * N-th call after the first.
	 */
	protected void onTimerTick(long startTime) {
		if (beepCountdown != -5)
			beepCountdown--;
		if (lapCountdown != -5)
			lapCountdown--;
		if (lapCountdown != -5) { // sledujeme koniec kola
			// The alert sound plays on every call during the last lapAlertLimit seconds of a lap.
			if (lapAlertLimit > 0 && lapCountdown > 0
					&& lapCountdown <= lapAlertLimit)
				AppContext.instance.sounds.play(13, true);
			else if (lapCountdown == 0) { // koniec kola, reset
				lapNumber++;
				// The next lap re-reads S_2, with 15 as the default. lastLapSpeed is then divided
				// by this new length, so a 15 s lap covering 60 m gives 60 / 15 * 3.6 = 14.4 km/h.
				lapCountdown = settings.getInt("S_2", 15);
				lastLapDistance = gps.distance - lapStartDistance;
				lapStartDistance = gps.distance;
				lastLapSpeed = lastLapDistance / lapCountdown * 3.6;
				showScreenValues(3, false);
			}

		}
		if (beepCountdown == 0) { // pipaj pulz
			beepCountdown = settings.getInt("S_1", 10);
			// The pulse screen is spoken through TTS only, and the beep restarts from S_1.
			showScreenValues(2, true);
		}
		// Sounds while the interval distance is within distanceLimit, which startOrStop sets to
		// S_9 * 5.
		if (distanceLimit > 0 && gps.intervalDistance > 0 && gps.intervalDistance <= distanceLimit)
			AppContext.instance.sounds.play(13, true);
		// Fires when startTime modulo 20000 is at most 1000. The tone plays only when the window
		// lacks focus and neither countdown is running.
		if (startTime % (20 * 1000) <= 1000) // znamienkuj co 20s ze sa meria
			if (!hasWindowFocus() && beepCountdown == -5 && lapCountdown == -5)
				AppContext.instance.sounds.play(14, true);

	}

	@Override
	protected void goBack() {
		// A non-zero mode is handled by the base class.
		if (mode != 0) {
			super.goBack();
			return;
		}
		if (screenIndex >= 0) { // je otvorena obrazovka, zavri
			// Closing the editor writes the ticked items, in tick order, into the screen and saves
			// them under "screen_N" before leaving edit mode.
			screens[screenIndex] = new int[selectedItems.size()];
			int i = 0;
			Iterator it = selectedItems.iterator();
			while (it.hasNext())
				screens[screenIndex][i++] = ((Integer) it.next())
						.intValue();
			selectedItems.clear();
			loadScreenLabels(0);
			settings.putIntArray("screen_" + screenIndex,
					screens[screenIndex]).save();
			screenIndex = -1;
			titleView.setText(getLabel("title_hrmmainscreen") + " - "
					+ getLabel(session.getNameKey()));
			refreshList();
			return;
		}
		// The activity cannot be left while the session runs, so it asks to stop the session
		// first. Leaving disconnects the heart-rate monitor, stops GPS updates and clears
		// logRunning.
		if (session.isRunning())
			showMessage(2, "", String.format(
					getLabel("msg_stoptimemachine"), getLabel(session.getNameKey())), -1);
		else {
			if (tracker != null)
				tracker.disconnect();
			setGpsEnabled(false);
			logRunning = false;
			super.goBack();
		}
	}

	@Override
	protected void updateItem(int index) {
		buildMessage(index, false);
	}

	/**
	 * Does nothing for an empty screen. Otherwise it joins each item's drawMode text with ", " and
	 * speaks it, and as a side effect moves currentItem. Log mode 1 logs screens 3 and 4, mode 2
	 * logs 3 to 6, and mode 3 logs every screen.
	 */
	protected void showScreenValues(int scrIndex, boolean ttsOnly) {
		if (screens[scrIndex].length == 0)
			return;
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < screens[scrIndex].length; i++)
			values.append(buildMessage(screens[scrIndex][i], true) + ", ");
		if (ttsOnly)
			AppContext.instance.speaker.speakTtsOnly(values.toString());
		else
			AppContext.instance.speaker.speak(values.toString());

		if (logMode > 0) {
			switch (logMode) {
			case (1):
				break;
			case (2):
				if (!(scrIndex == 5 || scrIndex == 6))
					break;
				enqueueLog("(" + scrIndex + ")," + values.toString());
				break;
			case (3):
				enqueueLog("(" + scrIndex + ")," + values.toString());
				return;
			default:
				return;
			}
			// Reached only from modes 1 and 2, so that both of them log the lap and interval
			// screens.
			if (!(scrIndex == 4 || scrIndex == 3))
				return;
			enqueueLog("(" + scrIndex + ")," + values.toString());
		}

	}

	@Override
	protected void refreshScreen() {
		if (mode != 0) {
			super.refreshScreen();
			return;
		}
		if (screenIndex >= 0) {
			return;
		}
		// Screen 6 is spoken only on the main list, and never while a screen is being edited.
		showScreenValues(6, false);

	}

	/**
	 * Screens 0 and 1 default to the stopwatch item alone and the others to empty. A profile file
	 * that did not exist is saved at once so that its defaults persist.
	 */
	protected void loadProfile(String path) {
		File file = new File(path);
		boolean profileCreated = false;
		if (!file.exists())
			profileCreated = true;
		settings = new Preferences(file.getAbsolutePath());
		screens = new int[7][];
		screens[0] = settings.getIntArray("screen_0", new int[] { 1 });
		screens[1] = settings.getIntArray("screen_1", new int[] { 1 });
		for (int i = 2; i < 7; i++)
			screens[i] = settings.getIntArray("screen_" + i, new int[] {});
		// S_8 decides whether GPS starts enabled for this profile.
		setGpsEnabled(settings.getBoolean("S_8", false));
		if (profileCreated)
			settings.save();
		loadScreenLabels(0);
	}

	protected void onContextAction(int index) {
		// Context actions are ignored while a screen is being edited.
		if (screenIndex >= 0) {
			return;
		}
		switch (index) {
		case (1):
			runAction(1);
			break;
		case (2):
			session = new IdleSession();
			titleView.setText(getLabel("title_hrmmainscreen") + " - "
					+ getLabel(session.getNameKey()));
			break;
		case (3): // zadaj cas odpocitavania
			// Presets the picker to 00:10:00. Request codes 2 to 5 are handled in
			// onActivityResult.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 10);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			Intent intent = new Intent(this, GetDateTimeActivity.class);
			intent.putExtra("title", getLabel("title_getcountdowntime"));
			intent.putExtra("mask", 0x38); // zobraz len hodiny-minuty-sekundy
			intent.putExtra("datetime", c.getTimeInMillis());
			startActivityForResult(intent, 2);
			break;
		case (4): // pripoj HRM, pri chybe zobraz dovod
			// connect returns null on success and otherwise a label key naming the reason.
			String satsInfo = tracker.connect();
			if (satsInfo != null)
				showMessage(1, "", getLabel(satsInfo), -1);
			break;
		case (5):
			setGpsEnabled(true);
			break;
		case (6):
			Intent preferenceActivity = new Intent(this,
					SportingSettingsActivity.class);
			// The settings object is handed over through the shared AppContext instead of through
			// the intent.
			AppContext.instance.sportSettings = settings;
			startActivity(preferenceActivity);
			break;
		case (7): // show statistics
			showStatistics();
			break;
		case (8): // edit screen
			Intent i = new Intent(this, ListActivity.class);
			i.putExtra("icons", R.array.noicons);
			i.putExtra("position", 0);
			i.putExtra("strings", new int[] { R.array.hrm_screensstr });
			i.putExtra("title", getLabel("title_hrmscreentoedit"));
			startActivityForResult(i, 3);
			break;
		case (9): // new profile
			Intent intentA = new Intent(this, EditorActivity.class);
			intentA.putExtra("inputtype", 1);
			intentA.putExtra("kbdindex", 1);
			intentA.putExtra("min_length", 1);
			intentA.putExtra("title", getLabel("title_profile"));
			startActivityForResult(intentA, 4);
			break;
		case (10): // load profile
			Intent liIntent = new Intent(this, FileManagerActivity.class);
			liIntent.putExtra("icons", R.array.filemanagericons);
			liIntent.putExtra("chooser", true);
			liIntent.putExtra("root", rootDir);
			liIntent.putExtra("title", getLabel("title_profile"));
			startActivityForResult(liIntent, 5);
			break;
		}
	}

	/**
	 * Appends to logQueue and starts a new LogWriter thread whenever logRunning is false. The
	 * method always returns true.
	 */
	protected boolean enqueueLog(String str) {
		logQueue.add(str);
		if (!logRunning)
			new Thread(new LogWriter(this)).start();
		return true;
	}

	protected void loadScreenLabels(int index) {
		if (index >= 7)
			return; // nezname obrazovky
		// Entries use the same "id`label" form as the main menu strings.
		listItems = new String[screens[index].length];
		for (int i = 0; i < listItems.length; i++)
			listItems[i] = screens[index][i] + "`"
					+ labels.get(Integer.valueOf(screens[index][i]));
		iconIndex = 0;
		updateItem(0);
	}

	protected void openScreen(int index) {
		if (index >= 7)
			return; // nezname obrazovky
		screenIndex = index;
		// The editor lists every menu item, and the screen's current items are preselected.
		listItems = mainMenuStrings;
		iconIndex = 0;
		selectedItems.clear();
		for (int i = 0; i < screens[index].length; i++)
			selectedItems.add(Integer.valueOf(screens[index][i]));
		refreshList();
	}

	/**
	 * A null locationManager is what the item read-outs and getDisabledItems treat as GPS being
	 * off.
	 */
	protected void setGpsEnabled(boolean enabled) {
		if (!enabled) {
			if (locationManager != null)
				locationManager.removeUpdates(gps);
			locationManager = null;
		} else {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null
					|| !locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showMessage(1, "", getLabel("msg_nogps"), -1);
				locationManager = null;
			} else
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 500, 0, gps);
		}
	}

	@Override
	protected void showContextMenu() {
		super.showContextMenu();
		if (!(mode == 1 || mode == 2)) {
			Intent intent = new Intent(this, ListActivity.class);
			intent.putExtra("title", getLabel("title_hrmmaincontext"));
			intent.putExtra("position", 0);
			intent.putExtra("strings", new int[] { R.array.hrmcontextstr });
			intent.putExtra("disableditems", getDisabledItems());
			intent.putExtra("icons", R.array.noicons);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case (1):
				// The chosen position of the context list is passed on as the action index.
				onContextAction(data.getExtras().getInt("position"));
				break;
			case (2):
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(data.getExtras().getLong("datetime", 60000));
				// Only the hour, minute and second of the result are used, so 00:10:00 becomes 600
				// seconds, or 600,000 ms.
				long countdown = ((c.get(Calendar.HOUR_OF_DAY) * 3600) + (c
						.get(Calendar.MINUTE) * 60))
						+ c.get(Calendar.SECOND);
				countdown *= 1000;
				session = new CountdownSession(this, countdown);
				titleView.setText(getLabel("title_hrmmainscreen") + " - "
						+ getLabel(session.getNameKey()));
				if (currentItem == 1)
					updateItem(0);
				break;
			case (3):
				titleView.setText(data.getExtras().getString("value"));
				openScreen(data.getExtras().getInt("position"));
				break;
			case (4): // new profile
				String path = rootDir;
				loadProfile(path + "/" + data.getExtras().getString("text"));
				break;
			case (5): // load profile
				String pth = data.getExtras().getString("path");
				loadProfile(pth);
				break;
			}
		}
	}

	@Override
	public void run() {
		startOrStop();

	}

	/**
	 * Disables item 5 when GPS is on and item 4 when the monitor is connected. A running session
	 * also disables items 2 to 10, leaving only start and stop.
	 */
	protected int[] getDisabledItems() {
		HashSet set = new HashSet();
		if (locationManager != null)
			set.add(Integer.valueOf(5));
		if (tracker.isConnected())
			set.add(Integer.valueOf(4)); // uz je spojenie na HRM
		if (session.isRunning()) { // timer running, niektore kontextove udalosti su
							// nedostupne
			set.add(Integer.valueOf(2));
			set.add(Integer.valueOf(3));
			set.add(Integer.valueOf(4));
			set.add(Integer.valueOf(5));
			set.add(Integer.valueOf(6));
			set.add(Integer.valueOf(7));
			set.add(Integer.valueOf(8));
			set.add(Integer.valueOf(9));
			set.add(Integer.valueOf(10));
		}
		int disabledItems[] = new int[set.size()];
		Iterator it = set.iterator();
		int index = 0;
		while (it.hasNext())
			disabledItems[index++] = ((Integer) it.next()).intValue();
		return disabledItems;
	}

	protected void showStatistics() {
		StringBuilder str = new StringBuilder();
		str.append("Štatistiky:<br/><br/>");
		// Each statistic is added only when its value is positive.
		if (heartRate.minimum > 0)
			str.append("minimálny pulz :" +  heartRate.minimum + "<br/>");
		if (heartRate.maximum > 0)
			str.append("Maximálny pulz:"+heartRate.maximum+"<br/>");
		double d = heartRate.getAverage();
		if (d > 0)
			str.append(String.format("Priemerný pulz:%.2f<br/>", d));
		d = heartRate.getMovingAverage();
		if(d > 0)
			str.append(String.format("Priemerný pulz v pohybe:%.2f<br/>", d));
			
		if(gps.distance > 0)
			str.append(String.format("vzdialenosť: %.2f KM (%.0f m)<br/>", gps.distance / 1000, gps.distance));
		d = gps.getAverageSpeed();
		if(d > 0 )
			str.append(String.format("Priemerná rýchlosť:%.2f<br/>",d));
		d = gps.getMovingSpeed();
		if(d > 0 )
			str.append(String.format("Priemerná rýchlosť v pohybe:%.2f<br/>",d));
			
			
			
		showMessage(12, "", str.toString(), -1);
	}

	/**
	 * Copies the session state to gps and heartRate. Starting arms the countdowns from S_1, S_2
	 * and S_5, the interval from S_3, the wake lock, running mode from S_6 and the log mode from
	 * S_7, then switches the list to screen 1. Stopping reverses these and returns the list to
	 * screen 0.
	 */
	protected void startOrStop() {
		gps.running = session.isRunning();
		heartRate.running = session.isRunning();
		if (session.isRunning()) {
			AppContext.instance.sounds.play(16, true);
			if (lapNumber == 0)
				lapNumber = 1;
			if (intervalNumber == 0)
				intervalNumber = 1;
			beepCountdown = settings.getInt("S_1", 0);
			lapCountdown = settings.getInt("S_2", 0);
			lapAlertLimit = settings.getInt("S_5", 0);
			distanceLimit = 0;
			if (lapCountdown == 0)
				lapCountdown = -5;
			// Each countdown is raised by one, because onTimerTick decrements before checking it.
			if (beepCountdown > 0)
				beepCountdown++;
			if (lapCountdown > 0)
				lapCountdown++;
			tickTimer.start();
			lapStartDistance = gps.distance;
			if (gps.setInterval(settings.getInt("S_3", 0), this)) {
				intervalStartTime = System.currentTimeMillis();
				// The distance alert is used only when an interval is armed.
				distanceLimit = settings.getInt("S_9", 0) * 5;
			}

			wakeLock.acquire();
			if (settings.getBoolean("S_6", false))
				setRunningMode(true);
			logMode = settings.getInt("S_7", 0);
			if (logMode > 0)
				enqueueLog("log:" + formatTime(System.currentTimeMillis(),
						false)
						+ "\n"
						+ formatTime(session.getTime(), false)
						+ " "
						+ getLabel("msg_running"));
		} else {
			AppContext.instance.sounds.play(15, true);
			tickTimer.cancel();
			wakeLock.release();
			lapCountdown = -5;
			beepCountdown = -5;
			if (settings.getBoolean("S_6", false))
				setRunningMode(false);
			if (logMode > 0)
				enqueueLog("log:" + formatTime(System.currentTimeMillis(),
						false)
						+ "\n"
						+ formatTime(session.getTime(), false)
						+ " "
						+ getLabel("msg_stopped"));
			// Logging is turned off only after the stop line has been queued.
			logMode = 0;
		}
		loadScreenLabels(session.isRunning() ? 1 : 0);
	}

}
