package sk.rentario.corvus;

import app.core2.AppContext;
import androidx.multidex.MultiDexApplication;

import app.speech.VoiceCommands;
import ui.nativeapps.NativeAppsPage;

/**
 * Builds the program-wide AppContext when the process starts.
 */
public class CorvusApplication extends MultiDexApplication {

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
