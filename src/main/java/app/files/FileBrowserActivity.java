/*
 * Lists one directory as a navigable, spoken list and acts on the focused entry or on a set of
 * selected entries: opening by file type, copy, cut and paste, delete, rename, new folder,
 * properties and switching between storage roots. reloadFileList builds fileList with an optional
 * leading null that stands for going one level up, then sorted directories, then sorted files;
 * itemIndex points into it and updateItem clamps and announces it. Entering a directory pushes
 * itemIndex onto historyIndices and going up pops it, so the old position comes back. Longer
 * operations start sub-screens through UIUniversalActivity with request codes, and
 * onActivityResultHost finishes them when they return successfully. loadArguments must run first
 * because it sets the directories, the history array, the storage roots and the first list.
 */
package app.files;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.musicplayer.BookmarksActivity;
import app.musicplayer.AudioPlayerActivity;
import app.musicplayer.Playlist;
import app.extract.TextExtractActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.FileNameComparator;
import app.core2.ToneSequences;
import app.core.MenuScreen;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.ThemeResources;
import app.editor.EditorActivity;
import app.editor.NoteEditor;
import app.editor.TextViewer;
import app.settings.UpdateActivity;

import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Reuses the inherited list-dialog machinery (itemIndex cursor, state, search and menu dispatch)
 * but supplies its own items through fileList and overrides navigation, selection and menu
 * handling for files.
 */
public class FileBrowserActivity extends ListDialogActivity {

    /* INTENT PARAMETERS:
    root root directory to where navigation is limited
    path optional directory
    regex filter for file filenames
    chooser flag to return selection of single item when a file is selected
    player optional flag to enable mode when media files are previewed automatically after selection
    directorybrowser flag to enable mode where only directories are listed and selected
    */


    public class FolderStats {
        /**
         * Sum of file lengths in bytes; symbolic links count with their length and are not
         * descended into.
         */
        public long totalSize = 0;
        public long fileCount = 0;
        /**
         * Counts subdirectories at every depth below the folder that was measured, not only its
         * direct children.
         */
        public long dirCount = 0;

        /**
         * Merges a subtree's totals into this one; calculateFolderSize and the selection branch of
         * showProperties use it to add up nested results.
         */
        public void add(FolderStats item) {
            totalSize += item.totalSize;
            fileCount += item.fileCount;
            dirCount += item.dirCount;
        }

    }


    /**
     * Always ends with "/" after loadArguments or findStorageRoot; reloadFileList omits the go-up
     * entry when currentDir equals it, and navigateUp closes the screen there unless it is "/".
     */
    public String rootDir;
    public String startDir;
    /**
     * The storage chooser and going up set it with a trailing "/", while entering a subdirectory
     * stores the plain absolute path from File.
     */
    public String currentDir;
    public String filterRegex;
    /**
     * Index 0 is null whenever currentDir is not rootDir; that null is the go-up entry and many
     * methods check for it before touching the File.
     */
    public File[] fileList = null;
    /**
     * Holds 100 saved cursor positions; historyDepth is capped at 99, so deeper levels overwrite
     * the last slot instead of overflowing the array.
     */
    public int[] historyIndices;
    public int historyDepth = 0;
    /**
     * Created only when the "player" extra is true; while non-null, every updateItem call previews
     * the focused file.
     */
    public MediaPlayer player = null;
    public boolean chooserMode = false;
    public boolean directoryBrowserMode = false;
    /**
     * Paths relative to clipboardDir, filled by collectPaths and handed to the copy task as its
     * file list.
     */
    public ArrayList<String> copyPaths = new ArrayList<>();
    /**
     * Snapshot of what was cut or copied; cleared after a full rename-move or a finished cut, but
     * kept after a copy so it can be pasted again.
     */
    public File[] clipboardFiles = null;
    public String clipboardDir = null;
    public boolean cutMode = false;
    /**
     * A HashSet of File, so membership follows File equality on the path; it is cleared whenever
     * the directory changes.
     */
    public Set<File> selectedFiles = new HashSet<>();
    /**
     * Parallel to storageLabels: the entry at index i of one matches index i of the other, and
     * each label starts with that index followed by a backtick.
     */
    public ArrayList<String> storageRoots = new ArrayList<>();
    public ArrayList<String> storageLabels = new ArrayList<>();
    /**
     * Stored by openFile and forwarded later to text extraction when request 108 returns.
     */
    public boolean ocrMode = false;

    public static Intent createApkInstallIntent(final Context ctx, final String path) {
        final Uri apkUri = Build.VERSION.SDK_INT > 23 ?
                FileProvider.getUriForFile(ctx, "sk.rentario.corvus.fileprovider", new File(path))
                : Uri.parse("file://" + path);
        Intent installIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT > 23) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return installIntent;
    }

    /**
     * Runs on the background thread started by openOrShareFile, waits 200 ms and then launches the
     * viewer or chooser; the error notice is posted back to the UI thread because this thread
     * cannot show it.
     */
    private void startActivityDelayed(Intent intent) {
        try {
            // Any exception, including an interrupted sleep or a failed launch, is reported as an
            // unknown file type.
            Thread.sleep(200L);
            startActivityHost(intent);
        } catch (Exception ex) {
            runOnUiThread(() -> showNotice(4, "", translate("msg_unknownfiletype")));
        }
    }

    /**
     * Frees the preview player before finishing so no MediaPlayer outlives the screen.
     */
    private void closeScreen() {
        releasePlayer();
        finishActivity();
    }

    /**
     * Setting the field to null stops updateItem from calling startPlayback on a released player
     * and keeps a second release from happening.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyHost() {
        releasePlayer();
        super.onDestroyHost();
    }

    /**
     * A two-step flow: with askFirst a confirmation dialog is shown with request 110, and its
     * positive result calls back here with false, which imports the focused backup file. On
     * success the main screen is restarted with needsRecreate set so the imported settings take
     * effect.
     */
    public void restoreSettings(boolean askFirst) {
        if (askFirst) {
            showDialog(2, translate("title_settingsrestore"),
                    translate("msg_restoresettingsquestion"), 110, translate("title_settingsrestore"), R.array.okcancelstr, new int[]{}, true);
        } else {
            String path = fileList[itemIndex].getAbsolutePath();
            if (AppContext.instance.settings.importBackup(path)) {
                MenuScreen.needsRecreate = true;
                Intent intent = new Intent(getContextHost(), MainScreenActivity.class);
                startActivityHost(intent);
                showNotice(4, "", translate("msg_restorationok"));
            } else
                showNotice(1, "", translate("msg_unknownerror"));
        }
    }

    /**
     * Expects fileList[itemIndex] to still be the entry being renamed. After a successful rename
     * the list is reloaded and the cursor is moved to the entry whose full path equals newPath,
     * falling back to index 0 if it is not listed.
     */
    public void renameItem(String newPath) {
        File newFile = new File(newPath);
        if (newFile.exists()) {
            showNotice(1, "", translate("msg_objectexists"));
        } else if (!fileList[itemIndex].renameTo(newFile)) {
            showNoticeCode(1, "", translate("msg_renamingfailed"), -1);
        } else {
            reloadFileList();
            itemIndex = 0;
            itemIndex = 0;
            // Skips the null go-up entry while scanning, so getAbsolutePath is never called on
            // null.
            while (itemIndex < fileList.length && (fileList[itemIndex] == null || !fileList[itemIndex].getAbsolutePath().equals(newPath)))
                itemIndex++;
            if (itemIndex >= fileList.length)
                itemIndex = 0;
            updateItem(0, false);
        }
    }

    /**
     * In directory-browser mode the current directory is returned instead of the focused entry.
     * The result code -1 is Activity.RESULT_OK, and position, absolute path and URI are all put in
     * the result.
     */
    public void returnSelection() {
        File selected = directoryBrowserMode ? new File(currentDir) : fileList[itemIndex];
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position", itemIndex);
        returnIntent.putExtra("path", selected.getAbsolutePath());
        returnIntent.putExtra("uri", selected.toURI());
        setResultHost(-1, returnIntent);
        if (player != null)
            player.release();
        finishActivity();
    }

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse; such a file still goes to the
     * system installer branch.
     */
    public void installApk(String apkPath) {
        PackageManager pm = getPackageManager2();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
        // An archive of this same application goes through the in-app update screen; any other APK
        // goes to the system installer. A failed installer launch is reported.
        if (pi != null && "sk.rentario.corvus".equals(pi.packageName)) {
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("uiclassname", UpdateActivity.class.getCanonicalName());
            intent.putExtra("apktoinstall", apkPath);
            startActivityHost(intent);
        } else try {
            startActivityHost(FileBrowserActivity.createApkInstallIntent(getContextHost(), apkPath));
        } catch (Exception ex) {
            showNotice(1, "", translate("msg_not_available"));
        }

    }

    /**
     * Reports either the focused entry or the whole selection. Folder sizes are walked
     * synchronously, so "wait" is spoken first. The text is built as colored lines joined by <br/>
     * and shown in a notice.
     */
    public void showProperties() {
        // Nothing to report when the focus is on the go-up entry and no selection exists.
        if (fileList[itemIndex] == null && selectedFiles.isEmpty())
            return;
        String filename;
        boolean isDirectory;
        File selected = fileList[itemIndex];
        FolderStats stats = new FolderStats();
        // Single entry: a file uses its length; a directory is measured recursively.
        if (selectedFiles.isEmpty()) {
            filename = selected.getName();
            isDirectory = selected.isDirectory();
            if (!isDirectory) {
                stats.totalSize = selected.length();
            } else {
                AppContext.instance.speech.speak(translate("msg_wait"));
                stats = calculateFolderSize(selected);
            }
        } else {
            filename = translate("msg_selectionproperties");
            AppContext.instance.speech.speak(translate("msg_wait"));
            // Files add their own length and count; directories add the totals of their subtree,
            // including their nested directory counts.
            for (Iterator<File> iterator = selectedFiles.iterator(); iterator.hasNext(); ) {
                selected = iterator.next();
                if (selected.isFile()) {
                    stats.totalSize += selected.length();
                    stats.fileCount++;
                } else
                    stats.add(calculateFolderSize(selected));
            }
            // A selection is always reported as a directory so the file and subdirectory counts
            // are shown.
            isDirectory = true;
        }
        String totalSize = AppUtils.formatFileSize(stats.totalSize, true);
        // Capacity and free space come from the volume holding `selected`, which in selection mode
        // is the last entry the iterator returned.
        String totalSpace = AppUtils.formatFileSize(selected.getTotalSpace(), true);
        String freeSpace = AppUtils.formatFileSize(selected.getFreeSpace(), true);
        String content = AppUtils.formatColoredText(colors.labelColor, translate("msg_filename")) + " " +
                AppUtils.formatColoredText(colors.valueColor, filename) + "<br/>";
        content += AppUtils.formatColoredText(colors.labelColor, translate("msg_filepath")) + " " +
                AppUtils.formatColoredText(colors.valueColor, currentDir) + "<br/>";
        content += AppUtils.formatColoredText(colors.labelColor, translate("msg_filetype")) + " " +
                AppUtils.formatColoredText(colors.valueColor, translate(isDirectory ? "msg_directory" : "msg_file")) + "<br/>";
        content += AppUtils.formatColoredText(colors.labelColor, translate("msg_filesize")) + " " +
                AppUtils.formatColoredText(colors.valueColor, totalSize) + "<br/>";
        if (isDirectory)
            content += AppUtils.formatColoredText(colors.labelColor, translate("msg_numoffiles")) + " " +
                    AppUtils.formatColoredText(colors.valueColor, String.valueOf(stats.fileCount)) + "<br/>" +
                    AppUtils.formatColoredText(colors.labelColor, translate("msg_numofsubdirs")) + " " +
                    AppUtils.formatColoredText(colors.valueColor, String.valueOf(stats.dirCount));
        content += "<br/><br/>" + AppUtils.formatColoredText(colors.labelColor, translate("msg_memory")) + "<br/>";
        content += AppUtils.formatColoredText(colors.labelColor, translate("msg_capacity")) + " " +
                AppUtils.formatColoredText(colors.valueColor, totalSpace) + "<br/>";
        content += AppUtils.formatColoredText(colors.labelColor, translate("msg_freespace")) + " " +
                AppUtils.formatColoredText(colors.valueColor, freeSpace);
        showNoticeCode(12, translate("title_fileproperties"), content, -1);
    }

    /**
     * Opens the read-only text viewer screen with the file's name and parent directory as separate
     * extras.
     */
    public void openTextViewer(File file) {
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("filename", file.getName());
        intent.putExtra("filepath", file.getParent());
        intent.putExtra("title", file.getName());
        intent.putExtra("allowedkeyboards", ToneSequences.singlePattern);
        intent.putExtra("uiclassname", TextViewer.class.getCanonicalName());
        startActivityHost(intent);
    }

    /**
     * Only results with RESULT_OK (-1) are handled; each case matches a request code started
     * elsewhere in this class. Cases that break reach the final updateItem, while cases that
     * return do their own refresh or none.
     */
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        if (resultCode != -1)
            return;
        switch (requestCode) {
            case 8: {
                // Result of the storage chooser from loadStorageRoots(true); the position indexes
                // storageRoots, and an index beyond it is ignored.
                int newPosition = data.getExtras().getInt("position");
                if (newPosition >= storageRoots.size())
                    return;
                currentDir = storageRoots.get(newPosition);
                if (!currentDir.endsWith("/"))
                    currentDir += "/";
                // May move rootDir to the chosen storage root so navigation stays inside it.
                findStorageRoot();
                // Saves the cursor like entering a directory, so going back later restores it.
                historyIndices[historyDepth] = itemIndex;
                if (historyDepth < 99)
                    historyDepth++;
                itemIndex = 0;
                selectedFiles.clear();
                reloadFileList();
                break;
            }
            // Confirmation of the delete dialog from menu 513; a position of 501 ends the case
            // without deleting.
            case 44: {
                if (data.getExtras().getInt("position") == 501)
                    return;
                boolean success = true;
                AppContext.instance.speech.speak(translate("msg_wait"));
                if (!selectedFiles.isEmpty()) {
                    for (Iterator<File> iterator = selectedFiles.iterator(); iterator.hasNext(); ) {
                        // Each deleted entry is removed from the selection, so when a deletion
                        // fails the loop stops and the entries not yet deleted stay selected.
                        if (!(success = deleteRecursive(iterator.next())))
                            break;
                        iterator.remove();
                    }
                } else
                    success = deleteRecursive(fileList[itemIndex]);
                if (!success)
                    showNoticeCode(1, "", translate("msg_error_deleting_object"), -1);
                reloadFileList();
                // The list may have shrunk, so the cursor is pulled back inside it.
                if (itemIndex >= fileList.length)
                    itemIndex = fileList.length - 1;
                break;
            }
            // Return of the copy task started by pasteClipboard; an "error" extra ends the case
            // without touching the sources.
            case 58: {
                // BOTH IN CUT AND COPY MODE
                if (data.getExtras().getBoolean("error", false))
                    return;
                boolean success = false;
                if (cutMode) {
                    // In cut mode the copy has finished, so the sources are deleted now to
                    // complete the move, stopping at the first failure.
                    for (int i = 0; i < clipboardFiles.length; i++)
                        if (!(success = deleteRecursive(clipboardFiles[i])))
                            break;
                } else
                    success = true;
                if (!success)
                    showNoticeCode(1, "", translate("msg_error_deleting_object"), -1);
                reloadFileList();
                if (itemIndex >= fileList.length)
                    itemIndex = fileList.length - 1;
                updateItem(0, false);
                // Only a cut empties the clipboard; a copied set stays available for another
                // paste.
                if (cutMode)
                    clipboardFiles = null;
                return;
            }
            // Return from ZIP extraction or from text extraction that wrote a file; the focused
            // name is remembered before reloading so the same entry can be focused again
            // afterwards.
            case 104: {
                String selectName = fileList != null && fileList.length > itemIndex ? fileList[itemIndex].getName() : null;
                reloadFileList();
                selectByName(selectName);
                onPendingAction(false);
                return;
            }
            // Confirmation of the settings restore dialog; the positive answer performs the
            // import.
            case 110: {
                if (data.getExtras().getInt("position") == 501)
                    return;
                restoreSettings(false);
                return;
            }
            // The rename editor returns only the new name, so it is joined to the focused entry's
            // parent directory.
            case 52: {
                renameItem(fileList[itemIndex].getParent() + "/" + data.getExtras().getString("text"));
                return;
            }
            case 53: {
                createDirectory(data.getExtras().getString("text"));
                return;
            }
            // Confirmation from openOrShareFile(true, ...); the positive answer opens the focused
            // file with the system viewer.
            case 107: {
                if (data.getExtras().getInt("position") == 501)
                    return;
                openOrShareFile(false, false);
                return;
            }
            // Choice from the text extraction list: position 2, also the default when absent,
            // writes the text next to the document as name plus ".txt" and reloads through request
            // 104; any other position only shows the text.
            case 108: {
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", TextExtractActivity.class.getCanonicalName());
                intent.putExtra("filename", fileList[itemIndex].getAbsolutePath());
                intent.putExtra("ocr", ocrMode);
                if (data.getExtras().getInt("position", 2) == 2) {
                    intent.putExtra("outputfilename", fileList[itemIndex].getAbsolutePath() + ".txt");
                    startActivityForResultHost(intent, 104);
                } else
                    startActivityHost(intent);
                return;
            }
            default:
                return;

        }
        // Reached only by the storage-chooser and delete cases, which announce the refreshed
        // cursor here.
        updateItem(0, false);
    }

    /**
     * Without an activity the screen cannot run. Otherwise it asks for read and write storage
     * permissions, turns on icon mode and search mode in the intent, and sets the second button
     * label before the inherited handling.
     */
    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        } else {
            pendingPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            intent.putExtra("iconsmode", true);
            intent.putExtra("searchmode", 1);
            gestureHandler.secondLabel = "\uf0e2";
            return super.canHandleIntent(intent);
        }
    }

    /**
     * Clamps itemIndex after adding step, so step 1 on the last entry stays on it. It updates the
     * edge borders, icon and selection mark, starts a preview in player mode, and speaks unless
     * silent.
     */
    @Override
    public void updateItem(int step, boolean silent) {

        // An empty list shows and speaks a fixed message; the cursor is left unchanged because
        // there is nothing to clamp against.
        if (fileList == null || fileList.length == 0) {
            iconView.setImageDrawable(colors.getIconDrawable(5046));
            checkedView.setVisibility(View.INVISIBLE);
            borderTopView.setVisibility(View.VISIBLE);
            borderBottomView.setVisibility(View.VISIBLE);
            bodyView.setText(translate("msg_empty_list"));
            if (!silent)
                AppContext.instance.speech.speak(bodyView.getText().toString());
            return;
        }

        itemIndex += step;
        if (itemIndex < 0)
            itemIndex = 0;
        if (itemIndex >= fileList.length)
            itemIndex = fileList.length - 1;

        if (itemIndex == 0) borderTopView.setVisibility(View.VISIBLE);
        else borderTopView.setVisibility(View.INVISIBLE);

        if (itemIndex == fileList.length - 1) borderBottomView.setVisibility(View.VISIBLE);
        else borderBottomView.setVisibility(View.INVISIBLE);

        // The null entry can only sit at index 0, where it is announced as "go back" instead of a
        // file name.
        String itemName = itemIndex == 0 && fileList[itemIndex] == null ? translate("msg_goback") : fileList[itemIndex].getName();
        String selMsg = fileList[itemIndex] != null && selectedFiles.contains(fileList[itemIndex]) ? translate("msg_selected") : "";

        if (fileList[itemIndex] == null)
            iconView.setImageDrawable(colors.getIconDrawable(5009));
        else iconView.setImageDrawable(colors.getIconDrawable(fileList[itemIndex].isDirectory() ? 5007 : 5008));

        if (selMsg.length() == 0) checkedView.setVisibility(View.GONE);
        else checkedView.setVisibility(View.VISIBLE);

        // In player mode every cursor move, including silent ones during range selection, restarts
        // the preview.
        if (player != null)
            startPlayback();
        bodyView.setText(itemName);
        if (!silent)
            AppContext.instance.speech.speak(selMsg + " " + itemName + buildCountText());
        // A tone marks reaching either end; when the cursor is already at an edge it plays again
        // on each announcement.
        if (!silent && (borderTopView.isShown() || borderBottomView.isShown()))
            AppContext.instance.tones.playDefault(2, true);
    }


    /**
     * The null go-up entry never matches. Otherwise the match is a case-insensitive substring
     * test, e.g. pattern "MUS" matches "my music.mp3".
     */
    @Override
    public boolean matchesItem(Object item, String pattern) {
        if (item == null)
            return false;
        File file = (File) item;
        return file.getName().toLowerCase().contains(pattern.toLowerCase());
    }

    /**
     * Dispatches on the focused entry. The go-up entry moves to the parent and pops the history, a
     * directory is entered and pushed, a file with a non-empty selection plays the selection, and
     * a plain file is returned in chooser mode or opened. Only a directory change clears the
     * selection and reloads.
     */
    @Override
    public void selectItem(int step) {
        if (fileList == null || fileList.length == 0)
            return;
        if (fileList[itemIndex] == null) {
            // The parent of "/sdcard/Music/" is "/sdcard", which gets "/" appended. The parent of
            // "/" is null, so the path stays "/".
            currentDir = new File(currentDir).getParent();
            if (currentDir == null || currentDir.length() == 0)
                currentDir = "/";
            else currentDir += "/";
            if (historyDepth > 0)
                historyDepth--;
            // Restores the cursor saved when this directory was entered; at depth 0 it reads slot
            // 0.
            itemIndex = historyIndices[historyDepth];
        } else if (fileList[itemIndex].isDirectory()) {
            currentDir = fileList[itemIndex].getAbsolutePath();
            historyIndices[historyDepth] = itemIndex;
            if (historyDepth < 99)
                historyDepth++;
            itemIndex = 0;
        } else if (selectedFiles != null && selectedFiles.size() > 0) {
            if (!playSelection())
                showNoticeCode(1, "", translate("msg_noactionforthisselection"), -1);
            return;
        } else if (fileList[itemIndex].isFile()) {
            if (chooserMode)
                returnSelection();
            else
                openFile(false);
            return;
        }
        selectedFiles.clear();
        reloadFileList();
        updateItem(0, false);
    }

    /**
     * An empty pattern counts as found without moving. Otherwise entries are tested one by one in
     * the given direction, starting after the current one, until a match or a list end. With no
     * match the cursor stays put and false is returned.
     */
    @Override
    public boolean searchItems(String pattern, int direction) {
        if (pattern.length() == 0)
            return true;
        // STARTING ELEMENT IS SKIPPED
        int position = itemIndex;
        while (true) {
            position = position + direction;
            if (position < 0 || position >= fileList.length || matchesItem(fileList[position], pattern))
                break;
        }
        if (position < 0 || position >= fileList.length)
            return false;
        itemIndex = position;
        updateItem(0, false);
        return true;
    }

    /**
     * A list with at most one entry counts as empty, which covers a directory whose only entry is
     * the go-up entry.
     */
    @Override
    public boolean isItemsEmpty() {
        return this.fileList == null || this.fileList.length <= 1;
    }

    /**
     * Returns the suffix that updateItem appends to the spoken name, or "" when bit 2 of setting
     * S_10103 is clear (its default 511 has that bit set). A file gets its formatted size and a
     * directory or the go-up entry gets the directory label, then the 1-based position and the
     * total count.
     */
    @Override
    public String buildCountText() {
        if (fileList == null || fileList.length == 0)
            return "";
        if ((AppContext.instance.settings.getInt("S_10103", 511)&2)==0)
            return "";
        String details = fileList[itemIndex] == null || fileList[itemIndex].isDirectory() ? ", " + translate("msg_directory") + ", " :
                String.format(", " + translate("msg_file") + ", %s ", AppUtils.formatFileSize(fileList[itemIndex].length(), false));
        // For itemIndex 2 in a list of 10 this yields position "3" followed by the "of" text and
        // "10".
        String content = String.valueOf(itemIndex + 1) + " " + translate("msg_of") + String.valueOf(fileList.length);
        return " " + details + content;
    }

    /**
     * Handles result codes from the context menu and key shortcuts and passes unknown codes to the
     * parent class. Rename (3) and new folder (5) do nothing while a selection exists, and delete
     * (513) asks for confirmation with the number of entries affected.
     */
    @Override
    public boolean handleMenuAction(int menuResult) {
        switch (menuResult) {
            case 1:
                copyPaths.clear();
                prepareClipboard(true);
                return true;
            case 2:
                playOrOpen();
                return true;
            case 3: {
                if (!selectedFiles.isEmpty())
                    return true;
                Intent renameIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                renameIntent.putExtra("title", translate("title_rename"));
                renameIntent.putExtra("text", fileList[itemIndex].getName());
                renameIntent.putExtra("kbdindex", 1);
                renameIntent.putExtra("min_length", 1);
                renameIntent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(renameIntent, 52);
                return true;
            }
            case 500: {
                returnSelection();
                return true;
            }
            case 501: {
                releasePlayer();
                finishActivity();
                return true;
            }
            case 507:
                toggleSelection();
                return true;
            case 513: {
                // The delete prompt appears only when a real entry is focused or something is
                // selected, and shows "(1)" for the single focused entry.
                if (fileList != null && (fileList.length > 0 && fileList[itemIndex] != null) || !selectedFiles.isEmpty())
                    showIntList(translate("title_deleteitems") + (selectedFiles.isEmpty() ? " (1)" : " (" + selectedFiles.size() + ")"), R.array.okcancelstr, 44);
                return true;
            }
            case 517: {
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("cmd", 227);
                intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(intent);
                return true;
            }
            case 528:
                openFile(true);
                return true;
            case 510:
                pasteClipboard();
                return true;
            case 511:
                copyPaths.clear();
                prepareClipboard(false);
                return true;
            case 5: {
                if (!selectedFiles.isEmpty())
                    return true;
                Intent renameIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                renameIntent.putExtra("title", translate("title_new_folder"));
                renameIntent.putExtra("text", "");
                renameIntent.putExtra("kbdindex", 1);
                renameIntent.putExtra("min_length", 1);
                renameIntent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(renameIntent, 53);
                return true;
            }
            case 6:
                showProperties();
                return true;
            case 7:
                searchDirection = 1;
                startSearch(searchDirection);
                return true;
            case 8:
                loadStorageRoots(true);
                return true;
            case 9:
                openOrShareFile(false, false);
                return true;
            case 10:
                openOrShareFile(false, true);
                return true;
            default:
                return super.handleMenuAction(menuResult);
        }
    }

    /**
     * Order matters: permissions and extras first, then normalization of root and start path to a
     * trailing "/" (e.g. "/sdcard" becomes "/sdcard/"), then history setup, then the storage
     * roots, which findStorageRoot needs, and only then the first listing. Returns false when the
     * extras are missing so the screen is not shown.
     */
    @Override
    public boolean loadArguments(Intent startIntent) {
        if (!ensurePermissions())
            return false;
        Bundle extras = startIntent.getExtras();
        if (extras == null)
            return false;
        rootDir = extras.getString("root", "/");
        if (!rootDir.endsWith("/"))
            rootDir += "/";
        startDir = rootDir;
        currentDir = extras.getString("path", startDir);
        if (!currentDir.endsWith("/"))
            currentDir += "/";
        filterRegex = extras.getString("regex", ".*");
        if (extras.getBoolean("player", false))
            player = new MediaPlayer();
        chooserMode = extras.getBoolean("chooser", false);
        directoryBrowserMode = extras.getBoolean("directorybrowser", false);
        titleView.setText(translate("title_filemanager"));
        historyIndices = new int[100];
        historyDepth = 0;
        historyIndices[historyDepth] = 0;
        loadStorageRoots(false);
        findStorageRoot();
        // When browsing starts unrestricted at the app's data directory, the storage chooser opens
        // straight away.
        if ("/".equals(startDir) && currentDir.equals(AppContext.instance.dataDir.getAbsolutePath() + "/"))
            handleMenuAction(8);
        reloadFileList();
        itemIndex = 0;
        updateItem(0, false);
        return true;
    }

    @Override
    public boolean onSecondButton() {
        navigateUp();
        return true;
    }

    @Override
    public void onKeyActionU1() {
        handleMenuAction(513);
    }


    /**
     * Mode 1 deselects from the first entry up to the one before the cursor, mode 2 from the
     * cursor to the end, and mode 3 clears everything. The range is walked by moving the cursor
     * silently, after which the original cursor is restored and announced. For example, mode 1
     * with itemIndex 4 removes entries 0 to 3.
     */
    @Override
    public void deselectRange(int selectionMode) {
        if (isItemsEmpty())
            return;
        int fromIndex = 0;
        int toIndex = 0;

        switch (selectionMode) {
            case 1:
                toIndex = itemIndex;
                break;
            case 2:
                fromIndex = itemIndex;
                toIndex = fileList.length;
                break;
            case 3:
                selectedFiles.clear();
                updateItem(0, false);
                return;
            default:
                return;
        }
        int initialItem = itemIndex;
        itemIndex = fromIndex;
        updateItem(0, true);
        while (itemIndex < toIndex) {
            if (fileList[itemIndex] != null)
                selectedFiles.remove(fileList[itemIndex]);
            // Stops at the last entry because updateItem clamps there, and another step would
            // leave itemIndex unchanged and loop forever.
            if (itemIndex != fileList.length - 1)
                updateItem(1, true);
            else
                break;
        }
        itemIndex = initialItem;
        updateItem(0, false);
    }

    /**
     * Only in state 0 is the file context menu opened. Directory-browser mode puts the OK/Cancel
     * strings in front of the context list, and the items that do not apply are passed as
     * disabled.
     */
    @Override
    public void onSpecialPress() {
        if (state != 0) {
            super.onSpecialPress();
            return;
        }
        Intent lIntent = new Intent(getContextHost(), UIUniversalActivity.class);
        lIntent.putExtra("title", translate("title_filemanager_context"));
        lIntent.putExtra("position", 0);
        if (directoryBrowserMode)
            lIntent.putExtra("strings", new int[]{R.array.okcancelstr, R.array.filemanagercontextstr});
        else
            lIntent.putExtra("strings", new int[]{R.array.filemanagercontextstr});
        lIntent.putExtra("disableditems", getDisabledItems());
        lIntent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(lIntent, 103);
    }

    /**
     * The selecting counterpart of deselectRange with the same ranges, except that mode 3 clears
     * and then selects every entry. The null go-up entry is never added. For example, mode 2 at
     * itemIndex 3 in a list of 6 adds entries 3 to 5.
     */
    @Override
    public void selectRange(int selectionMode) {
        if (isItemsEmpty())
            return;
        int fromIndex = 0;
        int toIndex = 0;
        switch (selectionMode) {
            case 1:
                toIndex = itemIndex;
                break;
            case 2:
                fromIndex = itemIndex;
                toIndex = fileList.length;
                break;
            case 3:
                selectedFiles.clear();
                fromIndex = 0;
                toIndex = fileList.length;
                break;
            default:
                return;
        }
        int initialItem = itemIndex;
        itemIndex = fromIndex;
        updateItem(0, true);
        while (itemIndex < toIndex) {
            if (fileList[itemIndex] != null)
                selectedFiles.add(fileList[itemIndex]);
            // The last entry ends the walk because updateItem would not move past it.
            if (itemIndex == fileList.length - 1)
                break;
            updateItem(1, true);
        }
        itemIndex = initialItem;
        updateItem(0, false);
    }

    @Override
    public void onMenuKeyPress() {
        handleMenuAction(7);
    }

    /**
     * Does nothing on an empty list or the go-up entry, so the selection never holds null.
     */
    @Override
    public void toggleSelection() {
        if (fileList == null || fileList.length < 1 || fileList[itemIndex] == null)
            return;
        if (selectedFiles.contains(fileList[itemIndex]))
            selectedFiles.remove(fileList[itemIndex]);
        else
            selectedFiles.add(fileList[itemIndex]);
        updateItem(0, false);
    }

    /**
     * In state 1 the screen closes on a background thread; in state 0 a left swipe goes up one
     * directory.
     */
    @Override
    public void onSwipeLeft() {
        switch (state) {
            case 1:
                runInBackground(() -> closeScreen());
                break;
            case 0:
                navigateUp();
                break;
            default:
                super.onSwipeLeft();
        }
    }

    /**
     * With askFirst only a confirmation dialog (request 107) is shown. The MIME type comes from
     * the extension; viewing needs a known type and sharing is allowed without one. The launch
     * happens on a separate thread through startActivityDelayed.
     */
    public void openOrShareFile(boolean askFirst, boolean sendMode) {
        if (askFirst) {
            showDialog(0, translate("title_openfile"), translate("msg_openfile"), 107, translate("title_openfile"), R.array.okcancelstr, null, false);
            return;
        }
        String fileName = fileList[itemIndex].getName();
        // Takes the text after the last dot in lower case, e.g. "Report.PDF" gives "pdf"; a name
        // without a dot uses the whole name as the extension.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!sendMode && fileType == null) {
            showNotice(4, "", translate("msg_unknownfiletype"));
            return;
        }
        Uri fileUri = null;
        // Above API 23 the file goes through the FileProvider as a content URI, and the read grant
        // added below lets the receiving app open it.
        if (Build.VERSION.SDK_INT > 23)
            fileUri = FileProvider.getUriForFile(getContextHost(), "sk.rentario.corvus.fileprovider", fileList[itemIndex]);
        else
            fileUri = Uri.fromFile(fileList[itemIndex]);
        final Intent content = new Intent(sendMode ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        if (!sendMode)
            content.setDataAndType(fileUri, fileType);
        else {
            content.setType(fileType);
            content.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        content.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent intent = sendMode ? Intent.createChooser(content, "Share") : content;
        new Thread(() -> startActivityDelayed(intent)).start();
    }

    /**
     * mkdir fails if the name exists or the parent is missing. On success the list is reloaded and
     * the new folder focused by name.
     */
    public void createDirectory(String newDirName) {
        File newDir = new File(currentDir + "/" + newDirName);
        if (!newDir.mkdir()) {
            showNoticeCode(1, "", translate("msg_error_creating_directory"), -1);
            return;
        }
        reloadFileList();
        selectByName(newDirName);
    }


    /**
     * Only the first press of the media-play key triggers playOrOpen; the event is always passed
     * on to the parent class as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // IGNORE REPEATED CALLS FROM BUTTON HOLDING
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY && action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
            playOrOpen();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Deletes children before the directory itself because a non-empty directory cannot be
     * deleted. Linked directories are deleted as links and not descended into, so files behind the
     * link remain. The first failure stops the walk and leaves what was already deleted gone.
     */
    public boolean deleteRecursive(File element) {
        if (element.isFile())
            return element.delete();
        // listFiles returns null for unreadable directories, and that case is treated as empty
        // before trying to delete the directory.
        File[] list = element.listFiles();
        if (list != null && list.length > 0)
            for (int i = 0; i < list.length; i++) {
                boolean success = list[i].isDirectory() && !isSymlink(list[i]) ? deleteRecursive(list[i]) : list[i].delete();
                if (!success)
                    return false;
            }
        return element.delete();
    }

    /**
     * Records what a later paste will move or copy: the selection if any, otherwise the focused
     * entry. clipboardDir remembers the source so collectPaths can make relative paths and
     * getDisabledItems can disable pasting into the same directory.
     */
    public void prepareClipboard(boolean cut) {
        // CANNOT PERFORM CUT OR COPY OPERATION IF CURRENT ELEMENT IS NULL
        if (selectedFiles.isEmpty() && (fileList == null || fileList.length == 0 || fileList[itemIndex] == null))
            return;
        this.cutMode = cut;
        clipboardDir = currentDir;
        if (selectedFiles.isEmpty())
            clipboardFiles = new File[]{fileList[itemIndex]};
        else {
            clipboardFiles = new File[selectedFiles.size()];
            selectedFiles.toArray(clipboardFiles);
        }

    }

    /**
     * Refuses to cut into the item itself or one of its subdirectories, then tries a rename-move
     * and otherwise starts the copy task (request 58) with the list of relative paths.
     */
    public void pasteClipboard() {
        if (clipboardFiles == null)
            return;
        // CANNOT CUT AN ITEM INTO ITS OWN SUBDIRECTORY
        if (cutMode)
            for (int i = 0; i < clipboardFiles.length; i++)
                if ((new File(currentDir).getAbsolutePath() + "/").startsWith(clipboardFiles[i].getAbsolutePath() + "/")) {
                    showNoticeCode(1, "", translate("msg_canot_cut_to_subdirectory"), -1);
                    return;
                }
        // RENAME IF THE CUT MODE AND DESTINATION DIRECTORY IS SAME ON THE SAME FILE SYSTEM
        boolean success = false; // simple rename is performed, no need for copy operation
        AppContext.instance.speech.speak(translate("msg_wait"));
        // In cut mode a plain rename is tried first, unless a destination name already exists.
        // If that is so or any rename fails, for example because File.renameTo does not move
        // across file systems, the code falls through to the copy task, and the sources are
        // deleted after it reports success (request 58).
        if (cutMode) {
            success = true;
            for (int i = 0; i < clipboardFiles.length; i++)
                if (new File(currentDir, clipboardFiles[i].getName()).exists())
                    success = false;
            for (int i = 0; success && i < clipboardFiles.length; i++) {
                if (!(success = clipboardFiles[i].renameTo(new File(currentDir + "/" + clipboardFiles[i].getName())))) {
                    // The clipboard is trimmed to the items not yet renamed, so the copy task
                    // handles only those and the later delete does not touch the ones already
                    // moved.
                    clipboardFiles = Arrays.copyOfRange(clipboardFiles, i, clipboardFiles.length);
                    break;
                }
            }
        }
        // Every item was renamed into place, so no copy is needed and the clipboard is emptied.
        if (success) {
            clipboardFiles = null;
            reloadFileList();
            if (itemIndex >= fileList.length)
                itemIndex = fileList.length - 1;
            updateItem(0, false);
            return;
        }
        copyPaths.clear();
        for (int i = 0; i < clipboardFiles.length; i++)
            collectPaths(clipboardFiles[i]);
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_copying"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.copyingstr});
        String[] pathArray = new String[copyPaths.size()];
        copyPaths.toArray(pathArray);
        intent.putExtra("pathes", pathArray);
        intent.putExtra("source", clipboardDir);
        intent.putExtra("destination", currentDir);
        intent.putExtra("cut", cutMode);
        intent.putExtra("uiclassname", FileCopyTask.class.getCanonicalName());
        startActivityForResultHost(intent, 58);
    }

    public void openNoteEditor(File file) {
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("filename", file.getName());
        intent.putExtra("filepath", file.getParent());
        intent.putExtra("title", file.getName());
        intent.putExtra("kbdindex", 1);
        intent.putExtra("uiclassname", NoteEditor.class.getCanonicalName());
        startActivityHost(intent);
    }

    /**
     * Adds every regular file below `file` as a path relative to clipboardDir, e.g.
     * "/sdcard/Music/a/b.mp3" with clipboardDir "/sdcard/Music/" gives "a/b.mp3". A non-empty
     * directory contributes only its contents, while a file or an empty or unreadable directory
     * contributes its own path.
     */
    public void collectPaths(File file) {
        if (!file.isFile()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++)
                    if (files[i].isFile())
                        copyPaths.add(files[i].getAbsolutePath().substring(clipboardDir.length()));
                    else
                        collectPaths(files[i]);
                return;
            }
        }
        copyPaths.add(file.getAbsolutePath().substring(clipboardDir.length()));
    }

    /**
     * Builds the list of context menu codes to grey out for the current focus, selection, mode and
     * clipboard. The go-up entry or an empty list disables the item operations, a directory
     * disables the open, share and OCR codes, and a file disables code 2 and, for unsupported
     * formats, 528.
     */
    public int[] getDisabledItems() {
        Set<Integer> itemSet = new HashSet<>();

        if ((fileList == null | fileList.length == 0) || fileList[itemIndex] == null) {
            itemSet.add(511);
            itemSet.add(1);
            itemSet.add(2);
            itemSet.add(3);
            itemSet.add(4);
            itemSet.add(6);
            itemSet.add(9);
            itemSet.add(10);
            itemSet.add(528);
            itemSet.add(269);
        } else if (fileList[itemIndex].isDirectory()) {
            itemSet.add(9);
            itemSet.add(10);
            itemSet.add(528);
        } else if (!fileList[itemIndex].isDirectory()) {
            itemSet.add(2);
            if (!TextExtractActivity.isSupportedFormat(fileList[itemIndex].getAbsolutePath(), true))
                itemSet.add(528);
        }
        // In directory-browser mode the return-selection item (500) is offered only for an
        // existing, writable directory.
        if (directoryBrowserMode) {
            File current = new File(currentDir);
            if (!(current.exists() && current.isDirectory() && current.canWrite()))
                itemSet.add(500);
        }

        // A selection disables the actions that work on one file only, such as rename, open, share
        // and OCR.
        if (selectedFiles.isEmpty())
            itemSet.add(509);
        else {
            itemSet.add(3);
            itemSet.add(9);
            itemSet.add(10);
            itemSet.add(528);
        }
        if (fileList.length <= 1)
            itemSet.add(7);
        // Paste is disabled with an empty clipboard or while still in the directory the items came
        // from.
        if (clipboardFiles == null || clipboardDir.equals(currentDir))
            itemSet.add(510);
        // The storage chooser (8) is only offered when browsing started at "/".
        if (!"/".equals(startDir))
            itemSet.add(8);
        // The Set is converted to a primitive int array because that form is put into the intent
        // as the disabled-items extra.
        Integer[] intArray = itemSet.toArray(new Integer[itemSet.size()]);

        int[] result = new int[intArray.length];
        for (int i = 0; i < result.length; i++) result[i] = intArray[i];
        return result;
    }

    /**
     * Walks a folder recursively. Files and linked entries add their length and count as files,
     * and real subdirectories add their whole subtree plus one to dirCount. Not following links
     * keeps cyclic links from recursing forever. For example, a folder with two files and one
     * subfolder holding one file gives fileCount 3 and dirCount 1.
     */
    public FolderStats calculateFolderSize(File folder) {
        FolderStats stats = new FolderStats();
        File[] list = folder.listFiles();
        if (list == null || list.length == 0)
            return stats;
        for (int i = 0; i < list.length; i++)
            if (!list[i].isDirectory() || isSymlink(list[i])) {
                stats.totalSize += list[i].length();
                stats.fileCount++;
            } else {
                stats.add(calculateFolderSize(list[i]));
                stats.dirCount++;
            }
        return stats;
    }

    /**
     * Rebuilds fileList for currentDir: the go-up null unless at rootDir, then directories, then
     * files, each group sorted by FileNameComparator. filterRegex filters files only, and
     * directory-browser mode lists no files. itemIndex is not touched, so callers reset or clamp
     * it.
     */
    public void reloadFileList() {
        File[] directories = new File(currentDir).listFiles(directoryFilter);
        File[] regularFiles = directoryBrowserMode ? null : new File(currentDir).listFiles(regularFileFilter);
        int dirCount = directories == null ? 0 : directories.length;
        int fileCount = regularFiles == null ? 0 : regularFiles.length;
        FileNameComparator cmp = new FileNameComparator();
        if (dirCount > 0) Arrays.sort(directories, cmp);
        if (fileCount > 0) Arrays.sort(regularFiles, cmp);
        // Example: in "/sdcard/Music/" below root "/sdcard/" with 2 folders and 3 files, the array
        // has 6 slots with null at 0, the folders at 1 to 2 and the files at 3 to 5.
        int gapIndex = currentDir.equals(rootDir) ? 0 : 1;
        fileList = new File[dirCount + fileCount + gapIndex];

        // NULL REPRESENTS FOR ELEMENT ALLOWING TO JUMP ONE LEVEL ABOVE
        if (gapIndex == 1)
            fileList[0] = null;
        if (dirCount > 0) System.arraycopy(directories, 0, fileList, gapIndex, directories.length);
        if (fileCount > 0) System.arraycopy(regularFiles, 0, fileList, directories.length + gapIndex, regularFiles.length);
    }

    /**
     * Rebuilds storageRoots and storageLabels in a fixed order: the app data directory, the app
     * directory on removable storage if found, the external storage root, the removable storage
     * root, and the private app directory when "cf_priv" yields a non-empty line. With showMenu
     * the labels are shown as a chooser whose result comes back as request 8.
     */
    public void loadStorageRoots(boolean showMenu) {
        File[] appDataDirs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getExternalFilesDirs(null) : null;
        String removableStorage = null;
        if (appDataDirs != null && appDataDirs.length > 1) {
            // Entry 0 of getExternalFilesDirs is the primary storage, so only later entries are
            // checked. From Lollipop on the first removable one wins; before that the last
            // non-null entry is kept because there is no break.
            for (int i = 1; i < appDataDirs.length; i++) {
                if (appDataDirs[i] != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Environment.isExternalStorageRemovable(appDataDirs[i])) {
                            removableStorage = appDataDirs[i].getAbsolutePath() + "/";
                            break;
                        }
                    } else removableStorage = appDataDirs[i].getAbsolutePath() + "/";
            }
        }
        if (removableStorage != null && removableStorage.endsWith("/files"))
            removableStorage = removableStorage.substring(0, removableStorage.length() - 4);
        storageRoots.clear();
        storageLabels.clear();
        // ROOT DIR OF APP + DESCRIPTION
        storageRoots.add(AppContext.instance.dataDir.getAbsolutePath());
        storageLabels.add((storageRoots.size() - 1) + "`" + translate("msg_corvusdir") + " " + translate("msg_on_internal_memory"));
        if (removableStorage != null) {
            storageRoots.add(removableStorage);
            storageLabels.add((storageRoots.size() - 1) + "`" + translate("msg_corvusdir") + " " + translate("msg_on_sdcard"));
        }
        // ROOT OF EXTERNAL MEMORY (TYPICALLY CALLED AS SDCARD)
        storageRoots.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
        storageLabels.add(storageRoots.size() - 1 + "`" + translate("msg_rootfolder") + " " + translate("msg_on_internal_memory"));
        // Cuts the app-specific directory down to the volume root, e.g.
        // "/storage/X/Android/data/<package>/files/" gives "/storage/X/", which then gets another
        // "/" appended.
        if (removableStorage != null)
            removableStorage = removableStorage.substring(0, removableStorage.indexOf("Android/data/sk.rentario.corvus"));
        // FILE ROOT OF REMOVABLE STORAGE
        if (removableStorage != null && removableStorage.length() > 0) {
            storageRoots.add(removableStorage + "/");
            storageLabels.add((storageRoots.size() - 1) + "`" + translate("msg_rootfolder") + " " + translate("msg_on_sdcard"));
        }
        String privStorage = AppUtils.readFirstLine("cf_priv");
        // PRIVATE STORAGE OF APPLICATION
        if (privStorage != null && privStorage.length() > 0) {
            storageRoots.add(AppContext.instance.context.getFilesDir() + "/..");
            storageLabels.add(storageRoots.size() - 1 + "`priv");
        }
        if (showMenu)
            showStringArray(translate("title_choosedirectory"), storageLabels.toArray(new String[storageLabels.size()]), 8);
    }

    /**
     * Resolves the parent directory first so that only a link in the last path element is
     * detected, then compares the canonical and absolute forms. If resolving throws, the result
     * stays true, so such entries are treated as links: they are not descended into when deleting
     * or measuring.
     */
    public boolean isSymlink(File file) {
        boolean isSymlink = true;
        try {
            if (file.getParent() != null) {
                File fileInCanonicalDir = null;
                fileInCanonicalDir = file.getParentFile().getCanonicalFile();
                file = new File(fileInCanonicalDir, file.getName());
            }
            isSymlink = !file.getCanonicalFile().equals(file.getAbsoluteFile());
        } catch (Exception ex) {
        }
        return isSymlink;
    }

    /**
     * In state 1 this key asks to delete the focused entry or selection; otherwise the parent
     * class handles it.
     */
    @Override
    public void onKeyActionQ2() {
        if (state == 1)
            handleMenuAction(513);
        else
            super.onKeyActionQ2();
    }

    /**
     * Focuses the first entry whose name equals `name` and announces it. When none matches,
     * including a null name, the cursor falls back to index 0.
     */
    public void selectByName(String name) {
        itemIndex = 0;
        while (itemIndex < fileList.length && (fileList[itemIndex] == null || !fileList[itemIndex].getName().equals(name)))
            itemIndex++;
        if (itemIndex >= fileList.length)
            itemIndex = 0;
        updateItem(0, false);
    }

    /**
     * Checks the license, sets the device profile active when unlicensed, then dispatches on the
     * file name in a fixed order: APK, text, note, audio, playlist, bookmarks, ZIP, extractable
     * document, settings backup, and finally the system viewer. Without a license the text, note,
     * playlist, ZIP and extraction branches are skipped, so e.g. "notes.txt" falls through to the
     * system viewer.
     */
    public void openFile(boolean ocrMode) {
        this.ocrMode = ocrMode;
        AppContext ctx = AppContext.instance;
        boolean licensed = ctx.license == null ? false : ctx.license.validateLicense();
        if (ctx.deviceProfile != null)
            ctx.deviceProfile.setActive(!licensed);
        String filename = fileList[itemIndex].getAbsolutePath();
        String uppercaseFilename = filename.toUpperCase();
        Intent intent = null;
        if (uppercaseFilename.endsWith("APK"))
            installApk(fileList[itemIndex].getAbsolutePath());
        // VIEWER/EDITOR OF SIMPLE TEXT
        else if (licensed && uppercaseFilename.endsWith("TXT"))
            openTextViewer(fileList[itemIndex]);
        else if (licensed && uppercaseFilename.endsWith("NOTE"))
            openNoteEditor(fileList[itemIndex]);
        else if (filename.matches("^(?i).*\\.(aac|amr|flac|m4a|mid|mp3|ogg|wav|mp4|wma)$")) {
            intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("filetoplay", filename);
            intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
            startActivityHost(intent);
        } else if (licensed && (uppercaseFilename.endsWith("M3U") || uppercaseFilename.endsWith("M3U8"))) {
            Playlist list = new Playlist(fileList[itemIndex].getAbsolutePath(), currentDir);
            intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("filestoplay", list.getPathArray());
            intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
            startActivityHost(intent);
        } else if (uppercaseFilename.endsWith("AMARK")) {
            intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("bookmarksfile", fileList[itemIndex].getAbsolutePath());
            intent.putExtra("uiclassname", BookmarksActivity.class.getCanonicalName());
            startActivityHost(intent);
        } else if (licensed && uppercaseFilename.endsWith("ZIP")) {
            intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("zipfile", fileList[itemIndex].getAbsolutePath());
            intent.putExtra("uiclassname", ZipExtractTask.class.getCanonicalName());
            startActivityForResultHost(intent, 104);
        } else if (licensed && TextExtractActivity.isSupportedFormat(uppercaseFilename, false))
            showIntList(translate("title_extracttext"), R.array.documentextractstr, 108);
        else if (uppercaseFilename.endsWith("CFBACKUP"))
            restoreSettings(true);
        else
            openOrShareFile(licensed, false);
    }

    /**
     * At a restricted root the screen closes; at "/" or when index 0 is not the go-up entry
     * nothing happens. Otherwise the go-up entry is focused and selectItem performs the move and
     * restores the saved cursor.
     */
    public void navigateUp() {
        if (!rootDir.equals("/") && currentDir.equals(rootDir)) {
            releasePlayer();
            finishActivity();
            return;
        }
        if (currentDir == null || currentDir.equals("/") || fileList.length == 0 || fileList[0] != null)
            return;
        itemIndex = 0;
        selectItem(0);
    }

    /**
     * reset stops any running preview first, so moving onto a directory or the go-up entry
     * silences the previous one. Files that cannot be prepared stay silent because their errors
     * are ignored.
     */
    public void startPlayback() {
        player.reset();
        if (fileList[itemIndex] == null || fileList[itemIndex].isDirectory())
            return;
        try {
            player.setDataSource(fileList[itemIndex].getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * A focused file must be audio, a playlist or text, and then goes through openFile; a focused
     * directory is passed to the audio player as a single item to play.
     */
    public void playOrOpen() {
        if (fileList == null || fileList.length == 0 || fileList[itemIndex] == null)
            return;
        if (fileList[itemIndex].isFile()) {
            String name = fileList[itemIndex].getName();
            if (!name.matches("^(?i).*\\.(aac|amr|flac|m4a|mid|mp3|ogg|wav|mp4|wma)$") &&
                    !name.toUpperCase().endsWith(".M3U") && !name.toUpperCase().endsWith(".M3U8") && !name.toUpperCase().endsWith(".TXT")) {
                showNotice(1, "", translate("msg_canotbeplayed"));
                return;
            }
            openFile(false);
            return;
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("filetoplay", fileList[itemIndex].getAbsolutePath());
        intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
        startActivityHost(intent);
    }

    /**
     * Plays the selection only when licensed and not in chooser mode, and only if every selected
     * entry is a regular file with an audio extension; otherwise it returns false so selectItem
     * reports that no action applies.
     */
    public boolean playSelection() {
        AppContext ctx = AppContext.instance;
        boolean licensed = ctx.license == null ? false : ctx.license.validateLicense();
        if (ctx.deviceProfile != null)
            ctx.deviceProfile.setActive(!licensed);
        if (!licensed || chooserMode)
            return false;
        String paths[] = new String[selectedFiles.size()];
        int counter = 0;
        for (Iterator<File> iterator = selectedFiles.iterator(); iterator.hasNext(); ) {
            File file = iterator.next();
            if (file.isFile())
                paths[counter++] = file.getAbsolutePath();
        }
        // A selected directory leaves a slot unfilled and makes the count fall short, which
        // rejects the selection.
        if (counter < selectedFiles.size())
            return false;
        int mediaFiles = 0;
        for (int i = 0; i < paths.length; i++)
            if (paths[i].toUpperCase().matches("^(?i).*\\.(aac|amr|flac|m4a|mid|mp3|ogg|wav|mp4|wma)$"))
                mediaFiles++;
        if (mediaFiles < paths.length)
            return false;
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("filestoplay", paths);
        intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
        startActivityHost(intent);
        return true;
    }

    /**
     * Only when setting S_10143 is on, rootDir becomes the first storage root that prefixes
     * currentDir, so list order decides between nested roots: the app data directory comes before
     * the external storage root that may contain it.
     */
    public void findStorageRoot() {
        if (!AppContext.instance.settings.getBoolean("S_10143",false))
            return;
        int i = 0;
        while (i < storageRoots.size() && !currentDir.startsWith(storageRoots.get(i)))
            i++;
        if (i >= storageRoots.size()) return;
        rootDir=storageRoots.get(i);
        if (!rootDir.endsWith("/"))
            rootDir += "/";
    }

    // ACCEPTS DIRECTORIES ONLY
    public FilenameFilter directoryFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // isDirectory follows symbolic links, so a link to a directory is listed with the
            // directories.
            return new File(dir.getAbsolutePath() + "/" + name).isDirectory();
        }
    };

    public FilenameFilter regularFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // String.matches tests the whole name, so ".*\\.mp3" accepts "a.mp3" but not
            // "a.mp3.bak"; the default ".*" accepts every file.
            return !new File(dir.getAbsolutePath() + "/" + name).isDirectory() && name.matches(filterRegex);
        }
    };
}
