/*
 * Stores saved catalog items in a SQLite file named .favorites under dataDir/library. An eager
 * singleton opens it once, so AppContext.instance must be ready when the class loads. Rows are
 * matched by id, library and type. The methods' state argument fills the type column, while the
 * state column is a checked flag, set to 0 on insert and reported as localchecked.
 */
package app.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppContext;

public class FavoritesDatabase
{
	public static final FavoritesDatabase instance=new FavoritesDatabase();
	public SQLiteDatabase db=null;

	public FavoritesDatabase()
	{
		String path=AppContext.instance.dataDir+"/library";
		File dir=new File(path);
		if(!dir.exists())
			dir.mkdirs();
		db=SQLiteDatabase.openOrCreateDatabase(dir.getAbsolutePath()+"/.favorites",null);
		db.execSQL("CREATE TABLE IF NOT EXISTS favorites(id text,library integer,type integer,state integer,note text,data text);");
	}

	public static FavoritesDatabase getInstance()
	{
		return instance;
	}

	/**
	 * The table has no uniqueness constraint, so adding the same item twice stores two rows.
	 */
	public boolean addFavorite(String id,int library,int state,String data)
	{
		if(db==null)
			return false;
		ContentValues values=new ContentValues();
		values.put("id",id);
		values.put("library",library);
		values.put("type",state);
		values.put("state",0);
		values.put("note","");
		values.put("data",data);
		return db.insert("favorites",null,values)!=-1;
	}

	public void removeFavorite(String id,String library,int state)
	{
		if(db==null)
			return;
		String[] args=new String[] { id,library,""+state};
		db.execSQL("delete from favorites where id=? and library=? and type=?",args);
	}

	/**
	 * Three-valued: null when no row matches or there is no database, otherwise whether the first
	 * row's state column is 1.
	 */
	public Boolean isFavorite(String id,int liibrary,int state)
	{
		if(db==null)
			return null;
		String[] args=new String[] { id,""+ liibrary,""+state};
		Cursor cursor=db.rawQuery("select * from favorites where id=? and library=? and type=?",args);
		if(cursor!=null)
			cursor.moveToFirst();
		Boolean result=null;
		if((cursor!=null)&&(cursor.getCount()>0))
			result=new Boolean(cursor.getInt(cursor.getColumnIndex("state"))==1);
		if(cursor!=null)
			cursor.close();
		return result;
	}

	public JSONArray getFavorites(String libraries,int state,int offset,int limit)
{
		JSONArray objects=new JSONArray();
		if(db==null)
			return objects;
		String[] args;
		// An empty libraries string drops the library filter, and args follow the placeholders in
		// order. For libraries "", state 2, offset 20 and limit 10, the args are {"2","10","20"},
		// which returns up to ten rows after skipping twenty.
		String query="select * from favorites where "+("".equals(libraries)?"":"library=? and")+" type=? LIMIT ? OfFSET ?";
		if("".equals(libraries))
		args=new String[]{""+state,""+limit,""+offset};
		else
			args=new String[]{libraries,""+state,""+limit,""+offset};
		Cursor cursor=db.rawQuery(query,args);
		if((cursor==null)||(cursor.getCount()==0))
		{
			if(cursor!=null)
				cursor.close();
			return objects;
		}
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			// A row whose data is not valid JSON is skipped; the others gain localchecked and
			// localnote.
			try
			{
				JSONObject values=new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
				String note=cursor.getString(cursor.getColumnIndex("note"));
				boolean check=cursor.getInt(cursor.getColumnIndex("state"))==1;
				values.put("localchecked",check);
				values.put("localnote",note);
				objects.put(values);
			} catch(Exception e)
			{
			}
			cursor.moveToNext();
		}
		cursor.close();
		return objects;
	}

	/**
	 * Updates every row that matches all three keys.
	 */
	public void updateNote(String id,String library,int state,String note)
	{
		if(db==null)
			return;
		String[] args=new String[] { note,id,library,""+state};
		db.execSQL("update favorites set note=? where id=? AND library=? and type=?",args);
	}
}
