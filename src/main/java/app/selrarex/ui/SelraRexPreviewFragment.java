/*
 * Wraps the SDK's SelraRexFragment: it inflates the cash reader layout, gives the SDK the
 * PreviewView found in the host activity, and on every resume starts the camera and applies the
 * currency from setSelectedCurrency with the static listener. Both must be set before the fragment
 * resumes.
 */
package app.selrarex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;

import com.valdanex.selrarex.sdk.recognition.classification.RecognitionListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.ui.SelraRexFragment;

import sk.rentario.corvus.R;

public class SelraRexPreviewFragment extends SelraRexFragment {

    /**
     * Static, so it is shared by all instances and outlives any one screen.
     */
    public static RecognitionListener recognitionListener;
    public CurrencySet currency = null;

    public static void setRecognitionListener(RecognitionListener recognitionListener) {
        SelraRexPreviewFragment.recognitionListener = recognitionListener;
    }

    @Override
    public PreviewView getPreview() {
        // Returns null while the fragment is detached.
        return getActivity() != null ? (PreviewView) getActivity().findViewById(R.id.id_cashreaderpreview) : null;
    }

    public void setSelectedCurrency(CurrencySet currency) {
        this.currency = currency;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cashreaderlayout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
        setCurrency(currency, recognitionListener);
    }
}
