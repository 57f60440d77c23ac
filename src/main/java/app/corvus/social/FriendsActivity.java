/*
 * Shows the user's friends as a spoken, navigable list built from ProfileManager permissions, with
 * a context menu to add, delete, call, send a profile card or start remote help with the selected
 * friend. loadFriends turns the permission keys into "code`key" items sorted by contact name, and
 * the display, selection and menu code split each item at the backtick to get the key back. Slow
 * work such as deleting or requesting friendship runs on plain threads and returns to the UI
 * thread to clear the loading flag. The activity registers as ProfileManager's change listener
 * when arguments load and unregisters in finishActivity, so profile changes reload the list
 * through refresh. In chooser mode, selecting an entry returns its key to the caller instead of
 * opening the menu.
 */
package app.corvus.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import app.call.CallEvents;
import app.call.CallManager;
import app.contacts.ContactsListActivity;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.profile.ChangeListener;
import app.profile.ProfileManager;
import app.remote.control.RemoteAssistActivity;
import app.settingscheck.SettingsCheckScreen;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class FriendsActivity extends ListDialogActivity implements ChangeListener, CallEvents
{
	/**
	 * Permissions object last read by loadFriends; its keys are the friends' contact keys, and its
	 * length decides whether searchItems reloads.
	 */
	public JSONObject friendsJson = null;
	
	/**
	 * Set from the "chooser" argument; when true, selection returns a result and the context menu
	 * and deletion are blocked.
	 */
	public boolean chooserMode = false;
	
	/**
	 * Keeps the last typed address so the input dialog reopens prefilled after an invalid entry;
	 * cleared once a request is sent.
	 */
	public String pendingEmail = "";

	/**
	 * Forces search mode 3 and an empty resource list because the items come from loadFriends; the
	 * title is set only when the caller gave none.
	 */
	public boolean canHandleIntent(Intent intent)
	{
		ready = true;
		if(!intent.hasExtra("title")) {
			intent.putExtra("title", translate("title_myfriends"));	
		}
		
		intent.putExtra("strings", new int[] {R.array.nostrings});
		intent.putExtra("searchmode", 3);
		return super.canHandleIntent(intent);
	}

	public void updateItem(int action, boolean autoNavigation)
	{
		if(!moveAndShow(action, autoNavigation))
			return;
		
		// The item text is the contact key; it is replaced by the contact's name for both display
		// and speech.
		displayText = currentText = ProfileManager.getInstance().getContactName(currentText);
		
		if(hasCodes && isDisabled(currentItem))
			displayText = "<font color='"+KioskActivity.colors.accentColor+"'>"+displayText+"</font>";
		
		bodyView.setText(Html.fromHtml(displayText));

		// A selected-items set takes priority over the icon; when currentItem is -1, the position
		// itemIndex is looked up instead of the code.
		if(selectedItems != null) {
			checkedView.setVisibility(
					selectedItems.contains(currentItem == -1 ? itemIndex : currentItem) 
						? View.VISIBLE 
						: View.GONE
					);
		} else if(iconView != null) {
			iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(currentItem));
		}
		
		// A one-character name is spoken as its symbol name; longer names are expanded symbol by
		// symbol only when spellSayStrings is on.
		if(currentText != null && currentText.length() == 1) {
			currentText = AppContext.instance.speech.translateSymbol(currentText);
		} else if(currentText != null && spellSayStrings) {
			currentText = AppContext.instance.speech.expandSymbolsSpaced(currentText, true);	
		}
		
		if(!autoNavigation) {
			// Speech order is the "selected" prefix, "not available" for disabled entries, the
			// name, "default" when the code equals defaultItem, then the count text; nothing is
			// spoken during automatic navigation.
			AppContext.instance.speech.speak((selectedItems != null 
						&& selectedItems.contains(currentItem == -1 ? itemIndex : currentItem) ? translate("msg_selected") : "")
					+((!hasCodes || !isDisabled(currentItem)) ? "" : translate("msg_not_available"))
					+currentText+(!hasCodes || currentItem != defaultItem ? "" :translate("msg_default"))
					+buildCountText()	
					);	
		}
	}
	
	public void selectItem(int index)
	{
		if(!chooserMode) {
			onKeyActionS1();
		} else {
			if(items == null || items.length == 0)
				return;
			
			if(isDisabled(currentItem))
				return;
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("position", index);
			// The value is the contact key after the backtick; "listposition" is the sorted
			// position, while "position" is the index passed in. -1 is Activity.RESULT_OK.
			resultIntent.putExtra("value", items[itemIndex].split("`")[1]);
			resultIntent.putExtra("listposition", itemIndex);
			setResultHost(-1, resultIntent);
			finishActivity();
		}
	}
	
	public boolean searchItems(String query, int searchMode)
	{
		// Reloads unless there is no query, the list is empty and there are no friends, and resets
		// the cursor to the top. Always reports the search as handled.
		if(searchText.length() > 0 || !isItemsEmpty() || (friendsJson != null && friendsJson.length() > 0)) {
			loadFriends();
			itemIndex = 0;
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Cases 109, 1 and 521 need a profile with a display name; without one they break out of the
	 * switch to the tail below, which opens menu command 267 and announces the incomplete profile.
	 */
	public boolean handleMenuAction(int action)
	{
		switch(action) {
		case 109: 
			if(ProfileManager.hasDisplayName(ProfileManager.getInstance().getProfileCopy(false))) {
				Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("disableediting", true);
				i.putExtra("emailmode", true);
				i.putExtra("uiclassname", ContactsListActivity.class.getCanonicalName());
				startActivityForResultHost(i, action);
				return true;
			} else
				break;
		case 1:
			if(ProfileManager.hasDisplayName(ProfileManager.getInstance().getProfileCopy(false))) {
				sendFriendRequest(new String[] {items[itemIndex].split("`")[1]});
				return true;
			} else 
				break;
		case 513: 
			deleteSelectedItem(true);
			return true;
		case 521: 
			if(ProfileManager.hasDisplayName(ProfileManager.getInstance().getProfileCopy(false))) {
				showTextInput(translate("title_enter_email"), pendingEmail, 5, 521);
				return true;
			} else
				break;
		case 516: sendProfileCard();return true;
		case 529: case 530:
			// Action 529 passes true as the startCall flag and 530 passes false; loading is set
			// only when startCall accepts, and onCallStarted or onCallEnded later clears it.
			if(!CallManager.getInstance().startCall(getContextHost(), items[itemIndex].split("`")[1], action==529, this))
				return true;
			loading = true;
			return true;
		case 264: case 265: startHelpRequest(action);return true;
		case 517: MainMenuActivity.startMenuCommand(getContextHost(), 270, null, null, null);return true;
		default: return super.handleMenuAction(action);
		}
		
		MainMenuActivity.startMenuCommand(getContextHost(), 267, null, null, null);
		showNotice(4, "", translate("msg_profileincomplete"));
		return true;
	}

	public boolean isDisabled(int index)
	{
		// The index is an entry's code (its position before sorting); a code not in the list counts
		// as enabled. Permission level 0 marks an entry as disabled.
		if(items != null)
			for(String item : items)
				if(item.startsWith(index + "`"))
					return ProfileManager.getInstance().getPermissionLevel(item.split("`")[1]) == 0;
		return false;
	}
	
	@Override
	public void onChanged()
	{
		runOnUiThread(() -> refresh());
	}

	public void refresh()
	{
		// The cursor position is kept across the reload and clamped to the new last index:
		// position 4 with 3 remaining items becomes 2, and an empty list gives 0. Speech is
		// suppressed while the window lacks focus.
		int pos = itemIndex;
		loadFriends();
		pos = pos >= items.length ? Math.max(items.length - 1, 0) : pos;
		itemIndex = pos;
		updateItem(0, !activity.hasWindowFocus());
	}
	
	public void onKeyActionS1()
	{		
		if(chooserMode)
			return;
		
		// An empty list offers the full action set; an entry with permission level 0 offers call
		// and help actions, and any other level offers only action 1, which resends the request.
		int[] actions = items == null || items.length == 0
				?  new int[] {530, 529, 513, 264, 265, 516, 1}
				:  ProfileManager.getInstance().getPermissionLevel(items[itemIndex].split("`")[1]) == 0
						? new int[] {530, 529, 264, 265}
						: new int[] {1};
		
		startIntList(translate("title_menu"), R.array.mycorvus_myfriendscontextstr, actions, 0, 103);
	}

	public void onArgumentsLoaded(Bundle args)
	{
		if(!SettingsCheckScreen.isSetupOk(10)) {
			SettingsCheckScreen.startSettingsCheck(AppContext.instance.context, 10);
			finishActivity();
			return;
		}
		loadFriends();
		// Registered after the first load; finishActivity clears the listener again.
		ProfileManager.getInstance().setListener(this);

		chooserMode = args.getBoolean("chooser", false);
		searchText = "";
	}

	public void setSpeakerphone(boolean enabled)
	{
		// The flag chooses between the "disconnected" and the network error notice, shown on the
		// UI thread.
		runOnUiThread(() -> showDisconnected(enabled));
	}

	public void onKeyActionU1()
	{
		deleteSelectedItem(true);
	}

	public void onActivityResultHost(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResultHost(requestCode, resultCode, intent);
		
		if(resultCode != -1)
			return;
		
		switch(requestCode) {
		case 109: 
			sendFriendRequest(intent.getExtras().getStringArray("numbers"));
			break;
		case 513: 
			// 500 is the position returned by the confirmation list opened in deleteSelectedItem;
			// only then does the actual deletion run.
			if(intent.getExtras().getInt("position") == 500) {
				deleteSelectedItem(false);
			}
			break;
		case 521:
			pendingEmail = intent.getExtras().getString("text", "");
			// An invalid address reopens the input, prefilled from pendingEmail, and shows the
			// error notice.
			if(!isValidEmail(pendingEmail)) {
				handleMenuAction(521);
				showNotice(1, "", translate("msg_wronginput2"));
			} else {
				sendFriendRequest(new String[] {pendingEmail});
				pendingEmail = "";
			}
			break;
		default: 
			break;
		}
	}
	
	public void startHelpRequest(int direction)
	{
		// A running remote session blocks a new one, and the user is sent to menu command 266
		// instead.
		if(RemoteAssistActivity.isSessionActive()) {
			MainMenuActivity.startMenuCommand(getContextHost(), 266, null, null, null);
			showNotice(4, "", translate("msg_closeactivesessionfirst"));
			return;
		}
		
		String sessionKey = null, 
			   cmd = null,
			   user = ProfileManager.getInstance().getDisplayName()+(" ("+ProfileManager.getInstance().getProfileField("2")+")");
		
		if(direction == 265) {
			cmd = "ha";
			sessionKey = String.format(translate("msg_userwantshelpfromyou"), user);
		} else if(direction == 264) {
			cmd = "hp";
			sessionKey = String.format(translate("msg_userwantstohelpyou"), user);
		}
		
		if(sessionKey != null && cmd != null) {
			String part = AppUtils.randomString(null, 15);
			String contact = items[itemIndex].split("`")[1];
	
			if(!SmsActivity.launchSmsComposer(getContextHost(), contact, sessionKey, "remotehelp://"+cmd+part)) {
				showNotice(1, "", translate("msg_operationfailed"));		
				return;
			}
	
	        // The session screen opens from a separate thread after a one-second pause that
	        // follows the launch of the SMS composer.
	        new Thread(() -> {openSessionScreen(part, direction);}).start();
		}
	}
	
	// thread
    private void openSessionScreen(String part, int direction)
    {
    	// An interrupted sleep is ignored and the screen still opens.
    	try {
			Thread.sleep(1000);
		} catch(Exception e) {}
    	
        Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
        i.putExtra("uiclassname", RemoteAssistActivity.class.getCanonicalName());
        i.putExtra("sharedkey", part);
        i.putExtra("cmd", direction);
        startActivityHost(i);
    }

    /**
     * Each item is "code`key", where code is the key's position in the JSON iteration before
     * filtering and sorting; keys a, b, c give "0`a", "1`b", "2`c", and a search matching only b's
     * name leaves "1`b", so isDisabled can still find entries by code.
     */
    public void loadFriends()
    {
		friendsJson = ProfileManager.getInstance().getPermissions();
		
		if(friendsJson.length() == 0) {
			items = new String[0];
			return;
		}
		
		ArrayList<String> list = new ArrayList<>(friendsJson.length());

		String number;
		Iterator<String> keys = friendsJson.keys();
		// The query is lowercased once and matched as a substring of each lowercased contact name;
		// an empty query keeps every key.
		if(searchText != null && searchText.length() > 0)
			searchText = searchText.toLowerCase();

		for(int i = 0; i < friendsJson.length(); i++) {
			number = keys.next();
			
			if(!"".equals(searchText)) {
				if(ProfileManager.getInstance().getContactName(number).toLowerCase().contains(searchText))
					list.add(i+"`"+number);
			} else {
				list.add(i+"`"+number);	
			}
		}

		if(list.size() == 0) {
			items = new String[0];
			return;
		}

		items = list.toArray(new String[list.size()]);
		// hasCodes turns on the disabled and default checks in updateItem.
		hasCodes = true;
		
		Arrays.sort(items, nameComparator);
    }
    
    /**
     * Strips the "code`" prefix, maps each key to its contact name and compares names with the
     * default-locale Collator, so the order follows locale rules rather than raw character values.
     */
    public Comparator<String> nameComparator = new Comparator<String>() {
	 		
				ProfileManager profile = ProfileManager.getInstance();
				Collator collator = Collator.getInstance();
				
				public int compare(String a, String b) {
					a = a.substring(a.indexOf("`")+1);
					b = b.substring(b.indexOf("`")+1);
					
					a = profile.getContactName(a);
					b = profile.getContactName(b);
					return collator.compare(a, b);
				}
	        };
    
	/**
	 * With showDialog true it only opens the OK/cancel list (request 513); onActivityResultHost
	 * calls again with false after confirmation, and the removal then runs on a background thread
	 * while loading is set.
	 */
	public void deleteSelectedItem(Boolean showDialog)
	{
		if(!chooserMode && items != null && items.length != 0) {
			if(showDialog) {
				showIntList(translate("title_deleteitem"), R.array.okcancelstr, 513);
				return;
			}
			
			ProfileManager profile = ProfileManager.getInstance();
			String recipient = items[itemIndex].split("`")[1];
			loading = true;
			updateItem(0, false);
			
			new Thread(() -> deleteFriend(profile, recipient)).start();
		}
	}
	
	private void deleteFriend(ProfileManager profile, String recipient)
	{
		// The level is read before removeContact so the revocation below depends on the level the
		// friend had.
		int pl = profile.getPermissionLevel(recipient);
		profile.removeContact(recipient);
		JSONObject profileJson = profile.getProfileCopy(false);
		// The profile is saved and uploaded after the local removal; after 500 ms, a level-0 "pg"
		// permission message is sent only when that earlier level was positive.
		profile.saveProfile(profileJson, true);
		
		profile.uploadProfile();

		try {
			Thread.sleep(500);
		} catch(Exception e) {}
		
		if(pl > 0)
			profile.requestPermission(recipient, 0, "pg");

		runOnUiThread(() -> resetAndRefresh());
	}
	
	private void resetAndRefresh()
	{
		loading = false;
		updateItem(0, false);
	}
	
	private void clearLoading()
	{
		loading = false;
	}
	
	private void showDisconnected(boolean value)
	{
		loading = false;
		showNotice(1, "", translate(value ? "msg_disconnected" : "msg_netconnectionerror"));	
	}
	
	private void showNetworkError()
	{
		loading = false;
		showNotice(1, "", translate("msg_netconnectionerror"));	
	}
	
	/**
	 * Both call callbacks post to the UI thread: a started call clears loading, and an ended call
	 * shows the network error notice.
	 */
	public void onCallStarted()
	{
		runOnUiThread(() -> clearLoading());
	}
	
	public void onCallEnded()
	{
		runOnUiThread(() -> showNetworkError());
	}

	public void finishActivity()
	{	
		// Unregistered before finishing so profile changes no longer reach this activity.
		ProfileManager.getInstance().setListener(null);
		super.finishActivity();
	}

    public boolean isValidEmail(String email)
    {
    	if(email == null || email.length() == 0)
    		return false;
    		
    	if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
    		return false;
    	
    	return true;
    }
    
    /**
     * Only the first array entry is used: it must be a valid email, is lowercased in place with
     * Locale.ROOT, and is rejected when it equals own profile field "2" or already has a positive
     * permission level; otherwise a level-1 "pr" request runs on a background thread.
     */
    public void sendFriendRequest(String[] result)
    {
    	if(result == null || result.length == 0)
    		return;
    	
    	if(!isValidEmail(result[0])) {
    		showNotice(1, "", translate("msg_wronginput2"));
    		return;
    	}
    	
    	result[0] = result[0].toLowerCase(Locale.ROOT);
    	ProfileManager profile = ProfileManager.getInstance();
    	
    	if(profile.getProfileField("2").equals(result[0])) {
    		showNotice(1, "", translate("msg_dontaskyourselfforfriendship"));
    		return;
    	}
    	
    	if(ProfileManager.getInstance().getPermissionLevel(result[0]) > 0) {
    		showNotice(1, "", String.format(translate("msg_allreadyfriend"), result[0]));
    		return;
    	}

    	loading = true;
    	updateItem(0, false);
    	new Thread(() ->  addFriendRequest(profile, result)).start(); 	
    }
    
    /**
     * A successful request shows the "request sent" notice; a false result or any exception only
     * clears loading and redraws.
     */
    private void addFriendRequest(ProfileManager profile, String[] result)
    {
    	try {
			if(profile.requestPermission(result[0], 1, "pr")) {
				runOnUiThread(() -> {
					loading = false;
					updateItem(0, true);
					showNotice(4, "", translate("msg_permissionrequestsent"));
				});
				return;
			}
		} catch(Exception e) {
		}
		
		runOnUiThread(() -> {
			loading = false;
			updateItem(0, true);
		});
    }
    
    /**
     * Builds an HTML card of colored label and value pairs (full name, nick, contact key); each
     * label is the part after the backtick of a translated item string.
     */
    public void sendProfileCard()
    {
    	StringBuilder sb = new StringBuilder(1000);
		String number = items[itemIndex].split("`")[1];
		ProfileManager profile = ProfileManager.getInstance();
		String field = translate("item_mailAccountParameters_fullName").split("`")[1];
    	sb
    		.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, field)+" ")
    		.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, 
    			  (field = profile.getContactField(number, "5")+" "
    				 +profile.getContactField(number, "6")).length() < 2 ?  translate("msg_undefined") : field)
    				 +"<br/>")
    		.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("item_myCorvusProfile_nick").split("`")[1])+" ")
    		.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, 
      			  (field = profile.getContactField(number, "1")).length() < 1 ?  translate("msg_undefined") : field)
      				+"<br/>")
    		.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("item_macroeditor_formalName").split("`")[1])+" ")
    		.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, number)+"<br/>");

    	showNotice(12, "", sb.toString());
    }
}
