/*
 * Callback contract: implementers receive an InspectionBitmapRecognition through onClassified.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.classification.InspectionBitmapRecognition;

public interface ClassificationListener2 {
    void onClassified(InspectionBitmapRecognition recognition);
}
