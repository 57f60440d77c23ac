package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.os.Build;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import app.core2.AppContext;
import app.core2.ToneSequences;
import app.gesture.GestureMapper;
import app.handlers.GranularityMenu;
import app.handlers.NodeCursor;
import app.handlers.OverlayHost;
import app.handlers.TouchGestureHandler;
import app.handlers.WindowTracker;
import app.labels.LabelCache;
import app.macro.Macro;
import app.remote.control.RemoteInputListener;
import app.settings.PrefsBackup;
import app.settings.SettingsStore;
import app.translator.TranslationCallback;
import d.g.m.j0.c_2;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import sk.rentario.corvus.R;

/**
 * Hlavna sluzba
 */
public class MyAccessibilityService extends AccessibilityService implements RemoteInputListener,
        ToneSequences, OverlayHost, TranslationCallback {

    public boolean paused = false;
    public GranularityMenu navigator = null;
    public int defaultDirection = 1;
    public AccessibilityNodeInfo focusedNode = null;
    public int focusedHash = 0;
    public WindowTracker eventQueue = new WindowTracker();
    public StringBuilder outputBuilder = null;
    public long lastEventTime = 0;
    public String lastText = null;
    public int corvusTaskId = -1;
    public boolean allowFocus = true;
    public Macro activeFilter = null;
    public int commandPosition = -1;
    public LinkedList<String> history = new LinkedList<>();
    public LabelCache dictionary = null;
    public static boolean hasScreenFocus = false;
    public static boolean hasSpeechFocus = false;
    public String lastPackageName = null;

    public void appendTextChange(AccessibilityEvent event, AccessibilityNodeInfo node, StringBuilder reportOutput) {
        // The node is recycled at once, and only event data is read after this.
        recycleInfos(node);
        String text = "";
        int offset = -1, count = 0;
        int addedCount = event.getAddedCount();
        int removedCount = event.getRemovedCount();
        boolean addFlag = addedCount > 0;
        boolean deleteFlag = removedCount > 0;
        // Events without a from index, or with nothing added or removed, are ignored. When both
        // counts are set, only the added text is reported.
        if (((offset = event.getFromIndex()) >= 0) && (addFlag || deleteFlag)) {
            //text bol pridany
            if (addFlag) {
                // This static flag swallows exactly one added-text event. It is cleared here, so
                // the next insertion is reported again.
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
                // The same one-shot suppression applies to deletions, using hasSpeechFocus.
                if (hasSpeechFocus) {
                    hasSpeechFocus = false;
                    return;
                }
                try {
                    text = event.getBeforeText().toString();
                    // An empty before-text plays sound 2 instead of announcing the deletion. A
                    // null before-text throws and is caught below, and nothing is reported.
                    if (text == null || "".equals(text)) AppContext.instance.feedback.playSound(2, true);
                    else reportOutput.append(getString(R.string.msg_deleted) + " ");
                }
                catch (Exception ex) {
                    return;
                }
            }//deleteFlag
            //rozsah zmeneneho textu
            if (text != null && !"".equals(text) && text.length() >= (offset + count) && (offset + count) > 0) {
                reportOutput.append(AppContext.instance.speech.translateSymbol(text.substring(offset, offset + count)));
            }
        }//if changed
    }

    public boolean performActionByLabel(String label) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) return false;
        AccessibilityNodeInfo info = findFocusedNode(root);
        if (info == null) return false;
        boolean res = false;
        int actionId = 0;
        try {
            // A label that parses as an integer becomes an ID filter. Otherwise actionId stays 0
            // and any action may match by label.
            actionId = Integer.valueOf(label);
        } catch (Exception ex) {
        }
        List<AccessibilityNodeInfo.AccessibilityAction> al = info.getActionList();
        if (al == null || al.size() == 0) return false;
        for (int i = 0; i < al.size(); i++) {
            AccessibilityNodeInfo.AccessibilityAction action = al.get(i);
            if (actionId <= 0 || action.getId() == actionId) {
                // Even when the numeric ID matches, the label must still equal the action's label,
                // so a numeric label only finds an action labelled with that same number.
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
        try {
            // Only a node with accessibility focus is reported, except in Chrome, whose progress
            // is reported regardless of focus.
            if (node == null || (!node.isAccessibilityFocused() && !"com.android.chrome".equals(node.getPackageName()))) return;
            //posunutie
            int index = event.getCurrentItemIndex();
            int count = event.getItemCount();
            // A zero or negative item count returns here, which also avoids dividing by zero.
            if (count <= 0) return;
            count +=1;
            // With 9 items and index 4, count becomes 10, the step is 0.1 and entry is 40, so "40
            // %" is appended. The last index, 8, gives 80 rather than 100.
            float percentage = (float) ((float) count / 100.0);
            int entry = (int) (index / percentage);
            reportOutput.append(entry + " %");
        } catch (Exception ex) {} finally {
            recycleInfos(node);
        }
    }

    //pri zmene balicka sa nacita profil danej aplikacie
    public synchronized void handlePackageChange(AccessibilityEvent event) {
        // From API 28 on, events for a disappearing pane do not count as a package change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (event.getContentChangeTypes() & AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED) > 0) return;
        if (event.getPackageName() == null) return;
        String packageName = event.getPackageName().toString();
        boolean changed = false;
        // For the same package, a true result from onWindowEvent ends handling before any profile
        // work.
        if (packageName.equals(lastPackageName)) {
            if (onWindowEvent(event)) return;
        }
        lastPackageName = packageName;
        PrefsBackup bundle = null;
        SettingsStore ss = SettingsStore.getInstance();
        // The service's own package clears the override profile and returns before the gesture
        // maps are reloaded.
        if ("sk.rentario.corvus".equals(packageName)) {
            ss.setOverrideProfile(null, false);
            return;
        }
        else if (ss.getOverrideProfile() != null && ("app_" + packageName).equals(ss.getOverrideProfile().getName())) return;
        else {
            if (ss.profileExists("app_" + packageName))
                bundle = new PrefsBackup("app_" + packageName, "");
            // This is true when leaving or entering an app profile. Moving between two apps
            // without profiles leaves it false and skips the re-registration below.
            changed = (ss.getOverrideProfile() != null || bundle != null);
            ss.setOverrideProfile(bundle, false);
            // When the app has no profile, both loaders receive null.
            String overridePreferences = bundle == null ? null : bundle.getString("S_10235", null);
            GestureMapper.getInstance(this).loadOverrideMaps(overridePreferences);
            GestureMapper.getInstance(this).loadCustomCommands(bundle == null ? null : bundle.getString("S_10252", null));
        }
        if (changed) {
            if (!AppContext.instance.settings.getBoolean("S_10035", true)) setServiceEnabled(false);
            registerTouchCallbacks();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                TouchGestureHandler.getInstance(this).setSensorEnabled(AppContext.instance.settings.getBoolean("S_10234", false));
        }
        // Granularity settings and allowFocus reload on every package change, not only when the
        // profile changed.
        if (AppContext.instance.settings != null) {
            navigator.loadDisabledGranularities(10222);
            navigator.loadDisabledGranularities(10223);
            allowFocus = AppContext.instance.settings.getBoolean("S_10145", false);
        }
        onWindowEvent(event);
    }

    public boolean performActionOnNodeOrParent(int actionId) {
        AccessibilityNodeInfo root = getRootInActiveWindow(), p = null;
        if (root == null) return false;
        AccessibilityNodeInfo info = findFocusedNode(root);
        try {
            if (info == null) return false;
            // Every bit of actionId must be supported. Only the focused node and its direct parent
            // are tried.
            if ((info.getActions() & actionId) == actionId ) return info.performAction(actionId);
            p = info.getParent();
            if (p == null) return false;
            if ((p.getActions() & actionId) == actionId) return p.performAction(actionId);
        } finally {
            // This runs on every return path, including the early ones.
            recycleInfos(root, info, p);
        }
        return false;
    }

    public void appendSelectedText(AccessibilityEvent event, AccessibilityNodeInfo node, StringBuilder reportOutput) {
        if (node == null) return;
        try {
            int from = event.getFromIndex();
            int to = event.getToIndex();
            if (from > to) {
                int tmp = from;
                from = to;
                to = tmp;
            }
            // A collapsed cursor is widened back by one character so that the character before it
            // is spoken. For example, from = to = 5 reads index 4.
            if (from > 0 && from == to) from -=1;
            CharSequence s = node.getText();
            // When the node text is too short, the first event text long enough for index "to" is
            // used, and then the content description.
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
            // Sound 2 marks a selection that touches the start or end of the text.
            if (from <= 0 || to == s.length()) AppContext.instance.feedback.playSound(2, true);
            reportOutput.append(s.subSequence(from, to));
        } finally {
            recycleInfos(node);
        }
    }

    public boolean moveByGranularity(int direction) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        AccessibilityNodeInfo info = null;
        if (root != null) info = findFocusedNode(root);
        try {
            // Entries are built lazily on the first move.
            if (navigator.entries == null) navigator.buildEntries(info, supportsHtmlNavigation(info));
            if (navigator.entries == null || info == null) {
                if (AppContext.instance.speech != null) AppContext.instance.speech.speak(getString(R.string.msg_nomovementgranularities));
                return false;
            }
            defaultDirection = 2;
            // A negative granularity with a matcher selects element-type navigation. A String
            // matcher is used only on HTML-capable nodes and a Pattern only on others. Any other
            // pairing returns false without speaking.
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
            // Selection is not extended, so the cursor moves without selecting text.
            args.putBoolean(AccessibilityNodeInfo.ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN, false);
            boolean res = info.performAction(action, args);
            if (res) return res;
            // When the platform cannot move any further, sound 25 plays and focus moves to the
            // next node in the given direction.
            focusedHash = -1;
            AppContext.instance.feedback.playSound(25, true);
            return findNode(direction, null);
        } finally {
            recycleInfos(info);
        }
    }

    public boolean performActionByKey(String keyName) {
        return handleCommand(GestureMapper.getInstance(this).getCommandIdForKey(keyName));
    }

    public boolean handleNavigationKey(AccessibilityNodeInfo node, KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Without Alt, only keys from KEYCODE_1 to KEYCODE_STAR pass, so the letter shortcuts
        // always need Alt.
        if (!event.isAltPressed() && (keyCode < KeyEvent.KEYCODE_1 || keyCode > KeyEvent.KEYCODE_STAR)) return false;
        int action = event.getAction();
        int oldGranularity = navigator.selectedGranularity;
        //granularita sa docasne prepne na typ HTML prvku a po navigacii sa vrati povodna
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2: {
                // Digit shortcuts work only on non-alphabetic keyboards. The lower digit of each
                // pair moves back and the higher one moves forward.
                if (InputDevice.getDevice(event.getDeviceId()).getKeyboardType() != InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) return false;
                // The granularity is set only for the duration of navigateHtmlElement and restored
                // after the switch. Both key down and key up are consumed, but only key down
                // navigates.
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
                // Shift reverses the direction for the letter shortcuts.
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

    public c_2 findAdjacentNode(c_2 root, boolean next) {
        c_2 node = root;
        NodeCursor cursor = NodeCursor.wrap(node);
        if (next) {
            // This returns null when the cursor cannot move or detaching yields no node.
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
        AppContext.instance.speech.speak(String.format(getString(R.string.msg_savingaslabel), label));
        dictionary.setLabel(username, label);
    }

    public boolean shouldAnnounce(AccessibilityEvent event, AccessibilityNodeInfo node, StringBuilder reportOutput) {
        // The event is rejected when it carries both a from index and an item count, when it
        // arrives within 2000 ms of lastEventTime, or when it is a subtree change.
        if ((event.getFromIndex() >= 0 && event.getItemCount() >= 0) || (lastEventTime + 2000) > event.getEventTime() ||
                (event.getContentChangeTypes() & AccessibilityEvent.CONTENT_CHANGE_TYPE_SUBTREE) != 0)
            return false;
        StringBuilder sb = new StringBuilder();
        appendEventText(event, node, sb, true);
        String eventText = sb.toString();
        if (eventText != null && !eventText.equals("") && eventText.length() != 0) {
            AppContext c = AppContext.instance;
            // Text changes on the focused node are spoken only when nothing is being spoken, and
            // only once for each distinct text.
            if (!c.suppressed && !c.speech.isSpeaking() && node != null && node.equals(focusedNode) && !eventText.equals(lastText)) {
                lastText = eventText;
                return true;
            }
            if (!c.suppressed && node != null && node.isVisibleToUser()) {
                switch (node.getLiveRegion()) {
                    case View.ACCESSIBILITY_LIVE_REGION_POLITE:
                        return true;
                    // An assertive region stops current speech before the event is reported. A
                    // polite one is reported without interrupting.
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
    public c_2 findTopAncestor(c_2 node) {
        // A null start node, or one that is itself a scrollable container, gives null.
        if (node == null || isScrollableContainer(node)) return null;
        c_2 lastAncestor = null;
        c_2 ancestor = c_2.O(node);
        boolean ok = true;
        Set<c_2> ancestorSet = new HashSet<>();
        while (ok && ancestor != null && !isScrollableContainer(ancestor)) {
            try {
                if (lastAncestor != null) {
                    recycleNodes(lastAncestor);
                }
                lastAncestor = c_2.O(ancestor);
                ancestorSet.add(ancestor);
                ancestor = ancestor.u();
                // The walk also ends when u() yields a node equal to the copy just taken, so a
                // chain that repeats itself cannot loop forever.
                if (ancestor != null && ancestor.equals(lastAncestor)) ancestor = null;
            } catch (Exception exc) {
                ok = false;
            }
        }
        boolean match = true;
        try {
            // A result comes back only when the walk stopped at a scrollable ancestor that differs
            // from the start node. A walk that ran out to null keeps match true and returns null.
            if (ancestor != null && lastAncestor != null) match = ancestor.equals(node);
        } finally {
            // Every node visited is recycled here. Only the lastAncestor copy survives, and the
            // caller owns it.
            recycleAllNodes(ancestorSet);
        }
        if (!match) {
            return lastAncestor;
        }
        return null;
    }
}
