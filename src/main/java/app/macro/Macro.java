/*
 * Holds one macro: its names, description and a JSON code object with a "v" array of variables and
 * a "c" array of commands, plus runtime maps for labels and placeholders. A macro is filled either
 * from a row of the "macros" SQLite table (loadFromDatabase) or from a JSON string
 * (loadFromString, readJson), edited through the getter and setter pairs that copy the arrays in
 * and out of code, and written back by save, which inserts new rows and defers to update for
 * existing ones. Static matching helpers and replacePlaceholders compare and expand text against
 * the placeholder values.
 */
package app.macro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Macro {

    public long id = -1;
    public String formalName = "";
    public String title = "";
    public String description = "";
    /**
     * Starts with empty "v" and "c" arrays from the constructor; becomes null when readJson meets
     * JSON without a "code" object.
     */
    public JSONObject code = null;

    public boolean modified = false;
    /**
     * Filled by indexLabels, keyed by label name; entries are never removed here.
     */
    public TreeMap<String, int[]> labelIndexes = new TreeMap<String, int[]>();
    public TreeMap<String, Object> placeholders = new TreeMap<String, Object>();
    public ArrayList<String> labels = new ArrayList<String>();

    public boolean loaded = false;
    public boolean valid = false;

    public boolean enabled = false;
    public boolean visible = true;

    public Macro(){
        try {
            // org.json accepts the unquoted keys, so code starts with empty "v" and "c" arrays; a
            // parse failure would leave code null.
            code = new JSONObject("{v:[],c:[]}");
        } catch(Exception e) {}

        // Each placeholder starts as an empty String, so the String casts in replacePlaceholders
        // find a value even before anything is set.
        placeholders.put("_otext", "");
        placeholders.put("_odescription", "");
        placeholders.put("_oclass", "");
        placeholders.put("_opackage", "");
        placeholders.put("_oresource", "");
    }

    static public boolean matches(String what, CharSequence textSequence){
        String text = textSequence==null ? null : textSequence.toString();
        return matchesText(what, text);
    }

    /**
     * A null or empty pattern matches any text, including null; otherwise null text never matches.
     * A "regex:" prefix switches from exact equality to a regular expression.
     */
    static public boolean matchesText(String what, String text){
        if(what==null || "".equals(what)){
            return true;
        } else if(text == null) {
            return false;
        } else if(what.startsWith("regex:")) {
            // String.matches needs the whole text to match: "regex:ab.*" matches "abc" but
            // "regex:b" does not.
            return text.matches(what.replaceFirst("regex:", ""));
        } else {
            return text.equals(what);
        }
    }

    /**
     * The "$" is escaped because it is a regex anchor in the pattern. Values are quoted before use
     * as replacement strings, so a "$" or "\" inside a value is kept literally. Every
     * value must be a String.
     */
    public String replacePlaceholders(String in){
        return in
                .replaceAll("\\$_otext", Matcher.quoteReplacement((String)placeholders.get("_otext")))
                .replaceAll("\\$_odescription", Matcher.quoteReplacement((String)placeholders.get("_odescription")))
                .replaceAll("\\$_oclass", Matcher.quoteReplacement((String)placeholders.get("_oclass")))
                .replaceAll("\\$_opackage", Matcher.quoteReplacement((String)placeholders.get("_opackage")))
                .replaceAll("\\$_oresource", Matcher.quoteReplacement((String)placeholders.get("_oresource")))
        ;
    }

    public ArrayList<JSONObject> getCommands(){
        try {
            // Null when "c" is missing or not an array; entries that are not objects are dropped,
            // so the list can be shorter than getCommandCount.
            return toJsonObjects(code.getJSONArray("c"));
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<JSONObject> getVariables(){
        try {
            return toJsonObjects(code.getJSONArray("v"));
        } catch (Exception e) {
            return null;
        }
    }

    public int getCommandCount(){
        try {
            // Counts raw array entries, including any that toJsonObjects would skip; 0 when "c" is
            // missing.
            return code.getJSONArray("c").length();
        } catch (Exception e) {
            return 0;
        }
    }

    // Commands of type 7 define labels; remember each label's position
    public boolean indexLabels(ArrayList<JSONObject> commands){
        // Each label maps to {0, i}, where i is its index in the list; a repeated label keeps only
        // its last position and a command without "a1" is stored under "". A null list throws
        // inside the try and yields false.
        try {
            for(int i=0;i<commands.size();i++){
                if(commands.get(i).optInt("c", 0)==7){
                    labelIndexes.put(commands.get(i).optString("a1"), new int[]{0,i});
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public ArrayList<JSONObject> toJsonObjects(JSONArray arr){
        ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
        for(int i=0;i<arr.length();i++){
            try {
                ret.add(arr.getJSONObject(i));
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public boolean loadFromDatabase(long id){
        SQLiteDatabase db = MacroListActivity.openDatabase();
        if(db==null) return false;
        // The id is bound as a string argument rather than spliced into the SQL.
        Cursor c = db.rawQuery("select * from macros where id=?", new String[]{""+id});
        if(c==null || c.getCount()==0) {
            if(c!=null) c.close();
            return false;
        } else {
            // Only the first row is read; the id column makes more than one unlikely.
            c.moveToFirst();
            this.id = c.getLong(c.getColumnIndex("id"));
            this.formalName = c.getString(c.getColumnIndex("formalname"));
            this.title = c.getString(c.getColumnIndex("title"));
            this.description = c.getString(c.getColumnIndex("description"));
            try {
                // If the stored code is not valid JSON, false is returned but the text fields
                // above have already been overwritten.
                this.code = new JSONObject(c.getString(c.getColumnIndex("code")));
            } catch (Exception e) {
                c.close();
                return false;
            }
            c.close();
            return true;
        }
    }

    public boolean loadFromString(String json){
        try {
            JSONObject o = new JSONObject(json);
            return readJson(o);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean readJson(JSONObject o){
        // Fields are assigned before the check, so a failed read still leaves the macro partly
        // changed; id is not touched.
        formalName = o.optString("formalname", null);
        title = o.optString("title", null);
        description = o.optString("description", null);
        code = o.optJSONObject("code");
        if(formalName==null || title==null || description==null || code==null) return false;
        return true;
    }

    public boolean save(){
        SQLiteDatabase db = MacroListActivity.openDatabase();
        if(db==null) return false;
        // A positive id means the row already exists, so it is rewritten instead of inserted
        // again.
        if(id>0) return update();
        ContentValues cv = new ContentValues();
        cv.put("formalname", formalName);
        cv.put("title", title);
        cv.put("description", description);
        cv.put("code", code.toString());
        long newId = db.insert("macros", null, cv);
        if(newId<1) return false;
        id=newId;
        // An empty formal name is derived from the new row id and written back with a second
        // query: id 5 gives "local.macro5".
        if(formalName.length()>0) return true;
        formalName = "local.macro"+id;
        return update();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("formalname", formalName);
        o.put("title", title);
        o.put("description", description);
        o.put("code", code);
        return o;
    }

    public boolean update(){
        SQLiteDatabase db = MacroListActivity.openDatabase();
        if(db==null) return false;
        ContentValues cv = new ContentValues();
        cv.put("formalname", formalName);
        cv.put("title", title);
        cv.put("description", description);
        cv.put("code", code.toString());
        // Returns false when no row has this id, for example while id is still -1.
        int ups = db.update("macros", cv, "id=?", new String[]{""+id});
        return ups>0;
    }

    public boolean setCommands(ArrayList<JSONObject> commands){
        try {
            // Replaces the whole "c" array; labelIndexes is not rebuilt here.
            code.put("c", new JSONArray(commands));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setVariables(ArrayList<JSONObject> commands){
        try {
            code.put("v", new JSONArray(commands));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String toString(){
        try {
            return toJson().toString();
        } catch (Exception e) {
            // A JSON error yields an empty string instead of an exception.
            return "";
        }
    }
}
