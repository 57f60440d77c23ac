/*
 * Callbacks for a registration attempt: success delivers the license ID, and failure delivers a
 * RegistrationError.
 */
package com.valdanex.selrarex.sdk.license;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

@PublicApi
public interface RegistrationListener {

    void onRegistrationSuccess(String licenseId);

    void onRegistrationFailed(RegistrationError error);
}
