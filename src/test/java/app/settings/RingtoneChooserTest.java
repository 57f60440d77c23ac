package app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.alarm.AlarmListActivity;
import app.core2.AppContext;
import app.cron.CronManager;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class RingtoneChooserTest {

	@Before
	@After
	public void freshProcess() {
		AlarmListActivity.alarms = null;
		AlarmListActivity.alarmReceiver = null;
		CronManager.instance = null;
	}

	@Test
	public void theAlarmEditorsToneRowChoosesARingtoneAndStoresIt() throws Exception {
		// Two alarm tones on the device, as the media provider lists them (id, title, uri, sort key)
		MatrixCursor tones = new MatrixCursor(new String[] {"_id", "title", "uri", "title_key"});
		String base = MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString();
		tones.addRow(new Object[] {11, "Bells", base, "bells"});
		tones.addRow(new Object[] {12, "Cuckoo", base, "cuckoo"});
		boolean[] none = {true};  // at first the device has no tones
		ContentProvider media = new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return !none[0] && uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI) ? tones : new MatrixCursor(tones.getColumnNames());
			}
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));  // the tones play

		Activity list = Program.open(Program.start(), 120, null, null);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", AlarmListActivity.REQUEST_ADD_ALARM));
		Activity editor = Program.next(list);
		for (int i = 0; i < 7; i++) Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);  // 8 tone
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity empty = Program.asked(editor);
		Program.key(empty, KeyEvent.KEYCODE_DPAD_CENTER);  // no tone found: the chooser says so and closes
		assertTrue(empty.isFinishing());
		none[0] = false;
		Program.spoken();
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity chooser = Program.asked(editor);
		assertTrue(Program.screen(chooser) instanceof RingtoneChooser);
		assertTrue(Program.shown(chooser).toString(), Program.shown(chooser).contains("Bells"));
		Program.key(chooser, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.spoken().toString().contains("Cuckoo"));
		Program.key(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.returned(chooser);

		JSONArray saved = new JSONArray(AppContext.instance.settings.getString("S_10179", ""));
		assertEquals(base + "/12", saved.getJSONObject(1).getString("t8"));
	}
}
