/*
 * Entry screen for banknote recognition: it lists the recognition action, asks for the camera
 * permission, and on load shows a splash screen while a background thread creates the SDK reader
 * and checks whether the default currency is already downloaded. When that finishes, verifyLicense
 * either closes the screen (reader not ready and offline) or runs checkLicense, which reconciles
 * the license stored under settings key S_10147 with the reader's own license. With no stored
 * license, checkLicense opens the SMS license screen and listens for S_10147 to change;
 * onSharedPreferenceChanged then unregisters, records NONE if the key was removed, and runs
 * checkLicense again.
 */
package app.selrarex.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.valdanex.selrarex.sdk.license.RegistrationError;
import com.valdanex.selrarex.sdk.license.RegistrationListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import java.net.URL;

import app.core.ListDialogActivity;
import app.core.SmsLicenseScreen;
import app.core.SplashScreen;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class BanknoteFragment extends ListDialogActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created lazily by initializeReader on the background thread; checkLicense does nothing while
     * it is null.
     */
    public com.valdanex.selrarex.sdk.SelraRex reader = null;
    /**
     * Set only by initializeReader; while false, starting recognition or verifying the license
     * needs a network connection.
     */
    public boolean readerReady = false;    //flag to indicate that the default currency is downloaded

    /**
     * Set Activity attributes and display actions
     * Signal pending permissions
     */
    @Override
    public boolean canHandleIntent(Intent intent) {
        // Without a host activity the screen can't be shown, so the intent is refused before any
        // extras are set.
        if (activity == null) {
            return false;
        }
        ready = true;
        //signal permissions
        pendingPermissions = new String[]{Manifest.permission.CAMERA};

        //signal actions
        intent.putExtra("title", translate("title_banknotes"));
        intent.putExtra("strings", new int[]{R.array.banknotesstr});

        return super.canHandleIntent(intent);
    }


    @Override
    public void selectItem(int position) {
        // While the reader initializes, selections are ignored, so recognition can't start before
        // initializeReader clears loading.
        if (loading) {
            return;
        }
        //quick menu action
        if (position == 0) {
            //check if internet is available on first run
            if (!ensureInternetForFirstRun()) {
                return;
            }
            //detect banknotes
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            // Recognition runs as its own screen, BanknoteRecognitionFragment, hosted in a new
            // UIUniversalActivity.
            intent.putExtra("uiclassname", BanknoteRecognitionFragment.class.getCanonicalName());
            startActivityHost(intent);
        }
    }

    /**
     * @param selected item
     * @return action processed
     */
    @Override
    public boolean handleMenuAction(int selected) {
        switch (selected) {
            case 0:  //manage currencies
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", CurrencyManagerFragment.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 524: //about
                showNotice(4, "", translate("msg_aboutcashreader"));
                break;
            default:
                return super.handleMenuAction(selected);
        }
        return true;
    }

    @Override
    public void onKeyActionS1() {
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("strings", new int[]{R.array.banknotescontextstr});
        intent.putExtra("title", translate("title_menu"));
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        // The context menu is a generic list dialog built from banknotescontextstr and opened for
        // a result under request code 103.
        startActivityForResultHost(intent, 103);
    }


    /**
     * Main intent Intiaization
     *
     * @param extras intent extras
     */
    @Override
    public void onArgumentsLoaded(Bundle extras) {
        // Initialization goes on only when ensurePermissions reports success; otherwise nothing is
        // started.
        if (!ensurePermissions()) {
            return;
        }
        // Below Lollipop the screen shows a notice that the feature is unavailable and closes
        // itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showNotice(4, "", translate("msg_notavailableonthisosversion"));
            finishActivity();
            return;
        }
        //show splash while reader and device initializes
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("stringarray", new String[]{translate("item_selrarexSplash")});
        intent.putExtra("title", translate(""));
        intent.putExtra("showtext", true);
        intent.putExtra("uiclassname", SplashScreen.class.getCanonicalName());
        startActivityHost(intent);
        // loading stays true until initializeReader finishes, which blocks selectItem meanwhile;
        // the SDK setup runs off the UI thread.
        loading = true;
        Thread intialize = new Thread(new Runnable() {
            public void run() {
                initializeReader();
            }
        });
        intialize.start();
    }

    /**
     * Check the license and register the full version
     * License is stored in Settings
     */
    public synchronized void checkLicense() {
        if (reader == null) {
            return;
        }
        AppContext env = AppContext.instance;
        // demomode is true when the app's own license fails validation.
        final boolean demomode = !env.license.validateLicense();
        if (reader.isFullVersion()) {
            AppUtils.logDebug("corvuscashreader", "is full");
            // A full-version reader is kept only when the app is licensed and S_10147 equals the
            // reader's license; otherwise both the stored key and the reader's local license are
            // dropped.
            if (!demomode) {
                //licensed version - keep the reader license if it matches the stored one
                String storedlicense = env.settings.getString("S_10147", "aaaa");
                if (storedlicense.equals(reader.getLicense())) {
                    return;
                }
            }
            //license changed -
            AppUtils.logDebug("corvuscashreader", "does not match");
            SettingsStore store = env.settings;
            store.beginEdit();
            store.removeKey("S_10147");
            store.commit();
            reader.deleteLocalLicense();
        } else {
            AppUtils.logDebug("corvuscashreader", "not full");
        }
        //read stored license
        String lic = env.settings.getString("S_10147", null);
        AppUtils.logDebug("corvuscashreader", "license:" + (lic == null || "NONE".equals(lic) ? lic : "***"));
        // The demo notice covers three cases: an invalid app license, an earlier SMS request that
        // ended with NONE, or no network.
        if (demomode || "NONE".equals(lic) || !AppUtils.isNetworkConnected()) {
            showNotice(4, "", translate("msg_cashreaderdemomode"));
        } else {
            if (lic == null) {
                //check sms license
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", SmsLicenseScreen.class.getCanonicalName());
                intent.putExtra("selrarex", true);
                intent.putExtra("licensetype", 1);
                intent.putExtra("silentmode", true);
                // Registered before the screen starts, so a change to S_10147 made while the SMS
                // screen runs reaches onSharedPreferenceChanged.
                env.settings.registerListener(this);
                startActivityHost(intent);
            } else if (lic != null && lic.length() > 10) {
                reader.registerFullVersion(lic, new RegistrationListener() {
                    @Override
                    public void onRegistrationSuccess(final String license) {
                        SettingsStore store = AppContext.instance.settings;
                        store.beginEdit();
                        // Stores the license the reader reports after registration, so the next
                        // checkLicense finds the two equal and returns early.
                        store.setString("S_10147", reader.getLicense());
                        store.commit();
                        // Reports the reader license and the stored value in a background HTTPS
                        // request; any failure is swallowed and does not affect registration.
                        Thread license_record = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    URL url = new URL(new Uri.Builder().scheme("https").authority("licenses.example").appendPath("selrarexLog").appendQueryParameter("lic", reader.getLicense()).appendQueryParameter("uid", lic).build().toString());
                                    AppUtils.fetchUrl(url);
                                } catch (Exception e) {
                                }
                            }
                        });
                        license_record.start();
                    }

                    @Override
                    public void onRegistrationFailed(RegistrationError registrationError) {
                        showNotice(1, "", translate("msg_registrationerror"));
                    }
                });
            }
        }
    }

    /**
     * Ensures first run of BNR requires internet connection
     *
     * @return true if ok, false if the reader is not ready and there is no internet
     */
    public boolean ensureInternetForFirstRun() {
        // Offline use is allowed once the default currency is downloaded; otherwise the user is
        // told and the action is refused.
        if (!readerReady && !AppUtils.isNetworkConnected()) {
            showNotice(1, "", translate("msg_needinternetforfirstrun"));
            return false;
        }
        return true;
    }

    /**
     * Display warning and finish in case Reader requires internet and is not ready,
     * otherwise check the license
     */
    public void verifyLicense() {
        // Same test as ensureInternetForFirstRun, but here the screen is closed; the license is
        // checked only when the reader is usable.
        if (!readerReady && !AppUtils.isNetworkConnected()) {
            showNotice(1, "", translate("msg_needinternetforfirstrun"));
            finishActivity();
        } else {
            checkLicense();
        }
    }

    /**
     * Initialize BNR
     */
    public void initializeReader() {
        //create the SDK instance on first use
        if (reader == null) {
            // getInstance and the model cache purge run only on the first call, while reader is
            // still null.
            reader = com.valdanex.selrarex.sdk.SelraRex.getInstance(getContextHost());
            //drop cached ML Kit models
            reader.deleteAllFirebaseMlKitCachedModels();
        }
        // The default currency code comes from S_10146, falling back to the bulk-mode set's code.
        CurrencySet defaultcurr = reader.getCurrencyByCode(AppContext.instance.settings.getString("S_10146", reader.getBulkMode().getCode()));
        if (reader.isCurrencyDownloaded(defaultcurr)) {
            readerReady = true;
        }
        //check license
        loading = false;
        // Item 0 is refreshed only while this activity's window has focus.
        if (activity.hasWindowFocus()) {
            updateItem(0, false);
        }
        verifyLicense();
    }

    /**
     * Call back from Settings when watched key was updated
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (!"S_10147".equals(key)) {
            return;
        }
        AppContext env = AppContext.instance;
        // Unregistering first makes the listener one-shot and keeps the NONE write below from
        // calling back into this method.
        env.settings.unregisterListener(this);
        String value = env.settings.getString(key, null);
        AppUtils.logDebug("corvuscashreader", key + "=" + (value == null || "NONE".equals(value) ? value : "***"));
        // A removed key means the license request ended without a license; writing NONE makes the
        // next checkLicense show the demo notice instead of reopening the SMS screen.
        if (!env.settings.hasKey(key)) {
            //license request finished with NONE license
            SettingsStore store = env.settings;
            store.beginEdit();
            store.setString(key, "NONE");
            store.commit();
        }
        checkLicense();
    }

    /**
     * Remove the settings listener and finish activity
     */
    @Override
    public void finishActivity() {
        // Drops any listener left by checkLicense so it can't fire after the screen closes.
        AppContext.instance.settings.unregisterListener(this);
        super.finishActivity();
    }

}
