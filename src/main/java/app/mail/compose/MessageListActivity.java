package app.mail.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TreeSet;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import app.core.KioskActivity;
import app.core.ListScreen;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Messages of one IMAP folder ("accountid", "foldername"), newest first. The newest messages are
 * fetched in batches of the account's precache count (setting 14); a last row fetches the next
 * older batch. Choosing a message puts it into MailSingleton and opens MessageDetail. Deleted
 * messages are copied to the Trash folder first (setting 21) and expunged when the list closes.
 * Started by MailAccountList (INBOX) and FoldersActivity.
 */
public class MessageListActivity extends ListScreen {
    /** Rows of the list; a trailing null stands for "fetch older messages". */
    public LinkedList<Message> messages = new LinkedList<Message>();
    public Store store = null;
    public Folder folder = null;
    /** Number of messages not fetched yet, -1 before the folder is opened. */
    public int messageCount = -1;
    public AccountSettings settings = null;
    public int accountId = -1;
    public String folderName = null;
    public Handler handler = new Handler();
    public Thread worker;
    private boolean connectionClosed = false;

    public Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {
                fetchMessages();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                        updateItem(0, false);
                    }
                });
            } catch (final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoticeCode(1, "", translate("msg_netconnectionerror") + " " + e.getLocalizedMessage(), -1);
                        finishActivity();
                    }
                });
            }
        }
    };

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        }
        ready = true;
        String name = intent.getStringExtra("foldername");
        String[] parts = (name == null ? "" : name).split("[./]");
        intent.putExtra("title", parts.length > 0 && parts[parts.length - 1].length() > 0 ? parts[parts.length - 1] + ":" : translate("title_folders"));
        intent.putExtra("iconsmode", true);
        intent.putExtra("position", 0);
        intent.putExtra("stringarray", new String[0]);
        return super.canHandleIntent(intent);
    }

    @Override
    public void onArgumentsLoaded(Bundle extras) {
        accountId = extras.getInt("accountid", -1);
        folderName = extras.getString("foldername", "");
        if (accountId == -1 || "".equals(folderName)) {
            finishActivity();
            return;
        }
        if (!AppUtils.isNetworkConnected()) {
            showNoticeCode(1, "", translate("msg_netconnectionerror"), -1);
            finishActivity();
            return;
        }
        selectedItems = new TreeSet<Integer>();
        settings = new AccountSettings(accountId);
        loading = true;
        worker = new Thread(loadTask);
        worker.start();
    }

    /** Opens the folder read-write and notes how many messages it holds. */
    public void openFolder() throws MessagingException {
        // Register the mail content handlers with the activation framework
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);

        Properties props = new Properties();
        // option 11: use SSL, option 17: accept any certificate
        if ("true".equals(settings.getValue(11))) {
            props.put("mail.store.protocol", "imaps");
            props.put("mail.imaps.connectiontimeout", 5000);
            props.put("mail.imaps.timeout", 5000);
            if ("true".equals(settings.getValue(17))) {
                props.put("mail.imaps.ssl.checkserveridentity", "false");
                props.put("mail.imaps.ssl.trust", "*");
            }
        } else {
            props.put("mail.store.protocol", "imap");
            props.put("mail.imap.connectiontimeout", 5000);
            props.put("mail.imap.timeout", 5000);
        }
        Session session = Session.getInstance(props, null);
        Store openStore = session.getStore();
        synchronized (this) {
            if (connectionClosed) {
                messageCount = 0;
                return;
            }
            store = openStore;
        }
        // options 0-3: host, port, user name, password
        openStore.connect(settings.getValue(0), Integer.valueOf(settings.getValue(1)), settings.getValue(2), settings.getValue(3));
        Folder openFolder = openStore.getFolder(folderName);
        openFolder.open(Folder.READ_WRITE);
        synchronized (this) {
            if (connectionClosed) {
                openFolder.close(false);
                openStore.close();
                messageCount = 0;
                return;
            }
            folder = openFolder;
        }
        messageCount = openFolder.getMessageCount();
        findSpecialFolders();
    }

    /** Fetches the next batch of older messages (the newest batch on the first call). */
    public void fetchMessages() throws MessagingException {
        if (messageCount < 0) {
            openFolder();
        }
        if (messageCount == 0) {
            return;
        }
        if (folder == null || !folder.isOpen()) {
            throw new MessagingException("folder_read_error");
        }
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.ENVELOPE);
        fp.add(FetchProfile.Item.FLAGS);
        fp.add(FetchProfile.Item.CONTENT_INFO);
        int firstMsg = messageCount - Integer.valueOf(settings.getValue(14)) + 1;
        if (firstMsg < 1) firstMsg = 1;
        Message[] msgSet = folder.getMessages(firstMsg, messageCount);
        folder.fetch(msgSet, fp);
        final Message[] fetched = msgSet;
        final boolean older = firstMsg > 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // a trailing null entry marks that older messages can still be fetched
                if (messages.size() > 0 && messages.getLast() == null) {
                    messages.removeLast();
                }
                for (int i = fetched.length - 1; i >= 0; i--) {
                    messages.add(fetched[i]);
                }
                if (older) {
                    messages.add(null);
                }
            }
        });
        messageCount = firstMsg - 1;
    }

    /** Stores the Sent (19) and Trash (20) folder names when the account has none yet. */
    public void findSpecialFolders() throws MessagingException {
        if (!"".equals(settings.getValue(19)) && !"".equals(settings.getValue(20))) {
            return;
        }
        Folder[] fl = store.getDefaultFolder().list("*");
        String sentFolder = "";
        String trashFolder = "";
        for (Folder f : fl) {
            if ((f.getType() & Folder.HOLDS_MESSAGES) == Folder.HOLDS_MESSAGES) {
                String fname = f.getFullName().toUpperCase();
                if (fname.startsWith("SENT") || fname.matches(".*[./]SENT.*")) {
                    sentFolder = f.getFullName();
                } else if (fname.startsWith("TRASH") || fname.matches(".*[./]TRASH.*")) {
                    trashFolder = f.getFullName();
                }
                if (sentFolder.length() > 0 && trashFolder.length() > 0) {
                    break;
                }
            }
        }
        if (sentFolder.length() > 0 && "".equals(settings.getValue(19))) {
            settings.setValue(19, sentFolder);
            settings.save(19);
        }
        if (trashFolder.length() > 0 && "".equals(settings.getValue(20))) {
            settings.setValue(20, trashFolder);
            settings.save(20);
        }
    }

    /** Rebuilds the rows from the fetched messages. */
    public void reload() {
        loading = false;
        ArrayList<String> rows = new ArrayList<String>();
        for (Message m : messages) {
            rows.add(m == null ? translate("msg_cachenextmessages") : describe(m));
        }
        items = rows.toArray(new String[rows.size()]);
        if (itemIndex >= items.length) {
            itemIndex = items.length - 1;
        }
        if (itemIndex < 0) {
            itemIndex = 0;
        }
    }

    /** "sender subject date" of one message; backticks would be read as item codes. */
    public String describe(Message m) {
        String text;
        try {
            text = (m.getFrom() != null && m.getFrom().length > 0 ? extractName(m.getFrom()[0].toString()) : "") + " " + (m.getSubject() != null ? m.getSubject() : "") + " " + formatDate(m.getReceivedDate() != null ? m.getReceivedDate() : m.getSentDate());
        } catch (Exception e) {
            text = translate("msg_undefined");
        }
        return text.replace('`', '\'');
    }

    @Override
    public void updateItem(int move, boolean nosound) {
        if (!moveAndShow(move, nosound)) {
            return;
        }
        Message m = messages.get(itemIndex);
        boolean selected = m != null && selectedItems != null && selectedItems.contains(itemIndex);
        if (checkedView != null) {
            checkedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        if (iconView != null) {
            int icon = 5021;
            try {
                if (m != null) {
                    icon = m.getFlags().contains(Flags.Flag.SEEN) ? 5020 : 5019;
                }
            } catch (Exception e) {
            }
            iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(icon));
        }
        bodyView.setText(Html.fromHtml(displayText));
        if (!nosound) {
            AppContext.instance.speech.speak((selected ? translate("msg_selected") + " " : "") + getStatusText(m) + currentText + buildCountText());
        }
    }

    /** "unread" and "attachments" marks spoken before a message. */
    public String getStatusText(Message m) {
        if (m == null) {
            return "";
        }
        String statusText = "";
        try {
            if (!m.getFlags().contains(Flags.Flag.SEEN)) {
                statusText += translate("msg_unread") + " ";
            }
            if (m.isMimeType("multipart/mixed")) {
                statusText += translate("title_attachments") + " ";
            }
        } catch (Exception e) {
            statusText = "";
        }
        return statusText;
    }

    @Override
    public void selectItem(int index) {
        if (loading || isItemsEmpty()) {
            return;
        }
        if (!AppUtils.isNetworkConnected()) {
            showNoticeCode(1, "", translate("msg_netconnectionerror"), -1);
            return;
        }
        Message m = messages.get(itemIndex);
        if (m == null) {
            // the last row fetches older messages
            loading = true;
            updateItem(0, false);
            worker = new Thread(loadTask);
            worker.start();
            return;
        }
        MailSingleton.I.message = m;
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("accountid", accountId);
        intent.putExtra("uiclassname", MessageDetail.class.getCanonicalName());
        startActivityHost(intent);
    }

    @Override
    public void onSpecialPress() {
        if (state != 0) {
            super.onSpecialPress();
            return;
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_menu"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.mailmessagescontextstr, R.array.selectionitemsstr});
        intent.putExtra("disableditems", getDisabledItems());
        intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }

    public int[] getDisabledItems() {
        ArrayList<Integer> values = new ArrayList<Integer>();
        if (loading) {
            values.add(20);
        }
        if (loading || isItemsEmpty()) {
            values.add(507);
            values.add(508);
            values.add(509);
            values.add(513);
        } else if (messages.get(itemIndex) == null) {
            values.add(507);
            if (selectedItems.size() == 0) {
                values.add(513);
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    @Override
    public boolean handleMenuAction(int action) {
        switch (action) {
            case 20: {
                // new message from this account, with its signature
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("accountid", accountId);
                intent.putExtra("BODY", "\n" + settings.getValue(15));
                intent.putExtra("uiclassname", ComposeMailActivity.class.getCanonicalName());
                startActivityHost(intent);
                return true;
            }
            case 513:
                showDeleteDialog();
                return true;
        }
        return super.handleMenuAction(action);
    }

    @Override
    public void onKeyActionU1() {
        showDeleteDialog();
    }

    public void showDeleteDialog() {
        if (loading || isItemsEmpty()) {
            return;
        }
        if (selectedItems.size() == 0 && messages.get(itemIndex) == null) {
            return;
        }
        if (selectedItems.size() == 0) {
            showIntList(translate("title_deleteitem"), R.array.okcancelstr, 44);
        } else {
            showIntList(translate("title_deleteitems") + " (" + selectedItems.size() + ")", R.array.okcancelstr, 45);
        }
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 500 is "yes" in okcancelstr
        if ((requestCode == 44 || requestCode == 45) && data.getExtras().getInt("position") == 500) {
            deleteAsync(requestCode == 45);
        }
    }

    /** Deletes the selected messages (or the current one) on a worker thread. */
    public void deleteAsync(final boolean selection) {
        final ArrayList<Message> deleted = new ArrayList<Message>();
        if (selection) {
            for (Integer i : selectedItems) {
                if (i < messages.size() && messages.get(i) != null) {
                    deleted.add(messages.get(i));
                }
            }
        } else if (messages.get(itemIndex) != null) {
            deleted.add(messages.get(itemIndex));
        }
        if (deleted.size() == 0) {
            return;
        }
        loading = true;
        updateItem(0, true);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    Message[] array = deleted.toArray(new Message[deleted.size()]);
                    moveToTrash(array);
                    folder.setFlags(array, new Flags(Flags.Flag.DELETED), true);
                } catch (Exception e) {
                    error = e;
                }
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            showNoticeCode(1, "", translate("msg_netconnectionerror") + " " + failure.getLocalizedMessage(), -1);
                        } else {
                            messages.removeAll(deleted);
                            selectedItems.clear();
                        }
                        reload();
                        updateItem(0, false);
                    }
                });
            }
        });
        worker.start();
    }

    /** Copies the messages into the Trash folder (setting 20) when setting 21 asks for it. */
    public void moveToTrash(Message[] array) throws MessagingException {
        if (!"true".equals(settings.getValue(21))) {
            return;
        }
        String trashFolderName = settings.getValue(20);
        if (trashFolderName.length() == 0 || folder.getFullName().equals(trashFolderName)) {
            return;
        }
        if (!store.isConnected()) {
            store.connect();
        }
        folder.setFlags(array, new Flags(Flags.Flag.SEEN), true);
        Folder trashFolder = store.getFolder(trashFolderName);
        trashFolder.open(Folder.READ_WRITE);
        try {
            trashFolder.appendMessages(array);
        } finally {
            trashFolder.close(false);
        }
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
        // deleted messages are expunged when the folder closes
        final Folder openFolder;
        final Store openStore;
        synchronized (this) {
            connectionClosed = true;
            openFolder = folder;
            openStore = store;
            folder = null;
            store = null;
        }
        if (openStore == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (openFolder != null && openFolder.isOpen()) {
                        openFolder.close(true);
                    }
                    openStore.close();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public String formatDate(Date rdate) {
        if (rdate == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        Calendar d = Calendar.getInstance();
        d.setTime(rdate);
        if (c.get(Calendar.YEAR) != d.get(Calendar.YEAR)) {
            return String.format("%1$td. %1$tB. %1$tY %1$tH:%1$tM", d);
        } else if (c.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR)) {
            return String.format("%1$tH:%1$tM", d);
        } else {
            return String.format("%1$td. %1$tB %1$tH:%1$tM", d);
        }
    }

    public String extractName(String email) {
        String name = AppUtils.decodeMimeText(email);
        String[] s = name.split("<");
        return s.length > 1 ? s[0] : name;
    }
}
