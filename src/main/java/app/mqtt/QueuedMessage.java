package app.mqtt;

import o.c.a.a.a.d_2;

/**
 * Holds one publish request from publishOrQueue so flushQueue can replay it later.
 */
public class QueuedMessage
{
    public String topic;
    public int qos;
    public d_2 message;

    public QueuedMessage(String _topic, int _qos, d_2 _message) {
        topic = _topic;
        qos = _qos;
        message = _message;
    }
}
