/*
 * Gson request body that carries user, bundle, device and platform identifiers under their own
 * JSON names, all fixed at construction. equals compares all four fields and accepts nulls.
 * hashCode folds them in order with a multiply-by-31 chain, so each field must be non-null when
 * hashing.
 */
package com.valdanex.selrarex.sdk.license;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseRequest {
    @SerializedName("userId")
    private final String userId;
    @SerializedName("bundleId")
    private final String bundleId;
    @SerializedName("deviceId")
    private final String deviceId;
    @SerializedName("platform")
    private final String platform;

    public LicenseRequest(String userId, String bundleId, String deviceId, String platform) {
        this.userId = userId;
        this.bundleId = bundleId;
        this.deviceId = deviceId;
        this.platform = platform;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LicenseRequest)) {
            return false;
        }
        LicenseRequest other = (LicenseRequest) o;
        if (!Intrinsics.areEqual(userId, other.userId)) {
            return false;
        }
        if (!Intrinsics.areEqual(bundleId, other.bundleId)) {
            return false;
        }
        if (!Intrinsics.areEqual(deviceId, other.deviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(platform, other.platform)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Field order matters. For example, with hashes 1 and 2 for userId and bundleId and 0 for
        // the rest, ((1×31+2)×31+0)×31+0 = 31713, and swapping the first two values gives a
        // different result.
        return ((userId.hashCode() * 31 + bundleId.hashCode()) * 31 + deviceId.hashCode()) * 31
                + platform.hashCode();
    }

    @Override
    public String toString() {
        return "LicenseRequest(userId=" + userId + ", bundleId=" + bundleId + ", deviceId=" + deviceId
                + ", platform=" + platform + ")";
    }
}
