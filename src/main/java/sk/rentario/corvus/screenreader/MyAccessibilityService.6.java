package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;
import app.core.MainMenuActivity;
import app.gesture.GestureMapper;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.reader.core.handlers.EventHandler;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;
import app.handlers.ScreenshotOcr;
import app.handlers.WindowTracker;
import app.macro.Macro;
import app.remote.control.RemoteInputListener;
import app.translator.TranslationCallback;
import sk.rentario.corvus.R;

public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener, 
				ToneSequences, OverlayHost, TranslationCallback {

	public boolean paused = false;
	public boolean active = true;
	public int navigationMode = 0;
	public int blockCount = 0;

	public AccessibilityNodeInfo focusedNode = null;
	public int focusedHash = 0;
	public boolean awaitingFocus;
	public WindowTracker eventQueue = new WindowTracker();
	public StringBuilder outputBuilder = null;
	public String lastText = null;
	public AccessibilityNodeInfoCompat currentNodeCompat = null;
	public AccessibilityNodeInfoCompat candidateNode = null;
	public EventHandler eventHandler = new EventHandler(this);
	public int corvusTaskId = -1;
	public OverlayWindow activeDialog = null;
	public boolean allowFocus = true;

	public Macro activeFilter = null;
	public ArrayList<JSONObject> jsonItems = null;
	public int commandPosition = -1;
	public LinkedList<String> history = new LinkedList<String>();
	/**
	 * One-shot 50 ms delay between non-quick macro commands; the wait command counts down in steps
	 * of the same 50.
	 */
	public CountDownTimer fetchTimer = new CountDownTimer(50, 50) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			runMacroStep();
		}
	};

	/**
	 * Runs the command at commandPosition from jsonItems. Quick commands recurse straight into the
	 * next one, so a chain of them runs within a single call. Other commands restart the 50 ms
	 * fetchTimer, which calls back here. Any command with bad arguments shows msg_badmacro and
	 * resets the state.
	 */
	public synchronized void runMacroStep() {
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
			// The repeat count in a1 is capped at 20, lowered by one and written back into the
			// item, so the same item runs again on the next tick. It advances only once the stored
			// count drops below zero, and the action still runs on that pass. For example, a1=2
			// stores 1, then 0, then -1, so the action runs three times. The item keeps the
			// negative value afterwards.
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
				activeFilter.enabled = findNode((command == 3) ? 1 : -1, null);
			break;
		case 6:
			// The remaining wait lives in a2 and is seeded from a1 on the first pass, capped at
			// 2000 ms. Each timer tick subtracts 50. For example, a1=200 stores 150, 100 and 50,
			// and the fourth tick reaches 0 and advances. Removing a2 then lets a later jump back
			// to this item wait the full a1 again.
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
			String value = jItem.optString("a1", "wronglabel");
			// Each label maps to a two-element array: [0] is a counter changed by commands 7, 8
			// and 11, and [1] is the item index that jumps go to.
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
			count = jItem.optInt("a2");
			String label1 = jItem.optString("a1");
			String label2 = jItem.optString("a3");
			if(label1 == null || label2 == null || !activeFilter.labelIndexes.containsKey(label1) ||
				!activeFilter.labelIndexes.containsKey(label2) || count < 0) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			// Loop test: while the counter of label a1 is at most a2 execution continues, and once
			// it exceeds a2 it jumps to label a3.
			if((activeFilter.labelIndexes.get(label1))[0] <= count) {
				++commandPosition;
				quick = true;
			} else {
				commandPosition = (activeFilter.labelIndexes.get(label2))[1];
				quick = true;
			}
			break;
		case 12:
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
			// Placeholders are filled from the focused node before the match test, so later speak
			// or dialog commands see them whether or not the jump is taken.
			activeFilter.placeholders.put("_otext", origValueSeq == null ? "" : origValueSeq.toString());
			origValueSeq = focused.getContentDescription();
			activeFilter.placeholders.put("_odescription", origValueSeq == null ? "" : origValueSeq.toString());
			CharSequence classSequence = focused.getClassName();
			activeFilter.placeholders.put("_oclass", classSequence == null ? "" : classSequence.toString());
			CharSequence packageSequence = focused.getPackageName();
			activeFilter.placeholders.put("_opackage", packageSequence == null ? "" : packageSequence.toString());
			CharSequence viewResourceSeq = focused.getViewIdResourceName();
			activeFilter.placeholders.put("_oresource", viewResourceSeq == null ? "" : viewResourceSeq.toString());
			// The jump to a3 is taken only when every given field matches the focused node;
			// otherwise execution falls through to the next item.
			if(Macro.matchesText(viewResourceName, focused.getViewIdResourceName()) && 
				Macro.matches(className, focused.getClassName()) && 
				Macro.matches(packageName, focused.getPackageName()) && 
				Macro.matches(nodeText, focused.getText()) && 
				Macro.matches(description, focused.getContentDescription())) {
				commandPosition = (activeFilter.labelIndexes.get(targetLabel))[1];
			} else {
				++commandPosition;
			}
			// The root is used as the fallback when nothing has accessibility focus, so it must
			// not be recycled twice.
			if(!focused.equals(rootNode)) focused.recycle();
			rootNode.recycle();
			quick = true;
			break;
		case 13:
			if(MainMenuActivity.startSystemSettingsAction(this, jItem.optInt("a1")) == false) {
				AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_badmacro"));
				resetState();
				return;
			}
			++commandPosition;
			break;
		case 14:
			String text = jItem.optString("a1", " ");
			AppContext.instance.translator.speak(activeFilter.replacePlaceholders(text));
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
			// Command 19 jumps only when the last action succeeded, and 20 only when it failed;
			// otherwise the item is skipped.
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
			activeFilter.enabled = (value != null && value.length() > 0 && performActionByLabel(value));
			++commandPosition;
			break;
		case 22:
		case 23:
			activeFilter.enabled = tryFocusNode((command == 22) ? 1 : 0);
			++commandPosition;
			break;
		case 24:
			processFocusedNode(getRootInActiveWindow(), true, 0);
			++commandPosition;
			break;
		case 1:
			performGlobalAction(jItem.optInt("a1"));
			++commandPosition;
			break;
		case 2:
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
		// Moving past the last item ends the macro.
		if(jsonItems == null || commandPosition >= jsonItems.size()) {
			if(resetState()) return;
		}
		//run again if it is "quick command"
		if(quick) runMacroStep();
		else {
			fetchTimer.start();
		}
	}

	/**
	 * Appends the spoken text of node and returns how many characters were added; a null node adds
	 * nothing.
	 */
	public int appendNodeText(AccessibilityNodeInfo node, StringBuilder builder) {
		if(node == null) return 0;
		int prevLength = builder.length();
		CharSequence charSequence = node.getContentDescription();
		CharSequence value = node.getText();
		//translate single characters (can be symbols)
		if(charSequence != null && charSequence.length() == 1)
			charSequence = AppContext.instance.translator.translate(charSequence.toString());
		if(value != null && value.length() == 1)
			value = AppContext.instance.translator.translate(value.toString());
		if(charSequence != null && value != null && charSequence.length() > 0) {
			// The text is dropped when, after lowercasing, trimming and removing . , ? and !, it
			// already contains the description. For example, description "OK" and text "Ok." read
			// only once.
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
		// The tooltip is read only when nothing else was appended, and hints and tooltips only on
		// API levels that provide them.
		if(Build.VERSION.SDK_INT > 27 && builder.length() == prevLength && node.getTooltipText() != null && node.getTooltipText().length() > 0)
			builder.append(node.getTooltipText() + " ");
		int builderChange = builder.length() - prevLength;
		// OCR is started only for a leaf node that produced no text, on API 30 or later, when
		// setting S_10266 is on and the context is not locked.
		if(builderChange == 0 && !AppContext.instance.locked && AppContext.instance.settings.getBoolean("S_10266", false) &&
			node.getChildCount() == 0 && Build.VERSION.SDK_INT >= 30) {
			ScreenshotOcr.getInstance(this).startNodeOcr(null, node, null, true);
		}
		return builderChange;
	}
	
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

	public boolean collectSiblingText(StringBuilder builder, boolean useScroll, int existing_hash) {
		// A focusedHash of -1 suppresses reading the siblings, and the hash is cleared on every
		// call.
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
		// Actionable siblings count as traversable only when the parent cannot be expanded.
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
			// The focused node is still referenced by focusedNode, so it is kept while the other
			// siblings are recycled.
			if(!focusedNode.equals(siblings[x])) recycleInfos(siblings[x]);
		}
		// Moves accessibility focus to the parent and remembers its hash; the return value tells
		// the caller whether this happened.
		if(useScroll) {
			parentNode.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
			if(parentNode.isFocusable()) parentNode.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
			if(activeFilter == null) eventQueue.trackWindow(focusedNode);
			focusedHash = parentNode.hashCode();
		}
		recycleInfos(parentNode);
		outputBuilder = builder;
		return useScroll;
	}


	public void traverseFocus(AccessibilityNodeInfoCompat filter) {
		if(candidateNode == null || (filter == null && currentNodeCompat == null)) return;
		AccessibilityNodeInfoCompat bestLead = null, wrapLead = null, realCurrent = null;
		try {
			if(filter != null && isAncestor(filter, candidateNode)) {
				realCurrent = nextVisibleNode(candidateNode, awaitingFocus);
			}
			if(realCurrent == null && currentNodeCompat != null) {
				realCurrent = nextVisibleNode(currentNodeCompat, awaitingFocus);
			} else if(candidateNode != null && isAncestor(filter, candidateNode)) realCurrent = candidateNode;
			if(realCurrent != null) {
				bestLead = AccessibilityNodeInfoCompat.obtain(realCurrent);
				//pass nodes nested in the current node
				while(realCurrent != null && !realCurrent.equals(candidateNode)) {
					if(currentNodeCompat == null || !isAncestor(currentNodeCompat, realCurrent)) break;
					realCurrent = nextVisibleNode(realCurrent, awaitingFocus);
				}
				if(realCurrent == null) realCurrent = bestLead;
				else realCurrent = nextVisibleNode(realCurrent, awaitingFocus); //next after the best lead
			}
			if(realCurrent == null || (filter != null && !isAncestor(filter, realCurrent))) {
				realCurrent = nextVisibleNode(filter, awaitingFocus); //start at filter
				if(realCurrent == null) return;
				if(!isAncestor(filter, realCurrent)) 
					wrapLead = AccessibilityNodeInfoCompat.obtain(realCurrent); //remember for wrap around
				//search for nodes inside filter (ancestor)
				while(realCurrent != null && !isAncestor(filter, realCurrent)) {
					realCurrent = nextVisibleNode(realCurrent, !awaitingFocus);
				}
				if(realCurrent == null) return;
				while(true) {
					bestLead = findPreviousNode(realCurrent, !awaitingFocus);
					if(bestLead != null) break;
					realCurrent = nextVisibleNode(realCurrent, !awaitingFocus);
					if(realCurrent == null) return;
				}
			}
			// When the search inside the filter comes back to the candidate, focus goes to the
			// node remembered before entering the filter.
			focusNode((AccessibilityNodeInfo) (wrapLead != null && candidateNode.equals(realCurrent) ? wrapLead : realCurrent).getInfo());
		} finally {
			// The filter itself may be bestLead and belongs to the caller, so it is not recycled;
			// candidateNode is always recycled here.
			if(filter == null || !filter.equals(bestLead)) recycleNodes(bestLead);
			recycleNodes(wrapLead, candidateNode);
		}
	}

	public boolean tryFocusNode(int direction) {
		AccessibilityNodeInfo root = getRootInActiveWindow();
		if(root == null) return false;
		AccessibilityNodeInfo oldNode = null;
		try {
			oldNode = findFocusedNode(root);
			AccessibilityNodeInfoCompat oldFocus = new AccessibilityNodeInfoCompat((Object) oldNode);
			AccessibilityNodeInfoCompat newLeadNode = findTopAncestor(oldFocus);
			if(newLeadNode == null) return false;
			// A positive direction scrolls forward, and zero or below scrolls backward.
			if(!performScrollAction(oldFocus, direction > 0, newLeadNode)) {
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
	 * A heading is a non-clickable android:id/title node whose parent is also not clickable.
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
}
