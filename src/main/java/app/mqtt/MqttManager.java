package app.mqtt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.eclipse.paho.android.service.MqttAndroidClient;

import app.call.CallManager;
import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.profile.ProfileManager;
import app.corvus.social.MyCorvusActivity;

import sk.rentario.corvus.UIUniversalActivity;

/**
 * Single shared manager. Queue work runs on background threads and is serialised by the busy flag
 * rather than by the object lock.
 */
public class MqttManager implements MqttCallbackExtended {

    public MqttAndroidClient client = null; // MQTT client
    public static MqttManager instance;
    public boolean connecting = false;
    public HashSet topics = new HashSet(20);

    /**
     * The instance is created on the first call, and later calls return that same instance.
     */
    public static MqttManager getInstance() {
        if (instance != null)
            return instance;
        instance = new MqttManager();
        return instance;
    }

    /**
     * Topics come from the comma-separated setting S_10207, and a missing or empty value leaves
     * the set empty. Example: "a,b,a" gives {a, b}, because the set drops the duplicate.
     */
    public MqttManager() {
        topics.clear();
        String pth = AppContext.instance.settings.getString("S_10207", null);
        if (pth == null || pth.length() == 0)
            return;

        String[] array = pth.split(",");
        for (int zz = 0; zz < array.length; zz++) {
            topics.add(array[zz]);
        }
    }

    public LinkedList<QueuedMessage> queue = new LinkedList();
    public AtomicBoolean busy = new AtomicBoolean(false);

    private void flushQueue() {
        // Waits in 100 ms steps until this thread claims busy. subscribeOrQueue and unsubscribe take
        // the same flag, so this walk never overlaps their changes to the queue.
        while (!busy.compareAndSet(false, true))
        {
            try
            {// spin
                Thread.sleep(100L);
            }
            catch (Exception e) {
            }
        }

        // Replays items in insertion order. While not connected, subscribeNow returns false without
        // subscribing.
        for (QueuedMessage item : queue) {
            subscribeNow(item.topic, item.qos, item.listener);
        }

        // Releasing the flag lets the waiting threads go on. If it stayed set, every later subscribe
        // or unsubscribe thread would spin forever.
        busy.set(false);
    }

    /**
     * This may sleep while waiting for busy, which is why it is reached only through
     * subscribeAsync's own thread.
     */
    private void subscribeOrQueue(final String _topic, final int _qos, final IMqttMessageListener _listener) {
        while (!busy.compareAndSet(false, true)) {
            try {// spin
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        if (isConnected())
            subscribeNow(_topic, _qos, _listener);

        // The item is added to the queue whether or not it was sent above.
        final QueuedMessage item = new QueuedMessage(_topic, _qos, _listener);
        queue.add(item);

        busy.set(false);
    }

    private void unsubscribe(final String topic) {
        while (!busy.compareAndSet(false, true)) {
            try { // spin
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        // Queued messages for this topic are dropped first, so a later flush does not renew them.
        ListIterator<QueuedMessage> iter = queue.listIterator(0);
        while (iter.hasNext())
        {
            final QueuedMessage item = iter.next();
            if (!item.topic.equals(topic))
                continue;
            iter.remove();
        }

        try {
            // Errors are swallowed so that busy is still released below.
            if (client != null && client.isConnected())
                client.unsubscribe(topic);
        } catch (Exception ex) {
        }

        busy.set(false);
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {

    }

    @Override
    public void connectionLost(Throwable throwable) {

    }

    /**
     * Clears connecting and, for a verified user with a non-empty field "2", publishes "online".
     * It then flushes the queue on a new thread.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverUri) {
        connecting = false;

        String username = null;
        if (ProfileManager.getInstance().isVerified())
            username = ProfileManager.getInstance().getProfileField("2");

        if (username != null && username.length() > 0)
            publish("users/" + username + "/status", "online");

        // flush all messages from queue
        flushQueueAsync();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    public synchronized void flushQueueAsync() {
        new Thread(() -> flushQueue()).start(); // flush all messages from queue
    }

    /**
     * Returns true when already connected or connecting, and also when the attempt starts. Returns
     * false only if client.connect throws, after showing the error in a dialog.
     */
    public synchronized boolean connect() {
        if (connecting || isConnected())
            return true;

        // The client is built once and reused until disconnect nulls it. The notification and
        // setCallback(this) run only at creation.
        if (client == null) {
            client = new MqttAndroidClient(AppContext.instance.context, AppContext.instance.settings.getString("mqttserver", "ssl://mqtt.example:8883"), "");
            showServiceNotification();
            client.setCallback(this);
            // A verified profile stored from an earlier run hears its calls again: the queued
            // subscriptions are replayed on every connect.
            CallManager.getInstance().subscribe();
        }

        String password = ProfileManager.getInstance().getProfileField("4");
        String username;

        // Profile credentials are used only when field "4" has at least 20 characters and does not
        // start with "_". Otherwise the fixed pair is used; a 19-character value, for example,
        // takes the fixed pair.
        if (password != null && password.length() >= 20 && !password.startsWith("_")) {
            username = ProfileManager.getInstance().getProfileField("2");
        } else {
            username = "YOUR_MQTT_USERNAME";
            password = "YOUR_MQTT_PASSWORD"; // anonymous user
        }

        final MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        options.setUserName(username);
        options.setPassword(password.toCharArray());
        options.setConnectionTimeout(10);

        String willUsername = null;
        if (ProfileManager.getInstance().isVerified())
            willUsername = ProfileManager.getInstance().getProfileField("2");
        // Uses the same status topic that connectComplete publishes "online" to, with "offline" as the
        // payload.
        if ((willUsername != null) && (willUsername.length() > 0))
            options.setWill("users/" + willUsername + "/status", "offline".getBytes(), 0, true);

        try {
            // Set before the call so later connect calls return early until connectComplete, the catch
            // below or a failed attempt clears it.
            connecting = true;
            final MqttAndroidClient attempt = client;
            final IMqttToken token = client.connect(options);
            // An attempt that fails later, e.g. an unreachable server, is told only by its token.
            new Thread(() -> {
                try {
                    token.waitForCompletion();
                } catch (Exception ex) {
                    synchronized (MqttManager.this) {
                        if (client == attempt) connecting = false;
                    }
                }
            }).start();
            return true;
        } catch (Exception ex) {
            connecting = false;
            AppUtils.showDialog(0, "", ex.toString());
            return false;
        }
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    /**
     * Publishes "offline" only while isConnected() holds, then calls disconnect(0L) and drops the
     * client so the next connect builds a new one. Errors from both calls are ignored.
     */
    public synchronized void disconnect() {
        if (client == null)
            return;

        if (client.isConnected() || connecting) {
            try {
                String username = null;
                if (ProfileManager.getInstance().isVerified())
                    username = ProfileManager.getInstance().getProfileField("2");
                if ((username != null) && (username.length() > 0))
                    if (client.isConnected())
                        client.publish("users/" + username + "/status", "offline".getBytes(), 0, true);
            } catch (Exception ex) {
            }
        }

        try {
            client.disconnect(0L);
        } catch (Exception ex) {
        }

        client = null;
        connecting = false;
    }

    public synchronized boolean isConnected() {
        return ((client != null) && (client.isConnected()));
    }

    // Keeps the client in the foreground with a notification that opens the account screen.
    public void showServiceNotification() {
        // Unverified profiles get no notification, and setForegroundService is not called for them.
        if (!ProfileManager.getInstance().isVerified())
            return;

        AppContext ctx = AppContext.instance;

        Intent notificationIntent = new Intent(ctx.context, UIUniversalActivity.class);
        notificationIntent.putExtra("uiclassname", MyCorvusActivity.class.getCanonicalName());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NotificationCompat.Builder notificationBuilder;
        // From API 26 a builder needs a channel id. Creating a channel with an existing id does
        // not add a duplicate.
        if (Build.VERSION.SDK_INT >= 26) {
            final String CHANNEL_ID = "mycorvuschannel"; // The id of the channel.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    AppUtils.getLocalizedString("title_mycorvus"), NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.setDescription(AppUtils.getLocalizedString("title_mycorvus"));
            ctx.context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(ctx.context, CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(ctx.context);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            notificationBuilder.setCategory("service");
        }
        notificationBuilder.setContentTitle(AppUtils.getLocalizedString("title_mycorvus"));
        notificationBuilder.setColor(Color.parseColor(KioskActivity.colors.accentColor));
        notificationBuilder.setContentIntent(PendingIntent.getActivity(ctx.context, 269, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationBuilder.setOngoing(true);

        client.setForegroundService(notificationBuilder.build(), 269);
    }

    /**
     * Returns false without sending when not connected or when publish throws. Nothing is queued on this
     * path.
     */
    public synchronized boolean publish(final String topic, final String content) {
        return publishRetained(topic, content, false);
    }

    public synchronized boolean publishRetained(final String topic, final String content, final boolean retained) {
        if (!((client != null) && (client.isConnected())))
            return false;

        try {
            client.publish(topic, content.getBytes(), 0, retained);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Always returns true. The real outcome stays on the background thread.
     */
    public synchronized boolean subscribeAsync(final String topic, final int qos, final IMqttMessageListener listener) {
        new Thread(() -> {
            subscribeOrQueue(topic, qos, listener);
        }).start();
        return true;
    }

    public synchronized boolean subscribeNow(final String topic, final int qos, final IMqttMessageListener listener) {
        if (!((client != null) && (client.isConnected())))
            return false;

        try {
            client.subscribe(topic, qos, listener);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Always returns true, and the unsubscribe itself waits for busy on a new thread.
     */
    public synchronized boolean unsubscribeAsync(final String topic) {
        new Thread(() -> {
           unsubscribe(topic);
        }).start();
        return true;
    }
}
