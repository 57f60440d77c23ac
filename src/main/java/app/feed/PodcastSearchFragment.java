/*
 * Searches podcasts by term over the network and turns a chosen result, or a feed passed in the
 * "feedtoadd" extra, into a new folder plus feed. A search starts from a text input whose result
 * comes back under request code 523. search then runs on a worker thread and hands its outcome to
 * onSearchResult on the UI thread, which fills the list from items2. Adding a feed first inserts a
 * folder named after the podcast, then opens FeedEditActivity with request code 10, and that
 * editor's result decides whether the folder stays. folderId holds the inserted folder's id
 * between addFeed and the editor's result.
 */
package app.feed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import java.net.URL;

import org.json.JSONObject;

import app.core.JsonListScreen;
import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class PodcastSearchFragment extends JsonListScreen {

	public String searchTerm="";
	public JSONObject selectedPodcast=null;
	public int folderId=-1;
	public String feedToAdd=null;
	private void searchNow(String text){
		search(text);
	}
	private void onSearchResult(String showError){
		loading=false;
		if(showError!=null){
			showNotice(1, "", showError);
			finishActivity();
			return;
		}
		updateItem(0,false);
		// With no results the search input is reopened at once, together with a notice.
		if(items2==null || items2.length()<=0){
			handleMenuAction(523);
			showNotice(4, "", translate("msg_noresults"));
		}
	}
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// When the editor is cancelled, the folder inserted by addFeed is removed again.
		if(resultCode!=Activity.RESULT_OK){
			switch(requestCode){
				case(10):{
					if(folderId>-1)FolderListFragment.database.execSQL("delete from folders where id=?;", new String[]{""+folderId});
					break;
				}
			}
			// The screen stays open only in search mode with results to browse; when a feed was
			// passed in, or there are no results, it closes.
			if(feedToAdd==null && (items2!=null && items2.length()!=0))return;
			finishActivity();
			return;
		}
		switch(requestCode){
			case(10):{
				if(folderId>-1){
					Bundle b=data.getExtras();
					int folderid2=b.getInt("returnedfolderid", folderId);
					// If the editor returns a different folder than the one created here, the
					// created folder is deleted, so only the folder the feed ended in remains. For
					// example, folder 7 is created, 3 is returned, and 7 is deleted. When the
					// extra is absent, the default keeps the folder.
					if(folderid2!=folderId)FolderListFragment.database.execSQL("delete from folders where id=?;", new String[]{""+folderId});
				}
				setResultHost(Activity.RESULT_OK, new Intent());
				if(feedToAdd!=null)finishActivity();
				break;
			}
			case(523):{
				Bundle b=data.getExtras();
				String text=b.getString("text", "");
				// An empty term does not start a search, and the current results stay.
				if(text==null || text.length()<=0)break;
				searchInBackground(text);
				break;
			}
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		ready=true;
		intent.putExtra("searchmode", 1);
		return super.canHandleIntent(intent);
	}
	@Override
	public void updateItem(int newPosition, boolean silent) {
		if(!moveAndShow(newPosition, silent))return;
		// selectedPodcast follows itemIndex, so the menu actions act on the result shown.
		selectedPodcast=items2.optJSONObject(itemIndex);
		displayText=currentText=selectedPodcast.optString("trackName", "");
		// The view puts the artist on its own line in parentheses, while the spoken text joins
		// title and artist with a space.
		displayText+="<br/>("+selectedPodcast.optString("artistName")+")";
		currentText+=" "+selectedPodcast.optString("artistName");
		bodyView.setText(Html.fromHtml(displayText));
		if(!silent)AppContext.instance.speech.speak((currentText)+ buildCountText());
	}
	@Override
	public void selectItem(int newPosition) {
		if(items2==null || selectedPodcast==null)return;
		handleMenuAction(516);
	}
	@Override
	public boolean handleMenuAction(int menuId){
		switch(menuId){
			case(10):{
				if(selectedPodcast==null)return true;
				// A result without trackName gets the title "c"; its feedUrl, or "", is handed on
				// to the editor.
				addFeed(selectedPodcast.optString("trackName", "c"), selectedPodcast.optString("feedUrl", ""));
				break;
			}
			case(516):{
				showDetails();
				break;
			}
			case(523):{
				showTextInput(translate("title_findpodcast"), searchTerm, 0, 523);
				break;
			}
			default:
				return super.handleMenuAction(menuId);
		}
		return true;
	}

	@Override
	public boolean loadArguments(Intent intent){
		titleView.setText(translate("title_findpodcast"));
		Bundle b=intent.getExtras();
		feedToAdd=b.getString("feedtoadd", null);
		if(feedToAdd!=null){
			try{
				JSONObject jo=new JSONObject(feedToAdd);
				// The JSON must carry a non-empty url and must not carry an empty title. An absent
				// title falls back to "c" and passes. An empty title, a missing url or unparsable
				// JSON throws and closes the screen.
				if(jo.optString("title", "c").length()==0 || jo.optString("url", "").length()==0)throw new Exception();
				// A url already present in the feeds table is refused with a notice.
				if(FolderListFragment.feedExists(jo.optString("url", ""))){
					showNotice(1,"",translate("msg_feedallreadyregistered"));
					finishActivity();
					return true;
				}
				addFeed(jo.optString("title", "c"), jo.optString("url", ""));
			}catch(Exception e){
				finishActivity();
			}
			return true;
		}
		handleMenuAction(523);
		return true;
	}

	@Override
	public void onKeyActionS1(){
		int[] disabledItems=new int[0];
		// With no results, the details and add items are disabled; when the shown feed is already
		// registered, only add is disabled.
		if(items2==null || items2.length()==0)disabledItems=new int[]{516,10};
		else if(FolderListFragment.feedExists(selectedPodcast.optString("feedUrl", "")))disabledItems=new int[]{10};
		startStringArrayActivity(translate("title_menu"), new String[]{getString2(R.string.item_rssReaderChannelsListContextMenu_addChannel), getString2(R.string.item_universal_showDetails), getString2(R.string.item_univerzal_find)}, disabledItems, 0, 0x67);
	}
	@Override
	public void startSearch(int orderNumberKey){
		handleMenuAction(523);
	}

	@Override
	public void onMenuKeyPress(){
		handleMenuAction(523);
	}



	public void addFeed(String title, String url){
		if(FolderListFragment.folderExists(title)){
			// On a name clash a number is appended, trying 2, 3 and upward. If "NEWS" and "NEWS2"
			// exist, the folder becomes "NEWS3". If every suffix below 1000000 is taken, the title
			// stays unchanged.
			for(int x=2; x<1000000;x++){
				if(FolderListFragment.folderExists(title+x))continue;
				title+=x;
				break;
			}
		}
		ContentValues values=new ContentValues();
		values.put("name", title);
		// insert returns the new row id, or -1 on failure, and on failure no editor is opened.
		folderId=(int)FolderListFragment.database.insert("folders", null, values);
		if(folderId<0)return;
		Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", FeedEditActivity.class.getCanonicalName());
		intent.putExtra("folderid", folderId);
		intent.putExtra("url", url);
		startActivityForResultHost(intent, 10);
	}

	public void searchInBackground(final String text){
		loading=true;
		// loading is set and the item redrawn before the worker starts, so the busy state shows
		// during the request.
		updateItem(0, false);
		Thread th=new Thread(new Runnable(){
			public void run(){
				searchNow(text);
			}
		});
		th.start();
	}

	public void showDetails(){
		if(selectedPodcast==null)return;
		StringBuilder sb=new StringBuilder(100);
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_enter_title"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor, selectedPodcast.optString("trackName"))+"<br/><br/>");
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_authors"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor, selectedPodcast.optString("artistName"))+"<br/><br/>");
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_genres"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor, selectedPodcast.optString("genres"))+"<br/><br/>");
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_findaddress"))+" "+AppUtils.formatColoredText(KioskActivity.colors.valueColor, selectedPodcast.optString("feedUrl"))+"<br/><br/>");
		showNotice(12,"",sb.toString());
	}

	public void search(String text){
		String error2=null;
		// Builds an https query to itunes.apple.com/search for podcasts matching the term, capped
		// at 200 results; appendQueryParameter encodes the term.
		Uri.Builder app=new Uri.Builder()
			.scheme("https")
			.authority("itunes.apple.com")
			.path("search")
			.appendQueryParameter("media", "podcast")
			.appendQueryParameter("term", text)
			.appendQueryParameter("limit", "200");
		try{
			String urlText=app.build().toString();
			JSONObject jo=new JSONObject(AppUtils.fetchUrl(new URL(urlText)));
			// On success, items2 becomes the "results" array and the index goes back to the first
			// result. Any failure in fetching or parsing leaves items2 as it was and sets the
			// localized error text.
			items2=jo.optJSONArray("results");
			itemIndex=0;
		} catch (Exception e) {
			error2=translate("msg_error");
		}
		final String error3=error2;
		// onSearchResult touches views, so it is posted to the UI thread together with the error,
		// which is null on success.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onSearchResult(error3);
			}
		});
	}

}
