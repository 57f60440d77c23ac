package app.core2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.KioskActivity;
import app.settings.SettingsStore;

/**
 * Static helpers shared by the whole program: resource strings, "id`label" arrays, HTML colouring,
 * network fetches, notice dialogs, volume, phone and system state.
 */
public final class AppUtils
{
	/** Package that holds the program's resources (sk.rentario.corvus.R). */
	static final String RES_PACKAGE="sk.rentario.corvus";
	/** Broadcast that AlarmReceiver turns into the next missed-events reminder. */
	static final String MISSED_ACTION="sk.rentario.corvus.MISSEDNOTIFYER";
	static final String ALPHANUMERIC="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** Wake lock taken by bringAppToFront and applyState, dropped by release. */
	static PowerManager.WakeLock wakeLock;

	private AppUtils() {}

	/** The application context, or null before AppContext exists. */
	static Context context()
	{
		return AppContext.instance==null ? null : AppContext.instance.context;
	}

	/** Creates AppContext for this process unless it exists; reinit builds it again. */
	public static void init(Context context,boolean reinit)
	{
		if(context==null) return;
		if(AppContext.instance!=null&&AppContext.instance.context!=null&&!reinit) return;
		Context app=context.getApplicationContext();
		new AppContext(app!=null ? app : context);
	}

	/** Makes sure AppContext exists for the context; wake keeps the screen on briefly, false lets it go. */
	public static void applyState(Context context,boolean wake)
	{
		init(context,false);
		if(wake) acquireWakeLock(10000);
		else release();
	}

	/** Reloads the system services AppContext keeps and lets the wake lock go once no lock request is pending. */
	public static void refreshState(Context context)
	{
		init(context,false);
		AppContext app=AppContext.instance;
		if(app==null) return;
		if(app.context!=null) app.audioManager=(AudioManager)app.context.getSystemService(Context.AUDIO_SERVICE);
		if(app.lockCount<=0) release();
	}

	/** Lets go of the wake lock that bringAppToFront or applyState took. */
	public static synchronized void release()
	{
		if(wakeLock!=null&&wakeLock.isHeld()) wakeLock.release();
		wakeLock=null;
	}

	@SuppressWarnings("deprecation")
	static synchronized void acquireWakeLock(long timeout)
	{
		Context ctx=context();
		if(ctx==null) return;
		release();
		PowerManager pm=(PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		if(pm==null) return;
		wakeLock=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"corvus:front");
		wakeLock.acquire(timeout);
	}

	/*
	    --------------------------------------------------------------------------
	    Strings and resources
	    --------------------------------------------------------------------------
	*/

	/** Text of the string resource with this name, or the name itself when there is none. */
	public static String getLocalizedString(String name)
	{
		Context ctx=context();
		if(ctx==null||name==null) return name;
		Resources res=ctx.getResources();
		int id=res.getIdentifier(name,"string",RES_PACKAGE);
		if(id==0) id=res.getIdentifier(name,"string",ctx.getPackageName());
		return id==0 ? name : res.getString(id);
	}

	/** Items of several resources in order: an array adds all its items, a string adds itself. */
	public static String[] getStringArrays(int[] ids)
	{
		Resources res=context().getResources();
		ArrayList<String> list=new ArrayList<String>();
		for(int id:ids)
		{
			if(id==0) continue;
			if("array".equals(res.getResourceTypeName(id))) list.addAll(Arrays.asList(res.getStringArray(id)));
			else list.add(res.getString(id));
		}
		return list.toArray(new String[0]);
	}

	/** The arrays joined in order into one. */
	public static String[] concatArrays(String[]... arrays)
	{
		ArrayList<String> list=new ArrayList<String>();
		for(String[] a:arrays) if(a!=null) list.addAll(Arrays.asList(a));
		return list.toArray(new String[0]);
	}

	/** Index of the "id`label" entry whose id is the number, or -1. */
	public static int indexOfIdPrefix(String[] entries,int id)
	{
		if(entries==null) return -1;
		String prefix=id+"`";
		for(int i=0;i<entries.length;i++) if(entries[i]!=null&&entries[i].startsWith(prefix)) return i;
		return -1;
	}

	/** Index of the entry equal to the text, else of the first one containing it, or -1. */
	public static int indexOfContaining(String[] entries,String text)
	{
		if(entries==null||text==null) return -1;
		for(int i=0;i<entries.length;i++) if(text.equals(entries[i])) return i;
		for(int i=0;i<entries.length;i++) if(entries[i]!=null&&entries[i].contains(text)) return i;
		return -1;
	}

	/** Whether the character occurs in the string. */
	public static boolean containsChar(char c,String chars)
	{
		return chars!=null&&chars.indexOf(c)>=0;
	}

	/** The numbers of a comma-separated list, or def when it is missing or not numbers. */
	public static int[] parseIntArray(String text,int[] def)
	{
		if(text==null||text.trim().length()==0) return def;
		try
		{
			String[] parts=text.split(",");
			int[] r=new int[parts.length];
			for(int i=0;i<parts.length;i++) r[i]=Integer.parseInt(parts[i].trim());
			return r;
		}
		catch(NumberFormatException e)
		{
			return def;
		}
	}

	/** The numbers joined with commas, or def when there are none. */
	public static String joinIntArray(int[] values,String def)
	{
		if(values==null||values.length==0) return def;
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<values.length;i++) sb.append(i>0 ? "," : "").append(values[i]);
		return sb.toString();
	}

	/** The numbers of the collection as an array, in its iteration order. */
	public static int[] toIntArray(Collection<Integer> values)
	{
		int[] r=new int[values.size()];
		int i=0;
		for(Integer v:values) r[i++]=v;
		return r;
	}

	/** A random string of the given length drawn from chars (letters and digits when null). */
	public static String randomString(String chars,int length)
	{
		if(chars==null||chars.length()==0) chars=ALPHANUMERIC;
		SecureRandom random=new SecureRandom();
		StringBuilder sb=new StringBuilder(length);
		for(int i=0;i<length;i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** Whether the address is an http or https URL. */
	public static boolean isHttpUrl(String address)
	{
		if(address==null) return false;
		String a=address.trim().toLowerCase(Locale.ROOT);
		return a.startsWith("http://")||a.startsWith("https://");
	}

	/** Decodes RFC 2047 encoded words ("=?UTF-8?B?...?="); other text is returned as it is. */
	public static String decodeMimeText(String text)
	{
		if(text==null) return "";
		Matcher m=Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=(\\s+(?==\\?))?").matcher(text);
		StringBuffer sb=new StringBuffer();
		while(m.find())
		{
			String decoded;
			try
			{
				Charset cs=Charset.forName(m.group(1));
				byte[] bytes="B".equalsIgnoreCase(m.group(2)) ? Base64.decode(m.group(3),Base64.DEFAULT) : decodeQ(m.group(3));
				decoded=new String(bytes,cs);
			}
			catch(Exception e)
			{
				decoded=m.group(0);
			}
			m.appendReplacement(sb,Matcher.quoteReplacement(decoded));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	static byte[] decodeQ(String s)
	{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		for(int i=0;i<s.length();i++)
		{
			char c=s.charAt(i);
			if(c=='_') out.write(' ');
			else if(c=='='&&i+2<s.length())
			{
				out.write(Integer.parseInt(s.substring(i+1,i+3),16));
				i+=2;
			}
			else out.write(c);
		}
		return out.toByteArray();
	}

	/*
	    --------------------------------------------------------------------------
	    Formatting
	    --------------------------------------------------------------------------
	*/

	/** The text wrapped in an HTML font tag of the colour ("#rrggbb"). */
	public static String formatColoredText(String color,String text)
	{
		return "<font color='"+color+"'>"+text+"</font>";
	}

	/** Milliseconds as "mm:ss", or "h:mm:ss" from one hour up. */
	public static String formatDuration(int millis)
	{
		int s=Math.max(millis,0)/1000;
		int h=s/3600,m=s/60%60;
		s%=60;
		return h>0 ? String.format(Locale.ROOT,"%d:%02d:%02d",h,m,s) : String.format(Locale.ROOT,"%02d:%02d",m,s);
	}

	/** A size in bytes for reading, e.g. "1.2 MB"; shortForm rounds more. */
	public static String formatFileSize(long bytes,boolean shortForm)
	{
		Context ctx=context();
		if(ctx!=null) return shortForm ? Formatter.formatShortFileSize(ctx,bytes) : Formatter.formatFileSize(ctx,bytes);
		String[] units={"B","kB","MB","GB","TB"};
		double v=bytes;
		int u=0;
		while(v>=1000&&u<units.length-1)
		{
			v/=1000;
			u++;
		}
		return u==0 ? bytes+" B" : String.format(Locale.getDefault(),"%.1f %s",v,units[u]);
	}

	/** Date and time in the short style of the current locale. */
	public static String formatDate(long millis)
	{
		return DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT).format(new Date(millis));
	}

	/** "Shade on" while the screen shade covers the display, otherwise empty. */
	public static String getShadeMessage()
	{
		return AppContext.instance!=null&&AppContext.instance.shadeOpen ? getLocalizedString("msg_shadeon") : "";
	}

	/** Passes a key press (down, then up) to the screen reader's key handling, as a hardware key would; nothing when it is not running. */
	public static void injectKey(int keyCode,boolean longPress)
	{
		sk.rentario.corvus.screenreader.MyAccessibilityService service=sk.rentario.corvus.screenreader.MyAccessibilityService.getServiceInstance();
		if(service==null) return;
		long now=android.os.SystemClock.uptimeMillis();
		service.dispatchKeyEvent(new android.view.KeyEvent(now,now,android.view.KeyEvent.ACTION_DOWN,keyCode,longPress?1:0));
		service.dispatchKeyEvent(new android.view.KeyEvent(now,now,android.view.KeyEvent.ACTION_UP,keyCode,0));
	}

	/** Writes a debug line to the log. */
	public static void logDebug(String tag,String message)
	{
		Log.d(tag,String.valueOf(message));
	}

	/*
	    --------------------------------------------------------------------------
	    Files and network
	    --------------------------------------------------------------------------
	*/

	/** First line of the configuration file with this name in the data folder, or null. */
	public static String readFirstLine(String name)
	{
		if(AppContext.instance==null||AppContext.instance.dataDir==null) return null;
		File file=new File(AppContext.instance.dataDir,name);
		if(!file.isFile()) return null;
		try(BufferedReader reader=new BufferedReader(new FileReader(file)))
		{
			String line=reader.readLine();
			return line==null ? null : line.trim();
		}
		catch(IOException e)
		{
			return null;
		}
	}

	/** Whether a network with internet access is connected. */
	public static boolean isNetworkConnected()
	{
		Context ctx=context();
		if(ctx==null) return false;
		ConnectivityManager cm=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm==null) return false;
		NetworkCapabilities caps=cm.getNetworkCapabilities(cm.getActiveNetwork());
		return caps!=null&&caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	/** Body of a GET request to the URL, read as UTF-8. */
	public static String fetchUrl(URL url) throws IOException
	{
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		try
		{
			return readResponse(conn);
		}
		finally
		{
			conn.disconnect();
		}
	}

	/** Posts query as the request body, returns the reply, then closes the streams and disconnects. */
	public static String postForm(HttpURLConnection conn, String query) throws IOException
	{
		try(OutputStream os=conn.getOutputStream();
			BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8")))
		{
			writer.write(query);
			writer.flush();
			return readResponse(conn);
		}
		finally
		{
			conn.disconnect();
		}
	}

	/** Sends the request if not yet sent and returns the reply body, read as UTF-8. */
	public static String readResponse(HttpURLConnection conn) throws IOException
	{
		try(InputStream in=conn.getInputStream())
		{
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] buf=new byte[8192];
			int n;
			while((n=in.read(buf))>0) out.write(buf,0,n);
			return out.toString("UTF-8");
		}
	}

	/*
	    --------------------------------------------------------------------------
	    Dialogs and the program's windows
	    --------------------------------------------------------------------------
	*/

	/** Shows a notice; type 1 error, 2 warning, 4 info, +8 HTML text. */
	public static void showDialog(int type,String title,String message)
	{
		showMessageWithCloseAction(type,title,message,"sk.rentario.corvus.kill_dlg");
	}

	/** Shows a notice like showDialog that closes when the broadcast closeAction is sent. */
	public static void showMessageWithCloseAction(int type,String title,String message,String closeAction)
	{
		Context ctx=context();
		if(ctx==null) return;
		ThemeResources colors=KioskActivity.colors;
		String prefix="",fg="",bg="";
		switch(type&7)
		{
			case 1:
				prefix=getLocalizedString("title_error")+" ";
				if(colors!=null) { fg=colors.dangerText; bg=colors.dangerBackground; }
				break;
			case 2:
				prefix=getLocalizedString("title_warning")+" ";
				if(colors!=null) { fg=colors.warningTextColor; bg=colors.alertBackground; }
				break;
			case 4:
				prefix=getLocalizedString("title_info")+" ";
				if(colors!=null) { fg=colors.infoText; bg=colors.infoBackground; }
				break;
		}
		Intent intent=new Intent().setClassName(ctx,"sk.rentario.corvus.UIUniversalActivity");
		intent.putExtra("uiclassname","app.editor.ChoiceMenu");
		intent.putExtra("title",prefix+title);
		intent.putExtra("text",message);
		intent.putExtra("position",0);
		intent.putExtra("titlebackground",bg);
		intent.putExtra("titleforeground",fg);
		intent.putExtra("kill_msg",closeAction);
		if((type&8)==8) intent.putExtra("html",true);
		intent.putExtra("canbecancelled",true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/** Wakes the screen and brings the home screen to the front. */
	public static void bringAppToFront()
	{
		Context ctx=context();
		if(ctx==null) return;
		acquireWakeLock(10000);
		Intent intent=new Intent().setClassName(ctx,"sk.rentario.corvus.MainScreenActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ctx.startActivity(intent);
	}

	/*
	    --------------------------------------------------------------------------
	    Device and phone state
	    --------------------------------------------------------------------------
	*/

	/** Whether the user's storage is still locked (direct boot, before the first unlock). */
	public static boolean isUserLocked()
	{
		Context ctx=context();
		if(ctx==null) return false;
		UserManager um=(UserManager)ctx.getSystemService(Context.USER_SERVICE);
		return um!=null&&!um.isUserUnlocked();
	}

	/** The program's version code, or -1. */
	public static int getVersionCode()
	{
		Context ctx=context();
		try
		{
			return (int)ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0).getLongVersionCode();
		}
		catch(Exception e)
		{
			return -1;
		}
	}

	/**
	 * Moves a volume one step in direction (1 up, -1 down). mode 1 the speech stream, 2 the given
	 * stream, 3 both; speech uses the accessibility stream when S_10128 is on (API 26+), else music.
	 */
	public static void adjustVolume(int mode,int stream,int direction)
	{
		AppContext app=AppContext.instance;
		if(app==null) return;
		AudioManager am=app.audioManager!=null ? app.audioManager : (AudioManager)app.context.getSystemService(Context.AUDIO_SERVICE);
		if(am==null) return;
		int speechStream=Build.VERSION.SDK_INT>=26&&app.settings!=null&&app.settings.getBoolean("S_10128",false)
				? AudioManager.STREAM_ACCESSIBILITY : AudioManager.STREAM_MUSIC;
		int adjust=direction>0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
		boolean speech=mode!=2,other=mode!=1;
		if(speech) am.adjustStreamVolume(speechStream,adjust,0);
		if(other&&!(speech&&stream==speechStream)) am.adjustStreamVolume(stream,adjust,0);
	}

	/** Sets the system screen timeout to the auto_lock option at position (its id is seconds). */
	public static void setScreenTimeout(int position)
	{
		Context ctx=context();
		if(ctx==null||!Settings.System.canWrite(ctx)) return;
		Resources res=ctx.getResources();
		int arrayId=res.getIdentifier("autolockstr","array",RES_PACKAGE);
		if(arrayId==0) return;
		String[] options=res.getStringArray(arrayId);
		if(position<0||position>=options.length) return;
		try
		{
			int seconds=Integer.parseInt(options[position].split("`")[0].trim());
			Settings.System.putInt(ctx.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT,seconds>0 ? seconds*1000 : Integer.MAX_VALUE);
		}
		catch(Exception e)
		{
			logDebug("AppUtils","screen timeout not set: "+e);
		}
	}

	/** Clears the stored Samsung workaround flag (code *##*RESET#); it takes effect after a restart. */
	public static void resetSamsungFlag(boolean reset)
	{
		SettingsStore s=AppContext.instance==null ? null : AppContext.instance.settings;
		if(s==null) return;
		s.beginEdit();
		if(reset) s.removeKey("samsung_flag");
		else s.setBoolean("samsung_flag",true);
		s.commit();
	}

	/*
	    --------------------------------------------------------------------------
	    SMS, calls and contacts
	    --------------------------------------------------------------------------
	*/

	/** Whether this program is the default SMS app. */
	public static boolean isDefaultSmsApp()
	{
		Context ctx=context();
		return ctx!=null&&ctx.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(ctx));
	}

	/** Answer to the "make this the default SMS app" question: position 0 (yes) opens the system choice. */
	public static void requestDefaultSms(int position)
	{
		Context ctx=context();
		if(ctx==null||position!=0||isDefaultSmsApp()) return;
		Intent intent;
		if(Build.VERSION.SDK_INT>=29) intent=new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
		else intent=new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT).putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,ctx.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			ctx.startActivity(intent);
		}
		catch(Exception e)
		{
			logDebug("AppUtils","no default SMS chooser: "+e);
		}
	}

	/** Contact name for the phone number, or the number itself when no contact has it. */
	public static String lookupContactName(String number)
	{
		Context ctx=context();
		if(ctx==null||number==null||number.length()==0) return number;
		Uri uri=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
		try(Cursor c=ctx.getContentResolver().query(uri,new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},null,null,null))
		{
			if(c!=null&&c.moveToFirst()&&c.getString(0)!=null) return c.getString(0);
		}
		catch(Exception e)
		{
			logDebug("AppUtils","contact lookup failed: "+e);
		}
		return number;
	}

	/** Number of unread messages in the SMS inbox (0 without permission). */
	public static int countUnreadSms()
	{
		return count(Telephony.Sms.Inbox.CONTENT_URI,Telephony.Sms.READ+"=0");
	}

	/** Number of missed calls not yet seen (0 without permission). */
	public static int countMissedCalls()
	{
		return count(CallLog.Calls.CONTENT_URI,CallLog.Calls.TYPE+"="+CallLog.Calls.MISSED_TYPE+" AND "+CallLog.Calls.NEW+"=1");
	}

	static int count(Uri uri,String selection)
	{
		Context ctx=context();
		if(ctx==null) return 0;
		try(Cursor c=ctx.getContentResolver().query(uri,new String[]{"_id"},selection,null,null))
		{
			return c==null ? 0 : c.getCount();
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	/** Reminder interval for missed events in ms, from the missed_events_notifier option (id = minutes); 0 is off. */
	public static long getMissedEventsDelay()
	{
		Context ctx=context();
		if(ctx==null||AppContext.instance.settings==null) return 0L;
		int position=AppContext.instance.settings.getInt("missed_events_notifier",0);
		Resources res=ctx.getResources();
		int arrayId=res.getIdentifier("missedeventsnotifierstr","array",RES_PACKAGE);
		if(arrayId==0) return 0L;
		String[] options=res.getStringArray(arrayId);
		if(position<=0||position>=options.length) return 0L;
		try
		{
			return Long.parseLong(options[position].split("`")[0].trim())*60000L;
		}
		catch(NumberFormatException e)
		{
			return 0L;
		}
	}

	/**
	 * Schedules the next missed-events reminder. first is true when a call starts ringing; a due
	 * reminder (false) speaks the count of missed calls and unread SMS and repeats while any remain.
	 */
	public static void scheduleMissedNotifier(boolean first)
	{
		Context ctx=context();
		long delay=getMissedEventsDelay();
		if(ctx==null||delay<=0) return;
		if(!first)
		{
			int missed=countMissedCalls()+countUnreadSms();
			if(missed==0) return;
			if(AppContext.instance.speech!=null) AppContext.instance.speech.speak(getLocalizedString("title_missedevents")+" "+missed);
		}
		Intent intent=new Intent(MISSED_ACTION).setComponent(new ComponentName(ctx.getPackageName(),"sk.rentario.corvus.alarm.AlarmReceiver"));
		PendingIntent pi=PendingIntent.getBroadcast(ctx,0,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		if(am!=null) am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+delay,pi);
	}
}
