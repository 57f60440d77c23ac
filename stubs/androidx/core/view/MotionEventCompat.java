// Stand-in for androidx.core.view.MotionEventCompat (androidx.core:core, an .aar), with the
// member its callers use.
package androidx.core.view;

import android.view.MotionEvent;

public class MotionEventCompat {
	/** The action of the event without the pointer index bits. */
	public static int getActionMasked(MotionEvent event) {
		return event.getActionMasked();
	}
}
