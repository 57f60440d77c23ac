/*
 * Lists the macros stored in an SQLite database under the app data directory, and runs, picks,
 * edits, deletes or exports them. Static helpers open the shared database on first use, count
 * macros or look them up by formal name, and register each title as a voice command under handler
 * 228. Arguments choose the mode. Chooser mode returns the picked id and title. Run-only mode
 * blocks the menu and deletion. A run id narrows the list to that macro and runs it, and a prefix
 * filters by formal name. Edits go to MacroEditorActivity under request code 107, after which the
 * list and voice commands reload. The editor's static currentMacro also drives an offer to resume
 * editing.
 */
package app.macro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import java.io.File;

import app.core.CursorListScreen;
import app.corvus.social.SmsActivity;
import app.speech.VoiceCommands;
import app.core2.AppContext;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

public class MacroListActivity extends CursorListScreen {

	/**
	 * Formal-name prefix filter applied with LIKE in requery; null lists all rows.
	 */
	public String idPrefix=null;
	public boolean chooserMode=false;
	public boolean runOnlyMode=false;
	/**
	 * A positive value is the id of a macro to run as soon as the screen is ready; -1 means none.
	 */
	public long runMacroId=-1;

	/**
	 * One handle shared by all callers; openDatabase returns it and leaves it null when opening
	 * fails, so every caller checks for null.
	 */
	public static SQLiteDatabase database;
	public static SQLiteDatabase openDatabase(){
		synchronized (MacroListActivity.class) {
			if (database!=null) return database;
			File macrosdir=new File(AppContext.instance.dataDir+"/macros");
			if (!macrosdir.exists()) macrosdir.mkdirs();
			try {
				String dbpath=macrosdir.getAbsolutePath()+"/macros.db";
				database=SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			} catch (Exception e) {
				database=null;
				return null;
			}
			// Runs on every first open, so a new or empty file gets the macros table.
			String sql="CREATE TABLE IF NOT EXISTS macros(id INTEGER PRIMARY KEY,formalname TEXT,title TEXT,description TEXT,code TEXT);";
			database.execSQL(sql);
			return database;
		}
	}
	public static void refreshMacroList(){
		openDatabase();
		VoiceCommands vc=VoiceCommands.getInstance(false);
		// Needs both the database and a ready voice-command engine, and otherwise returns without
		// registering anything.
		if (database==null || !vc.isReady()) return;
		Cursor c=database.rawQuery("select id,title from macros",null);
		// Called before the empty check, so it runs even when no macro rows exist.
		vc.loadHandler(228);
		if (c.getCount()==0) {
			c.close();
			return;
		}
		c.moveToFirst();
		while (!c.isAfterLast()){
			String title=c.getString(c.getColumnIndex("title"));
			String id=""+c.getLong(c.getColumnIndex("id"));
			// Each row registers its title as the phrase and its id, as a string, as the value.
			vc.handleCommand(228, title, id);
			c.moveToNext();
		}
		c.close();
	}
	/**
	 * Cached result of getSystemMacroCount, where -1 means not yet counted; handleMenuAction and
	 * deleteMacro reset it.
	 */
	public static int systemMacroCount=-1;
	/**
	 * This is a LIKE match, so "_" or "%" in the prefix act as wildcards. For example,
	 * "sk.rentario.system_" also matches "sk.rentario.systemX". SQLite LIKE also ignores ASCII case.
	 */
	public synchronized static int countMacros(String formalnameprefix){
		if (database==null) openDatabase();
		if (database==null) return 0;
		Cursor c=database.rawQuery("select * from macros where formalname like ?",new String[]{formalnameprefix+"%"});
		int result=c!=null?c.getCount():0;
		if (c!=null) c.close();
		return result;
	}
	public synchronized static int getSystemMacroCount(){
		if (systemMacroCount<0) systemMacroCount=countMacros("sk.rentario.system_");
		return systemMacroCount;
	}
	public synchronized static boolean macroExists(String formalname){
		if (database==null) openDatabase();
		if (database==null) return false;
		// An exact match with "=", so SQLite compares case-sensitively here, unlike the LIKE in
		// countMacros; the editor lowercases names before calling this.
		Cursor c=database.rawQuery("select * from macros where formalname=?",new String[]{formalname});
		boolean result=c!=null && c.getCount()>0;
		if (c!=null) c.close();
		return result;
	}
	@Override
	public boolean canHandleIntent(Intent intent){
		if (activity==null) return false;
		ready=true;
		// Storage permissions checked by ensurePermissions below; a refusal ends handling with
		// false.
		pendingPermissions=new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
		intent.putExtra("strings", new int[]{R.array.nostrings});
		if (!intent.hasExtra("title")) intent.putExtra("title", translate("title_macros"));
		if (!super.canHandleIntent(intent)) return false;
		if (!ensurePermissions()) return false;
		// In run mode the cursor holds only that macro, so selecting item 0 starts it at once.
		if (runMacroId>0){
			selectItem(0);
		}
		return true;
	}

	@Override
	public void updateItem(int i,boolean silent){
		if (!moveAndShow(i,silent)) return;
		displayText=cursor.getString(cursor.getColumnIndex("title"));
		// currentItem holds the row id, not the list position.
		currentItem=cursor.getInt(cursor.getColumnIndex("id"));
		currentText=displayText;
		bodyView.setText(Html.fromHtml(displayText));
		if (!silent) AppContext.instance.speech.speak(currentText+buildCountText());
	}

	@Override
	public void selectItem(int i){
		if (cursor==null || cursor.getCount()==0) return;
		if (chooserMode){
			Intent result=new Intent();
			result.putExtra("position", cursor.getLong(cursor.getColumnIndex("id")));
			result.putExtra("value", cursor.getString(cursor.getColumnIndex("title")));
			setResultHost(Activity.RESULT_OK,result);
			finishActivity();
		} else {
			Macro m=new Macro();
			MyAccessibilityService s=MyAccessibilityService.getServiceInstance();
			// Running needs the accessibility service instance; without it only a notice is shown.
			if (s==null){
				showNotice(1, "", translate("msg_worksonlywithactivescreenreader"));
				return;
			}
			// Macros that fail to load or have no commands are refused.
			if (!m.loadFromDatabase(cursor.getLong(cursor.getColumnIndex("id")))
				|| m.getCommandCount()==0){
				showNotice(1, "", translate("msg_emptymacro"));
				return;
			}
			s.loadSession(m);
			if (runMacroId>0) finishActivity(); //when running macro as action, close this screen after executing
		}
	}

	@Override
	public boolean handleMenuAction(int action){
		// Resets the cached system macro count, since any action may change the rows.
		systemMacroCount=-1;
		Intent macrointent;
		switch (action) {
		case 513:
			deleteMacro(true);
			return true; 
		case 521:
			macrointent=new Intent(getContextHost(), UIUniversalActivity.class);
			macrointent.putExtra("uiclassname", MacroEditorActivity.class
					.getCanonicalName());
			// Editing passes the row id as toedit; action 1 opens the editor without it, for a new
			// macro.
			macrointent.putExtra("toedit", cursor.getLong(cursor.getColumnIndex("id")));
			startActivityForResultHost(macrointent, 107);
			return true; 
		case 1:
			macrointent=new Intent(getContextHost(), UIUniversalActivity.class);
			macrointent.putExtra("uiclassname", MacroEditorActivity.class
					.getCanonicalName());
			startActivityForResultHost(macrointent, 107);
			return true; 
		case 269:
			exportMacro();
			return true;
		}
		return super.handleMenuAction(action);
	}

	@Override
	public void onKeyActionS1(){
		if (!chooserMode && !runOnlyMode) startIntList(translate("title_menu"),R.array.macroscontextstr, 
				(cursor.getCount()==0)?new int[]{521,513,269}:new int[0],0,103);
	}

	@Override
	public void onKeyActionU1(){
		deleteMacro(true);
	}

	@Override
	public void onKeyActionQ2(){
		if (state==1) onKeyActionU1();
		else super.onKeyActionQ2();	
	}


	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		int id=0;
		switch (requestCode) {
		case 107:
			requery();
			refreshMacroList();
			break;
		case 108:
			// Answer to the resume prompt: position 500 reopens the editor without arguments,
			// which keeps the held macro, and any other choice drops it.
			id = data.getExtras().getInt("position",0);
			if (id == 500){
				Intent macrointent=new Intent(getContextHost(), UIUniversalActivity.class);
				macrointent.putExtra("uiclassname", MacroEditorActivity.class
						.getCanonicalName());
				startActivityForResultHost(macrointent, 107);
			} else {
				MacroEditorActivity.currentMacro=null;
			}
			break;
		case 44:
			id = data.getExtras().getInt("position",0);
			if (id == 500){
				deleteMacro(false);
			}
			break;
		}
	}


	public void deleteMacro(boolean withConfirmation){
		if (chooserMode || runOnlyMode) return;
		if (cursor==null || cursor.getCount()==0) return;
		// The confirmation comes back as request code 44, which calls this again without
		// confirmation.
		if (withConfirmation) showIntList(translate("title_deleteitem"), R.array.okcancelstr, 44);
		else {
			systemMacroCount=-1;
			// Deletes by row id; if no row was removed, the list is left as it is.
			if (database.delete("macros", "id=?",new String[]{cursor.getLong(cursor.getColumnIndex("id"))+""})<=0) return;
			int pos=cursor.getPosition();
			requery();
			refreshMacroList();
			// requery leaves the cursor at row 0, so move(pos) lands on the old position. Deleting
			// position 2 of 5 shows the former position 3. Deleting the last row returns early,
			// leaving the first row current without refreshing the view.
			if (cursor.getCount()<=pos) return;
			cursor.move(pos);
			updateItem(0,false);
		}

	}

	public void requery(){
		if (cursor!=null) cursor.close();
		// Run mode narrows the cursor to one id, except while the editor holds a macro.
		if (runMacroId>0 && MacroEditorActivity.currentMacro==null)
			cursor=database.rawQuery("select * from macros where id=?",
					new String[]{runMacroId+""});
		else cursor=database.rawQuery("select * from macros"+
						(idPrefix!=null?" where formalname like ?":""),
				idPrefix!=null?new String[]{idPrefix+"%"}:null);
		if (cursor==null) return;
		cursor.moveToFirst();
	}

	public void exportMacro(){
		Macro m=new Macro();
		if (!m.loadFromDatabase(cursor.getLong(cursor.getColumnIndex("id")))
			|| m.getCommandCount()==0){
			showNotice(1, "", translate("msg_emptymacro"));
			return;
		}
		SmsActivity.sendText(getContextHost(),m.title,"macro://"+m.toString());
	}

	@Override
	public void finishActivity(){
		// Closes the cursor before the screen goes away.
		if (cursor!=null) cursor.close();
		super.finishActivity();
	}

	@Override
	public void onArgumentsLoaded(Bundle args){
		openDatabase();
		if (database==null){finishActivity();return;}
		chooserMode=args.getBoolean("chooser", false);
		runOnlyMode=args.getBoolean("runonly", false); 
		idPrefix=args.getString("idprefix", null);
		runMacroId=args.getLong("runmacro", -1);
		requery();
		updateItem(0, false);
		if (runMacroId>0){
			// A run id with no matching row gives a notice and closes.
			if (cursor.getCount()==0){
				showNotice(1, "", translate("msg_badmacro"));
				finishActivity();
			}
		} else {
			// Offers to resume an unfinished, non-action edit, except in chooser mode; the answer
			// returns as request code 108.
			if (MacroEditorActivity.currentMacro!=null && !MacroEditorActivity.currentMacro.modified && !chooserMode)
				showIntList(translate("title_continuemacroediting"), R.array.okcancelstr, 108);
		}
	}

}
