/*
 * Runs a spoken workout screen that combines a stopwatch or countdown chronometer, heart-rate
 * statistics and a GPS or USB-fed distance tracker. Each profile file loaded by loadScreens holds
 * seven screens of item ids; updateScreenItems turns one screen into the visible list, and
 * formatItem renders, speaks and displays the current item. Starting the chronometer through
 * selectItem(1) calls updateRunState, which reads the profile's S_ settings, starts the one-second
 * tickTimer and arms the lap, interval and distance-split countdowns. onTick2 and onGoalReached
 * then announce screens 2, 3 and 4 through logScreen. Log lines go to a queue that one background
 * writer thread drains until finishActivity clears logRunning.
 */
package app.hrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationListener;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.Html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.core.DateTimeInputActivity;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.PrefsStore;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.SensorsService;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.hardwaretoys.USBToyService;

/**
 * Implements Runnable so run() can re-apply the run state, and GoalListener so the tracker can
 * call onGoalReached when a distance split is covered.
 */
public class HrmScreen extends ListDialogActivity implements HrmPaths, Runnable, GoalListener {

	/**
	 * Heart-rate figures, passed to each heart-rate connection created in handleMenuAction;
	 * updateRunState sets its recording flag from the chronometer's running state.
	 */
	public HeartRateStats hrmStats;
	/**
	 * Null until GPS is enabled or the USB shared state is adopted with menu 11; while it is null,
	 * items 4 to 9 show the no-GPS text.
	 */
	public TrackStats gpsTracker;
	/**
	 * Starts as a Stopwatch. Menu 2 replaces it with a new Stopwatch and request 2 replaces it
	 * with a CountdownTimer, so the previous timing is discarded.
	 */
	public Chronometer workoutMode;
	/**
	 * Stays null until menu 4 is used; once it is set, getDisabledItems greys out menu 4.
	 */
	public HrmConnection hrmSource;

	public PrefsStore settings;
	/**
	 * Item ids ticked while a screen is being edited. It is a LinkedHashSet, so the order in which
	 * items are ticked becomes the order saved for the screen.
	 */
	public Set<Integer> selectedIds;
	/**
	 * Seven rows of item ids from the profile: row 0 is shown while stopped and row 1 while
	 * running. Row 2 is spoken at interval ends, 3 at lap ends and 4 at split ends. Rows 5 and 6
	 * are spoken on toggleSelection and on swipe-right-ctrl when not editing.
	 */
	public int[][] screenItems;
	/**
	 * Index of the screen being edited, or -1 on the normal display. While it is set,
	 * handleMenuAction consumes every action.
	 */
	public int editingScreen;
	/**
	 * Number of the lap in progress, raised to 1 on the first start. Items 10 and 11 show lapCount
	 * and lapCount - 1.
	 */
	public int lapCount;
	/**
	 * Seconds before a lap ends at which warning beeps begin; 0 turns the warning off.
	 */
	public int lapWarningTime;

	/**
	 * Tracker distance at the start of the current lap; lap distances are measured from this
	 * baseline.
	 */
	public double lapStartDistance;
	public double lastLapDistance;
	public double lastLapSpeed;
	public int splitCount;
	// hodnota -5 znamená, že odpočet nebeží
	public long intervalCountdown;
	/**
	 * Seconds left in the current lap, using the same -5 sentinel; each tick decrements it.
	 */
	public long lapCountdown;
	/**
	 * startTimeMillis is the wall-clock start of the current distance split, or -5 when no split
	 * goal is armed. elapsedMillis holds the duration of the last finished split.
	 */
	public long startTimeMillis, elapsedMillis;
	/**
	 * Speed of the last finished split in km/h, computed in onGoalReached.
	 */
	public double currentSpeed;
	/**
	 * Threshold on the tracker's goalRemaining below which each tick beeps; it is set to five
	 * times setting S_9, and 0 turns it off.
	 */
	public int distanceAlarm;
	public String[] mainItems;
	/**
	 * Maps item id to label, parsed from the "id`label" entries of mainItems.
	 */
	public HashMap<Integer, String> labelMap;

	/**
	 * Shared with the writer thread: true while a writer is active or should keep draining the
	 * queue.
	 */
	public volatile boolean logRunning;
	/**
	 * 0 turns logging off; higher levels choose which announced screens are written, see
	 * logScreen.
	 */
	public int logLevel;
	/**
	 * Lines waiting for the writer thread. It is concurrent because the UI thread adds lines while
	 * the writer polls them.
	 */
	public Queue<String> logQueue;
	/**
	 * Partial wake lock, acquired on start and released on stop in updateRunState.
	 */
	public android.os.PowerManager.WakeLock wakeLock = null;

	/**
	 * Set by each tick so the once-a-second redraw updates the display without speaking.
	 * formatItem clears it after each display-mode call.
	 */
	public boolean skipNextRefresh;

	/**
	 * Counters and both countdowns start at 0 here; loadArguments sets the countdowns to -5 before
	 * it loads the default profile.
	 */
	public HrmScreen() {
		wakeLock = null;
		mainItems = null;
		labelMap = new HashMap<>();
		workoutMode = new Stopwatch();
		hrmSource = null;
		selectedIds = new LinkedHashSet<Integer>();
		screenItems = null;
		editingScreen = -1;
		lapCount = 0;
		lapWarningTime = 0;
		lapStartDistance = lastLapDistance = lastLapSpeed = 0;
		splitCount = 0;
		startTimeMillis = -5;
		elapsedMillis = 0;
		currentSpeed = 0;
		distanceAlarm = 0;
		logRunning = false;
		logLevel = 0;
		logQueue = new ConcurrentLinkedQueue<>();
		skipNextRefresh = false;
	}

	/**
	 * Handles results from the dialogs started in handleMenuAction. Results other than RESULT_OK
	 * are ignored once the base class has seen them.
	 */
	@Override
	public void onActivityResultHost(int request, int result, Intent data) {
		super.onActivityResultHost(request, result, data);
		if (result != Activity.RESULT_OK) {
			return;
		}
		switch (request) {
		case 2:
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(data.getExtras().getLong("datetime", 60 * 1000));
			// Only the hour, minute and second of the picked time are kept, read in the local
			// zone. For 00:10:00 this gives (0 * 60 + 10) * 60 * 1000 = 600000 ms. A missing extra
			// falls back to 60000 ms before the fields are read.
			workoutMode = new CountdownTimer(this, ((time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE)) * 60 + time.get(Calendar.SECOND)) * 1000);
			titleView.setText(translate("title_hrmmainscreen") + " - " + translate(workoutMode.getName()));
			// Item 1 shows the chronometer, so it is redrawn at once to show the new mode.
			if (currentItem == 1) {
				updateItem(0, false);
			}
			break;
		case 3:
			// The chosen screen name becomes the title while editing. The position is the screen
			// index, and selectScreen ignores values of 7 or more.
			titleView.setText(data.getExtras().getString("value"));
			selectScreen(data.getExtras().getInt("position"));
			break;
		case 4:
			// The typed name is taken as a file under PROFILES_PATH; a name that does not exist
			// yet becomes a new profile filled with defaults.
			loadScreens(PROFILES_PATH + "/" + data.getExtras().getString("text"));
			break;
		case 5:
			loadScreens(data.getExtras().getString("path"));
			break;
		}
	}

	/**
	 * Declines while no host activity is attached. Otherwise it marks the screen ready, lists the
	 * storage, location and body-sensor permissions to request, and turns icons mode off before
	 * the base check.
	 */
	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) {
			return false;
		}
		ready = true;
		pendingPermissions = new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.BODY_SENSORS };
		intent.putExtra("iconsmode", false);
		return super.canHandleIntent(intent);
	}

	/**
	 * Every redraw goes through formatItem in display mode.
	 */
	@Override
	public void updateItem(int index, boolean reinit) {
		formatItem(index, reinit);
	}

	/**
	 * Action 1 starts or stops the chronometer. Actions 10 and 12 toggle the lap countdown and the
	 * distance split, and they are ignored while stopped.
	 */
	@Override
	public void selectItem(int action) {
		switch (action) {
		case 1:
			workoutMode.toggle();
			updateRunState();
			break;
		case 10:
			if (!workoutMode.isRunning()) {
				return;
			}
			if (lapCountdown != -5) {
				lapCountdown = -5;
			} else {
				lapCountdown = settings.getInt("S_2", -5);
			}
			// Only values from 10 to 3600 seconds arm the lap countdown; anything else, including
			// the -5 just set when switching off, leaves it at -5. Example: S_2 = 5 keeps it off,
			// while S_2 = 90 gives a 90-second lap.
			if (lapCountdown == 0 || lapCountdown < 10 || lapCountdown > 60 * 60) {
				lapCountdown = -5;
			}
			updateItem(0, false);
			break;
		case 12:
			if (gpsTracker == null || !workoutMode.isRunning()) {
				return;
			}
			if (startTimeMillis != -5) {
				startTimeMillis = -5;
				gpsTracker.setGoal(100, null);
			} else {
				int value = settings.getInt("S_3", 0);
				// Split lengths outside 50 to 10000 become 0. startTimeMillis is set only when
				// setGoal accepts the value, so item 12 shows stopped otherwise.
				value = value == 0 || value < 50 || value > 10000 ? 0 : value;
				if (gpsTracker.setGoal(value, this)) {
					startTimeMillis = System.currentTimeMillis();
				} else {
					startTimeMillis = -5;
				}
			}
			updateItem(0, false);
			break;
		}
	}

	/**
	 * Runs context-menu commands. While a screen is being edited, every action is consumed with no
	 * effect, and ids not listed here go to the base class.
	 */
	@Override
	public boolean handleMenuAction(int action) {
		if (editingScreen >= 0) {
			return true;
		}
		switch (action) {
		case 1:
			selectItem(1);
			break;
		case 2:
			workoutMode = new Stopwatch();
			titleView.setText(translate("title_hrmmainscreen") + " - " + translate(workoutMode.getName()));
			break;
		case 3:
			// Presets the countdown picker to 00:10:00 on today's date; only the time fields
			// matter when the result comes back.
			Calendar time = Calendar.getInstance();
			time.set(Calendar.HOUR_OF_DAY, 0);
			time.set(Calendar.MINUTE, 10);
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("title", translate("title_getcountdowntime"));
			intent.putExtra("mask", 8 | 16 | 32);
			intent.putExtra("datetime", time.getTimeInMillis());
			intent.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
			startActivityForResultHost(intent, 2);
			break;
		case 4:
			if (hrmSource == null) {
				// Tries HrmSensorListener first and falls back to HrmSensor when connect2 returns
				// an error text; only the second error is shown, translated.
				hrmSource = new HrmSensorListener(gpsTracker, hrmStats);
				String error = hrmSource.connect2();
				if (error != null) {
					hrmSource = new HrmSensor(gpsTracker, hrmStats);
					error = hrmSource.connect2();
					if (error != null) {
						showNoticeCode(1, "", translate(error), -1);
					}
				}
			}
			break;
		case 5:
			setGpsEnabled(true);
			break;
		case 8:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("position", 0);
			intent.putExtra("strings", new int[] { R.array.hrm_screensstr });
			intent.putExtra("title", translate("title_hrmscreentoedit"));
			intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
			startActivityForResultHost(intent, 3);
			break;
		case 9:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("inputtype", 1);
			intent.putExtra("kbdindex", 1);
			intent.putExtra("min_length", 1);
			intent.putExtra("title", translate("title_profile"));
			intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
			startActivityForResultHost(intent, 4);
			break;
		case 10:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("chooser", true);
			intent.putExtra("root", PROFILES_PATH);
			intent.putExtra("title", translate("title_profile"));
			intent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
			startActivityForResultHost(intent, 5);
			break;
		case 7:
			showStats();
			break;
		case 11:
			// Adopts the USB service's shared state as the tracker, without registering a location
			// listener.
			gpsTracker = USBToyService.getSharedState();
			break;
		case 517:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			// The settings screen receives the current profile store through
			// AppContext.pendingDatabase rather than through the intent.
			AppContext.instance.pendingDatabase = settings;
			intent.putExtra("uiclassname", HrmSettingsScreen.class.getCanonicalName());
			startActivityHost(intent);
			break;
		case 519:
			// The browser opens only if the sports folder already exists or can be created.
			File dataPath = new File(AppContext.instance.dataDir + "/sports");
			if (dataPath.exists() || dataPath.mkdirs()) {
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
				intent.putExtra("path", dataPath.getAbsolutePath());
				intent.putExtra("root", dataPath.getAbsolutePath());
				startActivityHost(intent);
			}
			break;
		default:
			return super.handleMenuAction(action);
		}
		return true;
	}

	/**
	 * Stops setup when ensurePermissions fails. labelMap must be filled before loadScreens,
	 * because updateScreenItems builds its list entries from it.
	 */
	@Override
	public boolean loadArguments(Intent intent) {
		if (!ensurePermissions()) {
			return false;
		}
		File dataPath = new File(PROFILES_PATH);
		if (!dataPath.exists()) {
			dataPath.mkdirs();
		}
		dataPath = new File(LOGS_PATH);
		if (!dataPath.exists()) {
			dataPath.mkdirs();
		}
		Resources resources = getResources2();
		titleView.setText(translate("title_hrmmainscreen") + " - " + translate(workoutMode.getName()));
		mainItems = resources.getStringArray(R.array.hrmmainstr);
		for (int i = 0; i < mainItems.length; i++) {
			try {
				// Entries have the form "id`label"; the catch skips entries that lack a numeric id
				// or a label.
				String[] splitted = mainItems[i].split("`");
				labelMap.put(Integer.valueOf(splitted[0]), splitted[1]);
			} catch (Exception e) {
				// do nothing
			}
		}
		hrmStats = new HeartRateStats();
		hasCodes = true;
		lapCountdown = -5;
		intervalCountdown = -5;
		// A partial wake lock keeps the CPU running with the screen off, so the tick timer keeps
		// counting during a workout.
		wakeLock = ((PowerManager) getSystemService2(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hrm");
		loadScreens(PROFILES_PATH + "/default");
		return true;
	}

	/**
	 * Opens the context menu as request 103, with the ids from getDisabledItems greyed out, unless
	 * state is 1 or 2.
	 */
	@Override
	public void onSpecialPress() {
		super.onSpecialPress();
		if (state == 1 || state == 2) {
			return;
		}
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", translate("title_hrmmaincontext"));
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[] { R.array.hrmcontextstr });
		intent.putExtra("disableditems", getDisabledItems());
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent, 103);
	}

	/**
	 * Outside edit mode this announces screen 5. In edit mode it ticks or unticks the current item
	 * and redraws.
	 */
	@Override
	public void toggleSelection() {
		if (editingScreen < 0) {
			logScreen(5, false);
			return;
		}
		if (selectedIds.contains(currentItem)) {
			selectedIds.remove(currentItem);
		} else {
			selectedIds.add(currentItem);
		}
		updateItem(0, false);
	}

	/**
	 * With state 0 this commits an edit, blocks leaving while the chronometer runs, or passes to
	 * the base class.
	 */
	@Override
	public void onSwipeLeft() {
		if (state != 0) {
			super.onSwipeLeft();
			return;
		}
		if (editingScreen >= 0) {
			// Saves the ticked ids, in ticking order, as screen_N in the profile and writes the
			// file before leaving edit mode. Example: ticking 6, then 1, then 10 stores [6, 1,
			// 10].
			screenItems[editingScreen] = new int[selectedIds.size()];
			int i = 0;
			for (Integer index : selectedIds) {
				screenItems[editingScreen][i++] = index.intValue();
			}
			selectedIds.clear();
			// Screen 0 is the stopped-state screen shown after editing.
			updateScreenItems(0);
			PrefsStore ps = settings;
			ps.putIntArray("screen_" + editingScreen, screenItems[editingScreen]);
			ps.save();
			editingScreen = -1;
			titleView.setText(translate("title_hrmmainscreen") + " - " + translate(workoutMode.getName()));
			onPendingAction(false);
		} else if (workoutMode.isRunning()) {
			showNoticeCode(2, "", String.format(translate("msg_stoptimemachine"), translate(workoutMode.getName())), -1);
		} else {
			super.onSwipeLeft();
		}
	}

	/**
	 * Enters edit mode for a screen: the list shows every item from mainItems, and the screen's
	 * current ids are pre-ticked.
	 */
	public void selectScreen(int screenNumber) {
		if (screenNumber >= 7) {
			return;
		}
		editingScreen = screenNumber;
		items = mainItems;
		itemIndex = 0;
		selectedIds.clear();
		for (int i = 0; i < screenItems[screenNumber].length; i++) {
			selectedIds.add(Integer.valueOf(screenItems[screenNumber][i]));
		}
		onPendingAction(false);
	}

	/**
	 * Collects menu ids to grey out: the GPS commands once a tracker exists, 4 once an HRM object
	 * exists, all set-up commands while running, and 11 when the USB shared state's usable flag is
	 * set. The order of the returned array follows the HashSet and carries no meaning.
	 */
	public int[] getDisabledItems() {
		Set<Integer> set = new HashSet<>();
		if (gpsTracker != null) {
			set.add(Integer.valueOf(5));
			set.add(Integer.valueOf(11));
		}
		if (hrmSource != null) {
			set.add(Integer.valueOf(4));
		}
		if (workoutMode.isRunning()) {
			set.add(Integer.valueOf(2));
			set.add(Integer.valueOf(3));
			set.add(Integer.valueOf(4));
			set.add(Integer.valueOf(5));
			set.add(Integer.valueOf(517));
			set.add(Integer.valueOf(7));
			set.add(Integer.valueOf(8));
			set.add(Integer.valueOf(9));
			set.add(Integer.valueOf(10));
			set.add(Integer.valueOf(11));
		}
		if (USBToyService.getSharedState().usable) {
			set.add(Integer.valueOf(11));
		}
		int[] result = new int[set.size()];
		int i = 0;
		for (Integer index : set) {
			result[i++] = index.intValue();
		}
		return result;
	}

	/**
	 * Formats a time as [HH:]MM:SS[.mmm], adding the hour only from one hour up. locale true reads
	 * the value in UTC so durations show no zone offset, while false uses the local zone for clock
	 * times. Example: 3723456 ms with decimals gives 01:02:03.456, and 90000 ms without decimals
	 * gives 01:30. Durations of 24 hours or more wrap the hour.
	 */
	public String formatTime(long milliseconds, boolean removeDecimals, boolean locale) {
		Calendar time = locale ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
		time.setTimeInMillis(milliseconds);
		return String.format((milliseconds >= 1000L * 60 * 60 ? "%1$tH:" : "") + "%1$tM:%1$tS" + (!removeDecimals ? ".%1$tL" : ""), time);
	}

	/**
	 * Applies the chronometer's new running flag. It must follow every toggle so that the wake
	 * lock, the tick timer and the countdowns stay paired with start and stop.
	 */
	public void updateRunState() {
		if (gpsTracker != null) {
			gpsTracker.signalOk = workoutMode.isRunning();
		}
		hrmStats.recording = workoutMode.isRunning();
		if (workoutMode.isRunning()) {
			AppContext.instance.tones.playDefault(16, true);
			// Counters start at 1 so the first lap and split are numbered #1; later starts
			// continue the count.
			if (lapCount == 0) {
				lapCount++;
			}
			if (splitCount == 0) {
				splitCount++;
			}
			intervalCountdown = settings.getInt("S_1", 0);
			lapCountdown = settings.getInt("S_2", 0);
			lapWarningTime = settings.getInt("S_5", 0);
			distanceAlarm = 0;
			if (lapCountdown == 0) {
				lapCountdown = -5;
			}
			// The +1 offsets the tick that CountDownTimer delivers right at start. For example,
			// S_2 = 60 becomes 61, and the first lap ends 60 seconds later.
			if (intervalCountdown > 0) {
				intervalCountdown++;
			}
			if (lapCountdown > 0) {
				lapCountdown++;
			}
			tickTimer.start();
			lapStartDistance = gpsTracker == null ? 0 : gpsTracker.distance;
			if (gpsTracker != null) {
				int value = settings.getInt("S_3", 0);
				if (gpsTracker.setGoal(value, this)) {
					startTimeMillis = System.currentTimeMillis();
					// The alarm distance is 5 times S_9; for example, S_9 = 20 beeps once
					// goalRemaining is within 100 m.
					distanceAlarm = 5 * settings.getInt("S_9", 0);
				}
			}
			// Acquired here and released in the stop branch; the pairing relies on start and stop
			// alternating.
			wakeLock.acquire();
			if (settings.getBoolean("S_6", false)) {
				setKeepScreenOn(true);
			}
			// The log level is read once per start and reset on stop, so logScreen writes only
			// during a run.
			logLevel = settings.getInt("S_7", 0);
			if (logLevel > 0) {
				writeLog("log:" + formatTime(System.currentTimeMillis(), false, false) + "\n" + formatTime(workoutMode.getTime(), false, true) + " " + translate("msg_running"));
			}
		} else {
			AppContext.instance.tones.playDefault(15, true);
			tickTimer.cancel();
			wakeLock.release();
			lapCountdown = -5;
			intervalCountdown = -5;
			if (settings.getBoolean("S_6", false)) {
				setKeepScreenOn(false);
			}
			if (logLevel > 0) {
				writeLog("log:" + formatTime(System.currentTimeMillis(), false, false) + "\n" + formatTime(workoutMode.getTime(), false, true) + " " + translate("msg_stopped"));
			}
			// The writer thread is not stopped here; it keeps polling until finishActivity clears
			// logRunning.
			logLevel = 0;
		}
		// Shows screen 1 while running and screen 0 while stopped.
		updateScreenItems(workoutMode.isRunning() ? 1 : 0);
	}

	/**
	 * Announces screen 6 when not editing; other states go to the base class.
	 */
	@Override
	public void onSwipeRightCtrl() {
		if (state != 0) {
			super.onSwipeRightCtrl();
			return;
		}
		if (editingScreen < 0) {
			logScreen(6, false);
		}
	}

	/**
	 * Replaces the settings store with the profile at path and rebuilds all seven screens. Screens
	 * 0 and 1 default to item 1 and the others to empty. With S_8 true, a fresh GpsTracker
	 * replaces the old one, so distance tracking restarts. A profile that did not exist is saved
	 * at once.
	 */
	public void loadScreens(String path) {
		File dataPath = new File(path);
		boolean exists = dataPath.exists();
		settings = new PrefsStore(dataPath.getAbsolutePath());
		screenItems = new int[7][];
		screenItems[0] = settings.getIntArray("screen_0", new int[] { 1 });
		screenItems[1] = settings.getIntArray("screen_1", new int[] { 1 });
		for (int i = 2; i < 7; i++) {
			screenItems[i] = settings.getIntArray("screen_" + i, new int[0]);
		}
		setGpsEnabled(settings.getBoolean("S_8", false));
		if (!exists) {
			settings.save();
		}
		updateScreenItems(0);
	}

	/**
	 * Queues a line, and starts a writer thread only when no writer is flagged as running; it
	 * always returns true.
	 */
	public boolean writeLog(final String text) {
		logQueue.add(text);
		if (logRunning) {
			return true;
		}
		logRunning = true;
		// vlákno zapisuje záznamy z fronty do súboru, kým je záznam zapnutý
		new Thread(new Runnable() {
			public void run() {

				// Each writer thread writes one file, named from the minute it started and opened
				// in append mode, so a restart within the same minute adds to the same file.
				String filename = LOGS_PATH + "/"
						+ String.format("%1$tY-%1$tm-%1$td-%1$tH-%1$tM.txt", Calendar.getInstance());
				PrintWriter out;
				try {
					out = new PrintWriter(new FileOutputStream(new File(filename), true));
					// Loops until finishActivity clears logRunning and the queue is drained; if the
					// file cannot be opened the thread clears logRunning, so the next call tries again.
					while (logRunning || !logQueue.isEmpty()) {
						// Keeps polling while the queue is empty. Lines are flushed one by one, so
						// the file stays current.
						if (logQueue.isEmpty()) {
							continue;
						}
						out.println(logQueue.poll());
						out.flush();
					}
					out.close();
				} catch (Exception e) {
					logRunning = false;
					return;
				}
			}
		}).start();
		return true;
	}

	/**
	 * In title mode (returnTitle true) this only sets currentItem and currentText and returns
	 * "label value" for logScreen. Otherwise it moves the list to itemNumber through moveAndShow,
	 * speaks the line unless a tick set skipNextRefresh, shows it with the value highlighted and
	 * returns an empty string. result feeds the speech, and extra carries the value with HTML line
	 * breaks for the display.
	 */
	public String formatItem(int itemNumber, boolean returnTitle) {
		String result = "";
		String extra = "";
		if (returnTitle) {
			currentItem = itemNumber;
			currentText = labelMap.get(itemNumber);
		} else {
			if (!moveAndShow(itemNumber, returnTitle)) {
				return "";
			}
		}
		switch (currentItem) {
		case 1:
			// Chronometer time, formatted as a duration, followed by its running or stopped word.
			extra = formatTime(workoutMode.getTime(), false, true);
			result = extra + (workoutMode.isRunning() ? translate("msg_running") : translate("msg_stopped"));
			extra += "<br/>" + (workoutMode.isRunning() ? translate("msg_running") : translate("msg_stopped"));
			break;
		case 2:
			if (hrmSource != null && hrmSource.isConnected()) {
				extra = result = "" + hrmStats.heartRate;
			} else {
				extra = result = translate("msg_nohrm");
			}
			break;
		case 3:
			if (hrmSource != null && hrmSource.isConnected()) {
				extra = result = String.format("%1$.2f", hrmStats.getAverage());
				// The state word is added only when hrmStats is not recording.
				if (!hrmStats.recording) {
					result += workoutMode.isRunning() ? translate("msg_running") : translate("msg_stopped");
					extra += "<br/>" + (workoutMode.isRunning() ? translate("msg_running") : translate("msg_stopped"));
				}
			} else {
				extra = result = translate("msg_nohrm");
			}
			break;
		case 4:
		case 5:
			if (gpsTracker == null) {
				extra = result = translate("msg_nogpsconnected");
			} else if (gpsTracker.usable) {
				extra = result = translate("msg_waitingforgps");
			} else {
				// Item 4 is the current speed times 3.6, converting m/s to km/h. Item 5 is the
				// tracker's average moving speed, left unscaled.
				double value = currentItem == 5 ? gpsTracker.getAvgMovingSpeed() : 3.6 * gpsTracker.getSpeed();
				extra = result = " " + (currentItem == 5 ? String.format("%1$.2f ", value) : String.format("%1$.2f ", value));
				result += workoutMode.isRunning() ? translate("msg_running") : translate("msg_stopped");
				extra += "<br/>" + (workoutMode.isRunning() ? translate("msg_running")
						: translate("msg_stopped"));
			}
			break;
		case 6:
			if (gpsTracker == null) {
				extra = result = translate("msg_nogpsconnected");
			} else if (gpsTracker.usable) {
				extra = result = translate("msg_waitingforgps");
			} else {
				double value = gpsTracker.distance;
				// Below 1000 the distance shows as whole metres with M; from 1000 up it shows as
				// kilometres with two decimals. For example, 845.6 gives " 846 M" and 1534 gives "
				// 1.53".
				extra = result = value < 1000 ? String.format(" %.0f M", value)
						: String.format(" %.2f", value / 1000);
				result += workoutMode.isRunning() ? translate("msg_running") : translate("msg_stopped");
				extra += "<br/>" + (workoutMode.isRunning() ? translate("msg_running")
						: translate("msg_stopped"));
			}
			break;
		case 7:
			if (gpsTracker == null) {
				extra = result = translate("msg_nogpsconnected");
			} else if (gpsTracker.usable) {
				extra = result = translate("msg_waitingforgps");
			} else {
				extra = result = " " + gpsTracker.satellites;
			}
			break;
		case 8:
		case 9:
			if (gpsTracker == null) {
				extra = result = translate("msg_nogpsconnected");
			} else if (gpsTracker.usable) {
				extra = result = translate("msg_waitingforgps");
			} else {
				extra = result = " "
						+ gpsTracker.formatPace(currentItem == 9 ? gpsTracker.getAvgMovingSpeed() : gpsTracker.getSpeed());
				result += workoutMode.isRunning() ? translate("msg_running") : translate("msg_stopped");
				extra += "<br/>" + (workoutMode.isRunning() ? translate("msg_running")
						: translate("msg_stopped"));
			}
			break;
		case 11:
			// lapCount counts the lap in progress, so a finished lap exists only from 2 on; the
			// line then shows lap lapCount - 1 with its distance and speed.
			result = extra = lapCount <= 1 ? translate("msg_undefined")
					: ("#" + (lapCount - 1) + ", "
							+ (lastLapDistance < 1000 ? String.format("%.0f M", lastLapDistance)
									: String.format(" %.2f", (float) (lastLapDistance / 1000)))
							+ ", " + String.format("%1$.2f KM/H", lastLapSpeed));
			break;
		case 10:
			// Shows the remaining lap seconds as a duration, for example 75 s as (01:15), then the
			// lap number and the distance covered so far when it is positive.
			extra = result = lapCountdown != -5 ? "(" + formatTime(lapCountdown * 1000, true, true) + ")"
					: translate("msg_stopped");
			if (lapCount > 0) {
				result = "#" + lapCount + result;
				extra = "#" + lapCount + extra;
				double value = (gpsTracker == null ? 0 : gpsTracker.distance - lapStartDistance);
				if (value > 0) {
					result += value < 1000 ? String.format(" %.0f M", value)
							: String.format(" %.2f", (float) (value / 1000));
					extra += value < 1000 ? String.format(" %.0f M", value)
							: String.format(" %.2f", (float) (value / 1000));
					break;
				}
			}
			break;
		case 12:
			// Time since the split started, the split number, and then the distance left to the
			// goal.
			result = extra = startTimeMillis != -5 ? "(" + formatTime(System.currentTimeMillis() - startTimeMillis, true, true) + ")" : translate("msg_stopped");
			if (splitCount > 0) {
				result = splitCount + result;
				extra = "#" + splitCount + extra;
				if (startTimeMillis != -5) {
					double value = gpsTracker.goalRemaining;
					result += value < 1000 ? String.format(" %.0f M", value) : String.format(" %.2f",
							(float) (value / 1000));
					extra += value < 1000 ? String.format(" %.0f M", value) : String.format(" %.2f",
							(float) (value / 1000));
				}
			}
			break;
		case 13:
			// Last finished split: its number, its duration and its km/h speed from onGoalReached.
			result = extra = splitCount <= 1 ? translate("msg_undefined")
					: ("#" + (splitCount - 1) + ", " + formatTime(elapsedMillis, false, true) + ", "
							+ String.format("%1$.2f KM/H", currentSpeed));
			break;
		case 14:
			// Wall-clock time in the local zone; the hour is always present because the value
			// exceeds one hour.
			result = extra = formatTime(System.currentTimeMillis(), false, false);
			break;
		default:
			extra = result = "";
			break;
		}
		// Items that isDisabled reports get a not-available prefix before the label.
		result = (hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + result;
		if (returnTitle) {
			return result;
		}
		// During editing, the spoken text gets a selected prefix for ticked items, and the base
		// class count text is appended.
		String message = (selectedIds.contains(currentItem) ? translate("msg_selected") : "") + result + buildCountText();
		if (!skipNextRefresh) {
			AppContext.instance.speech.speak(message);
		}
		skipNextRefresh = false;
		if (extra.length() > 0) {
			String color = KioskActivity.colors.highlightColor;
			extra = "<br/><font" + (!color.equals("") ? (" color='" + color + "'>") : "") + extra + "</font>";
		}
		bodyView.setText(Html.fromHtml(displayText + extra));
		return "";
	}

	/**
	 * Speaks all of a screen's items as one comma-joined line and, depending on logLevel, queues
	 * that line for the log with the screen index. An empty screen is skipped silently.
	 */
	public void logScreen(int screenIndex, boolean specialMessage) {
		if (screenItems[screenIndex].length == 0) {
			return;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < screenItems[screenIndex].length; i++) {
			// Title mode also sets currentItem and currentText, so after this loop they refer to the
			// screen's last item until the next move.
			result.append(formatItem(screenItems[screenIndex][i], true) + ", ");
		}
		if (specialMessage) {
			AppContext.instance.speech.speak(result.toString());
		} else {
			AppContext.instance.speech.speak(result.toString());
		}
		// Level 1 logs laps and splits (screens 3 and 4), level 2 adds screens 5 and 6, and only
		// level 3 also logs the interval screen 2.
		switch (logLevel) {
		case 0:
			break;
		case 1:
			if (screenIndex == 3 || screenIndex == 4) {
				writeLog("(" + screenIndex + ")," + result.toString());
			}
			break;
		case 2:
			if (screenIndex == 5 || screenIndex == 6) {
				writeLog("(" + screenIndex + ")," + result.toString());
			}
			if (screenIndex == 3 || screenIndex == 4) {
				writeLog("(" + screenIndex + ")," + result.toString());
			}
			break;
		case 3:
			writeLog("(" + screenIndex + ")," + result.toString());
			break;
		}
	}

	/**
	 * Builds an HTML summary that includes only positive values, then shows it as notice 12.
	 */
	public void showStats() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s<br/><br/>", translate("msg_stats")));
		if (hrmStats.minHeartRate > 0) {
			sb.append(String.format("%s %d<br/>", translate("msg_minimumheartrate"), hrmStats.minHeartRate));
		}
		if (hrmStats.maxHeartRate > 0) {
			sb.append(String.format("%s %d<br/>", translate("msg_maximumheartrate"), hrmStats.maxHeartRate));
		}
		double value = hrmStats.getAverage();
		if (value > 0) {
			sb.append(String.format("%s %.2f<br/>", translate("msg_averageheartrate"), value));
		}
		value = hrmStats.getValidAverage();
		if (value > 0) {
			sb.append(String.format("%s %.2f<br/>", translate("msg_movingaverageheartrate"), value));
		}
		if (hrmStats.auxValue > 0) {
			// The battery label is the part after the backtick in its translation, with ":"
			// replaced by "(HRM):".
			sb.append(translate("item_mainScreen_battery").split("`")[1].replace(":", "(HRM):") + " " + hrmStats.auxValue);
		}
		if (gpsTracker != null) {
			value = gpsTracker.distance;
			if (value > 0) {
				// Distance is shown both ways, for example 1534 as 1.53 KM (1534 m).
				sb.append(String.format("%s %.2f KM (%.0f m)<br/>", translate("msg_distance"), value / 1000,
						gpsTracker.distance));
			}
			value = gpsTracker.getAvgSpeed();
			if (value > 0) {
				sb.append(String.format("%s %.2f<br/>", translate("msg_averagespeed"), value));
			}
			value = gpsTracker.getAvgMovingSpeed();
			if (value > 0) {
				sb.append(String.format("%s %.2f<br/>", translate("msg_movingaveragespeed"), value));
			}
		}
		showNoticeCode(12, "", sb.toString(), -1);
	}

	/**
	 * Rebuilds the list from a screen's ids as "id`label" entries, the same form as mainItems,
	 * returns to the first entry and redraws. Indexes of 7 or more are ignored.
	 */
	public void updateScreenItems(int screenIndex) {
		if (screenIndex >= 7) {
			return;
		}
		items = new String[screenItems[screenIndex].length];
		for (int i = 0; i < items.length; i++) {
			items[i] = screenItems[screenIndex][i] + "`" + labelMap.get(Integer.valueOf(screenItems[screenIndex][i]));
		}
		itemIndex = 0;
		updateItem(0, false);
	}

	/**
	 * Ticks every second for up to 100 hours. onFinish does nothing, so ticks end after that span
	 * unless the timer is started again.
	 */
	public CountDownTimer tickTimer = new CountDownTimer(1000 * 60 * 60 * 100, 1000) {
		public void onTick(long millisUntilFinished) {
			onTick2(millisUntilFinished);
		}

		public void onFinish() {

		}
	};

	/**
	 * Per-second work: a quiet redraw, then the countdowns, warnings, lap and interval ends, and
	 * alerts.
	 */
	public void onTick2(long tickValue) {
		skipNextRefresh = true;
		updateItem(0, false);
		if (intervalCountdown != -5) {
			intervalCountdown--;
		}
		if (lapCountdown != -5) {
			lapCountdown--;
		}
		// Each tick within the last lapWarningTime seconds beeps; at 0 the next lap starts. With
		// S_5 = 5, beeps sound at 5, 4, 3, 2 and 1.
		if (lapCountdown != -5 && lapWarningTime > 0 && lapCountdown > 0 && lapCountdown <= lapWarningTime) {
			AppContext.instance.tones.playDefault(13, true);
		} else if (lapCountdown == 0) {
			lapCount++;
			lapCountdown = settings.getInt("S_2", 15);
			lastLapDistance = (gpsTracker == null ? 0 : gpsTracker.distance - lapStartDistance);
			lapStartDistance = gpsTracker == null ? 0 : gpsTracker.distance;
			// Lap speed takes the freshly read S_2 as the lap's length in seconds: 400 m with S_2
			// = 120 gives 400 / 120 * 3.6 = 12 km/h.
			lastLapSpeed = lastLapDistance / lapCountdown * 3.6;
			logScreen(3, false);
		}
		if (intervalCountdown == 0) {
			// The interval restarts from S_1, defaulting to 10, and screen 2 is announced.
			intervalCountdown = settings.getInt("S_1", 10);
			logScreen(2, true);
		}
		// Beeps every tick while goalRemaining is positive and at or below distanceAlarm.
		if (gpsTracker != null && distanceAlarm > 0 && gpsTracker.goalRemaining > 0
				&& gpsTracker.goalRemaining <= distanceAlarm) {
			AppContext.instance.tones.playDefault(13, true);
		}
		// tickValue counts down in milliseconds, so this fires about once every 20 seconds, and
		// only when the screen lacks focus and neither countdown is running.
		if (tickValue % 20000 <= 1000 && !hasFocus() && intervalCountdown == -5 && lapCountdown == -5) {
			AppContext.instance.tones.playDefault(14, true);
		}
	}

	/**
	 * Turning off only unregisters the current tracker, which stays assigned. Turning on requires
	 * available GPS, drops any previous listener and registers a new GpsTracker with fresh
	 * figures.
	 */
	public void setGpsEnabled(boolean enabled) {
		if (!enabled) {
			SensorsService.unregisterLocationListener((LocationListener) gpsTracker);
			return;
		}
		if (!SensorsService.isGpsAvailable()) {
			showNoticeCode(1, "", translate("msg_nogps"), -1);
			return;
		}
		if (gpsTracker instanceof LocationListener) {
			SensorsService.unregisterLocationListener((LocationListener) gpsTracker);
		}
		gpsTracker = new GpsTracker();
		SensorsService.registerLocationListener((LocationListener) gpsTracker, getApplicationContext2());
	}

	/**
	 * Leaving is refused while the chronometer runs. Otherwise the HRM is closed, GPS is
	 * unregistered and logRunning is cleared, so the writer drains the queue and ends.
	 */
	@Override
	public void finishActivity() {
		if (workoutMode.isRunning()) {
			return;
		}
		if (hrmSource != null) {
			hrmSource.close();
		}
		setGpsEnabled(false);
		logRunning = false;
		super.finishActivity();
	}

	/**
	 * Re-applies the run state. The CountdownTimer created for request 2 receives this object.
	 */
	@Override
	public void run() {
		updateRunState();
	}

	/**
	 * Closes a distance split: speed is step metres over whole elapsed seconds times 3.6, so 1000
	 * m in 250000 ms gives 1000 / 250 * 3.6 = 14.4 km/h. The split number rises, screen 4 is
	 * announced and the goal is re-armed with the same step; timing restarts only if setGoal
	 * accepts it.
	 */
	@Override
	public void onGoalReached() {
		int step = settings.getInt("S_3", 0);
		elapsedMillis = System.currentTimeMillis() - startTimeMillis;
		currentSpeed = (float) step / (elapsedMillis / 1000) * 3.6;
		splitCount++;
		logScreen(4, false);
		if (gpsTracker != null && gpsTracker.setGoal(step, this)) {
			startTimeMillis = System.currentTimeMillis();
		}
	}

}
