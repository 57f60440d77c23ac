/*
 * Lets the user step through the mail folders of one account, one folder name at a time, and opens
 * the message list for the chosen folder. readExtras checks the account id and network, then
 * starts a thread running FolderLoaderTask. getDeviceCode connects over IMAP or IMAPS and fills
 * the folders array with the folders that can hold messages. The loaded flag and the folders array
 * are shared between that work and the UI methods. Until loaded is true and at least one folder
 * exists, updateView shows only a wait or empty message, and returnResult does nothing.
 */
package sk.rentario.corvus.mailclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

/**
 * This activity shows list of mail folders in cyclic list within one visible item.
 * 
 */
public class MailFoldersListActivity extends ListActivity {
	
	/**
	 * Mail folders
	 */
	Folder[] folders = null;
	/**
	 * Account object
	 */
    protected AccountSettings account = null;
    /**
     * Id of account
     */
    protected int accountId = -1;
    /**
     * Handler for GUI messages
     */
    protected Handler handler = new Handler();
    /**
     * Flag indicating if folders are loaded
     */
    protected boolean loaded = false;
    /**
     * Mail folder loader task
     */
    protected Runnable loaderTask = new FolderLoaderTask(this);
    /**
     * Mail folder loader thread
     */
    protected Thread loaderThread;

	/**
	 * Connects to IMAP server and loads folders which can hold messages
	 */
	protected void getDeviceCode() throws MessagingException{
		Properties props = new Properties();
		// Setting 11 chooses between the imaps and imap protocols; timeouts for either protocol
		// are 5000 ms.
		if ("true".equals(account.getSetting(11))) {
			props.put("mail.store.protocol","imaps");
			props.put("mail.imaps.connectiontimeout",5000);
			props.put("mail.imaps.timeout",5000);
			if ("true".equals(account.getSetting(17))){
				props.put("mail.imaps.ssl.checkserveridentity","false");
				props.put("mail.imaps.ssl.trust","*");
			}
		} else {
			props.put("mail.store.protocol","imap");
			props.put("mail.imap.connectiontimeout",5000);
			props.put("mail.imap.timeout",5000);
		}
		Session session = Session.getInstance(props, null);
        Store store = session.getStore();
		// The arguments follow the JavaMail order of host, port, user and password; a non-numeric
		// setting 1 makes Integer.valueOf throw NumberFormatException.
		store.connect(
				account.getSetting(0),
				Integer.valueOf(account.getSetting(1)).intValue(),
				account.getSetting(2),
				account.getSetting(3));
		try {
		// The "*" pattern lists folders at every level below the default folder, not only the top
		// level.
		folders = store.getDefaultFolder().list("*");
		position = 0;
		int count = 0;
		//Remove non selectable folders
		for (int i = 0 ; i < folders.length ;i ++) {
			if ((folders[i].getType() & Folder.HOLDS_MESSAGES)==Folder.HOLDS_MESSAGES){
				count +=1;
			} else {
				folders[i] = null;
			}
		}
		if (count > 0){
			Folder[] it = new Folder[count];
			count = 0;
			for (int i = 0; i < folders.length;i++){
				if (folders[i] != null) {
					it[count] = folders[i];
					count +=1;
				}		
			}
			folders = it;
		} else {
			folders = new Folder[0];
		}
		} finally {
			// The store is closed even when listing fails; only the Folder objects are kept for
			// their names.
			store.close();
		}
	}
	
	@Override
	/* (non-Javadoc)
	 * @see sk.rentario.corvus.ListActivity#readExtras(android.os.Bundle)
	 * Reads list of API parameters sent by caller
	 */
	protected void readExtras(Bundle extras) {
		accountId = extras.getInt("accountid",-1);
		// -1 is the default when the caller sent no account id.
		if (accountId == -1) finish();
		else if (!Utils.isNetworkConnected()) {
			showMessage(1, "", getStringResource("msg_netconnectionerror"), -1);
			finish();
		} else {
			account = new AccountSettings(accountId);
			loaderThread = new Thread(loaderTask);
			loaderThread.start();
		}

	}
	

	@Override
	/* (non-Javadoc)
	 * @see sk.rentario.corvus.ListActivity#returnResult(int)
	 */
	protected void returnResult(int signal) {
		if (loaded && folders != null && folders.length != 0){
			Intent intent = new Intent(this,MailMessagesListActivity.class);
			intent.putExtra("accountid",accountId);
			intent.putExtra("foldername",folders[position].getFullName());
			startActivity(intent);
		}	
	}

	@Override
	/*
	 * Moves selection by signal and shows the selected folder
	 */
	protected void updateView(int signal) {
		if (!loaded || folders == null || folders.length == 0){
			borderTop.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);
			messageView.setText(loaded?getStringResource("msg_empty_list"):getStringResource("msg_wait"));
			AppContext.Settings2.MessageBox.show(messageView.getText().toString());	
			return;
		}
		// Moves by the signal and then clamps: at position 2 of 3 folders, a signal of +1 gives 3,
		// which is clamped back to 2, and the bottom border shows.
		position+= signal;
		if (position < 0 )
			position = 0;
		if (position >= folders.length)
			position = folders.length -1;
		if (position == 0)
			borderTop.setVisibility(View.VISIBLE);
		else
			borderTop.setVisibility(View.INVISIBLE);
		if (position == (folders.length -1))
			borderBottom.setVisibility(View.VISIBLE);
		else
			borderBottom.setVisibility(View.INVISIBLE);
		// Feedback plays whenever the selection rests on the first or the last folder.
		if (borderTop.isShown() || borderBottom.isShown()) {
			AppContext.Settings2.Feedback.play(2,true);
		}	
		messageView.setText(folders[position].getFullName());
		AppContext.Settings2.MessageBox.show(messageView.getText().toString() + " ");	
	}

	
	@Override
	/* (non-Javadoc)
	 * @see sk.rentario.corvus.ListActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The parent ListActivity receives its title, start position and string arrays through the
        // intent, so they are set before super.onCreate runs.
        intent.putExtra("title",getStringResource("title_folders"));
        intent.putExtra("position",0);
        intent.putExtra("strings",new int[]{R.array.nostrings});
        setIntent(intent);
		super.onCreate(savedInstanceState);

	}

}
