/*
 * Inflates the recognition layout, supplies the activity's preview view, and on each resume starts
 * the camera and passes the stored currency set and shared listener to setCurrency.
 */
package sk.rentario.corvus.banknotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;

import com.valdanex.selrarex.sdk.recognition.classification.RecognitionListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.ui.SelraRexFragment;

import sk.rentario.corvus.R;

public class MySelraRexFragment extends SelraRexFragment {
    /**
     * Shared by all instances of the fragment.
     */
    protected static RecognitionListener recognitionListener;
    /**
     * Static, so each instance uses the latest listener on its next resume; it stays null until
     * set.
     */
    public static void setRecognitionListener(RecognitionListener listener) {
        recognitionListener = listener;
    }

    protected CurrencySet currencySet = null;

    public void setCurrencySet(CurrencySet set) {
        this.currencySet = set;
    }

    @Override
    public PreviewView getPreview() {
        // Null while detached; the preview is found among the activity's views, not this
        // fragment's.
        if(getActivity() != null)
            return (PreviewView) getActivity().findViewById(R.id.id_cashreaderpreview);
        else
            return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // False because the fragment manager attaches the returned view itself.
        return inflater.inflate(
                R.layout.fragment_cashreaderlayout,
                container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        startCamera();
        setCurrency(currencySet, recognitionListener);
    }
}
