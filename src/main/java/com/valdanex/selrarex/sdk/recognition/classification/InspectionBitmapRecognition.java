/*
 * Immutable value object holding a denomination, a float confidence and a bitmap. Equality,
 * hashing and the string form each take all three fields, in declaration order.
 */
package com.valdanex.selrarex.sdk.recognition.classification;

import android.graphics.Bitmap;

import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import kotlin.jvm.internal.Intrinsics;

public final class InspectionBitmapRecognition {
    public final Denomination denomination;
    public final float confidence;
    public final Bitmap bitmap;

    public InspectionBitmapRecognition(Denomination denomination, float confidence, Bitmap bitmap) {
        this.denomination = denomination;
        this.confidence = confidence;
        this.bitmap = bitmap;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof InspectionBitmapRecognition)) {
            return false;
        } else {
            InspectionBitmapRecognition that = (InspectionBitmapRecognition)other;
            if (!Intrinsics.areEqual(this.denomination, that.denomination)) {
                return false;
            } else if (Float.compare(this.confidence, that.confidence) != 0) {
                return false;
            } else {
                return Intrinsics.areEqual(this.bitmap, that.bitmap);
            }
        }
    }

    public int hashCode() {
        // A null denomination hashes to 0; the result is then combined with the confidence and
        // bitmap hashes using the usual multiply-by-31 chain.
        int result = this.denomination != null ? this.denomination.hashCode() : 0;
        int shifted = result * 31;
        int confidenceHash = Float.hashCode(this.confidence);
        result = shifted + confidenceHash;
        result *= 31;
        return result + this.bitmap.hashCode();
    }

    public String toString() {
        return "InspectionBitmapRecognition(denomination=" + this.denomination + ", confidence=" + this.confidence + ", bitmap=" + this.bitmap + ')';
    }
}
