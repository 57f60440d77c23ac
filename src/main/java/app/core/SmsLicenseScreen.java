/*
 * Runs a license activation against a web service, optionally confirmed by an SMS code, on a list
 * screen whose item 0 starts or repeats the check. onArgumentsLoaded reads the license type and
 * modes and, on Android 10 and later, requires the default SMS app. It then registers the SMS
 * receiver for non-zero types and calls selectItem(0), which sets loading and runs checkLicense on
 * a new thread. checkLicense sends a challenge and branches on the returned status. WAITFORSMS
 * starts a 60-second timer, and an arriving code cancels it and reruns the check.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.net.URL;

import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.SettingsStore;
import app.settingscheck.SettingsCheckScreen;

import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class SmsLicenseScreen extends ListScreen {
    /**
     * Static, so the sender reply fetched once is reused by later checks until onArgumentsLoaded
     * clears it.
     */
    public static String licenseServerReply = "";
    /**
     * -1 means the argument was missing and the screen closes. 0 versus non-zero selects the
     * challenge flag and whether an SMS code is awaited.
     */
    public int licenseType = -1;
    public String verifyCode = null;
    /**
     * Set from the SMS broadcast and reset to -1 once the challenge is built, so the SIM
     * comparison in checkLicense runs only for a freshly received code.
     */
    public int subscriptionId = -1;
    public String simIccId = null;
    /**
     * silentMode hides the network-error and unknown-reply notices and the activation dialogs and
     * main-screen launch, but not every notice.
     */
    public boolean selraRexMode = false, silentMode = false;

    public Runnable licenseCheckTask = new Runnable() {
        @Override
        public void run() {
            SmsLicenseScreen.this.checkLicense();
        }
    };

    public BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // selectItem(0) refuses while loading is set, so loading is cleared first to let the
            // check start again with the received code.
            smsTimeout.cancel();
            verifyCode = intent.getExtras().getString("smscode","");
            subscriptionId = intent.getIntExtra("subscription", -1);
            loading = false;
            selectItem(0);
        }
    };

    /**
     * A single 60-second tick: onFinish fires a minute after start unless a code arrives or the
     * screen finishes first.
     */
    public CountDownTimer smsTimeout = new CountDownTimer(60000, 60000) {
        public void onTick(long millisUntilFinished) {}
        public void onFinish() {
            onSmsTimeout();
        }
    };

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent intent) {
        super.onActivityResultHost(requestCode, resultCode, intent);
        // Any result other than OK closes the screen. For request 107, a position of 500 first
        // opens the default-SMS settings step.
        if(resultCode != Activity.RESULT_OK) { finishActivity(); return; }
        switch (requestCode) {
            case 107: // answer to the default SMS application prompt
                if (intent.getExtras().getInt("position", 0) == 500) {
                    SettingsCheckScreen.openSettingsForStep(2);
                }
                finishActivity();
                break;
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        if(activity == null) return false;
        // This list is what ensurePermissions checks, and onArgumentsLoaded stops early when that
        // check fails.
        pendingPermissions = new String[] {
                Manifest.permission.READ_PHONE_STATE,
        };
        intent.putExtra("strings", new int[]{ R.array.internetauthorisationstr });
        intent.putExtra("title", translate("title_internetauthorisation"));

        return super.canHandleIntent(intent);
    }

    @Override
    public void selectItem(int position) {
        if(loading || isDisabled(position)) return;
        Intent intent = null;
        switch (position) {
            case 0:
                // The check does network I/O and may sleep, so it runs on a new thread. loading
                // blocks further selections until a branch clears it.
                loading = true;
                updateItem(0,false);
                new Thread(licenseCheckTask).start();
                break;
            case 1:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("setvisible", false);
                intent.putExtra("cmd", 207);
                intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 2:
                SettingsCheckScreen.openSettingsForStep(2);
                break;
        }
    }

    @Override
    public boolean isDisabled(int position) {
        switch (position) {
            // Item 2 opens the default-SMS settings step and is disabled once that step is already
            // satisfied.
            case 2: return SettingsCheckScreen.isSetupOk(2);
        }
        return false;
    }

    @Override
    public void onArgumentsLoaded(Bundle bundle) {
        if(!ensurePermissions()) return;
        licenseType = bundle.getInt("licensetype", -1);
        selraRexMode = bundle.getBoolean("selrarex", false);
        silentMode = bundle.getBoolean("silentmode", false);
        if(licenseType == -1) { finishActivity(); return; }
        // The answer to this dialog comes back through onActivityResultHost as request 107.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !SettingsCheckScreen.isSetupOk(2)) {
            showDialog(1,"",translate("msg_needtobedefaultsmsapp"),107,
                    translate("item_settingsNative_defaultSmsApplication").split("`")[1],R.array.okcancelstr,null,false);
            return;
        }
        if(licenseType != 0) registerReceiverHost(smsReceiver, new IntentFilter("action_smscode"));
        verifyCode = null;
        // Clearing the cached reply forces a fresh sender fetch for this activation.
        licenseServerReply = "";
        selectItem(0);
    }

    public void checkLicense() {
        String selraRexId = null;

        if (!AppUtils.isNetworkConnected()) { showNotice(1, "", translate("msg_nointernet")); finishActivity(); return; }

        SubscriptionManager sm = (SubscriptionManager) getContextHost().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // The SIM check applies only when subscriptionId is known and more than one subscription
        // is active. The screen closes if the stored ICCID is missing or shorter than 14
        // characters, or if that subscription has no ICCID.
        if(subscriptionId != -1 && sm != null && sm.getActiveSubscriptionInfoCount() > 1) {
            if(simIccId == null) simIccId = AppContext.instance.deviceProfile.getSimSerial();
            SubscriptionInfo si = sm.getActiveSubscriptionInfo(subscriptionId);
            if(simIccId == null || simIccId.length() < 14 || si == null || si.getIccId() == null) { finishActivity(); return; }
            // the SMS came in on another SIM: forget the code and give it time to settle
            if(!si.getIccId().contains(simIccId)) { simIccId = si.getIccId(); verifyCode = null; try { Thread.sleep(3000); } catch (Exception e) {} }
        }
        AppContext appContext = AppContext.instance;
        String licenseData = appContext.license.buildChallenge((licenseType == 0 ? 0 : 64), subscriptionId);
        subscriptionId = -1;
        // A null challenge, or one under 10 characters, stops the activation.
        if(licenseData == null || licenseData.length() < 10) { showNoticeCode(4, "", translate("msg_lic_file_creation_failed"), -1); finishActivity(); return; }
        String selraRexTrack = appContext.settings.getString("S_10105","");
        // For SMS types with S_10105 set and setup steps 2 and 7 both satisfied, an empty verify
        // parameter is sent on the first request instead of none.
        if(licenseType != 0 && !"".equals(selraRexTrack) && verifyCode == null && SettingsCheckScreen.isSetupOk(2) && SettingsCheckScreen.isSetupOk(7)) verifyCode = "";
        // The reply is fetched only when none is cached. Any failure leaves it empty, and the
        // length check below turns that into an error.
        if("".equals(licenseServerReply)) try { licenseServerReply = AppUtils.fetchUrl(new URL("https://licenses.vendor.example/api/?sender")); } catch (Exception e) { licenseServerReply = ""; }
        if(licenseServerReply == null || licenseServerReply.length() < 10) { showNotice(1, "", translate("msg_unknownlicenseerror")); finishActivity(); return; }
        Uri.Builder uriBuilder = new Uri.Builder().scheme("https").authority("licenses.vendor.example").path("/api/")
                .appendQueryParameter("data", licenseData);
        if(verifyCode != null) uriBuilder.appendQueryParameter("verify", verifyCode);
        uriBuilder.appendQueryParameter("hardware", appContext.deviceProfile.getDeviceId2());
        uriBuilder.appendQueryParameter("info", appContext.deviceProfile.getDeviceFingerprint());
        if(selraRexMode) uriBuilder.appendQueryParameter("selrarex", "true");
        JSONObject jo;
        // Any fetch or JSON parse failure ends the activation here, and a reply without a status
        // is treated as ERROR.
        try { jo = new JSONObject(AppUtils.fetchUrl(new URL(uriBuilder.build().toString()))); } catch (Exception e) { if(!silentMode) showNotice(1, "", translate("msg_netconnectionerror")); finishActivity(); return; }
        String status = jo.optString("status", "ERROR"), data = jo.optString("data", "");
        selraRexId = jo.optString("selrarex", null);
        if("OK".equals(status)) {
            if("".equals(data)) { if(!silentMode) showNotice(1, "", translate("msg_unknownlicenseerror")); finishActivity(); return; }
            // The screen closes after OK whether or not activation succeeds. S_10147 is written
            // only on success and only when the returned id is longer than 20 characters;
            // otherwise it is removed.
            if(activateLicense(getContextHost(), data.getBytes(), silentMode)) {
                SettingsStore settings = appContext.settings;
                settings.beginEdit();
                if(selraRexId != null && selraRexId.length() > 20) settings.setString("S_10147", selraRexId);
                else settings.removeKey("S_10147");
                settings.commit();
            }
            finishActivity(); return;
        } else if("EXPIRED".equals(status)) {
            showNotice(1, "", translate("msg_licenseexpired"));
            finishActivity(); return;
        } else if("ERROR".equals(status)) {
            showNotice(1, "", translate("msg_unknownlicenseerror")+" Data: \""+data+"\"");
            // This one server message keeps the screen open for another try. loading is cleared
            // and the item is redrawn on the UI thread, because checkLicense runs off it.
            if("Wrong license, please try again or contact your seller.".equals(data)) { loading = false; runOnUiThread(new Runnable() { public void run() { SmsLicenseScreen.this.updateItem(-5,false); } }); return; }
            finishActivity(); return;
        } else if("NEEDVERIFICATION".equals(status)) {
            // When SIM and SMS setup are both ready, the check reruns with an empty verify code.
            if(!verifySimAndSms()) return;
            verifyCode = "";
            checkLicense();
        } else if("WAITFORSMS".equals(status)) { smsTimeout.start(); return; }
        else if("UNKNOWN".equals(status)) { loading = false; showNotice(4, "", translate("msg_enterlicense")); }
    }

    public boolean verifySimAndSms() {
        // If step 7 is missing the screen closes. If step 2 is missing, only loading is cleared,
        // so the user can fix the setting and retry from item 0.
        if (!SettingsCheckScreen.isSetupOk(7)) {
            showNotice(1,"",translate("msg_nosimcard"));
            finishActivity(); return false;
        } else if(!SettingsCheckScreen.isSetupOk(2)) {
            showNotice(1,"",translate("msg_activationfailednodefaultsms"));
            loading = false; return false;
        } return true;
    }

    public void onSmsTimeout() {
        // The failure notice is shown only while the screen has window focus.
        if(!activity.hasWindowFocus()) return;
        showNotice(1, "", translate("msg_phonenumverificationfailed"));
    }

    @Override
    public void finishActivity() {
        // The receiver is registered only for non-zero license types and only after the SMS-app
        // check, so unregistering can fail, and that exception is ignored.
        try { unregisterReceiverHost(smsReceiver); } catch(Exception e) {}
        smsTimeout.cancel();
        super.finishActivity();
    }

    public static boolean activateLicense(Context ctx, byte[] licenseData, boolean silent) {
        AppContext appContext = AppContext.instance;
        // All three checks must pass, in order: the data is accepted, then validated, then its
        // dates are checked. On failure, the dialog appends the fail message only when
        // getFailReason is not -1.
        if(appContext.license.setLicenseData(licenseData) && appContext.license.validateLicense() && appContext.license.isDateValid()) {
            appContext.deviceProfile.setActive(true);
            appContext.deviceProfile.setActive(false);
            MenuScreen.needsRecreate = true;
            if(!silent) {
                ctx.startActivity(new Intent(ctx, MainScreenActivity.class));
                AppUtils.showDialog(4, "", AppUtils.getLocalizedString("msg_licensing_successfull"));
            }
            return true;
        } else { if(!silent) AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_licensing_failed")+(appContext.license.getFailReason() != -1 ? ("\n"+AppUtils.getLocalizedString("msg_license_not_valid")+appContext.license.getFailMessage()+"\n") : "")); return false; }
    }
}
