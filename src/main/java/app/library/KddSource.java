/*
 * Logs in to an audiobook site, checks the account's credit, and queues one file whose id is
 * sourceUrl. parseCredit reads the login post's response page into the credit field; a failed
 * parse means the login failed. A credit below 200 stops with 32 before any cookie is taken.
 * Session cookies go into cookie, which buildRequest adds as a header.
 */
package app.library;

import android.app.DownloadManager;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core2.AppContext;
import app.core2.AppUtils;

public class KddSource extends BookSource {
    public String cookie = "";
    public int credit = 0;

    public KddSource(String sourceUrl) {
        super("3", sourceUrl);
    }

    @Override
    public int fetchItems() {
        try {
            URL url = new URL("https://www.kdd.cz/");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The response is discarded; the same address then receives the login post.
            AppUtils.readResponse(conn);
            url = new URL("https://www.kdd.cz/");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            String query = new Uri.Builder().appendQueryParameter("login[username]", this.user)
                    .appendQueryParameter("login[password]", this.password).build()
                    .getEncodedQuery();

            String response = AppUtils.postForm(conn, query);

            // Credit parsing doubles as the login check: no credit match gives 8.
            if (!parseCredit(response)) {
                return 8;
            }
            // Accounts with less than 200 credit get status 32 and no item.
            if (credit<200) return 32;
            AppContext c = AppContext.instance;
            if (c.cookieManager.getCookieStore().getCookies().size()>0) {
                cookie = TextUtils.join(";", c.cookieManager.getCookieStore().get(new URI("https://www.kdd.cz")));
            }
            items.add(new NamedValue("https://kdd.cz/file.php?id="+this.sourceUrl, fileName));
            return 1;
        } catch (Exception e) {
            AppUtils.logDebug("dobruo", e.getLocalizedMessage());
            return 4;
        }
    }

    @Override
    public DownloadManager.Request buildRequest(Uri url) {
        DownloadManager.Request r = super.buildRequest(url);
        return r.addRequestHeader("Cookie", cookie);
    }

    /**
     * Reads the credit from the first match of a localized pattern and adds an optional bonus
     * credit. Returns false when the main amount is missing or not a number, leaving credit
     * unchanged in that case.
     */
    public boolean parseCredit(String response) {
        Pattern p = Pattern.compile(
                AppUtils.getLocalizedString("regexp_kdd_credit"));
        Matcher m = p.matcher(response);
        if (m.find()) {
            String ms = m.group(0);
            try {
                // The number is cut out by dropping 11 leading and 7 trailing characters of the
                // match, e.g. a 21-character match yields its characters 11 to 13.
                credit = Integer.valueOf(ms.substring(11, ms.length() - 7));
            } catch(Exception e) {
                return false;
            }
        } else {
            return false;
        }
        p = Pattern.compile(
                AppUtils.getLocalizedString("regexp_kdd_bonus_credit"));
        m = p.matcher(response);
        if (m.find()) {
            String ms = m.group(0);
            try {
                // The bonus uses a 22-character prefix; if the bonus cannot be parsed it is
                // ignored and the main credit still counts.
                credit += Integer.valueOf(ms.substring(22, ms.length() - 7));
            } catch(Exception ignored) {}
        }
        return true;
    }
}
