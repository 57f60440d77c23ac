package app.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.KioskActivity;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.Providers;

@RunWith(RobolectricTestRunner.class)
public class SmsMessageListActivityTest {
	Activity home;

	@Before
	public void setUp() {
		Providers.install();
		Providers.addContact("Peter", "Adams", new String[] {"0911222333"});
		long now = System.currentTimeMillis();
		Providers.addSms("inbox", "0911222333", "Lunch at noon?", now - 60_000, 0);
		Providers.addSms("inbox", "0944555666", "Parcel is waiting", now - 3_600_000, 1);
		Providers.addSms("sent", "0905000111", "On my way", now - 120_000, 1);
		home = Program.start();
		Program.spoken();
	}

	static Activity menu(Activity list, int action) {
		((KioskActivity) Program.screen(list)).onSpecialPress();
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", action));
		return Program.next(list);
	}

	static int count(String box) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/" + box), null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void inboxListsNewestFirstByContactNameAndRepliesToTheSender() {
		Activity inbox = Program.open(home, 122, null, null);
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Peter Adams") && said.contains("1 Of 2"));
		Activity reply = menu(inbox, 1);
		assertEquals(SmsActivity.class.getCanonicalName(), reply.getIntent().getStringExtra("uiclassname"));
		assertArrayEquals(new String[] {"0911222333"}, reply.getIntent().getStringArrayExtra("numbers"));
	}

	@Test
	public void forwardTakesTheTextWithoutRecipients() {
		Activity sent = Program.open(home, 123, null, null);
		Activity forward = menu(sent, 2);
		assertEquals("On my way", forward.getIntent().getStringExtra("message"));
		assertEquals(0, forward.getIntent().getStringArrayExtra("numbers").length);
	}

	@Test
	public void deleteAsksFirstAndRemovesOnlyThatMessage() {
		Activity inbox = Program.open(home, 122, null, null);
		Program.key(inbox, KeyEvent.KEYCODE_DPAD_DOWN);
		((KioskActivity) Program.screen(inbox)).onSpecialPress();
		Program.reply(inbox, Activity.RESULT_OK, new Intent().putExtra("position", 513));
		Program.reply(inbox, Activity.RESULT_OK, new Intent().putExtra("position", 501));
		assertEquals(2, count("inbox"));
		((KioskActivity) Program.screen(inbox)).onSpecialPress();
		Program.reply(inbox, Activity.RESULT_OK, new Intent().putExtra("position", 513));
		Program.reply(inbox, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] {"body"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Lunch at noon?", c.getString(0));
			assertEquals(1, c.getCount());
		}
		assertEquals(1, count("sent"));
	}

	@Test
	public void failedMessageIsListedAndExportedAsANote() throws Exception {
		Providers.addSms("failed", "0911222333", "Not delivered text", System.currentTimeMillis(), 1);
		Activity failed = Program.open(home, 124, null, null);
		assertTrue(String.join("|", Program.spoken()).contains("Peter Adams"));
		((KioskActivity) Program.screen(failed)).onSpecialPress();
		Program.reply(failed, Activity.RESULT_OK, new Intent().putExtra("position", 525));
		java.io.File[] notes = new java.io.File(app.core2.AppContext.instance.dataDir, "notes/sms").listFiles();
		assertEquals(1, notes.length);
		String note = new String(java.nio.file.Files.readAllBytes(notes[0].toPath()), "UTF-8");
		notes[0].delete();
		assertTrue(note, note.startsWith("#") && note.contains("Not delivered text"));
	}
}
