/*
 * Recognition screen: onArgumentsLoaded adds a SelraRexPreviewFragment into IconsFrame, registers
 * this class as the static recognition listener and hands the fragment the default currency from
 * settings key S_10146. The SDK then drives the screen through the RecognitionListener callbacks,
 * each of which sets lastDenomination or a message in items[0] and calls updateItem, which renders
 * and, unless silent, speaks the result. A two-second window tracked in lastRecognitionTime
 * suppresses repeats of the same denomination and throttles empty results. Holding the power key
 * toggles the flash, and finishActivity removes the preview fragment.
 */
package app.selrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.valdanex.selrarex.sdk.SelraRexException;
import com.valdanex.selrarex.sdk.recognition.classification.RecognitionListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import android.app.FragmentTransaction;

import app.core.ListDialogActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;

/**
 * Detects bank notes use SelraRex API, display preview, recognition results
 * hold power key to toggle flash on Devices
 */
public class BanknoteRecognitionFragment extends ListDialogActivity implements RecognitionListener {

    public com.valdanex.selrarex.sdk.SelraRex reader = null;
    public SelraRexPreviewFragment previewFragment = null;
    /**
     * Non-null while a recognized note is displayed; updateItem renders it instead of items[0].
     */
    public Denomination lastDenomination = null;
    /**
     * Time in milliseconds of the last shown result or reset, used for both two-second windows.
     */
    public long lastRecognitionTime = 0L;

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        }
        //highlights info
        intent.putExtra("iconsmode", true);
        intent.putExtra("title", translate("title_banknotesreconize"));
        intent.putExtra("stringarray", new String[]{translate("msg_waiting")});

        boolean result = super.canHandleIntent(intent);
        helpText = getString2(R.string.msg_help_selrarex);
        return result;
    }

    /**
     * Update screen with current displayed indext
     * Override to set Denomination in case recognituion is a hit
     */
    @Override
    public void updateItem(int item, boolean silent) {
        if (!moveAndShow(item, silent)) {
            return;
        }
        String denominationValue = "";
        String formattedValue = "";
        if (lastDenomination != null) {
            AppContext c = AppContext.instance;
            String spec = c.settings.getString("S_10146", "BUNDLE");
            // With a single default currency the value is spoken without the currency; with BUNDLE
            // the currency is included.
            if (!"BUNDLE".equals(spec)) {
                currentText = lastDenomination.getReadValue(getContextHost());
            } else {
                currentText = lastDenomination.getReadValueCurrency(getContextHost());
                //insert Euro symbol based on language
                currentText = currentText.replace("\u20ac", c.speech.translateSymbol("\u20ac"));
            }
            //currency code and value for display
            denominationValue = lastDenomination.getCurrency().getIso4217();
            formattedValue = lastDenomination.formatValue();
        } else {
            // With nothing recognized, the message in items[0] is both spoken and displayed.
            currentText = displayText = denominationValue = items[0];
        }
        //resize  last digits
        if (formattedValue.length() > 0) {
            // The ISO code goes on the first line and the value on the second, enlarged.
            displayText = denominationValue + "\n";
            SpannableString ss = new SpannableString(displayText + formattedValue);
            float resize = 3f;
            // Scale is 3x for up to three characters and shrinks by 0.5 per extra character,
            // floored at 1: 500 gives 3, 1000 gives 2.5, 10000 gives 2, and eight characters would
            // give 0.5, clamped to 1.
            if (formattedValue.length() > 3) {
                resize = (float) (3f - (formattedValue.length() - 3) * 0.5);
            }
            if (resize < 1.0f) {
                resize = 1f;
            }
            ss.setSpan(new RelativeSizeSpan(resize), displayText.length(), displayText.length() + formattedValue.length(), 0);
            bodyView.setText(ss);
        } else {
            displayText = denominationValue;
            bodyView.setText(Html.fromHtml(denominationValue));
        }
        if (!silent) {
            AppContext.instance.speech.speak(currentText);
        }
    }


    @Override
    public void selectItem(int selected) {

    }

    @Override
    public String buildCountText() {
        return "";
    }


    /**
     * Initiate values
     *
     * @param extras parameters
     */
    @Override
    public void onArgumentsLoaded(Bundle extras) {
        reader = com.valdanex.selrarex.sdk.SelraRex.getInstance(getContextHost());
        iconView.setVisibility(View.GONE);
        secondIconView.setVisibility(View.GONE);
        //push preview frame
        SelraRexPreviewFragment.setRecognitionListener(this);
        previewFragment = new SelraRexPreviewFragment();
        // Falls back to BUNDLE when no default is stored; the title then shows the translated word
        // for all instead of a code, inserted before each colon.
        CurrencySet defaultcurr = reader.getCurrencyByCode(AppContext.instance.settings.getString("S_10146", "BUNDLE"));
        previewFragment.setSelectedCurrency(defaultcurr);//set default
        //display default currency
        titleView.setText(titleView.getText().toString().replace(":", " " + ("BUNDLE".equals(defaultcurr.getCode()) ? translate("msg_all") : defaultcurr.getCode()) + ":"));

        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(R.id.IconsFrame, previewFragment, "CorvusCashFragment");
        transaction.commit();
        // The screen stays on while the camera preview runs; finishActivity turns this off.
        setKeepScreenOn(true);
    }

    @Override
    public void onPowerHoldEnd(boolean onhold) {
        if (previewFragment == null) {
            return;
        }
        // The spoken state is read after toggling, so it reports the new setting.
        previewFragment.setFlashEnabled(!previewFragment.isFlashEnabled());
        AppContext.instance.speech.speak(translate("msg_flash") + translate(previewFragment.isFlashEnabled() ? "msg_on" : "msg_off"));
    }


    @Override
    public void onCurrencyDownloadStart() {
        items[0] = translate("msg_downloading");
        lastDenomination = null;
        updateItem(0, true);
    }

    @Override
    public void onCurrencyDownloadError() {
        showNotice(1, "", translate("msg_error"));
        // A failed currency download closes the recognition screen.
        finishActivity();
    }

    @Override
    public void onCurrencyInitialized() {
        items[0] = translate("msg_waiting");
        lastDenomination = null;
        updateItem(0, true);
    }

    @Override
    public void onRecognitionOnlyInFullVersion() {
        items[0] = translate("msg_onlyinfullversion");
        lastDenomination = null;
        // Unlike the other status messages, this one is spoken rather than silent.
        updateItem(0, false);
    }

    @Override
    public void onRecognitionError(SelraRexException e) {
        lastDenomination = null;
    }

    @Override
    public void onRecognitionNothing() {
        // Runs when a note was showing or two seconds have passed; otherwise repeated empty
        // results leave the screen untouched, so the waiting message is redrawn at most every two
        // seconds.
        if (lastDenomination != null || System.currentTimeMillis() - lastRecognitionTime >= 2000) {
            lastRecognitionTime = System.currentTimeMillis();
            AppContext.instance.tones.queueSilence(0, 200);
            items[0] = translate("msg_waiting");
            lastDenomination = null;
            updateItem(0, true);
        }
    }

    @Override
    public void onRecognition(Denomination recognizedDenomination) {
        //ignore the same denomination recognized again within 2 seconds
        if (System.currentTimeMillis() - lastRecognitionTime < 2000 && lastDenomination != null && lastDenomination.equals(recognizedDenomination)) {
            return;
        }
        // A different denomination is shown and spoken at once; the same one only after two
        // seconds.
        lastRecognitionTime = System.currentTimeMillis();
        lastDenomination = recognizedDenomination;
        // updateItem does not read items[0] while lastDenomination is set.
        items[0] = "xxx";
        updateItem(0, false);
    }

    @Override
    public void finishActivity() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.remove(previewFragment);
        // commit can throw IllegalStateException once the activity state is saved; ignoring it
        // lets the screen still close.
        try {
            transaction.commit();
        } catch (Exception e) {
        }
        setKeepScreenOn(false);
        super.finishActivity();
    }

    @Override
    public void onPendingAction(boolean pending) {
        super.onPendingAction(pending);

    }
}
