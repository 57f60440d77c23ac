/* Stand-in for an obfuscated class of the Eclipse Paho MQTT client (Android service flavour); hands on to org.eclipse.paho.client.mqttv3 from Maven Central. */
package o.c.a.a.a;

/**
 * Stand-in for the obfuscated MQTT delivery token (Eclipse Paho's IMqttDeliveryToken): holds the
 * real Paho token of a delivered message.
 */
public class c_2 {
    public final org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token;

    public c_2(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
        this.token = token;
    }
}
