/*
 * Lists the bulk-mode set and every SDK currency, shows for the selected one whether it is
 * downloaded and whether it is the default stored in settings key S_10146, and offers download,
 * delete and set-as-default. Download states live in downloadStates, filled by a background walk
 * that reloadCurrencies starts and checkNextCurrencyDownload carries out one currency per
 * recursive call, clearing loading on the UI thread at the end. Download and set-as-default go
 * through confirmation dialogs whose results arrive in onActivityResultHost; a finished download
 * reloads the states and then offers set-as-default.
 */
package app.selrarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.valdanex.selrarex.sdk.SelraRex;
import com.valdanex.selrarex.sdk.SelraRexException;
import com.valdanex.selrarex.sdk.recognition.classification.RecognitionListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import java.util.HashMap;
import java.util.List;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;

/**
 * Manage currencies dialog, allow download per item, delete per item, set default
 * Info about selected currency
 */
public class CurrencyManagerFragment extends ListDialogActivity {

    public com.valdanex.selrarex.sdk.SelraRex reader = null;       //SDK instance
    public List currencies = null;                                   //all available currencies
    public CurrencySet selectedCurrency = null;                      //selected currency
    /**
     * Values written are 0 for not downloaded and 2 for downloaded; codes without an entry read as
     * 0.
     */
    public HashMap<String, Integer> downloadStates = new HashMap<>();  //download status per currency
    /**
     * -2 restarts the walk and clears downloadStates, -1 checks the bulk-mode set, and 0 and up
     * index currencies.
     */
    public int checkIndex = -2;                                        //currency check sequence index
    /**
     * Overlapping walks must not interleave, because they share checkIndex.
     */
    private final Object checkLock = new Object();                     //one check walk at a time


    /**
     * Handles results of the set-as-default and download confirmation dialogs
     *
     * @param requestCode - Request identifier
     * @param resultCode  - Define result codes (see {@link Activity})
     * @param data        - Extras array of key/value pairs
     *                    returning "position" as ResultValue
     */
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        // Non-OK results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        int id;
        switch (requestCode) {
            case 107:   //set as default confirmation
                id = data.getExtras().getInt("position", 0);
                if (id == 500) {    //ok
                    SettingsStore store = AppContext.instance.settings;
                    store.beginEdit();
                    // The banknote screens read S_10146, so the new default applies there.
                    store.setString("S_10146", selectedCurrency.getCode());
                    store.commit();
                }
                break;
            case 108:  //download confirmation
                id = data.getExtras().getInt("position", 0);
                if (id == 500) {    //ok
                    //reflect download in menu
                    loading = true;
                    updateItem(0, false);
                    reader.selectCurrency(selectedCurrency, new CurrencyDownloadListener());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set Activity attributes and display actions
     */
    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        }
        //highlights info
        intent.putExtra("title", translate("title_banknotes_managecurrencies"));
        intent.putExtra("strings", new int[]{R.array.nostrings});
        return super.canHandleIntent(intent);
    }

    /**
     * Update Activity with selected item
     */
    @Override
    public void updateItem(int item, boolean silent) {
        if (!moveAndShow(item, silent)) {
            return;
        }
        String links = KioskActivity.colors.linkColor;
        String payloadText = "";
        String listSelected = "";
        String statusString = "";
        displayText = "";
        currentText = "";

        // A negative currentItem selects the bulk-mode set; otherwise it indexes currencies.
        selectedCurrency = currentItem < 0 ? reader.getBulkMode() : (CurrencySet) currencies.get(currentItem);
        switch (getDownloadState(selectedCurrency.getCode())) {
            case 0: //not downloaded
                statusString = translate("msg_notdownloaded");
                break;
            case 1: //downloading
                statusString = translate("msg_downloading");
                break;
            case 2: //downloaded
                statusString = translate("msg_downloaded");
                break;
        }
        // BUNDLE is the fallback default, as in the banknote screens.
        boolean isdefault = selectedCurrency.getCode().equals(AppContext.instance.settings.getString("S_10146", "BUNDLE"));
        displayText = currentText = getString2(selectedCurrency.getNameRes()) + " " + selectedCurrency.getCode();
        // The spoken text gets the default prefix and the status; the displayed text keeps only
        // name and code.
        currentText = (isdefault ? translate("msg_default") : "") + currentText + ": " + statusString;

        //display text
        if (!links.equals("")) {
            links = "Color='" + links + "'";
        }
        payloadText = displayText;
        payloadText += "<br/><font " + links + ">" + statusString + "<br/>" + (isdefault ? translate("msg_default") : listSelected) + "</font>";
        bodyView.setText(Html.fromHtml(payloadText));
        if (!silent) {
            AppContext.instance.speech.speak(currentText + buildCountText());
        }
    }


    /**
     * Actions for quick command
     */
    @Override
    public void selectItem(int selected) {
        // A downloaded set goes to set-as-default, a missing one to download after a network
        // check; any other state does nothing.
        if (loading) return;
        //express menu
        if (getDownloadState(selectedCurrency.getCode()) == 2) {
            handleMenuAction(2);
        } else if (getDownloadState(selectedCurrency.getCode()) == 0) {
            if (!AppUtils.isNetworkConnected()) {
                showNotice(1, "", translate("msg_nointernet"));
                return;
            }
            handleMenuAction(0);
        }
    }

    /**
     * @param selected item
     * @return action processed
     */
    @Override
    public boolean handleMenuAction(int selected) {
        switch (selected) {
            case 0:  //download
                showIntList(translate("title_downloadcurrency"), R.array.okcancelstr, 108);
                break;
            case 1: //delete
                // Deletion runs without a listener, so the states are rechecked right away with
                // reloadCurrencies.
                reader.deleteCurrency(selectedCurrency, null);
                reloadCurrencies();
                break;
            case 2: //set as default
                showDialog(4, translate("title_defaultcurrency"), String.format(translate("msg_setasdefault"), selectedCurrency.getCode()), 107, translate("title_defaultcurrency"), R.array.okcancelstr, new int[]{}, true);
                break;
            default:
                return super.handleMenuAction(selected);
        }
        return true;
    }

    @Override
    public void onKeyActionS1() {
        //mark menu items per currency state
        int[] enabled = new int[]{-1, -1, -1};
        if (!AppUtils.isNetworkConnected() || getDownloadState(selectedCurrency.getCode()) == 2) {
            enabled[0] = 0;
        }
        // "download";
        if (getDownloadState(selectedCurrency.getCode()) != 2) {
            enabled[1] = 2;    // "select as default";
            enabled[2] = 1;    // "delete

        } else if (selectedCurrency.getCode().equals(AppContext.instance.settings.getString("S_10146", "BUNDLE"))) {
            enabled[2] = 1;
        }
        startIntList(translate("title_menu"), R.array.managecurrenciescontextstr, enabled, 0, 103);
    }

    /**
     * Initiate values
     *
     * @param extras parameters
     */
    @Override
    public void onArgumentsLoaded(Bundle extras) {
        if (reader == null) {
            reader = SelraRex.getInstance(getContextHost());
        }
        //fill in reader currencies
        currencies = reader.getCurrenciesAll();
        // Entry 0 is the bulk-mode set tagged -1 and entry i+1 is currency i tagged i, lining up
        // with updateItem, where a negative currentItem means bulk mode.
        items = new String[currencies.size() + 1];

        for (int index = 0; index < currencies.size(); index++) {

            items[1 + index] = index + "`" + getString2(((CurrencySet) currencies.get(index)).getNameRes()) + " " + ((CurrencySet) currencies.get(index)).getCode();
        }
        items[0] = "-1`" + getString2(reader.getBulkMode().getNameRes()) + " " + reader.getBulkMode().getCode();
        itemIndex = 0;

        // Starts the first state walk; until it ends, loading blocks quick selection.
        reloadCurrencies();
    }


    /**
     * Only the download outcome matters here; the recognition callbacks are left empty.
     */
    public class CurrencyDownloadListener implements RecognitionListener {

        @Override
        public void onCurrencyDownloadStart() {
        }

        @Override
        public void onCurrencyDownloadError() {
            loading = false;
            reloadCurrencies();
        }

        @Override
        public void onCurrencyInitialized() {
            loading = false;
            reloadCurrencies();
            // After a successful download the user is offered to make the new currency the
            // default.
            handleMenuAction(2);
        }

        @Override
        public void onRecognitionOnlyInFullVersion() {
        }

        @Override
        public void onRecognitionError(SelraRexException e) {
        }

        @Override
        public void onRecognitionNothing() {
        }

        @Override
        public void onRecognition(Denomination recognizedDenomination) {
        }
    }

    /**
     * Check next currency completition
     * set the completition values in downloadStates HashMap
     */
    public void checkNextCurrencyDownload() {
        // A fresh walk clears old states, so codes not yet rechecked read as not downloaded.
        if (checkIndex == -2) {
            synchronized (downloadStates) { downloadStates.clear(); }
        }
        checkIndex++;
        // With three currencies the calls check indexes -1, 0, 1 and 2, and the call reaching 3
        // ends the walk; recursion depth grows with the number of currencies.
        if (checkIndex >= currencies.size()) {
            // The walk runs on a background thread, so the final refresh is posted to the UI
            // thread.
            runOnUiThread(() -> {
                resetLoading();
            });

            return;
        } else {
            CurrencySet currencySet = checkIndex == -1 ? reader.getBulkMode() : (CurrencySet) currencies.get(checkIndex);
            boolean isDownloaded = reader.isCurrencyDownloaded(currencySet);
            synchronized (downloadStates) { downloadStates.put(currencySet.getCode(), isDownloaded ? 2 : 0); }
        }
        checkNextCurrencyDownload();
    }

    private void resetLoading() {
        loading = false;
        updateItem(0, false);
    }

    /**
     * Initiale Download Check of currencies - Loading...
     */
    public synchronized void reloadCurrencies() {
        loading = true;
        updateItem(0, false);
        Thread checkDl = new Thread(new Runnable() {
            public void run() {
                // Each call starts its own thread; checkLock makes overlapping walks run one after
                // another instead of sharing checkIndex.
                synchronized (checkLock) {
                    checkIndex = -2;
                    checkNextCurrencyDownload();
                }
            }
        });
        checkDl.start();
    }

    public int getDownloadState(String code) {
        synchronized (downloadStates) {
            if (!downloadStates.containsKey(code)) {
                return 0;
            }
            return (Integer) downloadStates.get(code);
        }
    }
}
