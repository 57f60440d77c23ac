/*
 * Shared no-argument factory that the repository passes to Kotlin's lazy, so each repository
 * builds one L on first access.
 */
package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.L;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LocalCacheFactory extends Lambda<L> implements Function0<L> {

    public static final LocalCacheFactory INSTANCE = new LocalCacheFactory();

    public LocalCacheFactory() {
        super(0);
    }
    @Override
    public L invoke() {
        return new L();
    }
}
