/*
 * Holds the per-device behaviour switches of the app: which numbered items are dropped from menus,
 * which menu string arrays to show, input and voice options, touch-button geometry, and
 * identifiers used for support mail. createForModel picks a subclass by Build.MODEL. The
 * constructor calls setActive(true), which fills enabledKeys with the codes 100–299 and
 * 10000–10299, minus a long removal list. setActive(false) instead clears the set, adds
 * SDK-dependent codes and calls loadProfile. loadProfile reads the stored JSON config and, by
 * license flag bits, applies the hybrid or Matej setup or resets the menus. filterEnabledItems and
 * isKeyEnabled both treat a code found in enabledKeys, or hidden by ModulesManagerScreen, as
 * filtered out.
 */
package app.device.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.View;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.MenuScreen;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.RootShell;
import app.core2.ToneSequences;
import ui.nativeapps.NativeAppsPage;
import app.settings.SettingsStore;
import app.settingscheck.SettingsCheckScreen;
import app.shortcuts.ModulesManagerScreen;
import app.speech.VoiceCommands;

import sk.rentario.corvus.R;

/**
 * class for enabling/disabling and mapping of specific functions of the software depending on device on which it is running
 *
 */
public class DeviceProfile implements ToneSequences {
    /**
     * A code in this set is dropped by filterEnabledItems and reported true by isKeyEnabled.
     * setActive rebuilds the set from scratch on every state change. With capacity 800 and load
     * factor 0.75 the resize threshold is 600, above the 500 codes the active branch adds.
     */
    public HashSet<Integer> enabledKeys = new HashSet<Integer>(800, 0.75f);
    /**
     * Turned on by the LenovoA588t, LgH410 and Rg160 subclasses and read through isLegacyInput.
     */
    public boolean legacyInput = false;
    /**
     * Changes only inside setActive, which returns early when asked for the value it already
     * holds.
     */
    public boolean active = false;
    /**
     * Set only by applyMatejProfile and read through isMatejMode.
     */
    public boolean matejMode = false;
    /**
     * Bit set tested by hasDeviceFlag; subclass constructors OR in their bits, 0x80 for LgH410 and
     * 0x40 for Rg160.
     */
    public int deviceFlags = 0;
    public boolean mouseMode = false;
    public boolean voiceEnabled = true;
    public boolean touchEnabled = true;

    /**
     * Appended last by getSupportAddress; applyMatejProfile replaces it.
     */
    public String supportEmail = "device_phone@support.example";

    /**
     * These menu arrays stay null until applyHybridProfile or applyMatejProfile fills them;
     * resetMenus nulls them again and may set only menu.
     */
    public String[] mainScreen = null;
    public String[] applications = null;
    public String[] settings = null;
    public String[] help = null;
    public String[] menu = null;
    public String[] statusScreen = null;
    public String[] keyboardModels = null;
    /**
     * Assigned only by applyMatejProfile; resetMenus leaves it untouched.
     */
    public String[] configurableButtons = null;
    /**
     * Replaced with "Matej:" by applyMatejProfile and returned by getPrefix.
     */
    public String prefix = "Corvus:";
    /**
     * Touch-button layout holding radius, an activeMappings count and a buttons array whose
     * objects carry x, y and a key code per mode under "k"+mode. loadProfile may replace it with
     * stored JSON.
     */
    public JSONObject config = null;
    public int keyboardWidth = 400;
    /**
     * JSON text loadProfile parses when setting S_10129 is absent. While it is null and nothing is
     * stored, the constructor's config is kept.
     */
    public String defaultConfig = null;
    /**
     * Returned by getScanSpeed; RaspberryPi4Profile sets it to 10 after the Matej setup.
     */
    public int scanSpeed = 1;

    /**
     * Filled with 99, 100 and 101 by applyMatejProfile; these are the codes handleModeKey maps to
     * screens.
     */
    public TreeSet<Integer> modeKeys = new TreeSet<Integer>();

    public String okLabel = "OK";
    public String aboutText = null;
    /**
     * Default prefix; applyMatejProfile switches it to "voicecommands_matej_".
     */
    public String voicePrefix = "voicecommands_";

    /**
     * setActive(true) runs before config is assigned, so it must not read config. Because active
     * starts false, this call always takes the full-set branch and never calls loadProfile. If
     * building the default JSON throws, config stays null and hasActiveMappings reports false.
     */
    public DeviceProfile() {
        setActive(true);
        config = new JSONObject();
        try {
            config.put("radius", 80.0);
            config.put("activeMappings", 0);
            config.put("buttons", new JSONArray());
        } catch (Exception e) {
            config = null;
        }
    }

    /**
     * Matches Build.MODEL exactly and case-sensitively. Both LEO models share LeoProfile, and any
     * unlisted model gets the base class.
     */
    public static DeviceProfile createForModel() {
        final String model = Build.MODEL;

        if ("LEO-DLXX".equals(model)) {
            return new LeoProfile();
        } else if ("LEO-BX9".equals(model)) {
            return new LeoProfile();
        } else if ("LenovoA588t".equals(model)) {
            return new LenovoA588tProfile();
        } else if ("LG-H410".equals(model)) {
            return new LgH410Profile();
        } else if ("RG160".equals(model)) {
            return new Rg160Profile();
        } else if ("odroidn2".equals(model)) {
            return new OdroidN2Profile();
        } else if ("Raspberry Pi 4".equals(model)) {
            return new RaspberryPi4Profile();
        } else if ("Jelly-Pro".equals(model)) {
            return new RadialKeypadConfig();
        } else if ("TicWatch Pro 3 GPS".equals(model)) {
            return new TicWatchProfile();
        } else if ("SM-A236B".equals(model)) {
            return new SamsungA236bProfile();
        }
        return new DeviceProfile();
    }

    /**
     * Builds a text with the accessibility setup result and the installed versionName, then
     * URL-encodes it as UTF-8, so "=" becomes %3D and each newline %0A. Any exception, such as
     * missing package info, yields an empty string instead of a partial report.
     */
    public String getDebugInfo() {
        StringBuilder sb = new StringBuilder(1024)
                .append("accessibilityService=" + SettingsCheckScreen.isSetupOk(0) + "\n");
        try {
            sb.append("ver=" +
                    AppContext.instance.context.getPackageManager().getPackageInfo(AppContext.instance.context.getPackageName(), 0).versionName + "\n\n"
            );
            return URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public String getOkLabel() {
        return okLabel;
    }

    /**
     * Registers a receiver for USB_STATE broadcasts. When the cable is connected and configured
     * but the mtp extra is false, it asks the root shell to switch the USB function to MTP. The
     * early return skips the command while MTP is already on.
     */
    public void registerUsbReceiver() {
       AppContext.instance.context.registerReceiver(new BroadcastReceiver() {
           @Override
           public void onReceive(Context context, Intent intent) {
               Bundle b = intent.getExtras();
               if (b.getBoolean("connected", false) && b.getBoolean("configured", false)) {
                   if (b.getBoolean("mtp", false)) {
                       // already set
                       return;
                   }

                   RootShell.getInstance().execute(
                           new String[]{"svc usb setFunction mtp true"},
                            true,
                            -1);
               }
           }
        }, new IntentFilter("android.hardware.usb.action.USB_STATE"));
    }

    /**
     * Sets every menu array except configurableButtons to null. Only when setting S_10209 is true
     * does it rebuild menu from the mainmenustr array plus the status item.
     */
    public void resetMenus() {
        keyboardModels = null;
        statusScreen = null;
        settings = null;
        menu  = null;
        mainScreen = null;
        help = null;
        applications = null;

        // The null check lets this run even when no settings store exists yet.
        final SettingsStore app = AppContext.instance.settings;
        if (app != null && app.getBoolean("S_10209", false)) {
            menu = AppUtils.getStringArrays(new int[]{R.array.mainmenustr, R.string.item_mainMenu_status});
        }
    }

    /**
     * Applies the Matej player setup: mode keys 99–101, voice input off, setting S_10204 forced
     * on, Matej labels, menus and support address, a wider keyboard, and extra codes in
     * enabledKeys. A background thread waits 3 s, runs a root shell command chain over
     * /system/build.prop and the audio.safemedia.bypass property, waits another 3 s and raises the
     * music stream to its maximum. Every exception in that thread is swallowed.
     */
    public void applyMatejProfile() {
        {
            modeKeys.add(99);
            modeKeys.add(100);
            modeKeys.add(101);

            voiceEnabled = false;

            AppContext app = AppContext.instance;
            app.settings.beginEdit();
            app.settings.setBoolean(
                    "S_10204",
                    true);
            app.settings.commit();

            (new Thread(() -> {
                try {
                    Thread.sleep(3000);
                    RootShell shell = RootShell.getInstance();
                    String[] commands = new String[]{
                            "cat /system/build.prop |grep 'audio.safemedia.bypass=true' ||mount -o remount,rw /&&echo 'audio.safemedia.bypass=true' >>/system/build.prop&&mount -o remount,ro /"
                    };
                    // Without root the shell step is skipped silently, but the volume step still
                    // runs.
                    if (shell.isAvailable())
                        shell.run(commands, true);

                    Thread.sleep(3000);
                    AudioManager am = (AudioManager) AppContext.instance.context.getSystemService(Context.AUDIO_SERVICE);
                    // Flags 0 means no volume panel or sound accompanies the change.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                } catch (Exception e) {}
            })).start();

            matejMode = true;
            okLabel = "Zdravím vás prehrávač Matej";
            aboutText = app.context.getString(R.string.msg_aboutmatejdevice);
            voicePrefix = "voicecommands_matej_";
            // Called only after voicePrefix has been switched to the Matej value.
            VoiceCommands.getInstance(true);

            Resources r = app.context.getResources();

            mainScreen = r.getStringArray(R.array.matej_mainscreen);
            applications = r.getStringArray(R.array.matej_applications);
            settings = r.getStringArray(R.array.matej_settings);
            help = r.getStringArray(R.array.matej_help);
            configurableButtons = r.getStringArray(R.array.matej_configurablebuttons);
            // menu and mainScreen share one array, so a change to an element through either is
            // seen through both.
            menu = mainScreen;
            statusScreen = r.getStringArray(R.array.matej_statusscreen);

            keyboardModels = new String[] {
                    AppUtils.getLocalizedString("item_optionKeyboardModel_typingByChoosing"),
                    AppUtils.getLocalizedString("item_optionKeyboardModel_standardButtons")
            };

            prefix = "Matej:";
            supportEmail = "device_matej_rpi4b@support.example";

            // These are added to whatever setActive left in the set. After loadProfile that is the
            // SDK codes, so filterEnabledItems drops these items too.
            enabledKeys.add(10100);
            enabledKeys.add(10026);
            enabledKeys.add(10016);
            enabledKeys.add(10017);
            enabledKeys.add(10008);
            enabledKeys.add(10018);
            enabledKeys.add(10106);
            enabledKeys.add(10063);
            enabledKeys.add(10040);
            enabledKeys.add(10042);
            enabledKeys.add(198);
            enabledKeys.add(162);
            enabledKeys.add(107);
            enabledKeys.add(253);
            enabledKeys.add(131);

            // Doubles the default width of 400.
            keyboardWidth = 800;
        }
    }

    /**
     * Fills the menu arrays from item-code lists through MainMenuActivity.getMenuStringsFor and
     * adds its own codes to enabledKeys. It adds the same codes as the Matej setup except that
     * 10081 is added and 253 is not. Voice, mode keys, labels and settings are left unchanged.
     */
    public void applyHybridProfile() {
        {
            mainScreen = MainMenuActivity.getMenuStringsFor(
                    new int[] {156, 154, 181, 237, 210, 159, 116, 114, 143, 221, 224}
            );
            applications = MainMenuActivity.getMenuStringsFor(
                    new int[] {232, 217, 164, 195}
            );
            settings = MainMenuActivity.getMenuStringsFor(
                    new int[] {102, 103, 101, 139, 155, 212}
            );
            help = MainMenuActivity.getMenuStringsFor(
                    new int[] {135, 136, 197, 138}
            );
            menu = mainScreen;
            statusScreen = MainMenuActivity.getMenuStringsFor(
                    new int[] {211, 5004, 5005, 112}
            );

            keyboardModels = new String[] {
                    AppUtils.getLocalizedString("item_optionKeyboardModel_hybridTyping"),
                    AppUtils.getLocalizedString("item_optionKeyboardModel_typingByChoosing")
            };

            enabledKeys.add(10100);
            enabledKeys.add(10026);
            enabledKeys.add(10016);
            enabledKeys.add(10017);
            enabledKeys.add(10008);
            enabledKeys.add(10018);
            enabledKeys.add(10106);
            enabledKeys.add(10063);
            enabledKeys.add(10081);
            enabledKeys.add(10040);
            enabledKeys.add(10042);
            enabledKeys.add(198);
            enabledKeys.add(162);
            enabledKeys.add(107);
            enabledKeys.add(131);

            keyboardWidth = 800;
        }
    }

    /**
     * The base profile recognizes no code; Rg160Profile overrides this and falls back here.
     */
    public boolean handleSecretCode(String s) {
        return false;
    }

    /**
     * Without a license it returns false and changes nothing, which makes setActive(false)
     * continue into the active branch. Otherwise it replaces config with the JSON stored under
     * S_10129, or with defaultConfig. A parse error is shown in a dialog and the old config is
     * kept. It then applies setups by license bits: 0x80 (128) selects hybrid, 0x100 (256) Matej,
     * and without 0x100 the menus are reset. With flags 0x180 both run, hybrid first, and Matej
     * replaces every hybrid menu array.
     */
    public boolean loadProfile() {
        AppContext app = AppContext.instance;

        if (app.license == null) {
            return false;
        }

        String c = app.settings.getString("S_10129", this.defaultConfig);
        if (c != null) {
            try {
                config = new JSONObject(c);
            } catch (Exception e) {
                AppUtils.showDialog(0, "", e.toString());
            }
        }

        int flags = AppContext.instance.license.getFlags();
        if ((flags & 0x80) == 128) {
            applyHybridProfile();
        }

        if ((flags & 0x100) == 256) {
            applyMatejProfile();
        } else {
            resetMenus();
        }

        return true;
    }

    /**
     * True only when config exists and its activeMappings is above zero; optInt gives 0 for a
     * missing entry.
     */
    public boolean hasActiveMappings() {
        return config != null && config.optInt("activeMappings") > 0;
    }

    public boolean isLegacyInput() {
        return legacyInput;
    }

    /**
     * Adds codes depending on the running API level: 10041 from API 21 on, and a group of seven
     * below API 23. On API 22 both apply; on API 23 and up only 10041. setActive calls this right
     * after clearing the set.
     */
    public void addSdkKeys() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enabledKeys.add(10041);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // min. API 23
            enabledKeys.add(10164);
            enabledKeys.add(10163);
            enabledKeys.add(10031);
            enabledKeys.add(10027);
            enabledKeys.add(10028);
            enabledKeys.add(10026);
            enabledKeys.add(10122);
        }
    }

    /**
     * Same test filterEnabledItems uses to drop an item: membership in enabledKeys or hidden
     * through ModulesManagerScreen.
     */
    public boolean isKeyEnabled(int keyCode) {
        return enabledKeys.contains(keyCode)
                || ModulesManagerScreen.isHidden(keyCode)
                ;
    }

    public boolean isModeKey(int keyCode) { return modeKeys.contains(keyCode); }

    public boolean isMouseMode() { return mouseMode; }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * Handles only 99, 100 and 101. Without shift each opens the main screen with its first
     * message (99 → 10053, 100 → 10055, 101 → 10057). With shift but not ctrl it uses the next
     * message (10054, 10056, 10058). With both, the key is consumed without opening anything. Any
     * other code returns false, leaving it unhandled.
     */
    public boolean handleModeKey(int keyCode, boolean shift, boolean ctrl) {
        int msg;

        switch (keyCode) {
            case 99:
                if (!shift) {
                    msg = 10053;
                    break;
                }
                if (!ctrl) {
                    msg = 10054;
                    break;
                }
                return true;
            case 100:
                if (!shift) {
                    msg = 10055;
                    break;
                }
                if (!ctrl) {
                    msg = 10056;
                    break;
                }
                return true;
            case 101:
                if (!shift) {
                    msg = 10057;
                    break;
                }
                if (!ctrl) {
                    msg = 10058;
                    break;
                }
                return true;
            default:
                return false;
        }

        MenuScreen.openMainScreen(msg);
        return true;
    }

    /**
     * True when any bit of flag is also set in deviceFlags. With deviceFlags 0x80,
     * hasDeviceFlag(0x80) and hasDeviceFlag(0xC0) are true and hasDeviceFlag(0x40) is false.
     */
    public boolean hasDeviceFlag(int flag) {
       return ((flag & deviceFlags) > 0);
    }

    /**
     * Every real change clears enabledKeys and adds the SDK codes first. Deactivation ends there,
     * with only that small set plus profile codes, when loadProfile finds a license; native apps
     * are then reloaded. In every other case the profile becomes active with the broad code ranges
     * minus the removals below.
     */
    public synchronized void setActive(boolean active) {
        if (this.active == active) {
            // no change, don't do anything
            return;
        }

        enabledKeys.clear();
        addSdkKeys();

        // loadProfile runs only on deactivation. When it returns false, execution continues into
        // the active branch, so without a license the profile ends up active.
        if (!active && loadProfile()) {
            this.active = false;
            NativeAppsPage.reloadApps(true);
            return;
        }

        this.active = true;

        // 200 codes here and 300 in the next loop, 500 in all before the removals.
        for (int i = 100; i < 300; i++) {
            enabledKeys.add(i);
        }

        for (int i = 10000; i < (10300); i++) {
            enabledKeys.add(i);
        }

        // Each removed code is kept by filterEnabledItems and reported false by isKeyEnabled,
        // unless ModulesManagerScreen hides it.
        enabledKeys.remove(116);
        enabledKeys.remove(114);
        enabledKeys.remove(143);
        enabledKeys.remove(219);
        enabledKeys.remove(158);
        enabledKeys.remove(159);
        enabledKeys.remove(156);
        enabledKeys.remove(115);
        enabledKeys.remove(210);
        enabledKeys.remove(180);
        enabledKeys.remove(215);
        enabledKeys.remove(120);
        enabledKeys.remove(232);
        enabledKeys.remove(217);
        enabledKeys.remove(228);
        enabledKeys.remove(181);
        enabledKeys.remove(280);
        enabledKeys.remove(290);
        enabledKeys.remove(286);
        enabledKeys.remove(287);
        enabledKeys.remove(288);
        enabledKeys.remove(289);
        enabledKeys.remove(183);
        enabledKeys.remove(189);
        enabledKeys.remove(190);
        enabledKeys.remove(185);
        enabledKeys.remove(184);
        enabledKeys.remove(260);
        enabledKeys.remove(235);
        enabledKeys.remove(284);
        enabledKeys.remove(136);
        enabledKeys.remove(135);
        enabledKeys.remove(137);
        enabledKeys.remove(138);
        enabledKeys.remove(179);
        enabledKeys.remove(197);
        enabledKeys.remove(144);
        enabledKeys.remove(206);
        enabledKeys.remove(266);
        enabledKeys.remove(100);
        enabledKeys.remove(10097);
        enabledKeys.remove(102);
        enabledKeys.remove(272);
        enabledKeys.remove(277);
        enabledKeys.remove(204);
        enabledKeys.remove(271);
        enabledKeys.remove(10010);
        enabledKeys.remove(10165);
        enabledKeys.remove(10011);
        enabledKeys.remove(10250);
        enabledKeys.remove(10012);
        enabledKeys.remove(10013);
        enabledKeys.remove(10270);
        enabledKeys.remove(10100);
        enabledKeys.remove(10128);
        enabledKeys.remove(10104);
        enabledKeys.remove(10215);
        enabledKeys.remove(10214);
        enabledKeys.remove(10213);
        enabledKeys.remove(10210);
        enabledKeys.remove(10211);
        enabledKeys.remove(10216);
        enabledKeys.remove(10217);
        enabledKeys.remove(10236);
        enabledKeys.remove(10241);
        enabledKeys.remove(10249);
        enabledKeys.remove(10240);
        enabledKeys.remove(10237);
        enabledKeys.remove(103);
        enabledKeys.remove(10014);
        enabledKeys.remove(10016);
        enabledKeys.remove(10017);
        enabledKeys.remove(10009);
        enabledKeys.remove(10015);
        enabledKeys.remove(10200);
        enabledKeys.remove(10271);
        enabledKeys.remove(101);
        enabledKeys.remove(10008);
        enabledKeys.remove(10018);
        enabledKeys.remove(10106);
        enabledKeys.remove(119);
        enabledKeys.remove(278);
        enabledKeys.remove(279);
        enabledKeys.remove(276);
        enabledKeys.remove(10033);
        enabledKeys.remove(10034);
        enabledKeys.remove(10035);
        enabledKeys.remove(10243);
        enabledKeys.remove(10266);
        enabledKeys.remove(10093);
        enabledKeys.remove(10121);
        enabledKeys.remove(10130);
        enabledKeys.remove(10145);
        enabledKeys.remove(10220);
        enabledKeys.remove(10221);
        enabledKeys.remove(10222);
        enabledKeys.remove(10224);
        enabledKeys.remove(10223);
        enabledKeys.remove(10225);
        enabledKeys.remove(10234);
        enabledKeys.remove(10245);
        enabledKeys.remove(10246);
        enabledKeys.remove(10247);
        enabledKeys.remove(263);
        enabledKeys.remove(177);
        enabledKeys.remove(139);
        enabledKeys.remove(10039);
        enabledKeys.remove(199);
        enabledKeys.remove(201);
        enabledKeys.remove(178);
        enabledKeys.remove(275);
        enabledKeys.remove(200);
        enabledKeys.remove(202);
        enabledKeys.remove(10000);
        enabledKeys.remove(10001);
        enabledKeys.remove(10085);
        enabledKeys.remove(10232);
        enabledKeys.remove(10233);
        enabledKeys.remove(10086);
        enabledKeys.remove(10093);
        enabledKeys.remove(10202);
        enabledKeys.remove(10201);
        enabledKeys.remove(10101);
        // Removes 10087 through 10092 inclusive, six codes.
        for (int i = 10087; i <= 10092; i++) {
            enabledKeys.remove(i);
        }
        enabledKeys.remove(155);
        enabledKeys.remove(162);
        enabledKeys.remove(107);
        enabledKeys.remove(253);
        enabledKeys.remove(254);
        enabledKeys.remove(255);
        enabledKeys.remove(281);
        enabledKeys.remove(282);
        enabledKeys.remove(283);
        enabledKeys.remove(10079);
        enabledKeys.remove(10064);
        enabledKeys.remove(10063);
        enabledKeys.remove(10019);
        enabledKeys.remove(10080);
        enabledKeys.remove(10081);
        enabledKeys.remove(10265);
        enabledKeys.remove(10020);
        enabledKeys.remove(10021);
        enabledKeys.remove(10029);
        enabledKeys.remove(10030);
        enabledKeys.remove(10065);
        enabledKeys.remove(10242);
        enabledKeys.remove(10268);
        enabledKeys.remove(10187);
        enabledKeys.remove(10183);
        enabledKeys.remove(10188);
        enabledKeys.remove(10182);
        enabledKeys.remove(10186);
        enabledKeys.remove(10189);
        enabledKeys.remove(10185);
        enabledKeys.remove(10184);
        enabledKeys.remove(10253);
        enabledKeys.remove(10254);
        enabledKeys.remove(10256);
        enabledKeys.remove(10255);
        enabledKeys.remove(10257);
        enabledKeys.remove(10258);
        enabledKeys.remove(10260);
        enabledKeys.remove(10261);
        enabledKeys.remove(10259);
        enabledKeys.remove(10263);
        enabledKeys.remove(10264);
        enabledKeys.remove(212);
        enabledKeys.remove(10114);
        enabledKeys.remove(10068);
        enabledKeys.remove(10069);
        enabledKeys.remove(10070);
        enabledKeys.remove(10071);
        enabledKeys.remove(10072);
        enabledKeys.remove(10073);
        enabledKeys.remove(10162);
        enabledKeys.remove(10161);
        enabledKeys.remove(10082);
        enabledKeys.remove(10158);
        enabledKeys.remove(10160);
        enabledKeys.remove(10159);
        enabledKeys.remove(10074);
        enabledKeys.remove(10075);
        enabledKeys.remove(10076);
        enabledKeys.remove(10203);
        enabledKeys.remove(165);
        enabledKeys.remove(168);
        enabledKeys.remove(171);
        enabledKeys.remove(166);
        enabledKeys.remove(170);
        enabledKeys.remove(169);
        enabledKeys.remove(167);
        enabledKeys.remove(174);
        enabledKeys.remove(172);
        enabledKeys.remove(173);
        enabledKeys.remove(245);
        enabledKeys.remove(285);
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Applies one-off settings changes on upgrade. oldVersion 0 skips every block, and each block
     * runs when oldVersion is below its threshold. An upgrade from 2000 runs the 2001, 2051, 2100
     * and 2120 blocks but not the 1930 one. Blocks run in ascending threshold order, each
     * committing its own edit.
     */
    public void migratePreferences(int oldVersion, int newVersion) {
        if (oldVersion > 0 && oldVersion < 1930) {
            AppContext app = AppContext.instance;

            SettingsStore ed = app.settings;
            ed.beginEdit();
            // Writes each of these three keys back with its current value or its default, so the
            // value ends up stored explicitly.
            ed.setBoolean(
                    "S_10100",
                    app.settings.getBoolean("S_10100", false));
            ed.setBoolean(
                    "S_10035",
                    app.settings.getBoolean("S_10035", true));
            ed.setBoolean(
                    "shade",
                    app.settings.getBoolean("shade", false));

            ed.commit();
        }

        if (oldVersion > 0 && oldVersion < 2001) {
            AppContext app = AppContext.instance;
            // Appends the integer under S_10066 to the S_10067 list, e.g. "12;30" with S_10066 =
            // 45 becomes "12;30;45". Nothing happens when S_10067 was never stored.
            String scores = app.settings.getString("S_10067", null);

            if (scores != null) {
                app.settings.beginEdit();
                app.settings.setString(
                        "S_10067", scores + ";" + app.settings.getInt("S_10066", 0));
                app.settings.commit();
            }
        }

        if (oldVersion > 0 && oldVersion < 2051) {
            AppContext app = AppContext.instance;

            app.settings.beginEdit();
            app.settings.removeKey("S_10168");
            app.settings.commit();
        }

        if (oldVersion > 0 && oldVersion < 2100) {
            AppContext app = AppContext.instance;

            app.settings.beginEdit();
            // Copies the old echo_characters and echo_words flags to the new keys, with defaults
            // false and true; the old keys stay in place.
            app.settings.setBoolean(
                    "S_10012", app.settings.getBoolean("echo_characters", false));
            app.settings.commit();

            app.settings.beginEdit();
            app.settings.setBoolean(
                    "S_10013", app.settings.getBoolean("echo_words", true));
            app.settings.commit();
        }

        if (oldVersion > 0 && oldVersion < 2120) {
            AppContext app = AppContext.instance;

            app.settings.beginEdit();
            app.settings.removeKey("S_10027");
            app.settings.commit();
        }
    }

    /**
     * The base profile leaves the view unchanged; LeoProfile adds padding.
     */
    public void adjustView(Activity c, View v) {}

    /**
     * Each item is a string whose text before the first backtick is an integer code, e.g.
     * "156`Main". The input array itself is returned when nothing needs filtering or nothing was
     * dropped. It is also returned unfiltered as soon as any item fails to parse, even after
     * earlier items matched. With {"156`A", "232`B"} and 232 in enabledKeys the result is a new
     * array {"156`A"}.
     */
    public String[] filterEnabledItems(String[] items) {
        if (enabledKeys.size() == 0 && !ModulesManagerScreen.hasHiddenItems()) {
            return items;
        }

        ArrayList<String> filteredItems = new ArrayList<String>();

        for (int i = 0; i < items.length; i++) {
            try {
                String intString = items[i].split("`")[0];
                int keyCode = Integer.valueOf(intString);
                if (enabledKeys.contains(keyCode) || ModulesManagerScreen.isHidden(keyCode)) {
                    continue;
                }

                filteredItems.add(items[i]);
            } catch (Exception e) {
                return items;
            }
        }

        if (filteredItems.size() != items.length) {
            return filteredItems.toArray(new String[filteredItems.size()]);
        }

        return items;
    }

    public String getAboutText() {
        return aboutText;
    }

    public String[] getApplications() {
        return applications;
    }

    public String[] getConfigurableButtons() {
        return configurableButtons;
    }

    public String[] getHelp() {
        return help;
    }

    public String[] getKeyboardModels() {
        return keyboardModels;
    }

    public String[] getMainScreen() {
        return mainScreen;
    }

    public String[] getMenu() {
        return menu;
    }

    public String[] getSettings() {
        return settings;
    }

    public String[] getStatusScreen() {
        return statusScreen;
    }

    public String getVoicePrefix() {
        return voicePrefix;
    }

    /**
     * Reads the telephony device ID. On API 29 or later, when that is null or empty, it uses
     * Settings.Secure.ANDROID_ID instead. Several subclasses replace this with ANDROID_ID alone.
     */
    @SuppressWarnings("deprecation")
    public String getDeviceId2() {
        AppContext app = AppContext.instance;
        String res = ((TelephonyManager) app.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        if ((res == null || res.length() == 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            res = Settings.Secure.getString(app.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return res;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Joins build properties with backticks. The primary ABI is added only from API 21, where
     * SUPPORTED_ABIS exists, and the display string contributes only its length.
     */
    public String getDeviceFingerprint() {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MANUFACTURER);
        sb.append("`" + Build.PRODUCT);
        sb.append("`" + Build.DEVICE);
        sb.append("`" + Build.MODEL);
        sb.append("`" + Build.BRAND);
        sb.append("`" + Build.BOARD);
        if (Build.VERSION.SDK_INT >= 21) {
            sb.append("`" + Build.SUPPORTED_ABIS[0]);
        }
        sb.append("`" + Build.DISPLAY.length());
        sb.append("`" + "api:" + Build.VERSION.SDK_INT);
        return sb.toString();
    }

    /**
     * Returns the "k"+mode key code of the first button, in array order, whose centre is strictly
     * closer to the point than radius (default 80). Buttons without a non-zero code for this mode
     * are skipped, and 0 means no hit. Example: radius 80, button at (100, 100), point (150, 160):
     * distance √(50²+60²) ≈ 78.1, so that button's code is returned.
     */
    public synchronized int findButtonAt(double x, double y, int mode) {
        JSONArray buttons = config.optJSONArray("buttons");
        if (buttons == null || buttons.length() == 0) {
            return 0;
        }

        double x2;
        float r = (float) config.optDouble("radius", 80.0);

        for (int i = 0; i < buttons.length(); i++) {
            JSONObject button = buttons.optJSONObject(i);
            if (button == null || button.optInt("k" + mode, 0) == 0) {
                continue;
            }

            // optDouble gives NaN for a missing x or y, so such a button never compares below the
            // radius.
            x2 = Math.pow(x - button.optDouble("x"), 2) + Math.pow(y - button.optDouble("y"), 2);

            if (((float) Math.sqrt(x2)) < r) {
                return button.optInt("k" + mode, 0);
            }
        }

        return 0;
    }

    public int getScanSpeed() { return scanSpeed; }

    public int getKeyboardWidth() { return this.keyboardWidth; }

    public String getPrefix() {
        return prefix;
    }

    /**
     * A fixed 1080×1920 size, not measured from the display; SamsungA236bProfile returns its own.
     */
    public Size getScreenSize() {
        return new Size(1080, 1920);
    }

    public String getSupportAddress() {
        StringBuilder sb = new StringBuilder();
        sb.append("lang_" + Locale.getDefault().getLanguage() + "@support.example,");
        sb.append("androidapi" + Build.VERSION.SDK_INT + "@support.example,");

        String imei = getDeviceId2();
        if (imei != null && imei.length() > 10) {
            sb.append(imei + "@support.example,");
        }

        sb.append(supportEmail);
        return sb.toString();
    }

    public JSONObject getConfig() {
        return this.config;
    }

    /**
     * Falls back to ANDROID_ID only on API 29 or later, when the serial is null or empty and the
     * SIM state is ready. Otherwise the raw value, possibly null, is returned.
     */
    @SuppressWarnings("deprecation")
    public String getSimSerial() {
        AppContext app = AppContext.instance;
        TelephonyManager tMgr = (TelephonyManager) app.context.getSystemService(Context.TELEPHONY_SERVICE);
        String res = tMgr.getSimSerialNumber();

        if ((res == null || res.length() == 0) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                tMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return Settings.Secure.getString(app.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return res;
    }

    public boolean isMatejMode() {
        return matejMode;
    }
}
