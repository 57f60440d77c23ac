/*
 * Asks an API for the chapter list of one book and queues each chapter that already has a download
 * URL. At the first chapter without a URL, the list stops there and the server is asked once to
 * prepare the files. attempts and lastRequestTime then limit repeat calls to one per 5 seconds.
 * The first time a list is received, a sender pattern may be registered with the message store,
 * depending on preferences.
 */
package app.library;

import android.net.Uri;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.notifications.MessageStore;

public class SknBookSource extends BookSource {
    public int attempts = 0;
    public Uri.Builder requestBuilder;
    public long lastRequestTime;

    public SknBookSource(String entityId) {
        super("1", entityId);
        requestBuilder = new Uri.Builder().scheme("https").authority("www.skn.sk")
                .path("/api/kniha");
        this.lastRequestTime = 0;
        // The credentials are fixed into the query when the source is built, so later changes to
        // user or password do not reach the request.
        requestBuilder = requestBuilder.appendQueryParameter("meno", this.user)
                .appendQueryParameter("heslo", this.password)
                .appendQueryParameter("kniha", entityId);
        // This replaces the directory the base constructor chose; the default is a books
        // subfolder.
        this.saveDir = LibrarySettingsFragment.prefs.getString("S_" + bookId + "_53",
                AppContext.instance.dataDir + "/library/skn/books/");
    }

    @Override
    public int fetchItems() {
        // After one incomplete attempt, calls within 5 seconds of the last request return 2
        // without contacting the server.
        if (this.attempts==1 &&
                System.currentTimeMillis() - this.lastRequestTime < 5000)
            return 2;
        this.lastRequestTime = System.currentTimeMillis();
        try {
            String data = AppUtils.fetchUrl(new URL(requestBuilder.build().toString()));
            // Error words are matched in the raw text before JSON parsing: "book_not_found" gives
            // 4 and "access_denied" gives 8.
            if (data==null || data.contains("book_not_found")) {
                return 4;
            }
            if (data.contains("access_denied")) {
                return 8;
            }
            JSONObject response = new JSONObject(data);
            JSONArray entries = response.optJSONArray("kapitoly");
            if (entries==null || entries.length()==0) {
                return 4;
            }
            // Preference _66 marks that this one-time step has run; it is saved so later sources
            // skip it.
            if (!LibrarySettingsFragment.prefs.getBoolean("S_" + bookId + "_66", false)) {
                if (LibrarySettingsFragment.prefs.getBoolean("S_" + bookId + "_65", false)) {
                    MessageStore.getInstance(AppContext.instance.context).addSenderPatterns(
                            new String[]{user + "@skn.sk", "+@skn.sk"});
                }
                LibrarySettingsFragment.prefs.putBoolean("S_" + bookId + "_66", true);
                LibrarySettingsFragment.prefs.save();
            }
            // Items are cleared because the same instance can be fetched again and would otherwise
            // list chapters twice.
            items.clear();
            for (int i = 0; i<entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if ("".equals(entry.optString("url", ""))) {
                    // chapter not ready yet; ask the server to prepare it once
                    if (this.attempts==0) {
                        AppUtils.fetchUrl(new URL(requestBuilder.build().toString() + "&pripravit=1"));
                    }
                    // Stopping at the first chapter without a URL limits items to the leading run
                    // of ready chapters.
                    break;
                }
                // ":/&?=%" are left unescaped so the URL keeps its structure and existing escapes.
                items.add(new NamedValue(Uri.encode(entry.optString("url", ""),":/&?=%"), entry.optString("nazov_suboru", "")+"t"));
            }
            // Only a complete list returns 1. Otherwise the first incomplete call returns 18 and
            // later ones return 2, and attempts stays 1 from then on.
            if (items.size()==entries.length()) {
                return 1;
            }
            int status = 2;
            if (this.attempts==0) {
                status = 18;
            }
            this.attempts = 1;
            return status;
        } catch (Exception e) {
            return 4;
        }
    }
}
