/*
 * Shows medicine ingestion events, joined with their elements, as a list read one row at a time:
 * each row is drawn as coloured HTML and spoken aloud. A launch carrying cronarguments plays a
 * looping alarm, wakes the screen, limits the list to the given event ids and turns on serving
 * mode, where selecting a row opens an action dialog. Recording an ingestion fills in the event
 * and lowers the element's amount, while deleting first asks the element to schedule more events.
 * Every change goes through reloadCursor, and finishActivity always reschedules the reminder and
 * stops playback.
 */
package app.medicine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class IngestionListFragment extends CursorListScreen
{
	public SQLiteDatabase database = null;
	public String[] selectedIds = null;
	public boolean servingMode = false;
	public MediaPlayer player = null;
	public String filter = "";
	/**
	 * Runs for two minutes, ticking every two seconds. Each tick in normal ringer mode raises the
	 * alarm stream one step from the level 1 set in startRingtone. If it is not cancelled, it
	 * closes the screen.
	 */
	public CountDownTimer ringTimer = new CountDownTimer(120000, 2000) {
		public void onTick(long millisUntilFinished) 
		{
			AppContext app = AppContext.instance;
			if (app.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				app.audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0);
			}
		}
		public void onFinish() 
		{
			IngestionListFragment.this.finishActivity();
		}
	};
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResultHost(requestCode, resultCode, data);
		// A cancelled dialog changes nothing. Code 1001 returns the value typed for
		// applyIngestion, and code 1000 returns the row chosen in the action list opened by
		// selectItem.
		if (resultCode != Activity.RESULT_OK) return;
		switch (requestCode)
		{
		case 1001:
			applyIngestion(data.getExtras().getString("text"));
			break;
		case 1000:
			handleActionPosition(data.getExtras().getInt("position"));
			break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent) 
	{
		if (activity == null) return false;
		ready = true;
        // A default title is added before the base check, so the intent always carries one.
        if (!intent.hasExtra("title")) intent.putExtra("title",translate("title_ingestionslist"));
        if (!super.canHandleIntent(intent)) return false;
        // Only a reminder launch starts the alarm sound.
        if (intent.hasExtra("cronarguments")) startRingtone("android.resource://sk.rentario.corvus/2131755020");
        return true;
	}

	@Override
	public void updateItem(int direction, boolean withHaptic)
	{
		if (!moveAndShow(direction, withHaptic)) return;
		// Manual navigation stops only the volume escalation; the player keeps looping until
		// stopPlayback.
		if (direction!=0) ringTimer.cancel();
		long timeInMilis = cursor.getLong(cursor.getColumnIndex("time"));
		String timeStr = AppUtils.formatDate(timeInMilis);
		// A row counts as missed only outside serving mode, while it is still pending and its time
		// has passed. For example, a row due at 10:00 and read at 10:05 is spoken with the missed
		// prefix.
		boolean timeIsExpired = !servingMode && !isCurrentEmpty() && Calendar.getInstance().getTimeInMillis()>timeInMilis;
		currentText = cursor.getString(cursor.getColumnIndex("name"));
		// For timed forms, a value already recorded is shown in parentheses.
		if (MedicineElement.isTimedIngestion(cursor.getInt(cursor.getColumnIndex("element.form"))))
		{
			String arg = cursor.getString(cursor.getColumnIndex("value"));
			if (!"".equals(arg)) currentText+=" ("+arg+")";
		}
		// Rows that are done or unavailable are greyed out. A pending row uses the label colour,
		// with a line break before the time.
		displayText = isCurrentEmpty()?"<font color='"+KioskActivity.colors.disabledColor+"'>"+currentText+"</font>" : AppUtils.formatColoredText(KioskActivity.colors.labelColor, currentText+"<br/>"); 
		displayText+= AppUtils.formatColoredText(KioskActivity.colors.valueColor, timeStr);
		currentText = currentText + " " + timeStr;
		bodyView.setText(Html.fromHtml(displayText));
		// Speech is skipped on haptic navigation. reloadCursor passes false, so every reload
		// speaks the current row.
		if (!withHaptic)
			AppContext.instance.speech.speak((timeIsExpired?translate("msg_missed")+" ":"")+(isCurrentEmpty()?translate("msg_not_available"):"")+" "+currentText+buildCountText());
	}

	@Override
	public void selectItem(int which)
	{
		// Acts only in serving mode on a pending row. The alarm is silenced before the dialog
		// opens.
		if (servingMode && cursor!=null && cursor.getCount()!=0 && !isCurrentEmpty())
		{
			if (player!=null) stopPlayback();
			String elementName = cursor.getString(cursor.getColumnIndex("name")); 
			String extra = " "+elementName+", "+cursor.getString(cursor.getColumnIndex("description"));
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("strings", new int[] {R.array.ingestionactionsstr});
			intent.putExtra("title", translate("title_applyingestion")+extra);
			intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
			startActivityForResultHost(intent, 1000);
		}
	}

	@Override
	public boolean handleMenuAction(int menuItemId)
	{
		String newfilter = null;
		long currentTime = Calendar.getInstance().getTimeInMillis(); 
		switch (menuItemId)
		{
		case 1: break;
		case 2: newfilter = "events.value='' and events.time<"+currentTime; break;
		case 3: newfilter = "events.time>"+currentTime; break;
		case 4: newfilter = "events.value=''"; break;
		default:  return super.handleMenuAction(menuItemId);
		}
		filter = newfilter;
		reloadCursor();
		return true;
	}
	
	@Override
	public boolean loadArguments(Intent intent) 
	{
		Bundle params = intent.getExtras(); 
		titleView.setText(params.getString("title",""));
		servingMode = params.getBoolean("servingmode",false);
		// Without a custom filter, only pending events are listed.
		filter = params.getString("customfilter","events.value=''");
		if (params.containsKey("cronarguments"))
		{
			try
			{
				// The field II holds comma-separated event ids, so "12,15" becomes two ids. A
				// parse error is ignored, which leaves selectedIds null and falls back to the II
				// string array extra.
				JSONObject json = new JSONObject(params.getString("cronarguments"));
				if (json.has("II"))
				{
					selectedIds = json.optString("II").split(",");
				}
				if (selectedIds!=null && selectedIds.length>0)
				{
					servingMode = true;
					// Lets the reminder appear over the lock screen and keep the display on while
					// it is served.
					activity.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);				
				}
			}
			catch (Exception e) {}
		}
		if (selectedIds==null) selectedIds = params.getStringArray("II");
		if (servingMode) MedicineScreen.scheduleIngestionReminder(false);
		database = MedicineScreen.openDatabase(false);
		// Without a database the screen closes at once.
		if (database==null) finishActivity();
		else reloadCursor();
		return true;
	}

	@Override
	public void onKeyActionS1()
	{
		if (servingMode) return;
		showIntList(translate("title_filter"), R.array.ingestionsfilterstr, 103);
	}	

	public void stopPlayback() 
	{
		// Stop errors are swallowed, so release and the reset to null always happen. Calling it
		// with no player only cancels the timer.
		ringTimer.cancel();
		try { if (player!=null && player.isPlaying()) player.stop(); } catch (Exception e) {}
		if (player!=null) player.release();
		player = null;
	}
	
	public void handleActionPosition(int position) 
	{
		// Position 1 records the ingestion and position 3 deletes the event; every other position
		// does nothing.
		switch (position)
		{
			case 1: applyIngestion(null); break;
			case 3: deleteEvent(); break;
		}
	}

	public void reloadCursor() 
	{
		if (cursor!=null) cursor.close();
		// The alias separates the event id from the element id, because both tables are selected
		// with *.
		String sql = "select *,events.id as eventid from elements,events where events.element=elements.id ";
		if (selectedIds!=null && selectedIds.length>0)
		{
			sql+= "and events.id in (";
			// Adds one placeholder per selected id, so three ids give "in (?,?,?)", bound from
			// selectedIds.
			for (int i=0; i<selectedIds.length; i++) sql+=(i==0?"":",")+"?";
			sql+=") ";
		}
		sql+= (filter==null?"":"and "+filter)+" order by time"; 
		cursor = database.rawQuery(sql,selectedIds);
		if (cursor.getCount()>0) cursor.moveToFirst();
		// In serving mode an empty result ends the screen. Otherwise the first row is shown with
		// direction 0, which leaves the volume timer running.
		if (servingMode && cursor.getCount()==0) finishActivity();
		else updateItem(0, false);
	}
	
	public boolean startRingtone(String ringUri)
	{
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_ALARM);
		try
	    {
	        player.setDataSource(getContextHost(), Uri.parse(ringUri));
	        player.prepare();
	        player.setLooping(true);
	        AudioManager audioManager = AppContext.instance.audioManager;
	        // Starts quietly at level 1 for the timer to raise. In other ringer modes the player
	        // stays silent, but the timer still closes the screen after two minutes.
	        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
	        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) player.start();
	        ringTimer.start();
	        return true;
	    }
	    catch (Exception e)
	    {
	        // On any setup error the player is released, the error is shown, and false is
	        // returned.
	        player.release();
	        player = null;
	        showNotice(4,"",e.toString());
	    }
		return false;
	}
	
	// True when there is no current row or its ingestion value is already filled in.
	public boolean isCurrentEmpty()
	{
		return cursor==null || cursor.isAfterLast() || !cursor.getString(cursor.getColumnIndex("value")).equals("");
	}

	public void applyIngestion(String arg)
	{
		ContentValues values = new ContentValues();
		boolean success = false;
		// Forms 1 to 5 always record "1". Forms 8 to 10 need a typed value: with none, a text
		// input opens under code 1001, and its result calls back here with the text. Any other
		// form shows a notice and stores nothing.
		switch (cursor.getInt(cursor.getColumnIndex("elements.form")))
		{
		case 1: case 2: case 3: case 4:
		case 5: arg="1"; break;
		case 8: case 9: case 10:
			if (arg==null || arg.length()==0)
			{
		        startInputActivity(cursor.getString(cursor.getColumnIndex("name")),"",null , 4, -1, 1, 1, 1001);
		        return;
			}
			break;
		default:
			showNotice(1, "", "please fix");
			return;
		}
		values.put("value",arg);
		int eventId = cursor.getInt(cursor.getColumnIndex("eventid"));		
		int elementId = cursor.getInt(cursor.getColumnIndex("event.element"));
		int availableChecks = cursor.getInt(cursor.getColumnIndex("element.amount"));
		values.put("realized",Calendar.getInstance().getTimeInMillis());
		// The amount is read from the cursor before the update and lowered only after the event
		// row changed, for example from 10 to 9. If either update touches no row, nothing is
		// reloaded.
		if (database.update("events", values, "id=?", new String[] {eventId+""})>0)
		{
			values.clear(); 
			availableChecks--;
			values.put("amount", availableChecks);
			if (database.update("elements", values, "id=?", new String[] {elementId+""})>0) success=true;
		}
		if (!success) return; 
		reloadCursor();
		MedicineScreen.scheduleIngestionReminder(false);
	}

	public void deleteEvent()
	{
		int eventId = cursor.getInt(cursor.getColumnIndex("eventid"));		
		int elementId = cursor.getInt(cursor.getColumnIndex("event.element")); 
		// Uses the time of the last row among this element's events as the start point for
		// scheduleEvents. If that scheduling fails, the event is kept.
		Cursor eventsCursor = database.rawQuery("select * from events where element=?",new String[] {elementId+""});
		if (eventsCursor==null || eventsCursor.getCount()==0)
		{
			if (eventsCursor!=null) eventsCursor.close();
			return;
		}
		eventsCursor.moveToLast();
		long leastDateInMilis = eventsCursor.getLong(eventsCursor.getColumnIndex("time"));
		eventsCursor.close();
		MedicineElement element = new MedicineElement();
		element.load(database,elementId);
		if (!element.scheduleEvents(database, leastDateInMilis, 1)) return;
		database.execSQL("delete from events where id=?", new String[] {eventId+""});
		// Drops the deleted id from the selection. An empty selection closes the screen, because
		// reloadCursor with no ids would drop the id condition and list every event.
		if (selectedIds!=null && selectedIds.length>0)
		{
			ArrayList<String> newIds = new ArrayList<String>();
			for (int i=0; i<selectedIds.length; i++) if (!(""+eventId).equals(selectedIds[i])) newIds.add(selectedIds[i]);
			selectedIds = new String[newIds.size()];
			if (newIds.size()==0)
			{
				finishActivity();
				return;
			}
			selectedIds = newIds.toArray(selectedIds);
		}
		reloadCursor();
		MedicineScreen.scheduleIngestionReminder(false);
		
	}

	@Override
	public void handleVolumeDownHold(boolean withModifers) 
	{
		// A plain volume-down hold silences a playing alarm; otherwise the base behaviour runs.
		if (withModifers || player==null) super.handleVolumeDownHold(withModifers);
		else stopPlayback();
	}

	@Override
	public void finishActivity() 
	{
		// Reached from the timer ending, from an empty serving list and from a missing database.
		// In each case the reminder is rescheduled and the alarm stopped before the screen closes.
		MedicineScreen.scheduleIngestionReminder(true);
		stopPlayback();
		super.finishActivity();
	}
}
