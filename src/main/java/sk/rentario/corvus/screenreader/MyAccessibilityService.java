/*
 * Turns accessibility events, hardware keys and touch gestures into speech and accessibility-focus
 * movement. onAccessibilityEvent, onKeyEvent, onGesture and onTouch either run a GestureMapper key
 * built from the gesture, its flags and navigationMode, or fall back to built-in behaviour. Both
 * routes reach handleCommand, which moves focus, scrolls, switches granularity, opens overlays or
 * sends global and media actions. Focus state lives in shared fields: focusedNode, cachedNode and
 * focusedHash, plus currentNodeCompat and candidateNode while a scroll settles. setFocus
 * describes, speaks and focuses each newly chosen node, and setServiceEnabled switches reading on
 * or off and resets counters. Macros loaded by loadSession advance through runMacroStep, and
 * overlay results return through deliverResult by request code.
 */
package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.accessibilityservice.TouchInteractionController;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.UtteranceProgressListener;
import android.text.InputType;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import app.alarm.AlarmActivity;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.SpeechController;
import app.core2.ToneGenerator2;
import app.core2.ToneSequences;
import app.device.profile.DeviceProfile;
import app.editor.EditorActivity;
import app.gesture.CustomActionsFragment;
import app.gesture.GestureMapper;
import app.handlers.ClassNames;
import app.handlers.EventHandler;
import app.handlers.GranularityMenu;
import app.handlers.NodeCursor;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;
import app.handlers.ScreenshotOcr;
import app.handlers.TouchGestureHandler;
import app.handlers.TouchOverlay;
import app.handlers.WindowTracker;
import app.labels.CustomLabel;
import app.labels.LabelCache;
import app.macro.Macro;
import app.macro.MacroEditorActivity;
import app.musicplayer.AudioPlayerActivity;
import app.remote.control.RemoteInputController;
import app.remote.control.RemoteInputListener;
import app.settings.PrefsBackup;
import app.settings.SettingsActivity;
import app.settings.SettingsStore;
import app.sound.RoleSoundPlayer;
import app.translator.TranslationCallback;
import app.translator.TranslationManager;
import app.speech.espeak.SpeechHistorySettings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import org.json.JSONObject;
import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.R;

public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener, ToneSequences, OverlayHost, TranslationCallback {


    public static boolean firstRun;

    public static boolean restarting;

    /**
     * Set in onServiceConnected after the first setServiceEnabled calls and cleared in onDestroy.
     * The static helpers below therefore see null before connection and after destruction, and
     * must check for it.
     */
    public static MyAccessibilityService instance;


    /**
     * Filled from getServiceInfo in onServiceConnected. Its flags are edited in place and pushed
     * back with setServiceInfo or through setPassthroughEnabled. It is null until the service
     * connects, so nothing that touches it may run before then.
     */
    public AccessibilityServiceInfo serviceInfo;

    /**
     * Changed only through setPaused. While it is true, handleAccessibilityEvent drops window
     * events that have no content change, no text and no description. onAccessibilityEvent also
     * turns reading off when an event comes from the service's own package.
     */
    public boolean paused;

    /**
     * Non-null only between ensureOverlay and removeTouchOverlay. onConfigurationChanged also
     * keeps the last seen orientation on it.
     */
    public TouchOverlay touchOverlay;

    /**
     * True between setServiceEnabled(true) and setServiceEnabled(false), and isScreenReaderOn
     * returns it. onKeyEvent only intercepts keys while it is set, and onAccessibilityEvent only
     * processes every event type while it is set.
     */
    public boolean serviceEnabled = false;

    public boolean active2 = false;

    /**
     * Flipped by toggleReadingMode and toggleSecondaryFlag when setting S_10086 is on.
     * setServiceEnabled requests touch exploration only while it is true. setFocus stays silent
     * when it is false and either S_10130 is on or settings are missing.
     */
    public boolean active = true;

    public boolean active3 = false;


    /**
     * Created in onServiceConnected, and many handlers dereference it, so none of them may run
     * earlier. Its entries are set to null on focus, window and enable changes, so the granularity
     * list is rebuilt for the node focused next.
     */
    public GranularityMenu navigator = null;

    /**
     * Bit 1 is set by markFocusShown when volume up goes down, and bit 2 by activateSecondaryMode
     * when volume down goes down. Each key's release clears its own bit. A value of 0 is plain
     * navigation, and handlers such as onNextGesture pick other actions for 1 or 2.
     * waitForScanAndPost waits for it to drop back to 0.
     */
    public int navigationMode = 0;

    /**
     * Holds the key code of a mode key while that key is down. keyHoldTimer negates it once the
     * hold time passes, so a negative value on release marks a long press. Gestures and
     * setServiceEnabled set it to 0, after which the release no longer matches and runs no key
     * action.
     */
    public int counter = 0;

    /**
     * Set to 1 when volume down goes down and reset to 0 by any gesture or touch. On release,
     * handleKeyEvent therefore only sends sendLongNavigationKey when no gesture happened while the
     * key was held.
     */
    public int eventCounter = 0;

    public int heldKey = 0;

    /**
     * Key codes that onKeyEvent treats as mode keys. onServiceConnected adds escape, volume up and
     * volume down, and the set keeps repeated adds from creating duplicates.
     */
    public TreeSet<Integer> actionIds = new TreeSet<>();

    /**
     * Rebuilt on every setServiceEnabled(true) and null before the first call. It runs for setting
     * S_10085 in seconds, 3 by default, and onKeyEvent cancels and restarts it on each first press
     * of a mode key.
     */
    public CountDownTimer keyHoldTimer = null;

    /**
     * Created once in onServiceConnected and set not reference counted, so one release ends any
     * number of acquires. onKeyEvent holds it for 15 s after each handled key release, and
     * setServiceEnabled(false) releases it.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Continuous reading state kept by setSpeechState. 0 is idle, 1 reads node by node with
     * moveFocus, and 2 reads step by step with moveByGranularity. While it is non-zero,
     * onAccessibilityEvent speaks with attributes, and onNodeEvent queues silence with those
     * attributes when a focus event brings nothing new.
     */
    public int blockCount = 0;

    /**
     * Speech parameters for continuous reading; onServiceConnected puts the utterance id "sayall"
     * into it.
     */
    public HashMap<String, String> attributes = new HashMap<>();

    /**
     * Passed to setSpeechState by navigateDefault in navigation mode 1; it starts at 1.
     */
    public int axisMode = 1;


    /**
     * The node this service last focused, and this service owns it. Every replacement recycles the
     * old node first, so a caller that hands a node to setFocus or onNodeEvent gives up ownership
     * of it. handleAccessibilityEvent clears it on window changes.
     */
    public AccessibilityNodeInfo focusedNode = null;

    /**
     * hashCode of the parent that collectSiblingText focused after reading its children together,
     * or 0 when there is none. onNodeEvent ignores focus events for that parent, and
     * hasClickableParent does not count it. moveByGranularity sets it to -1 so the next
     * collectSiblingText reads the node alone.
     */
    public int focusedHash = 0;

    /**
     * setFocus and collectSiblingText record focused nodes here per window. onWindowEvent reads
     * the stored hash back to restore focus when a window returns.
     */
    public WindowTracker windowTracker = new WindowTracker();

    /**
     * Time of the last focus event handled by onNodeEvent; shouldAnnounce ignores content changes
     * that arrive within 2000 ms of it.
     */
    public long lastEventTime = 0L;

    /**
     * Node chosen on hover enter by handleFocusChange, possibly moved into a descendant. Hover
     * exit and selection events then focus a copy of it through recycleCachedNode, and
     * handleAccessibilityEvent clears it.
     */
    public AccessibilityNodeInfo cachedNode = null;


    /**
     * Receives every event that onAccessibilityEvent lets through, and waits for the scroll result
     * after scrollContainer. Its depth decides the fallback child in handleScrollEvent.
     */
    public EventHandler eventHandler = new EventHandler(this);

    /**
     * The overlay currently open. While it is set, onKeyEvent returns false at once. deliverResult
     * clears it, and setServiceEnabled(true) dismisses it.
     */
    public OverlayWindow activeDialog = null;

    /**
     * Toggled by toggleReading and reloaded from setting S_10145 on every package change. While no
     * macro runs, isAccessibilityActive follows it.
     */
    public boolean allowFocus = true;

    /**
     * Working copy of the running macro, or null when none runs. While it is set, onWindowEvent
     * skips focus restore and setFocus records no window, and a loaded macro also silences
     * readout. onKeyEvent clears it on any intercepted key, so the next runMacroStep finds no
     * macro and resets.
     */
    public Macro activeFilter = null;

    /**
     * Command list of activeFilter; commandPosition indexes it and resetState sets it to null.
     */
    public ArrayList<JSONObject> jsonItems = null;

    public int commandPosition = -1;

    /**
     * Steps recorded by the simple macro builder: null for step 1, the profile name for step 2,
     * and "5`" plus the node text for step 3. They are saved and cleared once addMacroStep
     * receives a title.
     */
    public LinkedList<String> history = new LinkedList<>();

    /**
     * Profile chosen as the macro target in showMacroBuilder, or null for the defaults; it is
     * passed on to saveMacro.
     */
    public String currentMacro = null;

    /**
     * Holds the focused node's text collected by showMacroBuilder, so that addMacroStep step 3 can
     * store it after the dialog returns.
     */
    public StringBuilder scratchBuilder = new StringBuilder(200);

    /**
     * Set by reloadLabels and null until then. describeNode prefixes labels for view resource
     * names from it. The label editor (openDialog selector 1, context menu item 1) is only offered
     * when the cache exists.
     */
    public LabelCache labelCache = null;


    /**
     * Null means the service info flag alone controls touch exploration; when it is set,
     * setServiceEnabled applies that flag through setPassthroughEnabled instead.
     * updatePassthroughBounds sizes it and updatePassthroughRegion empties or restores it.
     * shouldProcessEvent only looks at events while it is non-empty.
     */
    public Region touchRegion = null;

    /**
     * Copy of the last touch region bounds, first set in onServiceConnected to the display size
     * less 60 pixels of height. updatePassthroughRegion(false) restores the touch region from it.
     */
    public Region clipRegion = new Region();

    /**
     * Display used for touch interaction and passthrough calls. It starts as the default display
     * from onServiceConnected and is later replaced by the display of the view given to
     * updatePassthroughBounds.
     */
    public int displayId = 0;


    /**
     * Direction of the last text search, 1 or -1, which repeatLastAnnouncement reuses after the
     * search dialog returns.
     */
    public int repeatCount = 1;

    /**
     * Set by announcePassthroughHint; while it is true, onKeyEvent hands every key to the
     * superclass. setServiceEnabled and the start of a touch interaction clear it.
     */
    public boolean ignoringKeys = false;

    /**
     * No-argument Handler, bound to the looper of the thread that constructs the service, which is
     * the main thread. Background threads here post through it so node and UI work runs there.
     */
    public Handler handler = new Handler();


    /**
     * Registered with speech only while setSpeechState starts continuous reading with state 1 or
     * 2.
     */
    public UtteranceProgressListener speechListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            // State 3 is neither start nor stop: setSpeechState keeps blockCount, moves one step,
            // and falls back to state 0 when the step fails. Each finished utterance therefore
            // reads the next item until the end. Example: with blockCount 1, an utterance ends,
            // moveFocus(1) succeeds and the new node is spoken; at the last node moveFocus fails
            // and reading stops.
            MyAccessibilityService.this.setSpeechState(3);
        }

        @Override
        public void onError(String utteranceId) {
        }

        @Override
        public void onStart(String utteranceId) {
        }
    };


    /**
     * A single 50 ms shot that separates macro steps which are not quick; loadSession cancels it
     * before starting a new macro.
     */
    public CountDownTimer fetchTimer = new CountDownTimer(50L, 50L) {
        @Override
        public void onFinish() {
            MyAccessibilityService.this.runMacroStep();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };


    /**
     * Package of the last window or focus event handled by handlePackageChange; a repeat of the
     * same package skips the profile reload.
     */
    public String lastPackageName = null;

    /**
     * View resource name whose custom label is being edited. showContextMenu sets it, and
     * deliverResult clears it once the edited label is stored.
     */
    public String lastSpokenKey = null;

    /**
     * Lets only one bringCorvusToFront loop run at a time; a second caller returns at once.
     */
    public AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * True while a runOnceInBackground wait is pending; further calls are dropped until
     * waitForScanAndPost clears it.
     */
    public AtomicBoolean scanInProgress = new AtomicBoolean(false);

    /**
     * Set to 1 when volume up goes down and reset by any gesture. On release, handleKeyEvent
     * therefore only sends a navigation key when no gesture happened while the key was held.
     */
    public int gestureCounter = 0;

    /**
     * Either 0 or ADJUST_MODE_LOCAL (1). Command 1071 sets 1 on a focused seek bar, and setFocus
     * and adjustSeekBar set it back to 0, so adjustment ends with the next focus change.
     */
    public int adjustMode = 0;


    /**
     * Kind of the last movement: findAndFocus sets 1 and moveByGranularity sets 2. Command 1023
     * and the media play key pass it to setSpeechState, so continuous reading continues the way
     * the user last moved.
     */
    public int defaultDirection = 1;

    /**
     * Text of the last focus readout. translateOutput and the details dialog read it, and onResult
     * replaces it with the translation.
     */
    public StringBuilder outputBuilder = null;

    /**
     * Set by setTaskId. tryReturnToCorvus does nothing while it is negative, sends BACK when it is
     * 0, and otherwise moves that task to the front.
     */
    public int corvusTaskId = -1;

    /**
     * Row handed with currentLevel to AppUtils.adjustVolume in navigation mode 2 and by commands
     * 1057 and 1058.
     */
    public int cursorRow = 3;

    /**
     * Cycled by KioskActivity.cycleVolumeGestureMode from commands 1059 and 1073 and from a short
     * volume-down release, and passed with cursorRow to AppUtils.adjustVolume.
     */
    public int currentLevel = 3;

    /**
     * Last non-empty event text. shouldAnnounce only speaks a content change of the focused node
     * when its text differs from this value.
     */
    public String lastText = null;

    /**
     * When true, appendTextChange drops the next text-added event and clears the flag.
     */
    public static boolean hasScreenFocus = false;

    /**
     * When true, appendTextChange drops the next text-removed event and clears the flag.
     */
    public static boolean hasSpeechFocus = false;

	/**
	 * Search text from the find dialog (request 1100), reused by commands 1101 and 1102.
	 */
	public String lastAnnouncement="";

	/**
	 * Scratch array for getLocationOnScreen in updatePassthroughBounds; afterwards it holds the
	 * view's bottom-right corner.
	 */
	public int[] coordinates=new int[2];


	public boolean modeChanged;


	/** StringBuilder for speech output */
	public StringBuilder builder = null;


	public String previousMessage = null;


	/**
	 * Copy of the scroll item that scrollContainer keeps until the scroll settles. traverseFocus
	 * passes over nodes nested in it, and handleAccessibilityEvent recycles it on a window change.
	 */
	public AccessibilityNodeInfoCompat currentNodeCompat = null;


	/**
	 * Copy of the node that was focused when a scroll started; traverseFocus uses it as the
	 * starting point and recycles it when done.
	 */
	public AccessibilityNodeInfoCompat candidateNode = null;


	public Handler delayHandler = new Handler();

	/**
	 * Direction of the pending scroll, true for forward, which traverseFocus uses for each step.
	 */
	public boolean awaitingFocus;

  /**
   * Starts true; when false, setting S_10130 stops both eventHandler processing and the spoken
   * readout in onAccessibilityEvent.
   */
  public boolean locked = true;

  /** Set while a touch exploration gesture is in progress. */
  public boolean talkbackEnabled = false;


    private final static String TAG = "CorvusAccessibilityService";


    // adjust mode
    final static int ADJUST_MODE_OFF = 0;

    final static int ADJUST_MODE_LOCAL = 1;


    // packages
    public final static String CORVUS_PACKAGE = "sk.rentario.corvus";


    /**
     * Result of the macro builder list (request 7). The returned position is used directly as the
     * addMacroStep step, so only 1, 2, 3, 501 and 518 do anything, and a missing extra read as 0
     * changes nothing.
     */
    private void handlePositionIntent(Intent intent) {
        addMacroStep(intent.getIntExtra("position", 0), null);
    }


    /**
     * Result of the title editor (request 518); a non-null text makes addMacroStep save the
     * history under that title.
     */
    private void handleTextIntent(Intent intent) {
        addMacroStep(518, intent.getStringExtra("text"));
    }


    /**
     * Flips setting S_10220 and returns its new value, or returns false without acting when the
     * service is not connected or the API level is below 30. The setting is committed first
     * because updateTouchRegion reads it back. Switching off drops touchRegion and clears the
     * touch exploration flag at once.
     */
    public static boolean toggleTouchPassthrough() {
        if (instance != null && Build.VERSION.SDK_INT >= 30) {
            AppContext vars = AppContext.instance;
            Boolean toTTONOFF = !vars.settings.getBoolean("S_10220", true);
            SettingsStore settings = vars.settings;
            settings.beginEdit();
            settings.setBoolean("S_10220", toTTONOFF);
            settings.commit();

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
     * FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service context.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, MainScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Entries that GestureMapper reports as having a formal name are parsed as a macro and run;
     * other entries are launched as an activity from their "package" and "class" fields. Any
     * failure, such as a missing activity, is dropped silently.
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
     * Recreates touchRegion as a new empty region when settings S_10035 and S_10220 are both on,
     * and drops it otherwise. setServiceEnabled(false) then reapplies the service info, which goes
     * through setPassthroughEnabled when a region exists.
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


    /**
     * Searches forward from the current focus for the node whose hashCode equals the given one,
     * using focusMatchingNode's hash mode.
     */
    private void requestNavigation(int i) {
        focusMatchingNode(1, i, null);
    }


    /**
     * Called on a thread started by postDelayed, so the sleep blocks that thread rather than the
     * main one; the post then runs the runnable on the main thread. An interrupted sleep still
     * posts.
     */
    private void runAfterDelay(long millis, Runnable runnable) {
        if (millis <= 0) {
            handler.post(runnable);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
        handler.post(runnable);
    }


    /**
     * After the spoken hint, ignoringKeys makes onKeyEvent pass every key through until
     * setServiceEnabled runs or a touch interaction starts.
     */
    private void announcePassthroughHint() {
        AppContext.instance.speech.speak(getString(R.string.msg_passkeythrough) + ". " + getString(R.string.msg_terminatebytouch));
        ignoringKeys = true;
    }


    /**
     * Runs on its own thread from setServiceEnabled(true) and waits one second before checking the
     * window. It then registers this service as the remote input listener when reading is on,
     * remote input is connected, and the active window is not the service's own package. A missing
     * root window throws, and the exception is ignored.
     */
    private void checkPassthroughPackage() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        if (AppContext.instance.locked) {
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
     * Polls every 100 ms, up to 20 times (about 2 s), for navigationMode to return to 0, and posts
     * the runnable to the main thread only if it did. After a timeout the runnable is dropped.
     * Either way scanInProgress is cleared, so runOnceInBackground accepts a new task.
     */
    private void waitForScanAndPost(Runnable runnable) {
        int timeout = 20;
        while (timeout > 0) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            if (navigationMode == 0) {
                break;
            }
            timeout--;
        }
        int i = timeout;
        if (i > 0) {
            handler.post(runnable);
        }
        scanInProgress.set(false);
    }


    /**
     * Returns true at the first class that the node's class name can be assigned to; a null node
     * or a null class name gives false.
     */
    public static boolean hasNodeOfClass(AccessibilityNodeInfoCompat compat, Class<?>... clsArr) {
        if (compat != null && compat.getClassName() != null) {
            for (Class<?> cls : clsArr) {
                if (ClassNames.isAssignableToClass(compat.getClassName(), cls)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Compares the node's class with a class given only by its name, so the class need not be
     * loadable here.
     */
    public static boolean nodeMatchesText(AccessibilityNodeInfoCompat compat, CharSequence charSequence) {
        return compat != null && ClassNames.isAssignableByName(compat.getClassName(), charSequence);
    }


    /**
     * Recycles every node, ignoring failures such as a node already recycled, then clears the
     * collection so no caller keeps recycled nodes in it.
     */
    public static void recycleAllNodes(Collection<AccessibilityNodeInfoCompat> collection) {
        if (collection == null) {
            return;
        }
        for (AccessibilityNodeInfoCompat compat : collection) {
            if (compat != null) {
                try {
                    compat.recycle();
                } catch (Exception e) {
                }
            }
        }
        collection.clear();
    }


    public static MyAccessibilityService getInstance() {
        return instance;
    }


    /**
     * Null-safe bulk recycle: callers pass nodes that may be null, and errors from recycling are
     * ignored.
     */
    public static void recycleNodes(AccessibilityNodeInfoCompat... compatArr) {
        if (compatArr == null) {
            return;
        }
        for (AccessibilityNodeInfoCompat compat : compatArr) {
            if (compat != null) {
                try {
                    compat.recycle();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Static accessor used from inside the anonymous keyHoldTimer.
     */
    public static int getCounter(MyAccessibilityService svc) {
        return svc.counter;
    }


    /**
     * Same as recycleNodes for platform nodes; finally blocks throughout rely on it accepting
     * nulls.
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
     * Multiplies counter in place; with -1 a held key of 24 becomes -24.
     */
    public static int scaleCounter(MyAccessibilityService svc, int mult) {
        svc.counter *= mult;
        return svc.counter;
    }


    /**
     * Decrements the shared lockCount between applyState and refreshState, using the application
     * context when the service is not running. Labels are reloaded only when it is running.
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
        svc.reloadLabels();
    }


    /**
     * Stores the overlay so that onKeyEvent leaves keys to it while it is open; nothing happens
     * when no service is running.
     */
    public static void setCallback(OverlayWindow dialog) {
        MyAccessibilityService svc = getServiceInstance();
        if (svc == null) return;

        svc.activeDialog = dialog;
    }


    /**
     * XOR with true flips allowFocus, and the new state is spoken.
     */
    private void toggleReading() {
        allowFocus ^= true;
        AppContext.instance.speech.speak(getString(allowFocus ? R.string.msg_on : R.string.msg_off));
    }


    /**
     * Result of the context menu (request 103). The returned value selects the openDialog dialog,
     * defaulting to 3, and values with no case there open nothing.
     */
    private void handleScrollIntent(Intent intent) {
        openDialog(intent.getExtras().getInt("position", 3), false);
    }


    /**
     * A non-zero id makes collectActionLabels perform that action on the first node, from the
     * focus upwards, that offers any actions.
     */
    private void performActionAt(int index) {
        collectActionLabels(index);
    }


    /**
     * Repeats the last search in the same direction as before.
     */
    private void repeatLastAnnouncement() {
        findTextOnScreen(lastAnnouncement, repeatCount, false);
    }


    public static MyAccessibilityService getServiceInstance() {
        return instance;
    }


    private void handleGesture6Intent(int mode) {
        handleCommand(mode);
    }


    /**
     * Synchronized read of navigationMode.
     */
    public synchronized int getFocusState() {
        return navigationMode;
    }


    /**
     * In touch passthrough the gesture is forwarded as a key and nothing else runs. Otherwise mode
     * 1 sets the speech state, mode 2 opens menu command 203, and only mode 0 moves focus: by
     * granularity, or the seek bar while adjustMode is non-zero.
     */
    public void navigateDefault() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(8, 0, navigationMode));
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
        if (adjustMode == 0) {
            moveByGranularity(1);
        } else {
            adjustSeekBar(1);
        }
    }


    /**
     * Loads a copy made through the macro's string form, because running a macro writes its repeat
     * and wait counters back into the commands. This leaves the caller's macro unchanged. The
     * timer is cancelled first so that a step still pending for an old macro cannot run on the new
     * list.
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
        // Labels are indexed before the first step so that jump commands find their targets. Each
        // label entry is an array whose [0] is a counter and whose [1] is a command index, as
        // runMacroStep uses them.
        activeFilter.indexLabels(jsonItems);
        commandPosition = 0;
        runMacroStep();
    }


    /**
     * Collects "id`label" entries for the actions of the focused node or its nearest ancestor
     * offering any, and performs the given action on that node if it is not 0.
     */
    public ArrayList<String> collectActionLabels(int action) {
        ArrayList<String> keyStrings = new ArrayList<>();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        AccessibilityNodeInfo nodeInfo = null;
        if (root != null) {
            nodeInfo = root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
        }
        if (nodeInfo == null) {
            return keyStrings;
        }
        AccessibilityNodeInfo node = nodeInfo;
        // At most five nodes are inspected: the focused node and up to four of its ancestors.
        int stack = 5;
        while (node != null && stack > 0) {
            List<AccessibilityNodeInfo.AccessibilityAction> actions = node.getActionList();
            StringBuilder append;
            if (actions != null) {
                for (int i = 0; i < actions.size(); i++) {

                    AccessibilityNodeInfo.AccessibilityAction nodeAction = actions.get(i);
                    if (!(nodeAction == null)) {
                        // Unlabelled actions are listed, with a localized name, only for long
                        // click (id 32), collapse, expand and dismiss; other unlabelled actions
                        // are skipped. A labelled action keeps its own label, so a row with a
                        // custom action labelled "Archive" yields "<id>`Archive".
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
            // The first node with any listed action wins, and its ancestors are not inspected.
            if (keyStrings.size() > 0) {
                break;
            }
            // Each node left behind is recycled as the walk climbs.
            AccessibilityNodeInfo parent = node.getParent();
            recycleInfos(node);
            node = parent;
            stack--;

        }
        // The action runs on the node that supplied the list, which may be an ancestor of the
        // focus.
        if (node != null && action != 0 && keyStrings.size() > 0) {
            node.performAction(action);
        }
        recycleInfos(node);
        return keyStrings;
    }


    /**
     * Like the other navigateWithFlag methods, this only forwards the gesture key while
     * GestureMapper is enabled; otherwise the gesture does nothing.
     */
    public void navigateWithFlag512() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(8, 512, navigationMode));
        }
    }


    /**
     * Goes through runOnceInBackground, so the hint waits until navigationMode returns to 0 and is
     * dropped if another wait is already pending.
     */
    public void requestPassthroughHint() {
        Runnable task = () -> announcePassthroughHint();
        runOnceInBackground(task);
    }


    /**
     * Returns a name only for packages that have an "app_<package>" settings profile, which is how
     * the context menu decides whether to enable its per-app settings item. The application label
     * is preferred and the package name is the fallback. A package that is not installed gives
     * null.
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
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(8, 1, navigationMode));
        }
    }


    /**
     * Entries are built lazily for the current focus and stored as "flag`label" strings. The index
     * wraps: with four entries, selected index 3 plus 1 gives 4, which becomes 0, and 0 minus 1
     * becomes 3. The label part is spoken, and the flag part becomes selectedGranularity.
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
                SpeechController speech = AppContext.instance.speech;
                if (speech != null) {
                    speech.speak(getString(R.string.msg_nomovementgranularities));
                }
                return;
            }
        }
        GranularityMenu menu = navigator;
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
     * Percent ranges give the current value followed by "%". Other ranges are first normalised so
     * min lies below max even when reported reversed. A span of 20 or less gives the raw value, so
     * 0..10 at 7 gives "7".
     */
    public String getRangeText(AccessibilityNodeInfo nodeInfo) {
        AccessibilityNodeInfo.RangeInfo rangeInfo = nodeInfo.getRangeInfo();
        if (rangeInfo == null) {
            return "";
        }
        if (rangeInfo.getType() == AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_PERCENT) {
            return "" + ((int) rangeInfo.getCurrent()) + "%";
        }
        float min;
        float max;
        if (rangeInfo.getMin() < rangeInfo.getMax()) {
            min = rangeInfo.getMin();
            max = rangeInfo.getMax();
        } else {
            min = rangeInfo.getMax();
            max = rangeInfo.getMin();
        }
        float math = max - min;
        if (math <= 20.0f) {
            return "" + ((int) rangeInfo.getCurrent());
        }
        // The distance from min as a percentage of the span: 10..50 with current 30 gives "50%".
        return "" + ((int) ((rangeInfo.getCurrent() - min) * 100.0f / math)) + "%";
    }


    public void navigateWithFlag16() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(16, 0, navigationMode));
        }
    }


    /**
     * outputBuilder must already be set; onNodeEvent creates it only for nodes that support HTML
     * navigation.
     */
    @Override
    public void onResult(String result) {
        AppContext.instance.speech.speak(result);
        // The buffer now holds the translation, so the details dialog and a repeated translate
        // command use the translated text.
        outputBuilder.setLength(0);
        outputBuilder.append(result);
    }


    public void navigateWithFlag64() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(8, 64, navigationMode));
        }
    }


    public synchronized void setServiceEnabled(boolean enable) {
        // Every call, on or off, first clears the key and gesture counters, the navigation mode
        // and the passthrough key state.
        eventCounter = 0;
        counter = 0;
        navigationMode = 0;
        ignoringKeys = false;
        // From API 31 the accessibility focus outline is drawn 8 pixels wide in the kiosk
        // highlight color.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            setAccessibilityFocusAppearance(8, Color.parseColor(KioskActivity.colors.highlightColor));
        if (enable) {
            // A leftover overlay is dismissed when reading starts; a failure while dismissing
            // leaves the field set.
            if (activeDialog != null) {
                try {
                    activeDialog.dismiss();
                    activeDialog = null;
                } catch (Exception e) {
                }
            }
            // The one-second wait in checkPassthroughPackage runs on this new thread instead of
            // blocking the caller.
            Thread thread = new Thread(() -> checkPassthroughPackage());
            thread.start();
            AppContext vars = AppContext.instance;
            // Hold time in seconds, or 3 when settings are not loaded.
            int attempts = vars.settings != null ? vars.settings.getInt("S_10085", 3) : 3;
            // A new timer is made for each enable, and its tick is not used. On finish, a counter
            // of 0 or less means the key was already released or cleared by a gesture. Otherwise
            // the long press is reported with both flags true, which for volume keys and escape
            // does nothing in handleKeyEvent. The counter is then negated so the later release
            // counts as a long press, and tone 13 plays.
            keyHoldTimer = new CountDownTimer(attempts * 1000, 10000L) {
                @Override
                public void onFinish() {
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
                    vars.tones.playDefault(13, true);
                }

                @Override
                public void onTick(long j) {
                }
            };
            // Stops here when setting S_10035 is off and neither a macro nor remote input needs
            // the service. serviceEnabled and the system flags then keep their previous state.
            if (vars.settings != null && !vars.settings.getBoolean("S_10035", true) && activeFilter == null && !RemoteInputController.getInstance().isConnected()) {
                return;
            }
            // Touch exploration is requested only while the device profile has no active key
            // mappings and reading is active.
            if (!vars.deviceProfile.hasActiveMappings() && active) {
                serviceInfo.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
            } else {
                serviceInfo.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
            }
            serviceEnabled = true;
            // Granularities are rebuilt for the next focused node.
            navigator.entries = null;
            if (vars.tones != null) {
                // Tone 3 plays when bit 0x100 of setting S_10103 is set and the user is unlocked
                // or S_10035 is on. The default 511 (0x1FF) includes that bit.
                if (vars.settings != null && (vars.settings.getInt("S_10103", 511) & 0x100) > 0 && (!AppUtils.isUserLocked() || vars.settings.getBoolean("S_10035", true))) {
                    vars.tones.playDefault(3, true);
                }
                // While reading is inactive and no macro runs, two more tones follow and the
                // overlay is removed if shade is open. Otherwise the overlay is shown when the
                // profile has mappings or shade is open.
                if (!active && activeFilter == null) {
                    vars.tones.playDefault(3, false);
                    vars.tones.playDefault(3, false);
                    if (TouchOverlay.isApi18OrLater && vars.shadeOpen) {
                        removeTouchOverlay();
                    }
                } else if (TouchOverlay.isApi18OrLater && (vars.deviceProfile.hasActiveMappings() || vars.shadeOpen)) {
                    ensureOverlay();
                }
            }
        } else {
            // Disabling clears the touch exploration flag, releases the wake lock, and removes the
            // overlay under the same conditions as enabling shows it.
            serviceInfo.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
            serviceEnabled = false;
            if (wakeLock != null) {
                wakeLock.release();
            }
            AppContext vars = AppContext.instance;
            if (TouchOverlay.isApi18OrLater && (vars.deviceProfile.hasActiveMappings() || vars.shadeOpen)) {
                removeTouchOverlay();
            }
            // The end tone 17 uses the same setting test as the start tone and is skipped while an
            // alarm is showing.
            if (vars.tones != null && !AlarmActivity.alarmActive && vars.settings != null && (vars.settings.getInt("S_10103", 511) & 0x100) > 0 && (!AppUtils.isUserLocked() || vars.settings.getBoolean("S_10035", true))) {
                vars.tones.playDefault(17, false);
            }
        }
        // Without a touch region the flags go to the system directly; with one, exploration is
        // switched through the passthrough region instead.
        if (touchRegion == null) {
            setServiceInfo(serviceInfo);
        } else {
            setPassthroughEnabled((serviceInfo.flags & AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE) != 0);
        }
        // With reading on, tryReturnToCorvus may send the user back to the service's own UI.
        if (isScreenReaderOn()) {
            tryReturnToCorvus();
        }
        // From API 33 the touch gesture handler's sensor follows the reading state.
        if (Build.VERSION.SDK_INT >= 33)
            TouchGestureHandler.getInstance(this).setSensorEnabled(isScreenReaderOn());
    }


    @Override
    public void onDone2(String text) {
    }


    /**
     * The tone plays only when bit 1 was not already set, so key repeats stay quiet.
     * gestureCounter 1 lets the volume-up release act unless a gesture clears it first.
     */
    public void markFocusShown() {
        if ((navigationMode & 1) == 0) {
            AppContext.instance.tones.playDefault(6, true);
        }
        navigationMode |= 1;
        gestureCounter = 1;
    }


    /**
     * Toggles the shade: XOR-assigning true flips shadeOpen, and the new value decides whether the
     * overlay is shown or removed. A call with enable true while setting S_10202 is off only shows
     * a message and leaves shade unchanged. Nothing happens where overlays are not supported.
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
        AppContext appContext = AppContext.instance;
        if (appContext.shadeOpen ^= true) {
            ensureOverlay();
            appContext.speech.speak(getString(R.string.msg_shadeon));
        } else {
            removeTouchOverlay();
            appContext.speech.speak(getString(R.string.msg_shadeoff));
        }
    }


    public void onNodeEvent(AccessibilityEvent sourceEvent, AccessibilityNodeInfo nodeInfo, StringBuilder output) {
        // Handles accessibility focus events. The node becomes focusedNode and the previous one is
        // recycled, so the caller must not recycle it. Events for the parent recorded in
        // focusedHash, and repeats of the focused node, are not read again, except for nodes that
        // isFirefoxNode matches.
        navigator.entries = null;
        if (nodeInfo == null) return;

        if (nodeInfo.hashCode() == focusedHash) return;

        lastEventTime = sourceEvent.getEventTime();
        if (nodeInfo.equals(focusedNode) && !isFirefoxNode(nodeInfo)) {
            if (blockCount != 0) {
                // During continuous reading a short silence is queued with the same attributes as
                // spoken items, in place of a repeated readout.
                AppContext.instance.speech.playSilence(300L, attributes);
            }
            return;
        }

        StringBuilder eventText = new StringBuilder();
        // The event text is built in formatted mode and remembered in lastText, so shouldAnnounce
        // can tell a real later change from this readout.
        appendEventText(sourceEvent, nodeInfo, eventText, true);
        String summary = eventText.toString();
        if (!summary.equals("")) {
            lastText = summary;
        }
        recycleInfos(focusedNode);
        focusedNode = nodeInfo;

        // describeNode's own text takes precedence; the event summary is only used when
        // describeNode produced nothing.
        int described = describeNode(nodeInfo, output, false);
        if (described == 0) {
            output.append(summary);
        }
        if (blockCount != 0 && output.length() == 0) {
            AppContext.instance.speech.playSilence(100L, attributes);
        }

        // Only HTML-capable nodes get a details buffer here; collectSiblingText sets the buffer
        // for nodes focused by this service.
        if (supportsHtmlNavigation(nodeInfo)) {
            outputBuilder = new StringBuilder();
            outputBuilder.append(output.toString());
        }
    }


    /**
     * With GestureMapper enabled, forward gives gesture step 1 and back gives step 5. Without it,
     * a short press runs command 1071 (seek bar adjust mode) and a long press does nothing.
     */
    public void sendNavigationKey(boolean back) {
        GestureMapper mapper = GestureMapper.getInstance(this);
        if (mapper.isEnabled()) {
            int step = (back ? 4 : 0) + 1;
            performActionByKey(GestureMapper.gestureKey(0, 0, step));
        } else if (!back) {
            handleCommand(1071);
        }
    }


    /**
     * compareAndSet allows only one waiting task at a time; a call made while one waits is
     * dropped, not queued.
     */
    public void runOnceInBackground(Runnable task) {
        if (!scanInProgress.compareAndSet(false, true)) return;
        Thread worker = new Thread(() -> waitForScanAndPost(task));
        worker.start();
    }


    /**
     * On a click the focused node is refreshed and its new checked state appended, using role
     * texts 3 and 4 as describeNode does. The event source is not needed and is recycled.
     */
    public void appendCheckedState(AccessibilityEvent event,
                                    AccessibilityNodeInfo source, StringBuilder text) {
        if (focusedNode != null && focusedNode.isCheckable() && focusedNode.refresh()) {
            text.append(RoleSoundPlayer.getInstance(this).getRoleText(
                    focusedNode.isChecked() ? 3 : 4,
                    RemoteInputController.getInstance().isConnected()));
        }
        recycleInfos(source);
    }


    /**
     * Called on volume-up release, and keeps only bit 2. If volume down is still held, the mode
     * stays non-zero and, with setting S_10086 on, reading is toggled. Example: both keys held
     * gives mode 3; releasing volume up leaves 2 and toggles active.
     */
    public void toggleReadingMode() {
        navigationMode &= 2;
        if (navigationMode == 0) return;
        SettingsStore prefs = AppContext.instance.settings;
        if (prefs != null && prefs.getBoolean("S_10086", false)) {
            active = !active;
            setServiceEnabled(true);
        }
    }


    /**
     * Prepares the overlay intent on the caller's thread, then hands it to DelayedEventTask on a
     * new thread, which waits for navigation mode 0 when delayed is true. A selector that fills
     * extraText has that message spoken instead of a dialog, and selectors without a case open
     * nothing. Results come back through deliverResult with the selector as the request code.
     */
    public void openDialog(final int selector, boolean delayed) {
        Class<?> dialogClass = EditorActivity.class;
        final Intent config = new Intent();
        final StringBuffer extraText = new StringBuffer();
        switch (selector) {
            case 256:
                // The OCR list offers commands 1116, 1119 and 1115; the choice returns through
                // deliverResult case 256 and runs via handleCommand.
                config.putExtra("title", getString(R.string.msg_ocrmenu) + ":");
                config.putExtra("stringarray", new String[]{
                        "1116`" + getString(R.string.msg_objectocr),
                        "1119`" + getString(R.string.msg_objectocrandlabel),
                        "1115`" + getString(R.string.msg_screenocr)
                });
                dialogClass = ListDialogActivity.class;
                config.putExtra("uiclassname", dialogClass.getCanonicalName());
                break;
            case 1:
                // No labelCache means nothing to edit, so no task is started.
                if (labelCache == null) return;
                // Pre-fills the editor with the existing label for lastSpokenKey, which
                // showContextMenu stored.
                CustomLabel entry = labelCache.getEntry(lastSpokenKey);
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
                // The value is entered as a percentage. The current value comes from getRangeText
                // without its "%" sign, and deliverResult case 2 maps the typed number back onto
                // the range.
                config.putExtra("title", String.format(
                        getString(R.string.title_entervaluebetween), 0.0, 100.0));
                config.putExtra("text", getRangeText(input).replace("%", ""));
                config.putExtra("allowedkeyboards", ToneSequences.beepPattern);
                config.putExtra("kbdindex", 1);
                config.putExtra("min_length", 1);
                config.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER);
                config.putExtra("uiclassname", dialogClass.getCanonicalName());
                break;
            }
            case 3: {
                // Collects the focused node's actions without performing any; GestureMapper's
                // addCustomEntries gets the list before the emptiness check.
                ArrayList<String> actions = collectActionLabels(0);
                GestureMapper.getInstance(this).addCustomEntries(actions);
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
                // The function list title is the label part of an "id`label" resource string, and
                // searchmode 1 is passed to the list overlay.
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
                // Shows the text of the last readout, or an empty text when nothing has been read
                // yet.
                config.putExtra("text", (outputBuilder != null) ? outputBuilder.toString() : "");
                config.putExtra("kbdindex", 0);
                config.putExtra("allowedkeyboards", ToneSequences.singlePattern);
                config.putExtra("uiclassname", dialogClass.getCanonicalName());
                break;
            case 6: {
                // Uses the focused node's package, or the active window's when nothing is focused.
                // Per-app settings are offered only when getAppLabel finds a profile; otherwise
                // "not available" is spoken.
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
                extraText.append(getString(R.string.msg_not_available));
                break;
            }
            case 10145:
                // Toggles reading after 200 ms; the intent gets no extras, so DelayedEventTask
                // shows nothing.
                postDelayed(200L, () -> toggleReading());
                break;
            default:
                break;
        }
        new Thread(new DelayedEventTask(this, delayed, selector, config, extraText)).start();
    }


    /**
     * Tone 7 plays only when bit 2 is newly set. eventCounter 1 lets the volume-down release act
     * unless a gesture clears it first.
     */
    public void activateSecondaryMode() {
        if ((navigationMode & 2) == 0) {
            AppContext.instance.tones.playDefault(7, true);
        }
        navigationMode |= 2;
        eventCounter = 1;
    }


    public void sendLongNavigationKey(boolean forward) {
        // With GestureMapper enabled this sends a gesture key with step 2 (short) or 6 (long).
        // Otherwise a long press goes home with command 1005. A short press stops speech if
        // something is speaking, else adds the focus to the open macro's history, else cycles the
        // volume gesture mode.
        GestureMapper mapper = GestureMapper.getInstance(this);
        if (mapper.isEnabled()) {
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
        } else if (MacroEditorActivity.getCurrentMacro() != null) {
            addFocusToHistory();
        } else {
            currentLevel = KioskActivity.cycleVolumeGestureMode(currentLevel);
        }
    }


    public boolean handleFocusChange(AccessibilityEvent event, AccessibilityNodeInfo source,
                                      StringBuilder text) {
        // Handles hover enter. It returns false when the node is already focused or cached, or has
        // nothing to say, and onAccessibilityEvent then falls back to resetAndHandleWindow. A node
        // that isNavigable (an empty container) is replaced by its next adjacent node, or failing
        // that its previous one, when that node lies inside it. The result is kept as cachedNode
        // for hover exit.
        if (source == null) return false;
        if ((source.equals(focusedNode) || source.equals(cachedNode)) && !isFirefoxNode(source)) {
            return false;
        }
        recycleInfos(cachedNode);
        AccessibilityNodeInfoCompat child = null;
        cachedNode = null;
        int descriptionCode = describeNode(source, text, false);
        if (descriptionCode <= 0) return false;
        if (serviceEnabled || touchRegion != null) {
            AccessibilityNodeInfoCompat target = new AccessibilityNodeInfoCompat((Object) source);
            if (isNavigable(target) && !supportsHtmlNavigation(source)) {
                child = findAdjacentNode(target, true);
                if (child == null || !isAncestor(target, child)) {
                    child = findAdjacentNode(target, false);
                    if (child != null && isAncestor(target, child)) target = child;
                } else {
                    target = child;
                }
            }
            cachedNode = (AccessibilityNodeInfo) target.getInfo();
            // For events from this one package the cached node is focused at once, instead of
            // waiting for hover exit or selection.
            if ("com.google.android.gm".equals(event.getPackageName())) {
                focusNode(AccessibilityNodeInfo.obtain(cachedNode));
            }
            // The adjacent node is recycled only when it was not adopted as the cached node.
            if (child != null && !child.equals(target)) recycleNodes(child);
        }
        return true;
    }


    public void toggleSecondaryFlag() {
        // Called on volume-down release: the mirror of toggleReadingMode that keeps bit 1.
        // Releasing volume down while volume up is held therefore toggles reading when S_10086 is
        // on.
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
        // Hover exit and selection focus a copy, because setFocus takes ownership of what it
        // receives while cachedNode stays owned here.
        if (source == null || cachedNode == null) return;
        if (cachedNode != null) {
            focusNode(AccessibilityNodeInfo.obtain(cachedNode));
        }
    }


    public void sendScrollForward() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(4096, 0, navigationMode));
        }
    }


    public boolean handleAltKey(KeyEvent event) {
        // Handles hardware keys that the main switch does not map. With an HTML-capable focus the
        // key goes to handleNavigationKey. Otherwise Alt+E and Alt+B move to the next edit field
        // or button, with Shift going back, using the same matchers as commands 1019 and 1015.
        // Key-up events of those keys are consumed without action.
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
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    moveFocus(event.isShiftPressed() ? -1 : 1,
                            (Pattern) navigator.matchersByFlag.get(-64));
                    return true;
                case KeyEvent.KEYCODE_B:
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    moveFocus(event.isShiftPressed() ? -1 : 1,
                            (Pattern) navigator.matchersByFlag.get(-32));
                    return true;
                default:
                    return false;
            }
        } finally {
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
        // Granularities are reset, the event and its node are described into text, and the node is
        // recycled here, so callers must not keep it.
        navigator.entries = null;
        appendEventText(event, source, text, false);
        recycleInfos(source);
    }


    /**
     * Swipe up and D-pad up: mode 1 picks the previous granularity, mode 2 raises the volume, and
     * mode 0 moves focus back.
     */
    public void sendSelectKey() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(64, 0, navigationMode));
        } else if (navigationMode == 1) {
            moveGranularity(-1);
        } else if (navigationMode == 2) {
            AppUtils.adjustVolume(currentLevel, cursorRow, 1);
        } else if (navigationMode == 0) {
            moveFocus(-1, null);
        }
    }


    public void setSpeechState(int state) {
        // States 1 and 2 start continuous reading by focus or by granularity, using speech rate
        // parameter 10165 and the utterance listener. State 0 stops it and restores rate and pitch
        // parameters 10010 and 10011. Any other value, such as 3 from onDone, keeps blockCount and
        // reads the next item. Starting and continuing both take one step at once and fall back to
        // state 0 when it fails; a repeated 0 is ignored.
        if (state != 1 && state != 2) {
            if (state == 0) {
                if (blockCount == state) return;
                blockCount = state;
                AppContext ctx = AppContext.instance;
                ctx.speech.setUtteranceListener(null);
                ctx.speech.setKeepAwake(Boolean.FALSE);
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
        if (blockCount == 1 && moveFocus(1, null)) {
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


    public void handleScrollEvent(AccessibilityEvent event, AccessibilityNodeInfo source) {
        // Runs after a scroll that has a scroll range, and only when no visible node holds
        // accessibility focus. Focus is then put on the first or last visible child of the
        // scrolled container and moved one step. Nodes supporting HTML navigation are left alone.
        // Example: if the old focus was child 2 and children 5 to 8 are visible, child 5 is
        // focused because 2 lies before 5, and the move goes forward.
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
                            if (current.getChildCount() < 1) return;
                            // Climb from the focused node to its ancestor directly below current
                            AccessibilityNodeInfo walker = focus;
                            // walker ends on the ancestor of the old focus directly below the
                            // container, or on the topmost ancestor when the container is not
                            // among its ancestors.
                            while (walker != null) {
                                AccessibilityNodeInfo parent = walker.getParent();
                                if (parent == null || parent.hashCode() == current.hashCode()) break;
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
                            // When the old focus was not found among the children, the last
                            // visible child is used. While eventHandler.depth is positive, -1 is
                            // used instead, so the first visible child is chosen.
                            if (markerIndex == -1) {
                                markerIndex = (eventHandler.depth > 0)
                                        ? -1 : lastVisible;
                            }
                            // With no visible child there is nothing to focus.
                            if (firstVisible == -1 || lastVisible == -1) return;
                            focusNode(markerIndex < firstVisible
                                    ? current.getChild(firstVisible)
                                    : current.getChild(lastVisible));
                            int direction = markerIndex < firstVisible
                                    ? 1 : -1;
                            findAndFocus(direction, null, 0);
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


    /**
     * Only in mode 0 without GestureMapper: focuses the first navigable node through
     * focusFirstNavigable(false), and tone 2 reports failure.
     */
    public void sendFirstKey() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(64, 1, navigationMode));
            return;
        }
        if (navigationMode != 0) return;
        if (!focusFirstNavigable(false)) {
            AppContext.instance.tones.playDefault(2, true);
        }
    }


    public void addMacroStep(int step, String payload) {
        // Step 518 without a payload first opens the title editor, whose result (request 518)
        // calls back here with the title. With a payload, history is saved under currentMacro and
        // cleared. Step 501 discards the history, and unknown steps do nothing.
        switch (step) {
            case 1:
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
                CustomActionsFragment.saveMacro(history, currentMacro, payload);
                history.clear();
                break;
        }
    }


    /**
     * Menu key and swipe up-right: in mode 0 without GestureMapper, this opens the context menu.
     */
    public void sendItemKey() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(64, 8, navigationMode));
        } else if (navigationMode == 0) {
            showContextMenu();
        }
    }


    public void showMacroBuilder() {
        // With an empty history, the dialog asks where the macro goes (the active app profile, if
        // any, or the defaults) and sets currentMacro. Otherwise it offers to add a click on the
        // focused node, cancel, or save. The focused node must have text, which is kept in
        // scratchBuilder for step 3. The result arrives as request 7.
        final String[] choices;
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


    public void appendTextChange(AccessibilityEvent event, AccessibilityNodeInfo node, StringBuilder reportOutput) {
        // Speaks the part of the text that changed. Added text is the event text joined; removed
        // text comes from the text before the change and follows the "deleted" message. Example:
        // typing "c" after "ab" gives fromIndex 2, added count 1 and text "abc", so "c" is spoken.
        // The node is not needed and is recycled first.
        recycleInfos(node);
        String text = "";
        int offset = -1, count = 0;
        int addedCount = event.getAddedCount();
        int removedCount = event.getRemovedCount();
        boolean addFlag = addedCount > 0;
        boolean deleteFlag = removedCount > 0;
        if (((offset = event.getFromIndex()) >= 0) && (addFlag || deleteFlag)) {
            //text bol pridany
            if (addFlag) {
                if (hasScreenFocus) {
                    hasScreenFocus = false;
                    return;
                }
                count = addedCount;
                List<CharSequence> textList = event.getText();
                if (textList == null || textList.isEmpty()) return;
                StringBuilder sb = new StringBuilder();
                for (CharSequence s : textList) {
                    if (s == null) continue;
                    sb.append(s.toString());
                }
                text = sb.toString();
            }//if addFlag
            else if (deleteFlag) {
                count = removedCount;
                if (hasSpeechFocus) {
                    hasSpeechFocus = false;
                    return;
                }
                try {
                    text = event.getBeforeText().toString();
                    // An empty before-text plays tone 2 instead of the "deleted" message.
                    if (text == null || "".equals(text)) AppContext.instance.tones.playDefault(2, true);
                    else reportOutput.append(getString(R.string.msg_deleted) + " ");
                }
                catch (Exception ex) {
                    return;
                }
            }//deleteFlag
            //rozsah zmeneneho textu
            if (text != null && !"".equals(text) && text.length() >= (offset + count) && (offset + count) > 0) {
                // The changed range must fit inside the text; example: deleting "b" from "abc"
                // gives fromIndex 1 and removed count 1, so "b" is spoken.
                reportOutput.append(AppContext.instance.speech.translateSymbol(text.substring(offset, offset + count)));
            }
        }//if changed
    }


    /**
     * A label that parses as a number also restricts the match to that action id, but the action's
     * label must still equal the given text. Otherwise the first action with an equal label is
     * performed. Returns false when nothing matched.
     */
    public boolean performActionByLabel(String label) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) return false;
        AccessibilityNodeInfo info = findFocusedNode(root);
        if (info == null) return false;
        boolean res = false;
        int actionId = 0;
        try {
            actionId = Integer.valueOf(label);
        } catch (Exception ex) {
        }
        List<AccessibilityNodeInfo.AccessibilityAction> al = info.getActionList();
        if (al == null || al.size() == 0) return false;
        for (int i = 0; i < al.size(); i++) {
            AccessibilityNodeInfo.AccessibilityAction action = al.get(i);
            if (actionId <= 0 || action.getId() == actionId) {
                if (!label.equals(action.getLabel())) continue;
                res = info.performAction(action.getId());
                break;
            }
        }
        return res;
    }


    /**
     * Vypise napredovanie v percentach.
     * */
    public void appendProgress(AccessibilityEvent event, AccessibilityNodeInfo node, StringBuilder reportOutput) {
        // Only focused nodes, or nodes from the one package checked here, report progress. The
        // item count is increased by one before scaling: index 49 of 99 items gives 49 / (100 /
        // 100) = 49 %, and the last index, 98, gives 98 %.
        try {
            if (node == null || (!node.isAccessibilityFocused() && !"com.android.chrome".equals(node.getPackageName()))) return;
            //posunutie
            int index = event.getCurrentItemIndex();
            int count = event.getItemCount();
            if (count <= 0) return;
            count +=1;
            float percentage = (float) ((float) count / 100.0);
            int entry = (int) (index / percentage);
            reportOutput.append(entry + " %");
        } catch (Exception ex) {} finally {
            recycleInfos(node);
        }
    }


    //pri zmene balicka sa nacita profil danej aplikacie
    public synchronized void handlePackageChange(AccessibilityEvent event) {
        // Loads the per-app settings profile when the foreground package changes, ignoring
        // pane-disappeared changes. A repeat of the last package goes to onWindowEvent, which
        // returns true on every path, so handling stops there. The service's own package clears
        // the override profile, and a package whose profile is already active returns early.
        // Otherwise the "app_<package>" profile, if one exists, becomes the override, and its
        // gesture maps (S_10235) and custom commands (S_10252) are loaded; without a profile they
        // are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (event.getContentChangeTypes() & AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED) > 0) return;
        if (event.getPackageName() == null) return;
        String packageName = event.getPackageName().toString();
        boolean changed = false;
        if (packageName.equals(lastPackageName)) {
            if (onWindowEvent(event)) return;
        }
        lastPackageName = packageName;
        PrefsBackup bundle = null;
        SettingsStore ss = SettingsStore.getInstance();
        if ("sk.rentario.corvus".equals(packageName)) {
            ss.setOverrideProfile(null, false);
            return;
        }
        else if (ss.getOverrideProfile() != null && ("app_" + packageName).equals(ss.getOverrideProfile().getName())) return;
        else {
            if (ss.profileExists("app_" + packageName))
                bundle = new PrefsBackup("app_" + packageName, "");
            // changed is true when switching from or to any profile; two packages in a row without
            // profiles change nothing.
            changed = (ss.getOverrideProfile() != null || bundle != null);
            ss.setOverrideProfile(bundle, false);
            String overridePreferences = bundle == null ? null : bundle.getString("S_10235", null);
            GestureMapper.getInstance(this).loadOverrideMaps(overridePreferences);
            GestureMapper.getInstance(this).loadCustomCommands(bundle == null ? null : bundle.getString("S_10252", null));
        }
        if (changed) {
            // After a profile change, reading is turned off if S_10035 is off, touch callbacks are
            // registered again, and the gesture sensor follows S_10234.
            if (!AppContext.instance.settings.getBoolean("S_10035", true)) setServiceEnabled(false);
            registerTouchCallbacks();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                TouchGestureHandler.getInstance(this).setSensorEnabled(AppContext.instance.settings.getBoolean("S_10234", false));
        }
        // Disabled granularities and allowFocus are reread on every package change, so per-app
        // values apply.
        if (AppContext.instance.settings != null) {
            navigator.loadDisabledGranularities(10222);
            navigator.loadDisabledGranularities(10223);
            allowFocus = AppContext.instance.settings.getBoolean("S_10145", false);
        }
        // Window handling also runs for the new package.
        onWindowEvent(event);
    }


    /**
     * getActions is a bit mask, so every bit of actionId must be present; the parent is tried when
     * the node lacks it. Example: ACTION_CLICK (16) on a text inside a clickable row clicks the
     * row. Returns false when neither node supports the action.
     */
    public boolean performActionOnNodeOrParent(int actionId) {
        AccessibilityNodeInfo root = getRootInActiveWindow(), p = null;
        if (root == null) return false;
        AccessibilityNodeInfo info = findFocusedNode(root);
        try {
            if (info == null) return false;
            if ((info.getActions() & actionId) == actionId ) return info.performAction(actionId);
            p = info.getParent();
            if (p == null) return false;
            if ((p.getActions() & actionId) == actionId) return p.performAction(actionId);
        } finally {
            recycleInfos(root, info, p);
        }
        return false;
    }


    public void appendSelectedText(AccessibilityEvent event, AccessibilityNodeInfo node, StringBuilder reportOutput) {
        // Speaks the text traversed at a granularity. from and to are swapped when reversed, and
        // an empty range after index 0 is widened one character back, so from = to = 5 reads the
        // character at index 4. The text comes from the node, else from the first event text long
        // enough, else from the content description. Tone 2 marks reaching either end.
        if (node == null) return;
        try {
            int from = event.getFromIndex();
            int to = event.getToIndex();
            if (from > to) {
                int tmp = from;
                from = to;
                to = tmp;
            }
            if (from > 0 && from == to) from -=1;
            CharSequence s = node.getText();
            if (s == null || s.length() < to) {
                List<CharSequence> textList = event.getText();
                for (CharSequence item : textList) {
                    if (item == null || item.length() < to) continue;
                    s = item;
                    break;
                }
            }
            if (s == null || s.length() < to) s = node.getContentDescription();
            if (s == null || s.length() < to) return;
            if (from <= 0 || to == s.length()) AppContext.instance.tones.playDefault(2, true);
            reportOutput.append(s.subSequence(from, to));
        } finally {
            recycleInfos(node);
        }
    }


    public boolean moveByGranularity(int direction) {
        // Negative selectedGranularity values select element kinds through matchersByFlag. A
        // String matcher is used with HTML element navigation on HTML-capable nodes, a Pattern
        // with class-name search elsewhere, and a mismatch between the two does nothing. Positive
        // values are platform text granularities. When the node refuses one, tone 25 plays,
        // focusedHash is set to -1, and focus moves to the next node instead.
        AccessibilityNodeInfo root = getRootInActiveWindow();
        AccessibilityNodeInfo info = null;
        if (root != null) info = findFocusedNode(root);
        try {
            if (navigator.entries == null) navigator.buildEntries(info, supportsHtmlNavigation(info));
            if (navigator.entries == null || info == null) {
                if (AppContext.instance.speech != null) AppContext.instance.speech.speak(getString(R.string.msg_nomovementgranularities));
                return false;
            }
            // Remembered so that continuous reading resumes by granularity.
            defaultDirection = 2;
            if (navigator.selectedGranularity < 0 && navigator.matchersByFlag.containsKey(navigator.selectedGranularity)) {
                boolean html = supportsHtmlNavigation(info);
                if (html && navigator.matchersByFlag.get(navigator.selectedGranularity) instanceof String) {
                    return navigateHtmlElement(info, direction, (String) navigator.matchersByFlag.get(navigator.selectedGranularity));
                } else if (!html && navigator.matchersByFlag.get(navigator.selectedGranularity) instanceof Pattern) {
                    if (focusMatchingNode(direction, 0, (Pattern) navigator.matchersByFlag.get(navigator.selectedGranularity))) return true;
                    AppContext.instance.speech.speak(getString(direction == 1 ? R.string.msg_no_next : R.string.msg_no_previous)
                            + " " + navigator.granularityLabels.get(navigator.selectedGranularity));
                }
                return false;
            }
            int action = (direction == 1 ? AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY
                    : AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY);
            Bundle args = new Bundle();
            args.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT, navigator.selectedGranularity);
            args.putBoolean(AccessibilityNodeInfo.ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN, false);
            boolean res = info.performAction(action, args);
            if (res) return res;
            focusedHash = -1;
            AppContext.instance.tones.playDefault(25, true);
            return moveFocus(direction, null);
        } finally {
            recycleInfos(info);
        }
    }


    public boolean performActionByKey(String keyName) {
        // The key is turned into a command id by GestureMapper; ids that handleCommand cannot run
        // end in its "undefined" message.
        return handleCommand(GestureMapper.getInstance(this).getCommandIdForKey(keyName));
    }


    /**
     * HTML element shortcuts for HTML-capable nodes. Without Alt only number-row keys pass the
     * first check: 1/2, 4/5 and 7/8 move to the previous or next heading, control and table, and
     * only on non-alphabetic keyboards. F, H, T, K and L need Alt and go back with Shift. Key-down
     * and key-up are both consumed, but only key-down moves.
     */
    public boolean handleNavigationKey(AccessibilityNodeInfo node, KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (!event.isAltPressed() && (keyCode < KeyEvent.KEYCODE_1 || keyCode > KeyEvent.KEYCODE_STAR)) return false;
        int action = event.getAction();
        int oldGranularity = navigator.selectedGranularity;
        //granularita sa docasne prepne na typ HTML prvku a po navigacii sa vrati povodna
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2: {
                if (InputDevice.getDevice(event.getDeviceId()).getKeyboardType() != InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) return false;
                navigator.selectedGranularity = -1;
                if (action == KeyEvent.ACTION_DOWN) navigateHtmlElement(node, (keyCode == KeyEvent.KEYCODE_1 ? -1 : 1), "HEADING");
                break;
            }
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5: {
                if (InputDevice.getDevice(event.getDeviceId()).getKeyboardType() != InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) return false;
                navigator.selectedGranularity = -2;
                if (action == KeyEvent.ACTION_DOWN) navigateHtmlElement(node, (keyCode == KeyEvent.KEYCODE_4 ? -1 : 1), "CONTROL");
                break;
            }
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8: {
                if (InputDevice.getDevice(event.getDeviceId()).getKeyboardType() != InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) return false;
                navigator.selectedGranularity = -8;
                if (action == KeyEvent.ACTION_DOWN) navigateHtmlElement(node, (keyCode == KeyEvent.KEYCODE_7 ? -1 : 1), "TABLE");
                break;
            }
            case KeyEvent.KEYCODE_F: {
                navigator.selectedGranularity = -2;
                if (action == KeyEvent.ACTION_DOWN) navigateHtmlElement(node, (event.isShiftPressed() ? -1 : 1), "CONTROL");
                break;
            }
            case KeyEvent.KEYCODE_H: {
                navigator.selectedGranularity = -1;
                if (action == KeyEvent.ACTION_DOWN) navigateHtmlElement(node, (event.isShiftPressed() ? -1 : 1), "HEADING");
                break;
            }
            case KeyEvent.KEYCODE_T: {
                navigator.selectedGranularity = -8;
                if (action == KeyEvent.ACTION_DOWN) navigateHtmlElement(node, (event.isShiftPressed() ? -1 : 1), "TABLE");
                break;
            }
            case KeyEvent.KEYCODE_K: {
                navigator.selectedGranularity = -4;
                if (action == KeyEvent.ACTION_DOWN) navigateHtmlElement(node, (event.isShiftPressed() ? -1 : 1), "LINK");
                break;
            }
            case KeyEvent.KEYCODE_L: {
                navigator.selectedGranularity = -16;
                if (action == KeyEvent.ACTION_DOWN) navigateHtmlElement(node, (event.isShiftPressed() ? -1 : 1), "LIST");
                break;
            }
            default: navigator.selectedGranularity = oldGranularity; return false;
        }
        navigator.selectedGranularity = oldGranularity;
        return true;
    }


    public AccessibilityNodeInfoCompat findAdjacentNode(AccessibilityNodeInfoCompat root, boolean next) {
        // Moves one step in traversal order with NodeCursor, and returns null when there is no
        // further node or the cursor yields none.
        AccessibilityNodeInfoCompat node = root;
        NodeCursor cursor = NodeCursor.wrap(node);
        if (next) {
            if (!cursor.moveToNext()) return null;
            node = cursor.detachNode();
            if (node == null) return null;
        } else {
            if (!cursor.moveToPrevious()) return null;
            node = cursor.detachNode();
            if (node == null) return null;
        }
        return node;
    }


    public void saveAsLabel(String username, String label) {
        // Speaks the label being saved, then stores it under the given key in labelCache.
        AppContext.instance.speech.speak(String.format(getString(R.string.msg_savingaslabel), label));
        labelCache.setLabel(username, label);
    }


    public boolean shouldAnnounce(AccessibilityEvent event, AccessibilityNodeInfo node, StringBuilder reportOutput) {
        // Decides whether a content change is spoken. Changes carrying a list range, changes
        // within 2 s of the last focus event, and subtree changes are skipped. A change to the
        // focused node is spoken when nothing is speaking and its text differs from lastText. A
        // visible polite live region is always spoken, and an assertive one interrupts current
        // speech first. Suppressed speech stops both.
        if ((event.getFromIndex() >= 0 && event.getItemCount() >= 0) || (lastEventTime + 2000) > event.getEventTime() ||
                (event.getContentChangeTypes() & AccessibilityEvent.CONTENT_CHANGE_TYPE_SUBTREE) != 0)
            return false;
        StringBuilder sb = new StringBuilder();
        appendEventText(event, node, sb, true);
        String eventText = sb.toString();
        if (eventText != null && !eventText.equals("") && eventText.length() != 0) {
            AppContext c = AppContext.instance;
            if (!c.suppressed && !c.speech.isSpeaking() && node != null && node.equals(focusedNode) && !eventText.equals(lastText)) {
                lastText = eventText;
                return true;
            }
            if (!c.suppressed && node != null && node.isVisibleToUser()) {
                switch (node.getLiveRegion()) {
                    case View.ACCESSIBILITY_LIVE_REGION_POLITE:
                        return true;
                    case View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE:
                        c.speech.stopSpeaking();
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }


    //vrati kopiu posledneho predka pred rolovatelnym kontajnerom
    public AccessibilityNodeInfoCompat findTopAncestor(AccessibilityNodeInfoCompat node) {
        // Returns null when the node itself is a scrollable container or when it has no scrollable
        // ancestor. Otherwise the copy is the child of the nearest scrollable ancestor; for
        // example, a text inside a list row gives the row. The walk also stops at a parent equal
        // to its child or on an exception. Every visited ancestor is recycled, and only the
        // separate copy is returned.
        if (node == null || isScrollableContainer(node)) return null;
        AccessibilityNodeInfoCompat lastAncestor = null;
        AccessibilityNodeInfoCompat ancestor = AccessibilityNodeInfoCompat.obtain(node);
        boolean ok = true;
        Set<AccessibilityNodeInfoCompat> ancestorSet = new HashSet<>();
        while (ok && ancestor != null && !isScrollableContainer(ancestor)) {
            try {
                if (lastAncestor != null) {
                    recycleNodes(lastAncestor);
                }
                lastAncestor = AccessibilityNodeInfoCompat.obtain(ancestor);
                ancestorSet.add(ancestor);
                ancestor = ancestor.getParent();
                if (ancestor != null && ancestor.equals(lastAncestor)) ancestor = null;
            } catch (Exception exc) {
                ok = false;
            }
        }
        boolean match = true;
        try {
            if (ancestor != null && lastAncestor != null) match = ancestor.equals(node);
        } finally {
            recycleAllNodes(ancestorSet);
        }
        if (!match) {
            return lastAncestor;
        }
        return null;
    }


	public boolean handleCommand(int command) {
		// next and selector are assigned only on the paths that break out of the switch, as Java's
		// definite-assignment rule requires before the final message.
		int selector;
		boolean next;
		KeyEvent event;

		// Command ids come from GestureMapper keys, overlay lists and the key handlers; ids
		// without a case here go to handleExtraCommand.
		switch (command) {
		case 1001:
			moveFocus(1,null);
			return true;
		case 1002:
			moveFocus(-1,null);
			return true;
		case 1003:
			// When neither the focus nor its parent accepts ACTION_CLICK, the click falls back to
			// the touch interaction controller from API 33.
			if (!performActionOnNodeOrParent(AccessibilityNodeInfo.ACTION_CLICK) && Build.VERSION.SDK_INT>32) {
				getTouchInteractionController(displayId).performClick();
			}
			return true;
		case 1004:
			performGlobalAction(GLOBAL_ACTION_BACK);
			return true;
		case 1005:
			performGlobalAction(GLOBAL_ACTION_HOME);
			return true;
		case 1006:
			performGlobalAction(GLOBAL_ACTION_RECENTS);
			return true;
		case 1007:
			performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
			return true;
		case 1008:
			performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
			return true;
		case 1009:
			// tryFocusNode scrolls the container of the focused item forward for 1 and backward
			// for -1.
			tryFocusNode(1);
			return true;
		case 1010:
			tryFocusNode(-1);
			return true;
		case 1011:
			// 1011 focuses the first navigable node with false, and 1012 does so with true.
			focusFirstNavigable(false);
			return true;
		case 1012:
			focusFirstNavigable(true);
			return true;
		case 1013:
			showContextMenu();
			return true;
		case 1014:
			openDialog(3,false);
			return true;
		case 1015:
		case 1016:
			// Element-kind moves among native nodes use the Pattern matchers. When no match is
			// found, control breaks out of the switch to the "no next/previous" message built from
			// the selector's label.
			if (!focusMatchingNode(command==1015?1:-1, 0, (Pattern) navigator.matchersByFlag.get(-32))) {
				next=command==1015;
				selector=R.string.item_listScreenreaderMovementGranularities_buttons;
			}
			else return true;
			break;
		case 1017:
		case 1018:
			if (!focusMatchingNode(command==1017?1:-1, 0, (Pattern) navigator.matchersByFlag.get(-128))) {
				next=command==1017;
				selector=R.string.item_listScreenreaderMovementGranularities_checkboxes;
			}
			else return true;
			break;
		case 1019:
		case 1020:
			if (!focusMatchingNode(command==1019?1:-1, 0, (Pattern) navigator.matchersByFlag.get(-64))) {
				next=command==1019;
				selector=R.string.item_listScreenreaderMovementGranularities_edits;
			}
			else return true;
			break;
		case 1021:
		case 1022:
			if (!focusMatchingNode(command==1021?1:-1, 0, (Pattern) navigator.matchersByFlag.get(-256))) {
				next=command==1021;
				selector = R.string.item_listScreenreaderMovementGranularities_sliders;
			}
			else return true;
			break;
		case 1023:
			setSpeechState(defaultDirection);
			return true;
		case 1024:
		case 1025:
			// HTML element moves use the String matchers on focusedNode; a failure breaks out to
			// the final message.
			if (!navigateHtmlElement(focusedNode, command==1024?1:-1, (String) navigator.matchersByFlag.get(-1))) {
				next=command==1024;
				selector = R.string.item_listScreenreaderMovementGranularities_headingsSections;
			}
			else return true;
			break;
		case 1026:
		case 1027:
			if (!navigateHtmlElement(focusedNode, command==1026?1:-1, (String) navigator.matchersByFlag.get(-512))) {
				next=command==1026;
				selector = R.string.item_listScreenreaderMovementGranularities_h1;
			}
			else return true;
			break;
		case 1028:
		case 1029:
			if (!navigateHtmlElement(focusedNode, command==1028?1:-1, (String) navigator.matchersByFlag.get(-1024))) {
				next=command==1028;
				selector = R.string.item_listScreenreaderMovementGranularities_h2;
			}
			else return true;
			break;
		case 1030:
		case 1031:
			if (!navigateHtmlElement(focusedNode, command==1030?1:-1, (String) navigator.matchersByFlag.get(-2048))) {
				next=command==1030;
				selector = R.string.item_listScreenreaderMovementGranularities_h3;
			}
			else return true;
			break;
		case 1032:
		case 1033:
			if (!navigateHtmlElement(focusedNode, command==1032?1:-1, (String) navigator.matchersByFlag.get(-4096))) {
				next=command==1032;
				selector = R.string.item_listScreenreaderMovementGranularities_h4;
			}
			else return true;
			break;
		case 1034:
		case 1035:
			if (!navigateHtmlElement(focusedNode, command==1034?1:-1, (String) navigator.matchersByFlag.get(-8192))) {
				next=command==1034;
				selector = R.string.item_listScreenreaderMovementGranularities_h5;
			}
			else return true;
			break;
		case 1036:
		case 1037:
			if (!navigateHtmlElement(focusedNode, command==1036?1:-1, (String) navigator.matchersByFlag.get(-16384))) {
				next=command==1036;
				selector = R.string.item_listScreenreaderMovementGranularities_h6;
			}
			else return true;
			break;
		case 1038:
		case 1039:
			if (!navigateHtmlElement(focusedNode, command==1038?1:-1, (String) navigator.matchersByFlag.get(-4))) {
				next=command==1038;
				selector = R.string.item_listScreenreaderMovementGranularities_links;
			}
			else return true;
			break;
		case 1040:
		case 1041:
			if (!navigateHtmlElement(focusedNode, command==1040?1:-1, (String) navigator.matchersByFlag.get(-8))) {
				next=command==1040;
				selector = R.string.item_listScreenreaderMovementGranularities_tables;
			}
			else return true;
			break;
		case 1042:
		case 1043:
			if (!navigateHtmlElement(focusedNode, command==1042?1:-1, (String) navigator.matchersByFlag.get(-16))) {
				next=command==1042;
				selector = R.string.item_listScreenreaderMovementGranularities_lists;
			}
			else return true;
			break;
		case 1044:
		case 1045:
			if (!navigateHtmlElement(focusedNode, command==1044?1:-1, (String) navigator.matchersByFlag.get(-2))) {
				next=command==1044;
				selector = R.string.item_listScreenreaderMovementGranularities_formFields;
			}
			else return true;
			break;
		case 1046:
			// 1046 and 1047 step by granularity, or adjust the seek bar while adjustMode is set.
			if (adjustMode==0) moveByGranularity(1); else adjustSeekBar(1);
			return true;
		case 1047:
			if (adjustMode==0) moveByGranularity(-1); else adjustSeekBar(-1);
			return true;
		case 1048:
			moveGranularity(1);
			return true;
		case 1049:
			moveGranularity(-1);
			return true;
		case 1050:
			openDialog(4,false);
			return true;
		case 1051:
		case 1052:
			// Fixed volume adjustments use the level and row pairs 2/10, 2/3 and 3/3, while 1057
			// and 1058 use the current level and row.
			AppUtils.adjustVolume(2,10,command==1051?1:-1);
			return true;
		case 1053:
		case 1054:
			AppUtils.adjustVolume(2,3,command==1053?1:-1);
			return true;
		case 1055:
		case 1056:
			AppUtils.adjustVolume(3,3,command==1055?1:-1);
			return true;
		case 1057:
		case 1058:
			AppUtils.adjustVolume(currentLevel,cursorRow,command==1057?1:-1);
			return true;
		case 1059:
			currentLevel=KioskActivity.cycleVolumeGestureMode(currentLevel);
			return true;
		case 1060:
			showPopupForState(true);
			return true;
		case 1061:
			// Media commands send a key down followed by a key up, so receivers see a complete
			// press.
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1062:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_NEXT);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_NEXT);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1063:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_PAUSE);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_PAUSE);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1064:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_PLAY);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_PLAY);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1065:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1066:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1067:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_RECORD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_RECORD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1068:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_REWIND);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_REWIND);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1069:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_STOP);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_STOP);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1070:
			if (Build.VERSION.SDK_INT<31) {
				AppContext.instance.speech.speak(getString(R.string.msg_notavailableonthisosversion));
				return true;
			}
			// Global action 10 is sent only from API 31.
			performGlobalAction(10);
			return true;
		case 1071: {
			// Seek bar mode is entered only when the focused node's class is
			// android.widget.SeekBar and the API level is 24 or later; adjustSeekBar then acts on
			// adjustMode 1.
			AccessibilityNodeInfo node=focusedNode;
			if ((node!=null) && ("android.widget.SeekBar".equals(node.getClassName()))) {
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
					AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_seekbarmode"));
					adjustMode=1;
					return true;
				}
				AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_notavailableonthisosversion"));
				return true;
			}
			AppContext.instance.speech.speak(getString(R.string.msg_onlyonsliders));
			return true;
		}
		case 1072:
			AppContext.instance.speech.stopSpeaking();
			return true;
		case 1073:
			// This first stops speech if anything is speaking. Otherwise, when the open macro
			// editor's macro is unmodified, it adds the focus to that macro's history; failing
			// that, it cycles the volume gesture mode.
			if (AppContext.instance.speech.isSpeaking()) {
				AppContext.instance.speech.stopSpeaking();
				return true;
			}
			if ((MacroEditorActivity.getCurrentMacro()!=null) && (!MacroEditorActivity.getCurrentMacro().modified)) {
				addFocusToHistory();
				return true;
			}
			currentLevel=KioskActivity.cycleVolumeGestureMode(currentLevel);
			return true;
		case 1074:
			// 1074 to 1093 select a granularity by flag: positive flags are text granularities and
			// negative ones element kinds.
			selectGranularity(1);
			return true;
		case 1075:
			selectGranularity(2);
			return true;
		case 1076:
			selectGranularity(4);
			return true;
		case 1077:
			selectGranularity(8);
			return true;
		case 1078:
			selectGranularity(16);
			return true;
		case 1079:
			selectGranularity(-1);
			return true;
		case 1080:
			selectGranularity(-4);
			return true;
		case 1081:
			selectGranularity(-2);
			return true;
		case 1082:
			selectGranularity(-8);
			return true;
		case 1083:
			selectGranularity(-16);
			return true;
		case 1084:
			selectGranularity(-32);
			return true;
		case 1085:
			selectGranularity(-64);
			return true;
		case 1086:
			selectGranularity(-128);
			return true;
		case 1087:
			selectGranularity(-256);
			return true;
		case 1088:
			selectGranularity(-512);
			return true;
		case 1089:
			selectGranularity(-1024);
			return true;
		case 1090:
			selectGranularity(-2048);
			return true;
		case 1091:
			selectGranularity(-4096);
			return true;
		case 1092:
			selectGranularity(-8192);
			return true;
		case 1093:
			selectGranularity(-16384);
			return true;
		case 1094:
			MainMenuActivity.startMenuCommand(this,203,null,null,null);
			return true;
		case 1095:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1096:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1097:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1098:
			event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_STEP_FORWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			event=new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_STEP_FORWARD);
			AppContext.instance.audioManager.dispatchMediaKeyEvent(event);
			return true;
		case 1100: {
			// Search commands: 1100 opens the search dialog, and 1101 and 1102 repeat the last
			// search forward and backward, recording the direction for later repeats.
			repeatCount=1;
			findTextOnScreen(null,1,false);
			return true;
		}
		case 1101: {
			repeatCount=1;
			findTextOnScreen(lastAnnouncement,1,false);
			return true;
		}
		case 1102: {
			repeatCount=-1;
			findTextOnScreen(lastAnnouncement,-1,false);
			return true;
		}
		case 1103:
		case 1104:
			if (!focusMatchingNode(command==1103?1:-1, 0, (Pattern) navigator.matchersByFlag.get(-32768))) {
				next=command==1103;
				selector=R.string.item_listScreenreaderMovementGranularities_clickables;
			}
			else return true;
			break;
		case 1105:
			showNodeDetails();
			return true;
		case 1106:
			requestPassthroughHint();
			return true;
		case 1107:
			translateOutput(false);
			return true;
		case 1108:
			openDialog(5,false);
			return true;
		case 1109:
			openDialog(6,false);
			return true;
		case 1112: {
			Intent intent=new Intent();
			intent.putExtra("uiclassname", SpeechHistorySettings.class.getCanonicalName());
			activeDialog=OverlayWindow.createOverlay(instance,intent,0,true);
			return true;
		}
		case 1113:
			showMacroBuilder();
			return true;
		case 1114:
			runOnMainThread(() -> openMainScreen());
			return true;
		case 1115:
		case 1116:
		case 1117:
		case 1119: {
			int msgId;
			// OCR needs API 30 and the shade off. 1115 captures the screen; 1116, 1117 and 1119
			// work on the focused node, and 1119 is keyed by its resource id.
			if (Build.VERSION.SDK_INT<30) {
				msgId=R.string.msg_notavailableonthisosversion;
			} else {
				AppContext context=AppContext.instance;
				if (context.shadeOpen) {
					msgId=R.string.msg_disableshading;
				} else {
					ScreenshotOcr ocr=ScreenshotOcr.getInstance(this);
					if (ocr.isAvailable()) {
						if (command==1115) {
							ocr.startScreenshot();
							return true;
						}
						AccessibilityNodeInfo root=getRootInActiveWindow();
						AccessibilityNodeInfo node=root!=null ? root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY) : null;
						if (node==null) {
							context.speech.speak(getString(R.string.msg_nofocus));
							return true;
						}
						if (command==1119) ocrNode(node);
						else ocr.startNodeOcr(null,node,null,command==1117);
						recycleInfos(node);
						return true;
					}
					msgId=R.string.msg_not_available;
				}
			}
			AppContext.instance.speech.speak(getString(msgId));
			return true;
		}
		case 1120: {
			TouchGestureHandler handler=null;
			// The touch gesture handler exists from API 33; on failure, or on older versions, "not
			// available" is spoken.
			if (Build.VERSION.SDK_INT>=33) handler=TouchGestureHandler.getInstance(this);
			if (handler!=null && handler.enable(0)) return true;
			AppContext.instance.speech.speak(getString(R.string.msg_not_available));
			return true;
		}
		default:
			// A command still unknown after handleExtraCommand is reported as undefined and
			// returns false; every other path returns true.
			if (handleExtraCommand(command)) return true;
			AppContext.instance.speech.speak(getString(R.string.msg_undefined));
			return false;
		}
		// nothing found in the requested direction: announce "no next/previous <element kind>"
		AppContext.instance.speech.speak(getString(next ? R.string.msg_no_next : R.string.msg_no_previous) + " " + getString(selector).split("`")[1]);
		return true;
	}


	/**
	 * Main event handler for accessibility events. Processes system input events and manages reader state.
	 * @param event The accessibility event to process
	 * @param rootNode Node taken from the event
	 * @param eventTextBuilder Builder for accumulating text from events
	 * @return true if event was processed, false otherwise
	 */
	public boolean handleAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo rootNode,
			StringBuilder eventTextBuilder) {
		// Called for window state changes; it returns true when the caller should also read the
		// window. Events from the service's own package turn reading off, and events from others
		// turn it on. When both the focused node and the event's node match isFirefoxNode, focus
		// state is kept and nothing is read. Otherwise continuous reading stops and focusedNode,
		// cachedNode and currentNodeCompat are dropped. On true the source is not recycled here,
		// since resetAndHandleWindow recycles it.
		try {
			// Ignore empty events from Samsung system UI, or any empty event while paused
            if ((Build.VERSION.SDK_INT >= 31 && "samsung".equals(Build.MANUFACTURER) &&
					"com.android.systemui".equals(event.getPackageName()) || paused) &&
					event.getContentChangeTypes() == 0 && event.getText().size() == 0 &&
					event.getContentDescription() == null) {
                recycleInfos(rootNode);
                return false;
            }
            // Skip pane-disappeared content changes (Android 9+)
            if (Build.VERSION.SDK_INT >= 28 &&
					(event.getContentChangeTypes() & 0x20) > 0) {
                recycleInfos(rootNode);
                return false;
            }
            // Disable screen reader when Corvus app is focused
            if (event.getPackageName().toString().contains("sk.rentario.corvus")) {
				if (serviceEnabled)
					setServiceEnabled(false);
                recycleInfos(rootNode);
                return false;
            } else if (!serviceEnabled) {
                setServiceEnabled(true);
            }
			if (isFirefoxNode(focusedNode) &&
					isFirefoxNode(rootNode)) {
				return false;
			}
			if (blockCount != 0)
				setSpeechState(0);

			// Clean up nodes
			recycleInfos(focusedNode, cachedNode);
			focusedNode = null;
			cachedNode = null;
			recycleNodes(currentNodeCompat);
			currentNodeCompat = null;
            return true;
        } catch (Exception e) {
            recycleInfos(rootNode);
            return false;
        }
    }


	/**
	 * Determines whether an accessibility event should be processed. Filters based on region, package, and event type.
	 * @param event The accessibility event to evaluate
	 * @return true if event should be processed
	 */
	public boolean shouldProcessEvent(AccessibilityEvent event) {
		// The field is read once into a local, so the null check and the isEmpty call use the same
		// region object.
		Region touchRegion = this.touchRegion;
		// A region that is still empty, as it is right after creation, makes every event
		// unprocessed.
		if (touchRegion != null && !touchRegion.isEmpty()) {
			// Don't process events from our own application
			if ("sk.rentario.corvus".equals(event.getPackageName())) return false;

			int type = event.getEventType();
			// Process touch exploration, hover and focus events
			return type == AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END ||
					type == AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START ||
					type == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER ||
					type == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT ||
					type == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED ||
					type == AccessibilityEvent.TYPE_VIEW_FOCUSED;
		}
		return false;
	}


	public boolean showPage(int id) {
		// Only custom action ids have a JSON entry, and a failed lookup returns false. The entry
		// is opened on the main thread once navigation mode returns to 0, or dropped if another
		// wait is pending.
		if (!GestureMapper.isCustomId(id)) return false;
		JSONObject json;
		try {
			json = GestureMapper.getInstance(this).getEntry(id);
		} catch (Exception e) {
			return false;
		}
		this.runOnceInBackground(() -> openFromJson(json));
		return true;
	}


	/**
	 * Navigates within HTML elements using the specified granularity.
	 */
	public boolean navigateHtmlElement(AccessibilityNodeInfo node, int direction,
			String granularity) {
		// Sends the next or previous HTML element action with the element kind as its argument. An
		// empty kind means any element and fails silently, which lets findAndFocus fall back to
		// normal movement. Other failures speak "no next/previous" with the web label of
		// selectedGranularity.
		if (node == null)
			return false;
		int action = (direction == 1) ?
				AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT :
				AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT;
		Bundle args = new Bundle();
		args.putString("ACTION_ARGUMENT_HTML_ELEMENT_STRING", granularity);
		boolean success = node.performAction(action, args);

		if (!success && !granularity.equals("")) {
			AppContext.instance.speech.speak(
					getString(direction == 1 ? R.string.msg_no_next : R.string.msg_no_previous)
					+ " " + navigator.webGranularityLabels.get(navigator.selectedGranularity));
		}
		return success;
	}


	/**
	 * Handles new window events. Delays navigation to ensure window is fully loaded.
	 */
	public boolean onWindowEvent(AccessibilityEvent event) {
		// Restores focus only for window state changes while no macro runs: 200 ms later it
		// searches for the node hash that windowTracker saved for the window. Returns true on
		// every path.
		if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			return true;
		}
		if (activeFilter != null) return true;
		int windowId = event.getWindowId();
		int focusHash = windowTracker.getNodeHash(windowId);
		if (focusHash != 0) {
			postDelayed(200, () -> requestNavigation(focusHash));
		}
		return true;
	}


	/** Registers touch callbacks for gesture controller (Android 13+) */
	public void registerTouchCallbacks() {
		// Acts only from API 33 and for an unlocked user. Setting S_10232 decides between
		// registering the touch gesture handler and removing all callbacks.
		if (Build.VERSION.SDK_INT >= 33 && !AppUtils.isUserLocked()) {
			TouchInteractionController controller =
					getTouchInteractionController(displayId);
			if (AppContext.instance.settings.getBoolean("S_10232", true))
				controller.registerCallback(null, TouchGestureHandler.getInstance(this));
			else controller.unregisterAllCallbacks();
		}
	}


	/** Returns true if the accessibility context is currently active */
	public boolean isAccessibilityActive() {
		// Without a macro this follows allowFocus; with one it follows the macro's valid flag,
		// which macro command 17 sets.
		return (activeFilter == null && allowFocus) || (activeFilter != null && activeFilter.valid);
	}


	/** Reads current item using best available method */
	public void readCurrentItem() {
		// In mode 0 without GestureMapper this opens the accessibility actions list (command
		// 1014); other modes do nothing.
		if (GestureMapper.getInstance(this).isEnabled()) {
			performActionByKey(GestureMapper.gestureKey(98304, 0, navigationMode));
			return;
		}

		switch (navigationMode) {
			case 0:
				handleCommand(1014);
				break;
		}
	}


	public boolean isScreenReaderOn() {
		return serviceEnabled;
	}


	/**
	 * Performs the mapped forward scroll action for the current navigation mode.
	 */
	public void scrollForward() {
		if (!GestureMapper.getInstance(this).isEnabled()) {
			return;
		}

		performActionByKey(GestureMapper.gestureKey(1536, 0, navigationMode));
	}


	/**
	 * Determines if a node is interactive for screen reader navigation
	 */
	public boolean isActionable(AccessibilityNodeInfo node) {
		// Covers enabled nodes that can be clicked, edited or carry range info; collectSiblingText
		// reads such nodes alone.
		return node != null &&
				node.isEnabled() &&
				(node.isClickable() ||
						node.isEditable() ||
						node.getRangeInfo() != null);
	}


	/**
	 * Performs the mapped long press action for the current navigation mode.
	 */
	public void performLongPress() {
		if (!GestureMapper.getInstance(this).isEnabled()) {
			return;
		}

		performActionByKey(GestureMapper.gestureKey(786432, 0, navigationMode));
	}


	/**
	 * Remaps physical key index to logical index using key map.
	 * @param physicalIndex Physical key index to remap
	 * @return Remapped logical index
	 */
	public int remapIndex(int physicalIndex) {
		// Key mappings are stored under the key code plus 40000: volume up, code 24, is looked up
		// as 40024, and an unmapped key keeps its code.
		int logicalIndex = physicalIndex + 40000;
		AppContext app = AppContext.instance;
		return app.keyMappings.containsKey(logicalIndex) ?
				app.keyMappings.get(logicalIndex) : physicalIndex;
	}


	/**
	 * Adds currently focused element information to history. Captures text, content description, class, resource, and
	 * package.
	 */
	public void addFocusToHistory() {
		// Get current window information
		AccessibilityNodeInfo rootNode = getRootInActiveWindow();
		// Formats the focused node, or the window root when nothing has accessibility focus, as
		// text, description, class, resource and package lines, and appends the result to the open
		// macro's labels. Callers check that the macro editor has a current macro.
		String historyEntry;
		if (rootNode == null) {
			AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_nofocus"));
			return;
		}
		// Get actual focused element
		AccessibilityNodeInfo focusNode = rootNode.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
		if (focusNode != null) rootNode = focusNode;
		// Build formatted history string
		historyEntry = "text:\"" + rootNode.getText() + "\"\n\ncontent_description:\"" +
				rootNode.getContentDescription() + "\"\n\nclass:\"" + rootNode.getClassName() + "\"\n\nresource:\"" +
				rootNode.getViewIdResourceName() + "\"\n\nPackage:\"" + rootNode.getPackageName() + "\"";

		MacroEditorActivity.getCurrentMacro().labels.add(historyEntry);
		AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_addedtohistory"));
	}


	/** Determines if a node is interactive for screen reader navigation */
	public boolean isInteractive(AccessibilityNodeInfoCompat node) {
		// Same test as isActionable, for compat nodes; moveToParentFocus skips such nodes.
		return node != null && node.isEnabled() && (node.isClickable() || node.isEditable() || node.getRangeInfo() != null);
	}



	/**
	 * Performs the mapped backward scroll action for the current navigation mode.
	 */
	public void scrollBackward() {
		if (!GestureMapper.getInstance(this).isEnabled()) {
			return;
		}

		performActionByKey(GestureMapper.gestureKey(3, 0, navigationMode));
	}


	/** Key event handler for hardware key intercepting */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events reaching this method get the same handling as key events from the system.
		return onKeyEvent(event);
	}


	/** Returns true if the parent of a non-interactive node is the focused node. */
	public boolean moveToParentFocus(AccessibilityNodeInfoCompat node) {
		// True when the node is plain (not interactive) and its parent is the one
		// collectSiblingText read as a group, meaning the node's text was already spoken with its
		// siblings.
		if (!isAccessibilityActive())
			return false;
		if (focusedHash == 0) return false;
		if (node == null) return false;
		if (isInteractive(node)) return false;
		AccessibilityNodeInfoCompat parent = node.getParent();
		if (parent == null) return false;
		boolean haveFocus = parent.hashCode() == focusedHash;
		recycleNodes(parent);
		return haveFocus;
	}


	/** Callback for activity result delivery handling user interactions from dialogs. */
	@Override
	public void deliverResult(int requestCode, int resultCode, Intent data) {
		// The overlay is closed, so the field is cleared and reading restarted if it was off, even
		// for a cancelled result. Most results are acted on after 300 or 500 ms through
		// postDelayed, on the main thread.
		activeDialog = null;
		if (!isScreenReaderOn())
			setServiceEnabled(true);
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
			case 3:
				// Actions dialog: a custom id opens its page, and any other value is performed as
				// an action id on the focused node or an ancestor.
				final int actionIndex = data.getExtras().getInt("position");
				if (GestureMapper.isCustomId(actionIndex)) {
					showPage(actionIndex);
					break;
				}
				postDelayed(500, () -> performActionAt(actionIndex));
				break;
			case 1:
				if (labelCache != null) {
					labelCache.setLabel(lastSpokenKey,
							data.getExtras().getString("text", ""));
				}
				// Cleared even when there is no labelCache, so a stale key is never reused.
				lastSpokenKey = null;
				break;
			case 2:
				try {
					AccessibilityNodeInfo node = getRootInActiveWindow();
					if (node != null) node = findFocusedNode(node);
					String itemText = data.getExtras().getString("text", "50.0");
					// Value is given as a percentage of the range, counted from its minimum
					float position = Float.valueOf(itemText);
					// Example: for range 0..200, input 25 sets 0 + 200 * 25 / 100 = 50. Input
					// outside 0..100, a non-number, or a missing focus ends in the catch with no
					// change.
					AccessibilityNodeInfo.RangeInfo range = node.getRangeInfo();
					// Only adjust if valid range and position
					if (range != null && ! (position < 0) && !(position > 100) && !setRangeValue(node,
							range.getMin() + (range.getMax() - range.getMin()) * (float) position / 100f)) {
						throw new Exception();
					}
				} catch (Exception e) {
				}
				break;
			case 7:
				// Macro builder choices go to handlePositionIntent.
				postDelayed(500, () -> handlePositionIntent(data));
				break;
			case 103:
				// Context menu choices go to handleScrollIntent.
				postDelayed(500, () -> handleScrollIntent(data));
				break;
			case 5:
			case 256: {
				// The function list and the OCR menu return a command id, which handleCommand
				// runs.
				final int action = data.getIntExtra("position", 0);
				postDelayed(500, () -> handleCommand(action));
			}
			break;
			case 518:
				postDelayed(500, () -> handleTextIntent(data));
				break;
			case 1100:
				// A non-empty search text starts a search in the direction stored in repeatCount.
				lastAnnouncement = data.getStringExtra("text");
				if (lastAnnouncement != null && lastAnnouncement.length() > 0)
					postDelayed(300, () -> repeatLastAnnouncement());
		}
	}


	/** Performs the mapped swipe left action */
	public void performSwipeLeft() {
		if (!GestureMapper.getInstance(this).isEnabled()) {
			return;
		}
		performActionByKey(GestureMapper.gestureKey(24, 0, navigationMode));
	}


	/** Runs a runnable on a new thread after a specified delay */
	public void postDelayed(long delay, Runnable runnable) {
			// Each call starts a new thread that sleeps for the delay and then posts to the main
			// thread; the delay cannot be cancelled.
			new Thread(() -> runAfterDelay(delay, runnable)).start();
	}


	/**
	 * Generates descriptive text for a node
	 */
	public int describeNode(AccessibilityNodeInfo node, StringBuilder description,
			boolean useOverride) {
		// Appends a spoken description and returns how many characters it added, or 0 for a null
		// node. With useOverride the label and text are left out, as appendEventText does when the
		// event already supplied text. Then come the role text; checked, selected and disabled
		// states; the heading role; a default button role for an empty clickable leaf outside
		// continuous reading; and the node's role description extra.
		if (node == null)
			return 0;
		int originalLength = description.length();
		if (!useOverride) {
			// Add resource name label
			if (node.getViewIdResourceName() != null && labelCache != null)
				description.append(labelCache.getLabel(node.getViewIdResourceName()));

			// Add node text content
			appendNodeText(node, description);
		}

		// Add role description if available
		Integer roleCode = null;
		try {
			String className = node.getClassName().toString();
			roleCode = RoleSoundPlayer.getInstance(this).getRoleType(className);
			if (roleCode != null) {
				// Role type 6 on a node with a clickable parent is replaced by role 0.
				if (roleCode.equals(6) && hasClickableParent(node)) roleCode = 0;
				// The ListView role text is a format filled with the child count, and the SeekBar
				// role text is followed by the range value.
				description.append(className.equals("android.widget.ListView") ?
								String.format(
										RoleSoundPlayer.getInstance(this)
												.getRoleText(roleCode, RemoteInputController.getInstance().isConnected()),
										node.getChildCount()) :
								className.equals("android.widget.SeekBar") ?
										RoleSoundPlayer.getInstance(this)
												.getRoleText(roleCode, RemoteInputController.getInstance().isConnected()) +
												getRangeText(node) :
										RoleSoundPlayer.getInstance(this)
												.getRoleText(roleCode, RemoteInputController.getInstance().isConnected()));
			}
		} catch (Exception e) {
		}
		appendHeadingRole(node, description);

		// Add check state information for checkable elements
		if (node.isCheckable()) {
			description.append(node.isChecked() ?
					RoleSoundPlayer.getInstance(this).getRoleText(3,
							RemoteInputController.getInstance().isConnected()) :
					RoleSoundPlayer.getInstance(this).getRoleText(4,
							RemoteInputController.getInstance().isConnected()));
		}

		// Add selection state information
		if (node.isSelected())
			description.append(" " + getString(R.string.msg_selected));

		// Add disabled state information
		if (!node.isEnabled())
			description.append(" " + getString(R.string.msg_not_available));

		// Add heading role if applicable
		if (Build.VERSION.SDK_INT > 27) {
			if (node.isHeading())
				description.append(" " + getString(R.string.role_heading));
		}

		// The button role is added only when nothing else was described, so a childless clickable
		// view without text still says something.
		if (blockCount == 0 && roleCode == null && description.length() == 0 &&
				node.isClickable() && node.getChildCount() == 0 &&
				!supportsHtmlNavigation(node))
			description.append(" " + getString(R.string.role_button));
		Bundle extras = node.getExtras();
		if (extras != null) {
			description.append(extras.getString("AccessibilityNodeInfo.roleDescription", ""));
		}
		return description.length() - originalLength;
	}


	/**
	 * True when the node itself is clickable, or its parent is clickable and is not the parent
	 * recorded in focusedHash. The parent is recycled.
	 */
	public boolean hasClickableParent(AccessibilityNodeInfo node) {
		if (node == null) {
			recycleInfos(node);
			return false;
		}
		if (node.isClickable()) {
			recycleInfos(new AccessibilityNodeInfo[]{null});
			return true;
		}
		AccessibilityNodeInfo parent = null;
		try {
			parent = node.getParent();
			if (parent == null) {
				return false;
			}
			return parent.isClickable() && parent.hashCode() != focusedHash;
		} finally {
			recycleInfos(parent);
		}
	}


	/** Performs the mapped swipe right action */
	public void performSwipeRight() {
		if (!GestureMapper.getInstance(this).isEnabled()) {
			return;
		}
		performActionByKey(GestureMapper.gestureKey(12288, 0, navigationMode));
	}


	/**
	 * Executes the current macro command and schedules the next one. Commands that act instantly
	 * are "quick" and run the next step at once by recursion, while the rest wait for fetchTimer's
	 * 50 ms. A malformed command shows the bad-macro dialog and resets.
	 */
	public synchronized void runMacroStep() {
		// With no macro, no list, or a position past the end, resetState ends the macro; it always
		// returns true, so execution stops there.
		if(activeFilter != null && jsonItems != null && commandPosition < jsonItems.size()) {
			//macro is loaded and has commands left
		}
		else if(resetState()) return;
		JSONObject jItem = jsonItems.get(commandPosition);
		boolean quick = false;
		int count;
		int command = jItem.optInt("c", 0);
		switch(command) {
		case 3:
		case 4:
		case 5:
			// Repeat commands count down in place: a1 is capped at 20, decremented and stored
			// back, and the position advances only after it goes below 0. Example: a1 = 2 stores
			// 1, 0 and -1 on three calls, so the step runs three times. Command 5 clicks, while 3
			// and 4 move focus forward and back. The result sets the enabled flag used by
			// conditional jumps.
			count = jItem.optInt("a1");
			if(count > 20) count = 20;
			--count;
			try {
				jItem.put("a1", count);
			} catch(Exception e) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			if(count < 0) ++commandPosition;
			if(command == 5)
				activeFilter.enabled = performActionOnNodeOrParent(AccessibilityNodeInfo.ACTION_CLICK);
			else
				activeFilter.enabled = moveFocus((command == 3) ? 1 : -1, null);
			break;
		case 6:
			// Wait command: a2 (or a1 on the first pass) milliseconds, capped at 2000, minus 50
			// per timer tick. Example: 120 stores 70, then 20, then reaches -30, which advances
			// and removes a2 so a later jump back waits the full time again.
			count = jItem.optInt("a2", jItem.optInt("a1", 0));
			if(count > 2000) count = 2000;
			count -= 50;
			if(count > 0) {
				try {
					jItem.put("a2", count);
				} catch(Exception e) {
					AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
					resetState();
					return;
				}
			} else {
				++commandPosition;
				jItem.remove("a2");
			}
			break;
		case 7:
			// Label counters: each label maps to an array whose [0] counts and whose [1] is the
			// label's command index. Command 7 increments, 8 resets, and unknown labels are
			// ignored.
			String value = jItem.optString("a1", "wronglabel");
			if(activeFilter.labelIndexes.containsKey(value))
				++((activeFilter.labelIndexes.get(value))[0]);
			++commandPosition;
			quick = true;
			break;
		case 8:
			value = jItem.optString("a1", "wronglabel");
			if(activeFilter.labelIndexes.containsKey(value))
				(activeFilter.labelIndexes.get(value))[0] = 0;
			++commandPosition;
			quick = true;
			break;
		case 9:
			resetState();
			return;
		case 10:
			// Unconditional jump to the label's command index; a missing or out-of-range target
			// aborts the macro.
			value = jItem.optString("a1", "wronglabel");
			int target = -1;
			if(activeFilter.labelIndexes.containsKey(value))
				target = (activeFilter.labelIndexes.get(value))[1];
			if(target < 0 || target >= jsonItems.size()) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			commandPosition = target;
			quick = true;
			break;
		case 11:
			// Loop test: while label a1's counter is at most a2, execution continues with the next
			// command; once it exceeds a2, control jumps to label a3. Example: a2 = 2 continues
			// for counts 0, 1 and 2 and jumps at 3.
			count = jItem.optInt("a2");
			String label1 = jItem.optString("a1");
			String label2 = jItem.optString("a3");
			if(label1 == null || label2 == null || !activeFilter.labelIndexes.containsKey(label1) ||
				!activeFilter.labelIndexes.containsKey(label2) || count < 0) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			if((activeFilter.labelIndexes.get(label1))[0] <= count) {
				++commandPosition;
				quick = true;
			} else {
				commandPosition = (activeFilter.labelIndexes.get(label2))[1];
				quick = true;
			}
			break;
		case 12:
			// Conditional jump on the focused node, or on the root when nothing is focused; at
			// least one field must be given. The node's text, description, class, package and
			// resource are stored as placeholders _otext, _odescription, _oclass, _opackage and
			// _oresource for commands 14 and 15. All given fields are then matched, and a match
			// jumps to label a3.
			String targetLabel = jItem.optString("a3", "bad_label");
			String viewResourceName = jItem.optString("a1", "");
			String className = jItem.optString("a2", "");
			String packageName = jItem.optString("a4", "");
			String nodeText = jItem.optString("a5", "");
			String description = jItem.optString("a6", "");
			if(("".equals(viewResourceName) && "".equals(className) && "".equals(packageName) && 
				"".equals(nodeText) && "".equals(description)) ||
				targetLabel == null || !activeFilter.labelIndexes.containsKey(targetLabel)) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			AccessibilityNodeInfo rootNode = getRootInActiveWindow();
			if(rootNode == null) {
				++commandPosition;
				quick = true;
				break;
			}
			AccessibilityNodeInfo focused = rootNode.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
			if(focused == null) focused = rootNode;
			CharSequence origValueSeq = focused.getText();
			activeFilter.placeholders.put("_otext", origValueSeq == null ? "" : origValueSeq.toString());
			origValueSeq = focused.getContentDescription();
			activeFilter.placeholders.put("_odescription", origValueSeq == null ? "" : origValueSeq.toString());
			CharSequence classSequence = focused.getClassName();
			activeFilter.placeholders.put("_oclass", classSequence == null ? "" : classSequence.toString());
			CharSequence packageSequence = focused.getPackageName();
			activeFilter.placeholders.put("_opackage", packageSequence == null ? "" : packageSequence.toString());
			CharSequence viewResourceSeq = focused.getViewIdResourceName();
			activeFilter.placeholders.put("_oresource", viewResourceSeq == null ? "" : viewResourceSeq.toString());
			if(Macro.matchesText(viewResourceName, focused.getViewIdResourceName()) && 
				Macro.matches(className, focused.getClassName()) && 
				Macro.matches(packageName, focused.getPackageName()) && 
				Macro.matches(nodeText, focused.getText()) && 
				Macro.matches(description, focused.getContentDescription())) {
				commandPosition = (activeFilter.labelIndexes.get(targetLabel))[1];
			} else {
				++commandPosition;
			}
			if(!focused.equals(rootNode)) focused.recycle();
			rootNode.recycle();
			quick = true;
			break;
		case 13:
			// Runs a system settings action; a false result aborts the macro.
			if(MainMenuActivity.startSystemSettingsAction(this, jItem.optInt("a1")) == false) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			++commandPosition;
			break;
		case 14:
			String text = jItem.optString("a1", " ");
			// Command 14 speaks and command 15 shows its text, with placeholders filled in.
			AppContext.instance.speech.speak(activeFilter.replacePlaceholders(text));
			++commandPosition;
			quick = true;
			break;
		case 15:
			text = jItem.optString("a1", " ");
			AppUtils.showDialog(4, "", activeFilter.replacePlaceholders(text));
			++commandPosition;
			quick = true;
			break;
		case 16:
			// Flag commands: 16 sets loaded, which silences readout; 17 sets valid, which drives
			// isAccessibilityActive; 10093 sets visible, which findAndFocus checks before
			// scrolling.
			activeFilter.loaded = jItem.optBoolean("a1", true);
			quick = true;
			++commandPosition;
			break;
		case 17:
			activeFilter.valid = jItem.optBoolean("a1", false);
			quick = true;
			++commandPosition;
			break;
		case 18:
			String findText = jItem.optString("a1", "");
			if("".equals(findText)) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			// Text search without a spoken failure; its result feeds the enabled flag.
			activeFilter.enabled = findTextOnScreen(findText, 1, true);
			quick = true;
			++commandPosition;
			break;
		case 10093:
			activeFilter.visible = jItem.optBoolean("a1", true);
			quick = true;
			++commandPosition;
			break;
		case 19:
		case 20:
			// Command 19 jumps when the last result succeeded and 20 when it failed; otherwise
			// execution continues with the next command.
			if((command == 19 && activeFilter.enabled == false) ||
				(command == 20 && activeFilter.enabled == true)) {
				quick = true;
				++commandPosition;
				break;
			}
			value = jItem.optString("a1", "wronglabel");
			target = -1;
			if(activeFilter.labelIndexes.containsKey(value))
				target = (activeFilter.labelIndexes.get(value))[1];
			if(target < 0 || target >= jsonItems.size()) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			commandPosition = target;
			quick = true;
			break;
		case 21:
			value = jItem.optString("a1", null);
			// Performs the focused node's action with the given label; an empty label counts as
			// failure.
			activeFilter.enabled = (value != null && value.length() > 0 && performActionByLabel(value));
			++commandPosition;
			break;
		case 22:
		case 23:
			// tryFocusNode scrolls forward for 22 and backward for 23, since 0 is not positive.
			activeFilter.enabled = tryFocusNode((command == 22) ? 1 : 0);
			++commandPosition;
			break;
		case 24:
			// Focuses the window root.
			setFocus(getRootInActiveWindow(), true, 0);
			++commandPosition;
			break;
		case 1:
			// Sends the global action whose id is in a1.
			performGlobalAction(jItem.optInt("a1"));
			++commandPosition;
			break;
		case 2:
			// Launches class a2 of package a1 in a new task; a missing part or a failed start
			// aborts the macro.
			String launchPackage = jItem.optString("a1", "");
			String launchClass = jItem.optString("a2", "");
			if(launchPackage.length() == 0 || launchClass.length() == 0) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			Intent intent = new Intent();
			intent.setClassName(launchPackage, launchClass);
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
				++commandPosition;
			} catch(Exception e) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			break;
		default:
			AppUtils.showDialog(1, "", "unknown_command_error");
			resetState();
			return;
		}
		// Running past the last command ends the macro.
		if(jsonItems == null || commandPosition >= jsonItems.size()) {
			if(resetState()) return;
		}
		//run again if it is "quick command"
		if(quick) runMacroStep();
		else {
			// Non-quick commands wait 50 ms before the next step.
			fetchTimer.start();
		}
	}


	/**
	 * Appends the description, text, hint (API 26+) and tooltip (API 28+, only when nothing else
	 * was added), each followed by a space, and returns the added length. Single characters go
	 * through translateSymbol, so a lone symbol is spoken by name. When nothing was added, setting
	 * S_10266 is on, the app is unlocked and the node is a leaf on API 30+, OCR of the node is
	 * started.
	 */
	public int appendNodeText(AccessibilityNodeInfo node, StringBuilder builder) {
		if(node == null) return 0;
		int prevLength = builder.length();
		CharSequence charSequence = node.getContentDescription();
		CharSequence value = node.getText();
		//translate single characters (can be symbols)
		if(charSequence != null && charSequence.length() == 1)
			charSequence = AppContext.instance.speech.translateSymbol(charSequence.toString());
		if(value != null && value.length() == 1)
			value = AppContext.instance.speech.translateSymbol(value.toString());
		// Text that already contains the description is dropped, after lowercasing, trimming and
		// removing punctuation from both. Example: description "Send" with text "Send." keeps only
		// "Send".
		if(charSequence != null && value != null && charSequence.length() > 0) {
			String simpleDescription = charSequence.toString().toLowerCase().strip().replaceAll("[.,?!]", "");
			String simpleText = value.toString().toLowerCase().strip().replaceAll("[.,?!]", "");
			if(simpleText.contains(simpleDescription)) value = null;
		}
		if(charSequence != null && charSequence.length() > 0) 
			builder.append(charSequence + " ");
		if(value != null && value.length() > 0)
			builder.append(value + " ");
		if(Build.VERSION.SDK_INT > 25 && node.getHintText() != null && node.getHintText().length() > 0)
			builder.append(node.getHintText() + " ");
		if(Build.VERSION.SDK_INT > 27 && builder.length() == prevLength && node.getTooltipText() != null && node.getTooltipText().length() > 0)
			builder.append(node.getTooltipText() + " ");
		int builderChange = builder.length() - prevLength;
		if(builderChange == 0 && !AppContext.instance.locked && AppContext.instance.settings.getBoolean("S_10266", false) &&
			node.getChildCount() == 0 && Build.VERSION.SDK_INT >= 30) {
			ScreenshotOcr.getInstance(this).startNodeOcr(null, node, null, true);
		}
		return builderChange;
	}

	
	/**
	 * Matches HTML-capable nodes whose class or package contains one of the names listed here;
	 * such nodes are read again even when they repeat the focused node.
	 */
	public boolean isFirefoxNode(AccessibilityNodeInfo node) {
		return (node != null && supportsHtmlNavigation(node) && (
				node.getClassName().toString().contains("org.mozilla.gecko") || node.getPackageName().toString().contains("org.mozilla.fennec") ||
				node.getPackageName().toString().equals("org.mozilla.firefox") || node.getPackageName().toString().equals("org.mozilla.firefox_beta")
		));
	}


	public void sendFocusNavigation() {
		if(GestureMapper.getInstance(this).isEnabled()) 
			performActionByKey(GestureMapper.gestureKey(192, 0, navigationMode));
	}


	public boolean hasPendingAction() {
		return blockCount != 0;
	}


	@Override
	public Context getCallersContext() {
		return this;
	}


	/**
	 * Reads the focused node, or the whole group of its plain siblings, into builder and stores
	 * builder as outputBuilder. The node is read alone when no context is active, when it is
	 * actionable or has children, or when it has no parent or no siblings. It is also read alone
	 * when any sibling has children, or when any sibling is actionable under a parent that cannot
	 * expand. Otherwise all siblings are read, joined by ", ", so three plain texts give "Name,
	 * Date, Size".
	 */
	public boolean collectSiblingText(StringBuilder builder, boolean useScroll, int existing_hash) {
		// A -1 hash, left by moveByGranularity, means the siblings are not read as a group this
		// time; the hash is reset in every case.
		boolean dehash = focusedHash == -1;
		focusedHash = 0;

		if(!isAccessibilityActive() || isActionable(focusedNode) || focusedNode.getChildCount() > 0) {
			//simpliest case
			describeNode(focusedNode, builder, false);
			outputBuilder = builder;
			return false;
		}

		AccessibilityNodeInfo parentNode = focusedNode.getParent();
		if(parentNode == null || parentNode.getChildCount() < 2) {
			//we have not siblings to inspect
			describeNode(focusedNode, builder, false);
			recycleInfos(parentNode);
			outputBuilder = builder;
			return false;
		}
	
		//Preparation of variables
		AccessibilityNodeInfo[] siblings = new AccessibilityNodeInfo[parentNode.getChildCount()];
		int parentExpand = parentNode.getActions() & AccessibilityNodeInfo.ACTION_EXPAND;
		int childTraversableCount = 0, parentTraversableCount = 0;
		for(int x = 0; x < parentNode.getChildCount(); ++x) {
			siblings[x] = parentNode.getChild(x);
			if(siblings[x] == null) continue;
			if(parentExpand == 0 && isActionable(siblings[x])) ++parentTraversableCount;
			childTraversableCount += siblings[x].getChildCount();
		}

		//When siblings have children or are actionable, then fallback to usual case:
		if(childTraversableCount > 0 || parentTraversableCount > 0) {
			describeNode(focusedNode, builder, false);
			useScroll = false;
		} else if(!dehash) {
			for(int x = 0; x < siblings.length; ++x) {
				if(siblings[x] == null) continue;
				if(builder.length() > 0) builder.append(", ");
				describeNode(siblings[x], builder, false);
			}
		}
		for(int x = 0; x < siblings.length; ++x) {
			if(!focusedNode.equals(siblings[x])) recycleInfos(siblings[x]);
		}
		// useScroll carries setFocus's ignoreHash. The parent then gets accessibility focus, and
		// input focus too if focusable, and its hash is stored so onNodeEvent ignores its focus
		// event. Returning true tells setFocus not to focus the node itself.
		if(useScroll) {
			parentNode.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
			if(parentNode.isFocusable()) parentNode.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
			if(activeFilter == null) windowTracker.trackWindow(focusedNode);
			focusedHash = parentNode.hashCode();
		}
		recycleInfos(parentNode);
		outputBuilder = builder;
		return useScroll;
	}



	/**
	 * Chooses the node to focus after a scroll started by scrollContainer, moving in direction
	 * awaitingFocus. It starts next to candidateNode or the old item and skips nodes nested in the
	 * old item. When the result lies outside filter, it restarts from filter's neighbour and walks
	 * back into filter. If the walk lands on candidateNode again, the node remembered outside
	 * filter is used. All working copies and candidateNode are recycled.
	 */
	public void traverseFocus(AccessibilityNodeInfoCompat filter) {
		if(candidateNode == null || (filter == null && currentNodeCompat == null)) return;
		AccessibilityNodeInfoCompat bestLead = null, wrapLead = null, realCurrent = null;
		try {
			if(filter != null && isAncestor(filter, candidateNode)) {
				realCurrent = findAdjacentNode(candidateNode, awaitingFocus);
			}
			if(realCurrent == null && currentNodeCompat != null) {
				realCurrent = findAdjacentNode(currentNodeCompat, awaitingFocus);
			} else if(candidateNode != null && isAncestor(filter, candidateNode)) realCurrent = candidateNode;
			if(realCurrent != null) {
				bestLead = AccessibilityNodeInfoCompat.obtain(realCurrent);
				//pass nodes nested in the current node
				while(realCurrent != null && !realCurrent.equals(candidateNode)) {
					if(currentNodeCompat == null || !isAncestor(currentNodeCompat, realCurrent)) break;
					realCurrent = findAdjacentNode(realCurrent, awaitingFocus);
				}
				if(realCurrent == null) realCurrent = bestLead;
				else realCurrent = findAdjacentNode(realCurrent, awaitingFocus); //next after the best lead
			}
			if(realCurrent == null || (filter != null && !isAncestor(filter, realCurrent))) {
				realCurrent = findAdjacentNode(filter, awaitingFocus); //start at filter
				if(realCurrent == null) return;
				if(!isAncestor(filter, realCurrent)) 
					wrapLead = AccessibilityNodeInfoCompat.obtain(realCurrent); //remember for wrap around
				//search for nodes inside filter (ancestor)
				while(realCurrent != null && !isAncestor(filter, realCurrent)) {
					realCurrent = findAdjacentNode(realCurrent, !awaitingFocus);
				}
				if(realCurrent == null) return;
				while(true) {
					bestLead = findPreviousNode(realCurrent, !awaitingFocus);
					if(bestLead != null) break;
					realCurrent = findAdjacentNode(realCurrent, !awaitingFocus);
					if(realCurrent == null) return;
				}
			}
			focusNode((AccessibilityNodeInfo) (wrapLead != null && candidateNode.equals(realCurrent) ? wrapLead : realCurrent).getInfo());
		} finally {
			if(filter == null || !filter.equals(bestLead)) recycleNodes(bestLead);
			recycleNodes(wrapLead, candidateNode);
		}
	}


	/**
	 * Scrolls the container of the focused item forward for a positive direction and backward
	 * otherwise. Returns false when the focus is not inside a scrollable container or the
	 * container refuses the scroll.
	 */
	public boolean tryFocusNode(int direction) {
		AccessibilityNodeInfo root = getRootInActiveWindow();
		if(root == null) return false;
		AccessibilityNodeInfo oldNode = null;
		try {
			oldNode = findFocusedNode(root);
			AccessibilityNodeInfoCompat oldFocus = new AccessibilityNodeInfoCompat((Object) oldNode);
			AccessibilityNodeInfoCompat newLeadNode = findTopAncestor(oldFocus);
			if(newLeadNode == null) return false;
			if(!scrollContainer(oldFocus, direction > 0, newLeadNode)) {
				return false;
			}
			return true;
		} finally {
			recycleInfos(root, oldNode);
		}
	}


	public void appendHeadingRole(AccessibilityNodeInfo node, StringBuilder builder) {
		if(!isTitleRow(node)) return;
		builder.append(" " + getString(R.string.role_heading));
	}


	public boolean isServiceActive() {
		return paused;
	}


	/**
	 * A non-clickable node with resource id android:id/title whose parent is also not clickable is
	 * read with the heading role.
	 */
	public boolean isTitleRow(AccessibilityNodeInfo node) {
		if(node != null && !node.isClickable() &&
				"android:id/title".equals(node.getViewIdResourceName())) {
			AccessibilityNodeInfo parentNode = node.getParent();
			boolean result = (parentNode != null && !parentNode.isClickable());
			recycleInfos(parentNode);
			return result;
		} else return false;
	}


    @Override
    public void onFailure(String original, Exception e) {
    }


    public void showContextMenu() {
//Show menu
        CharSequence context = null;
        AccessibilityNodeInfo ri = getRootInActiveWindow();
        if (ri != null) {
            context = getAppLabel(ri.getPackageName());
        }
        String[] stringArray = getResources().getStringArray(R.array.screenreadercontextstr);
        for (int i = 0; i < stringArray.length; i++) {
            if (!stringArray[i].contains("`")) {
                stringArray[i] = "523`" + stringArray[i];
            }
            if (context != null && stringArray[i].startsWith("6`")) {
                stringArray[i] += " " + context;
            }
            if (stringArray[i].startsWith("10145`")) {
                // The word is inserted right after the backtick, and the entry's last character is
                // removed.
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
        int[] disabled = new int[]{-1, -1, -1, -1};
        if (context == null) {
            disabled[0] = 6;
        }
        // Remembers the focused resource name as the key for a label edit.
        if (labelCache != null && focus != null && focus.getViewIdResourceName() != null && focus.getViewIdResourceName().length() != 0) {
            lastSpokenKey = focus.getViewIdResourceName();
        } else {
            disabled[1] = 1;
        }
        if (focus == null || !hasRangeInfo(focus)) {
            disabled[2] = 2;
        }
        if (Build.VERSION.SDK_INT < 30) {
            disabled[3] = 256;
        }
        intent.putExtra("disableditems", disabled);
        activeDialog = OverlayWindow.createOverlay(this, intent, 103, true);
    }


    /**
     * Scrolls the container of the given item forward or backward.
     */
    public boolean scrollContainer(AccessibilityNodeInfoCompat node, boolean forward, AccessibilityNodeInfoCompat item) {
        // Scrolls the container of item, finding item from node when it is null, and records what
        // traverseFocus needs: a copy of node as candidateNode, the direction, and a copy of item.
        // eventHandler then waits on a copy of the container. Returns false when the container
        // refuses the scroll. Container and item are recycled in both cases, so callers must not
        // use item afterwards.
        if (item == null) {
            item = findScrollItem(node);
        }
        AccessibilityNodeInfoCompat container = item.getParent();
        int action = forward ? AccessibilityNodeInfo.ACTION_SCROLL_FORWARD : AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
        candidateNode = AccessibilityNodeInfoCompat.obtain(node);
        try {
            if (!container.performAction(action)) {
                return false;
            }
            awaitingFocus = forward;
            recycleNodes(currentNodeCompat);
            currentNodeCompat = AccessibilityNodeInfoCompat.obtain(item);
            eventHandler.waitForScroll(AccessibilityNodeInfoCompat.obtain(container));
        } finally {
            recycleNodes(container, item);
        }
        return true;
    }


    public synchronized void dismissDialog() {
        // Dismisses the open overlay and leaves the field itself as it is.
        OverlayWindow dialog = activeDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    public boolean isAncestor(AccessibilityNodeInfoCompat node, AccessibilityNodeInfoCompat source) {
        // True only when node is a proper ancestor of source, found by walking up from source's
        // parent. Example: a list and one of its row's texts give true, while a node and itself
        // give false. Every parent obtained in the walk is recycled, and an exception while
        // climbing ends the walk.
        if (node == null || source == null) {
            return false;
        } else {
            Set<AccessibilityNodeInfoCompat> recyclableInfo = new HashSet<AccessibilityNodeInfoCompat>();
            // The walk starts from source.getParent(), so source itself is never compared with node.
            source = source.getParent();
            if (source == null) {
                return false;
            }
            try {
                boolean broken = true;
                while (broken && source != null && !node.equals(source)) {
                    try {
                        recyclableInfo.add(source);
                        AccessibilityNodeInfoCompat nextSource = source.getParent();
                        source = nextSource;
                    } catch (Exception e) {
                        broken = false;
                    }
                }
                return node.equals(source);
            } finally {
                recycleNodes(source);
                recycleAllNodes(recyclableInfo);
            }
        }
    }


    public void reloadLabels() {
        // Opens the main screen (command 1114) when setting S_10243 is on, then takes the shared
        // label cache and resets GestureMapper.
        final AppContext appContext = AppContext.instance;
        if (appContext.settings.getBoolean("S_10243", true)) {
            handleCommand(1114);
        }
        labelCache = LabelCache.getInstance();
        GestureMapper.getInstance(this).reset(true);
    }


    public final void focusNode(AccessibilityNodeInfo target) {
        // Uses ignoreHash true, so the node is also given accessibility focus; ownership passes to
        // setFocus.
        setFocus(target, true, 0);
    }


    public final synchronized void removeTouchOverlay() {
        // Synchronized, so concurrent callers cannot remove the same overlay twice.
        TouchOverlay helper = touchOverlay;
        if (helper == null) {
            return;
        }
        helper.removeOverlay();
        touchOverlay = null;
    }


    public boolean supportsHtmlNavigation(AccessibilityNodeInfo node) {
        // With a null node, the focused node of the active window is checked instead and recycled
        // afterwards.
        AccessibilityNodeInfo cleanNode = null;
        AccessibilityNodeInfo target = node;
        try {
            if (node == null) {
                cleanNode = getRootInActiveWindow();
                if (cleanNode == null) {
                    return false;
                }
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
        // On API 33 gestures go through GestureMapper when it is enabled. Otherwise mode 1 opens
        // the details dialog and mode 0 clicks the focus with command 1003.
        if (Build.VERSION.SDK_INT >= 33 && GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(32768, 0, navigationMode));
            return;
        }
        if (navigationMode == 1) {
            openDialog(4, false);
        }
        if (navigationMode != 0) {
            return;
        }
        handleCommand(1003);
    }


    /**
     * Give accessibility focus to a node and speak its description.
     *
     * @param node The node that should receive accessibility focus.
     */
    public final synchronized void setFocus(AccessibilityNodeInfo node, boolean ignoreHash, int moveDirection) {
        // Any focus change ends seek bar adjustment.
        adjustMode = 0;
        // A node equal to the current focus is ignored and not stored.
        if (node == null || node.equals(focusedNode)) {
            return;
        }
        // Focusing into the service's own package turns reading off instead.
        if ("sk.rentario.corvus".equals(node.getPackageName())) {
            setServiceEnabled(false);
            return;
        }
        recycleInfos(focusedNode);
        focusedNode = node;
        // GestureMapper overrides are switched on for HTML-capable nodes.
        GestureMapper.getInstance(this).setOverrideEnabled(supportsHtmlNavigation(focusedNode));
        StringBuilder sb = new StringBuilder();
        boolean goOn = true;
        final AppContext appContext = AppContext.instance;
        // Reading is silent while inactive with S_10130 on, or while a loaded macro runs; the node
        // is still stored and may still get accessibility focus.
        if (!active && (appContext.settings == null || appContext.settings.getBoolean("S_10130", false))) {
            goOn = false;
        }
        if (activeFilter != null && activeFilter.loaded) {
            goOn = false;
        }
        boolean focusSet = false;
        if (goOn) {
            focusSet = collectSiblingText(sb, ignoreHash, moveDirection);
        }
        if (sb.length() > 0) {
            // With translation on (S_10247) and a valid language pair, an accepted translation
            // replaces direct speech, and onResult speaks the result.
            if (appContext.settings.getBoolean("S_10247", false) && TranslationManager.getInstance().setLanguagePair(appContext.settings.getString("S_10245", null), appContext.settings.getString("S_10246", null))) {
                if (TranslationManager.getInstance().translate(sb.toString(), this)) {
                    goOn = false;
                }
            }
            if (goOn) {
                // HTML-capable nodes use pitch parameter 10250 when it differs from pitch
                // parameter 10011; -1 keeps the default pitch.
                appContext.speech.speakWithPitch(sb.toString(), GestureMapper.getInstance(this).isOverrideEnabled() && appContext.speech != null && appContext.speech.getSpeechParam(10011) != appContext.speech.getSpeechParam(10250) ? appContext.speech.getSpeechParam(10250) : -1);
            }
        }
        // The accessibility focus is sent only when the caller asked for it and
        // describeFocusedNode did not report focus as already set; a window is tracked only while
        // no macro filter is active.
        if (ignoreHash && !focusSet && focusedNode != null) {
            focusedNode.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
            if (activeFilter == null) {
                windowTracker.trackWindow(focusedNode);
            }
        }
    }


    public void ocrNode(AccessibilityNodeInfo target) {
        // OCR of a node requires a view resource id, which is passed to startNodeOcr.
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
        // In mode 0 without GestureMapper this opens the context menu with command 1013.
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(65536, 0, navigationMode));
            return;
        }
        if (navigationMode != 0) {
            return;
        }
        handleCommand(1013);
    }


    /**
     * Selects the granularity or element kind given by its flag (1 to 16 for text granularities,
     * negative flags for element kinds) and speaks it.
     */
    public void selectGranularity(int granularityType) {
        // Entries are built for the current focus when missing; when none are available the user
        // hears so and nothing is selected.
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
        // A missing or empty buffer counts as success without translating.
        if (outputBuilder == null || outputBuilder.length() == 0) {
            return true;
        }
        final AppContext appContext = AppContext.instance;
        String original = appContext.settings.getString("S_10245", null);
        String translation = appContext.settings.getString("S_10246", null);
        TranslationManager tm = TranslationManager.getInstance();
        if (original != null && translation != null && tm.isLanguageAvailable(original) && tm.isLanguageAvailable(translation)) {
            if (tm.setLanguagePair(original, translation)) {
                tm.translate(outputBuilder.toString(), this);
                return true;
            }
            return false;
        }
        if (!translationPossible) {
            appContext.speech.speak(getString(R.string.msg_translatorproblem));
        }
        return false;
    }


    public boolean isScrollableContainer(AccessibilityNodeInfoCompat node) {
        Class touchWizView = null;
        // The extra class is looked up by name on every call.
        try {
            touchWizView = Class.forName("com.sec.android.touchwiz.widget.TwAbsListView");
        } catch (ClassNotFoundException e) {
            // Not a TouchWiz device
        }
        // Every class check also requires node.isScrollable(). Without TouchWiz, touchWizView stays null and
        // is passed as such.
        return (node.isScrollable() && (hasNodeOfClass(node, AbsListView.class, AbsSpinner.class, ScrollView.class, HorizontalScrollView.class, touchWizView) ||
                nodeMatchesText(node, "android.support.v7.widget.RecyclerView") ||
                nodeMatchesText(node, "androidx.recyclerview.widget.RecyclerView") ||
                nodeMatchesText(node, "android.view.ViewGroup")));
    }


    public void onNextGesture() {
        // Swipe down and D-pad down: mode 0 moves to the next node, mode 1 to the next
        // granularity, and mode 2 lowers the volume by one.
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(512, 0, navigationMode));
            return;
        }
        switch (navigationMode) {
            case 0: moveFocus(1, null);
                break;
            case 1: moveGranularity(1);
                break;
            case 2: AppUtils.adjustVolume(currentLevel, cursorRow, -1);
                break;
        }
    }


    public void setTaskId(int taskID) {
        // Task id used by tryReturnToCorvus.
        corvusTaskId = taskID;
    }


    /**
     * Moves accessibility focus in the given direction, optionally to a node whose text matches the pattern.
     */
    public synchronized boolean moveFocus(int direction, Pattern objectText) {
        // Synchronized like findAndFocus, which it calls with no target hash.
        return findAndFocus(direction, objectText, 0);
    }


    public void onExtraGesture() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(1024, 0, navigationMode));
        }
    }


    public void updatePassthroughRegion(boolean passExclusion) {
        // true empties the region and false restores it from clipRegion; either way it is applied
        // at once.
        if (passExclusion) {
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
        // The stroke starts after 10 ms, lasts 200 ms, and moves 10 pixels diagonally from the
        // center of the rectangle.
        int xPos = target.centerX();
        int yPos = target.centerY();

        GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
        Path path = new Path();
        path.moveTo(xPos, yPos);
        path.lineTo(xPos + 10, yPos + 10);

        gestureBuilder.addStroke(new GestureDescription.StrokeDescription(path, 10L, 200L));
        return dispatchGesture(gestureBuilder.build(), null, null);
    }


    public synchronized boolean findAndFocus(int direction, Pattern objectText, int objectHash) {
        // Moves accessibility focus. direction 0 refocuses the current node; otherwise HTML
        // element navigation is tried first. Next, with setting S_10093 on and a macro that allows
        // it, the container scrolls when the focus is its last item. A Pattern or hash makes the
        // loop skip ahead to the matching node. With neither, invisible nodes are passed, and
        // empty containers are stepped over by making them the focus and recursing. When no node
        // is left, tone 2 plays and false is returned; otherwise a copy goes to setFocus.
        AccessibilityNodeInfo ri = getRootInActiveWindow();
        if (ri == null) {
            return false;
        }
        AccessibilityNodeInfo focus = null;
        try {
            focus = findFocusedNode(ri);
            defaultDirection = 1;
            if (direction != 0 && objectHash == 0) {
                // Prefer HTML element navigation, then scrolling of the enclosing container
                if (supportsHtmlNavigation(focus) && navigateHtmlElement(focus, direction, "")) {
                    return true;
                }
                final SettingsStore settings = AppContext.instance.settings;
                if (settings != null && settings.getBoolean("S_10093", true)) {
                    if (activeFilter == null || activeFilter.visible) {
                        AccessibilityNodeInfoCompat c = new AccessibilityNodeInfoCompat((Object) focus);
                        AccessibilityNodeInfoCompat scrollTarget = findScrollTarget(c, direction > 0);
                        if (scrollTarget != null && scrollContainer(c, direction > 0, scrollTarget)) {
                            return true;
                        }
                    }
                }
            }
            // A target hash takes precedence over a pattern.
            if (objectHash != 0) {
                objectText = null;
            }
            AccessibilityNodeInfoCompat cn;
            if (direction != 0) {
                cn = findAdjacentNode(new AccessibilityNodeInfoCompat((Object) focus), direction > 0);
            } else {
                cn = new AccessibilityNodeInfoCompat((Object) focus);
            }
            while (true) {
                if (direction != 0 && shouldSkipNode(cn)) {
                    cn = findAdjacentNode(cn, direction > 0);
                    continue;
                }
                if (cn != null && direction != 0 && (objectHash == 0 || cn.hashCode() != objectHash)
                        && (objectHash != 0 || objectText != null || skipEmptyNodes())
                        && (objectText == null || cn.getClassName() == null || !objectText.matcher(cn.getClassName().toString()).matches())) {
                    if (objectHash != 0 || objectText != null || !skipEmptyNodes()) {
                        // Not the requested node yet, advance
                        cn = findAdjacentNode(cn, direction > 0);
                        continue;
                    }
                    // An empty container becomes focusedNode and the search restarts from it, so
                    // the next pass starts past it.
                    if (isNavigable(cn)) {
                        recycleInfos(focusedNode);
                        focusedNode = cn.unwrap();
                        return findAndFocus(direction, objectText, objectHash);
                    }
                }
                AccessibilityNodeInfo target = null;
                if (cn != null) {
                    target = AccessibilityNodeInfo.obtain((AccessibilityNodeInfo) cn.getInfo());
                }
                if (target == null) {
                    ToneGenerator2 tones = AppContext.instance.tones;
                    if (tones != null) {
                        tones.playDefault(2, false);
                    }
                    return false;
                }
                if (direction == 0) {
                    focusedHash = 0;
                }
                setFocus(target, true, direction);
                return true;
            }
        } finally {
            recycleInfos(ri, focus);
        }
    }


    public void onNextAlternateGesture() {
        if (GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(512, 1, navigationMode));
        }
    }


    public void updatePassthroughBounds(View triggerView) {
        if (triggerView == null || touchRegion == null) {
            return;
        }
        triggerView.getLocationOnScreen(coordinates);
        coordinates[0] += triggerView.getWidth();
        coordinates[1] += triggerView.getHeight();
        if (coordinates[0] == 0 || coordinates[1] == 0) {
            return;
        }
        final android.graphics.Rect previousBounds = touchRegion.getBounds();
        if (Build.VERSION.SDK_INT >= 33) {
            TouchGestureHandler.setThreshold(coordinates[1]);
        }
        if (coordinates[0] == previousBounds.right && coordinates[1] == previousBounds.bottom) {
            return;
        }
        touchRegion.set(0, 0, coordinates[0], coordinates[1]);
        clipRegion.set(touchRegion);
        displayId = triggerView.getDisplay().getDisplayId();
        if (!serviceEnabled) {
            setTouchExplorationPassthroughRegion(displayId, clipRegion);
        }
    }


  /**
   * Callback for accessibility event.
   *
   * @param event The description of the accessibility event.
   */
  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
    final int type = event.getEventType();
    if (type == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
      final SettingsStore settings = AppContext.instance.settings;
      if (settings != null) {
         if (!settings.getBoolean("S_10034", true)) {
           return;
         }
      }
    }

    if ((type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        || (type == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)) {
      handlePackageChange(event);
    }
    if (!RemoteInputController.getInstance().isConnected()) {

      final SettingsStore settings = AppContext.instance.settings;

      if (settings != null) {

         if (!settings.getBoolean("S_10035", true)) {
           return;
         }
      }
    }
    if (serviceEnabled
        || (type & AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != 0
        || AppContext.instance.deviceProfile.hasDeviceFlag(type)
        || shouldProcessEvent(event)) {

      if (type == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) {
        eventCounter = 0;
        gestureCounter = 0;
        ignoringKeys = false;
        if (tryReturnToCorvus()) {
          return;
        }
      }

      // ---- Track touch exploration gestures ----
      if (type == AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START) {
        talkbackEnabled = true;
        return;
      }

      if (type == AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END) {
        talkbackEnabled = false;
        return;
      }
      // ---- Skip hover events outside a touch exploration gesture ----
      if ((type == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER
              || type == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT)
          && !talkbackEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        return;
      }

      // ---- Dispatch on event type ----
      if (type == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START
          && AppContext.instance.speech.isWakeLockHeld()) {
        setSpeechState(0);
        return;
      }
      final AccessibilityNodeInfo source = event.getSource();
      // While paused, disable the service when the event comes from Corvus itself
      if (serviceEnabled && paused) {
        try {
          if (!source.getPackageName().toString().contains("sk.rentario.corvus")) {
            throw new Exception();
          }
          setServiceEnabled(false);
          recycleInfos(source);
          return;
        } catch (final Exception e) {
          // pass
        }
      }
      // Dispatch to the appropriate handler
      if (!locked) {
        final SettingsStore settings = AppContext.instance.settings;
        if(settings != null) {
          if (!settings.getBoolean("S_10130", false)) {
            eventHandler.process(event);
          }
        }
      } else {
        eventHandler.process(event);
      }
      // Build feedback from event and node
      final StringBuilder builder = new StringBuilder();
      float pitchValue = -1f;
        switch (type) {
          case AccessibilityEvent.TYPE_VIEW_CLICKED:
            appendCheckedState(event, source, builder);
            break;
          case AccessibilityEvent.TYPE_VIEW_SELECTED:
            recycleCachedNode(event, source, builder);
            break;
          case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
            appendTextChange(event, source, builder);
            break;
          case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
            if (handleAccessibilityEvent(event, source, builder)) {
              resetAndHandleWindow(event, source, builder);
            }
            break;
          case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
          case AccessibilityEvent.TYPE_ANNOUNCEMENT:
            resetAndHandleWindow(event, source, builder);
            break;
          case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
            if (!handleFocusChange(event, source, builder)) {
              resetAndHandleWindow(event, source, builder);
            }
            break;
          case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
            recycleCachedNode(event, source, builder);
            break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
              if (shouldAnnounce(event, source, builder)) {
                resetAndHandleWindow(event, source, builder);
              }
              break;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
              handleScrollEvent(event, source);
              break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
              if (supportsHtmlNavigation(source)) {
                if (AppContext.instance.speech != null
                    && AppContext.instance.speech.getSpeechParam(10011)
                        != AppContext.instance.speech.getSpeechParam(10250)) {
                  pitchValue = AppContext.instance.speech.getSpeechParam(10250);
                }
              }
              onNodeEvent(event, source, builder);
              break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
              appendSelectedText(event, source, builder);
              break;
            default:
              break;
        }
      final SettingsStore settings = AppContext.instance.settings;
      final boolean skipReadout =
              settings != null
                  && (settings.getBoolean("S_10033", false) && AppContext.instance.locked
                      || !locked
                          && AppContext.instance.settings.getBoolean("S_10130", false));
      if (skipReadout) {
        return;
      }
      if (activeFilter != null && activeFilter.loaded) {
        return;
      }

      if (builder.length() != 0 && AppContext.instance.speech != null) {
        final String feedbackText = builder.toString();
        // A non-zero blockCount sends text with attributes, which carries the "sayall" utterance
        // id. Pitch uses the override if one was set, or else speech parameter 10011.
        if (blockCount != 0) {
          if (pitchValue >= 0) {
            AppContext.instance.speech.setPitch(pitchValue);
          } else {
            AppContext.instance.speech.setPitch(
                AppContext.instance.speech.getSpeechParam(10011));
          }
          AppContext.instance.speech.speakWithParams(feedbackText, attributes);
        } else if (type == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
              AppContext.instance.speech.speakQueued(feedbackText);
        } else if (!AppContext.instance.settings.getBoolean("S_10247", false)
                || !TranslationManager.getInstance()
                    .setLanguagePair(
                        AppContext.instance.settings.getString("S_10245", null),
                        AppContext.instance.settings.getString("S_10246", null))
                || !TranslationManager.getInstance()
                        .translate(
                            feedbackText,
                            this)) {
              AppContext.instance.speech.speakWithPitch(feedbackText, pitchValue);
        }
      }

    }
  }


  /**
   * When user changes the configuration or orientation.
   *
   * @param newConfig the new config of the setting
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // here we're just monitoring the device orientation and talk
    final int currentOrientation = newConfig.orientation;
    if (touchOverlay != null && currentOrientation == touchOverlay.getLastDeviceOrientation()) {
      return;
    }
    if (touchOverlay != null) {
      touchOverlay.setLastDeviceOrientation(currentOrientation);
    }
    if (serviceEnabled && !AppContext.instance.locked) {
      if (AppContext.instance.menuVisible && touchOverlay != null) {
        touchOverlay.refreshOverlay();
      }
      if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
        AppContext.instance.speech.speakQueued(getString(R.string.msg_orientation_portrait));
      } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        AppContext.instance.speech.speakQueued(getString(R.string.msg_orientation_landscape));
      }
    }
  }


  /** Releases resources and disables the service. */
  @Override
  public void onDestroy() {
    try {
      AppUtils.release();
    } catch (final Exception e) {
      // pass
    }
    try {
      this.setServiceEnabled(false);
    } catch (final Exception e) {
      // pass
    }
    MyAccessibilityService.instance = null;
    super.onDestroy();
  }


  /**
   * Handles touch exploration gestures.
   *
   * @param gestureId The index as an argument of the gesture.
   * @return <code>true</code> if successful.
   */
  @Override
  public boolean onGesture(int gestureId) {
    counter = 0;
    // Register touch callbacks on newer Android versions if enabled
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
        && AppContext.instance.settings.getBoolean("S_10232", true)) {
      registerTouchCallbacks();
    }
    AppContext.instance.speech.setSuspended(false);
    try {
      if (getRootInActiveWindow().getPackageName().toString().contains("sk.rentario.corvus")) {
        this.setServiceEnabled(false);

        return false;
      }
    } catch (final Exception e) {
      // pass
    }
    if (AppContext.instance.speech != null) {
      // Reset counters
      eventCounter = 0;
      gestureCounter = 0;
      // Map gesture to action
      switch (gestureId) {
        case AccessibilityService.GESTURE_SWIPE_UP /*1*/:
          sendSelectKey();
          return true;
        case AccessibilityService.GESTURE_SWIPE_DOWN /*2*/:
          onNextGesture();
          return true;
        case AccessibilityService.GESTURE_SWIPE_LEFT /*3*/:
          dispatchMenuKey();
          return true;
        case AccessibilityService.GESTURE_SWIPE_RIGHT /*4*/:
          navigateDefault();
          return true;
        case AccessibilityService.GESTURE_SWIPE_LEFT_AND_RIGHT /*5*/:
          performEnterAction();
          return true;
        case AccessibilityService.GESTURE_SWIPE_RIGHT_AND_LEFT /*6*/:
          navigateWithFlag1();
          return true;
        case AccessibilityService.GESTURE_SWIPE_DOWN_AND_UP /*8*/:
          performSecondaryAction();
          return true;
        case AccessibilityService.GESTURE_SWIPE_LEFT_AND_UP /*9*/:
          performSelectAction();
          return true;
        case AccessibilityService.GESTURE_SWIPE_LEFT_AND_DOWN /*10*/:
          performScrollAction();
          return true;
        case AccessibilityService.GESTURE_SWIPE_RIGHT_AND_UP /*11*/:
          navigateWithFlag64();
          return true;
        case AccessibilityService.GESTURE_SWIPE_RIGHT_AND_DOWN /*12*/:
          navigateWithFlag512();
          return true;
        case AccessibilityService.GESTURE_SWIPE_UP_AND_LEFT /*13*/:
          sendFirstKey();
          return true;
        case AccessibilityService.GESTURE_SWIPE_UP_AND_RIGHT /*14*/:
          sendItemKey();
          return true;
        case AccessibilityService.GESTURE_SWIPE_DOWN_AND_RIGHT /*16*/:
          performFocusAction();
          return true;
        default:
          return super.onGesture(gestureId);
      }
    }
    return super.onGesture(gestureId);
  }


  /** Callback of accessibility services interruption. Does nothing. */
  @Override
  public void onInterrupt() {}


  /**
   * Handles key events and modifiers.
   *
   * @param event The key event.
   * @return <code>true</code> if successful.
   */
  @Override
  public boolean onKeyEvent(KeyEvent event) {
    AppContext.instance.speech.setSuspended(false);
    if (activeDialog != null) {
      return false;
    }
    if (serviceEnabled) {
      try {
        if (getRootInActiveWindow().getPackageName().toString().contains("sk.rentario.corvus")) {
          this.setServiceEnabled(false);
        }
      } catch (final Exception e) {
        // pass
      }
    }
    if (serviceEnabled && AppContext.instance.speech != null) {
      activeFilter = null;
      int action = event.getAction();
      if (ignoringKeys) {
        return super.onKeyEvent(event);
      }

      if (action == KeyEvent.ACTION_DOWN && AppContext.instance.speech.isWakeLockHeld()) {
        setSpeechState(0);
      }
      final int prev = event.getKeyCode();
      final int code = remapIndex(prev);
      event =
          code != prev
              ? new KeyEvent(
                  event.getDownTime(),
                  event.getEventTime(),
                  event.getAction(),
                  code,
                  event.getRepeatCount(),
                  event.getMetaState(),
                  event.getDeviceId(),
                  event.getScanCode(),
                  event.getFlags(),
                  event.getSource())
              : event;

      final AppContext context = AppContext.instance;
      final boolean profileKey =
          context.deviceProfile != null && context.deviceProfile.isModeKey(code);
      if (profileKey || actionIds.contains(code)) {
        if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
          counter = code;
          keyHoldTimer.cancel();
          keyHoldTimer.start();
          if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            activateSecondaryMode();
          } else if (code == KeyEvent.KEYCODE_VOLUME_UP) {
            markFocusShown();
          }
        } else if (action == KeyEvent.ACTION_UP && code == Math.abs(counter)) {
          keyHoldTimer.cancel();
          final boolean combo = counter < 0;
          counter = 0;

          if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            toggleSecondaryFlag();
          } else if (code == KeyEvent.KEYCODE_VOLUME_UP) {
            toggleReadingMode();
          }
          if (profileKey) {
            return context.deviceProfile.handleModeKey(code, combo, false);
          }
          return handleKeyEvent(code, combo, false);
        } else {
          if (action == KeyEvent.ACTION_UP) {
            if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
              toggleSecondaryFlag();
            } else if (code == KeyEvent.KEYCODE_VOLUME_UP) {
              toggleReadingMode();
            }
          }
        }
        return true;
      }
      switch (code) {
        case KeyEvent.KEYCODE_DPAD_UP: {
          if (action == KeyEvent.ACTION_DOWN) {
            sendSelectKey();
          }
          break;
        }
        case KeyEvent.KEYCODE_DPAD_DOWN: {
          if (action == KeyEvent.ACTION_DOWN) {
            onNextGesture();
          }
          break;
        }
        case KeyEvent.KEYCODE_DPAD_LEFT: {
          if (action == KeyEvent.ACTION_DOWN) {
            dispatchMenuKey();
          }
          break;
        }
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
          if (action == KeyEvent.ACTION_DOWN) {
            navigateDefault();
          }
          break;
        }
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: {
          if (navigationMode == 1 || !serviceEnabled) {
            return super.onKeyEvent(event);
          }
          if (action == KeyEvent.ACTION_DOWN) {
            performActionOnNodeOrParent(16);
          }
          break;
        }
        case KeyEvent.KEYCODE_MENU: {
          if (action == KeyEvent.ACTION_DOWN) {
            sendItemKey();
          }
          break;
        }
        case KeyEvent.KEYCODE_BUTTON_MODE: {
          if (action == KeyEvent.ACTION_DOWN) {
            moveGranularityForward();
          }
          break;
        }
        case KeyEvent.KEYCODE_MEDIA_PLAY: {
          if (action == KeyEvent.ACTION_UP) {
            setSpeechState(defaultDirection);
          }
          break;
        }
        case KeyEvent.KEYCODE_MEDIA_NEXT:
        case KeyEvent.KEYCODE_MOVE_END: {
          if (action == KeyEvent.ACTION_DOWN) {
            performFocusAction();
          }
          break;
        }
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        case KeyEvent.KEYCODE_MOVE_HOME: {
          if (action == KeyEvent.ACTION_DOWN) {
            sendFirstKey();
          }
          break;
        }
        case KeyEvent.KEYCODE_PAGE_UP: {
          if (action == KeyEvent.ACTION_DOWN) {
            moveGranularity(-1);
          }
          break;
        }
        case KeyEvent.KEYCODE_PAGE_DOWN: {
          if (action == KeyEvent.ACTION_DOWN) {
            moveGranularity(1);
          }
          break;
        }
        default: {
          return handleAltKey(event) || super.onKeyEvent(event);
        }
      }
      if (action == KeyEvent.ACTION_UP && wakeLock != null) {
        wakeLock.acquire(15000L);
      }
      return true;
    }
    return super.onKeyEvent(event);
  }


  /** Callback for accessibility service connection. */
  @Override
  public void onServiceConnected() {
    super.onServiceConnected();
    navigator = new GranularityMenu(this);
    attributes.put("utteranceId", "sayall");
    AppUtils.init(this, false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      final DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
      final Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
      displayId = display.getDisplayId();
      if (
          AppContext.instance.settings.getBoolean("S_10220", true)
          && AppContext.instance.settings.getBoolean("S_10035", true)) {
          touchRegion = new Region();
      }

      // Only set touchRegion to null for Samsung on API 30 specifically
      if (Build.VERSION.SDK_INT == 30 &&
              Build.MANUFACTURER != null &&
              Build.MANUFACTURER.toLowerCase().equals("samsung")) {
          touchRegion = null;
      }
      clipRegion.set(0, 0, display.getWidth(), display.getHeight() - 60);
    }
    serviceInfo = getServiceInfo();
    this.setServiceEnabled(false);
    this.setServiceEnabled(true);
    if (wakeLock == null) {
      wakeLock =
          ((PowerManager) getSystemService(Context.POWER_SERVICE))
              .newWakeLock(PowerManager.FULL_WAKE_LOCK, "sk.rentario.corvus:dobruo");
      wakeLock.setReferenceCounted(false);
    }
    MyAccessibilityService.instance = this;
    if (!AppUtils.isUserLocked()) {
      reloadLabels();
    }
    actionIds.add(KeyEvent.KEYCODE_ESCAPE);
    actionIds.add(KeyEvent.KEYCODE_VOLUME_UP);
    actionIds.add(KeyEvent.KEYCODE_VOLUME_DOWN);

    registerTouchCallbacks();
  }


  /** Creates and shows the touch overlay once. */
  public final void ensureOverlay() {
    if (touchOverlay != null) {
      return;
    }
    touchOverlay = new TouchOverlay(this);
    touchOverlay.addOverlay();
  }


  /** Dispatches a gesture together with its modifier flags. */
  @Override
  public boolean onTouch(int gestureId, int flags) {
    // Counters reset
    counter = 0;
    AppContext.instance.speech.setSuspended(false);

    if (AppContext.instance.speech == null) {
      return false;
    }
    eventCounter = 0;
    gestureCounter = 0;
    // Gesture dispatch
    switch (gestureId) {
      case 1:
        if (flags == 0) {
          dispatchMenuKey();
        } else if (flags == 8) {
          performEnterAction();
        } else if (flags == 64) {
          performSelectAction();
        } else if (flags == 512) {
          performScrollAction();
        }
        break;
      case 2:
        scrollForward();
        break;
      case 3:
        scrollBackward();
        break;
      case 8:
        if (flags == 0) {
          navigateDefault();
        } else if (flags == 1) {
          navigateWithFlag1();
        } else if (flags == 64) {
          navigateWithFlag64();
        } else if (flags == 512) {
          navigateWithFlag512();
        }
        break;
      case 16:
        navigateWithFlag16();
        break;
      case 24:
        performSwipeLeft();
        break;
      case 64:
        if (flags == 0) {
          sendSelectKey();
        } else if (flags == 1) {
          sendFirstKey();
        } else if (flags == 8) {
          sendItemKey();
        } else if (flags == 512) {
          sendCustomKey();
        }
        break;
      case 128:
        dispatchRecentAction();
        break;
      case 192:
        navigateDefault();
        break;
      case 512:
        if (flags == 0) {
          onNextGesture();
        } else if (flags == 1) {
          onNextAlternateGesture();
        } else if (flags == 8) {
          performFocusAction();
        } else if (flags == 64) {
          performSecondaryAction();
        }
        break;
      case 1024:
        sendFocusNavigation();
        break;
      case 1536:
        sendFocusKey();
        break;
      case 32768:
        onShowScreenGesture();
        break;
      case 65536:
        onReadFromNodeGesture();
        break;
      case 98304:
        readCurrentItem();
        break;
      default:
        return false;
    }
    return true;
  }




  /**
   * Runs the mapped gesture action, or focuses the first navigable node.
   */
  public void performFocusAction() {
    if (GestureMapper.getInstance(this).isEnabled()) {
      final String gestureKey = GestureMapper.gestureKey(512, 8, navigationMode);
      performActionByKey(gestureKey);
      return;
    }
    if (navigationMode != 0) {
      return;
    }
    if (!focusFirstNavigable(true)) {
      AppContext.instance.tones.playDefault(2, true);
    }
  }


  /**
   * Sets the paused flag.
   *
   * @param state Whether or not to pause.
   */
  public void setPaused(boolean state) {
    paused = state;
  }



  /**
   * Appends the event's content description and text, then the node's description.
   *
   * @param event An accessibility event.
   * @param node The source node of the event.
   * @param explainer The builder receiving the text.
   * @param formatted Whether to use the node text instead of the node description.
   */
  public void appendEventText(
      AccessibilityEvent event,
      AccessibilityNodeInfo node,
      StringBuilder explainer,
      boolean formatted) {
    int startIndex = explainer.length();
    CharSequence nodeDescription = event.getContentDescription();
    final List<CharSequence> nodeTextList = event.getText();
    String extraText = "";
    String nodeText = "";
    final String separator = " ";

    // build additional text from node text list
    if (nodeTextList != null && !nodeTextList.isEmpty()) {
      for (final CharSequence textItem : nodeTextList) {
        if (textItem == null || textItem.length() == 0) {
          continue;
        }
        if (nodeText.length() > 0) {
          nodeText = nodeText + separator; // text list separator
        }
        nodeText = nodeText + textItem;
        extraText = extraText + textItem.toString();
      }
    }
    // append node description
    if (nodeDescription != null && !extraText.equalsIgnoreCase(nodeDescription.toString())) {
      explainer.append(nodeDescription);
    }
    // if we have text list append it now
    if ((event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
            || nodeTextList.size() == 1)
        && nodeText.length() > 0) {
      explainer.append(nodeText);
    }
    if (node != null) {
      if ((nodeDescription != null && nodeDescription.length() != 0)
          || explainer.length() != startIndex) { // we already have some text
        if (!formatted) {
          describeNode(node, explainer, true);
        }
      } else if (formatted) { // nothing so far, node explanation is the last hope :)
        appendNodeText(node, explainer);
      } else { // explain node
        describeNode(node, explainer, false);
      }
    }
  }


  public boolean focusMatchingNode(int direction, int modifiers, Pattern pattern) {
    if (modifiers == 0 && pattern == null) {
      return false;
    }
    final AccessibilityNodeInfo currentNode = getRootInActiveWindow();
    if (currentNode == null) {
      return false;
    }
    AccessibilityNodeInfo focusedParent = null;
    try {
      focusedParent = findFocusedNode(currentNode);
    } catch (final Exception e) {
      // pass
    }
    if (focusedParent == null) {
      return false;
    }
    AccessibilityNodeInfoCompat focusedNode =
        findAdjacentNode(new AccessibilityNodeInfoCompat((Object) focusedParent), direction > 0);
    int limit = 100;
    String nodeName = null;
    // the "clickable" pattern matches clickable nodes instead of class names
    boolean checkVirtualNode = pattern != null && pattern.matcher("clickable").matches();
    while (focusedNode != null && limit > 0) {
      if (pattern != null && !checkVirtualNode) {
        nodeName = focusedNode.getClassName() != null ? focusedNode.getClassName().toString() : null;
        if (nodeName != null
            && "android.widget.ImageView".equals(nodeName)
            && this.hasClickableParent(focusedNode.unwrap())) {
          nodeName = "android.widget.Button";
        }
      }
      if ((checkVirtualNode && this.hasClickableParent(focusedNode.unwrap()) && !isNavigable(focusedNode))
          || (!checkVirtualNode
              && ((modifiers != 0 && focusedNode.hashCode() == modifiers)
                  || (pattern != null && nodeName != null && pattern.matcher(nodeName).matches())))) {
        break;
      }
      focusedNode = findAdjacentNode(focusedNode, direction > 0);
      --limit;
    }
    if (focusedNode == null || limit == 0) {
      return false;
    }
    setFocus(focusedNode.unwrap(), true, direction);
    return true;
  }


  /**
   * Runs the mapped gesture action, or searches for the next node matching the navigator's pattern.
   */
  public void performSecondaryAction() {
    if (GestureMapper.getInstance(this).isEnabled()) {
      final String gestureKey = GestureMapper.gestureKey(512, 64, navigationMode);

      performActionByKey(gestureKey);
      return;
    }
    if (navigationMode != 0) {
      return;
    }
      moveFocus(1, (Pattern) navigator.matchersByFlag.get(-32));
  }


  /**
   * Returns the adjacent node in the given direction, passing over nodes for which
   * {@link #isNavigable} holds.
   */
  public AccessibilityNodeInfoCompat skipNavigableNodes(AccessibilityNodeInfoCompat node, boolean nextDirection) {
    if (node == null) {
      return null;
    }
    do {
      node = findAdjacentNode(node, nextDirection);
    } while (isNavigable(node));
    return node;
  }


  public void moveGranularityForward() {
    moveGranularity(1);
  }



  /**
   * Sets the progress of a range node if the value lies within its range.
   *
   * @param node The node with range info.
   * @param newValue The new value of the range.
   * @return Whether the action was performed.
   */
  public boolean setRangeValue(AccessibilityNodeInfo node, float newValue) {
    if (!hasRangeInfo(node)) {
      return false;
    }
    final AccessibilityNodeInfo.RangeInfo range = node.getRangeInfo();
    float min;
    float max;
    if (range.getMin() < range.getMax()) {
      min = range.getMin();
      max = range.getMax();
    } else {
      min = range.getMax();
      max = range.getMin();
    }
    if (newValue < min || newValue > max) {
      return false;
    }
    final Bundle args = new Bundle();
    args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, newValue);
    return node.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.getId(), args);
  }


  @Override
  public boolean onTextCommit(String textToTranslate, int textColor, boolean tableElement) {
    return false;
  }


  public void performMappedShortcut() {
    if (GestureMapper.getInstance(this).isEnabled()) {
      final String gestureKey = GestureMapper.gestureKey(262144, 0, navigationMode);
      performActionByKey(gestureKey);
    }
  }


    public boolean isNavigable(AccessibilityNodeInfoCompat node) {

        if (node == null)
            return false;

        boolean navigable = (blockCount == 0)
                    && !supportsHtmlNavigation((AccessibilityNodeInfo)node.getInfo())
                    && (!node.isClickable() || node.getChildCount() != 0)
                    && !node.isCheckable()
                    && (node.getText() == null || node.getText().length() == 0)
                    && (node.getContentDescription() == null || node.getContentDescription().length() == 0)
                    && (node.getClassName() == null || RoleSoundPlayer.getInstance(this).getRoleType(node.getClassName().toString()) == null);

        return navigable;
    }


    public boolean findTextOnScreen(String text, int direction, boolean silent) {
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

        AccessibilityNodeInfoCompat node = findAdjacentNode(new AccessibilityNodeInfoCompat((Object) findNode), direction > 0);
        int maxIterations = 100;

        StringBuilder buffer = new StringBuilder(1024);
        String upperCaseText = text.toUpperCase();

        while (node != null && maxIterations > 0) {
            buffer.setLength(0);
            describeNode(node.unwrap(), buffer, false);
            String nodeText = buffer.toString().toUpperCase();
            if(nodeText.contains(upperCaseText)) break;

            node = findAdjacentNode(node, direction > 0);
            --maxIterations;
        }

        if(node == null || maxIterations == 0) {
            if(!silent) {
                AppContext.instance.speech.speak(getString(R.string.msg_textnotfound));
            }
            return false;
        }

        setFocus(node.unwrap(), true, direction);

        return true;
    }


    public void dispatchShortcutGlobal() {
        if(GestureMapper.getInstance(this).isEnabled()) {
            String key = GestureMapper.gestureKey(524288, 0, navigationMode);
            performActionByKey(key);
        }
    }


    // Returns a copy of the top ancestor of the node when the previous node lies outside its subtree.
    public AccessibilityNodeInfoCompat findPreviousNode(AccessibilityNodeInfoCompat node, boolean loopAround) {
        AccessibilityNodeInfoCompat previousNode = null;
        AccessibilityNodeInfoCompat currentNode = null;
        AccessibilityNodeInfoCompat adjacent = null;
        AccessibilityNodeInfoCompat top = null;
        AccessibilityNodeInfoCompat parent = null;
        try {
            top = findTopAncestor(node);
            if(top == null) return null;

            currentNode = top.getParent();
            if(currentNode == null) return null;

            adjacent = findAdjacentNode(node, loopAround);
            if(adjacent != null && supportsHtmlNavigation((AccessibilityNodeInfo)adjacent.getInfo())) return null;

            if(adjacent != null && !adjacent.equals(currentNode)) {
                previousNode = findTopAncestor(adjacent);
            } else {
                return AccessibilityNodeInfoCompat.obtain(top);
            }

            if(previousNode == null) return AccessibilityNodeInfoCompat.obtain(top);

            parent = previousNode.getParent();
            if(currentNode.equals(parent) || isAncestor(currentNode, parent)) return null;

            return AccessibilityNodeInfoCompat.obtain(top);

        } finally {
            recycleNodes(parent, previousNode, adjacent, currentNode, top);
        }
    }


    public synchronized boolean resetState() {
        activeFilter = null;
        jsonItems = null;

        // Turn the service off when the setting disables it
        if(AppContext.instance.settings != null) {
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
        if(!serviceEnabled) return true;
        if(!RemoteInputController.getInstance().isConnected()) {
            if (activeFilter == null && corvusTaskId >= 0) {
                SettingsStore settings = AppContext.instance.settings;

                if (settings == null || settings.getBoolean("S_10032", false)) {
                    if (corvusTaskId == 0) {
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                    } else {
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
        AccessibilityNodeInfoCompat node = null;
        try {
            root = getRootInActiveWindow();
            if (root == null) return false;

            focus = findFocusedNode(root);
            if (focus == null) return false;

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
                focusNode(AccessibilityNodeInfo.obtain(focus));
                return false;
            } else {
                focusNode((AccessibilityNodeInfo) node.getInfo());
                return true;
            }

        } finally {
            recycleInfos(root, focus);
        }
    }


    public void bringCorvusToFront() {
        AppContext appContext = AppContext.instance;
        if (appContext.mainUiVisible || !serviceEnabled) return;

        DeviceProfile profile = appContext.deviceProfile;
        if (profile != null && profile.isActive())
            return;

        KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) return;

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


    public AccessibilityNodeInfoCompat findNextNavigable(AccessibilityNodeInfo node, boolean loopAround) {
        if(node == null) return null;

        AccessibilityNodeInfoCompat tree = null;
        AccessibilityNodeInfoCompat next = null;
        AccessibilityNodeInfoCompat top = null;
        AccessibilityNodeInfoCompat topnext = null;

        try {
            next = findAdjacentNode(new AccessibilityNodeInfoCompat((Object) node), loopAround);
            if(next == null) return null;

            tree = findTopAncestor(new AccessibilityNodeInfoCompat((Object) node));
            if(tree == null) return null;

            top = tree.getParent();

            // skip the nodes inside the same subtree
            while(next != null && isAncestor(top, next)) {
                next = findAdjacentNode(next, loopAround);
            }

            if(next == null || !top.equals(next)) return next;

            topnext = findAdjacentNode(next, loopAround);
            if(topnext != null) return topnext;

            topnext = findAdjacentNode(next, !loopAround);
            if(topnext != null) return topnext;
            return null;

        } finally {
            recycleNodes(tree, top);
        }
    }


    public void performEnterAction() {
        if(GestureMapper.getInstance(this).isEnabled()) {
            performActionByKey(GestureMapper.gestureKey(1, 8, navigationMode));
        } else {
            // default keyboard features
            if(navigationMode == 1) handleCommand(1005);
        }
    }


    public AccessibilityNodeInfoCompat findFirstNavigable(AccessibilityNodeInfo focus, boolean loopAround) {
        if(focus == null) return null;

        if(!supportsHtmlNavigation(focus)) return new AccessibilityNodeInfoCompat((Object) focus);
        AccessibilityNodeInfoCompat node = findAdjacentNode(new AccessibilityNodeInfoCompat((Object) focus), loopAround);
        if(node == null) return null;

        while(node != null && supportsHtmlNavigation((AccessibilityNodeInfo)node.getInfo())) {
            node = findAdjacentNode(node, loopAround);
        }
        if(node != null) return node;
        return null;
    }


    public AccessibilityNodeInfo findFocusedNode(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo node = null;

        if(focusedNode != null) {
            node = AccessibilityNodeInfo.obtain(focusedNode);
        }

        if(node == null || (
            findAdjacentNode(new AccessibilityNodeInfoCompat((Object) node), true) == null &&
            findAdjacentNode(new AccessibilityNodeInfoCompat((Object) node), false) == null)) {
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


    public AccessibilityNodeInfoCompat findLastNavigable(AccessibilityNodeInfo focus, boolean loopAround) {
        if(focus == null) return null;

        AccessibilityNodeInfoCompat prevNode = null;
        AccessibilityNodeInfoCompat node = findAdjacentNode(new AccessibilityNodeInfoCompat((Object) focus), loopAround);

        if(node == null) return new AccessibilityNodeInfoCompat((Object) focus);

        while(node != null) {
            if(prevNode != null) recycleNodes(prevNode);
            prevNode = AccessibilityNodeInfoCompat.obtain(node);
            node = findAdjacentNode(node, loopAround);
        }

        if(prevNode != null) return prevNode;
        return null;
    }


    public boolean handleKeyEvent(int overallMask, boolean isLongPress, boolean isSuccessiveKeyPress) {
        switch(overallMask) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                if(!isLongPress && !isSuccessiveKeyPress) {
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
        return false;
    }


    public void adjustSeekBar(int mod) {
        if(adjustMode == ADJUST_MODE_OFF) return;

        if(adjustMode == ADJUST_MODE_LOCAL) {
            if (focusedNode == null || !SeekBar.class.getName().equals(focusedNode.getClassName())) {
                adjustMode = ADJUST_MODE_OFF;
                return;
            }

            focusedNode.refresh();
            AccessibilityNodeInfo.RangeInfo range = focusedNode.getRangeInfo();
            if (range == null) {
                focusedNode.performAction(mod <= 0 ? AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD : AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                return;
            }

            boolean reversed = range.getMin() < range.getMax();
            float min = (reversed)? range.getMin(): range.getMax();
            float max = (reversed)? range.getMax(): range.getMin();
            float dist = max - min;
            float progress;

            // large range: step by 5 percent
            if(dist > 20) {
                float step = (dist + 1) / 100;
                progress = range.getCurrent() + mod * 5 * step;
                if(range.getType() == AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_INT && Math.abs(progress - range.getCurrent()) < 1) {
                    progress = range.getCurrent() + mod;
                }

            } else {
                progress = range.getCurrent() + mod;
            }

            if (progress > max) progress = max;
            if (progress < min) progress = min;

            if (!setRangeValue(focusedNode, progress)) {
                if (!focusedNode.performAction(mod <= 0 ? AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD : AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
                    AppContext.instance.speech.speak(getString(R.string.msg_seekbaradjustmenterror));
                }
                return;
            }

            // speak the current value
            String text;
            // Small ranges speak the raw value; large ranges speak (progress-min)/(dist/100), e.g. 100
            // in 0..200 or 30 in 10..50 is spoken as "50 percent".
            if(dist <= 20) {
                text = "" + ((int)progress);
            } else {
                float step = dist / 100;
                if (!(step > 0)) return;
                text = "" + ((int)((progress - min) / step)) + " percent";
            }
            AppContext.instance.speech.speak(text);
        }
    }
    /**
     * Shows what openDialog prepared: a message text is spoken, otherwise the overlay named by the
     * "uiclassname" extra is opened with the selector as its request code. A delayed request first
     * waits for the navigation mode to end.
     */
    static class DelayedEventTask implements Runnable {
        final MyAccessibilityService service;
        final boolean delayed;
        final int selector;
        final Intent config;
        final StringBuffer extraText;

        DelayedEventTask(MyAccessibilityService service, boolean delayed, int selector, Intent config, StringBuffer extraText) {
            this.service = service;
            this.delayed = delayed;
            this.selector = selector;
            this.config = config;
            this.extraText = extraText;
        }

        @Override
        public void run() {
            Runnable show = () -> {
                if (extraText.length() > 0) {
                    AppContext.instance.speech.speak(extraText.toString());
                } else if (config.hasExtra("uiclassname")) {
                    service.activeDialog = OverlayWindow.createOverlay(service, config, selector, true);
                }
            };
            if (delayed) {
                service.waitForScanAndPost(show);
            } else {
                service.handler.post(show);
            }
        }
    }

    /** Hands a checked exception on unchanged, as an unchecked one. */
    private static RuntimeException rethrow(Throwable thrown) {
        if (thrown instanceof RuntimeException) return (RuntimeException) thrown;
        if (thrown instanceof Error) throw (Error) thrown;
        return new RuntimeException(thrown);
    }

    /** Posts the runnable to the service's main-thread handler. */
    public void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * With a touch region the touch exploration flag is applied through the passthrough region:
     * exploring keeps the (empty) touch region, not exploring passes the whole display through.
     */
    public void setPassthroughEnabled(boolean exploring) {
        if (touchRegion == null || Build.VERSION.SDK_INT < 30) return;
        if (exploring) {
            setTouchExplorationPassthroughRegion(displayId, touchRegion);
        } else {
            android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
            setTouchExplorationPassthroughRegion(displayId, new Region(0, 0, metrics.widthPixels, metrics.heightPixels));
        }
    }

    /**
     * Commands the switch in handleCommand leaves out: 1099 runs a custom action from the actions
     * list, 1110/1111 scroll left/right, 1118 opens the OCR menu, a custom action's id runs it.
     */
    public boolean handleExtraCommand(int command) {
        switch (command) {
            case 1099:
                openDialog(3, false);
                return true;
            case 1110:
                performActionOnNodeOrParent(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT.getId());
                return true;
            case 1111:
                performActionOnNodeOrParent(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT.getId());
                return true;
            case 1118:
                openDialog(256, false);
                return true;
            default:
                // a key or gesture set to a custom action (GestureEditorFragment) runs it
                return showPage(command);
        }
    }

    /** Nodes not visible to the user are passed over while moving. */
    public boolean shouldSkipNode(AccessibilityNodeInfoCompat node) {
        return node != null && !node.isVisibleToUser();
    }

    /** Empty container nodes are always passed over while moving. */
    public boolean skipEmptyNodes() {
        return true;
    }

    /** The node itself or its nearest ancestor whose parent is a scrollable container; null when none. */
    public AccessibilityNodeInfoCompat findScrollItem(AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfoCompat item = AccessibilityNodeInfoCompat.obtain(node);
        while (item != null) {
            AccessibilityNodeInfoCompat parent = item.getParent();
            if (parent == null) {
                recycleNodes(item);
                return null;
            }
            if (isScrollableContainer(parent)) {
                recycleNodes(parent);
                return item;
            }
            recycleNodes(item);
            item = parent;
        }
        return null;
    }

    /**
     * The scroll item of the node when the node is the last one of its scrollable container in the
     * given direction, so moving on needs a scroll; null otherwise.
     */
    public AccessibilityNodeInfoCompat findScrollTarget(AccessibilityNodeInfoCompat node, boolean forward) {
        AccessibilityNodeInfoCompat item = findScrollItem(node);
        if (item == null) return null;
        AccessibilityNodeInfoCompat container = item.getParent();
        AccessibilityNodeInfoCompat next = findAdjacentNode(AccessibilityNodeInfoCompat.obtain(node), forward);
        try {
            if (container != null && (next == null || !isAncestor(container, next))) return item;
        } finally {
            recycleNodes(container, next);
        }
        recycleNodes(item);
        return null;
    }
}
