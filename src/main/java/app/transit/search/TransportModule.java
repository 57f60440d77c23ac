/*
 * Serves as the entry menu of the transport feature and holds the shared local store for saved
 * connections and searches. selectItem opens the search screen, the saved connections screen or
 * the saved searches screen. The static helpers all go through openDatabase, which opens one
 * SQLite database in the app data directory once. That database is kept in a static field that
 * every instance and caller share. Each helper returns false or null when storage permissions are
 * missing and the database can't be opened.
 */
package app.transit.search;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;

import app.core.KioskActivity;
import app.core.ListScreen;
import app.core2.AppContext;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class TransportModule extends ListScreen {


    /**
     * Shared handle that openDatabase sets on first success and then reuses. It stays null while
     * permissions are missing.
     */
    public static SQLiteDatabase database =null;

    public static boolean saveConnection(String hash,String connection,long expires){
        database=openDatabase();
        if (database==null)return false;
        ContentValues values=new ContentValues();
        values.put("hash",hash);
        values.put("connection",connection);
        values.put("expires",expires);
        // insert returns the new row id or -1, so a value above 0 means the row was stored.
        return database.insert("connections",null,values)>0;
    }

    /**
     * dateTime is the time code built in ConnectionSearch: minutes since midnight, plus 4096 for
     * arrivals, or -1 for no time.
     */
    public static boolean saveSearch(String combinationId,String combinationName,String fromStation, String toStation, String changeStation,long dateTime){
        SQLiteDatabase database=openDatabase();
        if (database==null)return false;
        ContentValues values=new ContentValues();
        values.put("combinationid",combinationId);
        values.put("combinationname",combinationName);
        values.put("fromstation",fromStation);
        values.put("tostation",toStation);
        values.put("changestation",changeStation);
        values.put("datetime",dateTime);
        return database.insert("searches",null,values)>0;
    }

    public static boolean deleteConnection(long id){
        openDatabase();
        if (database==null)return false;
        // Deletes by primary key and reports true only when a row was removed.
        return database.delete("connections","id=?",new String[]{id+""})>0;
    }
    public static boolean deleteSearch(long id){
        openDatabase();
        if (database==null)return false;
        return database.delete("searches","id=?",new String[]{id+""})>0;
    }

    /**
     * Synchronized so concurrent first calls from worker and UI threads open the database and
     * create the tables only once.
     */
    public synchronized static SQLiteDatabase openDatabase(){
        if (database!=null)return database;
        // Returns null without remembering the failure, so a later call tries again once
        // permissions are granted.
        if (!KioskActivity.checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE }))return null;
        File file=new File(AppContext.instance.dataDir, "transportation");
        if (!file.exists()) file.mkdirs();
        database=SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath()+"/"+".cpsk",null);
        // Both tables are created on each first open. IF NOT EXISTS keeps existing data.
        database.execSQL("CREATE TABLE IF NOT EXISTS connections(id INTEGER PRIMARY KEY,hash TEXT,connection TEXT,expires integer default 0);");
        database.execSQL("CREATE TABLE IF NOT EXISTS searches(id INTEGER PRIMARY KEY,combinationid TEXT,combinationname TEXT,fromstation TEXT,tostation TEXT,changestation TEXT,datetime integer default -1);");
       return database;
    }

    public static Cursor queryConnections(){
        openDatabase();
        if (database==null) return null;
        // Returns every row in the table, unfiltered and unsorted.
        return database.query("connections",null,null,null,null,null,null);
    }
    public static Cursor querySearches(){
        openDatabase();
        if (database==null) return null;
        return database.query("searches",null,null,null,null,null,null);
    }
    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity==null)return false;
        ready =true;
        // Phone state is requested together with storage access before the menu is used.
        pendingPermissions =new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
        intent.putExtra("title",translate("title_transportation"));
        intent.putExtra("strings",new int []{R.array.transportationmainstr});
        return super.canHandleIntent(intent);
    }

    //otvaranie modulov
    @Override
    public void selectItem(int code) {
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        Class fragmentClass;
        // Codes 0 to 2 open the search, saved connections and saved searches screens. Any other
        // code does nothing.
        switch (code){
            case 0:
                fragmentClass = ConnectionSearch.class;
                break;
            case 1:
                fragmentClass = SavedConnectionsFragment.class;
                break;
            case 2:
                fragmentClass = SavedSearchesFragment.class;
                break;
             default:
                 return;
        }
        intent.putExtra("uiclassname",fragmentClass.getCanonicalName());
        startActivityHost(intent);
    }

    @Override
    public boolean handleMenuAction(int id) {
        switch (id){
            case 524:
                showNotice(4,"",translate("msg_abouttransportation"));
                break;
            default:
                return super.handleMenuAction(id);
        }
        return true;
    }

    @Override
    public void onKeyActionS1() {
        showStringArray(translate("title_menu"),new String[]{getString2(R.string.item_universal_aboutModule)},103);
    }

    @Override
    public void onArgumentsLoaded(Bundle intent) {
        ensurePermissions();
    }

}
