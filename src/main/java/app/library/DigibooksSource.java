/*
 * Logs in to a book site with the stored credentials and queues one download of the book whose id
 * is sourceUrl. fetchItems first loads the home page, then posts the login form. The cookies that
 * result are kept in cookie, and buildRequest sends them with the download request.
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

public class DigibooksSource extends BookSource {
    public String cookie = "";

    public DigibooksSource(String sourceUrl) {
        super("5", sourceUrl);
    }

    @Override
    public int fetchItems() {
        try {
            URL url = new URL("https://www.digibooks.sk");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The response is discarded; this request only precedes the login post.
            AppUtils.readResponse(conn);
            url = new URL("https://www.digibooks.sk/login.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            String query = new Uri.Builder().appendQueryParameter("login", this.user)
                .appendQueryParameter("password", this.password)
                .appendQueryParameter("simple", AppUtils.getLocalizedString("constant_digibooks_simple_interface")).build()
                .getEncodedQuery();

            String response = AppUtils.postForm(conn, query);

            // Success is judged by a localized logout marker appearing in the page; without it, 8
            // is returned.
            if (!isLoggedIn(response)) {
                return 8;
            }
            AppContext c = AppContext.instance;
            // Cookies are joined with ";" into one header value; with an empty store, cookie stays
            // empty.
            if (c.cookieManager.getCookieStore().getCookies().size()>0) {
                cookie = TextUtils.join(";", c.cookieManager.getCookieStore().get(new URI("https://www.digibooks.sk")));
            }
            // fileName must already be set, because it becomes the download's file name.
            items.add(new NamedValue("https://www.digibooks.sk/get.php?book="+this.sourceUrl, fileName));
            return 1;
        } catch (Exception e) {
            AppUtils.logDebug("dobruo", e.getLocalizedMessage());
            // Any network, URL or parse failure ends in status 4.
            return 4;
        }
    }

    @Override
    public DownloadManager.Request buildRequest(Uri url) {
        DownloadManager.Request r = super.buildRequest(url);
        return r.addRequestHeader("Cookie", cookie);
    }

    public boolean isLoggedIn(String response) {
        return response.contains(AppUtils.getLocalizedString("constant_digibooks_logout"));
    }
}
