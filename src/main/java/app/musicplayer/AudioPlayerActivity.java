/*
 * Plays a playlist of local audio files or HTTP streams through an ExoPlayer inside a list-dialog
 * activity. All control comes from key presses, volume presses and swipes, and feedback is spoken.
 * onArgumentsLoaded builds the playlist from a folder, a directory tree, an explicit list or a
 * bookmark. The player is created and started the first time the window gains focus with no
 * player, and state callbacks attach loudness and equalizer effects and advance through tracks.
 * The same list view also hosts sub-menus for speed, pitch, amplification and equalizer, with the
 * playback rows saved and restored around them. Releasing the player stores a bookmark string in
 * settings and, depending on a setting, appends to a bookmark file beside the folder.
 */
package app.musicplayer;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import app.core.DateTimeInputActivity;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.library.LibrarySettingsFragment;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.FileNameComparator;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * The Runnable side refreshes the playback-time row through handler. The static instance points at
 * the activity whose player is running: startPlayback sets it only after a successful start, and
 * releasePlayer clears it first.
 */
public class AudioPlayerActivity extends ListDialogActivity implements Player.EventListener, Runnable
{
    /**
     * Absolute local paths or HTTP(S) URLs; playlistIndex points into it and stays -1 until a
     * playlist is set.
     */
    public String[]        playlist = null;
    public int             playlistIndex = -1;
    /**
     * Milliseconds that startPlayback seeks to. releasePlayer refreshes it from the player, so
     * recreating the player resumes at the same spot.
     */
    public long            position = 0;
    /**
     * Target gain for LoudnessEnhancer in millibels, kept within -1500..1500 by adjustLoudness and
     * shown as dB after dividing by 100.
     */
    public int             loudnessGain = 0;
    /**
     * Read from setting S_10071 in onArgumentsLoaded; when set, new playlists are shuffled keeping
     * the current track.
     */
    public boolean         shuffle = false;
    public Handler         handler = new Handler();
    /**
     * Set by startPlayback from the current entry. Remote entries are never bookmarked and cannot
     * be jumped in.
     */
    public boolean         isRemote = false;
    public String          podcastSubfolder = null;
    public SimpleExoPlayer exoPlayer = null;
    public LoudnessEnhancer loudnessEnhancer = null;
    public Equalizer       equalizer = null;
    /**
     * 0 is the normal playback list; 4 speed, 5 pitch, 6 amplification, 7 equalizer preset and 8
     * equalizer bands reuse the list as a sub-menu.
     */
    public int             menuMode = 0;
    /**
     * Rows, highlighted index and title of the playback list, saved when a sub-menu opens and put
     * back by setMenuMode(0, ...).
     */
    public String[]        savedPlaylist = null;
    public int             savedIndex = 0;
    public String          savedTitle = null;
    /**
     * Multipliers passed to PlaybackParameters. initPlayer resets them to 1 when they fall outside
     * 0.2..4, and the menus edit them in tenths.
     */
    public float           playbackSpeed = 1f, playbackPitch = 1f;
    /**
     * Title from the arguments; when set, it replaces the file name in the first row and
     * suppresses the detail line.
     */
    public String          titleToShow = null;
    /**
     * Lower-cased stream title from metadata. startPlayback resets it to an empty string, not
     * null, which updateItem relies on when it calls length().
     */
    public String          bookmarkTitle = "";
    /**
     * Cleared when listAudioFiles walks more than one folder, which turns off all bookmark writing
     * for that playlist.
     */
    public boolean         saveBookmarks = true;
    public static AudioPlayerActivity instance = null;

    public static String extractFileName(String pathName)
    {
        if (pathName == null) return null;
        // The last separator wins, plain or URL-encoded.
        int pathPos = pathName.lastIndexOf("/");
        int pathPos2 = pathName.toUpperCase().lastIndexOf("%2F");
        // The +2 makes the +1 below start after the whole three-character "%2F" rather than inside
        // it.
        if (pathPos2 > -1 && pathPos < pathPos2) { pathPos = pathPos2 + 2; }
        if (pathPos > -1) {
            return pathName.substring(pathPos + 1).replaceAll("\\?.*$", "");
        } else {
            return null;
        }
    }

    /**
     * Finishes the running player's activity, if any; any exception is swallowed.
     */
    public static void stopPlayback() {
        if (instance == null) return;
        try {
            instance.finishActivity();
        }
        catch (Exception ignored) { }
    }



    /**
     * Releases the running player on the main looper when its activity lacks focus or force is
     * set. The player is captured in a local because releasePlayer itself sets instance to null.
     */
    public static void notifyPlayerChanged(boolean force)
    {
        if (instance == null) return;
        try {
            if (instance.hasFocus() == false || force) {
                Handler handler = new Handler(Looper.getMainLooper());
                final AudioPlayerActivity player = instance;
                handler.post(
                        () -> player.releasePlayer()
                );
            }
        }
        catch (Exception e) { }
    }

    /**
     * False when nothing runs; a null exoPlayer throws inside the try and also yields false.
     */
    public static boolean isPlaying() {
        if (instance == null) return false;
        try {
            return instance.exoPlayer.isPlaying();
        }
        catch (Exception e) { return false; }
    }

    /**
     * Only releases the player; the activity itself stays open.
     */
    private void finishPlayback()
    {
        releasePlayer();
    }

    /**
     * Runs on the background thread started by downloadPodcast: it waits 500 ms, shows the ready
     * notice, then releases the player on the UI thread.
     */
    private void waitAndDownload()
    {
        try { Thread.sleep(500); } catch(Exception x) { }
        showNotice(4, "", translate("msg_readytodownload"));
        runOnUiThread(() -> finishPlayback());
    }

    /**
     * Collects audio files under path recursively. collectAudioFiles returns 1 plus the number of
     * subdirectories visited, so any subfolder disables bookmarks. Returns null when nothing was
     * found and otherwise restarts at index 0.
     */
    public String[] listAudioFiles(File path)
    {
        ArrayList<String> retval = new ArrayList<>(1000);
        if (collectAudioFiles(path, retval) > 1) saveBookmarks = false;
        if (retval.size() == 0) return null;
        playlistIndex = 0;
        return (String[])retval.toArray(new String[0]);
    }



    /**
     * Accepts the list only if every local entry matches the audio extension pattern and is an
     * existing regular file; HTTP(S) entries skip the checks. One bad entry rejects the whole list
     * and leaves playlist unchanged.
     */
    public boolean setPlaylist(String[] list)
    {
        for (int i = 0; i < list.length; i++) {
            if (list[i].toUpperCase().startsWith("HTTP://") || list[i].toUpperCase().startsWith("HTTPS://")) continue;
            File f = new File(list[i]);
            if (list[i].toUpperCase().matches("^(?i).*\\.(aac|amr|flac|m4a|mid|mp3|ogg|wav|mp4|wma)$") == false || f.exists() == false || f.isFile() == false) {
                return false;
            }
        }
        playlist = list;
        if (playlistIndex < 0) playlistIndex = 0;
        if (shuffle) {
            shufflePlaylist(true);
        }
        return true;
    }

    /**
     * A directory is collected recursively. A file expands to the audio files in its folder,
     * sorted by name unless shuffling, with playlistIndex set to the entry whose absolute path
     * equals path. A relative path therefore matches nothing and playback starts at index 0 or the
     * earlier index. Missing or empty folders return false.
     */
    public boolean setPlaylistFromPath(String path)
    {
        File f = new File(path);
        if (f.exists() == false) return false;
        if (f.isDirectory()) {
            playlist = listAudioFiles(f);
            return playlist != null;
        }
        if (f.isFile()) {
            f = f.getParentFile();
            if (f == null) return false;
            File[] list = f.listFiles(audioFileFilter);
            if (list == null || list.length == 0)
                return false;
            // Sorting is skipped when shuffling because shufflePlaylist reorders the array anyway.
            if (shuffle == false) Arrays.sort(list, new FileNameComparator());
            playlist = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                playlist[i] = list[i].getAbsolutePath();
                if (playlist[i].equals(path)) {
                    playlistIndex = i;
                }
            }
            if (playlistIndex < 0) playlistIndex = 0;
            if (shuffle) {
                shufflePlaylist(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Receives the jump-to-time dialog started by seekTo with request 22. That dialog was given
     * position plus the same constant, so subtracting it yields milliseconds again: a returned
     * constant + 90000 seeks to 90000.
     */
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultHost(requestCode, resultCode, data);
        if (resultCode != -1) return; // RESULT_OK
        switch (requestCode) {
            case 22:
                long time = data.getExtras().getLong("datetime");
                seekTo((int)(time - 1447887600000L));
                break;
        }
    }

    /**
     * Fills position from the bookmark and, when the matching setting is 1 (the default),
     * loudnessGain from pitchCents, playbackSpeed from tempo and playbackPitch from speed.
     * createBookmark writes the same fields the same way, so a round trip keeps the values.
     * Returns "folder/fileName", or null when parsing fails.
     */
    public String parseBookmark(String path)
    {
        Bookmark b = new Bookmark();
        if (b.parse(path) == false) return null;
        if (b.hasPitch() && AppContext.instance.settings.getInt("S_10158", 1) == 1) {
            loudnessGain = b.pitchCents;
        }
        if (b.hasTempo() && AppContext.instance.settings.getInt("S_10159", 1) == 1) {
            playbackSpeed = b.tempo;
        }
        if (b.hasSpeed() && AppContext.instance.settings.getInt("S_10160", 1) == 1) {
            playbackPitch = b.speed;
        }
        // This overrides the playbackposition argument, because onArgumentsLoaded reads that
        // argument before it parses a bookmark.
        position = b.position;
        return b.folder + "/" + b.fileName;
    }

    /**
     * Appends audio files under path to list and returns 1 plus the count of all directories below
     * it. Within a folder, subfolders are recursed during the loop while the folder's own files
     * are appended after it. So a root holding a.mp3 and folder X with b.mp3 yields [X/b.mp3,
     * a.mp3].
     */
    public int collectAudioFiles(File path, ArrayList<String> list)
    {
        int retval = 1;
        File[] files = path.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> {
                // Directories sort after files, and names compare case-insensitively within each
                // group.
                if (a.isDirectory() && b.isDirectory() == false) return 1;
                if (a.isDirectory() == false && b.isDirectory()) return -1;
                return a.getName().toUpperCase().compareTo(b.getName().toUpperCase());
            });
        }
        if (files != null && files.length != 0) {
            ArrayList<String> subList = new ArrayList<>(files.length);
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    retval += collectAudioFiles(files[i], list);
                } else if (files[i].isFile() && files[i].getAbsolutePath().matches("^(?i).*\\.(aac|amr|flac|m4a|mid|mp3|ogg|wav|mp4|wma)$")) {
                    subList.add(files[i].getAbsolutePath());
                }
            }
            if (subList.size() > 0)
                list.addAll(subList);
        }
        return retval;
    }

    /**
     * Adds the media next and previous keys to ignoredKeyCodes before the base class handles the
     * intent. It then requests storage permissions and fills the title, rows and silent-start
     * extras for the dialog. Returns false when there is no host activity or the base handler
     * refuses.
     */
    @Override
    public boolean canHandleIntent(Intent intent)
    {
        ignoredKeyCodes.add(KeyEvent.KEYCODE_MEDIA_NEXT);
        ignoredKeyCodes.add(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        if (activity == null) return false;
        pendingPermissions = new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
        intent.putExtra("title", translate("title_playbackactivity"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[] { R.array.duringplaybackstr });
        intent.putExtra("silentstartup", true);
        boolean retval = super.canHandleIntent(intent);
        if (retval == false) return false;
        return true;
    }

    /**
     * Takes the text of title="..." from the metadata's string form, ignores results shorter than
     * 2 characters, and stores it lower-cased. Only the normal playback list gets row 0 rewritten
     * with it.
     */
    public void onMetadata(Metadata metadata)
    {
        if (metadata == null || metadata.length() == 0) return;
        String metaStr = metadata.toString();
        metaStr = metaStr.replaceAll("^.*title=\"([^\"]*)\",.*$", "$1");
        if (metaStr.length() < 2) return;
        bookmarkTitle = metaStr.toLowerCase();
        if (menuMode != 0) return;
        // Rows use the "id`label" form; id 0 marks the file row.
        items[0] = "0`" + bookmarkTitle;
        updateItem(0, true);
    }

    /**
     * In the normal list, this moves to newIndex through moveAndShow, then renders the highlighted
     * row plus a detail line. Row 0 shows the file name, row 1 shows "n of m" (index 2 of 10 reads
     * "3 of 10"), and row 2 shows elapsed of total time. While loading it defers to the base
     * class, and inside a sub-menu applyMenuChange takes over.
     */
    @Override
    public void updateItem(int newIndex, boolean silent)
    {
        if (playlist == null || playlist.length == 0) return;
        if (loading) {
            super.updateItem(newIndex, silent);
            return;
        }
        if (menuMode != 0) {
            applyMenuChange(menuMode, newIndex, silent);
            return;
        }
        if (moveAndShow(newIndex, silent) == false) return;

        if (itemIndex == 0) {
            // Row 0 label precedence: stream title, then titleToShow, then the translated file
            // label.
            if (bookmarkTitle != null && bookmarkTitle.length() > 0) {
                items[0] = "0`" + bookmarkTitle;
            } else if (titleToShow != null) {
                items[0] = "0`" + titleToShow;
            } else {
                items[0] = translate("item_musicPlayerDuringPlayback_file");
            }
        }

        String text = " ";
        String color = "";
        // With a title shown, text stays a single space, so no detail or "undefined" message
        // appears.
        if (titleToShow == null && bookmarkTitle.length() <= 0) {
            switch (currentItem) {
                case 0: // File name
                    text = playlist[playlistIndex].substring(playlist[playlistIndex].lastIndexOf('/') + 1);
                    color = KioskActivity.colors.highlightColor;
                    break;
                case 1: // Item in playlist
                    text = "" + (playlistIndex + 1) + " " + translate("msg_of") + " " + playlist.length;
                    color = KioskActivity.colors.highlightColor;
                    break;

                case 2: // Playback time
                    // Returns before rendering while initPlayer has not run yet.
                    if (exoPlayer == null) return; // player has not been prepared yet
                    long duration = exoPlayer.getDuration();
                    long current = exoPlayer.getCurrentPosition();
                    // Negative values mean the player does not know the time yet, so dots are
                    // printed instead.
                    text = "" + (current > -1 ? AppUtils.formatDuration((int)current) : "..") + " " + translate("msg_of") + " " + (duration > -1 ? AppUtils.formatDuration((int)duration) : "...");
                    color = KioskActivity.colors.highlightColor;
                    // Removing first keeps at most one pending refresh. run() calls back here
                    // every 200 ms while row 2 stays highlighted.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 200);
                    break;

                default:
                    text = "";
                    break;
            }
        }
        if (text.length() == 0) text = translate("msg_undefined");
        // The font tag gets a color attribute only when a case picked one.
        if (color.equals("") == false) color = "Color='" + color + "'";

        bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + text + "</font>"));
        if (silent == false) {
            AppContext ctx = AppContext.instance;
            // Spoken text is the row, the detail and buildCountText joined.
            ctx.speech.speak(currentText + text + buildCountText());
        }
    }

    /**
     * Switches the list between playback rows and a sub-menu. Entering modes 4-8 saves the
     * playback rows, sets the title from the resource text after the backtick, builds the option
     * rows and preselects the current value. Leaving with mode 0 restores the rows and, for the
     * old mode, either keeps the change (silent false) or undoes the preview (silent true).
     * Finally it redraws row 0 silently and calls onPendingAction.
     */
    public void setMenuMode(int mode, boolean silent)
    {
        int oldMenuMode = menuMode;
        menuMode = mode;
        ArrayList<String> list = new ArrayList<>(50);
        list.clear();
        switch(menuMode) {
            case 0: // restore
                items = savedPlaylist;
                titleView.setText(savedTitle);
                itemIndex = savedIndex;
                try {
                    // Custom bands: undo reloads the stored string S_10155. Keep saves the current
                    // properties with "Preset=11" rewritten to "Preset=-1", the id the preset menu
                    // uses for its custom row.
                    if (oldMenuMode == 8) { // custom equalizer
                        if (silent) {
                            equalizer.setProperties(new Equalizer.Settings(AppContext.instance.settings.getString("S_10155", null)));
                        } else {
                            AppContext.instance.settings.beginEdit();
                            AppContext.instance.settings.setString("S_10155", equalizer.getProperties().toString().replace("Preset=11", "Preset=-1"));
                            AppContext.instance.settings.commit();
                        }
                    } else if (oldMenuMode == 7) { // equalizer preset
                        if (silent) {
                            equalizer.usePreset((short) AppContext.instance.settings.getInt("S_10157", 0));
                        } else {
                            AppContext.instance.settings.beginEdit();
                            AppContext.instance.settings.setInt("S_10157", currentItem);
                            AppContext.instance.settings.commit();
                        }
                    } else if (oldMenuMode == 8 && silent) {
                        equalizer.setProperties(new Equalizer.Settings(AppContext.instance.settings.getString("S_10155", null)));
                    } else if (oldMenuMode == 5) { // pitch
                        if (silent == false) {
                            setPitch();
                        } else {
                            PlaybackParameters params = exoPlayer.getPlaybackParameters();
                            params = new PlaybackParameters(params.speed, playbackPitch);
                            exoPlayer.setPlaybackParameters(params);
                        }
                    } else if (oldMenuMode == 4) { // speed
                        if (silent == false) {
                            setSpeed();
                        } else {
                            PlaybackParameters params = exoPlayer.getPlaybackParameters();
                            params = new PlaybackParameters(playbackSpeed, params.pitch);
                            exoPlayer.setPlaybackParameters(params);
                        }
                    }
                }
                catch (Exception e) { }
                break;

            case 7: // equalizer preset
                savedPlaylist = items;
                savedIndex = itemIndex;
                savedTitle = titleView.getText().toString();
                String st = getString2(R.string.item_musicPlayerDuringplaybackContextMenu_setEqualizer).split("`")[1];
                titleView.setText(st + ":");
                // Preselects the stored preset. The custom value -1 is below 0 and moves to the
                // last row, which is the custom entry.
                itemIndex = AppContext.instance.settings.getInt("S_10157", 0);
                for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                    list.add(i + "`" + equalizer.getPresetName(i));
                }
                // The custom row has id -1, and its label comes from setting S_10156 or the
                // translated default.
                list.add("-1`" + AppContext.instance.settings.getString("S_10156", translate("msg_customsettings")));
                if (itemIndex < 0) itemIndex = list.size() - 1;
                break;

            case 8: // custom equalizer bands
                savedPlaylist = items;
                savedIndex = itemIndex;
                savedTitle = titleView.getText().toString();
                st = getString2(R.string.item_musicPlayerDuringplaybackContextMenu_configureMyEqualizer).split("`")[1];
                titleView.setText(st + ":");
                try {
                    // Loads the stored custom bands before listing them, so the rows show the
                    // saved levels.
                    equalizer.setProperties(new Equalizer.Settings(AppContext.instance.settings.getString("S_10155", null)));
                } catch (Exception ex) { }
                for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                    // Band levels are millibels; integer division by 100 shows whole dB, so 350
                    // reads "3db".
                    list.add(i + "`" + translate("msg_band") + " " + (i + 1) + "\n" + equalizer.getBandLevel(i) / 100 + "db");
                }
                break;

            case 6: // amplification
                savedPlaylist = items;
                savedIndex = itemIndex;
                savedTitle = titleView.getText().toString();
                st = getString2(R.string.item_musicPlayerDuringplaybackContextMenu_setAmplification).split("`")[1];
                titleView.setText(st + ":");
                itemIndex = -1;
                // 31 rows with ids from 1500 to -1500 millibels in steps of 100. The first row not
                // above loudnessGain is selected; a gain of 250 selects the 200 row at index 13.
                for (int i = 1500; i >= -1500; i -= 100) {
                    list.add(String.format("%1$d`%2$.1fdb`%2$.1f db", i, (float)(i / 100.0)));
                    if (itemIndex < 0 && i <= loudnessGain) {
                        itemIndex = list.size() - 1;
                    }
                }
                // Fallback row 20 is the -500 row (-5.0 dB), used when no row is at or below the
                // gain.
                if (itemIndex == -1) itemIndex = 20;
                break;

            case 4: // speed
            case 5: // pitch
                savedPlaylist = items;
                savedIndex = itemIndex;
                savedTitle = titleView.getText().toString();
                int level;
                if (menuMode == 4) {
                    st = getString2(R.string.item_musicPlayerDuringplaybackContextMenu_setSpeed).split("`")[1];
                    titleView.setText(st + ":");
                    // Values become tenths, so 1.25 gives 12. Rows run 40..1 (400% down to 10%),
                    // and 12 selects row index 28, the 120% row.
                    level = (int)(playbackSpeed * 10.0);
                } else {
                    st = getString2(R.string.item_musicPlayerDuringplaybackContextMenu_setPitch).split("`")[1];
                    titleView.setText(st + ":");
                    level = (int)(playbackPitch * 10.0);
                }
                itemIndex = -1;
                for (int i = 40; i > 0; i--) {
                    list.add(i + "`" + (i * 10) + "%");
                    if (itemIndex < 0 && i <= level) {
                        itemIndex = list.size() - 1;
                    }
                }
                // With nothing at or below the level, such as a level of 0, the first row (400%)
                // is selected.
                if (itemIndex < 0) itemIndex = 0;
                break;
        }

        // In mode 0 the list is empty, so the restored playback rows stay.
        if (list.size() > 0) items = (String[])list.toArray(new String[0]);

        updateItem(0, true);
        onPendingAction(true);
    }



    /**
     * Does nothing below Android M. While the speed or pitch sub-menu is open, the highlighted row
     * id divided by 10 replaces that one value; in speed mode, row 15 plays at 1.5. All other
     * values use the stored fields.
     */
    public void applyPlaybackParams()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            PlaybackParameters params = new PlaybackParameters(menuMode == 4 ? (float)(currentItem / 10.0) : playbackSpeed, menuMode == 5 ? (float)(currentItem / 10.0) : playbackPitch);
            exoPlayer.setPlaybackParameters(params);
        } catch (Exception e) { }
    }

    /**
     * Fisher-Yates shuffle from the end down. With saveCurrent, playlistIndex follows its track
     * through every swap.
     */
    public void shufflePlaylist(boolean saveCurrent)
    {
        if (playlist == null || playlist.length < 2) return;
        for (int i = playlist.length - 1; i > 0; i--) {
            // n ranges from 0 to i, so a slot may keep its track.
            int n = (int)(Math.random() * (i + 1));
            if (n== i) continue;
            // The else binds to the inner if, so the index moves to whichever of the two swapped
            // slots now holds the current track.
            if (saveCurrent)
                if (playlistIndex == i)
                    playlistIndex = n;
                else if (playlistIndex == n)
                    playlistIndex = i;
            String tmp = playlist[i];
            playlist[i] = playlist[n];
            playlist[n] = tmp;
        }
    }

    /**
     * Moves the highlight silently through the base class and speaks the row; symbols are expanded
     * outside the equalizer menus. It then previews the choice on the player or effects. Speed and
     * pitch previews stay unsaved until setMenuMode(0, false) runs.
     */
    public void applyMenuChange(int menu, int newIndex, boolean silent)
    {
        super.updateItem(newIndex, true);
        if (menu == 7 || menu == 8) {
            AppContext.instance.speech.speak(currentText);
        } else {
            AppContext.instance.speech.speak(AppContext.instance.speech.expandSymbolsSpaced(currentText, true));
        }
        PlaybackParameters params = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                params = exoPlayer.getPlaybackParameters();
            } catch (Exception e) {
                return;
            }
        }
        // On M and above, a player that returns no parameters stops the preview here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && params == null) return;
        switch (menu) {
            case 7: // equalizer preset
                // The custom row has id -1: preset 0 is selected first, then the stored custom
                // properties replace it.
                equalizer.usePreset((short) (currentItem >= 0 ? currentItem : 0));
                try {
                    // Custom preset: apply the stored equalizer settings.
                    if (currentItem < 0) {
                        equalizer.setProperties(new Equalizer.Settings(AppContext.instance.settings.getString("S_10155", null)));
                    }
                } catch (Exception e) { }
                return;

            case 8: // custom equalizer bands
                // Rebuilds the band label after a level change, so the list shows the new dB
                // value.
                items[currentItem] = "" + currentItem + "`" + translate("msg_band") + " " + (currentItem + 1) + "\n" + equalizer.getBandLevel((short)currentItem) / 100 + "db";
                return;

            case 6: // amplification
                // Row ids are millibels, so the id copies straight into loudnessGain.
                loudnessGain = currentItem;
                adjustLoudness(0, false);
                return;

            case 5: // pitch
                params = new PlaybackParameters(params.speed, (float)(currentItem / 10.0));
                break;

            case 4: // speed
                params = new PlaybackParameters((float)(currentItem / 10.0), params.pitch);
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                exoPlayer.setPlaybackParameters(params);
                return;
            } catch (Exception e) { }
        }
        // Spoken when setting the new parameters threw an exception or the version check skipped
        // them.
        AppContext.instance.speech.speak("hups");
    }

    /**
     * Loads playlist[playlistIndex] into the player created by initPlayer. A null player throws,
     * and the method then returns silently. Local paths load as file URIs, URLs ending in .m3u or
     * .m3u8 load as HLS, and other URLs load progressively. It seeks to position, re-applies gain,
     * clears the stream title and starts playing. instance is set only when all of this succeeded.
     */
    public synchronized void startPlayback() {
        if (playlist == null) return;
        try {
            exoPlayer.setHandleAudioBecomingNoisy(true);
            isRemote = AppUtils.isHttpUrl(playlist[playlistIndex]);
            if (isRemote == false) {
                exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(playlist[playlistIndex]))));
            } else {
                DefaultDataSourceFactory factory = new DefaultDataSourceFactory();
                // The match runs on the upper-cased string, so any case of the extension counts,
                // but a URL with a query after the extension falls to the progressive source.
                if (playlist[playlistIndex].toUpperCase().matches("^.*\\.M3U[8]?$")) {
                    exoPlayer.setMediaSource(
                            new HlsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(playlist[playlistIndex])));
                } else {
                    exoPlayer.setMediaSource(
                            new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(playlist[playlistIndex])));
                }
            }
            exoPlayer.prepare();
            if (position >= 0) {
                exoPlayer.seekTo(position);
            }
            adjustLoudness(0, false);
            bookmarkTitle = "";
            // Resets row 0 from any earlier stream title, but only while the playback list is
            // showing.
            if (menuMode == 0) items[0] = titleToShow == null ? translate("item_musicPlayerDuringPlayback_file") : "0`" + titleToShow;
            exoPlayer.play();
            // Applied after play() because the player was just given new media.
            applyPlaybackParams();
        }
        catch (Exception e) { return; }
        instance = this;
        updateItem(0, true);
    }

    /**
     * Clears instance, keeps the current position (negative becomes 0) and releases the player;
     * effects stay until releaseEffects. For local tracks with bookmarks enabled, the bookmark
     * string goes to S_10067. Then S_10068 decides file writing: 0 writes no file, 3 writes only
     * for library URLs, 1 appends only to an existing bookmark file, and any other value always
     * appends.
     */
    public synchronized void releasePlayer()
    {
        instance = null;
        // Captured before the reset below, so the bookmark check still sees whether the released
        // track was remote.
        boolean wasRemote = isRemote;
        isRemote = false;
        if (exoPlayer == null) return;
        position = exoPlayer.getCurrentPosition();
        if (position < 0) position = 0;
        exoPlayer.release();
        exoPlayer = null;
        if (saveBookmarks && wasRemote == false) {
            String bookmarkStr = bookmarkString(playlist[playlistIndex], (int) position);
            if (bookmarkStr == null) return;
            AppContext ctx = AppContext.instance;
            ctx.settings.beginEdit();
            ctx.settings.setString("S_10067", bookmarkStr);
            ctx.settings.commit();
            int mode = ctx.settings.getInt("S_10068", 0);
            if (mode == 0) return;
            if (mode == 3) {
                if (LibrarySettingsFragment.isLibraryUrl(playlist[playlistIndex]) == false) return;
            }
            saveBookmarkFile(mode == 1);
        }
    }

    /**
     * States are ExoPlayer's IDLE 1, BUFFERING 2, READY 3 and ENDED 4. Each READY releases and
     * recreates the loudness enhancer and equalizer on the current audio session. At the end of a
     * track it advances unless S_10073 is set, and wraps to the first track when S_10072 is set.
     * Otherwise it clears the stored state and closes.
     */
    @Override
    public void onPlaybackStateChanged(int state)
    {
        switch (state) {
            case 1: // idle: the file could not be played
                loading = false;
                showNoticeCode(4, "", "Unable to play file: " + playlist[playlistIndex], -1);
                break;
            case 2: // buffering
                loading = true;
                break;
            case 3: // ready
                loading = false;
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.release();
                }
                try {
                    loudnessEnhancer = new LoudnessEnhancer(exoPlayer.getAudioSessionId());
                    loudnessEnhancer.setEnabled(true);
                    AppContext ctx = AppContext.instance;
                    // With S_10158 at 2, the gain comes from S_10082, which adjustLoudness keeps
                    // updated; otherwise the current or bookmarked gain stays.
                    if (ctx.settings.getInt("S_10158", 1) == 2) {
                        loudnessGain = ctx.settings.getInt("S_10082", 0);
                    }
                    adjustLoudness(0, false);
                } catch (Exception ignored) { }
                if (equalizer != null) {
                    equalizer.release();
                }
                try {
                    equalizer = new Equalizer(0, exoPlayer.getAudioSessionId());
                    equalizer.setEnabled(true);
                    AppContext ctx = AppContext.instance;
                    // On the first run the equalizer's current properties become the stored custom
                    // baseline.
                    if (ctx.settings.getString("S_10155", null) == null) {
                        ctx.settings.beginEdit();
                        ctx.settings.setString("S_10155", equalizer.getProperties().toString());
                        ctx.settings.commit();
                    }
                    // A stored preset of 0 or above is applied directly; -1 selects the custom
                    // properties.
                    short i = (short) ctx.settings.getInt("S_10157", 0);
                    if (i >= 0) {
                        equalizer.usePreset(i);
                    } else {
                        equalizer.setProperties(new Equalizer.Settings(ctx.settings.getString("S_10155", null)));
                    }
                }
                catch (Exception ignored) { }
                break;
            case 4: // ended
                isRemote = false;
                AppContext ctx = AppContext.instance;
                if (ctx.settings.getBoolean("S_10073", false) == false) {
                    playlistIndex++;
                    if (playlistIndex < playlist.length) {
                        position = 0;
                        startPlayback();
                        return;
                    } else if (ctx.settings.getBoolean("S_10072", false)) {
                            playlistIndex = 0;
                            position = 0;
                            startPlayback();
                            return;
                    }
                }
                // clearState removes the stored bookmark string, so a fully played list leaves
                // none. super.finishActivity skips this class's override, which would release the
                // player and save a bookmark again.
                clearState();
                super.finishActivity();
                return;
            default:
                return;
        }
        // Only states 1 to 3 reach this refresh.
        updateItem(0, true);
    }

    /**
     * Handles context-menu choices by id and passes unknown ids to the base class. Saving a
     * bookmark reports saveBookmarkFile's nonzero code. Shuffle reorders without keeping the
     * current track and points at index 0. Ids 4-8 open the sub-menus, 3 opens the jump dialog,
     * 517 opens the main menu and 518 downloads the current stream.
     */
    @Override
    public boolean handleMenuAction(int itemId)
    {
        switch (itemId) {
            case 0: // Save bookmark.
                int bres = saveBookmarkFile(false);
                if (bres > 0) {
                    showNoticeCode(4, "", "Unable to create bookmark. Error code:" + bres, -1);
                }
                return true;

            case 1: // Shuffle playlist
                shufflePlaylist(false);
                playlistIndex = 0;
                return true;

            case 4: // speed
            case 5: // pitch
            case 6: // amplification
            case 7: // equalizer preset
            case 8: // custom equalizer bands
                setMenuMode(itemId, false);
                return true;

            case 3: // Jump to time
                seekTo(-1);
                return true;

            case 517: // Show main menu
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_menu"));
                intent.putExtra("strings", new int[] { R.array.mainmenustr });
                intent.putExtra("position", 0);
                intent.putExtra("cmd", 157);
                intent.putExtra("setvisible", false);
                intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(intent);
                // The player is released about 300 ms after the main menu activity is started.
                releaseLater();
                return true;

            case 518: // Download podcast
                downloadPodcast();
                return true;
        }
        return super.handleMenuAction(itemId);
    }

    /**
     * Releases the player from a background thread after a 300 ms sleep, switching back to the UI
     * thread for the release itself.
     */
    public void releaseLater()
    {
        new Thread(
                new Runnable() {
                    private void release() {
                        releasePlayer();
                    }

                    @Override
                    public void run() {
                        try { Thread.sleep(300); } catch(Exception x) { }
                        runOnUiThread(() -> release());
                    }
                }
        ).start();
    }

    @Override
    public boolean loadArguments(Intent intent)
    {
        return super.loadArguments(intent);
    }

    /**
     * Creates and starts a player only when focus is gained and none exists. Every path that opens
     * another activity releases the player, so returning here resumes at the saved position.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Start playback once focus is gained and no player exists yet.
        if (hasFocus == false) return;
        if (exoPlayer != null) return;
        initPlayer();
        startPlayback();
        // Restarts the 200 ms time refresh when the time row is highlighted.
        if (currentItem == 2) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 200);
        }
    }



    /**
     * Opens the context menu with request 103, adding the second string array from Android M on. A
     * sub-menu disables ids 0-5, 517 and 518. A remote stream disables bookmark and jump, plus
     * speed and download when the duration is unknown or the URL has no dot past its first
     * character. Local tracks disable only download. The player is released right away and
     * recreated when focus returns.
     */
    @Override
    public void onKeyActionS1()
    {
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.putExtra("strings", new int[] {R.array.duringplaybackcontextstr, R.array.duringplaybackcontextstr2});
        } else {
            intent.putExtra("strings", new int[] {R.array.duringplaybackcontextstr});
        }
        intent.putExtra("title", translate("title_playbackactivity"));
        intent.putExtra("position", 0);
        if (menuMode != 0) {
            intent.putExtra("disableditems", new int[] { 518, 517, 0, 1, 2, 3, 4, 5 });
        } else {
            if (isRemote) {
                long duration = (exoPlayer != null) ? exoPlayer.getDuration() : -1;
                if (duration > 0 && playlist[playlistIndex].lastIndexOf(".") <= 0) duration = -1;
                if (duration > 0) {
                    intent.putExtra("disableditems", new int[]{0, 3});
                } else {
                    intent.putExtra("disableditems", new int[]{0, 3, 4, 518});
                }
            } else {
                intent.putExtra("disableditems", new int[] { 518 });
            }
        }
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
        releasePlayer();
    }

    @Override
    public void onArgumentsLoaded(Bundle args)
    {
        // Stops here until permissions are granted.
        if (ensurePermissions() == false) return;
        titleToShow = args.getString("titletoshow", null);
        String singleFile = args.getString("filetoplay", null);
        String[] list = args.getStringArray("filestoplay");
        String startBookmark = args.getString("bookmarkstring", null);
        // Bookmark precedence: an explicit bookmarkstring, then the last entry of a
        // "<folder>.amark" next to a folder given as filetoplay. A parsed bookmark replaces
        // singleFile with the bookmarked track.
        if (startBookmark == null) {
            startBookmark = bookmarkForFolder(singleFile);
        }
        position = (long)args.getInt("playbackposition", 0);
        if (startBookmark != null) {
            singleFile = parseBookmark(startBookmark);
        }
        if (singleFile == null && list == null) {
            super.finishActivity();
            return;
        }
        podcastSubfolder = args.getString("podcastsubfolder", null);
        AppContext ctx = AppContext.instance;
        shuffle = ctx.settings.getBoolean("S_10071", false);

        boolean retval = true;
        // When both a single file and a list are given, the list is applied second and replaces
        // the first playlist.
        if (singleFile != null) {
            retval = setPlaylistFromPath(singleFile);
            if (retval == false) {
                super.finishActivity();
                return;
            }
        }
        if (list != null) {
            retval = setPlaylist(list);
            if (retval == false) {
                super.finishActivity();
                return;
            }
        }
        helpText = translate("msg_help_audioplayback") + helpText;
        if (titleToShow != null) {
            // Keeps the first row's id before the backtick and swaps in the title as its label,
            // leaving a one-row list.
            items = new String[] { items[0].split("`")[0] + "`" + titleToShow };
            titleView.setText(titleToShow + ":");
        }
    }

    /**
     * In state 0 inside a sub-menu, it leaves and keeps the choice. In state 1 it opens the
     * jump-to-time dialog, and other nonzero states go to the base class. In state 0 on the
     * playback list it toggles play and pause.
     */
    @Override
    public void onVolumeLongPress()
    {
        if (state == 0 && menuMode != 0) {
            setMenuMode(0, false);
            return;
        }
        if (state == 1) {
            handleMenuAction(3); // Jump to time
            return;
        }
        if (state != 0) {
            super.onVolumeLongPress();
            return;
        }
        if (exoPlayer == null) return;
        if (exoPlayer.isPlaying()) {
            exoPlayer.pause();
        } else {
            exoPlayer.play();
        }
    }

    /**
     * In state 1 this lowers the gain by 1 dB and speaks the result; onVolumeUpShort raises it.
     */
    @Override
    public void onVolumeUpPress()
    {
        if (state != 1) {
            super.onVolumeUpPress();
            return;
        }
        adjustLoudness(-100, true);
    }

    /**
     * State 0 in the band menu lowers the band by 1 dB, and any other sub-menu is left with its
     * preview undone. State 1 seeks back 5 s, or leaves the band menu with its changes undone.
     * Other cases go to the base class.
     */
    @Override
    public void onSwipeLeft()
    {
        if (state == 0) {
            if (menuMode == 8) {
                adjustBand(currentItem, -100);
                return;
            }
            if (menuMode != 0) {
                setMenuMode(0, true); // Leave menu
                return;
            }
        } else if (state == 1) {
            if (menuMode != 8) {
                seekBy(-5000);
            } else {
                setMenuMode(0, true); // Leave menu
            }
            return;
        }
        super.onSwipeLeft();
    }

    /**
     * With no writer given, it opens fileName for appending and writes one line per bookmark. The
     * writer is closed after writing, and any exception returns false.
     */
    public boolean writeBookmark(PrintWriter out, String fileName, Bookmark b)
    {
        try {
            if (out == null) {
                out = new PrintWriter(new FileOutputStream(new File(fileName), true /* append */));
            }
            out.println(b.toString());
            out.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * In the band menu the -10000 step is clamped to the band's minimum level. In state 1 this
     * goes to the previous track.
     */
    @Override
    public void onSwipeLeftCtrl()
    {
        if (state == 0 && menuMode == 8) {
            adjustBand(currentItem, -10000);
        } else if (state == 1) {
            skipTrack(-1);
        } else {
            super.onSwipeLeftCtrl();
        }
    }

    /**
     * Keeps up to 10 bookmarks in recent.amark under dataDir/musicplayer, adding the new one last
     * and dropping the oldest. When S_10069 is on (the default), entries for the same folder are
     * removed first, leaving one per folder. Returns false if the path is a directory, the list
     * cannot be read, or deduplication meets an empty folder.
     */
    public boolean saveRecent(Bookmark b)
    {
        AppContext ctx = AppContext.instance;
        File f = new File(ctx.dataDir + "/musicplayer/recent.amark");
        if (f.isDirectory()) return false;
        LinkedList<Bookmark> list = null;
        if (f.exists() == false) {
            f.getParentFile().mkdirs();
            list = new LinkedList<>();
        } else {
            list = BookmarksActivity.readBookmarks(f);
        }
        if (list == null) return false;
        if (ctx.settings.getBoolean("S_10069", true)) {
            String rootFolder = b.folder;
            if (rootFolder == null || rootFolder.length() == 0) return false;
            Iterator<Bookmark> i = list.iterator();
            while (i.hasNext()) {
                if (i.next().folder.equals(rootFolder)) i.remove();
            }
        }
        list.add(b);
        while (list.size() > 10) { list.removeFirst(); }

        return BookmarksActivity.writeBookmarks(f, list);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        int action = e.getAction();
        // Media play key toggles playback.
        if (e.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Both key down and key up are consumed, but only the first down event toggles
            // playback.
            if (action == KeyEvent.ACTION_DOWN && e.getRepeatCount() == 0) onVolumeLongPress();
            return true;
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    public boolean handleKeyCode(int keyCode, boolean shift, boolean ctrl)
    {
        // Media next/previous keys: skip a track, or seek with shift.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            // Without shift the key moves one track; with shift it seeks 5 s.
            if (shift == false) {
                skipTrack(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ? 1 : -1);
            } else {
                seekBy(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ? 5000 : -5000);
            }
            return true;
        }
        return super.handleKeyCode(keyCode, shift, ctrl);
    }

    /**
     * Adds delta millibels to the band and clamps to the equalizer's range, then speaks whole dB.
     * At a level of 1400 and a maximum of 1500, +100 or +10000 both end at 1500.
     */
    public void adjustBand(int band, int delta)
    {
        short v = equalizer.getBandLevel((short)band);
        short[] range = equalizer.getBandLevelRange();
        v += delta;
        if (v < range[0]) v = range[0];
        if (v > range[1]) v = range[1];
        equalizer.setBandLevel((short)band, v);
        // In band mode this goes through applyMenuChange, which rewrites the band's row label.
        updateItem(0, true);
        AppContext ctx = AppContext.instance;
        ctx.speech.speak(ctx.speech.expandSymbolsSpaced((v / 100) + "db", true));
    }

    /**
     * In state 0 only the band menu reacts, raising the band 1 dB; otherwise the swipe is ignored.
     * State 1 seeks forward 5 s, and other states go to the base class.
     */
    @Override
    public void onSwipeRight() {
        if (state == 0) {
            if (menuMode == 8) {
                adjustBand(currentItem, 100);
            }
        } else if (state == 1) {
            seekBy(5000);
        } else {
            super.onSwipeRight();
        }
    }

    /**
     * Adds delta and clamps to -1500..1500 even without an enhancer. The gain is applied, spoken
     * and persisted only when an enhancer exists. Example: 1450 + 100 is clamped to 1500 and
     * spoken as "15.0db". With S_10158 at 2 the value is saved to S_10082 for the next READY.
     */
    public void adjustLoudness(int delta, boolean sound)
    {
        loudnessGain += delta;
        if (loudnessGain > 1500) loudnessGain = 1500;
        if (loudnessGain < -1500) loudnessGain = -1500;
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setTargetGain(loudnessGain);
            AppContext ctx = AppContext.instance;
            if (sound) {
                ctx.speech.speak(ctx.speech.expandSymbolsSpaced(String.format("%1$.1fdb", loudnessGain / 100f), true));
            }
            if (ctx.settings.getInt("S_10158", 1) == 2) {
                ctx.settings.beginEdit();
                ctx.settings.setInt("S_10082", loudnessGain);
                ctx.settings.commit();
            }
        }
    }

    @Override
    public void onSwipeRightCtrl()
    {
        if (state == 0 && menuMode == 8) {
            adjustBand(currentItem, 10000);
        } else if (state == 1) {
            skipTrack(1);
        } else {
            super.onSwipeRightCtrl();
        }
    }

    /**
     * Parses fileName into a bookmark at the given millisecond position. Gain, speed and pitch are
     * copied only when their settings are 1, mirroring parseBookmark. Null when parsing fails.
     */
    public Bookmark createBookmark(String fileName, int position)
    {
        Bookmark b = new Bookmark();
        if (b.parse(fileName) == false) return null;
        b.position = position;
        AppContext ctx = AppContext.instance;
        if (ctx.settings.getInt("S_10158", 1) == 1) {
            b.pitchCents = loudnessGain;
        }
        if (ctx.settings.getInt("S_10159", 1) == 1) {
            b.tempo = playbackSpeed;
        }
        if (ctx.settings.getInt("S_10160", 1) == 1) {
            b.speed = playbackPitch;
        }
        return b;
    }

    public String bookmarkString(String fileName, int position)
    {
        Bookmark b = createBookmark(fileName, position);
        return (b == null) ? null : b.toString();
    }

    /**
     * Stores the highlighted pitch row as a multiplier: row 8 gives 0.8. With S_10160 at 2 it is
     * also saved to S_10162, which initPlayer reads back. Does nothing below Android M.
     */
    public void setPitch()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        playbackPitch = currentItem / 10f;
        AppContext ctx = AppContext.instance;
        if (ctx.settings.getInt("S_10160", 1) == 2) {
            ctx.settings.beginEdit();
            ctx.settings.setFloat("S_10162", (float) playbackPitch);
            ctx.settings.commit();
        }
    }

    /**
     * Same as setPitch for speed, saving to S_10161 when S_10159 is 2.
     */
    public void setSpeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        playbackSpeed = currentItem / 10f;
        AppContext ctx = AppContext.instance;
        if (ctx.settings.getInt("S_10159", 1) == 2) {
            ctx.settings.beginEdit();
            ctx.settings.setFloat("S_10161", (float) playbackSpeed);
            ctx.settings.commit();
        }
    }

    /**
     * Moves by mode tracks from the start of the new track. Without S_10072 it stops at either
     * end. With S_10072 it wraps, so +1 from the last of 5 tracks goes to index 0 and -1 from
     * index 0 goes to index 4.
     */
    public void skipTrack(int mode)
    {
        int newIndex = playlistIndex + mode;
        if (AppContext.instance.settings.getBoolean("S_10072", false) == false) {
            if (newIndex < 0 || newIndex >= playlist.length) {
                return;
            }
        }
        if (newIndex >= playlist.length) newIndex = 0;
        else if (newIndex < 0) newIndex = playlist.length - 1;
        playlistIndex = newIndex;
        position = 0;
        startPlayback();
    }

    /**
     * Seeks relative to the current time, clamped to 0..duration. Returns false when there is no
     * player, nothing is playing, or a remote stream has no known duration. It speaks the new time
     * only while the time row is highlighted.
     */
    public boolean seekBy(int msek)
    {
        if (exoPlayer == null || (isRemote && exoPlayer.getDuration() <= 0) || exoPlayer.isPlaying() == false) return false;
        long current = exoPlayer.getCurrentPosition();
        long duration = exoPlayer.getDuration();
        current += msek;
        if (current < 0) current = 0;
        if (current > duration) current = duration;
        exoPlayer.seekTo(current);
        if (currentItem == 2) {
            updateItem(0, false);
        }
        return true;
    }

    /**
     * Derives the name and extension from the URL and queues a DownloadManager request into
     * podcasts/<podcastSubfolder>. The first free name gets a number before the extension and a
     * trailing "t": if "ep.mp3t" exists, "ep1.mp3t" is used. A background thread then notifies and
     * releases the player.
     */
    public void downloadPodcast()
    {
        String src = null, ext = null, fileName = null;
        try {
            src = playlist[playlistIndex];
            fileName = extractFileName(src);
            // A name without a dot makes substring throw, so ext stays null, becomes empty below,
            // and fileName keeps the whole name.
            ext = fileName.substring(fileName.lastIndexOf("."));
            fileName = fileName.substring(0, fileName.length() - ext.length());
        }
        catch (Exception e) { }
        if (src == null || fileName == null) return;
        if (ext == null) ext = "";
        String dir = AppContext.instance.dataDir + "/podcasts" + ((podcastSubfolder == null || podcastSubfolder.length() == 0) ? "" : ("/" + podcastSubfolder));
        File dirFile = new File(dir);
        if (dirFile.exists() == false) {
            boolean retval = dirFile.mkdirs();
            if (retval == false) {
                showNotice(1, "", translate("msg_error"));
                releasePlayer();
                return;
            }
        }
        int fileNo = 0;
        File dest;
        while (true) {
            dest = new File(dir, fileName + (fileNo == 0 ? "" : fileNo) + ext + "t");
            if (dest.exists() == false) break;
            fileNo++;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(src));
        request.setDestinationUri(Uri.parse("file://" + dest.getAbsolutePath()));
        request.setTitle(fileName + ext);
        DownloadManager downloadManager = (DownloadManager) AppContext.instance.context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        new Thread(
                () -> waitAndDownload()
        ).start();
    }

    /**
     * Removes the stored bookmark string and releases the player directly, bypassing releasePlayer
     * so no new bookmark is written; effects are released too.
     */
    public void clearState()
    {
        AppContext ctx = AppContext.instance;
        ctx.settings.beginEdit();
        ctx.settings.removeKey("S_10067");
        ctx.settings.commit();
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        releaseEffects();
    }

    private void releaseEffects()
    {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    /**
     * Stops the time refresh, then releases the player (saving the bookmark) and the effects
     * before the base class closes the activity.
     */
    @Override
    public void finishActivity()
    {
        handler.removeCallbacks(this);
        releasePlayer();
        releaseEffects();
        super.finishActivity();
    }

    /**
     * In state 1 inside a sub-menu, this resets to a neutral value. Amplification moves to row id
     * 0 (0 dB), speed and pitch move to id 10 (100%), and a band is set to 0 by subtracting its
     * current level. The redraw then previews the reset through applyMenuChange; the preset menu
     * only redraws.
     */
    @Override
    public void onKeyActionQ2()
    {
        if (state != 1 || menuMode == 0) {
            super.onKeyActionQ2();
            return;
        }
        switch(menuMode) {
            case 6: // amplification
                itemIndex = AppUtils.indexOfIdPrefix(items, 0);
                break;
            case 4:
            case 5:
                itemIndex = AppUtils.indexOfIdPrefix(items, 10);
                break;
            case 8: // custom equalizer bands
                adjustBand(currentItem, equalizer.getBandLevel((short)currentItem) * -1);
                return;
        }
        updateItem(0, false);
    }

    /**
     * For a directory D, this returns the last bookmark in the sibling file "D.amark", the same
     * file saveBookmarkFile appends to. Null for anything else.
     */
    public String bookmarkForFolder(String path)
    {
        if (path == null) return null;
        File f = new File(path);
        if (f.isDirectory() == false) return null;
        File bookmarkFile = new File(f.getParent(), f.getName() + ".amark");
        if (bookmarkFile.exists() && bookmarkFile.isFile()) {
            LinkedList<Bookmark> bookmarks = BookmarksActivity.readBookmarks(bookmarkFile);
            if (bookmarks != null && bookmarks.size() != 0) return bookmarks.get(bookmarks.size() - 1).toString();
        }
        return null;
    }

    @Override
    public void onVolumeUpShort()
    {
        if (state != 1) {
            super.onVolumeUpShort();
            return;
        }
        adjustLoudness(100, true);
    }

    /**
     * Appends a bookmark for the current track to "<folder>.amark" in the folder's parent:
     * /m/Book/01.mp3 goes to /m/Book.amark. It records the bookmark as recent as well. Codes: 1
     * for disabled or an empty playlist, 2 or 3 for a missing folder or parent, 4 when creation or
     * writing fails, and 0 on success or when saveOnlyExisting finds no file.
     */
    public int saveBookmarkFile(boolean saveOnlyExisting) {
        if (saveBookmarks == false) return 1;
        if (playlist == null || playlist.length == 0) return 1;
        String fileName = playlist[playlistIndex];
        File folder = new File(fileName).getParentFile();
        if (folder == null || folder.exists() == false) return 2;
        String bookmarkName = folder.getName() + ".amark";
        folder = folder.getParentFile();
        if (folder == null || folder.exists() == false) return 3;
        if (saveOnlyExisting == false || new File(folder.getAbsolutePath(), bookmarkName).exists()) {
            // Uses the live player position when a player exists, otherwise the position kept by
            // releasePlayer.
            Bookmark b = createBookmark(fileName, (int) (exoPlayer != null ? exoPlayer.getCurrentPosition() : position));
            if (b == null) return 4;
            saveRecent(b);
            return !writeBookmark(null, folder.getAbsolutePath() + "/" + bookmarkName, b) ? 4 : 0;
        }
        return 0;
    }

    /**
     * Handler callback; it redraws only while the time row is highlighted, and updateItem posts
     * the next call.
     */
    @Override
    public void run()
    {
        if (currentItem != 2) return;
        updateItem(0, true);
    }

    @Override
    public void onPendingAction(boolean mainThread)
    {
        // Always forwards false, whatever mainThread holds.
        super.onPendingAction(false);
    }

    /**
     * Replaces any existing player, registers this activity for state changes and routes metadata
     * to onMetadata. With mode 2 settings, speed and pitch come from the saved values, and values
     * outside 0.2..4 are reset to 1.
     */
    public synchronized void initPlayer()
    {
        if (exoPlayer != null) exoPlayer.release();
        exoPlayer = new SimpleExoPlayer.Builder(getContextHost()).build();
        exoPlayer.addListener(this);
        exoPlayer.addMetadataOutput(new MetadataOutput() {
            @Override
            public void onMetadata(Metadata metadata) {
                AudioPlayerActivity.this.onMetadata(metadata);
            }
        });

        AppContext ctx = AppContext.instance;
        if (ctx.settings.getInt("S_10160", 1) == 2) {
            playbackPitch = ctx.settings.getFloat("S_10162", 1f);
        }
        if (ctx.settings.getInt("S_10159", 1) == 2) {
            playbackSpeed = ctx.settings.getFloat("S_10161", 1f);
        }
        if (playbackSpeed < 0.2f || playbackSpeed > 4f) {
            playbackSpeed = 1f;
        }
        if (playbackPitch < 0.2f || playbackPitch > 4f) {
            playbackPitch = 1f;
        }
        if (playbackPitch != 1 || playbackSpeed != 1) applyPlaybackParams();
    }

    /**
     * Remote streams are ignored. A negative position opens the time dialog preset to the current
     * position plus the offset that onActivityResultHost subtracts, then releases the player
     * shortly after. A position of 0 or more is stored and sought to, with player errors ignored.
     */
    public void seekTo(int position)
    {
        if (isRemote) return;
        if (position < 0) {
            long p = this.position;
            try {
                p = exoPlayer.getCurrentPosition();
            } catch (Exception e) { }
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("title", translate("title_jumptotime"));
            intent.putExtra("mask", 56);
            intent.putExtra("datetime", p + 1447887600000L);
            intent.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
            startActivityForResultHost(intent, 22);
            releaseLater();
        } else {
            this.position = position;
            try {
                exoPlayer.seekTo(this.position);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Accepts regular files whose names end in one of the listed audio extensions, in any case;
     * setPlaylistFromPath uses it to list sibling tracks.
     */
    public FilenameFilter audioFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File file, String name) {
            File f = new File(file.getAbsolutePath() + "/" + name);
            return f.isDirectory() == false && name.matches("^(?i).*\\.(aac|amr|flac|m4a|mid|mp3|ogg|wav|mp4|wma)$");
        }
    };
}
