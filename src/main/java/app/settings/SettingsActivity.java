/*
 * Builds and runs a settings list in which every row is an integer command id, and most values
 * live in the app settings store under "S_<id>" or under a named key. updateItem draws the focused
 * row's value and speaks it after user moves. selectItem acts on a row by toggling a boolean at
 * once or by opening a list, editor, chooser or parameter screen, and onActivityResultHost writes
 * what a chooser returns, keyed by its request code. These three call
 * SettingsStore.getInstance().applyBackup(accessibilityController, true) before touching the store
 * and applyBackup(null, false) when done (onActivityResultHost only for accepted results), so a
 * profile passed as "profiletomodify" applies only between those calls. onArgumentsLoaded must run
 * first: it builds the "id`label" option arrays the rows index, fetches the Wi-Fi and Bluetooth
 * handles and can open one row at once from the "cmd" argument.
 */
package app.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import app.core.ListDialogActivity;
import ui.nativeapps.NativeAppsPage;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ThemeResources;
import app.macro.MacroListActivity;
import app.settingscheck.SettingsCheckScreen;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import android.provider.Settings;
import android.text.Html;
import java.util.Locale;
import app.calendar.CalendarActivity;
import app.core.InfrastructureReceiver;
import app.core.KioskActivity;
import app.core.MainMenuActivity;
import app.core.ListScreen;
import app.editor.BrailleKeyboard;
import app.magnifier.MagnifierActivity;
import android.hardware.SensorManager;
import android.os.Environment;
import java.io.File;
import app.alarm.TimeAnnouncer;
import app.bluetooth.BluetoothManagerScreen;
import app.corvus.social.MyCorvusActivity;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;
import app.gesture.ShortcutsScreen;
import app.handlers.TouchGestureHandler;
import app.notifications.MessageStore;
import app.translator.LanguageChooserActivity;
import app.wifi.WifiListActivity;
import sk.rentario.corvus.screenreader.MyAccessibilityService;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.core.MenuScreen;
import app.sound.RoleSoundPlayer;
import app.speech.espeak.EspeakSynthesizer;
import app.translator.TranslationManager;
import sk.rentario.corvus.MainScreenActivity;

/**
 * Rows are the entries of the inherited items array, and currentItem holds the id of the focused
 * row, which is also the key of most settings as "S_<id>". The same ids appear in the switches of
 * updateItem, selectItem and onActivityResultHost, and in isDisabled. A new row therefore needs a
 * matching case in each of them that applies, or it will render as msg_undefined or do nothing
 * when selected.
 */
public class SettingsActivity extends ListDialogActivity
{
	/**
	 * Resources handle set in onArgumentsLoaded and used there to load nearly every option array
	 * below.
	 */
	public Resources r;
	/**
	 * Option arrays filled in onArgumentsLoaded. Entries are "id`label" strings: updateItem shows
	 * the part after the backtick, and indexOfValue or AppUtils.indexOfIdPrefix match a stored id
	 * against the part before it. Where a row indexes one of these arrays by its stored value
	 * directly, that value is a list position and must stay below the array length, or rendering
	 * throws.
	 */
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
	/**
	 * Calendar names built from the calendar ids when arguments load. Row 10125 matches the
	 * selected calendar id, cast to int, against their id prefixes.
	 */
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
	/**
	 * Shared by rows 10240, 10241 and 10249, each with its own key. The 10241 and 10249 pickers
	 * disable the value already chosen in the other row.
	 */
	public String[] lowBatteryOptions;

	/**
	 * Cached title of the notification tone shown by row 10024. getToneName fills it on the first
	 * render, and setToneUri and onArgumentsLoaded reset it to null so the next render reads the
	 * title again.
	 */
	public String notificationToneCache;

	/**
	 * Command id taken from the "cmd" argument. When it is positive, onArgumentsLoaded moves to
	 * that row and opens it as if the user had selected it.
	 */
	public int toModifyPosition = -1;

    /**
     * Main menu strings loaded on first use by the shortcut rows, both to show the stored entry's
     * label and as the list offered by their chooser.
     */
    public String[] menuItems;
    /**
     * While true, updateItem shows and speaks only msg_wait and leaves the row value undrawn.
     */
    public boolean busy = false;
	
	/**
	 * Profile built from the "profiletomodify" argument and null when that argument is absent or
	 * empty. It is installed around every store access. Rows 10035 and 10232 update the running
	 * accessibility service only when it is null, and row 279 passes its name to the menu command.
	 */
	public PrefsBackup accessibilityController = null;
	/**
	 * The live screen, set in canHandleIntent and cleared in finishActivity, so static callers can
	 * reach the current profile.
	 */
	public static SettingsActivity instance;

	/**
	 * Returns the profile of the live screen. When no screen is live, the NullPointerException
	 * from reading a null instance is caught and null is returned.
	 */
	public static PrefsBackup settingsHostOrNull()
	{
		try
		{
			return instance.accessibilityController;
		} catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * Both handles are fetched in onArgumentsLoaded. Rows 10039, 10040 and 10042 use them for
	 * drawing and toggling, so those rows rely on the arguments having loaded first.
	 */
	public WifiManager wifiManager=null;
	public BluetoothAdapter bluetoothAdapter=null;
	/**
	 * Set when a shortcut row's result hands off to a second chooser for an app or a macro. It is
	 * cleared when that chooser answers under code 153 or 230, or when any dialog is cancelled.
	 */
	public boolean chooserPending=false;
	
	/**
	 * Handler bound to the thread that constructs this object. toggleMobileData's polling thread
	 * posts its final redraw through it.
	 */
	public Handler handler = new Handler();
	
	/**
	 * When positive, the screen finishes after handling one result, whether that result was
	 * accepted or cancelled.
	 */
	public int pendingCommand=-1;
	
	/**
	 * Applies the answer of a dialog opened by selectItem. An accepted result installs the
	 * profile, runs the case for the request code, then clears the profile and redraws the row
	 * without speech. Cases that reject a value reselect the row so its editor opens again. The
	 * two shortcut hand-offs leave early and start a second chooser instead. A cancelled or failed
	 * result writes nothing.
	 */
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResultHost(requestCode, resultCode, data);
		// Only RESULT_OK is applied. RESULT_CANCELED and any other code go to the else branch at
		// the end.
		if (resultCode == Activity.RESULT_OK)
		{
			// extra is the returned Intent's bundle. The cases for 10245, 10246, 10259, 10260,
			// 10261 and 10265 read the same Intent through data instead.
			Bundle extra=data.getExtras();
			int pos;
			int _pos;
			// The profile is installed before any write, so the writes through s below happen
			// while it is in effect. The matching applyBackup(null, false) runs after the switch,
			// or before each early return.
			SettingsStore.getInstance().applyBackup(accessibilityController,true);
			// s is the app-wide store. Each case writes and commits by itself, and no case here
			// calls beginEdit.
			SettingsStore s=AppContext.instance.settings;
			// requestCode names the dialog rather than always the setting. The small codes (29,
			// 30, 35 to 85, 107, 108, 153, 230) map to named keys or to fixed S_ keys, while most
			// five-digit codes equal the row id and store under "S_<code>".
			switch (requestCode)
			{
				// Position 2 is used when the list returned none. Row 10001 draws
				// touch_sensitivity with the same default, and row 10000 draws swipe_sensitivity,
				// written by code 29 below.
				case 30:
					pos=extra.getInt("position",2);
					s.setInt("touch_sensitivity",pos);
					s.commit();
					break;
				case 29:
					pos=extra.getInt("position",2);
					s.setInt("swipe_sensitivity",pos);
					s.commit();
					break;
				case 35:
					// Prefix texts come from the editors opened by rows 10003 and 10004. An empty
					// string is stored as it is and later drawn as msg_undefined.
					s.setString("line1prefix",extra.getString("text"));
					s.commit();
					break;
				case 36:
					s.setString("line2prefix",extra.getString("text"));
					s.commit();
					break;
				case 39:
					s.setString("security_code",extra.getString("text"));
					s.commit();
					break;
				case 40:
					_pos=extra.getInt("position",1);
					s.setInt("auto_lock",_pos);
					s.commit();
					// Applies the chosen index to the system screen timeout at once. Row 10007
					// asked for WRITE_SETTINGS before it opened this list.
					AppUtils.setScreenTimeout(_pos);
					break;
				case 61:
					// The editor returns text, and anything that is not a whole number from 0 to
					// 100 lands in the catch. Example: "150" throws, selectItem(10026) reopens the
					// editor with the stored volume, and the notice explains the range. selectItem
					// also clears the profile on its way out.
					try
					{
						int vol=Integer.parseInt(extra.getString("text", ""));
						if (vol<0 || vol>100) throw new Exception();
						s.setInt("duringcallspeech_volume", vol);
						s.commit();
					} catch (Exception e)
					{
						selectItem(10026);
						showNoticeCode(1,"",translate("msg_wrongvolumespeechduringcall"),-1);
					}
					break;
				case 62:
					// Default 4 is the same value row 10029 draws when S_10029 is unset.
					pos=extra.getInt("position",4);
					s.setInt("S_10029",pos);
					s.commit();
					break;
				case 76:
					pos=extra.getInt("position",0);
					s.setInt("S_10068",pos);
					s.commit();
					break;
				case 77:
					// Folder path from the directory browser opened by row 10070. The row shows
					// only its last path segment.
					s.setString("S_10070",extra.getString("path",""));
					s.commit();
					updateItem(0,false);
					break;
				case 107:
					// Confirmation from the dialog that row 10100 opens. Any position other than
					// 500 leaves S_10100 unchanged. On confirmation, speech is also suspended at
					// once.
					if (extra.getInt("position",0)!=500) break;
					s.setBoolean("S_10100",true);
					s.commit();
					AppContext.instance.speech.setSuspended(true);
					break;
				case 108:
					// Confirmation for row 10101, checked in the same way as the case above but
					// with no effect beyond the stored flag.
					if (extra.getInt("position",0)!=500) break;
					s.setBoolean("S_10101",true);
					s.commit();
					updateItem(0,false);
					break;
				case 10096:
					s.setInt("S_10096",extra.getInt("position",0));
					s.commit();
					updateItem(0,false);
					break;
				case 10097:
					s.setInt("S_10097",extra.getInt("position",0));
					s.commit();
					// A new UI type changes the whole screen, so the screen is rebuilt instead of
					// one row being redrawn.
					rebuildScreen();
					break;
				case 47:
					s.setInt("font_scheme", extra.getInt("position",2));
					s.commit();
					break;
				case 50:
					s.setInt("missed_events_notifier", extra.getInt("position",0));
					s.commit();
					break;
				case 59: case 10176: case 10218:
				{
					// Three request codes share one tone handler, and the type decides where
					// setToneUri stores the URI. Code 10176 forces 7 and code 10218 forces 8. Code
					// 59, used by rows 10023, 10024 and 10025, takes the type the chooser returns,
					// which selectItem sent as 1, 2 or 4.
					String uri=extra.getString("uri","");
					int type=requestCode==10176 ? 7 : extra.getInt("type");
					setToneUri(uri,requestCode==10218 ? 8 : type);
					break;
				}
				case 64:
				{
					// A position of -1 means no language was picked. It is still stored, and the
					// user is told that a restart applies it. Any other choice marks the menu
					// screen for recreation and rebuilds this screen now.
					int selected=extra.getInt("position",-1);
					s.setInt("S_10036",selected);
					s.commit();
					if (selected!=-1)
					{
						MenuScreen.needsRecreate = true;
						rebuildScreen();
					}
					else showNotice(4,"",translate("msg_restart_to_apply"));
					break;
				}
				case 153:
				{
					// Result of the app chooser opened from a shortcut row. The pending flag is
					// cleared first, so a chooser that returns without a package or an activity
					// also counts as finished.
					chooserPending=false;
					String pkg=extra.getString("package", null);
					String act=extra.getString("activity", null);
					if (pkg==null) break;
					if (act==null) break;
					// Stores 153 as the row's menu id, plus two keys formed by appending "0" and
					// "1" to the row key. Example: row 10043 gets S_10043=153, S_100430=package
					// and S_100431=activity, and getAppLabelSuffix later reads S_100430.
					s.setInt("S_"+currentItem,153);
					s.commit();
					s.setString("S_"+currentItem+"0",pkg);
					s.commit();
					s.setString("S_"+currentItem+"1",act);
					s.commit();
					updateItem(0,false);
					break;
				}
				case 230:
				{
					// Result of the macro chooser. Example for row 10190: S_10190=230, S_10190_1
					// holds the returned text that updateItem appends to the label, and S_10190_0
					// holds the long id. A missing text or an id of -1 stores nothing.
					chooserPending=false;
					String col=extra.getString("value",null);
					long act_id=extra.getLong("position",-1L);
					if (col==null) break;
					if (act_id==-1L) break;
					s.setInt("S_"+currentItem,230);
					s.commit();
					s.setString("S_"+currentItem+"_1",col);
					s.commit();
					s.setLong("S_"+currentItem+"_0",act_id);
					s.commit();
					updateItem(0,false);
					break;
				}
				case 10043: case 10044: case 10045: case 10046: case 10047: case 10048: case 10049: case 10050: case 10051: case 10052:
				case 10053: case 10054: case 10055: case 10056: case 10057: case 10058: case 10059: case 10060: case 10061: case 10062:
				case 10190: case 10191: case 10192: case 10193: case 10194: case 10195: case 10196: case 10197: case 10198: case 10199:
				{
					// position is the id of the chosen main menu entry. -2 appears only when the
					// extra is missing, and then nothing changes.
					int macroid=extra.getInt("position",-2);
					if (macroid==-2) break;
					// these two actions need a second chooser before they can be stored
					if (macroid==153)
					{
						// Opens a chooser for an installed app. Its answer returns under code 153,
						// which is handled above for the same currentItem. The profile is cleared
						// before returning because the final clear and redraw below are skipped.
						Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
						i.putExtra("chooser", true);
						chooserPending=true;
						i.putExtra("uiclassname",NativeAppsPage.class.getCanonicalName());
						startActivityForResultHost(i,153);
						SettingsStore.getInstance().applyBackup(null,false);
						return;
					}
					if (macroid==230)
					{
						// Same hand-off for a macro, whose answer returns under code 230.
						Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
						i.putExtra("chooser", true);
						chooserPending=true;
						i.putExtra("uiclassname",MacroListActivity.class.getCanonicalName());
						startActivityForResultHost(i,230);
						SettingsStore.getInstance().applyBackup(null,false);
						return;
					}
					// Any other menu id is stored as it is. updateItem finds its label with
					// indexOfValue over the main menu strings.
					s.setInt("S_"+currentItem,macroid);
					s.commit();
					updateItem(0,false);
					break;
				}
				case 10083:
					s.setString("S_10083",extra.getString("path",""));
					s.commit();
					updateItem(0,false);
					break;
				case 10085:
					s.setInt("S_10085", extra.getInt("position",3));
					s.commit();
					break;
				case 10104:
				{
					// The verbosity position also sets S_10103. Position 0 removes it, position 1
					// sets 321, and any other position copies S_10102, which is 511 when unset.
					// Example: position 2 with S_10102 unset stores 511 in S_10103.
					int position=extra.getInt("position",0);
					s.setInt("S_10104",position);
					s.commit();
					int line;
					if (position==0) line=-1;
					else if (position==1) line=321;
					else line=s.getInt("S_10102", 511);
					if (line>-1)
					{
						s.setInt("S_10103",line);
						s.commit();
					}
					else
					{
						s.removeKey("S_10103");
						s.commit();
					}
					updateItem(0,false);
					break;
				}
				case 10106:
				{
					s.setInt("S_10106", extra.getInt("position",0));
					s.commit();
					// KioskActivity.colors is rebuilt before the screen, so the rebuilt views read
					// the new scheme.
					KioskActivity.colors = new ThemeResources(getContextHost());
					rebuildScreen();
					break;
				}
				case 10108:
					// These lists return their choice under "listposition" rather than "position".
					s.setInt("S_10108", extra.getInt("listposition",0));
					s.commit();
					updateItem(0,false);
					break;
				case 10110:
					s.setInt("S_10110", extra.getInt("listposition",0));
					s.commit();
					updateItem(0,false);
					break;
				case 10114:
				{
					s.setInt("S_10114", extra.getInt("listposition",1));
					s.commit();
					// The check alarm is rescheduled, so the new interval applies without waiting
					// for the old one to fire.
					MessageStore.getInstance(getContextHost()).scheduleCheckAlarm();
					updateItem(0,false);
					break;
				}
				case 10120:
					s.setInt("S_10120", extra.getInt("position",3));
					s.commit();
					break;
				case 10122:
					s.setInt("S_10122", extra.getInt("position",0));
					s.commit();
					break;
				case 10125:
				{
					// The fallback is the default calendar's id cast to int. A calendar that
					// cannot be written to is refused with a notice, and the stored id stays.
					int calendarId=extra.getInt("position",(int) CalendarActivity.getDefaultCalendarId());
					if (!CalendarActivity.isCalendarWritable(calendarId))
					{
						showNotice(4,"",translate("msg_calendarnotwritable"));
						break;
					}
					s.setInt("S_10125",calendarId);
					s.commit();
					break;
				}
				case 10136: case 10137:
				{
					// Accepts whole numbers from 0 to 1000 for either row. Example: "abc" or
					// "2000" reselects the row, which reopens its number input, and shows the
					// range notice.
					try
					{
						int mins=Integer.parseInt(extra.getString("text", ""));
						if (mins<0 || mins>1000) throw new Exception(); 
						s.setInt("S_"+requestCode, mins);
						s.commit();
					} catch (Exception e)
					{
						selectItem(requestCode);
						showNoticeCode(1,"", String.format(translate("msg_wrongvaluewithrange"),5,1000) ,-1);
					}
					break;
				}
				case 10138: case 10139:
				{
					// Hours are parsed as a float from 0 to 50. A missing text defaults to "-1",
					// which fails the range check, so an empty result reopens the input just as
					// bad text does.
					try
					{
						float hours=Float.parseFloat(extra.getString("text", "-1"));
						if (hours<0.0f || hours>50.0f) throw new Exception(); 
						s.setFloat("S_"+requestCode, hours);
						s.commit();
					} catch (Exception e)
					{
						selectItem(requestCode);
						showNoticeCode(1,"", String.format(translate("msg_wrongvaluewithrange"),0,50) ,-1);
					}
					break;
				}
				case 10140:
					s.setInt("S_10140", extra.getInt("listposition",1));
					s.commit();
					updateItem(0,false);
					break;
				case 10154:
				{
					// Same pattern as above with the range 0 to 100. Row 10154 shows 10 until a
					// value is stored.
					try
					{
						int value=Integer.parseInt(extra.getString("text", ""));
						if (value<0 || value>100) throw new Exception(); 
						s.setInt("S_"+requestCode, value);
						s.commit();
					} catch (Exception e)
					{
						selectItem(requestCode);
						showNoticeCode(1,"", String.format(translate("msg_wrongvaluewithrange"),0,100) ,-1);
					}
					break;
				}
				case 10158: case 10159: case 10160:
				{
					s.setInt("S_"+requestCode, extra.getInt("position",1));
					s.commit();
					break;
				}
				case 10164:
				{
					// The count is clamped to 1..3. A missing or out-of-range position, such as 0
					// or 4, stores 1.
					int count=extra.getInt("position");
					if (count<1 || count>3) count=1;
					s.setInt("S_"+requestCode, count);
					s.commit();
					break;
				}
				case 10172:
				{
					s.setInt("S_10172", extra.getInt("position",0));
					s.commit();
					break;
				}
				case 10173:
				{
					// The multi-select list returns the chosen hour indices. They are joined into
					// a comma-separated string, with the default hour list passed as the fallback
					// argument, and the announcer is rescheduled so it uses the new hours.
					int[] hours=extra.getIntArray("multiselecteditems");
					s.setString("S_10173", AppUtils.joinIntArray(hours,"8,9,10,11,12,13,14,15,16,17,18"));
					s.commit();
					TimeAnnouncer.getInstance(getContextHost()).schedule();
					break;
				}
				case 10174:
				{
					s.setInt("S_10174", extra.getInt("position",6));
					s.commit();
					TimeAnnouncer.getInstance(getContextHost()).schedule();
					break;
				}
				case 10182:
				{
					// The position indexes BrailleKeyboard.getTableNames(), and the table name is
					// what gets stored. The index is kept in cachedIndex1, so updateItem does not
					// search the names again. TouchGestureHandler is reset on API 33 and later, as
					// the other braille rows here do.
					cachedIndex1=extra.getInt("position",0);
					s.setString("S_10182", BrailleKeyboard.getTableNames()[cachedIndex1]);
					s.commit();
					if (Build.VERSION.SDK_INT>=33) TouchGestureHandler.reset();
					break;
				}
				case 10186:
				{
					// Same as the case above for row 10186, cached in cachedIndex2.
					cachedIndex2=extra.getInt("position",0);
					s.setString("S_10186", BrailleKeyboard.getTableNames()[cachedIndex2]);
					s.commit();
					if (Build.VERSION.SDK_INT>=33) TouchGestureHandler.reset();
					break;
				}
				case 10189:
				{
					s.setInt("S_10189", extra.getInt("position",1));
					s.commit();
					// A changed hand orientation also calls saveCalibration with null for layout
					// 0, the same call rows 254 and 255 make before announcing a cleared layout.
					BrailleKeyboard.saveCalibration(null, 0);
					if (Build.VERSION.SDK_INT>=33) TouchGestureHandler.reset();
					break;
				}
				case 10201: case 10219: case 10240: case 10241: case 10249:
				{
					s.setInt("S_"+requestCode, extra.getInt("position",0));
					s.commit();
					break;
				}
				case 10203:
				{
					s.setInt("S_10203", extra.getInt("position",1));
					s.commit();
					break;
				}
				case 10222: case 10223:
				{
					// Rows 10222 and 10223 store their multi-selection as a joined list.
					// selectItem later parses these strings to disable those entries in the 10224
					// and 10225 pickers.
					s.setString("S_"+requestCode, AppUtils.joinIntArray(extra.getIntArray("multiselecteditems"),""));
					s.commit();
					break;
				}
				case 10245: case 10246:
				{
					// Language codes come back as a "value" string. updateItem turns them into a
					// display name through Locale.
					s.setString("S_"+requestCode, data.getStringExtra("value"));
					s.commit();
					break;
				}
				case 10259: case 10265:
				{
					s.setInt("S_"+requestCode, data.getIntExtra("position",2));
					s.commit();
					break;
				}
				case 10260: case 10261:
				{
					s.setString("S_"+requestCode, data.getStringExtra("text"));
					s.commit();
					break;
				}
				case 80:
				{
					// A new root folder empties S_10075, because the subfolder is stored relative
					// to the root and would no longer match it.
					s.setString("S_10074", extra.getString("path",""));
					s.commit();
					s.setString("S_10075", "");
					s.commit();
					updateItem(0,false);
					break;
				}
				case 81:
				{
					// Example: root "/sdcard/Music" and chosen "/sdcard/Music/Rock" store "/Rock".
					// A path outside the root is stored whole, and with no root set the stored
					// value is empty. Row 10075 later browses the root plus this value.
					String path=extra.getString("path","");
					String root=s.getString("S_10074","");
					// stored relative to the folder in S_10074
					String relative="";
					if (root.length()!=0)
						relative = path.length()>0 && path.startsWith(root) ? path.substring(root.length()) : path;
					s.setString("S_10075", relative);
					s.commit();
					updateItem(0,false);
					break;
				}
				case 82:
					// Dialog codes 82 to 85 store into fixed keys: 82 into S_10076, 83 into
					// S_10019, 84 into S_10080 and 85 into S_10081, matching the codes selectItem
					// chose when it opened them.
					s.setInt("S_10076", extra.getInt("position",3));
					s.commit();
					break;
				case 83:
					s.setInt("S_10019", extra.getInt("position",0));
					s.commit();
					break;
				case 84:
					s.setInt("S_10080", extra.getInt("position",0));
					s.commit();
					break;
				case 85:
					s.setInt("S_10081", extra.getInt("position",0));
					s.commit();
					break;
				// The granularity pickers open with currentItem as their request code, so
				// requestCode and currentItem name the same row here.
				case 10087: case 10088: case 10089: case 10090: case 10091: case 10092:
				case 10224: case 10225: case 10226: case 10227: case 10228: case 10229: case 10230: case 10231:
					// stored under the command the dialog was opened for
					s.setInt("S_"+currentItem, extra.getInt("position",0));
					s.commit();
					break;

				// Unknown request codes write nothing but still reach the common clear and redraw
				// below.
				default:
					break;
			}
		}
		else
		{
			// On cancel only the chooser flag is reset. The profile was not installed on this
			// path, so no clear is needed.
			chooserPending=false;
			if (pendingCommand>0) finishActivity();
			return;
		}
		// Clears the profile installed at the top, then redraws the row with init true, so nothing
		// is spoken.
		SettingsStore.getInstance().applyBackup(null,false);
		updateItem(0, true);
		if (pendingCommand>0) finishActivity();
	}
	/**
	 * Title caches for the tone rows: ringtoneCache for 10023, alarmToneCache for 10025,
	 * mobileToneCache for 10176 and customToneCache for 10218. null means the title must be loaded
	 * again.
	 */
	public String ringtoneCache;
	public String alarmToneCache;
	public String mobileToneCache;
	public String customToneCache;
	public String defaultText;
	/**
	 * Indices into BrailleKeyboard.getTableNames() for rows 10182 and 10186. -1 means the index
	 * has not yet been resolved from the stored table name.
	 */
	public int cachedIndex1=-1;
	public int cachedIndex2=-1;
	
	/**
	 * Fills in defaults before the base class reads the intent, and registers this object as the
	 * live screen.
	 */
	@Override
	public boolean canHandleIntent(Intent i)
	{
		// With no "title" extra, the screen opens as the screen reader settings list.
		if (!i.hasExtra("title"))
		{
			i.putExtra("strings",new int[]{R.array.settingsscreenreaderstr});
			i.putExtra("title", translate("title_screenreadersettings"));
			
		}
		// Only the first string array decides. For the during-call list on API 23 and later,
		// settings check 9 is started when it is not yet satisfied, before the list is shown.
		if (i.hasExtra("strings")) switch (i.getIntArrayExtra("strings")[0])
		{
			case R.array.settingsduringcallstr:
				if (Build.VERSION.SDK_INT>=23 && !SettingsCheckScreen.isSetupOk(9))
					SettingsCheckScreen.startSettingsCheck(getContextHost(), 9);
				break;
		}
		// instance is set before super handles the intent, so settingsHostOrNull works from then
		// until finishActivity clears it.
		instance = this;
		return super.canHandleIntent(i);
	}
	
	/**
	 * Redraws the focused row when the system reports a radio state change. It is registered on
	 * focus gain and also checks focus itself, so a late broadcast to an unfocused window is
	 * ignored.
	 */
	public BroadcastReceiver stateReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(!hasFocus()) return;
			// && binds tighter than ||, so the condition is three pairs: each broadcast redraws
			// only when its own row is focused (Wi-Fi network state for 10039, Bluetooth for
			// 10042, hotspot for 10040). Example: a Bluetooth change while row 10039 is shown does
			// nothing.
			if ((intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) && wifiStateRequest(SettingsActivity.this)==10039) || (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) && bluetoothStateRequest(SettingsActivity.this)==10042) || intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED") && wifiApStateRequest(SettingsActivity.this)==10040)
			{
				updateItem(0, false);
			}
		}
	};

	/**
	 * These three helpers each return the focused row. The receiver compares their result with the
	 * row that each broadcast affects.
	 */
	public static int wifiStateRequest(SettingsActivity activity)
	{
		return activity.currentItem;
	}

	public static int bluetoothStateRequest(SettingsActivity activity)
	{
		return activity.currentItem;
	}

	public static int wifiApStateRequest(SettingsActivity activity)
	{
		return activity.currentItem;
	}

	/**
	 * Static access to the content resolver for the polling thread in toggleMobileData.
	 */
	public static ContentResolver contentResolverOf(SettingsActivity activity)
	{
		return activity.getContentResolver();
	}

    /**
     * Draws the focused row as its title and a value line, and speaks both unless init is true.
     * The value text comes from the store, a live system service or the speech engine, chosen by
     * the row id. Empty text becomes msg_undefined, and disabled rows fade. The profile is
     * installed only after moveAndShow succeeds and is cleared at the end, so the text shows the
     * profile's values when one is set.
     */
    @Override
    public void updateItem(int itemIndex, boolean init) {
        // While busy, only the wait message is shown and spoken. No profile is installed, so there
        // is nothing to clear.
        if (busy) {
            bodyView.setText(R.string.msg_wait);
            if (!init)
                AppContext.instance.speech.speak(translate("msg_wait"));
            return;
        }
        // Callers pass 0 to redraw the current row. When moveAndShow returns false nothing is
        // drawn, and since the profile is not installed yet, returning is enough.
        if (!moveAndShow(itemIndex, init))
            return;
        // read the values through the pending backup while the row is built
        SettingsStore.getInstance().applyBackup(accessibilityController, true);

        // bodyText starts as a single space. Rows that set nothing keep a non-empty text and so
        // skip the msg_undefined substitution at the end, while the default case sets "" on
        // purpose to get it.
        String bodyText = " ";
        String fontColor = "";
        int currentValue;
        // Header rows such as 107, 162 and 177 leave bodyText and fontColor unchanged, so they
        // show a blank value line in the plain font. They open screens or run commands from
        // selectItem.
        switch (currentItem) {
            // header items
            case 107:
            case 162:
            case 198:
            case 204:
            case 263:
            case 10222:
            case 10223:
            case 177:
            case 178:
            case 253:
            case 254:
            case 255:
            case 271:
            case 272:
            case 275:
            case 276:
            case 277:
            case 278:
            case 279:
            case 281:
            case 282:
            case 283:
                // nothing
                break;
            case 10000:
                // The stored position indexes the array directly, and the label follows the
                // backtick. Example: swipe_sensitivity unset gives entry 2.
                bodyText = sensitivityOptions[AppContext.instance.settings.getInt("swipe_sensitivity", 2)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10001:
                bodyText = sensitivityOptions[AppContext.instance.settings.getInt("touch_sensitivity", 2)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10002:
                // For each on/off row, the default passed to getBoolean must match the one
                // selectItem toggles with. Example: key unset, default true shows on, and the
                // toggle writes !true, so it shows off. Mismatched defaults would make the first
                // toggle write the value already shown.
                if (AppContext.instance.settings.getBoolean("handle_calls", true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10003:
                // A stored empty prefix and an unset one both show as " " plus msg_undefined.
                bodyText = AppContext.instance.settings.getString("line1prefix", " " + translate("msg_undefined"));
                if (bodyText.length() == 0)
                    bodyText = " " + translate("msg_undefined");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10004:
                bodyText = AppContext.instance.settings.getString("line2prefix", " " + translate("msg_undefined"));
                if (bodyText.length() == 0)
                    bodyText = " " + translate("msg_undefined");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10005:
                // An empty stored code shows msg_undefined. When unset, the default is
                // msg_undefined without the leading space.
                bodyText = AppContext.instance.settings.getString("security_code", "" + translate("msg_undefined"));
                if (bodyText.length() == 0) bodyText = " " + translate("msg_undefined");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10006:
                if (AppContext.instance.settings.getBoolean("special_lock", false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10007:
                bodyText = autoLockOptions[AppContext.instance.settings.getInt("auto_lock", 1)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10008:
                if (AppContext.instance.settings.getBoolean("shade", false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10009:
                // Volumes are stored as plain ints and shown as numbers, with 7 as the shown
                // default for each volume row.
                bodyText = "" + AppContext.instance.settings.getInt("speech_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10010:
                // Rate, pitch and similar values are read back from the speech engine, not from
                // the store, and shown times ten. Example: a parameter of 1.5 shows 15, and the
                // cast drops any remaining fraction.
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10010) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10011:
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10011) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10012:
                if (AppContext.instance.settings.getBoolean("S_" + 10012, false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10013:
                if (AppContext.instance.settings.getBoolean("S_" + 10013, true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10014:
                bodyText = "" + AppContext.instance.settings.getInt("alarm_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10015:
                bodyText = "" + AppContext.instance.settings.getInt("notifications_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10016:
                bodyText = "" + AppContext.instance.settings.getInt("ringer_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10017:
                bodyText = "" + AppContext.instance.settings.getInt("system_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10018:
                bodyText = fontSchemeOptions[AppContext.instance.settings.getInt("font_scheme", 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10019:
                // The key is built from currentItem, so this reads S_10019. Rows 10080 and 10081
                // share keyboardModelOptions, and all three index it by position.
                bodyText = keyboardModelOptions[AppContext.instance.settings.getInt("S_" + currentItem, 0)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10020:
                if (AppContext.instance.settings.getBoolean("invert_15", false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10021:
                if (AppContext.instance.settings.getBoolean("announce_first_touch", true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10022:
                bodyText = missedEventsOptions[AppContext.instance.settings.getInt("missed_events_notifier", 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10023:
            case 10024:
            case 10025:
            case 10176:
            case 10218:
                // Tone rows show the title found by getToneName, which caches it per row. A tone
                // with no stored path or no match shows msg_undefined.
                bodyText = getToneName(currentItem);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10026:
                bodyText = "" + AppContext.instance.settings.getInt("duringcallspeech_volume", 100);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10027:
                if (AppContext.instance.settings.getBoolean("S_" + 10027, true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10028:
                if (AppContext.instance.settings.getBoolean("S_" + 10028, false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10029:
                // Default 4 here and in selectItem and onActivityResultHost, so an unset value
                // reads alike everywhere.
                bodyText = sensitivityOptions[AppContext.instance.settings.getInt("S_" + 10029, 4)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10030:
                if (AppContext.instance.settings.getBoolean("S_" + 10030, false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10031:
                if (AppContext.instance.settings.getBoolean("S_" + 10031, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10032:
                if (AppContext.instance.settings.getBoolean("S_" + 10032, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10033:
                if (AppContext.instance.settings.getBoolean("S_" + 10033, false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10034:
                if (AppContext.instance.settings.getBoolean("S_" + 10034, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10035:
                if (AppContext.instance.settings.getBoolean("S_" + 10035, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10036:
                // Languages are matched by id. An unset key reads -1, and when no entry has that
                // id, indexOfValue falls back to entry 0.
                currentValue = indexOfValue(languageOptions, AppContext.instance.settings.getInt("S_" + 10036, -1));
                bodyText = languageOptions[currentValue].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10039:
                // An IP address of 0 means Wi-Fi is on but not connected. Otherwise the connected
                // network's SSID is shown.
                if (wifiManager.isWifiEnabled()) {
                    if (wifiManager.getConnectionInfo().getIpAddress() != 0)
                        bodyText = wifiManager.getConnectionInfo().getSSID();
                    else
                        bodyText = translate("msg_on") + " " + translate("msg_not_connected");
                } else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10040:
                // Hotspot state comes from isWifiApEnabled, which reads false on any failure.
                if (isWifiApEnabled())
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10041:
                // Reads the global mobile_data flag, treated as 1 when unset, which is the same
                // test toggleMobileData uses.
                if (Settings.Secure.getInt(getContentResolver(), "mobile_data", 1) == 1)
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10042:
                // Bluetooth state is read live. After selectItem toggles it, the state broadcast
                // redraws the row again if it is still focused.
                if (bluetoothAdapter.isEnabled()) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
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
            case 10062:
            case 10190:
            case 10191:
            case 10192:
            case 10193:
            case 10194:
            case 10195:
            case 10196:
            case 10197:
            case 10198:
            case 10199:
                // the stored value is the id of a main menu item
                currentValue = AppContext.instance.settings.getInt("S_" + currentItem, -1);
                // The menu strings are loaded once and shared with selectItem's chooser.
                if (menuItems == null)
                    menuItems = MainMenuActivity.getMenuStrings(true);
                // -1 means nothing is assigned. Any other id is shown by its menu label, falling
                // back to the first menu entry when indexOfValue finds no match.
                if (currentValue == -1) bodyText = translate("msg_undefined");
                else
                    bodyText = menuItems[indexOfValue(menuItems, currentValue)].split("`")[1];
                // Example: S_10043=153 with S_100430 naming an installed package shows the menu
                // label plus a space and the app label. S_10043=230 appends the text stored in
                // S_10043_1.
                if (currentValue == 153)
                    bodyText = bodyText + getAppLabelSuffix();
                else if (currentValue == 230)
                    bodyText = bodyText + " " + AppContext.instance.settings.getString("S_" + currentItem + "_1", "");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10063:
                if (AppContext.instance.settings.getBoolean("S_" + 10063, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10064:
                if (AppContext.instance.settings.getBoolean("S_" + 10064, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10065:
                if (AppContext.instance.settings.getBoolean("S_" + 10065, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10068:
                // The stored value is an id matched by prefix through AppUtils.indexOfIdPrefix,
                // with 0 when unset.
                bodyText = autoBookmarkOptions[AppUtils.indexOfIdPrefix(autoBookmarkOptions, AppContext.instance.settings.getInt("S_" + 10068, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10069:
                if (AppContext.instance.settings.getBoolean("S_" + 10069, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10070:
                // Only the last path segment is shown. Example: "/sdcard/Books" shows "Books", and
                // a value without a slash shows whole, because lastIndexOf returns -1.
                bodyText = AppContext.instance.settings.getString("S_" + 10070, "");
                if (bodyText.length() > 0)
                    try {
                        bodyText = bodyText.substring(bodyText.lastIndexOf('/') + 1);
                    } catch (Exception e) {
                        bodyText = "";
                    }
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10071:
                if (AppContext.instance.settings.getBoolean("S_" + 10071, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10072:
                if (AppContext.instance.settings.getBoolean("S_" + 10072, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10073:
                if (AppContext.instance.settings.getBoolean("S_" + 10073, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10074:
                bodyText = AppContext.instance.settings.getString("S_" + 10074, "");
                if (bodyText.length() > 0)
                    try {
                        bodyText = bodyText.substring(bodyText.lastIndexOf('/') + 1);
                    } catch (Exception e) {
                        bodyText = "";
                    }
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10075:
                // The subfolder is shown as stored, relative to the S_10074 root, so it usually
                // starts with a slash.
                bodyText = AppContext.instance.settings.getString("S_10075", "");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10076:
                bodyText = recordingQualityOptions[AppContext.instance.settings.getInt("S_" + 10076, 3)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10079:
                if (AppContext.instance.settings.getBoolean("S_" + 10079, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10080:
                bodyText = keyboardModelOptions[AppContext.instance.settings.getInt("S_" + 10080, 0)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10081:
                bodyText = keyboardModelOptions[AppContext.instance.settings.getInt("S_" + 10081, 0)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10083:
                bodyText = AppContext.instance.settings.getString("S_" + 10083, "");
                if (bodyText.length() > 0)
                    try {
                        bodyText = bodyText.substring(bodyText.lastIndexOf('/') + 1);
                    } catch (Exception e) {
                        bodyText = "";
                    }
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10084:
                if (AppContext.instance.settings.getBoolean("S_" + 10084, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10085:
                // The stored value is one-based. The default 3 picks beepOnEndOptions[2], and a stored
                // 0 would index -1 and throw.
                bodyText = beepOnEndOptions[AppContext.instance.settings.getInt("S_" + 10085, 3) - 1].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10086:
                if (AppContext.instance.settings.getBoolean("S_" + 10086, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10087:
            case 10088:
            case 10089:
            case 10090:
            case 10091:
            case 10092:
            case 10224:
                // Seven rows share movementGranularityOptions. Each reads its own "S_<row>" key with default id
                // 0.
                currentValue = AppContext.instance.settings.getInt("S_" + currentItem, 0);
                bodyText = movementGranularityOptions[indexOfValue(movementGranularityOptions, currentValue)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10093:
                if (AppContext.instance.settings.getBoolean("S_" + 10093, true)) bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10095:
                if (AppContext.instance.settings.getBoolean("S_" + 10095, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10096:
                // This row indexes localityInfoOptions by the stored value directly, with 3 when
                // unset.
                bodyText = localityInfoOptions[AppContext.instance.settings.getInt("S_" + 10096, 3)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10097:
                bodyText = uiTypeOptions[indexOfValue(uiTypeOptions, AppContext.instance.settings.getInt("S_" + 10097, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10100:
                if (AppContext.instance.settings.getBoolean("S_" + 10100, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10101:
                if (AppContext.instance.settings.getBoolean("S_" + 10101, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10104:
                // Verbosity is shown by direct position, with position 0 when unset.
                bodyText = verbosityOptions[AppContext.instance.settings.getInt("S_" + 10104, 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10106:
                bodyText = colorSchemeOptions[indexOfValue(colorSchemeOptions, AppContext.instance.settings.getInt("S_" + 10106, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10107:
                if (AppContext.instance.settings.getBoolean("S_" + 10107, true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10108:
                // The magnifier arrays may still be null. The row then shows msg_undefined, and
                // isDisabled greys it out and blocks selection.
                if (MagnifierActivity.colorEffects == null) {
                    bodyText = "";
                    break;
                }
                bodyText = MagnifierActivity.colorEffects[AppContext.instance.settings.getInt("S_" + 10108, 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10109:
                if (AppContext.instance.settings.getBoolean("S_" + 10109, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10110:
                if (MagnifierActivity.zoomLevels == null) {
                    bodyText = "";
                    break;
                }
                bodyText = MagnifierActivity.zoomLevels[AppContext.instance.settings.getInt("S_" + 10110, 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10114:
                // An unset check interval is id 1, matched by id prefix. If no entry has that id,
                // indexOfValue falls back to the first entry.
                bodyText = checkIntervalOptions[indexOfValue(checkIntervalOptions, AppContext.instance.settings.getInt("S_" + 10114, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10120:
                // Same one-based rule as row 10085, which shares beepOnEndOptions.
                bodyText = beepOnEndOptions[AppContext.instance.settings.getInt("S_" + 10120, 3) - 1].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10121:
                if (AppContext.instance.settings.getBoolean("S_" + 10121, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10122:
                bodyText = callerSayOptions[AppUtils.indexOfIdPrefix(callerSayOptions, AppContext.instance.settings.getInt("S_" + 10122, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10124:
                if (AppContext.instance.settings.getBoolean("S_" + 10124, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10125:
                // The selected calendar id is cast to int so it can be matched against the numeric
                // id prefixes of calendarNames.
                bodyText = calendarNames[AppUtils.indexOfIdPrefix(calendarNames, (int) CalendarActivity.getSelectedCalendarId())].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10126:
                if (AppContext.instance.settings.getBoolean("S_" + 10126, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10127:
                if (AppContext.instance.settings.getBoolean("S_" + 10127, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10128:
                // Row 10128 is the switch toggled through toggleDeviceFeature. Rows 10200 and
                // 10201 read it to decide what they show.
                if (AppContext.instance.settings.getBoolean("S_" + currentItem, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10130:
                if (AppContext.instance.settings.getBoolean("S_" + 10130, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10133:
                if (AppContext.instance.settings.getBoolean("S_" + 10133, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10134:
                if (AppContext.instance.settings.getBoolean("S_" + 10134, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10135:
                if (AppContext.instance.settings.getBoolean("S_" + 10135, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10136:
                // The defaults 5 and 100 are the same ones selectItem puts into the number input,
                // so input and display agree before anything is stored.
                bodyText = "" + AppContext.instance.settings.getInt("S_" + currentItem, 5);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10137:
                bodyText = "" + AppContext.instance.settings.getInt("S_" + currentItem, 100);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10138:
                // Stored as floats, with defaults 20 and 2, and shown in Java's float text form,
                // such as "20.0".
                bodyText = "" + AppContext.instance.settings.getFloat("S_" + currentItem, 20f);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10139:
                bodyText = "" + AppContext.instance.settings.getFloat("S_" + currentItem, 2f);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10140:
                bodyText = navigationDirectionOptions[AppUtils.indexOfIdPrefix(navigationDirectionOptions, AppContext.instance.settings.getInt("S_" + 10140, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10141:
                if (AppContext.instance.settings.getBoolean("S_" + 10141, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10143:
                if (AppContext.instance.settings.getBoolean("S_" + 10143, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10145:
                if (AppContext.instance.settings.getBoolean("S_" + 10145, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10154:
                bodyText = "" + AppContext.instance.settings.getInt("S_" + currentItem, 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10158:
                bodyText = musicPlayerAmpOptions[AppContext.instance.settings.getInt("S_" + 10158, 1)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10159:
                // Rows 10159 and 10160 reuse musicPlayerAmpOptions with their own keys. All three default
                // to position 1.
                bodyText = musicPlayerAmpOptions[AppContext.instance.settings.getInt("S_" + 10159, 1)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10160:
                bodyText = musicPlayerAmpOptions[AppContext.instance.settings.getInt("S_" + 10160, 1)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10163:
                if (AppContext.instance.settings.getBoolean("S_" + 10163, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10164:
                bodyText = duringCallKeyboardOptions[AppUtils.indexOfIdPrefix(duringCallKeyboardOptions, AppContext.instance.settings.getInt("S_" + 10164, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10165:
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10165) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10166:
                if (AppContext.instance.settings.getBoolean("S_" + 10166, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10170:
                if (AppContext.instance.settings.getBoolean("S_" + 10170, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10171:
                if (AppContext.instance.settings.getBoolean("S_" + 10171, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10172:
                bodyText = stopwatchShiftModeOptions[indexOfValue(stopwatchShiftModeOptions, AppContext.instance.settings.getInt("S_" + 10172, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10173:
                // The stored hour list is shown with spaces: "8,9,10" becomes "8 9 10".
                bodyText = AppContext.instance.settings.getString("S_" + 10173, "8,9,10,11,12,13,14,15,16,17,18");
                bodyText = bodyText.replace(',', ' ');
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10175:
            case 10177:
            case 10178:
                // These three announcer switches, together with 10248, decide whether isDisabled
                // allows rows 10173 and 10174.
                if (AppContext.instance.settings.getBoolean("S_" + currentItem, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10174:
                bodyText = sayTimeMinutesOptions[indexOfValue(sayTimeMinutesOptions, AppContext.instance.settings.getInt("S_" + 10174, 6))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10186:
                // The cached index is resolved once from the stored table name, or from the
                // default table path when unset, and then matched as the id prefix of a
                // BrailleKeyboard.loadTables(false) entry for its label.
                if (cachedIndex2 == -1)
                    cachedIndex2 = AppUtils.indexOfContaining(BrailleKeyboard.getTableNames(), AppContext.instance.settings.getString("S_" + 10186, BrailleKeyboard.getTablePath()));
                bodyText = BrailleKeyboard.loadTables(false)[AppUtils.indexOfIdPrefix(BrailleKeyboard.loadTables(false), cachedIndex2)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10182:
                if (cachedIndex1 == -1)
                    cachedIndex1 = AppUtils.indexOfContaining(BrailleKeyboard.getTableNames(), AppContext.instance.settings.getString("S_" + 10182, BrailleKeyboard.getTablePath()));
                bodyText = BrailleKeyboard.loadTables(false)[AppUtils.indexOfIdPrefix(BrailleKeyboard.loadTables(false), cachedIndex1)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10183:
            case 10184:
            case 10187:
            case 10188:
            case 10202:
                if (AppContext.instance.settings.getBoolean("S_" + currentItem, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10185:
                if (AppContext.instance.settings.getBoolean("S_" + currentItem, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10189:
                bodyText = brailleInHandsOptions[AppUtils.indexOfIdPrefix(brailleInHandsOptions, AppContext.instance.settings.getInt("S_" + 10189, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10200:
                // only shown while setting 10128 is on
                if (!AppContext.instance.settings.getBoolean("S_" + 10128, false)) {
                    bodyText = "";
                    break;
                }
                bodyText = String.valueOf(AppContext.instance.settings.getInt("S_" + 10200, 7));
                break;
            case 10201:
                currentValue = AppContext.instance.settings.getInt("S_" + 10201, 0);
                // A stored non-zero choice is shown as id 0 while 10128 is off. Example: stored 2
                // with 10128 off shows the id 0 entry, and the stored value stays.
                if (currentValue > 0 && !AppContext.instance.settings.getBoolean("S_" + 10128, false))
                    currentValue = 0;
                bodyText = volumeGesturesOptions[indexOfValue(volumeGesturesOptions, currentValue)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10203:
                bodyText = recordingSourceOptions[indexOfValue(recordingSourceOptions, AppContext.instance.settings.getInt("S_" + 10203, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10208:
                if (AppContext.instance.settings.getBoolean("S_" + 10208, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10209:
                if (AppContext.instance.settings.getBoolean("S_" + 10209, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10210:
                if (AppContext.instance.settings.getBoolean("S_" + 10210, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10211:
                // espeakVariantOptions entries are shown whole, with no split on the backtick. When
                // indexOfContaining returns -1, the row reads msg_undefined.
                int defPrefIndex = AppUtils.indexOfContaining(espeakVariantOptions, AppContext.instance.settings.getString("S_" + 10211, "default"));
                if (defPrefIndex == -1) bodyText = translate("msg_undefined");
                else
                    bodyText = espeakVariantOptions[defPrefIndex];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10215:
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10215) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10216:
                if (AppContext.instance.settings.getBoolean("S_" + 10216, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10217:
                if (AppContext.instance.settings.getBoolean("S_" + 10217, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10219:
                bodyText = remoteHelpOptions[indexOfValue(remoteHelpOptions, AppContext.instance.settings.getInt("S_" + 10219, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10220:
                if (AppContext.instance.settings.getBoolean("S_" + 10220, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10221:
                if (AppContext.instance.settings.getBoolean("S_" + 10221, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10225:
            case 10226:
            case 10227:
            case 10228:
            case 10229:
            case 10230:
            case 10231:
                // Seven rows share webMovementGranularityOptions. Each reads its own "S_<row>" key with default id
                // 0.
                currentValue = AppContext.instance.settings.getInt("S_" + currentItem, 0);
                bodyText = webMovementGranularityOptions[indexOfValue(webMovementGranularityOptions, currentValue)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10232:
                // Shows off whenever isDisabled blocks the row, whatever is stored.
                if (!isDisabled(currentItem) && AppContext.instance.settings.getBoolean("S_" + 10232, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10233:
                // Shows off only when 10233 is stored off and 10232 is available and on. Example:
                // with 10232 off, this row shows on even if 10233 is stored off.
                if (!AppContext.instance.settings.getBoolean("S_" + 10233, true) && !isDisabled(10232) && AppContext.instance.settings.getBoolean("S_" + 10232, true))
                    bodyText = translate("msg_off");
                else bodyText = translate("msg_on");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10234:
                // Shows on only when 10234 is stored on and 10232 is available and on.
                if (AppContext.instance.settings.getBoolean("S_" + 10234, false) && !isDisabled(10232) && AppContext.instance.settings.getBoolean("S_" + 10232, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10236:
                if (AppContext.instance.settings.getBoolean("S_" + 10236, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10237:
                if (AppContext.instance.settings.getBoolean("S_" + 10237, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10238:
                if (AppContext.instance.settings.getBoolean("S_" + 10238, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10239:
                if (AppContext.instance.settings.getBoolean("S_" + 10239, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10240:
                // Each low battery row reads its own key against the shared array, with id 0 when
                // unset.
                bodyText = lowBatteryOptions[indexOfValue(lowBatteryOptions, AppContext.instance.settings.getInt("S_" + 10240, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10241:
                bodyText = lowBatteryOptions[indexOfValue(lowBatteryOptions, AppContext.instance.settings.getInt("S_" + 10241, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10242:
                if (AppContext.instance.settings.getBoolean("S_" + 10242, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10243:
                if (AppContext.instance.settings.getBoolean("S_" + 10243, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10245:
            case 10246:
                // Language codes are shown as names in the device's default locale. Example: "de"
                // shows as "German" on an English device.
                String lang = AppContext.instance.settings.getString("S_" + (currentItem == 10245 ? 10245 : 10246), null);
                if (lang == null) bodyText = translate("msg_undefined");
                else
                    bodyText = new Locale(lang).getDisplayLanguage(Locale.getDefault());
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10247:
                if (AppContext.instance.settings.getBoolean("S_" + 10247, false)) bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10248:
                if (AppContext.instance.settings.getBoolean("S_" + 10248, false)) bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10249:
                bodyText = lowBatteryOptions[indexOfValue(lowBatteryOptions, AppContext.instance.settings.getInt("S_" + 10249, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10250:
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10250) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10253:
                if (AppContext.instance.settings.getBoolean("S_" + 10253, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10254:
                if (AppContext.instance.settings.getBoolean("S_" + 10254, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10255:
                if (AppContext.instance.settings.getBoolean("S_" + 10255, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10256:
                if (AppContext.instance.settings.getBoolean("S_" + 10256, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10257:
                if (AppContext.instance.settings.getBoolean("S_" + 10257, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10258:
                if (AppContext.instance.settings.getBoolean("S_" + 10258, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10259:
            case 10265:
                // Matched by id prefix with default id 2, unlike rows 10000 and 10001, which index
                // by position.
                bodyText = sensitivityOptions[AppUtils.indexOfIdPrefix(sensitivityOptions, AppContext.instance.settings.getInt("S_" + currentItem, 2))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10260:
            case 10261:
                // Free text rows show their stored string, and an empty string becomes
                // msg_undefined below.
                bodyText = AppContext.instance.settings.getString("S_" + currentItem, "");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10263:
                if (AppContext.instance.settings.getBoolean("S_" + 10263, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10264:
                if (AppContext.instance.settings.getBoolean("S_" + 10264, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10266:
                if (AppContext.instance.settings.getBoolean("S_" + 10266, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10267:
                if (AppContext.instance.settings.getBoolean("S_" + 10267, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10268:
                if (AppContext.instance.settings.getBoolean("S_" + 10268, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10270:
                if (AppContext.instance.settings.getBoolean("S_" + 10270, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10271:
                if (AppContext.instance.settings.getBoolean("S_" + 10271, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            default:
                bodyText = "";
                break;
        }
        // Catches every row that produced no text, including the default case and the magnifier
        // rows whose arrays are missing.
        if (bodyText.length() == 0) bodyText = translate("msg_undefined");
        // The colour is wrapped as a font attribute only when a case set one. Disabled rows then
        // draw both lines in the body background colour so they fade, while enabled rows colour
        // only the value line.
        if (!fontColor.equals("")) fontColor = "Color='" + fontColor + "'";

        // grey out disabled items
        if (isDisabled(currentItem))
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground + "'>" + displayText + "<br/>" + bodyText + "</font>"));
        else
            bodyView.setText(Html.fromHtml(displayText + "<br/><font " + fontColor + ">" + bodyText + "</font>"));
        // Speech follows user moves only, not init draws. The spoken text starts with
        // msg_not_available when the list has codes and the row is disabled, followed by the row
        // title, the value and the count text.
        if (!init)
            AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + bodyText + buildCountText());
        // revoke the changes in common settings
        SettingsStore.getInstance().applyBackup(null, false);
    }

    /**
     * Acts on the row with id position. A toggle writes its key at once and redraws the row. A
     * list or editor opens through startActivityForResultHost, and its answer comes back to
     * onActivityResultHost under the code chosen here. Parameter screens open with
     * startActivityHost and return nothing.
     */
    @Override
    public void selectItem(int position) {
        // The controller is installed for the length of this call and cleared at the end. Early
        // exits must clear it too, as the disabled-item branch does. The root-directory notice
        // and the missing-sensor notice break to that final clear.
        SettingsStore.getInstance().applyBackup(accessibilityController, true);
        if (isDisabled(position)) {
            SettingsStore.getInstance().applyBackup(null, false);
            return;
        }
        // intent is a list dialog template shown inside UIUniversalActivity. Cases that need
        // another screen replace it, and list cases add their strings and position to it.
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        // Template for VoiceSettings parameter screens. They are started without a result, so
        // changes made there are not applied by onActivityResultHost.
        Intent parameterIntent = new Intent(getContextHost(), UIUniversalActivity.class);
        parameterIntent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
        parameterIntent.putExtra("uiclassname", VoiceSettings.class.getCanonicalName());
        switch (position) {
            // These ids open the main menu screen hidden, passing the id as "cmd".
            case 107:
            case 162:
            case 253:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_menu"));
                intent.putExtra("strings", new int[]{R.array.mainmenustr});
                intent.putExtra("position", 0);
                intent.putExtra("cmd", position);
                intent.putExtra("setvisible", false);
                intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 263:
            // These ids run their main menu command directly, with no extra arguments.
            case 271:
            case 272:
            case 276:
            case 277:
            case 278:
            case 281:
            case 282:
            case 283:
                MainMenuActivity.startMenuCommand(getContextHost(), position, null, null, null);
                break;
            case 177:
                // Row 177 opens the gesture shortcuts screen, and row 275 opens the same screen
                // with "webshortcuts" set.
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", ShortcutsScreen.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 178:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", WifiListActivity.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 198:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", BluetoothManagerScreen.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 204:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("cmd", position);
                intent.putExtra("setvisible", false);
                intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 254:
            case 255:
                // Row 254 clears layout 0 and row 255 clears layout 1, the same layouts isDisabled
                // checks with loadCalibration. On API 33 and later, TouchGestureHandler is reset
                // afterwards.
                BrailleKeyboard.saveCalibration(null, position == 254 ? 0 : 1);
                showNotice(4, "", String.format(translate("msg_braillelayoutcleared"), translate(position == 254 ? "msg_inhands" : "msg_onthetable")));
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                break;
            case 275:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", ShortcutsScreen.class.getCanonicalName());
                intent.putExtra("webshortcuts", true);
                startActivityHost(intent);
                break;
            case 279: {
                Context contextHost = getContextHost();
                PrefsBackup prefsBackup = this.accessibilityController;
                // The profile's name is passed when one is being edited, and null otherwise.
                MainMenuActivity.startMenuCommand(contextHost, 279, prefsBackup != null ? prefsBackup.getName() : null, null, null);
                break;
            }
            case 10000:
            case 10001:
                // Row 10000 opens as code 29 and row 10001 as code 30, and onActivityResultHost
                // maps them back to swipe_sensitivity and touch_sensitivity.
                intent.putExtra("title", translate(position == 10000 ? "title_swipe_configuration" : "title_touch_configuration"));
                intent.putExtra("strings", new int[]{R.array.sensitivityvaluesstr});
                intent.putExtra("position", AppContext.instance.settings.getInt(position == 10000 ? "swipe_sensitivity" : "touch_sensitivity", 2));
                startActivityForResultHost(intent, position == 10000 ? 29 : 30);
                break;
            case 10002:
                // Toggles follow the same order: beginEdit, set the negated value, commit, then a
                // spoken redraw.
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("handle_calls", !AppContext.instance.settings.getBoolean("handle_calls", true));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                break;
            case 10003:
            case 10004:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate(position == 10003 ? "title_line1_prefix" : "title_line2_prefix"));
                intent.putExtra("text", AppContext.instance.settings.getString(position == 10003 ? "line1prefix" : "line2prefix", ""));
                intent.putExtra("kbdindex", 1);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                // Row 10003 opens as code 35 and row 10004 as code 36, which store into
                // line1prefix and line2prefix.
                startActivityForResultHost(intent, position == 10003 ? 35 : 36);
                break;
            case 10005:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_securitycode"));
                intent.putExtra("text", AppContext.instance.settings.getString("security_code", "corvus"));
                intent.putExtra("kbdindex", 1);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 39);
                break;
            case 10006:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("special_lock", !AppContext.instance.settings.getBoolean("special_lock", false));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                break;
            case 10007:
                // The list opens only when ensurePermissions returns true. Otherwise the case ends
                // with nothing opened.
                this.pendingPermissions = new String[]{"android.permission.WRITE_SETTINGS"};
                if (ensurePermissions()) {
                    intent.putExtra("title", translate("title_autolock"));
                    intent.putExtra("strings", new int[]{R.array.autolockstr});
                    intent.putExtra("position", AppContext.instance.settings.getInt("auto_lock", 1));
                    startActivityForResultHost(intent, 40);
                    break;
                } else {
                    break;
                }
            case 10008:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("shade", !AppContext.instance.settings.getBoolean("shade", false));
                AppContext.instance.settings.commit();
                // After the toggle, shadeOpen is set to the opposite of the new shade value before
                // toggleShade(false) runs. Example: shade turned on gives shadeOpen false.
                AppContext.instance.shadeOpen = !AppContext.instance.settings.getBoolean("shade", false);
                toggleShade(false);
                updateItem(0, false);
                break;
            case 10009:
                // Parameter rows pass their id as "parameter" and start at position 0.
                parameterIntent.putExtra("title", this.currentText);
                parameterIntent.putExtra("parameter", 10009);
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                startActivityHost(parameterIntent);
                break;
            case 10010:
            case 10165:
                // Rows 10010 and 10165 share the rate strings. Only 10010 uses the fixed rate
                // title.
                parameterIntent.putExtra("title", position == 10010 ? translate("title_rate") : this.currentText);
                parameterIntent.putExtra("parameter", position);
                parameterIntent.putExtra("strings", new int[]{R.array.ratestr});
                parameterIntent.putExtra("position", 0);
                startActivityHost(parameterIntent);
                break;
            case 10011:
            case 10250:
                parameterIntent.putExtra("title", translate("title_pitch"));
                parameterIntent.putExtra("parameter", position);
                parameterIntent.putExtra("strings", new int[]{R.array.pitchstr});
                parameterIntent.putExtra("position", 0);
                startActivityHost(parameterIntent);
                break;
            case 10014:
                parameterIntent.putExtra("title", translate("title_alarm_volume"));
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                parameterIntent.putExtra("parameter", 10014);
                startActivityHost(parameterIntent);
                break;
            case 10015:
                parameterIntent.putExtra("title", translate("title_notifications_volume"));
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                parameterIntent.putExtra("parameter", 10015);
                startActivityHost(parameterIntent);
                break;
            case 10016:
                parameterIntent.putExtra("title", translate("title_ringer_volume"));
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                parameterIntent.putExtra("parameter", 10016);
                startActivityHost(parameterIntent);
                break;
            case 10017:
                parameterIntent.putExtra("title", translate("title_system_volume"));
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                parameterIntent.putExtra("parameter", 10017);
                startActivityHost(parameterIntent);
                break;
            case 10018:
                intent.putExtra("title", translate("title_fontscheme"));
                intent.putExtra("strings", new int[]{R.array.font_schemestr});
                intent.putExtra("position", AppContext.instance.settings.getInt("font_scheme", 0));
                // The font scheme list is shown by TextSizeActivity instead of the plain list, and
                // its answer returns as code 47.
                intent.putExtra("uiclassname", TextSizeActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 47);
                break;
            case 10019:
                intent.putExtra("title", translate("title_keyboardmodel"));
                // The device profile's keyboard models are offered when it has them. Otherwise the
                // resource array plus two extra strings, the same set onArgumentsLoaded puts into
                // keyboardModelOptions.
                if (AppContext.instance.deviceProfile.getKeyboardModels() != null) {
                    intent.putExtra("stringarray", AppContext.instance.deviceProfile.getKeyboardModels());
                } else {
                    intent.putExtra("strings", new int[]{R.array.settingskeyboardmodelsstr, R.string.item_optionKeyboardModel_braille, R.string.item_optionKeyboardModel_qwerty});
                }
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10019", 0));
                startActivityForResultHost(intent, 83);
                break;
            case 10020:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("invert_15", !AppContext.instance.settings.getBoolean("invert_15", false));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                break;
            case 10021:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("announce_first_touch", !AppContext.instance.settings.getBoolean("announce_first_touch", true));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                break;
            case 10013:
            case 10027:
            case 10034:
            case 10064:
            case 10069:
            case 10079:
            case 10093:
            case 10107:
            case 10121:
            case 10124:
            case 10133:
            case 10135:
            case 10171:
            case 10217:
            case 10221:
            case 10233:
            case 10236:
            case 10237:
            case 10238:
            case 10239:
            case 10243:
            case 10257:
            case 10270:
            case 10271:
                // Toggles whose unset value reads as true.
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_" + position, !AppContext.instance.settings.getBoolean("S_" + position, true));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                break;
            case 10022:
                intent.putExtra("title", translate("title_missed_notifier"));
                intent.putExtra("strings", new int[]{R.array.missedeventsnotifierstr});
                intent.putExtra("position", AppContext.instance.settings.getInt("missed_events_notifier", 0));
                startActivityForResultHost(intent, 50);
                break;
            case 10023:
                this.pendingPermissions = new String[]{"android.permission.WRITE_SETTINGS"};
                if (ensurePermissions()) {
                    intent = new Intent(getContextHost(), UIUniversalActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("uri", Settings.System.getString(getContentResolver(), Settings.System.RINGTONE));
                    intent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
                    intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                    startActivityForResultHost(intent, 59);
                    break;
                } else {
                    break;
                }
            case 10024:
                this.pendingPermissions = new String[]{"android.permission.WRITE_SETTINGS"};
                if (ensurePermissions()) {
                    intent = new Intent(getContextHost(), UIUniversalActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("uri", Settings.System.getString(getContentResolver(), Settings.System.NOTIFICATION_SOUND));
                    intent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
                    intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                    startActivityForResultHost(intent, 59);
                    break;
                } else {
                    break;
                }
            case 10025:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("uri", AppContext.instance.settings.getString("alarmtone", ""));
                intent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
                intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                startActivityForResultHost(intent, 59);
                break;
            case 10026:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_speechvolumeduringcall"));
                intent.putExtra("text", "" + AppContext.instance.settings.getInt("duringcallspeech_volume", 100));
                intent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
                intent.putExtra("kbdindex", 1);
                intent.putExtra("min_length", 1);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 61);
                break;
            case 10029:
                intent.putExtra("title", translate("title_drawing_sensitivity"));
                intent.putExtra("strings", new int[]{R.array.sensitivityvaluesstr});
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10029", 4));
                startActivityForResultHost(intent, 62);
                break;
            case 10012:
            case 10028:
            case 10030:
            case 10031:
            case 10033:
            case 10063:
            case 10065:
            case 10071:
            case 10072:
            case 10073:
            case 10084:
            case 10086:
            case 10109:
            case 10126:
            case 10127:
            case 10130:
            case 10134:
            case 10141:
            case 10143:
            case 10145:
            case 10163:
            case 10166:
            case 10170:
            case 10188:
            case 10202:
            case 10216:
            case 10234:
            case 10242:
            case 10247:
            case 10248:
            case 10253:
            case 10254:
            case 10255:
            case 10256:
            case 10258:
            case 10263:
            case 10264:
            case 10266:
                // Toggles whose unset value reads as false.
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_" + position, !AppContext.instance.settings.getBoolean("S_" + position, false));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                break;
            case 10032:
                // Turning 10032 on, when it is stored off, requires a running accessibility
                // service and S_10035 on. Otherwise a notice is shown and nothing changes. Turning
                // it off is always allowed.
                if (!AppContext.instance.settings.getBoolean("S_10032", true) && (MyAccessibilityService.getServiceInstance() == null || !AppContext.instance.settings.getBoolean("S_10035", true))) {
                    showNotice(4, "", translate("msg_worksonlywithactivescreenreader"));
                    break;
                }
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10032", !AppContext.instance.settings.getBoolean("S_10032", true));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                break;
            case 10035:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10035", !AppContext.instance.settings.getBoolean("S_10035", true));
                AppContext.instance.settings.commit();
                // The service's touch region is updated only when the common settings are edited,
                // not a profile.
                if (this.accessibilityController == null) {
                    MyAccessibilityService.updateTouchRegion();
                }
                updateItem(0, false);
                break;
            case 10036:
                intent.putExtra("title", translate("title_select_language"));
                intent.putExtra("strings", new int[]{R.array.languagesstr});
                // Languages hidden by getHiddenLanguageCodes are passed as disabled items.
                intent.putExtra("position", indexOfValue(this.languageOptions, AppContext.instance.settings.getInt("S_10036", -1)));
                intent.putExtra("disableditems", getHiddenLanguageCodes());
                startActivityForResultHost(intent, 64);
                break;
            case 10039:
                // Wi-Fi and the hotspot exclude each other, so the other item is disabled while one is on.
                if (this.wifiManager.isWifiEnabled()) {
                    // disabledItems is chosen from the state before the toggle. Example: Wi-Fi on
                    // becomes off, so nothing stays disabled, and Wi-Fi off becomes on, so the
                    // hotspot row 10040 is disabled.
                    disabledItems = new int[0];
                } else {
                    disabledItems = new int[]{10040};
                }
                this.wifiManager.setWifiEnabled(!this.wifiManager.isWifiEnabled());
                updateItem(0, false);
                break;
            case 10040:
                if (isWifiApEnabled()) {
                    disabledItems = new int[0];
                } else {
                    disabledItems = new int[]{10039};
                }
                // Same rule in the other direction: switching the hotspot on disables the Wi-Fi
                // row 10039.
                toggleWifiAp();
                updateItem(0, false);
                break;
            case 10041:
                // toggleMobileData redraws the row itself once the state changes or its polling
                // gives up.
                toggleMobileData();
                break;
            case 10042:
                // The row is redrawn at once. The state broadcast redraws it again when the change
                // takes effect.
                if (this.bluetoothAdapter.isEnabled()) {
                    this.bluetoothAdapter.disable();
                } else {
                    this.bluetoothAdapter.enable();
                }
                updateItem(0, false);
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
            case 10062:
            case 10190:
            case 10191:
            case 10192:
            case 10193:
            case 10194:
            case 10195:
            case 10196:
            case 10197:
            case 10198:
            case 10199:
                // The request code is the row id, which is the shortcut case in
                // onActivityResultHost. The chooser opens at the stored menu id's position.
                if (menuItems == null) {
                    menuItems = MainMenuActivity.getMenuStrings(true);
                }
                intent.putExtra("title", displayText);
                intent.putExtra("stringarray", menuItems);
                intent.putExtra("position", indexOfValue(menuItems, AppContext.instance.settings.getInt("S_" + position, -1)));
                intent.putExtra("defaultitem", -100);
                intent.putExtra("searchmode", 1);
                startActivityForResultHost(intent, position);
                break;
            case 10068:
                intent.putExtra("title", translate("title_autobookmarkssettings"));
                intent.putExtra("strings", new int[]{R.array.autobookmarksvaluesstr});
                intent.putExtra("position", AppUtils.indexOfIdPrefix(this.autoBookmarkOptions, AppContext.instance.settings.getInt("S_10068", 0)));
                startActivityForResultHost(intent, 76);
                break;
            case 10070:
            case 10074:
            case 10083: {
                // The browser starts in the stored folder when it still exists as a directory, and
                // at the external storage root otherwise.
                String storedPath = AppContext.instance.settings.getString("S_" + position, null);
                File fileValue;
                if (storedPath == null) {
                    fileValue = null;
                } else {
                    fileValue = new File(storedPath);
                }
                // Example: S_10083 unset, or pointing at a deleted folder, starts the browser at
                // the external storage root.
                String browsePath = fileValue == null || !fileValue.exists() || !fileValue.isDirectory() ? Environment.getExternalStorageDirectory().getAbsolutePath() : storedPath;
                Intent browserIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                browserIntent.putExtra("directorybrowser", true);
                browserIntent.putExtra("chooser", true);
                browserIntent.putExtra("path", browsePath);
                browserIntent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
                browserIntent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
                // Row 10070 opens as code 77, row 10074 as code 80 and row 10083 as code 10083,
                // matching the path cases in onActivityResultHost.
                startActivityForResultHost(browserIntent, position == 10070 ? 77 : position == 10074 ? 80 : 10083);
                break;
            }
            case 10075: {
                // The subfolder browser needs an existing root. It starts at root plus the stored
                // relative path and passes the root, so the result can be stored relative to it.
                String rootPath = AppContext.instance.settings.getString("S_10074", null);
                File rootDir;
                if (rootPath != null) {
                    rootDir = new File(rootPath);
                } else {
                    rootDir = null;
                }
                if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
                    String browsePath = rootPath + AppContext.instance.settings.getString("S_10075", "");
                    Intent browserIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                    browserIntent.putExtra("directorybrowser", true);
                    browserIntent.putExtra("chooser", true);
                    browserIntent.putExtra("path", browsePath);
                    browserIntent.putExtra("root", rootDir.getAbsolutePath());
                    browserIntent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
                    browserIntent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
                    startActivityForResultHost(browserIntent, 81);
                    break;
                }
                showNoticeCode(4, "", translate("msg_configurerootdirfirst"), -1);
                // Breaks rather than returns, so the final controller clear runs on this
                // path.
                break;
            }
            case 10076:
                intent.putExtra("title", translate("title_recorderquality"));
                intent.putExtra("strings", new int[]{R.array.recordingqualitystr});
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10076", 3));
                startActivityForResultHost(intent, 82);
                break;
            case 10080:
            case 10081:
                intent.putExtra("title", translate("title_keyboardmodel"));
                if (AppContext.instance.deviceProfile.getKeyboardModels() != null) {
                    intent.putExtra("stringarray", AppContext.instance.deviceProfile.getKeyboardModels());
                } else {
                    intent.putExtra("strings", new int[]{R.array.settingskeyboardmodelsstr});
                }
                intent.putExtra("position", AppContext.instance.settings.getInt("S_" + position, 0));
                // Row 10080 opens as code 84 and row 10081 as code 85.
                startActivityForResultHost(intent, position == 10081 ? 85 : 84);
                break;
            case 10085:
                intent.putExtra("title", translate("title_shortshiftinterval"));
                intent.putExtra("stringarray", this.beepOnEndOptions);
                // Opens at the stored value minus one, the same one-based reading as the row's
                // text. Example: unset gives 3, so position 2.
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10085", 3) - 1);
                startActivityForResultHost(intent, 10085);
                break;
            case 10087:
            case 10088:
            case 10089:
            case 10090:
            case 10091:
            case 10092:
            case 10224:
                // Row 10224 disables the granularities selected in row 10222, read from S_10222.
                if (position == 10224) {
                    intent.putExtra("disableditems", AppUtils.parseIntArray(AppContext.instance.settings.getString("S_10222", null), new int[0]));
                }
                intent.putExtra("title", displayText);
                intent.putExtra("stringarray", movementGranularityOptions);
                intent.putExtra("position", indexOfValue(movementGranularityOptions, AppContext.instance.settings.getInt("S_" + currentItem, 0)));
                intent.putExtra("defaultitem", -100);
                startActivityForResultHost(intent, currentItem);
                break;
            case 10095:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10095", !AppContext.instance.settings.getBoolean("S_10095", false));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                // The warning follows only when the toggle turned the feature on.
                if (AppContext.instance.settings.getBoolean("S_10095", false)) {
                    showNotice(2, "", translate("msg_locationonmainscreenwarning"));
                }
                break;
            case 10096:
                intent.putExtra("title", translate("title_locationshortinfo"));
                intent.putExtra("strings", new int[]{R.array.shortlocalityinfostr});
                intent.putExtra("position", indexOfValue(this.localityInfoOptions, AppContext.instance.settings.getInt("S_10096", 3)));
                startActivityForResultHost(intent, 10096);
                break;
            case 10097:
                intent.putExtra("title", translate("title_uitype"));
                // Legacy input devices get the physical button types as well, the same set as
                // uiTypeOptions, so the position matches.
                intent.putExtra("strings", AppContext.instance.deviceProfile.isLegacyInput() ? new int[]{R.array.uitypesstr, R.array.uitypesphysicalbuttonsstr} : new int[]{R.array.uitypesstr});
                intent.putExtra("position", indexOfValue(this.uiTypeOptions, AppContext.instance.settings.getInt("S_10097", 0)));
                startActivityForResultHost(intent, 10097);
                break;
            case 10100:
                // Turning speech back on works at once and restarts the engine. Turning it off
                // needs confirmation, through the dialog answered as code 107.
                if (AppContext.instance.settings.getBoolean("S_10100", false)) {
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.setBoolean("S_10100", false);
                    AppContext.instance.settings.commit();
                    AppContext.instance.speech.setSuspended(false);
                    AppContext.instance.speech.reinitEngine();
                    updateItem(0, false);
                    break;
                }
                showDialog(2, translate("title_deactivatespeech"), translate("msg_reallystoptts"), 107, translate("title_deactivatespeech"), R.array.okcancelstr, null, false);
                break;
            case 10101:
                if (AppContext.instance.settings.getBoolean("S_10101", false)) {
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.setBoolean("S_10101", false);
                    AppContext.instance.settings.commit();
                    updateItem(0, false);
                    break;
                }
                // Turning this off works at once. Turning it on needs confirmation through code
                // 108.
                showDialog(2, translate("title_deactivatespeech"), translate("msg_reallyusegesturetostoptts"), 108, translate("title_deactivatespeech"), R.array.okcancelstr, null, false);
                break;
            case 10104:
                intent.putExtra("title", translate("title_verbosity"));
                intent.putExtra("strings", new int[]{R.array.verbosityprofilesstr});
                intent.putExtra("position", indexOfValue(this.verbosityOptions, AppContext.instance.settings.getInt("S_10104", 0)));
                startActivityForResultHost(intent, position);
                break;
            case 10106:
                intent.putExtra("title", translate("title_colorscheme"));
                intent.putExtra("strings", new int[]{R.array.colorschemestr});
                intent.putExtra("position", indexOfValue(this.colorSchemeOptions, AppContext.instance.settings.getInt("S_10106", 0)));
                startActivityForResultHost(intent, position);
                break;
            case 10108:
                intent.putExtra("title", translate("title_displaymode"));
                intent.putExtra("stringarray", MagnifierActivity.colorEffects);
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10108", 0));
                startActivityForResultHost(intent, 10108);
                break;
            case 10110:
                intent.putExtra("title", translate("title_zoom"));
                intent.putExtra("stringarray", MagnifierActivity.zoomLevels);
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10110", 0));
                startActivityForResultHost(intent, 10110);
                break;
            case 10114:
                intent.putExtra("title", this.currentText + ":");
                intent.putExtra("strings", new int[]{R.array.notificationscheckintervalvaluesstr});
                intent.putExtra("position", indexOfValue(this.checkIntervalOptions, AppContext.instance.settings.getInt("S_10114", 1)));
                startActivityForResultHost(intent, 10114);
                break;
            case 10120:
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", this.beepOnEndOptions);
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10120", 3) - 1);
                startActivityForResultHost(intent, 10120);
                break;
            case 10122:
                intent.putExtra("title", this.currentText);
                intent.putExtra("strings", new int[]{R.array.saycallerstr});
                intent.putExtra("position", AppUtils.indexOfIdPrefix(this.callerSayOptions, AppContext.instance.settings.getInt("S_10122", 0)));
                startActivityForResultHost(intent, 10122);
                break;
            case 10125:
                // The picker opens at the entry whose id prefix is the selected calendar id, and
                // its answer returns as code 10125.
                showArrayPicker(this.currentText, this.calendarNames, null, AppUtils.indexOfIdPrefix(this.calendarNames, (int) CalendarActivity.getSelectedCalendarId()), position);
                break;
            case 10128:
                // toggleDeviceFeature checks the API level, writes S_10128 and rebuilds the audio
                // pipeline.
                toggleDeviceFeature();
                break;
            case 10136:
            case 10137:
                // The title's colon gets a unit in front of it. Example: "Distance:" becomes
                // "Distance(" plus the metres text plus "):".
                showNumberInput(this.currentText.replace(":", "(" + translate("msg_inmetres") + "):"), AppContext.instance.settings.getInt("S_" + position, position == 10136 ? 5 : 100), 1, position);
                break;
            case 10138:
            case 10139:
                // Speeds are edited as text showing the stored float, and onActivityResultHost
                // parses and range-checks them.
                showTextInput(this.currentText.replace(":", "(" + translate("msg_kmperhour") + "):"), "" + AppContext.instance.settings.getFloat("S_" + position, position == 10138 ? 20.0F : 2.0F), 1, position);
                break;
            case 10140:
                showArrayPicker(this.currentText, this.navigationDirectionOptions, null, AppUtils.indexOfIdPrefix(this.navigationDirectionOptions, AppContext.instance.settings.getInt("S_10140", 1)), position);
                break;
            case 10154:
                showNumberInput(this.currentText, AppContext.instance.settings.getInt("S_" + position, 10), 1, position);
                break;
            case 10158:
            case 10159:
            case 10160:
                intent.putExtra("title", this.currentText);
                intent.putExtra("strings", new int[]{R.array.musicplayerampsettingsstr});
                intent.putExtra("position", AppContext.instance.settings.getInt("S_" + position, 1));
                startActivityForResultHost(intent, position);
                break;
            case 10164:
                showArrayPicker(this.currentText, this.duringCallKeyboardOptions, null, AppUtils.indexOfIdPrefix(this.duringCallKeyboardOptions, AppContext.instance.settings.getInt("S_10164", 1)), position);
                break;
            case 10172:
                intent.putExtra("title", displayText);
                intent.putExtra("strings", new int[]{R.array.stopwatch1shiftmodesettingoptionsstr});
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10172", 0));
                startActivityForResultHost(intent, 10172);
                break;
            case 10173: {
                // Offers the 24 hours as "h`h" entries, with the stored hours preselected.
                // Example: the default list preselects 8 to 18.
                String[] hours = new String[24];
                for (int hour = 0; hour < 24; hour++) {
                    hours[hour] = hour + "`" + hour;
                }
                int[] selectedHours = AppUtils.parseIntArray(AppContext.instance.settings.getString("S_10173", "8,9,10,11,12,13,14,15,16,17,18"), new int[0]);
                showArrayPicker(this.currentText, hours, selectedHours, 10173);
                break;
            }
            case 10174:
                intent.putExtra("title", displayText);
                intent.putExtra("strings", new int[]{R.array.saytimeminutesstr});
                intent.putExtra("position", AppUtils.indexOfIdPrefix(this.sayTimeMinutesOptions, AppContext.instance.settings.getInt("S_10174", 6)));
                startActivityForResultHost(intent, 10174);
                break;
            case 10175:
            case 10177:
            case 10178:
                // Each announcer switch reschedules the announcer after the write, so the change
                // applies at once.
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_" + position, !AppContext.instance.settings.getBoolean("S_" + position, false));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                TimeAnnouncer.getInstance(getContextHost()).schedule();
                break;
            case 10176:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("uri", AppContext.instance.settings.getString("S_10176", ""));
                intent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
                intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                startActivityForResultHost(intent, 10176);
                break;
            case 10182:
            case 10186:
                intent.putExtra("title", displayText);
                // The braille tables are offered with the cached index as the starting entry, and
                // the answer returns under the row id.
                intent.putExtra("stringarray", BrailleKeyboard.loadTables(false));
                intent.putExtra("position", AppUtils.indexOfIdPrefix(BrailleKeyboard.loadTables(false), position == 10182 ? this.cachedIndex1 : this.cachedIndex2));
                intent.putExtra("searchmode", 1);
                startActivityForResultHost(intent, position);
                break;
            case 10183:
                // Only enabling is guarded. It is refused when the sensor manager has no default
                // sensor of that type. Disabling is always allowed. This branch breaks, so the
                // controller is still cleared.
                if (!AppContext.instance.settings.getBoolean("S_10183", false) && ((SensorManager) getSystemService2(Context.SENSOR_SERVICE)).getDefaultSensor(1) == null) {
                    showNotice(1, "", translate("msg_notavailableonyourdevice"));
                    break;
                }
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10183", !AppContext.instance.settings.getBoolean("S_10183", false));
                AppContext.instance.settings.commit();
                updateItem(0, false);
                break;
            case 10184:
                // At least one of the two modes 10184 and 10185 must stay on. Example: with 10184
                // on and 10185 off, turning 10184 off is refused with a notice.
                if (AppContext.instance.settings.getBoolean("S_10184", false) && !AppContext.instance.settings.getBoolean("S_10185", true)) {
                    showNotice(1, "", translate("msg_onemodemustbeon"));
                } else {
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.setBoolean("S_10184", !AppContext.instance.settings.getBoolean("S_10184", false));
                    AppContext.instance.settings.commit();
                }
                // The gesture handler is reset and the row redrawn even when the change was
                // refused.
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                updateItem(0, false);
                break;
            case 10185:
                if (AppContext.instance.settings.getBoolean("S_10185", true) && !AppContext.instance.settings.getBoolean("S_10184", false)) {
                    showNotice(1, "", translate("msg_onemodemustbeon"));
                } else {
                    AppContext.instance.settings.beginEdit();
                    AppContext.instance.settings.setBoolean("S_10185", !AppContext.instance.settings.getBoolean("S_10185", true));
                    AppContext.instance.settings.commit();
                }
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                updateItem(0, false);
                break;
            case 10187:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10187", !AppContext.instance.settings.getBoolean("S_10187", false));
                AppContext.instance.settings.commit();
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                updateItem(0, false);
                break;
            case 10189:
                // No position is passed, so the list opens at its default entry.
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", this.brailleInHandsOptions);
                startActivityForResultHost(intent, position);
                break;
            case 10200:
                // The speech volume parameter is offered only on API 26 and later with 10128 on.
                // Otherwise a notice is shown.
                if (Build.VERSION.SDK_INT >= 26 && AppContext.instance.settings != null && AppContext.instance.settings.getBoolean("S_10128", false)) {
                    parameterIntent.putExtra("title", translate("title_speech_volume"));
                    parameterIntent.putExtra("parameter", 10200);
                    parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                    parameterIntent.putExtra("position", 0);
                    startActivityHost(parameterIntent);
                    break;
                }
                showNotice(4, "", translate("msg_onlywhenusingaccstream"));
                break;
            case 10201:
                // Volume gestures can be chosen only while 10128 is on, matching how updateItem
                // shows the stored value as 0 otherwise.
                if (!AppContext.instance.settings.getBoolean("S_10128", false)) {
                    showNotice(4, "", translate("msg_onlywhenusingaccstream"));
                    break;
                }
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", this.volumeGesturesOptions);
                intent.putExtra("position", AppUtils.indexOfIdPrefix(this.volumeGesturesOptions, AppContext.instance.settings.getInt("S_10201", 0)));
                startActivityForResultHost(intent, position);
                break;
            case 10203:
            case 10219:
            case 10240:
                intent.putExtra("title", this.currentText);
                // One case serves three rows with their own arrays. The unset id is 1 for 10203
                // and 0 for the others.
                intent.putExtra("stringarray", position == 10203 ? this.recordingSourceOptions : position == 10219 ? this.remoteHelpOptions : this.lowBatteryOptions);
                intent.putExtra("position", AppUtils.indexOfIdPrefix(position == 10203 ? this.recordingSourceOptions : position == 10219 ? this.remoteHelpOptions : this.lowBatteryOptions, AppContext.instance.settings.getInt("S_" + position, position == 10203 ? 1 : 0)));
                startActivityForResultHost(intent, position);
                break;
            case 10208: {
                // updated is the new value. Turned off, the shared domains are added to the
                // message store; turned on, they are removed.
                boolean updated = !AppContext.instance.settings.getBoolean("S_10208", true);
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10208", updated);
                AppContext.instance.settings.commit();
                MessageStore messageStore = MessageStore.getInstance(getContextHost());
                if (!updated) {
                    messageStore.addDomains(MyCorvusActivity.domains);
                    updateItem(0, false);
                    break;
                } else {
                    messageStore.removeDomains(MyCorvusActivity.domains);
                    updateItem(0, false);
                    break;
                }
            }
            case 10209:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10209", !AppContext.instance.settings.getBoolean("S_10209", false));
                AppContext.instance.settings.commit();
                // Menus are reset and the main screen is reopened with needsRecreate set. This row
                // is not redrawn.
                AppContext.instance.deviceProfile.resetMenus();
                openMainScreen();
                break;
            case 10210: {
                boolean xvalue = !AppContext.instance.settings.getBoolean("S_10210", false);
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10210", xvalue);
                AppContext.instance.settings.commit();
                // Speech stops before the backend state changes, so nothing from the old backend
                // keeps playing.
                AppContext.instance.speech.stopSpeaking();
                AppContext.instance.speech.setBackendState(xvalue, false);
                updateItem(0, false);
                break;
            }
            case 10211: {
                // The variant list opens in EspeakActivity without a result. An unknown stored
                // variant starts at entry 0.
                intent.putExtra("uiclassname", EspeakActivity.class.getCanonicalName());
                intent.putExtra("title", this.currentText);
                intent.putExtra("setwhat", 1);
                intent.putExtra("stringarray", this.espeakVariantOptions);
                int index = AppUtils.indexOfContaining(this.espeakVariantOptions, AppContext.instance.settings.getString("S_10211", "default"));
                intent.putExtra("position", index == -1 ? 0 : index);
                startActivityHost(intent);
                break;
            }
            case 10215:
                parameterIntent.putExtra("title", translate("title_inflection"));
                parameterIntent.putExtra("parameter", 10215);
                parameterIntent.putExtra("strings", new int[]{R.array.pitchstr});
                parameterIntent.putExtra("position", 0);
                startActivityHost(parameterIntent);
                break;
            case 10218:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("uri", AppContext.instance.settings.getString("S_10218", ""));
                intent.putExtra("bodyforeground", KioskActivity.colors.bodyText);
                intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                startActivityForResultHost(intent, 10218);
                break;
            case 10220:
                // The touch passthrough state lives in the accessibility service, so the redraw
                // shows the service's new state.
                MyAccessibilityService.toggleTouchPassthrough();
                updateItem(0, false);
                break;
            case 10222:
                // Both rows return their selection as "multiselecteditems", which
                // onActivityResultHost joins into S_10222 or S_10223.
                startArrayActivity(this.currentText, getResources2().getStringArray(R.array.screenreadermovementgranularities), AppUtils.parseIntArray(AppContext.instance.settings.getString("S_10222", null), new int[0]), position, true);
                break;
            case 10223:
                showArrayPicker(this.currentText, getResources2().getStringArray(R.array.screenreaderwebmovementgranularities), AppUtils.parseIntArray(AppContext.instance.settings.getString("S_10223", null), new int[0]), position);
                break;
            case 10225:
            case 10226:
            case 10227:
            case 10228:
            case 10229:
            case 10230:
            case 10231:
                if (position == 10225) {
                    // Row 10225 disables the web granularities selected in row 10223.
                    intent.putExtra("disableditems", AppUtils.parseIntArray(AppContext.instance.settings.getString("S_10223", null), new int[0]));
                }
                intent.putExtra("title", displayText);
                intent.putExtra("stringarray", webMovementGranularityOptions);
                intent.putExtra("position", indexOfValue(webMovementGranularityOptions, AppContext.instance.settings.getInt("S_" + currentItem, 0)));
                intent.putExtra("defaultitem", -100);
                startActivityForResultHost(intent, currentItem);
                break;
            case 10232:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10232", !AppContext.instance.settings.getBoolean("S_10232", true));
                AppContext.instance.settings.commit();
                // A running service re-registers its touch callbacks only when the common settings
                // are edited. With no running service the exception is ignored.
                if (this.accessibilityController == null) {
                    try {
                        MyAccessibilityService.getServiceInstance().registerTouchCallbacks();
                    } catch (Exception e) {
                        // The service may not be running.
                    }
                }
                updateItem(0, false);
                break;
            case 10241:
            case 10249: {
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", this.lowBatteryOptions);
                intent.putExtra("position", AppUtils.indexOfIdPrefix(this.lowBatteryOptions, AppContext.instance.settings.getInt("S_" + position, 0)));
                // Disables 100 and the other row's stored value, or -1 when that value is 0, so
                // the two rows cannot pick the same non-zero choice.
                int value = AppContext.instance.settings.getInt("S_" + (position == 10249 ? 10241 : 10249), 0);
                intent.putExtra("disableditems", new int[]{100, value != 0 ? value : -1});
                startActivityForResultHost(intent, position);
                break;
            }
            case 10245:
            case 10246:
                intent.putExtra("title", this.currentText);
                intent.putExtra("uiclassname", LanguageChooserActivity.class.getCanonicalName());
                intent.putExtra("chooser", true);
                // The chooser opens with the stored language code preselected.
                intent.putExtra("chosenlanguage", AppContext.instance.settings.getString("S_" + position, null));
                startActivityForResultHost(intent, position);
                break;
            case 10259:
            case 10265:
                intent.putExtra("title", this.currentText);
                intent.putExtra("strings", new int[]{R.string.item_optionSensitivity_high, R.string.item_optionSensitivity_medium, R.string.item_optionSensitivity_low});
                intent.putExtra("position", AppUtils.indexOfIdPrefix(this.sensitivityOptions, AppContext.instance.settings.getInt("S_" + position, 2)) - 1);
                startActivityForResultHost(intent, position);
                break;
            case 10260:
            case 10261:
                showTextInput(this.currentText, AppContext.instance.settings.getString("S_" + position, ""), 0, position);
                break;
            case 10267:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10267", !AppContext.instance.settings.getBoolean("S_10267", false));
                AppContext.instance.settings.commit();
                ((InfrastructureReceiver) AppContext.instance.infraReceiver).updateBeeper(true);
                updateItem(0, false);
                break;
            case 10268:
                AppContext.instance.settings.beginEdit();
                AppContext.instance.settings.setBoolean("S_10268", !AppContext.instance.settings.getBoolean("S_10268", true));
                AppContext.instance.settings.commit();
                // The item list is rebuilt with one of two extra arrays, chosen by the new value,
                // so the visible braille rows change. Layout 1 is saved as null and the gesture
                // handler is reset on API 33 and later.
                items = AppUtils.getStringArrays(new int[]{R.array.braillekbdsettingsstr, AppContext.instance.settings.getBoolean("S_10268", true) ? R.array.braillekeyboardsettingswhenautostr : R.array.braillekeyboardsettingswhenautooffstr});
                BrailleKeyboard.saveCalibration(null, 1);
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                updateItem(0, false);
                break;
        }
        // Common exit of every case that breaks, clearing the profile installed at the top.
        SettingsStore.getInstance().applyBackup(null, false);
    }

	@Override
	public void onPauseHost() {
		super.onPauseHost();
	}

	/**
	 * Checked by selectItem before acting and by updateItem for fading. The rules are tested in
	 * order and the first match returns true. Ids with no rule fall through to the base class.
	 */
	@Override
	public boolean isDisabled(int id) {
		// Magnifier rows need their arrays, which may still be null here.
		if (id == 10108 && MagnifierActivity.colorEffects == null)
			return true;
		if (id == 10110 && MagnifierActivity.zoomLevels == null)
			return true;
		// The hourly tone row needs switch 10175 on.
		if (id == 10176
				&& !AppContext.instance.settings.getBoolean("S_10175", false))
			return true;
		// The hour and minute pickers need at least one of the four announcer switches on.
		if (id == 10173 || id == 10174)
			if (!AppContext.instance.settings.getBoolean("S_10175", false)
					&& !AppContext.instance.settings.getBoolean("S_10178", false)
					&& !AppContext.instance.settings.getBoolean("S_10177", false)
					&& !AppContext.instance.settings.getBoolean("S_10248", false))
				return true;
		// Row 10183 is blocked while the keyboard model S_10019 stores 5.
		if (id == 10183
				&& AppContext.instance.settings.getInt("S_" + "10019", 0) == 5)
			return true;
		// The clear-layout rows need a saved layout to clear.
		if (id == 254 && BrailleKeyboard.loadCalibration(0) == null)
			return true;
		if (id == 255 && BrailleKeyboard.loadCalibration(1) == null)
			return true;
		// Rows 10216 and 272 need the speech engine to be using its backend.
		if (id == 10216 || id == 272)
			if (!AppContext.instance.speech.isUsingBackend())
				return true;
		// Row 10220 needs API 30 or later.
		if (id == 10220 && Build.VERSION.SDK_INT < 30)
			return true;
		// On API 30 exactly, it is also blocked for one manufacturer, compared in lower case.
		if (id == 10220 && Build.VERSION.SDK_INT == 30) {
			String manufacturer = Build.MANUFACTURER;
			if (manufacturer != null && manufacturer.toLowerCase().equals("samsung"))
				return true;
		}
		// Rows 10232 to 10234 need API 33. Rows 10233 and 10234 also need 10232 on.
		if (id == 10232 && Build.VERSION.SDK_INT < 33)
			return true;
		if (id == 10233
				&& (Build.VERSION.SDK_INT < 33 || !AppContext.instance.settings
						.getBoolean("S_" + "10232", true)))
			return true;
		if (id == 10234
				&& (Build.VERSION.SDK_INT < 33 || !AppContext.instance.settings
						.getBoolean("S_" + "10232", true)))
			return true;
		// This null check must come first, because the two rules after it call
		// TranslationManager.getInstance() without checking it.
		if ((id == 10245 || id == 10246 || id == 10247) && TranslationManager.getInstance() == null)
			return true;
		// Choosing languages needs at least two of them.
		if (id == 10245 || id == 10246)
			if (TranslationManager.getInstance().getLanguageCount() < 2)
				return true;
		// Row 10247 needs both chosen languages to be available.
		if (id == 10247)
			if (!TranslationManager.getInstance().isLanguageAvailable(
					AppContext.instance.settings.getString("S_" + "10245", null))
					|| !TranslationManager.getInstance()
							.isLanguageAvailable(
									AppContext.instance.settings.getString(
											"S_" + "10246", null)))
				return true;
		// The two text rows need switch 10258 on.
		if (id == 10260 || id == 10261)
			if (!AppContext.instance.settings.getBoolean("S_" + "10258", false))
				return true;
		if (id == 10266 && Build.VERSION.SDK_INT < 30)
			return true;
		return super.isDisabled(id);
	}

	/**
	 * The receiver is registered on every focus gain and unregistered on focus loss. An unregister
	 * without a matching register throws, and that exception is ignored.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			IntentFilter intentFilter = new IntentFilter();
			// "android.net.wifi.STATE_CHANGE" is the value of
			// WifiManager.NETWORK_STATE_CHANGED_ACTION, which the receiver compares against.
			intentFilter.addAction("android.net.wifi.STATE_CHANGE");
			intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
			intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			registerReceiverHost(stateReceiver, intentFilter);
		} else {
			try {
				unregisterReceiverHost(stateReceiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Prepares the screen from its arguments. It filters the rows by device profile, loads every
	 * option array, resets the tone caches, fetches the radio handles, sets the initial Wi-Fi and
	 * hotspot exclusion, builds the profile and optionally opens one row. The arrays must exist
	 * before updateItem runs, because its cases index them without null checks.
	 */
	@Override
	public void onArgumentsLoaded(Bundle args) {
		AppContext appContext = AppContext.instance;
		// Rows the device profile does not enable are removed before anything is shown.
		items = appContext.deviceProfile.filterEnabledItems(items);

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

		// Calendar names are read once here, so calendars added later appear only after the screen
		// reloads.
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
		// Joins one array and two strings, the same set row 10019 falls back to, so the stored
		// positions index both alike.
		keyboardModelOptions = AppUtils.getStringArrays(new int[] {
				R.array.settingskeyboardmodelsstr,
				R.string.item_optionKeyboardModel_braille,
				R.string.item_optionKeyboardModel_qwerty });
		localityInfoOptions = r.getStringArray(R.array.shortlocalityinfostr);
		// Mirrors the choice in selectItem for row 10097, so the positions agree.
		if (appContext.deviceProfile.isLegacyInput())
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
		// Built from two strings that must carry the "id`label" form, because the row matches by
		// id prefix and splits on the backtick.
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
		// With "0`msg_undefined" first, an unset granularity, which reads 0, is found by
		// indexOfValue and shown as undefined. Example: a resource array of 5 entries gives 6.
		list.add("0`" + translate("msg_undefined"));

		String[] x = r.getStringArray(R.array.screenreadermovementgranularities);
		movementGranularityOptions = x;

		for (String s : x) {
			list.add(s);
		}
		movementGranularityOptions = list.toArray(new String[list.size()]);
		
		webMovementGranularityOptions = r.getStringArray(R.array.screenreaderwebmovementgranularities);

		// The list is reused for the web granularities with the same leading entry.
		list.clear();
		list.add("0`" + translate("msg_undefined"));

		x = webMovementGranularityOptions;
		for (String s : x) {
			list.add(s);
		}
		webMovementGranularityOptions = list.toArray(new String[list.size()]);
		
		espeakVariantOptions = r.getStringArray(R.array.espeakvariantsstr);

		// Tone titles are reloaded on the next draw of each tone row.
		customToneCache = null;
		mobileToneCache = null;
		alarmToneCache = null;
		notificationToneCache = null;
		ringtoneCache = null;

		// Both radio handles are fetched here, before any row that uses them is drawn.
		wifiManager = (WifiManager) getApplicationContext2().getSystemService(Context.WIFI_SERVICE);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Same exclusion as the toggles: Wi-Fi on disables the hotspot row, else an active hotspot
		// disables the Wi-Fi row.
		if (wifiManager.isWifiEnabled())
			disabledItems = new int[] { 10040 };
		else if (isWifiApEnabled())
			disabledItems = new int[] { 10039 };

		// The profile's name is used for both constructor arguments.
		String toModifyStr = args.getString("profiletomodify", null);
		if (toModifyStr != null && toModifyStr.length() > 0)
			accessibilityController = new PrefsBackup(toModifyStr, toModifyStr);
		// položka, která se má po otevření rovnou vybrat
		toModifyPosition = args.getInt("cmd", -1);
		// Example: cmd 10036 moves to the language row, draws it without speech and opens its
		// picker. An id missing from the filtered items starts at row 0.
		if (toModifyPosition > 0) {
			itemIndex = AppUtils.indexOfIdPrefix(items, toModifyPosition);
			if (itemIndex < 0 || itemIndex >= items.length)
				itemIndex = 0;
			updateItem(0, true);
			selectItem(toModifyPosition);
		}
	}

	/**
	 * Returns the index of the first entry whose id, the part before the backtick, equals
	 * currentValue. Entries without a numeric id are skipped, and no match returns 0 rather than
	 * -1. Example: ["0`Off","5`Five"] with 5 gives 1, and with 7 gives 0.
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

	/**
	 * Returns the language codes the license does not unlock, as disabled items for the language
	 * picker. Without flag 0x20 nothing is hidden. Otherwise license field 9 is a bit mask, and a
	 * code is hidden unless all its bits are in the mask.
	 */
	public int[] getHiddenLanguageCodes() {
		AppContext appContext = AppContext.instance;
		if ((appContext.license.getFlags() & 0x20) == 0)
			return new int[0];
		List<Integer> result = new ArrayList<>();
		int unhidden = 0;
		try {
			// A missing or non-numeric field leaves the mask at 0, which hides every code except
			// 0.
			unhidden = Integer .valueOf(appContext.license.getLicenseField(9));
		} catch (Exception e) {
		}
		for (int i = 0; i < languageOptions.length; ++i) {
			try {
				int languageCode = Integer.valueOf(languageOptions[i].split("`")[0]);
				// Example: mask 6 keeps codes 2, 4 and 6, and hides 1, 3 and 8, because each of
				// those has a bit outside the mask.
				if ((languageCode & unhidden) != languageCode)
					result.add(languageCode);
			} catch (Exception e) {
			}
		}
		// Copies the boxed list into an int array for the intent extra.
		int[] rr = new int[result.size()];
		int i = 0;
		for (int o : result) {
			rr[i] = o;
			++i;
		}
		return rr;
	}

	/**
	 * Label shown after a shortcut that opens an app, read from the package stored under the row
	 * key plus "0". Returns "" when no package is stored or the lookup fails, for example when the
	 * app is gone. Otherwise returns the label with a leading space.
	 */
	public String getAppLabelSuffix() {
		String packageName = AppContext.instance.settings.getString("S_" + currentItem + "0", null);
		if (packageName == null)
			return "";
		PackageManager pm = getPackageManager2();
		String label;
		try {
			// getApplicationInfo throws for an unknown package, which the catch turns into "".
			label = pm .getApplicationLabel(pm.getApplicationInfo(packageName, 0)) .toString();
			if (label == null)
				return "";
			return " " + label;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Maps each tone row to its cache and to the tone type that loadToneTitle reads: 10023
	 * ringtone, 10024 notification, 10025 alarm, 10176 type 7 and 10218 type 8. The title is
	 * loaded once and then reused until it is reset. Other ids give "".
	 */
	public String getToneName(int itemId) {
		switch (itemId) {
		case 10023:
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

	/**
	 * Stores the chosen tone URI by type, resets that type's title cache and redraws the row with
	 * speech.
	 */
	public void setToneUri(String uri, int toneType) {
		SettingsStore settingsEditor;
		ContentResolver cr = getContentResolver();
		switch (toneType) {
		case RingtoneManager.TYPE_RINGTONE:
			// Ringtone and notification tones change the system defaults, which needs the
			// WRITE_SETTINGS permission that rows 10023 and 10024 ask for before opening the
			// chooser.
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext2(), toneType, Uri.parse(uri));
			Settings.System.putString(cr, Settings.System.RINGTONE, uri);
			ringtoneCache = null;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext2(), toneType, Uri.parse(uri));
			Settings.System.putString(cr, Settings.System.NOTIFICATION_SOUND, uri);
			notificationToneCache = null;
			break;
		// The alarm tone, 7 and 8 are kept in the app store only: "alarmtone", S_10176 and
		// S_10218.
		case RingtoneManager.TYPE_ALARM:
			settingsEditor = AppContext.instance.settings;
			settingsEditor.beginEdit();
			settingsEditor.setString("alarmtone", uri);
			settingsEditor.commit();
			alarmToneCache = null;
			break;
		// A new tone for row 10176 also stops the announcer's player.
		case 7:
			settingsEditor = AppContext.instance.settings;
			settingsEditor.beginEdit();
			settingsEditor.setString("S_" + "10176", uri);
			settingsEditor.commit();
			mobileToneCache = null;
			TimeAnnouncer.getInstance(getContextHost()).stopPlayer();
			break;
		case 8:
			settingsEditor = AppContext.instance.settings;
			settingsEditor.beginEdit();
			settingsEditor.setString("S_" + "10218", uri);
			settingsEditor.commit();
			customToneCache = null;
			break;
		}
		// Redraws even for an unknown type, which stores nothing.
		updateItem(0, false);
	}

	/**
	 * Reads the hotspot state through a reflected isWifiApEnabled on the Wi-Fi manager. Any
	 * failure, such as the method not existing, reads as off.
	 */
	public boolean isWifiApEnabled() {
		boolean result = false;
		try {
			Method m = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			m.setAccessible(true);
			result = (Boolean) m.invoke(wifiManager);
		} catch (Throwable ignored) {
		}
		return result;
	}

	/**
	 * Finds the title of a tone type's stored URI. The path comes from system settings for
	 * ringtone and notification, and from the app store otherwise. The URI is then looked up in a
	 * RingtoneManager list. Returns "" when nothing is stored or the URI is not in that list.
	 */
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
			settingsEditor = AppContext.instance.settings;
			path = settingsEditor.getString("alarmtone", "");
			break;
		// RingtoneManager.TYPE_ALL has the value 7, so the 7 passed from getToneName lands here
		// and reads S_10176.
		case RingtoneManager.TYPE_ALL:
			settingsEditor = AppContext.instance.settings;
			path = settingsEditor.getString("S_" + "10176", "");
			break;
		case 8:
			settingsEditor = AppContext.instance.settings;
			path = settingsEditor.getString("S_" + "10218", "");
			break;
		default:
			path = "";
		}
		// A null path can come from system settings, and an empty one from the app store. Both
		// mean no title.
		if (path == null || path.equals(""))
			return "";
		RingtoneManager m = new RingtoneManager(getContextHost());
		// Type 8 is looked up among ringtones and type 7 among notification tones. The other types
		// use their own list.
		if (toneType == 8) {
			m.setType(RingtoneManager.TYPE_RINGTONE);
		} else {
			m.setType(toneType == 7 ? RingtoneManager.TYPE_NOTIFICATION : toneType);
		}
		Cursor cursor = m.getCursor();
		cursor.moveToFirst();
		cursor.move(-1);
		// Only this move decides. getRingtonePosition returns -1 for an unknown URI, which leaves
		// the cursor before the first row.
		cursor.moveToPosition(m.getRingtonePosition(Uri.parse(path)));
		// Column 1 is RingtoneManager.TITLE_COLUMN_INDEX.
		if (cursor.isBeforeFirst() || cursor.isAfterLast())
			return "";
		else
			return cursor.getString(1);
	}

	/**
	 * Marks the menus for recreation before starting the main screen, so it is built again with
	 * the reset menus.
	 */
	public void openMainScreen() {
		MenuScreen.needsRecreate = true;
		Intent mainScreen = new Intent(getContextHost(), MainScreenActivity.class);
		startActivityHost(mainScreen);
	}

	/**
	 * Unregisters the receiver, ignoring the exception when it was not registered, and clears the
	 * static instance before the base class finishes.
	 */
	@Override
	public void finishActivity() {
		try {
			unregisterReceiverHost(stateReceiver);
		} catch (Exception e) {
		}
		instance = null;
		super.finishActivity();
	}

	/**
	 * Calls ConnectivityManager's setMobileDataEnabled through reflection. Any exception is shown
	 * to the user as its text, and nothing is retried.
	 */
	public void setMobileDataEnabled(boolean enabled) {
		final ConnectivityManager conman = (ConnectivityManager)getSystemService2(Context.CONNECTIVITY_SERVICE);

		try {
			Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			method.invoke(conman, enabled);
		} catch (Exception e) {
			showNoticeCode(4, "", e.toString(), -1);
		}
	}

	/**
	 * Switches S_10128 on API 26 and later, and only shows a notice below that. After the commit
	 * it redraws the row without speech, then rebuilds the tone track, reloads the role sound
	 * settings, restarts the speech engine and recreates the eSpeak audio track, in that order.
	 */
	public void toggleDeviceFeature() {
		if (Build.VERSION.SDK_INT < 26) {
			showNotice(4, "", translate("msg_notavailableonthisosversion"));
			return;
		}
		AppContext appContext = AppContext.instance;
		SettingsStore settingsEditor = appContext.settings;
		settingsEditor.beginEdit();
		settingsEditor.setBoolean("S_10128",
				!appContext.settings.getBoolean("S_10128", false));
		settingsEditor.commit();
		// init true redraws without speech while the audio pipeline is rebuilt below.
		updateItem(0, true);
		appContext.tones.createTrack();
		RoleSoundPlayer player = RoleSoundPlayer.getInstance(appContext.context);
		player.loadSettings(null);
		appContext.speech.reinitEngine();
		EspeakSynthesizer espeak = EspeakSynthesizer.getInstance();
		espeak.recreateAudioTrack();
	}

	/**
	 * Flips mobile data, then waits on a worker thread until the global flag changes before
	 * redrawing the row through handler.
	 */
	public void toggleMobileData() {
		final boolean isMobileDataEnabled = Settings .Secure .getInt(getContentResolver(), "mobile_data", 1) == 1;
		if (isMobileDataEnabled)
		setMobileDataEnabled(false); else
			setMobileDataEnabled(true);

		// Captured before the flip, so the loop can tell when the flag has changed.
		final boolean initialMobileDataEnabled = isMobileDataEnabled;
		// čeká, až se stav mobilních dat změní, nejvýše 20 pokusů
		new Thread(new Runnable() {
			@Override
			public void run() {
				// attempts is decremented before each sleep and the loop breaks when it reaches 0,
				// so it sleeps at most 19 times, about 1.9 seconds, before giving up. An
				// interrupted sleep skips straight to the next check.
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
				// The redraw is posted to handler instead of running on the worker thread, so the
				// view is touched from the thread the handler belongs to.
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateItem(0, false);
					}
				});
			}
		}).start();
	}

	/**
	 * Turns Wi-Fi off first, then calls setWifiApEnabled through reflection with a null
	 * configuration and the negated current hotspot state. Returns true when the call went
	 * through, and false after printing any exception.
	 */
	public boolean toggleWifiAp() {
		try {
			wifiManager.setWifiEnabled(false);
			Method m = wifiManager.getClass().getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
			// isWifiApEnabled is read after Wi-Fi was switched off and before the call, so it
			// gives the state being flipped.
			m.invoke(wifiManager, (WifiConfiguration) null, !isWifiApEnabled());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Single-choice list of "id`label" values opened at position index; the result comes back
	 * under request code.
	 */
	public void showArrayPicker(String title, String values[], int positions[], int index, int code) {
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("stringarray", values);
		// Adding "multiselecteditems" is what turns the list into a multi-select. Row 10223 uses
		// this form, and its answer returns in the same extra.
		if (positions != null) intent.putExtra("multiselecteditems", positions);
		// A negative index, such as a failed id lookup, opens at 0.
		intent.putExtra("position", index < 0 ? 0 : index);
		intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
		startActivityForResultHost(intent, code);
	}

	/** Rebuilds this screen in place, so it is drawn again with the new language, theme or layout. */
	public void rebuildScreen() {
		// Does nothing when there is no activity to recreate.
		if (activity != null) activity.recreate();
	}

}
