package com.valdanex.selrarex.sdk.recognition.currency;

import android.content.Context;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

/**
 * One banknote of a currency: its face value, the vibration pattern that tells it apart, the
 * spoken value (with and without the currency name) and whether the free version recognizes it.
 */
@PublicApi
public class Denomination {

    private final float value;
    private final VibrationPattern vibrationPattern;
    private final int readValueRes;
    private final int readValueCurrencyRes;
    private final Currency currency;
    private final boolean recognizableInFreeVersion;

    public Denomination(float value, VibrationPattern vibrationPattern, int readValueRes, int readValueCurrencyRes, Currency currency, boolean recognizableInFreeVersion) {
        this.value = value;
        this.vibrationPattern = vibrationPattern;
        this.readValueRes = readValueRes;
        this.readValueCurrencyRes = readValueCurrencyRes;
        this.currency = currency;
        this.recognizableInFreeVersion = recognizableInFreeVersion;
    }

    public final float getValue() {
        return value;
    }

    public final Currency getCurrency() {
        return currency;
    }

    public final boolean isRecognizableInFreeVersion() {
        return recognizableInFreeVersion;
    }

    /** The value alone, as spoken (e.g. "20"). */
    public final String getReadValue(Context context) {
        return context.getString(readValueRes);
    }

    /** The value with the currency, as spoken (e.g. "20 euro"). */
    public final String getReadValueCurrency(Context context) {
        return context.getString(readValueCurrencyRes);
    }

    /** The face value without a trailing ".0" for whole amounts: 5.0 gives "5", 0.5 gives "0.5". */
    public final String formatValue() {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
