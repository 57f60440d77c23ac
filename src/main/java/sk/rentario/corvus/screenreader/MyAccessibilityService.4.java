package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.regex.Pattern;

import app.core.KioskActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.handlers.GranularityMenu;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;
import app.handlers.ScreenshotOcr;
import app.handlers.TouchGestureHandler;
import app.labels.LabelCache;
import app.macro.MacroEditorActivity;
import app.remote.control.RemoteInputListener;
import app.translator.TranslationCallback;
import app.ui.OverlayPanel;
import sk.rentario.corvus.R;

/**
 * Screen reader accessibility service: dispatches the numbered screen reader commands
 * (global actions, navigation, granularities, media keys and overlays).
 */
public class MyAccessibilityService extends AccessibilityService implements TranslationCallback, ToneSequences, OverlayHost, RemoteInputListener {

	public static MyAccessibilityService instance;
	public GranularityMenu navigator=null;
	public TreeSet<Integer> actionIds=new TreeSet<>();
	// 0 = normal movement, 1 = seek bar adjustment
	public int adjustMode=0;
	public int blockCount=0;
	public int defaultDirection=1;
	//accessibility node currently focused
	public AccessibilityNodeInfo focusedNode=null;
	public StringBuilder outputBuilder=null;
	public OverlayWindow activeDialog = null;
	public LinkedList<String> history = new LinkedList<>();
	public LabelCache dictionary=null;
	public int cursorRow=3;
	public int currentLevel=3;
	public int displayId=0;
	public String lastAnnouncement="";
	public int repeatCount=1;
	public int[] coordinates=new int[2];

	/**
	 * Runs one numbered screen reader command. It returns true for every handled command,
	 * including ones that only speak a "not available" or "nothing found" message. It returns
	 * false only when neither this switch nor handleExtraCommand knows the number.
	 */
	public boolean handleCommand(int command) {
		int selector;
		boolean next;
		KeyEvent event;

		switch (command) {
		case 1001:
			findNode(1,null);
			return true;
		case 1002:
			findNode(-1,null);
			return true;
		case 1003:
			// If neither the focused node nor a parent accepts ACTION_CLICK, API 33 and later fall
			// back to a click through the touch interaction controller of displayId. On older
			// versions a refused click stays silent.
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
			tryFocusNode(1);
			return true;
		case 1010:
			tryFocusNode(-1);
			return true;
		case 1011:
			focusFirstNavigable(false);
			return true;
		case 1012:
			focusFirstNavigable(true);
			return true;
		case 1013:
			showContextMenu();
			return true;
		case 1014:
			showMenu(3,false);
			return true;
		case 1015:
		case 1016:
			// The navigator must already be set, since it starts as null. Its matchersByFlag map
			// is keyed by negative flags and holds a Pattern for focusMatchingNode and a String
			// for navigateHtmlElement, so each key must hold the type its case casts to.
			if (!focusMatchingNode(command==1015?1:-1, 0, (Pattern) navigator.matchersByFlag.get(-32))) {
				next=command==1015;
				selector=R.string.item_listScreenreaderMovementGranularities_buttons;
			}
			else return true;
			// Only a failed search leaves the switch through break, and each such case sets both
			// next and selector first; Java's definite assignment needs both for the announcement
			// after the switch. The selector string must contain a backtick, because the text
			// after the first one is spoken as the element kind, so "a`b" gives "b" and a string
			// without one throws.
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
			// adjustMode is switched to 1 only by command 1071, and only on a focused SeekBar.
			// After that, these two step commands adjust the slider instead of moving.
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
			showMenu(4,false);
			return true;
		case 1051:
		case 1052:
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
			// Unlike the fixed pairs above, this pair uses currentLevel and cursorRow, so its
			// effect follows whatever command 1059 or 1073 last set.
			AppUtils.adjustVolume(currentLevel,cursorRow,command==1057?1:-1);
			return true;
		case 1059:
			currentLevel=KioskActivity.cycleVolumeGestureMode(currentLevel);
			return true;
		case 1060:
			toggleShade(true);
			return true;
		case 1061:
			// A full press is sent as DOWN followed by UP. A receiver that acts on key release
			// would ignore a lone DOWN.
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
			// Below API 31 this only speaks a message and never calls performGlobalAction.
			performGlobalAction(10);
			return true;
		case 1071: {
			AccessibilityNodeInfo node=focusedNode;
			// The class name is compared exactly, so a node reporting any other class name, even a
			// subclass, gets the "only on sliders" message.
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
			// The priority is fixed: ongoing speech is stopped first. Otherwise, a current macro
			// that is not modified records the focus into history. Only then does the volume
			// gesture mode cycle, as in command 1059.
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
			moveByGranularity2(1);
			return true;
		case 1075:
			moveByGranularity2(2);
			return true;
		case 1076:
			moveByGranularity2(4);
			return true;
		case 1077:
			moveByGranularity2(8);
			return true;
		case 1078:
			moveByGranularity2(16);
			return true;
		case 1079:
			// Negative arguments are the same flags used as matchersByFlag keys in the find cases
			// above. Positive ones run from 1 to 16 in powers of two.
			moveByGranularity2(-1);
			return true;
		case 1080:
			moveByGranularity2(-4);
			return true;
		case 1081:
			moveByGranularity2(-2);
			return true;
		case 1082:
			moveByGranularity2(-8);
			return true;
		case 1083:
			moveByGranularity2(-16);
			return true;
		case 1084:
			moveByGranularity2(-32);
			return true;
		case 1085:
			moveByGranularity2(-64);
			return true;
		case 1086:
			moveByGranularity2(-128);
			return true;
		case 1087:
			moveByGranularity2(-256);
			return true;
		case 1088:
			moveByGranularity2(-512);
			return true;
		case 1089:
			moveByGranularity2(-1024);
			return true;
		case 1090:
			moveByGranularity2(-2048);
			return true;
		case 1091:
			moveByGranularity2(-4096);
			return true;
		case 1092:
			moveByGranularity2(-8192);
			return true;
		case 1093:
			moveByGranularity2(-16384);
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
			// repeatCount takes the same sign as the search direction. 1100 searches with null
			// text, while 1101 and 1102 reuse the last announcement.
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
			readWindowTitle();
			return true;
		case 1107:
			toggleBraille(false);
			return true;
		case 1108:
			showMenu(5,false);
			return true;
		case 1109:
			showMenu(6,false);
			return true;
		case 1112: {
			Intent intent=new Intent();
			intent.putExtra("uiclassname", OverlayPanel.class.getCanonicalName());
			// The static instance is passed here rather than this, so it must be set before this
			// command runs. The shown overlay is kept in activeDialog.
			activeDialog=OverlayWindow.show(instance,intent,0,true);
			return true;
		}
		case 1113:
			repeatLastUtterance();
			return true;
		case 1114:
			// openMainScreen is posted to the main thread instead of running on the caller's
			// thread.
			runOnMainThread(() -> openMainScreen());
			return true;
		case 1115:
		case 1116:
		case 1117:
		case 1119: {
			int msgId;
			// These commands need API 30 or later and shading turned off. Command 1115 processes
			// the whole screen and needs no focus. The others need an accessibility-focused node:
			// 1119 inspects it, and 1116 and 1117 send it to OCR, differing only in the last flag.
			if (Build.VERSION.SDK_INT<30) {
				msgId=R.string.msg_notavailableonthisosversion;
			} else {
				AppContext context=AppContext.instance;
				if (context.shadingEnabled) {
					msgId=R.string.msg_disableshading;
				} else {
					ScreenshotOcr ocr=ScreenshotOcr.getInstance(this);
					if (ocr.isAvailable()) {
						if (command==1115) {
							ocr.processScreen();
							return true;
						}
						AccessibilityNodeInfo root=getRootInActiveWindow();
						AccessibilityNodeInfo node=root!=null ? root.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY) : null;
						if (node==null) {
							context.speech.speak(getString(R.string.msg_nofocus));
							return true;
						}
						if (command==1119) inspectNode(node);
						else ocr.processNode(null,node,null,command==1117);
						// Every path that obtained the focused node hands it to recycleNodes
						// before returning.
						recycleNodes(node);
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
			// The handler is requested only on API 33 and later. A null handler or a refused
			// enable(0) both end in the same "not available" message.
			if (Build.VERSION.SDK_INT>=33) handler=TouchGestureHandler.getInstance(this);
			if (handler!=null && handler.enable(0)) return true;
			AppContext.instance.speech.speak(getString(R.string.msg_not_available));
			return true;
		}
		default:
			// Numbers without a case here, such as 1099, 1110, 1111 and 1118, go to
			// handleExtraCommand before being announced as undefined.
			if (handleExtraCommand(command)) return true;
			AppContext.instance.speech.speak(getString(R.string.msg_undefined));
			return false;
		}
		// nothing found in the requested direction: announce "no next/previous <element kind>"
		AppContext.instance.speech.speak(getString(next ? R.string.msg_no_next : R.string.msg_no_previous) + " " + getString(selector).split("`")[1]);
		return true;
	}
}
