/*
 * Copies bytes from the shared MailSingleton.I.stream into the file named by the "filepath"
 * argument on a background thread, reporting progress in ten-percent steps. The thread posts
 * percentages to progressHandler, which rewrites the first list entry and redraws it. A successful
 * copy sets RESULT_OK and keeps the file. Error and close paths through the overridden
 * finishActivity close both streams and delete the target file. The shared stream reference is
 * cleared on each exit path of onArgumentsLoaded and run.
 */
package app.mail.compose;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;

import app.core.ListScreen;
import app.core2.AppUtils;

import sk.rentario.corvus.R;

public class DownloadActivity extends ListScreen implements Runnable {
    public String filePath;
    public Thread downloadThread;
    public File targetFile;
    public int totalSize;
    public FileOutputStream outputStream = null;

    /**
     * Runs on the thread that created the screen, so the worker never touches the views directly;
     * msg.what carries the percentage.
     */
    public final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            items[0] = "1`" + String.valueOf(msg.what) + "%";
            updateItem(0, false);
        }
    };

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        }
        this.pendingPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        intent.putExtra("title", translate("title_activity_downloader"));
        intent.putExtra("strings", new int[]{R.array.downloaderstr});
        intent.putExtra("position", 0);
        return super.canHandleIntent(intent);
    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        if (!ensurePermissions()) {
            return;
        }
        filePath = arguments.getString("filepath", "");
        totalSize = arguments.getInt("filesize", 0);
        // Nothing to copy without a stream, a path and a positive size; targetFile is still null
        // here, so no file is deleted.
        if (MailSingleton.I.stream == null || filePath.equals("") || totalSize <= 0) {
            MailSingleton.I.stream = null;
            super.finishActivity();
            return;
        }
        if (!AppUtils.isNetworkConnected()) {
            showNoticeCode(1, "", translate("msg_netconnectionerror"), -1);
            super.finishActivity();
            return;
        }
        targetFile = new File(filePath);
        downloadThread = new Thread(this, "downloader");
        downloadThread.start();
    }

    @Override
    public void finishActivity() {
        try {
            if (MailSingleton.I.stream != null) {
                MailSingleton.I.stream.close();
                MailSingleton.I.stream = null;
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception ex) {
            //do nothing
        }
        if (targetFile != null && targetFile.exists()) {
            targetFile.delete();
        }
        super.finishActivity();
    }

    @Override
    public void run() {
        int count;
        byte data[] = new byte[4096];
        int total = 0;
        Message msg;
        try {
            // Bytes per ten percent, at least 1; with totalSize 100000, needed is 10000, and after
            // reads of 4096 bytes a total of 12288 gives remainder 2288 < 5000, so 10% is posted,
            // while 16384 (remainder 6384) posts nothing.
            int needed = Math.max(totalSize / 10, 1);
            outputStream = new FileOutputStream(targetFile);
            while ((count = MailSingleton.I.stream.read(data)) != -1) {
                total += count;
                // report progress in steps of ten percent
                if (total % needed < 5000) {
                    msg = this.progressHandler.obtainMessage();
                    msg.what = (total / needed) * 10;
                    this.progressHandler.sendMessage(msg);
                }
                outputStream.write(data, 0, count);
            }
            MailSingleton.I.stream.close();
            outputStream.close();
        } catch (Exception ex) {
            showNoticeCode(1, "", translate("msg_downloaderror") + ex.getMessage(), 0);
            finishActivity();
            MailSingleton.I.stream = null;
            return;
        }
        // Success bypasses the override through super.finishActivity so the written file is kept.
        setResultHost(Activity.RESULT_OK, new Intent());
        MailSingleton.I.stream = null;
        super.finishActivity();
    }
}
