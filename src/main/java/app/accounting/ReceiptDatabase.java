/*
 * Stores scanned receipts in one SQLite table inside an accounting folder under
 * AppContext.instance.dataDir, through a single shared instance. Callers check, insert, delete by
 * id and read all rows newest first through the returned cursor.
 */
package app.accounting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.core2.AppContext;

/**
 * Holds one table of scanned receipts under storageDir/accounting. The instance is built when the
 * class loads, so AppContext.instance must already be set by then.
 */
public class ReceiptDatabase {
	public static ReceiptDatabase instance = new ReceiptDatabase();
	public SQLiteDatabase db = null;

	public ReceiptDatabase(){
		String dir = AppContext.instance.dataDir + "/accounting";
		File f = new File(dir);
		if(!f.exists())
			f.mkdirs();

		// The database file is named db in that folder; the table is created only when missing, so
		// rows survive restarts.
		db = SQLiteDatabase.openOrCreateDatabase(f.getAbsolutePath() + "/db", null);
		db.execSQL("CREATE TABLE IF NOT EXISTS receipts(" +
			"id text," +
			"date integer," +
			"address text," +
			"price real," +
			"data text," +
			"country text" +
		");");
	}

	public static ReceiptDatabase getInstance(){
		return instance;
	}

	public boolean insertReceipt(String id, long date, String address, double price, String data){
		if(db == null)
			return false;
		// A duplicate id counts as success without writing, so repeated scans of one code leave a
		// single row.
		if(hasReceipt(id)){
			return true;
		}
		ContentValues vals = new ContentValues();
		vals.put("id", id);
		vals.put("date", date);
		vals.put("address", address);
		vals.put("price", price);
		vals.put("data", data);
		// Every row gets the country sk, whatever the receipt says.
		vals.put("country", "sk");
		return db.insert("receipts", null, vals) != -1;
	}

	public boolean deleteReceipt(String id){
		// True only when at least one row with that id was removed.
		return db.delete("receipts", "id=?", new String[]{id}) > 0;
	}

	public boolean hasReceipt(String id){
		if(db == null)
			return false;
		Cursor c = db.rawQuery("select * from receipts where id=?", new String[]{id});
		// Only the row count matters; the cursor is closed before returning.
		boolean has = c != null && c.getCount() > 0;
		if(c != null)
			c.close();
		return has;
	}

	public Cursor queryAll(){
		// The caller owns the returned cursor and must close it.
		return db.rawQuery("select * from receipts order by date desc", null);
	}
}
