/*
 * Shows the download manager's failed, paused, pending and running entries one at a time,
 * displaying and speaking each entry's title with its status or percentage progress.
 * initFromIntent obtains the DownloadManager service and fills the shared cursor through
 * getDeviceCode, and updateView reads the row at the requested position. For an entry that is
 * still active, updateView also re-queries that single download so the status and byte counts are
 * current. The refresh timer is restarted after each view of an active download while the window
 * has focus. The menu opened by onDefaultHelp returns through onActivityResult with request code
 * 103, and choice 0 removes failed entries and reloads the list.
 */
package sk.rentario.corvus.booksdownloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.common.Settings2;

/**
 * Class used for presenting and managing the {@link android.app.DownloadManager} queue.
 */
public class DownloadsListActivity extends ListDbActivity {

    /**
     * An instance of the {@link android.app.DownloadManager} used for querying and removing downloads.
     */
    protected DownloadManager downloadManager = null;

    /**
     * The value representing the current status of the selected download.
     */
    protected int downloadStatus;

    /**
     * The refresh timer for the current screen.
     */
    protected CountDownTimer refreshTimer = new RefreshTimer(this, 5000, 1000);

    /**
     * The method used initially and then after removing the failed downloads.
     */
    protected void getDeviceCode() {
        // The cursor field is replaced on each reload, so the previous one is closed first rather
        // than left open.
        if (cursor != null) {
            cursor.close();
        }
        // every status except the successful ones
        cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_FAILED
                | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING));
        // With nothing to show, a message appears and the activity finishes, but the method still
        // returns normally; callers such as handleCommand go on to call updateView, which returns
        // early on the null or empty cursor.
        if (cursor == null || cursor.getCount() == 0) {
            showStaticMessage(4, "",
                    getStringResource("msg_nodownloads"));
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see sk.rentario.corvus.ListDbActivity#initFromIntent()
     */
    @Override
    protected void initFromIntent() {
        titleView.setText(getStringResource("title_listofdownloads"));
        // Must be assigned before getDeviceCode, which queries through it.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        getDeviceCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see sk.rentario.corvus.ListDbActivity#updateView(int)
     */
    @Override
    protected void updateView(int itemPosition) {
        // Leaves the views untouched when the list is empty or moveCursor cannot reach the
        // position.
        if (cursor == null || cursor.getCount() == 0
                || !moveCursor(itemPosition)) {
            return;
        }

        displayText = "";
        long currentDownloadId = cursor.getLong(cursor.getColumnIndex("_id"));
        String statusDsc = "";
        String progress = "";
        String title = cursor.getString(cursor.getColumnIndex("title"));
        if (title == null) {
            title = "";
        }

        String description = cursor.getString(cursor
                .getColumnIndex("description"));
        if (description == null) {
            description = "";
        }

        displayText = title;
        itemText = title;
        // This status comes from the list cursor, which was filled when the list was loaded and
        // may be out of date; for active downloads it is replaced by the fresh query below.
        downloadStatus = cursor.getInt(cursor.getColumnIndex("status"));

        String style = "Color='" + palette.textColor + "'";
        Cursor downloadCursor = null;
        if (downloadStatus == DownloadManager.STATUS_PAUSED
                || downloadStatus == DownloadManager.STATUS_PENDING
                || downloadStatus == DownloadManager.STATUS_RUNNING) {

            // A single-row query by id reads the current status and byte counts of a download that
            // may have moved on since the list cursor was filled.
            downloadCursor = downloadManager.query(new DownloadManager.Query()
                    .setFilterById(currentDownloadId));
            if (downloadCursor != null) {
                downloadCursor.moveToFirst();
            }
            // When the fresh query finds nothing, downloadCursor becomes null, so every read below
            // falls back to the list cursor's values.
            if (downloadCursor == null
                    || (downloadCursor != null && downloadCursor.getCount() <= 0)) {
                if (downloadCursor != null) {
                    downloadCursor.close();
                }
                downloadCursor = null;
            } else {
                downloadStatus = downloadCursor.getInt(downloadCursor
                        .getColumnIndex("status"));
            }
        }

        switch (downloadStatus) {
            case DownloadManager.STATUS_PAUSED: {
                statusDsc = getStringResource("msg_downloadpaused");
                break;
            }
            case DownloadManager.STATUS_PENDING: {
                statusDsc = getStringResource("msg_downloadpending");
                break;
            }
            case DownloadManager.STATUS_RUNNING: {
                progress = getStringResource("msg_downloading");
                // total_size is read from the fresh cursor when there is one and from the list
                // cursor otherwise; a size of zero or less skips the percentage.
                int value = (downloadCursor != null ? downloadCursor
                        .getInt(downloadCursor
                                .getColumnIndex("total_size")) : cursor
                        .getInt(cursor.getColumnIndex("total_size")));
                if (value > 0) {
                    int value2 = (downloadCursor != null ? downloadCursor
                            .getInt(downloadCursor
                                    .getColumnIndex("bytes_so_far"))
                            : cursor.getInt(cursor
                                    .getColumnIndex("bytes_so_far")));
                    // This is integer arithmetic. For example, a total of 250000 and 125000 bytes
                    // so far gives 12500000 / 250000 = 50, shown as " 50%". If the total is unknown,
                    // only the "downloading" text is shown.
                    progress = " " + (int) (value2 * 100L / value) + "%";
                }
                break;
            }
            case DownloadManager.STATUS_SUCCESSFUL: {
                statusDsc = getStringResource("msg_downloadsuccessfull");
                break;
            }
            case DownloadManager.STATUS_FAILED: {
                statusDsc = getStringResource("msg_downloadfailed");
                int reason = (downloadCursor != null ? downloadCursor
                        .getInt(downloadCursor.getColumnIndex("reason"))
                        : cursor.getInt(cursor.getColumnIndex("reason")));
                // Only insufficient space adds an explanation; any other reason leaves the plain
                // failed message.
                switch (reason) {
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE: {
                        statusDsc += " "
                                + getStringResource("msg_downloadnotenoughspace");
                        break;
                    }
                }
                break;
            }
        }

        // Closed only here, after the switch has read all the columns it needs.
        if (downloadCursor != null) {
            downloadCursor.close();
        }

        // Cancelled every time so at most one countdown runs; it restarts only for paused, pending
        // or running downloads while the window has focus, so finished entries stop refreshing.
        refreshTimer.cancel();
        if (downloadStatus != DownloadManager.STATUS_FAILED
                && downloadStatus != DownloadManager.STATUS_SUCCESSFUL
                && hasWindowFocus()) {
            refreshTimer.start();
        }

        // A non-empty status text takes the place of progress; a running download leaves statusDsc
        // empty, so its progress is shown instead.
        messageView.setText(Html.fromHtml(displayText + "<br/>" + "<font "
                + style // color
                + ">" + (statusDsc.length() > 0 ? statusDsc : progress)
                + "</font>"));

        // Speech joins all parts, including the description and the counter suffix; parts that are
        // empty leave only extra spaces.
        Settings2.MessageBox.speaker.speak(statusDsc + " " + itemText + " " + progress + " " + description
                + buildCounterSuffix());
    }

    /*
     * (non-Javadoc)
     * 
     * @see sk.rentario.corvus.ListDbActivity#handleCommand(int)
     */
    @Override
    protected void handleCommand(int action) {
        switch (action) {
            case 0: {
                // removes the failed downloads
                cursor.moveToFirst();
                // Removes every failed row by id; the cursor itself is not updated, so
                // getDeviceCode reloads it and updateView(0) shows the first remaining entry.
                while (!cursor.isAfterLast()) {
                    if (cursor.getInt(cursor.getColumnIndex("status")) == DownloadManager.STATUS_FAILED) {
                        downloadManager.remove(cursor.getLong(cursor
                                .getColumnIndex("_id")));
                    }
                    cursor.moveToNext();
                }
                getDeviceCode();
                updateView(0);
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled; request 103 is the menu from onDefaultHelp, whose
        // "position" extra is passed on as the command number.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103:
                    handleCommand(data.getExtras().getInt("position"));
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the inherited setup already sees it as true.
        blocked = true;
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see sk.rentario.corvus.ListDbActivity#onDefaultHelp()
     */
    @Override
    protected void onDefaultHelp() {
        Intent intent = new Intent(this, ListActivity.class);
        // The menu text comes from one resource array; the chosen index returns as the "position"
        // extra read in onActivityResult.
        intent.putExtra("strings", new int[]{R.array.downloadslistcontextstr});
        intent.putExtra("title", getStringResource("title_menu"));
        startActivityForResult(intent, 103);
    }

}
