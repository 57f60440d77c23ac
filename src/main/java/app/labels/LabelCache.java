/*
 * Keeps custom labels in memory, grouped by package and then keyed by full resource string, and
 * writes changes made through setLabel to a SQLite database in the app data folder. getInstance
 * opens the database and loads all rows on its first successful call, then keeps returning that
 * cache. The static database handle is shared with the CustomLabel objects it saves and deletes.
 * setLabel and getEntry take keys of the form "<package>:id/<name>" and prefix the current default
 * language, so the same key resolves to a different label for each language.
 */
package app.labels;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import app.core2.AppContext;

public class LabelCache
{
    public static LabelCache instance;
    public static SQLiteDatabase database;
    
    /**
     * The outer key is the package and the inner key is "<language>:<package>:id/<name>".
     */
    public HashMap<String, HashMap<String, CustomLabel>> labels = null;
    
    public LabelCache ()
    {
        labels = new HashMap<String, HashMap<String, CustomLabel>> (50);
    }
    
    static public LabelCache getInstance ()
    {
        if (instance != null)
            return instance;
        
        LabelCache cache = new LabelCache ();
        // On failure instance stays null, so the next call tries to open the database again.
        if (!cache.openDatabase ())
            return null;
                
        // load stored labels
        cache.loadAll ();
        instance = cache;
        return cache;
    }
    
    public boolean setLabel (String key, String value)
    {
        if (key == null)
            return false;
        
        // The key must contain ":id/", otherwise indexOf gives -1 and substring throws. For
        // example, "com.x:id/ok" gives package "com.x".
        String package_name = key.substring (0, key.indexOf (":id/"));
        
        // find labels
        HashMap<String, CustomLabel> app_labels = labels.get (package_name);
        // A null or empty value with no group for the package has nothing to remove.
        if (app_labels == null && (value == null || value.length () == 0))
            return true;
        
        if (app_labels == null)
            app_labels = new HashMap<String, CustomLabel> (30);
        
        String current_locale= Locale.getDefault ().getLanguage ();
        // For example, language "en" and key "com.x:id/ok" give "en:com.x:id/ok".
        String resource = current_locale + ":" + key;
        // find label
        CustomLabel label = app_labels.get (resource);
        if (label == null && (value == null || value.length () == 0))
            return true;
        
        // A null or empty value removes the existing label from the table and the group, and drops
        // the package group once it is empty.
        if ((label != null && value == null) || value.length () == 0)
        {
            label.deleteRow (database);
            app_labels.remove (resource);
            if (app_labels.size () == 0)
                labels.remove (package_name);
            return true;
        }
        else if (label != null)
        {
            label.label = value;
            // The entry already carries its stored id, so save updates the row instead of
            // inserting.
            label.save (database);
            return true;
        }
        else
        {
            // create a new object
            label = new CustomLabel (-1, value, resource);

            // An id of -1 makes save insert. When the insert fails, the label is not cached and
            // the method returns false.
            if (label.save (database))
            {
                app_labels.put (resource, label);
                if (!labels.containsKey (package_name))
                    labels.put (package_name, app_labels);
                return true;
            }
        }
        
        return false;
    }

    
    public CustomLabel getEntry (String key)
    {
        if (key == null)
            return null;
        
        String package_name = key.substring (0, key.indexOf (":id/"));
        if (package_name == null)
            return null;
        
        if (labels.containsKey (package_name) == false)
            return null;
        
        // find labels
        HashMap<String, CustomLabel> app_labels = labels.get (package_name);
        
        String current_locale= Locale.getDefault ().getLanguage ();
        // Only the entry for the current language is returned, and labels stored under other
        // languages are ignored.
        return app_labels.get (current_locale + ":" + key);
    }
    
    public String getLabel (String key)
    {
        try
        {
            // A missing entry or an unusable key ends in an exception here, so the caller gets ""
            // instead.
            return getEntry (key).label;
        }
        catch (Exception ex)
        {
        }
        
        return "";
    }
    
    public boolean openDatabase ()
    {
        if (database != null)
            return true;
        
        // AppContext.instance must be set before the first call, since its dataDir is read here.
        String db_folder = AppContext.instance.dataDir + "/customlabels";
        File dir = new File (db_folder);
        if (!dir.exists ())
            dir.mkdirs ();
            
        try
        {
            // The handle is static, so later LabelCache objects reuse it and skip opening.
            database = SQLiteDatabase.openOrCreateDatabase (dir.getAbsolutePath () + "/customlabels.db", null);
        }
        catch (Exception ex)
        {    
            database = null;
            return false;
        }
        
        // An INTEGER PRIMARY KEY id lets SQLite assign the row ids that insertRow reads back.
        database.execSQL ("CREATE TABLE IF NOT EXISTS labels(id INTEGER PRIMARY KEY,package text,resource TEXT,label TEXT);");
        return true;
    }
    
    public boolean loadAll ()
    {
        // Reloading replaces every cached entry with the rows now in the table.
        labels.clear ();
        
        // read all stored labels
        Cursor cursor = database.rawQuery ("select * from labels", null);
        if (cursor == null)
            return true;
        
        // On an empty table, moveToFirst finds no row and isAfterLast is already true, so the loop
        // does not run.
        cursor.moveToFirst ();
        
        while (!cursor.isAfterLast ())
        {
            String resource = cursor.getString (cursor.getColumnIndex ("resource"));
            // resource is "<language>:<package>:id/<name>"
            String package_name = resource.substring (resource.indexOf (":") + 1, resource.indexOf (":id/"));
            // Keeping the stored id lets later save and deleteRow calls act on this row instead of
            // inserting a copy.
            CustomLabel label = new CustomLabel (cursor.getLong (cursor.getColumnIndex ("id")), cursor.getString (cursor.getColumnIndex ("label")), resource); 

            HashMap<String, CustomLabel> app_labels = null;
            if (labels.containsKey (package_name))
                app_labels = labels.get (package_name);
            else
                app_labels = new HashMap<String, CustomLabel> (30);
            
            app_labels.put (resource, label);
            // Putting an existing group back is harmless, and a new group gets registered.
            labels.put (package_name, app_labels);

            cursor.moveToNext ();
        }
        
        cursor.close ();
        return true;
    }
}
