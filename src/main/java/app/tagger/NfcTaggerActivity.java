/*
 * Links physical tags to audio recordings: an NFC tag or a scanned barcode yields a "CT:" payload,
 * and each tag id either owns a recording named after it in a tag directory or borrows another
 * recording through rows of an SQLite tags(source, destination) table stored beside the files.
 * Blank NFC tags get a fresh id written to them before they are handled. handleNfcPayload is the
 * common entry for both inputs; it sets tagId, taggedFile and tagValue, which the menus, preview
 * player and deletion then read. initTagStorage must run before any file or table access, and
 * handleNfcPayload and the manage action call it when tagDirectory is null.
 */
package app.tagger;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;

import java.io.File;
import java.util.LinkedList;
import java.util.Random;

import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.musicplayer.AudioPlayerActivity;
import app.ocr.BarcodeScanner;
import app.recorder.RecorderActivity;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class NfcTaggerActivity extends ListDialogActivity
{
	/**
	 * Request code for the OK/cancel confirmation shown by the delete action; its result is
	 * handled in onActivityResultHost.
	 */
	protected final static int REQUEST_DELETE_ITEM = 44;
	/**
	 * Request code for the tag browser, whose result supplies tagValue, the recording name a tag
	 * can be linked to.
	 */
	protected final static int REQUEST_BROWSE_ITEMS = 96;
	protected final static int REQUEST_SCAN_BARCODE = 107;
	/**
	 * Used both as the request code of the context menu and as the argument that makes
	 * buildDisabledItems compute the context menu's disabled entries instead of the main list's.
	 */
	protected final static int CONTEXTMENU_EDITITEM = 95;

	public MediaPlayer player;
	/**
	 * Set when the scanner starts or a tag is handled; while set, updateItem does nothing, and the
	 * next onPendingAction clears it instead of running the inherited action.
	 */
	public boolean launchingChild;
	/**
	 * When true, from the scanandreturn argument, the scanner opens at once and its text, or a
	 * cancel, ends this screen.
	 */
	public boolean scanAndReturn;

	public PendingIntent nfcPendingIntent;
	public NfcAdapter nfcAdapter;

	/**
	 * Payload after the "CT:" prefix; the tag's own recording is stored as tagId + ".mp4".
	 */
	public String tagId;
	public String tagDirectory;
    /**
     * Recording played for the current tag, either its own or the destination of a link; null when
     * none exists.
     */
    public File taggedFile;
    /**
     * Name without .mp4 of the recording the tag plays, or of the one picked in the browser to
     * link to.
     */
    public String tagValue;

	/**
	 * Opened by initTagStorage; a row says that tag id source plays the recording named
	 * destination.
	 */
	public SQLiteDatabase tagDatabase;

	static final int CONTEXTMENU_RECORD = 0;
	static final int CONTEXTMENU_DELETE = 1;
	public static final int CONTEXTMENU_SAVE_TAG = 2;
	public static final int CONTEXTMENU_MANAGE_TAG = 3;
	static final int CONTEXTMENU_MAINMENU = 517;

	/**
	 * Indices of the main list entries, also used as codes in disabledItems: 0 opens the scanner,
	 * 1 replays the recording, 2 opens it in the full player.
	 */
	static final int DISABLED_FOR_CANCEL = 0;// scan a tag
	static final int DISABLED_FOR_SHOW_PREVIEW = 1;
	static final int DISABLED_FOR_START_PLAYER = 2;

	public NfcTaggerActivity()
	{
		player = null;
		launchingChild = false;
		scanAndReturn = false;
		tagId = tagDirectory = null;
		taggedFile = null;
		tagValue = null;
		tagDatabase = null;
		nfcAdapter = null;
		nfcPendingIntent = null;
	}
	/**
	 * A non-OK result ends a scan-and-return session; otherwise the request code picks the
	 * follow-up, and a confirmed deletion proceeds only when a recording is loaded.
	 */
	public void onActivityResultHost(int requestCode, int resultCode, Intent i)
	{
		if(resultCode != Activity.RESULT_OK) {
			if(scanAndReturn) finishActivity();
			return;
		}
		switch(requestCode)
		{
			case REQUEST_DELETE_ITEM:
				if(i.getExtras().getInt("position") == 500
						&& taggedFile != null)
					deleteTaggedFile();
				break;
			case REQUEST_SCAN_BARCODE:
				String txt = i.getExtras().getString("text", null);
				if(txt != null) onTextScanned(txt, resultCode);
				break;
			case CONTEXTMENU_EDITITEM:
				handleMenuAction(i.getExtras().getInt("position"));
				break;
			case REQUEST_BROWSE_ITEMS:
				// Only stored here; the link is written when the save action is chosen later.
				tagValue = i.getExtras().getString("value");
				break;
		}
	}
	/**
	 * Marks the activity ready, lists the storage and camera permissions to request, and fills the
	 * list strings and title before the base class decides.
	 */
	public boolean canHandleIntent(Intent i)
	{
		if(activity == null) return false;
		ready = true;
		pendingPermissions =
			new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
		};

		i.putExtra("strings", new int[] {R.array.taggerstr});
		i.putExtra("title", translate("title_tagger"));
		return super.canHandleIntent(i);
	}
	/**
	 * Skipped while launchingChild is set, so returning from the scanner or handling a tag does
	 * not refresh the current item.
	 */
	public void updateItem(int v, boolean force)
	{
		if(!launchingChild)
			super.updateItem(v, force);
	}
	public void selectItem(int v)
	{
		// Disabled entries are ignored, for example preview and player while no recording is
		// loaded.
		if(isDisabled(v)) return;
		switch(v)
		{
			case DISABLED_FOR_SHOW_PREVIEW :
				playPreview();
				return;
			case DISABLED_FOR_START_PLAYER :
				openPlayer();
				return;
			case DISABLED_FOR_CANCEL:
				// Opens the barcode scanner with the torch setting; the scanned text returns under
				// REQUEST_SCAN_BARCODE.
				Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("uiclassname",
					BarcodeScanner.class.getCanonicalName());
				i.putExtra("torch",
					AppContext.instance.settings.getBoolean(
						"S_10084", false));
				launchingChild = true;
				startActivityForResultHost(i, REQUEST_SCAN_BARCODE);
				return;
		}
	}
	/**
	 * Reads the tag delivered by foreground dispatch; tags without NDEF support get a notice, and
	 * any failure while writing or reading shows a generic error.
	 */
	public void onNewIntentHost(Intent i)
	{
		super.onNewIntentHost(i);
		try {
			Ndef tag = Ndef.get((Tag)i.getParcelableExtra(NfcAdapter.EXTRA_TAG));
			if(tag == null) {
				showNotice(4,
					"", translate("msg_unsupportedtag"));
				return;
			}
			String data;
			NdefMessage m = tag.getCachedNdefMessage();
			if(m == null) {
				// blank tag: write a new time-based id to it
				data = "CT:" + Long.toString(System.currentTimeMillis(), 36) + "NFC";
				NdefRecord[] tagKey = {NdefRecord.createTextRecord("en", data)};
				NdefMessage message = new NdefMessage(tagKey);
				// The tag must be connected before writing; the finally block closes it even when
				// the write fails, and the exception then reaches the outer error notice.
				tag.connect();
				try {
					tag.writeNdefMessage(message);
				} finally {
					tag.close();
				}
			} else {
				NdefRecord[] records = m.getRecords();
				if(records == null || records.length == 0) throw new Exception("no records");
				// A text record's payload starts with a status byte and the language code, so
				// substring(3) drops them, which fits the two-letter "en" code written above.
				data = new String(records[0].getPayload());
				data = data.substring(3);
			}
			// An invalid payload makes handleNfcPayload return false, which is ignored here
			// without a notice.
			handleNfcPayload(data, false);
			// Set after handling so the following pending action is consumed by onPendingAction.
			launchingChild = true;
		} catch(Exception e) { showNotice(1, "", translate("msg_error")); }
	}
	@Override
	public void closePendingLaunch()
	{
		if(nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(activity);
		super.closePendingLaunch();
	}
	public void onPauseHost()
	{
		super.onPauseHost();
		if(nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(activity, nfcPendingIntent, null, null);
	}
	/**
	 * Runs a context menu choice; codes not handled here go to the base class.
	 */
	public boolean handleMenuAction(int cmd)
	{
		Intent i;
		switch(cmd)
		{
			case CONTEXTMENU_SAVE_TAG:
				// Links the current tag to the browsed recording, then reloads taggedFile through
				// the tag's first link row and plays it.
				saveTagLink();
				findExistingFile();
				playPreview();
				return true;
			case CONTEXTMENU_MANAGE_TAG:
				// The browser gets the open database through AppContext.pendingDatabase rather
				// than the intent and clears that slot when it takes it; focusdesc selects the
				// current recording in its list.
				if(tagDirectory == null) initTagStorage();
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("tagpath", tagDirectory);
				AppContext.instance.pendingDatabase = tagDatabase;
				if(taggedFile != null)
					i.putExtra("focusdesc",
						taggedFile.getName().replace(".mp4", ""));
				i.putExtra("uiclassname",
					TagBrowserActivity.class.getCanonicalName());
				startActivityForResultHost(i, REQUEST_BROWSE_ITEMS);
				return true;
			case CONTEXTMENU_RECORD:
				// Removes the current recording first, keeping it for linked tags when needed, so
				// the recorder writes a fresh tagId.mp4.
				deleteTaggedFile();
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("root", tagDirectory);
				i.putExtra("dir", "");
				i.putExtra("name", tagId + ".mp4");
				i.putExtra("uiclassname", RecorderActivity.class.getCanonicalName());
				startActivityHost(i);
				return true;
			case CONTEXTMENU_MAINMENU:
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("title", translate("title_menu"));
				i.putExtra("strings",
					new int[]{R.array.mainmenustr});
				i.putExtra("position", 0);
				i.putExtra("cmd", 176);
				i.putExtra("setvisible", false);
				i.putExtra("uiclassname",
					MainMenuActivity.class.getCanonicalName());
				// Clearing tagDirectory makes the next tag reload the storage settings through
				// initTagStorage.
				taggedFile = null;
				tagDirectory = null;
				startActivityHost(i);
				return true;
			case CONTEXTMENU_DELETE:
				// Only asks for confirmation; deletion happens when the result arrives in
				// onActivityResultHost.
				showIntList(translate("title_deleteitem"),
					R.array.okcancelstr, REQUEST_DELETE_ITEM);
				return true;
		}
		return super.handleMenuAction(cmd);
	}
	/**
	 * Closes the database that was also lent to the tag browser and frees the preview player.
	 */
	public void onDestroyHost()
	{
		super.onDestroyHost();
		if(tagDatabase != null) tagDatabase.close();
		if(player == null) return;
		player.release();
	}
	public void onArgumentsLoaded(Bundle b)
	{
		// Returns early while ensurePermissions reports that permissions are missing.
		if(!ensurePermissions()) return;

		// The screen needs at least one input, camera or NFC; with neither it shows a notice and
		// finishes.
		if(!getPackageManager2().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
				!getPackageManager2().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			showNoticeCode(4,
				"", translate("msg_missingrequiredsensor"), -1);
			finishActivity();
			return;
		}

		disabledItems = buildDisabledItems(0);
		scanAndReturn = b.getBoolean("scanandreturn", false);
		// In scan-and-return mode the scanner opens immediately.
		if(scanAndReturn)
			selectItem(DISABLED_FOR_CANCEL);
		nfcAdapter = NfcAdapter.getDefaultAdapter(getContextHost());
		if(nfcAdapter != null) {
			// SINGLE_TOP routes discovered tags back to this running activity, and FLAG_MUTABLE
			// lets the system add the tag extra to the intent.
			nfcPendingIntent = PendingIntent.getActivity(getContextHost(), 175,
				new Intent(getContextHost(), activity.getClass()).addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		}
	}
	/**
	 * In state 0 opens the context menu with entries disabled for the current tag; the chosen
	 * position returns under CONTEXTMENU_EDITITEM.
	 */
	public void onSpecialPress()
	{
		if(state != 0)
		{
			super.onSpecialPress();
			return;
		}
		Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
		i.putExtra("title", translate("title_tagger"));
		i.putExtra("position", 0);
		i.putExtra("strings", new int[]
			{
				R.array.taggercontextstr
			});
		i.putExtra("disableditems", buildDisabledItems(CONTEXTMENU_EDITITEM));
		i.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(i, CONTEXTMENU_EDITITEM);
	}

	/**
	 * If the tag links to another recording, only its link rows are removed and no file is
	 * touched; if other tags link to this recording, the file is renamed for them; otherwise the
	 * file is deleted. Tag state and the disabled list are reset afterwards.
	 */
	public void deleteTaggedFile() {
		if(tagDatabase != null) {
			Cursor c = tagDatabase.rawQuery("select * from tags where source=?", new String[]{tagId});
			if(c != null && c.getCount() > 0) {
				c.close();
				tagDatabase.execSQL("delete from tags where source=?", new String[]{tagId});
			} else {
				if(c != null) c.close();
				c = tagDatabase.rawQuery("select * from tags where destination=?", new String[]{tagId});
				if(c != null && c.getCount() > 0)
					renameTaggedFile(c);
				else {
					if(c != null) c.close();
					if(taggedFile != null)
						taggedFile.delete();
				}
			}
		}
		else
			taggedFile.delete();
		taggedFile = null;
		tagValue = null;
		disabledItems = buildDisabledItems(0);
	}
	/**
	 * Hands the current recording to a tag that links to it; column 0 is source. Example: rows (A,
	 * T) and (B, T) with no A.mp4: T.mp4 becomes A.mp4, the rows become (A, A) and (B, A), and the
	 * self-link (A, A) is removed, leaving B linked to A.
	 */
	public void renameTaggedFile(Cursor c) {
		c.moveToFirst();
		File f = null;
		String newFileId = "";
		// reuse the first linked source id that has no file yet, else pick a random free one
		for(; !c.isAfterLast(); c.moveToNext()) {
			newFileId = c.getString(0);
			f = new File(tagDirectory, newFileId + ".mp4");
			if(!f.exists())
				break;
			f = null;
		}
		c.close();
		// Every linked source already has a file, so random names from 0 to 999999 are drawn until
		// one is free.
		if(f == null) {
			Random r = new Random();
			do {
				newFileId = "" + r.nextInt(1000000);
				f = new File(tagDirectory, newFileId + ".mp4");
			} while(f.exists());
		}
		taggedFile.renameTo(f);
		tagDatabase.execSQL("update tags set destination=? where destination=?",
			new String[]{newFileId, tagId});
		tagDatabase.execSQL("delete from tags where source=destination");
	}

	/**
	 * With CONTEXTMENU_EDITITEM the codes are context menu entries: save needs a browsed value and
	 * no loaded recording, record needs a tag id, delete needs a recording. Otherwise they are
	 * main list entries.
	 */
	public int[] buildDisabledItems(int cmd) {
		LinkedList<Integer> disabled = new LinkedList<Integer>();
		if(cmd == CONTEXTMENU_EDITITEM) {
			if(tagValue == null || taggedFile != null)
				disabled.add(CONTEXTMENU_SAVE_TAG);
			if(tagId == null)
				disabled.add(CONTEXTMENU_RECORD);
			if(taggedFile == null) {
				disabled.add(CONTEXTMENU_DELETE);
			}
		} else {
			if(!getPackageManager2().hasSystemFeature(PackageManager.FEATURE_CAMERA))
				disabled.add(DISABLED_FOR_CANCEL);
			if(taggedFile == null) {
				disabled.add(DISABLED_FOR_SHOW_PREVIEW);
				disabled.add(DISABLED_FOR_START_PLAYER);
			}
		}
		if(disabled.size() == 0) return new int[0];
		int[] list = new int[disabled.size()];
		for(int i = 0; i < disabled.size(); i++)
			list[i] = disabled.get(i);
		return list;
	}
    /**
     * Follows the tag's first link row, where column 1 is destination; returns false with no row
     * or a missing file, and in the latter case taggedFile stays pointed at the missing file.
     */
    public boolean findExistingFile()
    {
        if(tagDatabase == null) return false;
        Cursor c = tagDatabase.rawQuery("select * from tags where source=?", new String[]{tagId});
        if(c == null || c.getCount() == 0) {
            if(c != null) c.close();
            return false;
        }
        c.moveToFirst();
        taggedFile = new File(tagDirectory, c.getString(1) + ".mp4");
        c.close();
        if(!taggedFile.exists())
            return false;
        return true;
    }
	/**
	 * The directory comes from setting S_10083, defaulting to dataDir/tagger, which is then saved;
	 * the .metadata database inside it is reopened, closing any previous one, and the table is
	 * created if absent.
	 */
	public void initTagStorage() {
		AppContext ctx = AppContext.instance;
		tagDirectory = ctx.settings.getString("S_10083", null);
		if(tagDirectory == null) {
			tagDirectory = ctx.dataDir + "/tagger";
			SettingsStore store = ctx.settings;
			store.beginEdit();
			store.setString("S_10083", tagDirectory);
			store.commit();
		}
		File f = new File(tagDirectory);
		if(!f.exists())
			f.mkdirs();
		if(tagDatabase != null) tagDatabase.close();
		tagDatabase = SQLiteDatabase.openOrCreateDatabase(
			f.getAbsolutePath() + "/.metadata", null);
		tagDatabase.execSQL("CREATE TABLE IF NOT EXISTS tags(source VARCHAR," +
			"destination VARCHAR);");
	}
	/**
	 * Inserts the (tagId, tagValue) link unless that pair is already stored, so repeated saves add
	 * no duplicates.
	 */
	public void saveTagLink() {
		if(tagDatabase == null) return;
		Cursor c = tagDatabase.rawQuery("select * from tags where source=? and destination=?",
			new String[]{tagId, tagValue});
		if(c == null || c.getCount() == 0)
			tagDatabase.execSQL("INSERT INTO tags VALUES(?,?);",
				new String[]{tagId, tagValue});
		if(c != null) c.close();
	}
	/**
	 * Releasing a held power key opens the scanner whatever wasHeld says.
	 */
	public void onPowerHoldEnd(boolean wasHeld)
	{
		selectItem(DISABLED_FOR_CANCEL);
	}
	/**
	 * A previous player is released first so only one preview plays; errors while loading or
	 * playing are ignored.
	 */
	public void playPreview()
	{
		if(taggedFile == null || !taggedFile.exists()) return;
		try
		{
			if(player != null) player.release();
			player = new MediaPlayer();
			player.setDataSource(taggedFile.getAbsolutePath());
			player.prepare();
			player.start();
		} catch(Exception e) {}
	}
	public void openPlayer()
	{
		if(taggedFile == null || !taggedFile.exists()) return;
		Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
		i.putExtra("filestoplay", new String[]
		{
			taggedFile.getAbsolutePath()
		});
		i.putExtra("uiclassname",
			AudioPlayerActivity.class.getCanonicalName());
		startActivityHost(i);
	}
	/**
	 * Accepts "CT:" plus 8 letters or digits, or "CT:" plus 8 or 9 lowercase letters or digits
	 * plus "NFC"; matches needs the whole string to fit one form. tagId keeps the suffix, so
	 * "CT:abcd1234NFC" gives "abcd1234NFC". Any accepted payload returns true, even when no
	 * recording is found.
	 */
	public boolean handleNfcPayload(String payload, boolean quiet) {
		if(!payload.matches("^CT:[0-9a-zA-Z]{8}|CT:[0-9a-z]{8,9}NFC$")) return false;
		tagId = payload.substring(3);
		if(tagDirectory == null) initTagStorage();
		taggedFile = new File(tagDirectory, tagId + ".mp4");
		// Tries the tag's own recording, then a linked one; with neither a tone plays and
		// taggedFile is cleared.
		if(!taggedFile.exists() && !findExistingFile()) {
			taggedFile = null;
			AppContext.instance.tones.playDefault(15, true);
		} else {
			tagValue = taggedFile.getName().replace(".mp4", "");
			if(!quiet) playPreview();
			disabledItems = buildDisabledItems(0);
		}
		return true;
	}
	/**
	 * In scan-and-return mode the raw text goes back to the caller; otherwise it is treated as a
	 * tag payload and shown as a notice when it does not match.
	 */
	public void onTextScanned(String text, int resultCode) {
		if(resultCode != Activity.RESULT_OK) {
			if(scanAndReturn) finishActivity();
			return;
		}
		if(scanAndReturn) {
			Intent i = new Intent();
			i.putExtra("text", text);
			setResultHost(Activity.RESULT_OK, i);
			finishActivity();
		} else if(!handleNfcPayload(text, false))
			showNoticeCode(4, "", text, -1);
	}
	@Override
	public void onKeyActionU1() {
		// Only in state 1 and with an existing recording does this ask to delete it.
		if(state != 1) return;
		if(taggedFile != null && taggedFile.exists())
			handleMenuAction(CONTEXTMENU_DELETE);
	}
	@Override
	public void onPendingAction(boolean actionSet) {
		// Consumes launchingChild once instead of running the inherited action.
		if(launchingChild)
			launchingChild = false;
		else
			super.onPendingAction(false);
	}
}
