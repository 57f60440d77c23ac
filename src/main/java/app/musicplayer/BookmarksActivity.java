/*
 * Lists bookmarks from a file named in the activity arguments, showing and speaking the current
 * one, and either starts the audio player on it or deletes it and rewrites the file.
 * onArgumentsLoaded loads the list with readBookmarks and resets itemIndex. updateItem moves
 * through the list, and selectItem, handleMenuAction and deleteBookmark act on the entry at
 * itemIndex. Deletion goes through a confirmation list opened with request code 44, whose answer
 * arrives in onActivityResultHost. The file holds one Bookmark string per line.
 */
package app.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.LinkedList;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class BookmarksActivity extends ListDialogActivity {
    /**
     * Path from the "bookmarksfile" argument; deleteBookmark rewrites this file.
     */
    public String bookmarksFile;
    /**
     * Null until onArgumentsLoaded reads the file; updateItem, selectItem and buildCountText treat
     * null like an empty list.
     */
    public LinkedList<Bookmark> bookmarks;

    public BookmarksActivity() {
        this.bookmarksFile = null;
        this.bookmarks = null;
    }

    // Read bookmarks from a file
    public static LinkedList<Bookmark> readBookmarks(File file) {
        // Any line that fails Bookmark.parse, or any read error, discards what was read so far and
        // returns null. Callers therefore get the whole file or nothing, and an empty file gives
        // an empty list.
        LinkedList<Bookmark> bookmarks = new LinkedList<Bookmark>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String line;
            while ((line = r.readLine()) != null) {
                Bookmark bm = new Bookmark();
                if (!bm.parse(line)) {
                    return null;
                }
                bookmarks.add(bm);
            }
        } catch (Exception e) {
            return null;
        }
        return bookmarks;
    }

    // Write bookmarks to file
    public static boolean writeBookmarks(File file, LinkedList<Bookmark> bookmarks) {
        // The FileWriter truncates the file on open, then writes one toString line per bookmark,
        // each ending in a newline. On an I/O error the writer is closed and false is returned.
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            for (Bookmark bm : bookmarks) {
                writer.write(bm.toString() + "\n");
            }
            writer.close();
        } catch (Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent intent) {
        super.onActivityResultHost(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 44: { // Delete item
                // Only the answer at position 500 deletes; any other choice leaves the list
                // unchanged.
                if (intent.getExtras().getInt("position") == 500) {
                    deleteBookmark();
                }
                break;
            }
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        // Without a host activity the intent is refused before any state changes.
        if (activity == null) {
            return false;
        }

        //indicate this activity is of state ready
        ready = true;

        // Request permissions before we can continue
        this.pendingPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        intent.putExtra("title", translate("title_bookmarks"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.nostrings});
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int delta, boolean suppressGlobalSpeech) {
        // With no bookmarks, both borders show, the empty-list message is displayed and spoken,
        // and itemIndex is left unchanged.
        if (this.bookmarks == null || this.bookmarks.size() == 0) {
            borderTopView.setVisibility(View.VISIBLE);
            borderBottomView.setVisibility(View.VISIBLE);
            bodyView.setText(translate("msg_empty_list"));
            if (!suppressGlobalSpeech) {
                AppContext.instance.speech.speak(bodyView.getText().toString());
            }
            return;
        }

        // delta moves the selection, and the result is clamped to 0..size-1. For example, delta -1
        // at index 0 stays at 0, and the top border stays visible.
        this.itemIndex += delta;
        // Restrict position
        if (this.itemIndex < 0) {
            this.itemIndex = 0;
        }
        if (this.itemIndex >= this.bookmarks.size()) {
            this.itemIndex = this.bookmarks.size() - 1;
        }
        // Show or hide borders
        if (this.itemIndex == 0) {
            borderTopView.setVisibility(View.VISIBLE);
        } else {
            borderTopView.setVisibility(View.INVISIBLE);
        }
        if (this.itemIndex == this.bookmarks.size() - 1) {
            borderBottomView.setVisibility(View.VISIBLE);
        } else {
            borderBottomView.setVisibility(View.INVISIBLE);
        }
        // Notify user
        if (!suppressGlobalSpeech && (borderTopView.isShown() || borderBottomView.isShown())) {
            AppContext.instance.tones.playDefault(2,true);
        }

        Bookmark bm = this.bookmarks.get(this.itemIndex);

        // Update title and display it
        this.bodyView.setText(Html.fromHtml(
                "" + bm.fileName + "<br/>"
                + AppUtils.formatDuration(bm.position)
        ));

        if (suppressGlobalSpeech) {
            return;
        }

        String text = bm.fileName + " " + AppUtils.formatDuration(bm.position);
        text += buildCountText();
        AppContext.instance.speech.speak(text);
    }

    @Override
    public void selectItem(int position) {
        if (this.bookmarks == null || this.bookmarks.size() == 0) {
            return;
        }

        // Acts on the current itemIndex, not on the position argument.
        Bookmark bm = this.bookmarks.get(this.itemIndex);
        if (bm == null) {
            return;
        }

        // A bookmark whose file no longer exists only shows a notice and stays in the list.
        File bookmarkFile = new File(bm.folder, bm.fileName);
        if (!bookmarkFile.exists() || !bookmarkFile.isFile()) {
            showNoticeCode(1, "", translate("msg_filenotfound"), -1);
            return;
        }

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        // The whole bookmark is passed as a string, so pitch, tempo and speed travel with the
        // position.
        intent.putExtra("bookmarkstring", bm.toString());
        intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
        startActivityHost(intent);

        // Get rid of this activity
        this.finishActivity();
    }

    @Override
    public String buildCountText() {
        if (this.bookmarks == null || this.bookmarks.size() == 0) {
            return "";
        }
        // Append count
        if ((AppContext.instance.settings.getInt("S_10103", 511) & 2) == 0) {
            return "";
        }
        return String.format(". %d " + translate("msg_of") + " %d",
                itemIndex + 1,
                bookmarks.size()
        );
    }

    // Handle contextual menu actions.
    @Override
    public boolean handleMenuAction(int itemId) {
        switch (itemId) {
            case 0: { // Delete item
                if (this.bookmarks == null || this.bookmarks.size() == 0) {
                    break;
                }
                // The confirmation returns under request code 44, which onActivityResultHost
                // handles.
                showIntList(translate("title_deleteitem"), R.array.okcancelstr, 44);
                break;
            }
            default:
                return super.handleMenuAction(itemId);
        }
        return true;
    }

    @Override
    public void onKeyActionU1() {
        // This key runs the delete action.
        this.handleMenuAction(0);
    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        // Without the permissions, loading stops here and no file is read.
        if (!ensurePermissions()) {
            return;
        }

        this.bookmarksFile = arguments.getString("bookmarksfile", null);
        // A missing or empty path, or a path that is not a regular file, closes the activity
        // silently. A read or parse error shows a notice first.
        if (this.bookmarksFile == null || this.bookmarksFile.length() == 0) {
            finishActivity();
            return;
        }
        File bookmarkFile = new File(this.bookmarksFile);
        if (!bookmarkFile.exists() || !bookmarkFile.isFile()) {
            finishActivity();
            return;
        }
        this.bookmarks = readBookmarks(bookmarkFile);
        if (this.bookmarks == null) {
            showNoticeCode(1, "", translate("msg_errorinfile"), -1);
            finishActivity();
            return;
        }
        this.itemIndex = 0;
    }

    @Override
    public void onSpecialPress() {
        // Only state 0 opens the context menu list; other states keep the base behaviour.
        if (this.state != 0) {
            super.onSpecialPress();
            return;
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("strings", new int[]{R.array.bookmarksmanagercontextstr});
        intent.putExtra("title", translate("title_bookmarks"));
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }

    // Delete current item
    public void deleteBookmark() {
        // The current entry is removed, the new current item is refreshed and spoken, and the
        // whole file is rewritten from the list. If the last entry was removed, itemIndex becomes
        // the new size, and updateItem(0) clamps it to the last index. Removing the only entry
        // leads updateItem to show the empty message.
        this.bookmarks.remove(this.itemIndex);
        if (this.itemIndex >= this.bookmarks.size()) {
            this.itemIndex = this.bookmarks.size();
        }
        updateItem(0, false);
        File bookmarkFile = new File(this.bookmarksFile);
        writeBookmarks(bookmarkFile, this.bookmarks);
    }

    @Override
    public void onKeyActionQ2() {
        // In state 1 this key deletes; otherwise the base handling applies.
        if (this.state == 1) {
            handleMenuAction(0);
        } else {
            super.onKeyActionQ2();
        }
    }
}
