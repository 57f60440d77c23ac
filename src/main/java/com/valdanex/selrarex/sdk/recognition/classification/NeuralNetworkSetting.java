/*
 * Immutable set of five numeric settings: an object count, an input size, a confidence threshold,
 * a buffer duration in milliseconds and a minimum recognition count. A second constructor fills
 * selected fields from built-in defaults chosen by a bit mask. Equality and hashing cover every
 * field.
 */
package com.valdanex.selrarex.sdk.recognition.classification;

public final class NeuralNetworkSetting {
    public final int objectCount;
    public final int inputSize;
    public final float thresholdConfidence;
    public final int bufferDurationMs;
    public final int minRecognitions;

    /**
     * Two settings are equal only when all five fields match; the float is compared with
     * Float.compare so that NaN values compare consistently.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NeuralNetworkSetting)) {
            return false;
        } else {
            NeuralNetworkSetting that = (NeuralNetworkSetting)other;
            if (this.getObjectCount() != that.getObjectCount()) {
                return false;
            } else if (this.getInputSize() != that.getInputSize()) {
                return false;
            } else if (Float.compare(this.thresholdConfidence, that.thresholdConfidence) != 0) {
                return false;
            } else if (this.bufferDurationMs != that.bufferDurationMs) {
                return false;
            } else {
                return this.minRecognitions == that.minRecognitions;
            }
        }
    }

    /**
     * Each field hash is folded in with a multiply-by-31 step, in the same order the fields are
     * declared.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.getObjectCount());
        result = result * 31 + Integer.hashCode(this.getInputSize());
        result = result * 31 + Float.hashCode(this.thresholdConfidence);
        result = result * 31 + Integer.hashCode(this.bufferDurationMs);
        return result * 31 + Integer.hashCode(this.minRecognitions);
    }

    public final int getObjectCount() {
        return this.objectCount;
    }

    public final int getInputSize() {
        return this.inputSize;
    }

    public String toString() {
        return "NeuralNetworkSetting(objectCount=" + this.getObjectCount() +
               ", inputSize=" + this.getInputSize() +
               ", thresholdConfidence=" + this.thresholdConfidence +
               ", bufferDurationMs=" + this.bufferDurationMs +
               ", minRecognitions=" + this.minRecognitions + ')';
    }

    public NeuralNetworkSetting(int objectCount, int inputSize, float thresholdConfidence, int bufferDurationMs, int minRecognitions) {
        this.objectCount = objectCount;
        this.inputSize = inputSize;
        this.thresholdConfidence = thresholdConfidence;
        this.bufferDurationMs = bufferDurationMs;
        this.minRecognitions = minRecognitions;
    }


    /**
     * Each set bit of defaultsMask replaces the matching argument with a default: 2 gives input
     * size 224, 4 gives threshold 0.7, 8 gives 500 ms and 16 gives 2 recognitions. No bit affects
     * objectCount. For example, mask 6 with arguments (3, 300, 0.5, 100, 5) yields (3, 224, 0.7,
     * 100, 5).
     */
    public NeuralNetworkSetting(int objectCount, int inputSize, float thresholdConfidence, int bufferDurationMs, int minRecognitions, int defaultsMask) {
        this(
                objectCount,
                (defaultsMask & 2) != 0 ? 224 : inputSize,
                (defaultsMask & 4) != 0 ? 0.7F : thresholdConfidence,
                (defaultsMask & 8) != 0 ? 500 : bufferDurationMs,
                (defaultsMask & 16) != 0 ? 2 : minRecognitions
        );
    }
}
