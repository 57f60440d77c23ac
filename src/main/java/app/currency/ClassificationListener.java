/*
 * Callback contract that receives either a failure or the list of raw recognitions from one
 * classification.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.classification.RawRecognition;

import java.util.List;

public interface ClassificationListener {
    void onError(Throwable exception);

    void onSuccess(List<RawRecognition> predictions);
}
