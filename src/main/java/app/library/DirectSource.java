/*
 * Queues the URL given as sourceUrl unchanged and needs no credentials. Each request is tagged
 * with a fixed User-agent header, and the file name comes from fileName, set beforehand.
 */
package app.library;

import android.app.DownloadManager;
import android.net.Uri;

public class DirectSource extends BookSource {
    public DirectSource(String sourceUrl) {
        super("6", sourceUrl);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public DownloadManager.Request buildRequest(Uri uri) {
        DownloadManager.Request r = super.buildRequest(uri);
        return r.addRequestHeader("User-agent", "CorvusClient");
    }

    @Override
    public int fetchItems() {
        items.add(new NamedValue(this.sourceUrl, this.fileName));
        return 1;
    }
}
