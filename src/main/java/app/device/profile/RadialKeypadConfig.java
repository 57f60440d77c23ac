/*
 * Supplies a device profile whose default configuration is a JSON text: a radius, an
 * activeMappings value and eight buttons, each with x/y coordinates and paired k2/k3 values.
 * applyHybridProfile sets a support address, then runs the inherited profile setup, then registers
 * a USB receiver.
 */
package app.device.profile;

public class RadialKeypadConfig extends app.device.profile.DeviceProfile {

    public RadialKeypadConfig(){

        // Buttons sit in two columns at x 55 and 185, with centred entries at x 120 between rows.
        // In every entry k2 and k3 hold the same value.
        this.defaultConfig = "{" +
                "\"radius\":55," +
                "\"activeMappings\":0," +
                "\"buttons\":[" +
                    "{\"x\":55,\"y\":60,\"k2\":23,\"k3\":23}," +
                    "{\"x\":185,\"y\":60,\"k2\":1,\"k3\":1}," +

                    "{\"x\":120,\"y\":137.5,\"k2\":19,\"k3\":19}," +

                    "{\"x\":55,\"y\":215,\"k2\":21,\"k3\":21}," +
                    "{\"x\":185,\"y\":215,\"k2\":22,\"k3\":22}," +

                    "{\"x\":120,\"y\":295,\"k2\":20,\"k3\":20}," +

                    "{\"x\":55,\"y\":375,\"k2\":111,\"k3\":111}," +
                    "{\"x\":185,\"y\":375,\"k2\":67,\"k3\":67}" +
                "]" +
            "}";
    }

    @Override
    public void applyHybridProfile() {
        supportEmail = "device_profile@support.example";
        // The inherited setup runs before the USB receiver is registered, so the receiver starts
        // after the profile is in place.
        super.applyHybridProfile();
        registerUsbReceiver();
    }

}
