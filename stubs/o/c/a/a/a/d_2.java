/* Stand-in for an obfuscated class of the Eclipse Paho MQTT client (Android service flavour); hands on to org.eclipse.paho.client.mqttv3 from Maven Central. */
package o.c.a.a.a;

/**
 * Stand-in for the obfuscated MQTT message listener (Eclipse Paho's IMqttMessageListener):
 * a(topic, message) is called for each message that arrives on a subscribed topic.
 */
public interface d_2 {
    void a(String topic, m_2 message) throws Exception;
}
