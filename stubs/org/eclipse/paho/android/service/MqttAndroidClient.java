/*
 * Stand-in for the Paho Android service's MqttAndroidClient; hands on to org.eclipse.paho.client.mqttv3
 * from Maven Central. The real client stays out: Maven Central's last release
 * (org.eclipse.paho:org.eclipse.paho.android.service:1.1.1) has no setForegroundService, which the
 * program calls, it needs the Android support library's LocalBroadcastManager
 * (android.support.v4.content), served only by Google's Maven, and it talks to an MqttService bound
 * from the manifest, which Robolectric's bindService does not create.
 */
package org.eclipse.paho.android.service;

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
 * The Android MQTT client with the methods the program calls. It hands every call on to Eclipse
 * Paho's MqttAsyncClient; the foreground-service notification is posted through NotificationManager.
 */
public class MqttAndroidClient {
    private final Context context;
    private final MqttAsyncClient client;

    public MqttAndroidClient(Context context, String serverUri, String clientId) {
        this.context = context;
        try {
            client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the callback that hears arrivals, lost connections and completed connects. */
    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public IMqttToken connect(MqttConnectOptions options) throws MqttException {
        return client.connect(options);
    }

    /**
     * Disconnects. The Android client hands its callbacks over from its service, so it may be
     * disconnected from within one; Paho refuses that on its callback thread, so it is done from
     * another thread then (returning null).
     */
    public IMqttToken disconnect(long quiesceTimeout) throws MqttException {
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

    public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        return client.publish(topic, payload, qos, retained);
    }

    public IMqttToken subscribe(String topic, int qos, IMqttMessageListener listener) throws MqttException {
        return client.subscribe(topic, qos, listener);
    }

    public IMqttToken unsubscribe(String topic) throws MqttException {
        return client.unsubscribe(topic);
    }

    /** Shows the notification that keeps the connection in the foreground. */
    public void setForegroundService(Notification notification, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
