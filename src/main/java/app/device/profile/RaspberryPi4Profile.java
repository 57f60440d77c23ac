/*
 * Profile that raises scanSpeed to 10 each time the Matej setup is applied, and uses ANDROID_ID as
 * its device ID.
 */
package app.device.profile;

import android.provider.Settings;

import app.core2.AppContext;

public class RaspberryPi4Profile extends DeviceProfile {
    @Override
    public void applyMatejProfile() {
        super.applyMatejProfile();

        scanSpeed = 10;
    }

    @Override
    public String getDeviceId2() {
        return Settings.Secure.getString(AppContext.instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
