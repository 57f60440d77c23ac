package app.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.MenuScreen;
import app.core.ListDialogActivity;
import app.alarm.TimeAnnouncer;
import app.calendar.CalendarActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.BrailleKeyboard;
import app.magnifier.MagnifierActivity;
import app.sound.RoleSoundPlayer;
import app.speech.espeak.EspeakSynthesizer;
import app.translator.TranslationManager;

import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.R;

/**
 * Obrazovka nastavení.
 */
public class SettingsActivity extends ListDialogActivity {
	public static SettingsActivity instance;
	public Resources r;
	public String[] sensitivityOptions;
	public String[] autoLockOptions;
	public String[] fontSchemeOptions;
	public String[] missedEventsOptions;
	public String[] languageOptions;
	public String[] autoBookmarkOptions;
	public String[] extraOptions;
	public String[] recordingQualityOptions;
	public String[] keyboardModelOptions;
	public String[] beepOnEndOptions;
	public String[] movementGranularityOptions;
	public String[] webMovementGranularityOptions;
	public String[] localityInfoOptions;
	public String[] uiTypeOptions;
	public String[] verbosityOptions;
	public String[] colorSchemeOptions;
	public String[] checkIntervalOptions;
	public String[] callerSayOptions;
	public String[] calendarNames;
	public String[] navigationDirectionOptions;
	public String[] musicPlayerAmpOptions;
	public String[] duringCallKeyboardOptions;
	public String[] stopwatchShiftModeOptions;
	public String[] sayTimeMinutesOptions;
	public String[] brailleInHandsOptions;
	public String[] volumeGesturesOptions;
	public String[] recordingSourceOptions;
	public String[] espeakVariantOptions;
	public String[] remoteHelpOptions;
	public String[] lowBatteryOptions;

	public String ringtoneCache;
	public String notificationToneCache;
	public String alarmToneCache;
	public String mobileToneCache;
	public String customToneCache;

	public WifiManager wifiManager = null;
	public BluetoothAdapter bluetoothAdapter = null;

	public Handler handler = new Handler();

	public int toModifyPosition = -1;

	public PrefsBackup profileToModify = null;

	@Override
	public void onPauseHost() {
		super.onPauseHost();
	}

	@Override
	public boolean isDisabled(int id) {
		if (id == 10108 && MagnifierActivity.colorEffects == null)
			return true;
		if (id == 10110 && MagnifierActivity.zoomLevels == null)
			return true;
		if (id == 10176
				&& !AppContext.current.settings.getBoolean("S_10175", false))
			return true;
		// 10173 and 10174 stay enabled while any one of the four flags is on.
		if (id == 10173 || id == 10174)
			if (!AppContext.current.settings.getBoolean("S_10175", false)
					&& !AppContext.current.settings.getBoolean("S_10178", false)
					&& !AppContext.current.settings.getBoolean("S_10177", false)
					&& !AppContext.current.settings.getBoolean("S_10248", false))
				return true;
		if (id == 10183
				&& AppContext.current.settings.getInt("S_" + "10019", 0) == 5)
			return true;
		if (id == 254 && BrailleKeyboard.loadCalibration(0) == null)
			return true;
		if (id == 255 && BrailleKeyboard.loadCalibration(1) == null)
			return true;
		if (id == 10216 || id == 272)
			if (!AppContext.current.features.isActive())
				return true;
		if (id == 10220 && Build.VERSION.SDK_INT < 30)
			return true;
		// On API 30 the item is disabled only for Samsung devices. Below 30 it is disabled
		// everywhere.
		if (id == 10220 && Build.VERSION.SDK_INT == 30) {
			String manufacturer = Build.MANUFACTURER;
			if (manufacturer != null && manufacturer.toLowerCase().equals("samsung"))
				return true;
		}
		if (id == 10232 && Build.VERSION.SDK_INT < 33)
			return true;
		// S_10232 defaults to true here, so 10233 and 10234 stay enabled on API 33+ until it is
		// explicitly turned off.
		if (id == 10233
				&& (Build.VERSION.SDK_INT < 33 || !AppContext.current.settings
						.getBoolean("S_" + "10232", true)))
			return true;
		if (id == 10234
				&& (Build.VERSION.SDK_INT < 33 || !AppContext.current.settings
						.getBoolean("S_" + "10232", true)))
			return true;
		if (id == 10245 || id == 10246)
			if (TranslationManager.getInstance().getLanguageCount() < 2)
				return true;
		// Both the source and the target language stored under 10245 and 10246 must be available.
		if (id == 10247)
			if (!TranslationManager.getInstance().isLanguageAvailable(
					AppContext.current.settings.getString("S_" + "10245", null))
					|| !TranslationManager.getInstance()
							.isLanguageAvailable(
									AppContext.current.settings.getString(
											"S_" + "10246", null)))
				return true;
		if (id == 10260 || id == 10261)
			if (!AppContext.current.settings.getBoolean("S_" + "10258", false))
				return true;
		if (id == 10266 && Build.VERSION.SDK_INT < 30)
			return true;
		return super.isDisabled(id);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The receiver is registered only while the window has focus and removed when focus is
		// lost.
		if (hasFocus) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.wifi.STATE_CHANGE");
			intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
			intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			registerReceiverHost(stateReceiver, intentFilter);
		} else {
			// Unregistering may fail when finishActivity has already removed the receiver, so the
			// exception is ignored.
			try {
				unregisterReceiverHost(stateReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onArgumentsLoaded(Bundle args) {
		AppContext appContext = AppContext.current;
		items = appContext.deviceInfo.filterOptions(items);

		r = getResources2();

		// volby hlášení slabé baterie po zapnutí obrazovky
		lowBatteryOptions = new String[] {
				getString2(R.string.item_musicPlayerOptionAutoBookmarks_newer),
				String.format(getString2(R.string.option_announceLowBatteryAtScreenOn_whenLessThan), 5, 5),
				String.format(getString2(R.string.option_announceLowBatteryAtScreenOn_whenLessThan), 10, 10),
				String.format(getString2(R.string.option_announceLowBatteryAtScreenOn_whenLessThan), 15, 15),
				String.format(getString2(R.string.option_announceLowBatteryAtScreenOn_whenLessThan), 20, 20),
				getString2(R.string.option_announceLowBatteryAtScreenOn_always),
		};

		calendarNames = CalendarActivity.getCalendarNames(CalendarActivity.getCalendarIds(), false);

		stopwatchShiftModeOptions = r.getStringArray(R.array.stopwatch1shiftmodesettingoptionsstr);
		sayTimeMinutesOptions = r.getStringArray(R.array.saytimeminutesstr);

		sensitivityOptions = r.getStringArray(R.array.sensitivityvaluesstr);
		autoLockOptions = r.getStringArray(R.array.autolockstr);
		fontSchemeOptions = r.getStringArray(R.array.font_schemestr);
		missedEventsOptions = r.getStringArray(R.array.missedeventsnotifierstr);
		languageOptions = r.getStringArray(R.array.languagesstr);
		autoBookmarkOptions = r.getStringArray(R.array.autobookmarksvaluesstr);
		musicPlayerAmpOptions = r.getStringArray(R.array.musicplayerampsettingsstr);

		navigationDirectionOptions = r.getStringArray(R.array.navigationdirectionmodesstr);
		
		extraOptions = null;
		recordingQualityOptions = r.getStringArray(R.array.recordingqualitystr);
		recordingSourceOptions = r.getStringArray(R.array.recordingsourcesstr);
		keyboardModelOptions = AppUtils.getStringArrays(new int[] {
				R.array.settingskeyboardmodelsstr,
				R.string.item_optionKeyboardModel_braille,
				R.string.item_optionKeyboardModel_qwerty });
		localityInfoOptions = r.getStringArray(R.array.shortlocalityinfostr);
		if (appContext.deviceInfo.hasPhysicalButtons())
			uiTypeOptions = AppUtils.getStringArrays(new int[] {
					R.array.uitypesstr, R.array.uitypesphysicalbuttonsstr });
		else
			uiTypeOptions = r.getStringArray(R.array.uitypesstr);
		verbosityOptions = r.getStringArray(R.array.verbosityprofilesstr);
		colorSchemeOptions = r.getStringArray(R.array.colorschemestr);
		callerSayOptions = r.getStringArray(R.array.saycallerstr);
		checkIntervalOptions = r
				.getStringArray(R.array.notificationscheckintervalvaluesstr);
		duringCallKeyboardOptions = r.getStringArray(R.array.duringcallkeyboardmodevalues);
		brailleInHandsOptions = new String[] {
				getString2(R.string.item_brailleInHandsOrientation_onRightEdge),
				getString2(R.string.item_brailleInHandsOrientation_onLeftEdge) };
		volumeGesturesOptions = r.getStringArray(R.array.volumegesturesmodestr);

		beepOnEndOptions = r.getStringArray(R.array.beeponendstr);
		remoteHelpOptions = r.getStringArray(R.array.remotehelpmodeoptionsstr);

		// první položka se vynechává
		beepOnEndOptions = Arrays.copyOfRange(beepOnEndOptions, 1, beepOnEndOptions.length);

		// na začátek se přidává volba "nedefinováno" s hodnotou 0
		List<String> list = new ArrayList<>();
		// The "0" value makes an unset granularity match this first entry in indexOfValue. Every
		// entry from the resource array moves down by one.
		list.add("0`" + translate("msg_undefined"));

		String[] x = r.getStringArray(R.array.screenreadermovementgranularities);
		movementGranularityOptions = x;

		for (String s : x) {
			list.add(s);
		}
		movementGranularityOptions = list.toArray(new String[list.size()]);
		
		webMovementGranularityOptions = r.getStringArray(R.array.screenreaderwebmovementgranularities);

		list.clear();
		list.add("0`" + translate("msg_undefined"));

		x = webMovementGranularityOptions;
		for (String s : x) {
			list.add(s);
		}
		webMovementGranularityOptions = list.toArray(new String[list.size()]);
		
		espeakVariantOptions = r.getStringArray(R.array.espeakvariantsstr);

		customToneCache = null;
		mobileToneCache = null;
		alarmToneCache = null;
		notificationToneCache = null;
		ringtoneCache = null;

		wifiManager = (WifiManager) getApplicationContext2().getSystemService("wifi");
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Wi-Fi is checked first. When Wi-Fi is on, 10040 is disabled even if the hotspot reports
		// on. When both are off, disabledItems keeps its earlier value.
		if (wifiManager.isWifiEnabled())
			disabledItems = new int[] { 10040 };
		else if (isWifiApEnabled())
			disabledItems = new int[] { 10039 };

		String toModifyStr = args.getString("profiletomodify", null);
		if (toModifyStr != null && toModifyStr.length() > 0)
			profileToModify = new PrefsBackup(toModifyStr, toModifyStr);
		// položka, která se má po otevření rovnou vybrat
		toModifyPosition = args.getInt("cmd", -1);
		// The item is looked up by id. If it is not found, selection falls back to index 0 before
		// selectItem is called.
		if (toModifyPosition > 0) {
			itemIndex = AppUtils.indexOfIdPrefix(items, toModifyPosition);
			if (itemIndex < 0 || itemIndex >= items.length)
				itemIndex = 0;
			updateItem(0, true);
			selectItem(toModifyPosition);
		}
	}

	/**
	 * Options have the form "value`label". The index of the first value equal to currentValue is
	 * returned. Entries that do not parse are skipped, and 0 is returned when nothing matches. For
	 * "3`Foo" at index 2 and currentValue 3 the result is 2.
	 */
	public int indexOfValue(String[] options, int currentValue) {
		for (int i = 0; i < options.length; ++i) {
			try {
				if (Integer.valueOf(options[i].split("`")[0]) == currentValue)
					return i;
			} catch (Exception e) {
			}
		}
		return 0;
	}

	public int[] getHiddenLanguageCodes() {
		AppContext appContext = AppContext.current;
		// Without mask bit 0x20 no language is hidden.
		if ((appContext.deviceSettings.getMask() & 0x20) == 0)
			return new int[0];
		List<Integer> result = new ArrayList<>();
		int unhidden = 0;
		try {
			// If value 9 does not parse, unhidden stays 0 and every nonzero language code is
			// hidden.
			unhidden = Integer .valueOf(appContext.deviceSettings.getValue(9));
		} catch (Exception e) {
		}
		for (int i = 0; i < languageOptions.length; ++i) {
			try {
				int languageCode = Integer.valueOf(languageOptions[i].split("`")[0]);
				// A language is hidden unless every one of its bits is in the unhidden mask. With
				// unhidden 6 (binary 110), code 2 stays visible and code 8 is hidden. Code 0 is
				// never hidden.
				if ((languageCode & unhidden) != languageCode)
					result.add(languageCode);
			} catch (Exception e) {
			}
		}
		int[] rr = new int[result.size()];
		int i = 0;
		for (int o : result) {
			rr[i] = o;
			++i;
		}
		return rr;
	}

	public String getAppLabelSuffix() {
		// The package name is stored under the item id followed by "0". For currentItem 10050 the
		// key is "S_100500".
		String packageName = AppContext.current.settings.getString("S_" + currentItem + "0", null);
		if (packageName == null)
			return "";
		PackageManager pm = getPackageManager2();
		String label;
		try {
			label = pm .getApplicationLabel(pm.getApplicationInfo(packageName, 0)) .toString();
			if (label == null)
				return "";
			return " " + label;
		} catch (Exception e) {
			return "";
		}
	}

	public String getToneName(int itemId) {
		switch (itemId) {
		case 10023:
			// loadToneTitle returns "" rather than null when nothing is found, so an empty title
			// is cached too. It is reloaded only after setToneUri clears the field.
			if (ringtoneCache == null)
				ringtoneCache = loadToneTitle(RingtoneManager.TYPE_RINGTONE);
			return ringtoneCache;
		case 10024:
			if (notificationToneCache == null)
				notificationToneCache = loadToneTitle(RingtoneManager.TYPE_NOTIFICATION);
			return (notificationToneCache);
		case 10025:
			if (alarmToneCache == null)
				alarmToneCache = loadToneTitle(RingtoneManager.TYPE_ALARM);
			return alarmToneCache;
		case 10176:
			if (mobileToneCache == null)
				mobileToneCache = loadToneTitle(7);
			return (mobileToneCache);
		case 10218:
			if (customToneCache == null)
				customToneCache = loadToneTitle(8);
			return (customToneCache);
		}
		return "";
	}

	public void setToneUri(String uri, int toneType) {
		SettingsStore settingsEditor;
		ContentResolver cr = getContentResolver();
		switch (toneType) {
		case RingtoneManager.TYPE_RINGTONE:
			// The system ringtone and notification tone are written both through RingtoneManager
			// and directly to Settings.System. The other types live only in the app's own
			// settings.
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext2(), toneType, Uri.parse(uri));
			Settings.System.putString(cr, Settings.System.RINGTONE, uri);
			// Clearing the cache makes the next getToneName call read the new title.
			ringtoneCache = null;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext2(), toneType, Uri.parse(uri));
			Settings.System.putString(cr, Settings.System.NOTIFICATION_SOUND, uri);
			notificationToneCache = null;
			break;
		case RingtoneManager.TYPE_ALARM:
			settingsEditor = AppContext.current.settings;
			settingsEditor.getStore();
			settingsEditor.setString("alarmtone", uri);
			settingsEditor.isAvailable();
			alarmToneCache = null;
			break;
		case 7:
			settingsEditor = AppContext.current.settings;
			settingsEditor.getStore();
			settingsEditor.setString("S_" + "10176", uri);
			settingsEditor.isAvailable();
			mobileToneCache = null;
			TimeAnnouncer.getInstance(getContextHost()).stopPlayer();
			break;
		case 8:
			settingsEditor = AppContext.current.settings;
			settingsEditor.getStore();
			settingsEditor.setString("S_" + "10218", uri);
			settingsEditor.isAvailable();
			customToneCache = null;
			break;
		}
		updateItem(0, false);
	}

	public boolean isWifiApEnabled() {
		boolean result = false;
		try {
			// Any reflection failure is reported as a disabled hotspot.
			Method m = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			m.setAccessible(true);
			result = (Boolean) m.invoke(wifiManager);
		} catch (Throwable ignored) {
		}
		return result;
	}

	public String loadToneTitle(int toneType) {
		String path;
		SettingsStore settingsEditor;
		switch (toneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ContentResolver cr = getContentResolver();
			path = Settings.System.getString(cr, Settings.System.RINGTONE);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			cr = getContentResolver();
			path = Settings.System.getString(cr, Settings.System.NOTIFICATION_SOUND);
			break;
		case RingtoneManager.TYPE_ALARM:
			settingsEditor = AppContext.current.settings;
			path = settingsEditor.getString("alarmtone", "");
			break;
		// RingtoneManager.TYPE_ALL has the value 7, so this case handles the same type 7 that
		// setToneUri stores under S_10176.
		case RingtoneManager.TYPE_ALL:
			settingsEditor = AppContext.current.settings;
			path = settingsEditor.getString("S_" + "10176", "");
			break;
		case 8:
			settingsEditor = AppContext.current.settings;
			path = settingsEditor.getString("S_" + "10218", "");
			break;
		default:
			path = "";
		}
		if (path == null || path.equals(""))
			return "";
		RingtoneManager m = new RingtoneManager(getContextHost());
		// Type 8 is looked up among ringtones and type 7 among notification tones. Alarm, ringtone
		// and notification keep their own type.
		if (toneType == 8) {
			m.setType(RingtoneManager.TYPE_RINGTONE);
		} else {
			m.setType(toneType == 7 ? RingtoneManager.TYPE_NOTIFICATION : toneType);
		}
		Cursor cursor = m.getCursor();
		// Moving to the first row and then back one puts the cursor before the first row, so any
		// position that misses the list is caught by the check below.
		cursor.moveToFirst();
		cursor.move(-1);
		// getRingtonePosition returns -1 for a URI not in the list, which leaves the cursor before
		// the first row, so an unknown tone yields "" rather than a wrong title. Column 1 is
		// RingtoneManager's title column.
		cursor.moveToPosition(m.getRingtonePosition(Uri.parse(path)));
		if (cursor.isBeforeFirst() || cursor.isAfterLast())
			return "";
		else
			return cursor.getString(1);
	}

	public void openMainScreen() {
		// The flag is set before the main screen starts so that the home screen is rebuilt with
		// the new settings.
		MenuScreen.needsRecreate = true;
		Intent mainScreen = new Intent(getContextHost(), MainScreenActivity.class);
		startActivityHost(mainScreen);
	}

	@Override
	public void finishActivity() {
		// Failure is ignored because the focus handler may already have unregistered the receiver.
		try {
			unregisterReceiverHost(stateReceiver);
		} catch (Exception e) {
		}
		instance = null;
		super.finishActivity();
	}

	public void setMobileDataEnabled(boolean enabled) {
		final ConnectivityManager conman = (ConnectivityManager)getSystemService2("connectivity");

		try {
			Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			method.invoke(conman, enabled);
		} catch (Exception e) {
			// A failed reflective call is shown to the user with the exception text. Mobile data
			// is then not changed.
			showNoticeCode(4, "", e.toString(), -1);
		}
	}

	public void toggleDeviceFeature() {
		// Below API 26 the setting is left unchanged and only a notice is shown.
		if (Build.VERSION.SDK_INT < 26) {
			showNotice(4, "", translate("msg_notavailableonthisosversion"));
			return;
		}
		AppContext appContext = AppContext.current;
		SettingsStore settingsEditor = appContext.settings;
		settingsEditor.getStore();
		settingsEditor.setBoolean("S_10128",
				!appContext.settings.getBoolean("S_10128", false));
		settingsEditor.isAvailable();
		updateItem(0, true);
		// After S_10128 flips, the caches, sound settings, features and the eSpeak audio track are
		// rebuilt so that they pick up the new value.
		appContext.cache.reset();
		RoleSoundPlayer player = RoleSoundPlayer.getInstance(appContext.context);
		player.loadSettings(null);
		appContext.features.refresh();
		EspeakSynthesizer espeak = EspeakSynthesizer.getInstance();
		espeak.recreateAudioTrack();
	}

	public void toggleMobileData() {
		// A missing "mobile_data" setting counts as enabled, here and in the polling loop.
		final boolean isMobileDataEnabled = Settings .Secure .getInt(getContentResolver(), "mobile_data", 1) == 1;
		if (isMobileDataEnabled)
		setMobileDataEnabled(false); else
			setMobileDataEnabled(true);

		final boolean initialMobileDataEnabled = isMobileDataEnabled;
		// čeká, až se stav mobilních dat změní, nejvýše 20 pokusů
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The counter is decremented before each sleep, so the loop sleeps at most 19
				// times, about 1.9 s, before refreshing anyway. An interrupted sleep still uses up
				// an attempt.
				int attempts = 20;
				while ((Settings .Secure .getInt(contentResolverOf(SettingsActivity.this), "mobile_data", 1) == 1) == initialMobileDataEnabled) {
					if (--attempts == 0)
						break;
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						continue;
					}
				}
				// The refresh is posted through handler so that updateItem runs on the thread that
				// created the activity, not on this polling thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateItem(0, false);
					}
				});
			}
		}).start();
	}

	public boolean toggleWifiAp() {
		try {
			// Wi-Fi is switched off before the hotspot is toggled. The hotspot is set to the
			// opposite of its current state with a null configuration.
			wifiManager.setWifiEnabled(false);
			Method m = wifiManager.getClass().getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
			m.invoke(wifiManager, (WifiConfiguration) null, !isWifiApEnabled());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
