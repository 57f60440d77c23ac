/*
 * Queues every MP3 listed in a public RSS feed; no credentials are needed, since isReady is always
 * true. fetchItems matches each media:content URL in the feed text. Each file is named after the
 * URL's last segment plus the marker "t".
 */
package app.library;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core2.AppUtils;

public class LibrivoxSource extends BookSource {
    public LibrivoxSource(String sourceUrl) {
        super("4", sourceUrl);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int fetchItems() {
        try {
            String data = AppUtils.fetchUrl(new URL("https://librivox.org/rss/" + this.sourceUrl));
            Pattern p = Pattern.compile(
                    "media:content url=\"http://[^<]*\\.mp3");
            Matcher m = p.matcher(data);
            if (m.find()) {
                do {
                    // Dropping 19 characters removes the 'media:content url="' prefix, leaving the
                    // http URL.
                    String s = m.group(0).substring(19);
                    items.add(new NamedValue(s, s.substring(s.lastIndexOf("/")+1)+"t"));
                } while (m.find());
            } else {
                // A feed with no MP3 link is treated as a failure, status 4.
                return 4;
            }
            return 1;
        } catch (Exception e) {
            return 4;
        }
    }
}
