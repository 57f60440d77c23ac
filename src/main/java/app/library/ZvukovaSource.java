/*
 * Logs in to a library site by form post, then queues one file per entry of sourceUrl. sourceUrl
 * is a ";"-separated list of items of the form extension`file. Each download URL carries a Base64
 * JSON token holding the user's email, the current date and the file id. Files are named fileName,
 * numbered from the second entry on, followed by the extension and the marker "d".
 */
package app.library;

import android.net.Uri;
import android.util.Base64;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

import app.core2.AppUtils;

public class ZvukovaSource extends BookSource {
    public ZvukovaSource(String sourceUrl) {
        super("7", sourceUrl);
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    public int fetchItems() {
        if (!login()) {
            return 8;
        }

        String[] books=sourceUrl.split(";");
        JSONObject json=new JSONObject();
        try {
            json.put("email", user);
            // The date is the four-digit year, month and day joined by hyphens.
            json.put("date", String.format("%1$tY-%1$tm-%1$td", Calendar.getInstance()));
            for (int i=0; i<books.length; i++) {
                String[] extAndBook = books[i].split("`");
                // The same JSON object is reused, so each entry only overwrites file. An entry
                // without a backtick makes extAndBook[1] throw, and the result is 4.
                json.put("file", extAndBook[1]);

                // E.g. fileName "book" with entries "mp3`a;mp3`b" gives book.mp3d and book2.mp3d.
                NamedValue entry=new NamedValue("http://www.zvukovaknihovna.cz/beletrik/download/file?hash="+
                    Uri.encode(Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP).trim()),
                    fileName + (i>0 ? ""+(i+1) : "")+"."+extAndBook[0]+"d");
                items.add(entry);
            }
        } catch (Exception e) {
            return 4;
        }
        return 1;
    }

    public boolean login() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://www.zvukovaknihovna.cz/").openConnection();
            // The response is discarded; the same address then receives the login post.
            AppUtils.readResponse(conn);
            conn = (HttpURLConnection) new URL("https://www.zvukovaknihovna.cz/").openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            String query = new Uri.Builder().appendQueryParameter("username", this.user)
                    .appendQueryParameter("password", this.password)
                    .appendQueryParameter("remember", "false")
                    .appendQueryParameter("send", "Přihlásit se")
                    .appendQueryParameter("_do", "signInForm-submit")
                    .build()
                    .getEncodedQuery();

            String response = AppUtils.postForm(conn, query);

            // Login counts as successful only when the returned page contains the literal "Přidat
            // záložku"; any exception also gives false.
            return response.contains("Přidat záložku");
        } catch (Exception e) {
            return false;
        }
    }
}
