package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.TouchInteractionController;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Region;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import org.json.JSONObject;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.gesture.GestureMapper;
import app.handlers.GranularityMenu;
import app.handlers.MenuScreen;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;
import app.handlers.TouchGestureHandler;
import app.handlers.TouchOverlay;
import app.handlers.WindowTracker;
import app.labels.LabelCache;
import app.macro.Macro;
import app.macro.MacroEditorActivity;
import app.remote.control.RemoteInputController;
import app.remote.control.RemoteInputListener;
import app.sound.RoleSoundPlayer;
import app.translator.TranslationCallback;
import sk.rentario.corvus.R;

/**
 * Accessibility service implementing screen reading logic, navigation and user interaction.
 */
public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener,
		ToneSequences, OverlayHost, TranslationCallback {

	public static boolean hasSpeechFocus;

	/** Static reference to the current service instance */
	public static MyAccessibilityService instance = null;

	public boolean modeChanged;

	public TouchOverlay activeHelper;

	/** Flag indicating if screen reader is enabled */
	public boolean serviceEnabled = false;

	public boolean paused = false;

	public boolean active = true;

	/** Navigation helper for screen reading */
	public GranularityMenu navigator = null;

	/** Current navigation mode */
	public int navigationMode = 0;

	public int gestureCounter = 0;

	public int blockCount = 0;

	/** Currently focused accessibility node */
	public AccessibilityNodeInfo focusedNode = null;

	/** Hash code of currently focused node */
	public int focusedHash = 0;

	public WindowTracker eventQueue = new WindowTracker();

	/** StringBuilder for speech output */
	public StringBuilder builder = null;

	public long lastEventTime = 0L;

	public String previousMessage = null;

	public AccessibilityNodeInfo cachedNode = null;

	public AccessibilityNodeInfoCompat currentNodeCompat = null;

	public AccessibilityNodeInfoCompat candidateNode = null;

	public MenuScreen eventHandler = new MenuScreen(this);

	/** Currently active dialog (if any) */
	public OverlayWindow activeDialog = null;

	public boolean allowFocus = true;

	public Macro activeFilter = null;

	/** Dictionary for dynamic label management */
	public LabelCache dictionary = null;

	/** Region for touch event handling */
	public Region touchRegion = null;

	public int displayId = 0;

	public String lastAnnouncement = "";

	public int repeatCount = 1;

	public Handler delayHandler = new Handler();

	public CountDownTimer fetchTimer = new CountDownTimer(50L, 50L) {
		@Override
		public void onFinish() {
			MyAccessibilityService.this.onFetchTimerFinished();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	};

	public String lastSpokenKey = null;

	/**
	 * Main event handler for accessibility events. Processes system input events and manages reader state.
	 * @param event The accessibility event to process
	 * @param rootNode Node taken from the event
	 * @param eventTextBuilder Builder for accumulating text from events
	 * @return true if event was processed, false otherwise
	 */
	public boolean handleAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo rootNode,
			StringBuilder eventTextBuilder) {
		try {
			// Ignore empty events from Samsung system UI, or any empty event while paused
            if ((Build.VERSION.SDK_INT >= 31 && "samsung".equals(Build.MANUFACTURER) &&
					"com.android.systemui".equals(event.getPackageName()) || paused) &&
					event.getContentChangeTypes() == 0 && event.getText().size() == 0 &&
					event.getContentDescription() == null) {
                // The root node is released on every early return that reports the event as
                // unhandled.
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
			// Both the focused node and the new root must be Firefox nodes to skip the event.
			if (isFirefoxNode(focusedNode) &&
					isFirefoxNode(rootNode)) {
				return false;
			}
			// Any non-zero block count resets the speech state to 0 before continuing.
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
		Region touchRegion = this.touchRegion;
		// A null or empty touch region means no event is processed.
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
		// Only custom ids have pages. A failed entry lookup returns false before any background
		// work starts.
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
		if (node == null)
			return false;
		// Direction 1 means next; every other value means previous.
		int action = (direction == 1) ?
				AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT :
				AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT;
		Bundle args = new Bundle();
		args.putString("ACTION_ARGUMENT_HTML_ELEMENT_STRING", granularity);
		boolean success = node.performAction(action, args);

		// An empty granularity fails silently. The message names the navigator's selected
		// granularity, not the argument, and a null granularity throws here.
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
		if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			return true;
		}
		// Window changes are ignored while a macro filter is active.
		if (activeFilter != null) return true;
		int windowId = event.getWindowId();
		int focusHash = eventQueue.getNodeHash(windowId);
		// A hash of 0 means the tracker holds no remembered focus for this window.
		if (focusHash != 0) {
			postDelayed(200, () -> requestNavigation(focusHash));
		}
		return true;
	}

	/** Registers touch callbacks for gesture controller (Android 13+) */
	public void registerTouchCallbacks() {
		// Needs Android 13 and an unlocked user; otherwise callbacks are left as they are.
		if (Build.VERSION.SDK_INT >= 33 && !AppUtils.isUserLocked()) {
			TouchInteractionController controller =
					getTouchInteractionController(displayId);
			// The setting defaults to on; turning it off drops every registered callback.
			if (AppContext.instance.settings.getBoolean("S_10232", true))
				controller.registerCallback(null, TouchGestureHandler.getInstance(this));
			else controller.unregisterAllCallbacks();
		}
	}

	/** Returns true if the accessibility context is currently active */
	public boolean isAccessibilityActive() {
		// With no filter, allowFocus decides; with a filter, only its valid flag counts.
		return (activeFilter == null && allowFocus) || (activeFilter != null && activeFilter.valid);
	}

	/** Reads current item using best available method */
	public void readCurrentItem() {
		// A mapped gesture takes precedence over the built-in command.
		if (GestureMapper.getInstance(this).isEnabled()) {
			performActionByKey(GestureMapper.gestureKey(98304, 0, navigationMode));
			return;
		}

		// Only mode 0 has a built-in reading; other modes do nothing when mapping is off.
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
		// The lookup key is the index offset by 40000; 5 looks up 40005. A hit returns the stored
		// value as is, and a miss returns 5 unchanged.
		int logicalIndex = physicalIndex + 40000;
		AppContext app = AppContext.instance;
		return app.keyRemap.containsKey(logicalIndex) ?
				app.keyRemap.get(logicalIndex) : physicalIndex;
	}

	/**
	 * Adds currently focused element information to history. Captures text, content description, class, resource, and
	 * package.
	 */
	public void addFocusToHistory() {
		// Get current window information
		AccessibilityNodeInfo rootNode = getRootInActiveWindow();
		String historyEntry;
		if (rootNode == null) {
			AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_nofocus"));
			return;
		}
		// Get actual focused element
		AccessibilityNodeInfo focusNode = rootNode.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
		// Falls back to the window root when nothing holds accessibility focus.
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
		return onKeyEvent(event);
	}

	/** Returns true if the parent of a non-interactive node is the focused node. */
	public boolean moveToParentFocus(AccessibilityNodeInfoCompat node) {
		if (!isAccessibilityActive())
			return false;
		if (focusedHash == 0) return false;
		if (node == null) return false;
		if (isInteractive(node)) return false;
		AccessibilityNodeInfoCompat parent = node.getParent();
		if (parent == null) return false;
		// Identity is compared through hash codes; focusedHash 0 means nothing is focused, checked
		// above.
		boolean haveFocus = parent.hashCode() == focusedHash;
		recycleNodes(parent);
		return haveFocus;
	}

	/** Callback for activity result delivery handling user interactions from dialogs. */
	@Override
	public void deliverResult(int requestCode, int resultCode, Intent data) {
		// These run before the result code check, so a cancelled dialog still clears the dialog
		// and turns the reader back on.
		activeDialog = null;
		if (!isScreenReaderOn())
			setServiceEnabled(true);
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
			case 3:
				final int actionIndex = data.getExtras().getInt("position");
				if (GestureMapper.isCustomId(actionIndex)) {
					showPage(actionIndex);
					break;
				}
				postDelayed(500, () -> performActionAt(actionIndex));
				break;
			case 1:
				if (dictionary != null) {
					dictionary.setLabel(lastSpokenKey,
							data.getExtras().getString("text", ""));
				}
				// Cleared even when there is no dictionary, so a stale key is never reused.
				lastSpokenKey = null;
				break;
			case 2:
				try {
					AccessibilityNodeInfo node = getRootInActiveWindow();
					if (node != null) node = findFocusedNode(node);
					// A missing text defaults to the midpoint, 50 percent.
					String itemText = data.getExtras().getString("text", "50.0");
					// Value is given as a percentage of the range
					float position = Float.valueOf(itemText);
					AccessibilityNodeInfo.RangeInfo range = node.getRangeInfo();
					// Only adjust if valid range and position
					if (range != null && ! (position < 0) && !(position > 100) && !setRangeProgress(node,
							(range.getMax() - range.getMin()) / 100f * (float) position)) {
						throw new Exception();
					}
				} catch (Exception e) {
				}
				break;
			case 7:
				postDelayed(500, () -> handlePositionIntent(data));
				break;
			case 103:
				postDelayed(500, () -> handleScrollIntent(data));
				break;
			case 5:
			case 256: {
				final int action = data.getIntExtra("position", 0);
				postDelayed(500, () -> runSelectedAction(action));
			}
			break;
			case 518:
				postDelayed(500, () -> handleTextIntent(data));
				break;
			case 1100:
				lastAnnouncement = data.getStringExtra("text");
				// Only non-empty text is repeated, 300 ms later.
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
			// Each call starts its own thread, so the caller is never blocked by the delay.
			new Thread(() -> runAfterDelay(delay, runnable)).start();
	}

	/**
	 * Generates descriptive text for a node
	 */
	public int describeNode(AccessibilityNodeInfo node, StringBuilder description,
			boolean useOverride) {
		if (node == null)
			return 0;
		// The return value is the number of characters appended; a null node appends nothing and
		// returns 0.
		int originalLength = description.length();
		if (!useOverride) {
			// Add resource name label
			if (node.getViewIdResourceName() != null && dictionary != null)
				description.append(dictionary.getLabel(node.getViewIdResourceName()));

			// Add node text content
			appendNodeText(node, description);
		}

		// Add role description if available
		Integer roleCode = null;
		try {
			String className = node.getClassName().toString();
			roleCode = RoleSoundPlayer.getInstance(this).getRoleType(className);
			if (roleCode != null) {
				// Role 6 under a clickable ancestor is reported as role 0 instead.
				if (roleCode.equals(6) && hasClickableParent(node)) roleCode = 0;
				// The ListView role text is a format string filled with the child count.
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

		// The length check covers the whole builder, not just what this call appended, so a caller
		// passing a non-empty builder never gets the button fallback.
		if (blockCount == 0 && roleCode == null && description.length() == 0 &&
				node.isClickable() && node.getChildCount() == 0 &&
				!supportsHtmlNavigation(node))
			description.append(" " + getString(R.string.role_button));
		Bundle extras = node.getExtras();
		if (extras != null) {
			// The role description is appended with no separating space.
			description.append(extras.getString("AccessibilityNodeInfo.roleDescription", ""));
		}
		return description.length() - originalLength;
	}

	public boolean hasClickableParent(AccessibilityNodeInfo node) {
		if (node == null) {
			recycleInfos(node);
			return false;
		}
		// A node that is clickable itself counts as having a clickable parent.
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
			// The focused parent is excluded, so focus on the parent does not count.
			return parent.isClickable() && parent.hashCode() != focusedHash;
		} finally {
			// Runs on every path, so the parent is always released.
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
}
