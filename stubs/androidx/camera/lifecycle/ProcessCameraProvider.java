// Stand-in for CameraX (androidx.camera, .aar libraries not served here; the camera is a device this
// build cannot have). Plain: it opens no camera; binding use cases gives a Camera at once, and the provider future is already complete.
// The use cases bound now are kept in bound, where a run finds the ImageAnalysis to feed frames to.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    /** The use cases bound now (Preview, ImageAnalysis, ...). */
    public static final List<Object> bound = new CopyOnWriteArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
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

            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    public Camera bindToLifecycle(Object lifecycleOwner, CameraSelector cameraSelector, Object... useCases) {
        for (Object useCase : useCases) bound.add(useCase);
        return new Camera();
    }

    public void unbindAll() {
        bound.clear();
    }
}
