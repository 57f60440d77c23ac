/*
 * Edits one macro command, passed in as JSON text under "commandtoedit", as a list dialog whose
 * entries each show and change one argument field. canHandleIntent accepts only command types 11
 * and 12 and supplies their entry names and title; onArgumentsLoaded requires a non-empty label
 * list. selectItem opens a picker or input with the entry index as request code,
 * onActivityResultHost writes the answer into the matching "a" field and updateItem redraws and
 * speaks it. The save entry runs validateAndSave, which returns the edited JSON as "r_command"
 * only when the type's required fields are set.
 */
package app.macro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;

public class MacroCommandEditor extends ListDialogActivity {

    /**
     * Parsed in canHandleIntent and changed in place by every accepted input result.
     */
    public JSONObject editedCommand = null;
    public int commandType = 0;
    /**
     * Labels offered by the pickers for entries 1 and 3, taken from the "listoflabels" argument.
     */
    public String[] labelList = null;

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent i) {
        super.onActivityResultHost(requestCode, resultCode, i);
        // A cancelled input leaves the command unchanged and skips the redraw.
        if(resultCode != Activity.RESULT_OK) return;
        String s = "";
        try {
            switch(requestCode){
                // The request code is the entry index from selectItem; entries 1 and 3 come from
                // the label list and return "value", the rest return "text".
                case 1:
                    editedCommand.put("a1", i.getExtras().getString("value", s));
                    break;
                case 2:
                    try {
                        // The number arrives as text and negatives are clamped: "-3" stores 0.
                        // Non-numeric text shows a notice and keeps the old a2.
                        int n = Integer.valueOf(i.getExtras().getString("text", "0"));
                        if(n<0) n=0;
                        editedCommand.put("a2", n);
                    } catch (Exception e) {
                        showNotice(1, "", translate("msg_wronginput2"));
                    }
                    break;
                case 3:
                    editedCommand.put("a3", i.getExtras().getString("value", s));
                    break;
                case 4:
                    editedCommand.put("a1", i.getExtras().getString("text", s));
                    break;
                case 5:
                    editedCommand.put("a2", i.getExtras().getString("text", s));
                    break;
                case 6:
                    editedCommand.put("a4", i.getExtras().getString("text", s));
                    break;
                case 7:
                    editedCommand.put("a5", i.getExtras().getString("text", s));
                    break;
                case 8:
                    editedCommand.put("a6", i.getExtras().getString("text", s));
                    break;
            }
        } catch (Exception e) {
        }
        // Redraws after every accepted result, so the shown value matches the stored field.
        updateItem(0, false);
    }

    @Override
    public boolean canHandleIntent(android.content.Intent intent) {
        try {
            // Missing or invalid JSON leaves editedCommand null, and the intent is refused below.
            editedCommand = new JSONObject(intent.getStringExtra("commandtoedit"));
        } catch (Exception e) {
        }
        if(editedCommand == null) return false;
        commandType = editedCommand.optInt("c", -1);
        switch(commandType){
            case 11:
                intent.putExtra("stringarray", new String[]{
                        getString2(R.string.item_codeEditorParams_ifLabelCounter),
                        getString2(R.string.item_codeEditorParams_greaterThan),
                        getString2(R.string.item_codeEditorParams_thenJumpTo),
                        getString2(R.string.item_universal_save),
                });
                // The title is the second backtick-separated part of the command's name string
                // plus a colon, so a string without a backtick would throw here.
                intent.putExtra("title", getString2(R.string.item_macroCommand_checkLabelCounter).split("`")[1]+":");
                break;
            case 12:
                intent.putExtra("stringarray", new String[]{
                        getString2(R.string.item_codeEditorParams_resource),
                        getString2(R.string.item_codeEditorParams_className),
                        getString2(R.string.item_codeEditorParams_packageName),
                        getString2(R.string.item_codeEditorParams_text),
                        getString2(R.string.item_codeEditorParams_description),
                        getString2(R.string.item_codeEditorParams_thenJumpTo),
                        getString2(R.string.item_universal_save),
                });
                intent.putExtra("title", getString2(R.string.item_macroCommand_checkFocusedObject).split("`")[1]+":");
                break;
            // Any other command type is not edited by this dialog.
            default:
                return false;
        }
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int i, boolean force){
        String s = "";
        // Nothing is drawn when moveAndShow reports that the entry could not be shown.
        if(!moveAndShow(i, force)) return;
        int n = currentItem;
        String color = KioskActivity.colors.valueColor;
        switch(n){
            // Entries 1, 3 and 4 show label or text fields a1 and a3 in the label color; 2 and 5
            // to 8 show a2, a4, a5 and a6 in the value color.
            case 1:
            case 4:
                s = editedCommand.optString("a1", "");
                color = KioskActivity.colors.labelColor;
                break;
            case 2:
                s = ""+editedCommand.optInt("a2", 0);
                break;
            case 3:
                s = editedCommand.optString("a3", "");
                color = KioskActivity.colors.labelColor;
                break;
            case 5:
                s = editedCommand.optString("a2", "");
                break;
            case 6:
                s = editedCommand.optString("a4", "");
                break;
            case 7:
                s = editedCommand.optString("a5", "");
                break;
            case 8:
                s = editedCommand.optString("a6", "");
                break;
            // Entries without a field, such as save, show a blank with no color attribute.
            default:
                s = " ";
                color = "";
                break;
        }

        // An empty field is shown and spoken as "undefined" rather than as nothing.
        if(s.length()==0) s = translate("msg_undefined");
        if(!color.equals("")) color = "Color='"+color+"'";

        // A disabled entry is drawn entirely in the disabled color, name and value alike.
        if(isDisabled(currentItem)){
            bodyView.setText(Html.fromHtml("<font color='"+KioskActivity.colors.disabledColor+"'>"+displayText+"<br/>"+s+"</font>"));
        } else {
            bodyView.setText(Html.fromHtml(displayText+"<br/><font "+color+">"+s+"</font>"));
        }
        // Speech runs only on unforced updates, prefixed with a "not available" notice when codes
        // are used and the entry is disabled.
        if(!force) AppContext.instance.speech.speak(((hasCodes && isDisabled(currentItem)) ? translate("msg_not_available") : "")+currentText+s+buildCountText());
    }

    @Override
    public void selectItem(int itemIndex){
        switch(itemIndex){
            case 1:
            case 3:
                showStringArray(currentText, labelList, itemIndex);
                break;
            case 2:
                // The current a2 is offered as the starting number.
                showNumberInput(currentText, editedCommand.optInt("a2", 0), 1, itemIndex);
                break;
            case 4:
                showTextInput(currentText, editedCommand.optString("a1", ""), 0, itemIndex);
                break;
            case 5:
                showTextInput(currentText, editedCommand.optString("a2", ""), 0, itemIndex);
                break;
            case 6:
                showTextInput(currentText, editedCommand.optString("a4", ""), 0, itemIndex);
                break;
            case 7:
                showTextInput(currentText, editedCommand.optString("a5", ""), 0, itemIndex);
                break;
            case 8:
                showTextInput(currentText, editedCommand.optString("a6", ""), 0, itemIndex);
                break;
            // The save entry closes the dialog only after validation passes; on failure the notice
            // is shown and the dialog stays open.
            case 518:
                if(validateAndSave()) finishActivity();
                break;
        }
    }

    @Override
    public void onArgumentsLoaded(android.os.Bundle bundle) {
        labelList = bundle.getStringArray("listoflabels");
        // Without labels the label entries could not be filled, so the dialog closes at once.
        if(labelList==null || labelList.length==0) finishActivity();
    }

    public boolean validateAndSave(){
        String s = null;
        Intent i = new Intent();
        switch(commandType){
            case 11: // GOTO_IF_COUNTER_HIGHER
                // optString with a null fallback yields null only when the key is absent, so both
                // the counter label and the jump label must have been chosen.
                if(editedCommand.optString("a1", null)==null || editedCommand.optString("a3", null)==null) s = translate("msg_labelsmustbedefined");
                else {
                    i.putExtra("r_command", editedCommand.toString());
                    setResultHost(Activity.RESULT_OK, i);
                    return true;
                }
                break;
            case 12:
                // Besides the jump label a3, at least one of the five tested fields must be
                // non-empty: a command whose a1, a2, a4, a5 and a6 are all "" is refused.
                if(editedCommand.optString("a3", null)==null) s = translate("msg_labelsmustbedefined");
                else if("".equals(editedCommand.optString("a1", "")) && "".equals(editedCommand.optString("a2", "")) && "".equals(editedCommand.optString("a4", "")) && "".equals(editedCommand.optString("a5", "")) && "".equals(editedCommand.optString("a6", ""))) s = translate("msg_somethingmustbetested");
                else {
                    i.putExtra("r_command", editedCommand.toString());
                    setResultHost(Activity.RESULT_OK, i);
                    return true;
                }
                break;
            case 18:
                // Type 18 requires a3 to be present and at least one character long.
                if(editedCommand.optString("a3", null)==null) s = translate("msg_labelsmustbedefined");
                else if(editedCommand.optString("a3", null)==null || editedCommand.optString("a3", null).length()<1) s = translate("msg_textcanotbeempty");
                else {
                    i.putExtra("r_command", editedCommand.toString());
                    setResultHost(Activity.RESULT_OK, i);
                    return true;
                }
                break;
            default:
                // Other types are returned as they are, without checks.
                i.putExtra("r_command", editedCommand.toString());
                setResultHost(Activity.RESULT_OK, i);
                return true;
        }
        // Reached only after a failed check, with s holding the matching message.
        showNotice(1, "", s);
        return false;
    }

}
