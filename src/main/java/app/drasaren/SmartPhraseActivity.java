/*
 * Lists the stored smart phrases, optionally narrowed to one key, and lets the user add, edit and
 * delete them through a chain of dialogs; in chooser mode it instead returns the picked phrase to
 * the caller. onArgumentsLoaded pulls the phrases from the SmartPhraseStore singleton and builds
 * the visible items, and updateItem shows and speaks the current one. Editing walks the fields k,
 * t, c and a one dialog at a time: startEdit opens a dialog with request 107, and applyEditResult
 * stores the answer and either opens the next field or saves. editedPhrase, editIndex and
 * editField carry the edit across these round trips, and every save rebuilds the list from the
 * store.
 */
package app.drasaren;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;

/**
 * Keys of a phrase object: k is the key text, t the description, c the command position, a the
 * replacement text and a2 an optional cursor position inside a.
 */
public class SmartPhraseActivity extends ListDialogActivity {

    /**
     * Working copy of the phrase being edited; it is written back to the store only by
     * saveAndRefresh.
     */
    public JSONObject editedPhrase = null;
    /**
     * Store index of the phrase being edited; -1 means a new phrase, which savePhrase appends.
     */
    public int editIndex = 0;
    /**
     * Field whose dialog is open, read by applyEditResult to know what the returned data belongs
     * to.
     */
    public String editField = null;

    /**
     * The fields below are set only when arguments are non-null, so a reload with null keeps the
     * earlier search key and modes.
     */
    public SmartPhraseStore store = null;
    public JSONObject selectedPhrase = null;
    public JSONArray phraseArray = null;
    public String searchKey = null;
    public boolean chooserMode = false;
    public boolean includeSimilar = false;

    @Override
    public boolean canHandleIntent(Intent data) {
        // Fills in the list settings before the base class reads the intent.
        data.putExtra("title", translate("title_drasaren"));
        data.putExtra("strings", new int[]{R.array.nostrings});
        data.putExtra("searchmode", 1); //linear search mode ALWAYS
        ready = true;
        return super.canHandleIntent(data);
    }

    @Override
    public void onArgumentsLoaded(Bundle arg){
        if (arg != null){
            searchKey = arg.getString("key", null);
            chooserMode = arg.getBoolean("chooser", false);
            includeSimilar = arg.getBoolean("alsosimilar", false);
        }
        //convert array to strings
        store = SmartPhraseStore.getInstance();
        phraseArray = store.getPhrases();
        // Items are "index`label" strings, so the store index survives the filtering.
        items = store.filterPhrases(searchKey, includeSimilar);
        sortItems();
        // Auto-picks the single match in chooser mode when setting S_10264 is on, skipping the
        // list entirely.
        if (chooserMode && items != null && items.length == 1 && AppContext.instance.settings.getBoolean("S_10264", false)){
            updateItem(0, true); // select without announcing
            selectItem(0);
        }
    }

    @Override
    public void onActivityResultHost(int request, int result, Intent data) {
        super.onActivityResultHost(request, result, data);
        // Only -1, Android's RESULT_OK, is handled; cancelled dialogs leave the edit unsaved.
        if (result != -1) return;
        switch(request){
            case 107: // field editor
                applyEditResult(data.getExtras());
                break;
            case 108: // cursor position question
                // The a2 offset kept by applyEditResult is dropped unless the answer's position is
                // 500; the phrase is saved either way.
                if (data.getIntExtra("position", 0) != 500){
                    editedPhrase.remove("a2");
                }
                saveAndRefresh();
                break;
            case 513: // delete confirmation
                switch(data.getIntExtra("position", 0)){
                    // Deletion runs only for position 500; any other answer leaves the list
                    // unchanged.
                    case 500:{
                        deleteSelected(false);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMenuAction(int action) {
        switch(action){
            case 523: // search
                searchDirection = 1;
                startSearch(1);
                return true;
            case 1: // new phrase
                // Index -1 starts a blank phrase that will be appended on save.
                startEdit(-1, null);
                return true;
            case 521: // edit selected
                startEdit(currentItem, null);
                return true;
            case 513: // delete selected
                deleteSelected(true);
                return true;
        }
        return super.handleMenuAction(action);
    }

    @Override
    public void updateItem(int item, boolean isMoving) {
        if (!moveAndShow(item, isMoving)) return;
        // The phrase is taken from the full store array by currentItem.
        selectedPhrase = phraseArray.optJSONObject(currentItem);
        if (selectedPhrase == null) return;
        String key = selectedPhrase.optString("k");
        String color = KioskActivity.colors.primaryTextColor;
        currentText = selectedPhrase.optString("t", "");
        // Falls back to the replacement text when the phrase has no description, as filterPhrases
        // does for labels.
        if (currentText == null || currentText.length() == 0) currentText = selectedPhrase.optString("a");
        displayText = currentText;
        // An empty primary color leaves the font tag without an attribute, so the key uses the
        // default color.
        if (!color.equals("")) color = "Color='" + color + "'";
        if (isDisabled(currentItem)){
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.accentColor + "'>" + displayText + "<br/>" + key + "</font>"));
        }else{
            bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + key + "</font>"));
        }
        // Speech happens only on an explicit show, not while moving through the list.
        if (!isMoving){
            AppContext.instance.speech.speak(((hasCodes && isDisabled(currentItem)) ? translate("msg_not_available") : "") + currentText + " " + key + buildCountText());
        }
    }

    @Override
    public void onKeyActionS1() {
        int mfl[] = new int[]{};
        if (items == null || items.length == 0){
            // With an empty list the delete, edit and search action ids are passed along with the
            // menu; a non-empty list passes none.
            mfl = new int[]{513, 521, 523};
        }
        startIntList(translate("title_menu"), R.array.smartphrasesmanagercontextstr, mfl, 0, 103);
    }

    @Override
    public void selectItem(int index) {
        if (!chooserMode){
            onKeyActionS1();
            return;
        }
        // Without items there is no phrase to return, so the activity stays open.
        if (items == null || items.length == 0) return;
        Intent result = new Intent();
        // Returns the command position from c, the text from a and, when present, the cursor
        // offset from a2.
        result.putExtra("position", selectedPhrase.optInt("c"));
        result.putExtra("value", selectedPhrase.optString("a"));
        if (selectedPhrase.has("a2")){
            result.putExtra("listposition", selectedPhrase.optInt("a2", 0));
        }
        setResultHost(-1, result);
        finishActivity();
    }

    @Override
    public void onKeyActionU1() {
        deleteSelected(true);
    }

    //tools and helpers

    public void startEdit(int index, String field){
        if (field == null){
            editIndex = index;
            if (index < 0){
                editedPhrase = new JSONObject();
            }else{
                try{
                    // Copies the phrase through a JSON round trip so dialog edits do not touch the
                    // stored array before saving.
                    editedPhrase = new JSONObject(phraseArray.optJSONObject(editIndex).toString());
                }catch(Exception e){
                }
            }
            if (editedPhrase == null) return;
            // A null field starts the chain at the key; later steps call back with the next field.
            field = "k";
        }
        editField = field;
        if ("k".equals(field)){
            // Each field has its own title and input type, and all report back with request 107.
            showTextInput(translate("title_texttofind"), editedPhrase.optString(field), 3, 107);
        }else if ("t".equals(field)){
            showTextInput(translate("title_enter_description"), editedPhrase.optString(field), 0, 107);
        }else if ("c".equals(field)){
            //Action
            showStringArray(translate("title_performcommand"), new String[]{translate("option_smartPhraseCommands_replaceBy")}, 107);

        }else if ("a".equals(field)) {
            showTextInput(translate("title_edit_context"), editedPhrase.optString(field), 1, 107);

        }
    }

    public void applyEditResult(Bundle data){
        String field = editField;
        if ("k".equals(editField)){
            try {
                // Key done; t is next.
                editedPhrase.put(field, data.getString("text", "asdf"));
                field = "t";
            }catch(Exception e){
                return;
            }
        }else if ("t".equals(editField)){
            try {
                // Description done; c is next.
                editedPhrase.put(field, data.getString("text", "asdf"));
                field = "c";
            }catch(Exception e){
                return;
            }
        }else if ("c".equals(editField)){
            try{
                int pos = data.getInt("position", 1);
                editedPhrase.put(field, pos);
                // Only command position 1 asks for replacement text; any other position leaves
                // field at c and saves right away.
                if (pos == 1) field = "a";
            }catch(Exception e){
                return;
            }
        }else if ("a".equals(editField)){
            try{
                String text = data.getString("text", "");
                int acpos = data.getInt("cursorposition", text.length());
                editedPhrase.put(field, text);
                // Example: text "hello" returned with cursor 2 stores a2 = 2 and asks request 108
                // before saving; with cursor 5 (the end) a2 is removed.
                if (acpos != text.length()){
                    editedPhrase.put("a2", acpos);
                    showDialog(4,
                            translate("title_specialcursorposition"),
                            translate("msg_cursornotatendinsmartphrasetext"),
                            108, translate("title_specialcursorposition"), R.array.yesnostr, new int[]{}, false);
                    return;
                }else{
                    editedPhrase.remove("a2");
                }
            }catch(Exception e){
                return;
            }
        }else{
            return;
        }
        try{
            // A changed field means another dialog follows; an unchanged one ends the chain.
            if (!field.equals(editField)){
                // ask for the next field
                startEdit(editIndex, field);
            }else{
                saveAndRefresh();
            }
        }catch(Exception e){
            return;
        }
    }

    public void saveAndRefresh(){
        store.savePhrase(editIndex, editedPhrase);
        store.save();
        // Rebuilds the items so the edit appears, then shows the first item aloud.
        onArgumentsLoaded(null);
        updateItem(0, false);
    }

    public void deleteSelected(boolean showprompt){
        if (items == null || items.length == 0) return;
        if (showprompt){
            // The prompt answers through request 513, which calls back here with showprompt false.
            showIntList(translate("title_deleteitems"), R.array.okcancelstr, 513);
            return;
        }
        if (!store.deletePhrase(currentItem)) return;
        store.save();
        onArgumentsLoaded(null);
        // Clamps the position after the list shrank; with no items left it becomes -1.
        if (itemIndex >= items.length){
            itemIndex = items.length - 1;
        }
        updateItem(0, false);
    }

}
