/*
 * Gson-mapped rate entry whose JSON keys are alphaCode, rate and inverseRate, kept immutable with
 * field-by-field equality.
 */
package com.valdanex.selrarex.sdk.conversion;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents the conversion rate of one currency, identified by its currency code,
 * together with the inverse rate.
 */
public final class ConversionRate {

    @SerializedName("alphaCode")
    private final String currencyCode;

    @SerializedName("rate")
    private final float rate;

    /**
     * Stored as delivered rather than derived from rate, so the two values are not checked against
     * each other.
     */
    @SerializedName("inverseRate")
    private final float inverseRate;

    public ConversionRate(String currencyCode, float rate, float inverseRate) {
        this.currencyCode = currencyCode;
        this.rate = rate;
        this.inverseRate = inverseRate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConversionRate)) {
            return false;
        }
        ConversionRate other = (ConversionRate) o;
        // The currency code is compared first with a null-tolerant check, then both floats with
        // Float.compare, so NaN matches NaN and 0.0f differs from -0.0f.
        if (!Intrinsics.areEqual(currencyCode, other.currencyCode)) {
            return false;
        }
        if (Float.compare(rate, other.rate) != 0) {
            return false;
        }
        return Float.compare(inverseRate, other.inverseRate) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined by multiplying by 31. It throws on a null
        // currency code.
        return (currencyCode.hashCode() * 31 + Float.hashCode(rate)) * 31 + Float.hashCode(inverseRate);
    }

    public final float getRate() {
        return rate;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    public final float getInverseRate() {
        return inverseRate;
    }

    @Override
    public String toString() {
        return "ConversionRate(currencyCode=" + currencyCode + ", rate=" + rate + ", inverseRate=" + inverseRate + ")";
    }
}
