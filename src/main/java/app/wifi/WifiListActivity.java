/*
 * Shows the saved Wi‑Fi networks one at a time, in text and speech, and lets the user scan for
 * networks, add, toggle and delete them. loadArguments calls refreshNetworks, which gets the
 * WifiManager once and reloads configuredNetworks; updateItem then draws and speaks the entry at
 * itemIndex. A scan runs in two calls of scanForNetworks around the scan-results broadcast, then
 * opens a chooser. onActivityResultHost sends the chosen entry to connectToScanResult, which adds
 * an open network at once or asks for a password first, and then calls addAndEnableNetwork.
 * connectingNetworkId marks a network still being checked: handleWifiEvent clears it once the
 * connection succeeds, or removes the network on an authentication error.
 */
package app.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Html;
import android.view.View;

import java.util.List;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Uses itemIndex, loading, state and the border and body views inherited from ListDialogActivity;
 * configuredNetworks, itemIndex, pendingConfig and connectingNetworkId are shared by all the
 * methods below.
 */
public class WifiListActivity extends ListDialogActivity {
    /** Current list of configured wireless networks. */
    public List<WifiConfiguration>         configuredNetworks = null;
    /** Result of last performed scanning for wireless networks. */
    public List<ScanResult>                scanResults        = null;
    /** Wireless manager. */
    public WifiManager                     wifiManager        = null;
    /** Temporary configuration of actually adding network. */
    public WifiConfiguration               pendingConfig      = null;
    /** Id of network being added and verified, or -1 */
    public int                             connectingNetworkId= -1;
    /**
     * True while the connection reports a non-zero IP address; handleWifiEvent compares new events
     * against it, so only a change between connected and disconnected causes a refresh.
     */
    public boolean                         connected          = false;
    /** Receiver of wifi scanned results ready. */
    public BroadcastReceiver               scanReceiver       = null;
    /** Receiver of wifi world state changes */
    public BroadcastReceiver               wifiStateReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards every state broadcast; the receiver is registered only while the window has
            // focus.
            WifiListActivity.this.handleWifiEvent(context, intent);
        }
    };

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null)
            return false;
        ready = true;
        // The list text is built by updateItem from configuredNetworks, so only the title and a
        // strings resource are passed to the superclass here.
        intent.putExtra("title", translate("title_wifimanager"));
        intent.putExtra("strings", new int[] { R.array.nostrings });
        return super.canHandleIntent(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateItem(int pos, boolean silent) {
        // The loading or empty case shows both borders and a message, and returns before itemIndex
        // is used, so get(itemIndex) is never called on an empty list.
        if ((loading) || (configuredNetworks == null) || (configuredNetworks.size() == 0)) {
            borderTopView.setVisibility(View.VISIBLE);
            borderBottomView.setVisibility(View.VISIBLE);
            bodyView.setText(translate(loading ? "msg_wait" : "msg_empty_list"));
            if (!silent)
                AppContext.instance.speech.speak(bodyView.getText().toString());
            return;
        }
        // pos is a relative step that is clamped to the list: with 3 networks and itemIndex 2, a
        // step of +1 gives 3, which is clamped back to 2.
        itemIndex += pos;
        if (itemIndex < 0)
            itemIndex = 0;
        if (itemIndex >= configuredNetworks.size())
            itemIndex = configuredNetworks.size() - 1;
        if (itemIndex == 0)
            borderTopView.setVisibility(View.VISIBLE);
        else
            borderTopView.setVisibility(View.INVISIBLE);
        if (itemIndex == configuredNetworks.size() - 1)
            borderBottomView.setVisibility(View.VISIBLE);
        else
            borderBottomView.setVisibility(View.INVISIBLE);
        // A tone is played whenever the selection sits at the first or last entry.
        if (!silent) {
            if ((borderTopView.isShown()) || (borderBottomView.isShown()))
                AppContext.instance.tones.playDefault(2, true);
        }
        WifiConfiguration wc = configuredNetworks.get(itemIndex);
        String statusText = getStatusText(wc);
        bodyView.setText(Html.fromHtml(wc.SSID + "<br/>" + statusText));
        if (!silent)
            AppContext.instance.speech.speak(wc.SSID + " " + statusText + buildCountText());
    }

    @Override
    public void selectItem(int id) {
    }

    @Override
    public String buildCountText() {
        if ((configuredNetworks == null) || (configuredNetworks.size() == 0))
            return "";
        // The count suffix is added only when bit 2 of the setting is set; the default 511 has it
        // set. For the first of 3 networks the result is ". 1 <msg_of> 3".
        if ((AppContext.instance.settings.getInt("S_10103", 255 + 256) & 2) == 0)
            return "";
        return String.format(". %d " + translate("msg_of") + " %d",
                             itemIndex + 1,
                             configuredNetworks.size());
    }

    @Override
    public boolean handleMenuAction(int id) {
        switch (id) {
            case 1:
                scanForNetworks();
                return true;
            case 2:
                toggleSelectedNetwork();
                return true;
            case 513:
                // Deletion asks for confirmation with request code 44; the answer is handled in
                // onActivityResultHost.
                if ((configuredNetworks == null) || (configuredNetworks.size() == 0))
                    return true; //ignore deleting on empty list
                showIntList(translate("title_deleteitem"), R.array.okcancelstr, 44);
                return true;
            default:
                return super.handleMenuAction(id);
        }
    }

    @Override
    public boolean loadArguments(Intent intent) {
        if (!super.loadArguments(intent))
            return false;
        // The selection is reset to the first entry and the network list is reloaded each time new
        // arguments are loaded.
        itemIndex = 0;
        refreshNetworks();
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The receiver is registered when focus is gained and unregistered when it is lost;
        // exceptions on unregistering are ignored, so losing focus without an earlier registration
        // does not fail.
        if (hasFocus) {
            IntentFilter net = new IntentFilter();
            net.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            net.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            net.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiverHost(wifiStateReceiver, net);
        }
        else {
            try { unregisterReceiverHost(wifiStateReceiver); } catch (Exception ignored) { }
        }
    }

    @Override
    public void onKeyActionU1() {
        handleMenuAction(513);
    }

    @Override
    public void onSpecialPress() {
        // Only state 0 opens the network context menu (request code 103, which is not handled in
        // this class); every other state uses the superclass behaviour.
        if (state != 0)
            super.onSpecialPress();
        else {
            Intent context = new Intent(getContextHost(), UIUniversalActivity.class);
            context.putExtra("strings", new int[] { R.array.wifimanagercontextstr });
            context.putExtra("title",
                        ((configuredNetworks == null) || (configuredNetworks.size() == 0)) ? translate("title_wifimanager") : configuredNetworks.get(itemIndex).SSID + ":");
            context.putExtra("disableditems", getDisabledItems());
            context.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
            startActivityForResultHost(context, 103);
        }
    }

    public void connectToScanResult(ScanResult sr) {
        // A result whose BSSID matches a saved network or the current connection is refused with a
        // notice, so no duplicate configuration is added.
        if (configuredNetworks != null)
            for (WifiConfiguration oldNetwork : configuredNetworks)
                if (sr.BSSID.equals(oldNetwork.BSSID))
                    {showNoticeCode(4, "", translate("msg_netalreadysaved"), -1); return;}
        if ((sr.BSSID != null) && (sr.BSSID.equals(wifiManager.getConnectionInfo().getBSSID()))) {
            showNoticeCode(4, "", translate("msg_netalreadysaved"), -1);
            return;
        }
        pendingConfig = new WifiConfiguration();
        // The SSID is wrapped in double quotes, the form WifiConfiguration uses for plain-text
        // SSIDs.
        pendingConfig.SSID = "\"" + sr.SSID + "\"";
        pendingConfig.BSSID = sr.BSSID;
        int requestCode = 0;
        // WPA is checked first, so a result that lists both WPA and WEP is treated as WPA. The
        // request code is 98 for WPA, 99 for WEP and 0 for open networks.
        if (sr.capabilities.contains("WPA"))
            requestCode = 98;
        else if (sr.capabilities.contains("WEP")) {
            requestCode = 99;
            pendingConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            pendingConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            pendingConfig.wepTxKeyIndex = 0;
        }
        else
            pendingConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Open networks are added at once with showInfo false; secured ones first open an editor
        // whose minimum password length is 3 for WEP and 8 for WPA.
        if (requestCode == 0)
            addAndEnableNetwork(pendingConfig, false);
        else {
            Intent context = new Intent(getContextHost(), UIUniversalActivity.class);
            context.putExtra("kbdindex", 1);
            context.putExtra("min_length", requestCode == 99 ? 3 : 8); //WEP, WPA
            context.putExtra("title", translate("title_wifipassword"));
            context.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
            startActivityForResultHost(context, requestCode);
        }
    }

    public void addAndEnableNetwork(WifiConfiguration conf, boolean showInfo) {
        // addNetwork returns -1 on failure. Otherwise the device disconnects, enables the new
        // network with all others disabled, and saves the configuration.
        connectingNetworkId = wifiManager.addNetwork(conf);
        if (connectingNetworkId == -1)
            {showNoticeCode(1, "", translate("msg_canotaddnetwork"), -1); return;}
        wifiManager.disconnect();
        wifiManager.enableNetwork(connectingNetworkId, true);
        wifiManager.saveConfiguration();
        // Without showInfo the id is cleared, so the network is neither marked as being checked
        // nor removed after an authentication failure.
        if (!showInfo)
            connectingNetworkId = -1;
    }

    /**
     * Lists the context-menu positions to disable: positions 0 and 2 when no network is saved,
     * none otherwise.
     */
    public int[] getDisabledItems() {
        if ((configuredNetworks == null) || (configuredNetworks.size() == 0))
            return new int[] { 0, 2 };
        else
            return new int[0];
    }

    public String getStatusText(WifiConfiguration wc) {
        // A network still being checked shows fixed text in place of its status.
        if (wc.networkId == connectingNetworkId)
            return "overujem...";
        switch (wc.status) {
            case WifiConfiguration.Status.CURRENT: return translate("msg_connected");
            case WifiConfiguration.Status.DISABLED: return translate("msg_not_connected");
            case WifiConfiguration.Status.ENABLED: return translate("msg_not_connected");
            default: return "";
        }
    }

    public void handleWifiEvent(Context context, Intent intent) {
        String action = intent.getAction();

        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            // Supplicant events matter only while a network is being checked, and only
            // ERROR_AUTHENTICATING goes on; every other error code returns.
            if (connectingNetworkId == -1)
                return;
            int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            switch (error) {
                case WifiManager.ERROR_AUTHENTICATING: break;
                default: return;
            }
            // The id is copied and cleared before the network is removed, so later supplicant
            // events for it are ignored.
            int id = connectingNetworkId;
            connectingNetworkId = -1;
            showNoticeCode(1, "", translate("msg_canotlogin"), -1);
            wifiManager.removeNetwork(id);
            wifiManager.saveConfiguration();
            refreshNetworks();
            updateItem(0, false);
            return;
        };

        if ((!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) && (!WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)))
            return;
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        // When Wi‑Fi is switched on or off, the list is simply reloaded.
        if ((WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) && ((wifiState == WifiManager.WIFI_STATE_DISABLED) || (wifiState == WifiManager.WIFI_STATE_ENABLED))) {
            refreshNetworks();
            updateItem(0, false);
            return;
        };
        // A connection change is found from the IP address. If connected is true and the IP is 0,
        // it becomes false. If connected is false and the IP is non-zero, it becomes true, and the
        // checked network is cleared when it is the one now connected. Any other case returns
        // without a refresh.
        WifiInfo info = wifiManager.getConnectionInfo();
        int ip = info.getIpAddress();
        boolean oldConnected = connected;
        if ((oldConnected) && (ip == 0))
            connected = false;
        else if ((!oldConnected) && (ip != 0)) {
            connected = true;
            if ((connectingNetworkId != -1) && (wifiManager.getConnectionInfo().getNetworkId() == connectingNetworkId))
                connectingNetworkId = -1;
        }
        else
            return;
        refreshNetworks();
        updateItem(0, false);
    }

    public void refreshNetworks() {
        // The manager is fetched on the first call only. If Wi‑Fi is off, a dialog with request
        // code 100 offers to turn it on, and connected starts from the current IP address.
        if (wifiManager == null) {
            wifiManager = (WifiManager)getApplicationContext2().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                showDialog(2, translate("title_wifimanager"), translate("msg_wifinotactive"),
                           100, translate("title_wifimanager"),
                           R.array.okcancelstr, null, false);
            }
            connected = wifiManager.getConnectionInfo().getIpAddress() != 0;
        }
        // The list is reloaded on every call; the callers check for null before they use it.
        configuredNetworks = wifiManager.getConfiguredNetworks();
    }

    public void deleteSelectedNetwork() {
        WifiConfiguration wc = configuredNetworks.get(itemIndex);
        // If removal fails, a notice is shown and the list is left as it was.
        if (!wifiManager.removeNetwork(wc.networkId)) {
            showNoticeCode(1, "", translate("msg_networkcanotbedeleted"), -1);
            return;
        }
        wifiManager.saveConfiguration();
        refreshNetworks();
        // After the list shrinks, the index is clamped: deleting entry 2 of 3 leaves index 1, and
        // deleting the only entry gives -1, which is then raised to 0.
        if (itemIndex >= configuredNetworks.size())
            itemIndex = configuredNetworks.size() - 1;
        if (itemIndex < 0)
            itemIndex = 0;
        updateItem(0, false);
    }

    public void scanForNetworks() {
        // This runs in two phases. The first call (no receiver yet) registers for scan results,
        // starts the scan and shows the wait message. The broadcast then calls this method again,
        // which clears loading, unregisters the receiver and builds the list.
        loading = false;
        if (scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() { @Override public void onReceive(Context c, Intent i) { scanForNetworks(); }};
            registerReceiverHost(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            wifiManager.startScan();
            loading = true;
            updateItem(0, false);
            return;
        }
        unregisterReceiverHost(scanReceiver);
        scanReceiver = null;
        scanResults = wifiManager.getScanResults();
        if ((scanResults == null) || (scanResults.size() == 0)) {
            showNotice(4, "", translate("msg_nonetworks"));
            return;
        }
        int count = 0;
        String[] items = new String[scanResults.size()];
        for (ScanResult network:scanResults) {
            // Each entry starts with its index and a backquote, then the SSID and a signal level
            // from 0 to 4 shown over 5, plus the security type if any.
            items[count] = count + "`" + network.SSID + " (" + WifiManager.calculateSignalLevel(network.level, 5) + "/5)";
            if (network.capabilities.contains("WPA"))
                items[count] += " WPA/WPA2 ";
            else if (network.capabilities.contains("WEP"))
                items[count] += " WEP ";
            count++;
        }
        Intent context = new Intent(getContextHost(), UIUniversalActivity.class);
        context.putExtra("title", translate("title_addwifi"));
        context.putExtra("stringarray", items);
        context.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        // The chooser uses request code 97; the chosen position indexes scanResults as saved
        // above.
        startActivityForResultHost(context, 97);
    }

    public void toggleSelectedNetwork() {
        if ((configuredNetworks == null) || (configuredNetworks.size() == 0))
            return;
        WifiConfiguration wc = configuredNetworks.get(itemIndex);
        // The current network is disabled; any other network is enabled with all others disabled.
        if (wc.status == WifiConfiguration.Status.CURRENT)
            wifiManager.disableNetwork(wc.networkId);
        else
            wifiManager.enableNetwork(wc.networkId, true);
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent intent) {
        super.onActivityResultHost(requestCode, resultCode, intent);
        // Results that are not OK are ignored here after the superclass has handled them.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 44:
                // The selected network is deleted only when the confirmation returns position 500.
                if (intent.getExtras().getInt("position") == 500)
                    deleteSelectedNetwork();
                break;
            case 97:
                connectToScanResult(scanResults.get(intent.getExtras().getInt("position")));
                break;
            case 98:
            case 99:
                String password = intent.getExtras().getString("text");
                // The password is quoted and stored either as the WPA passphrase or in WEP key
                // slot 0, matching wepTxKeyIndex 0. showInfo is true, so the network stays marked
                // as being checked.
                if (requestCode == 98)
                    pendingConfig.preSharedKey = "\"".concat(password).concat("\"");
                else
                    pendingConfig.wepKeys[0] = "\"".concat(password).concat("\"");
                addAndEnableNetwork(pendingConfig, true);
                break;
            case 100:
                // In the Wi‑Fi-off dialog, position 500 turns Wi‑Fi on; any other choice closes
                // the activity.
                if (intent.getExtras().getInt("position") != 500)
                    finishActivity();
                else
                    wifiManager.setWifiEnabled(true);
                break;
        }
    }

    @Override
    public void finishActivity() {
        // A scan still waiting for results is unregistered before closing, so a late broadcast
        // does not restart the list on a finished activity.
        if (scanReceiver != null) {
            try { unregisterReceiverHost(scanReceiver); scanReceiver = null; } catch (Exception ignored) { }
        }
        super.finishActivity();
    }

    @Override
    public void onKeyActionQ2() {
        // In state 1 the key starts deletion; in state 0 it does nothing; any other state uses the
        // superclass behaviour.
        switch (state) {
            case 1:
                handleMenuAction(513);
                break;
            case 0:
                break;
            default:
                super.onKeyActionQ2();
                break;
        }
    }

}
