/*
 * Lets the user switch individual verbosity flags on and off, kept as one bit mask in the
 * preference "S_10102". readExtras loads the mask. Each selection XORs the selected item's bits
 * into it, redraws the current item and saves the new mask. updateView then shows and speaks
 * whether the current item's bits are all set.
 */
package sk.rentario.corvus.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

public class AdjustVerbosityActivity extends ListActivity {
	
	protected int verbosity;
	
	@Override
	protected void readExtras(Bundle extras) {
		
		// With nothing saved, 0xff turns all eight low flags on.
		verbosity = AppContext.settings.preferences.getInt("S_10102", 0xff);
		
	}
	
	@Override
	protected void returnResult(int selectedId) {
		
		// toggle the flag of the selected verbosity option
		verbosity ^= selectedItem;
		
		// Redraws without moving, so the new on/off state is shown and spoken for the same item.
		updateView(0);
		
        AppContext.settings.preferences.edit().putInt("S_10102", verbosity).commit();
        
        // Also copies the mask to "S_10103", but only while "S_10104" holds 2.
        if (AppContext.settings.preferences.getInt("S_10104", 0) == 2)
            AppContext.settings.preferences.edit().putInt("S_10103", verbosity).commit();
		
	}

	@Override
	protected void updateView(int step)  {
		
		if (moveCursor(step)) {
			
			String status;
            // An item counts as on only when every one of its bits is set; for example, mask 0xfd
            // and item 0x02 give off.
            if ((verbosity & selectedItem) == selectedItem) 
            	status = getStringResource("msg_on"); 
            else 
            	status = getStringResource("msg_off");
            
            String statusPart = "Color='" + palette.accentColor + "'";
            messageView.setText(Html.fromHtml(displayText + "<br/><font "+statusPart+">" + status + "</font>"));
            
	        AppContext.settings.messageBox.speak((hasDelimitedItems && isItemDisabled(selectedItem) ? getStringResource("msg_not_available") : "")+ itemText + status + buildCounterSuffix());
	        
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        
        Intent intent = getIntent();

        // These extras are set before super.onCreate so the base activity builds the list from
        // them.
        intent.putExtra("strings", new int[] {R.array.verbosityoptionsstr});
        intent.putExtra("title", getStringResource("title_adjustcustomverbosity"));
        setIntent(intent);
        
        super.onCreate(savedInstanceState);
	}
}
