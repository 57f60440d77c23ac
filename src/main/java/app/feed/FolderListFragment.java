/*
 * Keeps the RSS store and shows the folder list. The store is a single static SQLite database with
 * folders, feeds and messages tables, and the feed screens in this package share it. openDatabase
 * creates the file and tables on first use, and requery and the static helpers open it lazily.
 * Callers must therefore cope with it staying null when storage permission is missing. The folder
 * list follows the same cycle as the feed list: menu actions start editor, browser or search
 * screens, their results return through onActivityResultHost, and each change ends in requery and
 * updateItem(0, false). Feed downloads go through refreshAllCounts and updateFeed. These share one
 * FeedLoader slot in updater, so a download requested while the slot is held is refused.
 */
package app.feed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class FolderListFragment extends CursorListScreen {
	/**
	 * Shared by every screen in the package; it is null until openDatabase succeeds.
	 */
	public static SQLiteDatabase database;

	public Handler handler=new Handler();

	public static boolean setLoading(FolderListFragment activity, boolean value){
		return activity.loading=value;
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data){
		super.onActivityResultHost(requestCode, resultCode, data);
		if(resultCode!=Activity.RESULT_OK)return;
		switch(requestCode){
			// Results 0 and 1 come from the name editor opened by menu actions 0 and 1. The typed
			// text is upper-cased before the create or rename, so "news" is stored and checked for
			// duplicates as "NEWS".
			case(0):{
				Bundle b=data.getExtras();
				createFolder(b.getString("text","").toUpperCase());
				break;
			}
			case(1):{
				Bundle b=data.getExtras();
				renameFolder(b.getString("text","").toUpperCase());
				break;
			}
			// Request 11 returns from the podcast search, which may have inserted folders, so the
			// list is reloaded.
			case(11):{
				requery();
				updateItem(0,false);
				break;
			}
			case(0x2c):{
				Bundle b=data.getExtras();
				int answer=b.getInt("position");
				// As in the feed list, answer position 501 keeps the folder and any other position
				// deletes it without asking again.
				if(answer!=501)deleteFolder(false);
				break;
			}
		}
	}


	@Override
	public boolean canHandleIntent(Intent intent) {
		if(activity==null)return false;
		ready=true;
		// These permissions are recorded for ensurePermissions in loadArguments; openDatabase
		// checks the same pair before touching storage.
		pendingPermissions=new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		intent.putExtra("iconsmode", true);
		return super.canHandleIntent(intent);
	}


	@Override
	public void updateItem(int newPosition, boolean silent){
		if(!moveAndShow(newPosition, silent))return;
		displayText=cursor.getString(cursor.getColumnIndex("name"));
		currentItem=cursor.getInt(cursor.getColumnIndex("id"));
		bodyView.setText(displayText);
		if(!silent)AppContext.instance.speech.speak(displayText+ buildCountText());
		// Every folder row shows the same icon.
		iconView.setImageDrawable(colors.getIconDrawable(5007));
	}

	@Override
	public void selectItem(int newPosition){
		if(cursor==null || cursor.getCount()==0)return;
		Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
		// currentItem and displayText were filled by the last updateItem, so the message list
		// opens for the folder currently shown.
		intent.putExtra("folderid", currentItem);
		intent.putExtra("foldername", displayText);
		intent.putExtra("uiclassname", FeedMessageList.class.getCanonicalName());
		startActivityHost(intent);
	}
	@Override
	public boolean handleMenuAction(int menuId){
		switch(menuId){
			case(0):{
				Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("title", translate("title_new_folder"));
				intent.putExtra("kbdindex", 1);
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intent, 0);
				break;
			}
			case(1):{
				Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("title", translate("title_rename"));
				intent.putExtra("kbdindex", 1);
				intent.putExtra("text", displayText);
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intent, 1);
				break;
			}
			case(2):{
				// Podcast files are browsed under dataDir/podcasts, with both path and root set to
				// that directory. It is created on first use, and if creating it fails the action
				// ends without opening the browser.
				File folder=new File(AppContext.instance.dataDir+"/podcasts");
				if(!folder.exists()){
					if(!folder.mkdirs())return true;
				}
				Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
				intent.putExtra("path", folder.getAbsolutePath());
				intent.putExtra("root", folder.getAbsolutePath());
				startActivityHost(intent);
				break;
			}
			case(3):{
				Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", FeedListFragment.class.getCanonicalName());
				startActivityHost(intent);
				break;
			}
			case(4):{
				refreshFeeds();
				break;
			}
			case(10):{
				Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", FeedEditActivity.class.getCanonicalName());
				startActivityHost(intent);
				break;
			}
			case(11):{
				Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", PodcastSearchFragment.class.getCanonicalName());
				startActivityForResultHost(intent, 11);
				break;
			}
			case(513):{
				deleteFolder(true);
				break;
			}
			default:
				return super.handleMenuAction(menuId);
		}
		return true;
	}



	@Override
	public boolean loadArguments(Intent intent){
		// Without the permissions the title and list are not loaded yet.
		if(!ensurePermissions())return true;
		titleView.setText(translate("title_rssfolders"));
		requery();
		updateItem(0, false);
		return true;
	}

	@Override
	public void onKeyActionS1(){
		Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", translate("title_rssfolders"));
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[]{R.array.rssfolderscontextstr});
		// With no folders, menu ids 1, 2, 3, 4 and 10 are disabled; null leaves every item
		// enabled.
		intent.putExtra("disableditems", (cursor==null || cursor.getCount()==0) ? new int[]{1,2,3,4,10} : null);
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent, 0x67);
		return;
	}

	@Override
	public void onKeyActionU1(){
		handleMenuAction(513);
	}

	public void createFolder(String folderName){
		// Empty names are ignored, and an existing name shows a notice instead of inserting a
		// second folder with that name.
		if(folderName==null || "".equals(folderName))return;
		if(folderExists(folderName)){
			showNotice(4, "", translate("title_fileexists"));
			return;
		}
		database.execSQL("INSERT INTO folders (name) VALUES(?);", new String[]{folderName});
		requery();
		updateItem(0, false);
	}

	public void deleteFolder(boolean askForConfirmation){
		if(cursor==null || cursor.getCount()==0)return;
		if(askForConfirmation){
			showIntList(translate("title_deleteitems") +"(1)", R.array.okcancelstr, 0x2c);
		}
		else{
			// A folder that is still the target of any feed is not deleted. The titles of those
			// feeds are listed one per line in a notice, for example "News\nSport\n", and nothing
			// is removed.
			Cursor cursor=database.rawQuery("select * from feeds where folder=?"	, new String[]{""+currentItem});
			if(cursor!=null && cursor.getCount()>0){
				StringBuilder sb=new StringBuilder();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					sb.append(cursor.getString(cursor.getColumnIndex("title"))+"\n");
					cursor.moveToNext();
				}
				if(cursor!=null)cursor.close();
				showNotice(1, "",String.format(translate("msg_folderisatargetofsomefeeds"), sb.toString()));
				return;
			}
			if(cursor!=null)cursor.close();
			// The folder row and all messages filed under it are removed together.
			database.execSQL("delete from folders where id=?;", new String[]{""+currentItem});
			database.execSQL("delete from messages where folder=?;", new String[]{""+currentItem});
			requery();
			updateItem(0, false);
		}
	}


	public void requery(){
		if(cursor!=null){
			cursor.close();
		}
		if(database==null){
			openDatabase();
		}
		// COLLATE LOCALIZED orders the names by the device locale's collation instead of byte
		// order.
		cursor=database.rawQuery("select * from folders order by name COLLATE LOCALIZED", null);
		if (cursor == null) return;
		cursor.moveToFirst();
	}

	public void refreshFeeds(){
		// Unlike FeedListFragment.refreshFeeds this runs even with an empty folder list, because
		// refreshAllCounts walks the feeds table itself.
		loading=true;
		updateItem( 0, false);
		Thread th=new Thread(new Runnable(){
			public void run(){
					final String errorMessage=refreshAllCounts();
					// An empty string means no refresh ran or there was nothing to report, and
					// no notice is shown.
					handler.post(new Runnable(){
						public void run(){
							if(!"".equals(errorMessage))showNotice(4, "", errorMessage);
							setLoading(FolderListFragment.this, false);
							updateItem(0,false);
                        }
					});
			}
		});
        th.start();
	}

	public void renameFolder(String newName){
		if(newName==null || "".equals(newName))return;
		// Renaming to the current name does nothing, which also keeps folderExists from reporting
		// the folder's own name as a clash.
		if(newName.equals(displayText))return;
		if(folderExists(newName)){
			showNotice(4, "", translate("title_fileexists"));
			return;
		}
		database.execSQL("update folders set name=? where id=?;", new String[]{newName, ""+currentItem});
		requery();
		updateItem(0, false);
	}

	// Reports true when the database cannot be opened, so no feed gets added then.
	public static boolean feedExists(String url){
		boolean exists=true;
		if(database==null && !openDatabase())return true;
		Cursor cursor=database.rawQuery("select * from feeds where url=?", new String[]{url});
		if(cursor==null || cursor.getCount()<=0)exists=false;
		if(cursor!=null)cursor.close();
		return exists;
	}

	public static boolean folderExists(String name){
		boolean exists=false;
		// When the database cannot be opened, no name counts as taken.
		if(database==null && !openDatabase())return false;
		Cursor cursor=database.rawQuery("select * from folders where name=?", new String[]{name});
		if(cursor!=null && cursor.getCount()>0)exists=true;
		if(cursor!=null)cursor.close();
		return exists;
	}

	public static boolean openDatabase(){
		if(database!=null)return true;
		// Without both storage permissions the database stays null and false is returned.
		if(!KioskActivity.checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}))return false;
		File programDir= new File(AppContext.instance.dataDir+"/rss");
		if(!programDir.exists()){
			programDir.mkdirs();
		}
		if(!programDir.exists() || !programDir.isDirectory()){
			return false;
		}
		// The whole store is one file named .metadata inside dataDir/rss.
		database=SQLiteDatabase.openOrCreateDatabase(programDir.getAbsolutePath()+"/.metadata",null);
		if(database==null)return false;
		// CREATE TABLE IF NOT EXISTS keeps existing tables and their rows, so these statements run
		// on every open without losing data.
		database.execSQL("CREATE TABLE IF NOT EXISTS folders(id INTEGER PRIMARY KEY,name TEXT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS feeds(id INTEGER PRIMARY KEY,title TEXT,description TEXT,url TEXT,lastid TEXT,folder integer);");
		database.execSQL("CREATE TABLE IF NOT EXISTS messages(id INTEGER PRIMARY KEY,title TEXT,description TEXT,url TEXT,attachmenturl TEXT,feed integer,folder integer,flags integer,date text);");
		// Add the date column to a messages table that lacks it.
		Cursor messages=database.rawQuery("select * from messages", null);
		int columnIndex=messages.getColumnIndex("date");
		// Rows that existed before the column was added take the default timestamp.
		if(columnIndex==-1){
			database.execSQL("ALTER TABLE messages ADD date text default '2019-01-01 00:00:00';");
		}
		messages.close();
		return true;
	}

	/**
	 * Holds the FeedLoader of the download in progress, or null when none runs.
	 * compareAndSet(null, ...) claims the slot and set(null) releases it after the run.
	 */
	public static AtomicReference<FeedLoader> updater=new AtomicReference<FeedLoader>(null);


	/**
	 * Downloads every feed in title order with one loader and returns the report that the folder
	 * screen shows. It returns "" when the database cannot be opened, when a loader is already
	 * held, or when there are no feeds. Otherwise each feed with a nonzero result adds one line.
	 * For feeds A with 3 new messages, B with 0 and C with -1, the text is "A: 3\n" followed by C
	 * with the localized error. When every feed returns 0, the localized msg_nobooks text is
	 * returned instead. Being synchronized, it also waits while updateFeed runs.
	 */
	public static synchronized String refreshAllCounts(){
		if(!openDatabase() || !updater.compareAndSet(null, new FeedLoader())){
			return "";
		}
		Cursor cursor=database.rawQuery("select * from feeds order by title", null);
		if(cursor==null || cursor.getCount()==0){
			if(cursor!=null)cursor.close();
			// The slot is released on each return path taken after it was claimed.
			updater.set(null);
			return "";
		}
		StringBuilder sb=new StringBuilder();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			int messages=updater.get().updateFeed(cursor.getInt(cursor.getColumnIndex("id")));
			if(messages!=0){
				sb.append(cursor.getString(cursor.getColumnIndex("title")) + ": ");
				sb.append(messages==-1 ? AppUtils.getLocalizedString("msg_error") : ""+messages);
				sb.append("\n");
			}
			cursor.moveToNext();
		}
		cursor.close();
		updater.set(null);
		if(sb.length()==0)return AppUtils.getLocalizedString("msg_nobooks");
		return sb.toString();
	}



	/**
	 * Downloads one feed and returns FeedLoader.updateFeed's result. When updater already holds a
	 * loader, it returns -1 without downloading, and FeedListFragment reports that -1 the same way
	 * as a connection error.
	 */
	public static synchronized int updateFeed(int feedId){
		if(!updater.compareAndSet(null, new FeedLoader()))return -1;
		int retCode=updater.get().updateFeed(feedId);
		updater.set(null);
		return retCode;
	}

	@Override
	public void onKeyActionQ2() {
		// In state 1 the Q2 key asks to delete the current folder, like the U1 key.
		if (state == 1) {
			handleMenuAction(513);
			return;
		}
		super.onKeyActionQ2();
	}
}
