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
import app.VoiceGuide;
import ui.nativeapps.NativeAppsPage;
import app.calendar.CalendarAccess;
import app.chime.ChimeScheduler;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ThemeResources;
import app.macro.MacroListActivity;
import app.notify.ChannelUpdater;
import app.settingscheck.SettingsCheckScreen;
import app.sounds.SoundProfiles;
import app.time.AutoTime;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Settings screen that stores the results of its option dialogs and choosers in SettingsStore.
 * Each request code maps to one stored key.
 */
public class SettingsActivity extends ListDialogActivity
{
	public Resources resources;
	public String[] optionLabels1;
	public String[] optionLabels2;
	public String[] optionLabels3;
	public String[] optionLabels4;
	public String[] optionLabels5;
	public String[] optionLabels6;
	public String[] optionLabels7;
	public String[] optionLabels8;
	public String[] optionLabels9;
	public String[] optionLabels10;
	public String[] optionLabels11;
	public String[] optionLabels12;
	public String[] optionLabels13;
	public String[] optionLabels14;
	public String[] optionLabels15;
	public String[] optionLabels16;
	public String[] optionLabels17;
	public String[] optionLabels18;
	public String[] optionLabels19;
	public String[] optionLabels20;
	public String[] optionLabels21;
	public String[] optionLabels22;
	public String[] optionLabels23;
	public String[] optionLabels24;
	public String[] optionLabels25;
	public String[] optionLabels26;
	public String[] optionLabels27;
	public String[] optionLabels28;
	public String[] optionLabels29;
	public String[] optionLabels30;
	
	public PrefsBackup accessibilityController = null;
	public static SettingsActivity instance;

	/**
	 * Returns null when no instance has been set yet, because the NullPointerException from a null
	 * instance is caught.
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
	public WifiManager wifiManager=null;
	public BluetoothAdapter bluetoothAdapter=null;
	public boolean chooserPending=false;
	
	public Handler handler = new Handler();
	
	/**
	 * A value above 0 makes every result, accepted or cancelled, finish the activity once it has
	 * been handled.
	 */
	public int pendingCommand=-1;
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResultHost(requestCode, resultCode, data);
		// Only accepted results are stored, and they are expected to carry extras. A cancelled
		// result just clears the chooser flag.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle extra=data.getExtras();
			int pos;
			int _pos;
			// The listener is set before any write and cleared after the switch, so it covers
			// exactly this batch of changes.
			SettingsStore.getInstance().setListener(accessibilityController,true);
			SettingsStore s=AppContext.instance.settings;
			switch (requestCode)
			{
				case 30:
					pos=extra.getInt("position",2);
					s.setInt("touch_sensitivity",pos);
					s.save();
					break;
				case 29:
					pos=extra.getInt("position",2);
					s.setInt("swipe_sensitivity",pos);
					s.save();
					break;
				case 35:
					s.setString("line1prefix",extra.getString("text"));
					s.save();
					break;
				case 36:
					s.setString("line2prefix",extra.getString("text"));
					s.save();
					break;
				case 39:
					s.setString("security_code",extra.getString("text"));
					s.save();
					break;
				case 40:
					_pos=extra.getInt("position",1);
					s.setInt("auto_lock",_pos);
					s.save();
					AppUtils.setScreenTimeout(_pos);
					break;
				case 61:
					try
					{
						// An empty string, non-numeric text or a value outside 0..100 reselects
						// item 10026 and shows the error.
						int vol=Integer.parseInt(extra.getString("text", ""));
						if (vol<0 || vol>100) throw new Exception();
						s.setInt("duringcallspeech_volume", vol);
						s.save();
					} catch (Exception e)
					{
						selectItem(10026);
						showNoticeCode(1,"",translate("msg_wrongvolumespeechduringcall"),-1);
					}
					break;
				case 62:
					pos=extra.getInt("position",4);
					s.setInt("S_10029",pos);
					s.save();
					break;
				case 76:
					pos=extra.getInt("position",0);
					s.setInt("S_10068",pos);
					s.save();
					break;
				case 77:
					s.setString("S_10070",extra.getString("path",""));
					s.save();
					updateItem(0,false);
					break;
				case 107:
					// Any position other than 500 leaves the flag and the feature switch
					// untouched.
					if (extra.getInt("position",0)!=500) break;
					s.setBoolean("S_10100",true);
					s.save();
					AppContext.instance.featureSwitch.setEnabled(true);
					break;
				case 108:
					if (extra.getInt("position",0)!=500) break;
					s.setBoolean("S_10101",true);
					s.save();
					updateItem(0,false);
					break;
				case 10096:
					s.setInt("S_10096",extra.getInt("position",0));
					s.save();
					updateItem(0,false);
					break;
				case 10097:
					s.setInt("S_10097",extra.getInt("position",0));
					s.save();
					rebuildScreen();
					break;
				case 47:
					s.setInt("font_scheme", extra.getInt("position",2));
					s.save();
					break;
				case 50:
					s.setInt("missed_events_notifier", extra.getInt("position",0));
					s.save();
					break;
				case 59: case 10176: case 10218:
				{
					String uri=extra.getString("uri","");
					// Request 10176 forces type 7 and 10218 forces type 8. Only 59 reads the
					// "type" extra, which is 0 if absent.
					int type=requestCode==10176 ? 7 : extra.getInt("type");
					setToneUri(uri,requestCode==10218 ? 8 : type);
					break;
				}
				case 64:
				{
					// -1 is still stored. It shows the restart notice instead of rebuilding the
					// screen in place.
					int selected=extra.getInt("position",-1);
					s.setInt("S_10036",selected);
					s.save();
					if (selected!=-1)
					{
						AppContext.instance.reloadState=-2;
						rebuildScreen();
					}
					else showNotice(4,"",translate("msg_restart_to_apply"));
					break;
				}
				case 153:
				{
					// Cleared before the null checks, so a result without a package or activity
					// still ends the chooser.
					chooserPending=false;
					String pkg=extra.getString("package", null);
					String act=extra.getString("activity", null);
					if (pkg==null) break;
					if (act==null) break;
					// For command 10043 this writes S_10043=153, S_100430=package and
					// S_100431=activity.
					s.setInt("S_"+currentCommand,153);
					s.save();
					s.setString("S_"+currentCommand+"0",pkg);
					s.save();
					s.setString("S_"+currentCommand+"1",act);
					s.save();
					updateItem(0,false);
					break;
				}
				case 230:
				{
					chooserPending=false;
					String col=extra.getString("value",null);
					// -1 marks a missing id, and nothing is stored in that case. For command 10043
					// the keys are S_10043, S_10043_1 and S_10043_0.
					long act_id=extra.getLong("position",-1L);
					if (col==null) break;
					if (act_id==-1L) break;
					s.setInt("S_"+currentCommand,230);
					s.save();
					s.setString("S_"+currentCommand+"_1",col);
					s.save();
					s.setLong("S_"+currentCommand+"_0",act_id);
					s.save();
					updateItem(0,false);
					break;
				}
				case 10043: case 10044: case 10045: case 10046: case 10047: case 10048: case 10049: case 10050: case 10051: case 10052:
				case 10053: case 10054: case 10055: case 10056: case 10057: case 10058: case 10059: case 10060: case 10061: case 10062:
				case 10190: case 10191: case 10192: case 10193: case 10194: case 10195: case 10196: case 10197: case 10198: case 10199:
				{
					// -2 means the result had no position.
					int macroid=extra.getInt("position",-2);
					if (macroid==-2) break;
					// these two actions need a second chooser before they can be stored
					if (macroid==153)
					{
						Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
						i.putExtra("chooser", true);
						chooserPending=true;
						i.putExtra("uiclassname",NativeAppsPage.class.getCanonicalName());
						startActivityForResultHost(i,153);
						return;
					}
					if (macroid==230)
					{
						Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
						i.putExtra("chooser", true);
						chooserPending=true;
						i.putExtra("uiclassname",MacroListActivity.class.getCanonicalName());
						startActivityForResultHost(i,230);
						return;
					}
					// Stored under the command the dialog was opened for, not under the request
					// code.
					s.setInt("S_"+currentCommand,macroid);
					s.save();
					updateItem(0,false);
					break;
				}
				case 10083:
					s.setString("S_10083",extra.getString("path",""));
					s.save();
					updateItem(0,false);
					break;
				case 10085:
					s.setInt("S_10085", extra.getInt("position",3));
					s.save();
					break;
				case 10104:
				{
					int pos1=extra.getInt("position",0);
					s.setInt("S_10104",pos1);
					s.save();
					int line;
					// Position 0 removes S_10103, position 1 stores 321, and any other position
					// copies S_10102, which defaults to 511.
					if (pos1==0) line=-1;
					else if (pos1==1) line=321;
					else line=s.getInt("S_10102", 511);
					if (line>-1)
					{
						s.setInt("S_10103",line);
						s.save();
					}
					else
					{
						s.remove("S_10103");
						s.save();
					}
					updateItem(0,false);
					break;
				}
				case 10106:
				{
					s.setInt("S_10106", extra.getInt("position",0));
					s.save();
					// Theme resources are recreated before the rebuild so the rebuilt screen picks
					// up the new value.
					VoiceGuide.colors = new ThemeResources(getContextHost());
					rebuildScreen();
					break;
				}
				case 10108:
					s.setInt("S_10108", extra.getInt("listposition",0));
					s.save();
					updateItem(0,false);
					break;
				case 10110:
					s.setInt("S_10110", extra.getInt("listposition",0));
					s.save();
					updateItem(0,false);
					break;
				case 10114:
				{
					s.setInt("S_10114", extra.getInt("listposition",1));
					s.save();
					AutoTime.getInstance(getContextHost()).scheduleCheckAlarm();
					updateItem(0,false);
					break;
				}
				case 10120:
					s.setInt("S_10120", extra.getInt("position",3));
					s.save();
					break;
				case 10122:
					s.setInt("S_10122", extra.getInt("position",0));
					s.save();
					break;
				case 10125:
				{
					int calendarId=extra.getInt("position",(int) CalendarAccess.getDefaultCalendarId());
					// An unwritable calendar is reported and not stored, so the previous choice
					// stays.
					if (!CalendarAccess.isWritable(calendarId))
					{
						showNotice(4,"",translate("msg_calendarnotwritable"));
						break;
					}
					s.setInt("S_10125",calendarId);
					s.save();
					break;
				}
				case 10136: case 10137:
				{
					try
					{
						int mins=Integer.parseInt(extra.getString("text", ""));
						if (mins<0 || mins>1000) throw new Exception(); 
						s.setInt("S_"+requestCode, mins);
						s.save();
					} catch (Exception e)
					{
						selectItem(requestCode);
						showNoticeCode(1,"", String.format(translate("msg_wrongvaluewithrange"),5,1000) ,-1);
					}
					break;
				}
				case 10138: case 10139:
				{
					try
					{
						// The "-1" default fails the range check, so a missing text shows the
						// error as well.
						float hours=Float.parseFloat(extra.getString("text", "-1"));
						if (hours<0.0f || hours>50.0f) throw new Exception(); 
						s.setFloat("S_"+requestCode, hours);
						s.save();
					} catch (Exception e)
					{
						selectItem(requestCode);
						showNoticeCode(1,"", String.format(translate("msg_wrongvaluewithrange"),0,50) ,-1);
					}
					break;
				}
				case 10140:
					s.setInt("S_10140", extra.getInt("listposition",1));
					s.save();
					updateItem(0,false);
					break;
				case 10154:
				{
					try
					{
						int value=Integer.parseInt(extra.getString("text", ""));
						if (value<0 || value>100) throw new Exception(); 
						s.setInt("S_"+requestCode, value);
						s.save();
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
					s.save();
					break;
				}
				case 10164:
				{
					int count=extra.getInt("position");
					// A missing position reads as 0 and becomes 1, like any count outside 1..3.
					if (count<1 || count>3) count=1;
					s.setInt("S_"+requestCode, count);
					s.save();
					break;
				}
				case 10172:
				{
					s.setInt("S_10172", extra.getInt("position",0));
					s.save();
					break;
				}
				case 10173:
				{
					int[] hours=extra.getIntArray("multiselecteditems");
					s.setString("S_10173", AppUtils.joinIndices(hours,"8,9,10,11,12,13,14,15,16,17,18"));
					s.save();
					// Reschedules after saving so the scheduler sees the new hours.
					ChimeScheduler.getInstance(getContextHost()).reschedule();
					break;
				}
				case 10174:
				{
					s.setInt("S_10174", extra.getInt("position",6));
					s.save();
					ChimeScheduler.getInstance(getContextHost()).reschedule();
					break;
				}
				case 10182:
				{
					cachedIndex1=extra.getInt("position",0);
					// The position indexes the profile keys directly, so a position past the end
					// throws.
					s.setString("S_10182", SoundProfiles.getProfileKeys()[cachedIndex1]);
					s.save();
					// Notification channels are only updated on API 33 and above.
					if (Build.VERSION.SDK_INT>=33) ChannelUpdater.update();
					break;
				}
				case 10186:
				{
					cachedIndex2=extra.getInt("position",0);
					s.setString("S_10186", SoundProfiles.getProfileKeys()[cachedIndex2]);
					s.save();
					if (Build.VERSION.SDK_INT>=33) ChannelUpdater.update();
					break;
				}
				case 10189:
				{
					s.setInt("S_10189", extra.getInt("position",1));
					s.save();
					SoundProfiles.apply(null, 0);
					if (Build.VERSION.SDK_INT>=33) ChannelUpdater.update();
					break;
				}
				case 10201: case 10219: case 10240: case 10241: case 10249:
				{
					s.setInt("S_"+requestCode, extra.getInt("position",0));
					s.save();
					break;
				}
				case 10203:
				{
					s.setInt("S_10203", extra.getInt("position",1));
					s.save();
					break;
				}
				case 10222: case 10223:
				{
					s.setString("S_"+requestCode, AppUtils.joinIndices(extra.getIntArray("multiselecteditems"),""));
					s.save();
					break;
				}
				case 10245: case 10246:
				{
					s.setString("S_"+requestCode, data.getStringExtra("value"));
					break;
				}
				case 10259: case 10265:
				{
					s.setInt("S_"+requestCode, data.getIntExtra("position",2));
					s.save();
					break;
				}
				case 10260: case 10261:
				{
					s.setString("S_"+requestCode, data.getStringExtra("text"));
					s.save();
					break;
				}
				case 80:
				{
					s.setString("S_10074", extra.getString("path",""));
					s.save();
					// A new root folder clears the stored relative path, which was relative to the
					// old root.
					s.setString("S_10075", "");
					s.save();
					updateItem(0,false);
					break;
				}
				case 81:
				{
					String path=extra.getString("path","");
					String root=s.getString("S_10074","");
					// stored relative to the folder in S_10074
					String relative="";
					// With no root, an empty string is stored. With root "/a", path "/a/b" is
					// stored as "/b", and a path outside the root is stored whole.
					if (root.length()!=0)
						relative = path.length()>0 && path.startsWith(root) ? path.substring(root.length()) : path;
					s.setString("S_10075", relative);
					s.save();
					updateItem(0,false);
					break;
				}
				case 82:
					s.setInt("S_10076", extra.getInt("position",3));
					s.save();
					break;
				case 83:
					s.setInt("S_10019", extra.getInt("position",0));
					s.save();
					break;
				case 84:
					s.setInt("S_10080", extra.getInt("position",0));
					s.save();
					break;
				case 85:
					s.setInt("S_10081", extra.getInt("position",0));
					s.save();
					break;
				case 10087: case 10088: case 10089: case 10090: case 10091: case 10092:
				case 10224: case 10225: case 10226: case 10227: case 10228: case 10229: case 10230: case 10231:
					// stored under the command the dialog was opened for
					s.setInt("S_"+currentCommand, extra.getInt("position",0));
					s.save();
					break;

				default:
					break;
			}
		}
		else
		{
			chooserPending=false;
			// A cancelled result skips the listener reset and the refresh.
			if (pendingCommand>0) finishActivity();
			return;
		}
		SettingsStore.getInstance().setListener(null,false);
		AppContext.instance.refresher.refresh();
		if (pendingCommand>0) finishActivity();
	}
	public String ringtoneCache;
	public String alarmToneCache;
	public String mobileToneCache;
	public String customToneCache;
	public String defaultText;
	public int cachedIndex1=-1;
	public int cachedIndex2=-1;
	
	@Override
	public boolean canHandleIntent(Intent i)
	{
		// An intent without a title opens the screen reader settings list.
		if (!i.hasExtra("title"))
		{
			i.putExtra("strings",new int[]{R.array.settingsscreenreaderstr});
			i.putExtra("title", translate("title_screenreadersettings"));
			
		}
		// The first id in the strings array decides which screen is shown.
		if (i.hasExtra("strings")) switch (i.getIntArrayExtra("strings")[0])
		{
			case R.array.settingsduringcallstr:
				// The during-call screen first runs setup check 9 on API 23 and above if it is not
				// satisfied.
				if (Build.VERSION.SDK_INT>=23 && !SettingsCheckScreen.isSetupOk(9))
					SettingsCheckScreen.startSettingsCheck(getContextHost(), 9);
				break;
		}
		// Set here so settingsHostOrNull can reach this activity.
		instance = this;
		return super.canHandleIntent(i);
	}
	
	public BroadcastReceiver stateReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts are ignored while the screen lacks focus.
			if(!hasFocus()) return;
			// Refreshes only when the item open for the current command reflects the changed
			// radio: Wi-Fi 10039, hotspot 10040, Bluetooth 10042. && binds tighter than ||, so
			// each action is paired with its own command.
			if ((intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) && wifiStateRequest(SettingsActivity.this)==10039) || (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) && bluetoothStateRequest(SettingsActivity.this)==10042) || intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED") && wifiApStateRequest(SettingsActivity.this)==10040)
			{
				updateItem(0, false);
			}
		}
	};

	/**
	 * All three state requests return the current command and differ only in what the caller
	 * compares it against.
	 */
	public static int wifiStateRequest(SettingsActivity activity)
	{
		return activity.currentCommand;
	}

	public static int bluetoothStateRequest(SettingsActivity activity)
	{
		return activity.currentCommand;
	}

	public static int wifiApStateRequest(SettingsActivity activity)
	{
		return activity.currentCommand;
	}

	public static ContentResolver contentResolverOf(SettingsActivity activity)
	{
		return activity.getContentResolverHost();
	}
}
