/*
 * Adjusts one value picked by the "parameter" extra: speech volume (10009), speech rate (10010),
 * pitch (10011), or the alarm, notification, ringer or system volume (10014 to 10017). Volume
 * codes change the live stream volume and loop a sample sound on that stream. Rate and pitch are
 * applied straight to messageBox. returnResult saves the current value to the matching preference.
 * closeScreen instead reloads the saved value and reapplies it, which discards unsaved changes.
 */
package sk.rentario.corvus.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;

public class SettingsSpeechModifyParameterActivity extends ListActivity {

	protected int parameter;
	
	protected float pitch;
	protected float rate;
	protected int volume;
	protected MediaPlayer player = null;
	/**
	 * Stays -1 for rate and pitch, so they get no sample player and no volume restore.
	 */
	protected int stream = -1;

	@Override
	protected void closeScreen() {
		
    	// Rereads the saved value without starting a second player.
    	loadValue(false);
    	
    	if (stream != -1)
    		AppContext.settings.audioManager.setStreamVolume(stream, volume, 0);
    	
    	// For rate and pitch this passes the saved value back to the speech engine; for volumes it
    	// rereads the restored stream level.
    	updateView(0);
    	
    	if (player != null) {
    		player.stop();
    		player.release();
    		player = null;
    	}
    	
    	super.closeScreen();
    	
    }
	
	@Override
    protected String buildCounterSuffix() {
    	return "";
    }

	@Override
	protected void readExtras(Bundle extras) {
		
		// A missing extra falls back to speech volume.
		parameter = extras.getInt("parameter", 10009);
		
		loadValue(true);
		
	}
	
	@Override
	protected void returnResult(int selectedId) {
		
		SharedPreferences.Editor editor = AppContext.settings.preferences.edit();
		
		// Unknown codes save nothing, yet still commit and return RESULT_OK.
		switch (parameter) {
			case 10009:
				editor.putInt("speech_volume", volume);
				break;
			case 10010:
	            editor.putFloat("speech_rate", rate);
				break;
			case 10011:
				editor.putFloat("speech_pitch", pitch);
				break;
			case 10014:
				editor.putInt("alarm_volume", volume);
				break;
			case 10015:
				editor.putInt("notifications_volume", volume);
				break;
			case 10016:
				editor.putInt("ringer_volume", volume);
				break;
			case 10017:
				editor.putInt("system_volume", volume);
				break;
		}
		
		editor.commit();
		
		setResult(Activity.RESULT_OK, new Intent());
		
		if (player != null)
        	player.release();
		
		finish();
	}
	
	@Override
	protected void updateView(int step) {
		
		int value = 0;
		
		switch (parameter) {
			case 10009:
			case 10014:
			case 10015:
			case 10016:
			case 10017:
				// A negative step raises the volume, a positive step lowers it, and 0 only reads
				// the current level.
				if (step < 0)
					AppContext.settings.audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, 0);
				else if (step > 0)
					AppContext.settings.audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, 0);
				
				volume = AppContext.settings.audioManager.getStreamVolume(stream);
				value = volume;
				
				// Marks the ends of the range for the border below: 1 at zero volume, -1 at the
				// stream maximum.
				if (volume == 0)
					position = 1;
				else if (volume == AppContext.settings.audioManager.getStreamMaxVolume(stream))
					position = -1;
				
				break;
			case 10010:
				float ratevalue = rate;
				if (step < 0)
					ratevalue += .2f;
				else if (step > 0)
					ratevalue -= .2f;
				
				// A return of 0 means the engine accepted the rate; otherwise the rate stays
				// unchanged and position marks the limit, 1 when raising and -1 otherwise.
				if (AppContext.settings.messageBox.setSpeechRate(ratevalue) == 0) {
					rate = ratevalue;
				} else if (step < 0)
					position = 1;
				else
					position = -1;
				
				// Shown in tenths, so a rate of 1.0 is spoken as 10; the cast truncates.
				value = (int)(rate*10);
				break;
			case 10011:
				float pitchvalue = pitch;

				if (step < 0)
					pitchvalue += .2f;
				else if (step > 0)
					pitchvalue -= .2f;
				
				if (AppContext.settings.messageBox.setSpeechPitch(pitchvalue) == 0) {
					pitch = pitchvalue;
		        } else if (step < 0)
					position = 1;
				else
					position = -1;
				
				value = (int)(pitch*10);
				break;
		 
		}
		
		// Both borders are hidden first, and at most one is shown for the limit reached; position
		// is then reset, so the mark lasts one redraw.
		borderTop.setVisibility(View.INVISIBLE);
		borderBottom.setVisibility(View.INVISIBLE);

		if (position == -1)
			borderTop.setVisibility(View.VISIBLE);
		else if (position == 1)
			borderBottom.setVisibility(View.VISIBLE);
		
		position = 0;
		
		messageView.setText(String.valueOf(value));
		AppContext.settings.messageBox.speak(messageView.getText().toString());
		
	}

    /**
     * Reads the saved value for the current code and picks the audio stream for the volume codes.
     */
    protected void loadValue(boolean enableMonitoring) {
		
		switch(parameter) {
		case 10009:
			volume = AppContext.settings.preferences.getInt("speech_volume", 7);
			stream = AudioManager.STREAM_MUSIC;
			break;
		case 10010:
			rate = AppContext.settings.preferences.getFloat("speech_rate", 1.0f);
			break;
		case 10011:
			pitch = AppContext.settings.preferences.getFloat("speech_pitch", 1.0f);
			break;
		case 10014:
			volume = AppContext.settings.preferences.getInt("alarm_volume", 7);
			stream = AudioManager.STREAM_ALARM;
			break;
		case 10015:
			volume = AppContext.settings.preferences.getInt("notifications_volume", 7);
			stream = AudioManager.STREAM_NOTIFICATION;
			break;
		case 10016:
			volume = AppContext.settings.preferences.getInt("ringer_volume", 7);
			stream = AudioManager.STREAM_RING;
			break;
		case 10017:
			volume = AppContext.settings.preferences.getInt("system_volume", 7);
			stream = AudioManager.STREAM_SYSTEM;
			break;
		}
		
		if (enableMonitoring && stream != -1) {
			
			// loop a sample sound on the chosen stream so the volume can be heard
			player = new MediaPlayer();
			
			player.setAudioStreamType(stream);
			
			try {

				player.setDataSource(this, Uri.parse("android.resource://sk.rentario.corvus/2131034112"));
				player.prepare();
				player.setLooping(true);
				player.start();
			} catch(Exception e) {
				// If the sample cannot start, the error is shown, and the volume can still be
				// adjusted without sound.
				showMessage(4, "", e.getMessage(), 0);
			}
			
		}
		
	}
}
