/*
 * Runs a camera magnifier screen with a live preview and adjustable zoom, color effect, focus mode
 * and torch. Settings hold the state: S_10107 is the focus toggle, S_10108 the effect index,
 * S_10109 the flash flag and S_10110 the zoom index. These are read back each time the camera is
 * set up. openCamera must run first: it fills cameraParameters and registers this class as the
 * surface callback, and surfaceCreated then starts the preview and reapplies the saved state. Key
 * and swipe gestures act on the camera only when state is 0, and otherwise go to the base class.
 */
package app.magnifier;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import app.core.ListDialogActivity;
import app.core.MainMenuActivity;

import static app.core2.AppContext.instance;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MagnifierActivity extends ListDialogActivity implements SurfaceHolder.Callback, Camera.AutoFocusCallback
{

	public SurfaceView    previewView   = null;
	public SurfaceHolder  previewHolder = null;
	public Camera         camera        = null;
	public Camera.Parameters cameraParameters = null;
	public boolean        previewRunning = false;
	public String         focusMode = null;      //determine correct focus mode 
	public boolean        flashEnabled = false; //flash state restored after the image is unfrozen
	/**
	 * Static, so it is built from the first opened camera and reused by later instances; it stays
	 * null when the camera reports no effects.
	 */
	public static String colorEffects[] = null; //<index>`<effect name>
	/**
	 * Ordered from strongest zoom at index 0 down to "off" at the last index, so a stored index of
	 * 0 means maximum zoom.
	 */
	public static String zoomLevels[] = null; //list of all zoom levels //<level value>`description

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if (activity == null) return false;
		
		// Set before the super call so the base class knows which permission to request; when the
		// permission is not yet granted, ensurePermissions makes this return false.
		pendingPermissions = new String[] { Manifest.permission.CAMERA };		
		intent.putExtra("strings", new int[]{R.array.nostrings});
		intent.putExtra("title", "Magnifier");

		if (!super.canHandleIntent(intent)) return false;
		setContentViewHost(R.layout.activitymagnifier);
		previewView = (SurfaceView)getChildView(R.id.MagnifierPreview);		
		helpText = translate("msg_help_magnifier") + translate("msg_help_basicactivity");
		
		if (!ensurePermissions()) return false;
		return true;
	}

	@Override
	public void closePendingLaunch()
	{
		super.closePendingLaunch();
		// Stops the preview before releasing the camera and clears the field, so the null checks
		// in later handlers skip the released camera.
		if (camera != null)
		{
			camera.stopPreview();
			previewRunning = false;
			camera.release();
			camera = null;
		}
	}

	
	@Override
	public void updateItem(int itemListId, boolean fromUser)
	{
		// The list item id is added to the stored zoom index as an offset, then clamped by
		// changeZoom.
		changeZoom(itemListId, true);
	}

	@Override
	public void onPauseHost()
	{
		super.onPauseHost();
		// The camera is opened only while the license is valid; otherwise a notice is shown and
		// the camera stays null.
		if (!instance.license.validateLicense())
		{
			showNoticeCode(4, "", translate("msg_license_expired"), -1);
			return;
		}
		openCamera();
	}

	public void openCamera()
	{
		try
		{
			camera = Camera.open();

			// Camera.open returns null when the device has no back-facing camera, so that case
			// takes the same path as a camera held elsewhere: notice and finish.
			if (camera == null)
			{
				throw new Exception();
			}
		} catch (Exception e)
		{
			showNotice(1, "", translate("msg_cameralocked"));
			finishActivity();
			return;
		}

		cameraParameters = camera.getParameters();
		
		if (colorEffects == null)
		{
			List<String> effects = cameraParameters.getSupportedColorEffects();
			if (effects != null && effects.size() > 0)
			{
				colorEffects = new String[effects.size()];
				
				for(int i = 0; i < effects.size(); i++)
				{
					colorEffects[i] = i + "`" + effects.get(i);
				}
			}
		}
		
		// Chosen once per instance: continuous picture is preferred, then continuous video, and an
		// empty string marks that neither is supported.
		if (focusMode == null)
		{
			List<String> modes = cameraParameters.getSupportedFocusModes();
			if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			{
				focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			}
			else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			}
			else
			{
				focusMode = ""; //no continuous focus
			}
		}
		
		if (zoomLevels == null)
		{
			buildZoomLevels();
		}
		
		setFocusMode(instance.settings.getBoolean("S_10107", true)); 
		
		// A direction of 0 reapplies the saved effect index without stepping it.
		changeEffect(0, false);
		flashEnabled = instance.settings.getBoolean("S_10109", false);
		
		//after obtaining camera handling
		previewHolder = previewView.getHolder();
		// Registered last, because surfaceCreated uses the camera and parameters prepared above.
		previewHolder.addCallback(this);
	}

	@Override
	public boolean handleMenuAction(int menuItemId)
	{
		switch (menuItemId)
		{
			case 501:
				finishActivity();
			return true;
				
			case 143:
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("cmd", 208);
				intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
				startActivityHost(intent);
				return true;
				
			default:
			return super.handleMenuAction(menuItemId);				
		}
	}
	
	@Override
	public void onKeyActionS1()
	{
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("strings", new int[] { R.array.magnifiermaincontextstr });
		intent.putExtra("title", translate("title_menu"));
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent, 103);
	}

	@Override
	public void onVolumeLongPress()
	{
		if (state == 0)
		{
			//flash
			toggleFlash();
			
			// Reads the mode back from the parameters instead of inverting the flag, so the saved
			// value matches what was applied.
			flashEnabled = isFlashOn();
			instance.settings.beginEdit();
			instance.settings.setBoolean("S_10109", flashEnabled);
			instance.settings.commit();
		}
		else super.onVolumeLongPress();
	}

	@Override
	public void onKeyActionA2()
	{
		if (state == 0)
		{
			//freeze
			toggleFreeze();
		}
		else super.onKeyActionA2();
	}
	
	@Override
	public void onKeyActionB2()
	{
		if (state == 0)
		{
			// Flips the saved toggle and applies it at once, so the next openCamera restores the
			// same mode.
			boolean newState = !instance.settings.getBoolean("S_10107", true);
			instance.settings.beginEdit();
			instance.settings.setBoolean("S_10107", newState);
			instance.settings.commit();
			setFocusMode(newState); //continuous focus when enabled, otherwise auto
			instance.speech.speak(translate("msg_autofocus") + translate(newState ? "msg_on" : "msg_off"));
			instance.tones.playDefault(newState ? 10 : 11, true);
		}
		else super.onKeyActionB2();
	}

	@Override
	public void onSwipeLeft()
	{
		switch(state)
		{
			case 1:
				// Finishing is posted to runInBackground instead of being called directly on this
				// gesture.
				runInBackground(() -> finishActivity2());
				break;

			case 0:
				changeEffect(-1, true);
				break;
				
			default:
				super.onSwipeLeft();
				break;
		}
	}
	
	private void finishActivity2()
	{
		finishActivity();
	}

	public boolean isContinuousFocus()
	{
		// False when no continuous mode is supported; otherwise true only while the parameters
		// currently hold that continuous mode, not AUTO.
		return !"".equals(focusMode) && focusMode.equals(cameraParameters.getFocusMode());
	}

	public void changeEffect(int direction, boolean say)
	{
		// Needs at least two effects for stepping to change anything; with one or none, only a
		// spoken notice is given.
		if (colorEffects == null || colorEffects.length < 2) 
		{
			if (say) showNotice(4, "", translate("msg_noeffects"));
		}
		else
		{
			// Steps the saved index and clamps it to the list ends: with 3 effects, a saved 2 plus
			// 1 gives 3, which is clamped to 2.
			int effectValue = instance.settings.getInt("S_10108", 0) + direction;
			
			if (effectValue < 0) effectValue = 0;
			if (effectValue >= colorEffects.length) effectValue = colorEffects.length - 1;

			instance.settings.beginEdit();
			instance.settings.setInt("S_10108", effectValue);
			instance.settings.commit();
			
			// Each entry is "index`name", so the part after the backtick is the effect name passed
			// to the camera.
			cameraParameters.setColorEffect(colorEffects[effectValue].split("`")[1]);
			camera.setParameters(cameraParameters);			
			if (say) instance.speech.speak(translate("msg_effect") + colorEffects[effectValue].split("`")[1]);
		}
	}

	public void changeZoom(int direction, boolean say)
	{
		if (camera != null && zoomLevels != null)
		{
			int zoomValue = instance.settings.getInt("S_10110", 0) + direction;
			
			if (zoomValue < 0) zoomValue = 0;
			if (zoomValue >= zoomLevels.length) zoomValue = zoomLevels.length - 1;
			// The part before the backtick is the camera zoom value; the part after it is the
			// spoken label.
			cameraParameters.setZoom(Integer.valueOf(zoomLevels[zoomValue].split("`")[0]));
			camera.setParameters(cameraParameters);
						
			instance.settings.beginEdit();
			instance.settings.setInt("S_10110", zoomValue);
			instance.settings.commit();
			
			if (say)	instance.speech.speak(translate("msg_zoom") + zoomLevels[zoomValue].split("`")[1]);
		}		
	}

	@Override
	public void onSwipeRight()
	{
		if (state == 0)
		{
			changeEffect(1, true);
		}
		else super.onSwipeRight();
	}

	public void setFocusMode(boolean forceSingleMode)
	{
		// When true and a continuous mode exists, that mode is used; otherwise the camera falls
		// back to AUTO, which is what onPowerHoldEnd needs for a one-shot focus.
		cameraParameters.setFocusMode(forceSingleMode && !"".equals(focusMode) ? focusMode : Camera.Parameters.FOCUS_MODE_AUTO);
		camera.setParameters(cameraParameters);		
	}
	
	public boolean isFlashOn()
	{
		if (camera == null) return false;
		// Any mode other than OFF counts as on; setFlash only ever sets TORCH or OFF.
		return !cameraParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF);
	}
	
	public void buildZoomLevels()
	{
		if (cameraParameters == null) return;
		if (!cameraParameters.isZoomSupported()) return;
		
		int maxZoom = cameraParameters.getMaxZoom();
		
		// With fewer than five steps, every value gets its own entry, stored in reverse: maxZoom 3
		// gives [3`3, 2`2, 1`1, 0`off].
		if (maxZoom < 5)
		{
			zoomLevels = new String[maxZoom + 1];
			
			for(int i = 0; i <= maxZoom; i++)
			{
				zoomLevels[maxZoom - i] = i + "`" + (i == 0 ? translate("msg_off") : i + "");
			}
		}
		else
		{
			//five evenly spaced zoom steps plus "off"
			double step = ((double)maxZoom) / 5.0;
			zoomLevels = new String[6];
			
			zoomLevels[5] = "0" + "`" + translate("msg_off");

			for(int i = 1; i <= 5; i++)
			{
				// Example: maxZoom 30 gives a step of 6.0, so indices 4..0 hold zoom values 6, 12,
				// 18, 24 and 30, labeled 1 to 5.
				zoomLevels[5 - i] = Math.round(step * i) + "`" + i;
			}
		}
	}

	@Override
	public void onPowerHoldEnd(boolean manualKeyMapping)
	{
		super.onPowerHoldEnd(manualKeyMapping);
		if (manualKeyMapping) return;
		
		// A one-shot autofocus is only started while the camera is in AUTO; in continuous mode the
		// user just hears a notice.
		if (isContinuousFocus())
		{
			showNotice(1, "", translate("msg_manualfocusnotavailable"));
			return;
		}
		
		instance.speech.speak(translate("msg_focusing"));
		camera.autoFocus(this);
	}

	public void updateDisplayOrientation()
	{
		Camera.CameraInfo info =  new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(0, info);
		
	    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    int degrees = 0;
	    switch (rotation) 
	    {
	    	case Surface.ROTATION_0: degrees = 0; break;
	    	case Surface.ROTATION_90: degrees = 90; break;
	    	case Surface.ROTATION_180: degrees = 180; break;
	    	case Surface.ROTATION_270: degrees = 270; break;
	    }
	    
	    // Subtracts the display rotation from camera 0's sensor orientation, wrapped into 0–359: a
	    // sensor at 90 on a display at 90 gives 0, and a sensor at 90 on a display at 0 gives 90.
	    int result = (info.orientation - degrees + 360) % 360;
	    camera.setDisplayOrientation(result);
	}
	
	
	public void setFlash(boolean on)
	{
		if (camera == null) return;
		cameraParameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(cameraParameters);
	}

	public void toggleFlash()
	{
		if (camera == null) return;
		setFlash(!isFlashOn());
		instance.speech.speak(translate("msg_flash") + " " + translate(isFlashOn() ? "msg_on" : "msg_off"));
		instance.tones.playDefault(isFlashOn() ? 10 : 11, true);
	}
	
	
	@Override
	public void onLongPressAction()
	{
		if (state == 0)
		{
			//unfreeze
			if (!previewRunning) toggleFreeze();
		}
		else super.onLongPressAction();
	}

	public void toggleFreeze()
	{
		if (camera == null) return;
		
		// The torch is turned off before the preview is frozen and turned back on below after it
		// is resumed, but only if the user has it enabled.
		if (previewRunning && flashEnabled) setFlash(false);
		
		if (previewRunning)
		{
			camera.stopPreview();
		}
		else
		{
			camera.startPreview();
		}		
		// previewRunning true means not frozen, so the spoken "frozen" state and the tone are the
		// reverse of this flag.
		previewRunning = !previewRunning;
		
		instance.speech.speak(translate("msg_frozenscreen") + " " + translate(previewRunning ? "msg_off" : "msg_on"));
		
		if (previewRunning && flashEnabled) setFlash(true);
		instance.tones.playDefault(previewRunning ? 11 : 10, true);		
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		// In continuous mode the result is not spoken, because no focus was requested by the user.
		if (isContinuousFocus()) return;
		instance.speech.speak(translate(success ? "msg_focused" : "msg_focusingfailed"));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// The display must be attached and its orientation set before startPreview; the saved
			// flash and zoom are then reapplied, with direction 0 keeping the stored zoom index.
			camera.setPreviewDisplay(previewHolder);
			updateDisplayOrientation();
			camera.startPreview();
			previewRunning = true;
			
			setFlash(flashEnabled);
			changeZoom(0, false);
			onPendingAction(false);
		} catch (Exception e)
		{
			// Failure only shows a notice here; the activity stays open, unlike a failure in
			// openCamera.
			showNotice(1, "", translate("msg_cameralocked"));
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	//announces the window title, zoom, autofocus and flash state
	@Override
	public void onPendingAction(boolean dummy)
	{
		// A bit mask with default 511: bit 4 plays an opening tone once ready, bit 32 adds the
		// window role, and bit 1 adds the title; zoom, autofocus and flash are always spoken.
		int menuschemestyle = instance.settings.getInt("S_10103", 511);

		if (ready && (menuschemestyle & 4) > 0) instance.tones.playDefault(20, true);
		instance.speech.speak(
			((menuschemestyle & 32) > 0 ? translate("role_window") + ": " : "") + 
			((menuschemestyle & 1) > 0 ? translate("title_magnifier") + ", " : "") +
			(zoomLevels != null ? translate("msg_zoom") + zoomLevels[instance.settings.getInt("S_10110", 0)].split("`")[1] : "") + ", " +
			translate("msg_autofocus") + (instance.settings.getBoolean("S_10107", true) ? translate("msg_on") : translate("msg_off")) + ", " +
			translate("msg_flash") + (instance.settings.getBoolean("S_10109", false) ? translate("msg_on") : translate("msg_off")) + ", "
		);
	} 		
	
}
