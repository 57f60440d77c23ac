package sk.rentario.corvus.audioplayer;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import sk.rentario.corvus.GetDateTimeActivity;
import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.common.AppContext;
import sk.rentario.corvus.common.FileComparator;
import sk.rentario.corvus.common.Utils;

public class PlaybackActivity extends ListActivity implements
MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, Runnable {

	/**
	 * This is set while playback runs and cleared on release; releaseIfBackground acts only on it.
	 */
	protected static PlaybackActivity current = null;

	// Variables
	protected MediaPlayer player = null;
	protected String[] files = null;
	protected int index = -1;
	protected int resumePosition = 0;
	protected int volume = 10;
	protected boolean shuffle = false;
	protected Handler handler = new Handler();
	protected int retries = 3;
	protected boolean remote = false;

	// File laoding
	protected FilenameFilter audioFilter = new AudioFileFilter(this);

	/**
	 * Release the current player if its window has no focus or if onpause.
	 */
	public static void releaseIfBackground(boolean onpause) {
		if (current != null) {
			try {
				// Exceptions are swallowed so a background release never propagates.
				if (!current.hasWindowFocus() || onpause)
					current.releasePlayer();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void closeScreen() {
		// Remove "print" command
		handler.removeCallbacks(this);

		// Save last volume
		AppContext.settings.prefs.edit().putInt("S_10082", volume)
		.commit();

		// Release
		releasePlayer();

		super.closeScreen();
	}

	/**
	 * @post Media player created
	 */
	protected synchronized void createPlayer() {
		// Create new player
		if (player != null)
			player.release();

		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
	}

	/**
	 * @pre player != null and index in range of files array
	 * @post Media player started playback of index-file
	 */
	protected synchronized void startPlayback() {
		try {
			// Reset player
			player.reset();
			player.setDataSource(files[index]);

			// Check if remote
			remote = Utils.isRemote(files[index]);

			// Remote streams prepare asynchronously; onPrepared then seeks, sets volume and
			// starts. Local files prepare synchronously and start here.
			if (remote) {
				// Remote stream
				loading = true;
				updateView(0);

				// Start preparing
				player.prepareAsync();

			} else {
				player.prepare();
				if (resumePosition >= 0)
					player.seekTo(resumePosition);
				// Set volume
				adjustVolume(0);
				// Start playback
				player.start();

				// Register as current
				current = this;
				AppContext.settings.messageBox.show("");
				updateStatus(0, true);
			}

		} catch (Exception e) {
			// Show error
			loading = false;
			showMessage(4, "", "Unable to play file: " + files[index], -1);
		}
	}

	/**
	 * @post Media player is released
	 */
	public synchronized void releasePlayer() {
		current = null;
		// Only local files are resumable: a remote stream is saved with position 0, and its path
		// is not written.
		Boolean wasRemote = remote;
		remote = false;
		if (player != null) {
			resumePosition = 0;
			// Update resume position if not remote
			if (wasRemote == false) {
				resumePosition = player.getCurrentPosition();
			}
			if (resumePosition < 0)
				resumePosition = 0;
			player.release();
			player = null;

			// Save state
			if (wasRemote == false) {
				// Requires files and index to be valid whenever a local player exists.
				AppContext.settings.prefs
				.edit()
				.putString("S_10067", files[index])
				.putInt("S_10066", resumePosition).commit();

				// Automatic bookmark
				int autoBookmark = AppContext.settings.prefs.getInt("S_10068", 0);
				// Value 1 only updates an existing folder bookmark; any other nonzero value always
				// creates one.
				if (autoBookmark != 0)
					createBookmark(autoBookmark == 1);
			}

		}
	}

	/**
	 * Forget the last played file and release the player
	 */
	protected void clearSavedState() {
		// The player is released directly, not through releasePlayer, so no position or last file
		// is saved again.
		AppContext.settings.prefs.edit().remove("S_10067")
		.commit();
		if (null != player)
			player.release();
		player = null;
	}

	/**
	 * Updates media playback view
	 */
	protected void updateStatus(int direction, boolean silent) {
		// retries is shared with onDismissRequested. Starting from 3, the first three updates
		// (retries 2, 1, 0) are forced silent, and announcements begin on the fourth.
		retries--;
		if (retries >= 0) {
			// Do not announce the first updates
			silent = true;
		}
		if (files == null || files.length == 0)
			return;

		// For loading, use default message view
		if (loading)
			super.updateView(direction);

		else {

			// Move cursor
			boolean moved = (direction == 0 && selectedItem == 2 && silent);
			if (moved == false)
				moved = moveCursor(direction);

			if (moved) {
				String text = "";
				String color = "";
				int progr = 0;
				int total = 0;

				// Branch
				switch (selectedItem) {
				// Filename
				case (0):
					text = files[index].substring(files[index]
							.lastIndexOf('/') + 1);
					color = Palette.bodyColor;
					break;
					// File index
				case (1):
					text = (index + 1) + " " + getStringResource("msg_of")
					+ " " + files.length;
					color = Palette.bodyColor;
					break;

				case (2):
					if (player != null) {
						total = player.getDuration();
						progr = player.getCurrentPosition();
						text = (progr > -1 ? Utils.formatTime(progr) : "..")
						+ " " + getStringResource("msg_of") + " "
						+ (total > -1 ? Utils.formatTime(total) : "...");
						color = Palette.bodyColor;
					} else {
						// Without a player, the refresh loop is not rescheduled and stops.
						return;
					}

					// Schedule next call
					handler.removeCallbacks(this);
					// This, together with run(), makes a 200 ms loop that lives only while the
					// time item stays selected.
					handler.postDelayed(this, 200);
					break;
					// Defaullt
				default:
					break;
				}

				if (text.length() == 0) {
					text = getStringResource("msg_undefined");
				}

				// Render
				if (!color.equals(""))
					color = "Color='" + color + "'";

				// Show status
				messageView.setText(Html.fromHtml(displayText
						+ "<br/><font " + color + ">" + text + "</font>"));
				if (!silent)
					AppContext.settings.messageBox.show(itemText + text
							+ buildCounterSuffix());
			}

		}
	}

	@Override
	protected void readExtras(Bundle extras) {
		// Check permissions
		if (ensurePermissions() == true) {

			String sfile = extras.getString("filetoplay", null);
			String[] splaylist = extras.getStringArray("filestoplay");
			resumePosition = extras.getInt("playbackposition", 0);
			if (sfile == null && splaylist == null) {
				finish();
				return;
			}

			// Shuffle?
			shuffle = AppContext.settings.prefs.getBoolean(
					"S_10071", false);

			// Set playlist
			if (sfile != null) {
				if (loadFolderFrom(sfile) == false) {
					finish();
					return;
				}
			}

			// Set playlist
			if (splaylist != null) {
				// When both extras are given, the explicit playlist replaces the folder list
				// loaded above.
				if (setPlaylist(splaylist) == false) {
					finish();
					return;
				}
			}

			// Update help
			String help = getStringResource("msg_help_audioplayback") + helpText;
			helpText = help;
		}
	}

	/**
	 * Append "file;pos" line to the bookmark file at path.
	 */
	protected boolean appendBookmarkLine(PrintWriter writer, String path, String file, int pos) {
		boolean result;
		try {
			result = true;
			if (writer == null)
				writer = new PrintWriter(new FileOutputStream(new File(path), true));
			// The writer is always closed, including one passed in by the caller. The file is
			// opened for append, e.g. "/music/Album/01.mp3;12000".
			writer.println(new StringBuilder().append(file).append(";").append(pos));
			writer.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Save file to recent 10 list
	 */
	protected boolean saveRecent(String file, int pos) {
		boolean result = false;

		// Create file
		File recent = new File(AppContext.settings.dataPath
				+ "/musicplayer/recent.amark");
		if (recent.isDirectory())
			return result;

		// Load bookmarks
		LinkedList<Bookmark> bookmarks = (!recent.exists()) ? new LinkedList<Bookmark>()
				: BookmarksManagerActivity.loadBookmarks(recent);
		if (bookmarks == null)
			return result;

		// Unique support
		if (AppContext.settings.prefs.getBoolean("S_10069", true)) {

			// Unique folders, remove folder from bookmarks
			String filename;
			Iterator<Bookmark> iterator = bookmarks.iterator();
			Bookmark temp;

			// Remove
			filename = file.substring(0, file.lastIndexOf('/'));
			// A file directly under the root yields an empty folder, and nothing is saved.
			if (filename == null || filename.length() == 0)
				return result;
			while (iterator.hasNext()) {
				temp = iterator.next();
				if (temp.path.equals(filename)) {
					iterator.remove();
				}
			}
		}

		// Add file to the end of list
		int i = file.lastIndexOf("/");
		// The entry is split into folder and file name at the last '/'.
		bookmarks.add(new Bookmark(file.substring(0, i), file.substring(i + 1),
				pos));

		// Remove first items if more than 10
		while (bookmarks.size() > 10) {
			bookmarks.removeFirst();
		}

		// Save file
		result = BookmarksManagerActivity.saveBookmarks(recent, bookmarks);

		// Done
		return result;
	}

	@Override
	protected void onMenuKey() {
		if (mode == 1) {
			// Seek forward
			seekBy(5 * 1000);
		} else if (mode != 0) {
			super.onMenuKey();
		}
	}

	/**
	 * Test if all playlist items are valid and use them as files
	 *
	 * @pre !splaylist.isEmpty()
	 */
	protected boolean setPlaylist(String[] splaylist) {
		// Check File Url system for each item
		for (int i = 0; i < splaylist.length; i++) {
			// URLs skip the existence and extension checks; the scheme match ignores case.
			if (splaylist[i].toUpperCase().startsWith("HTTP://")
					|| splaylist[i].toUpperCase().startsWith("HTTPS://")) {
				continue;
			}
			File f = new File(splaylist[i]);
			if (!(splaylist[i].toUpperCase().matches(
					"^(?i).*\\.(aac|amr|flac|mid|mp3|ogg|wav|mp4)$") && f.exists() && f
					.isFile())) {
				// One filename does not exist
				return false;
			}
		}

		// Set vars
		files = splaylist;
		// An index already chosen is kept.
		if (index < 0)
			index = 0;

		// Shuffle playlist
		if (shuffle)
			shufflePlaylist(true);

		return true;
	}

	@Override
	protected void onLeftKey() {
		if (mode == 1) {
			// Seek backward
			seekBy(-5 * 1000);
		} else {
			super.onLeftKey();
		}
	}

	@Override
	protected void updateView(int direction) {
		updateStatus(direction, false);
	}

	@Override
	protected void onCtrlRightKey() {
		if (mode == 1) {
			// Next track
			skipTrack(1);
		} else {
			super.onCtrlRightKey();
		}
	}

	/**
	 * Load all media files form folder of file sfile
	 */
	protected boolean loadFolderFrom(String sfile) {
		boolean result = false;

		// Get the folder content
		File file = new File(sfile);
		File parentdir;
		File[] filelist;

		// Branch
		if (file != null && file.exists() && file.isFile()) {
			// Get the parent folder
			parentdir = file.getParentFile();
			if (parentdir != null) {
				// List audio files of the folder
				filelist = parentdir.listFiles(audioFilter);
				if (filelist != null && filelist.length != 0) {

					// Sort by name
					if (!shuffle)
						Arrays.sort(filelist, new FileComparator());

					// Create textual list
					files = new String[filelist.length];
					for (int i = 0; i < filelist.length; i++) {
						files[i] = filelist[i].getAbsolutePath();
						// The index is matched by exact string against the absolute path. If there
						// is no match, it falls back to the first file.
						if (files[i].equals(sfile))
							index = i;
					}
					if (index < 0)
						index = 0;

					// Shuffle?
					if (shuffle)
						shufflePlaylist(true);
					result = true;
				}

			}
		}

		return result;
	}

	@Override
	protected void onCtrlLeftKey() {
		if (mode == 1) {
			// Previous track
			skipTrack(-1);
		} else {
			super.onCtrlLeftKey();
		}
	}

	@Override
	protected void onDismissRequested(boolean primaryplane) {
		retries--;
		// Dismiss requests are ignored until the shared retries counter, which updateStatus also
		// decrements, drops below zero.
		if (retries < 0) {
			super.onDismissRequested(false);
		}
	}

	@Override
	protected void onUpKey() {
		if (mode != 1) {
			super.onUpKey();
		} else {
			// Volume down
			adjustVolume(-1);
		}
	}

	/**
	 * Handle menu command
	 */
	@Override
	protected void handleCommand(int code) {

		// Branch
		switch (code) {

		// Create bookmark
		case (0):
			// Create bm
			int result = createBookmark(false);

			// Show error
			if (result > 0) {
				showMessage(4, "",
						"Unable to create bookmark. Error code:" + result, -1);
			}

			break;

		// Shuffle playlist
		case (1):
			shufflePlaylist(false);
			// After a manual shuffle the index points at the first entry, but the current track
			// keeps playing.
			index = 0;
			break;

			// Seek to
		case (3):
			seekTo(-1);
			break;

			// Main menu
		case (517):
			// Create intent
			Intent intent = new Intent(this, MenuActivity.class);
			intent.putExtra("title", getStringResource("title_menu"));

			intent.putExtra("strings",
					new int[] { R.array.mainmenustr });

			intent.putExtra("position", 0);

			intent.putExtra("cmd", 157);
			intent.putExtra("setvisible", false);

			startActivity(intent);

			// Release
			releasePlayer();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDownKey() {
		if (mode != 1) {
			super.onDownKey();
		} else {
			// Volume up
			adjustVolume(1);
		}
	}

	/**
	 * Skip to next files[index] + direction
	 */
	protected void skipTrack(int direction) {
		// Check boudaries
		int newindex = index + direction;
		// With repeat (S_10072) on, skipping wraps around at both ends. With it off, an
		// out-of-range skip is ignored.
		if (AppContext.settings.prefs.getBoolean("S_10072", false)
				|| (newindex >= 0 && newindex < files.length)) {
			if (newindex >= files.length) {
				// End of list
				newindex = 0;
			} else if (newindex < 0) {
				// Top of list
				newindex = files.length - 1;
			}

			// Play new track
			index = newindex;
			resumePosition = 0;
			startPlayback();
		}
	}

	/**
	 * Fast forward pointed by offset in milliseconds.
	 *
	 * @pre Player != null and is playing
	 */
	protected boolean seekBy(int millis) {
		// Seek only if the duration is known
		if (player == null || (remote && player.getDuration() <= 0)
				|| !player.isPlaying())
			return false;

		// Seek relative value
		int now = player.getCurrentPosition();
		int total = player.getDuration();

		// Clamp to track length
		now = now + millis;
		// The position is clamped, e.g. at 3000 ms a -5000 ms seek lands on 0.
		if (now < 0)
			now = 0;
		if (now > total)
			now = total;
		player.seekTo(now);
		if (selectedItem == 2)
			updateView(0);
		return true;
	}

	/**
	 * @pre Player != null
	 */
	protected void adjustVolume(int offset) {
		volume = volume + offset;

		// Chekc boundaries
		if (volume >= 20)
			volume = 19;

		else if (volume < 0)
			volume = 0;

		// Update volume
		final float val = 1.0F - (float) (Math.log(20 - volume) / Math.log(20));
		player.setVolume(val, val);

	}

	/**
	 * Create bookmark to saved playback spot for selected folder.
	 *
	 * @return Zero if ok, otherwise error code: 1, 2, 3, 4
	 */
	protected int createBookmark(boolean update) {
		int result = 0;

		// Check status
		if (files == null || files.length == 0) {
			return 1;
		}

		String selectedFile = files[index];
		File folder = new File(selectedFile).getParentFile();
		if (folder == null || !folder.exists()) {
			return 2;
		}

		// The bookmark is named after the track's folder and stored in that folder's parent, e.g.
		// /music/Album/01.mp3 gives /music/Album.amark.
		String bookmarkName = folder.getName() + ".amark";
		folder = folder.getParentFile();

		// Get root music folder
		File container = (folder == null || !folder.exists()) ? null : folder;
		if (container == null) {
			return 3;
		}

		// Get file
		if (!update || new File(container.getAbsolutePath(), bookmarkName).exists()) {

			// Get current pos
			int currentPosition = (player != null) ? player.getCurrentPosition()
					: resumePosition;

			// Save recent
			saveRecent(selectedFile, currentPosition);

			// Save position
			result = appendBookmarkLine(null, container.getAbsolutePath() + "/"
					+ bookmarkName, selectedFile, currentPosition) ? 0 : 4;

		}

		return result;
	}

	/**
	 * Show the seek dialog if pos is negative, otherwise seek to pos.
	 */
	protected void seekTo(int pos) {
		if (remote)
			return;

		// Show dialog
		if (pos < 0) {

			// Get position
			int position = resumePosition;
			try {
				position = player.getCurrentPosition();
			} catch (Exception e) {

			}

			// Call seek intent
			Intent intent = new Intent(this, GetDateTimeActivity.class);
			intent.putExtra("title", getStringResource("title_jumptotime"));
			intent.putExtra("mask", 56);

			// Position is passed as an offset from a fixed base time
			intent.putExtra("datetime", 1447887600000L + position);

			startActivityForResult(intent, 22);
			// The player is released while the dialog is shown. When focus returns,
			// onWindowFocusChanged recreates it and startPlayback seeks to resumePosition.
			releasePlayer();
		} else {
			// resumePosition is set before seeking, because the player may already be released. In
			// that case the swallowed exception leaves the restart on focus to apply the position.
			resumePosition = pos;
			try {
				player.seekTo(pos);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onCenterClick() {
		if (mode == 1) {
			// Command
			handleCommand(3);
		} else if (mode != 0) {
			super.onCenterClick();
		} else {
			// Play/Stop
			if (player != null) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
			}
		}
	}

	/**
	 * Shuffle playlist files
	 *
	 * @param keepPlaying
	 *            If values is true, then the playback continue with actual
	 *            index file.
	 */
	protected void shufflePlaylist(boolean keepPlaying) {
		// Check
		if (files == null || files.length < 2)
			return;

		// Move
		int rand;
		// This is a Fisher–Yates shuffle. When keepPlaying is set, index follows the current file
		// through each swap.
		for (int i = files.length - 1; i > 0; i--) {
			rand = (int) (Math.random() * (i + 1));
			if (rand == i)
				continue;
			// Swap
			if (keepPlaying) {
				if (index == i)
					index = rand;
				else if (index == rand)
					index = i;
			}
			String temp = files[i];
			files[i] = files[rand];
			files[rand] = temp;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Check result
		if (resultCode != RESULT_OK)
			return;

		// Branch
		switch (requestCode) {

		case (22):
			// Get result
			int minutes = (int) (data.getExtras()
					.getLong("datetime") - 1447887600000L);
			seekTo(minutes);
			break;
		default:
			break;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Playback
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Play next track, start again from the first one if repeat is on
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		// S_10073 stops after the current track. At the end of the list without repeat, the saved
		// state is cleared and the screen closes.
		remote = false;
		// Update playback
		if (AppContext.settings.prefs.getBoolean("S_10073", false)) {
			// Stop after this track
			clearSavedState();
			finish();
		} else {
			// Increment
			index++;
			// Check
			if (index >= files.length) {
				if (!AppContext.settings.prefs.getBoolean(
						"S_10072", false)) {
					clearSavedState();
					finish();
					return;
				}
				// Playlist reached end. Repeat from beginning
				index = 0;
			}

			// Play file
			resumePosition = 0;
			startPlayback();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// The extras must be set before super.onCreate, which reads title, position and strings
		// from the intent.
		blocked = true;

		// Permissions
		permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };

		// Reset intent
		Intent intent = getIntent();
		intent.putExtra("title", getStringResource("title_playbackactivity"));
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[] { R.array.duringplaybackstr });
		setIntent(intent);

		super.onCreate(bundle);

		// Get last volume or use default
		volume = AppContext.settings.prefs.getInt("S_10082", 10);
		// Stored volume is clamped to 0..20; adjustVolume narrows it further to 19.
		if (volume < 0)
			volume = 0;
		else if (volume > 20)
			volume = 20;

		// Adjust screen
		AppContext.settings.feedback.setSize(300.0, 200);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Restore position
		loading = false;
		// Remote streams always start from the beginning, since their resume position is not
		// restored.
		if (!remote && resumePosition >= 0)
			player.seekTo(resumePosition);

		// Set vol, start
		adjustVolume(0);
		player.start();

		current = this;
		AppContext.settings.messageBox.show("");

		// Update view
		updateStatus(0, true);

	}

	/**
	 * onPause (!), onResume
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Recreate player when focus returns
		if (hasFocus && player == null) {
			createPlayer();

			// Start playback
			startPlayback();

			// Print
			if (selectedItem == 2) {
				handler.removeCallbacks(this);
				handler.postDelayed(this, 200);
			}

		}
	}

	/**
	 * Refresh the playback time periodically
	 */
	@Override
	public void run() {
		// Update status
		if (selectedItem == 2)
			updateStatus(0, true);
	}

	@Override
	protected void onDefaultHelp() {
		// Create intent
		Intent intent = new Intent(this, ListActivity.class);

		// Add items
		intent.putExtra("strings", new int[] { R.array.duringplaybackcontextstr });
		intent.putExtra("title", getStringResource("title_playbackactivity"));

		intent.putExtra("position", 0);

		// Disable GoTo if remote
		if (remote)
			intent.putExtra("disableditems", new int[] { 0, 3 });

		// Set result
		startActivityForResult(intent, 103);
		// The menu takes focus, so playback stops here and resumes when focus returns.
		releasePlayer();
	}

}
