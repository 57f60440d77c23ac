package com.valdanex.selrarex.sdk.ui;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

/**
 * Camera position used for the use-case in SelraRex SDK.
 */
@PublicApi
public enum CameraOrientation {
    /**
     * The front-facing camera will be opened by the [CameraFragment].
     */
    FRONT,
    /**
     * The back-facing camera will be opened by the [CameraFragment].
     */
    BACK
}
