/*
 * Lists medicine or measuring elements from a SQLite database, keeping only rows whose form is in
 * a set of form codes picked in onCreate from the "mode" extra (1 medicines, 2 measuring). The
 * user can add doses, flip an element between active and disabled by negating its amount, edit,
 * delete, and view details or event history. onCreate fills forms and the title before
 * super.onCreate; initFromIntent then opens the database and calls getDeviceCode, which re-queries
 * into the shared cursor. Sub-screens return through onActivityResult, keyed by request codes 44,
 * 1000 and 1001. Each change to elements or events refreshes the list and calls
 * MedicinesMainActivity.serveIngestions(true).
 */
package sk.rentario.corvus.medicines;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.common.AppContext;
import sk.rentario.corvus.common.Utils;
import sk.rentario.corvus.editor.EditorActivity;

public class MedicinesManagerActivity extends ListDbActivity {

   /**
    * Opened in initFromIntent; if it cannot be opened the screen closes.
    */
   protected SQLiteDatabase db = null;
	/**
	 * 1 means medicines and 2 means measuring; it picks the string arrays and is passed on to the
	 * editor.
	 */
	protected int mode4 = 1;
	/**
	 * Form codes used as query arguments; set only in onCreate and left null for an unknown mode.
	 */
	protected String[] forms = null;
	
   @Override
   protected void onDeletePressed() { //override onDeletePressed for contextual action
      deleteElement(true); //Delete with confirmation
   }
   
   /**
    * Closes the old cursor and builds one placeholder per form, so three forms give "in(?,?,?)".
    * It then restores the previous row, clamped to the new row count, so deleting the last of five
    * rows leaves the cursor on the new last row (4 becomes 3).
    */
   protected void getDeviceCode() { //refresh list	
		int oldPosition = 0;
		// Position is kept only when the old cursor had rows; otherwise it starts at 0.
		if(cursor != null && cursor.getCount() > 0) oldPosition = cursor.getPosition();
		if(cursor != null) cursor.close();
		String sql = "select * from elements where form in(";
		for(int i = 0; i < forms.length; i++)
			sql += (i > 0 ? ",?" : "?");
		sql += ")";
		cursor = db.rawQuery(sql, forms);
		if(cursor.getCount() > 0) {
			if(oldPosition >= cursor.getCount()) oldPosition = cursor.getCount() - 1;
			if(oldPosition < 0) oldPosition = 0;
			cursor.moveToPosition(oldPosition);
		}
		updateView(0);
	} //end method refresh list
   
   /**
    * The codes match the cases in handleCommand. With no rows, every row-specific command is
    * disabled and only 1 (new element) is left. A positive amount disables 521 (edit) and a
    * negative one disables 2 (add doses), matching the guards in editElement and addDoses; an
    * amount of 0 disables nothing.
    */
   protected int[] getDisabledItems() { //create list of disabled items
      Set<Integer> disabledItems = new TreeSet<Integer>();
      if(cursor == null || cursor.getCount() == 0) {
         disabledItems.add(507);
         disabledItems.add(521);
         disabledItems.add(513);
         disabledItems.add(516);
         disabledItems.add(2);
         disabledItems.add(3);
      } else {
         if(cursor.getInt(cursor.getColumnIndex("amount")) > 0)
            disabledItems.add(521);
         else if(cursor.getInt(cursor.getColumnIndex("amount")) < 0)
            disabledItems.add(2);
      }
      return Utils.toIntArray(disabledItems);
   } //end method create list of disabled items
	
	/**
	 * Each entry of the field array is split on a backtick into a field code and a label. Codes
	 * 518, 6 and 8 are skipped, and other codes append the label plus the matching ElementStats
	 * value. The amount is shown as an absolute value because its sign only marks disabled
	 * elements. If loading fails, an error message is shown instead.
	 */
	protected void showDetails() { //show event details
		if(cursor != null && !cursor.isAfterLast()) {
			ElementStats ds = new ElementStats();
			if(ds.load(db, cursor.getLong(cursor.getColumnIndex("id")))) {
				StringBuffer text2 = new StringBuffer();
				String[] measuring = null;
				// Measuring mode uses its own field list and gives the stats object the measuring
				// type names.
				if(mode4 == 2) {
					measuring = getResources().getStringArray(R.array.editmeasuringstr);
					ds.measuringTypes = getResources().getStringArray(R.array.measuringtypesstr);
				} else measuring = getResources().getStringArray(R.array.editmedicinestr);
				for(int i = 0; i < measuring.length; i++) {
					String[] s3 = measuring[i].split("`");
					if("518".equals(s3[0]) || "6".equals(s3[0]) || "8".equals(s3[0])) continue;
					text2.append(Utils.colorize(Palette.label, s3[1]) + " ");
					if("1".equals(s3[0])) text2.append(Utils.colorize(Palette.value, ds.name));
					else if("2".equals(s3[0])) text2.append(Utils.colorize(Palette.value, ds.description));
					else if("3".equals(s3[0])) text2.append(Utils.colorize(Palette.value, ds.getFormText()));
					else if("4".equals(s3[0])) text2.append(Utils.colorize(Palette.value, "" + Math.abs(ds.amount)));
					else if("5".equals(s3[0])) text2.append(Utils.colorize(Palette.value, ds.getScheduleText()));
					else if("7".equals(s3[0])) text2.append(Utils.colorize(Palette.value, ds.getDosageText()));
					text2.append("<br/>");
				}
				showStaticMessage(12, "", text2.toString());						
			} else showStaticMessage(1, "", getStringResource("msg_error"));
		}
	} //end method show event details
	
	/**
	 * Gathers the ids of all events of the selected element and passes them as "II" to
	 * IngestionsManagerActivity. Nothing opens when the element has no events.
	 */
	protected void showEventHistory() { //show event history of given ingestion
		if(cursor == null || cursor.getCount() == 0) return;
		int element = cursor.getInt(cursor.getColumnIndex("id"));		
		// This local cursor shadows the field, so the list selection stays untouched.
		Cursor cursor = db.rawQuery("select * from events where element=?", new String[] {"" + element});
		String[] indexes = null;
		if(cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			indexes = new String[cursor.getCount()];
			for(int i = 0; i < indexes.length; i++) {
				indexes[i] = "" + cursor.getInt(cursor.getColumnIndex("id"));
				cursor.moveToNext();
			}
			cursor.close();
			Intent intent = new Intent(this, IngestionsManagerActivity.class);
			intent.putExtra("II", indexes);
			startActivity(intent);
		} else if(cursor != null) cursor.close();		
	} //end method show event history of given ingestion
	
	/**
	 * Negates the amount and stamps "changed". For example, 5 becomes -5, which disables the
	 * element and deletes its events with an empty value. -5 becomes 5, which schedules 5 doses
	 * from now. An amount of 0 stays 0 and changes no events.
	 */
	protected void reverseAmount() { //reverse amount for selected element
		if(cursor == null || cursor.getCount() == 0) return;
		int amount = cursor.getInt(cursor.getColumnIndex("amount"));
		long element = cursor.getLong(cursor.getColumnIndex("id"));
		long currentTime = Calendar.getInstance().getTimeInMillis();
		amount *= -1;
		ContentValues row = new ContentValues();
		row.put("amount", amount);
		row.put("changed", currentTime);
		int updated = db.update("elements", row, "id=?", new String[] {"" + element});
		if(updated >= 1) {
			if(amount > 0) {
				ElementStats ds = new ElementStats();
				if(!ds.load(db, element)) return;
				ds.scheduleDoses(db, currentTime, amount);
			} else if(amount < 0) db.execSQL("delete from events where element=? and value=''", new String[] {"" + element});
			getDeviceCode();
			updateView(0);
			MedicinesMainActivity.serveIngestions(true);
		}
	} //end method reverse amount for selected element
	
	/**
	 * Editing is allowed only when the amount is zero or negative; request 1000 makes
	 * onActivityResult re-query.
	 */
	protected void editElement() { //edit selected element
		if(cursor == null || cursor.getCount() == 0 || (cursor.getInt(cursor.getColumnIndex("amount")) > 0)) return;
		Intent intent = new Intent(this, MedicineEditorActivity.class);
		intent.putExtra("idtoedit", cursor.getInt(cursor.getColumnIndex("id")));
		intent.putExtra("mode", mode4);
		startActivityForResult(intent, 1000);
	} //end method edit selected element
	
	
	/*  +---------------------------------------------------------+
	    | Event handling functions and subroutines, handler stubs |
	    +---------------------------------------------------------+  */
   @Override
   protected void initFromIntent() { //initialize screen components from intent
		// The title extra was put into the intent by onCreate before super.onCreate ran.
		Bundle bundle = getIntent().getExtras();
		titleView.setText(bundle.getString("title", ""));				
		db = MedicinesMainActivity.openDatabase(false);
		if(db == null) closeScreen();
		else getDeviceCode();		
	} //end method initialize screen components from intent
	
	@Override
	protected void returnResult(int index) { //return on OK
		showDetails();		
	} //end method return on OK
	
	/**
	 * Builds HTML with the name and the absolute dose count for the screen, and a plain-text line
	 * for the announcement. The announcement is prefixed with the disabled message when the amount
	 * is negative.
	 */
	@Override
	protected void updateView(int position) { //update view on cursor move
		if(!moveCursor(position)) return;
		int amount = cursor.getInt(cursor.getColumnIndex("amount"));		
		itemText = cursor.getString(cursor.getColumnIndex("name"));
		displayText = Utils.colorize(Palette.label, itemText + "<br/>" + getStringResource("msg_availabledoses") + ": ");
		displayText += Utils.colorize(Palette.value, "" + Math.abs(amount));
		itemText += " " + getStringResource("msg_availabledoses");
		itemText += ": " + Math.abs(amount);
		messageView.setText(Html.fromHtml(displayText));
		boolean disabled = amount < 0;
		AppContext.Settings2.MessageBox.announce((disabled ? getStringResource("msg_disabled"): "") + " " + itemText + buildCounterSuffix());
   } //end method update view on cursor move
	
	@Override
	protected void handleCommand(int command) { //handle contextual commands
		// Codes: 1 new element, 2 add doses (count 0 asks for a number), 3 history, 507 reverse
		// amount, 513 delete with confirmation, 516 details, 521 edit.
		switch(command) {
			case 1:
				Intent intent = new Intent(this, MedicineEditorActivity.class);
				intent.putExtra("mode", mode4);
				startActivityForResult(intent, 1000);
				break;
			case 2:
				addDoses(0);
				break;
			case 3:
				showEventHistory();
				break;
			case 507:
				reverseAmount();
				break;
			case 513:
				deleteElement(true);
				break;
			case 516:
				showDetails();
				break;
			case 521:
				editElement();
				break;
		}
	} //end method handle contextual commands
	
	/**
	 * With count below 1 this opens a numeric editor under request 1001, and onActivityResult
	 * calls back with a value from 1 to 1000. Otherwise new doses are scheduled from the latest
	 * existing event time or now, whichever is later, and count is added to the stored amount. For
	 * example, amount 3 plus 10 gives 13.
	 */
	protected void addDoses(int count) { //add doses from active slot
		if(cursor == null || cursor.getCount() == 0 || cursor.getInt(cursor.getColumnIndex("amount")) < 0) return;
		if(count < 1) {
			Intent intent = new Intent(this, EditorActivity.class);
			intent.putExtra("allowedkeyboards", allowedKeyboards);
			intent.putExtra("kbdindex", 1);
			intent.putExtra("inputtype", 3);
			intent.putExtra("title", getStringResource("title_adddoses") + " " + cursor.getString(cursor.getColumnIndex("name")));
			startActivityForResult(intent, 1001);
		} else {
			int element = cursor.getInt(cursor.getColumnIndex("id"));
			// Ordered by time, so the last row holds the latest event.
			Cursor events = db.rawQuery("select * from events where element=? order by time", new String[] {"" + element});
			long lastEventTime = 0;
			if(events != null && events.getCount() != 0) {
				events.moveToLast();
				lastEventTime = events.getLong(events.getColumnIndex("time"));
				events.close();
			} else if(events != null) events.close();
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Keeps new doses from being scheduled in the past.
			if(lastEventTime < currentTime) lastEventTime = currentTime;
			ElementStats ds = new ElementStats();
			if(!ds.load(db, element)) return;
			// The stored amount changes only after scheduling succeeds.
			if(!ds.scheduleDoses(db, lastEventTime, count)) return;
			AppContext.Settings2.Feedback.playTone(1500D, 500);
			// The list cursor still points at this element, so this is its amount before the
			// addition.
			count = cursor.getInt(cursor.getColumnIndex("amount")) + count;
			ContentValues row = new ContentValues();
			row.put("amount", count);
			row.put("changed", currentTime);
			int updated = db.update("elements", row, "id=?", new String[] {"" + element});
			if(updated >= 1) {				
				MedicinesMainActivity.serveIngestions(true);
				getDeviceCode();
			}
		}		
	} //end method add doses from active slot
	
   /**
    * With confirm set, this opens an OK/Cancel list under request 44, and onActivityResult calls
    * back with false when position 500 is chosen. Without it, the element and all its events are
    * deleted.
    */
   protected void deleteElement(boolean confirm) { //delete selected element
	   if(cursor == null || cursor.isAfterLast()) return;
		if(confirm) openResourceList(getStringResource("title_deleteitem"), R.array.okcancelstr, 44);
		else {
			// Both deletes read the id from the cursor before getDeviceCode replaces it.
			db.execSQL("delete from elements where id=?", new String[] {"" + cursor.getLong(cursor.getColumnIndex("id"))});
			db.execSQL("delete from events where element=?", new String[] {"" + cursor.getLong(cursor.getColumnIndex("id"))});
			getDeviceCode();
			MedicinesMainActivity.serveIngestions(true);
		}
   } //end method delete selected element
	
	@Override
	protected void onTouchLower() { //override onTouchLower event for contextual action
		// This tests the superclass field mode, not mode4.
		if(mode == 1) onDeletePressed();
		else super.onTouchLower();
	} //end method override onTouchLower event
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
      if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case 44:
					// Only position 500 leads to the actual delete.
					if(data.getExtras().getInt("position") == 500) deleteElement(false);
					break;
				case 1000:
					getDeviceCode();
					break;
				case 1001:
					String input = data.getExtras().getString("text", "");
					if(!"".equals(input)) {
						try {
							// Non-numeric input is dropped silently, while numbers outside 1 to
							// 1000 show an error message.
							int doses = Integer.valueOf(input);
							if(doses >= 1 && doses <= 1000) addDoses(doses);
							else showStaticMessage(1, "", getStringResource("msg_wronginput2"));
						} catch(Exception e) {}
					}
					break;
			} //end selection of method according request code
		} //end successful return from context pane or different event
	}
	/*  +-------------------------------------------------------------------+
	    | End of Event handling functions and subroutines, end handler stubs|
	    +-------------------------------------------------------------------+  */

	@Override
	protected void onCreate(Bundle instance) {
		// This must be set before super.onCreate.
		isMainActivity = true;
		Intent intent = getIntent();
		mode4 = intent.getIntExtra("mode", 1);
		// Title and forms go into the intent before super.onCreate, so initFromIntent can read the
		// title.
		switch(mode4) {
			case 1: //scheduling medicines
				intent.putExtra("title", getStringResource("title_scheduleingestions"));
				forms = new String[] {"6", "7", "2", "5", "3", "1", "4"};
				break;
			case 2: //scheduling measuring
				intent.putExtra("title", getStringResource("title_schedulemeasurings"));
				forms = new String[] {"8", "10", "9"};
				break;
		}
		// An unknown mode leaves forms null, and the screen closes without super.onCreate.
		if(forms == null) closeScreen();
		else {
			setIntent(intent);
			super.onCreate(instance);
		}
	}
	
	/**
	 * Opens the context menu
	 */
	@Override
	protected void onDefaultHelp() {	
		// Opens the context menu with the string array for the current mode and the codes from
		// getDisabledItems, under request 103.
		Intent i = new Intent(this, ListActivity.class);
		i.putExtra("strings", new int[] {mode4 == 1 ? R.array.schedulemedicinescontextstr : R.array.schedulemeasuringscontextstr});
		i.putExtra("disableditems", getDisabledItems());
		i.putExtra("title", getStringResource("title_menu"));
		startActivityForResult(i, 103);		
	} //end method

}
