/*
 * Lets the user pick a word table and a difficulty level, then launches HangmanGameActivity.
 * onArgumentsLoaded opens the static database, reads the rows of its tables table into the tables
 * array, sorts them by label and preselects one from saved settings. Each of the two items opens a
 * list dialog whose request code equals the item index, and onActivityResultHost saves the choice
 * to settings. Item 500 passes the chosen table's name, language, thresholds and level to the
 * game, which queries the same static database; finishActivity closes and clears it.
 */
package app.games;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class HangmanMenuActivity extends ListDialogActivity 
{
	/**
	 * Each row holds, in columns 0 to 4, the table name, the language, the display label, and the
	 * big-city and big-village minimums as text.
	 */
	public String[][] tables = null; // Currently loaded hangman tables
	public int selectedIndex = 0;
	public String[] levelNames=null;
	public int selectedLevel=0;
	/**
	 * Static so that the game activity can query it; it stays open until this activity finishes.
	 */
	public static SQLiteDatabase database; // Shared hangman database

	@Override
	public void onActivityResultHost(int requestCode,int resultCode, Intent data)
	{
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		Bundle bundle=data.getExtras();
		switch (requestCode) 
		{
			case 0: // country
				// Stores the table name rather than the index, so the choice still holds when rows
				// are sorted differently.
				selectedIndex=bundle.getInt("listposition", 0);
				AppContext.instance.settings.setString("S_10098", tables[selectedIndex][0]);
				AppContext.instance.settings.commit();
				break;
			case 1: // level
				// Reads the level from the position extra, falling back to 1; updateItem looks it
				// up in levelNames by its id prefix.
				selectedLevel=bundle.getInt("position",1); 
				AppContext.instance.settings.setInt("S_10099",selectedLevel);
				AppContext.instance.settings.commit();
				break;
		}
		// Redraws and, because force is false, speaks the current item so the new choice is heard.
		updateItem(0, false);
	}

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if (activity == null)
			return false;
		// Initialize strings
		intent.putExtra("strings",new int[]{R.array.hangmanmainstr});
		intent.putExtra("title", translate("title_hangmanmainscr"));
		return super.canHandleIntent(intent);
	}
	
	public void updateItem(int newPosition, boolean force)
	{
		if (!moveAndShow(newPosition, force))
			return;
		String content=" ";
		String descriptionColor = "";
		switch (currentItem)
		{
			case 0: // Table or language dialect
				content=tables[selectedIndex][2];
				descriptionColor=KioskActivity.colors.dividerColor;
				break;
			case 1: // Level
				// Finds the levelNames entry whose id prefix equals selectedLevel and shows the
				// text after its backtick.
				content=levelNames[AppUtils.indexOfIdPrefix(levelNames, selectedLevel)].split("`")[1];
				descriptionColor=KioskActivity.colors.dividerColor;
				break;
		}
		// Empty content is shown as undefined, so the line is never blank.
		if (content.length()==0) content=translate("msg_undefined");
		// Turns the colour into a font attribute; with no colour, the font tag gets no attribute.
		if (!descriptionColor.equals("")) descriptionColor="Color='"+descriptionColor+"'";
		if (isDisabled(currentItem)) bodyView.setText(Html.fromHtml("<font color='"+KioskActivity.colors.errorColor+"'>"+displayText+"<br/>"+content+"</font>")); 
		else bodyView.setText(Html.fromHtml(displayText+"<br/><font "+descriptionColor+">"+content+"</font>")); 
		if (!force) AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem)?translate("msg_not_available"):"")+currentText+content+buildCountText()); 
	}

	@Override
	public void selectItem(int which)
	{
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
		switch (which)
		{
			case 0: // List tables
				// The dialog lists labels in the current sorted order, so the returned list
				// position indexes tables directly.
				String[] list=new String[tables.length];
				for (int a=0;a<tables.length;a++)
					list[a]=tables[a][2];
				intent.putExtra("stringarray",list);
				intent.putExtra("title", translate("title_country"));
				intent.putExtra("position",selectedIndex);
				break;
			case 1:
				intent.putExtra("strings",new int[]{R.array.hangmanlevelsstr});
				intent.putExtra("title", translate("title_level"));
				break;
			case 500: // OK
				startGame();
				return;
			default:
				return;
		}
		// The request code equals the item index, which onActivityResultHost switches on.
		startActivityForResultHost(intent,which);

	}
	
	public void onArgumentsLoaded(Bundle bundle)
	{
		super.onArgumentsLoaded(bundle);
		// Reuses the static database if it is already open; if opening fails, it stays null and
		// the menu closes.
		if (database==null) openDatabase();
		if (database==null) 
		{ 
			finishActivity(); 
			return;
		}
		Cursor cursor = database.rawQuery("select * from tables;", null);
		if (cursor != null && cursor.getCount() != 0)
		{
			tables = new String[cursor.getCount()][5];
			cursor.moveToFirst();
			// The default is the saved table name, or else the device language code, which can
			// match either a table name or a language column.
			String defaultTable=AppContext.instance.settings.getString("S_10098",Locale.getDefault().getLanguage());
			int alternative=0;
			for (int a = 0; a < tables.length; a++)
			{ 
				tables[a][0]=cursor.getString(cursor.getColumnIndex("table"));
				tables[a][1] = cursor.getString(cursor.getColumnIndex("language"));
				tables[a][2]=getTableLabel(tables[a][0]);
				tables[a][3]=cursor.getInt(cursor.getColumnIndex("bigcity"))+"";
				tables[a][4]=cursor.getInt(cursor.getColumnIndex("bigvillage"))+"";
				cursor.moveToNext();
			}
			cursor.close();
			// Sorted by label with the default-locale Collator, so the list order follows that
			// language's alphabet rather than character codes.
			Arrays.sort(tables,new NameComparator());
			selectedIndex=-1;
			int selectedAlt=-1;
			for (int a = 0; a < tables.length; a++)
			{ 
				// An exact table-name match wins; otherwise the first table whose language equals
				// the default is used, or else the first table. For example, default "xx" with no
				// table named "xx" but a table of language "xx" at index 2 selects index 2.
				if (tables[a][0].equals(defaultTable)) 
					{ selectedIndex=a; break; }
				if (selectedAlt==-1 && tables[a][1].equals(defaultTable)) selectedAlt=a; 
			}
			if (selectedAlt!=-1) alternative=selectedAlt;
			if (selectedIndex==-1) selectedIndex=alternative; 
			levelNames=getResources2().getStringArray(R.array.hangmanlevelsstr);
			// The level defaults to 1 when none was saved.
			selectedLevel=AppContext.instance.settings.getInt("S_10099",1);
			return;
		}
		if (cursor!=null) cursor.close();
		// With no rows there is nothing to choose, so the menu closes.
		finishActivity();
	}
	
	public class NameComparator implements Comparator<String[]>
	{
		@Override
		public int compare(String[] o1, String[] o2)
		{
			return Collator.getInstance().compare(o1[2], o2[2]);
		}
	}

	public String getTableLabel(String in)
	{
		StringBuilder out=new StringBuilder();
		if (in.startsWith("cities_"))
			out.append(translate("msg_hangman_cities")+" - "+translate("msg_country"+in.substring(in.lastIndexOf("_"))));
		if (out.length()>0) return out.toString();
		return in;
	}
	
	public void openDatabase()
	{
		File dbFile=new File(getFilesDirHost(),"hangman.sqlite");
		try
		{
			AssetFileDescriptor fd=getAssetsHost().openFd("hangman.mp3");
			// Equal length is taken as an up-to-date copy, so the asset is copied only when the
			// file is missing or the sizes differ.
			if (dbFile.exists() && dbFile.length()==fd.getLength()) fd.close();
			else 
			{
				AppContext.instance.tones.queueSilence(0,500);
			    InputStream input = fd.createInputStream();
			    OutputStream output = null;
			    try
			    {
			    output = new FileOutputStream(dbFile.getAbsolutePath());
			    byte[] buffer = new byte[1024];
			    int read;
			    while ((read = input.read(buffer))>0) output.write(buffer,0, read);
			       output.flush();
			    }
			    finally
			    {
			       if (output!=null) output.close();
			       input.close();
			    }
			}
		} catch (Exception e) { showNotice(4,"",e.getMessage()); return; }
		database=SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public void startGame()
	{
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		try
		{
		 // A threshold that fails to parse cancels the start; the game also quits on a zero
		 // threshold.
		 intent.putExtra("bigcity", Integer.valueOf(tables[selectedIndex][3]));
		 intent.putExtra("bigvillage", Integer.valueOf(tables[selectedIndex][4]));
		}
		catch (Exception e) { return; }
		intent.putExtra("level", selectedLevel);
		intent.putExtra("table",tables[selectedIndex][0]);
		intent.putExtra("language",tables[selectedIndex][1]);
		intent.putExtra("uiclassname",HangmanGameActivity.class.getCanonicalName());
		startActivityHost(intent);
	}	
	
	public void finishActivity()
	{
		// Clears the static field so the next menu opens a new connection; the game's
		// loadRandomWord returns false while it is null.
		if (database!=null) database.close();
		database = null;
		super.finishActivity();
	}	
	
}
