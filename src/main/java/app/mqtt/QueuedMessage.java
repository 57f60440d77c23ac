package app.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;

/**
 * Holds one publish request from publishOrQueue so flushQueue can replay it later.
 */
public class QueuedMessage
{
    public String topic;
    public int qos;
    public IMqttMessageListener message;

    public QueuedMessage(String _topic, int _qos, IMqttMessageListener _message) {
        topic = _topic;
        qos = _qos;
        message = _message;
    }
}
