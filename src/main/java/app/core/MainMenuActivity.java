/*
 * Builds the numeric menu table and turns a selected menu id into an action: opening a screen
 * hosted by UIUniversalActivity, showing a dialog, starting a system settings page, or running a
 * license or permission step. Menu entries are strings whose text before the first backtick is the
 * numeric id; buildMenu collects them from the device profile or resource arrays into the static
 * menuItems cache, and the synchronized getters rebuild it whenever clearMenuCache has set it to
 * null. The static startMenuCommandWithFlags can be called from any context and routes most ids
 * itself. Ids that need an activity result are sent through startCommandActivity to a hidden
 * instance of this screen, whose onArgumentsLoaded reads the "cmd" extra into externalCmd and
 * dispatches it through selectItem. When externalCmd is set, the instance finishes itself once the
 * command or its result has been handled.
 */
package app.core;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.accounting.ReceiptScannerActivity;
import app.alarm.AlarmListActivity;
import app.alsavio.AlsaVioActivity;
import app.bluetooth.BluetoothManagerScreen;
import app.calculator.CalculatorActivity;
import app.calendar.CalendarActivity;
import app.calllog.CallLogActivity;
import app.camera.FlashlightActivity;
import app.selrarex.ui.BanknoteFragment;
import app.contacts.ContactsListActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.LicenseManager;
import app.core2.RootShell;
import app.games.HangmanMenuActivity;
import app.alarm2.CountdownListFragment;
import app.editor.EditorActivity;
import app.drasaren.SmartPhraseActivity;
import app.feed.FeedListFragment;
import app.files.FileBrowserActivity;
import app.feed.FolderListFragment;
import app.game15.Game15Activity;
import app.gesture.CustomActionsFragment;
import app.help.HelpScreen;
import app.speech.espeak.SpeechHistorySettings;
import app.incall.DialerScreen;
import app.library.FullTextSearchFragment;
import app.library.LibrariesScreen;
import app.location.LocatorActivity;
import app.macro.MacroListActivity;
import app.mail.compose.MailAccountList;
import app.medicine.MedicineScreen;
import app.musicplayer.MusicPlayerActivity;
import app.corvus.social.MyCorvusActivity;
import ui.nativeapps.NativeAppsPage;
import app.notepad.NotepadActivity;
import app.notes.NotesActivity;
import app.notifications.NotificationListFragment;
import app.ocr.OcrMenu;
import app.outage.ZsdMainMenu;
import app.profile.RegistrationActivity;
import app.radio.InetRadiosActivity;
import app.recorder.RecorderActivity;
import app.remote.control.RemoteAssistActivity;
import app.settings.ProfileList;
import app.settings.SettingsActivity;
import app.settings.SettingsStore;
import app.settings.UpdateActivity;
import app.settings.VerbosityActivity;
import app.settingscheck.SettingsCheckScreen;
import app.shortcuts.ModulesManagerScreen;
import app.gesture.ShortcutsScreen;
import app.sms.SmsActivity;
import app.sms.SmsMessageListActivity;
import app.sound.RoleSettingsActivity;
import app.stopwatch.StopwatchScreen;
import app.tagger.NfcTaggerActivity;
import app.core.ThanksScreen;
import app.transit.search.TransportModule;
import app.translator.TranslatorActivity;
import app.tutorial.SwipeMasterSettingsScreen;
import app.tutorial.TutorialMenu;
import app.speech.VoiceCommandsActivity;
import app.weather.WeatherLocationsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.hrm.SportingMainActivity;
import sk.rentario.corvus.magnifier.MagnifierMainActivity;
import sk.rentario.corvus.navigator.NavigatorMainActivity;

public class MainMenuActivity extends ListScreen
{
	/**
	 * Cache of menu entries keyed by id, holding the full "id`..." string; LinkedHashMap keeps
	 * insertion order, so the first menuLimit+1 entries form the main menu, and null means the
	 * next getter call rebuilds it.
	 */
	public static LinkedHashMap<Integer, String> menuItems;
	/**
	 * Index of the last main menu entry in menuItems order, set in buildMenu after the run-macro
	 * and run-app entries are added, so getMenuStrings(true) returns menuLimit+1 strings.
	 */
	public static int menuLimit;
	/**
	 * Command id received through the "cmd" argument; -1 means the screen was opened as an
	 * ordinary menu, and any other value makes the handlers finish the screen after the command
	 * completes.
	 */
	public int externalCmd = -1;
	/**
	 * Package and class of an external application, read from "arg1"/"arg2" for command 153 and
	 * also passed as arg1/arg2 when selectItem delegates to startMenuCommand.
	 */
	public String nativePackage = null;
	public String nativeClass = null;
	/**
	 * Permission or settings names handed over with command 216; the result handler for request
	 * 216 walks them to decide what to request.
	 */
	public String[] cmdArgs = null;

	/**
	 * Builds an HTML summary of the current license. Each bit of getFlags() adds one license
	 * field: 8 adds field 4, 4 adds field 3, 1 adds field 1, 16 adds field 5 and 2 adds field 2,
	 * while 0 adds the demo line instead. For example, flags 5 (4|1) shows the operator id and
	 * phone number lines. A value of -1 short-circuits to a "no license information" dialog.
	 */
	public static void showLicenseInfo(Context context)
	{
		AppContext app = AppContext.instance;
		int f = app.license.getFlags();
		if (f == -1)
		{
			KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_license_information"), AppUtils.getLocalizedString("msg_no_license_information"), context);
			return;
		}
		StringBuilder info = new StringBuilder();
		// The failure reason is prepended only when validation fails; the remaining fields are
		// still listed so the owner and bound identifiers can be checked.
		if (!app.license.validateLicense())
			info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_license_not_valid"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor,app.license.getFailMessage())+"<br/>");
		info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_license_ovner"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor,app.license.getLicenseField(10))+"<br/>");
		info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_license_type"))+"<br/>");
		if ((f & 8) == 8)
			 info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_imei"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor,app.license.getLicenseField(4))+"<br/>");
		if ((f & 4) == 4)
			info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_operator_id"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor,app.license.getLicenseField(3))+"<br/>");
		if ((f & 1) == 1)
			 info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_phone_number"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor,app.license.getLicenseField(1))+"<br/>");
		if ((f & 0x10) == 16)
			 info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_sim_country")) + " " + AppUtils.formatColoredText(KioskActivity.colors.valueColor, app.license.getLicenseField(5)) + "<br/>");
		if ((f & 2) == 2)
			info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_sim_serial")) + " " + AppUtils.formatColoredText(KioskActivity.colors.valueColor, app.license.getLicenseField(2)) + "<br/>");
		if (f == 0)
			 info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_license_demo"))+"<br/>");
		int days = app.license.getDaysRemaining();
		// Only a remaining day count from 0 to 36499 produces an end date; larger values are
		// treated as having no meaningful expiry. With days = 30, the calendar is moved 30 days
		// ahead of today and printed as day. month. year, followed by the raw count.
		if (days >= 0 && days < 36500)
		{
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH,days);
			info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_licensed_till"))+AppUtils.formatColoredText(KioskActivity.colors.valueColor,String.format(" %1$td. %1$tm. %1$tY<br/>",c)));
			info.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor,AppUtils.getLocalizedString("msg_license_expires"))+AppUtils.formatColoredText(KioskActivity.colors.valueColor,String.valueOf(days)));
		}
		KioskActivity.showInfoDialog(12, AppUtils.getLocalizedString("title_license_information"), info.toString(),context);
	}

	/**
	 * Adds each entry to menuItems and recurses into the submenu that KioskActivity.getMenuItems
	 * returns for that id; a null array ends the recursion. An entry whose prefix before the
	 * backtick is not an integer is skipped. A repeated id replaces the stored string but keeps
	 * its original position in the LinkedHashMap order.
	 */
	public static void addMenuEntries(String[] s)
	{
		if (s == null)
			return;
		for (int i=0; i<s.length; i++)
		{
			int mi;
			try {
				mi = Integer.parseInt(s[i].split("`")[0]);
			}
			catch (Exception e) {
				// invalid menu item number
				continue;
			}
			menuItems.put(mi,s[i]);
			addMenuEntries(KioskActivity.getMenuItems(mi));
		}
	}

	/**
	 * Dropping the map instead of clearing it makes the next getMenuStrings or getMenuStringsFor
	 * call run buildMenu again with current profile and language data.
	 */
	public synchronized static void clearMenuCache()
	{
		menuItems = null;
	}

	/**
	 * With main set, returns only the first menuLimit+1 entries in insertion order; the loop stops
	 * once count passes menuLimit. For example, with menuLimit 9 it returns 10 strings, starting
	 * with the -1 "undefined" entry. Otherwise it returns every cached entry.
	 */
	public synchronized static String[] getMenuStrings(boolean main)
	{
		if (menuItems == null)
			buildMenu();
		String[] strings = null;
		int count = 0;
		if (main)
			strings = new String[menuLimit+1];
		else
			strings = new String[menuItems.size()];
		Iterator<Integer> ii = menuItems.keySet().iterator();
		while (ii.hasNext())
		{
			Integer key = ii.next();
			strings[count] = menuItems.get(key);
			count++;
			if (main)
			{
				if (count > menuLimit)
					break;
			}
		}
		return strings;
	}

	/**
	 * Returns one string per requested id in the same order; ids absent from the cache leave a
	 * null at their position.
	 */
	public synchronized static String[] getMenuStringsFor(int[] ids)
	{
		if (menuItems == null)
			buildMenu();
		String[] strings = new String[ids.length];
		for (int i=0; i<ids.length; i++)
		{
			if (menuItems.containsKey(ids[i]))
				strings[i] = menuItems.get(ids[i]);
		}
		return strings;		
	}

	/**
	 * Rebuilds the whole cache in a fixed order. First comes the -1 placeholder, then each main
	 * menu entry (from the device profile, or from the resource array when the profile gives none)
	 * together with its nested entries. Next come the run-macro and run-app entries, after which
	 * menuLimit is fixed. Entries added after that point (system tools and status) appear only in
	 * the full list, not in the main one.
	 */
	public static void buildMenu()
	{
		if (menuItems == null)
			menuItems = new LinkedHashMap<Integer, String>(100);
		else
			menuItems.clear();
		AppContext app = AppContext.instance;
		Resources res = app.context.getResources();
		menuItems.put(-1,-1+"`"+AppUtils.getLocalizedString("msg_undefined"));
		String[] s = app.deviceProfile.getMenu();
		int mi;
		if (s == null)
			s = res.getStringArray(R.array.mainmenustr);
		// The profile or resource array must not be empty for the main menu to have real entries;
		// a malformed id prefix just skips that row.
		for (int i=0; i<s.length; i++)
		{
			try {
				mi = Integer.parseInt(s[i].split("`")[0]);
			}
			catch (Exception e) {
				// invalid menu item number
				continue;
			}
			menuItems.put(mi,s[i]);
			addMenuEntries(KioskActivity.getMenuItems(mi));
			// Besides the nested items from KioskActivity, these top-level ids also pull in their
			// submenu arrays, preferring the device profile's version and falling back to
			// resources when it returns null.
			switch (mi) // menuitemnum
			{
				case 110: // sms mainmenu
					addMenuEntries(res.getStringArray(R.array.smsboxesstr));
					break;
				case 111: // register mainmenu
					addMenuEntries(res.getStringArray(R.array.registerstr));
					break;
				case 114: // settings mainmenu
					String[] settings = AppContext.instance.deviceProfile.getSettings();
					if (settings == null)
						settings = res.getStringArray(R.array.settingsmainstr);
					addMenuEntries(settings);
					break;
				case 116: // applications mainmenu
					String[] apps = AppContext.instance.deviceProfile.getApplications();
					if (apps == null)
						apps = res.getStringArray(R.array.applicationsstr);
					addMenuEntries(apps);
					break;
				case 143: // help mainmenu
					String[] help = AppContext.instance.deviceProfile.getHelp();
					if (help == null)
						help = res.getStringArray(R.array.helpstr);
					addMenuEntries(help);
					break;
			}
		}
		menuItems.put(230,230+"`"+AppUtils.getLocalizedString("msg_runmacro"));
		menuItems.put(153,153+"`"+AppUtils.getLocalizedString("msg_runandroidapp"));
		// menuLimit counts the -1 placeholder, so it equals the index of the last main entry. For
		// example, 12 entries so far gives 11.
		menuLimit = menuItems.size() - 1;
		// These two entries are stored as the localized string itself rather than a generated
		// "id`text" string, and they lie beyond menuLimit.
		menuItems.put(224, AppUtils.getLocalizedString("item_mainMenu_system"));
		addMenuEntries(res.getStringArray(R.array.systemtoolsstr));
		menuItems.put(221, AppUtils.getLocalizedString("item_mainMenu_status"));
		addMenuEntries(res.getStringArray(R.array.statusscreenstr));
	}

	/**
	 * Runs on a background thread started from the request-216 result. The short sleep comes
	 * before the runtime permission request with request code 1, and the notification policy
	 * access and write-settings pages are opened afterwards when the flags say they are needed.
	 * Failures to start those settings pages are ignored.
	 */
	private void requestPermissionsAndSettings(ArrayList p, boolean[] n, boolean[] m)
	{
		try {
			Thread.sleep(200);
		}
		catch (Exception e) { }
		// requestPermissions accepts only a String array, so the collected list is converted and
		// the call is skipped when nothing is left to request.
		if (p.size() > 0)
			activity.requestPermissions((String[])p.toArray(new String[p.size()]), 1);
		if (n[0])
		{
			Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
			try {
				AppContext.instance.context.startActivity(intent);				
			}
			catch (Exception e) { }
		}
		if (m[0])
		{
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			// The data URI targets this application's own package, so the write-settings page
			// opens for it directly.
			intent.setData(Uri.parse("package:sk.rentario.corvus"));
			try {
				AppContext.instance.context.startActivity(intent);
			}
			catch (Exception e) { }
		}
	}

	/**
	 * Id 225 opens the hidden command list, whose choice comes back as request 107.
	 */
	private void openHiddenMenu()
	{
		selectItem(225);
	}

	/**
	 * Opens a SettingsActivity hosted by UIUniversalActivity for a resource array, with two
	 * special cases. The main-screen gestures array is replaced by the profile's configurable
	 * buttons when those exist. The QWERTY keyboard array is loaded and rewritten so that entries
	 * starting with 10242 or 10065 carry 10254 or 10255 instead, for example "10242`label" becomes
	 * "10254`label". Otherwise only the resource id is passed.
	 */
	public static void startStringArrayScreen(Context context, String title, int strarray, int sel)
	{
		Intent intent = new Intent(context,UIUniversalActivity.class);	
		intent.putExtra("title", title);
		if (strarray == R.array.mainscreengesturesstr && AppContext.instance.deviceProfile.getConfigurableButtons() != null)
			intent.putExtra("stringarray", AppContext.instance.deviceProfile.getConfigurableButtons());
		else if (strarray == R.array.settingskeyboardqwertystr)
		{
			String[] menuitems = context.getResources().getStringArray(R.array.settingskeyboardqwertystr);
			for (int i=0; i<menuitems.length; i++)
			{
				if (menuitems[i].startsWith("10242`"))
					menuitems[i] = menuitems[i].replaceFirst("10242`", "10254`");
				else if (menuitems[i].startsWith("10065`"))
					menuitems[i] = menuitems[i].replaceFirst("10065`", "10255`");
			}
			intent.putExtra("stringarray", menuitems);
		}
		else
			intent.putExtra("strings", new int[] { strarray });
		intent.putExtra("position", sel);
		intent.putExtra("uiclassname", SettingsActivity.class.getCanonicalName());
		context.startActivity(intent);
	}

	/**
	 * Same as startStringArrayScreen, but for an entry list built at runtime, passed as
	 * "stringarray".
	 */
	public static void startStringListScreen(Context context, String title, String[] strings, int sel)
	{
		Intent intent = new Intent(context,UIUniversalActivity.class);	
		intent.putExtra("title", title);
		intent.putExtra("stringarray", strings);
		intent.putExtra("position", sel);
		intent.putExtra("uiclassname", SettingsActivity.class.getCanonicalName());
		context.startActivity(intent);
	}

	/**
	 * Reads the whole license file from the data directory into a buffer sized by available(),
	 * then passes the bytes to SmsLicenseScreen.activateLicense and returns its result. Any
	 * exception, including a missing file, shows the initialization-failed dialog and returns
	 * false.
	 */
	public static boolean checkLicenseFile(Context context)
	{
		try {
			InputStream f = new FileInputStream(AppContext.instance.dataDir + "/corvus.lic");
			DataInputStream i = new DataInputStream(f);
			byte[] b = new byte[f.available()];
			i.readFully(b);
			i.close();
			return SmsLicenseScreen.activateLicense(context, b, false);
		}
		catch (Exception e) {
			e.printStackTrace();
			KioskActivity.showInfoDialog(1, "", AppUtils.getLocalizedString("msg_license_initialization_failed"), context);
			return false;
		}
	}

	/**
	 * Opens a hidden MainMenuActivity with command 216 and the permission names as "args".
	 * onArgumentsLoaded stores them in cmdArgs and selectItem shows the confirmation dialog whose
	 * result is handled under request 216.
	 */
	public static void startPermissionRequest(Context context, String[] p)
	{
		Intent i = new Intent(context,UIUniversalActivity.class);	
		i.putExtra("args",p);
		i.putExtra("cmd", 216);
		i.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
		context.startActivity(i);
	}

	/**
	 * Without READ_PHONE_STATE this starts the permission flow and returns without showing
	 * anything, so the user has to open it again after granting. Otherwise it builds a header from
	 * Build fields (the security patch is added only when non-empty) and adds each telephony or
	 * profile value only when it is longer than one character.
	 */
	public static void showAboutPhone(Context context)
	{
		String[] p = new String[] { Manifest.permission.READ_PHONE_STATE };
		if (!KioskActivity.checkPermissions(p))
		{
			startPermissionRequest(context, p);
			return;
		}
		TelephonyManager m = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String s = Build.VERSION.SECURITY_PATCH;
		String sp = null;
		if (s != null && s.length() > 0)
			sp = ", Security:" + s;
		s = Build.MANUFACTURER+" "+Build.MODEL+" (Android "+Build.VERSION.RELEASE+(sp == null ? "" : sp)+"):<br/><br/>";
		AppContext app = AppContext.instance;
		String imei = app.deviceProfile.getDeviceId2();
		if (imei != null && imei.length() > 1)
			s += AppUtils.formatColoredText(KioskActivity.colors.labelColor, "IMEI: ") + AppUtils.formatColoredText(KioskActivity.colors.valueColor, imei) + "<br/><br/>";
		String number = m.getLine1Number();
		if (number != null && number.length() > 1)
			 s += AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_phone_number")+": ") + AppUtils.formatColoredText(KioskActivity.colors.valueColor,number)+"<br/><br/>";
		String operator = m.getNetworkOperatorName();
		if (operator != null && operator.length() > 1)
			 s += AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_operator_name")+": ") + AppUtils.formatColoredText(KioskActivity.colors.valueColor,operator)+"<br/><br/>";
		String operatorid = m.getNetworkOperator();
		if (operatorid != null && operatorid.length() > 1)
			 s +=  AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_operator_id")+": ") + AppUtils.formatColoredText(KioskActivity.colors.valueColor,operatorid)+"<br/><br/>";
		String simcc = m.getSimCountryIso();
		if (simcc != null && simcc.length() > 1)
			 s += AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_sim_country")+": ") + AppUtils.formatColoredText(KioskActivity.colors.valueColor,simcc)+"<br/><br/>";
		String serial = app.deviceProfile.getSimSerial();
		if (serial != null && serial.length() > 1)
			 s += AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_sim_serial")+": ") + AppUtils.formatColoredText(KioskActivity.colors.valueColor,serial)+"<br/><br/>";
		KioskActivity.showInfoDialog(12, AppUtils.getLocalizedString("title_about_the_phone"), s, context);
	}

	/**
	 * Convenience form with no intent flags and no task name.
	 */
	public static void startMenuCommand(Context context, int item, String arg1, String arg2, String[] cmdArgs)
	{
		startMenuCommandWithFlags(context, item, arg1, arg2, cmdArgs, 0, null);
	}

	/**
	 * Maps a menu id to an action. Cases that end in return act immediately: a dialog, a settings
	 * list, a separate activity or a hidden command screen. Cases that end in break fill the
	 * shared intent, which is then given its hosted class and optional "cmd" extra and started.
	 * Ids without a case are ignored silently.
	 */
	public static void startMenuCommandWithFlags(Context context, int item, String arg1, String arg2, String[] cmdArgs, int flags, String task)
	{
		Intent i = new Intent(context,UIUniversalActivity.class);	
		Class c = null;
		// the started screen receives the menu command itself
		boolean withCmd = false;
		// Flags and the task name are applied only to the shared intent i; cases that build their
		// own intent copy just the task name.
		if (flags != 0)
			i.setFlags(flags);
		if (task != null)
			i.putExtra("taskname", task);
		switch (item)
		{
			case 100:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_activity_settings_environment"), R.array.settingsenvironmentstr, 0);
				return;
			case 101:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_activity_settings_display"), R.array.settingsdisplaystr, 0);
				return;
			case 102:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_activity_settings_speech"), R.array.settingsspeechstr, 0);
				return;
			case 103:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_activity_settings_sound"), R.array.settingssoundsstr, 0);
				return;
			case 104:
			// All three ids open the contacts list, but only 104 and 240 pass their id as "cmd",
			// so the list can tell them apart from plain 109.
			case 109:
			case 240:
				i.putExtra("uiclassname", ContactsListActivity.class.getCanonicalName());
				if (item == 104 || item == 240)
					withCmd = true;
				break;
			case 106:
				String startnumber = "";
				// The dialer always receives a string, an empty one when no start number is given.
				if (arg1 != null)
					startnumber = arg1;
				i.putExtra("text", startnumber);
				c = DialerScreen.class;
				break;
			case 107:
			case 162:
				startStringArrayScreen(context, AppUtils.getLocalizedString(item == 107 ? "title_drawingkeyboard" : "title_buttonskeyboard"), item == 107 ? R.array.settingskeyboardmodel1str : R.array.settingskeyboardmodel0str, 0);
				return;
			case 108:
				// The resource array is extended with one extra string whose slot is then
				// overwritten with a generated entry under id 10218. Its label is the ringer label
				// with colons removed, followed by the second backtick field of another string in
				// parentheses and a trailing colon.
				String[] tones = AppUtils.getStringArrays(new int[] { R.array.settingstonesstr, R.string.item_settingsTones_forRinger });
				tones[tones.length-1] = "10218`"+context.getString(R.string.item_settingsTones_forRinger).split("`")[1].replace(":", "")+" ("+context.getString(R.string.item_applications_myCorvus).split("`")[1]+"):";
				startStringListScreen(context, AppUtils.getLocalizedString("title_tonesettings"), tones, 0);
				return;
			case 110:
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_sms_main"));
				i.putExtra("position", 0);
				i.putExtra("strings", new int[] { R.array.smsboxesstr });
				i.putExtra("iconsmode", true);
				// The sub-menus for 110, 111, 112, 114, 143, 165 and 224 are hosted by this class
				// again, so choosing an item there comes back through selectItem.
				c = MainMenuActivity.class;
				break;
			case 111:
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_register_main"));
				i.putExtra("position", 0);
				i.putExtra("strings", new int[] { R.array.registerstr });
				i.putExtra("iconsmode", true);
				c = MainMenuActivity.class;
				break;
			case 112:
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_time_and_calendar"));
				i.putExtra("strings", new int[] { R.array.timecalendarstr });
				i.putExtra("iconsmode", true);
				c = MainMenuActivity.class;
				break;
			case 113:
			case 145:
			case 146:
			case 153:
			case 182:
			case 206:
			case 207:
			case 216:
				// These ids need activity results or instance state, so they are sent to a hidden
				// instance of this screen, where selectItem handles them.
				startCommandActivity(context, item, arg1, arg2, false);
				return;
			case 114:
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_settings_main"));
				i.putExtra("position", 0);
				String[] settings = AppContext.instance.deviceProfile.getSettings();
				if (settings == null)
					i.putExtra("strings", new int[] { R.array.settingsmainstr });
				else
					i.putExtra("stringarray", settings);
				i.putExtra("iconsmode", true);
				c = MainMenuActivity.class;
				break;
			case 115:
				i.putExtra("path", AppContext.instance.dataDir.getAbsolutePath());
				c = FileBrowserActivity.class;
				break;
			case 116:
				i.putExtra("title", AppUtils.getLocalizedString("title_applications"));
				String[] apps = AppContext.instance.deviceProfile.getApplications();
				Calendar calendar  = Calendar.getInstance();
				String fortoday = String.format("%1$tY-%1$tm-%1$td", calendar);
				// On one fixed calendar date, compared as a year-month-day string, an extra array
				// of entries is appended to the applications list, whether that list comes from
				// the profile or from resources.
				boolean apr = "2024-04-01".equals(fortoday);
				if (apps != null && apr)
					apps = AppUtils.concatArrays(apps, context.getResources().getStringArray(R.array.aprilappsstr));
				if (apps != null)
					i.putExtra("stringarray", apps);
				else if (apr)
					i.putExtra("strings",new int[] { R.array.applicationsstr,R.array.aprilappsstr });
				else
					i.putExtra("strings",new int[] { R.array.applicationsstr });
				i.putExtra("position", 0);
				i.putExtra("iconsmode", true);
				// The applications list is hosted by this class with search mode 1, and it sets
				// uiclassname directly because c stays null here.
				i.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
				i.putExtra("searchmode", 1);
				break;
			case 117:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_duringcallsettings"),R.array.settingsduringcallstr, 0);
				return;
			case 118:
				c = CalculatorActivity.class;
				break;
			case 119:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_screenreadersettings"), R.array.settingsscreenreaderstr, 0);
				return;
			case 120:
				c = AlarmListActivity.class;
				break;
			case 121:
				c = SmsActivity.class;
				break;
			case 122:
				i.putExtra("uri", "content://sms/inbox");
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_sms_inbox"));
				c = SmsMessageListActivity.class;
				break;
			case 123:
				i.putExtra("uri", "content://sms/sent");
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_sms_sent"));
				c = SmsMessageListActivity.class;
				break;
			case 124:
				i.putExtra("uri", "content://sms/failed");
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_sms_failed"));
				c = SmsMessageListActivity.class;
				break;
			case 125:
				i.putExtra("eventtype", 2);
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_register_outgoing"));
				c = CallLogActivity.class;
				break;
			case 126:
				i.putExtra("eventtype", 3);
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_register_missed"));
				c = CallLogActivity.class;
				break;
			case 127:
				i.putExtra("eventtype", 1);
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_register_received"));
				c = CallLogActivity.class;
				break;
			case 128:
				i.putExtra("eventtype", -1);
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_register_other"));
				c = CallLogActivity.class;
				break;
			case 131:
				c = CountdownListFragment.class;
				break;
			case 135:
				AppContext a = AppContext.instance;
				// A profile-supplied about text takes priority; only without it does the phone
				// information screen appear.
				if (a.deviceProfile != null && a.deviceProfile.getAboutText() != null)
				{
					AppUtils.showDialog(4, "", a.deviceProfile.getAboutText());
					return;
				}
				showAboutPhone(context);
				return;
			case 136:
				// Any failure to read the version name is ignored, and then no dialog appears.
				try {
					AppUtils.showDialog(4, AppUtils.getLocalizedString("title_about"), String.format(AppUtils.getLocalizedString("app_about"), context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
				}
				catch (Exception e) { }
				return;
			case 137:
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_settings_license"));
				i.putExtra("position", 0);
				i.putExtra("strings", new int[] { R.array.settingslicensestr });
				i.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
				i.putExtra("iconsmode", false);
				break;
			case 138:
				c = UpdateActivity.class;
				break;
			case 139:
				String[] p = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, AppContext.instance.license.validateLicense() ? Manifest.permission.BLUETOOTH_CONNECT : null }; // vyzaduje aj lokaciu
				// Wireless settings open only once the location permissions (and Bluetooth
				// connect, when the license validates) are granted; otherwise the permission flow
				// starts and this call returns.
				if (!KioskActivity.checkPermissions(p))
				{
					startPermissionRequest(context, p);
					return;
				}
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_wirelesssettings"), R.array.wirelessstr, 0);
				return;
			case 143:
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_help"));
				i.putExtra("position", 0);
				String[] help = AppContext.instance.deviceProfile.getHelp();
				if (help == null)
					i.putExtra("strings", new int[] { R.array.helpstr });
				else
					i.putExtra("stringarray", help);
				i.putExtra("iconsmode", true);
				c = MainMenuActivity.class;
				break;
			case 144:
				showLicenseInfo(context);
				return;
			case 147:
				checkLicenseFile(context);
				return;
			case 148:
				AppContext d = AppContext.instance;
				SettingsStore s = d.settings;
				// Removes the stored license data, then lets the license manager persist and reset
				// its state before confirming with a plain "ok" dialog.
				s.beginEdit();
				s.removeKey("licensedata");
				s.commit();
				d.license.persistActivation();
				d.license.reset();
				KioskActivity.showInfoDialog(4, "", "ok", context);
				return;
			case 149:
				c = WeatherLocationsActivity.class;
				break;
			case 150:
				c = NotesActivity.class;
				break;
			case 151:
				i.putExtra("title", AppUtils.getLocalizedString("title_torch"));
				i.putExtra("strings", new int[] { R.array.torchstr });
				i.putExtra("position", 0);
				c = FlashlightActivity.class;
				break;
			case 152:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_mainscreenshortcutssettings"), R.array.mainscreengesturesstr, 0);
				return;
			case 154:
				// Case-insensitive filter for .txt files; the browser starts in and is rooted at
				// the library folder under the data directory.
				i.putExtra("regex", "^(?i).*\\.txt$");
				i.putExtra("path", AppContext.instance.dataDir+"/library");
				i.putExtra("root", AppContext.instance.dataDir+"/library");
				c = FileBrowserActivity.class;
				break;
			case 155:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_keyboardsettings"), R.array.settingskeyboardmainstr, 0);
				return;
			case 156:
			case 239:
			case 262:
				i.putExtra("uiclassname", MusicPlayerActivity.class.getCanonicalName());
				// 156 only opens the player, while 239 and 262 also pass their id as "cmd" for the
				// player to act on.
				if (item != 156)
					withCmd = true;
				break;
			case 157:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_musicplayersettings"), R.array.settingsmusicplayerstr, 0);
				return;
			case 158:
				c = MedicineScreen.class;
				break;
			case 159:
			case 242:
				i.putExtra("uiclassname", RecorderActivity.class.getCanonicalName());
				if (item == 242)
					withCmd = true;
				break;
			case 160:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_recordersettings"), R.array.settingsrecorderstr, 0);
				return;
			case 161:
				c = MailAccountList.class;
				break;
			case 163:
				c = BluetoothManagerScreen.class;
				break;
			case 164:
				// Sports, magnifier and navigator are standalone activities started directly
				// rather than hosted by UIUniversalActivity; only the task name is copied to their
				// intents.
				Intent sports = new Intent(context, SportingMainActivity.class);
				if (task != null)
					sports.putExtra("taskname", task);
				context.startActivity(sports);
				return;
			case 165:
				i.putExtra("title", AppUtils.getLocalizedString("title_nativesettings"));
				i.putExtra("strings",new int[] { R.array.androidnativesettingsstr });
				i.putExtra("iconsmode", false);
				i.putExtra("position", 0);
				c = MainMenuActivity.class;
				break;
			case 166:
			case 167:
			case 168:
			case 169:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 225:
			case 245:
				startCommandActivity(context, item, arg1, arg2, false);
				return;
			case 175:
				c = NfcTaggerActivity.class;
				break;
			case 176:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_taggersettings"), R.array.taggersettingsstr, 0);
				return;
			case 178:
				c = ShortcutsScreen.class;
				break;
			case 179:
				c = Game15Activity.class;
				break;
			case 180:
				c = AlsaVioActivity.class;
				break;
			case 181:
				c = LibrariesScreen.class;
				break;
			case 183:
				i.putExtra("title", AppUtils.getLocalizedString("title_activity_help"));
				i.putExtra("position", 0);
				i.putExtra("strings", new int[] { R.array.help_listofgestures });
				i.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
				i.putExtra("iconsmode", false);
				break;
			case 184:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_listactivity")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 185:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_editor")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 186:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_calendar")+AppUtils.getLocalizedString("msg_help_listactivity")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 187:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_game15")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 188:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_gameballs")+AppUtils.getLocalizedString("msg_help_listactivity")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 189:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_audioplayback")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 190:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_calculator")+AppUtils.getLocalizedString("msg_help_editor")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 191:
				c = FolderListFragment.class;
				break;
			case 192:
				Intent magnifier = new Intent(context, MagnifierMainActivity.class);
				if (task != null)
					magnifier.putExtra("taskname", task);
				context.startActivity(magnifier);
				return;
			case 193:
				c = TranslatorActivity.class;
				break;
			case 194:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_locatorsettings"), R.array.locatorsettingsstr, 0);
				return;
			case 195:
				c = LocatorActivity.class;
				break;
			case 196:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_gamehangman")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 197:
				c = HangmanMenuActivity.class;
				break;
			case 198:
				c = TransportModule.class;
				break;
			case 199:
				i.putExtra("title", AppUtils.getLocalizedString("title_gesturessettings"));
				i.putExtra("position", 0);
				i.putExtra("strings", new int[] { R.array.settings_gesturesstr });
				i.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
				i.putExtra("iconsmode", false);
				break;
			case 200:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_environmentgesturessettings"), R.array.settingsenvironmentgesturetweaksstr, 0);
				return;
			case 201:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_screenreadergesturessettings"), R.array.settingsscreenreadergesturesstr, 0);
				return;
			case 202:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_universalgesturessettings"), R.array.settings_universalgesturesstr, 0);
				return;
			case 203:
				AppContext ac = AppContext.instance;
				if (ac.speech == null)
					return;
				// Mirrors selectItem case 203: while speech runs and setting S_10101 is on, the
				// hidden command screen offers a choice list; otherwise speech is unpaused and its
				// engine reinitialized at once. Without a speech object nothing happens.
				if (!ac.speech.isPaused() && ac.settings.getBoolean("S_10101", false))
					startCommandActivity(context, item, arg1, arg2, false);
				else
				{
					ac.speech.setPaused(false);
					ac.speech.reinitEngine();
				}
				return;
			case 204:
				c = VerbosityActivity.class;
				break;
			case 205:
				c = SpeechHistorySettings.class;
				break;
			case 208:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_magnifiersettings"), R.array.magnifiersettingsstr, 0);
				return;
			case 209:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_magnifier")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 210:
				c = ReceiptScannerActivity.class;
				break;
			case 211:
				c = NotificationListFragment.class;
				break;
			case 212:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_notificationssettings"), R.array.notificationssettingsstr, 0);
				return;
			case 213:
				c = ZsdMainMenu.class;
				break;
			case 214:
				c = TutorialMenu.class;
				break;
			case 215:
				c = SwipeMasterSettingsScreen.class;
				break;
			case 217:
				c = CalendarActivity.class;
				break;
			case 218:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_calendarsettings"), R.array.calendarsettingsstr, 0);
				return;
			case 219:
			case 241:
				i.putExtra("uiclassname", NotepadActivity.class.getCanonicalName());
				if (item == 241)
					withCmd = true;
				break;
			case 220:
				Intent navigator = new Intent(context, NavigatorMainActivity.class);
				if (task != null)
					navigator.putExtra("taskname", task);
				context.startActivity(navigator);
				return;
			case 221:
				c = StatusScreen.class;
				break;
			case 222:
				// 222 and 223 switch the shared RootShell instance off and on with no screen
				// shown.
				RootShell.getInstance().setEnabled(false);
				return;
			case 223:
				RootShell.getInstance().setEnabled(true);
				return;
			case 224:
				i.putExtra("title", AppUtils.getLocalizedString("title_systemmenu"));
				i.putExtra("position", 0);
				i.putExtra("strings", new int[] { R.array.systemtoolsstr });
				c = MainMenuActivity.class;
				break;
			case 226:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_navigatorsettings"), R.array.navigatorsettingsstr, 0);
				return;
			case 227:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_filemanagersettings"), R.array.filemanagersettingsstr, 0);
				return;
			case 228:
				c = MacroListActivity.class;
				break;
			case 229:
				i.putExtra("uiclassname", MacroListActivity.class.getCanonicalName());
				i.putExtra("runonly", true);
				// Restricts the run-only macro list to macros whose ids carry the system prefix;
				// canHandleIntent adds a 229 entry to the main menu when such macros exist.
				i.putExtra("idprefix", "sk.rentario.system_");
				i.putExtra("title", AppUtils.getLocalizedString("title_systemmenu"));
				break;
			case 230:
				i.putExtra("uiclassname", MacroListActivity.class.getCanonicalName());
				i.putExtra("runonly", true);
				// arg1 must parse as a macro id; null or non-numeric text leaves -1 and nothing is
				// started.
				long who = -1;
				try {
					who = Long.valueOf(arg1);
				}
				catch (Exception e) { }
				i.putExtra("runmacro", who);
				if (who < 0)
					return;
				break;
			case 231:
				c = SettingsCheckScreen.class;
				break;
			case 232:
				c = BanknoteFragment.class;
				break;
			case 233:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_help_selrarex"),context);
				return;
			case 234:
				i.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
				// Starts the file browser in the parent folder of the app's external files
				// directory.
				i.putExtra("path", AppContext.instance.context.getExternalFilesDir(null)+"/..");
				break;
			case 235:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_helpscreenreader"),context);
				return;
			case 236:
				c = TransportModule.class;
				break;
			case 237:
				c = InetRadiosActivity.class;
				break;
			case 238:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_inetradiosettings"), R.array.inetradiosettingsstr, 0);
				return;
			case 243:
				c = FullTextSearchFragment.class;
				break;
			case 244:
				c = RegistrationActivity.class;
				break;
			case 246:
				c = RoleSettingsActivity.class;
				break;
			case 249:
				c = SpeechHistorySettings.class;
				break;
			case 250:
				i.putExtra("uiclassname", SettingsActivity.class.getCanonicalName());
				i.putExtra("title", AppUtils.getLocalizedString("title_saytime"));
				i.putExtra("strings",new int[] { R.array.saytimestr });
				break;
			case 251:
				c = StopwatchScreen.class;
				break;
			case 252:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_helpstopwatch")+AppUtils.getLocalizedString("msg_help_listactivity")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 253:
				i.putExtra("title", AppUtils.getLocalizedString("title_braillekeyboard"));
				i.putExtra("position", 0);
				// The second array depends on setting S_10268 (default true), so the braille
				// keyboard screen shows different extra options depending on that setting.
				i.putExtra("strings", new int[] { R.array.braillekbdsettingsstr, AppContext.instance.settings.getBoolean("S_10268",true) ? R.array.braillekeyboardsettingswhenautostr : R.array.braillekeyboardsettingswhenautooffstr });
				c = SettingsActivity.class;
				break;
			case 256:
				c = VoiceCommandsActivity.class;
				break;
			case 260:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_helpbraillekeyboard"),context);
				return;
			case 261:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("msg_helpdococr")+AppUtils.getLocalizedString("msg_help_listactivity")+AppUtils.getLocalizedString("msg_help_basicactivity"),context);
				return;
			case 263:
				c = OcrMenu.class;
				break;
			case 266:
				c = NativeAppsPage.class;
				break;
			case 267:
				c = HelpScreen.class;
				break;
			case 269:
				c = MyCorvusActivity.class;
				break;
			case 270:
				String[] mycorvussettings = AppUtils.getStringArrays(new int[] { R.array.mycorvussettingsstr, R.string.item_settingsTones_forRinger });
				// Same construction as case 108, except that the colons are kept and no
				// parenthesized part is added to the 10218 label.
				mycorvussettings[mycorvussettings.length-1] = ("10218`"+context.getString(R.string.item_settingsTones_forRinger).split("`")[1]);
				startStringListScreen(context, AppUtils.getLocalizedString("title_mycorvussettings"), mycorvussettings, 0);
				return;
			case 271:
				c = ThanksScreen.class;
				break;
			case 272:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_espeaksettings"), R.array.espeaksettingsstr, 0);
				return;
			case 273:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_remotehelpsettings"), R.array.remotehelpsettingsstr, 0);
				return;
			case 274:
				c = RemoteAssistActivity.class;
				break;
			case 275:
				i.putExtra("uiclassname", ShortcutsScreen.class.getCanonicalName());
				i.putExtra("webshortcuts", true);
				break;
			case 276:
				c = ProfileList.class;
				break;
			case 277:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_screenonoff"), R.array.settings_screenonoffstr, 0);
				return;
			case 278:
				c = CustomActionsFragment.class;
				break;
			case 279:
				c = ModulesManagerScreen.class;
				break;
			case 280:
				c = FolderListFragment.class;
				break;
			case 281:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_qwertysettings"), R.array.settingskeyboardqwertystr, 0);
				return;
			case 282:
				startStringArrayScreen(context, AppUtils.getLocalizedString("title_drasaren"), R.array.smartphrasessettingsstr, 0);
				return;
			case 283:
				c = SmartPhraseActivity.class;
				break;
			case 284:
				KioskActivity.showInfoDialog(4, AppUtils.getLocalizedString("title_activity_help"), AppUtils.getLocalizedString("help_screenreaderbraillelayer"),context);
				return;
			default:
				return;
		}
		// When c was set, it supplies the hosted class; cases that put uiclassname themselves
		// leave c null, so their value stays.
		if (c != null)
			i.putExtra("uiclassname", c.getCanonicalName());
		// Only ids that flagged withCmd tell the hosted screen which command opened it.
		if (withCmd)
			i.putExtra("cmd", item);
		context.startActivity(i);
	}

	/**
	 * Starts a hidden instance of this screen ("setvisible" false) carrying the command and
	 * optional arguments; onArgumentsLoaded reads them back and calls selectItem. newtask adds
	 * FLAG_ACTIVITY_NEW_TASK for callers that are not activities.
	 */
	public static void startCommandActivity(Context context, int item, String arg1, String arg2, boolean newtask)
	{
		Intent i = new Intent(context,UIUniversalActivity.class);	
		if (newtask)
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("cmd", item);
		if (arg1 != null)
			i.putExtra("arg1", arg1);
		if (arg2 != null)
			i.putExtra("arg2", arg2);
		i.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
		i.putExtra("setvisible", false);
		context.startActivity(i);
	}

	/**
	 * Maps the system-settings ids 166–174 and 245 to settings intent actions. Returns false for
	 * any other id, or when startActivity throws, for example because no activity handles the
	 * action; returns true otherwise.
	 */
	public static final boolean startSystemSettingsAction(Context c, int system)
	{
		Intent intent = null;
		String action = null;
		switch (system)
		{
			case 245:
				action = Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS;
				break;
			case 166:
				action = "android.settings.HOME_SETTINGS";
				break;
			case 167:
				action = "android.provider.Telephony.ACTION_CHANGE_DEFAULT";
				break;
			case 168:
				action = Settings.ACTION_ACCESSIBILITY_SETTINGS;
				break;
			case 169:
				action = Settings.ACTION_SECURITY_SETTINGS;
				break;
			case 170:
				action = Settings.ACTION_DATA_ROAMING_SETTINGS;
				break;
			case 171:
				action = Settings.ACTION_DATE_SETTINGS;
				break;
			case 172:
				action = Settings.ACTION_SETTINGS;
				break;
			case 173:
				action = Settings.ACTION_WIRELESS_SETTINGS;
				break;
			case 174:
				action = "com.android.settings.TTS_SETTINGS";
				break;
		}
		if (action == null)
			return false;
		try {
			intent = new Intent(action);
			c.startActivity(intent);
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The profile list returns the chosen item's id, which is used directly as 132 (vibrate), 133
	 * (silent) or 134 (normal). Silent mode is set only when ensurePermissions succeeds for
	 * notification policy access; other ids change nothing.
	 */
	public void setRingerProfile(int item)
	{
		AppContext app = AppContext.instance;
		if (app.debug)
			AppUtils.logDebug(logTag, "setting profile:"+item);
		switch (item)
		{
			case 132:
				app.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;
			case 133:
				pendingPermissions = new String[] { "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS" };
				if (!ensurePermissions())
					break;
				app.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
			case 134:
				app.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
		}
	}

	/**
	 * A result other than -1 (Activity.RESULT_OK) cancels the step, and a hidden command screen
	 * then closes. Most request codes finish their work here and return; only 41 and the paid
	 * choice from 92 break out of the switch to send a license request with the chosen type.
	 */
	@Override
	public void onActivityResultHost(int request, int result, Intent data)
	{
		super.onActivityResultHost(request, result, data);
		if (result != -1)
		{
			if (externalCmd != -1)
				finishActivity();
			return;
		}
		int pos;
		switch (request)
		{
			case 23:
				setRingerProfile(data.getExtras().getInt("position"));
				if (externalCmd != -1)
					finishActivity();
				return;
			case 33:
				// Builds a license challenge for the chosen type and writes it to the request
				// file; the notice reports failure when the challenge is empty or the write fails.
				pos = data.getExtras().getInt("position",0);
				String challenge = AppContext.instance.license.buildChallenge(pos, -1);
				showNoticeCode(4, "", translate(!challenge.equals("") && writeLicenseRequestFile(challenge) ? "msg_lic_file_creation_successfull" : "msg_lic_file_creation_failed"), -1);
				return;
			case 39:
				// Request 39 returns the entered security code; once it is accepted, the pending
				// native app launch or settings action is repeated without asking again. On the
				// ordinary menu, currentItem stands for the item chosen.
				if (!checkSecurityCode(data.getExtras().getString("text",""), 39))
				{
					if (externalCmd != -1)
						finishActivity();
					return;
				}
				if (externalCmd == 153)
					launchNativeApplication(false);
				else
					launchSystemSettingsOrNative(false, externalCmd == -1 ? currentItem : externalCmd);
				return;
			case 41:
				pos = data.getExtras().getInt("position",0);
				break;
			case 92:
				pos = data.getExtras().getInt("position",0);
				// Recording the time here feeds the three-minute limit in showLicenseTypeChoice.
				// Position 0 sends a demo request at once, position 1 becomes license type 64 for
				// the request after the switch, and any other position does nothing.
				LicenseManager.lastCheckTime = System.currentTimeMillis();
				if (pos == 0)
				{
					sendLicenseRequest(0);
					return;
				}
				if (pos == 1)
				{
					pos = 64;
					break;
				}
				return;
			case 105:
				String lic = data.getExtras().getString("text","");
				// A short silence is queued before activation, and empty input skips activation
				// entirely.
				AppContext.instance.tones.queueSilence(1500.0, 300);
				if (lic.length() == 0)
					return;
				SmsLicenseScreen.activateLicense(getContextHost(), lic.getBytes(), false);
				return;
			case 107:
				pos = data.getExtras().getInt("position",0);
				// Positions 1 to 499 are run as menu ids; any other nonzero value is wrapped as a
				// special code, so 1234 becomes "*##*1234#".
				if (pos > 0 && pos < 500)
					selectItem(pos);
				else if (pos != 0)
					handleSpecialCode("*##*"+pos+"#");
				if (externalCmd >= 0)
					finishActivity();
				return;
			case 109:
				sendLicenseType(data.getExtras().getInt("position",0));
				return;
			case 203:
				AppContext app = AppContext.instance;
				if (app.speech != null)
				{
					pos = data.getExtras().getInt("position",0);
					// Position 0 restarts the engine, 2 switches to the backend, and any other
					// position pauses speech.
					if (pos == 0)
						 app.speech.reinitEngine();
					else if (pos == 2)
						app.speech.setBackendState(true,true);
					else
						app.speech.setPaused(true);
				}
				if (externalCmd != -1)
					finishActivity();
				return;
			case 207:
				String licensestring = data.getExtras().getString("text","");
				SettingsStore store = AppContext.instance.settings;
				store.beginEdit();
				store.setString("S_10105", licensestring);
				store.commit();
				if (externalCmd != -1)
					finishActivity();
				return;
			case 216:
				pos = data.getExtras().getInt("position",0);
				// Only position 500 of the confirmation dialog starts the request; any other
				// choice just closes a hidden command screen. Notification policy access and
				// write-settings cannot be requested as runtime permissions, so they are marked
				// for their settings pages, but only when not already granted.
				if (pos == 500)
				{
					ArrayList<String> ap = new ArrayList<String>();
					// One-element arrays let the loop set these flags while the lambda below still
					// captures effectively final references.
					boolean[] a = new boolean[] { false };
					boolean[] b = new boolean[] { false };

					for (int i=0; i<cmdArgs.length; i++)
					{
						if (cmdArgs[i] != null)
						{
							if ("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS".equals(cmdArgs[i]))
							{
								NotificationManager nm = (NotificationManager)AppContext.instance.context.getSystemService(Context.NOTIFICATION_SERVICE);
								if (!nm.isNotificationPolicyAccessGranted())
									a[0] = true;
								continue;
							}
							else if ("android.permission.WRITE_SETTINGS".equals(cmdArgs[i]) && !Settings.System.canWrite(AppContext.instance.context))
							{
								b[0] = true;
								continue;
							}
							ap.add(cmdArgs[i]);
						}
					}

					// ak nejake permissions neviem ziadat priamo, tak pocakam
					new Thread(() -> {
						requestPermissionsAndSettings(ap, a, b);
					}).start();
				}
				else if (externalCmd != -1)
					finishActivity();
				return;
			case 268:
				SettingsStore s = AppContext.instance.settings;
				s.beginEdit();
				// Removes the settings key typed into the "Id:" input from selectItem case 268.
				s.removeKey(data.getExtras().getString("text"));
				s.commit();
				showNotice(4,"", "OK");
				return;
			default:
				return;
		}
		sendLicenseRequest(pos);
	}

	/**
	 * Fills defaults before the base list loads. The title and the main menu array are used when
	 * missing, and icon mode defaults to true. When only the main menu array is requested and
	 * system macros exist, a copy with one extra entry is used, where the system item's id 224 is
	 * rewritten to 229 so it opens the system macro list.
	 */
	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if (activity == null)
			return false;
		if (intent.getExtras() == null || intent.getExtras().getString("title",null) == null)
			intent.putExtra("title", translate("title_menu"));
		boolean swapped = false;
		if (intent.getExtras().getIntArray("strings") == null && intent.getExtras().getStringArray("stringarray") == null)
		{
			intent.putExtra("strings", new int[] { R.array.mainmenustr });
			if (AppContext.instance.settings.getBoolean("reorderphoneandcontacts",false))
				swapped = true;
		}
		int[] strings = intent.getExtras().getIntArray("strings");
		if (strings != null && strings.length == 1 && strings[0] == R.array.mainmenustr && MacroListActivity.getSystemMacroCount() > 0)
		{
			String[] mainmenu = getResources2().getStringArray(R.array.mainmenustr);
			String[] per = Arrays.copyOf(mainmenu, mainmenu.length+1);
			per[per.length-1] = getString2(R.string.item_mainMenu_system).replace("224`", "229`");
			intent.putExtra("stringarray", per);
			intent.removeExtra("strings");
		}
		if (!intent.hasExtra("iconsmode"))
			intent.putExtra("iconsmode", true);
		if (!super.canHandleIntent(intent))
			return false;
		// With the reorder setting on and the dialer entry (106) first, the first two items trade
		// places and the first row is refreshed.
		if (swapped)
		{
			if (items[0].startsWith("106`"))
			{
				String i = items[0];
				items[0] = items[1];
				items[1] = i;
				updateItem(0, false);
			}
		}
		return true;
	}

	/**
	 * Handles ids that need this instance, such as profile, license, speech and permission
	 * choices, which open screens for a result. All other ids go to the static startMenuCommand
	 * with the native app fields as arguments. Cases that wait for a result return early, and the
	 * result handler closes a hidden command screen; cases that break close it right away.
	 */
	@Override
	public void selectItem(int item)
	{
		switch (item)
		{
			case 113:
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("title", translate("title_profiles"));
				intent.putExtra("position", 0);
				intent.putExtra("strings", new int[] { R.array.profilesstr });
				intent.putExtra("iconsmode", true);
				// The profile list's result arrives as request 23 and is passed to
				// setRingerProfile.
				intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
				startActivityForResultHost(intent, 23);					
				return;
			case 153:
				launchNativeApplication(true);
				return;
			case 182:
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("kbdindex", 0);
				intent.putExtra("title", "Enter activation string:");
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intent, 105);
				return;
			case 203:
				AppContext c = AppContext.instance;
				if (c.speech != null)
				{
					if (c.speech.isPaused() || !c.settings.getBoolean("S_10101", false))
					{
						 c.speech.setPaused(false);
						 c.speech.reinitEngine();
					}
					else
					{
						 intent = new Intent(getContextHost(), UIUniversalActivity.class);
						intent.putExtra("title", translate("title_deactivatespeech"));
						intent.putExtra("position", 0);
						intent.putExtra("strings", new int[] { R.array.restartsynthstr });
						// When speech already uses the backend, option 2 (switch to backend) is
						// disabled.
						if (c.speech.isUsingBackend())
							intent.putExtra("disableditems", new int[] { 2 } );
						intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
						startActivityForResultHost(intent, 203);
						return;
					}
				}
				break;
			case 216:
				showDialog(2, translate("title_missingPermissions"), translate("msg_askPermissions"), 216, translate("title_missingPermissions"), R.array.okcancelstr, null, false);
				return;
			case 225:
				showIntList("run command:", R.array.hiddenmenustr, 107);
				return;
			case 268:
				showTextInput("Id:", "", 1, 268);
				return;
			case 145:
				showLicenseTypeChoice(41,true);
				return;
			case 146:
				showLicenseTypeChoice(33,false);
				return;
			case 206:
				showLicenseTypeChoice(109,true);
				return;
			case 207:
				 intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("kbdindex", 4);
				intent.putExtra("text", AppContext.instance.settings.getString("S_10105", ""));
				intent.putExtra("title", translate("title_enterlicensestring"));
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intent, 207);
				return;
			case 166:
			case 167:
			case 168:
			case 169:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 245:
				// Settings pages need the security code first; the 39 here is the request code
				// whose result handler starts the action once the code is accepted.
				if (!checkSecurityCode("", 39))
					return;
				launchSystemSettingsOrNative(false, item);
				break;
			case 285:
				// exportBackup returns a key on success, which the notice shows; null means the
				// export failed.
				String key = AppContext.instance.settings.exportBackup();
				if (key == null)
					showNotice(1, "", translate("msg_unknownerror"));
				else
					showNotice(4, "", String.format(translate("msg_exportok"), key));
				return;
			case 286:
			case 287:
			case 288:
			case 289:
			case 290:
				showNotice(4,"",translate("msg_1april"));
				break;
			default:
				startMenuCommand(getContextHost(), item, nativePackage, nativeClass, cmdArgs);
				break;
		}
		if (externalCmd != -1)
			finishActivity();
	}

	@Override
	public void onRequestPermissionsResult(int resultCode, String[] permissions, int[] ret)
	{
		super.onRequestPermissionsResult(resultCode, permissions, ret);
		if (externalCmd != -1)
			finishActivity();
	}

	/**
	 * Runs after the arguments arrive. It filters the loaded items by the device profile, reads
	 * the command id and its arguments, and dispatches it. Command 216 without "args" closes the
	 * screen at once, because the permission step would have nothing to request.
	 */
	@Override
	public void onArgumentsLoaded(Bundle arguments)
	{
		AppContext app = AppContext.instance;
		items = app.deviceProfile.filterEnabledItems(items);
		externalCmd = arguments.getInt("cmd", -1);
		if (app.debug)
			AppUtils.logDebug(logTag, "externalcmd="+externalCmd);
		switch (externalCmd)
		{
			case 153:
				nativePackage = arguments.getString("arg1", null);
				nativeClass = arguments.getString("arg2", null);
				break;
			case 230:
				arguments.getLong("arg1", 0);
				break;
			case 106:
				arguments.getString("arg1", "");
				break;
			case 216:
				 cmdArgs = arguments.getStringArray("args");
				if (cmdArgs == null)
				{
					finishActivity();
					return;
				}
				break;
		}
		if (externalCmd != -1)
			selectItem(externalCmd);
	}

	@Override
	public void onSwipeLeft()
	{
		// In the shown state 3, swiping left while item 102 is selected opens the hidden command
		// list in the background instead of the normal swipe action.
		if (state == 3 && currentItem == 102)
			runInBackground(() -> openHiddenMenu());
		else
			super.onSwipeLeft();
	}

	/**
	 * An empty challenge aborts with a failure notice. Otherwise the challenge gets the "CrvLcRq"
	 * prefix and opens the SMS screen with that message and a fixed recipient; license type 0
	 * shows the demo notice and any other type the paid one.
	 */
	public void sendLicenseRequest(int licensetype)
	{
		String data = AppContext.instance.license.buildChallenge(licensetype, -1);
		if (data.equals(""))
		{
			showNoticeCode(4, "", translate("msg_lic_file_creation_failed"),-1);
			return;
		}
		showNoticeCode(4, "", translate(licensetype == 0 ? "msg_demolic_file_creation_successfull" : "msg_paidlic_file_creation_successfull"),-1);
		data = "CrvLcRq"+data;
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("message", data);
		intent.putExtra("numbers", new String[] { "+421000000000" });
		intent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
		startActivityHost(intent);
	}

	/**
	 * Demo requests under code 41 are limited to one per 180000 ms (three minutes) since the last
	 * check. For example, a check 60 s ago leaves 120000 ms, so only the already-sent notice
	 * appears. After that, a dialog with request 92 asks for the type. Other calls open a plain
	 * type list that returns under the given request code.
	 */
	public void showLicenseTypeChoice(int requestcode, boolean demo)
	{
		if (demo && requestcode == 41)
		{
			long ms = 180000 - (System.currentTimeMillis() - LicenseManager.lastCheckTime);
			if (ms > 0)
				showNotice(4, "", translate("msg_requestallreadysend"));
			else
			{
				String text = translate("msg_smspricewarning");
				showDialog(2, "", text, 92, translate("title_licensetype"), R.array.settingslicensechoosedemoorpaydstr, new int[0], true);
			}
			return;
		}
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", translate("title_licensetype"));
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[] { R.array.settingslicensechoosedemoorpaydstr });
		intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
		startActivityForResultHost(intent, requestcode);
	}

	/**
	 * PrintWriter creates or truncates the request file in the data directory, so each call
	 * replaces the earlier challenge; any I/O error returns false.
	 */
	public boolean writeLicenseRequestFile(String data)
	{
		try {
				PrintWriter o = new PrintWriter(AppContext.instance.dataDir + "/corvus.req");
				o.println(data);
				o.close();
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void onSwipeRightCtrl()
	{
		super.onSwipeRightCtrl();
	}

	/**
	 * Hands the chosen type to SmsLicenseScreen, which performs the send itself.
	 */
	public void sendLicenseType(int licensetype)
	{
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("licensetype", licensetype);
		intent.putExtra("uiclassname", SmsLicenseScreen.class.getCanonicalName());
		startActivityHost(intent);
	}

	/**
	 * With availabilityCheck, an app that is not installed makes getApplicationInfo throw; a
	 * notice is then shown and a hidden screen closes. The security code is also required before
	 * launching. The request-39 result path calls this with false, so both checks are skipped. The
	 * launch uses an explicit ACTION_MAIN intent in a new task.
	 */
	public void launchNativeApplication(boolean availabilityCheck)
	{
		if (availabilityCheck)
		{
			PackageManager pm = getPackageManager2();
			try {
				if (pm.getApplicationInfo(nativePackage, 0) == null)
					throw new Exception();
			}
			catch (Exception e)
			{
				showNoticeCode(1, "", translate("msg_nativeapplicationnotfound"),-1);
				if (externalCmd != -1)
					finishActivity();
				return;
			}
			if (!checkSecurityCode("", 39))
				return;
		}
		Intent intent = new Intent();
		intent.setClassName(nativePackage, nativeClass);
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			startActivityHost(intent);
		}
		catch (Exception e) {
			showNoticeCode(1, "", translate("msg_nativeapplicationnotfound"),-1);
		}
		if (externalCmd != -1)
			finishActivity();
	}

	/**
	 * With asyncNormally set, the security code must pass first; both callers pass false because
	 * they have already checked it.
	 */
	public void launchSystemSettingsOrNative(boolean asyncNormally, int which)
	{
		if (asyncNormally && !checkSecurityCode("", 39))
			return;
		startSystemSettingsAction(getContextHost(), which);
	}
}
