/*
 * Error body that Gson fills from a failed license response; the class has no constructor of its
 * own. The JSON message goes into licenseId, and errorCode becomes a RegistrationError.
 */
package com.valdanex.selrarex.sdk.license;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseError {
    /**
     * Receives the JSON message field.
     */
    @SerializedName("message")
    private String licenseId;
    /**
     * Matched against RegistrationError's serialized names, so OTHER maps to SERVER_ERROR. A
     * missing or unrecognised code leaves this field null.
     */
    @SerializedName("errorCode")
    private RegistrationError errorCode;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LicenseError)) {
            return false;
        }
        LicenseError other = (LicenseError) o;
        if (!Intrinsics.areEqual(licenseId, other.licenseId)) {
            return false;
        }
        return errorCode == other.errorCode;
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null when this is called.
        return licenseId.hashCode() * 31 + errorCode.hashCode();
    }

    public final RegistrationError getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "LicenseError(licenseId=" + licenseId + ", code=" + errorCode + ")";
    }
}
