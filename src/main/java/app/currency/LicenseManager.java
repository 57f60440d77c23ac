package app.currency;

import com.valdanex.selrarex.sdk.license.RegistrationListener;

/**
 * Activation returns nothing; its outcome reaches the caller only through the RegistrationListener
 * passed in.
 */
public interface LicenseManager {
    /**
     * Return true if this is the full version of the app
     */
    boolean isFullVersion();

    /**
     * Activate license key
     *
     * @param listener to be called with the registration result
     */
    void activate(final String key, final RegistrationListener listener);

    /**
     * Return the license key
     */
    String getLicenseKey();

    /**
     * Removes locally stored license key.
     */
    void deleteLocalLicense();
}
