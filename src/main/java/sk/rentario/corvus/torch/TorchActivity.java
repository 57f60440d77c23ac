/*
 * Lets the user choose between all lights off, the camera flash held on as a torch, or a
 * full-brightness white screen. onResume opens the camera, attaches the preview surface and reads
 * its parameters, and onPause turns both lights off and releases the camera. setTorch works only
 * after surfaceCreated has stored the holder. Each list update and each surface creation reapplies
 * the selected item through getDeviceCode.
 */
package sk.rentario.corvus.torch;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

//------------------------------------------------
/** Povolanie lampu a blesku fotoaparatu */
public class TorchActivity extends ListActivity implements SurfaceHolder.Callback
	{
	protected Camera camera = null;
	protected SurfaceView preview = null;
	protected Camera.Parameters cameraParameters = null;
	protected SurfaceHolder surfaceHolder;


	//------------------------------------------------
	protected void getDeviceCode()
		{
		// Item 0 turns everything off, 1 the torch and 2 the screen light; any other value changes
		// nothing.
		switch(selectedItem)
			{
			case 0: setTorch(false); setScreenLight(false); break;
			case 1: setTorch(true); setScreenLight(false); break;
			case 2: setTorch(false); setScreenLight(true); break;
			}
		}


	//------------------------------------------------
	@Override
	protected void updateView(int UiIndex)
		{
		super.updateView(UiIndex);
		// Reapplies the lights after the base class has handled the new selection.
		getDeviceCode();
		}


	//------------------------------------------------
	/**
	* Na vneutorno je potrebne spravit viditelny (prekryte vsetko) SurfaceView (R.id.CameraPreview).
	**/
	protected void setTorch(boolean enabled)
		{
		// Returns without effect until onResume has opened the camera and read its parameters and
		// surfaceCreated has stored the holder.
		if (camera == null || cameraParameters == null || surfaceHolder == null) return;

		if(enabled)
			{
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(cameraParameters);
			// The flash mode is set first, and then the preview is started with it; turning the
			// torch off sets the mode to off and stops the preview.
			camera.startPreview();
			}
		else
			{
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParameters);
			camera.stopPreview();
			}
		}


	//------------------------------------------------
	protected void setScreenLight(boolean enabled)
		{
		if (enabled)
			{
			shadeView.setBackgroundColor(Color.WHITE);
			shadeView.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			getWindow().setAttributes(lp);
			}
		else
			{
			shadeView.setBackgroundColor(-0x1000000);
			// When off, the shade view stays visible only if the screenCurtain setting is on.
			shadeView.setVisibility(AppContext.settings2.screenCurtain ? View.VISIBLE : View.INVISIBLE);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// BRIGHTNESS_OVERRIDE_NONE hands window brightness back to the system setting.
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(lp);
			}
		}


	//------------------------------------------------
	@Override
	protected void onPause()
		{
		super.onPause();

		// The lights must be switched off before the fields are cleared, because setTorch does
		// nothing once camera is null.
		setTorch(false);
		setScreenLight(false);

		if (camera != null) camera.release();

		camera = null;
		cameraParameters = null;
		}


	//------------------------------------------------
	// The first rear facing camera
	@Override
	protected void onResume()
		{
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try
			{
			// The camera is opened only if the device reports a flash or the styler forces it;
			// otherwise the torch item is disabled below.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) || AppContext.settings2.viewStyler.isFlashForced())
				{
				camera = Camera.open();
				preview = (SurfaceView)findViewById(R.id.CameraPreview);
				preview.setVisibility(View.VISIBLE);

				surfaceHolder = preview.getHolder();
				surfaceHolder.addCallback(this);

				camera.setPreviewDisplay(surfaceHolder);
				// holder sa nastavi znova v surfaceCreated
				surfaceHolder = null;

				// Read once here and reused by every setTorch call until onPause clears it.
				cameraParameters = camera.getParameters();
				}
			else camera = null;
			}
		catch (Exception e)
			{
			// A failure in open, setPreviewDisplay or getParameters releases whatever camera was
			// opened, so the torch item gets disabled.
			if (camera != null) camera.release();
			camera = null;
			}

		if (camera == null)
			{
			// Item 1 is the torch entry handled in getDeviceCode.
			disabledItems = new int[] { 1 };
			cameraParameters = null;
			}

		// The torch part stays a no-op here until surfaceCreated supplies the holder.
		getDeviceCode();
		}


	//------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
		{
		if (camera != null)
			try
				{
				// Attaches the real surface and then reapplies the selection, so a torch choice
				// made earlier takes effect now.
				camera.setPreviewDisplay(holder);
				this.surfaceHolder = holder;
				getDeviceCode();
				}
			catch (Exception e) { }
		}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
	}
