package app.calllog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.Providers;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
	static final long DAY = 24L * 3600 * 1000;
	Activity home;

	static void call(String number, int type, long age, int read) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, System.currentTimeMillis() - age);
		v.put(Calls.DURATION, 65);
		v.put(Calls.IS_READ, read);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	static String numbers(String where) {
		StringBuilder s = new StringBuilder();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Calls.CONTENT_URI, new String[] {Calls.NUMBER, Calls.IS_READ}, where, null, Calls.DATE + " DESC")) {
			while (c.moveToNext()) s.append(c.getString(0)).append(':').append(c.getString(1)).append(' ');
		}
		return s.toString().trim();
	}

	@Before
	public void setUp() {
		Providers.install();
		Providers.addContact("Peter", "Adams", new String[] {"0911222333"});
		call("0911222333", Calls.OUTGOING_TYPE, 3600_000, 1);
		call("0944000111", Calls.OUTGOING_TYPE, 40 * DAY, 1);
		call("0905123456", Calls.MISSED_TYPE, 2 * DAY, 0);
		home = Program.start();
		Program.spoken();
	}

	@Test
	public void outgoingCallsAreListedNewestFirstAndCalledBack() {
		Activity log = Program.open(home, 125, null, null);
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Peter Adams") && said.contains("01:05") && said.contains("1 Of 2"));
		Program.key(log, KeyEvent.KEYCODE_ENTER);
		assertEquals("tel:0911222333", shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class)).getOnlyOutgoingCall().address.toString());
	}

	@Test
	public void deletingCallsOlderThan30DaysKeepsNewerAndOtherTypes() {
		Activity log = Program.open(home, 125, null, null);
		((app.core.KioskActivity) Program.screen(log)).onSpecialPress();
		Program.reply(log, Activity.RESULT_OK, new Intent().putExtra("position", 2));
		assertEquals("0911222333:1 0905123456:0", numbers(null));
	}

	@Test
	public void missedCallIsMarkedReadWhenShown() {
		Program.open(home, 126, null, null);
		assertEquals("0905123456:1", numbers(Calls.TYPE + " = " + Calls.MISSED_TYPE));
	}

	@Test
	public void missedCallWithoutReadFlagIsShown() {
		ContentValues noFlag = new ContentValues();
		noFlag.putNull(Calls.IS_READ); // many devices leave it empty
		RuntimeEnvironment.getApplication().getContentResolver().update(Calls.CONTENT_URI, noFlag, Calls.TYPE + " = " + Calls.MISSED_TYPE, null);
		Program.open(home, 126, null, null);
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("1 Of 1"));
	}
}
