/* Stand-in for the obfuscated Paho Android service client (MqttAndroidClient); hands on to org.eclipse.paho.client.mqttv3 from Maven Central. */
package f.a.a.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for the obfuscated Android MQTT client (the Paho Android service's MqttAndroidClient).
 * It hands every call on to Eclipse Paho's MqttAsyncClient; the foreground-service notification
 * is posted through NotificationManager. Obfuscated names: K = setCallback, v = isConnected,
 * d = connect, k = disconnect, D = publish, U = subscribe, j0 = unsubscribe,
 * L = setForegroundService.
 */
public class c_2 {
    private final Context context;
    private final MqttAsyncClient client;

    public c_2(Context context, String serverUri, String clientId) {
        this.context = context;
        try {
            client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the callback that hears arrivals, lost connections and completed connects. */
    public void K(MqttCallback callback) {
        client.setCallback(callback);
    }

    public boolean v() {
        return client.isConnected();
    }

    public IMqttToken d(MqttConnectOptions options) throws MqttException {
        return client.connect(options);
    }

    /**
     * Disconnects. The Android client hands its callbacks over from its service, so it may be
     * disconnected from within one; Paho refuses that on its callback thread, so it is done from
     * another thread then (returning null).
     */
    public IMqttToken k(long quiesceTimeout) throws MqttException {
        try {
            return client.disconnect(quiesceTimeout);
        } catch (MqttException e) {
            if (e.getReasonCode() != MqttException.REASON_CODE_CLIENT_DISCONNECT_PROHIBITED) throw e;
            new Thread(() -> {
                try {
                    client.disconnect(quiesceTimeout);
                } catch (MqttException ignored) {
                }
            }).start();
            return null;
        }
    }

    public IMqttDeliveryToken D(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        return client.publish(topic, payload, qos, retained);
    }

    public IMqttToken U(String topic, int qos, IMqttMessageListener listener) throws MqttException {
        return client.subscribe(topic, qos, listener);
    }

    public IMqttToken j0(String topic) throws MqttException {
        return client.unsubscribe(topic);
    }

    /** Shows the notification that keeps the connection in the foreground. */
    public void L(Notification notification, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
