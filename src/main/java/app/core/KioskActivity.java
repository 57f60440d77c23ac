/*
 * Turns key presses, touch gestures and broadcast "hold" events into a set of action hooks that
 * screens extending this class override. Most hooks here are empty or only speak. The field state
 * is a bit mask: bit 1 is set while volume up is down and bit 2 while volume down is down. Many
 * gestures do something only when state is 2, and those jobs go through runInBackground so they
 * run after the keys are released. Dialogs, lists and text editors are all opened as
 * UIUniversalActivity with extras. The class also handles hidden dial codes and installs a crash
 * handler that appends a report with settings and logcat to a file.
 */
package app.core;

import android.Manifest;
import android.app.ActionBar;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cron.CronManager;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ThemeResources;
import app.core2.ToneSequences;
import app.editor.ChoiceMenu;
import app.editor.EditorActivity;
import app.keymap.KeyMappingsManager;
import app.mappings.MappingsScreen;
import app.settings.SettingsStore;
import app.sms.SmsActivity;
import app.tabs.TabBarController;
import app.tabs.TabBarListener;

import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.MyDeviceAdminReceiver;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

/**
 * Shared state such as settings, speech, tones and the device profile is read from
 * AppContext.instance. Per-screen state lives in the fields below.
 */
public class KioskActivity extends BaseActivity implements TabBarListener, ToneSequences
{
	public final String logTag = getClass().getName();

	/**
	 * Shared by every screen because it is static. Nothing shown here assigns it.
	 */
	public static Typeface typeface;
	
	/**
	 * Static palette read by both dialog builders; dialog types 1, 2 and 4 dereference it, so it
	 * must be set before they run.
	 */
	public static ThemeResources colors;
	
	/**
	 * Permissions that ensurePermissions checks. Null counts as "nothing needed", because
	 * checkPermissions returns true for null.
	 */
	public String[] pendingPermissions = null;
	/**
	 * Bit mask of the hardware keys held: 1 means volume up, 2 means volume down and 3 means both.
	 * Each key's up event clears only its own bit.
	 */
	public int state = 0;
	/**
	 * Counts repeat events of the Enter or centre key during one press, so its up event can tell a
	 * hold (count above 0) from a plain tap (count 0).
	 */
	public int volumeTapCount = 0;
	/**
	 * 0 means not pressed, 1 means pressed, and 2 means held at least S_10085 seconds (default 3).
	 * It is reset to 0 on release, on any generic motion event and on any hold broadcast.
	 */
	public int volumeUpHoldState=0;

	/**
	 * Same three-step life as volumeUpHoldState, but for the volume-down key.
	 */
	public int volumeDownHoldState=0;

	/**
	 * Replaced in canHandleIntent by the translated basic help text; showHelp shows whatever value
	 * it holds.
	 */
	public String helpText="ahoj";

	/**
	 * Four colour strings taken from the starting intent's extras; each defaults to "" when the
	 * extra is absent.
	 */
	public String titleBackground="";
	public String titleForeground="";
	public String bodyBackground="";
	public String bodyForeground="";

	/**
	 * Shading view whose visibility follows AppContext.instance.shadeOpen. While it is null,
	 * toggleShade does nothing.
	 */
	public View overlayView=null;
	public boolean windowVisible=true;
	public boolean spellSayStrings=false;

	/**
	 * Receives raw motion events first and gets a chance to consume hold taps (touch codes 4096
	 * and 32768) before the fallback actions run.
	 */
	public TabBarController gestureHandler=new TabBarController(this);
	public boolean ready=false;
	
	/**
	 * Window flags from the "windowflagstoadd" extra, added to the window in onPauseHost when
	 * non-zero.
	 */
	public int windowFlagsToAdd=0;

	/**
	 * Broadcast action that closes this screen. When it is non-empty, canHandleIntent registers
	 * killReceiver for it.
	 */
	public String killMessage="";
	public BroadcastReceiver killReceiver=null;
	public boolean silentStartup=false;
	/**
	 * Set while a runInBackground job is waiting or running. A second request made in that time is
	 * dropped rather than queued.
	 */
	public AtomicBoolean busy=new AtomicBoolean(false);
	/**
	 * Always 3 in the code shown; passed with volumeGestureMode to AppUtils.adjustVolume.
	 */
	public int gestureMode=3;
	/**
	 * Read from setting S_10201 in onPauseHost, where any value other than 1 or 2 becomes 3. It is
	 * changed by cycleVolumeGestureMode.
	 */
	public int volumeGestureMode=3;
	/**
	 * Becomes true at the first long-press repeat of a mode key or ignored key, so that key's up
	 * event is reported as the end of a long tap.
	 */
	public boolean longPressActive=false;
	/**
	 * Key codes that dispatchKeyEvent sends to handleKeyCode with long-press tracking, instead of
	 * through its switch. canHandleIntent fills it with 111 and 130.
	 */
	public TreeSet<Integer> ignoredKeyCodes=new TreeSet<>();

	/**
	 * Registered in onPauseHost for two custom actions. A hold event is acted on only while this
	 * screen has focus; the home-screen action closes the screen whether it is focused or not.
	 */
	public BroadcastReceiver holdReceiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c,Intent intent)
		{
			if("sk.rentario.corvus.holdevent".equals(intent.getAction())&&hasFocus())
			{
				handleHoldEvent(intent);
			}
			else if("sk.rentario.corvus.action_homescreen".equals(intent.getAction()))
			{
				finishFromHome();
			}
		}
	};

	private void showHelp()
	{
		showNoticeCode(4,translate("title_activity_help"),helpText,0);
	}

	/**
	 * Static so it can run without a screen. With a null context it uses the application context
	 * and adds FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-activity context
	 * needs. It returns at once if both contexts are null.
	 */
	static public void showInfoDialog(int dialogType,String title,String message,Context context)
	{
		if(context==null&&AppContext.instance.context==null) return;
		
		String prefix="";
		String icolor="";
		String ibgcolor="";

		// The low three bits choose the style: 1 error, 2 warning, 4 info. Other values, such as 3
		// or 0, get no title prefix and empty colours. Bit 8 adds HTML, so type 12 is an info
		// dialog rendered as HTML.
		switch(dialogType&7)
		{
			case 1:
				prefix=(context==null?AppContext.instance.context:context).getString(R.string.title_error)+" ";
				icolor=colors.dangerText;
				ibgcolor=colors.dangerBackground;
				break;
			case 2:
				prefix=(context==null?AppContext.instance.context:context).getString(R.string.title_warning)+" ";
				icolor=colors.warningTextColor;
				ibgcolor=colors.alertBackground;
				break;
			case 4:
				prefix=(context==null?AppContext.instance.context:context).getString(R.string.title_info)+" ";
				icolor=colors.infoText;
				ibgcolor=colors.infoBackground;
				break;
		}
		
		title=prefix+title;
		Intent intent=new Intent(context==null?AppContext.instance.context:context,UIUniversalActivity.class);
		intent.putExtra("title",title);
		intent.putExtra("text",message);
		intent.putExtra("position",0);
		intent.putExtra("titlebackground",ibgcolor);
		intent.putExtra("titleforeground",icolor);
		// The dialog closes itself when the shared kill_dlg broadcast is sent.
		intent.putExtra("kill_msg","sk.rentario.corvus.kill_dlg");
		
		if((dialogType&8)==8) intent.putExtra("html",true);
						
		intent.putExtra("canbecancelled",true);
		if(context==null)intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("uiclassname",ChoiceMenu.class.getCanonicalName());

		if(context!=null)context.startActivity(intent);
		else AppContext.instance.context.startActivity(intent);
		
	}
	
	private void toggleShadeDefault()
	{
		toggleShade(true);
	}

	private void openAboutScreen()
	{
		Intent intent=new Intent(activity,UIUniversalActivity.class);
		intent.putExtra("uiclassname",StatusScreen.class.getCanonicalName());
		activity.startActivity(intent);
	}

	/**
	 *  Waits up to two seconds for the volume keys to be released, then runs the job on the UI thread.
	 */
	private void waitAndRun(Runnable runnable)
	{
		int i;
		// Polls state every 100 ms, 20 times, until every volume key is released. Example: if the
		// keys come up after 450 ms, the loop breaks with i still positive and the job runs.
		for(i=20;i>0;i--)
		{
			try
			{
				Thread.sleep(100);
			}
			catch(Exception e)
			{
			}
			if(state==0) break;
		}
		// i reaches 0 only when the keys were still held after the last poll; in that case the job
		// is dropped. busy is cleared either way, so the next request is accepted.
		if(i>0) runOnUiThread(runnable);
		busy.set(false);
	}
	
	/**
	 *  Returns the menu items for the given menu code
	 */
	static public String[] getMenuItems(int code)
	{
		// Each replaceFirst swaps everything up to and including the first backtick for a numeric
		// code and a backtick. Example: "x`New note" becomes "241`New note". A string without a
		// backtick is left unchanged. Codes without a case return null.
		switch(code)
		{
			default: return null;

			case 219:
				return new String[]{
						AppContext.instance.context.getString(R.string.item_notesContextMenu_newNote).replaceFirst("^[^`]*`","241`"),
				};

			case 109:
				return new String[]{
						AppContext.instance.context.getString(R.string.item_contactContextMenu_new).replaceFirst("^[^`]*`","104`"),
						AppContext.instance.context.getString(R.string.item_contactContextMenu_find).replaceFirst("^[^`]*`","240`"),
				};

			case 112:
				return AppContext.instance.context.getResources().getStringArray(R.array.timecalendarstr);

			case 156:
				return new String[]{
						AppContext.instance.context.getString(R.string.item_musicPlayer_resumePlayback).replaceFirst("^[^`]*`","239`"),
				};

			case 181:
				return new String[]{
						AppContext.instance.context.getString(R.string.item_booksDownloaderLibrariesList_findInAllLibraries),
				};

			case 159:
				// This entry has no prefix to replace, so the code and backtick are put in front
				// of the string instead.
				return new String[]{
						"242`"+AppContext.instance.context.getString(R.string.msg_startrecording),
				};
		}
	}
	
	static public boolean checkPermissions(String[] permissions)
	{
		// Before Android M there are no runtime permissions, so a null list or an old platform
		// counts as granted. If no application context is available, the result is false.
		if(permissions==null||android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M) return true;
		
		if(AppContext.instance.context==null) return false;

		boolean ok=true;
		
		// Checks every entry, with no early exit, so each denied ordinary permission gets its own
		// log line. Null entries are skipped, and any single failure makes the result false.
		for(int i=0;i<permissions.length;i++)
		{
			if(permissions[i]==null) continue;
			
			// Two entries are not runtime permissions. The notification-policy settings action is
			// checked as policy access, and WRITE_SETTINGS as the system-settings write grant.
			if(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS.equals(permissions[i]))
			{
				NotificationManager mNotificationManager=(NotificationManager)AppContext.instance.context.getSystemService(Context.NOTIFICATION_SERVICE);
				if(mNotificationManager.isNotificationPolicyAccessGranted()) continue;
			}
			else if(Manifest.permission.WRITE_SETTINGS.equals(permissions[i]))
			{
				if(android.provider.Settings.System.canWrite(AppContext.instance.context)) continue;
			}
			else
			{
				// BLUETOOTH_CONNECT exists only from API 31, so on older platforms it is treated
				// as granted.
				if(Manifest.permission.BLUETOOTH_CONNECT.equals(permissions[i])&&Build.VERSION.SDK_INT<31) continue;
				if(AppContext.instance.context.checkSelfPermission(permissions[i])==PackageManager.PERMISSION_GRANTED) continue;

				AppUtils.logDebug("nemamepravo",permissions[i]);
			}

			ok=false;
		}
		
		return ok;
	}

	private void showHomeMenu()
	{
		MainMenuActivity.startMenuCommand(activity,271,null,null,null);
	}

	public void showNotice(int type,String title,String text)
	{
		showNoticeCode(type,title,text,-1);
	}

	public void showNoticeCode(int type,String title,String text,int id)
	{
		showDialog(type,title,text,id,null,-1,null,true);
	}

	public void toggleBetaMode()
	{
		// Writes 1799 to S_10038 when the setting is 0, and 0 otherwise. The notice then reports
		// the new state.
		int newValue=AppContext.instance.settings.getInt("S_10038",0)==0?1799:0;
		SettingsStore store=AppContext.instance.settings;
		store.beginEdit();

		store.setInt("S_10038",newValue);
		store.commit();
		
		showNoticeCode(4,"",translate(newValue==0?"msg_betasoff":"msg_betason"),-1);		
	}

	/**
	 * With considerGesture true and setting S_10202 off, it only announces that the shading
	 * gesture is off. If settings are null, that check is skipped and the shade flips anyway.
	 */
	public void toggleShade(boolean considerGesture)
	{
		if(overlayView==null) return;
		
		if(considerGesture)
		{
			if(AppContext.instance.settings!=null&&!AppContext.instance.settings.getBoolean("S_10202",false))
			{
				showNotice(4,"",translate("msg_shadinggestureoff"));
				return;
			}
		}
		
		// shadeOpen lives in the shared context, so every screen sees the new value. onPauseHost
		// uses it to set each overlay's visibility again.
		AppContext.instance.shadeOpen=!AppContext.instance.shadeOpen;
		
		if(AppContext.instance.shadeOpen) AppContext.instance.speech.speak(translate("msg_shadeon"));
		else AppContext.instance.speech.speak(translate("msg_shadeoff"));
		
		overlayView.setVisibility(AppContext.instance.shadeOpen?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * Appends to the crash log file in the data directory rather than overwriting it. If the file
	 * cannot be opened or the package info cannot be read, the method throws before writing
	 * anything.
	 */
	public void writeCrashLog(long id,Throwable throwable) throws PackageManager.NameNotFoundException, FileNotFoundException
	{
		PrintWriter w=new PrintWriter(new FileOutputStream(new File(AppContext.instance.dataDir,"corvus.crashlog"),true));
		
		// The header records hour:minute day.month.year, all formatted from the same Calendar
		// argument by index.
		w.println(String.format("===crash:%1$tH:%1$tM %1$td.%1$tm.%1$tY",Calendar.getInstance()));
		w.println("id:"+id);
		w.println("version:"+AppContext.instance.context.getPackageManager().getPackageInfo(AppContext.instance.context.getPackageName(),0).versionName);
		
		if(throwable!=null)
		{
			throwable.printStackTrace(w);
		}
		
		// Every section marker repeats the id, so one report can be found among earlier reports
		// appended to the same file.
		w.println("---configuration, id:"+id);
		w.println(dumpConfiguration());
		w.println("---logcat, id:"+id);
		w.println(dumpLogcat());
		w.println("end of report, id:"+id);
		
		w.close();
	}
	
	@Override
	public void onCreateHost()
	{
		// When S_10063 is on, the screen closes as soon as it is created. The same setting lets
		// the Menu key trigger onSpecialPress.
		if(AppContext.instance.settings!=null&&AppContext.instance.settings.getBoolean("S_10063",false)) finishActivity();
	}
	
	/**
	 * Returns true when no code is stored. An empty input opens a code editor with request id and
	 * returns false; the caller must check again once the result comes back. Any other input must
	 * equal the stored string exactly.
	 */
	public boolean checkSecurityCode(String code,int id)
	{
		if(activity==null) return false;

		String hash=AppContext.instance.settings.getString("security_code","");
		
		if(hash.length()==0) return true;
		
		if(code.equals(""))
		{
			Intent intent=new Intent(activity,UIUniversalActivity.class);

			intent.putExtra("title",translate("title_securitycode"));
			intent.putExtra("text","");
			intent.putExtra("kbdindex",1);
			intent.putExtra("min_length",1);
			intent.putExtra("uiclassname",EditorActivity.class.getCanonicalName());
			activity.startActivityForResult(intent,id);
			
			return false;
		}		
		
		return hash.equals(code);
	}

	/**
	 * Reads the launch extras into the fields and registers the kill receiver. Only while at most
	 * one screen is active does it also install a process-wide crash handler.
	 */
	@Override
	public boolean canHandleIntent(Intent intent)
	{
		// 111 and 130 are the Escape and media-record key codes that handleKeyCode acts on.
		ignoredKeyCodes.add(111);
		ignoredKeyCodes.add(130);

		if(activity!=null) AppUtils.init(activity.getApplicationContext(),false);

		// The device profile is switched on when license validation fails, and off when it
		// succeeds.
		AppContext.instance.deviceProfile.setActive(!AppContext.instance.license.validateLicense());
		
		Bundle extras=intent.getExtras();
		
		if(extras!=null)
		{
			killMessage=extras.getString("kill_msg","");
			silentStartup=extras.getBoolean("silentstartup",false);
			windowFlagsToAdd=extras.getInt("windowflagstoadd",0);

			titleBackground=extras.getString("titlebackground","");
			titleForeground=extras.getString("titleforeground","");
			bodyBackground=extras.getString("bodybackground","");
			bodyForeground=extras.getString("bodyforeground","");

			windowVisible=extras.getBoolean("setvisible",true);
			spellSayStrings=extras.getBoolean("spellsaystrings",false);
		}	

		if(activity!=null) activity.setVisible(windowVisible);
		
		helpText=translate("msg_help_basicactivity");

		// The receiver object is created once and reused if this method runs again for a new
		// intent. An empty kill message drops the receiver.
		if(!killMessage.equals(""))
		{
			if(killReceiver==null) killReceiver=new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context c,Intent i)
				{
					finishActivity();
				}
			};
			IntentFilter filterKill=new IntentFilter();
			filterKill.addAction(killMessage);
			registerAppReceiver(killReceiver,filterKill);
		}
		else
		{
			killReceiver=null;
		}
		
		// Later screens skip this step, so the crash handler is installed by a screen that starts
		// while at most one is active.
		if(AppContext.instance.activeCount>1) return true;
	
		// The previous handler is captured so the crash still reaches it after the report is
		// written. Without one, the process exits with status 2.
		final Thread.UncaughtExceptionHandler previousHandler=Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t,Throwable e)
			{
				try
				{
					if(AppContext.instance.tones!=null) AppContext.instance.tones.playDefault(9,true);
					
					// Random report id from 0 to 10000, shown in every section marker of the log.
					long id=Math.round(Math.random()*10000.0);

					writeCrashLog(id,e);
				}
				catch(Exception ex)
				{
				}
				
				if(previousHandler!=null) previousHandler.uncaughtException(t,e);
				else System.exit(2);
			}
		});

		return true;
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver,IntentFilter filter)
	{
		// From API 33 a receiver for non-system broadcasts must declare its export state. These
		// receivers are registered as not exported.
		if(Build.VERSION.SDK_INT>=33) getContextHost().registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
		else getContextHost().registerReceiver(receiver,filter);
	}

	public void runInBackground(final Runnable job)
	{
		// compareAndSet admits one job at a time; while busy is set, later calls return without
		// running. The job runs only after the volume keys are released (see waitAndRun).
		if(!busy.compareAndSet(false,true)) return;
		
		Thread thread=new Thread(()->waitAndRun(job));
		thread.start();
	}

	@Override
	public boolean onFirstButton()
	{
		AppContext.instance.speech.speak("context");
		return true;
	}

	@Override
	public void onResumeHost()
	{
		// Tears down what onPauseHost registered. The shared infrastructure receiver is removed
		// only once the active screen count reaches 0.
		AppUtils.release();
		
		getContextHost().unregisterReceiver(holdReceiver);
		if(AppContext.instance.activeCount>0) return;
		
		if(AppContext.instance.infraReceiver!=null&&activity!=null)
		{
			try
			{
				// Unregistering a receiver that is not registered throws; the exception is ignored
				// and the shared field is cleared anyway.
				activity.unregisterReceiver(AppContext.instance.infraReceiver);
			}
			catch(Exception e)
			{
			}
		}

		AppContext.instance.infraReceiver=null;
	}

	public boolean enterLockTask()
	{
		// Lock task can start only when the app is the device owner and its own package is allowed
		// to lock. Otherwise it shows a notice and returns false.
		DevicePolicyManager myDevicePolicyManager=(DevicePolicyManager)getSystemService2(Context.DEVICE_POLICY_SERVICE);
		ComponentName mDPM=new ComponentName(activity,MyDeviceAdminReceiver.class);

		if(myDevicePolicyManager.isDeviceOwnerApp(activity.getPackageName()))
		{
			// S_10037 holds a comma-separated package list, and the app's own package is always
			// added to it. Example: "a.b" gives ["a.b", own package], and an empty setting gives
			// just [own package].
			String packages=AppContext.instance.settings.getString("S_10037",""); //whitelist packages

			if(packages==null) packages="";

			final String comma=packages.length()>0?",":"";

			packages+=comma+activity.getPackageName();

			myDevicePolicyManager.setLockTaskPackages(mDPM,packages.split(","));

			if(myDevicePolicyManager.isLockTaskPermitted(activity.getPackageName()))
			{
				activity.startLockTask();
				return true;
			}
			else
			{
				showNotice(4,"","not possible");
			}
		}
		else
		{
			showNotice(4,"","not possible");
		}

		return false;
	}
	
	public void runLockAction()
	{
		// Acts only while volume down alone is held.
		if(state!=2) return;
		
		runInBackground(()->showHomeMenu());
	}

	public void onKeyActionN1() {}
	
	@Override
	public void onPauseHost()
	{
		// Registered each time the screen comes up; onResumeHost unregisters it when it goes.
		{
			// Registered every time this hook runs, and paired with the unregister call in
			// onResumeHost.
			IntentFilter filter=new IntentFilter("sk.rentario.corvus.action_homescreen");
			filter.addAction("sk.rentario.corvus.holdevent");
			registerAppReceiver(holdReceiver,filter);
		}

		// The shared infraReceiver comes up with the screen; onResumeHost drops it when the screen goes.
		if(AppContext.instance.infraReceiver==null&&activity!=null)
		{
			IntentFilter filter=new IntentFilter(Intent.ACTION_SCREEN_ON);
			for(String action:new String[]{Intent.ACTION_SCREEN_OFF,Intent.ACTION_TIME_TICK,Intent.ACTION_TIME_CHANGED,android.net.ConnectivityManager.CONNECTIVITY_ACTION,android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED,"com.example.corvus.smserror","com.example.corvus.licerror","com.example.corvus.licok","com.example.corvus.showmessage"}) filter.addAction(action);
			AppContext.instance.infraReceiver=new InfrastructureReceiver();
			registerAppReceiver(AppContext.instance.infraReceiver,filter);
		}

		if(activity!=null)
		{
			// Hides the status and navigation bars in sticky immersive mode. The bars slide back
			// briefly on a swipe and then hide again.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			if(windowFlagsToAdd!=0) activity.getWindow().addFlags(windowFlagsToAdd);

			ActionBar actionBar=activity.getActionBar();
			if(actionBar!=null) actionBar.hide();
		}

		// The overlay stays visible while the shade is open or while the device profile has active
		// touch mappings.
		if(overlayView!=null) overlayView.setVisibility((AppContext.instance.shadeOpen||AppContext.instance.deviceProfile.hasActiveMappings())?View.VISIBLE:View.INVISIBLE);

		// Any stored mode other than 1 or 2 (for example 0 or 7) becomes 3.
		volumeGestureMode=AppContext.instance.settings.getInt("S_10201",0);

		if(volumeGestureMode!=1&&volumeGestureMode!=2) volumeGestureMode=3;
	}

	public void onKeyActionO1() {}

	public void onKeyActionP1() {}

	@Override
	public boolean onSecondButton()
	{
		AppContext.instance.speech.speak("button1");
		return true;
	}
	
	public void onKeyActionQ1() {}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if(activity==null) return;
		
		// The setting read here is not used.
		if(!hasFocus) AppContext.instance.settings.getBoolean("S_10032",true);

		// Immersive flags can be lost when another window takes focus, so they are applied again
		// on every focus change.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		ActionBar actionBar=activity.getActionBar();
		if(actionBar!=null) actionBar.hide();
	}
	
	public void onKeyActionR1() {}

	@Override
	public boolean onFourthButton()
	{
		AppContext.instance.speech.speak("button3");
		return true;
	}

	public void onKeyActionS1() {}

	public void finishFromHome()
	{
		finishActivity();
	}

	@Override
	public boolean onThirdButton()
	{
		AppContext.instance.speech.speak("button2");
		return true;
	}
	
	public void onKeyActionU1() {}

	/**
	 * Reached when the Enter or centre key is released without any repeats, or through touch code
	 * 32768. It acts only while volume down alone is held.
	 */
	public void onVolumeLongPress()
	{
		if(state!=2) return;
		onConfirm(true);
	}
	
	/**
	 * While volume down alone is held, it shows help after the keys come up. With no keys held, or
	 * both held, it calls onKeyActionS1. With only volume up held, it does nothing.
	 */
	public void onSpecialPress()
	{
		if(state==2)
		{
			runInBackground(()->showHelp());
		}
		else if(state!=1)
		{
			onKeyActionS1();
		}
	}
	
	/**
	 * Steps the volume down by 1 in the current gesture modes, only while volume down alone is
	 * held.
	 */
	public void onVolumeUpPress()
	{
		if(state==2) AppUtils.adjustVolume(volumeGestureMode,gestureMode,-1);
	}

	/**
	 * Needs the accessibility service to be running, and any exception from the global action is
	 * ignored.
	 */
	public void onVolumeDownPress()
	{
		if(state==2)
		{
			if(MyAccessibilityService.getServiceInstance()!=null)
			{
				runInBackground(()->
				{
					try
					{
						MyAccessibilityService.getServiceInstance().performGlobalAction(5);
					}catch(Exception e){}
				});
				
			}
		}
	}
	
	public void onMenuKeyPress() {}

	@Override
	public boolean onFifthButton()
	{
		AppContext.instance.speech.speak("button4");
		return true;
	}

	public void onKeyActionA2() {}

	public void onKeyActionB2() {}
        
	/**
	 * With volume down alone held, it toggles the shade, which is checked against S_10202. With no
	 * key held, it closes the screen.
	 */
	public void onSwipeLeft()
	{
		if(state==2) runInBackground(()->toggleShadeDefault());
		else if(state==0) finishActivity();
	}

	/**
	 * A null current value sends no initial text. The number is sent as a string with input type 2
	 * and request code id.
	 */
	public void showNumberInput(String title,Integer current,int kbdIndex,int id)
	{		
		startInputActivity(title,current==null?null:current+"",beepPattern,1,-1,2,kbdIndex,id);
	}

	public void onSwipeLeftCtrl() {}

	/**
	 * Remaps the key first. Mode keys and ignored keys get their own down, repeat and up handling;
	 * the rest map to action hooks through the switch. It returns false only for keys that the
	 * switch does not list.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{	
		// A pending launch, when set, takes every key event. If it throws, the event is handled
		// here instead.
		if(pendingLaunch!=null)
		{
			try
			{
				return pendingLaunch.dispatchKeyEvent(event);
			}
			catch(Exception e)
			{
			}
		}

		silentStartup=false;
		
		int action=event.getAction();
		int keyCode=event.getKeyCode();
		int keyCodeRemapped=mapKeyCode(keyCode);

		// A remapped key is rebuilt as a new event with every field copied except the key code, so
		// later checks see the mapped code.
		if(keyCodeRemapped!=keyCode)
		{
			event=new KeyEvent(event.getDownTime(),event.getEventTime(),event.getAction(),keyCodeRemapped,event.getRepeatCount(),event.getMetaState(),event.getDeviceId(),event.getScanCode(),event.getFlags(),event.getSource());
		}

		keyCode=keyCodeRemapped;
		
		boolean keyHandled=AppContext.instance.deviceProfile.isModeKey(keyCode);

		// Example: with scan speed 3, the down repeats 3, 6 and 9 each call the long handler with
		// repetitive set to true. Only the first of those plays the tone. The later up then
		// reports longTap true and repetitive false.
		if(keyHandled||ignoredKeyCodes.contains(keyCode))
		{
			if(action==KeyEvent.ACTION_UP)
			{
				if(!longPressActive)
				{
					if(keyHandled)
					{
						AppContext.instance.deviceProfile.handleModeKey(keyCode,false,false);
					}
					else
					{
						handleKeyCode(keyCode,false,false);
					}
				}
				else
				{
					longPressActive=false;
					
					if(keyHandled)
					{
						AppContext.instance.deviceProfile.handleModeKey(keyCode,true,false);
					}
					else
					{
						handleKeyCode(keyCode,true,false);
					}
				}
			}
			else if(action==KeyEvent.ACTION_DOWN&&event.getRepeatCount()>0&&event.getRepeatCount()%AppContext.instance.deviceProfile.getScanSpeed()==0)
			{
				if(!longPressActive) AppContext.instance.tones.playDefault(13,true);
				
				longPressActive=true;

				if(keyHandled)
				{
					AppContext.instance.deviceProfile.handleModeKey(keyCode,true,true);
				}
				else
				{
					handleKeyCode(keyCode,true,true);
				}
			}
			
			return true;
		}
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_SOFT_LEFT:
				if(action==KeyEvent.ACTION_DOWN)
				{
					onSpecialPress();
				}
				break;		
		
			case KeyEvent.KEYCODE_VOLUME_UP:
				if(action==KeyEvent.ACTION_DOWN)
				{
					if(event.getRepeatCount()==0)
					{
						// The tone plays only when this press sets the bit. Reaching the hold time
						// (S_10085 seconds, default 3) then moves the state from 1 to 2 and
						// signals the start of the hold.
						if((state&1)==0) handlePowerHold(false);
						
						state|=1;
						volumeUpHoldState=1;
					}
					else
					{
						if(volumeUpHoldState>0&&volumeUpHoldState==1&&(event.getEventTime()-event.getDownTime())>=AppContext.instance.settings.getInt("S_10085",3)*1000)
						{
							volumeUpHoldState=2;
							handlePowerHold(true);
						}
					}
				}
				else if(action==KeyEvent.ACTION_UP)
				{
					// Clears only the volume-up bit, so a volume-down key still held stays
					// recorded.
					state&=2;
					
					// A cancelled up, such as one cut off by the system, skips the release hook.
					// The hold state is still reset.
					if(volumeUpHoldState>=1&&!event.isCanceled()) onPowerHoldEnd(volumeUpHoldState>1);
					onKeyActionJ2();
					
					volumeUpHoldState=0;
				}
				break;

			case KeyEvent.KEYCODE_MENU:

				// The Menu key does anything only when setting S_10063 is on.
				if(AppContext.instance.settings!=null&&AppContext.instance.settings.getBoolean("S_10063",false)&&action==KeyEvent.ACTION_DOWN)
				{					
					onSpecialPress();
				}
				break;
			
			case KeyEvent.KEYCODE_BUTTON_MODE:
				if(action==KeyEvent.ACTION_DOWN)
				{
					onMenuKeyPress();
				}
				break;

			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				if(action==KeyEvent.ACTION_DOWN)
				{
					// The first repeat brings the count to 1 and calls onSpecialPress once; later
					// repeats only increase the count. On release, a count above 0 is cleared, and
					// a count of 0 (a plain tap) calls onVolumeLongPress.
					if(event.getRepeatCount()>0) volumeTapCount++;

					if(volumeTapCount==1) onSpecialPress();
				}
				else if(action==KeyEvent.ACTION_UP)
				{
					if(volumeTapCount>0) volumeTapCount=0;
					else onVolumeLongPress();
				}

				break;
			}
			
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if(action==KeyEvent.ACTION_DOWN)
				{
					if(event.getRepeatCount()==0)
					{
						// Mirrors the volume-up branch for bit 2: a tone on the first down, and a
						// hold signal after S_10085 seconds.
						if((state&2)==0) handleVolumeUpHold(false);
						
						state|=2;
						volumeDownHoldState=1;
					}
					else
					{
						if(volumeDownHoldState>0&&volumeDownHoldState==1&&(event.getEventTime()-event.getDownTime())>=AppContext.instance.settings.getInt("S_10085",3)*1000)
						{
							volumeDownHoldState=2;
							handleVolumeUpHold(true);
						}
					}		
				}
				else if(action==KeyEvent.ACTION_UP)
				{		
					// Clears only the volume-down bit. The release hook below stops speech or
					// cycles the mode on a short press, and opens the main screen after a long
					// one.
					state&=1;
					
					if(volumeDownHoldState>=1&&!event.isCanceled()) handleVolumeDownHold(volumeDownHoldState>1);
					
					onKeyActionM2();
					
					volumeDownHoldState=0;
				}
				break;

			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MOVE_END:
				if(action==KeyEvent.ACTION_DOWN) onVolumeDownPress();
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if(action==KeyEvent.ACTION_DOWN)
				{
					if(event.isCtrlPressed()) onSwipeLeftCtrl();
					else onSwipeLeft();
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(action==KeyEvent.ACTION_DOWN)
				{
					if(event.isCtrlPressed()) onSwipeRightCtrl();
					else onSwipeRight();
				}
				break;

			case KeyEvent.KEYCODE_DEL:
				if(action==KeyEvent.ACTION_DOWN) onKeyActionU1();
				break;
			
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MOVE_HOME:
				if(action==KeyEvent.ACTION_DOWN) onSwipeUpAction();
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				if(action==KeyEvent.ACTION_DOWN) onVolumeUpShort();
				break;
				
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(action==KeyEvent.ACTION_DOWN) onVolumeUpPress();
				break;

			// These key codes are consumed with no action, so the system does not handle them.
			case KeyEvent.KEYCODE_CALL:
			case 173:
				break;

			default: return false;
		}

		// Pressing keys while both volume keys are held releases the special lock and announces
		// that the screen is active.
		if(AppContext.instance.specialLock&&state==3)
		{
			if(AppContext.instance.speech!=null) AppContext.instance.speech.speak(translate("msg_screen_active"));
			AppContext.instance.specialLock=false;
		}

		return true;
	}

	public void showTextInput(String title,String oldValue,int id,int cmd)
	{
		// Plain text entry: input type 1, the current value as initial text, id as min_length and
		// cmd as the request code.
		startInputActivity(title,oldValue,null,1,-1,1,id,cmd);
	}

	public boolean handleKeyCode(int keyCode,boolean longTap,boolean repetitive)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_MEDIA_RECORD:
				// A long tap's first event queues a silence; repeat events do nothing. A short tap
				// presses the second button on a MenuScreen and otherwise opens the main screen.
				if(longTap)
				{
					if(!repetitive) AppContext.instance.tones.queueSilence(1000.0,100);
				}
				else
				{
					if(this instanceof MenuScreen) onSecondButton();
					else MenuScreen.openMainScreen(0);
				}
				break;

			case KeyEvent.KEYCODE_ESCAPE:
				if(longTap)
				{
					// A long Escape opens the main screen once, ignoring repeats; a short one acts
					// like a left swipe.
					if(!repetitive)
					{
						Intent intent=new Intent(activity,MainScreenActivity.class);
						
						activity.startActivity(intent);
					}
				}
				else
				{
					onSwipeLeft();
				}
				break;

			default:
				return false;
		}
		
		return true;
	}

	/**
	 * Extras are added only when their argument is set: a negative position or filter and null
	 * arrays or text are left out. The result is delivered to cmd.
	 */
	public void startInputActivity(String title,String text,int [] allowedKeyboards,int inputmode,int position,int filter,int id,int cmd)
	{
		if(title==null) title="";

		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

		if(allowedKeyboards!=null) intent.putExtra("allowedkeyboards",allowedKeyboards);
		if(position>=0)intent.putExtra("position",position);
		if(filter>=0)intent.putExtra("inputtype",filter);

		intent.putExtra("kbdindex",inputmode);
		intent.putExtra("min_length",id);
		if(text!=null) intent.putExtra("text",text);
		intent.putExtra("title",title);
		intent.putExtra("uiclassname",EditorActivity.class.getCanonicalName());

		startActivityForResultHost(intent,cmd);
	}

	public void onSwipeRight()
	{
		// Opens menu command 203 in the background, only while volume down alone is held.
		if(state==2) runInBackground(()->MainMenuActivity.startMenuCommand(AppContext.instance.context,203,null,null,null));
	}

	/**
	 * Same type-bit scheme as showInfoDialog, but titles come from translate. The caller's
	 * position is sent as "saycountwhenlonger", while the list position is always 0. An id greater
	 * than -1 asks for a result.
	 */
	public void startDialogActivity(int type,String title,String message,int position,int id,String extraTitle,int extraTitleId,int[] disabledExtra,boolean cancelable)
	{
		if(activity==null) return;

		String prefix="";
		String icolor="";
		String ibgcolor="";

		switch(type&7)
		{
			case 1:
				prefix=translate("title_error")+" ";
				icolor=colors.dangerText;
				ibgcolor=colors.dangerBackground;
				break;
			case 2:
				prefix=translate("title_warning")+" ";
				icolor=colors.warningTextColor;
				ibgcolor=colors.alertBackground;
				break;
			case 4:
				prefix=translate("title_info")+" ";
				icolor=colors.infoText;
				ibgcolor=colors.infoBackground;
				break;
		}

		title=prefix+title;

		Intent intent=new Intent(activity,UIUniversalActivity.class);

		intent.putExtra("title",title);
		intent.putExtra("text",message);
		intent.putExtra("position",0);
		intent.putExtra("titlebackground",ibgcolor);
		intent.putExtra("titleforeground",icolor);
		intent.putExtra("kill_msg","sk.rentario.corvus.kill_dlg");
		
		if((type&8)==8) intent.putExtra("html",true);
		
		if(extraTitle!=null) intent.putExtra("extratitle",extraTitle);
		if(extraTitleId!=-1) intent.putExtra("extramenu",extraTitleId);
		if(disabledExtra!=null) intent.putExtra("extradisabled",disabledExtra);
		
		intent.putExtra("canbecancelled",cancelable);
		
		intent.putExtra("saycountwhenlonger",position);
		intent.putExtra("uiclassname",ChoiceMenu.class.getCanonicalName());
		
		if(id>-1)  activity.startActivityForResult(intent,id);
		else activity.startActivity(intent);
	}

	public void onSwipeRightCtrl() {}
	
	/**
	 * Uses 500 for the saycountwhenlonger extra.
	 */
	public void showDialog(int type,String title,String message,int id,String extraTitle,int extraTitleId,int[] disabledExtra,boolean cancelable)
	{
		startDialogActivity(type,title,message,500,id,extraTitle,extraTitleId,disabledExtra,cancelable);
	}
	
	/**
	 * Called from the volume-up key handler. false means the first press (tone 6); true means the
	 * hold time was reached (tone 13 plus a 100 ms vibration).
	 */
	public void handlePowerHold(boolean start)
	{
		if(!start)
		{
			AppContext.instance.tones.playDefault(6,true);
		}
		else
		{
			AppContext.instance.tones.playDefault(13,true);
			AppContext.instance.vibrator.vibrate(100);
		}
	}
		
	public void showArrayPicker(String title,String values[],int positions[],int index)
	{
		startArrayActivity(title,values,positions,index,false);
	}

	public void onPowerHoldEnd(boolean longPress) {}
	
	/**
	 * index is used as the request code. positions, when given, preselects items in a multi-select
	 * list, and canBeEmpty allows confirming with nothing selected.
	 */
	public void startArrayActivity(String title,String values[],int positions[],int index,boolean canBeEmpty)
	{
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

		intent.putExtra("title",title);
		intent.putExtra("stringarray",values);
		if(positions!=null) intent.putExtra("multiselecteditems",positions);
		
		intent.putExtra("allowempty",canBeEmpty);
		intent.putExtra("uiclassname",ListScreen.class.getCanonicalName());
		
		startActivityForResultHost(intent,index);
	}

	public void onKeyActionJ2() {}

	public void showIntList(String title,int id,int code)
	{
		startIntList(title,id,new int[0],0,code);
	}

	/**
	 * Called from the volume-down key handler with the same meaning as handlePowerHold, but with
	 * tone 7 on the first press.
	 */
	public void handleVolumeUpHold(boolean start)
	{
		if(!start)
		{
			AppContext.instance.tones.playDefault(7,true);
		}
		else
		{
			AppContext.instance.tones.playDefault(13,true);
			AppContext.instance.vibrator.vibrate(100);
		}
	}	
	
	public void showIntListPositioned(String title,int id,int position,int code)
	{
		startIntList(title,id,new int[0],position,code);
	}

	public void handleVolumeDownHold(boolean start)
	{
		if(!start)
		{
			// A short release first interrupts speech. Only when nothing is being spoken does it
			// cycle the volume gesture mode.
			if(AppContext.instance.speech!=null&&AppContext.instance.speech.isSpeaking()) AppContext.instance.speech.stopSpeaking();
			else volumeGestureMode=cycleVolumeGestureMode(volumeGestureMode);
		}
		else if(start)
		{	
			Intent intent=new Intent(getContextHost(),MainScreenActivity.class);
			
			if(activity!=null)
			{
				// Without an activity, for example when hosted as a view, it launches through the
				// application context.
				startActivityHost(intent);
			}
			else
			{
				AppContext.instance.context.startActivity(intent);
			}
		}
	}

	/**
	 * Cycling happens only from Android O with S_10128 on and S_10201 set to 3. Otherwise the
	 * result is always 3. Order: 1 goes to 2 (music), 2 to 3 (both) and 3 to 1 (speech). Any other
	 * input is returned unchanged and nothing is spoken.
	 */
	static public int cycleVolumeGestureMode(int gestureMode)
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&AppContext.instance.settings!=null&&AppContext.instance.settings.getBoolean("S_10128",false)&&AppContext.instance.settings.getInt("S_10201",0)==3)
		{
			String m=null;
			
			switch(gestureMode)
			{
				case 1:
					gestureMode=2;
					m=AppUtils.getLocalizedString("option_volumeGesturesMode_music");
					break;

				case 2:
					gestureMode=3;
					m=AppUtils.getLocalizedString("option_volumeGesturesMode_both");
					break;

				case 3:
					gestureMode=1;
					m=AppUtils.getLocalizedString("option_volumeGesturesMode_speech");
					break;	
			}

			// The spoken text is the second backtick-separated field of the localized option
			// string.
			if(m!=null) AppContext.instance.speech.speak(m.split("`")[1]);
			
			return gestureMode;
		}
		
		return 3;
	}

	@Override
	public boolean onIconButton()
	{
		return true;
	}
	
	/**
	 * Shows a list built from the string array with resource id id, starting at index, and returns
	 * the choice under request code code.
	 */
	public void startIntList(String title,int id,int[] disabledItems,int index,int code)
	{
		Intent i=new Intent(getContextHost(),UIUniversalActivity.class);

		i.putExtra("title",title);
		i.putExtra("strings",new int[]{id});
		i.putExtra("position",index);
		i.putExtra("disableditems",disabledItems);
		
		i.putExtra("uiclassname",ListScreen.class.getCanonicalName());

		startActivityForResultHost(i,code);
	}

	public void onKeyActionM2() {}

	public void showStringArray(String title,String values[],int positions)
	{
		startStringArrayActivity(title,values,new int[0],0,positions);
	}

	public void onLongPressAction()
	{
		if(state!=2) return;
		
		onKeyActionW2();
	}		
	
	public String translate(String name)
	{
		// If the name is not found, getIdentifier returns 0 and getString throws. The result is
		// then the name after "Unknown_string" plus the exception text, so a missing resource
		// shows up on screen instead of crashing.
		String r="Unknown_string "+name;

		try
		{
			int id=getResources2().getIdentifier(name,"string","sk.rentario.corvus");

			r=getString2(id);
		}
		catch(Exception e)
		{
			r=r+" "+e.toString();
		}

		return r;
	}
       
	public void startStringArrayActivity(String title,String values[],int disabledItems[],int index,int code)
	{
		Intent i=new Intent(getContextHost(),UIUniversalActivity.class);

		i.putExtra("title",title);
		i.putExtra("stringarray",values);
		i.putExtra("position",index);
		i.putExtra("disableditems",disabledItems);
		
		i.putExtra("uiclassname",ListScreen.class.getCanonicalName());
		startActivityForResultHost(i,code);
	}

	public void onKeyActionO2() {}

	/**
	 * param is a gesture code from the touch helper; several codes share an action. When S_10097
	 * is 1, every gated action is skipped but the event is still reported as handled.
	 */
	public boolean onTouch(int param,int arg)
	{
		boolean allowed=AppContext.instance.settings.getInt("S_10097",0)!=1;
		
		switch(param)
		{
			case 1:
				if(allowed) onSwipeLeft();
			return true;

			case 2:
			case 4097:
				if(allowed) onSwipeLeftCtrl();
			return true;

			case 3:
			case 8193:
			case 4098:
				if(allowed) onKeyActionO1();
			return true;

			case 8192:
				if(allowed) onKeyActionQ2();
			return true;
			
			case 8:
				if(allowed) onSwipeRight();
			return true;
			
			case 16:
			case 4104:
				if(allowed) onSwipeRightCtrl();
			return true;
			
			case 24:
			case 4112:
			case 8200:
				if(allowed) onKeyActionP1();
			return true;
			
			case 64:
				if(allowed) onVolumeUpShort();
			return true;
			
			case 128:
			case 4160:
				if(allowed) onSwipeUpAction();
			return true;
			
			case 192:
			case 4224:
			case 8256:
				if(allowed) onKeyActionR1();
			return true;
			
			case 512:
				if(allowed) onVolumeUpPress();
			return true;
			
			case 1024:
			case 4608:
				if(allowed) onVolumeDownPress();
			return true;
			
			case 1536:
			case 5120:
			case 8704:
				if(allowed) onKeyActionN1();
			return true;
			
			case 12288:
				if(allowed) onKeyActionQ1();
			return true;
			
			case 32768:
				if(!gestureHandler.dispatchTap(AppContext.instance.touchHelper.getHoldPosition())&&allowed) onVolumeLongPress();
			return true;
			
			case 65536:
				if(allowed) onSpecialPress();
			return true;
			
			case 98304:
				if(allowed) runLockAction();
			return true;
			
			case 262144:
				if(allowed) onKeyActionA2();
			return true;
			
			case 524288:
				if(allowed) onKeyActionB2();
			return true;

			case 4096:
				// A plain hold is offered to the tab bar first. Unlike the other codes, its
				// fallback ignores S_10097.
				if(!gestureHandler.dispatchTap(AppContext.instance.touchHelper.getHoldPosition())) onLongPressAction();
			return true;
		}

		return true;
	}

	/**
	 * The kill receiver may already be unregistered, so the error is ignored. A screen without an
	 * activity is hosted in a view, and that view is dismissed instead.
	 */
	public void finishActivity()
	{
		if(killReceiver!=null)
		{
			try
			{
				getContextHost().unregisterReceiver(killReceiver);
			}
			catch(Exception e)
			{
			}
		}

		if(activity!=null) activity.finish();
		else hostView.dismiss();
	}

	public void onKeyActionP2() {}

	@Override
	public void onBackPressedHost()
	{
		finishActivity();
	}

	public String dumpConfiguration()
	{
		try
		{
			// A TreeMap sorts the settings by key, so dumps can be compared line by line. Any
			// failure, such as a null value, returns an empty string.
			Map map=new TreeMap<>(AppContext.instance.settings.getAll());
			StringBuilder builder=new StringBuilder();

			for(Map.Entry entry:(Set<Map.Entry>)map.entrySet())
			{
				builder.append(((String)entry.getKey()).toString()+"="+entry.getValue().toString()+"\n");
			}

			return builder.toString();
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public void onKeyActionQ2() {}

	public String dumpLogcat()
	{
		Process process=null;
		try
		{
			// "logcat -d" prints the current buffer and exits, so the read loop ends at end of
			// stream. The process is destroyed on every path.
			process=Runtime.getRuntime().exec("logcat -d");
			try(BufferedReader reader=new BufferedReader(new InputStreamReader(process.getInputStream())))
			{
				StringBuilder builder=new StringBuilder();

				while(true)
				{
					String line=reader.readLine();
					if(line==null) return builder.toString();
					builder.append(line+"\n");
				}
			}
		}
		catch(Exception e)
		{
			return "";
		}
		finally
		{
			if(process!=null) process.destroy();
		}
	}

	public void onVolumeUpShort()
	{
		// Steps the volume up by 1, only while volume down alone is held.
		if(state==2) AppUtils.adjustVolume(volumeGestureMode,gestureMode,1);
	}
	
	@Override
	public boolean onGenericMotionHost(MotionEvent event)
	{
		// S_10097 set to 3 swallows all touch input. Any other event first resumes speech and
		// clears both hold states.
		if(AppContext.instance.settings.getInt("S_10097",0)==3) return true;
		
		AppContext.instance.speech.setSuspended(false);
		
		volumeDownHoldState=0;
		volumeUpHoldState=0;
		silentStartup=false;
		
		if(AppContext.instance.specialLock)
		{
			AppContext.instance.speech.speak(translate("msg_unlock_screen"));
			return true;
		}

		// While touch mappings are active, every event is consumed here, so the tab bar and
		// onTouch never see it.
		if(handleTouchGesture(event,2))
		{
			return true;			
		}

		gestureHandler.onTouchEvent(event);

		return onTouch(AppContext.instance.touchHelper.onTouchEvent(event),0);
	}

	/**
	 * The report has no stack trace. When disurb is set, the result is shown as a notice.
	 */
	public void sendCrashReport(boolean disurb)
	{
		try
		{
			writeCrashLog(Math.round(Math.random()*10000.0),null);
		}
		catch(Exception e)
		{
			if(disurb) showNoticeCode(1,"",translate("msg_error"),-1);
			return;
		}

		if(disurb) showNoticeCode(4,"","OK",-1);
	}		

	public void onSwipeUpAction()
	{
		// Opens the status screen after the keys come up, only while volume down alone is held and
		// the status screen is not already in status mode.
		if(state==2&&activity!=null&&!StatusScreen.isStatusMode())
		{
			runInBackground(()->openAboutScreen());
		}
	}

	/**
	 * Compares the dialled code with fixed strings, then with the version-based beta code. Any
	 * code left over goes to the device profile.
	 */
	public boolean handleSpecialCode(String code)
	{
		if(activity==null) return false;

		AppUtils.logDebug(logTag,"handling special code "+code);
		
		String keyText=specialCodeSuffix();

		if(code.equals("*##*36837542#"))
		{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

			intent.putExtra("title",translate("title_menu"));
			intent.putExtra("strings",new int[]{R.array.mainmenustr});
			intent.putExtra("iconsmode",true);
			intent.putExtra("position",0);
			intent.putExtra("cmd",182);
			intent.putExtra("uiclassname",MainMenuActivity.class.getCanonicalName());

			startActivityHost(intent);
			
			return true;
		}
		
		if(code.equals("*##*3767542#"))
		{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

			intent.putExtra("title",translate("title_menu"));
			intent.putExtra("strings",new int[]{R.array.mainmenustr});
			intent.putExtra("iconsmode",true);
			intent.putExtra("position",0);
			intent.putExtra("cmd",148);
			intent.putExtra("uiclassname",MainMenuActivity.class.getCanonicalName());
			startActivityHost(intent);
			
			return true;
		}
		
		if(code.equals("*##*193587301#"))
		{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

			intent.putExtra("title",translate("title_menu"));
			intent.putExtra("strings",new int[]{R.array.mainmenustr});
			intent.putExtra("position",0);
			intent.putExtra("cmd",146);
			intent.putExtra("uiclassname",MainMenuActivity.class.getCanonicalName());
			startActivityHost(intent);
			
			return true;
		}

		if(code.equals("*##*0240557941#"))
		{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

			intent.putExtra("title",translate("title_menu"));
			intent.putExtra("strings",new int[]{R.array.mainmenustr});
			intent.putExtra("position",0);
			intent.putExtra("cmd",147);
			intent.putExtra("uiclassname",MainMenuActivity.class.getCanonicalName());

			startActivityHost(intent);
			
			return true;
		}
		
		if(code.equals("*##*36564#"))
		{
			sendCrashReport(true);
			
			return true;
		}
		
		if(code.equals("*##*83822382#"))
		{
			String msg="";
			
			try
			{
				PackageInfo info=activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
				msg=info.versionName;

			}
			catch(Exception e){}

			// Shows the version name and the version-based code ("unknown" when the version code
			// is -1) and copies them to the clipboard.
			msg+=": "+(keyText.length()==0?"unknown":keyText);
			
			showNoticeCode(4,"",msg,-1);
			
			EditorActivity.copyToClipboard(activity,msg);
			return true;
		}

		if(code.equals("*##*"+specialCodeSuffix()+"#"))
		{
			toggleBetaMode();
			return true;
		}
		
		if(code.equals("*##*73738#"))
		{
			AppUtils.resetSamsungFlag(true);
			showNoticeCode(4,"",translate("msg_restart_to_apply"),-1);
			return true;
		}

		if(code.equals("*##*53973627#"))
		{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

			intent.putExtra("uiclassname",KeyMappingsManager.class.getCanonicalName());
			startActivityHost(intent);

			return true;
		}

		if(code.equals("*##*111#"))
		{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

			intent.putExtra("title",translate("title_menu"));
			intent.putExtra("strings",new int[]{R.array.mainmenustr});
			intent.putExtra("iconsmode",true);
			intent.putExtra("position",0);
			intent.putExtra("cmd",0xcf);
			intent.putExtra("uiclassname",MainMenuActivity.class.getCanonicalName());

			startActivityHost(intent);
			
			return true;
		}

		if(code.equals("*##*7367337#"))
		{
			boolean old=AppContext.instance.settings.getBoolean("reorderphoneandcontacts",false);
			boolean enable=!old;

			SettingsStore store=AppContext.instance.settings;
			store.beginEdit();

			store.setBoolean("reorderphoneandcontacts",enable);
			store.commit();

			showNotice(4,"","State of Phone and Contacts reordering is now "+translate(!enable?"msg_off":"msg_on"));

			return true;
		}

		if(code.equals("*##*837439#"))
		{
			AppContext.instance.license.collectDeviceInfo();

			String id=AppContext.instance.license.getDeviceField(2);

			if(id==null||id.length()<10)
			{
				showNotice(1,"",translate("msg_error"));
				return true;
			}

			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

			intent.putExtra("message","sim id:"+id);
			intent.putExtra("numbers",new String[] {"+15550100000"});
			intent.putExtra("uiclassname",SmsActivity.class.getCanonicalName());

			startActivityHost(intent);

			showNotice(4,"","OK");
			
			return true;
		}

		if("*##*38672766#".equals(code))
		{
			showNotice(4,"",CronManager.getInstance().describe());
			return true;
		}

		if("*##*53922542#".equals(code))
		{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);

			intent.putExtra("uiclassname",MappingsScreen.class.getCanonicalName());
			startActivityHost(intent);

			return true;
		}

		if("*##*222787326#".equals(code))
		{
			SettingsStore store=AppContext.instance.settings;

			store.beginEdit();
			store.setBoolean("S_10128",!store.getBoolean("S_10128",false));
			store.commit();

			showNotice(4,"","accessibility stream: "+(AppContext.instance.settings.getBoolean("S_10128",false)?translate("msg_on"):translate("msg_off")));

			return true;
		}

		if("*##*33869637#".equals(code))
		{
			boolean on=!AppContext.instance.settings.getBoolean("S_10144",false);

			// Turning the lock on requires enterLockTask to succeed first; when it fails, the
			// setting is left as it was.
			if(on&&!enterLockTask()) return true;

			SettingsStore store=AppContext.instance.settings;

			store.beginEdit();
			store.setBoolean("S_10144",on);
			store.commit();

			if(!on) activity.stopLockTask();

			showNotice(4,"","task lock: "+(on?translate("msg_on"):translate("msg_off")));

			return true;
		}

		return AppContext.instance.deviceProfile.handleSecretCode(code);
	}

	public void onKeyActionW2() {}

	/** Announces the screen when it comes up; the list and game screens say their title and item. */
	public void onPendingAction(boolean disableSound) {}

	/**
	 * Reached from onVolumeLongPress; screens that use that gesture must override it.
	 */
	public void onConfirm(boolean confirmed)
	{
		throw null;
	}

	public void setKeepScreenOn(boolean on)
	{
		if(activity==null) return;

		if(on)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}		
	}

	public void resetGestures()
	{
		gestureHandler.refreshLabels();
	}
	
	/**
	 * When a permission is missing, it starts the request flow and closes this screen, so the
	 * caller must stop when it returns false.
	 */
	public boolean ensurePermissions()
	{
		if(activity==null) return false;

		if(!checkPermissions(pendingPermissions))
		{
			MainMenuActivity.startPermissionRequest(activity,pendingPermissions);
			finishActivity();

			return false;
		}

		return true;
	}

	/**
	 * Only down events are looked up. A hit sends a down and an up through dispatchKeyEvent, so
	 * remapping applies but no long press can happen. It returns true even when no button was hit.
	 */
	public boolean handleTouchGesture(MotionEvent event,int mode)
	{
		if(!AppContext.instance.deviceProfile.hasActiveMappings()) return false;

		final int action=event.getActionMasked();

		if(action==MotionEvent.ACTION_DOWN||action==MotionEvent.ACTION_POINTER_DOWN)
		{
			final int index=event.getActionIndex();

			final float x=event.getX(index);
			final float y=event.getY(index);

			final int keyCode=AppContext.instance.deviceProfile.findButtonAt(x,y,mode);

			if(keyCode!=KeyEvent.KEYCODE_UNKNOWN)
			{
				KeyEvent kd=new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);

				dispatchKeyEvent(kd);

				KeyEvent ku=new KeyEvent(KeyEvent.ACTION_UP, keyCode);

				dispatchKeyEvent(ku);	
			}
		}

		return true;
	}
    
	public int mapKeyCode(int keyCode)
	{
		// Mappings are keyed by the code plus 10000. Example: key 24 looks up 10024, and the code
		// is returned unchanged when that key is absent.
		int key=keyCode+10000;

		return AppContext.instance.keyMappings.containsKey(key)?AppContext.instance.keyMappings.get(key):keyCode;
	}
    
	/**
	 *  Derives the numeric code that toggles beta mode from the application version code.
	 */
	public final String specialCodeSuffix()
	{
		int keyVal=AppUtils.getVersionCode();
		String keyText="";

		if(keyVal!=-1)
		{
			// Example with version code 1234: the steps give 31, then 31923, then 3192328, then
			// 3192328948. Adding the constant gives "6912009205". A version code of -1 gives "".
			long keyVal2=30+keyVal/1000;
			keyVal=keyVal%1000;
			keyVal2=keyVal2*1000+921+(keyVal/100);
			keyVal=keyVal%100;
			keyVal2=keyVal2*100+25+(keyVal/10);
			keyVal=keyVal%10;
			keyVal2=keyVal2*1000+944+keyVal;

			keyText=keyVal2+3719680257L+"";
		}

		return keyText;
	}
    
	public void handleHoldEvent(Intent intent)
	{
		// Ignored when S_10097 is 1, and answered with the unlock prompt while the special lock is
		// on. Unlisted hold types do nothing.
		int userMode=AppContext.instance.settings.getInt("S_10097",0);

		if(userMode==1) return;

		volumeDownHoldState=0;
		volumeUpHoldState=0;

		if(AppContext.instance.specialLock)
		{
			AppContext.instance.speech.speak(translate("msg_unlock_screen"));
			return;
		}

		switch(intent.getExtras().getInt("holdtype",0))
		{
			case 262144:
				onKeyActionA2();
			break;

			case 266240:
				onKeyActionO2();
			break;

			case 524288:
				onKeyActionB2();
			break;

			case 528384:
				onKeyActionP2();
			break;
		}
	}
}
