package sk.rentario.corvus.filemanager;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.audioplayer.BookmarksManagerActivity;
import sk.rentario.corvus.audioplayer.PlaybackActivity;
import sk.rentario.corvus.audioplayer.PlaylistWriter;
import sk.rentario.corvus.common.AppContext;
import sk.rentario.corvus.common.FileComparator;
import sk.rentario.corvus.common.Utils;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.editor.FileEditorActivity;
import sk.rentario.corvus.editor.FileViewerActivity;

/**
 * Activity that handles file manager functions and manages file play
 * 
 */
public class FileManagerActivity extends sk.rentario.corvus.ListActivity {

	protected String rootPath, currentPath, nameRegex;
	protected File[] entries = null;
	protected int[] positionHistory;
	protected int historyIndex = 0;
	protected MediaPlayer mediaPlayer = null;
	protected boolean chooserMode = false;
	protected boolean directoryBrowserMode = false;
	protected java.util.ArrayList pendingPaths = new java.util.ArrayList();
	protected File[] clipboardFiles = null;
	protected String clipboardSource = null;
	protected boolean cutMode = false;
	protected Set selectedFiles = new HashSet();
	protected ArrayList storageRoots = new ArrayList();
	protected ArrayList storageLabels = new ArrayList();
	protected FilenameFilter fileFilter = new EntryFilter(this);
	protected FilenameFilter dirFilter = new DirectoryFilter(this);
	
	/** Returns intent that will start installation of given apk file */
	public static Intent createInstallIntent(Context context, String path){
		Uri uri;
		if (Build.VERSION.SDK_INT >23){
			uri = FileProvider.getUriForFile(context, "sk.rentario.corvus.fileprovider", new File(path));}
		else uri = Uri.parse("file://" + path);
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
		if (Build.VERSION.SDK_INT >23) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;}
	
	/**
	 * Starts search of item by name
	 */
	@Override
	protected void onEscapePressed() {
		handleCommand(7);}
	
	/**
	 * Starts deletion of selected items
	 */
	@Override
	protected void onDeletePressed() {
		handleCommand(513);}
	
	/**
	 * Reads list of files in current working directory
	 */
	protected void getDeviceCode() {
		File[] files = new File(currentPath).listFiles(fileFilter);
		// In directory browser mode only fileFilter results are listed.
		File[] rootFiles = directoryBrowserMode ? null : new File(currentPath).listFiles(dirFilter);
		int filecount = files == null ? 0 : files.length, dircount = rootFiles == null ? 0 : rootFiles.length;
		FileComparator comparator = new FileComparator();
		if (filecount > 0) java.util.Arrays.sort(files, comparator);
		if (dircount > 0) java.util.Arrays.sort(rootFiles, comparator);
		int forUpItem = currentPath.equals(rootPath) ? 0 : 1;
		// Layout: an optional null "go up" slot at index 0 (absent at rootPath), then the
		// fileFilter matches, then the dirFilter matches. Every null check on entries[position]
		// relies on null meaning only that slot.
		entries = new File[filecount + dircount + forUpItem];
		if (forUpItem == 1) entries[0] = null;
		if (filecount > 0) System.arraycopy(files, 0, entries, forUpItem, files.length);
		if (dircount > 0) System.arraycopy(rootFiles, 0, entries, forUpItem + files.length, rootFiles.length);}
	
	/**
	 * Returns current list of disabled items. Disabled items are
	 * determined based on various circumstances like empty list, file or directory selected
	 * @return array of item ids that should be disabled
	 */
	protected int[] getDisabledItems() {
		Set set = new HashSet();
		// these items are disabled in empty list or when "go back" item is selected
		if ((entries == null || entries.length == 0) || entries[position] == null) {
			set.add(0); // copy
			set.add(1); // cut
			set.add(3); // rename
			set.add(4);
			set.add(6);} // properties
		// when some item is (not) selected
		if (selectedFiles.isEmpty()) {
			set.add(10);}
		else
			set.add(3);
		// find by name is disabled when list has at most one item
		if (entries == null || entries.length <= 1) {
			set.add(7);}
		// when clipboard is empty or contains current directory content
		if (clipboardFiles == null || clipboardSource.equals(currentPath)) {
			set.add(2);}
		// storage chooser is offered only when root is at filesystem root
		if (rootPath == null || !rootPath.equals("/")){
			set.add(8);}
		// The iterator returns exactly set.size() values, so every slot is filled.
		int[] ints = new int[set.size()];
		Iterator iterator = set.iterator();
		for (int i = 0; i < ints.length; i++) ints[i] = ((Integer) iterator.next()).intValue();
		return ints;}
	
	/**
	 * Starts preview playing of selected audio file
	 */
	protected void previewSelected() {
		// reset is needed before setDataSource can be called again. Errors are ignored, so an
		// unplayable item just stays silent.
		mediaPlayer.reset();
		if (entries[position] != null && !entries[position].isDirectory()) {
			try {
				mediaPlayer.setDataSource(entries[position].getAbsolutePath());
				mediaPlayer.prepare();
				mediaPlayer.start();}
			catch (Exception e) {
			}}}
	
	/**
	 * Returns selected file to parent activity and terminates
	 */
	protected void returnSelectedResult() {
		// Directory browser mode returns the directory being viewed, not the highlighted entry.
		File selected = directoryBrowserMode ? new File(currentPath) : entries[position];
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("path", selected.getAbsolutePath());
		data.putExtra("uri", selected.toURI());
		setResult(RESULT_OK, data);
		// The player exists only when started with the "player" extra.
		if (mediaPlayer != null) mediaPlayer.release();
		finish();}
	
	/**
	 * Displays properties of selected file or directory - name,
	 * path, content type, size and memory usage and storage available
	 */
	protected void showProperties() {
		if (entries[position] != null || !selectedFiles.isEmpty()) {
			File entry = entries[position];
			FolderStats stats = new FolderStats(this);
			boolean isDirectory;
			String filename;
			boolean selection = !selectedFiles.isEmpty();
			if (selection) {
				filename = getStringResource("msg_selectionproperties");
				AppContext.settings.messageBox.show(getStringResource("msg_wait"));
				// A selection is totalled like a directory. Plain files add their length,
				// directories their recursive stats.
				for (Iterator iterator = selectedFiles.iterator(); iterator.hasNext();) {
					entry = (File) iterator.next();
					if (entry.isFile()) {
						stats.totalSize += entry.length();
						stats.fileCount = stats.fileCount + 1;}
					else {
						stats.add(computeStats(entry));}}
				isDirectory = true;}
			else {
				filename = entry.getName();
				isDirectory = entry.isDirectory();
				if (!isDirectory) stats.totalSize = entry.length();
				else {
					AppContext.settings.messageBox.show(getStringResource("msg_wait"));
					stats = computeStats(entry);}}
			String size = Utils.formatSize(stats.totalSize, true);
			// entry ends up as the current item or the last selected item. Capacity and free space
			// are those of its volume.
			String capacity = Utils.formatSize(entry.getTotalSpace(), true);
			String freeSpace = Utils.formatSize(entry.getFreeSpace(), true);
			String message = Utils.colorize(palette.labelColor, getStringResource("msg_filename")) + " " + Utils.colorize(palette.valueColor, filename)
					+ "<br/>" + Utils.colorize(palette.labelColor, getStringResource("msg_filepath")) + " " + 
					Utils.colorize(palette.valueColor, currentPath) + "<br/>" +
					Utils.colorize(palette.labelColor, getStringResource("msg_filetype")) + " " +
					Utils.colorize(palette.valueColor, isDirectory ? getStringResource("msg_directory") : getStringResource("msg_file")) + "<br/>" +
					Utils.colorize(palette.labelColor, getStringResource("msg_filesize")) + " " +
					Utils.colorize(palette.valueColor, size) + "<br/>";
			if (isDirectory) {
				message += Utils.colorize(palette.labelColor, getStringResource("msg_numoffiles")) + " " +
						Utils.colorize(palette.valueColor, String.valueOf(stats.fileCount)) + "<br/>"
						+ Utils.colorize(palette.labelColor, getStringResource("msg_numofsubdirs")) + " " +
						Utils.colorize(palette.valueColor, String.valueOf(stats.dirCount));}
			message += "<br/><br/>" + Utils.colorize(palette.labelColor, getStringResource("msg_memory")) + "<br/>";
			message += Utils.colorize(palette.labelColor, getStringResource("msg_capacity")) + " " + Utils
					.colorize(palette.valueColor, capacity) + "<br/>";
			message += Utils.colorize(palette.labelColor, getStringResource("msg_freespace")) + " " + Utils.colorize(palette.valueColor, freeSpace);
			showMessage(12, getStringResource("title_fileproperties"), message, -1);}}
	
	/**
	 * Starts background operation of pasting content from clipboard to current directory
	 */
	protected void pasteFiles() {
		if (clipboardFiles != null) {
			if (cutMode) {
				for (int i = 0; i < clipboardFiles.length; i++) {
					// Refuses a cut whose target is the cut item itself or lies inside it. With
					// source "/a", item "b" and current "/a/b/c", the test sees "/a/b" as a prefix
					// and stops before anything is moved.
					if ((currentPath + "/").startsWith(clipboardSource + "/" + clipboardFiles[i].getName() + "/")) {
						showMessage(1, "", getStringResource("msg_canot_cut_to_subdirectory"), -1);
						return;}}}
			AppContext.settings.messageBox.show(getStringResource("msg_wait"));
			if (cutMode) {
				boolean completed = true;
				for (int i = 0; i < clipboardFiles.length; i++) {
					// A cut first tries a plain rename, which moves nothing across mount points.
					// If any rename fails, control falls through to the copying activity with the
					// cut flag set.
					completed = clipboardFiles[i].renameTo(new File(currentPath + "/" + clipboardFiles[i].getName()));
					if (!completed) {
						clipboardFiles = Arrays.copyOfRange(clipboardFiles, i, clipboardFiles.length);
						break;}}
				if (completed) {
					clipboardFiles = null;
					getDeviceCode();
					// The list may have shrunk, so the pointer is pulled back onto the last item.
					if (position >= entries.length) {
						position = entries.length - 1;}
					updateView(0);
					return;}}
			pendingPaths.clear();
			for (int i = 0; i < clipboardFiles.length; i++) {
				collectPaths(clipboardFiles[i]);}
			Intent intent = new Intent(this, CopyingActivity.class);
			intent.putExtra("title", getStringResource("title_copying"));
			intent.putExtra("position", 0);
			intent.putExtra("strings", new int[]{sk.rentario.corvus.R.array.copyingstr});
			String[] pathes = new String[pendingPaths.size()];
			pendingPaths.toArray(pathes);
			intent.putExtra("pathes", pathes);
			intent.putExtra("source", clipboardSource);
			intent.putExtra("destination", currentPath);
			intent.putExtra("cut", cutMode);
			startActivityForResult(intent, 58);}}
	
	/**
	 * Initialize activity by parsing parameters from intent
	 * that started it
	 */
	@Override
	protected void initFromIntent() {
			// Without permissions or extras nothing is loaded, and rootPath and currentPath stay
			// null.
			if (hasPermissions()) {
				Bundle data = getIntent().getExtras();
				if (data != null) {
					rootPath = data.getString("root", "/");
					currentPath = data.getString("path", rootPath);
					nameRegex = data.getString("regex", ".*");
					if (data.getBoolean("player", false)) mediaPlayer = new MediaPlayer();
					chooserMode = data.getBoolean("chooser", false);
					directoryBrowserMode = data.getBoolean("directorybrowser", false);
					titleView.setText(getStringResource("title_filemanager"));
					positionHistory = new int[100];
					positionHistory[0] = 0;
					historyIndex = 0;
					getDeviceCode();
					position = 0;
					updateView(0);
					// Opening directly at corvusDir with the full filesystem as root shows the
					// storage chooser at once.
					if (rootPath.equals("/") && currentPath.equals(AppContext.settings.corvusDir))
						handleCommand(8);
				}}}
	
	/**
	 * Builds suffix to add to message for screen reader describing
	 * selected item number and its content type and size
	 * @return details about selected item
	 */
	@Override
	protected String buildCounterSuffix() {
		String counter = "";
		if (entries != null && entries.length != 0) {
			// The default 255 has bit 2 set, so type, size and counter are spoken unless the
			// preference clears that bit.
			int infoFlags = AppContext.settings.preferences.getInt("S_10103", 255);
			if ((infoFlags & 2) != 0) {
				String info = entries[position] == null || entries[position].isDirectory() ?
						", " + getStringResource("msg_directory") + ", " :
						String.format(", " + getStringResource("msg_file") + ", %s ",
								Utils.formatSize(entries[position].length(), false));
				counter = " " + info;
				// The counter is 1-based: position 2 of 10 items reads "3" and "10".
				counter += String.valueOf(position + 1) + " " +
						getStringResource("msg_of") + String.valueOf(entries.length);}}
		return counter;}
	
	/**
	 * Reverses selection of current item
	 */
	@Override
	protected void toggleSelection() {
		if (entries != null && entries.length >= 1 && entries[position] != null) {
			if (selectedFiles.contains(entries[position]))
				selectedFiles.remove(entries[position]);
			else
				selectedFiles.add(entries[position]);
			updateView(0);}}
	
	/**
	 * Detects the type of selected file by its extension and performs proper action depending
	 * on detected type
	 */
	protected void openFile() {
		boolean licensed = AppContext.settings.licenseChecker == null ? false : AppContext.settings.licenseChecker.isLicensed();
		if (AppContext.settings.viewStyler != null) AppContext.settings.viewStyler.apply(!licensed);
		// The type is chosen by suffix of the upper-cased path, and the first match wins. APK,
		// audio and AMARK files open without a license. NOTE, TXT, playlists and ZIP need one.
		// Anything else goes to openItem.
		String entry = entries[position].getAbsolutePath(), noteExtension = entry.toUpperCase();
		if (noteExtension.endsWith("APK")) installApk(entries[position].getAbsolutePath());
		else
			if (licensed && noteExtension.endsWith("NOTE")) openEditor(entries[position]);
		else
			if (licensed && noteExtension.endsWith("TXT")) openViewer(entries[position]);
		else
			if (entry.matches("^(?i).*\\.(aac|amr|flac|mid|mp3|ogg|wav|mp4)$")) { // audio file detected
				Intent intent = new Intent(this, PlaybackActivity.class);
				intent.putExtra("filetoplay", entry);
				startActivity(intent);}
		else
			if (licensed && (noteExtension.endsWith("M3U") || noteExtension.endsWith("M3U8"))) { // playlist file detected
				PlaylistWriter writer = new PlaylistWriter(entries[position].getAbsolutePath(), currentPath);
				Intent intent = new Intent(this, PlaybackActivity.class);
				intent.putExtra("filestoplay", writer.getFiles());
				startActivity(intent);}
		else
			if (noteExtension.endsWith("AMARK")) { // bookmark file detected
				Intent intent = new Intent(this, BookmarksManagerActivity.class);
				intent.putExtra("bookmarksfile", entries[position].getAbsolutePath());
				startActivity(intent);}
		else
			if (licensed && noteExtension.endsWith("ZIP"))
				// archive is extracted by unzip activity, list is refreshed on its return
				startActivityForResult(new Intent(this, sk.rentario.corvus.filemanager.UnzipActivity.class).putExtra(
						"zipfile", entries[position].getAbsolutePath()), 104);
		else openItem(licensed);}
	
	/**
	 * Takes selected items and tries to launch playback, treating them as audio files.
	 * No action if selected items are not audio files
	 * @return true if selection was interpreted as audio files, false otherwise
	 */
	protected boolean openSelectedMedia() {
		boolean handled = false;
		boolean licensed = AppContext.settings.licenseChecker == null ? false : AppContext.settings.licenseChecker.isLicensed();
		if (AppContext.settings.viewStyler != null) AppContext.settings.viewStyler.apply(!licensed);
		if (licensed && !chooserMode) {
			String[] selectedItems = new String[selectedFiles.size()];
			int realFilesCount = 0;
			for (Iterator iterator = selectedFiles.iterator(); iterator.hasNext();) {
				File selectedFile = (File) iterator.next();
				if (selectedFile.isFile()) selectedItems[realFilesCount++] = selectedFile.getAbsolutePath();}
			// Continues only when every selected entry is a regular file. Then all slots of
			// selectedItems are filled, and line 356 never meets a null.
			if (realFilesCount >= selectedFiles.size()) {
				int mediaFilesCount = 0;
				for (int i = 0; i < selectedItems.length; i++) {
					if (selectedItems[i].toUpperCase().matches("^(?i).*\\.(aac|amr|flac|mid|mp3|ogg|wav|mp4)$"))
						mediaFilesCount++;}
				// Playback starts only if every selected file has an audio extension. One
				// non-audio file means no action.
				if (mediaFilesCount >= selectedItems.length) {
					Intent intent = new Intent(this, PlaybackActivity.class);
					intent.putExtra("filestoplay", selectedItems);
					startActivity(intent);
					handled = true;}}}
		return handled;}
	
	/**
	 * Processes "Go up" command by returning to parent directory or
	 * quitting if current directory is root
	 */
	protected void goUp() {
		// A tree opened below "/" closes when going up from its root. Otherwise going up works
		// only while the "go up" slot exists, and it is opened through returnResult at position 0.
		if (!rootPath.equals("/") && currentPath.equals(rootPath)) closeScreen();
		else if (currentPath != null && !currentPath.equals("/")
				&& entries.length != 0 && entries[0] == null) {
			position = 0;
			returnResult(0);}}
	
	/**
	 * Displays list of locations that can be set as managed file system root
	 */
	protected void showStorageChooser() {
		File[] dirs = Build.VERSION.SDK_INT >= 19 ? getExternalFilesDirs(null) : null;
		String sdcardLocation = null;
		if (dirs != null && dirs.length > 1){
			// Index 0 of getExternalFilesDirs is the primary storage, so the search starts at 1.
			// On API 21+ the first removable volume wins. Below 21 each non-null entry overwrites
			// the previous one, so the last one is kept.
			for (int i = 1; i < dirs.length; i++){
				if (dirs[i] == null) continue;
				if (Build.VERSION.SDK_INT >= 21 && Environment.isExternalStorageRemovable(dirs[i])){
					sdcardLocation = dirs[i].getAbsolutePath();
					break;}
				if (Build.VERSION.SDK_INT < 21) sdcardLocation = dirs[i].getAbsolutePath();}}
		if (sdcardLocation != null && sdcardLocation.endsWith("/files")){
			// Strips only the trailing "files", so ".../Android/data/sk.rentario.corvus/files"
			// becomes ".../Android/data/sk.rentario.corvus/" with its slash kept. Line 400 then cuts
			// at the package folder, leaving the card root, e.g. "/storage/ABCD-1234/".
			sdcardLocation = sdcardLocation.substring(0, sdcardLocation.length() - 5);}
		storageRoots.clear();
		storageLabels.clear();
		storageRoots.add(AppContext.settings.corvusDir);
		// Each label starts with its index in storageRoots and a "`". Request 8 returns that index
		// as "position".
		storageLabels.add((storageRoots.size() - 1) + "`" + getStringResource("msg_corvusdir") + " " + getStringResource("msg_on_internal_memory"));
		if (sdcardLocation != null){
			storageRoots.add(sdcardLocation);
			storageLabels.add((storageRoots.size() - 1) + "`" + getStringResource("msg_corvusdir") + " " + getStringResource("msg_on_sdcard"));}
		storageRoots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		storageLabels.add((storageRoots.size() - 1) + "`" + getStringResource("msg_rootfolder") + " " + getStringResource("msg_on_internal_memory"));
		sdcardLocation = sdcardLocation != null ? sdcardLocation.substring(0, sdcardLocation.indexOf("Android/data/sk.rentario.corvus")) : null;
		if (sdcardLocation != null && sdcardLocation.length() > 0){
			storageRoots.add(sdcardLocation);
			storageLabels.add((storageRoots.size() - 1) + "`" + getStringResource("msg_rootfolder") + " " + getStringResource("msg_on_sdcard"));}
		openArrayList(getStringResource("title_choosedirectory"), (String[])storageLabels.toArray(new String[storageLabels.size()]),
				8);}
	
	/**
	 * Computes statistics of specified directory
	 * @param dir directory object to process
	 * @return stats which has total size, number of files and subdirs
	 */
	protected FolderStats computeStats(File dir) {
		FolderStats stats = new FolderStats(this);
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) return stats;
		for (int i = 0; i < files.length; i++) {
			// Symlinked directories are counted as files and not walked, so link cycles cannot
			// recurse forever.
			if (files[i].isDirectory() && !isSymlink(files[i])) {
				stats.add(computeStats(files[i]));
				stats.dirCount = stats.dirCount + 1;}
			else {
				stats.totalSize += files[i].length();
				stats.fileCount = stats.fileCount + 1;}}
		return stats;}
	
	/**
	 * Performs opening of selected item. Item can
	 * be up item, directory or file
	 * @param reason not used
	 */
	@Override
	protected void returnResult(int reason) {
		if (entries != null && entries.length != 0) {
			if (entries[position] == null) {
				// getParent gives null at "/" and can give an empty string, so both fall back to
				// "/".
				currentPath = new File(currentPath).getParent();
				if (currentPath == null || currentPath.length() == 0) {
					currentPath = "/";}
				if (historyIndex > 0) historyIndex--;
				position = positionHistory[historyIndex];}
			else if (entries[position].isDirectory()) {
				currentPath = entries[position].getAbsolutePath();
				// The position is saved before descending and restored on the way up. historyIndex
				// stops at 99, so below that depth every level shares the last slot and the
				// restored positions come from it.
				positionHistory[historyIndex] = position;
				if (historyIndex < 99) historyIndex++;
				position = 0;}
			else {
				if (selectedFiles != null && selectedFiles.size() > 0) {
					if (!openSelectedMedia())
						showMessage(1, "", getStringResource("msg_noactionforthisselection"), -1);
					return;}
				if (entries[position].isFile()) {
					if (chooserMode) returnSelectedResult();
					else openFile();
					return;}}
		// Reached only after navigation or for an entry that is neither a directory nor a file.
		// File branches return above, keeping the selection.
		selectedFiles.clear();
		getDeviceCode();
		updateView(0);}}
	
	/**
	 * Detects if given file is symbolic link
	 * @param file file object to test
	 * @return true if given file object is symbolic link or cannot be resolved
	 */
	protected boolean isSymlink(File file) {
		try {
			if (file.getParent() != null) {
				// Only the parent is canonicalized, so a link higher up the path does not count.
				// Only a link in the last component makes the canonical and absolute forms differ.
				File fileInCanonicalParent = new File(file.getParentFile().getCanonicalFile(), file.getName());
				file = fileInCanonicalParent;}
			return !file.getCanonicalFile().equals(file.getAbsoluteFile());}
		catch (Exception e) {
			return true;}}
	
	/**
	 * Interprets left arrow as "go up"
	 */
	@Override
	protected void onLeftKey() {
		if (mode == 1)
			closeScreen();
		else if (mode != 0)
			super.onLeftKey();
		else
			goUp();}
	
	/**
	 * Refreshes the view and informs user on selected item
	 * @param dummy number of items to move the pointer by
	 */
	@Override
	protected void updateView(int dummy) {
		// dummy is a relative move. The result is clamped to the list, so a move past either end
		// stops on the first or last item.
		if (entries != null && entries.length != 0) {
			position += dummy;
			if (position < 0) position = 0;
			if (position >= entries.length) position = entries.length - 1;
			if (position == 0)
				borderTop.setVisibility(View.VISIBLE);
			else
				borderTop.setVisibility(View.INVISIBLE);
			if (position == entries.length - 1)
				borderBottom.setVisibility(View.VISIBLE);
			else
				borderBottom.setVisibility(View.INVISIBLE);
			String itemDisplay = position == 0 && entries[0] == null ? getStringResource("msg_goback")
					: entries[position].getName();
			String selection = entries[position] != null && selectedFiles.contains(entries[position]) ?
					getStringResource("msg_selected") : "";
			if (entries[position] == null)
				iconView.setImageDrawable(palette.getIcon(5009));
			else if (entries[position].isDirectory())
				iconView.setImageDrawable(palette.getIcon(5007));
			else
				iconView.setImageDrawable(palette.getIcon(5008));
			if (selection.length() == 0)
				checkView.setVisibility(View.GONE);
			else
				checkView.setVisibility(View.VISIBLE);
			// In player mode every pointer move restarts the preview for the new item.
			if (mediaPlayer != null) previewSelected();
			messageView.setText(itemDisplay);
			String message = selection + " " + itemDisplay + buildCounterSuffix();
			// and inform the user
			AppContext.settings.messageBox.show(message);
			// The feedback sound plays whenever the pointer rests on the first or last item.
			if (borderTop.isShown() || borderBottom.isShown())
				AppContext.settings.feedback.play(2, true);}
		else {
			iconView.setImageDrawable(palette.getIcon(5046));
			checkView.setVisibility(View.INVISIBLE);
			borderTop.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);
			messageView.setText(getStringResource("msg_empty_list"));
			AppContext.settings.messageBox.show(messageView.getText().toString());}}
	
	/**
	 * Deletes file or directory
	 * @param path path of file or directory to remove
	 * @return true of deletion was successfull, false on any error
	 */
	protected boolean deleteRecursive(File path) {
		boolean deleted = false;
		if (path.isFile()) deleted = path.delete();
		else {
			File[] children = path.listFiles();
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					if (children[i].isDirectory() && !isSymlink(children[i])) {
						if (!deleteRecursive(children[i])) return deleted;}
					else {
						if (!children[i].delete()) return deleted;}}}
			// The directory is deleted only after its children, because File.delete fails on a
			// non-empty directory. The first failing child ends the walk with false, leaving the
			// rest in place.
			deleted = path.delete();}
		return deleted;}
	
	/**
	 * Collects paths of files or directories in directory or file
	 * to create content array used to pass to copying activity
	 * @param entry entry to collect paths from
	 */
	protected void collectPaths(File entry) {
		// Stored paths are relative to clipboardSource and keep the leading slash. Source "/a" and
		// file "/a/b/c.txt" give "/b/c.txt". Empty or unlistable directories are stored as their
		// own path so the copy can recreate them.
		if (entry.isFile())
			pendingPaths.add(entry.getAbsolutePath().substring(clipboardSource.length()));
		else {
			File[] children = entry.listFiles();
			if (children == null || children.length == 0)
				pendingPaths.add(entry.getAbsolutePath().substring(clipboardSource.length()));
			else {
				for (int i = 0; i < children.length; i++) {
					if (children[i].isFile())
						pendingPaths.add(children[i].getAbsolutePath().substring(clipboardSource.length()));
					else
						collectPaths(children[i]);}}}}
	
	/**
	 * Renames selected item
	 * @param newPath new path for selected item
	 */
	protected void renameEntry(String newPath) {
		if (entries[position].renameTo(new File(newPath))) {
			getDeviceCode();
			position = 0;
			// Puts the pointer on the renamed entry, or on the first item if it is no longer
			// listed.
			for (position = 0; position < entries.length; position++) {
				if (entries[position] != null && entries[position].getAbsolutePath().equals(newPath)) {
					break;}}
			if (position >= entries.length) position = 0;
			updateView(0);}
		else {
			showMessage(1, "", getStringResource("msg_renamingfailed"), -1);}}
	
	/**
	 * Opens given file for editing
	 * @param file file to open in editor
	 */
	protected void openEditor(File file) {
		Intent intent = new Intent(this, FileEditorActivity.class);
		intent.putExtra("filename", file.getName());
		intent.putExtra("filepath", file.getParent());
		intent.putExtra("title", file.getName());
		intent.putExtra("kbdindex", 1);
		startActivity(intent);}
	
	/**
	 * Creates new directory in current directory
	 * @param dirname new name to use for directory
	 */
	protected void createFolder(String dirname) {
		File dir = new File(currentPath + "/" + dirname);
		if (!dir.mkdir())
			showMessage(1, "", getStringResource("msg_error_creating_directory"), -1);
		else {
			getDeviceCode();
			selectEntryNamed(dirname);}}
	
	/**
	 * Interprets up arrow as "find item by name" command if popup dialog is
	 * displayed at the moment
	 */
	@Override
	protected void onUpKey() {
		if (mode == 1) handleCommand(7);
		else super.onUpKey();}
	
	/**
	 * Interprets given user command
	 * @param commandId id of command to execute
	 */
	@Override
	protected void handleCommand(int commandId) {
		Intent intent;
		switch (commandId) {
			case 0 : // copy
				pendingPaths.clear();
				prepareClipboard(false);
				return;
			case 1 : // cut
				pendingPaths.clear();
				prepareClipboard(true);
				return;
			case 2 : // paste
				pasteFiles();
				return;
			case 501 : // close
				finish();
				return;
			case 507 : // toggle selection
				toggleSelection();
				return;
			case 508 : // select all
				selectAll(true);
				return;
			case 509 : // select nothing
				selectAll(false);
				return;
			case 500 : // return selected item
				returnSelectedResult();
				return;
			case 3 : // rename
				if (selectedFiles.isEmpty()) {
					intent = new Intent(this, EditorActivity.class);
					intent.putExtra("title", getStringResource("title_rename"));
					intent.putExtra("text", entries[position].getName());
					intent.putExtra("kbdindex", 1);
					intent.putExtra("min_length", 1);
					startActivityForResult(intent, 52);}
				return;
			case 6 : // properties
				showProperties();
				return;
			case 5 : // new folder
				if (selectedFiles.isEmpty()) {
					intent = new Intent(this, EditorActivity.class);
					intent.putExtra("title", getStringResource("title_new_folder"));
					intent.putExtra("text", "");
					intent.putExtra("kbdindex", 1);
					intent.putExtra("min_length", 1);
					startActivityForResult(intent, 53);}
				return;
			case 513 : // delete
				// The count in the title is the selection size, or 1 for the current item alone.
				if ((entries != null && entries.length > 0 && entries[position] != null) ||
						!selectedFiles.isEmpty())
					showMessageDialog(getStringResource("title_deleteitems") +
							(selectedFiles.isEmpty() ? " (1)" : " (" + selectedFiles.size() + ")"),
							sk.rentario.corvus.R.array.okcancelstr, 44);
				return;
			case 7 : // find item by name
				intent = new Intent(this, EditorActivity.class);
				intent.putExtra("title", getStringResource("title_find_contacts"));
				intent.putExtra("text", "");
				intent.putExtra("kbdindex", 1);
				startActivityForResult(intent, 54);
				return;
			case 8 : // choose storage
				showStorageChooser();}}
	
	/**
	 * Displays file as read only in viewer
	 * @param file reference to file to display
	 */
	protected void openViewer(File file) {
		Intent intent = new Intent(this, FileViewerActivity.class);
		intent.putExtra("filename", file.getName());
		intent.putExtra("filepath", file.getParent());
		intent.putExtra("title", file.getName());
		intent.putExtra("allowedkeyboards", allowedKeyboards);
		startActivity(intent);}
	
	/**
	 * Places pointer on first item whose name starts with given string
	 * @param childName string containing first characters of name to match
	 */
	protected void selectByName(String childName) {
		// Matching is a case-insensitive prefix test. The first match wins, the "go up" slot is
		// skipped, and with no match the pointer stays where it is.
		if (childName.length() == 0 || entries.length <= 1) return;
		String childUpper = childName.toUpperCase();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null && entries[i].getName().toUpperCase().startsWith(childUpper)) {
				position = i;
				updateView(0);
				return;}}}
	
	/**
	 * Interprets down arrow as "find item by name" command if popup dialog is
	 * displayed at the moment
	 */
	@Override
	protected void onDownKey() {
		if (mode == 1) handleCommand(7);
		else super.onDownKey();}
	
	/**
	 * Starts launch of installation process for apk file
	 * @param apkPath path of apk file to launch
	 */
	protected void installApk(String apkPath) {
		try {
			startActivity(createInstallIntent(this, apkPath));}
		catch (Exception e) {
		}}
	
	/**
	 * Moves pointer to item with given name
	 * @param itemName name of item to select
	 */
	protected void selectEntryNamed(String itemName) {
		// Exact, case-sensitive match. If nothing matches, the pointer goes to the first item.
		for (position = 0; position < entries.length; position++) {
			if (entries[position] != null && entries[position].getName().equals(itemName)) {
				break;}}
		if (position >= entries.length) position = 0;
		updateView(0);}
	
	/**
	 * Selects or unselects all items
	 * @param select true if items should be selected, false for unselect
	 */
	@Override
	protected void selectAll(boolean select) {
		if (!select)
			selectedFiles.clear();
		else if (entries.length > 0)
			for (int i = 0; i < entries.length; i++)
				if (entries[i] != null) selectedFiles.add(entries[i]);
		updateView(0);}
	
	/**
	 * Fills clipboard with selected items or current item for copy/cut
	 * @param cut true for cut operation, false for copy operation
	 */
	protected void prepareClipboard(boolean cut) {
		// The clipboard takes the selection if there is one, otherwise the current item. The "go
		// up" slot is never taken.
		if (!selectedFiles.isEmpty() || (entries != null && entries.length != 0 && entries[position] != null)) {
			cutMode = cut;
			clipboardSource = currentPath;
			if (selectedFiles.isEmpty()) {
				clipboardFiles = new File[]{entries[position]};}
			else {
				clipboardFiles = new File[selectedFiles.size()];
				selectedFiles.toArray(clipboardFiles);}}}
	
	/**
	 * Displays context menu
	 */
	@Override
	protected void onHelpRequested() {
		if (mode != 0)
			super.onHelpRequested();
		else {
			Intent intent = new Intent(this, sk.rentario.corvus.ListActivity.class);
			intent.putExtra("title", getStringResource("title_filemanager_context"));
			intent.putExtra("position", 0);
			// Directory browser mode puts the okcancel strings before the context items.
			if (directoryBrowserMode)
				intent.putExtra("strings", new int[]{sk.rentario.corvus.R.array.okcancelstr,
						sk.rentario.corvus.R.array.filemanagercontextstr});
			else
				intent.putExtra("strings", new int[]{sk.rentario.corvus.R.array.filemanagercontextstr});
			intent.putExtra("disableditems", getDisabledItems());
			startActivityForResult(intent, 103);}}
	
	/**
	 * Starts activity to open a file with associated application
	 * @param isLicensed when true, a confirmation dialog is shown first
	 */
	protected void openItem(boolean isLicensed) {
		// A licensed user first gets a confirmation. The answer comes back as request 107, which
		// calls this again with false to open the file.
		if (isLicensed) {
			showMessageDialog(0, getStringResource("title_openfile"),
					getStringResource("msg_openfile"), 107, getStringResource("title_openfile"),
					sk.rentario.corvus.R.array.okcancelstr, null, false);}
		else {
			// With no dot, lastIndexOf gives -1 and the whole name is used as the extension.
			// MimeTypeMap returns null for unknown extensions, which is reported to the user.
			String filename = entries[position].getName(), extension = filename
					.substring(filename.lastIndexOf(".") + 1).toLowerCase();
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (mime == null)
				showStaticMessage(4, "", getStringResource("msg_unknownfiletype"));
			else {
				Uri u;
				if (Build.VERSION.SDK_INT > 23){
					u = FileProvider.getUriForFile(this, "sk.rentario.corvus.fileprovider", entries[position]);}
				else u = Uri.fromFile(entries[position]);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(u, mime);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					startActivity(intent);}
				catch (Exception e) {
					showStaticMessage(4, "", getStringResource("msg_unknownfiletype"));
				}}}}
	
	/**
	 * Processes action of double touch on lower half of screen
	 */
	@Override
	protected void onTouchLower() {
		if (mode == 1)
			handleCommand(513);
		else
			super.onTouchLower();}
	
	/**
	 * Processes results of finished subactivity
	 * @param activity ID of chld activity
	 * @param resultCode result code describing the result
	 * @param data content of this intent depends on sub activity
	 */
	@Override
	protected void onActivityResult(int activity, int resultCode, Intent data) {
		super.onActivityResult(activity, resultCode, data);
		if (resultCode != RESULT_OK) return;
		switch (activity) {
			case 107 : // first warning about file opening. after confirmation we can have real open in action
				int action = data.getExtras().getInt("position");
				// Any returned position except 501 goes ahead with the open.
				if (action != 501) openItem(false);
				break;
			case 54 : // locate by name
				selectByName(data.getExtras().getString("text"));
				break;
			case 53 : // create directory
				createFolder(data.getExtras().getString("text"));
				break;
			case 52 : // rename
				// The new name is placed in the same directory as the renamed entry.
				renameEntry(entries[position].getParent() + "/" + data.getExtras().getString("text"));
				break;
			case 104 :
				// After extraction the list is reloaded and the pointer returns to the archive by
				// name.
				String subject = entries[position].getName();
				getDeviceCode();
				selectEntryNamed(subject);
				setKeepScreenOn(false);
				break;
			case 58 : // copyingactivity returns result
				Boolean error = data.getExtras().getBoolean("error", false);
				if (!error) {
					boolean completed = true;
					if (cutMode) {
						// A cut that went through the copying activity deletes the sources only
						// after a copy without error. A copy keeps the clipboard, so it can be
						// pasted again.
						for (int i = 0; i < clipboardFiles.length; i++) {
							completed = deleteRecursive(clipboardFiles[i]);
							if (!completed) break;}}
					if (!completed) showMessage(1, "", getStringResource("msg_error_deleting_object"), -1);
					getDeviceCode();
					if (position >= entries.length) position = entries.length - 1;
					updateView(0);
					if (cutMode) clipboardFiles = null;}
				break;
			case 44 : // deletion
				int choice = data.getExtras().getInt("position");
				if (choice != 501) {
					AppContext.settings.messageBox.show(getStringResource("msg_wait"));
					boolean completed = true;
					if (!selectedFiles.isEmpty()) {
						for (Iterator iterator = selectedFiles.iterator(); iterator.hasNext();) {
							File selectedFile = (File) iterator.next();
							completed = deleteRecursive(selectedFile);
							if (!completed) break;
							// An item is removed from the selection only after it is deleted.
							// After a failure the undeleted items stay selected for a retry.
							iterator.remove();}}
					else {
						completed = deleteRecursive(entries[position]);}
					if (!completed)
						showMessage(1, "", getStringResource("msg_error_deleting_object"), -1);
					getDeviceCode();
					if (position >= entries.length) position = entries.length - 1;
					updateView(0);}
				break;
			case 8 : // choosedirectory
				int choice1 = data.getExtras().getInt("position");
				// An index outside storageRoots is ignored. Other choices are entered like a
				// subdirectory, with the position pushed on the history.
				if (choice1 >= storageRoots.size()) break;
				currentPath = (String) storageRoots.get(choice1);
				positionHistory[historyIndex] = position;
				if (historyIndex < 99) historyIndex++;
				position = 0;
				selectedFiles.clear();
				getDeviceCode();
				updateView(0);}}
	
	/**
	 * Invoked when the activity is created, initializes it
	 * @param savedInstanceState not used
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked = true;
		permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		Intent intent = getIntent();
		intent.putExtra("iconsmode", true);
		setIntent(intent);
		button1Text = "\uf0e2";
		super.onCreate(savedInstanceState);}
	
	/**
	 * Releases the preview player when the activity is destroyed
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();}
	
	/**
	 * Handles right softkey action by going up
	 * @return true
	 */
	@Override
	protected boolean onButton1() {
		goUp();
		return true;}}
