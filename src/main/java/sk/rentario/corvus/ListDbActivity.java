/*
 * Lets a database cursor drive the list selection. moveCursor steps the cursor relative to its
 * position and keeps it within the rows. It shows the top or bottom border views at the ends. When
 * there are no rows it shows a waiting or empty-list message instead. buildCounterSuffix reads the
 * same cursor to build an "n of m" position text.
 */
package sk.rentario.corvus;

import android.database.Cursor;
import android.view.View;

import sk.rentario.corvus.core.AppContext;

/**
 * Activity class representing a list of DB rows with one selectable at a time
 */

public class ListDbActivity extends ListActivity
{	
	/** DB cursor */
	protected Cursor cursor = null;
	
	@Override
	protected String buildCounterSuffix() 
	{
		// Empty text is returned when there is no cursor, it has no rows, or bit 2 of the S_10103
		// preference is clear (the default 255 has it set); otherwise the third of ten rows gives
		// " 3 <msg_of> 10".
		String position = "";
		
		if (cursor != null && cursor.getCount() != 0) {		
			if ((AppContext.Settings2.Preferences.getInt("S_10103", 255) & 2) != 0) {
				position = String.format(" %d " + this.getStringResource("msg_of") + " %d", cursor.getPosition() + 1, cursor.getCount());
			}
		}
		return(position);
	}
	
	@Override
	/** Moves DB cursor by number of positions */
	protected boolean moveCursor(int direction) 
	{
		boolean result = true;
		
        if (loading == false && cursor != null && cursor.getCount() != 0) {
        	// move is relative, so overshooting lands before the first or after the last row, and
        	// the two checks below clamp it back, e.g. moving -3 from the second row ends on the
        	// first.
        	cursor.move(direction);
	        if (cursor.isBeforeFirst() == true) {
	        	cursor.moveToFirst();
	        }
	        if (cursor.isAfterLast() == true) {
	        	cursor.moveToLast();
	        }        			
	        
			if (cursor.isFirst()) {
				borderTop.setVisibility(View.VISIBLE);
			} else {
				borderTop.setVisibility(View.INVISIBLE);	
			}
			
			if (cursor.isLast()) {
				borderBottom.setVisibility(View.VISIBLE);
			} else {
				borderBottom.setVisibility(View.INVISIBLE);	
			}
			// Feedback plays whenever either border is shown, which in a one-row list happens on
			// every move because both borders are visible.
			if (borderTop.isShown() == true || borderBottom.isShown() == true) {
				AppContext.Settings2.Feedback.playFeedback(2, true);
			}
			
	    } else {
			// With no rows to move over, both borders are shown and the message tells whether
			// loading is still under way; the false result tells callers there is no item to
			// render.
			borderTop.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);
			
			if (loading == true) {
				messageView.setText(this.getStringResource("msg_wait"));
			} else {
				messageView.setText(this.getStringResource("msg_empty_list"));
			}
			
			if (iconView != null) {
				iconView.setImageDrawable(palette.getDrawable(5046));
			}
			
			AppContext.Settings2.MessageBox.setMessage(messageView.getText().toString());
			
			result = false;
		}
		return(result);
	}
}
