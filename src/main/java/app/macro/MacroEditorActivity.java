/*
 * Edits one macro's formal name, title, description and command lines from a four-item list
 * screen. The macro, its edited lines and their labels sit in static fields, so they outlive this
 * screen while MacroEditorFragment edits lines, and MacroListActivity can read and clear them.
 * onArgumentsLoaded either builds a fresh Macro from JSON or a database id, or keeps the held one
 * and marks the screen modified. Text edits return through onActivityResultHost, keyed by item
 * number. Item 518 copies edited lines back, validates them and then either stores the macro or,
 * when the macro's modified flag is set, only validates it.
 */
package app.macro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.util.ArrayList;

import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class MacroEditorActivity extends ListDialogActivity {
	public static Macro currentMacro;
	public static Macro getCurrentMacro() {
		return currentMacro;
	}
	// Null means the lines were never opened: selectItem(4) fills this list on first use, and item
	// 518 copies it back into the macro only when it is non-null.
	public static ArrayList<JSONObject> editedLines;
	public static ArrayList<JSONObject> getEditedLines(){
		return editedLines;
	}
	public static ArrayList<JSONObject> editedLabels;
	public static ArrayList<JSONObject> getEditedLabels(){
		return editedLabels;
	}
	// Screen-level flag, separate from the macro's own modified flag; when set, a left swipe asks
	// to save first.
	public boolean modified=false;


	@Override
	public void onArgumentsLoaded(Bundle args){
		// A held macro is replaced only when its modified flag, which here is loaded from the
		// isaction argument, is set; otherwise the unfinished edit resumes.
		if (currentMacro==null || currentMacro.modified){
			long toedit=args.getLong("toedit", 0);
			String macrojson=args.getString("macrojson", null);
			currentMacro=new Macro();
			currentMacro.modified=args.getBoolean("isaction", false);
			// JSON takes priority over toedit; a failed load from either source closes the screen.
			if (macrojson != null && !currentMacro.loadFromString(macrojson)){
					finishActivity();
					return;
			}
			if (macrojson == null && toedit > 0 && !currentMacro.loadFromDatabase(toedit)){
				finishActivity();
				return;
			}
			// Keeps the toedit id on a macro in action mode even when it came from JSON, so
			// isDisabled locks its formal name.
			if (currentMacro.modified && toedit>0) currentMacro.id=toedit;
			editedLabels=null;
			editedLines=null;
		} else modified=true;

	}

	@Override
	public void onSwipeLeft(){
		// The answer arrives as request code 107 in onActivityResultHost.
		if (state==0 && modified){
			showIntList(translate("msg_savemacro"), R.array.okcancelstr, 107);			
		} else super.onSwipeLeft();
	}

	@Override
	public boolean canHandleIntent(Intent intent){
		if (activity==null) return false;
		intent.putExtra("strings", new int[]{R.array.macroeditorstr});
		intent.putExtra("title", translate("title_macro"));
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int i, boolean silent){
		if (!moveAndShow(i,silent)) return;
		String text=" ";
		String color="";
		switch (currentItem){
		case 1://formal name
			text=currentMacro.formalName;
			color=colors.valueColor;
			break;
		case 2://title
			text=currentMacro.title;
			color=colors.valueColor;
			break;
		case 3://description
			text=currentMacro.description;
			color=colors.valueColor;
			break;
		case 4://lines
			// Counts the in-progress list when present, so unsaved line edits show at once.
			text=""+(editedLines!=null ? editedLines.size() : currentMacro.getCommandCount())+" "+translate("msg_lines");
			break;
		}
		if (text.length()==0) text=translate("msg_undefined");
		if (!color.equals("")) color="Color='"+color+"'";
		if (isDisabled(currentItem)) {
			bodyView.setText(Html.fromHtml("<font color='"+colors.disabledColor+"'>"+displayText+"<br/>"+text+"</font>"));
		}else bodyView.setText(Html.fromHtml(displayText+"<br/><font "+color+">"+text+"</font>"));
		// The count text is added only to the spoken string, after the body view is set.
		text=text+buildCountText();
		if (!silent) AppContext.instance.speech.speak(((hasCodes && isDisabled(currentItem))?translate("msg_not_available"):"")+currentText+text);
	}

	@Override
	public void selectItem(int i){
		if (isDisabled(i)) return;
		switch (i){
		case 1:
				// The request code equals the item number, so results come back as 1, 2 and 3.
				showTextInput(currentText, currentMacro.formalName, 0,i);
			break;
		case 2:
			showTextInput(currentText, currentMacro.title, 1,i);
			break;
		case 3:
			showTextInput(currentText, currentMacro.description, 0,i);
			break;
		case 4:
			// Copied only once, so reopening the line editor keeps earlier edits.
			if (editedLines==null){
				editedLines=currentMacro.getCommands();
				editedLabels=currentMacro.getVariables();
			}
			Intent macrointent=new Intent(getContextHost(), UIUniversalActivity.class);
			macrointent.putExtra("uiclassname", MacroEditorFragment.class
					.getCanonicalName());
			startActivityHost(macrointent);
			modified=true;
			break;
		case 518:
			if (editedLines!=null){
				currentMacro.setCommands(editedLines);
				currentMacro.setVariables(editedLabels);
			}
			// In action mode the macro is only validated and is not written to the database; it
			// also stays in currentMacro, so the next onArgumentsLoaded replaces it.
			if ((currentMacro.modified && validateTitle()) || (!currentMacro.modified && saveMacro())){
				if (!currentMacro.modified){
					currentMacro=null;
				}
				editedLabels=null;
				editedLines=null;
				setResultHost(Activity.RESULT_OK, new Intent());
				finishActivity();
			}
			break;
		}
	}

	// the formal name of an already saved macro can not be changed
	@Override
	public boolean isDisabled(int i){
		return i==1 && currentMacro.id>0;
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 1:
			String new_text =  data.getExtras()
					.getString("text",	"").toLowerCase();
			if ((new_text.length()>0 && !new_text.matches("[a-z0-9._-]*"))) {
				showNotice(1, "", translate("msg_wrongmacroid"));
				break;
			}
			if ((new_text.length()>0 && MacroListActivity.macroExists(new_text))) {
				showNotice(1, "", translate("msg_macroallreadyexists"));
				break;
			}
			currentMacro.formalName=new_text;
			modified=true;
			updateItem(0,false);
			break;
		case 2:
			currentMacro.title=data.getExtras()
					.getString("text",	"");
			modified=true;
			updateItem(0,false);
			break;
		case 3:
			currentMacro.description=data.getExtras()
					.getString("text",	"");
			modified=true;
			updateItem(0,false);
			break;
		case 107:
			// Position 500 saves through item 518; any other choice drops the macro and all edits
			// and closes.
			int id = data.getExtras().getInt("position",0);
			if (id == 500){
				selectItem(518);
			} else {
				currentMacro=null;
				editedLabels=null;
				editedLines=null;
				finishActivity();					
			}
			break;
		}
	}
	
	public boolean validateTitle(){
		if (currentMacro.title.length()==0){
			showNotice(1, "", translate("msg_macromusthavetitle"));
			return false;
		}
		if (!validateLabels(false)) return false;
		return true;
	}

	public boolean saveMacro(){
		if (!validateTitle()) return false;
		// A positive id means a stored row, which is updated; otherwise a new row is inserted.
		if (currentMacro.id>0)
			return currentMacro.update();
		else return currentMacro.save();
	}
	
	public boolean validateLabels(boolean silent){
		if (editedLines==null) return true;
		String msg=null;
		int errindex=0;
		for (int i=0;i<editedLines.size();i++){
			JSONObject command=editedLines.get(i);
			// A line without "c" gets -1 and is not checked.
			int code=command.optInt("c",-1);
			switch (code){
			// commands that jump to a label
			case 8:
			case 10:
				// Codes 8 and 10 must name, in "a1", a key of the macro's labelIndexes.
				if(!currentMacro.labelIndexes.containsKey(command.optString("a1", ""))){
					if (msg==null) msg="";
					msg+=AppUtils.formatColoredText(colors.listTextColor, translate("msg_erroronline")+" ")
							+AppUtils.formatColoredText(colors.valueColor,(i+1)+"")
							+AppUtils.formatColoredText(colors.listTextColor, ": "+translate("msg_reftononexistentlabel")+" ")
							+AppUtils.formatColoredText(colors.valueColor,command.optString("a1"));
					errindex=i;
				}
				break;
			}
			if (msg!=null) break;
		}
		if (msg==null) return true;
		if (silent) return false;
		// Unless silent, reopens the line editor at the faulty line and then shows the message.
		Intent macrointent=new Intent(getContextHost(), UIUniversalActivity.class);
		macrointent.putExtra("uiclassname", MacroEditorFragment.class
				.getCanonicalName());
		if (errindex>=0){
			macrointent.putExtra("gotoline", errindex+1);
		}
		startActivityHost(macrointent);
		showNotice(9, "", msg);
		return false;
	}
}
