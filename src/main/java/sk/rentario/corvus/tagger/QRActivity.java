/*
 * Links scanned QR codes and NFC tags to audio recordings kept as .mp4 files in a tag folder, with
 * a SQLite table mapping extra tag ids to a recording name. A tag's text goes through
 * handleTagText, which extracts the id and looks for a recording named after the id, then for a
 * row in the tags table. A recording that is found is played and the list items are enabled to
 * match. Context commands re-record, delete, link the tag to a name picked in
 * QrDescriptionsManagerActivity, or open that manager, which receives the open database through a
 * shared settings slot. The scanning flag holds back view updates after a scan or NFC read until
 * the next dismissal.
 */
package sk.rentario.corvus.tagger;

import android.Manifest;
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

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.audioplayer.PlaybackActivity;
import sk.rentario.corvus.audiorecorder.RecorderMainActivity;
import sk.rentario.corvus.core.AppContext;

public class QRActivity extends ListActivity {
    /**
     * tagId is the text after "CT:" of the last tag read. tagFolder is resolved lazily by
     * getDeviceCode and reset by the menu command. description holds a recording name, either
     * found for the tag or chosen in the manager.
     */
    protected String tagId, tagFolder, description;
    protected File recordingFile;
    protected SQLiteDatabase database;
    protected MediaPlayer player = null;
    /**
     * With returnAfterScan set, the first scan's text goes back to the caller and the activity
     * finishes. scanning is set when a scan or NFC read starts; it holds back updateView and
     * absorbs one dismissal.
     */
    protected boolean returnAfterScan, scanning;
    protected NfcAdapter nfcAdapter;
    protected PendingIntent nfcPendingIntent;

    public QRActivity() {
        scanning = returnAfterScan = false;
        tagId = null;
        tagFolder = null;
        recordingFile = null;
        description = null;
        player = null;
        database = null;
        nfcAdapter = null;
        nfcPendingIntent = null;
    }

    /**
     * Resolves the tag folder from the saved preference, falling back to storagePath + "/tagger"
     * and saving that default. It then creates the folder and opens its .metadata database. Each
     * row of tags links a tag id (source) to a recording name without .mp4 (destination). The
     * database methods check for null and skip their queries until this has run.
     */
    protected void getDeviceCode() {
        tagFolder = AppContext.Settings2.Preferences.getString("S_10083", null);
        if (tagFolder == null) {
            tagFolder = AppContext.Settings2.storagePath + "/tagger";
            AppContext.Settings2.Preferences.edit().putString("S_10083", tagFolder).commit();
        }
        File dirs = new File(tagFolder);
        if (!dirs.exists()) dirs.mkdirs();

        database = SQLiteDatabase.openOrCreateDatabase(dirs.getAbsolutePath() + "/.metadata", null);
        database.execSQL("CREATE TABLE IF NOT EXISTS tags(source VARCHAR,destination VARCHAR);");

    }

    /**
     * Any previous player is released before a new one starts. Errors in preparing or starting are
     * swallowed, so a broken file just stays silent.
     */
    protected void playRecording() {
        if (recordingFile != null && recordingFile.exists()) {
            try {
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                player.setDataSource(recordingFile.getAbsolutePath());
                player.prepare();
                player.start();
            } catch (Exception e) {

            }
        }
    }

    protected void openPlaybackActivity() {
        if (recordingFile != null && recordingFile.exists()) {
            Intent i = new Intent(this, PlaybackActivity.class);
            i.putExtra("filestoplay", new String[]{recordingFile.getAbsolutePath()});
            startActivity(i);
        }
    }

    /**
     * Follows the first row whose source is tagId and points recordingFile at that destination's
     * .mp4. Returns true only if that file exists. On false, recordingFile may be left naming a
     * missing file, so callers check existence or reset it.
     */
    protected boolean findRecordingForTag() {
        if (database != null) {
            Cursor cr = database.rawQuery("select * from tags where source=?", new String[]{tagId});
            if (cr != null && cr.getCount() != 0) {
                cr.moveToFirst();
                recordingFile = new File(tagFolder, cr.getString(1) + ".mp4");
                if (recordingFile.exists()) {
                    cr.close();
                    return true;
                }
            }
            if (cr != null) cr.close();
        }
        return false;
    }

    /**
     * The insert is skipped when this exact pair already exists, so repeated saves add no
     * duplicate rows. A tag can still gain several rows if it is linked to different names.
     */
    protected void saveTagDescription() {
        if (database != null) {
            Cursor cr = database.rawQuery("select * from tags where source=? and destination=?", new String[]{tagId, description});
            if (cr == null || cr.getCount() == 0)
                database.execSQL("INSERT INTO tags VALUES(?,?);", new String[]{tagId, description});
            if (cr != null) cr.close();
        }

    }

    /**
     * If the tag has rows of its own, only those rows are deleted and the recording is kept, since
     * it carries another name. Otherwise the recording is named after this tag. In that case it is
     * handed over to another tag still linked to it, or deleted if there is none.
     */
    protected void removeTag() {
        if (database != null) {
            Cursor cr = database.rawQuery("select * from tags where source=?", new String[]{tagId});
            if (cr != null && cr.getCount() > 0) {
                cr.close();
                database.execSQL("delete from tags where source=?", new String[]{tagId});
            } else {
                if (cr != null) cr.close();
                // other tags still point to this recording: keep it under another name
                cr = database.rawQuery("select * from tags where destination=?", new String[]{tagId});
                if (cr != null && cr.getCount() > 0)
                    renameRecording(cr);
                else if (recordingFile != null)
                    recordingFile.delete();
            }
        } else
            recordingFile.delete();
        // Clearing the state and rebuilding disabledItems turns off play and playback until
        // another tag is read.
        recordingFile = null;
        description = null;
        disabledItems = buildDisabledItems(0);
    }

    /**
     * Takes a cursor over the rows whose destination is tagId and closes it. The recording moves
     * to the first linked tag id whose .mp4 is free, or to a random free number below 1000000 when
     * all are taken; then the rows are repointed. Example: abc12345.mp4 linked from X and Y is
     * renamed X.mp4. Rows (X,abc12345),(Y,abc12345) become (X,X),(Y,X), and the self-link (X,X) is
     * deleted because X now finds X.mp4 by name.
     */
    protected void renameRecording(Cursor crs) {
        crs.moveToFirst();
        File newFile = null;
        String newId = "";
        do {
            newId = crs.getString(0);
            newFile = new File(tagFolder, newId + ".mp4");
            if (!newFile.exists()) break;
            else {
                newFile = null;
                crs.moveToNext();
            }
        }
        while (!crs.isAfterLast());
        crs.close();

        if (newFile == null) {
            Random r = new Random();
            do {
                newId = r.nextInt(1000000) + "";
                newFile = new File(tagFolder, newId + ".mp4");
            }
            while (newFile.exists());
        }
        recordingFile.renameTo(newFile);
        database.execSQL("update tags set destination=? where destination=?", new String[]{newId, tagId});
        database.execSQL("delete from tags where source=destination");


    }

    /**
     * Setup happens only when ensurePermissions returns true. Without a camera, the activity
     * reports the missing sensor and finishes. The pending intent reopens this same activity with
     * FLAG_ACTIVITY_SINGLE_TOP, so tags caught by foreground dispatch arrive through onNewIntent
     * on the running instance.
     */
    @Override
    protected void readExtras(Bundle extras) {
        if (ensurePermissions()) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                showMessage(4, "", getStringResource("msg_missingrequiredsensor"), -1);
                finish();
            } else {
                disabledItems = buildDisabledItems(0);
                returnAfterScan = extras.getBoolean("scanandreturn", false);
                // With "scanandreturn" set, the scan starts at once, without waiting for the user.
                if (returnAfterScan) returnResult(0);


                nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if(nfcAdapter!=null) {
                    nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                }

            }

        }
    }

    /**
     * In return mode, an OK scan is handed back as the "text" extra and the activity finishes; a
     * cancelled scan just finishes. Otherwise, text that does not match the tag pattern is shown
     * as a plain message.
     */
    protected void handleScanResult(String resultText, int resultCode) {
        if (resultCode == RESULT_OK) {
            if (returnAfterScan) {
                Intent i = new Intent();
                i.putExtra("text", resultText);
                setResult(RESULT_OK, i);
                finish();
            }
            else if (!handleTagText(resultText,false)) {
                showMessage(4, "", resultText, -1);
            }
        } else if (returnAfterScan) finish();
    }

    /**
     * Returns false only when the text does not match the tag pattern. A matching tag with no
     * recording still returns true, after a sound, so its raw text is not shown. noPlay skips
     * playing a recording that is found.
     */
    protected boolean handleTagText(String tagContent,boolean noPlay)
    {
        boolean fileCanBeDisplayed=false;
        // QR codes carry 8 alphanumerics, NFC tags a base-36 timestamp followed by "NFC"
        if (tagContent.matches("^CT:[0-9a-zA-Z]{8}|CT:[0-9a-z]{8,9}NFC$")) {

            // Example: "CT:ab12CD34" gives tagId "ab12CD34" and file ab12CD34.mp4. An NFC id keeps
            // its "NFC" suffix in tagId.
            tagId = tagContent.substring(3);
            if (tagFolder == null) {
                getDeviceCode();
            }
            recordingFile = new File(tagFolder, tagId + ".mp4");
            // A recording named after the tag wins; otherwise findRecordingForTag replaces
            // recordingFile with a linked recording.
            if (recordingFile.exists() || findRecordingForTag()) {
                description = recordingFile.getName().replace(".mp4", "");
                if (!noPlay) playRecording();
                disabledItems = buildDisabledItems(0);
                fileCanBeDisplayed=true;
            }
            else {
                // The unknown tag keeps its tagId, so later commands can record or link a
                // recording for it.
                recordingFile = null;
                AppContext.Settings2.Feedback.playSound(15, true);
                fileCanBeDisplayed=true;
            }


        }
    return fileCanBeDisplayed;
    }

    /**
     * Main list positions: 0 starts a scan, 1 replays the current recording, 2 opens it in
     * PlaybackActivity. Disabled positions are ignored.
     */
    @Override
    protected void returnResult(int position) {
        if (isItemDisabled(position)) return;

        switch (position) {
            case 0:
                // MyCaptureActivity and the torch preference "S_10084" are passed before c() is
                // called. The tone started just before is stopped by Feedback.stop in
                // onActivityResult.
                com.a.a.e.a.a intIntegrator = new com.a.a.e.a.a(this);
                intIntegrator.a(MyCaptureActivity.class);
                intIntegrator.a("torchon", AppContext.Settings2.Preferences.getBoolean("S_10084",false));
                intIntegrator.a(true);
                intIntegrator.a("...");
                intIntegrator.a(10000L);
                // scanning is set before launching so that updateView stays quiet until the user
                // dismisses once.
                scanning = true;

                AppContext.Settings2.Feedback.playTone(440.0, 10000);

                intIntegrator.c();
                break;
            case 1:
                playRecording();
                break;
            case 2:
                openPlaybackActivity();
                break;
        }
    }

    @Override
    protected void onVolumeUpLongRelease(boolean fromCommandShortcut) {
        returnResult(0);
    }

    @Override
    protected void updateView(int key) {
        if (!scanning) super.updateView(key);
    }

    /**
     * The first dismissal after a scan or NFC read only clears scanning; the next one reaches the
     * base class.
     */
    @Override
    protected void onDismissRequested(boolean sourceUserInteraction) {
        if (scanning) scanning = false;
        else super.onDismissRequested(false);
    }

    /**
     * Positions 0 to 3 arrive from the context list opened by onHelpRequested, under request 95.
     */
    @Override
    protected void handleCommand(int position) {
        switch (position) {
            case 0:
                // The tag is unlinked first, and the recorder saves as tagId.mp4. handleTagText
                // then finds that file by name, without a table lookup.
                removeTag();
                Intent intent = new Intent(this, RecorderMainActivity.class);
                intent.putExtra("root", tagFolder);
                intent.putExtra("dir", "");
                intent.putExtra("name", tagId + ".mp4");
                startActivity(intent);
                break;
            case 1:

                openResourceList(getStringResource("title_deleteitem"), R.array.okcancelstr, 44);
                break;

            case 2:
                // Links the tag to the name chosen in the manager, then reloads and plays the
                // linked recording. buildDisabledItems enables this only when a name is set and
                // the tag has no recording.
                saveTagDescription();
                findRecordingForTag();
                playRecording();
                break;

            case 3:
                if (tagFolder == null)
                    getDeviceCode();
                Intent intent2 = new Intent(this, QrDescriptionsManagerActivity.class);
                intent2.putExtra("tagpath", tagFolder);
                // The open database goes through the shared settings slot, which the manager takes
                // and clears; this activity still closes it in onDestroy. Request 96 brings back
                // the chosen name as "value".
                AppContext.Settings2.sharedObject = database;
                if (recordingFile != null)
                    intent2.putExtra("focusdesc", recordingFile.getName().replace(".mp4", ""));
                startActivityForResult(intent2, 96);
                break;
            case 517:
                Intent intent1 = new Intent(this, MenuActivity.class);
                intent1.putExtra("title", getStringResource("title_menu"));
                intent1.putExtra("strings", new int[]{R.array.mainmenustr});
                intent1.putExtra("position", 0);
                intent1.putExtra("cmd", 176);
                intent1.putExtra("setvisible", false);
                // Clearing tagFolder makes the next tag read call getDeviceCode again, which
                // re-reads the folder preference.
                recordingFile = null;
                tagFolder = null;
                startActivity(intent1);
                break;

            default:
                break;
        }

    }

    /**
     * keyCode 95 builds the context list state: 0 needs a tag, 1 needs a recording, and 2 needs a
     * chosen name and no recording. Any other key builds the main list state, where 1 and 2 need a
     * recording. Example: for an unknown tag with "x" chosen, 95 gives [1] and the main list gives
     * [1, 2].
     */
    protected int[] buildDisabledItems(int keyCode) {

        int[] result = null;
        LinkedList<Integer> disabledList = new LinkedList<Integer>();
        if (keyCode == 95) {
            if (description == null || recordingFile != null) {
                disabledList.add(2);
            }
            if (tagId == null)
                disabledList.add(0);
            if (recordingFile == null)
                disabledList.add(1);
        } else {
            if (recordingFile == null) {
                disabledList.add(1);
                disabledList.add(2);
            }
        }
        if (disabledList.size() != 0) {
            result = new int[disabledList.size()];
            for (int i = 0; i < disabledList.size(); i++) result[i] = disabledList.get(i);
        } else result = new int[0];

        return result;
    }

    /**
     * In mode 0 this opens the context list with the items that buildDisabledItems(95) disables.
     * The chosen position returns under request 95 and goes to handleCommand.
     */
    @Override
    protected void onHelpRequested() {
        if (mode != 0) super.onHelpRequested();
        else {
            Intent i = new Intent(this, sk.rentario.corvus.ListActivity.class);
            i.putExtra("title", getStringResource("title_tagger"));
            i.putExtra("position", 0);
            i.putExtra("strings", new int[]{R.array.taggercontextstr});
            i.putExtra("disableditems", buildDisabledItems(95));
            startActivityForResult(i, 95);
        }
    }

    /**
     * In mode 1 this opens the delete confirmation, but only while the current recording exists.
     */
    @Override
    protected void onTouchLower() {
        if (mode == 1 && recordingFile != null && recordingFile.exists())
            handleCommand(1);

    }

    /**
     * Every result first stops Feedback, ending the scan tone. A result for which com.a.a.e.a.a.a
     * returns non-null goes to handleScanResult with scanResult.a(). All other results are routed
     * by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppContext.Settings2.Feedback.stop();
        if (resultCode == RESULT_OK) {
            com.a.a.e.a.b scanResult = com.a.a.e.a.a.a(requestCode, resultCode, data);
            if (scanResult != null) {
                handleScanResult(scanResult.a(), resultCode);
            } else {

                switch (requestCode) {
                    case 44:
                        // Position 500 from the confirmation list removes the tag link or the
                        // recording.
                        if (data.getExtras().getInt("position") == 500 && recordingFile != null)
                            removeTag();
                        break;
                    case 95:
                        handleCommand(data.getExtras().getInt("position"));
                        break;
                    case 96:
                        // The name picked in the manager becomes description, which the link
                        // command uses.
                        description = data.getExtras().getString("value");
                        break;
                    default:
                        break;
                }
            }
        } else if (returnAfterScan) finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The permissions, list strings and title are all set before super.onCreate runs.
        blocked = true;
        permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        Intent intent = getIntent();
        intent.putExtra("strings", new int[]{R.array.taggerstr});
        intent.putExtra("title", getStringResource("title_tagger"));
        setIntent(intent);

        super.onCreate(savedInstanceState);
    }

    /**
     * A tag without a cached NDEF message gets a fresh id: "CT:" plus the current time in base 36
     * plus "NFC", written as a text record. Otherwise the first record's payload is read and its
     * first three characters are dropped; for a text record written here, those are the status
     * byte and the "en" language code. Any failure, including a tag with no records, shows a
     * generic error.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        try {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                showStaticMessage(4,"",getStringResource("msg_unsupportedtag"));
            } else {
                String content = null;
                NdefMessage cached = ndef.getCachedNdefMessage();
                if (cached == null) {
                    // empty tag: give it a new id
                    content = "CT:" + Long.toString(System.currentTimeMillis(), 36)+"NFC";
                    NdefRecord record = NdefRecord.createTextRecord("en", content);
                    NdefMessage message = new NdefMessage(new NdefRecord[]{record});
                    ndef.connect();
                    ndef.writeNdefMessage(message);
                    ndef.close();
                } else {
                    NdefRecord[] records = cached.getRecords();
                    if (records == null || records.length == 0) throw new Exception("no records");
                    else {
                        content = new String(records[0].getPayload());
                        content = content.substring(3);
                    }
                }

                handleTagText(content,false);

                // scanning is set after the tag is handled, so the next dismissal only clears it.
                scanning = true;
            }
        } catch (Exception e) {
            showStaticMessage(1,"",getStringResource("msg_error"));
        }
    }

    /**
     * Foreground dispatch runs only while the activity is resumed: it is enabled after
     * super.onResume and disabled before super.onPause.
     */
    @Override
    protected void onPause() {
        if(nfcAdapter!=null)nfcAdapter.disableForegroundDispatch(this);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        if(nfcAdapter!=null)  nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
    }

    /**
     * The player is released when the activity stops; playRecording builds a new one on next use.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) player.release();
    }

    @Override
    protected void onDestroy() {
        // This is the database opened by getDeviceCode and lent to the manager.
        if (database != null) database.close();
        super.onDestroy();
    }
}
