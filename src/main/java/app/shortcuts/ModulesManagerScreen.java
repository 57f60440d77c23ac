/*
 * Lists main-menu entries and installed-application entries so the user can hide or show each, or
 * pin a home-screen shortcut to it. Hidden state lives in a static JSONObject keyed "app_" plus
 * the item index, shared across the process. isHidden consults that object only while
 * hiddenItemsLoaded is true. loadHiddenItems prefers a file and falls back to a settings string.
 * saveHiddenItems writes to a file in the data directory only if that file already exists, and
 * otherwise writes to settings. Once a change is made, the next loss of window focus clears the
 * menu cache and reloads voice commands on a background thread.
 */
package app.shortcuts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.SettingsStore;
import app.settingscheck.SettingsCheckScreen;
import app.speech.VoiceCommands;

import sk.rentario.corvus.R;

public class ModulesManagerScreen extends ListDialogActivity {
    /**
     * Keys are "app_<index>" with value 1, and a missing key means the item is shown.
     */
    public static JSONObject hiddenItems;
    public static boolean hiddenItemsLoaded;

    static {
        // The set starts empty and active until loadHiddenItems replaces it.
        hiddenItems = new JSONObject();
        hiddenItemsLoaded = true;
    }

    public static boolean hasHiddenItems() {
        return hiddenItems.length() > 0;
    }

    /**
     * While hiddenItemsLoaded is false this reports every item as shown.
     */
    public static boolean isHidden(int item) {
        return hiddenItemsLoaded && hiddenItems.has("app_" + item);
    }

    public boolean changed = false;
    public ShortcutManager shortcutManager = null;
    /**
     * Holds item codes such as 106 or 114 for entries added because their key is disabled;
     * onKeyActionS1 compares currentItem against them.
     */
    public HashSet<Integer> pinnedIds = new HashSet<>(20);

    /**
     * Runs on a background thread and waits 500 ms before building and requesting the pin; an
     * interrupt only shortens the wait.
     */
    private void pinShortcutDelayed(ShortcutInfo.Builder builder) {
        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }
        ShortcutInfo info = builder.build();
        shortcutManager.requestPinShortcut(info, null);
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) return false;
        // The ready flag and the search, title and empty string-array extras are placed on the
        // intent before the base class handles it.
        ready = true;
        intent.putExtra("searchmode", 1);
        intent.putExtra("title", translate("title_modulesmanager"));
        intent.putExtra("strings", new int[]{R.array.nostrings});
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int friendlyIndex, boolean force) {
        // When moveAndShow returns false, nothing is drawn or spoken.
        if (!moveAndShow(friendlyIndex, force)) return;
        String hiddenState = translate("msg_enabled");
        String titleColor = KioskActivity.colors.subtitleColor, speechDetails = "";
        if (isHidden(currentItem)) {
            hiddenState = translate("msg_hidden");

        }
        // An empty subtitle colour leaves the font tag without an attribute; otherwise it gains a
        // Color attribute.
        if (!titleColor.equals("")) titleColor = "Color='" + titleColor + "'";
        if (isDisabled(currentItem)) {
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText + "<br/>" + hiddenState + "</font>"));
        } else {
            bodyView.setText(Html.fromHtml(displayText + "<br/><font " + titleColor + ">" + hiddenState + "</font>"));
        }

        // A forced update redraws silently, and only a normal move speaks the row and its state.
        if (!force) {
            if (hasCodes && isDisabled(currentItem)) {
                speechDetails = translate("msg_not_available");
            }
            AppContext.instance.speech.speak(speechDetails + currentText + " " + hiddenState + buildCountText());
        }
    }

    @Override
    public void selectItem(int code) {
        // Choosing any row opens its context menu, so the passed code is not used.
        onKeyActionS1();


    }

    @Override
    public boolean handleMenuAction(int menuItemID) {
        switch (menuItemID) {
            case 1:
            // Both codes flip the current item's entry in the hidden set.
            case 2: // toggle the hidden state
                try {
                    if (isHidden(currentItem)) {
                        hiddenItems.remove("app_" + currentItem);
                    } else {
                        hiddenItems.put("app_" + currentItem, 1);
                    }
                    // The change is saved immediately and flagged, so losing focus later reloads
                    // the voice commands.
                    saveHiddenItems();
                    changed = true;

                } catch (Exception e) {

                }
                updateItem(0, false);
                break;
            case 3:
                pinToHome();
                break;
            case 523:
                this.searchDirection = 1;
                startSearch(1);
                break;
            default:
                return super.handleMenuAction(menuItemID);
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // If VoiceCommands exists but is not ready, `changed` stays true and the next focus loss
        // tries again.
        if (changed && !focus) {
            final VoiceCommands vcmds = VoiceCommands.getInstance(false);
            if (vcmds == null) return;
            if (vcmds.isReady()) {
                changed = false;
                MainMenuActivity.clearMenuCache();
                new Thread(() -> {
                    // The reload runs off the UI thread after the menu cache has been cleared.
                    vcmds.loadHandler(5003);
                }).start();

            }
        }
    }

    @Override
    public void onKeyActionS1() {
        String[] items;
        if (isHidden(currentItem)) {
            items = new String[]{
                    getString2(R.string.item_modulesManagerContext_show),
                    getString2(R.string.item_modulesManagerContext_createPinnedShortcut),
                    getString2(R.string.item_univerzal_find)
            };

        } else {
            items = new String[]{
                    getString2(R.string.item_modulesManagerContext_hide),
                    getString2(R.string.item_modulesManagerContext_createPinnedShortcut),
                    getString2(R.string.item_univerzal_find)
            };


        }
        // The first menu entry is marked checked only when the current item is one of the pinned
        // codes.
        int[] isChecked = pinnedIds.contains(currentItem) ? new int[]{1} : null;
        startStringArrayActivity(translate("title_menu"), items, isChecked, 0, 103);

    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        // The shortcut manager is fetched only on API 26 and later, the same level pinToHome
        // requires before using it.
        if (android.os.Build.VERSION.SDK_INT > 25)
            shortcutManager = (ShortcutManager) getSystemService2(Context.SHORTCUT_SERVICE);

        ArrayList<String> tmpList = new ArrayList<>(50);
        // hidden items are not filtered out while the list is built
        hiddenItemsLoaded = false;
        AppContext app = AppContext.instance;
        // Each fixed entry is listed only when its key is not enabled in the profile; email (163)
        // is listed without being recorded in pinnedIds.
        if (!app.deviceProfile.isKeyEnabled(106)) {
            tmpList.add(getString2(R.string.item_mainMenu_phone));
            pinnedIds.add(106);
        }

        if (!app.deviceProfile.isKeyEnabled(109)) {
            tmpList.add(getString2(R.string.item_mainMenu_contacts));
            pinnedIds.add(109);
        }
        if (!app.deviceProfile.isKeyEnabled(111)) {
            tmpList.add(getString2(R.string.item_mainMenu_register));
            pinnedIds.add(111);
        }
        if (!app.deviceProfile.isKeyEnabled(110)) {
            tmpList.add(getString2(R.string.item_mainMenu_smsMessages));
            pinnedIds.add(110);
        }
        if (!app.deviceProfile.isKeyEnabled(163)) {
            tmpList.add(getString2(R.string.item_mainMenu_email));
        }
        if (!app.deviceProfile.isKeyEnabled(116)) {
            tmpList.add(getString2(R.string.item_mainMenu_applications));
            pinnedIds.add(116);
        }

        String[] apps = app.deviceProfile.getApplications();
        if (apps == null) {
            // When the profile supplies no application list, the built-in resource list is used.
            apps = getResources2().getStringArray(R.array.applicationsstr);
        }
        apps = app.deviceProfile.filterEnabledItems(apps);
        // Hidden lookups are switched back on once the application list has been filtered.
        hiddenItemsLoaded = true;
        for (int i = 0; i < apps.length; i++) {
            tmpList.add(apps[i]);

        }

        AppContext appContext = AppContext.instance;
        if (!appContext.deviceProfile.isKeyEnabled(114)) {
            tmpList.add(getString2(R.string.item_mainMenu_settings));
            pinnedIds.add(114);
        }
        if (!appContext.deviceProfile.isKeyEnabled(143)) {
            tmpList.add(getString2(R.string.item_mainMenu_help));
            pinnedIds.add(143);
        }

        // The final order is fixed entries, then applications, then settings and help.
        items = (String[]) tmpList.toArray(new String[tmpList.size()]);

        onPendingAction(true);
    }

    public void pinToHome() {
        if (android.os.Build.VERSION.SDK_INT < 26) {
            showNotice(1, "", translate("msg_notavailableonthisosversion"));
            return;
        }
        // When this setup check passes, pinning is refused with a notice before any shortcut call.
        if (SettingsCheckScreen.isSetupOk(1)) {

            showNotice(4, "", translate("msg_availablewithotherlauncher"));
            return;
        }

        if (!shortcutManager.isRequestPinShortcutSupported()) {
            showNotice(1, "", translate("msg_notsupportedbyyourlauncher"));
            return;
        }

        // Shortcut ids are a fixed prefix plus the item index, so one item can be pinned only
        // once.
        if (hasPinnedShortcut("corvus_" + currentItem)) {
            String msg = translate("msg_shortcutexists");
            showNotice(1, "", String.format(msg, currentText));
            return;
        }


        // The shortcut launches the universal activity with the item index and label as extras.
        final Intent intent = new Intent();
        intent.setClassName("sk.rentario.corvus", "sk.rentario.corvus.UIUniversalActivity");
        intent.putExtra("pinnedShortcutCommand", currentItem);
        intent.putExtra("taskname", currentText);
        intent.setAction(Intent.ACTION_VIEW);
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(getContextHost(), "corvus_" + currentItem)
                .setShortLabel(currentText)
                .setLongLabel(currentText + " Corvus")
                .setIntent(intent);

        builder.setIcon(Icon.createWithResource(getContextHost(), KioskActivity.colors.getIconResourceId(currentItem)));


        // The request runs on a new thread so the 500 ms sleep does not block the UI thread.
        new Thread(() -> pinShortcutDelayed(builder)).start();
    }


    /**
     * Scans the launcher's pinned shortcuts for an exact id match, and returns false when there
     * are none.
     */
    public boolean hasPinnedShortcut(final String shortcutId) {
        final List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();
        if (shortcuts == null || shortcuts.size() == 0) {
            return false;
        }

        for (int i = 0; i < shortcuts.size(); i++) {
            if (shortcutId.equals(shortcuts.get(i).getId()))
                return true;
        }

        return false;
    }

    public static void loadHiddenItems() {
        // The file wins when it parses; otherwise the settings string is used, and it defaults to
        // an empty object.
        if (loadHiddenItemsFromFile()) return;
        try {
            // A parse failure leaves the current hidden set unchanged.
            hiddenItems = new JSONObject(AppContext.instance.settings.getString("S_10205", "{}"));
        } catch (Exception e) {

        }
    }

    public static boolean loadHiddenItemsFromFile() {
        // Without both storage permissions the file is skipped and the caller falls back to
        // settings.
        if (!KioskActivity.checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            return false;

        String savedLine = AppUtils.readFirstLine("cf_hiddenitems");
        // A null first line counts as no saved file, as does text that fails to parse.
        if (savedLine == null) return false;
        try {
            hiddenItems = new JSONObject(savedLine);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public void saveHiddenItems() {
        File zoznamSkrytychAplikacii = new File(AppContext.instance.dataDir, "cf_hiddenitems");
        // The file is rewritten only if it already exists as a regular file; a write failure falls
        // through to settings.
        if (zoznamSkrytychAplikacii.exists() && zoznamSkrytychAplikacii.isFile()) {
            try {
                FileWriter out = new FileWriter(zoznamSkrytychAplikacii);
                out.write(hiddenItems.toString());
                out.close();
                return;
            } catch (Exception e) {

            }
        }
        // The settings fallback stores the same JSON text that loadHiddenItems reads back.
        SettingsStore st = AppContext.instance.settings;
        st.beginEdit();
        st.setString("S_10205", hiddenItems.toString());
        st.commit();
    }

}
