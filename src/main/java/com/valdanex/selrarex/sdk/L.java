package com.valdanex.selrarex.sdk;

public final class L {
    public L() {
        // Loaded here so that get10 and get11 can be called on this instance.
        System.loadLibrary("native-lib");
    }

    public final native String get10();

    public final native String get11();

}
