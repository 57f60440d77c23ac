package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Region;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.UtteranceProgressListener;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.core.MainMenuActivity;
import app.ThemeSettings;
import app.alarm.AlarmActivity;
import app.musicplayer.AudioPlayerActivity;
import app.macro.Macro;
import app.translator.TranslationCallback;
import app.core2.ToneSequences;
import app.core2.SpeechController;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.labels.LabelCache;
import app.remote.control.RemoteInputListener;
import app.remote.control.RemoteInputController;
import app.handlers.ClassNames;
import app.handlers.WindowTracker;
import app.handlers.GranularityMenu;
import app.handlers.TouchOverlay;
import app.handlers.OverlayWindow;
import app.handlers.OverlayHost;
import app.handlers.EventHandler;
import app.handlers.SensorHelper;
import app.settings.SettingsStore;
import app.gesture.GestureMapper;

import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.R;

public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener, ToneSequences, OverlayHost, TranslationCallback {

    public static boolean firstRun;
    public static boolean restarting;
    public static MyAccessibilityService instance;

    public AccessibilityServiceInfo serviceInfo;
    public boolean paused;
    public TouchOverlay touchOverlay;
    public boolean serviceEnabled = false;
    public boolean active2 = false;
    public boolean active = true;
    public boolean active3 = false;

    public GranularityMenu navigator = null;
    public int navigationMode = 0;
    public int counter = 0;
    public int eventCounter = 0;
    public int heldKey = 0;
    public TreeSet<Integer> actionIds = new TreeSet<>();
    public CountDownTimer keyHoldTimer = null;
    public int adjusting = 0;
    public PowerManager.WakeLock wakeLock = null;
    public int blockCount = 0;
    public HashMap<String, String> attributes = new HashMap<>();
    public int axisMode = 1;

    public AccessibilityNodeInfo focusedNode = null;
    public int focusedHash = 0;
    public WindowTracker windowTracker = new WindowTracker();
    public StringBuilder printText = null;
    public long lastEventTime = 0L;
    public String lastText2 = null;
    public AccessibilityNodeInfo cachedNode = null;
    public d.g.m.j0.c_2 compatNode = null;
    public d.g.m.j0.c_2 previousCompatNode = null;

    public EventHandler eventHandler = new EventHandler(this);
    public int watchedPackageId = -1;
    public OverlayWindow activeDialog = null;
    public boolean allowFocus = true;
    public Macro activeFilter = null;
    public ArrayList<JSONObject> jsonItems = null;
    public int commandPosition = -1;
    public LinkedList<String> history = new LinkedList<>();
    public String currentMacro = null;
    public StringBuilder scratchBuilder = new StringBuilder(200);
    public LabelCache labelCache = null;
    public int position = 3;
    public int lastPosition = 3;

    public Region touchRegion = null;
    public Region clipRegion = new Region();
    public int displayId = 0;
    public String scratch = "";
    public int repeatCount = 1;
    public boolean ignoringKeys = false;
    public Handler handler = new Handler();

    public UtteranceProgressListener speechListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            MyAccessibilityService.this.setSpeechState(3);
        }

        @Override
        public void onError(String utteranceId) {
        }

        @Override
        public void onStart(String utteranceId) {
        }
    };

    public CountDownTimer fetchTimer = new CountDownTimer(50L, 50L) {
        @Override
        public void onFinish() {
            MyAccessibilityService.this.runMacroStep();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    public String lastPackageName = null;
    public String lastSpokenKey = null;
    public AtomicBoolean busy = new AtomicBoolean(false);
    public int[] locationBuffer = new int[2];
    public AtomicBoolean scanInProgress = new AtomicBoolean(false);

    /**
     * The "position" extra becomes the step code, with no text; a missing extra gives 0.
     */
    private void handlePositionIntent(Intent intent) {
        addMacroStep(intent.getIntExtra("position", 0), null);
    }

    private void handleTextIntent(Intent intent) {
        addMacroStep(518, intent.getStringExtra("text"));
    }

    /**
     * Works only with a live instance on API 30 or later, otherwise returns false and leaves
     * S_10220 untouched. The flipped S_10220 value (default true) is committed before it is
     * applied, and the new value is returned.
     */
    public static boolean toggleTouchPassthrough() {
        if (instance != null && Build.VERSION.SDK_INT >= 30) {
            AppContext vars = AppContext.instance;
            Boolean toTTONOFF = !vars.settings.getBoolean("S_10220", true);
            SettingsStore settings = vars.settings;
            settings.begin();
            settings.setBoolean("S_10220", toTTONOFF);
            settings.commit();

            // Turning on goes through updateTouchRegion, so touch exploration is requested only if
            // S_10035 is also on.
            if (toTTONOFF) {
                updateTouchRegion();
            } else {
                MyAccessibilityService service = instance;
                service.touchRegion = null;
                AccessibilityServiceInfo info = service.serviceInfo;
                info.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
                service.setServiceInfo(info);
            }
            return toTTONOFF;
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a service is not an Activity context.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, MainScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Objects with a formal name start a macro session; any other object is launched as the MAIN
     * activity of its "package"/"class". Every failure, including a missing activity, is dropped
     * silently.
     */
    private void openFromJson(JSONObject jSONObject) {
        try {
            if (GestureMapper.hasFormalName(jSONObject)) {
                Macro filterInput = new Macro();
                if (filterInput.readJson(jSONObject)) {
                    loadSession(filterInput);
                }
            } else {
                Intent intent = new Intent();
                intent.setClassName(jSONObject.optString("package"), jSONObject.optString("class"));
                intent.setAction("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs both S_10035 and S_10220 (each defaulting to true). An empty, non-null touchRegion
     * marks passthrough as active. The closing setServiceEnabled(false) resets the counters and
     * modes, and because touchRegion is then non-null the flags go through setPassthroughEnabled
     * rather than setServiceInfo.
     */
    public static void updateTouchRegion() {
        if (instance != null && Build.VERSION.SDK_INT >= 30) {
            AppContext ctx = AppContext.instance;

            Boolean r = ctx.settings.getBoolean("S_10035", true) && ctx.settings.getBoolean("S_10220", true);

            if (r) {
                instance.serviceInfo.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
                instance.setServiceInfo(instance.serviceInfo);

                instance.touchRegion = new Region();
            } else {
                instance.touchRegion = null;
            }
            instance.setServiceEnabled(false);
        }
    }

    private void requestNavigation(int i) {
        focusMatchingNode(1, i, null);
    }

    /**
     * Sleeps on the calling thread before posting, so call it from a background thread; sleeping
     * on the handler's own thread would also hold back the post.
     */
    private void runAfterDelay(long millis, Runnable runnable2) {
        if (millis <= 0) {
            handler.post(runnable2);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
        handler.post(runnable2);
    }

    private void announcePassthroughHint() {
        AppContext.instance.speech.speak(getString(R.string.msg_passkeythrough) + ". " + getString(R.string.msg_terminatebytouch));
        ignoringKeys = true;
    }

    /**
     * Runs on the thread started by setServiceEnabled(true) and waits one second before reading
     * the active window. A null root or package ends up in the catch. The remote listener is
     * registered only outside this app's own package.
     */
    private void checkPassthroughPackage() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        if (!AppContext.instance.unlocked) {
            AudioPlayerActivity.notifyPlayerChanged(false);
        }
        try {
            String packageName = getRootInActiveWindow().getPackageName().toString();
            if (isScreenReaderOn() && RemoteInputController.getInstance().isConnected() && !packageName.equals("sk.rentario.corvus")) {
                RemoteInputController.getInstance().setInputListener(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Polls up to 20 times at 100 ms, about 2 s, for navigationMode to return to 0. The runnable
     * is posted only if that happens in time; scanInProgress is cleared in either case.
     */
    private void waitForScanAndPost(Runnable runnable2) {
        int timeout = 20;
        while (timeout > 0) {
            try {
                Thread.sleep(100);
            } catch (Exception e2) {
            }
            if (navigationMode == 0) {
                break;
            }
            timeout--;
        }
        int i = timeout;
        if (i > 0) {
            handler.post(runnable2);
        }
        scanInProgress.set(false);
    }

    /**
     * Returns false for a null argument, when n() is null, or when no class is given.
     */
    public static boolean hasNodeOfClass(d.g.m.j0.c_2 compat, Class<?>... clsArr) {
        if (compat != null && compat.n() != null) {
            for (Class<?> cls : clsArr) {
                if (ClassNames.isAssignableToClass(compat.n(), cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean nodeMatchesText(d.g.m.j0.c_2 compat, CharSequence charSequence) {
        return compat != null && ClassNames.isAssignableByName(compat.n(), charSequence);
    }

    public static void recycleAllNodes(Collection<d.g.m.j0.c_2> collection) {
        if (collection == null) {
            return;
        }
        for (d.g.m.j0.c_2 compat : collection) {
            if (compat != null) {
                try {
                    sk.rentario.corvus.R();
                } catch (Exception e) {
                }
            }
        }
        collection.clear();
    }

    public static MyAccessibilityService getInstance() {
        return instance;
    }

    public static void recycleNodes(d.g.m.j0.c_2... compatArr) {
        if (compatArr == null) {
            return;
        }
        for (d.g.m.j0.c_2 compat : compatArr) {
            if (compat != null) {
                try {
                    sk.rentario.corvus.R();
                } catch (Exception e) {
                }
            }
        }
    }

    public static int getCounter(MyAccessibilityService svc) {
        return svc.heldKey;
    }

    /**
     * Null arrays and null entries are skipped, and an exception from one node does not stop the
     * rest.
     */
    public static void recycleInfos(AccessibilityNodeInfo... accessibilityNodeInfoArr) {
        if (accessibilityNodeInfoArr == null) {
            return;
        }
        for (AccessibilityNodeInfo accessibilityNodeInfo : accessibilityNodeInfoArr) {
            if (accessibilityNodeInfo != null) {
                try {
                    accessibilityNodeInfo.recycle();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Multiplies heldKey in place; with -1 a held key of 24 becomes -24.
     */
    public static int scaleCounter(MyAccessibilityService svc, int mult) {
        svc.heldKey *= mult;
        return svc.heldKey;
    }

    /**
     * lockCount is decremented between applyState and refreshState. Without a service instance the
     * application context is used and feedback is not re-initialised.
     */
    public static void stopScanning() {
        MyAccessibilityService svc = getServiceInstance();
        AppUtils.applyState(svc != null ? svc : AppContext.instance.context, true);
        AppContext vars = AppContext.instance;
        vars.lockCount--;
        AppUtils.refreshState(svc != null ? svc : vars.context);
        if (svc == null) {
            return;
        }
        svc.initFeedback();
    }

    public static void setCallback(OverlayWindow dialog) {
        MyAccessibilityService svc = getServiceInstance();
        if (svc == null) return;

        svc.activeDialog = dialog;
    }

    private void toggleReading() {
        allowFocus ^= true;
        AppContext.instance.speech.speak(getString(allowFocus ? R.string.msg_on : R.string.msg_off));
    }

    private void handleScrollIntent(Intent intent) {
        showContextMenu(intent.getExtras().getInt("position", 3), false);
    }

    private void performActionAt(int index) {
        collectActionLabels(index);
    }

    private void repeatLastAnnouncement() {
        findTextOnScreen(scratch, repeatCount, false);
    }

    public static MyAccessibilityService getServiceInstance() {
        return instance;
    }

    private void handleGesture6Intent(int mode) {
        handleCommand(mode);
    }

    public synchronized int getFocusState() {
        return navigationMode;
    }

    /**
     * In touch passthrough the gesture is forwarded as a key and nothing else runs. Otherwise mode
     * 1 sets the speech state, mode 2 opens menu command 203, and only mode 0 moves focus: by
     * granularity, or the seek bar while adjusting is non-zero.
     */
    public void navigateDefault() {
        if (GestureMapper.getInstance(this).touchPassthroughEnabled()) {
            performActionByKey(GestureMapper.buildKey(8, 0, navigationMode));
            return;
        }
        int action = navigationMode;
        if (action == 1) {
            setSpeechState(axisMode);
        } else if (action == 2) {
            MainMenuActivity.startMenuCommand(this, 203, null, null, null);
        }
        if (navigationMode != 0) {
            return;
        }
        if (adjusting == 0) {
            moveByGranularity(1);
        } else {
            adjustSeekBar(1);
        }
    }

    /**
     * Cancels any pending fetchTimer step first so it cannot run against the new session. The
     * macro is copied through its string form, so later edits to the argument do not reach the
     * session. If parsing fails, activeFilter has already been replaced and no step runs.
     */
    public synchronized void loadSession(Macro macro) {
        fetchTimer.cancel();
        try {
            activeFilter = new Macro();
            activeFilter.loadFromString(macro.toString());
        } catch (Exception e) {
            return;
        }
        jsonItems = activeFilter.getCommands();
        activeFilter.indexLabels(jsonItems);
        commandPosition = 0;
        runMacroStep();
    }

    /**
     * Collects "id`label" entries for the actions of the focused node or its nearest ancestor
     * offering any, and performs the given action on that node if it is not 0.
     */
    public ArrayList<String> collectActionLabels(int behavior2) {
        ArrayList<String> keyStrings = new ArrayList<>();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        AccessibilityNodeInfo nodeInfo = null;
        if (root != null) {
            nodeInfo = root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
        }
        if (nodeInfo == null) {
            return keyStrings;
        }
        AccessibilityNodeInfo nodeInfo3 = nodeInfo;
        // The focused node plus at most four ancestors are examined.
        int stack = 5;
        while (nodeInfo3 != null && stack > 0) {
            List<AccessibilityNodeInfo.AccessibilityAction> actions = nodeInfo3.getActionList();
            StringBuilder append;
            if (actions != null) {
                for (int i = 0; i < actions.size(); i++) {

                    AccessibilityNodeInfo.AccessibilityAction nodeAction = actions.get(i);
                    if (!(nodeAction == null)) {
                        // Unlabelled actions are listed only for long click (32), collapse, expand
                        // and dismiss; any other unlabelled action is skipped.
                        if (nodeAction.getLabel() == null) {
                            int actionId = nodeAction.getId();
                            if (actionId == 32) {
                                append = new StringBuilder();
                                append.append(nodeAction.getId());
                                append.append("`");
                                append.append(getString(R.string.msg_longclick));
                            } else if (actionId == AccessibilityNodeInfo.ACTION_COLLAPSE) {
                                append = new StringBuilder();
                                append.append(nodeAction.getId());
                                append.append("`");
                                append.append(getString(R.string.msg_collapse));
                            } else if (actionId == AccessibilityNodeInfo.ACTION_EXPAND) {
                                append = new StringBuilder();
                                append.append(nodeAction.getId());
                                append.append("`");
                                append.append(getString(R.string.msg_expand));
                            } else if (actionId != AccessibilityNodeInfo.ACTION_DISMISS) {
                                continue;
                            } else {
                                append = new StringBuilder();
                                append.append(nodeAction.getId());
                                append.append("`");
                                append.append(getString(R.string.msg_dismiss));
                            }
                        } else {
                            append = new StringBuilder();
                            append.append(nodeAction.getId());
                            append.append("`");
                            append.append(nodeAction.getLabel());
                        }
                        keyStrings.add(append.toString());
                    }
                }
            }
            // Stops at the first node that yields any entry, and that node is the one acted on
            // below.
            if (keyStrings.size() > 0) {
                break;
            }
            AccessibilityNodeInfo parent = nodeInfo3.getParent();
            // Each node left behind while climbing is recycled here, and the last one held is
            // recycled after the loop.
            recycleInfos(nodeInfo3);
            nodeInfo3 = parent;
            stack--;

        }
        // The action runs only when some node yielded entries, so a node without listed actions is
        // never acted on.
        if (nodeInfo3 != null && behavior2 != 0 && keyStrings.size() > 0) {
            nodeInfo3.performAction(behavior2);
        }
        recycleInfos(nodeInfo3);
        return keyStrings;
    }

    public void navigateWithFlag512() {
        if (GestureMapper.getInstance(this).touchPassthroughEnabled()) {
            performActionByKey(GestureMapper.buildKey(8, 512, navigationMode));
        }
    }

    public void requestPassthroughHint() {
        Runnable task = () -> announcePassthroughHint();
        runOnceInBackground(task);
    }

    /**
     * Returns null for null or empty input, when no "app_<package>" profile exists, or when the
     * package cannot be looked up. Falls back to the package name when the label is null.
     */
    public String getAppLabel(CharSequence value) {
        if (value == null || value.length() == 0) return null;
        String key = "app_" + value.toString();
        if (!SettingsStore.getInstance().profileExists(key)) return null;
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(value.toString(), 0);
            CharSequence loadLabel = applicationInfo.loadLabel(packageManager);
            if (loadLabel != null) {
                return loadLabel.toString();
            }
            return value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void navigateWithFlag1() {
        if (GestureMapper.getInstance(this).touchPassthroughEnabled()) {
            performActionByKey(GestureMapper.buildKey(8, 1, navigationMode));
        }
    }

    /**
     * Entries are "id`label" strings and are built lazily from the focused node. onNodeEvent and
     * setServiceEnabled null them, so the list is rebuilt for each new focus.
     */
    public void moveGranularity(int direction) {
        if (navigator.entries == null) {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            AccessibilityNodeInfo node = null;
            if (root != null) {
                node = findFocusedNode(root);
            }
            navigator.buildEntries(node, supportsHtmlNavigation(node));
            recycleInfos(root, node);
            if (navigator.entries == null) {
                SpeechController speech2 = AppContext.instance.speech;
                if (speech2 != null) {
                    speech2.speak(getString(R.string.msg_nomovementgranularities));
                }
                return;
            }
        }
        GranularityMenu menu = navigator;
        // With 3 entries, index 2 plus 1 gives 3 and wraps to 0; index 0 minus 1 wraps to 2.
        int index = menu.selectedIndex + direction;
        menu.selectedIndex = index;
        String[] entries = menu.entries;
        // wrap around at both ends
        if (index < 0) {
            menu.selectedIndex = entries.length - 1;
        } else if (index >= entries.length) {
            menu.selectedIndex = 0;
        }
        AppContext.instance.speech.speak(menu.entries[menu.selectedIndex].split("`")[1]);
        GranularityMenu current = navigator;
        current.selectedGranularity = Integer.valueOf(current.entries[current.selectedIndex].split("`")[0]);
    }

    /**
     * Returns "" when the node has no range info. Type 2 is RANGE_TYPE_PERCENT, and its current
     * value is read as a percentage.
     */
    public String getRangeText(AccessibilityNodeInfo nodeInfo) {
        AccessibilityNodeInfo.RangeInfo rangeInfo = nodeInfo.getRangeInfo();
        if (rangeInfo == null) {
            return "";
        }
        if (rangeInfo.getType() == 2) {
            return "" + ((int) rangeInfo.getCurrent()) + "%";
        }
        float min;
        float max;
        // Min and max are swapped when reversed, so the span is never negative.
        if (rangeInfo.getMin() < rangeInfo.getMax()) {
            min = rangeInfo.getMin();
            max = rangeInfo.getMax();
        } else {
            min = rangeInfo.getMax();
            max = rangeInfo.getMin();
        }
        float math = max - min;
        // Spans of 20 or less are read as plain numbers: 0..10 with current 7 gives "7".
        if (math <= 20.0f) {
            return "" + ((int) rangeInfo.getCurrent());
        }
        // For 0..255 with current 128, 128 / (256 / 100) = 50, so "50%". The current value is
        // divided as it is, without subtracting min.
        return "" + ((int) (rangeInfo.getCurrent() / ((math + 1.0f) / 100.0f))) + "%";
    }

    public void navigateWithFlag16() {
        if (GestureMapper.getInstance(this).touchPassthroughEnabled()) {
            performActionByKey(GestureMapper.buildKey(16, 0, navigationMode));
        }
    }

    /**
     * printText must already be set; onNodeEvent creates it only for nodes that support HTML
     * navigation.
     */
    @Override
    public void onResult(String result) {
        AppContext.instance.speech.speak(result);
        printText.setLength(0);
        printText.append(result);
    }

    public void navigateWithFlag64() {
        if (GestureMapper.getInstance(this).touchPassthroughEnabled()) {
            performActionByKey(GestureMapper.buildKey(8, 64, navigationMode));
        }
    }

    /**
     * Counters, navigationMode and ignoringKeys are reset on every call. The focus colour is
     * applied only above API 30 (R).
     */
    public synchronized void setServiceEnabled(boolean enable) {
        eventCounter = 0;
        counter = 0;
        navigationMode = 0;
        ignoringKeys = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            setAccessibilityFocusAppearance(8, Color.parseColor(ThemeSettings.instance.focusColor));
        if (enable) {
            if (activeDialog != null) {
                try {
                    activeDialog.dismiss();
                    activeDialog = null;
                } catch (Exception e) {
                }
            }
            Thread thread = new Thread(() -> checkPassthroughPackage());
            thread.start();
            AppContext vars = AppContext.instance;
            // S_10085 is in seconds, so the default 3 gives a 3000 ms timer. The 10 s tick
            // interval is longer than that, so onFinish is the only callback that does work.
            int attempts = vars.settings != null ? vars.settings.getInt("S_10085", 3) : 3;
            keyHoldTimer = new CountDownTimer(attempts * 1000, 10000L) {
                @Override
                public void onFinish() {
                    // A zero or negative heldKey means there is nothing to repeat. Negating it
                    // after the event keeps this timer from firing for the same key again.
                    if (getCounter(MyAccessibilityService.this) <= 0) {
                        return;
                    }
                    AppContext vars = AppContext.instance;
                    if (vars.deviceProfile != null && vars.deviceProfile.isModeKey(getCounter(MyAccessibilityService.this))) {
                        vars.deviceProfile.handleModeKey(getCounter(MyAccessibilityService.this), true, true);
                    } else {
                        handleKeyEvent(getCounter(MyAccessibilityService.this), true, true);
                    }
                    scaleCounter(MyAccessibilityService.this, -1);
                    vars.inputHandler.dispatch(13, true);
                }

                @Override
                public void onTick(long j) {
                }
            };
            // This early return skips the touch exploration flags, serviceEnabled, the
            // setServiceInfo call and the sensor update below.
            if (vars.settings != null && !vars.settings.getBoolean("S_10035", true) && activeFilter == null && !RemoteInputController.getInstance().isConnected()) {
                return;
            }
            // Touch exploration is requested only while active is set and the device profile has
            // no active mappings.
            if (!vars.deviceProfile.hasActiveMappings() && active) {
                serviceInfo.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
            } else {
                serviceInfo.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
            }
            serviceEnabled = true;
            navigator.entries = null;
            if (vars.inputHandler != null) {
                // Bit 0x100 of S_10103 is set in the default 511 (0x1FF).
                if (vars.settings != null && (vars.settings.getInt("S_10103", 511) & 0x100) > 0 && (!AppUtils.isRestricted() || vars.settings.getBoolean("S_10035", true))) {
                    vars.inputHandler.dispatch(3, true);
                }
                if (!active && activeFilter == null) {
                    vars.inputHandler.dispatch(3, false);
                    vars.inputHandler.dispatch(3, false);
                    if (TouchOverlay.isApi18OrLater && vars.shadeOpen) {
                        closeActiveHelper();
                    }
                } else if (TouchOverlay.isApi18OrLater && (vars.deviceProfile.hasActiveMappings() || vars.shadeOpen)) {
                    ensureOverlay();
                }
            }
        } else {
            serviceInfo.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
            serviceEnabled = false;
            if (wakeLock != null) {
                wakeLock.release();
            }
            AppContext vars = AppContext.instance;
            if (TouchOverlay.isApi18OrLater && (vars.deviceProfile.hasActiveMappings() || vars.shadeOpen)) {
                closeActiveHelper();
            }
            if (vars.inputHandler != null && !AlarmActivity.alarmActive && vars.settings != null && (vars.settings.getInt("S_10103", 511) & 0x100) > 0 && (!AppUtils.isRestricted() || vars.settings.getBoolean("S_10035", true))) {
                vars.inputHandler.dispatch(17, false);
            }
        }
        // Once a touch region exists, the flag change goes through setPassthroughEnabled instead
        // of setServiceInfo.
        if (touchRegion == null) {
            setServiceInfo(serviceInfo);
        } else {
            setPassthroughEnabled((serviceInfo.flags & AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE) != 0);
        }
        if (isScreenReaderOn()) {
            tryReturnToCorvus();
        }
        if (Build.VERSION.SDK_INT >= 33)
            SensorHelper.getInstance(this).setSensorEnabled(isScreenReaderOn());
    }

    @Override
    public void onPartialResult(String text) {
    }

    /**
     * Dispatch 6 is sent only when bit 0 of navigationMode goes from clear to set.
     */
    public void markFocusShown() {
        if ((navigationMode & 1) == 0) {
            AppContext.instance.inputHandler.dispatch(6, true);
        }
        navigationMode |= 1;
        counter = 1;
    }

    /**
     * Enabling while S_10202 is off only shows a dialog and leaves the shade as it is. Otherwise
     * shadeOpen is flipped and its new value picks the branch.
     */
    public void showPopupForState(boolean enable) {
        if (!TouchOverlay.isApi18OrLater)
            return;
        if (enable) {
            SettingsStore settings = AppContext.instance.settings;
            if (settings != null && !settings.getBoolean("S_10202", false)) {
                AppUtils.showDialog(4, "", AppUtils.getLocalizedString("msg_shadinggestureoff"));
                return;
            }
        }
        AppContext vars2 = AppContext.instance;
        if (vars2.shadeOpen ^= true) {
            ensureOverlay();
            vars2.speech.speak(getString(R.string.msg_shadeon));
        } else {
            closeActiveHelper();
            vars2.speech.speak(getString(R.string.msg_shadeoff));
        }
    }

    /**
     * The node passed in becomes owned as focusedNode and the previous one is recycled, so the
     * caller must not recycle it after a normal return.
     */
    public void onNodeEvent(AccessibilityEvent sourceEvent, AccessibilityNodeInfo nodeInfo, StringBuilder output) {
        navigator.entries = null;
        if (nodeInfo == null) return;

        if (nodeInfo.hashCode() == focusedHash) return;

        lastEventTime = sourceEvent.getEventTime();
        // Re-focusing the same node is not announced again, apart from Firefox nodes; at most a
        // 300 ms silence plays while blockCount is non-zero.
        if (nodeInfo.equals(focusedNode) && !isFirefoxNode(nodeInfo)) {
            if (blockCount != 0) {
                AppContext.instance.speech.playSilence(300L, attributes);
            }
            return;
        }

        StringBuilder eventText = new StringBuilder();
        appendEventText(sourceEvent, nodeInfo, eventText, true);
        String summary = eventText.toString();
        CharSequence contentDescription = sourceEvent.getContentDescription();
        if (!summary.equals("")) {
            lastText2 = summary;
        }
        if (contentDescription != null) {
            contentDescription.length();
        }
        recycleInfos(focusedNode);
        focusedNode = nodeInfo;

        int withDescription2 = describeNode(nodeInfo, output, false);
        // describeNode returning 0 falls back to the event text summary.
        if (withDescription2 == 0) {
            output.append(summary);
        }
        // When nothing is to be spoken, a 100 ms silence still plays while blockCount is non-zero.
        if (blockCount != 0 && output.length() == 0) {
            AppContext.instance.speech.playSilence(100L, attributes);
        }

        if (supportsHtmlNavigation(nodeInfo)) {
            printText = new StringBuilder();
            printText.append(output.toString());
        }
    }

}
