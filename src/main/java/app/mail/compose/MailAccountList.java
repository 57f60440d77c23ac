/*
 * Lists the stored mail accounts and acts on them: opening a mailbox, creating one through the
 * wizard, editing, deleting, browsing folders or the attachments directory. Account ids are kept
 * as a comma-separated "accountids" string in the shared storage, and each list item is built as
 * "<id>`<name>" from the account's name key. Activity results drive the flows: the wizard's OK
 * result appends the new id, edits trigger a reload, and delete confirmations remove the account's
 * keys and its id. When launched with "performcommand" 0 or 1, the screen instead returns an
 * account string to its caller.
 */
package app.mail.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;

import app.core.ListScreen;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.files.FileBrowserActivity;
import app.settings.PrefsBackup;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MailAccountList extends ListScreen {

	public int[] accountIds=new int[]{};
	public String accountIdsText=null;
	/**
	 * Set when the creation wizard is launched, so addAccount can append the same id once the
	 * wizard reports success.
	 */
	public int newAccountId=-1;
	/**
	 * -1 for normal browsing; 0 returns the account the user picks, and 1 returns the first
	 * account without user choice.
	 */
	public int performCommand=-1;

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode,resultCode,data);
		// Reloads after editing whatever the result code, since the wizard saves changes itself
		// and the name may have changed.
		if(requestCode==93){
    loadAccountIds();
    loadAccountNames();
    updateItem(0,false);
		}
		if(resultCode!=Activity.RESULT_OK) {
// Cancelling in picking mode closes the screen without a result.
if(performCommand!=-1) finishActivity();
return;}
		switch(requestCode){
		case 44:
// Any position other than 501 in the confirmation list deletes the current account.
if(data.getExtras().getInt("position")!=501) deleteAccounts(false);
	break;
		case 87:
        // Runs only after the wizard returned RESULT_OK, so cancelled wizards never add an id.
        addAccount();
	    	break;
		case 86:
		    handleMenuAction(data.getExtras().getInt("position"));
		    break;
		case 101://'no mail account exists' dialog
		// Position 500 starts the creation wizard; any other choice closes the screen when
		// picking.
		if(data.getExtras().getInt("position")==500) {
		    handleMenuAction(0);
		} else {
		if(performCommand!=-1) finishActivity();
		}
		break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if(activity==null) return false;
		ready=true;
		intent.putExtra("title",translate("title_mailaccounts"));
    intent.putExtra("position",(0));
    intent.putExtra("strings",new int[] {R.array.nostrings});
    return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int newIndex, boolean resetTimer) {
    // An empty list shows and speaks the empty message instead of moving.
    if(items==null || items.length==0) {
        bodyView.setText(translate("msg_empty_list"));
        if(!resetTimer) AppContext.instance.speech.speak(bodyView.getText().toString());
        return;
    }
    if(!moveAndShow(newIndex,resetTimer)) return;

    bodyView.setText(Html.fromHtml(displayText));
// A one-character name is spoken as the symbol's name, otherwise it may be spelled out when
// spelling is on.
if(currentText!=null && currentText.length()==1) currentText=AppContext.instance.speech.translateSymbol(currentText);
else if(currentText!=null && spellSayStrings) currentText=AppContext.instance.speech.expandSymbolsSpaced(currentText,true);
if (!resetTimer)
AppContext.instance.speech.speak((currentText+(
((hasCodes&&currentItem==defaultItem)?translate("msg_default"):"")
))+(buildCountText()));
	}

	@Override
	public void selectItem(int index) {
    if(items==null || items.length==0) return;
    //account picking mode returns the chosen item
    if(performCommand==0||performCommand==1) {
    Intent intent=new Intent();
    intent.putExtra("result",items[performCommand == 0? itemIndex: 0]);
    setResultHost(Activity.RESULT_OK,intent);
    finishActivity();
    return;
    }
    Intent intent=new Intent(this.getContextHost(),UIUniversalActivity.class);
    // currentItem is passed on as the account id, and the message list opens on the inbox.
    intent.putExtra("accountid",(currentItem));
    intent.putExtra("foldername","INBOX");
    intent.putExtra("uiclassname", (MessageListActivity.class.getCanonicalName()));
    startActivityHost(intent);
	}
	@Override
	public boolean handleMenuAction(int resourceID) {
		if(resourceID == 0) {
    Intent intent=new Intent(this.getContextHost(),UIUniversalActivity.class);
    intent.putExtra("vizardmode",(true));
    // The next free id is remembered in newAccountId before the wizard starts.
    intent.putExtra("accountid", (newAccountId=nextAccountId()));
    intent.putExtra("uiclassname",(AccountWizard.class.getCanonicalName()));
    startActivityForResultHost(intent, 87);
    return true;
}
		if(resourceID==1) {
    Intent intent=new Intent(this.getContextHost(),UIUniversalActivity.class);
    intent.putExtra("vizardmode", (false));
    intent.putExtra("accountid", currentItem);
    intent.putExtra("uiclassname", (AccountWizard.class.getCanonicalName()));
    // Request 93 makes onActivityResultHost reload ids and names when editing ends.
    startActivityForResultHost(intent,93);
return true;
}
if(resourceID==2) {
deleteAccounts(true);
    return true;}
if(resourceID == 519) {//attachments folder
    File file=new File(AppContext.instance.dataDir + "/attachments");
    // The attachments directory is created when missing; if that fails, the action ends with
    // nothing opened.
    if(!file.exists() && !file.mkdirs())
        return true;
    Intent intent = new Intent(getContextHost(),UIUniversalActivity.class);
    intent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
    intent.putExtra("path", file.getAbsolutePath());
    intent.putExtra("root",file.getAbsolutePath());
    startActivityHost(intent);
    return true;
}
if(resourceID==3) {
    Intent intent=new Intent(this.getContextHost(),UIUniversalActivity.class);
    intent.putExtra("accountid",currentItem);
    intent.putExtra("uiclassname",FoldersActivity.class.getCanonicalName());
    startActivityHost(intent);
    return true;
}
return super.handleMenuAction(resourceID);
	}

	
	@Override
	public void onKeyActionU1() {
	// This key deletes the current account, asking for confirmation first.
	handleMenuAction(2);
	}

	@Override
	public void onArgumentsLoaded(Bundle extras) {
    // Replaces any shared storage with a fresh one, so this screen and the settings it creates
    // read the same store.
    MailSingleton.I.storage=new PrefsBackup("corvus." + "mail", "mail");
    // Unparsable ids or an account without a stored name close the screen.
    boolean metaLoaded=loadAccountIds()&&loadAccountNames();
    if(!metaLoaded) {
        finishActivity();
        return;
    }
    itemIndex=0;
    performCommand=extras.getInt("performcommand",-1);
    if(performCommand==0||performCommand==1) {
        if(items==null || items.length==0) {
        // Picking with no accounts offers creation through dialog 101.
        showDialog(2,translate("title_nomailaccount"),translate("msg_nomailaccount"),101,translate("title_nomailaccount"),R.array.okcancelstr,new int[]{},false);
    } else if(performCommand==1) selectItem(0);
    }
	}

	@Override
	public void onSpecialPress() {
	if(state!=0) {
        super.onSpecialPress();
        return;
	}
	// Picking mode 0 opens no context menu.
	if(performCommand==0) return;
Intent intent=new Intent(this.getContextHost(),UIUniversalActivity.class);
intent.putExtra("title",translate("title_mailaccounts"));
intent.putExtra("position",(0));
intent.putExtra("strings",new int[] { R.array.mailaccountscontextstrings, R.string.item_universal_showFiles });
// Menu positions go straight to handleMenuAction through request 86, so the disabled positions
// match its action codes.
intent.putExtra("disableditems",getDisabledItems());
	intent.putExtra("uiclassname",ListScreen.class.getCanonicalName());
startActivityForResultHost(intent,86);
	}

	@Override
	public void onKeyActionQ2() {
	if(state==1) handleMenuAction(2);
	else super.onKeyActionQ2();
	}
public void deleteAccounts(boolean showDialog) {
	if(items==null || items.length==0) return;
	if(showDialog) {
		// The confirmation list's result arrives as request 44, which calls back here with
		// showDialog false.
		showIntList(translate("title_deleteitems")+"(" + 1 + ")",R.array.okcancelstr, 44);
		return;
	}
AccountSettings account=new AccountSettings(currentItem);
account.deleteAll();
// Rebuilds the id list without the current account, for example "1,3,5" minus 3 gives "1,5".
String newIds="";
for(int i=0;i<accountIds.length;i++) {
	if(accountIds[i]!=currentItem) {
		if(newIds.length()>0) newIds=newIds+",";
		newIds=newIds+accountIds[i];
	}
}
MailSingleton.I.storage.putString("accountids",newIds);
MailSingleton.I.storage.save();
loadAccountIds();
loadAccountNames();
	// Keeps the cursor inside the shorter list after deletion.
	if(items!=null && itemIndex>=items.length)
	    itemIndex=items.length-1;
updateItem(0, false);
}
public void addAccount() {
	if(newAccountId<0) return;
// Appends with a comma only when ids already exist: "" becomes "4" and "1,3" becomes "1,3,4".
if(!("").equals(accountIdsText)) accountIdsText=accountIdsText+",";
accountIdsText=accountIdsText+newAccountId;
MailSingleton.I.storage.putString("accountids",accountIdsText);
MailSingleton.I.storage.save();
loadAccountIds();
loadAccountNames();

	    // After creation in picking mode, mode 1 returns the first account, and mode 0 returns it
	    // only when it is the sole account.
	    if(performCommand==0&&items.length==1||(performCommand==1)) {
	            selectItem(0);
	    }
}
public int[] getDisabledItems() {
    // Without accounts, edit, delete and folders are disabled; when offline, only folders is.
    if(items==null || items.length==0) return new int[]{1,2,3};
    if(!AppUtils.isNetworkConnected()) return new int[]{3};
    return new int[]{};
}
public int nextAccountId(){
	int i,maxId=0;
	// Returns the highest id plus one, for example ids 1, 4 and 2 give 5, and an empty list gives
	// 1.
	for(i=0;i < accountIds.length;i++) if(accountIds[i] > maxId) maxId=accountIds[i];
	maxId+=1;
	return maxId;
}
public boolean loadAccountIds() {
accountIdsText=MailSingleton.I.storage.getString("accountids","");
// An empty id list counts as success and leaves accountIds as it was.
if(accountIdsText.length()==0) return true;
String[] parts=accountIdsText.split(",");
accountIds=new int[parts.length];
for(int i=0;i < accountIds.length;i++) {
    try{
    accountIds[i]=Integer.parseInt(parts[i]);
    } catch(Exception e) {
    // One id that is not an integer fails the whole load.
    return false;
    }
}
	return true;
}
public boolean loadAccountNames() {
//each item is "<account id>`<account name>"
items=null;
if(accountIds.length==0) return true;
ArrayList <String>accounts=new ArrayList <String>();
for(int i=0;i < accountIds.length;i++){
    String accountName=MailSingleton.I.storage.getString("account" + accountIds[i] + "_4","");
    // A missing name fails the load and leaves items null.
    if(accountName.equals("")) return false;
    accounts.add(accountIds[i] + "`" + accountName);
}
items=new String[accounts.size()];
for(int i=0;i < accounts.size();i++) items[i]=accounts.get(i);
return true;
}
}
