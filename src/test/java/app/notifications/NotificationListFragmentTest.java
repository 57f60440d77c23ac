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
}
