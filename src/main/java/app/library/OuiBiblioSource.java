/*
 * Queues several books given as a ";"-separated list of links in sourceUrl. Each link is first
 * opened without following redirects and replaced by the address in that page's href. The
 * credentials are then posted to the catalog, and the resulting cookies are kept for buildRequest.
 * Failures before the login post returns are reported as 8, later ones as 4.
 */
package app.library;

import android.app.DownloadManager;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import app.core2.AppContext;
import app.core2.AppUtils;

public class OuiBiblioSource extends BookSource {
    public String cookie = "";

    public OuiBiblioSource(String sourceUrl) {
        super("8", sourceUrl);
    }

    @Override
    public int fetchItems() {
        String[] books;
        boolean credentialsSeemVerified = false;
        try {
            books = sourceUrl.split(";");
            // resolve each link to the target of its redirect page
            for (int i = 0; i<books.length; i++) {
                HttpURLConnection conn = (HttpURLConnection) new URL(books[i]).openConnection();
                // Redirects are not followed, so the redirect page itself is read and its href
                // parsed.
                conn.setInstanceFollowRedirects(false);
                String response = AppUtils.readResponse(conn);
                int p = response.indexOf("href=");
                if (p<0) throw new Exception();
                // The link runs from 6 characters after "href=", which skips the opening quote, up
                // to the next single quote; e.g. href='x/y.epub' gives x/y.epub.
                int q = response.indexOf("'", p+6);
                if (q<0) throw new Exception();
                books[i] = response.substring(p + 6, q);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL("https://biblio.oui.technology/biblio/catalog").openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            String query = new Uri.Builder().appendQueryParameter("login", this.user)
                    .appendQueryParameter("password", this.password)
                    .appendQueryParameter("__log_in","1")
                    .build()
                    .getEncodedQuery();

            // The response is ignored; only a thrown exception counts as a failed login.
            AppUtils.postForm(conn, query);
            credentialsSeemVerified = true;

            AppContext c = AppContext.instance;
            if (c.cookieManager.getCookieStore().getCookies().size()>0) {
                cookie = TextUtils.join(";", c.cookieManager.getCookieStore().get(new URI("https://biblio.oui.technology")));
            }

            for (int i = 0; i<books.length; i++) {
                // Each file is named after the link's last segment with the marker "k" appended.
                items.add(new NamedValue(books[i], books[i].substring(books[i].lastIndexOf("/")+1)+"k"));
            }
            return 1;
        } catch (Exception e) {
            // Errors while resolving links or posting the form also land here and are reported as
            // 8, the same as rejected credentials.
            if (!credentialsSeemVerified) {
                return 8;
            }

            AppUtils.logDebug("dobruo", e.toString());
            return 4;
        }
    }

    @Override
    public DownloadManager.Request buildRequest(Uri url) {
        DownloadManager.Request r = super.buildRequest(url);
        return r.addRequestHeader("Cookie", cookie);
    }

}
