package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import app.gesture.GestureMapper;
import app.macro.Macro;
import app.settings.SettingsStore;
import app.sound.RoleSoundPlayer;
import app.translator.TranslationCallback;
import app.core2.ToneSequences;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;
import app.device.profile.DeviceProfile;
import app.remote.control.RemoteInputListener;
import app.remote.control.RemoteInputController;
import app.handlers.GranularityMenu;
import app.handlers.OverlayWindow;
import app.handlers.OverlayHost;

import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.R;

public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener, ToneSequences, OverlayHost, TranslationCallback {

    private final static String TAG = "CorvusAccessibilityService";

    // adjust mode
    final static int ADJUST_MODE_OFF = 0;
    final static int ADJUST_MODE_LOCAL = 1;

    // packages
    public final static String CORVUS_PACKAGE = "sk.rentario.corvus";

    public static MyAccessibilityService instance = null;

    public boolean serviceEnabled = false;
    public boolean paused = false;
    public boolean active = true;
    public GranularityMenu navigator = null;
    public int navigationMode = 0;
    public int gestureCounter = 0;
    public int eventCounter = 0;
    public int adjustMode = ADJUST_MODE_OFF;
    public int blockCount = 0;

    public AccessibilityNodeInfo focusedNode = null;
    public AccessibilityNodeInfo cachedNode = null;
    public d.g.m.j0.c_2 candidateNode = null;

    /**
     * -1 means no known Corvus task; 0 selects the BACK route in tryReturnToCorvus.
     */
    public int corvusTaskId = -1;
    public OverlayWindow activeDialog = null;
    public boolean allowFocus = true;

    public Macro activeFilter = null;

    public ArrayList<JSONObject> jsonItems = null;

    // Prevents multiple force Corvus to front actions
    public AtomicBoolean busy = new AtomicBoolean(false);

    public boolean isNavigable(d.g.m.j0.c_2 node) {

        if (node == null)
            return false;

        // Each clause must hold for the node to count as navigable: no pending block (blockCount
        // 0), not HTML-navigable, and every accessor check below passing, ending with n() mapping
        // to no role type.
        boolean navigable = (blockCount == 0)
                    && !supportsHtmlNavigation((AccessibilityNodeInfo)node.r())
                    && (!node.E() || node.m() != 0)
                    && !node.C()
                    && (node.x() == null || node.x().length() == 0)
                    && (node.p() == null || node.p().length() == 0)
                    && (node.n() == null || RoleSoundPlayer.getInstance(this).getRoleType(node.n().toString()) == null);

        return navigable;
    }

    public boolean findTextOnScreen(String text, int direction, boolean silent) {
        // Empty or null text opens the find editor overlay instead of searching, and reports not
        // found.
        if(text == null || text.length() == 0) {
            Intent intent = new Intent();
            intent.putExtra("title", AppUtils.getLocalizedString("title_find_contacts"));
            intent.putExtra("text", "");
            intent.putExtra("kbdindex", 1);
            intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());

            activeDialog = OverlayWindow.createOverlay(instance, intent, 1100, true);
            return false;
        }

        AccessibilityNodeInfo rootNode = getRootInActiveWindow();
        if(rootNode == null) return false;

        AccessibilityNodeInfo findNode = null;
        try {
            findNode = findFocusedNode(rootNode);
        } catch (Exception e) {
            // treated as no focused node
        }
        if(findNode == null) return false;

        // The search starts at the neighbour of the focus, so the focused node itself is never
        // matched.
        d.g.m.j0.c_2 node = findAdjacentNode(new d.g.m.j0.c_2((Object) findNode), direction > 0);
        int maxIterations = 100;

        StringBuilder buffer = new StringBuilder(1024);
        // Both sides are upper-cased, so matching ignores case.
        String upperCaseText = text.toUpperCase();

        // At most 100 nodes are checked; hitting the limit is treated as not found.
        while (node != null && maxIterations > 0) {
            buffer.setLength(0);
            describeNode(node.c0(), buffer, false);
            String nodeText = buffer.toString().toUpperCase();
            if(nodeText.contains(upperCaseText)) break;

            node = findAdjacentNode(node, direction > 0);
            --maxIterations;
        }

        if(node == null || maxIterations == 0) {
            // silent suppresses only the spoken message; the return value is unchanged.
            if(!silent) {
                AppContext.instance.speech.speak(getString(R.string.msg_textnotfound));
            }
            return false;
        }

        processFocusedNode(node.c0(), true, direction);

        return true;
    }

    public void dispatchShortcutGlobal() {
        if(GestureMapper.getInstance(this).isEnabled()) {
            String key = GestureMapper.gestureKey(524288, 0, navigationMode);
            performActionByKey(key);
        }
    }

    // Returns a copy of the top ancestor of the node when the previous node lies outside its subtree.
    public d.g.m.j0.c_2 findPreviousNode(d.g.m.j0.c_2 node, boolean loopAround) {
        d.g.m.j0.c_2 previousNode = null;
        d.g.m.j0.c_2 currentNode = null;
        d.g.m.j0.c_2 adjacent = null;
        d.g.m.j0.c_2 top = null;
        d.g.m.j0.c_2 parent = null;
        try {
            top = findTopAncestor(node);
            if(top == null) return null;

            currentNode = top.u();
            if(currentNode == null) return null;

            adjacent = nextVisibleNode(node, loopAround);
            if(adjacent != null && supportsHtmlNavigation((AccessibilityNodeInfo)adjacent.r())) return null;

            if(adjacent != null && !adjacent.equals(currentNode)) {
                previousNode = findTopAncestor(adjacent);
            } else {
                return d.g.m.j0.c_2.O(top);
            }

            if(previousNode == null) return d.g.m.j0.c_2.O(top);

            parent = previousNode.u();
            if(currentNode.equals(parent) || isAncestor(currentNode, parent)) return null;

            return d.g.m.j0.c_2.O(top);

        } finally {
            // Temporary nodes are recycled on every exit path, including the early returns.
            recycleNodes(parent, previousNode, adjacent, currentNode, top);
        }
    }

    public synchronized boolean resetState() {
        // Cleared first because tryReturnToCorvus does nothing while a filter is active.
        activeFilter = null;
        jsonItems = null;

        // Turn the service off when the setting disables it
        if(AppContext.instance.settings != null) {
            // The option defaults to enabled; only an explicit false turns the service off.
            boolean setIsEnabled = AppContext.instance.settings.getBoolean("S_10035", true);
            if (!setIsEnabled) setServiceEnabled(false);
        }
        tryReturnToCorvus();
        return true;
    }

    public void dispatchMenuKey() {
        if(GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(1, 0, navigationMode));
            return;
        }
        // default actions if gestures are disabled
        if(navigationMode == 1) {
            handleCommand(1004);
        } else if(navigationMode == 2) {
            handleCommand(1060);
        } else if(navigationMode == 0) {
            handleCommand(1047);
        }
    }

    public void showNodeDetails() {
        Intent intent = new Intent();

        intent.putExtra("title", AppUtils.getLocalizedString("title_details"));
        intent.putExtra("kbdindex", 0);
        intent.putExtra("allowedkeyboards", singlePattern);
        intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());

        AccessibilityNodeInfo rootNode = getRootInActiveWindow();
        if (rootNode != null) {
            rootNode = findFocusedNode(rootNode);
        }
        if (rootNode == null) {
            intent.putExtra("text", getString(R.string.msg_nofocusedobject));
            activeDialog = OverlayWindow.createOverlay(this, intent, 0, true);
            return;
        }

        StringBuilder builder = new StringBuilder(1024);

        // Describes the focused node and its parent; a missing parent is skipped.
        AccessibilityNodeInfo[] nodes = { rootNode, rootNode.getParent() };

        for(int i = 0; i < nodes.length; ++i) {
            AccessibilityNodeInfo node = nodes[i];
            if(node == null) continue;

            builder.append((i == 0) ? "Object:\n" : "parent:\n");

            builder.append(node.toString() + "\n");

            builder.append("children:" + node.getChildCount() + "\n\n");

            AccessibilityNodeInfo.RangeInfo rangeInfo = node.getRangeInfo();
            if(rangeInfo != null) {
                builder.append("RangeInfo:\n");

                builder.append("Type:" + rangeInfo.getType() + "\n");
                builder.append("Minimum:" + rangeInfo.getMin() + "\n");
                builder.append("Maximum:" + rangeInfo.getMax() + "\n");
                builder.append("Current:" + rangeInfo.getCurrent() + "\n");
                builder.append("\n");
            }

            AccessibilityNodeInfo labelForNode = node.getLabelFor();
            if(labelForNode != null) {
                builder.append("Label for:\n");
                builder.append(labelForNode.toString() + "\n");
                builder.append("\n");
                labelForNode.recycle();
            }

            AccessibilityNodeInfo.CollectionInfo collectionInfo = node.getCollectionInfo();
            if(collectionInfo != null) {
                builder.append("CollectionInfo:\n");
                builder.append(collectionInfo.toString() + "\n");
                builder.append("\n");
            }

            AccessibilityNodeInfo labeledNode = node.getLabeledBy();
            if(labeledNode != null) {
                builder.append("Labeled by:\n");
                builder.append(labeledNode.toString() + "\n");
                builder.append("\n");
                labeledNode.recycle();
            }

            List<AccessibilityNodeInfo.AccessibilityAction> list = node.getActionList();

            int builderLength = builder.length();
            for(int a = 0; a < list.toArray().length; ++a) {
                AccessibilityNodeInfo.AccessibilityAction action = list.get(a);
                if(action.getLabel() != null) {
                     // The header is added once, before the first action that has a label.
                     if(builder.length() == builderLength) builder.append("Special accessibility actions:\n");
                     builder.append(action.getLabel() + ": " + action.getId() + "\n");
                }
            }
        }

        intent.putExtra("text", builder.toString());

        activeDialog = OverlayWindow.createOverlay(this, intent, 0, true);
        recycleInfos(nodes);
    }

    // Returns to the Corvus UI, either with BACK or by bringing its task to front.
    public boolean tryReturnToCorvus() {
        // Returns true when the service is off or a return action was started, false when nothing
        // was done.
        if(!serviceEnabled) return true;
        if(!RemoteInputController.getInstance().isConnected()) {
            // Only without a remote connection, no active filter and a known task: corvusTaskId 0
            // means press BACK, positive means bring that task to front.
            if (activeFilter == null && corvusTaskId >= 0) {
                SettingsStore settings = AppContext.instance.settings;

                // A missing settings store counts as the option being on.
                if (settings == null || settings.getBoolean("S_10032", false)) {
                    if (corvusTaskId == 0) {
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                    } else {
                        // bringCorvusToFront sleeps for several seconds, so it runs on its own
                        // thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                bringCorvusToFront();
                            }
                        });
                        thread.start();
                    }
                    return true;
                }
            }
        }

        return false;
    }

    public void performScrollAction() {
        if(GestureMapper.getInstance(this).isEnabled())
            performActionByKey(GestureMapper.gestureKey(1, 512, navigationMode));
    }

    public boolean focusFirstNavigable(boolean forward) {
        AccessibilityNodeInfo root = null;
        AccessibilityNodeInfo focus = null;
        d.g.m.j0.c_2 node = null;
        try {
            root = getRootInActiveWindow();
            if (root == null) return false;

            focus = findFocusedNode(root);
            if (focus == null) return false;

            // Fallback order: first non-HTML node when the focus is HTML-navigable, then the next
            // node outside the focus subtree, then the last node in that direction.
            if(supportsHtmlNavigation(focus)) {
                node = findFirstNavigable(focus, forward);
            }

            if(node == null) {
                node = findNextNavigable(focus, forward);
            }

            if(node == null) {
                node = findLastNavigable(focus, forward);
            }

            if(node == null) {
                // With no target the current focus is re-applied and false is returned.
                focusNode(focus);
                return false;
            } else {
                focusNode((AccessibilityNodeInfo) node.r());
                return true;
            }

        } finally {
            // root and focus come from calls whose results this method owns, so both are recycled
            // here.
            recycleInfos(root, focus);
        }
    }

    public void bringCorvusToFront() {
        AppContext appContext = AppContext.instance;
        // Nothing to do when the Corvus UI is already shown, the service is off, a device profile
        // is active or the keyguard is locked.
        if (appContext.mainUiVisible || !serviceEnabled) return;

        DeviceProfile profile = appContext.deviceProfile;
        if (profile != null && profile.isActive())
            return;

        KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) return;

        // Only one run at a time; a second caller returns while busy is set, and busy is cleared
        // only after the loop below.
        if (!busy.compareAndSet(false, true)) {
            AppUtils.logDebug(TAG, "forcecorvusuisemaphore:off");
            return;
        }

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int retries = 0;

        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }

        // Up to 11 rounds about 400 ms apart: rounds 0 to 4 press BACK, rounds 5 to 10 move the
        // Corvus task to front, then the loop stops.
        while (isScreenReaderOn() && !AppContext.instance.mainUiVisible) {

            if (retries > 4) {
                am.moveTaskToFront(corvusTaskId, 0);
            } else {
                performGlobalAction(GLOBAL_ACTION_BACK);
            }

            try {
                Thread.sleep(400);
            } catch (Exception e) {

            }

            retries++;
            if (retries > 10) {
                break;
            }

            if (serviceEnabled) {
                // Check if Corvus is in foreground
                try {
                    AccessibilityNodeInfo source = getRootInActiveWindow();
                    if (source != null) {
                        CharSequence packageName = source.getPackageName();
                        // Once the active window belongs to the Corvus package, the service is
                        // switched off here.
                        if (packageName != null && packageName.toString().contains(CORVUS_PACKAGE)) {
                            setServiceEnabled(false);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        busy.set(false);
    }

    public void dispatchRecentAction() {
        if(GestureMapper.getInstance(this).isEnabled())
            performActionByKey(GestureMapper.gestureKey(2, 0, navigationMode));
    }

    public d.g.m.j0.c_2 findNextNavigable(AccessibilityNodeInfo node, boolean loopAround) {
        if(node == null) return null;

        d.g.m.j0.c_2 tree = null;
        d.g.m.j0.c_2 next = null;
        d.g.m.j0.c_2 top = null;
        d.g.m.j0.c_2 topnext = null;

        try {
            next = nextVisibleNode(new d.g.m.j0.c_2((Object) node), loopAround);
            if(next == null) return null;

            tree = findTopAncestor(new d.g.m.j0.c_2((Object) node));
            if(tree == null) return null;

            top = tree.u();

            // skip the nodes inside the same subtree
            while(next != null && isAncestor(top, next)) {
                next = nextVisibleNode(next, loopAround);
            }

            // Landing on the top ancestor itself means one more step is needed.
            if(next == null || !top.equals(next)) return next;

            topnext = nextVisibleNode(next, loopAround);
            if(topnext != null) return topnext;

            topnext = nextVisibleNode(topnext, !loopAround);
            if(topnext != null) return topnext;
            return null;

        } finally {
            recycleNodes(tree, top);
        }
    }

    @Override
    public Context getServiceContext() {
        return this;
    }

    public void performEnterAction() {
        if(GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(1, 8, navigationMode));
        } else {
            // default keyboard features
            if(navigationMode == 1) handleCommand(1005);
        }
    }

    public d.g.m.j0.c_2 findFirstNavigable(AccessibilityNodeInfo focus, boolean loopAround) {
        if(focus == null) return null;

        // A focus that is not HTML-navigable is itself the answer.
        if(!supportsHtmlNavigation(focus)) return new d.g.m.j0.c_2((Object) focus);
        d.g.m.j0.c_2 node = nextVisibleNode(new d.g.m.j0.c_2((Object) focus), loopAround);
        if(node == null) return null;

        // Skip every HTML-navigable node; null when the walk runs out.
        while(node != null && supportsHtmlNavigation((AccessibilityNodeInfo)node.r())) {
            node = nextVisibleNode(node, loopAround);
        }
        if(node != null) return node;
        return null;
    }

    public AccessibilityNodeInfo findFocusedNode(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo node = null;

        // Prefer the cached focus, but fall back to the window's accessibility focus when it has
        // no visible neighbour either way, then to a copy of root.
        if(focusedNode != null) {
            node = AccessibilityNodeInfo.obtain(focusedNode);
        }

        if(node == null || (
            nextVisibleNode(new d.g.m.j0.c_2((Object) node), true) == null &&
            nextVisibleNode(new d.g.m.j0.c_2((Object) node), false) == null)) {
            node = root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
        }

        if(node == null && root != null) {
            node = AccessibilityNodeInfo.obtain(root);
        }
        return node;
    }

    public void performSelectAction() {
        if(GestureMapper.getInstance(this).isEnabled())
            performActionByKey(GestureMapper.gestureKey(1, 64, navigationMode));
    }

    public d.g.m.j0.c_2 findLastNavigable(AccessibilityNodeInfo focus, boolean loopAround) {
        if(focus == null) return null;

        d.g.m.j0.c_2 prevNode = null;
        d.g.m.j0.c_2 node = nextVisibleNode(new d.g.m.j0.c_2((Object) focus), loopAround);

        // When nothing follows, the focus itself is the last node.
        if(node == null) return new d.g.m.j0.c_2((Object) focus);

        while(node != null) {
            // Only the latest copy is kept; each earlier one is recycled as the walk advances.
            if(prevNode != null) recycleNodes(prevNode);
            prevNode = d.g.m.j0.c_2.O(node);
            node = nextVisibleNode(node, loopAround);
        }

        if(prevNode != null) return prevNode;
        return null;
    }

    public boolean handleKeyEvent(int overallMask, boolean isLongPress, boolean isSuccessiveKeyPress) {
        switch(overallMask) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                if(!isLongPress && !isSuccessiveKeyPress) {
                    // navigationMode is a two-bit mask: volume up clears bit 0 and keeps bit 1,
                    // volume down keeps only bit 0.
                    navigationMode &= 2;
                    if(gestureCounter > 0) {
                        sendNavigationKey(false);
                    }
                } else if(isLongPress && !isSuccessiveKeyPress) {
                    navigationMode &= 2;
                    if(gestureCounter > 0) {
                        sendNavigationKey(true);
                    }
                } else {
                    // Repeated presses are consumed without sending a key or resetting the
                    // counter.
                    return true;
                }
                gestureCounter = 0;
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if(!isLongPress && !isSuccessiveKeyPress) {
                    navigationMode &= 1;
                    if(eventCounter > 0) {
                        sendLongNavigationKey(false);
                    }
                } else if(isLongPress && !isSuccessiveKeyPress) {
                    navigationMode &= 1;
                    if(eventCounter > 0) {
                        sendLongNavigationKey(true);
                    }
                } else {
                    return true;
                }
                eventCounter = 0;
                return true;

            case KeyEvent.KEYCODE_ESCAPE:
                if(!isLongPress && !isSuccessiveKeyPress) {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                } else if(isLongPress && !isSuccessiveKeyPress) {
                    // Long press opens the main screen when that option is set, otherwise goes
                    // Home.
                    SettingsStore settings = AppContext.instance.settings;
                    boolean value = settings.getBoolean("S_10144", false);
                    if(value) {
                        Intent intent = new Intent(AppContext.instance.context, MainScreenActivity.class);
                        AppContext.instance.context.startActivity(intent);
                    } else {
                        performGlobalAction(GLOBAL_ACTION_HOME);
                    }
                }
                return true;
        }
        // Keys not handled here return false so they pass on.
        return false;
    }

    public void adjustSeekBar(int mod) {
        if(adjustMode == ADJUST_MODE_OFF) return;

        if(adjustMode == ADJUST_MODE_LOCAL) {
            // Leave adjust mode as soon as the focus is no longer a SeekBar, so later calls return
            // at once.
            if (focusedNode == null || !SeekBar.class.getName().equals(focusedNode.getClassName())) {
                adjustMode = ADJUST_MODE_OFF;
                return;
            }

            // Refresh first so the range and current value are read fresh, not from the cached
            // node.
            focusedNode.refresh();
            AccessibilityNodeInfo.RangeInfo range = focusedNode.getRangeInfo();
            // Without RangeInfo the only way to adjust is the scroll action, forward for positive
            // mod.
            if (range == null) {
                focusedNode.performAction(mod <= 0 ? AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD : AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                return;
            }

            // Despite the name, reversed is true for the usual min < max case; either way min and
            // max end up ordered so dist is never negative.
            boolean reversed = range.getMin() < range.getMax();
            float min = (reversed)? range.getMin(): range.getMax();
            float max = (reversed)? range.getMax(): range.getMin();
            float dist = max - min;
            float progress;

            // large range: step by 5 percent
            if(dist > 20) {
                float step = (dist + 1) / 100;
                progress = range.getCurrent() + mod * 5 * step;
                // Only applies to integer ranges: if the scaled move is under one unit, it steps
                // by mod instead.
                if(range.getType() == AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_INT && Math.abs(progress - range.getCurrent()) < 1) {
                    progress = range.getCurrent() + mod;
                }

            } else {
                // Small ranges (20 units or fewer) move by exactly mod, e.g. 0..10 at 3 with mod
                // -1 gives 2.
                progress = range.getCurrent() + mod;
            }

            // Clamp so the requested value never leaves the range reported by the node.
            if (progress > max) progress = max;
            if (progress < min) progress = min;

            // When the node refuses the value, fall back to a scroll in the same direction; the
            // error is spoken only if that also fails.
            if (!setRangeProgress(focusedNode, progress)) {
                if (!focusedNode.performAction(mod <= 0 ? AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD : AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
                    AppContext.instance.speech.speak(getString(R.string.msg_seekbaradjustmenterror));
                }
                return;
            }

            // speak the current value
            String text;
            // Small ranges speak the raw value; large ranges speak progress/(dist/100), e.g. 100
            // in 0..200 is spoken as "50 percent".
            if(dist <= 20) {
                text = "" + ((int)progress);
            } else {
                float step = dist / 100;
                // Also rejects NaN, so a bad range never produces a division result to speak.
                if (!(step > 0)) return;
                text = "" + ((int)(progress / step)) + " percent";
            }
            AppContext.instance.speech.speak(text);
        }
    }

}
