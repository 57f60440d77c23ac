/*
 * Bundle ID statuses that Gson reads from JSON strings of the same names. Gson yields null for any
 * other string.
 */
package com.valdanex.selrarex.sdk.license;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum BundleIdStatus {
    @SerializedName("VALID")
    VALID,

    @SerializedName("EXPIRED")
    EXPIRED,

    @SerializedName("UNKNOWN_BUNDLE_ID")
    UNKNOWN_BUNDLE_ID
}
