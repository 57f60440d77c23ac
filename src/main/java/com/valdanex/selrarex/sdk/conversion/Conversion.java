/*
 * Immutable value object with field-by-field equality.
 */
package com.valdanex.selrarex.sdk.conversion;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents the results of conversion
 * @property exactValue actual value
 * @property normalizedValue value in the base currency
 * @property currencyIso4217 ISO code (4217) for the currency, EUR for example
 */
public final class Conversion {

    public final float exactValue;
    public final float normalizedValue;
    public final String currencyIso4217;

    public Conversion(float exactValue, float normalizedValue, String currencyIso4217) {
        this.exactValue = exactValue;
        this.normalizedValue = normalizedValue;
        this.currencyIso4217 = currencyIso4217;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Conversion)) {
            return false;
        }
        Conversion other = (Conversion) o;
        // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as different from -0.0f,
        // which keeps equals consistent with hashCode.
        if (Float.compare(exactValue, other.exactValue) != 0) {
            return false;
        }
        if (Float.compare(normalizedValue, other.normalizedValue) != 0) {
            return false;
        }
        // Intrinsics.areEqual tolerates null codes on either side.
        if (!Intrinsics.areEqual(currencyIso4217, other.currencyIso4217)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields as (h(exact) * 31 + h(normalized)) * 31 + h(code), and requires a
        // non-null currency code, unlike equals.
        return (Float.hashCode(exactValue) * 31 + Float.hashCode(normalizedValue)) * 31 + currencyIso4217.hashCode();
    }

    @Override
    public String toString() {
        return "Conversion(exactValue=" + exactValue + ", normalizedValue=" + normalizedValue + ", currencyIso4217="
                + currencyIso4217 + ")";
    }
}
