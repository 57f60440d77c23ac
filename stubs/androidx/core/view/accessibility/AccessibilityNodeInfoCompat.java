package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stand-in for androidx.core's AccessibilityNodeInfoCompat (androidx.core:core, an AAR not served
 * by the registries reached here; the screen reader also named it under the obfuscated d.g.m.j0.c_2).
 * A thin wrapper over the platform AccessibilityNodeInfo with the members the screen reader calls.
 */
public class AccessibilityNodeInfoCompat {
    private final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoCompat(Object info) {
        this.info = (AccessibilityNodeInfo) info;
    }

    /** Wraps a node; null gives null. */
    public static AccessibilityNodeInfoCompat wrap(AccessibilityNodeInfo info) {
        return info == null ? null : new AccessibilityNodeInfoCompat(info);
    }

    /** A copy of the given node that the caller owns; null gives null. */
    public static AccessibilityNodeInfoCompat obtain(AccessibilityNodeInfoCompat info) {
        return info == null ? null : new AccessibilityNodeInfoCompat(AccessibilityNodeInfo.obtain(info.info));
    }

    public Object getInfo() {
        return info;
    }

    public AccessibilityNodeInfo unwrap() {
        return info;
    }

    public int getChildCount() {
        return info.getChildCount();
    }

    public AccessibilityNodeInfoCompat getChild(int index) {
        return wrap(info.getChild(index));
    }

    public AccessibilityNodeInfoCompat getParent() {
        return wrap(info.getParent());
    }

    public CharSequence getClassName() {
        return info.getClassName();
    }

    public CharSequence getText() {
        return info.getText();
    }

    public CharSequence getContentDescription() {
        return info.getContentDescription();
    }

    public boolean performAction(int action) {
        return info.performAction(action);
    }

    public boolean isScrollable() {
        return info.isScrollable();
    }

    public boolean isClickable() {
        return info.isClickable();
    }

    public boolean isCheckable() {
        return info.isCheckable();
    }

    public boolean isFocusable() {
        return info.isFocusable();
    }

    public boolean isVisibleToUser() {
        return info.isVisibleToUser();
    }

    public boolean isEnabled() {
        return info.isEnabled();
    }

    public boolean isEditable() {
        return info.isEditable();
    }

    /** The platform range info (the real class wraps it in RangeInfoCompat); null without one. */
    public AccessibilityNodeInfo.RangeInfo getRangeInfo() {
        return info.getRangeInfo();
    }

    public void recycle() {
        info.recycle();
    }

    @Override
    public int hashCode() {
        return info == null ? 0 : info.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AccessibilityNodeInfoCompat)) return false;
        AccessibilityNodeInfo o = ((AccessibilityNodeInfoCompat) other).info;
        return info == null ? o == null : info.equals(o);
    }

    @Override
    public String toString() {
        return String.valueOf(info);
    }
}
