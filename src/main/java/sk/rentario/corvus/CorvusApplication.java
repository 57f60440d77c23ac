package sk.rentario.corvus;

import app.core2.AppContext;
import app.speech.VoiceCommands;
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
        // made here on the main thread, the only one the platform speech recognizer may be created on,
        // before the app list's thread asks for it
        VoiceCommands.getInstance(false);
        NativeAppsPage.registerPackageReceiver();
    }
}
