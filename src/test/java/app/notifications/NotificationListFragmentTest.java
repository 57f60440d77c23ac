package app.notifications;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {
	@Test
	public void listsTheStoredMessageAndDeletesItAfterConfirmation() {
		MessageStore.instance = null;   // an earlier test's store (its database and messages) is not this program's
		Activity home = Program.start();
		MessageStore store = MessageStore.getInstance(AppContext.instance.context);
		store.insertMessage(new MessageInfo("Corvus", "Update", "updates.example.com", "New version available", "The new version fixes bugs", "", 0, 0, 0), false);
		assertEquals(1, store.getUnreadCount(null, null));

		Activity list = Program.open(home, 211, null, null);
		assertTrue(Program.shown(list).toString(), String.join(" ", Program.shown(list)).contains("New version available"));
		Program.key(list, KeyEvent.KEYCODE_DEL);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertEquals(0, store.getUnreadCount(null, null));
	}

	@Test
	public void aMessageAboutFilesShowsThemFromItsContextMenu() {
		MessageStore.instance = null;
		Activity home = Program.start();
		String folder = AppContext.instance.dataDir.getAbsolutePath();
		MessageStore.getInstance(AppContext.instance.context).insertMessage(
				new MessageInfo("Corvus", "Recorder", "", "Recordings saved", "Two new recordings", "file://" + folder, 0, 0, 0), false);

		Activity list = Program.open(home, 211, null, null);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Intent menu = Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 519));
		assertArrayEquals(new int[] { sk.rentario.corvus.R.array.notificationshowfilescontextstr, sk.rentario.corvus.R.array.notificationscontextstr },
				menu.getIntArrayExtra("strings"));
		Activity files = Program.next(list);
		assertEquals("app.files.FileBrowserActivity", files.getIntent().getStringExtra("uiclassname"));
		assertEquals(folder, files.getIntent().getStringExtra("path"));
	}
}
