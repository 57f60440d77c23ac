/*
 * Downloads the book itself instead of queuing it, so items stays empty. fetchItems posts the
 * credentials to sourceUrl over HTTPS and streams the response into saveDir. The name written is
 * fileName without its trailing marker character, so prepareFile must have run first. While the
 * copy runs, the download queue's active count is raised by one; it is lowered again on success or
 * failure.
 */
package app.library;

import android.net.Uri;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class DkzpSource extends BookSource {
    public DkzpSource(String sourceUrl) {
        super("2", sourceUrl);
        Uri.Builder b = new Uri.Builder().scheme("http").authority("dkzp.cz")
                .path("dkzpn/books/api/downloadOne.php");
    }

    @Override
    public int fetchItems() {
        boolean counted = false;
        try {
            URL url = new URL(this.sourceUrl);
            HttpsURLConnection conn;
            // The cast requires sourceUrl to open an HTTPS connection; anything else throws and
            // yields 4.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Both values are URL-encoded as UTF-8 form fields joined by "&".
            String data = "user=" + URLEncoder.encode(this.user, "UTF-8") + "&";
            data += "pass=" + URLEncoder.encode(this.password, "UTF-8");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);

            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // A "Forbidden" status message means the credentials were refused, so the connection
            // is closed and 8 is returned.
            if ("Forbidden".equals(conn.getResponseMessage())) {
                conn.disconnect();
                return 8;
            }

            DataInputStream is = new DataInputStream(conn.getInputStream());
            // the file name without its trailing marker character
            File destFile = new File(this.saveDir, this.fileName.substring(0,this.fileName.length()-1));
            FileOutputStream fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[10240 * 10];
            int length;
            // counted records that the increment happened, so the catch block undoes it only in
            // that case and never decrements without a matching increment.
            DownloadQueue.getInstance().adjustActiveCount(1);
            counted = true;
            // Nested finally blocks close the input, then the output, then the connection, each
            // one even if the one before throws.
            try {
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
            } finally {
                try {
                    is.close();
                } finally {
                    try {
                        fos.close();
                    } finally {
                        conn.disconnect();
                    }
                }
            }
            DownloadQueue.getInstance().adjustActiveCount(-1);
            return 1;
        } catch (Exception e) {
            if (counted) {
                DownloadQueue.getInstance().adjustActiveCount(-1);
            }
            return 4;
        }
    }
}
