/*
 * Lists the stored feeds from the shared feeds table that FolderListFragment opens, and shows and
 * speaks the feed under the cursor. It offers delete, refresh, edit, add and share actions. Menu
 * choices arrive in handleMenuAction, either from the context list built in onKeyActionS1 or from
 * key handlers. Actions that need another screen start it through UIUniversalActivity, and its
 * result comes back through onActivityResultHost under a request code. Each change to the table is
 * followed by requery and updateItem(0, false), so the cursor is reopened and the first feed is
 * announced. currentItem holds the id of the shown feed, and delete, edit and refresh act on it.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

import app.core.CursorListScreen;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.corvus.social.SmsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class FeedListFragment extends CursorListScreen {

	public Handler handler=new Handler();

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data){
		super.onActivityResultHost(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so a dismissed confirmation deletes nothing and
		// a cancelled feed editor causes no requery.
		if(resultCode!=Activity.RESULT_OK)return;
		switch(requestCode){
			// 0x2c is the request code that deleteFeed(true) passes to showIntList. The chosen
			// list position comes back in "position", and any position other than 501 deletes the
			// current feed without asking again.
			case(0x2c):{
				Bundle b=data.getExtras();
				int answer=b.getInt("position");
				if(answer!=501)deleteFeed(false);
				break;
			}
			// 0x57 returns from the new-feed editor started by handleMenuAction(10), and the list
			// is reloaded so the added feed appears.
			case(0x57):{
				requery();
				updateItem(0,false);
				break;
			}

		}
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if(activity==null)return false;
		ready=true;
		return super.canHandleIntent(intent);
	}


	@Override
	public void updateItem(int newPosition, boolean silent){
		// moveAndShow decides whether there is a row to show at newPosition; when it returns
		// false, the text, the id and the speech are left as they were.
		if(!moveAndShow(newPosition, silent))return;
		displayText=cursor.getString(cursor.getColumnIndex("title"));
		currentItem=cursor.getInt(cursor.getColumnIndex("id"));
		bodyView.setText(displayText);
		// The spoken text is the title followed by buildCountText(); silent moves only update the
		// view.
		if(!silent)AppContext.instance.speech.speak(displayText+ buildCountText());
	}

	@Override
	public boolean handleMenuAction(int menuId){
		switch(menuId){
			case(1):{
				deleteFeed(true);
				break;
			}
			case(2):{
				refreshFeeds();
				break;
			}
			case(3):{
				Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
				// Passing currentItem makes the editor open the existing feed, while case 10
				// leaves it out to create a new one.
				intent.putExtra("feedid", currentItem);
				intent.putExtra("uiclassname", FeedEditActivity.class.getCanonicalName());
				startActivityHost(intent);
				break;
			}
			case(10):{
				Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", FeedEditActivity.class.getCanonicalName());
				startActivityForResultHost(intent, 0x57);
				break;
			}
			case(269):{
				String message=cursor.getString(cursor.getColumnIndex("title"))+":\n\n"+
				Jsoup.clean(cursor.getString(cursor.getColumnIndex("description")), "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
				try {
					JSONObject jo = new JSONObject();
					jo.put("title", cursor.getString(cursor.getColumnIndex("title")));
					jo.put("url", cursor.getString(cursor.getColumnIndex("url")));
					SmsActivity.sendText(getContextHost(), message, "podcast://"+jo.toString());
				}catch(Exception e){}
				break;
			}
			default:
				return super.handleMenuAction(menuId);
		}
		return true;
	}



	@Override
	public boolean loadArguments(Intent intent){
		titleView.setText(translate("title_managerss"));
		requery();
		updateItem(0, false);
		return true;
	}

	@Override
	public void onKeyActionS1(){
		Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", translate("title_managerss"));
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[]{R.array.rssfeedslistcontextstr});
		// With no feeds, the items that act on a current feed (delete 1, refresh 2, edit 3, share
		// 269) are disabled; null leaves every item enabled.
		intent.putExtra("disableditems", (cursor==null || cursor.getCount()==0) ? new int[]{1,2,3,269} : null);
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent, 0x67);
	}

	@Override
	public void onKeyActionU1(){
		handleMenuAction(1);
	}

	/**
	 * The previous cursor is closed before it is replaced, and the shared database is opened
	 * lazily if no screen has opened it yet. Rows come sorted by title, so position 0 is the
	 * alphabetically first feed.
	 */
	public void requery(){
		if(cursor!=null){
			cursor.close();
		}
		if(FolderListFragment.database==null){
			FolderListFragment.openDatabase();
		}
		cursor=FolderListFragment.database.rawQuery("select * from feeds order by title", null);
		if (cursor == null) return;
		cursor.moveToFirst();
	}

	public void deleteFeed(boolean askForConfirmation){
		// On an empty list there is nothing to delete, and no confirmation is shown.
		if(cursor==null || cursor.getCount()==0)return;
		if(askForConfirmation){
			showIntList(translate("title_deleteitems")+"(1)", R.array.okcancelstr, 0x2c);
		}
		else{
			// currentItem is passed as a bound string parameter, not spliced into the SQL text.
			FolderListFragment.database.execSQL("delete from feeds where id=?;", new String[]{""+currentItem});
			requery();
			updateItem(0, false);
		}
	}

	public void refreshFeeds(){
		if(cursor==null || cursor.getCount()==0)return;
		// loading is set and the item is redrawn before the thread starts, so the screen shows the
		// busy state while the download runs.
		loading=true;
		updateItem(0, false);
		Thread th=new Thread(new Runnable(){
			public void run(){
					// Runs on the worker thread. FolderListFragment.updateFeed returns the number
					// of new messages, or -1 when loading fails or another update already holds
					// the loader; either way the outcome is reported in a notice.
					final int count=FolderListFragment.updateFeed(getFeedId(FeedListFragment.this));
					// UI work goes back through handler, which was created on the thread that
					// built this screen.
					handler.post(new Runnable(){
						public void run(){
                            if(count!=-1){
								showNotice(4,"",translate("msg_feedsupdated")+" "+String.format(translate("msg_numberofnewmessages"), count));
							}
							else {
								showNotice(1,"",translate("msg_netconnectionerror"));
							}
							setLoading(FeedListFragment.this, false);
							updateItem(0,false);
                        }
					});
			}
		});
        th.start();
	}

	public static int getFeedId(FeedListFragment activity){
		return activity.currentItem;
	}

	public static boolean setLoading(FeedListFragment activity, boolean value){
		return activity.loading=value;
	}

	@Override
	public void onKeyActionQ2() {
		// In state 1 the Q2 key asks to delete the current feed, like the U1 key; in other states
		// the base handling runs.
		if (state == 1) {
			handleMenuAction(1);
			return;
		}
		super.onKeyActionQ2();
	}
}
