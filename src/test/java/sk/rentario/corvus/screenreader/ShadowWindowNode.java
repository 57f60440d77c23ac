package sk.rentario.corvus.screenreader;

import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

/** The system's side of a window's node tree: findFocus finds the node holding the focus below this one. */
@Implements(AccessibilityNodeInfo.class)
public class ShadowWindowNode extends ShadowAccessibilityNodeInfo {
	@RealObject private AccessibilityNodeInfo node;

	@Implementation
	protected AccessibilityNodeInfo findFocus(int focus) {
		for (int i = 0; i < node.getChildCount(); i++) {
			AccessibilityNodeInfo child = node.getChild(i);
			if (focus == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY ? child.isAccessibilityFocused() : child.isFocused()) return child;
			AccessibilityNodeInfo found = child.findFocus(focus);
			if (found != null) return found;
		}
		return null;
	}
}
