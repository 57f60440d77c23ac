/*
 * Profile enabling legacyInput and setting device flag 0x80, both after the implicit base
 * constructor.
 */
package app.device.profile;

public class LgH410Profile extends DeviceProfile {
    public LgH410Profile() {
        this.legacyInput = true;
        this.deviceFlags |= 0x80;
    }
}
