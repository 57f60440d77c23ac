/*
 * Connects to the IMAP store of the account given by "accountid" and lists its folders on a worker
 * thread. It keeps only folders that can hold messages and shows them one at a time with spoken
 * feedback. The worker and the UI share folders and foldersLoaded. Until loading finishes,
 * updateItem shows a wait message and selectItem does nothing. UI work from the worker is posted
 * through handler. Selecting a folder opens MessageListActivity with the account id and the
 * folder's full name.
 */
package app.mail.compose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import app.core.ListScreen;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class FoldersActivity extends ListScreen {
    /**
     * After a successful load this holds only message-holding folders, or an empty array when
     * there are none.
     */
    public Folder[] folders = null;
    public AccountSettings account = null;
    public int accountId = -1;
    /**
     * Bound to the thread that creates the screen; the loader posts both its success and failure
     * work here.
     */
    public Handler handler = new Handler();
    public Thread loaderThread;
    public boolean foldersLoaded = false;

    public Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Cleared first so the screen shows the wait message and ignores selection while a
                // load runs.
                foldersLoaded = false;
                loadFolders();
                foldersLoaded = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateItem(0, false);
                    }
                });
            } catch (final Exception e) {
                // Any failure, from connecting, listing, or parsing the port number, is reported
                // with its message and the screen then closes.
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
        intent.putExtra("title", translate("title_folders"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.nostrings});
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int itemIndex, boolean silent) {
        // Not loaded shows msg_wait, loaded but empty shows msg_empty_list; in both cases
        // itemIndex is left unchanged.
        if (!this.foldersLoaded || this.folders == null || this.folders.length == 0) {
            borderTopView.setVisibility(View.VISIBLE);
            borderBottomView.setVisibility(View.VISIBLE);
            bodyView.setText(translate(this.foldersLoaded ? "msg_empty_list" : "msg_wait"));
            if (!silent) {
                AppContext.instance.speech.speak(bodyView.getText().toString());
            }
            return;
        }
        // The argument is a relative step, clamped to the list; with 5 folders at index 4 a step
        // of +1 stays at 4.
        this.itemIndex += itemIndex;
        if (this.itemIndex < 0) {
            this.itemIndex = 0;
        }
        if (this.itemIndex >= folders.length) {
            this.itemIndex = folders.length - 1;
        }
        if (this.itemIndex == 0) {
            borderTopView.setVisibility(View.VISIBLE);
        } else {
            borderTopView.setVisibility(View.INVISIBLE);
        }
        if (this.itemIndex == this.folders.length - 1) {
            borderBottomView.setVisibility(View.VISIBLE);
        } else {
            borderBottomView.setVisibility(View.INVISIBLE);
        }
        if (!silent && (borderTopView.isShown() || borderBottomView.isShown())) {
            AppContext.instance.tones.playDefault(2, true);
        }

        bodyView.setText(this.folders[this.itemIndex].getFullName());
        if (!silent) {
            AppContext.instance.speech.speak(bodyView.getText().toString() + " ");
        }
    }

    @Override
    public void selectItem(int itemIndex) {
        // Before loading finishes, or with no folders, selection is ignored.
        if (!this.foldersLoaded || this.folders == null || this.folders.length == 0) {
            return;
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("accountid", this.accountId);
        intent.putExtra("foldername", this.folders[this.itemIndex].getFullName());
        intent.putExtra("uiclassname", MessageListActivity.class.getCanonicalName());
        startActivityHost(intent);
    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        this.accountId = arguments.getInt("accountid", -1);
        // -1 is both the default and the marker for a missing account, which closes the screen at
        // once.
        if (this.accountId == -1) {
            this.finishActivity();
            return;
        }
        if (!AppUtils.isNetworkConnected()) {
            showNoticeCode(1, "", translate("msg_netconnectionerror"), -1);
            finishActivity();
            return;
        }
        // The settings for this id are later read through numbered getValue options in
        // loadFolders.
        this.account = new AccountSettings(this.accountId);
        this.loaderThread = new Thread(this.loadTask);
        this.loaderThread.start();
    }

    public void loadFolders() throws MessagingException {
        Properties prop = new Properties();
        Session session;
        Store store;
        Folder messageFolders[];
        int counter;
        // option 11: use SSL, option 17: accept any certificate
        if ("true".equals(this.account.getValue(11))) {
            // Both protocols get 5000 ms connect and read timeouts; JavaMail reads the keys
            // prefixed with the chosen protocol name.
            prop.put("mail.store.protocol", "imaps");
            prop.put("mail.imaps.connectiontimeout", 5000);
            prop.put("mail.imaps.timeout", 5000);
            if ("true".equals(this.account.getValue(17))) {
                prop.put("mail.imaps.ssl.checkserveridentity", "false");
                prop.put("mail.imaps.ssl.trust", "*");
            }
        } else {
            prop.put("mail.store.protocol", "imap");
            prop.put("mail.imap.connectiontimeout", 5000);
            prop.put("mail.imap.timeout", 5000);
        }
        // getStore() with no argument picks the protocol named by mail.store.protocol.
        session = Session.getInstance(prop, null);
        store = session.getStore();
        // options 0-3: host, port, user name, password
        store.connect(this.account.getValue(0), Integer.valueOf(this.account.getValue(1)), this.account.getValue(2), this.account.getValue(3));
        try {
        // The "*" pattern lists folders at every depth below the default folder, not just the top
        // level.
        this.folders = store.getDefaultFolder().list("*");
        counter = 0;
        // Reset on the worker thread so the display starts at the first folder once the update is
        // posted.
        this.itemIndex = 0;
        // The first pass counts message-holding folders and nulls the rest; the second compacts
        // survivors in their listed order, so [INBOX, a holder of folders only, Sent] gives
        // counter 2 and [INBOX, Sent].
        for (int i = 0; i < this.folders.length; i++) {
            if ((this.folders[i].getType() & Folder.HOLDS_MESSAGES) == Folder.HOLDS_MESSAGES) {
                counter++;
                continue;
            }
            this.folders[i] = null;
        }
        if (counter > 0) {
            messageFolders = new Folder[counter];
            counter = 0;
            for (int i = 0; i < this.folders.length; i++) {
                if (this.folders[i] != null) {
                    messageFolders[counter] = this.folders[i];
                    counter++;
                }
            }
            this.folders = messageFolders;
        } else {
            this.folders = new Folder[0];
        }
        } finally {
            // The store is closed even when listing fails; only getFullName is used on the kept
            // folders afterwards.
            store.close();
        }
    }
}
