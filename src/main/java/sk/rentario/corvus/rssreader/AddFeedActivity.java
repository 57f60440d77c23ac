/*
 * A form for adding an RSS feed or moving an existing one to another folder, shown as three items:
 * URL, folder and confirm. readExtras loads the feed row when "feedid" is given and builds
 * folderNames from the folders table. Item 0 opens an editor for the URL, item 1 opens a folder
 * picker, and onActivityResult stores their results in feedUrl and folderIndex. Confirming (518)
 * either updates the existing feed's folder and finishes, or starts AddFeedRunnable on a new
 * thread with loading set, so the confirm item stays disabled meanwhile.
 */
package sk.rentario.corvus.rssreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;

public class AddFeedActivity extends ListActivity
{
	/**
	 * A value of -1 means a new feed is being added; any other value is an existing feed's id, and
	 * its URL item is then disabled.
	 */
	protected int feedId=-1;
	protected String feedUrl="";
	protected int folderIndex=-1;
	/**
	 * Each entry has the form "id`name", taken from the folders table ordered by name.
	 */
	protected String[] folderNames=null;
	protected Handler handler=new Handler();

	protected void getDeviceCode() 
	{
		if(feedId!=-1)
		{
			updateFeed();
		}
		else
		{
			// loading is set before redrawing, so isItemDisabled already reports the confirm item
			// as disabled while the runnable works.
			loading=true;
			updateView(0);
	        (new Thread(new AddFeedRunnable(this))).start();
		}
	}
	
	protected void updateFeed()
	{
		// Only the folder column changes; the stored URL of an edited feed is left as it was.
		RSSMainActivity.database.execSQL("update feeds set folder=? where id=?;",new String[]{folderIndex+"",feedId+""});
		this.setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	protected void readExtras(Bundle extras) 
	{
		// If RSSMainActivity.getDeviceCode returns false, the form closes before any extras are
		// read.
		if(!RSSMainActivity.getDeviceCode())
		{
			finish(); return;
		}
		
		feedId=extras.getInt("feedid",-1);
		
		if(feedId!=-1)
		{
			Cursor cursor=RSSMainActivity.database.rawQuery("select * from feeds where id=?", new String[]{feedId+""});
			// An unknown feed id closes the cursor and finishes the form.
			if(cursor==null || cursor.getCount()==0)
			{
				if(cursor!=null)cursor.close();
				finish();
				return; 
			}
			cursor.moveToFirst();
			feedUrl=cursor.getString(cursor.getColumnIndex("url"));
			folderIndex=cursor.getInt(cursor.getColumnIndex("folder"));
			cursor.close();
		}
		

		Cursor cursor=RSSMainActivity.database.rawQuery("select * from folders order by name", null);			
		// With no folders the form finishes, so the folder picker never opens with an empty list.
		if(cursor==null || cursor.getCount()==0)
		{
			if(cursor!=null)cursor.close();
			finish();return;
		}
		
		folderNames=new String[cursor.getCount()];
		for(int c=0;c<cursor.getCount();c++)
		{
			cursor.moveToPosition(c);
			folderNames[c]=cursor.getString(cursor.getColumnIndex("id"))+"`"+cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		if(folderNames.length==0)finish();
	}
	
	@Override
	protected void returnResult(int requestCode) 
	{
		switch(requestCode)
		{
			case 518:
				// Confirmation is ignored while the URL or folder is missing or a load is running.
				if(this.isItemDisabled(2))
					return;
				this.getDeviceCode();
			break;
			
			case 0:
				if(feedId!=-1)return;
				
				Intent editor=new Intent(this,EditorActivity.class);
				editor.putExtra("kbdindex", 1);
				editor.putExtra("min_length", 5);
				editor.putExtra("text", "".equals(feedUrl)?"https://":feedUrl);
				editor.putExtra("title",itemText);
				this.startActivityForResult(editor, requestCode);
			break;
			
			case 1:

			Intent folders=new Intent(this,ListActivity.class);
			if(folderIndex!=-1) folders.putExtra("position", Utils.indexOf(folderNames, folderIndex));
			folders.putExtra("stringarray", folderNames);
			folders.putExtra("title",itemText);
			this.startActivityForResult(folders, requestCode);
			break;
		}
	}
	
	@Override
	protected void updateView(int selected) 
	{
		if(!this.moveCursor(selected))
			return;
		
		String text=" ";
		String color="";
		switch(selectedItem)
		{
		case 0:
			text=feedUrl;
			color=palette.bodyColor;
			break;
		case 1:
			text=
				folderIndex==-1?
					"":
					folderNames[Utils.indexOf(folderNames, folderIndex)].split("`")[1]
				;
			color=palette.bodyColor;
			break;
		case 2:
			text=" ";
			break;
		}
		
		// Empty text shows the undefined message; the confirm item uses " ", so it is never
		// replaced.
		if(text.length()==0)
			text=getStringResource("msg_undefined");

		if(!color.equals(""))
			color="Color='"+color+"'";
		
		if(isItemDisabled(selectedItem))
		{
			messageView.setText(
				Html.fromHtml(
					"<font color='"+palette.shadeColor+"'>"
					+ displayText
					+"<br/>"
					+ text
					+"</font>"
				)
			);
		}
		else
		{
			messageView.setText(
				Html.fromHtml(
					displayText
					+"<br/>"
					+"<font "+color+">"
					+(text)
					+"</font>"
				)
			);
		}
		
		AppContext.Settings2.MessageBox.append(
			(hasDelimitedItems && isItemDisabled(selectedItem)?getStringResource("msg_not_available"):"")
			+itemText+text			
			+this.buildCounterSuffix()
			);
	}
	
	@Override
	protected boolean isItemDisabled(int position)
	{
		// Confirm (2) is disabled until both URL and folder are set and no load is running, and
		// the URL (0) is disabled when editing an existing feed.
		return 
			(position==2 && (feedUrl.length()==0 || folderIndex==-1 || loading==true))
			||
			(position==0 && feedId!=-1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK)
		switch(requestCode)
		{
		case 0:
			feedUrl=(data.getExtras().getString("text", ""));
			updateView(0);
			break;
		case 1:
			folderIndex=data.getExtras().getInt("position");
			updateView(0);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Strings and title are put into the launching intent, so they are already present when
		// super.onCreate runs.
		Intent ints=getIntent();
		ints.putExtra("strings", new int[]{R.array.rss_addfeedstr});
		ints.putExtra("title", getStringResource("title_addfeed"));
		this.setIntent(ints);
			
		super.onCreate(savedInstanceState);
	}
	
}
