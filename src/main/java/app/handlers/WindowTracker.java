/*
 * Remembers, per window id, the hash of the last node reported for that window and when it was
 * recorded, for at most 50 windows. trackWindow stores entries and getNodeHash reads them. While
 * setting S_10221 is false, nothing is stored, and a read clears the table and returns 0.
 */
package app.handlers;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Enumeration;
import java.util.Hashtable;

import app.core2.AppContext;
import app.settings.SettingsStore;

/**
 * Tracker for frequently changing content in an app window.
 * Keeps the last node hash seen for each window.
 *
 */
public class WindowTracker {
    public Hashtable<Integer, Entry> windows = new Hashtable<Integer, Entry>(100);

    public class Entry{
        public int nodeHash = 0;
        public long lastUpdated = 0;
    }

    public synchronized void trackWindow(AccessibilityNodeInfo node) {
        SettingsStore st = AppContext.instance.settings;
        if(st!=null && !st.getBoolean("S_10221", true))
            return;
        Entry e = null;
        int wind = 0, hash = 0;
        // A node that throws on either call is ignored.
        try {
            wind = node.getWindowId();
            hash = node.hashCode();
        } catch (Exception err) {
            return;
        }

        e = windows.get(wind);
        if (e == null) {
            e = obtainEntry();
            windows.put(wind, e);
        }
        e.nodeHash = hash;
        e.lastUpdated = System.currentTimeMillis();

    }

    /**
     * Returns a new entry, or once 50 windows are tracked, removes and reuses the least recently updated one.
     */
    public Entry obtainEntry() {
        if (windows.size() < 50) {
            return new Entry();
        }
        long oldest=0;
        int rem=-1;
        // Picks the entry with the smallest lastUpdated, taking the first one seen to start the
        // scan; with times 100, 50 and 200, the entry at 50 is evicted and its object reused.
        for (Enumeration<Integer> it = windows.keys(); it.hasMoreElements(); ) {
            int wind = it.nextElement();
            Entry e = windows.get(wind);
            if (e == null)
                continue;
            if (rem<0||e.lastUpdated < oldest) {
                rem = wind;
                oldest = e.lastUpdated;
            }
        }
        Entry e = windows.remove(rem);
        if (e == null)
            e = new Entry();
        return e;

    }

    public synchronized int getNodeHash(int window) {
        SettingsStore st = AppContext.instance.settings;
        if(st!=null && !st.getBoolean("S_10221", true)) {
            if(windows.size()>0)
                windows.clear();
            return 0;
        }
        Entry e = windows.get(window);

        // An unknown window reports 0, the same value as when tracking is off.
        return e==null?0:e.nodeHash;
    }
}
