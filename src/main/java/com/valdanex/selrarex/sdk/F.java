package com.valdanex.selrarex.sdk;

public final class F {
    public F() {
        // The three getters below call native methods, so the library is loaded on construction.
        System.loadLibrary("native-lib");
    }

    // Values accepted by the signature check, provided by the native library
    public final native String get5();

    public final native String get5a();

    public final native String get5d();

    /**
     * Each getter returns a value from the native library without caching it.
     */
    public final String getPrimaryKey() {
        return get5();
    }

    public final String getAltKey() {
        return get5a();
    }

    public final String getSecondaryKey() {
        return get5d();
    }

}
