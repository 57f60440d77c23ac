package com.valdanex.selrarex.sdk.conversion;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the AWS credentials for the lazily created S3 client
public final class TypeTokenFactory extends Lambda implements Function0 {
    public static final TypeTokenFactory INSTANCE = new TypeTokenFactory();

    public TypeTokenFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        // The lazy in ConversionManager calls this at most once, on the first download.
        return new ApiCredentials();
    }
}
