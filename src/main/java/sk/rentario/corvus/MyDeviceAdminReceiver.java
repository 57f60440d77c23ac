package sk.rentario.corvus;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.MenuScreen;
import app.core2.AppContext;
import app.settings.SettingsStore;

/**
 * Handles device policy related events, e.g. exiting lock task mode.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

    /**
     * Called when lock task mode is exited. If the setting S_10144 is enabled, flags the home
     * screen and starts MainScreenActivity again.
     */
    @Override
    public void onLockTaskModeExiting(Context context, Intent intent) {
        super.onLockTaskModeExiting(context, intent);
        final AppContext ctx = AppContext.instance;
        final SettingsStore settings = ctx.settings;
        // With settings still null or S_10144 off, leaving lock task mode has no further effect
        // here.
        if (settings != null && settings.getBoolean("S_10144", false)) {
            // Set before the start call, so it is already true when the home screen comes up.
            MenuScreen.needsRecreate = true;
            // Start the main screen activity again.
            Intent i = new Intent(ctx.context, MainScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.context.startActivity(i);
        }
    }
}
