/*
 * Lists the system ringtones of a requested type and plays a preview of the one under the cursor
 * each time the cursor moves. initFromIntent replaces the list cursor with the one from
 * RingtoneManager and can start on a given tone's uri. Selecting a tone returns its type and uri.
 * Playback is stopped on close, on pause and on return.
 */
package sk.rentario.corvus.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

public class RingtoneChooserActivity extends ListDbActivity {
	
	protected RingtoneManager ringtoneManager;
	protected int ringtoneType;
	protected Ringtone currentRingtone = null;
	
	@Override
	protected void closeScreen() {
		if (currentRingtone != null && currentRingtone.isPlaying())
			currentRingtone.stop();
		
		super.closeScreen();
	}
	
	/**
	 * Stops the previous preview first so only one tone plays; the cursor position is the ringtone
	 * index.
	 */
	protected void getDeviceCode() {
		
		if (currentRingtone != null) {
			currentRingtone.stop();
		}
		
		currentRingtone = ringtoneManager.getRingtone(cursor.getPosition());
		if (currentRingtone != null)
			currentRingtone.play();
		
	}
	
	@Override
	protected void initFromIntent() {
		
		titleView.setText(R.string.title_ringtonechooser);
		
		Bundle extras = getIntent().getExtras();
		
		ringtoneManager = new RingtoneManager(this);
		
		ringtoneType = extras.getInt("type", RingtoneManager.TYPE_ALL);
		
		String uri = extras.getString("uri", "");
		
		ringtoneManager.setType(ringtoneType);
		
		cursor = ringtoneManager.getCursor();

		if (!uri.equals("")) {
			
			// Starts the list on the tone passed in, so the current choice is shown first.
			cursor.moveToPosition(ringtoneManager.getRingtonePosition(Uri.parse(uri)));
			
		}
		
		// Also plays the preview of the starting item.
		updateView(0);
	
	}
	
	@Override
	protected void returnResult(int selectedId) {
		
		if (currentRingtone != null && currentRingtone.isPlaying())
			currentRingtone.stop();
		
		// A null ringtone means the tone at the cursor could not be loaded, so the screen reports
		// it and finishes without a result.
		if (currentRingtone == null) {
			
			showMessage(1, "", getStringResource("msg_tone_not_found"), -1);
			
			finish();
			return;
			
		}
		
		Intent intent = new Intent();
		
	    intent.putExtra("type", ringtoneType);
	    // The uri comes from the same cursor index that was used for the preview.
	    intent.putExtra("uri", ringtoneManager.getRingtoneUri(cursor.getPosition()).toString());

	    setResult(Activity.RESULT_OK, intent);
	    
	    finish();
	    
	}
	
	@Override
	protected void updateView(int step) {
		
		if (moveCursor(step)) {
		
			// Column 1 of the RingtoneManager cursor holds the tone title.
			messageView.setText(cursor.getString(1));
			
			AppContext.settings.messageBox
            	.speak(messageView.getText().toString() + buildCounterSuffix());
			
			getDeviceCode();
			
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        
        if (currentRingtone != null && currentRingtone.isPlaying())
        	currentRingtone.stop();
    }
}
