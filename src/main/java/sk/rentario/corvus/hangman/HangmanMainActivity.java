/*
 * Prepares the hangman word database and lets the user choose a word table and a difficulty level
 * before starting HangmanGuessActivity. readExtras copies the bundled database file out if needed
 * and opens it into the static database field that the guess screen queries. It then loads the
 * list of tables with their language and population thresholds. Two menu items open list screens
 * for the table and the level, and their results are stored in preferences and restored on the
 * next start. closeScreen closes the shared database.
 */
package sk.rentario.corvus.hangman;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class HangmanMainActivity extends ListActivity { 
	/**
	 * Shared with HangmanGuessActivity, which queries it directly. It stays open until this screen
	 * closes.
	 */
	public static SQLiteDatabase database = null;
	protected String[][] tables = null;
	protected int selectedTable = 0;
	protected String[] levelNames = null;
	protected int selectedLevel = 0;

	@Override
	protected void closeScreen() {
		if (database != null) database.close();
		database = null;
		super.closeScreen();
	}

	protected void getDeviceCode() {
		File file = new File(getFilesDir(),"hangman.sqlite");
		try {
			// the database ships as an asset and is copied out when missing or of a different size
			AssetFileDescriptor d = getAssets().openFd("hangman.mp3");
            // The size comparison also replaces a copy of a different size. A tone is played while
            // the copy is made.
            if (!file.exists() || file.length() != d.getLength()) {
				AppContext.Settings2.tones.startTone(0,500);
				InputStream in = d.createInputStream();
				OutputStream out = null;
				try {
				out = new FileOutputStream(file.getAbsolutePath());
				byte[] buf = new byte[1024];
				while (true) {
					int len = in.read(buf);
					// read returns -1 at the end of the stream, which flushes the output and stops
					// the loop.
					if (len > 0) out.write(buf,0,len);
					else {
						out.flush();
						break;
					}
				}
				} finally {
					if (out != null) out.close();
					in.close();
				}
			} else d.close();
		} catch (Exception ex) {
			// On failure the message is shown and database stays null, so readExtras finishes the
			// activity.
			showMessage(4,"",ex.getMessage());
			return;
		}
		// The file is opened read-only; both screens only run select queries on it.
		database = SQLiteDatabase.openDatabase(file.getAbsolutePath(),null,SQLiteDatabase.OPEN_READONLY);
	}

	protected void startGuessing() {
		Intent intent = new Intent(this,HangmanGuessActivity.class);
		try {
			// The thresholds are turned back into integers, and if either cannot be parsed no game
			// starts.
			intent.putExtra("bigcity",Integer.valueOf(tables[selectedTable][3]));
			intent.putExtra("bigvillage",Integer.valueOf(tables[selectedTable][4]));
		} catch (Exception ex) {
			return;
		}
		intent.putExtra("level",selectedLevel);
		intent.putExtra("table",tables[selectedTable][0]);
		intent.putExtra("language",tables[selectedTable][1]);

		startActivity(intent);
	}

	@Override
	protected void readExtras(Bundle extras) {
		super.readExtras(extras);
		if (database == null) getDeviceCode();
		if (database == null) {
			finish();
			return;
		}
		Cursor cursor = database.rawQuery("select * from tables;",null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) cursor.close();
			finish();
			return;
		}
		// Each row becomes the table name, language, readable description, big-city threshold and
		// big-village threshold, all as strings.
		tables = new String[cursor.getCount()][5];
		cursor.moveToFirst();
		String history = AppContext.Settings2.Preferences.getString("S_10098",Locale.getDefault().getLanguage());
		for (int i=0;i < tables.length;i++) {
			tables[i][0] = cursor.getString(cursor.getColumnIndex("table"));
			tables[i][1] = cursor.getString(cursor.getColumnIndex("language"));
			tables[i][2] = describeTable(tables[i][0]);
			tables[i][3] = ""+cursor.getInt(cursor.getColumnIndex("bigcity"));
			tables[i][4] = ""+cursor.getInt(cursor.getColumnIndex("bigvillage"));
			cursor.moveToNext();
		}
		cursor.close();
		// Sorting happens before the saved selection is looked up, so selectedTable indexes the
		// sorted order.
		Arrays.sort(tables, new BookmarkEntry(this));

		// An exact table-name match with the saved value wins. Otherwise the first table whose
		// language equals it is chosen, else index 0. On a first run the saved value is the device
		// language, so 'sk' picks the first table with language 'sk'.
		selectedTable = -1;
		int index = -1;
		for (int i=0;i < tables.length;i++) {
			if (tables[i][0].equals(history)) {
				selectedTable = i;
				break;
			} else if (index == -1 && tables[i][1].equals(history)) index = i;
		}
		if (index == -1) index = 0;
		if (selectedTable == -1) selectedTable = index;
		levelNames = getResources().getStringArray(R.array.hangmanlevelsstr);
		// The level defaults to 1 when none has been saved.
		selectedLevel = AppContext.Settings2.Preferences.getInt("S_10099",1);
	}

	@Override protected void returnResult(int requestCode) {
		Intent intent =null;
		switch (requestCode) {
			// Request 0 lists the table descriptions with the current one selected, 1 lists the
			// levels, and 500 starts a game directly.
			case 0:
				intent = new Intent(this,ListActivity.class);
				String [] sa = new String[tables.length];
				for (int i=0;i < sa.length;i++) sa[i] = tables[i][2];
				intent.putExtra("stringarray",sa);
				intent.putExtra("title",getStringResource("title_country"));
				intent.putExtra("position",selectedTable);
				break;
			case 1:
				intent = new Intent(this,ListActivity.class);
				intent.putExtra("strings",new int[] {R.array.hangmanlevelsstr});
				intent.putExtra("title",getStringResource("title_level"));
				break;
			case 500:
				startGuessing();
				return;
		}
		if (intent != null) startActivityForResult(intent,requestCode);
	}

	@Override
	protected void updateView(int index) {
		if (!moveCursor(index)) return;
		String value = " ";
		String color = "";
		switch (selectedItem) {
			case 0:
				value = tables[selectedTable][2];
				color = palette.textColor;
				break;
			case 1:
				// Level entries have the form id`name, and the name is taken from the entry that
				// findIndex gives for selectedLevel.
				value = levelNames[Utils.findIndex(levelNames,selectedLevel)].split("`")[1];
				color = palette.textColor;
				break;
		}
		// An empty value is shown and spoken as undefined.
		if (value.length() == 0) value = getStringResource("msg_undefined");
		if (!color.equals("")) color = "Color='"+color+"'";
		if (isItemDisabled(selectedItem)) messageView.setText(Html.fromHtml("<font color='"+palette.highlightColor+"'>"+displayText+"<br/>"+value+"</font>"));
		else {
			messageView.setText(Html.fromHtml(displayText+"<br/><font "+color+">"+value+"</font>"));
		}
		AppContext.Settings2.MessageBox.speak((hasDelimitedItems && isItemDisabled(selectedItem)?getStringResource("msg_not_available"):"")+itemText+value+buildCounterSuffix());
	}

	protected String describeTable(String table) {
		StringBuilder sb = new StringBuilder();
		if (table.startsWith("cities_")) {
			sb.append(getStringResource("msg_hangman_cities"));
			sb.append(" - ");
			// The key keeps the underscore from lastIndexOf, so 'cities_sk' looks up
			// 'msg_country_sk'. Any other table name is shown as it is.
			sb.append(getStringResource("msg_country"+table.substring(table.lastIndexOf("_"))));
	    }
		if (sb.length() > 0) return sb.toString();
		else return table;
	}

	@Override protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if (resultCode != RESULT_OK) return;
		Bundle extras = data.getExtras();
		SharedPreferences.Editor editor = AppContext.Settings2.Preferences.edit();
		switch (requestCode) {
			case 0:
				// The table list returns its choice as listposition, and the table name is stored
				// so that readExtras can match it after sorting. The level list returns position,
				// which is stored as the level id.
				selectedTable = extras.getInt("listposition",0);
				editor.putString("S_10098",tables[selectedTable][0]).commit();
				break;
			case 1:
				selectedLevel = extras.getInt("position",1);
				editor.putInt("S_10099",selectedLevel).commit();
				break;
		}
		updateView(0);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// The main menu items come from hangmanmainstr and are set on the intent before
		// super.onCreate.
		intent.putExtra("strings",new int[] {R.array.hangmanmainstr});
		intent.putExtra("title",getStringResource("title_hangmanmainscr"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
