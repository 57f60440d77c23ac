/* Stand-in for an obfuscated class of the Eclipse Paho MQTT client (Android service flavour); hands on to org.eclipse.paho.client.mqttv3 from Maven Central. */
package o.c.a.a.a;

/**
 * Stand-in for the obfuscated MQTT message class (Eclipse Paho's MqttMessage): the real
 * org.eclipse.paho.client.mqttv3.MqttMessage with the obfuscated payload getter c().
 */
public class m_2 extends org.eclipse.paho.client.mqttv3.MqttMessage {
    public m_2(byte[] payload) {
        super(payload);
    }

    /** The payload bytes. */
    public byte[] c() {
        return getPayload();
    }
}
