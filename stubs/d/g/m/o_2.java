// Stand-in for androidx.core.view.MotionEventCompat as named in the obfuscated build
// (d.g.m.o_2.a = getActionMasked), written from its callers.
package d.g.m;

import android.view.MotionEvent;

public class o_2 {
	/** The action of the event without the pointer index bits. */
	public static int a(MotionEvent event) {
		return event.getActionMasked();
	}
}
