/*
 * Shows a logo screen that closes on its own. onCreate fills the launching intent before the base
 * class starts: icon mode, a default string array and title when none was supplied, and an
 * auto-close value. updateView then hides the title, message and borders and paints the item root
 * white.
 */
package sk.rentario.corvus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sk.rentario.corvus.core.AppContext;

/**
 * Activity implementing full-screen logo window
 */


public class SplashScreenActivity extends ListActivity {
	@Override
	protected void updateView(int movement)
	{
		// The hiding runs after the base update, so it applies to the views as the base left them.
		super.updateView(movement);
		titleView.setVisibility(View.INVISIBLE);
		messageView.setVisibility(View.INVISIBLE);
		borderBottom.setVisibility(View.INVISIBLE);
		borderTop.setVisibility(View.INVISIBLE);

		findViewById(R.id.LinearLayoutListItemRoot).setBackgroundColor(getResources().getColor(android.R.color.white));
	}

	@Override
	protected void onDismissRequested(boolean doIt)
	{
		// Only copies the current message text into the message box, when one exists; the base
		// dismiss handling is not called.
		if(AppContext.Settings2.MessageBox!=null)
			AppContext.Settings2.MessageBox.setMessage(messageView.getText().toString());
	}

	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		Intent intent = getIntent();
		
		intent.putExtra("iconsmode", true);
		
		if(intent.hasExtra("strings")==false) {
			intent.putExtra("strings", new int[] {R.array.zsdsplashstr});
			intent.putExtra("title", getStringResource("title_zsd_main"));
		}
		intent.putExtra("autocloseafter", 3000);
		// The extras are set on the intent before super.onCreate, so they are in place when the
		// base class runs.
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
