/*
 * Shows stored notifications as a list that the user moves through one item at a time, with each
 * item spoken aloud, and lets the user select, delete and inspect them and start the feature each
 * notification's command points to. onArgumentsLoaded loads the messages from the MessageStore and
 * registers a receiver whose broadcasts, through onNotificationChanged, keep the in-memory list in
 * step with the store. updateItem and moveAndShow move itemIndex, set currentMessage, and show and
 * speak that item; the selection key for each message is its end time cast to int.
 * handleMenuAction and onKeyActionS1 read the current message's localized command, whose URI-like
 * prefix decides both which context menu is offered and which screen is started, and dialog
 * answers come back through onActivityResultHost.
 */
package app.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.parser.Parser;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.musicplayer.AudioPlayerActivity;
import app.library.MagazineArticlesActivity;
import app.library.BookListActivity;
import app.transit.search.SavedConnectionsFragment;
import app.feed.PodcastSearchFragment;
import app.medicine.MedicineInfoActivity2;
import app.medicine.IngestionListFragment;
import app.macro.MacroEditorActivity;
import app.calendar.CalendarEventsActivity;
import app.remote.control.RemoteAssistActivity;
import app.radio.InetRadiosActivity;
import app.files.FileBrowserActivity;
import app.settings.UpdateActivity;
import app.profile.ProfileManager;
import app.settings.SettingsStore;
import app.settings.PrefsBackup;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Extends ListDialogActivity, which supplies itemIndex, selectedItems, the views and the dialog
 * and speech helpers used throughout.
 */
public class NotificationListFragment extends ListDialogActivity {
	/**
	 * Filled by onArgumentsLoaded and null before that, which is why the list methods check it
	 * before indexing.
	 */
	public List<MessageInfo> messages = null;
	/**
	 * Shared store instance; all reads and deletions of notifications here go through it.
	 */
	public MessageStore store = MessageStore.getInstance(AppContext.instance.context);
	/**
	 * Passed with blacklist to getMessages as filters; both come from the launch arguments.
	 */
	public String[] domains = null;
	public String[] blacklist = null;
	/**
	 * Set by updateItem to the message at itemIndex, so the command-based actions act on the item
	 * that was last shown.
	 */
	public MessageInfo currentMessage = null;
	/**
	 * Replaced by the device locale's language in onArgumentsLoaded and used to pick the localized
	 * subject, body and command.
	 */
	public String language = "en";

	/**
	 * Receives notification-change broadcasts; it is registered in onArgumentsLoaded and
	 * unregistered in finishActivity.
	 */
	public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
	    @Override public void onReceive(Context context, Intent intent) {
	    	onNotificationChanged(intent);
	    }
	};

    @Override
    public void onKeyActionU1() {
        handleMenuAction(513);
    }

    @Override
    public void onKeyActionQ2() {
        // In state 1 this key opens the delete confirmation, like onKeyActionU1; otherwise the
        // inherited handling applies.
        if (state == 1)
            handleMenuAction(513);
        else
            super.onKeyActionQ2();
    }

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent i) {
		super.onActivityResultHost(requestCode, resultCode, i);

		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
		// Answer from the delete confirmation opened with request code 44 in handleMenuAction;
		// only position 500 deletes, and deleteItems(null) removes the selection or else the
		// current item.
		case 44: // delete selected items
			int answer = i.getExtras().getInt("position");
			if(answer == 500)
				deleteItems(null);
			break;

		// The details dialog from showDetails uses request code 107; confirming it opens the
		// item's context menu through openItem.
		case 107: // details dialog confirmed
			openItem();
			break;

		// Answer to the overwrite prompt from openAppSettings; position 500 repeats the save with
		// the existence check off, so the prompt does not appear again.
		case 108:
			int p = i.getIntExtra("position", 0);

			if (p == 500)
				openAppSettings(false);
			break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent i) {
		// Without a host activity the list cannot be shown, so the intent is refused before any
		// extras are changed.
		if(activity == null)
			return false;

		// The extras are written into the intent before super.canHandleIntent reads it; a title
		// supplied by the caller is kept.
		ready = true;
		i.putExtra("strings", new int[]{R.array.nostrings});

		if(!i.hasExtra("title"))
			i.putExtra("title", translate("title_corvusnotifications"));

		i.putExtra("iconsmode", true);
		i.putExtra("multiselecteditems", new int[0]);

		return super.canHandleIntent(i);
	}

	@Override
	public boolean handleMenuAction(int action) {
		// With an empty list every action is consumed and ignored, including those the superclass
		// would handle.
		if (messages == null || messages.size() == 0)
			return true;

		Intent i = null;

		switch (action) {
		case 507:
			toggleSelection();
			return true;

		case 513: {
			if (messages != null && messages.size() > 0) {
				String title = translate("title_deleteitems");

				// With no selection, deleteItems removes the current item, so the count shown is
				// 1; for example, three selected items give "(3)".
				if(selectedItems.isEmpty())
					title += " (1)";
				else
					title += " (" + selectedItems.size() + ")";

				showIntList(title, R.array.okcancelstr, 44);
			}

			return true;
		}

		case 1: {
			// The current message's end time serves as its store id here.
			store.saveAttachment(currentMessage.getEndTime(), language, true);
			return true;
		}

		case 518: {
			openAppSettings(true);
			return true;
		}

        // All these actions share one path: read the localized command, check the prefix that
        // matches the action, strip it, and start the target screen through UIUniversalActivity
        // with the remainder as its payload.
        case 181: // "Open book" action
		case 519: // "Show in file browser" action
		case 526: // "Open URI in external app" action
		case 141: // "Download update" action
		case 191: // "Add podcast" action
		case 217: // "Show in medicine catalog" action
		case 228: // "Show in Macro editor" action
		case 266: // "Show in Remote Help" action
		case 236: // "Show in transportation" action
		case 237: // "Show in internet radio" action
		case 2: { // "Play selected files" action
			// Opening a macro from a notification is refused while the macro editor holds a macro,
			// so that macro is not replaced.
			if(action == 228 && MacroEditorActivity.getCurrentMacro() != null) {
				showNotice(2, "", translate("msg_saveopenedmacrofirst"));
				return true;
			}

			String command = currentMessage.getLocalizedCommand(language);

			if (command == null)
				return true;

			String value = null;

			switch (action) {
			case 2:
				if(!command.startsWith("audio://"))
					return true;

				value = command.substring(8);
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("filestoplay", new String[]{value});
                i.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
                break;

            case 181:
                if(command.startsWith("bookdata://")) {
                    value = command.substring(11);
                    i = new Intent(getContextHost(), UIUniversalActivity.class);
                    i.putExtra("jsondata", "[" + value + "]");
                    i.putExtra("uiclassname", BookListActivity.class.getCanonicalName());
                }
                else if(command.startsWith("magazinedata://")) {
                    value = command.substring(15);
                    i = new Intent(getContextHost(), UIUniversalActivity.class);
                    i.putExtra("jsondata", "[" + value + "]");
                    i.putExtra("uiclassname", MagazineArticlesActivity.class.getCanonicalName());
                    // The title is the second backtick-separated part of the translated string,
                    // followed by a colon.
                    String title = translate("item_skn_outputFolderMagazines").split("`")[1] + ":";
                    i.putExtra("title", title);
                }
				else
					return true;

                break;

			case 519:
				if (!command.startsWith("file://"))
					return true;

				value = command.substring(7);

				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("path", value);
                i.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
				break;

			case 526:
				if (!command.startsWith("http"))
					return true;

				// Web links skip the shared launch below and go to whichever app handles
				// ACTION_VIEW, with the whole command as the URI.
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(command));
				startActivityHost(i);
				return true;

			case 191:
				if(!command.startsWith("podcast://"))
					return true;

				value = command.substring(10);
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("feedtoadd", value);
                i.putExtra("uiclassname", PodcastSearchFragment.class.getCanonicalName());
                break;

			case 217:
				if(!command.startsWith("medicine://"))
					return true;

				value = command.substring(11);

				if (value.length() == 0)
					return true;

				i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("uiclassname", MedicineInfoActivity2.class.getCanonicalName());
                i.putExtra("id", Long.valueOf(value));
				i.putExtra("title", "---:");
				break;

			case 228:
				if(!command.startsWith("macro://"))
					return true;

				value = command.substring(8);
				i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("uiclassname", MacroEditorActivity.class.getCanonicalName());
				i.putExtra("macrojson", value);
				break;

			case 266:
                if(!command.startsWith("remotehelp://"))
                    return true;

                value = command.substring(13);

                if (value.length() == 0)
                    return true;

                i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("uiclassname", RemoteAssistActivity.class.getCanonicalName());
                int commandId = -1;

                i.putExtra("sharedkey", value.substring(2));

                if (value.startsWith("ha"))
                    commandId = 264;
                else if (value.startsWith("hp"))
                    commandId = 265;

                if (commandId < 0)
                    return true;

                i.putExtra("cmd", commandId);
                break;

			case 236:
				if(!command.startsWith("transportation://"))
					return true;

				value = command.substring(17);
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("inputdata", "[" + value + "]");
                i.putExtra("uiclassname", SavedConnectionsFragment.class.getCanonicalName());
				break;

			case 237:
				if(!command.startsWith("inetradio://"))
					return true;

				value = command.substring(12);
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("showradio", value);
                i.putExtra("uiclassname", InetRadiosActivity.class.getCanonicalName());
                break;

			case 141:
				if(!command.startsWith("update://files.example"))
					return true;

				// The update prefix checked above is 22 characters long, so substring(23) also
				// drops the one character that follows it.
				value = command.substring(23);
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("filetodownload", value);
                i.putExtra("uiclassname", UpdateActivity.class.getCanonicalName());
                break;
			}

			if (value == null || value.length() == 0)
				return true;

			startActivityHost(i);
			return true;
		}

		case 516:
			showDetails();
			return true;

		// Marks the list as loading so updateItem shows and speaks the wait text, then runs
		// grantAndRefresh off the UI thread.
		case 269:
			loading = true;
			updateItem(0, false);

			new Thread(() -> grantAndRefresh()).start();

			return true;

		case 520: {
			String command = currentMessage.getLocalizedCommand(language);

			// This one fixed command opens the ingestion list, filtered to entries with an empty
			// value scheduled before the current time; any other command must be a calendar event.
			if ("showitems://missedingestions".equals(command)) {
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("customfilter", "events.value='' and events.time<" + Calendar.getInstance().getTimeInMillis());
				i.putExtra("servingmode", true);
				i.putExtra("uiclassname", IngestionListFragment.class.getCanonicalName());
				startActivityHost(i);

                return true;
			}

			if(!command.startsWith("calendarevent://"))
				return true;

			String value = command.substring(16);

			if (value.length() == 0)
				return true;

			i = new Intent(getContextHost(), UIUniversalActivity.class);
			// The start time is kept in seconds, so it is scaled to milliseconds; the end time is
			// passed under "notificationtodelete" as the notification's id.
			i.putExtra("date", currentMessage.getStartTime() * 1000L);
			i.putExtra("eventids", new String[]{value});
			i.putExtra("notificationtodelete", currentMessage.getEndTime());
            i.putExtra("uiclassname", CalendarEventsActivity.class.getCanonicalName());
            break;
		}

		default:
			return super.handleMenuAction(action);
		}

		// Only the calendar branch of action 520 reaches this point; every other case returns
		// inside the switch.
		if (i != null)
			startActivityHost(i);

		return true;
	}

	@Override
	public void onKeyActionS1() {
		// Builds the context menu for the current message; its first entry depends on the command
		// prefix, and the common notification entries follow it.
		if (messages == null || messages.size() == 0)
			return;

		if(currentMessage == null)
			return;

		Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
		String command = currentMessage.getLocalizedCommand(language);

		int[] items = { R.array.notificationscontextstr };

		if (command.startsWith("book://") || command.startsWith("magazine://"))
			items = new int[] { R.array.notificationdownloadbookcontextstr, R.array.notificationscontextstr };
		else if (command.startsWith("file://"))
			items = new int[] { R.array.notificationshowfilescontextstr, R.array.notificationscontextstr };
		else if (command.startsWith("update://files.example"))
			items = new int[] { R.array.notificationdownloadupdatecontextstr, R.array.notificationscontextstr };
		else if (command.startsWith("http://") || command.startsWith("https://"))
			items = new int[] { R.string.item_universal_openInInternetBrowser, R.array.notificationscontextstr };
		else if (command.startsWith("showitems://") || command.startsWith("calendarevent://"))
			items = new int[] { R.array.notification_showstr, R.array.notificationscontextstr };
		else if (command.startsWith("audio://"))
			items = new int[] { R.array.notification_playfilestr, R.array.notificationscontextstr };
		else if (command.startsWith("pr://"))
			items = new int[] { R.string.item_myCorvusNotification_grantpermissions, R.array.notificationscontextstr };
		else if (command.startsWith("podcast://"))
			items = new int[] { R.string.item_notificationContextMenu_addPodcast, R.array.notificationscontextstr };
		else if (command.startsWith("bookdata://") || command.startsWith("magazinedata://"))
			items = new int[] { R.string.item_notificationContextMenu_showInBooksDownloader, R.array.notificationscontextstr };
		else if (command.startsWith("inetradio://"))
			items = new int[] { R.string.item_notificationContextMenu_showInInternetRadio, R.array.notificationscontextstr };
		else if (command.startsWith("transportation://"))
			items = new int[] { R.string.item_notificationContextMenu_showInTransportation, R.array.notificationscontextstr };
		else if (command.startsWith("macro://"))
			items = new int[] { R.string.item_notificationContextMenu_showInMacroEditor, R.array.notificationscontextstr };
		else if (command.startsWith("medicine://"))
			items = new int[] { R.string.item_notificationContextMenu_showInMedicineCatalog, R.array.notificationscontextstr };
		else if (command.startsWith("remotehelp://"))
			items = new int[] { R.string.item_notificationContextMenu_showInRemoteHelpApplication, R.array.notificationscontextstr };
		else if (command.startsWith("settingsforapp://"))
			items = new int[] { R.string.item_universal_save, R.array.notificationscontextstr };

		i.putExtra("title", translate("title_menu"));
		i.putExtra("strings", items);

		if(messages == null || messages.size() == 0)
			i.putExtra("disableditems", new int[]{513, 516, 1});

        i.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		// The choice made in the menu comes back with request code 103.
		startActivityForResultHost(i, 103);
	}

	@Override
	public String buildCountText() {
		if (messages == null || messages.size() == 0)
			return "";

		// Bit 2 of setting S_10103 (default 511, which has that bit set) turns on the position
		// suffix; for example, index 2 of 10 items gives ". 3", the translated "of" word, then "
		// 10".
		if ((AppContext.instance.settings.getInt("S_10103", 511) & 2) == 0)
			return "";

		return String.format(". %d " + translate("msg_of") + " %d", itemIndex+1, messages.size());
	}

	@Override
	public void onArgumentsLoaded(Bundle b) {
		// Runs before any item is shown; the message list is loaded once here and afterwards kept
		// current by onNotificationChanged.
		domains = b.getStringArray("domains");
		blacklist = b.getStringArray("blacklist");
		messages = store.getMessages(domains, blacklist);
		language = java.util.Locale.getDefault().getLanguage();

		// Falls back to English if the locale reports no language.
		if (language == null)
			language = "en";

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.launcher.notifications.action_notificationchanged");
		registerReceiverHost(notificationReceiver, intentFilter);
	}

	@Override
	public void deselectRange(int type) {
		if (selectedItems == null || messages == null || messages.size() == 0)
			return;

		int k = 0;
		int l = 0;
		int m = 0;

		switch(type) {
			case 2:
				k = itemIndex;
				l = messages.size();
				break;

			case 1:
				k = 0;
				l = itemIndex;
				break;

			case 3:
				selectedItems.clear();
				updateItem(0, false);
				return;

			default:
				return;
		}

		// The cursor moves silently through the range and is restored afterwards, so the user
		// stays on the item they were on.
		m = itemIndex;
		itemIndex = k;
		updateItem(0, true);

		// The break at the last index is needed because moveAndShow clamps itemIndex, so with l
		// equal to the size the loop would never end; for example, 5 items starting from index 2
		// visits 2, 3 and 4, then stops.
		while (itemIndex < l) {
			int id = (int) messages.get(itemIndex).getEndTime();
			selectedItems.remove(id);

			if (itemIndex == messages.size() - 1)
				break;

			updateItem(1, true);
		}

		itemIndex = m;
		updateItem(0, false);
	}

	@Override
	public void selectRange(int type) {
		if (selectedItems == null || messages == null || messages.size() == 0)
			return;

		int k = 0;
		int l = 0;
		int m = 0;

		switch(type) {
			case 2:
				k = itemIndex;
				l = messages.size();
				break;

			case 1:
				k = 0;
				l = itemIndex;
				break;

			case 3:
				selectedItems.clear();
				k = 0;
				l = messages.size();
				break;

			default:
				return;
		}

		m = itemIndex;
		itemIndex = k;
		updateItem(0, true);

		while (itemIndex < l) {
			int id = (int) messages.get(itemIndex).getEndTime();
			selectedItems.add(id);

			if (itemIndex == messages.size() - 1)
				break;

			updateItem(1, true);
		}

		itemIndex = m;
		updateItem(0, false);
	}

	@Override
	public void updateItem(int delta, boolean silent) {
		if(!moveAndShow(delta, silent))
			return;

		currentMessage = messages.get(itemIndex);
		String subject = currentMessage.getLocalizedSubject(language);
		// Removes the literal two-character sequence backslash-n, not real line breaks; an empty
		// subject falls back to the message id.
		subject = subject.replace("\\n", "");

		if (subject.length() == 0)
			subject = currentMessage.getId();

		// HTML entities are decoded for both the displayed and the spoken text.
		displayText = Parser.unescapeEntities(subject, false);
		currentText = currentMessage.getId() + ": " + currentMessage.getLocalizedSubject(language) + ", " + currentMessage.getLocalizedBody(language);
		currentText = Parser.unescapeEntities(currentText.replace("\\n", ""), false);

		bodyView.setText(displayText);

		if (!silent) {
			String special = "";

			// Selection is checked with the end time cast to int, the same key that
			// toggleSelection and the range methods store.
			if (selectedItems.contains((int)currentMessage.getEndTime()))
				special = translate("msg_selected");

			AppContext.instance.speech.speak(special + currentText + " " + buildCountText());
		}

		// Messages whose URL begins with "calendar." get their own icon; all others get one of two
		// icons depending on how the URL ends.
		if(currentMessage.getUrl().startsWith("calendar."))
			iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(131));
		else
			iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(currentMessage.getUrl().endsWith("skn.sk") ? 5061 : 5060));

		if (selectedItems != null) {
			if (selectedItems.contains((int) currentMessage.getEndTime()))
				checkedView.setVisibility(View.VISIBLE);
			else
				checkedView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean moveAndShow(int delta, boolean silent) {
		if (loading || messages == null || messages.size() == 0) {
			borderTopView.setVisibility(View.VISIBLE);
			borderBottomView.setVisibility(View.VISIBLE);
			String messageText = translate("msg_empty_list");

			if(loading)
				messageText = translate("msg_wait");

			bodyView.setText(messageText);

			if(iconView != null)
				iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5046));

			if(!silent)
				AppContext.instance.speech.speak(bodyView.getText().toString());

			return false;
		}

		// Clamps to the list bounds, so moving past either end stays on the first or last item.
		itemIndex += delta;

		if (itemIndex < 0)
			itemIndex = 0;

		if (itemIndex >= messages.size())
			itemIndex = messages.size() - 1;

		if (itemIndex == 0)
			borderTopView.setVisibility(View.VISIBLE);
		else
			borderTopView.setVisibility(View.INVISIBLE);

		if (itemIndex == messages.size() - 1)
			borderBottomView.setVisibility(View.VISIBLE);
		else
			borderBottomView.setVisibility(View.INVISIBLE);

		// When not silent, a tone marks reaching the first or last item.
		if(!silent) {
			if (borderTopView.isShown() || borderBottomView.isShown())
				AppContext.instance.tones.playDefault(2, true);
		}

		return true;
	}

	@Override
	public void toggleSelection() {
		if (messages == null || messages.size() == 0)
			return;

		int id = (int) messages.get(itemIndex).getEndTime();

		if(selectedItems.contains(id))
			selectedItems.remove(id);
		else
			selectedItems.add(id);

		updateItem(0, false);
	}
	
	/**
	 * Deletes from the store only; the in-memory list is not changed here, and
	 * onNotificationChanged removes entries when a deletion broadcast arrives.
	 */
	public void deleteItems(MessageInfo message) {
		if (messages == null || messages.size() == 0)
			return;

		if(selectedItems.size() > 0) {
			// Copies the keys to an array before deleting, then clears the selection once every
			// key has been handled.
			for(Integer id : selectedItems.toArray(new Integer[selectedItems.size()]))
				store.deleteMessage(id);

			selectedItems.clear();
		}
		else {
			// Without a selection, the given message is deleted, or the current item when message
			// is null.
			MessageInfo toDelete = (message == null) ? messages.get(itemIndex) : message;
			store.deleteMessage(toDelete.getEndTime());
		}
	}

	/**
	 * Matches the broadcast's "id" extra against each message's end time. On an update the message
	 * is reloaded from the store and redrawn if it is the current one; on a deletion it is removed
	 * and itemIndex is clamped.
	 */
	public synchronized void onNotificationChanged(Intent i) {
		Bundle extras = i.getExtras();

		if (!"com.example.launcher.notifications.action_notificationchanged".equals(i.getAction()) || extras == null || messages == null)
			return;

		long updatedItemId = extras.getLong("id", -1l);
		boolean deleted = extras.getBoolean("deleted", false);
		int itemSubIndex = 0;

		// If no message matches, itemSubIndex ends equal to the list size, and the deletion check
		// below relies on that.
		for (; itemSubIndex < messages.size(); itemSubIndex++) {
			if (messages.get(itemSubIndex).getEndTime() == updatedItemId) {
				if (!deleted) {
					MessageInfo updated = store.getMessage(updatedItemId);

					if (updated != null)
						messages.set(itemSubIndex, updated);

					if (itemSubIndex == itemIndex)
						updateItem(0, false);
				}

				break;
			}
		}

		if (deleted && itemSubIndex < messages.size()) {
			messages.remove(itemSubIndex);

			// For example, deleting the last of 4 items while on index 3 moves the cursor to index
			// 2; deleting the only item leaves index 0 and shows the empty-list message.
			if (itemIndex >= messages.size())
				itemIndex = messages.size() - 1;

			if (itemIndex < 0)
				itemIndex = 0;

			updateItem(0, false);
		}
	}

	@Override
	public void selectItem(int method) {
		handleMenuAction(516);
	}

	public void openItem() {
		// Reached after the details dialog is confirmed; an empty command leaves nothing to open,
		// so no menu is shown.
		if (currentMessage == null || "".equals(currentMessage.getLocalizedCommand(language)))
			return;

		onKeyActionS1();
	}

	/** Saves the application settings carried by the current notification item. */
	public void openAppSettings(boolean checkexistence) {
		String app = null;
		String settings = null;
		String command = currentMessage.getLocalizedCommand(language);

		if (command != null && command.startsWith("settingsforapp://")) {
			int pos = command.indexOf("/{", 0);

			if(pos > 0) {
				app = command.substring(17, pos);
				settings = command.substring(pos + 1);
			}
		}

		// Rejects a missing app name, or settings of fewer than three characters such as an empty
		// "{}".
		if (app == null || app.length() == 0 || settings == null || settings.length() < 3) {
			showNotice(1, "", getString2(R.string.msg_unknownerror));
			return;
		}

		// With checkexistence set, an existing profile for the app triggers a prompt first; the
		// answer returns as request code 108, and confirming calls this method again with false.
		if (SettingsStore.getInstance().profileExists(app) && checkexistence) {
			showDialog(2, "", translate("msg_appsettingsexists"), 108, translate("title_menu"), R.array.okcancelstr, new int[0], true);
			return;
		}

		try {
			PrefsBackup prefs = new PrefsBackup(app, "");
			// A false result is turned into an exception, so both failure paths show the same
			// notice.
			boolean success = prefs.replaceData(new JSONObject(settings));

			if (!success)
				throw new Exception();
		}
		catch (Exception e) {
			showNotice(1, "", translate("msg_filecreationfailed"));
			return;
		}

		showNotice(4, "", translate("msg_operationcomplete"));
	}

	/** Shows details of selected notification item. */
	public void showDetails() {
		if (messages == null || messages.size() == 0)
			return;

		MessageInfo message = messages.get(itemIndex);

		if (message == null)
			return;

		Calendar cal = Calendar.getInstance();
		// The start time is stored in seconds and is scaled to milliseconds for Calendar.
		cal.setTimeInMillis(message.getStartTime() * 1000l);
		// Produces the full weekday name, two-digit day and month, the year, and the time in
		// 24-hour form.
		String formattedDate = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", cal);

		String from = AppUtils.formatColoredText(KioskActivity.colors.selectedTextColor, translate("msg_from")) + " ";
		String fromText = AppUtils.formatColoredText(KioskActivity.colors.dividerColor, message.getId()) + "<br/>";
		String subject = AppUtils.formatColoredText(KioskActivity.colors.selectedTextColor, translate("msg_subject")) + " ";
		String subjectText = AppUtils.formatColoredText(KioskActivity.colors.dividerColor, message.getLocalizedSubject(language).replace("\\n", "<br/>")) + "<br/><br/>";
		// Only the body has its entities decoded; literal backslash-n sequences in the subject and
		// body become HTML line breaks.
		String mainText = AppUtils.formatColoredText(KioskActivity.colors.dividerColor, Parser.unescapeEntities(message.getLocalizedBody(language), false).replace("\\n", "<br/>")) + "<br/><br/>";
		String dateText = AppUtils.formatColoredText(KioskActivity.colors.selectedTextColor, translate("msg_sent")) + " ";
		String dateValue = AppUtils.formatColoredText(KioskActivity.colors.dividerColor, formattedDate) + "<br/><br/>";

		// Request code 107 means confirming this dialog opens the item's context menu through
		// onActivityResultHost.
		showNoticeCode(12, translate("title_message"), from + fromText + subject + subjectText + mainText  + dateText + dateValue, 107);
	}

	@Override
	public void finishActivity() {
		// Exceptions are swallowed so that super.finishActivity still runs, for example when the
		// receiver was never registered.
		try { unregisterReceiverHost(notificationReceiver); }
		catch(Exception e) {}

		super.finishActivity();
	}

    /**
     * Called on the UI thread by grantAndRefresh to redraw and speak the current item once loading
     * has ended.
     */
    private void refresh() {
        updateItem(0, false);
    }

	/**
	 * Runs on the background thread started by action 269. The request uid is handed to
	 * ProfileManager, and on success the notification is deleted from the store. Any exception is
	 * ignored, and the finally block always clears loading and redraws on the UI thread, so the
	 * wait message does not stay on screen.
	 */
	private void grantAndRefresh() {
		try {
			// skip the "pr://" prefix
			String uid = currentMessage.getLocalizedCommand(language).substring(5);
			boolean result = ProfileManager.getInstance().handleIncomingRequest(uid, "pr");

			if (result)
				store.deleteMessage(currentMessage.getEndTime());
		}
		catch(Exception e) {}
		finally {
			loading = false;
			runOnUiThread(() -> refresh());
		}
	}
}
