package sk.rentario.corvus;

import app.core2.AppContext;
import d.q.b;
import ui.nativeapps.NativeAppsPage;

/**
 * Builds the program-wide AppContext when the process starts.
 */
public class CorvusApplication extends b {

    @Override
    public void onCreate() {
        super.onCreate();
        new AppContext(this);
        NativeAppsPage.registerPackageReceiver();
    }
}
