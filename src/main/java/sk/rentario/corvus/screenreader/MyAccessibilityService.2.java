package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.Region;
import android.os.PowerManager;
import android.speech.tts.UtteranceProgressListener;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.macro.Macro;
import app.macro.MacroEditorActivity;
import app.translator.TranslationCallback;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.labels.CustomLabel;
import app.labels.LabelCache;
import app.editor.EditorActivity;
import app.remote.control.RemoteInputController;
import app.remote.control.RemoteInputListener;
import app.handlers.EventHandler;
import app.handlers.GranularityMenu;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;
import app.gesture.CustomActionsFragment;
import app.gesture.GestureMapper;
import app.sound.RoleSoundPlayer;
import app.settings.PrefsBackup;
import app.settings.SettingsActivity;
import app.settings.SettingsStore;
import sk.rentario.corvus.R;

/**
 * Accessibility service that turns gestures, keys, focus, scroll and speech events into
 * navigation, dialogs and macro recording. Node references held in fields are recycled before they
 * are replaced.
 */
public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener, ToneSequences, OverlayHost, TranslationCallback {

    public boolean serviceEnabled = false;
    public boolean paused = false;
    public boolean active = true;

    public GranularityMenu navigator = null;

    /**
     * Bits 0 and 1 are set and cleared separately, so the value ranges 0 to 3. Key handlers treat
     * 0 as plain navigation, and 1 or 2 as single modes.
     */
    public int navigationMode = 0;
    public int gestureCounter = 0;
    public int eventCounter = 0;
    public int counter = 0;
    public TreeSet<Integer> actionIds = new TreeSet<Integer>();
    public int adjustMode = 0;
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Continuous reading state: 0 is idle, 1 advances by node, 2 advances by granularity. Only
     * setSpeechState changes it.
     */
    public int blockCount = 0;
    public HashMap<String, String> settingsMap = new HashMap<String, String>();

    public int defaultDirection = 1;

    public AccessibilityNodeInfo focusedNode = null;
    public int focusedHash = 0;
    public StringBuilder outputBuilder = null;
    public AccessibilityNodeInfo cachedNode = null;
    public EventHandler eventHandler = new EventHandler(this);
    public int corvusTaskId = -1;

    public OverlayWindow activeDialog = null;
    public boolean allowFocus = true;
    public Macro activeFilter = null;
    public LinkedList<String> history = new LinkedList<String>();
    public String currentMacro = null;
    public StringBuilder scratchBuilder = new StringBuilder(200);
    public LabelCache dictionary = null;
    public int cursorRow = 3;
    public int currentLevel = 3;
    public Region touchRegion = null;

    public UtteranceProgressListener speechListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String pUtteranceId) { setSpeechState(3); }
        @Override
        public void onError(String pUtteranceId) { }
        @Override
        public void onStart(String pUtteranceId) { }
    };

    public String lastSpokenKey = null;
    /**
     * Set while a background task runs. Calls made while it is set are dropped, not queued.
     */
    public AtomicBoolean scanInProgress = new AtomicBoolean(false);

    public void sendNavigationKey(boolean back) {
        GestureMapper mapper = GestureMapper.getInstance(this);
        if (mapper.isEnabled()) {
            // Forward gives step 1 and back gives step 5.
            int step = (back ? 4 : 0) + 1;
            performActionByKey(GestureMapper.gestureKey(0, 0, step));
        } else if (!back) {
            handleCommand(1071);
        }
    }

    public void runOnceInBackground(Runnable task) {
        // Only the caller that flips the flag from false to true starts a worker.
        if (!scanInProgress.compareAndSet(false, true)) return;
        Thread worker = new Thread(() -> waitForScanAndPost(task));
        worker.start();
    }

    public void appendCheckedState(AccessibilityEvent event,
                                    AccessibilityNodeInfo source, StringBuilder text) {
        // refresh() must succeed before isChecked() is read, so a stale node never reports an old
        // state. The source is recycled either way.
        if (focusedNode != null && focusedNode.isCheckable() && focusedNode.refresh()) {
            text.append(RoleSoundPlayer.getInstance(this).getRoleText(
                    focusedNode.isChecked() ? 3 : 4,
                    RemoteInputController.getInstance().isConnected()));
        }
        recycleInfos(source);
    }

    public void toggleReadingMode() {
        // Keeps only bit 1, for example 3 becomes 2. If bit 1 was not set the result is 0 and
        // nothing toggles.
        navigationMode &= 2;
        if (navigationMode == 0) return;
        SettingsStore prefs = AppContext.instance.settings;
        if (prefs != null && prefs.getBoolean("S_10086", false)) {
            active = !active;
            setServiceEnabled(true);
        }
    }

    /**
     * Every path that does not return early starts a DelayedEventTask with the filled intent and
     * any message text. That includes unknown selectors and 10145, which pass an empty intent.
     */
    public void openDialog(final int selector, boolean delayed) {
        Class<?> dialogClass = EditorActivity.class;
        final Intent config = new Intent();
        final StringBuffer extraText = new StringBuffer();
        switch (selector) {
            case 256:
                config.putExtra("title", getString(R.string.msg_ocrmenu) + ":");
                // Each entry is "command id`label". The list dialog splits at the backtick.
                config.putExtra("stringarray", new String[]{
                        "1116`" + getString(R.string.msg_objectocr),
                        "1119`" + getString(R.string.msg_objectocrandlabel),
                        "1115`" + getString(R.string.msg_screenocr)
                });
                dialogClass = ListDialogActivity.class;
                config.putExtra("uiclassname", dialogClass.getCanonicalName());
                break;
            case 1:
                // No dictionary means nothing to edit, so no task is started.
                if (dictionary == null) return;
                CustomLabel entry = dictionary.getEntry(lastSpokenKey);
                config.putExtra("title",
                        AppUtils.getLocalizedString("title_enter_description"));
                config.putExtra("text", entry != null ? entry.label : "");
                config.putExtra("kbdindex", 1);
                config.putExtra("uiclassname", dialogClass.getCanonicalName());
                break;
            case 2: {
                AccessibilityNodeInfo root = getRootInActiveWindow();
                AccessibilityNodeInfo input = (root != null)
                        ? root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY) : null;
                if (input == null) return;
                input.getRangeInfo();
                config.putExtra("title", String.format(
                        getString(R.string.title_entervaluebetween), 0.0, 100.0));
                // The percent sign is stripped so the number-only field receives digits, for
                // example "45%" becomes "45".
                config.putExtra("text", getRangeText(input).replace("%", ""));
                config.putExtra("allowedkeyboards", ToneSequences.beepPattern);
                config.putExtra("kbdindex", 1);
                config.putExtra("min_length", 1);
                config.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER);
                config.putExtra("uiclassname", dialogClass.getCanonicalName());
                break;
            }
            case 3: {
                ArrayList<String> actions = collectActionLabels(0);
                GestureMapper.getInstance(this).addCustomEntries(actions);
                // With no actions only the message is passed on. The intent gets no UI class.
                if (actions.size() == 0) {
                    extraText.append(getString(R.string.msg_noactions));
                } else {
                    config.putExtra("title", getString(R.string.title_accessibilityactions));
                    config.putExtra("stringarray", actions.toArray(new String[actions.size()]));
                    dialogClass = ListDialogActivity.class;
                    config.putExtra("uiclassname", dialogClass.getCanonicalName());
                }
                break;
            }
            case 5:
                config.putExtra("title",
                        getString(R.string.item_screenreaderContextMenu_functionsList)
                                .split("`")[1] + ":");
                config.putExtra("stringarray", GestureMapper.getActionList(
                        GestureMapper.getInstance(this).isOverrideEnabled()));
                config.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
                config.putExtra("searchmode", 1);
                break;
            case 4:
                config.putExtra("title", AppUtils.getLocalizedString("title_details"));
                config.putExtra("text", (outputBuilder != null) ? outputBuilder.toString() : "");
                config.putExtra("kbdindex", 0);
                config.putExtra("allowedkeyboards", ToneSequences.singlePattern);
                config.putExtra("uiclassname", dialogClass.getCanonicalName());
                break;
            case 6: {
                AccessibilityNodeInfo current = (focusedNode != null)
                        ? focusedNode : getRootInActiveWindow();
                if (current != null && current.getPackageName() != null) {
                    String appLabel = getAppLabel(current.getPackageName());
                    if (appLabel != null) {
                        config.putExtra("uiclassname", SettingsActivity.class.getCanonicalName());
                        config.putExtra("profiletomodify",
                                "app_" + current.getPackageName().toString());
                        config.putExtra("title", appLabel + " - "
                                + AppUtils.getLocalizedString("title_screenreadersettings"));
                        config.putExtra("strings", new int[]{R.array.settings_screenreaderforappstr});
                        break;
                    }
                }
                // Reached when there is no node, no package or no app label.
                extraText.append(getString(R.string.msg_not_available));
                break;
            }
            case 10145:
                // The toggle runs 200 ms later. The task below still starts with an empty intent.
                postDelayed(200L, () -> toggleReading());
                break;
            default:
                break;
        }
        new Thread(new DelayedEventTask(this, delayed, selector, config, extraText)).start();
    }

    public void activateSecondaryMode() {
        if ((navigationMode & 2) == 0) {
            // The tone plays only when bit 1 turns on, not on repeated calls.
            AppContext.instance.feedback.play(7, true);
        }
        navigationMode |= 2;
        eventCounter = 1;
    }

    public void sendLongNavigationKey(boolean forward) {
        GestureMapper mapper = GestureMapper.getInstance(this);
        if (mapper.isEnabled()) {
            // True gives offset 6 and false gives offset 2.
            int offset = (forward ? 4 : 0) + 2;
            performActionByKey(GestureMapper.gestureKey(0, 0, offset));
            return;
        }
        if (forward) {
            handleCommand(1005);
            return;
        }
        AppContext ctx = AppContext.instance;
        if (ctx.speech.isSpeaking()) {
            ctx.speech.stopSpeaking();
        } else if (MacroEditorActivity.getRunningInstance() != null) {
            addFocusToHistory();
        } else {
            currentLevel = KioskActivity.cycleVolumeGestureMode(currentLevel);
        }
    }

    /**
     * Returns true only when the source is new and describeNode produced something. A repeated
     * focus on the current or cached node is ignored except for Firefox nodes.
     */
    public boolean handleFocusChange(AccessibilityEvent event, AccessibilityNodeInfo source,
                                      StringBuilder text) {
        if (source == null) return false;
        if ((source.equals(focusedNode) || source.equals(cachedNode)) && !isFirefoxNode(source)) {
            return false;
        }
        // The previous cached node is released first. If describeNode fails, cachedNode stays
        // null.
        recycleInfos(cachedNode);
        d.g.m.j0.c_2 child = null;
        cachedNode = null;
        int descriptionCode = describeNode(source, text, false);
        if (descriptionCode <= 0) return false;
        if (serviceEnabled || touchRegion != null) {
            d.g.m.j0.c_2 target = new d.g.m.j0.c_2((Object) source);
            // A descendant is preferred. The forward neighbour is tried first, then the backward
            // one, and each is used only if it lies inside the source.
            if (isNavigable(target) && !supportsHtmlNavigation(source)) {
                child = nextVisibleNode(target, true);
                if (child == null || !isAncestor(target, child)) {
                    child = nextVisibleNode(target, false);
                    if (child != null && isAncestor(target, child)) target = child;
                } else {
                    target = child;
                }
            }
            cachedNode = (AccessibilityNodeInfo) target.r();
            if ("com.google.android.gm".equals(event.getPackageName())) {
                // Gmail gets explicit focus on a copy, so cachedNode stays usable after focusNode.
                focusNode(AccessibilityNodeInfo.obtain(cachedNode));
            }
            // The unused neighbour is released. The chosen target now lives on in cachedNode.
            if (child != null && !child.equals(target)) recycleNodes(child);
        }
        return true;
    }

    public void toggleSecondaryFlag() {
        navigationMode &= 1;
        if (navigationMode == 0) return;
        SettingsStore prefs = AppContext.instance.settings;
        if (prefs != null && prefs.getBoolean("S_10086", false)) {
            active = !active;
            setServiceEnabled(true);
        }
    }

    public void recycleCachedNode(AccessibilityEvent event,
                                   AccessibilityNodeInfo source, StringBuilder text) {
        if (source == null || cachedNode == null) return;
        if (cachedNode != null) {
            // A copy is passed so cachedNode is not consumed by focusNode.
            focusNode(AccessibilityNodeInfo.obtain(cachedNode));
        }
    }

    public void sendScrollForward() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(4096, 0, navigationMode));
        }
    }

    /**
     * Web content goes to handleNavigationKey for any key. Otherwise only Alt+E and Alt+B are
     * consumed, with Shift searching backwards.
     */
    public boolean handleAltKey(KeyEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) return false;
        AccessibilityNodeInfo current = null;
        try {
            current = findFocusedNode(root);
            if (current == null) return false;
            if (supportsHtmlNavigation(current)) return handleNavigationKey(current, event);
            if (!event.isAltPressed()) return false;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_E:
                    // The key-up is consumed too, so the app never sees a release without its
                    // press.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    findNode(event.isShiftPressed() ? -1 : 1,
                            (Pattern) navigator.matchersByFlag.get(-64));
                    return true;
                case KeyEvent.KEYCODE_B:
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    findNode(event.isShiftPressed() ? -1 : 1,
                            (Pattern) navigator.matchersByFlag.get(-32));
                    return true;
                default:
                    return false;
            }
        } finally {
            // Runs on every return path, including the early ones.
            recycleInfos(root, current);
        }
    }

    public void sendScrollBackward() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(8192, 0, navigationMode));
        }
    }

    public void resetAndHandleWindow(AccessibilityEvent event,
                                      AccessibilityNodeInfo source, StringBuilder text) {
        // Entries from the previous window are dropped before the new window is read.
        navigator.entries = null;
        appendEventText(event, source, text, false);
        recycleInfos(source);
    }

    public void sendSelectKey() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(64, 0, navigationMode));
        } else if (navigationMode == 1) {
            moveGranularity(-1);
        } else if (navigationMode == 2) {
            // Mode 3 matches no branch and the key does nothing.
            AppUtils.adjustVolume(currentLevel, cursorRow, 1);
        } else if (navigationMode == 0) {
            findNode(-1, null);
        }
    }

    /**
     * 1 and 2 start continuous reading, 0 stops it and restores rate and pitch, and any other
     * value advances in the current mode. When the next step fails, the call with 0 ends reading.
     * A call with 3 while idle reaches that call, which returns at once because blockCount is
     * already 0.
     */
    public void setSpeechState(int state) {
        if (state != 1 && state != 2) {
            if (state == 0) {
                // Stopping twice is a no-op.
                if (blockCount == state) return;
                blockCount = state;
                AppContext ctx = AppContext.instance;
                ctx.speech.setUtteranceListener(null);
                ctx.speech.setKeepAwake(Boolean.FALSE);
                // The empty utterance is spoken after the listener is cleared, so its completion
                // does not trigger another step.
                ctx.speech.speak("");
                ctx.speech.setSpeechRate(ctx.speech.getSpeechParam(10010));
                ctx.speech.setPitch(ctx.speech.getSpeechParam(10011));
                return;
            }
        } else {
            blockCount = state;
            AppContext ctx = AppContext.instance;
            ctx.speech.setSpeechRate(ctx.speech.getSpeechParam(10165));
            ctx.speech.setUtteranceListener(speechListener);
        }
        AppContext.instance.speech.setKeepAwake(Boolean.TRUE);
        if (blockCount == 1 && findNode(1, null)) {
            return;
        }
        if (blockCount == 2 && moveByGranularity(1)) {
            return;
        }
        setSpeechState(0);
    }

    public void sendCustomKey() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(64, 512, navigationMode));
        }
    }

    /**
     * Acts only for events that report a scroll range, and only when accessibility focus has
     * scrolled out of view. Focus then moves to the edge of the scrolled container nearest where
     * focus was.
     */
    public void handleScrollEvent(AccessibilityEvent event, AccessibilityNodeInfo source) {
        try {
            if (source == null) return;
            AccessibilityNodeInfo current = null;
            try {
                if (event != null) {
                    if (event.getMaxScrollX() != 0 || event.getMaxScrollY() != 0) {
                        if (supportsHtmlNavigation(source)) return;
                        AccessibilityNodeInfo root = getRootInActiveWindow();
                        if (root == null) return;
                        AccessibilityNodeInfo focus = root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
                        if (focus != null && focus.isVisibleToUser()) return;
                        current = source;
                        while (true) {
                            // Descend through containers that wrap a single child
                            if (current.getChildCount() == 1) {
                                AccessibilityNodeInfo onlyChild = current.getChild(0);
                                AccessibilityNodeInfo previous = current;
                                current = onlyChild;
                                recycleInfos(previous);
                                continue;
                            }
                            // Children are fetched by index below, so a leaf has nothing to choose
                            // from.
                            if (current.getChildCount() < 1) return;
                            // Climb from the focused node to its ancestor directly below current
                            AccessibilityNodeInfo walker = focus;
                            while (walker != null) {
                                AccessibilityNodeInfo parent = walker.getParent();
                                // Nodes are compared by hashCode. walker ends as the child of
                                // current that contains focus, or null if focus lies outside
                                // current.
                                if (parent == null || parent.hashCode() == current.hashCode()) break;
                                // The focus node itself is kept, because the hash comparisons
                                // below still use it.
                                if (focus.hashCode() != walker.hashCode()) recycleInfos(walker);
                                walker = parent;
                            }
                            int markerIndex = -1;
                            int firstVisible = -1;
                            int lastVisible = -1;
                            int index = 0;
                            while (index < current.getChildCount()) {
                                AccessibilityNodeInfo child = current.getChild(index);
                                if (child != null) {
                                    if (markerIndex == -1 && walker != null
                                            && child.hashCode() == walker.hashCode()) {
                                        markerIndex = index;
                                    }
                                    if (child.isVisibleToUser()) {
                                        if (firstVisible == -1) firstVisible = index;
                                        lastVisible = index;
                                    }
                                    recycleInfos(child);
                                }
                                index++;
                            }
                            if (markerIndex == -1) {
                                // When focus is not among the children, depth above zero counts it
                                // as above the list. Otherwise the last visible child is used.
                                markerIndex = (eventHandler.depth > 0)
                                        ? -1 : lastVisible;
                            }
                            if (firstVisible == -1 || lastVisible == -1) return;
                            // With visible children 3 to 7 and the marker at 1, child 3 gets focus
                            // and the search moves forward. A marker at 9 focuses child 7 and
                            // searches backwards.
                            focusNode(markerIndex < firstVisible
                                    ? current.getChild(firstVisible)
                                    : current.getChild(lastVisible));
                            int direction = markerIndex < firstVisible
                                    ? 1 : -1;
                            findMatchingNode(direction, null, 0);
                            return;
                        }
                    }
                }
            } finally {
                recycleInfos(source, current);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void sendFirstKey() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(64, 1, navigationMode));
            return;
        }
        if (navigationMode != 0) return;
        if (!focusFirstNavigable(false)) {
            // Tone 2 signals that nothing could be focused.
            AppContext.instance.feedback.play(2, true);
        }
    }

    public void addMacroStep(int step, String payload) {
        switch (step) {
            case 1:
                // History holds null for step 1, the target profile for step 2, and "5`" plus the
                // focused node's text for step 3.
                history.add(null);
                break;
            case 2:
                history.add(currentMacro);
                break;
            case 3:
                history.add("5`" + scratchBuilder.toString());
                break;
            case 501:
                history.clear();
                break;
            case 518:
                // Without a title the editor is opened first (request 518, at least one
                // character). Its result calls back here with the payload to save.
                if (payload == null) {
                    final Intent input = new Intent();
                    input.putExtra("title", AppUtils.getLocalizedString("title_enter_title"));
                    input.putExtra("text", "");
                    input.putExtra("kbdindex", 1);
                    input.putExtra("min_length", 1);
                    input.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                    activeDialog = OverlayWindow.createOverlay(this, input, 518, true);
                    break;
                }
                // History is cleared only after saving. Unknown steps leave it untouched.
                CustomActionsFragment.saveMacro(history, currentMacro, payload);
                history.clear();
                break;
        }
    }

    public void sendItemKey() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(64, 8, navigationMode));
        } else if (navigationMode == 0) {
            showContextMenu();
        }
    }

    public void showMacroBuilder() {
        final String[] choices;
        // An empty history means a new chain. The first choice picks the target, either the
        // override profile or the defaults.
        if (history.size() == 0) {
            PrefsBackup profile = SettingsStore.getInstance().getOverrideProfile();
            if (profile != null) {
                choices = new String[]{
                        String.format(getString(R.string.item_simpleMacroBuilder_addToApp),
                                profile.getDescription()),
                        getString(R.string.item_simpleMacroBuilder_addToDefaults)};
                currentMacro = profile.getName();
            } else {
                choices = new String[]{getString(R.string.item_simpleMacroBuilder_addToDefaults)};
                currentMacro = null;
            }
        } else {
            AccessibilityNodeInfo node = null;
            AccessibilityNodeInfo root = getRootInActiveWindow();
            if (root == null) return;
            try {
                node = findFocusedNode(root);
            } catch (Exception ignored) {
            }
            if (node == null) return;
            scratchBuilder.setLength(0);
            appendNodeText(node, scratchBuilder);
            // A node without text cannot be recorded, so no menu appears.
            if (scratchBuilder.length() == 0) return;
            choices = new String[]{
                    String.format(getString(R.string.item_simpleMacroBuilder_addClick), scratchBuilder.toString()),
                    getString(R.string.item_simpleMacroBuilder_cancel),
                    getString(R.string.item_simpleMacroBuilder_save)};
        }
        final Intent choiceConfig = new Intent();
        choiceConfig.putExtra("stringarray", choices);
        choiceConfig.putExtra("title", getString(R.string.title_clickchain));
        activeDialog = OverlayWindow.createOverlay(this, choiceConfig, 7, true);
    }

    public void sendFocusKey() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(128, 0, navigationMode));
        }
    }
}
