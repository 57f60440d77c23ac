package app.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.Providers;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {
	Activity home;
	String peter, anna;

	@Before
	public void setUp() {
		Providers.install();
		peter = Providers.addContact("Peter", "Adams", new String[] {"0911222333"});
		anna = Providers.addContact("Anna", "Novak", new String[] {"0905111222", "0905999888"}, "anna@example.org");
		home = Program.start();
		Program.spoken();
	}

	static Intent text(String text) {
		return new Intent().putExtra("text", text);
	}

	@Test
	public void listsContactsByNameAndMovesOn() {
		Activity list = Program.open(home, 109, null, null);
		assertTrue(Program.shown(list).contains("Anna Novak"));
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(String.join("|", Program.spoken()).contains("Peter Adams"));
	}

	@Test
	public void dialledNumberBecomesANewContact() {
		Activity dialer = Program.open(home, 106, "0944555666", null);
		((app.core.KioskActivity) Program.screen(dialer)).onSpecialPress();
		Program.reply(dialer, Activity.RESULT_OK, new Intent().putExtra("position", 505));
		Activity list = Program.next(dialer);
		Program.reply(list, Activity.RESULT_OK, text("Jana"));
		Program.reply(list, Activity.RESULT_OK, text("Mala"));
		Intent numberInput = Program.reply(list, Activity.RESULT_OK, text("0944555666"));
		assertEquals("0944555666", numberInput.getStringExtra("text"));
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {"display_name"}, "data1 = ?", new String[] {"0944555666"}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Jana Mala", c.getString(0));
		}
		assertTrue(list.isFinishing());
	}

	@Test
	public void searchShowsOnlyMatchingContacts() {
		Activity list = Program.open(home, 240, null, null);
		Program.reply(list, Activity.RESULT_OK, text("pet"));
		assertTrue(Program.shown(list).contains("Peter Adams"));
		Program.spoken();
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertFalse(String.join("|", Program.spoken()).contains("Anna"));
	}

	@Test
	public void chooserReturnsTheChosenNumber() {
		Intent choose = new Intent(home, UIUniversalActivity.class).putExtra("uiclassname", ContactsListActivity.class.getCanonicalName())
				.putExtra("disableediting", true);
		Activity list = Robolectric.buildActivity(UIUniversalActivity.class, choose).setup().get();
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertArrayEquals(new String[] {"0911222333"}, shadowOf(list).getResultIntent().getStringArrayExtra("numbers"));
	}

	@Test
	public void aCancelledNumberChoiceIsAskedAgainAfterTheSelectionChanges() {
		Intent choose = new Intent(home, UIUniversalActivity.class).putExtra("uiclassname", ContactsListActivity.class.getCanonicalName())
				.putExtra("disableediting", true);
		Activity list = Robolectric.buildActivity(UIUniversalActivity.class, choose).setup().get();
		ContactsListActivity screen = (ContactsListActivity) Program.screen(list);
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		screen.onSwipeRight(); // Peter Adams selected
		Program.key(list, KeyEvent.KEYCODE_DPAD_UP);
		screen.onSwipeRight(); // Anna Novak, two numbers, selected
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(list, Activity.RESULT_CANCELED, null); // no number of Anna's chosen
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		screen.onSwipeRight(); // Peter unselected
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = Program.lastAsk(list);
		assertNotNull(ask);
		assertEquals(10, ask.requestCode);
		shadowOf(list).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("value", "0905999888"));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertArrayEquals(new String[] {"0905999888"}, shadowOf(list).getResultIntent().getStringArrayExtra("numbers"));
	}

	static java.util.List<String> phones(String lookupKey) {
		java.util.List<String> numbers = new java.util.ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {"data1"}, "lookup = ?", new String[] {lookupKey}, null)) {
			while (c.moveToNext()) numbers.add(c.getString(0));
		}
		return numbers;
	}

	@Test
	public void editedNameAndNumberReachTheListAndAnEmptiedNumberIsRemoved() {
		Activity list = Program.open(home, 109, null, null);
		((app.core.KioskActivity) Program.screen(list)).onSpecialPress();
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		Activity editor = Program.asked(list);
		assertTrue(String.join("|", Program.spoken()).contains("Anna Novak"));
		Program.key(editor, KeyEvent.KEYCODE_ENTER); // the name row: first name, then surname
		Program.reply(editor, Activity.RESULT_OK, text("Anna"));
		Program.reply(editor, Activity.RESULT_OK, text("Kovac"));
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_ENTER); // first number
		Program.reply(editor, Activity.RESULT_OK, text("0905000111"));
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_ENTER); // second number, emptied
		Program.reply(editor, Activity.RESULT_OK, text(""));
		Program.key(editor, KeyEvent.KEYCODE_BACK);
		Program.returned(editor);
		assertEquals(java.util.Arrays.asList("0905000111"), phones(anna));
		assertTrue(Program.shown(list).contains("Anna Kovac"));
	}

	@Test
	public void deleteAsksFirstAndRemovesOnlyTheFocusedContact() {
		Activity list = Program.open(home, 109, null, null);
		((app.core.KioskActivity) Program.screen(list)).onSpecialPress();
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 513));
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 501)); // cancel
		assertEquals(1, phones(peter).size());
		assertEquals(2, phones(anna).size());
		((app.core.KioskActivity) Program.screen(list)).onSpecialPress();
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 513));
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertTrue(phones(anna).isEmpty());
		assertEquals(1, phones(peter).size());
		assertTrue(Program.shown(list).contains("Peter Adams"));
	}

	@Test
	public void speedDialDigitSetInTheListCallsThatContact() {
		Activity list = Program.open(home, 109, null, null);
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN); // Peter Adams
		((app.core.KioskActivity) Program.screen(list)).onSpecialPress();
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 11));
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 3));
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		try {
			Activity dialer = Program.open(home, 106, "3", null);
			Program.key(dialer, KeyEvent.KEYCODE_CALL);
			Program.next(dialer);
			assertEquals("tel:0911222333", shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telecom.TelecomManager.class))
					.getOnlyOutgoingCall().address.toString());
		} finally {
			app.core2.AppContext.instance.settings.beginEdit();
			app.core2.AppContext.instance.settings.removeKey("speeddialname3");
			app.core2.AppContext.instance.settings.removeKey("speeddialid3");
			app.core2.AppContext.instance.settings.commit();
		}
	}
}
