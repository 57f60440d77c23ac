/*
 * Lists the stored RSS feeds ordered by title, one at a time, through the inherited cursor.
 * updateView copies the current feed's id into selectedItem, which the edit and delete commands
 * use. Command 1 deletes after a confirmation dialog, 2 refreshes all feeds on a background
 * thread, 3 edits the feed's folder in AddFeedActivity, and 10 adds a feed. Results for request
 * codes 87 and 44 requery the list.
 */
package sk.rentario.corvus.rssreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

public class FeedsManagerActivity extends ListDbActivity
{
    Handler handler=new Handler();
	
	@Override
	protected void onDeletePressed(){
		this.handleCommand(1);
	}
	
	protected void getDeviceCode() 
	{
		// The old cursor is closed before requerying, and the shared database is opened first if
		// it is still null.
		if(cursor!=null)cursor.close();
		
		if(RSSMainActivity.database==null){
			RSSMainActivity.getDeviceCode();
		}
			
		
		cursor=RSSMainActivity.database.rawQuery("select * from feeds order by title",null);
		if(cursor!=null)cursor.moveToFirst();
	}
	
	protected void refreshFeeds()
	{
		if(cursor==null || cursor.getCount()==0)
			return;
		
		// loading is set and the view redrawn before RefreshFeedsRunnable starts on its own
		// thread.
		loading=true;
		updateView(0);
		(
			new Thread(new RefreshFeedsRunnable(this))
		).start();
	}
	
	@Override
	protected void initFromIntent() 
	{
		this.titleView.setText(getStringResource("title_managerss"));
		this.getDeviceCode();
		this.updateView(0);
	}

	@Override
	protected void updateView(int position) 
	{
		if(!this.moveCursor(position))
			return;
		
			displayText=cursor.getString(cursor.getColumnIndex("title"));
			// selectedItem holds the database id of the current feed, not its list position.
			selectedItem=cursor.getInt(cursor.getColumnIndex("id"));
			
			messageView.setText(displayText);
			AppContext.Settings2.MessageBox.append(displayText+buildCounterSuffix());
	}
	
	@Override
	protected void handleCommand(int id)
	{
		switch(id)
		{
		case 1:
			this.deleteFeed(true);
			break;
		case 2:
			refreshFeeds();
			break;
		case 3:

			Intent edit=new Intent(this, AddFeedActivity.class);
			edit.putExtra("feedid", selectedItem);
			startActivity(edit);			
			
			break;
		case 10:
			startActivityForResult(new Intent(this, AddFeedActivity.class),87);
			break;
		}
	}
	
	protected void deleteFeed(boolean doit)
	{
		if(cursor==null || cursor.getCount()==0)return;

		// Deletion runs in two passes: true asks for confirmation with request code 44, and any
		// answer other than 501 calls back with false to run the delete and requery.
		if(doit)
		{
			this.showMessage(this.getStringResource("title_deleteitems")+"(1)", R.array.okcancelstr, 44);
		}
		else
		{
			RSSMainActivity.database.execSQL("delete from feeds where id=?;",new String[]{selectedItem+""});				
			this.getDeviceCode();
			this.updateView(0);
		}
	}
	
	@Override
	protected void onTouchLower() 
	{
		// In mode 1 a lower touch starts deletion of the current feed.
		if(mode==1)this.handleCommand(1);
		else
			super.onTouchLower();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK)
		switch(requestCode)
		{
		case 87:
			this.getDeviceCode();
			this.updateView(0);
			break;
		case 44:
			if(data.getExtras().getInt("position")!=501)
				this.deleteFeed(false);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.blocked=true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDefaultHelp() 
	{
		Intent list=new Intent(this, ListActivity.class);
		list.putExtra("title", getStringResource("title_managerss"));
		list.putExtra("position", 0);
		list.putExtra("strings", new int[]{R.array.rssfeedslistcontextstr});
		// With no feeds, items 1 to 3 of the context list are disabled.
		list.putExtra("disableditems",cursor==null || cursor.getCount()==0 ? new int[]{1,2,3}:null);
		this.startActivityForResult(list, 103);
	}
}
