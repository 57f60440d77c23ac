package app.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;

/**
 * Holds one subscribe request from subscribeOrQueue so flushQueue can replay it later.
 */
public class QueuedMessage
{
    public String topic;
    public int qos;
    public IMqttMessageListener listener;

    public QueuedMessage(String _topic, int _qos, IMqttMessageListener _listener) {
        topic = _topic;
        qos = _qos;
        listener = _listener;
    }
}
