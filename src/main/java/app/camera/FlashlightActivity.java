/*
 * Lets a list dialog switch between three light modes: item 0 turns everything off, item 1 puts
 * the camera flash in torch mode, and item 2 shows a white screen at full brightness. onPauseHost
 * opens the camera and registers for surface callbacks, and surfaceCreated attaches the preview
 * surface. Every selection and surface attach runs applyMode, which drives setTorch and
 * setScreenLit. The torch can act only after surfaceCreated has set previewHolder, and
 * closePendingLaunch switches both lights off and releases the camera.
 */
package app.camera;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import app.core.ListDialogActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;

public class FlashlightActivity extends ListDialogActivity implements SurfaceHolder.Callback {
	public Camera camera = null;
	public SurfaceView previewView = null;
	public SurfaceHolder previewHolder = null;
	public Camera.Parameters cameraParameters = null;
	
	@Override
	public void updateItem(int which, boolean refreshTitle) {
		super.updateItem(which,refreshTitle);
		applyMode();
	}
	
	@Override
	public void closePendingLaunch() {
		super.closePendingLaunch();
		setTorch(false);
		setScreenLit(false);
		if (camera!=null)
			camera.release();
		camera = null;
		cameraParameters = null;
	}
	
	@Override
	public void onPauseHost() {
		super.onPauseHost();
		// Keeps the screen from sleeping while the window is shown.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try {
			// The camera is skipped only when the device reports no flash and the settings also
			// disallow the camera; otherwise it is opened.
			if (!getPackageManager2().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && !AppContext.instance.settings.isCameraAllowed())
				camera = null;
			else {
				camera = Camera.open();
				previewView = (SurfaceView)getChildView(R.id.CameraPreview);
				previewView.setVisibility(View.VISIBLE);
				previewHolder = previewView.getHolder();
				previewHolder.addCallback(this);
				camera.setPreviewDisplay(previewHolder);
				// the torch stays unusable until surfaceCreated supplies the holder again
				previewHolder = null;
				cameraParameters = camera.getParameters();
			}
		}
		catch (Exception e) {
			// Any failure while opening or attaching releases the camera and falls back to having
			// no camera.
			if (camera!=null)
				camera.release();
			camera = null;
		}
		
		if (camera==null) {
			// Without a camera, the torch item 1 is disabled.
			disabledItems = new int[]{1};
			cameraParameters = null;
		}
		applyMode();
	}
	
	public void applyMode() {
		switch (currentItem) {
			case 0:
				setTorch(false);
				break;
			case 1:
				setTorch(true);
				break;
			case 2:
				setTorch(false);
				setScreenLit(true);
				// The screen mode returns early so that the lit screen is not switched off again
				// below.
				return;
			default:
				return;
		}
		setScreenLit(false);
	}
	
	@SuppressWarnings("deprecation")
	public void setScreenLit(boolean value) {
		if (value) {
			overlayView.setBackgroundColor(Color.WHITE);
			overlayView.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// 1 is full brightness; the -1 on the off path hands brightness back to the user's
			// setting.
			lp.screenBrightness = 1;
			activity.getWindow().setAttributes(lp);
		}
		else {
			overlayView.setBackgroundColor(Color.BLACK);
			// When the light is off, the black overlay stays visible only while the shade is open.
			overlayView.setVisibility(AppContext.instance.shadeOpen ? View.VISIBLE : View.INVISIBLE);
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.screenBrightness = -1;
			activity.getWindow().setAttributes(lp);
		}
	}
	
	public void setTorch(boolean on) {
		// Does nothing until the camera, its parameters and an attached surface are all present.
		if (camera==null || cameraParameters==null || previewHolder==null)
			return;
		if (on) {
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(cameraParameters);
			// The preview runs alongside the torch and stops with it.
			camera.startPreview();
		}
		else {
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParameters);
			camera.stopPreview();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder sh, int f, int w, int h) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		if (camera!=null)
			try {
				camera.setPreviewDisplay(sh);
				previewHolder = sh;
				// Reapplies the current item now that the torch can act.
				applyMode();
			}
			catch (Exception e) {
			}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder sh) {
	}
}
