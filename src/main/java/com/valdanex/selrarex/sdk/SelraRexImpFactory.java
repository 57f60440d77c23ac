/*
 * Wraps a one-argument constructor call as a Kotlin function reference, with reflection metadata
 * that names SelraRexImp as its owner.
 */
package com.valdanex.selrarex.sdk;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import unnamed.StringDecoder;

/**
 * Exposes the SelraRexImp constructor as a one-argument function reference, which
 * SingletonHolder uses to create the instance.
 */
final class SelraRexImpFactory extends FunctionReference implements Function1<Context, SelraRexImp> {
    public static final SelraRexImpFactory INSTANCE = new SelraRexImpFactory();

    SelraRexImpFactory() {
        // Arity 1 matches the single Context argument of invoke.
        super(1);
    }

    @Override
    public final String getName() {
        // Name and signature come from encoded constants and are only function-reference metadata;
        // invoke does not use them.
        return StringDecoder.decode(-4168595147585L);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SelraRexImp.class);
    }

    @Override
    public final String getSignature() {
        return StringDecoder.decode(-4198659918657L);
    }

    @Override
    public final SelraRexImp invoke(Context context) {
        // Each call builds a new instance, so a single-instance guarantee must come from the
        // caller.
        return new SelraRexImp(context);
    }
}
