/*
 * Text size picker: after the standard item update, it sizes the title and body in dip from the
 * current item's row of the app font table.
 */
package app.settings;

import android.util.TypedValue;

import app.core.ListDialogActivity;
import app.core2.AppContext;

public class TextSizeActivity extends ListDialogActivity {

	@Override
	public void updateItem(int position, boolean fromSelector) {
		super.updateItem(position, false);
		AppContext app = AppContext.instance;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.fontSizes[currentItem][0]);
		bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.fontSizes[currentItem][1]);
	}
}
