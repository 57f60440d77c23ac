package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONObject;
import app.macro.Macro;
import app.translator.TranslationCallback;
import app.translator.TranslationManager;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.SpeechController;
import app.core2.ToneGenerator2;
import app.core2.ToneSequences;
import app.labels.LabelCache;
import app.remote.control.RemoteInputListener;
import app.handlers.GranularityMenu;
import corvus.shared.modules.overlay.MenuScreen;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;
import app.handlers.ScreenshotOcr;
import app.handlers.TouchGestureHandler;
import app.handlers.TouchOverlay;
import app.handlers.WindowTracker;
import app.settings.SettingsStore;
import app.gesture.GestureMapper;
import sk.rentario.corvus.R;

public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener, ToneSequences, OverlayHost, TranslationCallback {

    public boolean awaitingFocus;
    public boolean serviceEnabled = false;
    public boolean paused = false;
    public boolean active = true;

    public GranularityMenu navigator = null;
    public int navigationMode = 0;
    public TreeSet<Integer> actionIds = new TreeSet<Integer>();
    public int adjustMode = 0;
    public int defaultDirection = 1;
    public AccessibilityNodeInfo focusedNode = null;
    public int focusedHash = 0;
    public WindowTracker eventQueue = new WindowTracker();
    public StringBuilder outputBuilder = null;
    public String lastText = null;
    public d.g.m.j0.c_2 currentNodeCompat = null;
    public d.g.m.j0.c_2 candidateNode = null;
    public MenuScreen eventHandler = new MenuScreen(this);
    public int corvusTaskId = -1;
    public OverlayWindow activeDialog = null;
    public TouchOverlay activeHelper;
    public boolean allowFocus = true;
    public Macro activeFilter = null;
    public ArrayList<JSONObject> jsonItems = null;
    public int commandPosition = -1;
    public LinkedList<String> history = new LinkedList<String>();
    public String currentMacro = null;
    public LabelCache dictionary = null;
    public int cursorRow = 3;
    public int currentLevel = 3;
    public Region touchRegion = null;
    public Region clipRegion = new Region();
    public int displayId = 0;
    public String lastSpokenKey = null;
    public int[] coordinates = new int[2];

    @Override
    public void onTranslationFailed(String original, Exception e) {
    }

    public void showContextMenu() {
//Show menu
        CharSequence context = null;
        AccessibilityNodeInfo ri = getRootInActiveWindow();
        if (ri != null) {
            context = getApplicationLabel(ri.getPackageName());
        }
        String[] stringArray = getResources().getStringArray(R.array.screenreadercontextstr);
        for (int i = 0; i < stringArray.length; i++) {
            // Every entry is brought to the "id`label" form, using id 523 when none is given, so
            // the id prefix checks below work.
            if (!stringArray[i].contains("`")) {
                stringArray[i] = "523`" + stringArray[i];
            }
            if (context != null && stringArray[i].startsWith("6`")) {
                stringArray[i] += " " + context;
            }
            if (stringArray[i].startsWith("10145`")) {
                // Inserts the enable or disable word and a space after the backtick, then drops
                // the entry's last character.
                stringArray[i] = stringArray[i].replace("`", "`" + getString(allowFocus ? R.string.msg_disable : R.string.msg_enable) + " ");
                stringArray[i] = stringArray[i].substring(0, stringArray[i].length() - 1);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("stringarray", stringArray);
        intent.putExtra("title", AppUtils.getLocalizedString("title_menu"));
        AccessibilityNodeInfo focus = null;
        if (ri != null) {
            focus = findFocusedNode(ri);
        }
        // Four slots of item ids to disable; -1 leaves a slot unused.
        int[] disabled = new int[]{-1, -1, -1, -1};
        if (context == null) {
            disabled[0] = 6;
        }
        // The view id is kept for item 1 only when the label cache is loaded and the focused node
        // has a non-empty id; otherwise item 1 is disabled.
        if (dictionary != null && focus != null && focus.getViewIdResourceName() != null && focus.getViewIdResourceName().length() != 0) {
            lastSpokenKey = focus.getViewIdResourceName();
        } else {
            disabled[1] = 1;
        }
        if (focus == null || !hasRangeInfo(focus)) {
            disabled[2] = 2;
        }
        // Item 256 is disabled below API 30.
        if (Build.VERSION.SDK_INT < 30) {
            disabled[3] = 256;
        }
        intent.putExtra("disableditems", disabled);
        activeDialog = OverlayWindow.createOverlay(this, intent, 103, true);
    }

    /**
     * Scrolls the container of the given item forward or backward.
     */
    public boolean scrollContainer(d.g.m.j0.c_2 node, boolean forward, d.g.m.j0.c_2 item) {
        if (item == null) {
            item = findScrollItem(node);
        }
        // item must be non-null here, whether passed in or returned by findScrollItem.
        d.g.m.j0.c_2 container = item.u();
        int action = forward ? AccessibilityNodeInfo.ACTION_SCROLL_FORWARD : AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
        // Set before the scroll is tried, so it is replaced even when the scroll fails.
        candidateNode = d.g.m.j0.c_2.O(node);
        try {
            if (!container.P(action)) {
                return false;
            }
            // Records the direction only after the scroll action succeeded.
            awaitingFocus = forward;
            recycleCompatNodes(currentNodeCompat);
            currentNodeCompat = d.g.m.j0.c_2.O(item);
            eventHandler.waitForScroll(d.g.m.j0.c_2.O(container));
        } finally {
            // container and item are recycled on every path; the fields and waitForScroll get
            // values from separate O() calls, not these references.
            recycleCompatNodes(container, item);
        }
        return true;
    }

    public synchronized void dismissDialog() {
        OverlayWindow dialog = activeDialog;
        // activeDialog is not cleared here.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isAncestor(d.g.m.j0.c_2 node, d.g.m.j0.c_2 source) {
        if (node == null || source == null) {
            return false;
        } else {
            Set<d.g.m.j0.c_2> recyclableInfo = new HashSet<d.g.m.j0.c_2>();
            // The walk starts from source.u(), so source itself is never compared with node.
            source = source.u();
            if (source == null) {
                return false;
            }
            try {
                boolean broken = true;
                // Stops on a match, on null, or on the first exception; every value visited is
                // kept for recycling in the finally block.
                while (broken && source != null && !node.equals(source)) {
                    try {
                        recyclableInfo.add(source);
                        d.g.m.j0.c_2 nextSource = source.u();
                        source = nextSource;
                    } catch (Exception e) {
                        broken = false;
                    }
                }
                return node.equals(source);
            } finally {
                recycleCompatNodes(source);
                recycleNodes(recyclableInfo);
            }
        }
    }

    public void reloadLabels() {
        final AppContext appContext = AppContext.instance;
        if (appContext.settings.getBoolean("S_10243", true)) {
            executeCommand(1114);
        }
        dictionary = LabelCache.getInstance();
        GestureMapper.getInstance(this).reset(true);
    }

    public final void focusNode(AccessibilityNodeInfo target) {
        setFocus(target, true, 0);
    }

    public final synchronized void removeTouchOverlay() {
        TouchOverlay helper = activeHelper;
        if (helper == null) {
            return;
        }
        helper.removeOverlay();
        activeHelper = null;
    }

    public boolean supportsHtmlNavigation(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo cleanNode = null;
        AccessibilityNodeInfo target = node;
        try {
            if (node == null) {
                cleanNode = getRootInActiveWindow();
                if (cleanNode == null) {
                    return false;
                }
                // With no node given, the focused node of the active window is checked, and both
                // it and the root are recycled; a node passed in is never recycled here.
                target = findFocusedNode(cleanNode);
            }
            // Both ACTION_NEXT_HTML_ELEMENT and ACTION_PREVIOUS_HTML_ELEMENT must be present
            return (target.getActions() & 0x0C00) == 0x0C00;
        } finally {
            recycleInfos(cleanNode);
            if (node == null) {
                recycleInfos(target);
            }
        }
    }

    public void onShowScreenGesture() {
        // The gesture mapper handles this gesture only on API 33+.
        if (Build.VERSION.SDK_INT >= 33 && GestureMapper.getInstance(this).isEnabled()) {
            executeGestureCommand(GestureMapper.gestureKey(32768, 0, navigationMode));
            return;
        }
        if (navigationMode == 1) {
            switchMenu(4, false);
        }
        // After switchMenu, command 1003 runs only if navigationMode is then 0.
        if (navigationMode != 0) {
            return;
        }
        executeCommand(1003);
    }

    /**
     * Give accessibility focus to a node and speak its description.
     *
     * @param node The node that should receive accessibility focus.
     */
    public final synchronized void setFocus(AccessibilityNodeInfo node, boolean ignoreHash, int moveDirection) {
        // Reset on every call, including the early returns below.
        adjustMode = 0;
        if (node == null || node.equals(focusedNode)) {
            return;
        }
        // Nodes from this app turn reading off and are never stored as focus.
        if ("sk.rentario.corvus".equals(node.getPackageName())) {
            setReadingEnabled(false);
            return;
        }
        // From here the service owns node: the previous focus is recycled, and the caller must not
        // recycle node afterwards.
        recycleInfos(focusedNode);
        focusedNode = node;
        GestureMapper.getInstance(this).setOverrideEnabled(supportsHtmlNavigation(focusedNode));
        StringBuilder sb = new StringBuilder();
        boolean goOn = true;
        final AppContext appContext = AppContext.instance;
        // When inactive, nothing is described if settings are missing or the S_10130 option is on.
        if (!active && (appContext.settings == null || appContext.settings.getBoolean("S_10130", false))) {
            goOn = false;
        }
        if (activeFilter != null && activeFilter.loaded) {
            goOn = false;
        }
        boolean focusSet = false;
        if (goOn) {
            focusSet = describeFocusedNode(sb, ignoreHash, moveDirection);
        }
        if (sb.length() > 0) {
            // If the translator accepts the text, speaking waits for the translation callback;
            // onTranslationFailed does nothing, so a failed translation speaks nothing.
            if (appContext.settings.getBoolean("S_10247", false) && TranslationManager.getInstance().prepare(appContext.settings.getString("S_10245", null), appContext.settings.getString("S_10246", null))) {
                if (TranslationManager.getInstance().translate(sb.toString(), this)) {
                    goOn = false;
                }
            }
            if (goOn) {
                // Speech parameter 10250 is passed only while the HTML override is on and it
                // differs from parameter 10011; otherwise -1 is passed.
                appContext.speech.speak(sb.toString(), GestureMapper.getInstance(this).isOverrideEnabled() && appContext.speech != null && appContext.speech.getSpeechParam(10011) != appContext.speech.getSpeechParam(10250) ? appContext.speech.getSpeechParam(10250) : -1);
            }
        }
        // 0x40 is ACTION_ACCESSIBILITY_FOCUS. It is sent only when the caller asked for it and
        // describeFocusedNode did not report focus as already set; a window is tracked only while
        // no macro filter is active.
        if (ignoreHash && !focusSet && focusedNode != null) {
            focusedNode.performAction(0x40);
            if (activeFilter == null) {
                eventQueue.trackWindow(focusedNode);
            }
        }
    }

    public void ocrNode(AccessibilityNodeInfo target) {
        String tid = target.getViewIdResourceName();
        if (tid == null || tid.length() == 0) {
            AppContext.instance.speech.speak(getString(R.string.msg_objectwithoutid));
            return;
        }
        ScreenshotOcr.getInstance(this).startNodeOcr(null, target, tid, false);
    }

    public boolean hasRangeInfo(AccessibilityNodeInfo node) {
        return (node != null && node.getRangeInfo() != null);
    }

    public void onReadFromNodeGesture() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            executeGestureCommand(GestureMapper.gestureKey(65536, 0, navigationMode));
            return;
        }
        if (navigationMode != 0) {
            return;
        }
        executeCommand(1013);
    }

    public void moveGranularity(int granularityType) {
        // Granularity entries are built lazily from the current focus; if none can be built, a
        // message is spoken and nothing is selected.
        if (navigator.entries == null) {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            AccessibilityNodeInfo focus = null;
            if (root != null) {
                focus = findFocusedNode(root);
            }
            navigator.buildEntries(focus, supportsHtmlNavigation(focus));
            recycleInfos(root, focus);
            if (navigator.entries == null) {
                SpeechController speech = AppContext.instance.speech;
                if (speech != null) {
                    speech.speak(getString(R.string.msg_nomovementgranularities));
                }
                return;
            }
        }
        navigator.selectGranularity(granularityType);
    }

    public boolean translateOutput(boolean translationPossible) {
        // An empty buffer counts as success without translating.
        if (outputBuilder.length() == 0) {
            return true;
        }
        final AppContext appContext = AppContext.instance;
        String original = appContext.settings.getString("S_10245", null);
        String translation = appContext.settings.getString("S_10246", null);
        TranslationManager tm = TranslationManager.getInstance();
        if (original != null && translation != null && tm.isLanguageSupported(original) && tm.isLanguageSupported(translation)) {
            if (tm.prepare(original, translation)) {
                tm.translate(outputBuilder.toString(), this);
                return true;
            }
            return false;
        }
        // The problem message is spoken only when the caller did not expect translation to work.
        if (!translationPossible) {
            appContext.speech.speak(getString(R.string.msg_translatorproblem));
        }
        return false;
    }

    public boolean isScrollableContainer(d.g.m.j0.c_2 node) {
        Class touchWizView = null;
        try {
            touchWizView = Class.forName("com.sec.android.touchwiz.widget.TwAbsListView");
        } catch (ClassNotFoundException e) {
            // Not a TouchWiz device
        }
        // Every class check also requires node.L(). Without TouchWiz, touchWizView stays null and
        // is passed as such.
        return (node.L() && (isNodeOfClass(node, AbsListView.class, AbsSpinner.class, ScrollView.class, HorizontalScrollView.class, touchWizView) ||
                isNodeOfClassName(node, "android.support.v7.widget.RecyclerView") ||
                isNodeOfClassName(node, "androidx.recyclerview.widget.RecyclerView") ||
                isNodeOfClassName(node, "android.view.ViewGroup")));
    }

    public void onNextGesture() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            executeGestureCommand(GestureMapper.gestureKey(512, 0, navigationMode));
            return;
        }
        // Modes other than 0, 1 and 2 ignore the gesture; mode 2 adjusts volume by -1.
        switch (navigationMode) {
            case 0: moveFocus(1, null);
                break;
            case 1: moveInMenu(1);
                break;
            case 2: AppUtils.adjustVolume(currentLevel, cursorRow, -1);
                break;
        }
    }

    public void setTaskId(int taskID) {
        corvusTaskId = taskID;
    }

    /**
     * Moves accessibility focus in the given direction, optionally to a node whose text matches the pattern.
     */
    public synchronized boolean moveFocus(int direction, Pattern objectText) {
        return findAndFocus(direction, objectText, 0);
    }

    public void onExtraGesture() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            executeGestureCommand(GestureMapper.gestureKey(1024, 0, navigationMode));
        }
    }

    public void updatePassthroughRegion(boolean passExclusion) {
        if (passExclusion) {
            // touchRegion must already be non-null. Clearing it removes passthrough; otherwise the
            // saved clipRegion is applied.
            touchRegion.setEmpty();
        } else {
            touchRegion.set(clipRegion);
        }
        setTouchExplorationPassthroughRegion(displayId, touchRegion);
    }

    /**
     * Executes a tap action at the specified location using GestureDescription.
     *
     * @param target The Rect object defining the location to tap.
     * @return True if the gesture was dispatched successfully, false otherwise.
     */
    public boolean tapAt(android.graphics.Rect target) {
        int xPos = target.centerX();
        int yPos = target.centerY();

        GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
        Path path = new Path();
        path.moveTo(xPos, yPos);
        // For Rect(0, 0, 100, 50) the stroke runs from (50, 25) to (60, 35), starts after 10 ms
        // and lasts 200 ms. The result only says the gesture was dispatched, since no callback is
        // given.
        path.lineTo(xPos + 10, yPos + 10);

        gestureBuilder.addStroke(new GestureDescription.StrokeDescription(path, 10L, 200L));
        return dispatchGesture(gestureBuilder.build(), null, null);
    }

    public synchronized boolean findAndFocus(int direction, Pattern objectText, int objectHash) {
        AccessibilityNodeInfo ri = getRootInActiveWindow();
        if (ri == null) {
            return false;
        }
        AccessibilityNodeInfo focus = null;
        try {
            focus = findFocusedNode(ri);
            defaultDirection = 1;
            // HTML element navigation and container scrolling are tried only for a directional
            // move without a target hash; either one succeeding ends the move without changing
            // focus.
            if (direction != 0 && objectHash == 0) {
                // Prefer HTML element navigation, then scrolling of the enclosing container
                if (supportsHtmlNavigation(focus) && moveHtmlElement(focus, direction, "")) {
                    return true;
                }
                final SettingsStore settings = AppContext.instance.settings;
                // Scrolling at the edge is on by default and is skipped while a macro filter that
                // is not visible is active.
                if (settings != null && settings.getBoolean("S_10093", true)) {
                    if (activeFilter == null || activeFilter.visible) {
                        d.g.m.j0.c_2 c = new d.g.m.j0.c_2((Object) focus);
                        d.g.m.j0.c_2 scrollTarget = findScrollTarget(c, direction > 0);
                        if (scrollTarget != null && scrollContainer(c, direction > 0, scrollTarget)) {
                            return true;
                        }
                    }
                }
            }
            // When a hash is given it decides the target and any text pattern is ignored.
            if (objectHash != 0) {
                objectText = null;
            }
            d.g.m.j0.c_2 cn;
            if (direction != 0) {
                cn = nextNode(new d.g.m.j0.c_2((Object) focus), direction > 0);
            } else {
                cn = new d.g.m.j0.c_2((Object) focus);
            }
            while (true) {
                if (direction != 0 && shouldSkipNode(cn)) {
                    cn = nextNode(cn, direction > 0);
                    continue;
                }
                // The walk continues past this node while it is not the requested one: the hash
                // differs, the text pattern does not match the node's n(), or, with neither given,
                // skipEmptyNodes() applies and the node gets the empty-node check below.
                if (cn != null && direction != 0 && (objectHash == 0 || cn.hashCode() != objectHash)
                        && (objectHash != 0 || objectText != null || skipEmptyNodes())
                        && (objectText == null || cn.n() == null || !objectText.matcher(cn.n().toString()).matches())) {
                    if (objectHash != 0 || objectText != null || !skipEmptyNodes()) {
                        // Not the requested node yet, advance
                        cn = nextNode(cn, direction > 0);
                        continue;
                    }
                    if (isEmptyNode(cn)) {
                        recycleInfos(focusedNode);
                        // An empty node becomes focusedNode, replacing and recycling the old one,
                        // and the search reruns with the same arguments.
                        focusedNode = cn.c0();
                        return findAndFocus(direction, objectText, objectHash);
                    }
                }
                AccessibilityNodeInfo target = null;
                if (cn != null) {
                    // setFocus stores the node it is given and recycles the previous one, so it
                    // receives its own copy here rather than the r() value.
                    target = AccessibilityNodeInfo.obtain((AccessibilityNodeInfo) cn.r());
                }
                if (target == null) {
                    ToneGenerator2 tones = AppContext.instance.toneGenerator;
                    if (tones != null) {
                        tones.playDefault(2, false);
                    }
                    return false;
                }
                // A focus in place (direction 0) clears the stored hash before focusing.
                if (direction == 0) {
                    focusedHash = 0;
                }
                setFocus(target, true, direction);
                return true;
            }
        } finally {
            // Root and focus are recycled on every exit, including the recursive path and the
            // early returns.
            recycleInfos(ri, focus);
        }
    }

    public void onNextAlternateGesture() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            executeGestureCommand(GestureMapper.gestureKey(512, 1, navigationMode));
        }
    }

    public void updatePassthroughBounds(View triggerView) {
        if (triggerView == null || touchRegion == null) {
            return;
        }
        triggerView.getLocationOnScreen(coordinates);
        // coordinates becomes the view's bottom-right corner on screen: a view at (0, 100) sized
        // 1080x200 gives (1080, 300), and the region becomes (0, 0, 1080, 300).
        coordinates[0] += triggerView.getWidth();
        coordinates[1] += triggerView.getHeight();
        // A zero right or bottom edge leaves the region unchanged.
        if (coordinates[0] == 0 || coordinates[1] == 0) {
            return;
        }
        final android.graphics.Rect previousBounds = touchRegion.getBounds();
        if (Build.VERSION.SDK_INT >= 33) {
            // The threshold is updated on API 33+ even when the bounds are unchanged.
            TouchGestureHandler.setThreshold(coordinates[1]);
        }
        if (coordinates[0] == previousBounds.right && coordinates[1] == previousBounds.bottom) {
            return;
        }
        touchRegion.set(0, 0, coordinates[0], coordinates[1]);
        clipRegion.set(touchRegion);
        displayId = triggerView.getDisplay().getDisplayId();
        // The new region is applied here only while serviceEnabled is false.
        if (!serviceEnabled) {
            setTouchExplorationPassthroughRegion(displayId, clipRegion);
        }
    }
}
