// Stand-in for CameraX (androidx.camera, .aar libraries not served here; the camera is a device this
// build cannot have). Plain: it opens no camera; it only keeps the requested torch state, and a
// focus request is done at once and succeeds (nothing to focus).
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class CameraControl {

    private boolean torchEnabled;

    public void enableTorch(boolean torch) {
        this.torchEnabled = torch;
    }

    public boolean isTorchEnabled() {
        return torchEnabled;
    }

    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        FocusMeteringResult result = new FocusMeteringResult(true);
        return new ListenableFuture<FocusMeteringResult>() {
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public FocusMeteringResult get() {
                return result;
            }

            public FocusMeteringResult get(long timeout, TimeUnit unit) {
                return result;
            }
        };
    }
}
