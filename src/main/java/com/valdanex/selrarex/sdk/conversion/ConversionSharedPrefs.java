/*
 * Gson wrapper whose single rates list is stored under the rates key.
 */
package com.valdanex.selrarex.sdk.conversion;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Wrapper object to cache the latest conversion rates into
 * local shared preferences.
 */
public final class ConversionSharedPrefs {

    /**
     * The list is held as given, not copied.
     */
    @SerializedName("rates")
    private final List<ConversionRate> rates;

    public ConversionSharedPrefs(List<ConversionRate> rates) {
        this.rates = rates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConversionSharedPrefs)) {
            return false;
        }
        ConversionSharedPrefs other = (ConversionSharedPrefs) o;
        // List equality is ordered and element-wise through ConversionRate.equals, so the same
        // rates in a different order are not equal.
        if (!Intrinsics.areEqual(rates, other.rates)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Throws on a null list.
        return rates.hashCode();
    }

    public final List<ConversionRate> getRates() {
        return rates;
    }

    @Override
    public String toString() {
        return "ConversionSharedPrefs(rates=" + rates + ")";
    }
}
