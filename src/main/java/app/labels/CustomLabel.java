/*
 * Holds one custom label row and writes it to the "labels" table. save inserts while id is still
 * negative and updates otherwise, and a successful insert stores the new row id back into the
 * object, so later saves and deletes reach that same row.
 */
package app.labels;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class CustomLabel
{
    public String label;
    /**
     * -1 marks a label that has not been stored yet.
     */
    public long id = -1;
    public String resource;
    
    public CustomLabel (long i, String l, String r)
    {
        id = i;
        label = l;
        resource = r;
    }
    
    public boolean insertRow (SQLiteDatabase db)
    {
        // insert label into database
        if (db == null)
            return false;
        
    	ContentValues values = new ContentValues ();
    	// The language and its colon are skipped. For example, "en:com.x:id/ok" stores package
    	// "com.x".
    	values.put ("package", resource.substring (resource.indexOf (":") + 1, resource.indexOf (":id/")));
    	values.put ("resource", resource);
        values.put ("label", label);
        long item = db.insert ("labels", null, values);
        // db.insert returns -1 on failure, so any value below 1 is treated as no row written, and
        // id stays unchanged.
        if (item < 1)
            return false;
        
        id = item;
        return true;
    }
    
    public boolean deleteRow (SQLiteDatabase db)
    {
        // An id below 1 means no stored row exists, so there is nothing to delete and the call
        // reports success.
        if (id < 1)
            return true;
        
        int result = db.delete ("labels", "id=?", new String[] {"" + id});
        if (result <= 0)
            return false;
        
        return true;
    }
    
    public boolean save (SQLiteDatabase db)
    {
        if (id < 0)
            return insertRow (db);
        else
            return updateRow (db);
    }
    
    public boolean updateRow (SQLiteDatabase db)
    {
        if (db == null)
            return false;
        
    	ContentValues values = new ContentValues ();
        values.put ("label", label);
        // Only the label column changes here, and package and resource keep the values written at
        // insert.
        int result = db.update ("labels", values, "id=?", new String[] {"" + id});
        if (result <= 0)
            return false;
        
        return true;
    }
}
