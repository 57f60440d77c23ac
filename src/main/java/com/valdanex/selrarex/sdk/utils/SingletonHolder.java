/*
 * Creates a value once, lazily, from the creator function and the first caller's argument, then
 * hands every caller that same value using double-checked locking.
 */
package com.valdanex.selrarex.sdk.utils;

import kotlin.jvm.functions.Function1;

public class SingletonHolder<T, A> {
    private volatile T instance;

    public SingletonHolder(Function1<? super A, ? extends T> instantiator) {
        creator = instantiator;
    }

    // disregards the arg if instance is already initialized
    public final T getInstance(A arg) {
        T inst = instance;
        if(inst != null) return inst;
        synchronized(this) {
            T i = instance;
            if(i == null) {
                i = creator.invoke(arg);
                instance = i;
                // Drops the creator, which is never read again once instance is set.
                creator = null;
            }
            return i;
        }
    }

    private Function1<? super A, ? extends T> creator;

}
