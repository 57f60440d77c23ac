package com.valdanex.selrarex.sdk.recognition.currency;

import android.content.Context;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

import java.util.List;

/**
 * The currency sets of one region, titled by a region name resource (R.string.region_*).
 */
@PublicApi
public class CurrencyGroup {

    private final int nameRes;
    private final List<CurrencySet> currencies;

    public CurrencyGroup(int nameRes, List<CurrencySet> currencies) {
        this.nameRes = nameRes;
        this.currencies = currencies;
    }

    public final int getNameRes() {
        return nameRes;
    }

    public final String getName(Context context) {
        return context.getString(nameRes);
    }

    public final List<CurrencySet> getCurrencies() {
        return currencies;
    }
}
