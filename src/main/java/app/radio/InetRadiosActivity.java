/*
 * Internet radio browser screen: it lists ways to find stations and turns each choice into a query
 * URL for the radio directory API, handing that URL to a station-list screen. At startup it checks
 * permissions and the network, reads the device locale, then picks a live API server on a worker
 * thread before it opens favourites or a requested station. Tag and country lists are downloaded
 * on worker threads into menuItems, shown in a searchable sub-menu, and the picked entry comes
 * back by broadcast or activity result. Favourite and recent station UUIDs are kept as
 * comma-separated strings in settings, and every URL is built on the single shared apiUrlBuilder.
 */
package app.radio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import java.net.InetAddress;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class InetRadiosActivity extends ListDialogActivity{
	/**
	 * Last instance that finished argument loading; the static playStation depends on it and
	 * returns without doing anything while it is null.
	 */
	public static InetRadiosActivity instance;
	public String languageCode=null, languageName=null, countryCode=null, countryName=null;
	/**
	 * Shared by every request: each user clears the query and resets the path before appending, so
	 * nothing carries over between requests. The host is replaced by selectApiServer once a server
	 * that responds is found.
	 */
	public Uri.Builder apiUrlBuilder=new Uri.Builder().scheme("https").authority("de1.api.radio-browser.info");
	public String[] menuItems=null;
	/**
	 * Caches localized country display names by country code, so each code's Locale lookup runs
	 * once per list load.
	 */
	public HashMap<String,String> countryNameCache=new HashMap<String,String>(200,0.75f);
	/**
	 * Negative means normal browsing; zero or more means chooser mode, where favourites open for a
	 * result and the screen closes after a pick or a cancel.
	 */
	public int chooserMode=-1;
	
	public static InetRadiosActivity getInstance() {
		return instance;
	}

	@Override
	public boolean canHandleIntent(Intent intent){
		// Without a host activity the screen cannot run; otherwise it marks itself ready and fills
		// in the permissions, title and menu string resource before the base class handles the
		// intent.
		if(activity==null){
			return false;
		}

		ready=true;
		pendingPermissions=new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"};
		intent.putExtra("title",translate("title_interadios"));
		intent.putExtra("strings",new int[]{R.array.inetradiomainstr});
		return super.canHandleIntent(intent);
	}

	@Override
	public void onArgumentsLoaded(Bundle arguments){
		// Stops here while permissions are still pending.
		if(!ensurePermissions()){
			return;
		}
		if(!AppUtils.isNetworkConnected()){
			showNotice(ACTION_FINISH,"",translate("msg_nointernet"));
			finishActivity();
			return;
		}
		chooserMode=arguments.getInt("choosermode",-1);
		Locale currentLocale= Locale.getDefault();
		languageCode=currentLocale.getLanguage();
		languageName=currentLocale.getDisplayLanguage();
		countryCode=currentLocale.getCountry();
		countryName=currentLocale.getDisplayCountry();
		int id=AppUtils.indexOfIdPrefix(items,MI_BYCOUNTRY);
		// The item text is used as a format pattern, so a placeholder in it receives the localized
		// country name; the language item below gets the language name the same way.
		items[id]=String.format(items[id]+" ",countryName);
		id=AppUtils.indexOfIdPrefix(items,MI_BYLANG);
		items[id]=String.format(items[id]+" ",languageName);
		// Set before the worker thread starts so static helpers can reach the shared URL builder.
		instance=this;
		new Thread(()->initInBackground(arguments)).start();
	}

	@Override
	public void onKeyActionS1(){
		showIntList(translate("title_menu"),R.array.inetradiomaincontextstr,103);
	}

	@Override
	public void onResumeHost(){
		try{
			// Drops the category-menu receiver when the screen comes back; the exception raised
			// when it was never registered is ignored.
			unregisterReceiverHost(stationsReceiver);
		}catch(Exception e){}

		super.onResumeHost();
	}

	@Override
	public void selectItem(int id){
		Intent intent;
		String argument;
		Thread thread;

		switch(id){
		case MI_FAVORITES:{
			// Comma-separated UUIDs, which the byuuid endpoint takes in one query parameter.
			String uuids=AppContext.instance.settings.getString("S_10153","");

			if("".equals(uuids)){
				showNotice(ACTION_WHOCAREAT,"",translate("msg_nobooks"));
				// In chooser mode an empty favourites list leaves nothing to choose, so the screen
				// closes.
				if(chooserMode>=0){
					finishActivity();
				}
				return;
			}

			apiUrlBuilder.clearQuery();
			apiUrlBuilder.path("json");
			apiUrlBuilder.appendPath("stations");
			apiUrlBuilder.appendPath("byuuid");
			apiUrlBuilder.appendQueryParameter("uuids",uuids);
			intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname",RadioStationsActivity.class.getCanonicalName());
			intent.putExtra("title",translate("item_inetRadios_favoriteStations").split("`")[1]);
			intent.putExtra("url",apiUrlBuilder.build().toString());
			intent.putExtra("reorderas","S_10153");
			intent.putExtra("mode",1);
			intent.putExtra("choosermode",chooserMode>=0);
			// Started for a result with the item id as request code, so onActivityResultHost can
			// return the chosen stream URL to the caller.
			startActivityForResultHost(intent,id);
			return;
		}
		case MI_RECENT:{
			String uuids=AppContext.instance.settings.getString("S_10152","");
			
			if("".equals(uuids)){
				showNotice(ACTION_WHOCAREAT,"",translate("msg_nobooks"));
				return;
			}
			
			apiUrlBuilder.clearQuery();
			apiUrlBuilder.path("json");
			apiUrlBuilder.appendPath("stations");
			apiUrlBuilder.appendPath("byuuid");
			apiUrlBuilder.appendQueryParameter("uuids",uuids);
			intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname",RadioStationsActivity.class.getCanonicalName());
			intent.putExtra("title",currentText);
			intent.putExtra("url",apiUrlBuilder.build().toString());
			intent.putExtra("reorderas","S_10152");
			startActivityHost(intent);
			return;
		}
		case MI_BYCOUNTRY:
			apiUrlBuilder.clearQuery();
			apiUrlBuilder.path("json");
			apiUrlBuilder.appendPath("stations");
			// Uses the locale country code read in onArgumentsLoaded, e.g.
			// .../bycountrycodeexact/SK.
			apiUrlBuilder.appendPath("bycountrycodeexact").appendPath(countryCode);
			break;
		case MI_BYLANG:
			apiUrlBuilder.clearQuery();
			apiUrlBuilder.path("json");
			apiUrlBuilder.appendPath("stations");
			apiUrlBuilder.appendPath("bylanguage");
			try{
				// The API expects English language names, so the code is rendered in English and
				// lowercased, e.g. "de" gives "german"; if that fails, "english" is used.
				argument=new Locale(languageCode).getDisplayLanguage(new Locale("en"));
				apiUrlBuilder.appendPath(argument.toLowerCase());
			}catch(Exception e){
				apiUrlBuilder.appendPath("english");
			}
			break;
		case MI_SHOWTAGS:
			// Marks the first item as loading while the list downloads on a worker thread.
			loading=true;
			updateItem(0,false);
			thread=new Thread(()->loadTagsInBackground());
			thread.start();
			return;
		case MI_SHOWCOUNTRIES:
			loading=true;
			updateItem(0,false);
			thread=new Thread(()->loadCountryCodesInBackground());
			thread.start();
			return;
		case MI_SEARCH:
			showTextInput(currentText,"",MODE_NETSEARCH,id);
			return;
		default:
			return;
		}

		// Only the country and language cases reach here; both sort by click count, most clicked
		// first.
		apiUrlBuilder.appendQueryParameter("order","clickcount");
		apiUrlBuilder.appendQueryParameter("reverse","true");
		intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("uiclassname",RadioStationsActivity.class.getCanonicalName());
		intent.putExtra("title",currentText);
		intent.putExtra("url",apiUrlBuilder.build().toString());
		startActivityHost(intent);
	}

	@Override
	public boolean handleMenuAction(int action){
		switch(action){
		case MA_GETALOOK:{
			showNotice(ACTION_WHOCAREAT,"",translate("msg_aboutradios"));
			break;
		}
		
		case MENACT_GOTO:{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("title",translate("title_menu"));
			intent.putExtra("cmd",238);
			intent.putExtra("setvisible",false);
			intent.putExtra("uiclassname",MainMenuActivity.class.getCanonicalName());
			startActivityHost(intent);
			break;
		}
		default:
			return super.handleMenuAction(action);
		}
		return true;
	}

	/**
	 * Opens stations whose name matches the text entered in the search dialog.
	 */
	public void openStationsByName(String searchterm){
		apiUrlBuilder.clearQuery();
		apiUrlBuilder.path("json");
		apiUrlBuilder.appendPath("stations");
		apiUrlBuilder.appendPath("byname");
		apiUrlBuilder.appendPath(searchterm);
		apiUrlBuilder.appendQueryParameter("reverse","true");
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("uiclassname",RadioStationsActivity.class.getCanonicalName());
		intent.putExtra("title",currentText);
		intent.putExtra("url",apiUrlBuilder.build().toString());
		startActivityHost(intent);
	}

	private void openFavorites(){
			selectItem(MI_FAVORITES);
	}

	private void showRadioFromBundle(Bundle arguments){
			openStationsByUuid(arguments.getString("showradio",null));
	}

	/**
	 * Opens one station by UUID and then closes this screen, so going back skips the browser.
	 */
	public void openStationsByUuid(String uuid){
			apiUrlBuilder.clearQuery();
			apiUrlBuilder.path("json");
			apiUrlBuilder.appendPath("stations");
			apiUrlBuilder.appendPath("byuuid");
			apiUrlBuilder.appendQueryParameter("uuids",uuid);
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname",RadioStationsActivity.class.getCanonicalName());
			intent.putExtra("url",apiUrlBuilder.build().toString());
			startActivityHost(intent);
			finishActivity();
	}

	/**
	 * Returns an empty list when the key is missing or empty; otherwise splits on commas in stored
	 * order.
	 */
	public static ArrayList<String> loadStringList(String key){
		ArrayList<String> list=new ArrayList<String>(50);
		String uuids=AppContext.instance.settings.getString(key,null);

		if((uuids==null)||("".equals(uuids))){
			return list;
		}

		String[] parts=uuids.split(",");
		for(int i=0;i<parts.length;i++){
			list.add(parts[i]);
		}
		return list;
	}

	/**
	 * A null list stores an empty string, which clears the key.
	 */
	public static void saveStringList(ArrayList<String> list,String key){
		StringBuilder text=new StringBuilder();

		if(list!=null){
			for(int i=0;i<list.size();i++){
				text.append((text.length()>0)?",":"").append(list.get(i));
			}
		}
		SettingsStore settings=AppContext.instance.settings;
		settings.beginEdit();
		settings.setString(key,text.toString());
		settings.commit();
	}

	public static boolean isFavorite(String uuid){
		return AppContext.instance.settings.getString("S_10153","").contains(uuid);
	}

	/**
	 * Appends without checking for duplicates; the comma is added only when the list is not empty.
	 */
	public static void addFavorite(String uuid){
		String text=AppContext.instance.settings.getString("S_10153","");

		text+=(text.length()>0)?",":"";
		text+=uuid;
		SettingsStore settings=AppContext.instance.settings;
		settings.beginEdit();
		settings.setString("S_10153",text);
		settings.commit();
	}

	/**
	 * Keeps at most 50 recent UUIDs, newest first. A UUID already at index 0 leaves the list
	 * unchanged. A UUID at a later index is moved to the front. A new UUID added to a full list of
	 * 50 first trims the list to 49, then goes in front, giving 50 again.
	 */
	public static void addRecent(String uuid){
		ArrayList<String> list=loadStringList("S_10152");
		int index=list.indexOf(uuid);

		if(index>0){
			list.remove(index);
		}

		while((index!=0)&&(list.size()>=50)){
			list.remove(list.size()-1);
		}
		if(index!=0){
			list.add(0,uuid);
		}
		saveStringList(list,"S_10152");
	}

	public static void playStation(String uuid){
			if(instance==null){
				return;
			}

			// Recorded as recent before the request, so it counts even if the request fails.
			addRecent(uuid);

			Uri.Builder builder=instance.apiUrlBuilder;
			if(builder==null){
				return;
			}

			builder.clearQuery();
			builder.path("json");
			builder.appendPath("url");
			builder.appendPath(uuid);
			String url=builder.build().toString();

			// requests the station's url from the API server in the background
			new Thread(()->{
					try{
						AppUtils.fetchUrl(new URL(url));
					}catch(Exception e){}
				}).start();
	}

	/**
	 * Runs on a worker thread. It tries the fixed host first; otherwise it resolves the pooled
	 * name to every address, reverse-resolves each to a host name and takes the first one whose
	 * stats call answers. When none answers, an error notice is posted and the screen closes.
	 */
	public void selectApiServer(){
			Uri.Builder builder=new Uri.Builder().scheme("https").authority("de1.api.radio-browser.info");
			int i;

		if(isServerAlive(builder)){
			apiUrlBuilder=builder;
			return;
		}
		// Loading is shown only while the fallback search runs, and cleared when a server is
		// found.
		loading=true;
		updateItemLater(0,false);
		try{
			InetAddress[] list = InetAddress.getAllByName("all.api.radio-browser.info");
			for(i=0; i<list.length; i++){
				builder = new Uri.Builder().scheme("https").authority(list[i].getCanonicalHostName());
				if(isServerAlive(builder)){
					apiUrlBuilder = builder;
					loading=false;
					updateItemLater(0,false);
					return;
				}
			}
			// Sends the case with no live server to the error path below.
			throw new Exception();
		}catch(Exception e){}
		runOnUiThread(()->showConnectionError());
	}

	public boolean isServerAlive(Uri.Builder builder){
			// Changes the path of the builder passed in; later users reset it with path("json"),
			// so the leftover stats path does no harm.
			builder.path("json").appendPath("stats");
			try{
				// Counts a server as alive only when the stats JSON has status "OK"; network or
				// parse errors count as dead.
				if("OK".equals(new JSONObject(AppUtils.fetchUrl(new URL(builder.build().toString()))).optString("status",""))){
					return true;
				}
			}catch(Exception e){}
			return false;
	}

	@Override
	public void onActivityResultHost(int requestCode,int resultCode,Intent arguments){
		super.onActivityResultHost(requestCode,resultCode,arguments);

		// On cancel the category receiver is dropped, and chooser mode closes the screen.
		if(resultCode!=Activity.RESULT_OK){
			try{
				unregisterReceiverHost(stationsReceiver);
			}catch(Exception e){}

			if(chooserMode >= 0){
					finishActivity();
			}
			return;
		}

		switch(requestCode){
		case REQUEST_CATEGORYMENU:
			// Also reached from stationsReceiver, which passes -1, the value of
			// Activity.RESULT_OK.
			openCountryStations(arguments.getExtras().getInt("listposition"));
			break;
		case MI_SEARCH:
			openStationsByName(arguments.getExtras().getString("text"));
			break;
		case MI_FAVORITES:{
			Intent intent = new Intent();
			intent.putExtra("streamurl",arguments.getExtras().getString("streamurl",""));
			setResultHost(Activity.RESULT_OK,intent);
			finishActivity();
			break;
			}
		}
	}

	private void initInBackground(Bundle arguments){
			// Must finish before the steps below, because they build URLs from apiUrlBuilder,
			// which this call may replace.
			selectApiServer();
			if(chooserMode >= 0){
					runOnUiThread(() -> openFavorites());
			}
			if(arguments.containsKey("showradio")){
					runOnUiThread(() -> showRadioFromBundle(arguments));
			}
	}

	private void loadCountryCodesInBackground(){
			loadCountryCodes();
	}

	private void loadTagsInBackground(){
			loadTags();
	}

	private void showCountryMenu(){
			showCategoryMenu();
	}

	private void showTagMenu(){
			showCategoryMenu();
	}

	/**
	 * Runs on the UI thread after a list download. A null menuItems means the download or parse
	 * failed, so an error notice is shown instead of the menu.
	 */
	public void showCategoryMenu(){
			loading=false;
			if(menuItems == null){
				showNotice(ACTION_FINISH,"",translate("msg_netconnectionerror"));
				return;
			}
			registerReceiverHost(stationsReceiver,new IntentFilter("sk.rentario.corvus.inetradios.stationsbrowsermenu"));
			Intent intent = new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
			intent.putExtra("title",currentText);
			intent.putExtra("stringarray",menuItems);
			intent.putExtra("resultaction","sk.rentario.corvus.inetradios.stationsbrowsermenu");
			intent.putExtra("searchmode",1);
			startActivityForResultHost(intent,REQUEST_CATEGORYMENU);
	}

	public void openCountryStations(int listPosition){
			apiUrlBuilder.clearQuery();
			apiUrlBuilder.path("json");
			apiUrlBuilder.appendPath("stations");
			// MODE_TAGS has the same value as MI_SHOWTAGS, so the tags path is chosen when the tag
			// list was opened.
			apiUrlBuilder.appendPath((currentItem==MODE_TAGS)?"bytagexact":"bycountrycodeexact");
			// Entries look like "3`Germany (DE):\n(1234)" for countries or "0`jazz:\n(250)" for
			// tags. The country case takes the text between "(" and "):\n", giving "DE"; the tag
			// case takes the text before the last ":\n", giving "jazz".
			String[] fields=menuItems[listPosition].split("`");
			String abbreviation=(currentItem==MODE_TAGS)?fields[1].substring(0,fields[1].lastIndexOf(":\n")):fields[1].substring(fields[1].indexOf("(") + 1,fields[1].indexOf("):\n"));

			apiUrlBuilder.appendPath(abbreviation);
			apiUrlBuilder.appendQueryParameter("order","clickcount");
			apiUrlBuilder.appendQueryParameter("reverse","true");
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname",RadioStationsActivity.class.getCanonicalName());
			intent.putExtra("title",currentText);
			intent.putExtra("url",apiUrlBuilder.build().toString());
			startActivityHost(intent);
	}

	public String countryNameFor(String countryCode){
			// An empty or null code gives an empty name and is not cached.
			if(countryCode==null||countryCode.length()==0){
				return "";
			}
			if(countryNameCache.containsKey(countryCode)){
				return countryNameCache.get(countryCode);
			}
			// Uses the current default language, so names follow the device language, e.g. "DE"
			// shown as "Germany" on an English device.
			Locale locale = new Locale(Locale.getDefault().getLanguage(),countryCode);
			if(locale.getDisplayCountry() == null){
				return "";
			}
			countryNameCache.put(countryCode,locale.getDisplayCountry());
			return locale.getDisplayCountry();
	}

	public void loadCountryCodes(){
			// Cleared first so that a failure anywhere below leaves it null, which
			// showCategoryMenu treats as a connection error.
			menuItems=null;
			apiUrlBuilder.clearQuery();
			apiUrlBuilder.path("json");
			apiUrlBuilder.appendPath("countrycodes");
			String json=null;
			try{
				json=AppUtils.fetchUrl(new URL(apiUrlBuilder.build().toString()));
				JSONArray jarray = new JSONArray(json);
				ArrayList<String> list = new ArrayList<String>();
				for(int i=0; i<jarray.length(); i++){
					JSONObject jobject=jarray.optJSONObject(i);
					String countryCode=jobject.optString("name");
					int stationCount=jobject.optInt("stationcount",0);
					// The leading number is the position before sorting; the sort below uses only
					// the text after the backtick.
					list.add(list.size() + "`" + countryNameFor(countryCode) + " (" + countryCode + "):\n" + "(" + stationCount + ")");
				}
				menuItems = list.toArray(new String[list.size()]);
				Collator collator = Collator.getInstance();
				// Collator sorting follows the locale's alphabet rules instead of raw character
				// codes.
				Arrays.sort(menuItems,(final String str1,final String str2)->collator.compare(str1.split("`")[1],str2.split("`")[1]));
			}catch(Exception e){}
			runOnUiThread(()->showCountryMenu());
	}

	public void loadTags(){
			menuItems=null;
			apiUrlBuilder.clearQuery();
			apiUrlBuilder.path("json");
			apiUrlBuilder.appendPath("tags");
			String json=null;
			try{
				json=AppUtils.fetchUrl(new URL(apiUrlBuilder.build().toString()));
				JSONArray jarray=new JSONArray(json);
				ArrayList<String> list=new ArrayList<String>();
				for(int i=0; i<jarray.length(); i++){
					JSONObject jobject=jarray.optJSONObject(i);
					int stationCount=jobject.optInt("stationcount",0);
					// Skips tags with fewer stations than the configured minimum, which defaults
					// to 10.
					if(stationCount>=AppContext.instance.settings.getInt("S_10154",10)){
						list.add(list.size() + "`" + jobject.optString("name") + ":\n" + "(" + stationCount + ")");
					}
				}
				menuItems = list.toArray(new String[list.size()]);
			}catch(Exception e){}
			runOnUiThread(()->showTagMenu());
	}
	
	/**
	 * Gets picks from the category sub-menu as broadcasts and treats them as a successful
	 * category-menu result.
	 */
	public BroadcastReceiver stationsReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context,Intent intent){
			if("sk.rentario.corvus.inetradios.stationsbrowsermenu".equals(intent.getAction())){
				onActivityResultHost(REQUEST_CATEGORYMENU,-1,intent);
			}
		}
	};

	private void showConnectionError(){
			showNotice(ACTION_FINISH,"",translate("msg_netconnectionerror"));
			finishActivity();
	}

	/**
	 * Notice action codes passed to showNotice.
	 */
	public static final int ACTION_FINISH = 1;
	public static final int ACTION_WHOCAREAT = 4;

	private static final int REQUEST_CATEGORYMENU = 107;

	private static final int MENACT_GOTO = 517;
	private static final int MA_GETALOOK = 524;
	private static final int MODE_TAGS = 5;
	private static final int MODE_NETSEARCH = 3;
	/**
	 * Menu item ids as used by selectItem and as request codes.
	 */
	private static final int MI_FAVORITES = 1;
	private static final int MI_RECENT = 2;
	private static final int MI_BYCOUNTRY = 3;
	private static final int MI_BYLANG = 4;
	private static final int MI_SHOWTAGS = 5;
	private static final int MI_SHOWCOUNTRIES = 6;
	private static final int MI_SEARCH = 7;
}
