/*
 * Shows the music player menu and routes each choice. Recent bookmarks open BookmarksActivity on a
 * fixed file under the app data directory. Resume starts AudioPlayerActivity with the bookmark
 * string stored in settings. The file browser is opened on the configured music folder. A path
 * returned under request code 75 starts the player from position 0. A "cmd" argument lets callers
 * jump straight to resume or recent, after which this activity finishes. onPauseHost disables the
 * resume item whenever resumeSaved in test mode finds nothing playable.
 */
package app.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.files.FileBrowserActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MusicPlayerActivity extends ListDialogActivity {

    public MusicPlayerActivity() {
        super();
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent intent) {
        super.onActivityResultHost(requestCode, resultCode, intent);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 75: { // File browser
                // A null path means nothing usable came back, so the player is not started.
                String filename = intent.getExtras().getString("path", null);
                // Sanity check
                if (filename == null) {
                    return;
                }
                Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("filetoplay", filename);
                i.putExtra("playbackposition", 0);
                i.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
                startActivityHost(i);
                break;
            }
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        }

        // Request permissions before we can continue
        this.pendingPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        intent.putExtra("title", translate("title_musicplayer"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.musicplayerstr});
        // Use this menu only for submenu
        if (intent.hasExtra("cmd")) {
            intent.putExtra("setvisible", false);
        }
        return super.canHandleIntent(intent);
    }

    @Override
    public void selectItem(int position) {
        switch (position) {
            case 0: // Open file from recent bookmarks
                openRecent();
                break;
            case 1: // Resume last playback
                resumeSaved(false);
                break;
            case 2: // Open file from external storage
                openFileBrowser();
                break;
            case 517: { // Menu
                Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("title", translate("title_menu"));
                i.putExtra("strings", new int[]{R.array.mainmenustr});
                i.putExtra("position", 0);
                i.putExtra("cmd", 157);
                i.putExtra("setvisible", false);
                i.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(i);
                break;
            }
        }
    }

    @Override
    public void onPauseHost() {
        // Hide the resume item when there is nothing to resume
        if (this.resumeSaved(true)) {
            disabledItems = new int[0];
        } else {
            disabledItems = new int[]{1};
        }
        super.onPauseHost();
    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        if (!ensurePermissions()) {
            return;
        }

        // cmd 239 maps to resume and 262 to open recent. Any other value, or none (-1), leaves the
        // menu open.
        int cmd = arguments.getInt("cmd", -1);

        int position = -1;
        switch (cmd) {
            case 239:
                position = 1; // Resume playback
                break;
            case 262:
                position = 0; // Open recent
                break;
        }
        if (position < 0) {
            return;
        }

        // The chosen action starts its own activity, so this one finishes right after.
        this.selectItem(position);
        this.finishActivity();
    }

    public void openFileBrowser() {
        Intent i = null;
        File dir = null;
        // Get music dir from settings
        String musicDir = AppContext.instance.settings.getString("S_10070", null);
        if (musicDir != null) {
            dir = new File(musicDir);
        }
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            musicDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        i = new Intent(getContextHost(), UIUniversalActivity.class);
        // The replace call turns the closing ")$" into "|amark|m3u|m3u8)$". This adds bookmark and
        // playlist files to the listed audio extensions, still matched case-insensitively.
        i.putExtra("regex", "^(?i).*\\.(aac|amr|flac|m4a|mid|mp3|ogg|wav|mp4|wma)$".replace(")$", "|amark|m3u|m3u8)$"));
        i.putExtra("path", musicDir);
        i.putExtra("root", musicDir);
        i.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
        startActivityHost(i);
    }

    public void openRecent() {
        // Open recent.amark
        File bookmarkFile = new File(AppContext.instance.dataDir + "/musicplayer/recent.amark");
        if (!bookmarkFile.exists() || !bookmarkFile.isFile()) {
            showNoticeCode(4, "", translate("msg_nobookmarks"), -1);
            return;
        }
        Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
        i.putExtra("bookmarksfile", bookmarkFile.getAbsolutePath());
        i.putExtra("uiclassname", BookmarksActivity.class.getCanonicalName());
        startActivityHost(i);
    }

    // Resume the saved playback
    // Return false if failed
    public boolean resumeSaved(boolean testOnly) {
        // Returns false when the "S_10067" setting is absent, fails Bookmark.parse, or names a
        // file that no longer exists. With testOnly true nothing is started, so onPauseHost can
        // use this as a check.
        String str = AppContext.instance.settings.getString("S_10067", null);
        if (str == null) {
            return false;
        }
        Bookmark bm = new Bookmark();
        if (!bm.parse(str)) {
            return false;
        }
        if (!bm.fileExists()) {
            return false;
        }
        if (testOnly) {
            return true;
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        // The stored string is forwarded as is, not rebuilt from the parsed bookmark.
        intent.putExtra("bookmarkstring", str);
        intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
        startActivityHost(intent);
        return true;
    }
}
