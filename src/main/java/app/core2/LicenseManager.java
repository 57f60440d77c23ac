/*
 * Holds one license and the matching live device facts, and decides whether the license still
 * applies to this device. The constructor loads an RSA public key from the assets. setLicenseData
 * or loadStoredLicense pass Base64 text to decryptLicense, which decrypts it and has parseLicense
 * split it into eleven dash-separated fields and a flag mask. collectDeviceInfo fills a parallel
 * eleven-slot array from telephony and the device profile, and validateLicense compares the two
 * for each flagged field, setting failReason to the failing bit. The state moves between unknown,
 * initializable and initialized, with SecureStore keeping the identifiers that persistActivation
 * records, while buildChallenge encrypts the same device facts for sending out.
 */
package app.core2;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.Cipher;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;

/**
 * Spravuje licenciu: dešifrovanie podpísanej licencie, validácia polí
 * (identifikátor zariadenia, ICCID SIM, kód operátora, verzia aplikácie, telef.
 * číslo, krajina), výpočet zostatku dní a správa stavu inicializácie.
 * Podľa flagov sa overujú jednotlivé polia licencie.
 */
public class LicenseManager implements ToneSequences
{
    public static enum LicenseState {
        unknown,       // Stav zariadenia nie je zaznamenaný
        initializable, // Zariadenie je možné aktivovať/inicializovať
        initialized    // Zariadenie je aktivované/inicializované
    }

    /**
     * Null when key.der could not be loaded; buildChallenge then returns an empty string and
     * decryptLicense returns false.
     */
    public PublicKey publicKey         = null;
    /**
     * Live device facts in the same slot order as licenseFields: 1 phone number, 2 SIM serial, 3
     * network operator, 4 device identifier, 5 SIM country, 6 day number, 8 version code, 9
     * education flags; slots 7 and 10 are never set and end up empty.
     */
    public String[] deviceInfo         = null;
    /**
     * The eleven parts of the last license that parsed; 6 and 7 are the first and last valid day
     * counted from the epoch, 8 the highest allowed version code, 10 a plan name.
     */
    public String[] licenseFields      = null;
    public LicenseState state          = LicenseState.unknown;
    /**
     * Base64 text of the encrypted license as bytes, as given to setLicenseData or read from the
     * "licensedata" setting.
     */
    public byte[] licenseBytes         = null;
    /**
     * Bit mask from license field 0, range 0 to 511, or -1 while no license is parsed; bits 1, 2,
     * 4, 8 and 16 switch on the phone number, SIM serial, operator, device identifier and country
     * checks, and the value 0 also switches on the device identifier check.
     */
    public int licenseFlags            = -1;
    /**
     * Static elapsedRealtime deadline shared by all instances; it counts from boot.
     */
    public static long educationalUntil = 0;
    public static long lastCheckTime = 0;
    /**
     * Bit of the check that failed in validateLicense, 0 for a date out of range, 32 for a too new
     * app version, 63 for missing data, -1 after success.
     */
    public int failReason              = -1;
    /**
     * Stays empty when the key fails to load, so collectDeviceInfo is then handed no permissions.
     */
    public String permissions[]         = new String[0];

    /** Education flags (licence field 9) kept only while the plus licence value holds all of their bits. */
    public int educationFlags = 0;

    /**
     * Reads the whole DER key in one go; on any failure it returns before setting permissions or
     * collecting device info.
     */
    public LicenseManager() {
        try {
            InputStream stream = AppContext.instance.context.getAssets().open("key.der");
            DataInputStream dataStream = new DataInputStream(stream);
            byte[] bytes = new byte[stream.available()];
            dataStream.readFully(bytes);
            dataStream.close();
            X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(spec);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        collectDeviceInfo();
    }

    /**
     * Grants a 24 hour grace period once on Android 10 through 12L, unless this app is the default
     * SMS app. The "S_WAITFORLIC" setting holds 0 before first use, the start time while running,
     * and the negated time once expired, which ends the grace for good. Example: a first call at
     * time T stores T and returns true; a call at T plus 25 hours stores minus that time, shows
     * the dialog and returns false.
     */
    public boolean checkFirstRunWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) return false;
        // Ak je appka predvolenou SMS aplikáciou, 24h okno sa neposkytuje.
        if (AppContext.instance.context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(AppContext.instance.context)))
            return false;
        long waitForLic = AppContext.instance.settings.getLong("S_WAITFORLIC", 0);
        if (waitForLic < 0)
            return false;
        long current = System.currentTimeMillis();
        if (waitForLic == 0) {
            AppContext.instance.settings.beginEdit();
            AppContext.instance.settings.setLong("S_WAITFORLIC", current);
            AppContext.instance.settings.commit();
            return true;
        }
        // A clock set back before the start time also ends the window.
        if (waitForLic < current && current < (waitForLic + 86400000)) // 24*60*60*1000
            return true;
        AppContext.instance.settings.beginEdit();
        AppContext.instance.settings.setLong("S_WAITFORLIC", current * -1);
        AppContext.instance.settings.commit();
        AppUtils.showDialog(4, "", AppUtils.getLocalizedString("msg_canotverifylicense"));
        return false;
    }

    /**
     * Builds "stage-f1-...-f10-extra" from deviceInfo, with slot 2 replaced by the ICC ID of the
     * given subscription, slot 9 forced to 0 and the "S_10105" setting (or NONE) at the end, then
     * RSA-encrypts it with the public key and Base64-encodes it without line breaks. Example:
     * stage 1 gives "1-phone-iccid-operator-device-country-day--version-0--NONE". Any failure,
     * including text too long for one RSA block, returns an empty string.
     */
    public synchronized String buildChallenge(int stage, int subscription) {
        collectDeviceInfo();
        if (deviceInfo == null || publicKey == null) return "";
        String identifier = "";
        identifier = String.format("%d-", stage);

        for (int i = 1; i < 11; i++) {
            if ((i == 9)) {
                identifier += "0-";
                continue;
            }

            if (i == 2) {
                identifier += getIccIdForSubscription(subscription) + "-";
                continue;
            }

            identifier += deviceInfo[i] + "-";
        }
        String extra = AppContext.instance.settings.getString("S_10105", "");
        identifier += ("".equals(extra) ? "NONE" : extra);

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cipherText = cipher.doFinal(identifier.getBytes("UTF-8"));
            return Base64.encodeToString(cipherText, Base64.NO_WRAP);

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A negative subscription returns the device profile's SIM serial; otherwise slots 0 and 1 are
     * searched for the active subscription with that id and its ICC ID is returned, falling back
     * to the same SIM serial when none matches or the ICC ID is null.
     */
    public String getIccIdForSubscription(int subscription) {
        if (subscription < 0) {
            return deviceInfo[2];
        }

        SubscriptionManager subscriptionManager = (SubscriptionManager) AppContext.instance.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        String iccId = null;
        // používaj getActiveSubscriptionInfoForSimSlotIndex()
        for (int i = 0; i < 2; i++)
        {
            SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
            if (info != null) {
                if (iccId == null && (subscription == info.getSubscriptionId())) {
                    iccId =  info.getIccId();
                }

                if (iccId != null) {
                    return iccId;
                }
            }
        }

        return deviceInfo[2];
    }

    /**
     * Re-reads device facts, then runs checks in a fixed order: data present, date range, device
     * identifier, operator, phone number, country, SIM, app version. The first failure sets
     * failReason and drops an initialized state back to initializable. Device identifier and SIM
     * mismatches still pass inside the grace window from checkFirstRunWindow, without recording
     * activation.
     */
    public synchronized boolean validateLicense() {
        collectDeviceInfo();
        if (deviceInfo == null || licenseFields == null) {
            failReason = 63;
            if (state == LicenseState.initialized) {
                state = LicenseState.initializable;
            }
            return false;
        }

        if (!isDateValid())
        {
            failReason = 0;
            if (state == LicenseState.initialized) {
                state = LicenseState.initializable;
            }
            return false;
        }

        // Flags 0 counts like bit 8, so a license with no flags still binds to the device
        // identifier.
        if ((licenseFlags == 0 || (licenseFlags & 8) == 8) && !deviceInfo[4].equals(licenseFields[4])) {
            if (checkFirstRunWindow()) {
                failReason = -1;
                return true;
            }
            else {
                failReason = 8;
                if (state == LicenseState.initialized) {
                    state = LicenseState.initializable;
                }
                return false;
            }
        }

        if ((licenseFlags & 4) == 4 && !deviceInfo[3].equals(licenseFields[3]))
        {
            failReason = 4;
            if (state == LicenseState.initialized) {
                state = LicenseState.initializable;
            }
            return false;
       }

        if ((licenseFlags & 1) == 1 && !deviceInfo[1].equals(licenseFields[1]))
        {
            failReason = 1;
            if (state == LicenseState.initialized) {
                state = LicenseState.initializable;
            }
            return false;
        }

        if ((licenseFlags & 16) == 16 && !deviceInfo[5].equals(licenseFields[5]))
        {
            failReason = 16;
            if (state == LicenseState.initialized) {
                state = LicenseState.initializable;
            }
            return false;
        }

        // A SIM mismatch passes when a stored or live ICC ID of an active slot equals the licensed
        // one; false keeps SecureStore unchanged here.
        if ((licenseFlags & 2) == 2 && !deviceInfo[2].equals(licenseFields[2])
            && !matchSimSubscription(false))
        {
            if (checkFirstRunWindow()) {
                failReason = -1;
                return true;
            }
            else {
                failReason = 2;
                if (state == LicenseState.initialized) {
                    state = LicenseState.initializable;
                }
                return false;
            }
        }

        // Example: installed version code 120 against licensed 115 fails with 32, while any lower
        // or equal code passes.
        if (Integer.valueOf(deviceInfo[8]) > Integer.valueOf(licenseFields[8]))
        {
            failReason = 32;
            if (state == LicenseState.initialized) {
                state = LicenseState.initializable;
            }
            return false;
        }

        failReason = -1;
        // Success clears the grace record, so a later mismatch can open a fresh 24 hour window.
        if (AppContext.instance.settings.getLong("S_WAITFORLIC", 0) != 0) {
            AppContext.instance.settings.beginEdit();
            AppContext.instance.settings.setLong("S_WAITFORLIC", 0);
            AppContext.instance.settings.commit();
        }
        // Only an initializable state gets activation recorded; an unknown state never reaches
        // initialized here.
        if (state == LicenseState.initializable)
            persistActivation();
        return true;
    }

    /**
     * Runs only from unknown. Below Android 13 or without touch the state stays unknown; otherwise
     * it becomes initializable, and initialized once SecureStore is ready and holds "imei" or any
     * key starting with "SIM_ID".
     */
    public void updateState() {
        if (state != LicenseState.unknown)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || AppContext.instance.deviceProfile.isTouchEnabled() == false) {
            return;
        }

        state = LicenseState.initializable;

        SecureStore secureStore = SecureStore.getInstance();
        if (secureStore.isKeyStoreReady() == false)
            return;

        if (secureStore.containsKey("imei") || secureStore.hasKeyWithPrefix("SIM_ID")) {
            state = LicenseState.initialized;
        }
    }

    /**
     * Checks active subscriptions in slots 0 and 1 and succeeds when the stored "SIM_ID" plus
     * subscription id value, or the live ICC ID, equals licensed field 2. Needs a known state and
     * a licensed value of at least 14 characters. With updateStorage, a live match is saved under
     * that key if the key is absent.
     */
    public boolean matchSimSubscription(boolean updateStorage) {
        if (state == LicenseState.unknown)
            return false;

        if (licenseFields[2] == null || licenseFields[2].length() < 14)
            return false;

        SubscriptionManager subscriptionManager = (SubscriptionManager) AppContext.instance.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        JSONObject store = SecureStore.getInstance().loadStore();
        if (store == null)
            return false;

        for (int i = 0; i < 2; i++)
        {
            SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);

            if (info != null) {
                if (licenseFields[2].equals(store.optString("SIM_ID" + info.getSubscriptionId(), "fjdkdls")))
                    return true;
                else {
                    String iccId = info.getIccId();
                    if (licenseFields[2].equals(iccId)) {
                        String key = "SIM_ID" + info.getSubscriptionId();
                        if (updateStorage && !store.has(key)) {
                            SecureStore.getInstance().putString(key, iccId);
                        }
                        return true;
                    }
                }
            }
        }
       return false;
    }

    /**
     * The license is decrypted with the public key, so it must have been encrypted with the
     * matching private key; any exception returns false and leaves the previous fields in place.
     */
    public boolean decryptLicense()
    {
        if (publicKey == null || licenseBytes == null) {
            return false;
        }
        try {
            byte[] cipherDecoded = Base64.decode(licenseBytes, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] plain = cipher.doFinal(cipherDecoded);
            return parseLicense(new String(plain, "UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized int getDaysRemaining()
    {
        // "%1$ts" formats the seconds since the epoch, so dividing by 86400 gives today's day
        // number. Example: license field 7 of 20000 on day 19990 gives 10, and a past end day
        // gives a negative count.
        int current = Integer.parseInt(String.format("%1$ts", Calendar.getInstance()));
        int days = Integer.parseInt(licenseFields[7]) - current / 86400;
        return days;
    }

    public synchronized int getFailReason()
    {
        return failReason;
    }

    /**
     * Maps failReason to a localized message; 32, 63 and -1 have no case and give an empty string.
     */
    public synchronized String getFailMessage()
    {
        switch (failReason)
        {
            case 0:
                return AppContext.instance.context.getString(R.string.msg_license_expired);
            case 1:
                return AppContext.instance.context.getString(R.string.msg_phone_number);
            case 2:
                return AppContext.instance.context.getString(R.string.msg_sim_serial);
            case 4:
                return AppContext.instance.context.getString(R.string.msg_operator_id);
            case 8:
                return AppContext.instance.context.getString(R.string.msg_imei);
            case 16:
                return AppContext.instance.context.getString(R.string.msg_sim_country);
            case 255:
                return AppContext.instance.context.getString(R.string.msg_no_license_information);
        }
        return "";
    }

    /**
     * Returns empty when nothing is parsed or the index is past the end.
     */
    public synchronized String getLicenseField(int field) {
        if (licenseFields == null || licenseFields.length <= field)
            return "";

        return licenseFields[field];
    }

    public synchronized int getFlags() { return licenseFlags; }

    public synchronized String getDeviceField(int field) {
        if ((field >= deviceInfo.length))
            return "";

        return deviceInfo[field];
    }

    /**
     * Throws NumberFormatException when field 0 is not a number, which decryptLicense catches.
     * String.split drops trailing empty parts, so a license whose last field is empty yields fewer
     * than eleven parts and is rejected.
     */
    public boolean parseLicense(String license) {
        if (license.length() > 100)
            return false;

        String parts[] = license.split("-");
        if (parts.length != 11)
            return false;

        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null)
                parts[i] = "";
        }

        int features = Integer.valueOf(parts[0]);
        // Nine flag bits at most.
        if (features < 0 || features >= 512)
            return false;

        if (((features & 1) == 1) && parts[1].length() == 0) // phone number
            return false;
        if (((features & 2) == 2) && parts[2].length() == 0) // sim serial
            return false;
        if (((features & 4) == 4) && parts[3].length() == 0) // network provider
            return false;
        if (((features & 8) == 8) && parts[4].length() == 0) // hardware
            return false;
        if (((features & 16) == 16) && parts[5].length() == 0) // country
            return false;
        if (((features & 32) == 32) && parts[9].length() == 0) // plus
            return false;
        // Start day, end day and version are required whatever the flags.
        if (parts[6].length() == 0) // from
            return false;
        if (parts[7].length() == 0) // to
            return false;
        if (parts[8].length() == 0) // version
            return false;

        licenseFields = parts;
        licenseFlags = features;

        // Education flags survive only when field 9 contains every one of their bits. Example:
        // flags 6 with field 9 of 7 are kept, but with 4 (4 & 6 = 4) they reset to 0; an
        // unparseable field counts as 0.
        if ((features & 32) == 32) { // plus
            int subFeatures = 0;
            try {
                subFeatures = Integer.valueOf(parts[9]);
            } catch (Exception ex) {}
            int flags = educationFlags;
            if (flags == -1 || (subFeatures & flags) != flags)
                educationFlags = 0;
        }

        return true;
    }

    /**
     * An initialized state drops to initializable so the next successful validateLicense records
     * activation for the new license. If decryption fails, the old fields and flags stay.
     */
    public synchronized boolean setLicenseData(byte[] licenseBytes) {
        this.licenseBytes = licenseBytes;

        if (state == LicenseState.initialized)
            state = LicenseState.initializable;
        return decryptLicense();
    }

    /**
     * Reads the Base64 text saved by saveLicenseData and decrypts it; an empty setting returns
     * false without touching licenseBytes.
     */
    public synchronized boolean loadStoredLicense()
    {
        String license = AppContext.instance.settings.getString("licensedata", "");
        if (license.equals("")) return false;
        try {
            licenseBytes = license.getBytes("UTF-8");
        }
        catch (Exception e) {
            return false;
        }
        return decryptLicense();
    }

    /**
     * Without READ_PHONE_STATE nothing is collected and deviceInfo keeps its last value, which is
     * null before the first success.
     */
    public synchronized void collectDeviceInfo()
    {
        if (!KioskActivity.checkPermissions(permissions))
            return;

        updateState();

        deviceInfo = new String[11];
        TelephonyManager tm = (TelephonyManager)AppContext.instance.context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceInfo[0] = "0";

        // telephone number
        deviceInfo[1] = tm.getLine1Number();

        // subscription serial
        deviceInfo[2] = AppContext.instance.deviceProfile.getSimSerial();

        // network operator serial
        deviceInfo[3] = tm.getNetworkOperator();
        deviceInfo[4] = AppContext.instance.deviceProfile.getDeviceId2();
        // When the device identifier is checked and activation is recorded, an identifier outside
        // 14 to 15 characters is replaced by the "imei" value saved by persistActivation; if that
        // is missing, the profile value is read again.
        if (licenseFlags == 0 || (licenseFlags & 8) == 8) {
            if (state == LicenseState.initialized) {
                // pri neplatnom identifikátore sa použije IMEI z bezpečnostného úložiska
                if (deviceInfo[4] == null || deviceInfo[4].length() < 14 || deviceInfo[4].length() > 15) {
                    deviceInfo[4] = SecureStore.getInstance().getString("imei");
                }
            }
        }
        if (deviceInfo[4] == null)
            deviceInfo[4] = AppContext.instance.deviceProfile.getDeviceId2();
        // country ISO
        deviceInfo[5] = tm.getSimCountryIso();

        // current day number
        long curTime = System.currentTimeMillis() / 1000;
        // Day number since the epoch in UTC, compared with license fields 6 and 7.
        deviceInfo[6] = String.format("%d", curTime / 86400);

        // version code
        try {
            // Left null on failure and then turned into an empty string.
            deviceInfo[8] = String.valueOf(AppContext.instance.context.getPackageManager().getPackageInfo(AppContext.instance.context.getPackageName(), 0).versionCode);
        }
        catch (Exception e) {}

        // features
        deviceInfo[9] = String.valueOf(educationFlags);

        // Nulls become empty strings so the equals comparisons and challenge building do not fail
        // on them.
        for (int i = 0; i < deviceInfo.length; i++) {
            if (deviceInfo[i] == null) {
                deviceInfo[i] = "";
            }
        }
    }

    /**
     * Needs a ready SecureStore. Licenses bound to the device identifier (flags 0 or bit 8) save
     * licensed field 4 as "imei" once; other licenses become initialized only when bit 2 is set
     * and matchSimSubscription(true) finds and stores the SIM.
     */
    public void persistActivation() {
        SecureStore secureStore = SecureStore.getInstance();

        if (secureStore.isKeyStoreReady() == false)
            return;

        if (licenseFlags != 0 && (licenseFlags & 8) <= 0) {
            if ((licenseFlags & 2) <= 0 || !matchSimSubscription(true))
                return;
        } else if (!secureStore.containsKey("imei")) {
            secureStore.putString("imei", licenseFields[4]);
        }

        state = LicenseState.initialized;
    }

    /**
     * Both bounds are inclusive. Example: from 19000 to 19030 is valid on day 19030 and invalid on
     * day 19031.
     */
    public boolean isDateValid() {
        long cur = System.currentTimeMillis();
        long curDate = (cur / 1000) / 86400;
        int fromDate = Integer.valueOf(licenseFields[6]);
        int toDate = Integer.valueOf(licenseFields[7]);
        return (fromDate <= curDate && curDate <= toDate);
    }

    /**
     * True also when nothing is parsed; false only for a parsed license whose start day is the
     * text "0".
     */
    public synchronized boolean hasLicenseFields()
    {
        return (licenseFields == null || !licenseFields[6].equals("0"));
    }

    /**
     * Stores the raw Base64 text, not the decrypted fields, so loadStoredLicense must decrypt
     * again.
     */
    public synchronized boolean saveLicenseData() {
        if (licenseBytes == null || licenseFields == null)
            return false;

        try {
            SettingsStore s = AppContext.instance.settings;
            s.beginEdit();
            s.setString("licensedata", new String(licenseBytes, "UTF-8"));
            s.commit();
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Needs a parsed, fully valid license whose field 10 ends with "EDUCATIONAL", and grants at
     * most one seven day period at a time; while educationalUntil lies ahead it returns false.
     * validateLicense may record activation as a side effect.
     */
    public synchronized boolean tryEducationalExtension() {
        if (licenseFlags == -1)
            return false;
        if (!validateLicense())
            return false;

        String planName = getLicenseField(10);
        if (planName == null || !planName.endsWith("EDUCATIONAL"))
            return false;
        long time = SystemClock.elapsedRealtime();
        if (educationalUntil > time)
            return false;
        educationalUntil = time + 604800000; // 7 * 24 * 60 * 60 * 1000
        return true;
    }

    /**
     * Only fields and flags are cleared; licenseBytes, deviceInfo and state stay, so
     * decryptLicense can restore the license.
     */
    public synchronized void reset() {
        licenseFields = null;
        licenseFlags = -1;
    }
}
