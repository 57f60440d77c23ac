/*
 * A successful license response as parsed by Gson. It holds only licenseId, which Gson sets by
 * reflection because the class has no constructor or setter. Equality and hashing use that field
 * alone, and hashCode needs it to be non-null.
 */
package com.valdanex.selrarex.sdk.license;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseResponse {
    @SerializedName("licenseId")
    private String licenseId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LicenseResponse)) {
            return false;
        }
        LicenseResponse other = (LicenseResponse) o;
        if (!Intrinsics.areEqual(licenseId, other.licenseId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return licenseId.hashCode();
    }

    /**
     * Null if the response JSON had no licenseId.
     */
    public final String getLicenseId() {
        return licenseId;
    }

    @Override
    public String toString() {
        return "LicenseResponse(licenseId=" + licenseId + ")";
    }
}
