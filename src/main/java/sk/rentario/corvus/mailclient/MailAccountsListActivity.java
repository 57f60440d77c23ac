/*
 * Lists the configured mail accounts, which it reads from the "corvusmailaccounts" preferences,
 * and lets the user add, edit or delete an account or browse its folders. Account ids are kept in
 * a comma-separated "accountids" string. getDeviceCode parses that string, and loadAccountNames
 * turns each id into an "id`name" list item. After any add, delete or edit, both run again, in
 * that order. When the "performcommand" extra is 0 or 1, the screen acts as an account chooser and
 * returns an item string to its caller.
 */
package sk.rentario.corvus.mailclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.util.ArrayList;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class MailAccountsListActivity extends ListActivity {
	
	/**
	 * Parsed from accountIdsText; loadAccountNames depends on it being current.
	 */
	protected int[] accountIds=new int[0];
	protected String accountIdsText=null;
	/**
	 * Set when the add wizard starts; saveNewAccountId registers it only after the wizard returns
	 * OK.
	 */
	protected int newAccountId=-1;
	/**
	 * -1 means normal browsing. 0 lets the user pick an account to return. 1 returns the first
	 * account straight away.
	 */
	protected int performCommand=-1;
	
	@Override
	protected void onDeletePressed() {
		handleCommand(2); //delete
	}

	/**
	 * Parses "accountids" into accountIds and returns false if any part is not an integer. When
	 * the string is empty, accountIds is left as it was.
	 */
	protected boolean getDeviceCode() {//load account ids
		
		accountIdsText=MailSession.instance.preferences.getString("accountids", "");
		
		if(accountIdsText.length()!=0) {
			String tmp[]=accountIdsText.split(",");
			accountIds=new int[tmp.length];
			for(int tmpI=0;tmpI<accountIds.length;tmpI++) {
				try {
					accountIds[tmpI]=Integer.parseInt(tmp[tmpI]);
				}
				catch(Exception e) {
					// Returning early leaves accountIds only partly filled; readExtras reacts to
					// false by closing the screen.
					return false;
				}
			}
			return true;
		}
		else return true;
	}
	/**
	 * Builds one "id`name" item per account from the preference key "account<id>_4". Any account
	 * with an empty name makes it return false, and items then stays null.
	 */
	protected boolean loadAccountNames() {
		items=null;
		if(accountIds.length==0) return true;
		ArrayList<String> itemsList=new ArrayList<String>();
		String accountDisplayName;
		for(int tmpI=0;tmpI<accountIds.length;tmpI++) {
            accountDisplayName = MailSession.instance.preferences.getString("account" + accountIds[tmpI] + "_4", "");
			if(accountDisplayName.equals("")) return false;
			itemsList.add(accountIds[tmpI]+"`"+accountDisplayName);
		}
		items=new String[itemsList.size()];
		for(int tmpI=0;tmpI<itemsList.size();tmpI++) items[tmpI]=itemsList.get(tmpI);
		return true;
	}
	
	/**
	 * Returns the largest id plus one: for ids 1, 4 and 2 it returns 5, and with no ids it returns
	 * 1.
	 */
	protected int nextAccountId() {
		int returnValue=0;
		for(int tmpI=0;tmpI<accountIds.length;tmpI++) {
			if(accountIds[tmpI]>returnValue) returnValue=accountIds[tmpI];
		}
		return returnValue+1;
	}
	
	/**
	 * Appends the new id to the stored list, then reloads ids and names so that items includes the
	 * new account.
	 */
	protected void saveNewAccountId() {
		if(newAccountId>=0) {
			if(!"".equals(accountIdsText)) accountIdsText+=",";
			accountIdsText+=newAccountId;
			MailSession.instance.preferences.edit().putString("accountids", accountIdsText).commit();
			getDeviceCode();
			loadAccountNames();
			// In chooser mode the new account is returned at once: under command 1, or under
			// command 0 when it is the only account.
			if(performCommand==0 && items.length==1 || performCommand==1) returnResult(0);
		}
	}
	
	/**
	 * Menu positions match handleCommand codes. With no accounts, edit, delete and folders (1–3)
	 * are disabled; without a network, only folders (3) is.
	 */
	protected int[] getDisabledMenuItems() {
		return (items==null || items.length==0) ? new int[]{1,2,3} :
				!Utils.isNetworkAvailable()?new int[] {3}:
				new int[] {};
	}
	
	@Override
	protected void readExtras(Bundle intentExtras) {
		// The preferences must be attached before getDeviceCode reads from them.
		MailSession.instance.preferences = this.getSharedPreferences("corvusmailaccounts",Activity.MODE_PRIVATE);
		if(!getDeviceCode() || !loadAccountNames()) {
			finish();
			return;
		}
		position=0;
		performCommand=intentExtras.getInt("performcommand", -1);
		// In chooser mode with no accounts, dialog 101 offers to create one; command 1 otherwise
		// returns the first account without showing the list.
		if(performCommand==0 || performCommand==1) {
			if(items==null||items.length==0) showMessageDialog(2, getStringResource("title_nomailaccount"), getStringResource("msg_nomailaccount"),101, getStringResource("title_nomailaccount"),R.array.okcancelstr,new int[] {},false);
			else if(performCommand==1) returnResult(0);
		}
	}
	
	@Override
	protected void returnResult(int currentItemCode) {
		if(items==null || items.length==0) return;
		if(performCommand==0 || performCommand==1) {
			Intent returnIntent = new Intent();
			// The caller receives the whole "id`name" item: the first one under command 1, or the
			// one under the cursor under command 0.
			returnIntent.putExtra("result", items[performCommand==1?0:position]);
			setResult(Activity.RESULT_OK,returnIntent);
			finish();
		}
		else {//open inbox of the account
	        Intent intent = new Intent(this,MailMessagesListActivity.class);
	        // selectedItem is passed as the account id here and when editing or opening folders.
	        intent.putExtra("accountid", selectedItem);
	        intent.putExtra("foldername", "INBOX");
	        startActivity(intent);
		}
	}

	@Override
	protected void updateView(int step) {
		if(items==null || items.length==0) {
			messageView.setText(getStringResource("msg_empty_list"));
			AppContext.Settings2.MessageBox.speak(messageView.getText().toString());
			return;
		}
		if(!moveCursor(step)) return;

		messageView.setText(Html.fromHtml(displayText));
		if(itemText!=null && itemText.length()==1 ) itemText= AppContext.Settings2.MessageBox.describeCharacter(itemText);
		else if(itemText!=null && spellSaysStrings ) itemText= AppContext.Settings2.MessageBox.spellOut(itemText, true);
		AppContext.Settings2.MessageBox.speak(itemText + (hasDelimitedItems && selectedItem == defaultItem ?getStringResource("msg_default"):"") + buildCounterSuffix());
		
	}
	
	@Override
	protected void handleCommand(int command) {
		Intent intent;
		switch(command) {
		case 0: //add
	        intent = new Intent(this,MailAccountEditorActivity.class);
	        intent.putExtra("vizardmode",true);
	        // The id is reserved here, but it is written to "accountids" only after the wizard
	        // returns OK (request 87).
	        newAccountId=nextAccountId();
	        intent.putExtra("accountid", newAccountId);
	        startActivityForResult(intent,87);
			break;
		case 1: //edit
	        intent = new Intent(this,MailAccountEditorActivity.class);
	        intent.putExtra("vizardmode",false);
	        intent.putExtra("accountid", selectedItem);
	        startActivityForResult(intent,93);
			break;
		case 2: //delete
			deleteAccount(true);
			break;
		case 3: //folders
		    intent = new Intent(this,MailFoldersListActivity.class);
		    intent.putExtra("accountid", selectedItem);
		    startActivity(intent);	
			break;
		}
	}
	
	protected void deleteAccount(boolean confirm) {
		if(items==null || items.length==0) return;
        // After confirmation the account's settings are deleted, the id string is rebuilt without
        // the selected id, and the list is reloaded. The cursor is then pulled back if it now
        // points past the last item.
        if(!confirm) {//delete, update id list
        	AccountSettings account=new AccountSettings(selectedItem);
        	account.delete(); //delete all
        	accountIdsText="";
        	for(int tmpI=0;tmpI<accountIds.length;tmpI++) {
        		if(accountIds[tmpI]==selectedItem) continue;
        		if(accountIdsText.length()>0) accountIdsText+=",";
        		accountIdsText+=accountIds[tmpI];
        	}
        	MailSession.instance.preferences.edit().putString("accountids", accountIdsText).commit();
        	getDeviceCode();
        	loadAccountNames();
           if(items != null && position>=items.length) position=items.length-1;
           updateView(0);
        	return;
        }
        // With confirm set, only the OK/cancel list opens; its answer comes back as request 44.
        openResourceList(getStringResource("title_deleteitems")+"(1)", R.array.okcancelstr, 44);
	}
	
	@Override
	protected void onHelpRequested() {
		if(mode!=0) super.onHelpRequested(); //contextual menu
		else {
			// In chooser mode 0 the context menu is not offered.
			if(performCommand==0) return;
	        Intent intent = new Intent(this,ListActivity.class);
	        intent.putExtra("title", getStringResource("title_mailaccounts"));
	        intent.putExtra("position", 0);
	        intent.putExtra("strings", new int[] {R.array.mailaccountscontextstrings});
            intent.putExtra("disableditems", getDisabledMenuItems());
	        startActivityForResult(intent,86);
		}
	}
	@Override
	protected void onTouchLower() {
		if(mode==1) handleCommand(2); //delete
		else super.onTouchLower();
	}
	
	@Override
	protected void onActivityResult(int currentItemCode, int resultCode, Intent data) {
		super.onActivityResult(currentItemCode, resultCode, data);
		// The editor saves each accepted field on its own, so the list is reloaded before the
		// result code is checked: a name may have changed even when the editor does not return OK.
		if(currentItemCode==93) {
	        //after editing the account name may have changed
	       getDeviceCode();
	       loadAccountNames();
	       updateView(0);
		}
		if(resultCode!=Activity.RESULT_OK) {
			// Cancelling any child screen ends a chooser session.
			if(performCommand!=-1) finish();
			return;
		}
		switch (currentItemCode) {
		case 44: //delete
            int newValue=data.getExtras().getInt("position");
            // Any position other than 501 in the OK/cancel list confirms the delete.
            if(newValue!=501) deleteAccount(false);
			break;
		case 87:
			//check if added account
	        saveNewAccountId();
			break;
		case 86:
			handleCommand(data.getExtras().getInt("position"));
			break;
		case 101: //need account
			// Position 500 starts the add wizard; any other answer closes a chooser session.
			if(data.getExtras().getInt("position") == 500) {
				handleCommand(0); //add
			} else {
				if(performCommand!=-1) finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked=true;
		Intent intent = getIntent();
		intent.putExtra("title", getStringResource("title_mailaccounts"));
		intent.putExtra("position", 0);
		// The list content comes from loadAccountNames rather than from this string array.
		intent.putExtra("strings", new int[] {R.array.nostrings});
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
