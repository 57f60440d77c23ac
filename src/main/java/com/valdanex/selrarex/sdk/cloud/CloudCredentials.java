/*
 * Supplies AWS credentials to the S3 client by reading both keys on every call from the
 * repository's localCache value, which is built lazily on the first key request.
 */
package com.valdanex.selrarex.sdk.cloud;

import com.amazonaws.auth.AWSCredentials;
import com.valdanex.selrarex.sdk.L;

public final class CloudCredentials implements AWSCredentials {

    public final CloudCurrencyRepository repository;

    public CloudCredentials(CloudCurrencyRepository repository) {
        this.repository = repository;
    }

    @Override
    public String getAWSAccessKeyId() {
        return repository.localCache.getValue().get11();
    }

    @Override
    public String getAWSSecretKey() {
        return repository.localCache.getValue().get10();
    }

}
