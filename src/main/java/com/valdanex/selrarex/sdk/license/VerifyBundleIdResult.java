/*
 * Result of a bundle ID check, parsed by Gson, whose licenseStatus JSON field fills
 * bundleIdStatus. equals compares the enum by identity. hashCode needs a non-null status, which
 * will be missing when the field is absent or holds an unknown name.
 */
package com.valdanex.selrarex.sdk.license;

import com.google.gson.annotations.SerializedName;

public final class VerifyBundleIdResult {
    @SerializedName("licenseStatus")
    private BundleIdStatus bundleIdStatus;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VerifyBundleIdResult)) {
            return false;
        }
        VerifyBundleIdResult other = (VerifyBundleIdResult) o;
        return bundleIdStatus == other.bundleIdStatus;
    }

    @Override
    public int hashCode() {
        return bundleIdStatus.hashCode();
    }

    /**
     * Null when the JSON lacked a recognised licenseStatus.
     */
    public final BundleIdStatus getBundleIdStatus() {
        return bundleIdStatus;
    }

    @Override
    public String toString() {
        return "VerifyBundleIdResult(bundleIdStatus=" + bundleIdStatus + ")";
    }
}
