/* Stand-in for an obfuscated class of the Eclipse Paho MQTT client (Android service flavour); hands on to org.eclipse.paho.client.mqttv3 from Maven Central. */
package o.c.a.a.a;

/**
 * Stand-in for the obfuscated MQTT connect options (Eclipse Paho's MqttConnectOptions): the real
 * options with the obfuscated setters the program calls.
 */
public class j_2 extends org.eclipse.paho.client.mqttv3.MqttConnectOptions {
    /** Reconnects by itself after the connection is lost. */
    public void s(boolean automaticReconnect) {
        setAutomaticReconnect(automaticReconnect);
    }

    /** Starts a clean session. */
    public void t(boolean cleanSession) {
        setCleanSession(cleanSession);
    }

    /** Seconds to wait for the connection. */
    public void u(int seconds) {
        setConnectionTimeout(seconds);
    }

    public void w(char[] password) {
        setPassword(password);
    }

    public void x(String userName) {
        setUserName(userName);
    }

    /** The last-will message the broker publishes when the client drops off. */
    public void z(String topic, byte[] payload, int qos, boolean retained) {
        setWill(topic, payload, qos, retained);
    }
}
