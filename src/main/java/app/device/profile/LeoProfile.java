/*
 * Profile for both LEO models that adds extra codes to enabledKeys and pads adjusted views.
 */
package app.device.profile;

import android.app.Activity;
import android.view.View;

/**
 * LEO-BX9 and LEO-DLXX
 */
public class LeoProfile extends DeviceProfile {
    /**
     * Runs on every setActive change, after the base SDK codes. The active branch still removes
     * 10097, 10063, 10018, 166 and 167 afterwards.
     */
    @Override
    public void addSdkKeys() {
        super.addSdkKeys();
        enabledKeys.add(10063);
        enabledKeys.add(10018);
        enabledKeys.add(10006);
        enabledKeys.add(10097);
        enabledKeys.add(166);
        enabledKeys.add(167);
        enabledKeys.add(192);
    }

    /**
     * Pads 40 dp left and right and 10 dp top and bottom; at density 2.0 that is 80 and 20 px.
     */
    @Override
    public void adjustView(Activity c, View v) {
        super.adjustView(c, v);
        if (v == null) {
            return;
        }
        float d = c.getResources().getDisplayMetrics().density;

        v.setPadding((int) (40 * d), (int) (10 * d), (int) (40 * d), (int) (10 * d));
    }
}
