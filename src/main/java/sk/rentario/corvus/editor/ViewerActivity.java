/*
 * Shows text in the editor and, when an extramenu resource is supplied, lets a center click open
 * that menu. Choosing an item returns its position as this activity's result and closes the
 * screen. A cancelled menu closes the screen only when canbecancelled was set.
 */
package sk.rentario.corvus.editor;

import android.content.Intent;
import android.os.Bundle;

public class ViewerActivity extends EditorActivity {

	protected boolean canBeCancelled;
	protected int[] extraDisabled = null;
	protected int extraMenu;
	protected String extraTitle;

	@Override
	public void onCenterClick() {
		// An extramenu of -1, the default when the extra is absent, keeps the normal center-click
		// behavior.
		if (mode != 0 || extraMenu == -1) {
			super.onCenterClick();
			return;
		}
		openIndexList(extraTitle, extraMenu, extraDisabled, 0, 55);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		if (requestCode == 55) {
			// With canBeCancelled false, backing out of the menu leaves the viewer open.
			if (resultCode != RESULT_OK) {
				if (canBeCancelled)
					finish();
				return;
			}
			int position = resultIntent.getExtras().getInt("position");
			Intent i2 = new Intent();
			i2.putExtra("position", position);
			setResult(RESULT_OK, i2);
			// killReceiver is unregistered only when killMessage is non-empty, just before
			// finishing.
			if (!killMessage.equals(""))
				unregisterReceiver(killReceiver);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// allowedkeyboards is put on the intent before super.onCreate runs.
		getIntent().putExtra("allowedkeyboards", allowedKeyboards);
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		extraMenu = extras.getInt("extramenu", -1);
		extraTitle = extras.getString("extratitle", "");
		extraDisabled = extras.getIntArray("extradisabled");
		canBeCancelled = extras.getBoolean("canbecancelled", false);
	}

}
