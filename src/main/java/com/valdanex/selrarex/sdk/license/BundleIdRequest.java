/*
 * Request body carrying one bundle ID, which Gson serializes under the JSON name bundleId.
 * Equality and hashing use only that field.
 */
package com.valdanex.selrarex.sdk.license;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BundleIdRequest {
    @SerializedName("bundleId")
    private final String bundleId;

    public BundleIdRequest(String bundleId) {
        this.bundleId = bundleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BundleIdRequest)) {
            return false;
        }
        BundleIdRequest other = (BundleIdRequest) o;
        if (!Intrinsics.areEqual(bundleId, other.bundleId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Needs a non-null bundleId, whereas equals compares nulls safely through
        // Intrinsics.areEqual.
        return bundleId.hashCode();
    }

    @Override
    public String toString() {
        return "VerifyBundleIdRequest(bundleId=" + bundleId + ")";
    }
}
