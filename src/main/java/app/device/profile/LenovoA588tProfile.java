/*
 * Profile that differs from the base only by enabling legacyInput after the base constructor has
 * run.
 */
package app.device.profile;

public class LenovoA588tProfile extends DeviceProfile {
    public LenovoA588tProfile() {
        super();

        this.legacyInput = true;
    }
}
