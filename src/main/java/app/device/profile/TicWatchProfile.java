/*
 * Profile whose device ID is always Settings.Secure.ANDROID_ID, which also feeds
 * getSupportAddress.
 */
package app.device.profile;

import android.provider.Settings;

import app.core2.AppContext;

public class TicWatchProfile extends DeviceProfile {
    @Override
    public String getDeviceId2() {
        return Settings.Secure.getString(AppContext.instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
