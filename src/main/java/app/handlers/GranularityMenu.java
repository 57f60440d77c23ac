/*
 * Builds the movement granularity menu a screen reader offers for an accessibility node, with one
 * set of ids and labels for normal content and one for web content. The constructor loads both
 * label maps and the flag matchers. loadDisabledGranularities reads which ids to hide, plus a
 * one-shot saved choice for each set. buildEntries filters the active set into entries of the form
 * id`label, and selectGranularity then moves the selection within those entries and speaks it.
 */
package app.handlers;

import android.content.Context;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Pattern;

import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;

/**
 * List of movement granularities offered for navigation
 *
 */
public class GranularityMenu {

    /**
     * Keyed by granularity id; the LinkedHashMap keeps the resource array order, which becomes the
     * order of the menu entries.
     */
    public HashMap<Integer, String> granularityLabels = new LinkedHashMap<Integer, String>();
    public HashSet<Integer> disabledGranularities = new HashSet<Integer>(30);
    /**
     * A saved choice that the next buildEntries for normal content applies once and then resets to
     * 0; 0 means none.
     */
    public int savedGranularity = 0;
    public HashMap<Integer, String> webGranularityLabels = new LinkedHashMap<Integer, String>();
    public HashSet<Integer> disabledWebGranularities = new HashSet<Integer>(30);
    public int savedWebGranularity = 0;
    /**
     * Values under the negative keys are mixed: a plain String name for some flags and a compiled
     * Pattern of widget class names for others.
     */
    public HashMap<Integer, Object> matchersByFlag = new HashMap<Integer, Object>(); //<Integer,Pattern>

    /**
     * Set to null at the start of each buildEntries, and left null when the node is null or no
     * granularity passes the filter.
     */
    public String[] entries =null;
    public int selectedIndex =0;
    public int selectedGranularity =0;
    public boolean webMode =false;

    public void loadDisabledGranularities(int id) {
        String s = AppContext.instance.settings.getString("S_" + id, null);
        // The setting is read for any id, but only 10222 and 10223 pick a set below; any other id
        // returns with nothing changed.
        int[] granularities = AppUtils.parseIntArray(s, null);
        Set<Integer> disabled = null;
        if (id == 10222) {
            disabled = disabledGranularities;
            if (AppContext.instance.settings != null) savedGranularity = AppContext.instance.settings.getInt("S_10224", 0);
        } else if (id == 10223) {
            disabled = disabledWebGranularities;
            if (AppContext.instance.settings != null) savedWebGranularity = AppContext.instance.settings.getInt("S_10225", 0);
        }

        if (disabled == null)
            return;

        // The set is replaced, not merged, so an absent or empty stored array leaves every
        // granularity of that set enabled.
        disabled.clear();
        if (granularities != null && granularities.length != 0) {
            for (int i = 0; i < granularities.length; ++i) {
                disabled.add(granularities[i]);
            }
        }
    }

    public GranularityMenu(Context context) {

        Resources r = context.getResources();
        String[] arr = r.getStringArray(R.array.screenreadermovementgranularities);
        for (int i = 0; i < arr.length; ++i) {
            String s = arr[i];
            String[] sp = s.split("`");
            // Each item is split at the backtick into a numeric id and a label, so "5`Label" maps
            // 5 to Label; an item without a backtick, or with a non-numeric id, throws.
            granularityLabels.put(Integer.valueOf(sp[0]), sp[1]);
        }
        arr = r.getStringArray(R.array.screenreaderwebmovementgranularities);
        for (int i = 0; i < arr.length; ++i) {
            String s = arr[i];
            String[] sp = s.split("`");
            webGranularityLabels.put(Integer.valueOf(sp[0]), sp[1]);
        }
        matchersByFlag.put(-1, "HEADING");
        matchersByFlag.put(-2, "CONTROL");
        matchersByFlag.put(-4, "LINK");
        matchersByFlag.put(-8, "TABLE");
        matchersByFlag.put(-16, "LIST");
        matchersByFlag.put(-512, "H1");
        matchersByFlag.put(-1024, "H2");
        matchersByFlag.put(-2048, "H3");
        matchersByFlag.put(-4096, "H4");
        matchersByFlag.put(-8192, "H5");
        matchersByFlag.put(-16384, "H6");
        matchersByFlag.put(-32, Pattern.compile("android\\.widget\\.Button|android\\.widget\\.ToggleButton|android\\.widget\\.ImageButton|android\\.widget\\.CompoundButton"));
        matchersByFlag.put(-64, Pattern.compile("android\\.widget\\.EditText|android\\.widget\\.MultiAutoCompleteTextView"));
        matchersByFlag.put(-128, Pattern.compile("android\\.widget\\.CheckBox|android\\.widget\\.RadioButton|android\\.widget\\.Switch"));
        matchersByFlag.put(-256, Pattern.compile("android\\.widget\\.SeekBar"));
        matchersByFlag.put(-32768, Pattern.compile("clickable"));
    }


    public void buildEntries(AccessibilityNodeInfo node, boolean forWeb) {
        entries = null;
        if(node==null){
            return;
        }
        webMode =forWeb;
        HashMap<Integer, String> granularityLabels =forWeb?webGranularityLabels:this.granularityLabels;
        int nodeGranularities = node.getMovementGranularities();

        ArrayList<String> list = new ArrayList<String>();
        Integer g;
        for (Iterator<Integer> it = granularityLabels.keySet().iterator(); it.hasNext(); ) {
            // A non-negative id must be nonzero and have all its bits in the node's granularities,
            // so with node granularities 11 (binary 1011) id 2 passes and id 4 is skipped;
            // negative ids skip this check and are dropped only when disabled.
            g = it.next();
            //skip disabled or not supported
            if ((forWeb && disabledWebGranularities.contains(g)) || (!forWeb && disabledGranularities.contains(g)) || (g >= 0 && (g <= 0 || (nodeGranularities & g) != g)))
                continue;
            list.add(g + "`" + (forWeb?webGranularityLabels:this.granularityLabels).get(g));
        }
        if (list.size() == 0)
            return;

        entries = new String[list.size()];
        for (int i =0; i< list.size(); ++i) {
            entries[i] = list.get(i);
        }
        int nn =0;
        // A saved choice is consumed on this call whether or not it is still offered; when it is
        // found, it overrides the current selection.
        if (forWeb && savedWebGranularity != 0) {
            nn = AppUtils.indexOfIdPrefix(entries, savedWebGranularity);
            if (nn >= 0) {
                selectedIndex = nn;
                selectedGranularity = savedWebGranularity;
            }
            savedWebGranularity = 0;
        } else if (!forWeb && savedGranularity != 0) {
            nn = AppUtils.indexOfIdPrefix(entries, savedGranularity);
            if (nn >= 0) {
                selectedIndex = nn;
                selectedGranularity = savedGranularity;
            }
            savedGranularity = 0;
        }
        // The previous selection is kept only if its index is still in range and that entry still
        // starts with the same id, e.g. selectedGranularity 8 with entries[1] "8`..."; otherwise
        // the first entry is selected.
        if (selectedIndex >= entries.length || !entries[selectedIndex].startsWith(""+ selectedGranularity + "`")) {
            selectedIndex = 0;
            selectedGranularity = Integer.valueOf(entries[0].split("`")[0]);
        }
    }

    public void selectGranularity(int flags) {
        // A zero id speaks the undefined message; a nonzero id not found in entries leaves the
        // selection unchanged and speaks the not-available message.
        if (flags == 0)
            AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_undefined"));
        else {
            int nn = AppUtils.indexOfIdPrefix(entries, flags);
            if (nn >= 0) {
                selectedIndex = nn;
                selectedGranularity = flags;
                AppContext.instance.speech.speak((webMode ?webGranularityLabels:granularityLabels).get(flags));
            } else AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_not_available"));
        }
    }


}
