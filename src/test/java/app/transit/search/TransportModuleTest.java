package app.transit.search;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class TransportModuleTest {
	@Test
	public void theConnectionSearchIsRefusedWithoutALicence() {
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
		Activity transport = Program.open(Program.start(), 198, null, null);
		while (Program.next(transport) != null) {}  // the splash
		Program.key(transport, KeyEvent.KEYCODE_DPAD_CENTER);  // find a connection
		Activity search = Program.next(transport);
		ConnectionSearch screen = (ConnectionSearch) Program.screen(search);
		assertTrue(search.isFinishing());
		assertNull(screen.corvusKey);
		assertNull(screen.connections);
	}

	@Test
	public void aSavedConnectionWithoutADepartureTimeIsStillListed() {
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
		Activity transport = Program.open(Program.start(), 198, null, null);
		while (Program.next(transport) != null) {}  // the splash
		TransportModule.database = null;
		assertTrue(TransportModule.saveConnection("", "{\"trains\":[{\"from\":0,\"to\":1,\"dateTime1\":\"10.3.2025\",\"dateTime2\":\"10.3.2025 9:30\","
				+ "\"trainData\":{\"route\":[{\"station\":{\"name\":\"Trnava\"}},{\"station\":{\"name\":\"Senec\"}}]}}]}", 0L));
		Program.key(transport, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(transport, KeyEvent.KEYCODE_DPAD_CENTER);  // saved connections
		Activity saved = Program.next(transport);
		SavedConnectionsFragment list = (SavedConnectionsFragment) Program.screen(saved);
		assertFalse(saved.isFinishing());
		assertTrue(list.items[0], list.items[0].contains("Trnava") && list.items[0].contains("9:30 Senec"));
	}
}
