/*
 * Shows a list of countdown timers kept as one JSON array in the settings store, and starts,
 * stops, extends, adds and deletes them through the cron manager. The static timers array is
 * loaded lazily by loadTimers and shared by the screen, the static helpers and the broadcast
 * receiver, and changes are written back with saveTimers. Starting a timer stores its end time in
 * "t2" and schedules one cron job for the end plus one per non-zero pre-alert offset in "t4". Each
 * cron broadcast reaches CountdownReceiver, which passes the job argument to showExpiredScreen for
 * either a pre-alert or the expiry screen.
 */
package app.alarm2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.JsonListScreen;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.cron.CronManager;
import app.settings.SettingsStore;
import app.speech.VoiceCommands;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class CountdownListFragment extends JsonListScreen {

	/**
	 * Runs for at most one day and silently redraws the current item every 100 ms, so the
	 * remaining time counts down on screen; onWindowFocusChanged starts and cancels it.
	 */
	public CountDownTimer ticker = new CountDownTimer(86400000, 100) {

		@Override
		public void onTick(long millisUntilFinished) {
			updateItem(0, true);
		}

		@Override
		public void onFinish() {
		}
	};

	/**
	 * Process-wide cache, null until loadTimers runs; each object holds the name in "t1", the end
	 * time in epoch milliseconds in "t2" (0 when stopped), the duration in seconds in "t3",
	 * pre-alert offsets in seconds in "t4", the alert mode in "t7" and the expiry-screen arguments
	 * in "t8".
	 */
	public static JSONArray timers;
	/**
	 * Item drawn by the last updateItem; menu actions edit it in place, and it is the same object
	 * held in timers.
	 */
	public JSONObject selItem=null;
	@Override
	public boolean loadArguments(Intent intent) {
		titleView.setText(translate("title_countdown"));
		// items2 becomes the same array object as the static timers, so edits made through either
		// are seen by both.
		items2 = loadTimers();
		iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(246));
		
		
		checkedView.setVisibility(View.VISIBLE);
	
		return items2!=null;
	}
	public static void notifyExpired(Context context,int index){
	
		
		showExpiredScreen(context, index);
		
	}
	public static void showExpiredScreen(Context context, int index2) {
		// indexes from 1000000 up encode the pre-alert number (index2/1000000) of a timer
		int subIndex=0;
		// Example: 2000003 gives subIndex 2 and timer index 3, while a plain 3 keeps subIndex 0,
		// which is the final expiry.
		if(index2>=1000000){
			subIndex=index2/1000000;
			index2=index2%1000000;
		}
		JSONObject item = loadTimers().optJSONObject(index2);
		if(item==null) return;
		// Pre-alerts end here after signalling; only the final expiry stops the timer and opens
		// the expiry screen.
		if(alertUser(subIndex,item.optInt("t7",0))) return;
		stopTimer(index2);
		Intent intent = new Intent(context, UIUniversalActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("uiclassname", CountdownScreen.class.getCanonicalName());
		intent.putExtra("stringarray", new String[] { "0`" + item.optString("t1", "---") });
		intent.putExtra("cronarguments", item.optString("t8", ""));
		context.startActivity(intent);
	}
	/**
	 * Signals pre-alert number subIndex2 (1 to 3) and returns true; any other number returns
	 * false, so the caller treats it as the final expiry. Mode 1 or 2 vibrates and mode 0 or 2
	 * injects key 22 once per pre-alert number, so pre-alert 2 gives two pulses and two key
	 * presses.
	 */
	public static boolean alertUser(int subIndex2, int alert) {
	if(subIndex2<1 || subIndex2>3 ) return false;
		
		if (alert==1 || alert==2) {
			long[] pattern = null;
			// Each pattern starts at once and alternates 500 ms on and 500 ms off, one pulse per
			// pre-alert number; repeat -1 plays it only once.
			if (subIndex2==1)
				pattern = new long[] {0,500,500};
			else if (subIndex2==2)
				pattern = new long[] {0,500,500,500,500};
			else if (subIndex2==3)
				pattern = new long[] {0,500,500,500,500,500,500};
			AppContext.instance.vibrator.vibrate(pattern, -1);
		}
	
		for(int t1=0;t1<subIndex2;t1++){
			if (alert==0 || alert==2) {
				AppUtils.injectKey(22, false);
			}
		}
		return true;
	
	}
	/**
	 * Returns the cached array if present, else parses the stored JSON; when nothing is stored or
	 * parsing fails it builds and caches one 300-second default timer with three zero pre-alerts,
	 * without saving it.
	 */
	public static JSONArray loadTimers(){
		if(timers!=null) return timers;
		SettingsStore ss = AppContext.instance.settings;
		String stimers=ss.getString("S_10168", null);
		if(stimers!=null){
			try{
				timers=new JSONArray(stimers);
				return timers;
			}catch(Exception e){
			}
		}
		
             try{ 
            	 	JSONObject timer=new JSONObject();
	                timer.put("t1",AppUtils.getLocalizedString("msg_default"));
	                timer.put("t3",300);
	                timer.put("t4",new JSONArray("["+0+","+0+","+0+"]"));
	                timers=new JSONArray();
	                timers.put(timer);
	                
                    return timers;
            }catch(Exception e){
                    return null;
            }
	}
	/**
	 * Returns null until timers are loaded; empty names are skipped and names are lowercased, so
	 * names differing only by case collapse into one entry.
	 */
	public static Set<String> getTimerNames(){
		
		if(timers==null) return null;
		Set<String> names=new HashSet<String>();
		for(int t1=0;t1<timers.length();t1++){
			JSONObject timer = timers.optJSONObject(t1);
			if(timer!=null){
				
				String name=timer.optString("t1", null);
				if(name==null || name.length()==0){
					continue;
				}
				names.add(name.toLowerCase());
			}
		}
		return names;
	}
	public static JSONObject getTimer(int index){
		if(timers==null) return null;
		return timers.optJSONObject(index);
	}
	/**
	 * Loads first so it works before the screen has opened; a negative index yields null through
	 * optJSONObject.
	 */
	public static String getTimerName(int index){
		loadTimers();
		if(timers==null || index>=timers.length()) return null;
		JSONObject timer = timers.optJSONObject(index);
		if(timer==null) return null;
		return timer.optString("t1", "");
		
	}
	/**
	 * When requested and the voice engine is ready, registers each timer name as a voice command
	 * with its list index as the argument. With runRecalc, each timer with a stored end time goes
	 * back through startTimer, which re-creates its jobs or clears it if the end has passed.
	 */
	public static void rescheduleAll(Context context,boolean runRecalc,boolean updateVoiceCommands) {
		loadTimers();
		if(timers==null) return;
		VoiceCommands voiceCommands=null;
		if(updateVoiceCommands){
			voiceCommands = VoiceCommands.getInstance(false);
			if (!voiceCommands.isReady()) {
				voiceCommands=null;
			}
			if(voiceCommands!=null){
        		voiceCommands.loadHandler(246);
			}
		}
		
		
	    for(int t1=0;t1<timers.length();t1++){
	    	JSONObject timer2 = timers.optJSONObject(t1);
	    	if(voiceCommands!=null && timer2!=null){
	    		voiceCommands.handleCommand(246, timer2.optString("t1", "ahoj"), t1+"");	
	    	}
	    	
	    	if(timer2==null) continue;
	    	long time2 = timer2.optLong("t2", 0);
	    	if(time2>0 && runRecalc){
	    		startTimer(context,t1);
	    	}
	    }
	
	}
@Override
public void updateItem(int index, boolean silent) {
	if(!moveAndShow(index, silent)) return;
	selItem=items2.optJSONObject(itemIndex);
	if(selItem==null){
		finishActivity();
		return;
	}
	String textColor=KioskActivity.colors.primaryTextColor;
	// A running timer ending in 95 s shows 00:01:35; a stopped one shows its full "t3" duration.
	String durationText=formatDuration(getRemainingSeconds(itemIndex));
	String status=(isRunning(itemIndex))?translate("msg_running"):translate("msg_stopped");
	displayText=selItem.optString("t1", "---");
	if(status.length()==0) status=translate("msg_undefined");
	String colorFrom="";
	if(!textColor.equals("")){
		colorFrom="Color='"+textColor+"'";
	}
	
	String text2=displayText+"<br/><font "+colorFrom+">"+status+"</font>"+"<br/>"+durationText;
	bodyView.setText(Html.fromHtml(text2));
	// Speech repeats the drawn facts, prefixed with the not-available text when codes are on and
	// the current item is disabled.
	if(!silent){
		String text=((hasCodes && isDisabled(currentItem))?translate("msg_not_available"):"")+displayText+": "+status+" "+durationText+
				buildCountText();
		AppContext.instance.speech.speak(text);
	}
	checkedView.setImageDrawable(KioskActivity.colors.getIconDrawable((isRunning(itemIndex))?5079:5080));
}
@Override
public void selectItem(int index) {
		JSONArray items3 = items2;
		if(items3==null || items3.length()==0) return;
		// A running timer gets a menu of stop and add-minutes options; a stopped one opens
		// AlarmEditor, whose result arrives as request 107.
		if(isRunning(itemIndex)){
			String[] strings = new String[] { translate("option_countdownTimer_stopTimer"), translate("option_countdownTimer_add1"),
				translate("option_countdownTimer_add2"), translate("option_countdownTimer_add5"), translate("option_countdownTimer_add10") };
			showStringArray(translate("title_menu"), strings, 103);	
		}else{
			Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("uiclassname", AlarmEditor.class.getCanonicalName());
			intent.putExtra("alarmindex", itemIndex);
			intent.putExtra("title",selItem.optString("t1",""));
	   	    startActivityForResultHost(intent, 107);	
		}
		
		
	
}

@Override
public boolean handleMenuAction(int id){
	switch (id) {
	 case 0:
		toggleTimer(itemIndex);
		break;
	 case 1:
	 case 2:
	 case 5:
	 case 10:
		// the menu id is the number of minutes to add
		try {
			// Example: id 5 adds 300000 ms to the stored end time, and startTimer then reschedules
			// the cron jobs for the new end.
			long change=id*60000;
			long time2=selItem.optLong("t2", 0);
			selItem.put("t2",time2+change);
			startTimer(getContextHost(),itemIndex);
			updateItem(0,false);
		} catch (Exception e) {	}
		break;
	 // 513 is both the delete menu entry, which asks for confirmation, and the request code under
	 // which that confirmation returns.
	 case 513:
		deleteTimer(true);
	 	break;
	 case 7:
		 addTimer();
	 	break;
	 default:
	 	return super.handleMenuAction(id);
	}
	return true;
}

/**
 * Any non-zero end time, even one already past, stops the timer; otherwise it starts for its full
 * duration.
 */
public boolean toggleTimer(int itemIndex2) {
	JSONObject item = timers.optJSONObject(itemIndex2);
	if(item==null) return false;
	long time2 = item.optLong("t2", 0);
	if(time2>0){
		return stopTimer(itemIndex2);
	}
	return startTimer(getContextHost(),itemIndex2);
	
}

/**
 * Splits seconds into hours, minutes and seconds: 3725 gives 01:02:05, and hours above 99 simply
 * widen the first field.
 */
public static String formatDuration(long diff) {
	
	long hours=diff/3600;
	diff-=hours*3600;
	long min=diff/60;
	diff-=min*60;
	long sec2=diff;
	return String.format("%1$02d:%2$02d:%3$02d",  hours, min, sec2);
}

/**
 * Changes only the duration: a running timer keeps its end time, and nothing is saved here, so the
 * change persists only after saveTimers.
 */
public static boolean setTimerDuration(int index, long duration){
	loadTimers();
	if(timers==null || index>=timers.length()) return false;
	JSONObject item = timers.optJSONObject(index);
	if(item==null) return false;
	try{
		item.put("t3",duration);	
		return true;
	}catch(Exception e){
		return false;
	}
}
/*
 * index od 0 do timers.length()-1
 */
public static boolean startTimer(Context context, int index) {
	JSONObject item = timers.optJSONObject(index);
	if(item==null) return false;
    CronManager cron = CronManager.getInstance();
	if (cron == null) return false;
	
	// Final job id is the prefix plus the index; pre-alerts add 1000000 per alert number, so timer
	// 3 uses ids ending 3, 1000003, 2000003 and 3000003.
	String timerId="sk.rentario.corvus.countdowntimercron"+index;
	Long currentTime=System.currentTimeMillis();
	long time2 = item.optLong("t2",0);
    try {
    	// An end time already past clears the timer and all four of its jobs and returns false
    	// instead of scheduling.
    	if(time2>0 && time2 < currentTime){//stopneme expirovane casovace 
    		item.put("t2",0);
    		cron.removeJob(timerId);
    		cron.removeJob("sk.rentario.corvus.countdowntimercron"+(1000000+index));
    		cron.removeJob("sk.rentario.corvus.countdowntimercron"+(2000000+index));
    		cron.removeJob("sk.rentario.corvus.countdowntimercron"+(3000000+index));
    		saveTimers();
    		return false;
    	}
    	// A stopped timer ends at now plus its duration in seconds; a running one keeps its end,
    	// so a repeated call only re-registers the jobs.
    	if(time2<=0){ 
    		time2=currentTime+item.optLong("t3")*1000;
    	}
    	item.put("t2",time2);
    	/*
    	 * receiver nutny pre vibraciu
    	 */
		// CountdownReceiver is registered in the manifest, so the cron broadcast reaches it in any
		// process; registering it here as well would signal every expiry twice.
		
	 	cron.addOneTime(timerId,"sk.rentario.corvus.countdowntimercron",  ""+index, time2,true);
    	saveTimers();
    	JSONArray t4 = item.optJSONArray("t4");
    	if(t4==null || t4.length()==0) return true;
    	for(int t1=0;t1<t4.length();t1++){
    		long t5 = t4.optLong(t1,0);
    			if(t5==0) continue;
    			// The job argument carries this encoded subIndex to CountdownReceiver; the job
    			// fires t5 seconds from now.
    			int subIndex=1000000*(t1+1)+index;
    		 	cron.addOneTime("sk.rentario.corvus.countdowntimercron"+subIndex,"sk.rentario.corvus.countdowntimercron",  ""+subIndex, currentTime+t5*1000,true);
    	}
    	return true;
    } catch (Exception e) {
    }
    return false;
	
}

/**
 * Removes the final job and the three pre-alert jobs, then marks the timer stopped with end time 0
 * and saves.
 */
public static boolean stopTimer(int index) {
	JSONObject item = timers.optJSONObject(index);
	if(item==null) return false;
	CronManager cron = CronManager.getInstance();
	cron.removeJob("sk.rentario.corvus.countdowntimercron"+index);
	cron.removeJob("sk.rentario.corvus.countdowntimercron"+(1000000+index));
	cron.removeJob("sk.rentario.corvus.countdowntimercron"+(2000000+index));
	cron.removeJob("sk.rentario.corvus.countdowntimercron"+(3000000+index));
	
	try {
		item.put("t2", 0);
		saveTimers();
		return true;
	} catch (Exception e) {	
	
	
	}
	return false;
	
	
}

/**
 * Parses "H:M:S" into seconds and returns 0 for null, text under five characters, a field count
 * other than three, or any non-numeric or negative field. Overflow is carried: "0:90:75" becomes 1
 * h 31 min 15 s, i.e. 5475.
 */
public static long parseDuration(String text){
	if(text==null || text.length()<5) return 0;
	String[] split = text.split(":");
	if(split.length!=3) return 0;
	int hours2=-1;
	try{hours2=Integer.valueOf(split[0]);}catch(Exception e){}
	if(hours2<0) return 0;
	int min2=-1;
	try{min2=Integer.valueOf(split[1]);}catch(Exception e){}
	if(min2<0) return 0;
	int sec2=-1;
	try{sec2=Integer.valueOf(split[2]);}catch(Exception e){}
	if(sec2<0) return 0;
	if(sec2>59){
		min2+=sec2/60;
		sec2=sec2%60;
	}
	if(min2>59){
		hours2+=min2/60;
		min2=min2%60;
	}
	return hours2*3600+min2*60+sec2;
}
public static boolean isRunning(int index){
	loadTimers();
	JSONObject item = timers.optJSONObject(index);
	if(item==null) return true;
	long currentTime=System.currentTimeMillis();
	long time2 = item.optLong("t2",0);
	// A stopped timer (0) and one whose end has passed both count as not running.
	if(time2<=currentTime) return false;
	else return true;
}
public static long getRemainingSeconds(int index){
	JSONObject item = timers.optJSONObject(index);
	long currentTime=System.currentTimeMillis();
	// Seconds left are truncated by the integer division; a timer that is not running reports its
	// full duration.
	if(isRunning(index))
		return ((item.optLong("t2")-currentTime)/1000);
	else return item.optLong("t3");
}
public static boolean isValidIndex(int index){
	loadTimers();
	if(index>=0 && index<timers.length()) return true;
	else return false;
}
@Override
public void onKeyActionS1() {
	int[] menuIndexArray=new int[0];
	if(itemIndex==0){
		menuIndexArray=new int[]{513};
	}
	startIntList(translate("title_menu"),R.array.countdowntimercontextstr, menuIndexArray,0, 103);
}
@Override
public void onKeyActionU1() {
	deleteTimer(true);
}
/**
 * Appends a 300-second timer with a unique name, selects and saves it, re-registers voice commands
 * without restarting timers, then opens it through selectItem, which shows the editor for a
 * stopped timer.
 */
public void addTimer(){
	try{ 
		JSONObject timer=new JSONObject();
		timer.put("t1",newTimerName());
		timer.put("t3",300);
	    timer.put("t4",new JSONArray("["+0+","+0+","+0+"]"));
	    items2.put(timer);
	    itemIndex=items2.length()-1;
	    saveTimers();
	    rescheduleAll(getContextHost(),false,true);
	    updateItem(0,false);
	    selectItem(0);
	}catch(Exception e){}
}

public void deleteTimer(boolean confirm) {
	// The first timer can never be deleted.
	if(itemIndex==0) return;
	if(confirm){
		// The choice comes back through onActivityResultHost as request 513.
		showIntList(translate("title_deleteitem"),R.array.okcancelstr, 513);
	}else{
		try{ 
			stopTimer(itemIndex);
			CronManager cron = CronManager.getInstance();
			// Removing an element shifts every later timer down one index, so their index-keyed
			// jobs are cancelled first and the running ones are started again under their new
			// indexes.
			for(int t1=itemIndex+1;t1<items2.length();t1++){
				for(int n=0;n<4;n++) cron.removeJob("sk.rentario.corvus.countdowntimercron"+(1000000*n+t1));
			}
			items2.remove(itemIndex);
			rescheduleAll(getContextHost(),false,true);
			for(int t1=itemIndex;t1<items2.length();t1++){
				JSONObject later = items2.optJSONObject(t1);
				if(later!=null && later.optLong("t2",0)>0) startTimer(getContextHost(),t1);
			}
			saveTimers();
		}catch(Exception e){}
		// Keeps the selection in range after the last element is removed.
		if(itemIndex>=items2.length()) itemIndex=(items2.length()-1);
		updateItem(0, false);
	}
}
public String newTimerName(){
	// Colons in the title become spaces, then the lowest free number is appended: if title plus 1
	// is taken, title plus 2 is returned.
	String name=translate("title_countdown").replace(':', ' ');
	Set<String> timerNames = getTimerNames();
	int idx=1;
	// stored names are compared in lower case
	while(timerNames.contains((name+(idx)).toLowerCase())) idx++;
	return name+idx;
}
@Override
public void finishActivity() {
	ticker.cancel();
	super.finishActivity();
}
@Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	ticker.cancel();
	// The ticker runs only while the window has focus and gets a fresh one-day span on each gain.
	if(hasFocus) ticker.start();
}
@Override
public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
	super.onActivityResultHost(requestCode, resultCode, data);
	if(resultCode!=Activity.RESULT_OK)return;
	switch (requestCode) {
	 case 513:
		 // Only position 500 from the confirmation list performs the real deletion.
		 if(data.getExtras().getInt("position",0)==500){
		 	deleteTimer(false);
		}
		 break;
	 case 107:
		 // The editor returns the timer index in "position", and that timer is toggled: a stopped
		 // one starts, a running one stops.
		 int index=data.getExtras().getInt("position",0);
		 toggleTimer(index);
	
	}
	
}
@Override
public boolean canHandleIntent(Intent intent) {
	// Without an activity the intent is refused; otherwise it gets the title, a one-entry list and
	// icons mode before the base class decides.
	if(activity==null) return false;
	ready=true;
	intent.putExtra("title", translate("title_countdown"));
	intent.putExtra("stringarray", new String[] {"0`" + "--" });
	intent.putExtra("iconsmode", true);
	return super.canHandleIntent(intent);
	
	
}


public static class CountdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int index=-1;
		// The argument is the timer index or an encoded pre-alert subIndex; missing, non-numeric
		// or negative values are ignored.
		try{index=Integer.valueOf(intent.getExtras().getString("cronarguments", "-1"));}catch(Exception e){}
		if(index<0) return;
		CountdownListFragment.notifyExpired(context,index);
	}

}

public static CountdownReceiver receiver = null;
/**
 * Writes the whole shared array as one JSON string under the settings key; any failure, including
 * timers being null, is swallowed.
 */
public static void saveTimers(){
	try{
		SettingsStore ss = AppContext.instance.settings;
		ss.beginEdit();
		ss.setString("S_10168",timers.toString());
		ss.commit();
	}catch(Exception e){
	}
}

}
