/*
 * Holds the medicine module's shared state, a static SQLite database and a config store in the
 * "medicineman" data directory, opened lazily and reused by the list screens.
 * scheduleIngestionReminder scans unrealised events, counts past ones as missed, and registers one
 * one-time cron job for the earliest future time carrying the ids of every event due then.
 * updateMissedCount mirrors the missed count into a single replaceable message. As a menu it
 * routes to the ingestion list, the medicine and measuring lists and a catalog search, whose
 * choice comes back as request 107.
 */
package app.medicine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.SplashScreen;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.PrefsStore;
import app.cron.CronManager;
import app.notifications.MessageInfo;
import app.notifications.MessageStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MedicineScreen extends ListDialogActivity{
	
	/**
	 * Null until openDatabase succeeds; finishActivity closes and clears it so the next call
	 * reopens.
	 */
	public static SQLiteDatabase database;
	public static PrefsStore config;
	public static ReminderReceiver reminderReceiver;
	
	public static synchronized void scheduleIngestionReminder(boolean updateMissed){
		openDatabase(true);
		openConfig(true);
		final CronManager crm=CronManager.getInstance();
		if(database==null || config==null || crm==null)return;
		// The earlier job is removed first, so at most one reminder stays pending.
		crm.removeJob("sk.rentario.corvus.medicines.action_serve_ingestions");
		// An empty value marks an unrealised event; ordering by time lets the loop stop at the
		// first time past the earliest future one.
		Cursor c=database.rawQuery("select * from events where value='' order by time",null);
		if(c.getCount()==0){c.close();if(updateMissed)updateMissedCount(0);return;}
		c.moveToFirst();
		String ii="";
		long max=0;
		int missed=0;
		long ref=Calendar.getInstance().getTimeInMillis();
		while(!c.isAfterLast()){
			long time=c.getLong(c.getColumnIndex("time"));
			// Events already due are counted as missed and not scheduled.
			if(time<ref){
				missed++;
				c.moveToNext();
				continue;
			}
			// The first future time becomes the target and only events at exactly that time are
			// grouped: times 9:00, 9:00 and 12:00 give both 9:00 ids and a job at 9:00.
			if(max==0)max=time;
			if(time!=max)break;
			ii+=(ii.length()==0?"":",")+c.getInt(c.getColumnIndex("id"));
			c.moveToNext();
		}
		c.close();
		if(updateMissed)
			updateMissedCount(missed);
		if(ii.length()==0)
			return;
		try{
			JSONObject o=new JSONObject();
			o.put("II",ii);
			crm.addOneTime("sk.rentario.corvus.medicines.action_serve_ingestions", "sk.rentario.corvus.medicines.action_serve_ingestions", o.toString(), max, true);
			// ReminderReceiver is registered in the manifest, so the reminder reaches it in any process.
		}catch(Exception e){}
	}

	
	/**
	 * Returns the cached database when open and null without storage permissions; a read-only
	 * caller gets null rather than creating a missing directory, but an existing directory is
	 * always opened writable.
	 */
	public static synchronized SQLiteDatabase openDatabase(boolean readonly){
		if(database!=null)
			return database;
		if(!KioskActivity.checkPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"}))
				return null;
		File dd=new File(AppContext.instance.dataDir, "medicineman");
		if(!dd.exists()){
			if(readonly)
				return null;
			dd.mkdirs();
		}
		database=SQLiteDatabase.openOrCreateDatabase(dd.getAbsolutePath()+"/.data", null);
		// The tables are created only if absent, so reopening keeps existing data.
		database.execSQL("CREATE TABLE IF NOT EXISTS elements(id INTEGER PRIMARY KEY,name TEXT,description TEXT,form INTEGER,amount INTEGER,ingestion INTEGER,ingestionparameters TEXT,created INTEGER,changed INTEGER,owner integer default 1);");
		database.execSQL("CREATE TABLE IF NOT EXISTS events(id INTEGER PRIMARY KEY,element INTEGER,time INTEGER,realized INTEGER,value text)");
		database.execSQL("CREATE TABLE IF NOT EXISTS info(id INTEGER,part TEXT,data TEXT,time INTEGER)");
		return database;
	}
	
	/**
	 * Follows the same permission and directory rules as openDatabase and caches the store.
	 */
	public static synchronized PrefsStore openConfig(boolean readonly){
		if(config!=null)
			return config;
		if(!KioskActivity.checkPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"}))
				return null;
		File dd=new File(AppContext.instance.dataDir, "medicineman");
		if(!dd.exists()){
			if(readonly)
				return null;
			dd.mkdirs();
		}
		config=new PrefsStore(dd.getAbsolutePath()+"/config");
		return config;
	}
	
	
	
	public static synchronized void updateMissedCount(int missedRealizations){
		// Works only after openConfig has run; otherwise the count is not shown.
		if(config==null)return;
		final MessageStore mst=MessageStore.getInstance(AppContext.instance.context);
		if(mst==null)
			return;
		String oldSubject=null;
		// S_5 keeps the id of the last missed-events message; it is deleted on every call, so a
		// count of 0 just removes it.
		long oldId=config.getLong("S_5", -1);
		MessageInfo oldMessage=null;
		if(oldId!=-1)
			oldMessage=mst.getMessage(oldId);
		if(oldMessage!=null)
			oldSubject=oldMessage.getSubject();
		if(oldId!=-1)
			mst.deleteMessage(oldId);
		if(missedRealizations==0)return;
		String subject=AppUtils.getLocalizedString("title_missedevents")+missedRealizations;
		MessageInfo message=new MessageInfo(AppUtils.getLocalizedString("title_medicines").replaceAll(":$", ""), "", "reminders.example", subject, "", "showitems://missedingestions", 0, Calendar.getInstance().getTimeInMillis()/1000,0);
		// The insert flag is false when the subject text, and so the count, is unchanged, and true
		// when it differs.
		if(subject.equals(oldSubject))
			oldId=mst.insertMessage(message, false);
		else
			oldId=mst.insertMessage(message, true);
		config.putLong("S_5", oldId);
		config.save();
	}
	
	/**
	 * The search dialog's choice arrives as a broadcast and is replayed as request 107 with result
	 * -1, the value of RESULT_OK.
	 */
	public BroadcastReceiver findReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("sk.rentario.corvus.FindMedicineAction".equals(action)){
					onActivityResultHost(107, -1, intent);
			}
		}
	};
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if(resultCode!=Activity.RESULT_OK)return;
		if(requestCode==107){
			final Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			// Position 1 (find by EAN) searches by EAN and 2 (favourites) opens the cached catalog.
			// Other positions open the info screen with neither flag.
			int action=data.getExtras().getInt("position",1);
			intent.putExtra("uiclassname", app.medicine.MedicineInfoActivity.class.getCanonicalName());
			if(action==1)
				intent.putExtra("ean", true);
			else if(action==2)
				intent.putExtra("showcache", true);
			startActivityHost(intent);
		}
	}
	
	@Override
	public boolean canHandleIntent(Intent intent) {
		if(activity==null)
			return false;
		ready=true;
		pendingPermissions=new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
		intent.putExtra("strings", new int[]{R.array.pillsstr});
		intent.putExtra("title", translate("title_medicines"));
		return super.canHandleIntent(intent);
	}
	
	@Override
	public void onResumeHost() {
		try{
			// Any receiver left from the search dialog is dropped on resume; unregistering one
			// that is not registered throws, which is ignored.
			unregisterReceiverHost(findReceiver);
		}catch(Exception e){}
		super.onResumeHost();
	}
	
	@Override
	public void selectItem(int index) {
		// 1 opens the ingestion list, 2 and 3 the element list in ingestion or measuring mode, 4
		// the catalog search dialog.
		switch(index){
		case 1:
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname", IngestionListFragment.class.getCanonicalName());
			startActivityHost(intent);
			break;
		case 2:
		case 3:
			intent=new Intent(getContextHost(),UIUniversalActivity.class);
			if(index==3)
				intent.putExtra("mode", 2);
			intent.putExtra("uiclassname", MedicineListScreen.class.getCanonicalName());
			startActivityHost(intent);
			break;
		case 4:
			// Registered before the dialog starts so its broadcast result is caught.
			registerReceiverHost(findReceiver, new IntentFilter("sk.rentario.corvus.FindMedicineAction"));
			intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
			intent.putExtra("title", currentText);
			intent.putExtra("stringarray", new String[]{translate("item_univerzal_find"),translate("item_medicineCatalog_findByEan"),translate("item_medicineCatalog_favorites")});
			intent.putExtra("resultaction", "sk.rentario.corvus.FindMedicineAction");
			startActivityForResultHost(intent, 107);
			try{
				// Outside Slovak and Czech locales the user is told the catalog data is in Slovak.
				String lang=Locale.getDefault().getLanguage();
				if(!"sk".equals(lang) && !"cs".equals(lang))
					showNotice(4, "", String.format(translate("msg_datanotinyourlanguage"),"Slovak"));
			}catch(Exception e){}
		}
	}
	
	
	@Override
	public boolean handleMenuAction(int action) {
		switch(action){
		case 524:
			showNotice(4, "",translate("msg_aboutmedicines"));
			return true;
		case 517:
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname", app.medicine.HourSettingsActivity.class.getCanonicalName());
			startActivityHost(intent);
			return true;
		}
		return super.handleMenuAction(action);
	}
	
	@Override
	public void onKeyActionS1() {
		startIntList(translate("title_menu"), R.array.medicinemancontextstr, null, 0, 103);
	}
	
	@Override
	public void onArgumentsLoaded(Bundle args) {
		if(!ensurePermissions())
			return;
		openDatabase(false);
		final Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("stringarray", new String[]{translate("item_medicinesSplash")});
		intent.putExtra("title", translate(""));
		intent.putExtra("showtext", true);
		intent.putExtra("uiclassname", SplashScreen.class.getCanonicalName());
		startActivityHost(intent);
	}
	
	
	@Override
	public void finishActivity() {
		if(database!=null)database.close();
		database=null;
		try{
			unregisterReceiverHost(findReceiver);
		}catch(Exception e){}
		super.finishActivity();
	}
	
	
	/**
	 * Started by the cron reminder; opens the ingestion list in a new task, which a receiver
	 * context requires, passing the cron arguments holding the due event ids.
	 */
	public static class ReminderReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			final Intent listIntent=new Intent(context,UIUniversalActivity.class);
			listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(intent.hasExtra("cronarguments"))
				listIntent.putExtra("cronarguments", intent.getExtras().getString("cronarguments"));
			listIntent.putExtra("uiclassname", IngestionListFragment.class.getCanonicalName());
			context.startActivity(listIntent);
			
		}
	}
	
}
