/*
 * Creates a new LicenseManager2 on each call from a context, a key string and SecurePrefs, through
 * one shared factory instance.
 */
package app.currency;

import android.content.Context;

public final class DetectorFactory {

    public static final DetectorFactory instance = new DetectorFactory();

    public final LicenseManager2 createDetector(Context context, String key, SecurePrefs prefs) {
        return new LicenseManager2(context, key, prefs);
    }
}
