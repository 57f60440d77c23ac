/*
 * Profile reporting a fixed 1080×1440 screen size instead of the base 1080×1920.
 */
package app.device.profile;

import android.util.Size;

public class SamsungA236bProfile extends DeviceProfile{
    @Override
    public Size getScreenSize() {
        return new Size(1080, 1440);
    }
}
