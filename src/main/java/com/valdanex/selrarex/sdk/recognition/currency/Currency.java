/*
 * Immutable pair of a string resource id for the currency's display name and its ISO 4217 code;
 * getName resolves that resource through the given Context on every call.
 */
package com.valdanex.selrarex.sdk.recognition.currency;

import android.content.Context;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

@PublicApi
public class Currency {

    private final int nameRes;
    private final String iso4217;

    public Currency(int nameRes, String iso4217) {
        this.nameRes = nameRes;
        this.iso4217 = iso4217;
    }

    public final String getIso4217() {
        return iso4217;
    }

    public final String getName(Context context) {
        return context.getString(nameRes);
    }

    public final int getNameRes() {
        return nameRes;
    }
}
