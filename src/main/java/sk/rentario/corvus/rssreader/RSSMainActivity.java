/*
 * Keeps a list of feed folders and the single shared feed database that the reader's activities
 * use. getDeviceCode opens the database lazily into a static field, and updateAllFeeds and
 * updateFeed share the static updater slot so that only one FeedUpdater works at a time. On
 * screen, one folder row is shown at a time from the cursor, and updateView copies its name and id
 * into displayText and selectedItem. Creating, renaming and deleting folders all act on those two
 * fields, then reload the cursor and redraw. Choosing a folder opens RSSMessagesListActivity for
 * it.
 */
package sk.rentario.corvus.rssreader;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import sk.rentario.corvus.BasicActivity;
import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;

public class RSSMainActivity extends ListDbActivity {
    
    /**
     * Created with the activity, so posts made through it run on the thread that created the
     * activity.
     */
    protected Handler  handler        = new Handler();

    /**
     * Static and shared with RSSMessagesListActivity; it stays null until getDeviceCode succeeds.
     */
    public static SQLiteDatabase database     = null;
    /**
     * Holds the FeedUpdater while an update runs and null otherwise; compareAndSet on it is the
     * gate against a second update starting.
     */
    public static AtomicReference updater      = new AtomicReference(null);     

    // opens (and on first use creates) the feed database in the rss folder of the storage path
    public static boolean getDeviceCode() {
        // Starts true, so when the database is already open the method returns true without
        // checking anything.
        boolean result = true;
        if ( database==null ) {
            // Without both storage permissions the database is not opened, and it stays null.
            if ( !BasicActivity.hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) ) return false;
            File dir = new File(AppContext.instance.storagePath+"/rss");
            if ( !dir.exists() ) dir.mkdirs();
            // mkdirs can fail, so the folder is checked again rather than trusting the call.
            result = dir.exists() && dir.isDirectory();
            if (result) {
                database = SQLiteDatabase.openOrCreateDatabase(dir.getAbsolutePath()+"/.metadata", null);
                result = database!=null;
                if ( result ) {
                    // IF NOT EXISTS makes these statements harmless on every open after the first,
                    // so the schema is only created once per file.
                    database.execSQL("CREATE TABLE IF NOT EXISTS folders(id INTEGER PRIMARY KEY,name TEXT);");
                    database.execSQL("CREATE TABLE IF NOT EXISTS feeds(id INTEGER PRIMARY KEY,title TEXT,description TEXT,url TEXT,lastid TEXT,folder integer);");
                    database.execSQL("CREATE TABLE IF NOT EXISTS messages(id INTEGER PRIMARY KEY,title TEXT,description TEXT,url TEXT,attachmenturl TEXT,feed integer,folder integer,flags integer);");
                };
            }
        } 
        return result;
    }
    
    public static synchronized String updateAllFeeds() {
        String result = "";
        // When another update already holds the slot, nothing runs and the empty string is
        // returned.
        if ( getDeviceCode() &&  updater.compareAndSet(null, new FeedUpdater()) ){
                Cursor c = database.rawQuery("select * from feeds order by title", null);
                // With no feeds, the slot must be released here; otherwise every later update
                // would be refused.
                if ( (c==null) || (c.getCount()==0) ) {
                    if ( c!=null ) c.close();
                    updater.set(null);
                    return result;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(Utils.translate("title_updatingfeeds")+"\n");
                c.moveToFirst();
                while ( !c.isAfterLast() ) {
                    // Each feed is updated in title order, one after another on the calling
                    // thread, and each gets one line of the form "title: result".
                    int res = ((FeedUpdater)updater.get()).update(c.getInt(c.getColumnIndex("id")));
                    sb.append(c.getString(c.getColumnIndex("title"))+": ");
                    // A result of -1 prints the translated error message, and any other value
                    // prints as a number, for example "News: 3".
                    sb.append(res==-1?Utils.translate("msg_error"):""+res);
                    sb.append("\n");
                    c.moveToNext();
                };
                c.close();
                // Frees the slot only after every feed is done, so a concurrent updateFeed during
                // this loop gets -1.
                updater.set(null);
                result = sb.toString();
        };
        return result;
    };
    
    public static synchronized int updateFeed(int id) {
        int result = -1;
        // Returns -1 both when the update fails and when another update is running, and callers
        // cannot tell the two apart.
        if ( updater.compareAndSet(null, new FeedUpdater()) ) {
            result = ((FeedUpdater)updater.get()).update(id);
            updater.set(null);
        };
        return result;
    };
    
    @Override
    protected void onDeletePressed() {
        // 513 is the delete command; it goes through handleCommand and asks for confirmation
        // instead of deleting at once.
        handleCommand(513);
    }
    
    protected void loadFolders() {
        // The old cursor is closed before it is replaced, so repeated reloads do not leave cursors
        // open.
        if ( cursor!=null ) cursor.close();
        if ( database==null ) getDeviceCode();
        cursor = database.rawQuery("select * from folders order by name", null);
        // Left on the first row so that updateView(0) shows the first folder in name order.
        if ( cursor!=null ) cursor.moveToFirst();
    };

    protected void refreshFeeds() {
        // loading is set and the view is redrawn before the background thread starts, so the
        // screen reflects the refresh at once; FeedRefreshTask gets this activity to report back
        // to.
        loading  = true;
        updateView(0);
        Thread t = new Thread(new FeedRefreshTask(this));
        t.start();
    }

    @Override
    protected void initFromIntent() {
        // The list is only loaded once the permissions are granted, because loadFolders needs the
        // database.
        if ( ensurePermissions() ) {
            titleView.setText(getStringResource("title_rssfolders"));
            loadFolders();
            updateView(0);
        };
    }    

    @Override
    protected void returnResult(int position) {
        if ( (cursor!=null) && (cursor.getCount()!=0) ) {
            Intent intent = new Intent(this, RSSMessagesListActivity.class);
            // These two extras are exactly what RSSMessagesListActivity reads in initFromIntent;
            // without folderid it closes itself.
            intent.putExtra("folderid", selectedItem);
            intent.putExtra("foldername", displayText);
            startActivity(intent);
        };
    } 
    
    @Override
    protected void updateView(int direction) {
        // When the cursor cannot move, the current fields are kept unchanged.
        if ( !moveCursor(direction) ) return;
        displayText  = cursor.getString(cursor.getColumnIndex("name"));
        // selectedItem is the row id that rename, delete and returnResult act on, so it must
        // follow the row on screen.
        selectedItem = cursor.getInt(cursor.getColumnIndex("id"));
        messageView.setText(displayText);
        iconView.setImageDrawable(palette.getDrawable(5007));
        AppContext.instance.statusOutput.setStatusText(displayText+buildCounterSuffix());
    }
 
    protected boolean folderExists(String name) {
        boolean result = false;
        // An exact, case-sensitive match; names arrive upper-cased from onActivityResult, so
        // "news" and "NEWS" both come in as "NEWS".
        Cursor checkcursor = database.rawQuery("select * from folders where name=?", new String[]{name});
        result = (checkcursor!=null) && (checkcursor.getCount()>0);
        if ( checkcursor!=null ) checkcursor.close();
        return result;
    }

    protected void createFolder(String name) {
        // Empty input from the editor is ignored silently.
        if ( (name==null) || ("".equals(name)) ) return;
        if ( folderExists(name) ) {
            showStaticMessage(4, "", getStringResource("title_fileexists"));
            return;
        };
        database.execSQL("INSERT INTO folders (name) VALUES(?);",new String[] {name});
        // Reloading puts the cursor back on the first row, so after an insert the first folder is
        // shown, not the new one.
        loadFolders();
        updateView(0);
    };
    
    protected void renameFolder(String name) {
        // Renaming a folder to its current name is a no-op and does not trigger the duplicate-name
        // message.
        if ( (name==null) || ("".equals(name)) || name.equals(displayText) ) return;
        if ( folderExists(name) ) {
            showStaticMessage(4, "", getStringResource("title_fileexists"));
            return;
        };
        // The row id is bound as a string, as with every other parameter here.
        database.execSQL("update folders set name=? where id=?;",new String[] {name,""+selectedItem});
        loadFolders();
        updateView(0);
    }
    
    protected void deleteFolder(boolean confirmation) {
        if ( (cursor!=null) && (cursor.getCount()!=0) ) {
            if ( confirmation ) {
                // Asks for confirmation with request code 44; onActivityResult then calls back
                // with false unless the choice was 501.
                openResourceList(getStringResource("title_deleteitems")+"(1)", R.array.okcancelstr, 44);
            } else {
                // a folder that is still the target of some feeds is not deleted
                Cursor checkcursor = database.rawQuery("select * from feeds where folder=?", new String[]{""+selectedItem});
                if ( (checkcursor!=null) && (checkcursor.getCount()>0) ) {
                    StringBuilder sb = new StringBuilder();
                    checkcursor.moveToFirst();
                    while ( !checkcursor.isAfterLast() ) {
                        // Collects each blocking feed title on its own line, to be listed in the
                        // message.
                        sb.append(checkcursor.getString(checkcursor.getColumnIndex("title"))+"\n");
                        checkcursor.moveToNext();
                    };
                    if ( checkcursor!=null ) checkcursor.close();
                    showStaticMessage(1, "", String.format(getStringResource("msg_folderisatargetofsomefeeds"), sb.toString()));
                    return;
                };
                if ( checkcursor!=null ) checkcursor.close();
                database.execSQL("delete from folders where id=?;",new String[] {""+selectedItem});
                // Messages filed under the folder are removed together with it, so none are left
                // with a folder id that no longer exists.
                database.execSQL("delete from messages where folder=?;",new String[] {""+selectedItem});
                loadFolders();
                updateView(0);
            }
        }; 
    };
    
    @Override
    protected void handleCommand(int cmd) {
        switch ( cmd ) {
            case 0:
                Intent i = new Intent(this, EditorActivity.class);
                i.putExtra("title", getStringResource("title_new_folder"));
                i.putExtra("kbdindex", 1);
                // The request code is the command itself, so results 0 and 1 in onActivityResult
                // mean create and rename.
                startActivityForResult(i, cmd);
                break;
            case 513:
                deleteFolder(true);
                break;
            case 1:
                i = new Intent(this, EditorActivity.class);
                i.putExtra("title", getStringResource("title_rename"));
                i.putExtra("kbdindex", 1);
                // The current name is prefilled so the editor opens with it for changes.
                i.putExtra("text", displayText);
                startActivityForResult(i, cmd);
                break;
            case 4:
                refreshFeeds();
                break;
            case 10:
                startActivity(new Intent(this, AddFeedActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, FeedsManagerActivity.class));
                break;
        };
    };
    
    @Override
    protected void onTouchLower() {
        // In mode 1, a lower touch means delete, as the delete key does.
        if ( mode==1 ) {
            handleCommand(513);
        } else {
            super.onTouchLower();
        };
    };   
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( resultCode==RESULT_OK ) {
            Bundle extras = null;
            switch ( requestCode ) {
                case 1:
                    // Input is upper-cased before both the duplicate check and the store, so
                    // folder names are always kept in capitals.
                    String text = data.getExtras().getString("text", "").toUpperCase();
                    renameFolder(text);
                    break;
                case 0:
                    text = data.getExtras().getString("text", "").toUpperCase();
                    createFolder(text);
                    break;
                case 44:
                    extras = data.getExtras();
                    // Position 501 ends the flow here; any other pick goes on to delete.
                    if ( extras.getInt("position")==501 ) return;
                    deleteFolder(false);
                    break;
            };
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        blocked     = true;
        // These are set before super.onCreate, and the intent is rewritten with iconsmode before
        // it runs, so any getIntent() call from then on sees the extra.
        permissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Intent intent = getIntent();
        intent.putExtra("iconsmode", true);
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }
        
    @Override
    protected void onDefaultHelp() {
        Intent intent = new Intent(this,ListActivity.class);
        intent.putExtra("title", getStringResource("title_rssfolders"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.rssfolderscontextstr});
        int[] disabled = null;
        // With no folders, items 1, 2, 3, 4 and 10 are disabled; otherwise null leaves all of them
        // enabled.
        if ( (cursor==null) || (cursor.getCount()==0) ) disabled = new int[]{1,2,3,4,10};
        intent.putExtra("disableditems",disabled);
        startActivityForResult(intent,103);
    }
}
