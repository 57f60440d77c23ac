/*
 * Immutable pair of an integer id and a float confidence, with value-based equality, hashing and
 * string form.
 */
package com.valdanex.selrarex.sdk.recognition.classification;

public final class RawRecognition {
    public final int id;
    public final float confidence;

    public RawRecognition(int id, float confidence) {
        this.id = id;
        this.confidence = confidence;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RawRecognition)) {
            return false;
        } else {
            RawRecognition that = (RawRecognition)other;
            if (this.id != that.id) {
                return false;
            } else {
                return Float.compare(this.confidence, that.confidence) == 0;
            }
        }
    }

    /**
     * Combines the fields as 31 * id + Float.hashCode(confidence). For example, id 3 and
     * confidence 0.5f give 93 + 1056964608 = 1056964701.
     */
    public int hashCode() {
        int fieldHash = Integer.hashCode(this.id);
        int result = fieldHash * 31;
        fieldHash = Float.hashCode(this.confidence);
        return result + fieldHash;
    }

    public String toString() {
        return "RawRecognition(id=" + this.id + ", confidence=" + this.confidence + ')';
    }
}
