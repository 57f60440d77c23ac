/*
 * Shows one mail folder as a spoken list that displays one message at a time, and loads its
 * headers over IMAP in pages from newest to oldest. fetchMessages connects through getDeviceCode
 * on first use, then adds the next page to messages and appends a null sentinel while older
 * messages remain. deleteAsync and returnResult start a worker thread only if they can flip
 * fetchReady from true to false, so these background jobs never overlap. Selected messages are
 * kept in selectedMessages, and deletion can first copy messages into a trash folder. updateView
 * draws and speaks the item at position.
 */
package sk.rentario.corvus.mailclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.common.AppContext;
import sk.rentario.corvus.common.Utils;

public class MailMessagesListActivity extends ListActivity {
	
	/**
	 * Holds Message objects newest first, with an optional trailing null meaning older messages
	 * are still unfetched; position indexes into this list.
	 */
	protected LinkedList messages = new LinkedList();
	protected Set selectedMessages = new HashSet();
	protected Store store = null;
	/**
	 * -1 means not yet connected; after each page it holds the number of the newest message still
	 * unfetched, so 0 means nothing is left to load.
	 */
	protected int messageCount = -1;
	protected Folder folder = null;
	protected AccountSettings settings = null;
	protected int accountId = -1;
	protected String folderName = null;
	/**
	 * False while a background load or delete runs; reload sets it back to true.
	 */
	protected AtomicBoolean fetchReady = new AtomicBoolean(false);
	/**
	 * Set when a delete starts and makes updateView show the wait screen instead of an item.
	 */
	protected boolean updating = false;	
	
	protected Thread worker = new Thread();
	
	/**
	 * Created while the activity is constructed, so it is bound to the constructing thread's
	 * looper.
	 */
	protected Handler handler = new Handler(); 
	
	/**
	 * One runnable reused for the first load and for each later page.
	 */
	protected Runnable loadTask = new ConnectRunnable(this);

	@Override
	protected void onDeletePressed() {
		showDeleteDialog();
	}
	
	@Override
	protected void closeScreen() {
		(new Thread(new FetchRunnable(this))).start();
	}
	
	
	/**
	 * Must run after readExtras has set settings and folderName. Setting 11 chooses imaps over
	 * imap, setting 17 turns off server identity checks, and both connect and read time out after
	 * 5000 ms.
	 */
	protected void getDeviceCode() throws MessagingException {
		// Register the mail content handlers with the activation framework
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        
		// Makes JavaMail parse message content with the handlers registered above.
		CommandMap.setDefaultCommandMap(mc);
		
		Properties props = new Properties();

		if ("true".equals(settings.getValue(11))) {
			props.put("mail.store.protocol", "imaps"); //imaps
			props.put("mail.imaps.connectiontimeout", 5000);
			props.put("mail.imaps.timeout", 5000);
			if ("true".equals(settings.getValue(17))) {
				props.put("mail.imaps.ssl.checkserveridentity", "false");
				props.put("mail.imaps.ssl.trust", "*");
		    }
		} else {
			props.put("mail.store.protocol", "imap"); //imap
			props.put("mail.imap.connectiontimeout", 5000);
			props.put("mail.imap.timeout", 5000);
		}
		Session s1 = Session.getInstance(props, null);
		s1.setDebug(false);
		store = s1.getStore();
		// Uses settings 0 to 3 as host, port, user and password, following the connect signature;
		// a non-numeric port throws NumberFormatException.
		store.connect(settings.getValue(0), Integer.valueOf(settings.getValue(1)).intValue(), 
					  settings.getValue(2), settings.getValue(3));
		folder = store.getFolder(folderName);
		// The folder opens read-write because deletes later set flags on its messages.
		folder.open(Folder.READ_WRITE);
		messageCount = folder.getMessageCount();
		
		findSpecialFolders();
	}
	
	/**
	 * Example with messageCount 120 and page size 50 (setting 14): firstMsg is 71, messages 120
	 * down to 71 are appended, a null follows, and messageCount becomes 70. The third call clamps
	 * firstMsg from -29 to 1, adds 20 down to 1 with no null, and leaves 0.
	 */
	protected void fetchMessages() {
		try {
			if (messageCount < 0) {
				getDeviceCode(); 
			}
			// An empty folder, or one fully loaded, returns without changing the list.
			if (messageCount == 0) {
				return;
			}
			if ((folder == null) || (!folder.isOpen())) {
				throw new Exception("folder_read_error");
			}
			FetchProfile fp = new FetchProfile();
			fp.add(FetchProfile.Item.ENVELOPE);
			fp.add(FetchProfile.Item.FLAGS);
			fp.add(FetchProfile.Item.CONTENT_INFO);
			int firstMsg = messageCount - Integer.valueOf(settings.getValue(14)).intValue() + 1;
			if (firstMsg < 1 ) firstMsg = 1;
			Message msgSet[] = folder.getMessages(firstMsg, messageCount);
			folder.fetch(msgSet, fp);
			// a trailing null entry marks that older messages can still be fetched
			if ((messages.size() > 0) && (messages.get(messages.size()-1) == null)) {
				// Drops the old sentinel so the new page follows the previous messages directly.
				messages.remove(messages.size()-1);
			}
			
			// The server returns messages in ascending order, so walking the array backwards keeps
			// the list newest first.
			for (int i = msgSet.length - 1; i >= 0; i--) {
				messages.add(msgSet[i]);
			}
			if (firstMsg > 1) {
				messages.add(null);
			}
			messageCount = firstMsg - 1;
			return;
		} catch (Throwable e) {
			// Rethrows checked exceptions unchanged without declaring them; the call never returns
			// normally.
			throw sneakyRethrow(e);
		}
	}
	
	protected void openMessage() {
		// Passes the message through the shared MailState; the sentinel entry opens nothing.
		MailState.instance.currentMessage = (Message) messages.get(position);
		if (MailState.instance.currentMessage != null) {
			Intent intent = new Intent(MailMessagesListActivity.this, MailMessageViewerActivity.class);
			intent.putExtra("accountid", accountId);
			startActivity(intent);
		}
	}
	
	/**
	 * Collects the menu command ids to disable; 20, 507, 508 and 509 match handleCommand cases.
	 * Example: with an empty list, no running job and no selection, it returns 509, 507, 508, 21
	 * and 20, in HashSet order.
	 */
	protected int[] getDisabledItems() {
		Set values = new HashSet();
		if (selectedMessages.size() == 0) {
			values.add(509);
		}
		if ((messages == null) || (messages.size() == 0)) {
			values.add(507);
			values.add(508);
			values.add(21);
			if (!fetchReady.get()) {
				values.add(20);
			}
		} else if (messages.get(position) == null) {
			values.add(507);
			if (selectedMessages.size() == 0) {
				values.add(21);
			}
		} else if (!fetchReady.get()) {
			values.add(21);
		} else if (!Utils.isOnline()) {
			values.add(21);
		}
		int[] result = new int[values.size()];
		int index = 0;
		// index advances together with the iterator, so each value fills the next slot.
		for (Iterator i = values.iterator(); i.hasNext(); index++) {
			result[index] = ((Integer) i.next()).intValue();
		}
		return result;
	}
	
	
	protected void toggleSelection() {
		if ((messages == null) || (messages.size() == 0)) {
			return;
		}
		Message current = (Message) messages.get(position);
		if (current != null) {
			if (selectedMessages.contains(current)) {
				selectedMessages.remove(current);
			} else {
				selectedMessages.add(current);
			}
			// Redraws and re-speaks the item so the new check state is announced.
			updateView(0);
		}
	}
	
	protected void selectAll() {
		if ((messages == null) || (messages.size() == 0)) {
			return;
		}
		// Skips the null sentinel so only real messages are selected.
		for (Iterator i = messages.iterator(); i.hasNext(); ) {
			Message current = (Message) i.next();
			if (current != null) {
				selectedMessages.add(current);
			}
		}
		updateView(0);
	}

	
	@Override
	protected String buildCounterSuffix() {
		if ((messages == null) || (messages.size() == 0)) {
			return "";
		}
		// Bit 0x02 of preference S_10103 turns the counter on; the default 0xFF has it on.
		// Position 2 in a list of 10 gives " 3 <msg_of> 10", and the size includes any sentinel.
		if ((AppContext.instance.preferences.getInt("S_10103", 0xFF) & 0x02) != 0) {
			return String.format(" %d " + getStringResource("msg_of") + " %d", position + 1, messages.size());
		} else {
			return ""; 
		}
	}
	
	/**
	 * Request code 44 asks to delete one message and 45 to delete the selected ones;
	 * onActivityResult matches both codes.
	 */
	protected void showDeleteDialog() {
		if ((messages == null) || (messages.size() == 0)) {
			return;
		}
		if ((selectedMessages.size() == 0) && (messages.get(position) == null)) {
			return;
		}
		if (selectedMessages.isEmpty()) {
			openResourceList(getStringResource("title_deleteitem"), R.array.okcancelstr, 44);
		} else {
			openResourceList(getStringResource("title_deleteitems") + " (" + String.valueOf(selectedMessages.size()) + ")", R.array.okcancelstr, 45);
		}
	}
	
	/**
	 * Does nothing if a load or delete is already running; request 45 passes true and request 44
	 * passes false.
	 */
	protected void deleteAsync(final boolean doMove) {
		if (fetchReady.compareAndSet(true, false)) {
			updating = true;
			updateView(0);
			worker = new Thread(new DeleteRunnable(this, doMove));
			worker.start();
		}
    }

    
    /**
     * Copies the messages to trash first, then flags them deleted, then removes them from the
     * list; this code does not call expunge.
     */
    protected void deleteSelected() throws MessagingException {
    	if (selectedMessages.size() == 0) {
    		return;
    	}
    	Message selectedMessagesArray[] = new Message[selectedMessages.size()];
    	selectedMessagesArray = (Message[]) selectedMessages.toArray(selectedMessagesArray);
    	moveToTrash(selectedMessagesArray);
		folder.setFlags(selectedMessagesArray, new Flags(Flags.Flag.DELETED), true);
		messages.removeAll(selectedMessages);
		selectedMessages.clear();
		// Clamps position; when the list becomes empty it ends at -1.
		if (position >= messages.size()) {
			position = messages.size() - 1;
		}
    }
	
	/**
	 * Runs only when the sent folder (19) or trash folder (20) setting is empty, and lists every
	 * folder. Example: "INBOX.Sent" upper-cased matches .*[./]SENT.*. A later match replaces an
	 * earlier one until both are found, and any found name is saved even if that setting was
	 * already filled.
	 */
	protected void findSpecialFolders() throws MessagingException {
		if ("".equals(settings.getValue(19)) || "".equals(settings.getValue(20))) {
			Folder[] fl = store.getDefaultFolder().list("*");
			if (fl.length == 0) return;
			String sentFolder = "";
			String trashFolder = "";
			for (Folder f : fl) {
				// Only folders that can hold messages are considered.
				if ((f.getType() & Folder.HOLDS_MESSAGES) == Folder.HOLDS_MESSAGES) {
					String fname = f.getFullName().toUpperCase();
					if (fname.startsWith("SENT") || fname.matches(".*[./]SENT.*")) {
						sentFolder = f.getFullName();
					} else if (fname.startsWith("TRASH") || fname.matches(".*[./]TRASH.*")) {
						trashFolder = f.getFullName();
					}
					if ((sentFolder.length() > 0) && (trashFolder.length() > 0)) {
						break;
					}
				}
			}
			if (sentFolder.length() > 0) {
				settings.setValue(19, sentFolder);
				settings.saveValue(19);
			}
			if (trashFolder.length() > 0) {
				settings.setValue(20, trashFolder);
				settings.saveValue(20);
			}
		}
	}
    
    /**
     * Uses full date with year for other years, time only for today, and day, month and time
     * otherwise.
     */
    protected String formatDate(Date rdate) {
    	Calendar c = Calendar.getInstance();
    	Calendar d = Calendar.getInstance();
		d.setTime(rdate);
		if (c.get(Calendar.YEAR) != d.get(Calendar.YEAR)) {
			return String.format("%1$td. %1$tB. %1$tY %1$tH:%1$tM", d);
		} else if ((c.get(Calendar.MONTH) == d.get(Calendar.MONTH)) && (c.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR))) {
			return String.format("%1$tH:%1$tM", d);
		} else {
			return String.format("%1$td. %1$tB %1$tH:%1$tM", d);
		}
    }
	
	/**
	 * Returns an unread prefix and an attachment note for multipart/mixed messages; any error
	 * gives an empty string.
	 */
	protected String getStatusText(Message currentMessage) {
		if (currentMessage == null) {
			return "";
		}
		String statusText = "";
		try {
			if (!currentMessage.getFlags().contains(Flags.Flag.SEEN)) {
    			statusText += getStringResource("msg_unread") + " ";
    		}
    		if (currentMessage.isMimeType("multipart/mixed")) {
    			statusText += getStringResource("title_attachments");
    		}
		
		} catch (Exception e) {
			statusText = "";
		}
		return statusText;
	}
	
    /**
     * Acts only when setting 21 is "true", a trash folder name is set, and the current folder is
     * not the trash itself.
     */
    protected void moveToTrash(Message[] selectedMessagesArray) throws MessagingException {
    	if (!"true".equals(settings.getValue(21))) {
    		return;
    	}
    	String trashFolderName = settings.getValue(20);
    	if ((trashFolderName.length() == 0) || folder.getFullName().equals(trashFolderName)) {
    		return;
    	}
    	
		if (!store.isConnected()) {
			store.connect();
		}
		// Marks the originals seen before copying, so the trash copies arrive read.
		folder.setFlags(selectedMessagesArray, new Flags(Flags.Flag.SEEN), true);
    	Folder trashFolder = store.getFolder(trashFolderName);
    	trashFolder.open(Folder.READ_WRITE);
    	try {
    		trashFolder.appendMessages(selectedMessagesArray);
    	} finally {
    		// Closes the trash without expunging, even when the append fails.
    		trashFolder.close(false);
    	}
    }
	
	@Override
	protected void onMenuKey() {
		// In mode 0 the menu key toggles selection instead of opening the menu.
		if (mode != 0) {
			super.onMenuKey();
		} else {
			toggleSelection();
		}
	}

	@Override
	protected void returnResult(int code) {
		if (mode != 0) {
			super.returnResult(code);
		} else if ((messages == null) || (messages.size() == 0)) {
    		return;
    	} else if (!Utils.isOnline()) {
    		showMessage(1, "", getStringResource("msg_netconnectionerror"), -1);
    	} else if (messages.get(position) == null) {
			if (fetchReady.compareAndSet(true, false)) {
				updateView(0);
				worker = new Thread(loadTask);
	    		worker.start();
			}
		} else {
    		openMessage();
    	}	}
	
	/**
	 * A null argument means the message at position; the sentinel row is ignored.
	 */
	protected void deleteMessage(Message deletedMessage) throws MessagingException {
    	if ((messages == null) || (messages.size() == 0)) {
    		return;
    	}
		if (deletedMessage == null) {
			deletedMessage = (Message) messages.get(position);
		}
		if (deletedMessage != null) {
    		moveToTrash(new Message[]{deletedMessage});
    		deletedMessage.setFlag(Flags.Flag.DELETED, true);
    		messages.remove(deletedMessage);
    		if (position >= messages.size()) {
    			position = messages.size() - 1;
    		}
		}
	}

	
	@Override
	protected void updateView(int shift) {
		if (updating || (messages == null) || (messages.size() == 0)) {
			borderTop.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);
			messageView.setText(fetchReady.get() ? getStringResource("msg_empty_list") : getStringResource("msg_wait"));
			AppContext.instance.speech.speak(messageView.getText().toString());
			iconView.setImageDrawable(fetchReady.get() ? palette.getIcon(5046) : palette.getIcon(5022));
			checkView.setVisibility(View.GONE);
			return;
		}
		position += shift;
		if (position < 0) {
			position = 0;
		}
		if (position >= messages.size()) {
			position = messages.size() - 1;
		}
		if (position == 0) {
			borderTop.setVisibility(View.VISIBLE);
		} else {
			borderTop.setVisibility(View.INVISIBLE);
		}
		if (position == messages.size() - 1) {
			borderBottom.setVisibility(View.VISIBLE);
		} else {
			borderBottom.setVisibility(View.INVISIBLE);
		}

		// Gives feedback when the first or last item is reached.
		if (borderTop.isShown() || borderBottom.isShown()) {
			AppContext.instance.feedback.signal(2, true);
		}
		displayText = "";
		itemText = "";
		Message currentMessage = (Message) messages.get(position);
		if ((currentMessage != null) && selectedMessages.contains(currentMessage)) {
			checkView.setVisibility(View.VISIBLE);
		} else {
			checkView.setVisibility(View.GONE);
		}
		if (currentMessage == null) {
			displayText = fetchReady.get() ? getStringResource("msg_cachenextmessages") : getStringResource("msg_wait");
			itemText = displayText;
			iconView.setImageDrawable(fetchReady.get() ? palette.getIcon(5021) : palette.getIcon(5022));
		} else {
			try {
				displayText = ((currentMessage.getFrom() != null) && (currentMessage.getFrom().length > 0)) ? extractName(currentMessage.getFrom()[0].toString()) : "";
				Date receivedDate = currentMessage.getReceivedDate();
				itemText = displayText + " " + (currentMessage.getSubject() != null ? currentMessage.getSubject() : "") + " " + (receivedDate != null ? formatDate(receivedDate) : "");
				if (currentMessage.getFlags().contains(Flags.Flag.SEEN)) {
					iconView.setImageDrawable(palette.getIcon(5020));
				} else {
					iconView.setImageDrawable(palette.getIcon(5019));
				}
			} catch (Exception e) {}
		}
		messageView.setText(displayText);
		AppContext.instance.speech.speak((((currentMessage != null) && selectedMessages.contains(currentMessage)) ? getStringResource("msg_selected") + " " : "") + getStatusText(currentMessage) + itemText + " " + buildCounterSuffix());
	}
	
	/**
	 * Example: "Name <addr>" gives "Name " with its trailing space; text without "<" is returned
	 * decoded as a whole.
	 */
	protected String extractName(String email) {
		String name1 = Utils.decodeText(email);
		String[] s = name1.split("<");
		return (s.length > 1) ? s[0] : name1;
	}
	
	@Override
	protected void handleCommand(int commandId) {
		switch (commandId) {
		case 20: {
			Intent intent = new Intent(MailMessagesListActivity.this, MailSendMailActivity.class);
			intent.putExtra("accountid", accountId);
			// Prefills the body with a newline and setting 15.
			intent.putExtra("BODY", "\n" + settings.getValue(15));
			startActivity(intent);
			break;
		}
		case 507:
			toggleSelection();
			break;
		case 508:
			selectAll();
			break;
		case 509:
			selectedMessages.clear();
			updateView(0);
			break;
		case 513:
			showDeleteDialog();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 44:
				// Only item position 500 of the confirm list deletes; getExtras is expected to be
				// non-null here.
				if (data.getExtras().getInt("position") == 500) {
					deleteAsync(false);
					updateView(0);
				}
				break;
			case 45:
				if (data.getExtras().getInt("position") == 500) {
					deleteAsync(true);
					updateView(0);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * With reset, the title becomes the last dot-separated part of the folder name, for example
	 * "INBOX.Archive" gives "Archive".
	 */
	protected void reload(boolean reset) {
		if (reset) {
			position = 0;
			String[] parts = folderName.split("\\.");
			titleView.setText(parts[parts.length - 1]);
		}
		fetchReady.set(true);
		updateView(0);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		// Sets the base list's extras before super.onCreate reads them.
		blocked = true;
		Intent intent = getIntent();
		intent.putExtra("title", "Inbox:");
		intent.putExtra("iconsmode", true);
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[]{R.array.nostrings});
		setIntent(intent);
		super.onCreate(icicle);
	}
	
	@Override
	protected void onHelpRequested() {
		if (mode != 0) {
			super.onHelpRequested();
		} else {
			Intent intent = new Intent(MailMessagesListActivity.this, ListActivity.class);
			intent.putExtra("title", getStringResource("title_menu"));
			intent.putExtra("position", 0);
			intent.putExtra("strings", new int[]{R.array.mailmessagescontextstr, R.array.selectionitemsstr});
			intent.putExtra("disableditems", getDisabledItems());
			startActivityForResult(intent, 103);
		}
	}

	@Override
	protected void readExtras(Bundle extras) {
		// A missing account id or folder name ends the activity before any settings are read.
		accountId = extras.getInt("accountid", -1);
		folderName = extras.getString("foldername", "");
		if ((accountId == -1) || "".equals(folderName)) {
			finish();
			return;
		}
		if (!Utils.isOnline()) {
			showMessage(1, "", getStringResource("msg_netconnectionerror"), -1);
			finish();
		} else {
			// settings must exist before loadTask starts, because getDeviceCode reads it.
			settings = new AccountSettings(accountId);
			//Fetch
    		worker = new Thread(loadTask);
    		worker.start();
		}
	}

	@Override
	protected void onTouchLower() {
		// In mode 1 a lower touch opens the delete dialog.
		if (mode == 1) {
			showDeleteDialog();
		} else {
			super.onTouchLower();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t)
			throws T {
		throw (T) t;
	}
}
