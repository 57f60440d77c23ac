/*
 * Supplies AWS credentials by reading two static fields of ConversionManager at each call, so
 * later changes to those fields take effect.
 */
package com.valdanex.selrarex.sdk.conversion;

import com.amazonaws.auth.AWSCredentials;

public final class ApiCredentials implements AWSCredentials {

    @Override
    public String getAWSAccessKeyId() {
        return ConversionManager.legacyRatesKey;
    }

    @Override
    public String getAWSSecretKey() {
        return ConversionManager.secondaryKey;
    }
}
