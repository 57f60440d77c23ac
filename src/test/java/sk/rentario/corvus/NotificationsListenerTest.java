package sk.rentario.corvus;

import static org.junit.Assert.*;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsListenerTest {
	private static StatusBarNotification posted(String pkg, int id) {
		return new StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, new Notification(), Process.myUserHandle(), 0);
	}

	@Test
	public void tracksBindingAndTheLastDialerNotification() {
		ServiceController<NotificationsListener> c = Robolectric.buildService(NotificationsListener.class).create();
		c.get().onBind(new Intent(NotificationsListener.SERVICE_INTERFACE));
		assertTrue(NotificationsListener.connected);

		StatusBarNotification call = posted("com.android.dialer", 1);
		c.get().onNotificationPosted(call);
		c.get().onNotificationPosted(posted("com.example.mail", 2));
		assertSame(call, NotificationsListener.lastDialerNotification);

		c.get().onNotificationRemoved(posted("com.example.mail", 2));
		assertSame(call, NotificationsListener.lastDialerNotification);
		c.get().onNotificationRemoved(call);
		assertNull(NotificationsListener.lastDialerNotification);

		c.get().onUnbind(new Intent());
		assertFalse(NotificationsListener.connected);
	}
}
