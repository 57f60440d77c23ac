/*
 * Scans back-camera frames for barcodes and returns the first decoded raw value as the "text"
 * extra with RESULT_OK. canHandleIntent sets up the layout, checks the camera permission, creates
 * the ML Kit client and asks for the camera provider; when the provider is ready, startCamera
 * binds preview and analysis, applies the torch and starts the timeout. Each frame goes through
 * analyze to the scanner, and onSuccess or onFailure then close the frame held in imageProxy. Once
 * result is set, later frames are closed unscanned, and finishActivity cancels the timer and
 * closes the scanner.
 */
package app.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

import androidx.camera.view.PreviewView;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

import app.core2.AppContext;
import app.core2.AppUtils;
import sk.rentario.corvus.R;

public class BarcodeScanner extends app.core.ListDialogActivity implements ImageAnalysis.Analyzer, OnSuccessListener<List<Barcode>>, OnFailureListener
{
    public PreviewView previewView;
    public ListenableFuture<ProcessCameraProvider> cameraFuture;
    /**
     * Stays null until startCamera binds the camera, and setTorch ignores calls before then.
     */
    public Camera camera=null;
    public com.google.mlkit.vision.barcode.BarcodeScanner barcodeScanner=null;
    /**
     * Holds the frame being scanned so the success and failure callbacks can close it.
     */
    public ImageProxy imageProxy=null;
    /**
     * Non-null after the first successful scan, which makes analyze drop further frames.
     */
    public String result=null;
    public boolean torchOn=false;
    public CountDownTimer timeoutTimer=null;

    private void onCameraProviderReady()
    {
        try
        {
            // get() runs from the listener after the future completes; any failure shows a dialog
            // and closes the screen.
            startCamera(cameraFuture.get());
        }
        catch (Exception e)
        {
            AppUtils.showDialog(0, "", "camera " + e.toString());
            finishActivity();
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        if (activity == null) return false;

        // Camera permission is listed here for ensurePermissions below; if it is not granted,
        // setup stops there and false is returned.
        pendingPermissions=new String[]{Manifest.permission.CAMERA};
        intent.putExtra("strings", new int[]{R.array.nostrings});
        intent.putExtra("title", "Barcodes");
        if (!super.canHandleIntent(intent)) return false;
        setContentViewHost(R.layout.activity_barcodescanner);
        previewView =(PreviewView)getChildView(R.id.BarcodePreview);
        if (!ensurePermissions()) return false;
        barcodeScanner=BarcodeScanning.getClient();
        // The torch extra defaults to off and the timeout to 10000 ms; a timeout of 0 or less
        // creates no timer.
        torchOn=intent.getExtras().getBoolean("torch", false);
        requestCameraProvider();
        int timeout=intent.getExtras().getInt("timeout", 10000);
        // The timer is only created here and started in startCamera after binding, so a 10000 ms
        // timeout gives about ten one-second ticks of scanning before the screen closes.
        if (timeout > 0) timeoutTimer=new CountDownTimer(timeout, 1000)//1second
        {
            @Override
            public void onFinish()
            {
                finishActivity();
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Each tick calls queueSilence with 440 and 200, while a successful scan uses 880.
                AppContext.instance.tones.queueSilence(440, 200);
            }
        };

        return true;
    }

    @Override
    public void onResumeHost()
    {
        super.onResumeHost();
    }

    @Override
    public void updateItem(int index, boolean itemOnly)
    {
        AppContext.instance.speech.speak(translate("title_ocr"));
    }

    // scanning failed: release the current frame
    @Override
    public void onFailure(Exception error)
    {
        // With the keep-only-latest strategy CameraX delivers no further frame until this one is
        // closed, so every path must close it.
        if (imageProxy != null) imageProxy.close();
    }

    // builds the preview, the frame analyzer and the camera selector and binds them to the host's lifecycle
    public void startCamera(ProcessCameraProvider cameraProvider)
    {
        Preview preview;
        ImageAnalysis.Builder analysisBuilder;
        ImageAnalysis imageAnalysis;
        CameraSelector.Builder selectorBuilder;
        CameraSelector cameraSelector;

        preview=new Preview.Builder().build();
        analysisBuilder=new ImageAnalysis.Builder();
        // Frames arriving during a scan are dropped and only the newest waits, so at most one
        // frame is in flight.
        analysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
        analysisBuilder.setTargetRotation(activity.getWindowManager().getDefaultDisplay().getRotation());
        imageAnalysis=analysisBuilder.build();
        // analyze runs on the main thread, as do the ML Kit task listeners added without an
        // executor, so imageProxy is only touched there.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getContextHost()), this);
        selectorBuilder=new CameraSelector.Builder();
        selectorBuilder.requireLensFacing(CameraSelector.LENS_FACING_BACK);
        cameraSelector=selectorBuilder.build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Clearing earlier bindings first lets the preview and analysis use cases bind afresh.
        cameraProvider.unbindAll();
        camera=cameraProvider.bindToLifecycle(getContextHost(), cameraSelector, preview, imageAnalysis);
        // The torch is applied only now because setTorch needs the bound camera.
        setTorch(torchOn);
        if (timeoutTimer != null) timeoutTimer.start();
    }

    public void requestCameraProvider()
    {
        cameraFuture=ProcessCameraProvider.getInstance(getContextHost());
        cameraFuture.addListener(() -> this.onCameraProviderReady(), ContextCompat.getMainExecutor(getContextHost()));
    }

    @Override
    public void onSuccess(List<Barcode> barcodes)
    {
        if (barcodes != null && barcodes.size() > 0)
        {
            Intent intent;

            // Only the first barcode of the frame is used.
            result=barcodes.get(0).getRawValue();
            if (timeoutTimer != null) timeoutTimer.cancel();
            AppContext.instance.tones.queueSilence(880, 200);
            intent=new Intent();
            intent.putExtra("text", result);
            setResultHost(Activity.RESULT_OK, intent);
            finishActivity();
        }
        // The frame is closed whether or not a code was found, letting analysis continue.
        if (imageProxy != null) imageProxy.close();
    }

    public void setTorch(boolean torchOn)
    {
        if (camera == null) return;
        camera.getCameraControl().enableTorch(torchOn);
    }

    @Override
    public void onPendingAction(boolean jobCompleted)
    {
        AppContext.instance.speech.speak(translate("title_ocr"));
    }

    @Override
    public void onPowerHoldEnd(boolean longPress)
    {
        // Holding power toggles the torch and speaks its new state.
        torchOn=!torchOn;
        setTorch(torchOn);
        AppContext.instance.speech.speak(translate("msg_flash") + " " + translate(torchOn ? "msg_on" : "msg_off"));
    }

    // analyzes one camera frame for barcodes
    @Override
    public void analyze(ImageProxy image)
    {
        if (result != null)
        {
            image.close();

            return;
        }
        InputImage imageData=InputImage.fromMediaImage(
                image.getImage(),
                image.getImageInfo().getRotationDegrees()
        );
        // The frame is kept for the callbacks, which close it; if there is no scanner it is closed
        // at once.
        imageProxy=image;
        if (barcodeScanner != null) barcodeScanner.process(imageData).addOnSuccessListener(this).addOnFailureListener(this);
        else image.close();
    }

    @Override
    public void finishActivity()
    {
        // Nulling the scanner after closing it makes any later frame close without being scanned.
        if (timeoutTimer != null) timeoutTimer.cancel();
        if (barcodeScanner != null)
        {
            barcodeScanner.close();
            barcodeScanner=null;
        }
        super.finishActivity();
    }
}
