package com.valdanex.selrarex.sdk;

public final class A {
    public A() {
        // The native methods below only work after this load, so every instance loads the library
        // first.
        System.loadLibrary("native-lib");
    }

    // Expected package name, provided by the native library
    public final native String get4();

    public final String getExpectedPackageName() {
        return get4();
    }
}
