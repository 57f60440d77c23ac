/*
 * Presents a list of device setup steps, each identified by a numeric step code, and leads the
 * user toward fixing the steps that are not yet in place. isSetupOk checks one step code against
 * system services. canHandleIntent reads the "cmd" and "commandargs" extras, then either prunes
 * satisfied steps from the list or jumps straight to one step through selectItem. selectItem shows
 * a dialog through showStepDialog, passing the step code as the request code. onActivityResultHost
 * receives the dialog result under that same code and opens settings or runs another action, so
 * all four methods must share one step numbering.
 */
package app.settingscheck;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.profile.ProfileManager;
import app.settings.SettingsStore;

import app.core2.AppContext;

import sk.rentario.corvus.NotificationsListener;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.ime.CorvusIME;

@SuppressWarnings({"unused", "UnnecessaryReturnStatement", "UnnecessaryUnicodeEscape"})
public class SettingsCheckScreen extends ListDialogActivity {
	// Step code taken from the "cmd" extra, or -1 when the screen is opened as a full list; it
	// decides whether the list is pruned and whether the activity finishes after a dialog result.
	public int command;
	// Arguments from the "commandargs" extra; step 11 shows index 0 in its dialog text and parses
	// index 1 as an integer for requestPermission.
	public String[] commandArgs;

	public SettingsCheckScreen() {
		commandArgs = null;
	}

	// Builds the permission list used by step 8. Entries gated by the license check or by SDK
	// level become null when the condition fails, so the array always has 24 slots and may hold
	// nulls, which are passed on as they are. validateLicense is called separately for each gated
	// entry.
	public static final String[] getRequiredPermissions() {
		return new String[]{
				(AppContext.instance.license.validateLicense()?Manifest.permission.READ_CALENDAR:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.WRITE_CALENDAR:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.READ_CALL_LOG:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.WRITE_CALL_LOG:null),
				Manifest.permission.CAMERA,
				(AppContext.instance.license.validateLicense()?Manifest.permission.READ_CONTACTS:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.WRITE_CONTACTS:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.ACCESS_FINE_LOCATION:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.ACCESS_COARSE_LOCATION:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.RECORD_AUDIO:null),
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE,
				(Build.VERSION.SDK_INT>=26?Manifest.permission.ANSWER_PHONE_CALLS:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.BODY_SENSORS:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.SEND_SMS:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.RECEIVE_SMS:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.READ_SMS:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.RECEIVE_MMS:null),
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				(AppContext.instance.license.validateLicense()?Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS:null),
				(AppContext.instance.license.validateLicense()?Manifest.permission.WRITE_SETTINGS:null),
				(AppContext.instance.license.validateLicense()?(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S?Manifest.permission.BLUETOOTH_CONNECT:null):null),
				(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU?Manifest.permission.POST_NOTIFICATIONS:null)
		};
	}

	// Returns true when the step with the given code is satisfied, or when it does not apply for
	// this SDK level, device feature or license state. Returns false when no context is set, and
	// codes with no case fall through to false.
	public static boolean isSetupOk(int checkItemIndex) {
		if (AppContext.instance.context==null) return false;

		switch (checkItemIndex) {
			case 0: {
				// is screenreader active
				AccessibilityManager accessibilityManager = (AccessibilityManager) AppContext.instance.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
				// When accessibility is disabled as a whole, no service can be running, so the
				// list query is skipped.
				if ((accessibilityManager!=null)&&(accessibilityManager.isEnabled())) {
					// find installed application
					List<AccessibilityServiceInfo> list = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
					for (AccessibilityServiceInfo service: list) {
						// Only spoken-feedback services are listed; a match needs a non-null
						// description that starts with a fixed prefix after upper-casing.
						if ((service.getDescription()!=null)&&(service.getDescription().toUpperCase().startsWith("CORVUS")))
							return true;
					}
				}
				return false;
			}
			case 1: {
				// Resolves which activity would handle a HOME intent now; the step passes only if
				// that activity belongs to this package.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				ResolveInfo resInfo = AppContext.instance.context.getPackageManager().resolveActivity(intent, 0);
				ActivityInfo activityInfo = resInfo.activityInfo;
				return (activityInfo!=null)&&(AppContext.instance.context.getPackageName().equals(activityInfo.packageName));
			}
			case 2: {
				// The default SMS app only matters from KitKat on and on devices with telephony;
				// otherwise the step counts as met.
				if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) 
					return true; // before kitkat. allways ok
				if (!AppContext.instance.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
					return true; // default sms app does not matter
				
				return AppContext.instance.context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(AppContext.instance.context));
			}
			case 3: {
				// Steps 3 and 4 only apply when this app's input method component is enabled in
				// the package manager; when it is not, both pass.
				if (AppContext.instance.context.getPackageManager().getComponentEnabledSetting(new ComponentName(AppContext.instance.context, CorvusIME.class))!=PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
					return true; // ime not enabled. OK
				// DEFAULT_INPUT_METHOD holds a flattened component name, which unflattenFromString
				// turns into a ComponentName so equals can compare it with this app's input
				// method.
				ComponentName defaultImeCN=ComponentName.unflattenFromString(Settings.Secure.getString(AppContext.instance.context.getContentResolver(),Settings.Secure.DEFAULT_INPUT_METHOD));
				return (new ComponentName(AppContext.instance.context, CorvusIME.class)).equals(defaultImeCN);
			}
			case 4: {
				if (AppContext.instance.context.getPackageManager().getComponentEnabledSetting(new ComponentName(AppContext.instance.context, CorvusIME.class))!=PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
					return true; // ime not enabled. OK

				// check if enabled
				InputMethodManager imm = (InputMethodManager) AppContext.instance.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Step 4 asks only whether the user has switched the keyboard on, matched by
				// package name, while step 3 asks whether it is the current default.
				for (InputMethodInfo inputMethodInfo: imm.getEnabledInputMethodList()) {
					if (AppContext.instance.context.getPackageName().equals(inputMethodInfo.getPackageName()))
						return true;
				}
				return false;
			}
			case 5: {
				// is notif listener active
				if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP_MR1||!AppContext.instance.license.validateLicense())
					return true;
				// Reads a static flag held by NotificationsListener, so the result reflects
				// whether that listener is currently connected.
				return NotificationsListener.connected;			
			}
			case 6: {
				// is gps enabled
				if (!AppContext.instance.license.validateLicense())
					return true;
				LocationManager lm = (LocationManager) AppContext.instance.context.getSystemService(Context.LOCATION_SERVICE);
				// Only the GPS provider counts; network location alone leaves the step unmet.
				return ((lm!=null)&&(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)));
			}
			case 7: {
				// is sim card ready
				TelephonyManager mTelephony = (TelephonyManager) AppContext.instance.context.getSystemService(Context.TELEPHONY_SERVICE);
				// Only SIM_STATE_READY passes; an absent or locked SIM fails the step.
				return ((mTelephony!=null)&&(mTelephony.getSimState()==TelephonyManager.SIM_STATE_READY));
			}
			case 8: {
				// Delegates to KioskActivity.checkPermissions with the same array that step 8
				// requests, null entries included.
				return KioskActivity.checkPermissions(getRequiredPermissions());
			}
			case 9: {
				if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) 
					return true; // before marshmallow. allways ok
				// getDefaultDialerPackage exists from Marshmallow on, hence the SDK guard above.
				String defaultDialerPackage = ((TelecomManager)AppContext.instance.context.getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage();
				return AppContext.instance.context.getPackageName().equals(defaultDialerPackage);
			}
			case 10: {
				// is registration verified
				return ProfileManager.getInstance().isVerified();
			}
			case 12: {
				// background way - if OK then background allowed
				PowerManager powerManager = (PowerManager) AppContext.instance.context.getSystemService(Context.POWER_SERVICE);

				// True when this package is exempt from battery optimizations.
				return powerManager.isIgnoringBatteryOptimizations(AppContext.instance.context.getPackageName());
			}
			case 13: {
				if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
					return true; // before oreo. allways ok
				return AppContext.instance.context.getPackageManager().canRequestPackageInstalls();
			}
		}
		return false;
	}
	
	// Waits 500 ms and then shows the keyboard picker; it runs on its own thread from
	// onActivityResultHost, and any exception is swallowed, so the picker simply does not appear.
	private void showImePickerDelayed() {
		try {
			Thread.sleep(500);
			InputMethodManager imeManager = (InputMethodManager) getContextHost().getSystemService(Context.INPUT_METHOD_SERVICE);
			imeManager.showInputMethodPicker();
		} catch (Exception e) {
			
		}
	}

	// Opens the system screen for one step. Step 3 shows the keyboard picker at once and returns;
	// steps 7, 8, 10, 11 and unknown codes leave the intent null and do nothing.
	public static void openSettingsForStep(final int stepNumber) {
		Intent intent = null;
		switch (stepNumber) {
			case 0:
				intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				break;
			case 1:
				intent = new Intent(Settings.ACTION_HOME_SETTINGS);
				break;
			case 2:
				intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				// The "package" extra names this app as the one asking to become the default SMS
				// app.
				intent.putExtra("package", AppContext.instance.context.getPackageName());
				break;
			case 3: {
				// show ime picker
				InputMethodManager imeManager = (InputMethodManager)AppContext.instance.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imeManager.showInputMethodPicker();
				return;
			}
			case 4:
				intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
				break;
			case 5:
				intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
				break;
			case 6:
				intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				break;
			// case 7: no settings for sim card
			// case 8: permissions are requested separately
			case 9:
				intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER); 
				intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, AppContext.instance.context.getPackageName());
				break;
			// case 10: no action for registration missing
			// case 11: no action for my corvus permissions
			case 12:
				intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				// The "package:" URI limits the settings screen to this app, e.g. "package:"
				// followed by the application's package name.
				intent.setData(Uri.parse("package:" + AppContext.instance.context.getPackageName()));
				break;
			case 13:
				intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
				intent.setData(Uri.parse("package:" + AppContext.instance.context.getPackageName()));
				break;
		}
		if (intent==null) 
			return;

		final Intent finalIntent = intent;
		// The activity is started from AppContext.instance.context rather than an activity, so it needs a new
		// task.
		finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The start is delayed by 200 ms on a new thread; if no activity can handle the intent,
		// the exception is caught and nothing happens.
		new Thread(() -> {
            try {
                Thread.sleep(200);
                AppContext.instance.context.startActivity(finalIntent);
            } catch (Exception ignored) {
            }
        }).start();
	}

	public static void startSettingsCheck(Context context, int checkSettingNo) {
		startSettingsCheckWithArgs(context, checkSettingNo, null);
	}
	// Launches UIUniversalActivity with "uiclassname" set to this class; "cmd" carries the step
	// code that canHandleIntent reads back.
	public static void startSettingsCheckWithArgs(Context context, int checkSettingNo, String[] commandArgs) {
		Intent intent = new Intent(context, UIUniversalActivity.class);
		intent.putExtra("uiclassname", SettingsCheckScreen.class.getCanonicalName());
		intent.putExtra("cmd", checkSettingNo);
		if (commandArgs!=null) 
			intent.putExtra("commandargs", commandArgs);
		context.startActivity(intent);
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// A result other than RESULT_OK, such as a cancelled dialog, ends handling here; the
		// activity finishes only when command is above 0, so with command 0 or -1 the screen stays
		// open.
		if (resultCode!=Activity.RESULT_OK) {
			if (command>0)
				finishActivity();
			return;
		}
		switch (requestCode) {
			case 0: {
				// store the screen reader choice and open settings
				int itemSel = data.getExtras().getInt("position");
				// "position" is the chosen list entry; position 501 skips both storing the choice
				// and opening settings.
				if (itemSel==501) break;
				SettingsStore settingsNode=AppContext.instance.settings; 
				settingsNode.beginEdit();
				// Stores true only when position 1 was chosen.
				settingsNode.setBoolean("S_10035", itemSel==1);
				settingsNode.commit(); // store settings

				// requestCode is 0 in this case, so accessibility settings are opened.
				openSettingsForStep(requestCode);
				break;
			}
			case 1:
			case 2:
			case 4:	
			case 5:
			case 6:
			case 9:
			case 12: {
				// if confirmed open settings
				int itemSel = data.getExtras().getInt("position");
				// Only position 500 opens settings; the request code equals the step code, so
				// openSettingsForStep receives the same number.
				if (itemSel==500)
					openSettingsForStep(requestCode);
				break;
			}
			case 3: {
				// Above SDK 30 the picker is delayed on a background thread through
				// showImePickerDelayed; below that it is shown at once.
				if (Build.VERSION.SDK_INT>30) {
					new Thread(this::showImePickerDelayed).start();
				} else {
					InputMethodManager imeManager = (InputMethodManager)getContextHost().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imeManager.showInputMethodPicker();
				}
				break;
			}
			case 8: {
				// The permission request for step 8 needs no further handling here.
				break;
			}
			case 10: {
				// if confirmed open profile setup
				int itemSel = data.getExtras().getInt("position");
				if (itemSel==500)
					MainMenuActivity.startMenuCommand(getContextHost(), 267, null, null, null);
				break;
			}
			case 11: {
				// request for permission
				ProfileManager profManager = ProfileManager.getInstance();
				// Runs on any OK result without checking position; Integer.valueOf throws
				// NumberFormatException if commandArgs[1] is not numeric. showStepDialog only
				// shows this dialog when at least two arguments exist.
				profManager.requestPermission(commandArgs[0], Integer.valueOf(commandArgs[1]), "pr");
				break;
			}
			case 13:
				// allow install unknown
				int itemSel = data.getExtras().getInt("position");
				if (itemSel==500)
					openSettingsForStep(requestCode);
				break;
		}
		// When a single step was requested, the screen closes after handling; in list mode
		// (command -1) it stays open.
		if (command>=0)
			finishActivity();
	}
	
	@Override
	public boolean canHandleIntent(Intent intent) {
		// The string-array and title extras are put on the intent before super.canHandleIntent is
		// called with it.
		if (activity==null)	return false;
		intent.putExtra("strings", new int[] { R.array.settingscheckliststr });
		intent.putExtra("title", translate("title_androidsettingscheck"));
		if (!super.canHandleIntent(intent))
			return false;

		// A missing "cmd" extra gives -1, which selects list mode.
		command = intent.getExtras().getInt("cmd", -1);
		commandArgs = intent.getExtras().getStringArray("commandargs");

		// warn when the screen reader is not active
		if ((command<0)&&(!isSetupOk(0)))
			showNoticeCode(2, "", translate("msg_disabledscreenreader"), -1);

		// In list mode, satisfied steps are pruned; if none remain, a notice is shown and false
		// keeps the screen from opening.
		if ((command<0)&&(pruneCompletedSteps())) { // validate settings
			showNoticeCode(4, "", translate("msg_allandroidsettingsok"), -1);
			return false;
		}

		if (command>=0) {
			// Direct mode goes straight to the requested step, without pruning.
			selectItem(command);
		}

		return true;		
	}

	@Override
	public void updateItem(int stepNumber, boolean isViewOnly) {
		// Nothing is done when moveAndShow returns false; otherwise the step text gets an on or
		// off status taken from isSetupOk(currentItem).
		if (!moveAndShow(stepNumber, isViewOnly)) return;
		String desc = translate(isSetupOk(currentItem) ? "msg_on" : "msg_off");

		String params = "";
		String colorRgb = KioskActivity.colors.subtitleColor;
		// The subtitle color becomes a font Color attribute only when it is not empty; for example
		// "#FF0000" gives <font Color='#FF0000'>.
		if (!colorRgb.equals("")) {
			params = "Color='" + colorRgb + "'";
		}
		bodyView.setText(Html.fromHtml(displayText+"<br/><font "+params+">" + desc + "</font>"));

		// Speaks only when not in view-only mode, prefixing a not-available message when codes are
		// in use and the item is disabled, then the text, status and item count.
		if (!isViewOnly)
			AppContext.instance.speech.speak((hasCodes&&isDisabled(currentItem) ? translate("msg_not_available") : "")+currentText+desc+buildCountText());
	}

	@Override
	public void selectItem(int item) {
		// A step that already passes gets a notice instead of a dialog.
		if (isSetupOk(item)) {
			showNoticeCode(4, "", translate("msg_functionalreadyenabled"), -1);
		} else {
			// show dialog from that was started
			showStepDialog(item);
		}
	}

	/**
	 * remove setup ok from items
	 * @return true if nothing is left
	 */
	public boolean pruneCompletedSteps() {
		// Each item string starts with its step code before the first backquote, e.g. "5`..."
		// gives code 5. Without a valid license, steps 2 and 9 are dropped outright; the others
		// are kept only while isSetupOk fails. items is replaced, so later positions refer to the
		// pruned list.
		ArrayList<String> brolist = new ArrayList<>();
		for (int i=0; i<items.length; i++) {
			int presetCode = Integer.valueOf(items[i].split("`")[0]);
			if ((presetCode==2||presetCode==9)&&!AppContext.instance.license.validateLicense())
				continue;
			if (!isSetupOk(Integer.valueOf(items[i].split("`")[0])))
				brolist.add(items[i]);
		}
		items = brolist.toArray(new String[brolist.size()]);
		return items.length==0;
	}

	/**
	 * basic dialog that is part of this activity is shown.
	   if clicked YES then settings of an appropriate app
	   is opened
	 */
	public void showStepDialog(int stepNumber) {
		// The step number is passed on as the request code, so the result returns to the matching
		// case in onActivityResultHost. Step 0 uses startDialogActivity with the screen reader
		// choice list, while most other steps use an ok/cancel list.
		switch (stepNumber) {
			case 0:
				startDialogActivity(2
						, translate("title_screenreadersettings")
						, translate("msg_noscreenreader")
						, 1000, stepNumber
						, translate("title_screenreadersettings")
						, R.array.screenreaderenableservicesstr, null, false);
				break;
			case 1:
				showDialog(2
						, translate("title_homescreen")
						, translate("msg_nodefaulthomescreen")
						, stepNumber
						, translate("title_homescreen")
						, R.array.okcancelstr, null, false);
				break;
			case 2:
				showDialog(2
						, translate("title_activity_sms_main")
						, translate("msg_nodefaultsmsapp")
						, stepNumber
						, translate("title_activity_sms_main")
						, R.array.okcancelstr, null, false);
				break;
			case 3:
				// Step 3 is blocked until step 4 passes, because the keyboard must be switched on
				// before it can become the default.
				if (!isSetupOk(4)) {
					showNoticeCode(1, "", translate("msg_enableimefirst"), -1);
					return;
				}
				showDialog(2
						, translate("title_keyboardsettings")
						, translate("msg_nodefaultime")
						, stepNumber
						, translate("title_keyboardsettings")
						, R.array.okcancelstr, null, false);
				break;
			case 4:
				showDialog(2
						, translate("title_keyboardsettings")
						, translate("msg_imenotactive")
						, stepNumber
						, translate("title_keyboardsettings")
						, R.array.okcancelstr, null, false);
				break;
			case 5:
				showDialog(2
						, translate("title_notificationsaccess")
						, translate("msg_accesstonotifications")
						, stepNumber
						, translate("title_notificationsaccess")
						, R.array.okcancelstr, null, false);
				break;
			case 6:
				showDialog(2
						, translate("title_enablegps")
						, translate("msg_enablegps")
						, stepNumber
						, translate("title_enablegps")
						, R.array.okcancelstr, null, false);
				break;
			case 7:
				// Step 7 has no dialog, since no settings screen is linked to it.
				break;
			case 8: // show multiple android permission dialog
				// Step 8 skips the confirmation dialog and starts the permission request directly.
				MainMenuActivity.startPermissionRequest(getContextHost(), getRequiredPermissions());
				break;
			case 9:
				showDialog(2
						, translate("title_defaultdialer")
						, translate("msg_defaultdialer")
						, stepNumber
						, translate("title_defaultdialer")
						, R.array.okcancelstr, null, false);
				break;
			case 10:
				showDialog(2
						, translate("title_registrationform")
						, translate("msg_registrationrequired")
						, stepNumber
						, translate("title_registrationform")
						, R.array.okcancelstr, null, false);
				break;
			case 11:
				// Step 11 needs two arguments; otherwise the screen closes.
				if (commandArgs==null||commandArgs.length<2) {
					finishActivity();
					return;
				}
				showDialog(2
						, translate("title_askformycorvuspermissions")
						, String.format(translate("msg_askforfriendship"), commandArgs[0])
						, stepNumber
						, translate("title_askformycorvuspermissions")
						, R.array.okcancelstr, null, false);
				break;
			case 12:
				showDialog(2
						, translate("title_runinbackground")
						, translate("msg_runinbackground")
						, stepNumber
						, translate("title_runinbackground")
						, R.array.okcancelstr, null, false);
				break;
			case 13:
				showDialog(2
						, translate("title_allowupdatesinstallations")
						, translate("msg_allowupdatesinstalling")
						, stepNumber
						, translate("title_allowupdatesinstallations")
						, R.array.okcancelstr, null, false);
				break;
		}
	}
}
