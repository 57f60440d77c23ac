/*
 * Base for download jobs that each fetch one title from one source. The constructor loads that
 * source's user name, password, save directory and Wi-Fi flag from shared preferences keyed by
 * bookId. A subclass's fetchItems fills items with URL and file-name pairs and returns a numeric
 * status. buildRequests then turns each pair into a DownloadManager request through buildRequest,
 * which subclasses extend with headers. prepareFile and prepareDir pick a name that does not
 * collide in saveDir and store it in fileName; several fetchItems implementations read fileName,
 * so one of them is called first.
 */
package app.library;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.SecureStore;
import app.notifications.MessageInfo;
import app.settings.PrefsBackup;

public abstract class BookSource {
    /**
     * Source id such as "5"; it forms the preference keys as "S_" + bookId + "_<n>".
     */
    public String bookId = "";
    public String user, password, sourceUrl = null,
            saveDir = null, fileName = null;
    /**
     * Each entry pairs a download URL (key) with the target file name (value); buildRequests makes
     * one request per entry, in list order.
     */
    public ArrayList<NamedValue> items = new ArrayList<NamedValue>();
    public boolean wifiOnly = false;
    public MessageInfo callback = null;

    public BookSource(String id, String sourceUrl) {
        bookId = id;
        this.sourceUrl = sourceUrl;
        // The preferences object is a shared static created on first use; buildRequest and the
        // subclasses read it later, so they depend on a constructor having run.
        if (LibrarySettingsFragment.prefs==null) {
            LibrarySettingsFragment.prefs = new PrefsBackup("corvus.books",
                    "books");
        }
        this.user = LibrarySettingsFragment.prefs.getString("S_" + bookId + "_51", "");
        // The password is read from the secure store, not from the other settings; a missing entry
        // becomes the empty string, so isReady and the login forms never see null.
        this.password = SecureStore.getInstance().getString("sk.rentario.corvus.books.S_" + bookId + "_52");
        if (password==null) this.password="";
        // Without a stored directory, files go to the library folder under the app data directory.
        this.saveDir = LibrarySettingsFragment.prefs.getString("S_" + bookId + "_53",
                AppContext.instance.dataDir + "/library");
        wifiOnly = LibrarySettingsFragment.prefs.getBoolean("S_" + bookId + "_55", false);
    }

    /**
     * Returns the localized description for a source id, followed by its language list. The ids
     * are the same ones the subclasses pass to the constructor; unknown ids give null.
     */
    public static String aboutText(int bookSourceId) {
        switch (bookSourceId) {
            case 1:return AppUtils.getLocalizedString("msg_aboutskn")+"\n"+AppUtils.getLocalizedString("msg_containsbooksinlanguages")+" sk";
            case 2:return AppUtils.getLocalizedString("msg_aboutdkzp")+"\n"+AppUtils.getLocalizedString("msg_containsbooksinlanguages")+" cz, sk";
            case 3:return AppUtils.getLocalizedString("msg_aboutkdd")+"\n"+AppUtils.getLocalizedString("msg_containsbooksinlanguages")+" cz, sk";
            case 4:return AppUtils.getLocalizedString("msg_aboutlibrivox")+"\n"+AppUtils.getLocalizedString("msg_containsbooksinlanguages")+"*";
            case 5:return AppUtils.getLocalizedString("msg_aboutdigibooks")+"\n"+AppUtils.getLocalizedString("msg_containsbooksinlanguages")+"sk,cz,en";
            case 6:return AppUtils.getLocalizedString("msg_abouttrnka")+"\n"+AppUtils.getLocalizedString("msg_containsbooksinlanguages")+" cz, sk";
            case 7:return AppUtils.getLocalizedString("msg_aboutzvukovaknihovna")+"\n"+AppUtils.getLocalizedString("msg_containsbooksinlanguages")+" cz, sk";
            case 8:return AppUtils.getLocalizedString("msg_aboutktn")+"\n"+AppUtils.getLocalizedString("msg_containsbooksinlanguages")+" cz, sk";
            default:return null;
        }
    }

    public abstract int fetchItems();

    /**
     * Ready needs both credentials non-empty and saveDir to be an existing directory; it does not
     * create the directory.
     */
    public boolean isReady() {
        if (!"".equals(user) && !"".equals(password)) {
            File d = new File(saveDir);
            if (d.exists() && d.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadManager.Request[] buildRequests() {
        // With no items there is nothing to queue, and null, not an empty array, is returned.
        if (items.size() == 0) return null;
        DownloadManager.Request[] requests = new DownloadManager.Request[items.size()];
        for (int i = 0; i<requests.length; i++) {
            requests[i] = buildRequest(Uri.parse(items.get(i).key));
            // Runs of two or more dots in the name become "-.", e.g. "a..b" gives "a-.b" and
            // "a...mp3" gives "a-.mp3".
            requests[i] = requests[i].setDestinationUri(new Uri.Builder().scheme("file")
                    .appendPath(getSaveDir()).appendPath(items.get(i).value.replaceAll("\\.\\.\\.*","-.")).build());
            // The title keeps the unchanged name. The description is the last path segment of
            // saveDir including its slash, e.g. "/data/library" gives "/library".
            requests[i] = requests[i].setTitle(items.get(i).value)
                    .setDescription(getSaveDir().substring(getSaveDir().lastIndexOf("/")));
            AppUtils.logDebug("CorvusDRB", "adding request(url:" + items.get(i).key + ", dest:file://" +
                getSaveDir() + "/" + items.get(i).value + ", title:" + items.get(i).value + ", desc:" +
                    getSaveDir().substring(getSaveDir().lastIndexOf("/")));
        }
        return requests;
    }

    public MessageInfo getCallback() {
        return callback;
    }

    public String getSaveDir() {
        return saveDir;
    }

    /**
     * Preference _54 limits the request to Wi-Fi; this key is separate from the _55 value held in
     * wifiOnly.
     */
    public DownloadManager.Request buildRequest(Uri url) {
        DownloadManager.Request request = new DownloadManager.Request(url);
        if (LibrarySettingsFragment.prefs.getBoolean("S_" + bookId + "_54", false))
            request = request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // Charging and idle requirements exist only from Android N on; both are cleared so neither
        // condition holds the download back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresCharging(false);
            request.setRequiresDeviceIdle(false);
        }
        return request;
    }

    /**
     * Splits at the last dot and counts up until no file of that name exists; the first try
     * carries no number. E.g. with book.mp3 and book2.mp3 present, "book.mp3" yields book3.mp3.
     * basename must contain a dot, or substring(-1) throws.
     */
    public boolean prepareFile(String basename, long timestamp) {
        String ext = basename.substring(basename.lastIndexOf(".")),
                bname = basename.substring(0, basename.length()-ext.length());
        int i = 1;
        do {
            fileName = bname+(i==1 ? "" : i)+ext;
            i++;
        } while (new File(saveDir, fileName).exists());
        // The directory is created only after the name probe. If it is missing and cannot be made,
        // false is returned and fileName keeps the probed name.
        File d = new File(saveDir);
        if (!d.exists() && !d.mkdirs()) {
            return false;
        }
        // The marker is added after the existence probe, so the check used the plain name;
        // DkzpSource strips this last character again when writing.
        fileName += "t"; // trailing marker character on the name
        return true;
    }

    /**
     * Picks a subdirectory of saveDir named basename, basename2 and so on. Only directories that
     * already hold entries are skipped, so an existing empty one is reused.
     */
    public boolean prepareDir(String basename, long timestamp) {
        int i = 1;
        File df;
        do {
            fileName = basename + (i == 1 ? "" : i);
            df = new File(saveDir, fileName);
            i++;
        } while (df.exists() && df.list()!=null && df.list().length>0);
        if (!df.exists() && !df.mkdirs()) {
            return false;
        }
        // Made writable for all users, not only the owner.
        df.setWritable(true, false);
        // From here on saveDir is the new subdirectory, so getSaveDir and buildRequests place
        // files inside it, while fileName holds the directory name.
        saveDir = df.getAbsolutePath();
        return true;
    }

    public void setCallback(MessageInfo callback) {
        this.callback = callback;
    }
}
