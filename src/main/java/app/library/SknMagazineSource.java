/*
 * Fetches a magazine through the same chapter logic as SknBookSource, changing only the
 * credentials, directory and endpoint. When preference _56 is set, a separate user name and
 * password replace the book ones. When _59 is unset, the directory stays the parent's. The request
 * builder is rebuilt last, because the parent constructor already fixed its query with the earlier
 * credentials.
 */
package app.library;

import android.net.Uri;

import app.core2.AppContext;
import app.core2.SecureStore;

public class SknMagazineSource extends SknBookSource {
    public SknMagazineSource(String entityId) {
        super(entityId);
        if (LibrarySettingsFragment.prefs.getBoolean("S_" + bookId + "_56", false)) {
            this.user = LibrarySettingsFragment.prefs.getString("S_" + bookId + "_57", "");
            this.password = SecureStore.getInstance().getString("sk.rentario.corvus.books.S_" + bookId + "_58");
            if (password==null) this.password="";
        }
        if (LibrarySettingsFragment.prefs.getBoolean("S_" + bookId + "_59", true)) {
            this.saveDir = LibrarySettingsFragment.prefs.getString("S_" + bookId + "_60",
                AppContext.instance.dataDir + "/library/skn/magazines");
        }
        requestBuilder = new Uri.Builder().scheme("https").authority("www.skn.sk")
                .path("/api/casopis");
        requestBuilder = requestBuilder.appendQueryParameter("meno", this.user)
                .appendQueryParameter("heslo", this.password)
                .appendQueryParameter("casopis", entityId);
    }
}
