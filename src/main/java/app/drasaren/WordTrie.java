package app.drasaren;

import android.text.Editable;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Trie over phrase keys, built from the last character backwards so that
 * the end of typed text can be matched against the stored keys.
 */
public class WordTrie {

    /**
     * Keys are stored reversed, so "abc" takes the path c, b, a from the root.
     */
    public HashMap<Character, WordTrie>children;
    /**
     * Counts the stored keys that end at this node, and each duplicate adds one.
     */
    public int endCount = 0;

    public WordTrie() {
        children = new HashMap<Character, WordTrie>(10);
    }

    /**
     * Leaves children null, so this node cannot be used again; only nodes already unlinked from
     * their parent are cleared.
     */
    public void clear(){
        children = null;
        endCount = 0;
    }

    /**
     * level counts down from the last index, and -1 means the whole key has been consumed.
     */
    public void insert(String key, int level) {
        if (level < 0){
            endCount++;
            return;
        }
        char ch = key.charAt(level);
        WordTrie node;
        if (children.containsKey(ch)){
            node = children.get(ch);
        }else {
            node = new WordTrie();
            children.put(ch, node);
        }
        node.insert(key, level - 1);

    }

    public void indexObject(JSONObject phraseData){
        String word = phraseData.optString("k", "");
        if (word == null || word.length() < 1) return;
        insert(word, word.length() - 1);
    }

    public void unindexObject(JSONObject phraseData){
        String word = phraseData.optString("k", "");
        if (word == null || word.length() < 1) return;
        remove(word, word.length() - 1);
    }

    /**
     * Returns false when the key is absent; child nodes left empty are pruned on the way back up.
     */
    public boolean remove(String key, int level){
        if (level < 0){
            if (endCount > 0){
                endCount--;
                return true;
            }
            return false;
        }
        char ch = key.charAt(level);
        WordTrie node = children.get(ch);
        if (node == null) return false;
        if (!node.remove(key, level - 1)) return false;
        if (!node.isEmpty()) return true;
        node.clear();
        children.remove(ch);
        return true;

    }

    // Returns the longest stored key ending at the given position, "\0" as a marker
    // that a key ends at this node, or "" when nothing matches.
    public String findSuffix(Editable text, int level) {
        String ret = "";
        if (level == -1) {
            return (endCount > 0) ? "\0" : ret;
        }
        char ch = text.charAt(level);
        if (!children.containsKey(ch)) {
            return (endCount > 0) ? "\0" : ret;
        }
        // With keys "bc" and "abc", text "xabc" at level 3 yields "abc"; with only "bc" stored it
        // yields "bc".
        ret = children.get(ch).findSuffix(text, level - 1);
        if ("\0".equals(ret)){
            return "" + ch;
        }
        if (ret.length() > 0){
            return ret + ch;
        }
        return (endCount > 0) ? "\0" : "";
    }

    public boolean isEmpty() {
        return (children.size() == 0) && (endCount <= 0);
    }

}
