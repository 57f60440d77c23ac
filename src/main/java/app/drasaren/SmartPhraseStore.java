/*
 * Holds the phrase list as a JSONArray saved as one JSON string in settings key S_10262, and
 * mirrors every phrase's k key in a WordTrie so matchAt can find a key that ends at a text
 * position. getInstance creates and loads one shared store on first use. savePhrase and
 * deletePhrase change the trie and array together but only in memory; save must follow to persist
 * them.
 */
package app.drasaren;

import android.text.Editable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.ToneSequences;
import app.settings.SettingsStore;

public class SmartPhraseStore implements ToneSequences {

    static public SmartPhraseStore _instance = null;
    public JSONArray phrases = null;
    public WordTrie trie;

    public SmartPhraseStore(){
        trie = new WordTrie();
        phrases = null;
    }

    static public SmartPhraseStore getInstance(){
        if (_instance != null) return _instance;
        _instance = new SmartPhraseStore();
        _instance.load();
        return _instance;
    }

    public boolean savePhrase(int index, JSONObject phrase){
        if (phrase == null) return false;
        try{
            // An index inside the array replaces that phrase and swaps its key in the trie; any
            // other index, including -1, appends. Example: index -1 with 3 phrases stores the new
            // one at 3.
            if (index >= 0 && index < phrases.length()){
                JSONObject old = phrases.optJSONObject(index);
                if (old != null) trie.unindexObject(old);
                trie.indexObject(phrase);
                phrases.put(index, phrase);
            }else{
                phrases.put(phrase);
                trie.indexObject(phrase);
            }
            return true;
        }catch(Exception e){
            return false;
        }
    }

    public boolean deletePhrase(int index){
        if (index < 0 || index >= phrases.length()) return false;
        try{
            trie.unindexObject(phrases.optJSONObject(index));
            return phrases.remove(index) != null;
        }catch(Exception e){
            return false;
        }
    }

    public String matchAt(Editable text, int start){
        // Example: text length 5 and start 7 give pos 4; empty text gives -1, where findSuffix
        // checks only the root.
        int pos = (start >= text.length()) ? text.length() - 1 : start;
        return trie.findSuffix(text, pos);
    }

    public JSONArray getPhrases(){
        return phrases;
    }

    // Entries are formatted as "index`title".
    public String[] filterPhrases(String filter, boolean filterDist){
        ArrayList<String> list = new ArrayList<String>(phrases.length());
        for (int k = 0; k < phrases.length(); ++k){
            JSONObject o = phrases.optJSONObject(k);
            if (o == null) continue;
            if (filter != null && filterDist){
                if (!o.optString("k", "").endsWith(filter)) continue;
            }
            if (filter != null && !filterDist){
                if (!filter.equals(o.optString("k", ""))) continue;
            }
            String tt = o.optString("t", "");
            if (tt == null || tt.length() == 0) tt = o.optString("a", "");
            if (tt == null || tt.length() == 0) tt = "---";
            list.add(k + "`" + tt);
        }
        return list.toArray(new String[list.toArray().length]);
    }


    public void load(){
        try{
            SettingsStore engine = AppContext.instance.settings;
            // A missing setting loads as an empty array; any parse or element error resets phrases
            // to empty.
            phrases = new JSONArray(engine.getString("S_10262", "[]"));
            for (int k = 0; k < phrases.length(); ++k){
                JSONObject phraseData = phrases.getJSONObject(k);
                trie.indexObject(phraseData);
            }
        }catch(Exception e){
            phrases = new JSONArray();
        }
    }

    public void save(){
        SettingsStore engine = AppContext.instance.settings;
        // Writes the whole array each time and commits it at once.
        engine.setString("S_10262", phrases.toString());
        engine.commit();
    }
}
