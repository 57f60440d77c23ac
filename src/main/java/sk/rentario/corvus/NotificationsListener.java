package sk.rentario.corvus;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Listens to status bar notifications and tracks the bound state and the most recent dialer notification.
 */
public class NotificationsListener extends NotificationListenerService {

    /** Static reference to the most recent dialer notification, or null if not present. */
    public static StatusBarNotification lastDialerNotification;
    /** Static flag indicating whether the notification listener service is currently bound. */
    public static boolean connected;

    @Override
    public IBinder onBind(Intent intent) {
        // Update connected flag when binding.
        connected = true;
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Update connected flag when unbinding.
        connected = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        try {
            // Track notifications from dialer packages only.
            if (sbn.getPackageName().contains("dialer")) {
                lastDialerNotification = sbn;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        // If the removed notification matches the last dialer notification, clear the reference.
        if (lastDialerNotification != null
                && lastDialerNotification.getKey().equals(sbn.getKey())) {
            // Removing any other notification, including an earlier dialer one, keeps the stored
            // reference.
            lastDialerNotification = null;
        }
    }
}
