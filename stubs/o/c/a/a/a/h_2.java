/* Stand-in for an obfuscated class of the Eclipse Paho MQTT client (Android service flavour); hands on to org.eclipse.paho.client.mqttv3 from Maven Central. */
package o.c.a.a.a;

/**
 * Stand-in for the obfuscated MQTT client callback (Eclipse Paho's MqttCallbackExtended):
 * a = message arrived, b = connection lost, c = connect complete (reconnect, server URI),
 * d = delivery complete.
 */
public interface h_2 {
    void a(String topic, m_2 message) throws Exception;

    void b(Throwable cause);

    void c(boolean reconnect, String serverUri);

    void d(c_2 token);
}
