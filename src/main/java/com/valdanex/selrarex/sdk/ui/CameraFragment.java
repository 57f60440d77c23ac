/*
 * Abstract fragment that runs a CameraX preview and a frame analyzer for subclasses, which supply
 * the PreviewView and receive each analysis frame. onViewCreated creates the single analysis
 * thread and registers a display listener that keeps the analyzer's rotation current, and
 * onDestroyView undoes both. startCamera checks the camera permission, asking for it or explaining
 * through dialogs. Once it is granted, bindCameraUseCases obtains the camera provider
 * asynchronously, builds the use cases and binds them. isStarted, camera and cameraProvider are
 * shared by binding, stopCamera, the flash setter and the facing setters, so a facing change
 * rebinds and the stored torch state is reapplied after each bind.
 */
package com.valdanex.selrarex.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.annotation.PublicApi;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import app.currency.SignatureHashConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

@PublicApi
public abstract class CameraFragment extends Fragment {

    public static final Companion Companion = new Companion();
    /**
     * Long-side-to-short-side ratios that aspectRatio compares against.
     */
    private static final double RATIO_16_9_VALUE = 16.0 / 9.0;
    private static final double RATIO_4_3_VALUE = 4.0 / 3.0;

    /**
     * Holds a CameraX lens constant, 0 for front and 1 for back, and starts at the back camera.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    /**
     * Set only after a successful bind and cleared by stopCamera; startCamera and the setters use
     * it to decide whether to bind or apply a change now.
     */
    private boolean isStarted;
    private Camera camera;
    private ProcessCameraProvider cameraProvider;
    private ImageAnalysis imageAnalyzer;
    private ExecutorService cameraExecutor;
    private Preview preview;
    /**
     * Display id of the preview, recorded at bind time; it stays -1 until the first bind, so no
     * display change matches before then.
     */
    private int displayId = -1;
    /**
     * Desired torch state, kept even while no camera is bound and applied after each bind and on
     * each resume.
     */
    private boolean isFlashEnabled;

    /**
     * Created on first use from the fragment's context, so the first access has to happen while
     * the fragment is attached.
     */
    private final Lazy displayManager;

    /**
     * Dialog texts are loaded from resources on first use; the public getters below can be
     * overridden to supply other texts.
     */
    private final Lazy permissionDeniedDialogTitle;
    private final Lazy permissionDeniedDialogDescription;
    private final Lazy permissionDeniedDialogButtonSettings;
    private final Lazy permissionDeniedDialogButtonClose;

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener(){

        public void onDisplayAdded(int displayId) {
        }

        // Only changes on the display showing the preview update the analyzer, so frames follow
        // the current screen rotation; the change is ignored when the view is gone or nothing is
        // bound yet.
        public void onDisplayChanged(int displayId) {
            View view = CameraFragment.this.getView();
            if (view != null) {
                if (displayId == CameraFragment.this.displayId) {
                    ImageAnalysis it = imageAnalyzer;
                    if (it != null) {
                        it.setTargetRotation(view.getDisplay().getRotation());
                    }
                }
                Unit unit = Unit.INSTANCE;
            }
        }

        public void onDisplayRemoved(int displayId) {
        }
    };

    public CameraFragment() {
        this.displayManager = LazyKt.lazy(() -> (DisplayManager)this.getContext().getSystemService(Context.DISPLAY_SERVICE));
        this.permissionDeniedDialogTitle = LazyKt.lazy(() -> CameraFragment.this.getContext().getString(R.string.alert_camera_denied_title));
        this.permissionDeniedDialogDescription = LazyKt.lazy(() -> CameraFragment.this.getContext().getString(R.string.alert_camera_denied_message));
        this.permissionDeniedDialogButtonSettings = LazyKt.lazy(() -> CameraFragment.this.getContext().getString(R.string.alert_photos_denied_action));
        this.permissionDeniedDialogButtonClose = LazyKt.lazy(() -> CameraFragment.this.getContext().getString(R.string.alert_common_close));
    }

    /**
     * Returns 0 when the long-to-short ratio is nearer 4:3 and 1 when it is nearer 16:9, which are
     * CameraX's AspectRatio values; a tie goes to 4:3, and swapping width and height gives the
     * same result. Example: 1080 x 2340 gives 2.167, which is 0.833 from 4:3 and 0.389 from 16:9,
     * so the result is 1; 1200 x 1600 gives 1.333, so the result is 0.
     */
    private final int aspectRatio(int width, int height) {
        double previewRatio = (double)Math.max(width, height) / (double)Math.min(width, height);
        return Math.abs(previewRatio - RATIO_4_3_VALUE) <= Math.abs(previewRatio - RATIO_16_9_VALUE) ? 0 : 1;
    }

    private final void bindCameraUseCases() {
        Timber.d("bindCameraUseCases");
        PreviewView view = this.getPreview();
        // Deferred through the view's message queue, so the display values are read on the UI
        // thread after the caller returns.
        view.post(() -> {
            // Get screen metrics used to setup camera for full screen resolution
            this.displayId = this.getPreview().getDisplay().getDisplayId();
            Display display = this.getPreview().getDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            Timber.d("Screen metrics: " + realMetrics.widthPixels + " x " + realMetrics.heightPixels);
            int screenAspectRatio = this.aspectRatio(realMetrics.widthPixels, realMetrics.heightPixels);
            Timber.d("Preview aspect ratio: " + screenAspectRatio);
            int rotation = this.getPreview().getDisplay().getRotation();
            CameraSelector.Builder selectorBuilder = new CameraSelector.Builder();
            selectorBuilder.requireLensFacing(this.lensFacing);
            CameraSelector cameraSelector = selectorBuilder.build();
            // The provider is fetched asynchronously; the listener below runs on the main thread
            // once it is ready.
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());
            cameraProviderFuture.addListener(() -> {
                try {
                    // A failed future's exception is rethrown unwrapped from the listener.
                    this.cameraProvider = cameraProviderFuture.get();
                } catch (Exception exception) {
                    throw rethrowUnchecked(exception);
                }
                Preview.Builder previewBuilder = new Preview.Builder();
                previewBuilder.setTargetAspectRatio(screenAspectRatio);
                previewBuilder.setTargetRotation(rotation);
                this.preview = previewBuilder.build();
                ImageAnalysis.Builder imageAnalyzerBuilder = new ImageAnalysis.Builder();
                // A 224 x 224 hint for analysis frames; CameraX picks a supported size near it, so
                // frames given to onNewAnalyzerFrame may have another size.
                imageAnalyzerBuilder.setTargetResolution(new Size(224, 224));
                imageAnalyzerBuilder.setTargetRotation(rotation);
                ImageAnalysis imageAnalyzer = imageAnalyzerBuilder.build();
                // Runs on cameraExecutor, which onViewCreated must already have created. Each
                // frame is closed right after the callback, so a subclass must not keep the
                // ImageProxy, and closing it lets the next frame be delivered.
                imageAnalyzer.setAnalyzer(this.cameraExecutor, (image) -> {
                    Timber.d("Frame analyzed");
                    this.onNewAnalyzerFrame(image);
                    image.close();
                });
                this.imageAnalyzer = imageAnalyzer;
                // Must unbind the use-cases before rebinding them
                ProcessCameraProvider provider = this.cameraProvider;
                if (provider != null) {
                    provider.unbindAll();
                }

                try {
                    // A variable number of use-cases can be passed here -
                    // camera provides access to CameraControl & CameraInfo
                    ProcessCameraProvider boundProvider = cameraProvider;
                    // Binds the preview and the analyzer together to the selected lens; camera
                    // stays null when no provider was obtained.
                    camera = ((boundProvider != null) ? boundProvider.bindToLifecycle(this, cameraSelector, this.preview, this.imageAnalyzer) : null);
                    Timber.d("Enabling torch: " + this.isFlashEnabled);
                    Camera camera2 = this.camera;
                    // The torch is set after every bind so the stored flash state carries across
                    // rebinds and lens changes.
                    if (camera2 != null) {
                        CameraControl cameraControl = camera2.getCameraControl();
                        if (cameraControl != null) {
                            cameraControl.enableTorch(this.isFlashEnabled);
                        }
                    }

                    this.getPreview().setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE);
                    // Attach the camera preview use case to the view
                    Preview preview = this.preview;
                    if (preview != null) {
                        preview.setSurfaceProvider(this.getPreview().getSurfaceProvider());
                    }
                    // Set only when binding succeeds; on failure the exception is logged and
                    // isStarted stays false, so a later startCamera tries again.
                    isStarted = true;
                } catch (Exception exc) {
                    Timber.e(exc, "Use case binding failed");
                }
            }, ContextCompat.getMainExecutor(getContext()));
        });
    }

    private final DisplayManager getDisplayManager() {
        return (DisplayManager)this.displayManager.getValue();
    }

    private final boolean isCameraPermissionGranted() {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(this.getContext(), "android.permission.CAMERA") == 0;
    }

    private final void requestPermission() {
        // Request code 0 is the only code onRequestPermissionsResult handles.
        this.requestPermissions(new String[]{"android.permission.CAMERA"}, 0);
    }

    private final boolean shouldShowRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.CAMERA");
    }

    /**
     * Shown after a denial with no rationale: the positive button opens this app's details screen
     * in system settings, and the negative button finishes the host activity.
     */
    private final void showPermissionDialogSettings() {
        Context context = this.getContext();
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setTitle(this.getPermissionDeniedDialogTitle()).setMessage(this.getPermissionDeniedDialogDescription()).setPositiveButton(this.getPermissionDeniedDialogButtonSettings(), (dialog, which) -> {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                SignatureHashConstants.Companion companion = SignatureHashConstants.companion;
                // Builds the app's package URI from the shared scheme constant and the package
                // name.
                intent.setData(Uri.fromParts(SignatureHashConstants.PACKAGE_SCHEME, context.getPackageName(), null));
                context.startActivity(intent);
            }).setNegativeButton(this.getPermissionDeniedDialogButtonClose(), (dialog, which) -> {
                Activity activity = this.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Not cancelable, so the user leaves it only through its button, which asks for the permission
     * again.
     */
    private final void showPermissionRationale() {
        Context context = this.getContext();
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setCancelable(false).setTitle(this.getPermissionDeniedDialogTitle()).setMessage(this.getPermissionDeniedDialogDescription()).setPositiveButton(this.getPermissionDeniedDialogButtonSettings(), (dialog, which) -> {
                this.requestPermission();
            });
            dialogBuilder.show();
        }
    }

    /**
     * Binds when the permission is granted, explains first when the system says a rationale should
     * be shown, and otherwise asks directly.
     */
    private final void startCameraWithPermissionCheck() {
        if (this.isCameraPermissionGranted()) {
            bindCameraUseCases();
        } else if (this.shouldShowRationale()) {
            this.showPermissionRationale();
        } else {
            this.requestPermission();
        }
    }

    public String getPermissionDeniedDialogButtonClose() {
        return (String)this.permissionDeniedDialogButtonClose.getValue();
    }

    public String getPermissionDeniedDialogButtonSettings() {
        return (String)this.permissionDeniedDialogButtonSettings.getValue();
    }

    public String getPermissionDeniedDialogDescription() {
        return (String)this.permissionDeniedDialogDescription.getValue();
    }

    public String getPermissionDeniedDialogTitle() {
        return (String)this.permissionDeniedDialogTitle.getValue();
    }

    /**
     * Supplies the view that shows the preview; it is called several times during each bind.
     */
    public abstract PreviewView getPreview();

    public final boolean isFlashEnabled() {
        return isFlashEnabled;
    }

    /**
     * Shuts down the analysis thread and removes the display listener registered in onViewCreated;
     * a later onViewCreated creates a fresh executor.
     */
    public void onDestroyView() {
        Timber.d("onDestroyView Camera fragment");
        super.onDestroyView();
        ExecutorService executorService = this.cameraExecutor;
        executorService.shutdown();
        getDisplayManager().unregisterDisplayListener(this.displayListener);
    }

    /**
     * Called on the analysis thread for each frame; the frame is closed as soon as this returns.
     */
    public abstract void onNewAnalyzerFrame(ImageProxy image);

    /**
     * Empty results, which occur when the request is interrupted, lead back to the rationale
     * dialog. A denial with a rationale shows the rationale dialog again, and a denial without one
     * sends the user to the settings dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (!(grantResults.length == 0)) {
                if (!(grantResults.length == 0) && grantResults[0] == 0) {
                    this.bindCameraUseCases();
                } else {
                    boolean rationale = this.shouldShowRequestPermissionRationale(permissions[0]);
                    if (!rationale) {
                        this.showPermissionDialogSettings();
                    } else {
                        this.showPermissionRationale();
                    }
                }
            } else {
                this.showPermissionRationale();
            }
        }
    }

    /**
     * Reapplies the stored torch state to the bound camera each time the fragment resumes.
     */
    public void onResume() {
        super.onResume();
        Camera camera2 = this.camera;
        if (camera2 != null) {
            CameraControl cameraControl = camera2.getCameraControl();
            if (cameraControl != null) {
                cameraControl.enableTorch(this.isFlashEnabled);
            }
        }
    }

    @SuppressLint(value={"MissingPermission"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A single thread, so frames reach onNewAnalyzerFrame one at a time and in order; it has
        // to exist before bindCameraUseCases runs.
        this.cameraExecutor = Executors.newSingleThreadExecutor();

        this.getDisplayManager().registerDisplayListener(this.displayListener, null);
    }

    /**
     * FRONT (ordinal 0) maps to lens 0 and BACK (ordinal 1) maps to lens 1. Rebinds only when the
     * lens changes while the camera is started; otherwise the new lens is used at the next start.
     */
    public final void setCameraOrientation(CameraOrientation cameraOrientation) {
        int mewLensFacing;
        int oldLensFacing = lensFacing;
        int i = cameraOrientation.ordinal();
        if (i != 0) {
            if (i != 1) {
                throw new NoWhenBranchMatchedException();
            }
            mewLensFacing = 1;
        } else {
            mewLensFacing = 0;
        }
        lensFacing = mewLensFacing;
        if (oldLensFacing != mewLensFacing) {
            boolean started = isStarted;
            if (started) {
                bindCameraUseCases();
            }
        }
    }

    /**
     * Ignores repeated values; applies the change to the live camera only when started, and
     * otherwise stores it for the next bind.
     */
    public final void setFlashEnabled(boolean newValue) {
        if (newValue != isFlashEnabled) {
            isFlashEnabled = newValue;
            if (isStarted) {
                Camera camera2 = camera;
                if (camera2 != null) {
                    CameraControl control = camera2.getCameraControl();
                    if (control != null) {
                        control.enableTorch(newValue);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while started, so a repeated call does not rebind.
     */
    public final void startCamera() {
        if (!isStarted) {
            startCameraWithPermissionCheck();
        }
    }

    /**
     * Releases every bound use case and drops the camera and provider, so torch calls do nothing
     * until the next start; the preview and analyzer objects are kept and rebuilt on the next
     * bind.
     */
    public final void stopCamera() {
        ProcessCameraProvider cameraProvider2 = cameraProvider;
        if (cameraProvider2 != null) {
            cameraProvider2.unbindAll();
        }
        cameraProvider = null;
        camera = null;
        isStarted = false;
    }

    /**
     * Flips between lens 0 and 1 and then rebinds through the permission check, even when the
     * camera was not started.
     */
    public final void toggleCameraFacing() {
        lensFacing = lensFacing == 0 ? 1 : 0;
        startCameraWithPermissionCheck();
    }

    // Rethrows a checked exception as is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
    }
}
