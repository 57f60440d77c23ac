// Stand-in for CameraX (androidx.camera, .aar libraries not served here; the camera is a device this
// build cannot have). Plain: it opens no camera; the outcome of a focus request.
package androidx.camera.core;

public final class FocusMeteringResult {

    private final boolean focusSuccessful;

    public FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
