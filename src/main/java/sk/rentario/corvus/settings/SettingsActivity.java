/*
 * Shows a list of settings, each identified by a numeric command code, with its current value read
 * from shared preferences or from live Wi-Fi, Bluetooth and mobile-data state. readExtras loads
 * the "code`label" value arrays that returnResult and updateView index into, so it must run before
 * either of them. Selecting an item in returnResult either toggles a boolean preference and
 * redraws through updateView, or starts a chooser or editor; onActivityResult then stores the
 * answer according to the request code. The inProgress flag is raised while a native application
 * is being picked, and while it is set updateView shows only a wait message. A receiver registered
 * while the window has focus redraws the item when radio state broadcasts arrive.
 */
package sk.rentario.corvus.settings;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sk.rentario.corvus.BasicActivity;
import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.bluetoothmanager.BluetoothManagerActivity;
import sk.rentario.corvus.common.AppContext;
import sk.rentario.corvus.common.Palette;
import sk.rentario.corvus.common.Utils;
import sk.rentario.corvus.calendar.CalendarMainActivity;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.filemanager.FileManagerActivity;
import sk.rentario.corvus.magnifier.MagnifierMainActivity;
import sk.rentario.corvus.nativeapps.NativeAppsManagerActivity;
import sk.rentario.corvus.notifications.NotificationCenter;
import sk.rentario.corvus.wifimanager.WifiManagerActivity;

/**
 * Activity for device settings.
 */
public class SettingsActivity extends sk.rentario.corvus.ListActivity
	{
	/**
	 * Each value array holds items of the form "code`label". Lookups split an item on the
	 * backquote, taking part 0 as the numeric code and part 1 as the text to display or speak.
	 */
	protected String[] sensitivityValues;
	protected String[] autoLockValues;
	protected String[] fontSchemeValues;
	protected String[] missedEventsValues;
	protected String[] languageValues;
	protected String[] autoBookmarkValues;
	/**
	 * Null until first needed. The touch menu cases build it once with
	 * buildMainMenuItems(true,true) and reuse the same array both for choosing and for displaying
	 * the chosen entry.
	 */
	protected String[] mainMenuItems;
	protected String[] recordingQualityValues;
	protected String[] keyboardModelValues;
	/**
	 * After readExtras this holds the beep-on-end resource array without its first entry, so
	 * stored values are reduced by one before they are used as indexes into it.
	 */
	protected String[] shortShiftIntervalValues;
	/**
	 * After readExtras the resource entries are preceded by an extra "0`undefined" entry, which
	 * matches the default code 0 used by the granularity items.
	 */
	protected String[] screenReaderGranularityValues;
	protected String[] locationInfoValues;
	/**
	 * Joined from one or two resource arrays in the same order as the strings extra passed for
	 * item 10097, so positions in the chooser and in this array agree.
	 */
	protected String[] uiTypeValues;
	protected String[] verbosityValues;
	protected String[] colorSchemeValues;
	protected String[] checkIntervalValues;
	protected String[] sayCallerValues;
	protected String[] calendarValues;
	/**
	 * Cached in readExtras and used there to load every value array.
	 */
	protected Resources resources;
	/**
	 * Cached sound titles. Null means not looked up yet; getCachedRingtoneTitle fills a title on
	 * demand and setRingtoneSetting resets one to null after a change, so the next redraw resolves
	 * it again.
	 */
	protected String ringtoneTitle;
	protected String notificationSoundTitle;
	protected String alarmToneTitle;
	/**
	 * Both are obtained in readExtras and used by the Wi-Fi, hot point and Bluetooth items without
	 * null checks.
	 */
	protected WifiManager wifiManager=null;
	protected BluetoothAdapter bluetoothAdapter=null;
	/**
	 * Set by onActivityResult when the native application chooser is opened from a touch menu
	 * item, and cleared when any result arrives. While it is true, updateView shows only the wait
	 * message.
	 */
	protected boolean inProgress=false;
	protected Handler handler=new Handler();

	/**
	 * Retrieves language codes which are not covered by the licensed language flags and will be disabled in the
	 * language setting. If the multi-language flag is not set, no codes are returned.
	 * 
	 * @return array with language codes which will be disabled
	 */
	protected int[] getDeviceCode()
		{
		// Without flag bit 0x20 from the license checker, an empty array is returned and no
		// language is disabled.
		if((AppContext.instance.licenseChecker.getFlags()&0x20)==0) return new int[0];
		List<Integer> result=new ArrayList<Integer>();
		int languages=0x0;
		// Value 9 from the license checker is parsed as a bit mask of the permitted language
		// codes. If parsing fails the mask stays 0.
		try
			{languages=Integer.valueOf(AppContext.instance.licenseChecker.getValue(9));}catch(Exception e){}
		for(int i=0;i<languageValues.length;i++)
			{
			try
				{
				// A language stays enabled only when all of its bits are in the mask. With mask
				// 0x3, code 0x2 gives 0x2&0x3 = 0x2 and stays enabled, while code 0x4 gives 0 and
				// is disabled. With mask 0, every nonzero code is disabled. Items whose code does
				// not parse are skipped.
				int l=Integer.valueOf(languageValues[i].split("`")[0]);
				if((l&languages)!=l) result.add(l);
				}
			 catch(Exception e){}
			}
		// The boxed list is copied into a primitive array because that is the form passed as the
		// "disableditems" extra in returnResult.
		int[] resArray=new int[result.size()];
		int i=0;
		for(int l:result)
			{
			resArray[i]=l;
			i++;
			}
		return resArray;
		}

	/**
	 * Checks whether WiFi hot point is enabled.
	 * 
	 * @return whether WiFi hot point is enabled.
	 */
	protected boolean isWifiApEnabled()
		{
		boolean result=false;
		try
			{
			// The method is looked up by name through reflection. Any Throwable, including a
			// missing method, leaves the result false, so the hot point then reads as off.
			Method wifiApIsOn=wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			wifiApIsOn.setAccessible(true);
			result=(Boolean)wifiApIsOn.invoke(wifiManager);
			} catch(Throwable e)
			{}
		return result;
		}

	/**
	 * Toggles WiFi hot point - enables if disabled and vice versa.
	 * 
	 * @return successfully switched
	 */
	protected boolean toggleWifiAp()
		{
		boolean result=true;
		try
			{
			WifiConfiguration config=null;
			// Wi-Fi is switched off before the hot point call is made.
			wifiManager.setWifiEnabled(false);
			Method method=wifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class,boolean.class);
			// The call gets a null configuration and the opposite of the state read through
			// isWifiApEnabled. If that read fails, it returns false and so the call asks to
			// enable. Any exception from the lookup or the call makes the method return false.
			method.invoke(wifiManager,config,!isWifiApEnabled());
			}
		 catch(Exception e)
			{e.printStackTrace();result=false;}
		return result;
		}

	/**
	 * Toggles mobile data on and off.
	 */
	protected void toggleMobileData()
		{
		// The secure setting "mobile_data" is read with a default of 1, so a missing value counts
		// as on, and the opposite state is requested.
		boolean enabled=android.provider.Settings.Secure.getInt(getContentResolver(),"mobile_data",1)==1;
		if(enabled) setMobileDataEnabled(false);
		else setMobileDataEnabled(true);
		// The background thread returns at once when inProgress is already false. Otherwise it
		// sleeps five one-second steps and then clears inProgress, which lets updateView show
		// values again.
		new Thread(new Runnable()
			{
			@Override
			public void run()
				{
				if(!inProgress) return;
				int wait=5;
				while(wait>0)
					{
					try
						{Thread.sleep(1000);} catch(Exception e)
						{}
					wait--;
					}
				inProgress=false;
				return;
				}
			}).start();
		}

	/**
	 * Returns short string containing label of chosen application. If application is undefined, empty string is returned.
	 * 
	 * @return chosen application label
	 */
	protected String getNativeAppLabel()
		{
		// The package name is the one onActivityResult stores under "S_" plus the selected item
		// code plus "0"; for item 10045 the key is "S_100450".
		String packageName=AppContext.instance.preferences.getString("S_"+selectedItem+"0",null);
		if(packageName==null) return "";
		PackageManager pm=getPackageManager();
		try
			{
			// The label gets a leading space because updateView appends it directly to the menu
			// entry name. Any lookup failure, such as a package that is no longer installed,
			// yields "".
			String appName=pm.getApplicationLabel(pm.getApplicationInfo(packageName,0)).toString();
			if(appName==null) appName="";
			else appName=" "+appName;
			return appName;
			} catch(Exception e)
			{return "";}
		}

	/**
	 * Opens main screen of Corvus.
	 */
	protected void openMainScreen()
		{
		// The restart flag is raised before the main screen is started. Language, UI type and
		// color scheme results call this so that the new setting is applied on the main screen.
		MainScreenActivity.restartRequested=true;
		Intent intent=new Intent(this,MainScreenActivity.class);
		startActivity(intent);
		}

	/**
	 * Finds index of value in given array of value codes. The code is parsed from the part of an array item before the
	 * backquote character (format code`label). If item not found or parsing fails, 0 is returned.
	 * 
	 * @param array given value array
	 * @param code value
	 * @return index of value in array
	 */
	protected int findValueIndex(String[] array,int code)
		{
		// Linear scan from the start. For {"5`Five","7`Seven"}, code 7 gives 1 and code 9 gives 0,
		// so an unmatched code falls back to the first entry and the result is a valid index for
		// any non-empty array.
		for(int i=0;i<array.length;i++)
			try
				{
				if(Integer.valueOf(array[i].split("`")[0]).intValue()==code) return i;
				} catch(Exception e)
				{}
		return 0;
		}

	/**
	 * Initializes value arrays and device managers.
	 */
	@Override
	protected void readExtras(Bundle extras)
		{
		// The item list is passed through the view styler before any other setup.
		items=AppContext.instance.viewStyler.adjustItems(items);
		resources=getResources();
		// The calendar entries are built from the calendars CalendarMainActivity reports and are
		// used by item 10125 for both choosing and display.
		calendarValues=CalendarMainActivity.getCalendarItems(CalendarMainActivity.getCalendars());
		sensitivityValues=resources.getStringArray(R.array.sensitivityvaluesstr);
		autoLockValues=resources.getStringArray(R.array.autolockstr);
		fontSchemeValues=resources.getStringArray(R.array.font_schemestr);
		missedEventsValues=resources.getStringArray(R.array.missedeventsnotifierstr);
		languageValues=resources.getStringArray(R.array.languagesstr);
		autoBookmarkValues=resources.getStringArray(R.array.autobookmarksvaluesstr);
		// Reset to null so the touch menu list is rebuilt on first use.
		mainMenuItems=null;
		recordingQualityValues=resources.getStringArray(R.array.recordingqualitystr);
		keyboardModelValues=resources.getStringArray(R.array.settingskeyboardmodelsstr);
		locationInfoValues=resources.getStringArray(R.array.shortlocalityinfostr);
		// When the device has physical buttons, both resource arrays are joined, matching the
		// two-array strings extra that item 10097 passes to the chooser.
		uiTypeValues=AppContext.instance.viewStyler.hasPhysicalButtons()?Utils.loadStringArrays(new int[]{R.array.uitypesstr,R.array.uitypesphysicalbuttonsstr}):resources.getStringArray(R.array.uitypesstr);
		verbosityValues=resources.getStringArray(R.array.verbosityprofilesstr);
		colorSchemeValues=resources.getStringArray(R.array.colorschemestr);
		sayCallerValues=resources.getStringArray(R.array.saycallerstr);
		checkIntervalValues=resources.getStringArray(R.array.notificationscheckintervalvaluesstr);
		shortShiftIntervalValues=resources.getStringArray(R.array.beeponendstr);
		// The first entry is dropped, so stored values count from 1 relative to the shortened
		// array: a stored 3 shows the entry at index 2.
		shortShiftIntervalValues=Arrays.copyOfRange(shortShiftIntervalValues,1,shortShiftIntervalValues.length);
		// A "0`undefined" entry is placed first, then every granularity item is copied after it.
		List<String> list=new ArrayList<String>();
		list.add("0`"+getStringResource("msg_undefined"));
		screenReaderGranularityValues=resources.getStringArray(R.array.screenreadermovementgranularities);
		for(String sd:screenReaderGranularityValues)
			list.add(sd);
		screenReaderGranularityValues=list.toArray(new String[list.size()]);
		resources.getStringArray(R.array.screenreadermovementgranularities);
		// Resetting the titles to null makes the first redraw of each sound item look its title up
		// again.
		alarmToneTitle=null;
		notificationSoundTitle=null;
		ringtoneTitle=null;
		wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		// The Wi-Fi and hot point items exclude each other: when Wi-Fi is on, the hot point item
		// 10040 is disabled, and when the hot point is on, the Wi-Fi item 10039 is disabled. When
		// both are off, the disabled list is left as it was.
		if(wifiManager.isWifiEnabled()) disabledItems=new int[]{10040};
		else if(isWifiApEnabled()) disabledItems=new int[]{10039};
		}

	/**
	 * Changes ring-tone settings.
	 * 
	 * @param uri uri of new ring-tone
	 * @param type ring-tone type according to Ringtone manager
	 */
	protected void setRingtoneSetting(String uri,int type)
		{
		ContentResolver res=getContentResolver();
		switch(type)
			{
			// Ringtone and notification sound are written both as the RingtoneManager default and
			// as the system setting string that resolveRingtoneTitle reads back.
			case RingtoneManager.TYPE_RINGTONE:
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),type,Uri.parse(uri));
				android.provider.Settings.System.putString(res,android.provider.Settings.System.RINGTONE,uri);
				ringtoneTitle=null;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),type,Uri.parse(uri));
				android.provider.Settings.System.putString(res,android.provider.Settings.System.NOTIFICATION_SOUND,uri);
				notificationSoundTitle=null;
				break;
			case RingtoneManager.TYPE_ALARM:
				// The alarm tone is kept only in the app preference "alarmtone", which the alarm
				// chooser and resolveRingtoneTitle read.
				AppContext.instance.preferences.edit().putString("alarmtone",uri).commit();
				alarmToneTitle=null;
				break;
			}
		// Because the cached title for the changed type was reset to null, this redraw resolves
		// and shows the new title.
		updateView(0);
		}

	/**
	 * Inserts array of item values into a list. Each value in array is added as a new item of list. If index is set to
	 * non-negative number, insertion will start at that index. Otherwise each item is appended at the end.
	 * 
	 * @param list list
	 * @param index index where inserting will begin
	 * @param values an array of string values
	 */
	protected void insertItems(List<String> list,int index,String[] values)
		{
		// With index 2 and values {"a","b"}, "a" goes to position 2 and "b" to 3, and the items
		// that were at 2 and beyond move two places right. A negative index appends the values in
		// order.
		for(int i=0;i<values.length;i++)
			{
			if(index<0) list.add(values[i]);
			else list.add(index+i,values[i]);
			}
		}

	/**
	 * Returns list of main menu items.
	 * 
	 * @param addUndefinedItem add "undefined" item to top of the list
	 * @param addNativeAppItem add "run native app" item
	 * @return array of main menu items
	 */
	protected String[] buildMainMenuItems(boolean addUndefinedItem,boolean addNativeAppItem)
		{
		// When requested, the list starts with "-1`undefined"; updateView treats the stored code
		// -1 as undefined.
		List<String> list=new ArrayList<String>(100);
		Resources resources=getResources();
		if(addUndefinedItem) list.add("-1`"+getStringResource("msg_undefined"));
		insertItems(list,-1,resources.getStringArray(R.array.mainmenustr));
		// list.size() is evaluated again on every pass, so the sub-items inserted right after
		// their parent are visited too, and any of them carrying one of these codes is expanded in
		// turn. For an item with code 114 at index 5, the settings items go in from index 6 and
		// the loop continues at 6. The code part of every item must parse as an integer.
		for(int i=0;i<list.size();i++)
			{
			int res=-1;
			switch(Integer.valueOf(list.get(i).split("`")[0]).intValue())
				{
				case 110:res=R.array.smsboxesstr;break;
				case 111:res=R.array.registerstr;break;
				case 114:res=R.array.settingsmainstr;break;
				case 116:res=R.array.applicationsstr;break;
				case 143:res=R.array.helpstr;break;
				}
			if(res==-1) continue;
			insertItems(list,i+1,resources.getStringArray(res));
			}
		// Code 153 is appended last. When a touch menu item is set to it, onActivityResult opens
		// the native application chooser.
		if(addNativeAppItem) list.add("153`"+getStringResource("msg_runandroidapp"));
		return list.toArray(new String[list.size()]);
		}

	/**
	 * Performs action depending on command code of selected item.
	 * 
	 * @param cmd command code of selected item
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void returnResult(int cmd)
		{
		// A disabled item does nothing; this covers the magnifier items while their lists are null
		// and the Wi-Fi or hot point item that readExtras disabled.
		if(isItemDisabled(cmd)) return;
		// This default list chooser is filled by the choice cases with a title, a strings resource
		// and a starting position. Each is started for a result with a request code that
		// onActivityResult maps back to a preference key.
		Intent intent=new Intent(this,sk.rentario.corvus.ListActivity.class);
		intent.putExtra("bodyforeground",palette.bodyForeground);
		// The speech and volume items use a separate activity that is not started for a result.
		// updateView reads the preference keys such as "speech_volume" directly.
		Intent iSpeechSettings=new Intent(this,SettingsSpeechModifyParameterActivity.class);
		iSpeechSettings.putExtra("bodyforeground",palette.bodyForeground);
		switch(cmd)
			{
			// These commands open the main menu activity with the command passed through and
			// "setvisible" set to false.
			case 107:
			case 162:
			case 178:
				intent=new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_menu"));
				intent.putExtra("strings",new int[]{R.array.mainmenustr});
				intent.putExtra("position",0);
				intent.putExtra("cmd",cmd);
				intent.putExtra("setvisible",false);
				startActivity(intent);
				break;
			case 177:
				startActivity(new Intent(this,WifiManagerActivity.class));
				break;
			case 198:
				startActivity(new Intent(this,BluetoothManagerActivity.class));
				break;
			case 204:
				intent=new Intent(this,MenuActivity.class);
				intent.putExtra("cmd",cmd);
				intent.putExtra("setvisible",false);
				startActivity(intent);
				break;
			case 10000: // Sensitivity of swipe events
				intent.putExtra("title",getStringResource("title_swipe_configuration"));
				intent.putExtra("strings",new int[]{R.array.sensitivityvaluesstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("swipe_sensitivity",2));
				startActivityForResult(intent,29);
				break;
			case 10001: // Sensitivity of touch events
				intent.putExtra("title",getStringResource("title_touch_configuration"));
				intent.putExtra("strings",new int[]{R.array.sensitivityvaluesstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("touch_sensitivity",2));
				startActivityForResult(intent,30);
				break;
			case 10002: // Handle telephone calls
				// Each boolean toggle reads the current value with the same default that
				// updateView uses, stores its negation, commits it and redraws the item. The
				// default must match in both places, or the first toggle flips from a different
				// value than the one shown.
				AppContext.instance.preferences.edit().putBoolean("handle_calls",!AppContext.instance.preferences.getBoolean("handle_calls",true))
						.commit();
				updateView(0);
				break;
			case 10003: // Line 1 prefix
				intent=new Intent(this,EditorActivity.class);
				intent.putExtra("title",getStringResource("title_line1_prefix"));
				intent.putExtra("text",AppContext.instance.preferences.getString("line1prefix",""));
				intent.putExtra("kbdindex",1);
				startActivityForResult(intent,35);
				break;
			case 10004: // Line 2 prefix
				intent=new Intent(this,EditorActivity.class);
				intent.putExtra("title",getStringResource("title_line2_prefix"));
				intent.putExtra("text",AppContext.instance.preferences.getString("line2prefix",""));
				intent.putExtra("kbdindex",1);
				startActivityForResult(intent,36);
				break;
			case 10005: // Security code
				intent=new Intent(this,EditorActivity.class);
				intent.putExtra("title",getStringResource("title_securitycode"));
				intent.putExtra("text",AppContext.instance.preferences.getString("security_code","corvus"));
				intent.putExtra("kbdindex",1);
				startActivityForResult(intent,39);
				break;
			case 10006: // Enable special screen lock
				AppContext.instance.preferences.edit().putBoolean("special_lock",!AppContext.instance.preferences.getBoolean("special_lock",false))
						.commit();
				updateView(0);
				break;
			case 10007: // Auto lock device after
				// Before the chooser opens, the WRITE_SETTINGS permission is requested through
				// ensurePermissions. When that returns false the item does nothing further, and
				// the same guard is applied to the ringtone and notification sound items.
				permissions=new String[]{Manifest.permission.WRITE_SETTINGS};
				if(!ensurePermissions()) break;
				intent.putExtra("title",getStringResource("title_autolock"));
				intent.putExtra("strings",new int[]{R.array.autolockstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("auto_lock",1));
				startActivityForResult(intent,40);
				break;
			case 10008: // Shade turn off
				AppContext.instance.preferences.edit().putBoolean("shade",!AppContext.instance.preferences.getBoolean("shade",false)).commit();
				AppContext.instance.shade=!AppContext.instance.preferences.getBoolean("shade",false);
				toggleShade();
				updateView(0);
				break;
			case 10009: // Speech volume
				iSpeechSettings.putExtra("title",getStringResource("title_speech_volume"));
				iSpeechSettings.putExtra("parameter",10009);
				iSpeechSettings.putExtra("strings",new int[]{R.array.volumestr});
				iSpeechSettings.putExtra("position",0);
				startActivity(iSpeechSettings);
				break;
			case 10010: // Speech rate
				iSpeechSettings.putExtra("title",getStringResource("title_rate"));
				iSpeechSettings.putExtra("parameter",10010);
				iSpeechSettings.putExtra("strings",new int[]{R.array.ratestr});
				iSpeechSettings.putExtra("position",0);
				startActivity(iSpeechSettings);
				break;
			case 10011: // Speech pitch
				iSpeechSettings.putExtra("title",getStringResource("title_pitch"));
				iSpeechSettings.putExtra("parameter",10011);
				iSpeechSettings.putExtra("strings",new int[]{R.array.pitchstr});
				iSpeechSettings.putExtra("position",0);
				startActivity(iSpeechSettings);
				break;
			case 10012: // Echo characters
				AppContext.instance.preferences.edit()
						.putBoolean("echo_characters",!AppContext.instance.preferences.getBoolean("echo_characters",false)).commit();
				updateView(0);
				break;
			case 10013: // Echo words
				AppContext.instance.preferences.edit().putBoolean("echo_words",!AppContext.instance.preferences.getBoolean("echo_words",true)).commit();
				updateView(0);
				break;
			case 10014: // Alarm volume
				iSpeechSettings.putExtra("title",getStringResource("title_alarm_volume"));
				iSpeechSettings.putExtra("parameter",10014);
				iSpeechSettings.putExtra("strings",new int[]{R.array.volumestr});
				iSpeechSettings.putExtra("position",0);
				startActivity(iSpeechSettings);
				break;
			case 10015: // Notifications volume
				iSpeechSettings.putExtra("title",getStringResource("title_notifications_volume"));
				iSpeechSettings.putExtra("parameter",10015);
				iSpeechSettings.putExtra("strings",new int[]{R.array.volumestr});
				iSpeechSettings.putExtra("position",0);
				startActivity(iSpeechSettings);
				break;
			case 10016: // Ringer volume
				iSpeechSettings.putExtra("title",getStringResource("title_ringer_volume"));
				iSpeechSettings.putExtra("parameter",10016);
				iSpeechSettings.putExtra("strings",new int[]{R.array.volumestr});
				iSpeechSettings.putExtra("position",0);
				startActivity(iSpeechSettings);
				break;
			case 10017: // System volume
				iSpeechSettings.putExtra("title",getStringResource("title_system_volume"));
				iSpeechSettings.putExtra("parameter",10017);
				iSpeechSettings.putExtra("strings",new int[]{R.array.volumestr});
				iSpeechSettings.putExtra("position",0);
				startActivity(iSpeechSettings);
				break;
			case 10018: // Font scheme
				// The font scheme uses its own chooser activity, and its result arrives under
				// request 47.
				Intent fontChooser1=new Intent(this,SettingsFontChooserActivity.class);
				fontChooser1.putExtra("bodyforeground",palette.bodyForeground);
				fontChooser1.putExtra("title",getStringResource("title_fontscheme"));
				fontChooser1.putExtra("strings",new int[]{R.array.font_schemestr});
				fontChooser1.putExtra("position",AppContext.instance.preferences.getInt("font_scheme",0));
				startActivityForResult(fontChooser1,47);
				break;
			case 10019: // Keyboard model
				intent.putExtra("title",getStringResource("title_keyboardmodel"));
				intent.putExtra("strings",new int[]{R.array.settingskeyboardmodelsstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10019",0));
				startActivityForResult(intent,83);
				break;
			case 10020: // Invert Y
				AppContext.instance.preferences.edit().putBoolean("invert_15",!AppContext.instance.preferences.getBoolean("invert_15",false)).commit();
				updateView(0);
				break;
			case 10021: // Announce first touch
				AppContext.instance.preferences.edit()
						.putBoolean("announce_first_touch",!AppContext.instance.preferences.getBoolean("announce_first_touch",true)).commit();
				updateView(0);
				break;
			case 10022: // Missed events notifier
				intent.putExtra("title",getStringResource("title_missed_notifier"));
				intent.putExtra("strings",new int[]{R.array.missedeventsnotifierstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("missed_events_notifier",0));
				startActivityForResult(intent,50);
				break;
			case 10023: // Ring tone
				permissions=new String[]{Manifest.permission.WRITE_SETTINGS};
				if(!ensurePermissions()) break;
				// All three sound choosers share request code 59. onActivityResult tells them
				// apart by the "type" value in the returned extras and passes it on to
				// setRingtoneSetting.
				Intent intentRingtone=new Intent(this,RingtoneChooserActivity.class);
				intentRingtone.putExtra("type",RingtoneManager.TYPE_RINGTONE);
				intentRingtone.putExtra("uri",android.provider.Settings.System.getString(getContentResolver(),
						android.provider.Settings.System.RINGTONE));
				intentRingtone.putExtra("bodyforeground",palette.bodyForeground);
				startActivityForResult(intentRingtone,59);
				break;
			case 10024: // Notification sound
				permissions=new String[]{Manifest.permission.WRITE_SETTINGS};
				if(!ensurePermissions()) break;
				Intent intentNotification=new Intent(this,RingtoneChooserActivity.class);
				intentNotification.putExtra("type",RingtoneManager.TYPE_NOTIFICATION);
				intentNotification.putExtra("uri",android.provider.Settings.System.getString(getContentResolver(),
						android.provider.Settings.System.NOTIFICATION_SOUND));
				intentNotification.putExtra("bodyforeground",palette.bodyForeground);
				startActivityForResult(intentNotification,59);
				break;
			case 10025: // Alarm tone
				Intent intentAlarm=new Intent(this,RingtoneChooserActivity.class);
				intentAlarm.putExtra("type",RingtoneManager.TYPE_ALARM);
				// The alarm tone is read from the app preference rather than from system settings,
				// which is why this item needs no permission check.
				intentAlarm.putExtra("uri",AppContext.instance.preferences.getString("alarmtone",""));
				intentAlarm.putExtra("bodyforeground",palette.bodyForeground);
				startActivityForResult(intentAlarm,59);
				break;
			case 10026: // Speech volume during call
				// The editor is seeded with the current 0–100 value. onActivityResult case 61
				// checks the range and reopens this editor when the input is invalid.
				intent=new Intent(this,EditorActivity.class);
				intent.putExtra("title",getStringResource("title_speechvolumeduringcall"));
				intent.putExtra("text","" + AppContext.instance.preferences.getInt("duringcallspeech_volume",100));
				intent.putExtra("allowedkeyboards",allowedKeyboards);
				intent.putExtra("kbdindex",1);
				intent.putExtra("min_length",1);
				startActivityForResult(intent,61);
				break;
			case 10027: // Switch TTS off/on while in call
				AppContext.instance.preferences.edit().putBoolean("S_10027",!AppContext.instance.preferences.getBoolean("S_10027",false)).commit();
				updateView(0);
				break;
			case 10028: // Turn off screen when switching TTS off
				AppContext.instance.preferences.edit().putBoolean("S_10028",!AppContext.instance.preferences.getBoolean("S_10028",false)).commit();
				updateView(0);
				break;
			case 10029: // Drawing sensitivity
				intent.putExtra("title",getStringResource("title_drawing_sensitivity"));
				intent.putExtra("strings",new int[]{R.array.sensitivityvaluesstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10029",4));
				startActivityForResult(intent,62);
				break;
			case 10030: // Third hand refresher in drawing app
				AppContext.instance.preferences.edit().putBoolean("S_10030",!AppContext.instance.preferences.getBoolean("S_10030",false)).commit();
				updateView(0);
				break;
			case 10031: // Set drawing view background to white
				AppContext.instance.preferences.edit().putBoolean("S_10031",!AppContext.instance.preferences.getBoolean("S_10031",false)).commit();
				updateView(0);
				break;
			case 10032: // Set save to bmp while saving drawings as pictured
				AppContext.instance.preferences.edit().putBoolean("S_10032",!AppContext.instance.preferences.getBoolean("S_10032",true)).commit();
				updateView(0);
				break;
			case 10033: // Record path while drawing
				AppContext.instance.preferences.edit().putBoolean("S_10033",!AppContext.instance.preferences.getBoolean("S_10033",false)).commit();
				updateView(0);
				break;
			case 10034: // Record echo while drawing
				AppContext.instance.preferences.edit().putBoolean("S_10034",!AppContext.instance.preferences.getBoolean("S_10034",true)).commit();
				updateView(0);
				break;
			case 10035: // Let echo drawing on tactile mode
				AppContext.instance.preferences.edit().putBoolean("S_10035",!AppContext.instance.preferences.getBoolean("S_10035",true)).commit();
				updateView(0);
				break;
			case 10036: // Language selector
				intent.putExtra("title",getStringResource("title_select_language"));
				intent.putExtra("strings",new int[]{R.array.languagesstr});
				// The start position is found from the stored language code. getDeviceCode
				// supplies the codes the license does not cover, which the chooser receives as
				// disabled items.
				intent.putExtra("position",findValueIndex(languageValues,AppContext.instance.preferences.getInt("S_10036",-1)));
				intent.putExtra("disableditems",getDeviceCode());
				startActivityForResult(intent,64);
				break;
			case 10039: // Wi-Fi
				// The disabled list is set for the state after the toggle: turning Wi-Fi off makes
				// the hot point available, and turning it on disables the hot point item. The
				// redraw here runs before the radio changes state, and settingsReceiver redraws
				// again when the broadcast arrives.
				if(wifiManager.isWifiEnabled()) disabledItems=new int[]{};
				else disabledItems=new int[]{10040};
				wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
				updateView(0);
				break;
			case 10040: // Wi-Fi hot point
				// This is the same exclusion as for Wi-Fi, applied from the hot point side before
				// toggleWifiAp runs.
				if(isWifiApEnabled()) disabledItems=new int[]{};
				else disabledItems=new int[]{10039};
				toggleWifiAp();
				updateView(0);
				break;
			case 10041: // Mobile data
				// No immediate redraw is done here; the displayed value comes from the secure
				// setting the next time updateView runs.
				toggleMobileData();
				break;
			case 10042: // Bluetooth on/off
				if(bluetoothAdapter.isEnabled()) bluetoothAdapter.disable();
				else bluetoothAdapter.enable();
				updateView(0);
				break;
			case 10043:
			case 10044:
			case 10045:
			case 10046:
			case 10047:
			case 10048:
			case 10049:
			case 10050:
			case 10051:
			case 10052:
			case 10053:
			case 10054:
			case 10055:
			case 10056:
			case 10057:
			case 10058:
			case 10059:
			case 10060:
			case 10061:
			case 10062: // touchmenu items
				// The request code is the item code itself, so onActivityResult handles every one
				// of these items in its 10043–10062 case. The start position comes from the stored
				// code, and an unset value of -1 matches the leading undefined entry.
				if(mainMenuItems==null) mainMenuItems=buildMainMenuItems(true,true);
				intent.putExtra("title",displayText);
				intent.putExtra("stringarray",mainMenuItems);
				intent.putExtra("position",findValueIndex(mainMenuItems,AppContext.instance.preferences.getInt("S_"+selectedItem,-1)));
				intent.putExtra("defaultitem",-100);
				startActivityForResult(intent,selectedItem);
				break;
			case 10063: // Delete folder
				AppContext.instance.preferences.edit().putBoolean("S_10063",!AppContext.instance.preferences.getBoolean("S_10063",false)).commit();
				updateView(0);
				break;
			case 10064: // Edit item
				AppContext.instance.preferences.edit().putBoolean("S_10064",!AppContext.instance.preferences.getBoolean("S_10064",true)).commit();
				updateView(0);
				break;
			case 10065: // Link
				AppContext.instance.preferences.edit().putBoolean("S_10065",!AppContext.instance.preferences.getBoolean("S_10065",false)).commit();
				updateView(0);
				break;
			case 10068: // Auto bookmarks
				intent.putExtra("title",getStringResource("title_autobookmarkssettings"));
				intent.putExtra("strings",new int[]{R.array.autobookmarksvaluesstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10068",0));
				startActivityForResult(intent,76);
				break;
			case 10069: // Warn about slow bookmarks
				AppContext.instance.preferences.edit().putBoolean("S_10069",!AppContext.instance.preferences.getBoolean("S_10069",true)).commit();
				updateView(0);
				break;
			case 10070: // Default recording folder
				// The stored folder is offered only if it still exists as a directory. Otherwise
				// the file manager starts at the external storage root.
				File f=null;
				String path=AppContext.instance.preferences.getString("S_10070",null);
				if(path!=null) f=new File(path);
				if((f==null)||(!f.exists())||(!f.isDirectory())) path=Environment.getExternalStorageDirectory().getAbsolutePath();
				Intent fm2=new Intent(this,FileManagerActivity.class);
				fm2.putExtra("directorybrowser",true);
				fm2.putExtra("chooser",true);
				fm2.putExtra("path",path);
				fm2.putExtra("bodyforeground",palette.bodyForeground);
				startActivityForResult(fm2,77);
				break;
			case 10071: // Beep when starting to record
				AppContext.instance.preferences.edit().putBoolean("S_10071",!AppContext.instance.preferences.getBoolean("S_10071",false)).commit();
				updateView(0);
				break;
			case 10072: // Beep when end of speech
				AppContext.instance.preferences.edit().putBoolean("S_10072",!AppContext.instance.preferences.getBoolean("S_10072",false)).commit();
				updateView(0);
				break;
			case 10073: // Speak recording position
				AppContext.instance.preferences.edit().putBoolean("S_10073",!AppContext.instance.preferences.getBoolean("S_10073",false)).commit();
				updateView(0);
				break;
			case 10074: // Set root directory
				File f2=null;
				String path2=AppContext.instance.preferences.getString("S_10074",null);
				if(path2!=null) f2=new File(path2);
				if((f2==null)||(!f2.exists())||(!f2.isDirectory())) path2=Environment.getExternalStorageDirectory().getAbsolutePath();
				Intent fm3=new Intent(this,FileManagerActivity.class);
				fm3.putExtra("directorybrowser",true);
				fm3.putExtra("chooser",true);
				fm3.putExtra("path",path2);
				fm3.putExtra("bodyforeground",palette.bodyForeground);
				startActivityForResult(fm3,80);
				break;
			case 10075: // Open recording folder after recording closes
				File f3=null;
				// This item reads the root folder S_10074, not its own key. It opens only when
				// that root exists, starting at the root plus the stored relative part: root
				// "/sdcard/Rec" with stored "/talks" opens "/sdcard/Rec/talks", and browsing is
				// limited to the root.
				String path3=AppContext.instance.preferences.getString("S_10074",null);
				if(path3!=null) f3=new File(path3);
				if((f3!=null)&&(f3.exists())&&(f3.isDirectory()))
					{
					String openpath=path3+AppContext.instance.preferences.getString("S_10075","");
					Intent fm4=new Intent(this,FileManagerActivity.class);
					fm4.putExtra("directorybrowser",true);
					fm4.putExtra("chooser",true);
					fm4.putExtra("path",openpath);
					fm4.putExtra("root",f3.getAbsolutePath());
					fm4.putExtra("bodyforeground",palette.bodyForeground);
					startActivityForResult(fm4,81);
					}
				 else
					showMessage(4,"",getStringResource("msg_configurerootdirfirst"),-1);
				break;
			case 10076: // Recorder quality
				intent.putExtra("title",getStringResource("title_recorderquality"));
				intent.putExtra("strings",new int[]{R.array.recordingqualitystr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10076",3));
				startActivityForResult(intent,82);
				break;
			case 10079: // Use scanner mode
				AppContext.instance.preferences.edit().putBoolean("S_10079",!AppContext.instance.preferences.getBoolean("S_10079",true)).commit();
				updateView(0);
				break;
			case 10080: // Keyboard model for update task
				intent.putExtra("title",getStringResource("title_keyboardmodel"));
				intent.putExtra("strings",new int[]{R.array.settingskeyboardmodelsstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10080",0));
				startActivityForResult(intent,84);
				break;
			case 10081: // Keyboard model for downloading task
				intent.putExtra("title",getStringResource("title_keyboardmodel"));
				intent.putExtra("strings",new int[]{R.array.settingskeyboardmodelsstr});
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10081",0));
				startActivityForResult(intent,85);
				break;
			case 10083: // Default picture writer save directory
				File f4=null;
				String path4=AppContext.instance.preferences.getString("S_10083",null);
				if(path4!=null) f4=new File(path4);
				if((f4==null)||(!f4.exists())||(!f4.isDirectory())) path4=Environment.getExternalStorageDirectory().getAbsolutePath();
				Intent fm5=new Intent(this,FileManagerActivity.class);
				fm5.putExtra("directorybrowser",true);
				fm5.putExtra("chooser",true);
				fm5.putExtra("path",path4);
				fm5.putExtra("bodyforeground",palette.bodyForeground);
				startActivityForResult(fm5,10083);
				break;
			case 10084: // Ask for save name when saving drawing
				AppContext.instance.preferences.edit().putBoolean("S_10084",!AppContext.instance.preferences.getBoolean("S_10084",false)).commit();
				updateView(0);
				break;
			case 10085: // Beep on short shift end
				intent.putExtra("title",getStringResource("title_shortshiftinterval"));
				intent.putExtra("stringarray",shortShiftIntervalValues);
				// The start position is the stored value minus one because the first resource
				// entry was dropped in readExtras; the default 3 starts at index 2.
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10085",3)-1);
				startActivityForResult(intent,10085);
				break;
			case 10086: // Long tap imitates long click in drawing app
				AppContext.instance.preferences.edit().putBoolean("S_10086",!AppContext.instance.preferences.getBoolean("S_10086",false)).commit();
				updateView(0);
				break;
			case 10087: // Screen reader touch-scrolling granularity
			case 10088: // Screen reader touch-exploration granularity
			case 10089: // Screen reader gesture selection granularity
			case 10090: // Screen reader gesture movement granularity
			case 10091: // Screen reader explore-by-touch-click granularity
			case 10092: // Screen reader explore-by-touch-long-click granularity
				intent.putExtra("title",displayText);
				intent.putExtra("stringarray",screenReaderGranularityValues);
				// The start position comes from the stored code. The default 0 selects the
				// "undefined" entry that readExtras prepended.
				intent.putExtra("position",findValueIndex(screenReaderGranularityValues,AppContext.instance.preferences.getInt("S_"+selectedItem,0)));
				intent.putExtra("defaultitem",-100);
				startActivityForResult(intent,selectedItem);
				break;
			case 10093: // Screen reader commands shortcuts
				AppContext.instance.preferences.edit().putBoolean("S_10093",!AppContext.instance.preferences.getBoolean("S_10093",true)).commit();
				updateView(0);
			break;
			case 10095: // Turn location info on Corvus main screen on/off
				AppContext.instance.preferences.edit().putBoolean("S_10095",!AppContext.instance.preferences.getBoolean("S_10095",false)).commit();
				updateView(0);
				// The location warning is shown only when the setting has just been switched on.
				if(AppContext.instance.preferences.getBoolean("S_10095",false)) showStaticMessage(2,"",getStringResource("msg_locationonmainscreenwarning"));
			break;
			case 10096: // Set amount of information to display about location
				intent.putExtra("title",getStringResource("title_locationshortinfo"));
				intent.putExtra("strings",new int[]{R.array.shortlocalityinfostr});
				intent.putExtra("position",findValueIndex(locationInfoValues,AppContext.instance.preferences.getInt("S_10096",3)));
				startActivityForResult(intent,10096);
				break;
			case 10097: // Set application ui type
				intent.putExtra("title",getStringResource("title_uitype"));
				intent.putExtra("strings",AppContext.instance.viewStyler.hasPhysicalButtons()?new int[]{R.array.uitypesstr,R.array.uitypesphysicalbuttonsstr}:new int[]{R.array.uitypesstr});
				intent.putExtra("position",findValueIndex(uiTypeValues,AppContext.instance.preferences.getInt("S_10097",0)));
				startActivityForResult(intent,10097);
				break;
			case 10100: // About Speech end
				// An active setting is switched off at once, and the message box is reactivated
				// and resumed. Switching it on goes through a confirmation dialog whose answer
				// onActivityResult handles in case 107, acting only when the returned position is
				// 500.
				if(AppContext.instance.preferences.getBoolean("S_10100",false))
					{
					AppContext.instance.preferences.edit().putBoolean("S_10100",false).commit();
					AppContext.instance.messageBox.setDeactivated(false);
					AppContext.instance.messageBox.resume();
					updateView(0);
					}
				 else
					showMessageDialog(2,getStringResource("title_deactivatespeech"),getStringResource("msg_reallystoptts"),107,getStringResource("title_deactivatespeech"),R.array.okcancelstr,null,false);
				break;
			case 10101: // Use gesture text to speech
				// Switching off is immediate. Switching on goes through a confirmation dialog
				// handled by onActivityResult case 108.
				if(AppContext.instance.preferences.getBoolean("S_10101",false))
					{
					AppContext.instance.preferences.edit().putBoolean("S_10101",false).commit();
					updateView(0);
					} else showMessageDialog(2,getStringResource("title_deactivatespeech"),getStringResource("msg_reallyusegesturetostoptts"),108,getStringResource("title_deactivatespeech"),R.array.okcancelstr,null,false);
				break;
			case 10104: // Verbosity settings
				intent.putExtra("title",getStringResource("title_verbosity"));
				intent.putExtra("strings",new int[]{R.array.verbosityprofilesstr});
				intent.putExtra("position",findValueIndex(verbosityValues,AppContext.instance.preferences.getInt("S_10104",0)));
				startActivityForResult(intent,10104);
				break;
			case 10106: // Color scheme
				intent.putExtra("title",getStringResource("title_colorscheme"));
				intent.putExtra("strings",new int[]{R.array.colorschemestr});
				intent.putExtra("position",findValueIndex(colorSchemeValues,AppContext.instance.preferences.getInt("S_10106",0)));
				startActivityForResult(intent,10106);
				break;
			case 10107: // Arrow keys direction
				AppContext.instance.preferences.edit().putBoolean("S_10107",!AppContext.instance.preferences.getBoolean("S_10107",true)).commit();
				updateView(0);
				break;
			case 10108: // Magnifier: Display mode
				intent.putExtra("title",getStringResource("title_displaymode"));
				// The magnifier lists are static arrays on MagnifierMainActivity. isItemDisabled
				// keeps these items inactive while the arrays are null.
				intent.putExtra("stringarray",MagnifierMainActivity.displayModes);
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10108",0));
				startActivityForResult(intent,10108);
				break;
			case 10109: // Magnifier: Read text automatically
				AppContext.instance.preferences.edit().putBoolean("S_10109",!AppContext.instance.preferences.getBoolean("S_10109",false)).commit();
				updateView(0);
				break;
			case 10110: // Magnifier: Zoom
				intent.putExtra("title",getStringResource("title_zoom"));
				intent.putExtra("stringarray",MagnifierMainActivity.zoomLevels);
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10110",0));
				startActivityForResult(intent,10110);
				break;
			case 10114: // Notifications check interval
				// itemText gets a trailing colon for the title, and the position is found by code
				// because the stored value is a code from checkIntervalValues.
				intent.putExtra("title",itemText+":");
				intent.putExtra("strings",new int[]{R.array.notificationscheckintervalvaluesstr});
				intent.putExtra("position",findValueIndex(checkIntervalValues,AppContext.instance.preferences.getInt("S_10114",1)));
				startActivityForResult(intent,10114);
				break;
			case 10120: // Short shift end notify on grid view
				intent.putExtra("title",itemText);
				intent.putExtra("stringarray",shortShiftIntervalValues);
				intent.putExtra("position",AppContext.instance.preferences.getInt("S_10120",3)-1);
				startActivityForResult(intent,10120);
				break;
			case 10121: // Beep on timer end on grid view
				AppContext.instance.preferences.edit().putBoolean("S_10121",!AppContext.instance.preferences.getBoolean("S_10121",true)).commit();
				updateView(0);
				break;
			case 10122: // Set say caller name
				intent.putExtra("title",itemText);
				intent.putExtra("strings",new int[]{R.array.saycallerstr});
				intent.putExtra("position",Utils.findCodeIndex(sayCallerValues,AppContext.instance.preferences.getInt("S_10122",0)));
				startActivityForResult(intent,10122);
			break;
			case 10124: // Enable stylus mode
				AppContext.instance.preferences.edit().putBoolean("S_10124",!AppContext.instance.preferences.getBoolean("S_10124",true)).commit();
				updateView(0);
			break;
			case 10125: // Choose calendar to store events
				// The calendar list is opened with the command code as request code, so the choice
				// returns to case 10125 in onActivityResult. The start position is the entry for
				// the current default calendar.
				openArrayListAt(itemText,calendarValues,null,Utils.findCodeIndex(calendarValues,(int)CalendarMainActivity.getDefaultCalendarId()),cmd);
			break;
			case 10126: // Hide mural buttons
				AppContext.instance.preferences.edit().putBoolean("S_10126",!AppContext.instance.preferences.getBoolean("S_10126",false)).commit();
				updateView(0);
			break;
			case 10127: // Redirect device button commands to mural
				AppContext.instance.preferences.edit().putBoolean("S_10127",!AppContext.instance.preferences.getBoolean("S_10127",false)).commit();
				updateView(0);
			break;
			}
		}

	/**
	 * According to object number updates messagebox content.
	 * 
	 * @param objectno number of current object (number in vector)
	 */
	@Override
	protected void updateView(int objectno)
		{
		// While a native application is being chosen, only the wait message is shown and spoken,
		// and the cursor is not moved.
		if(inProgress)
			{
			messageView.setText(R.string.msg_wait);
			AppContext.instance.messageBox.speak(getStringResource("msg_wait"));
			return;
			}
		String newref="";
		// When moveCursor reports failure, nothing is redrawn or spoken.
		if(!moveCursor(objectno)) return;
		StringBuilder buffer=new StringBuilder();
		// Items that set no color leave this empty, which produces a font tag without a color
		// attribute.
		String color="";
		switch(selectedItem)
			{
			case 107:
			case 162:
			case 177:
			case 178:
			case 198:
			case 204:
				// A single space keeps the value non-empty, so menu entries are not shown with the
				// "undefined" text.
				buffer.append(" ");
				break;
			case 10000: // Sensitivity of swipe events
				// Items whose choosers store a position are shown by indexing the array directly
				// with the stored value and taking the label after the backquote.
				buffer.append(sensitivityValues[AppContext.instance.preferences.getInt("swipe_sensitivity",2)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10001: // Sensitivity of touch events
				buffer.append(sensitivityValues[AppContext.instance.preferences.getInt("touch_sensitivity",2)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10002: // Handle telephone calls
				buffer.append(AppContext.instance.preferences.getBoolean("handle_calls",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10003: // Line 1 prefix
				// A prefix that was never set shows " undefined". A stored empty string yields an
				// empty value, which becomes "undefined" after the switch.
				buffer.append(AppContext.instance.preferences.getString("line1prefix"," "+getStringResource("msg_undefined")));
				color=palette.bodyBackground;
				break;
			case 10004: // Line 2 prefix
				buffer.append(AppContext.instance.preferences.getString("line2prefix"," "+getStringResource("msg_undefined")));
				color=palette.bodyBackground;
				break;
			case 10005: // Security code
				buffer.append(AppContext.instance.preferences.getString("security_code"," "+getStringResource("msg_undefined")));
				color=palette.bodyBackground;
				break;
			case 10006: // Enable special screen lock
				buffer.append(AppContext.instance.preferences.getBoolean("special_lock",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10007: // Auto lock device after
				buffer.append(autoLockValues[AppContext.instance.preferences.getInt("auto_lock",1)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10008: // Shade turn off
				buffer.append(AppContext.instance.preferences.getBoolean("shade",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10009: // Speech volume
				buffer.append(AppContext.instance.preferences.getInt("speech_volume",7));
				color=palette.bodyBackground;
				break;
			case 10010: // Speech rate
				// The rate is scaled by ten and truncated, so 1.0 shows 10 and 1.25 shows 12;
				// pitch below works the same way.
				buffer.append((int)(AppContext.instance.preferences.getFloat("speech_rate",1.0f)*10.0f));
				color=palette.bodyBackground;
				break;
			case 10011: // Speech pitch
				buffer.append((int)(AppContext.instance.preferences.getFloat("speech_pitch",1.0f)*10.0f));
				color=palette.bodyBackground;
				break;
			case 10012: // Echo characters
				buffer.append(AppContext.instance.preferences.getBoolean("echo_characters",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10013: // Echo words
				buffer.append(AppContext.instance.preferences.getBoolean("echo_words",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10014: // Alarm volume
				buffer.append(AppContext.instance.preferences.getInt("alarm_volume",7));
				color=palette.bodyBackground;
				break;
			case 10015: // Notifications volume
				buffer.append(AppContext.instance.preferences.getInt("notifications_volume",7));
				color=palette.bodyBackground;
				break;
			case 10016: // Ringer volume
				buffer.append(AppContext.instance.preferences.getInt("ringer_volume",7));
				color=palette.bodyBackground;
				break;
			case 10017: // System volume
				buffer.append(AppContext.instance.preferences.getInt("system_volume",7));
				color=palette.bodyBackground;
				break;
			case 10018: // Font scheme
				buffer.append(fontSchemeValues[AppContext.instance.preferences.getInt("font_scheme",0)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10019: // Keyboard model
				buffer.append(keyboardModelValues[AppContext.instance.preferences.getInt("S_10019",0)].split("`")[1]);
				color=palette.bodyForeground;
				break;
			case 10020: // Invert Y
				buffer.append(AppContext.instance.preferences.getBoolean("invert_15",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10021: // Announce first touch
				buffer.append(AppContext.instance.preferences.getBoolean("announce_first_touch",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10022: // Missed events notifier
				buffer.append(missedEventsValues[AppContext.instance.preferences.getInt("missed_events_notifier",0)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10023: // Ring tone
			case 10024: // Notification sound
			case 10025: // Alarm tone
				// The item code is passed, not a RingtoneManager type. getCachedRingtoneTitle maps
				// 10023–10025 to their sound types.
				buffer.append(getCachedRingtoneTitle(selectedItem));
				color=palette.bodyBackground;
				break;
			case 10026:
				buffer.append(""+AppContext.instance.preferences.getInt("duringcallspeech_volume",100));
				color=palette.bodyBackground;
				break;
			case 10027: // Switch TTS off/on while in call
				buffer.append(AppContext.instance.preferences.getBoolean("S_10027",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10028: // Turn off screen when switching TTS off
				buffer.append(AppContext.instance.preferences.getBoolean("S_10028",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10029: // Drawing sensitivity
				buffer.append(sensitivityValues[AppContext.instance.preferences.getInt("S_10029",4)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10030: // Third hand refresher in drawing app
				buffer.append(AppContext.instance.preferences.getBoolean("S_10030",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10031: // Set drawing view background to white
				buffer.append(AppContext.instance.preferences.getBoolean("S_10031",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10032: // Set save to bmp while saving drawings as pictured
				buffer.append(AppContext.instance.preferences.getBoolean("S_10032",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10033: // Record path while drawing
				buffer.append(AppContext.instance.preferences.getBoolean("S_10033",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10034: // Record echo while drawing
				buffer.append(AppContext.instance.preferences.getBoolean("S_10034",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10035: // Let echo drawing on tactile mode
				buffer.append(AppContext.instance.preferences.getBoolean("S_10035",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10036: // Language selector
				int languageIndex=findValueIndex(languageValues,AppContext.instance.preferences.getInt("S_10036",-1));
				// If the stored code matches no language entry, the first entry's label is shown.
				buffer.append(languageValues[languageIndex].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10039: // Wi-Fi
				// With Wi-Fi on and a nonzero IP address the SSID is shown. With Wi-Fi on and
				// address 0 the "on" and "not connected" messages are shown, and with Wi-Fi off
				// "off" is shown.
				buffer.append(wifiManager.isWifiEnabled()?(wifiManager.getConnectionInfo().getIpAddress()!=0?wifiManager.getConnectionInfo().getSSID():getStringResource("msg_on")+" "+getStringResource("msg_not_connected")):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10040: // Wi-Fi hot point
				buffer.append(isWifiApEnabled()?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10041: // Mobile data
				// This uses the same default of 1 as toggleMobileData, so a missing setting shows
				// as on.
				boolean en=android.provider.Settings.Secure.getInt(getContentResolver(),"mobile_data",1)==1;
				buffer.append(en?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10042: // Bluetooth on/off
				buffer.append(bluetoothAdapter.isEnabled()?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10043:
			case 10044:
			case 10045:
			case 10046:
			case 10047:
			case 10048:
			case 10049:
			case 10050:
			case 10051:
			case 10052:
			case 10053:
			case 10054:
			case 10055:
			case 10056:
			case 10057:
			case 10058:
			case 10059:
			case 10060:
			case 10061:
			case 10062: // touchmenu items
				int touchMenuOption=AppContext.instance.preferences.getInt("S_"+selectedItem,-1);
				if(mainMenuItems==null) mainMenuItems=buildMainMenuItems(true,true);
				// The stored code -1 shows "undefined". Any other code shows the label of its
				// matching menu entry, and code 153 also gets the chosen application's label
				// appended.
				String name=touchMenuOption==-1?getStringResource("msg_undefined"):mainMenuItems[findValueIndex(mainMenuItems,touchMenuOption)].split("`")[1];
				if(touchMenuOption==153) name+=getNativeAppLabel();
				buffer.append(name);
				color=palette.bodyBackground;
				break;
			case 10063: // Delete folder
				buffer.append(AppContext.instance.preferences.getBoolean("S_10063",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10064: // Edit item
				buffer.append(AppContext.instance.preferences.getBoolean("S_10064",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10065: // Link
				buffer.append(AppContext.instance.preferences.getBoolean("S_10065",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10068: // Auto bookmarks
				buffer.append(autoBookmarkValues[AppContext.instance.preferences.getInt("S_10068",0)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10069: // Warn about slow bookmarks
				buffer.append(AppContext.instance.preferences.getBoolean("S_10069",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10070: // Default recording folder
				String folder=AppContext.instance.preferences.getString("S_10070","");
				// Only the last path segment is shown: "/sdcard/Music/Rec" shows "Rec". A path
				// without a slash gives lastIndexOf -1, so the whole string is kept.
				if(folder.length()>0)
					{
					try
						{folder=folder.substring(folder.lastIndexOf('/')+1);}
					 catch(Exception e)
						{folder="";}
					}
				buffer.append(folder);
				color=palette.bodyBackground;
				break;
			case 10071: // Beep when starting to record
				buffer.append(AppContext.instance.preferences.getBoolean("S_10071",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10072: // Beep when end of speech
				buffer.append(AppContext.instance.preferences.getBoolean("S_10072",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10073: // Speak recording position
				buffer.append(AppContext.instance.preferences.getBoolean("S_10073",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10074: // Set recording root directory
				folder=AppContext.instance.preferences.getString("S_10074","");
				if(folder.length()>0)
					{
					try
						{folder=folder.substring(folder.lastIndexOf('/')+1);}
					 catch(Exception e)
						{folder="";}
					}
				buffer.append(folder);
				color=palette.bodyBackground;
				break;
			case 10075: // Open recording folder after recording closes
				folder=AppContext.instance.preferences.getString("S_10075","");
				// The stored path is relative to the root folder and is shown as it is, for
				// example "/talks".
				buffer.append(folder);
				color=palette.bodyBackground;
				break;
			case 10076: // Recorder quality
				buffer.append(recordingQualityValues[AppContext.instance.preferences.getInt("S_10076",3)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10079: // Use scanner mode
				buffer.append(AppContext.instance.preferences.getBoolean("S_10079",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10080: // Keyboard model for update task
				buffer.append(keyboardModelValues[AppContext.instance.preferences.getInt("S_10080",0)].split("`")[1]);
				color=palette.bodyForeground;
				break;
			case 10081: // Keyboard model for downloading task
				buffer.append(keyboardModelValues[AppContext.instance.preferences.getInt("S_10081",0)].split("`")[1]);
				color=palette.bodyForeground;
				break;
			case 10083: // Default picture writer save directory
				folder=AppContext.instance.preferences.getString("S_10083","");
				if(folder.length()>0)
					{
					try
						{folder=folder.substring(folder.lastIndexOf('/')+1);}
					 catch(Exception e)
						{folder="";}
					}
				buffer.append(folder);
				color=palette.bodyBackground;
				break;
			case 10084: // Ask for save name when saving drawing
				buffer.append(AppContext.instance.preferences.getBoolean("S_10084",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10085: // Beep on short shift end
				// The stored value minus one indexes the shortened array; the default 3 shows the
				// entry at index 2.
				buffer.append(shortShiftIntervalValues[AppContext.instance.preferences.getInt("S_10085",3)-1].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10086: // Long tap imitates long click in drawing app
				buffer.append(AppContext.instance.preferences.getBoolean("S_10086",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10087: // Screen reader touch-scrolling granularity
			case 10088: // Screen reader touch-exploration granularity
			case 10089: // Screen reader gesture selection granularity
			case 10090: // Screen reader gesture movement granularity
			case 10091: // Screen reader explore-by-touch-click granularity
			case 10092: // Screen reader explore-by-touch-long-click granularity
				touchMenuOption=AppContext.instance.preferences.getInt("S_"+selectedItem,0);
				buffer.append(screenReaderGranularityValues[findValueIndex(screenReaderGranularityValues,touchMenuOption)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10093: // Screen reader commands shortcuts
				buffer.append(AppContext.instance.preferences.getBoolean("S_10093",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10095: // Turn location info on Corvus main screen on/off
				buffer.append(AppContext.instance.preferences.getBoolean("S_10095",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10096: // Set amount of information to display about location
				buffer.append(locationInfoValues[AppContext.instance.preferences.getInt("S_10096",3)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10097: // Set application ui type
				buffer.append(uiTypeValues[findValueIndex(uiTypeValues,AppContext.instance.preferences.getInt("S_10097",0))].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10100: // About Speech end
				buffer.append(AppContext.instance.preferences.getBoolean("S_10100",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10101: // Use gesture text to speech
				buffer.append(AppContext.instance.preferences.getBoolean("S_10101",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10104: // Verbosity settings
				buffer.append(verbosityValues[AppContext.instance.preferences.getInt("S_10104",0)].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10106: // Color scheme
				buffer.append(colorSchemeValues[findValueIndex(colorSchemeValues,AppContext.instance.preferences.getInt("S_10106",0))].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10107: // Arrow keys direction
				buffer.append(AppContext.instance.preferences.getBoolean("S_10107",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
			break;
			case 10108: // Magnifier: Display mode
				// While the list is null, the value stays empty and becomes "undefined";
				// isItemDisabled also reports the item as disabled.
				if(MagnifierMainActivity.displayModes!=null)
				{
				buffer.append(MagnifierMainActivity.displayModes[AppContext.instance.preferences.getInt("S_10108",0)].split("`")[1]);
				color=palette.bodyBackground;
				}
				break;
			case 10109: // Magnifier: Read text automatically
				buffer.append(AppContext.instance.preferences.getBoolean("S_10109",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10110: // Magnifier: Zoom
				if(MagnifierMainActivity.zoomLevels!=null)
				{
				buffer.append(MagnifierMainActivity.zoomLevels[AppContext.instance.preferences.getInt("S_10110",0)].split("`")[1]);
				color=palette.bodyBackground;
				}
				break;
			case 10114: // Notifications check interval
				buffer.append(checkIntervalValues[findValueIndex(checkIntervalValues,AppContext.instance.preferences.getInt("S_10114",1))].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10120: // Short shift end notify on grid view
				buffer.append(shortShiftIntervalValues[AppContext.instance.preferences.getInt("S_10120",3)-1].split("`")[1]);
				color=palette.bodyBackground;
				break;
			case 10121: // Beep on timer end on grid view
				buffer.append(AppContext.instance.preferences.getBoolean("S_10121",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
				break;
			case 10122: // Set say caller name
				buffer.append(sayCallerValues[Utils.findCodeIndex(sayCallerValues,AppContext.instance.preferences.getInt("S_10122",0))].split("`")[1]);
				color=palette.bodyBackground;
			break;
			case 10124: // Enable stylus mode
				buffer.append(AppContext.instance.preferences.getBoolean("S_10124",true)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
			break;
			case 10125: // Choose calendar to store events
				buffer.append(calendarValues[Utils.findCodeIndex(calendarValues,(int)CalendarMainActivity.getDefaultCalendarId())].split("`")[1]);
				color=palette.bodyBackground;
			break;
			case 10126: // Hide mural buttons
				buffer.append(AppContext.instance.preferences.getBoolean("S_10126",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
			break;
			case 10127: // Redirect device button commands to mural
				buffer.append(AppContext.instance.preferences.getBoolean("S_10127",false)?getStringResource("msg_on"):getStringResource("msg_off"));
				color=palette.bodyForeground;
			break;
			}
		newref=buffer.toString();
		// Any item that produced no text, including an unknown code, is shown as undefined.
		if(newref.length()==0) newref=getStringResource("msg_undefined");
		// The color is turned into a font attribute of the form Color='value' for the HTML below.
		if(!color.equals("")) color="Color='"+color+"'";
		// A disabled item shows its name and value together in the highlight color. An enabled one
		// shows the name plainly and only the value in the chosen color.
		if(isItemDisabled(selectedItem))
			messageView.setText(Html.fromHtml("<font color='"+palette.highlightColor+"'>"+displayText+"<br/>"+newref+"</font>"));
		 else
			messageView.setText(Html.fromHtml((displayText+"<br/><font "+color+">")+newref+"</font>"));
		// The spoken text starts with "not available" only when hasDelimitedItems is set and the
		// item is disabled. After that come the item text, the value and the counter suffix.
		AppContext.instance.messageBox.speak((hasDelimitedItems&&isItemDisabled(selectedItem)?getStringResource("msg_not_available"):"")+itemText+newref+buildCounterSuffix());
		
		}

	/**
	 * Checks whether item is disabled. Magnifier display mode and zoom items are disabled while their value lists are
	 * not available.
	 * 
	 * @param itemID menu command referencing item
	 * @return item is disabled
	 */
	@Override
	protected boolean isItemDisabled(int itemID)
		{
		// The result is true for 10108 while displayModes is null and for 10110 while zoomLevels
		// is null. For example, 10108 with null modes gives displayModesKnown false and therefore
		// true; every other case falls back to the parent's disabled list.
		boolean displayModesKnown=(itemID!=10108)||(MagnifierMainActivity.displayModes!=null);
		return displayModesKnown&&((itemID!=10110)||(MagnifierMainActivity.zoomLevels!=null))?super.isItemDisabled(itemID):true;
		}

	/**
	 * Returns title of default ring tone. If ring tone title is not known, obtains it from content resolver.
	 * 
	 * @param type ring tone type
	 * @return title of ring tone
	 */
	protected String getCachedRingtoneTitle(int type)
		{
		// The parameter is an item code, 10023 to 10025, not a RingtoneManager type; any other
		// value yields "". An empty title is stored as "" rather than null, so it is not looked up
		// again until setRingtoneSetting resets it.
		String result="";
		switch(type)
			{
			case 10023:
				if(ringtoneTitle==null) ringtoneTitle=resolveRingtoneTitle(RingtoneManager.TYPE_RINGTONE);
				result=ringtoneTitle;
				break;
			case 10024:
				if(notificationSoundTitle==null) notificationSoundTitle=resolveRingtoneTitle(RingtoneManager.TYPE_NOTIFICATION);
				result=notificationSoundTitle;
				break;
			case 10025:
				if(alarmToneTitle==null) alarmToneTitle=resolveRingtoneTitle(RingtoneManager.TYPE_ALARM);
				result=alarmToneTitle;
				break;
			default:
				result="";
			break;
			}
		return result;
		}

	/**
	 * Resolves title of ringtone. 
	 * @param type ring tone type according to RingtoneManager
	 * @return title of ringtone, or empty string if it is not set or not found
	 */
	protected String resolveRingtoneTitle(int type)
		{
		String result="";
		String ref="";
		// Ringtone and notification references come from system settings, and the alarm reference
		// comes from the app preference, which mirrors where setRingtoneSetting writes each one.
		if(type==RingtoneManager.TYPE_RINGTONE)
			ref=android.provider.Settings.System.getString(getContentResolver(),android.provider.Settings.System.RINGTONE);
		 else
			if(type==RingtoneManager.TYPE_NOTIFICATION)
				ref=android.provider.Settings.System.getString(getContentResolver(),android.provider.Settings.System.NOTIFICATION_SOUND);
			 else
				if(type==RingtoneManager.TYPE_ALARM)
					ref=AppContext.instance.preferences.getString("alarmtone","");
		// A missing or empty reference gives an empty title without querying the ringtone list.
		if((ref!=null)&&(!ref.equals("")))
			{
			RingtoneManager rm=new RingtoneManager(this);
			rm.setType(type);
			Cursor cursor=rm.getCursor();
			// Moving to the first row and then back one leaves the cursor before the first row. If
			// getRingtonePosition returns -1 for an unknown URI, moveToPosition(-1) keeps it there
			// and the title is "". Otherwise column 1, the title column of the RingtoneManager
			// cursor, is read.
			cursor.moveToFirst();
			cursor.move(-1);
			cursor.moveToPosition(rm.getRingtonePosition(Uri.parse(ref)));
			result=(cursor.isBeforeFirst()||cursor.isAfterLast())?"":cursor.getString(1);
			} else result="";
		return result;
		}

	/**
	 * Sets mobile data connection active/inactive.
	 * 
	 * @param on enable mobile data
	 */
	protected void setMobileDataEnabled(boolean on)
		{
		ConnectivityManager connectivity=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		try
			{
			// The method is reached through reflection with access forced. Any failure is reported
			// to the user as a message containing the exception text.
			Method method=ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",boolean.class);
			method.setAccessible(true);
			method.invoke(connectivity,on);
			} catch(Exception e)
			{showMessage(4,"",e.toString(),-1);}
		}

	/**
	 * Processes activity results.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
		{
		super.onActivityResult(requestCode,resultCode,data);
		// A cancelled or failed result only clears inProgress, so a cancelled native application
		// chooser ends the wait message, and it returns without the final refresh.
		if(resultCode!=RESULT_OK){inProgress=false;;return;}
		// For OK results, data is dereferenced without a null check.
		Bundle bundle=data.getExtras();
		SharedPreferences.Editor editor=AppContext.instance.preferences.edit();
		int x=0;
		switch(requestCode)
			{
			case 29: // Sensitivity of swipe events
				// Chooser results store the returned "position" with the same default that
				// updateView uses when it indexes the value array.
				editor.putInt("swipe_sensitivity",bundle.getInt("position",2)).commit();
				break;
			case 30: // Sensitivity of touch events
				editor.putInt("touch_sensitivity",bundle.getInt("position",2)).commit();
				break;
			case 35: // Line 1 prefix
				editor.putString("line1prefix",bundle.getString("text")).commit();
				break;
			case 36: // Line 2 prefix
				editor.putString("line2prefix",bundle.getString("text")).commit();
				break;
			case 39: // Security code
				editor.putString("security_code",bundle.getString("text")).commit();
				break;
			case 40: // Auto lock device after
				x=bundle.getInt("position",1);
				editor.putInt("auto_lock",x).commit();
				// The new auto-lock choice is applied at once, not only stored.
				Utils.applyAutoLock(x);
				break;
			case 47: // Font scheme
				editor.putInt("font_scheme",bundle.getInt("position",2)).commit();
				break;
			case 50: // Missed events notifier
				editor.putInt("missed_events_notifier",bundle.getInt("position",0)).commit();
				break;
			case 59: // Ring tone chooser
				// The URI and the sound type both come back from the ringtone chooser, and the
				// type selects which store setRingtoneSetting writes.
				setRingtoneSetting(bundle.getString("uri",""),bundle.getInt("type"));
				break;
			case 61: // Speech volume during call
				try
					{
					// Only whole numbers from 0 to 100 inclusive are stored. "150" or "abc" throw,
					// and the editor is reopened through returnResult(10026) with the old value
					// while an error message is shown.
					int v=Integer.parseInt(bundle.getString("text",""));
					if((v<0)||(v>100)) throw new Exception();
					editor.putInt("duringcallspeech_volume",v).commit();
					}
				 catch(Exception e)
					{
					returnResult(10026);
					showMessage(1,"",getStringResource("msg_wrongvolumespeechduringcall"),-1);
					}
				break;
			case 62: // Drawing sensitivity
				editor.putInt("S_10029",bundle.getInt("position",4)).commit();
				break;
			case 64: // Language selector
				x=bundle.getInt("position",-1);
				editor.putInt("S_10036",x).commit();
				// When a position other than -1 comes back, the restart code is set to -2 and the
				// main screen is restarted; otherwise the user is told to restart to apply the
				// change.
				if(x!=-1)
					{
					AppContext.instance.restartCode=-2;
					openMainScreen();
					} else
					{
					showStaticMessage(4,"",getStringResource("msg_restart_to_apply"));
					}
				break;
			case 76: // Auto bookmarks
				editor.putInt("S_10068",bundle.getInt("position",0)).commit();
				break;
			case 77: // Default recording folder
				editor.putString("S_10070",bundle.getString("path","")).commit();
				updateView(0);
				break;
			case 80: // Set recording root directory
				editor.putString("S_10074",bundle.getString("path","")).commit();
				// The stored open-folder path is relative to the root, so it is cleared whenever a
				// new root is chosen.
				editor.putString("S_10075","").commit();
				updateView(0);
				break;
			case 81: // Open recording folder after recording closes
				String npath=bundle.getString("path","");
				String store=AppContext.instance.preferences.getString("S_10074","");
				// The chosen path is stored relative to the root: root "/sdcard/Rec" and choice
				// "/sdcard/Rec/talks" store "/talks". A choice outside the root is stored whole,
				// and with no root nothing is kept.
				if(store.length()==0)
					{
					npath="";
					}
				 else
					{
					if((npath.length()>0)&&(npath.startsWith(store))) npath=npath.substring(store.length());
					}
				editor.putString("S_10075",npath).commit();
				updateView(0);
				break;
			case 82: // Recorder quality
				editor.putInt("S_10076",bundle.getInt("position",3)).commit();;
				break;
			case 83: // Keyoard model
				editor.putInt("S_10019",bundle.getInt("position",0)).commit();;
				break;
			case 84: // Keyboard model for update task
				editor.putInt("S_10080",bundle.getInt("position",0)).commit();;
				break;
			case 85: // Keyboard model for downloading task
				editor.putInt("S_10081",bundle.getInt("position",0)).commit();;
				break;
			case 10083: // Default picture writer save directory
				editor.putString("S_10083",bundle.getString("path","")).commit();
				updateView(0);
				break;
			case 10085: // Beep on short shift end
				editor.putInt("S_10085",bundle.getInt("position",3)).commit();
				break;
			case 10087: 
			case 10088: 
			case 10089: 
			case 10090: 
			case 10091: 
			case 10092: // Screen reader granularities
				// selectedItem forms the key because these choosers were started with the item
				// code as request code and the selection has not changed since.
				editor.putInt("S_"+selectedItem,bundle.getInt("position",0)).commit();
				break;
			case 10096: // Set amount of information to display about location
				int li=bundle.getInt("position",0);
				editor.putInt("S_10096",li).commit();
				updateView(0);
				break;
			case 10097: // Set application ui type
				editor.putInt("S_10097",bundle.getInt("position",0)).commit();
				openMainScreen();
			break;
			case 10104: // Verbosity setting
				int pos=bundle.getInt("position",0);
				editor.putInt("S_10104",pos).commit();
				// S_10103 is derived from the verbosity position: position 0 stores 0xff, position
				// 1 stores 0x41, and any other position copies S_10102, which defaults to 0xff.
				editor.putInt("S_10103",pos==0?0xff:pos==1?0x41:(int)AppContext.instance.preferences.getInt("S_10102",0xff)).commit();
				updateView(0);
				break;
			case 10106: // Color scheme
				editor.putInt("S_10106",bundle.getInt("position",0)).commit();
				// The palette is rebuilt from the new scheme before the main screen restarts, so
				// the restarted screens use the new colors.
				BasicActivity.palette=new Palette(this);
				openMainScreen();
			break;
			case 10108: // Magnifier display mode
				// The magnifier and check interval choices are read from "listposition", not
				// "position".
				editor.putInt("S_10108",bundle.getInt("listposition",0)).commit();
				updateView(0);
				break;
			case 10110: // Magnifier zoom
				editor.putInt("S_10110",bundle.getInt("listposition",0)).commit();
				updateView(0);
				break;
			case 10114: // Notifications check interval
				editor.putInt("S_10114",bundle.getInt("listposition",1)).commit();
				// Notifications are rescheduled so that the new check interval takes effect at
				// once.
				NotificationCenter.getInstance(this).reschedule();
				updateView(0);
				break;
			case 10120: // Short shift end notify on grid view
				editor.putInt("S_10120",bundle.getInt("position",3)).commit();
				break;
			case 10122: // Set say caller name
				editor.putInt("S_10122",bundle.getInt("position",0)).commit();
			break;
			case 10125: // Choose calendar to store events
				int calID=bundle.getInt("position",(int)CalendarMainActivity.getDefaultCalendarId());
				// A calendar that cannot be written is rejected with a message; nothing is stored
				// and the refresh below is skipped.
				if(!CalendarMainActivity.isCalendarWritable(calID))
					{
					showStaticMessage(4,"",getStringResource("msg_calendarnotwritable"));
					return;
					}
				editor.putInt("S_10125",calID).commit();
			break;
			case 107: // About Speech end
				// The confirmation dialogs return 500 as the position when the user confirms. Any
				// other value leaves the setting off.
				if(bundle.getInt("position",0)==500) {
					editor.putBoolean("S_10100",true).commit();
					AppContext.instance.messageBox.setDeactivated(true);
				}
				break;
			case 108: // Use gesture text to speech
				if(bundle.getInt("position",0)==500) {
					editor.putBoolean("S_10101",true).commit();
					updateView(0);
				}
				break;
			case 153: // Run native application
				// inProgress is cleared before the extras are checked, so the wait ends even when
				// the result lacks a package or activity. selectedItem is still the touch menu
				// item that opened the chooser, so the code 153 and the package and activity names
				// are stored under keys built from that item, which getNativeAppLabel reads.
				inProgress=false;
				String packageName=bundle.getString("package",null);
				String activityName=bundle.getString("activity",null);
				if((packageName==null)||(activityName==null)) return;
				editor.putInt("S_"+selectedItem,153).commit();;
				editor.putString("S_"+selectedItem+"0",packageName).commit();;
				editor.putString("S_"+selectedItem+"1",activityName).commit();;
				updateView(0);
				break;
			case 10043:
			case 10044:
			case 10045:
			case 10046:
			case 10047:
			case 10048:
			case 10049:
			case 10050:
			case 10051:
			case 10052:
			case 10053:
			case 10054:
			case 10055:
			case 10056:
			case 10057:
			case 10058:
			case 10059:
			case 10060:
			case 10061:
			case 10062: // Touch menu items
				// -2 means no position came back, and nothing changes. Code 153 opens the native
				// application chooser and raises inProgress, and the code is stored only when that
				// chooser's result arrives in case 153. Any other code is stored directly.
				int touchMenuIndex=bundle.getInt("position",-2);
				if(touchMenuIndex==-2) return;
				if(touchMenuIndex==153)
					{
					Intent appToRun=new Intent(this,NativeAppsManagerActivity.class);
					appToRun.putExtra("chooser",true);
					inProgress=true;
					startActivityForResult(appToRun,153);
					} else editor.putInt("S_"+selectedItem,touchMenuIndex).commit();
				updateView(0);
				break; 
			} // end switch
		// Every handled OK result ends with a refresh of the shared refresher, except the cases
		// above that return early.
		AppContext.instance.refresher.refresh();
		}

	/**
	 * Activity creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		// Check extras given to activity. 
		Intent intent=getIntent();
		// When started without a title, the activity defaults to the screen reader settings list.
		// The extras are set on the intent before super.onCreate runs, so the setup done there
		// already sees them.
		if(!intent.hasExtra("title")) // extras are not set yet - add parameters for screen reader settings
			{
			intent.putExtra("strings",new int[]{R.array.settingsscreenreaderstr});
			intent.putExtra("title",getStringResource("title_screenreadersettings"));
			setIntent(intent);
			}
		super.onCreate(savedInstanceState);
		}

	/**
	 * Registers the settings receiver when the window gains focus and unregisters it when focus is lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
		{
		super.onWindowFocusChanged(hasFocus);
		// The receiver is registered on every focus gain and unregistered on focus loss, so
		// broadcasts are handled only while the window has focus.
		if(hasFocus)
			{
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			registerReceiver(settingsReceiver,intentFilter);
			} else
			{
			// Unregistering a receiver that is not registered throws, and that exception is
			// ignored here.
			try
				{
				unregisterReceiver(settingsReceiver);
				} catch(Exception e)
				{}
			}
		}

	/**
	 * Settings receiver.
	 */
	BroadcastReceiver settingsReceiver=new BroadcastReceiver()
		{
		// Any Wi-Fi network, Bluetooth or hot point state broadcast redraws the current item so
		// that it shows the live radio state.
		public void onReceive(Context context,Intent intent)
			{
			updateView(0);
			}
		};
	}
