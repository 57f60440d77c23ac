/* Stand-in for an obfuscated androidx.core class (NotificationCompat.Builder); hands on to the real androidx.core.app.NotificationCompat.Builder (androidx.core:core 1.8.0, classes taken from its .aar by the pom). */
package d.g.d.j_2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * The obfuscated notification builder: every call goes to androidx.core's
 * NotificationCompat.Builder. f = setCategory, j = setContentTitle, o = setColor,
 * h = setContentIntent, n = setOngoing, b = build.
 */
public class d_2 {
    private final NotificationCompat.Builder builder;

    public d_2(Context context) {
        builder = new NotificationCompat.Builder(context);
    }

    public d_2(Context context, String channelId) {
        builder = new NotificationCompat.Builder(context, channelId);
    }

    public d_2 f(String category) {
        builder.setCategory(category);
        return this;
    }

    public d_2 j(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public d_2 o(int color) {
        builder.setColor(color);
        return this;
    }

    public d_2 h(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public d_2 n(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public Notification b() {
        return builder.build();
    }
}
