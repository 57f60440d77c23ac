package app.handlers;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import sk.rentario.corvus.screenreader.MyAccessibilityService;

/**
 * Follows the scroll that the screen reader started on a container (scrollContainer) and, when the
 * container reports it, moves focus into the newly shown items through traverseFocus.
 */
public class EventHandler {
    public MyAccessibilityService service;
    /** The container whose scroll is awaited; owned here until the scroll arrives. */
    public AccessibilityNodeInfoCompat scrolledContainer = null;
    /** Number of scrolls awaited; above zero while a scroll is pending. */
    public int depth = 0;

    public EventHandler(MyAccessibilityService service) {
        this.service = service;
    }

    public void waitForScroll(AccessibilityNodeInfoCompat container) {
        if (scrolledContainer != null) {
            scrolledContainer.recycle();
        }
        scrolledContainer = container;
        depth++;
    }

    public void process(AccessibilityEvent event) {
        if (scrolledContainer == null || event.getEventType() != AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            return;
        }
        AccessibilityNodeInfo source = event.getSource();
        if (source == null) {
            return;
        }
        boolean awaited = source.equals(scrolledContainer.unwrap());
        source.recycle();
        if (!awaited) {
            return;
        }
        AccessibilityNodeInfoCompat container = scrolledContainer;
        scrolledContainer = null;
        depth = 0;
        service.traverseFocus(container);
        container.recycle();
    }
}
