package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Region;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONObject;
import app.gesture.GestureMapper;
import app.macro.Macro;
import app.remote.control.RemoteInputController;
import app.remote.control.RemoteInputListener;
import app.settings.SettingsStore;
import app.translator.TranslationCallback;
import app.translator.TranslationManager;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.labels.LabelCache;
import app.handlers.GranularityMenu;
import app.screen.reader.handlers.MenuScreen;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;
import app.handlers.TouchOverlay;
import app.handlers.WindowTracker;
import sk.rentario.corvus.R;

/**
 * Accessibility service that turns events, gestures and keys into speech and navigation. It also
 * receives remote input, overlay and translation callbacks.
 */
public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener, ToneSequences, OverlayHost, TranslationCallback {

  /** The running service instance. */
  public static MyAccessibilityService instance;
  /** Service info read when the service connects. */
  public AccessibilityServiceInfo serviceInfo;
  /** Indicates that accessibility service is enabled. */
  public boolean serviceEnabled = false;
  /** Whether the service is paused. */
  public boolean paused = false;
  public boolean locked = true;
  /** Set while a touch exploration gesture is in progress. */
  public boolean talkbackEnabled = false;
  /** The granularity navigator. */
  public GranularityMenu navigator = null;
  /** Current navigation mode. */
  public int navigationMode = 0;
  public int gestureCounter = 0;
  public int eventCounter = 0;
  /** Key code of the held key. */
  public int counter = 0;
  /** Key codes handled as hold keys. */
  public TreeSet<Integer> actionIds = new TreeSet<Integer>();
  /** Timer for detecting a held key. */
  public CountDownTimer keyHoldTimer = null;
  public int adjustMode = 0;
  /** Wake lock acquired after key presses. */
  public PowerManager.WakeLock wakeLock = null;
  /**
   * A non-zero value routes spoken feedback through speakWithParams with settingsMap.
   */
  public int blockCount = 0;
  /** Parameters passed to speech along with the text. */
  public HashMap<String, String> settingsMap = new HashMap<String, String>();
  /**
   * Direction passed to setSpeechState when media play is released.
   */
  public int defaultDirection = 1;
  public AccessibilityNodeInfo focusedNode = null;
  public WindowTracker eventQueue = new WindowTracker();
  public long lastEventTime = 0L;
  public d.g.m.j0.c_2 candidateNode = null;
  /** Handler of various accessibility event types. */
  public MenuScreen eventHandler = new MenuScreen(this);
  public TouchOverlay activeHelper;
  public int corvusTaskId = -1;
  /** The overlay dialog window. */
  public OverlayWindow activeDialog = null;
  public Macro activeFilter = null;
  public ArrayList<JSONObject> jsonItems = null;
  public LinkedList<String> history = new LinkedList<String>();
  /** General string-builder. */
  public StringBuilder scratchBuilder = new StringBuilder(200);
  public LabelCache dictionary = null;
  /** The region of touch. */
  public Region touchRegion = null;
  /** Display region without its bottom 60 pixels. */
  public Region clipRegion = new Region();
  /** Device display ID. */
  public int displayId = Display.DEFAULT_DISPLAY;
  /** When set, key events are passed on unhandled. */
  public boolean ignoringKeys = false;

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

    // Package changes are tracked before the S_10035 and enabled checks below, so window tracking
    // happens even when readout is dropped.
    if ((type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        || (type == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)) {
      handlePackageChange(event);
    }
    // S_10035 can drop all further processing, but only while no remote input controller is
    // connected.
    if (!RemoteInputController.getInstance().isConnected()) {

      final SettingsStore settings = AppContext.instance.settings;

      if (settings != null) {

         if (!settings.getBoolean("S_10035", true)) {
           return;
         }
      }
    }
    // Event types are bit flags, so the & test passes only for window-state events.
    if (serviceEnabled
        || (type & AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != 0
        || AppContext.instance.deviceProfile.acceptsEvent(type)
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
      // The source may be null. In the paused check below, a null source and an event from another
      // package both end in the catch, so processing carries on.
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
      // A value of -1 means no pitch override. It is set only on accessibility focus when
      // parameters 10011 and 10250 differ.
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
            handleHoverExit(event, source, builder);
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
      // && binds tighter than ||, so readout is skipped when S_10033 is set while AppContext is
      // locked, or when this service's own locked flag is clear and S_10130 is set. These are two
      // different locked flags. A null settings store never skips.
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
        // A non-zero blockCount sends text with settingsMap, which carries the "sayall" utterance
        // id. Pitch uses the override if one was set, or else speech parameter 10011.
        if (blockCount != 0) {
          if (pitchValue >= 0) {
            AppContext.instance.speech.setPitch(pitchValue);
          } else {
            AppContext.instance.speech.setPitch(
                AppContext.instance.speech.getSpeechParam(10011));
          }
          AppContext.instance.speech.speakWithParams(feedbackText, settingsMap);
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
    // Repeats of the same orientation are filtered only when an overlay helper exists. Without
    // one, every configuration change announces again.
    if (activeHelper != null && currentOrientation == activeHelper.getLastDeviceOrientation()) {
      return;
    }
    if (activeHelper != null) {
      activeHelper.setLastDeviceOrientation(currentOrientation);
    }
    if (serviceEnabled && !AppContext.instance.locked) {
      if (AppContext.instance.menuVisible && activeHelper != null) {
        activeHelper.refreshOverlay();
      }
      // Orientations other than portrait and landscape are not announced.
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
    // Each teardown step has its own try, so one failure does not skip the rest. The static
    // instance is always cleared.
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
    // Clearing counter means a pending hold-key release no longer matches, since key codes are
    // positive.
    counter = 0;
    // Register touch callbacks on newer Android versions if enabled
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
        && AppContext.instance.settings.getBoolean("S_10232", true)) {
      registerTouchCallbacks();
    }
    AppContext.instance.speech.setSuspended(false);
    try {
      // A gesture over this app's own window disables the service and returns false, so the system
      // handles it. A null root ends in the catch.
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
          performNavigationMode();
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
    // While the overlay dialog is open, keys are returned unhandled so the dialog receives them.
    AppContext.instance.speech.setSuspended(false);
    if (activeDialog != null) {
      return false;
    }
    // If the active window belongs to this app, the service is disabled, so the check below fails
    // and the key goes to the system. A null root ends in the catch.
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
      // Set elsewhere and cleared at each touch interaction start. Until then, every key passes
      // through.
      if (ignoringKeys) {
        return super.onKeyEvent(event);
      }

      if (action == KeyEvent.ACTION_DOWN && AppContext.instance.speech.isWakeLockHeld()) {
        setSpeechState(0);
      }
      final int prev = event.getKeyCode();
      // The KeyEvent is rebuilt so handleAltKey and super.onKeyEvent see the remapped code.
      // Unchanged codes keep the original object.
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
        // Only the first down (repeat count 0) records the key and restarts the hold timer.
        // Auto-repeats fall through to the else branch.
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
            performNavigationMode();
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
            // 16 is the ACTION_CLICK action id.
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
          // Play acts on release, unlike the other keys, which act on press.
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
          // Unmatched keys try handleAltKey first and reach the system only if it declines.
          return handleAltKey(event) || super.onKeyEvent(event);
        }
      }
      // The lock is not reference counted, so each handled release just holds it for another 15 s
      // without needing a matching release.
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
    settingsMap.put("utteranceId", "sayall");
    AppUtils.init(this, false);
    // Display setup only runs from API R. Below that, clipRegion stays empty and touchRegion stays
    // null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      final DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
      final Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
      displayId = display.getDisplayId();
      if (
          AppContext.instance.settings.getBoolean("S_10220", true)
          && AppContext.instance.settings.getBoolean("S_10035", true)) {
          // touchRegion is created only when both S_10220 and S_10035 are enabled.
          touchRegion = new Region();
      }

      // Only set touchRegion to null for Samsung on API 30 specifically
      if (Build.VERSION.SDK_INT == 30 &&
              Build.MANUFACTURER != null &&
              Build.MANUFACTURER.toLowerCase().equals("samsung")) {
          // This overrides the line above for one manufacturer on API 30, whatever the settings
          // are.
          touchRegion = null;
      }
      // Drops the bottom 60 px. For example, 1080x2400 gives a clip region from (0,0) to
      // (1080,2340).
      clipRegion.set(0, 0, display.getWidth(), display.getHeight() - 60);
    }
    serviceInfo = getServiceInfo();
    // Turned off before on, so enabling always starts from the disabled state.
    this.setServiceEnabled(false);
    this.setServiceEnabled(true);
    // Created once and kept across reconnects.
    if (wakeLock == null) {
      wakeLock =
          ((PowerManager) getSystemService(Context.POWER_SERVICE))
              .newWakeLock(PowerManager.FULL_WAKE_LOCK, "sk.rentario.corvus:dobruo");
      wakeLock.setReferenceCounted(false);
    }
    MyAccessibilityService.instance = this;
    // Feedback is initialised only once user storage is unlocked.
    if (!AppUtils.isUserLocked()) {
      initFeedback();
    }
    // A TreeSet keeps these unique across repeated connections.
    actionIds.add(KeyEvent.KEYCODE_ESCAPE);
    actionIds.add(KeyEvent.KEYCODE_VOLUME_UP);
    actionIds.add(KeyEvent.KEYCODE_VOLUME_DOWN);

    registerTouchCallbacks();
  }

  /** Creates and shows the touch overlay once. */
  public final void ensureOverlay() {
    if (activeHelper != null) {
      return;
    }
    activeHelper = new TouchOverlay(this);
    activeHelper.addOverlay();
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
      // Only the listed flag values act. Other flags for a known gesture still return true, and
      // unknown gesture ids return false.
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
        navigateDefault4Nodes();
        break;
      case 512:
        if (flags == 0) {
          performNavigationMode();
        } else if (flags == 1) {
          navigateHeading();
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
        navigateForward();
        break;
      case 65536:
        navigateBackward();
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
    // The mapper key (512, 8) mirrors onTouch gesture 512 with flags 8, so a mapped action
    // replaces the built-in one.
    if (GestureMapper.getInstance(this).isEnabled()) {
      final String gestureKey = GestureMapper.gestureKey(512, 8, navigationMode);
      performActionByKey(gestureKey);
      return;
    }
    // The built-in fallback only runs in navigation mode 0.
    if (navigationMode != 0) {
      return;
    }
    if (!focusFirstNavigable(true)) {
      AppContext.instance.tabBar.performAction(2, true);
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
      // If text is already present, the node is described briefly and only when not formatted. If
      // nothing is present, the node supplies the text.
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
    // At least one criterion is required.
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
    d.g.m.j0.c_2 focusedNode =
        findAdjacentNode(new d.g.m.j0.c_2((Object) focusedParent), direction > 0);
    // The walk is bounded to 100 nodes. A match breaks before the decrement, so limit == 0 means
    // nothing matched.
    int limit = 100;
    String nodeName = null;
    // the "clickable" pattern matches clickable nodes instead of class names
    boolean checkVirtualNode = pattern != null && pattern.matcher("clickable").matches();
    while (focusedNode != null && limit > 0) {
      if (pattern != null && !checkVirtualNode) {
        nodeName = focusedNode.n() != null ? focusedNode.n().toString() : null;
        // An ImageView under a clickable parent is matched as a Button.
        if (nodeName != null
            && "android.widget.ImageView".equals(nodeName)
            && this.hasClickableParent(focusedNode.c0())) {
          nodeName = "android.widget.Button";
        }
      }
      if ((checkVirtualNode && this.hasClickableParent(focusedNode.c0()) && !isNavigable(focusedNode))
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
    processFocusedNode(focusedNode.c0(), true, direction);
    return true;
  }

  /**
   * Runs the mapped gesture action, or searches for the next node matching the navigator's pattern.
   */
  public void performSecondaryAction() {
    if (GestureMapper.getInstance(this).isEnabled()) {
      // The mapper key (512, 64) mirrors onTouch gesture 512 with flags 64.
      final String gestureKey = GestureMapper.gestureKey(512, 64, navigationMode);

      performActionByKey(gestureKey);
      return;
    }
    if (navigationMode != 0) {
      return;
    }
      findNode(1, (Pattern) navigator.matchersByFlag.get(-32));
  }

  /**
   * Returns the adjacent node in the given direction, passing over nodes for which
   * {@link #isNavigable} holds.
   */
  public d.g.m.j0.c_2 skipNavigableNodes(d.g.m.j0.c_2 node, boolean nextDirection) {
    if (node == null) {
      return null;
    }
    // Always moves at least once, even when the starting node is not navigable.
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
    // Bounds are reordered so reversed ranges work. For example, min 100 and max 0 accept 0..100.
    // Both ends are inclusive, and equal bounds accept only that value.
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
    // Always declines.
    return false;
  }

  public void performMappedShortcut() {
    if (GestureMapper.getInstance(this).isEnabled()) {
      final String gestureKey = GestureMapper.gestureKey(262144, 0, navigationMode);
      performActionByKey(gestureKey);
    }
  }

}
