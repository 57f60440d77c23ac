/*
 * Lists medicine or measuring elements from the shared SQLite database, filtered by a set of form
 * codes chosen from the launch mode, and lets the user add doses, toggle, edit, delete and inspect
 * the current row. canHandleIntent fixes mode and formTypes, then loadArguments opens the database
 * through MedicineScreen.openDatabase and calls reloadElements, which re-queries the cursor that
 * every action reads its row from. Sub-screens report back through onActivityResultHost: request
 * 1000 after editing, 44 for the delete confirmation and 1001 for a typed dose count. Deletions,
 * added doses and sign toggles all finish by rescheduling the ingestion reminder.
 */
package app.medicine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MedicineListScreen extends CursorListScreen {
	
	/**
	 * Opened in loadArguments; every query and update here assumes it is non-null.
	 */
	public SQLiteDatabase database=null;
	/**
	 * 1 lists ingestions and 2 lists measurings; any other value leaves formTypes null, so
	 * canHandleIntent refuses the screen.
	 */
	public int mode=1;
	/**
	 * Bound as the parameters of the form IN(...) query in reloadElements.
	 */
	public String[] formTypes=null;
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if(resultCode!=Activity.RESULT_OK)return;
		if(requestCode==1000)
			reloadElements();
		else if(requestCode==44){
			// Position picked in the confirmation list; only 500 deletes, and any other position
			// leaves the element as it is.
			int actionSelectReference=data.getExtras().getInt("position");
			switch(actionSelectReference){
			case 500:
				deleteElement(false);
				break;
				
			}
		}else if(requestCode==1001){
			// An empty answer is ignored, and non-numeric text throws in Integer.valueOf and is
			// swallowed, so nothing happens.
			String text=data.getExtras().getString("text", "");
			if(!"".equals(text))
				try{
					int cnt=Integer.valueOf(text);
					// Only counts from 1 to 1000 are accepted: "30" adds thirty doses, while "0"
					// or "1500" show the wrong-input notice.
					if(cnt>=1 && cnt<=1000)
						takeDose(cnt);
					else showNotice(1, "", translate("msg_wronginput2"));
				}catch(Exception e){}
		}
	}
	
	@Override
	public boolean canHandleIntent(Intent intent) {
		if(activity==null)
			return false;
		ready=true;
		// Defaults to ingestion mode when the launcher gives no mode.
		mode=intent.getIntExtra("mode", 1);
		switch(mode){
		case 1:
			intent.putExtra("title", translate("title_scheduleingestions"));
			formTypes=new String[]{"6","7","2","5","3","1","4"};
			break;
		case 2:
			intent.putExtra("title", translate("title_schedulemeasurings"));
			formTypes=new String[]{"8","10","9"};
			break;
		}
		if(formTypes==null)return false;
		return super.canHandleIntent(intent);
	}
	
	@Override
	public void updateItem(int i, boolean silent) {
		if(!moveAndShow(i, silent))return;
		// A negative amount marks a disabled element; the screen shows the absolute value and
		// speech adds the disabled prefix, so -12 is shown as 12 and announced as disabled.
		int quantity=cursor.getInt(cursor.getColumnIndex("amount"));
		currentText=cursor.getString(cursor.getColumnIndex("name"));
		// displayText carries coloured HTML for the view, while currentText keeps the plain
		// wording used for speech.
		displayText=AppUtils.formatColoredText(KioskActivity.colors.labelColor, currentText+"<br/>"+translate("msg_availabledoses")+": ");
		displayText+=AppUtils.formatColoredText(KioskActivity.colors.valueColor, ""+Math.abs(quantity));
		currentText+=" "+translate("msg_availabledoses")+": "+Math.abs(quantity);
		bodyView.setText(Html.fromHtml(displayText));
		if(!silent){
			String suffix=buildCountText();
			AppContext.instance.speech.speak((quantity<0?translate("msg_disabled"):"")+" "+currentText+suffix);
		}
	}
	
	
	@Override
	public void selectItem(int index) {
		showElementInfo();
	}
	
	@Override
	public boolean handleMenuAction(int action) {
		switch(action){
		case 2:
			// A count of 0 makes takeDose ask for the number first.
			takeDose(0);
			return true;
		case 3:
			showIngestions();
			return true;
		case 516:
			showElementInfo();
			return true;
		case 521:
			editElement();
			return true;
		case 513:
			deleteElement(true);
			return true;
		case 507:
			reverseAmount();
			return true;
		// Without an id the edit fragment creates a new element; its result code 1000 triggers a
		// reload.
		case 1:
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("mode", mode);
			intent.putExtra("uiclassname", MedicineEditFragment.class.getCanonicalName());
			startActivityForResultHost(intent, 1000);
			return true;
		}
		return super.handleMenuAction(action);
	}
	
	
	@Override
	public boolean loadArguments(Intent intent) {
		final Bundle extras=intent.getExtras();
		titleView.setText(extras.getString("title",""));
		database=MedicineScreen.openDatabase(false);
		if(database==null){
			return false;
		}
		reloadElements();
		return true;
	}
	
	@Override
	public void onKeyActionS1() {
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		// The menu strings depend on mode, and getDisabledActions greys out items that do not fit
		// the current row.
		intent.putExtra("strings",new int[]{mode==1?R.array.schedulemedicinescontextstr:R.array.schedulemeasuringscontextstr});
		intent.putExtra("disableditems", getDisabledActions());
		intent.putExtra("title", translate("title_menu"));
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent, 103);
	}
	
	@Override
	public void onKeyActionQ2() {
		// In state 1 this key acts as delete with confirmation; otherwise the base behaviour
		// applies.
		if(state==1)
			onKeyActionU1();
		else super.onKeyActionQ2();
	}
	
	@Override
	public void onKeyActionU1() {
		deleteElement(true);
	}
	
	
	
	
	
	public void takeDose(int cnt){
		// Disabled elements (negative amount) never receive doses.
		if(cursor==null || cursor.getCount()==0)return;
		int amount=cursor.getInt(cursor.getColumnIndex("amount"));
		if(amount<0)return;
		// Counts below 1 open a numeric editor; its answer returns as request 1001 and calls back
		// here with the typed count.
		if(cnt<1){
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("allowedkeyboards",ToneSequences.beepPattern);
			intent.putExtra("kbdindex", 1);
			intent.putExtra("inputtype", 3);
			intent.putExtra("title", translate("title_adddoses")+" "+cursor.getString(cursor.getColumnIndex("name")));
			intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
			startActivityForResultHost(intent, 1001);
			return;
		}
		int id=cursor.getInt(cursor.getColumnIndex("id"));
		// New events continue after the latest existing event of this element, or start now if
		// that event is past or there is none; with the last event tomorrow at 8:00, scheduling
		// continues from tomorrow 8:00.
		long lastTime=0;
		Cursor events=database.rawQuery("select * from events where element=? order by time", new String[]{""+id});
		if(events!=null && events.getCount()!=0){
			events.moveToLast();
			lastTime=events.getLong(events.getColumnIndex("time"));
			events.close();
		}else if(events!=null)
			events.close();
		long now=Calendar.getInstance().getTimeInMillis();
		if(lastTime<now)
			lastTime=now;
		MedicineElement medicineElement=new MedicineElement();
		if(!medicineElement.load(database, id))
			return;
		// The stock is only raised once loading and scheduling both succeed.
		if(!medicineElement.scheduleEvents(database, lastTime, cnt))
			return;
		AppContext.instance.tones.queueSilence(1500.0, 500);
		// Stock grows by the added count, e.g. 5 + 30 = 35, and changed records when.
		amount+=cnt;
		ContentValues cv=new ContentValues();
		cv.put("amount", amount);
		cv.put("changed", now);
		if(database.update("elements", cv, "id=?", new String[]{""+id})<1)
			return;
		MedicineScreen.scheduleIngestionReminder(true);
		reloadElements();
	}
	
	public void deleteElement(boolean ask){
		if(cursor==null || cursor.isAfterLast())return;
		if(ask)
			showIntList(translate("title_deleteitem"), R.array.okcancelstr, 44);
		else{
			// Both statements read the id from the cursor before reloadElements replaces it;
			// removing the events too keeps reminders from firing for a deleted element.
			database.execSQL("delete from elements where id=?", new String[]{""+cursor.getLong(cursor.getColumnIndex("id"))});
			database.execSQL("delete from events where element=?", new String[]{""+cursor.getLong(cursor.getColumnIndex("id"))});
			reloadElements();
			MedicineScreen.scheduleIngestionReminder(true);
		}
	}
	
	public void editElement(){
		if(cursor==null || cursor.getCount()==0)return;
		int amount=cursor.getInt(cursor.getColumnIndex("amount"));
		// Only elements with zero or negative stock can be edited, matching getDisabledActions,
		// which disables 521 for positive stock.
		if(amount>0)return;
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("idtoedit", cursor.getInt(cursor.getColumnIndex("id")));
		intent.putExtra("mode", mode);
		intent.putExtra("uiclassname", MedicineEditFragment.class.getCanonicalName());
		startActivityForResultHost(intent,1000);
	}
	
	public int[] getDisabledActions(){
		final Set<Integer> res=new TreeSet<Integer>();
		// With no rows every row-specific action is disabled; otherwise edit is disabled for
		// positive stock and adding doses for disabled elements.
		if(cursor==null || cursor.getCount()==0){
			res.add(2);
			res.add(516);
			res.add(513);
			res.add(521);
			res.add(507);
			res.add(3);
		}else{
			if(cursor.getInt(cursor.getColumnIndex("amount"))>0)
				res.add(521);
			else if(cursor.getInt(cursor.getColumnIndex("amount"))<0)
				res.add(2);
		}
		return AppUtils.toIntArray(res);
	}
	
	public void reloadElements(){
		// The cursor position survives the re-query and is clamped to the new row count: position
		// 4 with three rows left becomes 2.
		int selectedIndex=0;
		if(cursor!=null && cursor.getCount()>0)
			selectedIndex=cursor.getPosition();
		if(cursor!=null)
			cursor.close();
		// One placeholder per form code, so three codes give "in(?,?,?)".
		String q="select * from elements where form in(";
		for(int i=0;i<formTypes.length;i++)
			q+=(i>0?",?":"?");
		q+=")";
		cursor=database.rawQuery(q, formTypes);
		if(cursor.getCount()>0){
			if(selectedIndex>=cursor.getCount())
				selectedIndex=cursor.getCount()-1;
			if(selectedIndex<0)
				selectedIndex=0;
			cursor.moveToPosition(selectedIndex);
		}
		updateItem(0, false);
	}
	
	public void showElementInfo(){
		if(cursor==null || cursor.isAfterLast())return;
		MedicineElement medicineElement=new MedicineElement();
		if(!medicineElement.load(database, cursor.getLong(cursor.getColumnIndex("id")))){
			showNotice(1, "", translate("msg_error"));
			return;
		}
		StringBuffer sb=new StringBuffer();
		String[] infoLines;
		// Measuring mode takes its labels and form names from the measuring arrays; other modes
		// use the medicine labels.
		if(mode==2){
			infoLines=getResources2().getStringArray(R.array.editmeasuringstr);
			medicineElement.formNames=getResources2().getStringArray(R.array.measuringtypesstr);
		}else
			infoLines=getResources2().getStringArray(R.array.editmedicinestr);
		for(int i=0;i<infoLines.length;i++){
			// Each entry is "code`label"; codes 518, 6 and 8 are skipped, codes 1–5 and 7 append
			// their value after the label, and other codes show the label alone.
			String[] parts=infoLines[i].split("`");
			if("518".equals(parts[0]))continue;
			if("6".equals(parts[0]))continue;
			if("8".equals(parts[0]))continue;
			sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, parts[1])+" ");
			if("1".equals(parts[0]))sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, medicineElement.name));
			else if("2".equals(parts[0]))sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, medicineElement.description));
			else if("3".equals(parts[0]))sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, medicineElement.describeForm()));
			else if("4".equals(parts[0]))sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, ""+Math.abs(medicineElement.amount)));
			else if("5".equals(parts[0]))sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, medicineElement.describeIngestion()));
			else if("7".equals(parts[0]))sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, medicineElement.describeSchedule()));
			sb.append("<br/>");
		}
		showNotice(12,"",sb.toString());
	}
	
	public void showIngestions(){
		if(cursor==null || cursor.getCount()==0)return;
		int id=cursor.getInt(cursor.getColumnIndex("id"));
		// Collects the ids of all events of this element and passes them as "II" to the ingestion
		// list; nothing opens when there are none.
		Cursor events=database.rawQuery("select * from events where element=?", new String[]{""+id});
		if(events!=null && events.getCount()!=0){
			events.moveToFirst();
			final String[] II=new String[events.getCount()];
			for(int i=0;i<II.length;i++){
				II[i]=""+events.getInt(events.getColumnIndex("id"));
				events.moveToNext();
			}
			events.close();
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("II", II);
			intent.putExtra("uiclassname", IngestionListFragment.class.getCanonicalName());
			startActivityHost(intent);
		}else if(events!=null){
			events.close();
		}
	}
	
	/**
	 * Negating the stock toggles the disabled state: 20 becomes -20 and its unrealised events
	 * (empty value) are deleted, while -20 becomes 20 and twenty events are scheduled from now.
	 * Zero stays zero and touches no events.
	 */
	public void reverseAmount(){
		if(cursor==null || cursor.getCount()==0)return;
		int amount=cursor.getInt(cursor.getColumnIndex("amount"));
		long id=cursor.getLong(cursor.getColumnIndex("id"));
		long now=Calendar.getInstance().getTimeInMillis();
		int newAmount=-1*amount;
		ContentValues cv=new ContentValues();
		cv.put("amount", newAmount);
		cv.put("changed", now);
		if(database.update("elements", cv, "id=?", new String[]{""+id})<1)
			return;
		if(newAmount>0){
			MedicineElement medicineElement=new MedicineElement();
			if(!medicineElement.load(database, id))
				return;
			medicineElement.scheduleEvents(database, now, newAmount);
		}else if(newAmount<0){
			database.execSQL("delete from events where element=? and value=''", new String[]{""+id});
		}
		reloadElements();
		updateItem(0, false);
		MedicineScreen.scheduleIngestionReminder(true);
	}
	
}
