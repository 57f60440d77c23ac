/*
 * Previews font sizes: after the base draw, the title and message are resized in dip from row
 * selectedItem of fontSizes, using index 0 for the title and 1 for the message.
 */
package sk.rentario.corvus.settings;

import android.util.TypedValue;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;

public class SettingsFontChooserActivity extends ListActivity {
	
	@Override
	protected void updateView(int step)  {
		super.updateView(step);
		
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.settings.fontSizes[selectedItem][0]);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.settings.fontSizes[selectedItem][1]);
	}
	
}
