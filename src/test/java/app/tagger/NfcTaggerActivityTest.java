package app.tagger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.util.DataSource;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class NfcTaggerActivityTest {
	/** The NFC chip of one sticker: it keeps the NDEF message written to it. */
	static final class Chip {
		NdefMessage memory;

		/** The tag that Android's NFC service hands over when the sticker touches the phone. */
		Tag tag() {
			Bundle ndef = new Bundle();
			ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, memory);
			ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
			ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
			ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
			INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class}, (proxy, method, args) -> {
				switch (method.getName()) {
					case "ndefWrite": memory = (NdefMessage) args[1]; return 0;
					case "ndefRead": return memory;
					case "isNdef": case "isPresent": case "isTagUpToDate": case "ndefIsWritable": return true;
				}
				return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
			});
			Tag tag = new Tag(new byte[] {4, 1, 2, 3, 4, 5, 6}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 1L, service);
			tag.setConnectedTechnology(TagTechnology.NDEF);  // what Ndef.connect() does; Robolectric's shadow of it only sets a flag
			return tag;
		}
	}

	/** Touches a tag to the phone while the screen holds the foreground dispatch, as Android delivers it. */
	static void touch(Activity host, Tag tag) throws Exception {
		PendingIntent dispatch = ((ShadowNfcAdapter) Shadow.extract(NfcAdapter.getDefaultAdapter(host))).getIntent();
		assertNotNull("no foreground dispatch", dispatch);
		Program.lastStarted();
		dispatch.send(host, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId()));
		Intent found = Program.lastStarted();
		if (found == null) found = shadowOf(host).getNextStartedActivity();
		((UIUniversalActivity) host).onNewIntent(found);  // single top: the running screen gets it
		ShadowLooper.idleMainLooper();
	}

	@After
	public void noNfcHardware() {
		ShadowNfcAdapter.setNfcHardwareExists(false);
	}

	@Test
	public void tagsGetIdsAndTheirRecordedOrLinkedDescriptionsPlayUntilDeleted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);

		Activity tagger = Program.open(Program.start(), 175, null, null);
		NfcTaggerActivity screen = (NfcTaggerActivity) Program.screen(tagger);
		touch(tagger, ShadowNfcAdapter.createMockTag());  // no NDEF on it
		assertEquals("Unsupported tag", Program.lastStarted().getStringExtra("text"));

		Chip sticker = new Chip();
		touch(tagger, sticker.tag());  // blank: the tagger writes an id to it
		String written = new String(sticker.memory.getRecords()[0].getPayload()).substring(3);
		assertTrue(written, written.matches("CT:[0-9a-z]{8,9}NFC"));
		assertEquals(written.substring(3), screen.tagId);
		assertNull(screen.taggedFile);

		Program.key(tagger, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(tagger, Activity.RESULT_OK, new Intent().putExtra("position", 0));  // record a description
		Intent recorder = Program.lastStarted();
		File recording = new File(recorder.getStringExtra("root"), recorder.getStringExtra("name"));
		assertEquals(screen.tagId + ".mp4", recording.getName());
		assertTrue(recording.createNewFile());  // what the recorder leaves
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		touch(tagger, sticker.tag());  // read again: its description plays
		assertEquals(recording, screen.taggedFile);
		assertTrue(screen.player.isPlaying());

		Thread.sleep(2);
		Chip other = new Chip();
		touch(tagger, other.tag());  // a second blank sticker gets an id of its own and no recording
		String otherId = screen.tagId;
		assertNotEquals(recording.getName(), otherId + ".mp4");
		assertNull(screen.taggedFile);
		Program.key(tagger, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(tagger, Activity.RESULT_OK, new Intent().putExtra("position", 3));  // browse tags
		Activity browser = Program.asked(tagger);
		assertArrayEquals(new String[] {"1`" + recording.getName().replace(".mp4", "")}, ((TagBrowserActivity) Program.screen(browser)).items);
		Program.key(browser, KeyEvent.KEYCODE_DPAD_CENTER);  // the first sticker's recording
		Program.returned(browser);
		Program.key(tagger, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(tagger, Activity.RESULT_OK, new Intent().putExtra("position", 2));  // link to it
		assertEquals(recording, screen.taggedFile);
		assertTrue(screen.player.isPlaying());

		Program.key(tagger, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(tagger, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // delete on the linked sticker
		Program.reply(tagger, Activity.RESULT_OK, new Intent().putExtra("position", 500));  // confirm
		assertTrue(recording.exists());  // only the link goes
		touch(tagger, other.tag());
		assertNull(screen.taggedFile);

		touch(tagger, sticker.tag());
		Program.key(tagger, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(tagger, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // delete its own recording
		Program.reply(tagger, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertFalse(recording.exists());
		assertNull(screen.taggedFile);
	}

	@Test
	public void theTagBrowserOpensOnTheRecordingOfTheCurrentTag() throws Exception {
		Program.start();
		File folder = new File(AppContext.instance.dataDir, "tagger");
		assertTrue(folder.mkdirs());
		assertTrue(new File(folder, "42.mp4").createNewFile());  // a recording kept under a new id when its tag was re-recorded
		assertTrue(new File(folder, "51427.mp4").createNewFile());
		SQLiteDatabase tags = SQLiteDatabase.openOrCreateDatabase(new File(folder, ".metadata"), null);
		tags.execSQL("CREATE TABLE IF NOT EXISTS tags(source VARCHAR,destination VARCHAR);");
		tags.execSQL("INSERT INTO tags VALUES('k2x9q7m1',42);");  // another tag shares 42, so it is listed first
		AppContext.instance.pendingDatabase = tags;  // what the tagger hands over
		Intent browse = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		browse.putExtra("uiclassname", TagBrowserActivity.class.getCanonicalName());
		browse.putExtra("tagpath", folder.getPath());
		browse.putExtra("focusdesc", "42");
		Activity browser = Robolectric.buildActivity(UIUniversalActivity.class, browse).setup().get();

		Program.key(browser, KeyEvent.KEYCODE_DPAD_CENTER);  // the user takes the recording shown
		assertEquals("42", shadowOf(browser).getResultIntent().getStringExtra("value"));
	}
}
