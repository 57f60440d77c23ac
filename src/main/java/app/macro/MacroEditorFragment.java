/*
 * Edits a macro as a list of lines, each a JSONObject with a numeric command id in "c" and
 * arguments in "a1" to "a3". onArgumentsLoaded takes the lines and labels from
 * MacroEditorActivity, indexes the labels and seeds an empty macro. Selecting or inserting a line
 * goes through editOrInsertCommand(true), which opens a dialog or picker whose request code is
 * usually the command id. onActivityResultHost writes the returned value into currentCommand and
 * then calls editOrInsertCommand(false) to insert or redraw the line. itemIndex, currentCommand
 * and the labelNames cache are shared by all of these steps, and labelNames is set to null
 * whenever the labels change.
 */
package app.macro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListScreen;
import ui.nativeapps.NativeAppsPage;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MacroEditorFragment extends ListScreen{
	public ArrayList<JSONObject> commands=null;
	public ArrayList<JSONObject> labelStore=null;
	/**
	 * Line being built or edited; comparing it by identity with commands.get(itemIndex) tells an
	 * edit of the selected line from a new line to insert.
	 */
	public JSONObject currentCommand=null;
	public PackageManager pm=null;
	/**
	 * Resource entries looked up through AppUtils.indexOfIdPrefix; describeCommand shows the text
	 * after the first backtick.
	 */
	public String commandNames[]=null;
	public String globalActionNames[]=null;
	public String nativeSettingNames[]=null;
	/**
	 * Lazy cache of label names; null means it must be rebuilt by loadLabels.
	 */
	public String labelNames[]=null;
	
/**
 * Appends a command 16 line with a1 true and a command 17 line with a1 false; editOrInsertCommand
 * adds them after the first line of an empty macro. Failures from put are ignored.
 */
public static void addToggleCommands(ArrayList<JSONObject> commands){
	JSONObject com;
	try{
	com=new JSONObject();
	com.put("c", 16);
	com.put("a1",true);
	commands.add(com);
	
	com=new JSONObject();
	com.put("c", 17);
	com.put("a1",false);
	commands.add(com);
	}catch(Exception e){}	
}

@Override
public void onActivityResultHost(int requestCode, int resultCode,
		Intent data) {
	super.onActivityResultHost(requestCode, resultCode, data);
	// If the list is still empty, for example after the first-command chooser is dismissed, there
	// is nothing to edit, so the screen closes.
	if(resultCode == Activity.RESULT_CANCELED){//user pressed back
		if(commands.size()==0){
			finishActivity();
		}
		return;
	}
	try {
		switch (requestCode) {
		case 1://set and insert result of intlist
		case 13://set and insert result of intlist
			currentCommand.put("a1", data.getExtras().getInt("position",1));
			break;
		case 2://handle app picker result
			currentCommand.put("a1", data.getExtras().getString("package",""));
			currentCommand.put("a2", data.getExtras().getString("activity",""));
			break;
		case 3:
		case 4:
		case 5://group for repetitions
			// A non-numeric entry throws here and is swallowed by the outer catch; an entry of 3
			// is stored as a1=2.
			int v=Integer.valueOf(data.getExtras().getString("text", "0"));
			if(v<1 || v>20){
				showNotice(1, "", String.format(translate("msg_wrongvaluewithrange"),1,20));
				return;
			}
			currentCommand.put("a1", v-1);//in dialog count starts at 1, in command is one less
			break;
		case 6://dilay size
			// Delays must be 50 to 2000 ms; an entry of 30 only shows the range notice.
			v=Integer.valueOf(data.getExtras().getString("text", "50"));
			if(v<50 || v>2000){
				showNotice(1, "", String.format(translate("msg_wrongvaluewithrange"),50,2000));
				return;
			}
			currentCommand.put("a1", v);
			break;
		case 7://add label command
			// Names are lower-cased, so labels match regardless of case; a name already in
			// labelIndexes is rejected, even when it is the edited line's own name.
			String s=data.getExtras().getString("text", "").toLowerCase();
			if(MacroEditorActivity.currentMacro.labelIndexes.containsKey(s)){
				showNotice(1, "",  translate("msg_labelexists"));
				return;
			}
			boolean editing=commands.size()>0 && currentCommand==commands.get(itemIndex);
			if(editing){
				MacroEditorActivity.currentMacro.labelIndexes.remove(currentCommand.optString("a1",""));
			}
			currentCommand.put("a1",s);
			// A new label is registered at itemIndex+1 because editOrInsertCommand(false) below inserts
			// the new command right after the current line; an edited label line keeps its index and
			// drops its old name; the cached labelNames is reset so loadLabels rebuilds it.
			MacroEditorActivity.currentMacro.labelIndexes.put(s, new int[]{0,editing?itemIndex:itemIndex+1});
			labelNames=null;
			break;
		case 8:
		case 19://if_global_action_running
		case 20://if_global_action_not_running
			currentCommand.put("a1",data.getExtras().getString("value", ""));
			break;
		case 9:
			editOrInsertCommand(false);
			return;
		case 10://goto_label
			currentCommand.put("a1",data.getExtras().getString("value", ""));
			break;
		case 11://if
		case 12://result of the command editor
			// MacroCommandEditor returns the whole command as JSON; when editing, the new object
			// replaces the list entry so that the commit below sees the same object and only
			// redraws.
			JSONObject com=new JSONObject(data.getExtras().getString("r_command"));
			if(currentCommand==commands.get(itemIndex)){
				commands.set(itemIndex, com);
			}
			currentCommand=com;			
			break;
		case 14:
		case 15://group need string dialog only
			currentCommand.put("a1",data.getExtras().getString("text", " "));//return same value
			break;
		case 18://msg_data input new value
		case 21://msg_global_action declare	
			currentCommand.put("a1",data.getExtras().getString("text", " "));//return same value
			break;
		case 107://first command of an empty macro
		case 50://new command command
			// The chosen position becomes the command id of a new line, which then goes back
			// through the argument dialogs.
			currentCommand=new JSONObject();
			currentCommand.put("c",data.getExtras().getInt("position",1));
			editOrInsertCommand(true);
			return;
		case 51://goto_row
			// gotoLine checks the range; a non-numeric entry is swallowed by the catch.
			gotoLine(Integer.valueOf(data.getExtras().getString("text", "0")),false);
			return;
		case 52://macro info
			showNotice(4, "", data.getExtras().getString("value", ""));
			return;
		case 53://import from macro command
			importMacro(data.getExtras().getLong("position", -1));
			return;
		default:
			return;
		
		}
		// Commit: redraws an edited line or inserts the new one after the selection.
		editOrInsertCommand(false);
	} catch (Exception e){
		//do nothing if action handling failed
		return;
	}
}

/**
 * Marks the screen ready and sets its title and an empty string resource before the base class
 * handles the intent; returns false while no activity is attached.
 */
@Override
public boolean canHandleIntent(Intent intent) {
	if( activity==null) return false;
	ready=true;
	intent.putExtra("title", translate("title_macrocodeeditor"));
	intent.putExtra("strings", new int[]{R.array.nostrings});
	return super.canHandleIntent(intent);
}

/**
 * Moves itemIndex by direction and clamps it to the list. Example: with 5 lines, itemIndex 4 and
 * direction +1 give 5, which is clamped back to 4; the bottom border then shows and a tone plays.
 */
@Override
public void updateItem(int direction, boolean override) {
	// While loading or empty, a message is shown and spoken instead, and itemIndex stays as it is.
	if (loading || commands.size() == 0) {
		borderTopView.setVisibility(View.VISIBLE);
		borderBottomView.setVisibility(View.VISIBLE);
		bodyView.setText(translate(loading == true ? "msg_wait"
				: "msg_empty_list"));
		if (this.iconView != null)
			iconView.setImageDrawable(KioskActivity.colors
					.getIconDrawable(5046));
		if (!override)
			AppContext.instance.speech.speak(bodyView.getText()
					.toString());
		return;
	}
	itemIndex += direction;
	if (itemIndex < 0) {
		itemIndex = 0;
	}
	if (itemIndex >= commands.size()) {
		itemIndex = commands.size() - 1;
	}
	if (itemIndex == 0) {
		borderTopView.setVisibility(View.VISIBLE);
	} else {
		borderTopView.setVisibility(View.INVISIBLE);
	}
	if (itemIndex == commands.size() - 1) {
		borderBottomView.setVisibility(View.VISIBLE);
	} else {
		borderBottomView.setVisibility(View.INVISIBLE);
	}
	if (override == false
			&& (borderTopView.isShown() || borderBottomView
					.isShown())) {
		AppContext.instance.tones.playDefault(
				2, true);
	}
	
	
	String color = KioskActivity.colors.valueColor;
	// With no value colour the font tag has no attribute, so the value keeps the default colour.
	if (!color.equals("")) {
		color = "Color='" + color + "'";
	}
	String[] desc= describeCommand(commands.get(itemIndex));
	if(desc[1].length()==0){
		desc[1]=translate("msg_undefined");
	}
	
	bodyView.setText(Html.fromHtml(desc[0] + "<br/>"
			+ "<font " + color + ">" + desc[1]
			+ "</font>"));
	if (override == false) {
		// Speech is the optional not-available prefix, then name, value and position text.
		AppContext.instance.speech.speak((hasCodes
				&& isDisabled(currentItem) ? translate("msg_not_available")
				: "")
				+ desc[0]
				+ desc[1]
				+ buildCountText());
	}
	
	
}

/**
 * Uses itemIndex rather than the index argument.
 */
@Override
public void selectItem(int index) {
	if(this.itemIndex==0){//first line not for manual editing
		showNotice(1, "", translate("msg_operationnotallowed"));
		return;
	}
	currentCommand=commands.get(this.itemIndex);
	// Opens the argument dialog for the command type; the result comes back through
	// onActivityResultHost.
	editOrInsertCommand(true);
}

@Override
public String buildCountText() {
	if(commands==null || commands.size()==0){
		return "";
	}else if((AppContext.instance.settings.getInt("S_10103", 511) & 2)==0){
		return "";
	}else{
		return String.format(". %d "+translate("msg_of")+" %d",itemIndex+1,commands.size());//count from 1
	}
}

@Override
public boolean handleMenuAction(int menuAction) {
	switch (menuAction) {
	case 513:
		deleteCurrent();
		break;
	case 53:	//import from macro
		importMacro(-1);
		break;
	case 52:	//macro info
		ArrayList<String> info=MacroEditorActivity.getCurrentMacro().labels;//labels of macro
		// Returns true with no dialog when the macro has no labels.
		if(info==null || info.size()==0) return true;
		String[] labels=new String[info.size()];
		int i=0;
		for(String s : info){
			labels[i]=s;
			i++;
		}
		showStringArray("Info:", labels, 52);
		break;
	case 51:	//goto row
		showNumberInput(translate("msg_row")+":",0,0, 51);
		break;
	case 50://new empty command
		loadLabels();
		int excluded[]=new int[]{};//exclude some commands
		
		if(labelNames==null || labelNames.length==0){
			// With no labels, commands 8, 10, 19 and 20, which pick from labelNames, and 11 and
			// 12, which receive it, are hidden.
			excluded=new int[]{10, 8, 11, 12, 19, 20};
		}
			
		startIntList(translate("title_command"), R.array.macrocommandnamesstr, excluded,	0, menuAction);
		break;	
	default:
		return super.handleMenuAction(menuAction);
	}
	return true;
}

@Override
public void onKeyActionS1() {
	int[] exlusion = null;
	// The context menu opens with request 103; import (53) is hidden once the list holds label,
	// goto or if lines.
	if (isListEditable() == true) {
		exlusion = new int[] {};
	} else {
		exlusion = new int[] { 53 };
	}
	startIntList(translate("title_menu"),
			R.array.macrocodeeditorcontextstr, exlusion, 0,
			103);
}

@Override
public void onKeyActionU1() {
	deleteCurrent();
}

@Override
public void onKeyActionQ2() {
	// In list state 1 this deletes the line; otherwise the base class handles the key.
	if(state==1){//if in list
		deleteCurrent();
		return;
	}
	super.onKeyActionQ2();
}

@Override
public void onArgumentsLoaded(Bundle arguments) {
	Macro macro=MacroEditorActivity.currentMacro;
	try{
		commands=MacroEditorActivity.getEditedLines();
		labelStore=MacroEditorActivity.getEditedLabels();
		// Any missing list or failed label indexing goes to the catch and closes the screen.
		if(commands==null || labelStore==null || macro.indexLabels(commands)==false){
			throw new Exception();//leave activity
		}
		// Adds the macro title before the colon of the title text.
		titleView.setText(titleView.getText().toString().replace(":", " "+macro.title+":"));
		itemIndex = 0;
	}catch(Exception e){
		finishActivity();
		return;
	}
	commandNames=getResources2().getStringArray(R.array.macrocommandnamesstr);
	globalActionNames=getResources2().getStringArray(R.array.globalactionsstr);
	nativeSettingNames=getResources2().getStringArray(R.array.androidnativesettingsstr);
	pm=getPackageManager2();
	// An empty, unmodified macro asks for its first command (request 107). An empty, modified one
	// gets a default delay, which leaves [delay 50, c16 true, c17 false] with itemIndex 2.
	if(commands.size()==0){//no old commands
		if(macro.modified==false){
			showStringArray(translate("title_macrofirstcommand"), 
				new String[]{
					getString2(R.string.item_macroCommand_launchScreen),
					getString2(R.string.item_macroCommand_launchApplication),
					getString2(R.string.item_macroCommand_launchSettingsDialog)
		}, 107);
		return;
		}else{
		addDefaultDelay(macro);
		}
	}
	if(arguments.containsKey("gotoline")){
		// The line number is one-based; clear=true suppresses the bad-number notice.
		gotoLine(arguments.getInt("gotoline",1),true);
	}
}


public void deleteCurrent(){
	if(commands.size()==0) return;
	if(itemIndex==0){//first command cannot be deleted
		showNotice(1, "", translate("msg_thiscommandcanotbedeleted"));
		return;
	}
	JSONObject command=commands.get(itemIndex);
	commands.remove(itemIndex);
	// Keeps itemIndex in range after removing the last line.
	if(itemIndex>=commands.size()){
		itemIndex=commands.size()-1;
	}
	updateItem(0,false);
	// Deleting a label line drops its name from labelIndexes and clears the cache.
	if(command.optInt("c",-1)!=7) return;//only if label is deleted
	MacroEditorActivity.currentMacro.labelIndexes.remove(command.optString("a1","wrong_label"));
	labelNames=null;
}

/**
 * Returns {name with colon, value text}; the value depends on the command id. Any exception leaves
 * what was set so far. For an app that is not installed, s[1] keeps the package name.
 */
public String[] describeCommand(JSONObject command){
	String[] s=new String[]{"",""};
	int c=command.optInt("c");
	s[0]=commandNames[AppUtils.indexOfIdPrefix(commandNames, c)].split("`")[1]+":";
	try{
	if(c==2){//launch action
		s[1]=command.optString("a1","");
		s[1]=pm.getApplicationLabel(pm.getApplicationInfo(s[1],0)).toString();	
	}else if(c==15 || c==14 || c==18 || c==7 || c==21){//msg_data input new value
		 s[1]=command.optString("a1"," ");
	}else if(c==11){//if;
		s[0]=translate("msg_if")+" "+command.optString("a1")+" > "+command.optInt("a2")+":";
		s[1]=command.optString("a3");
	}else if(c==12){
		s[1]=command.optString("a3");
	}else if(c==3 || c==4 || c==5){
		// a1 is zero-based: a1=2 reads "3 repeats".
		s[1]=""+(command.optInt("a1",0)+1)+" "+translate("msg_repeats");//zero based to 1 based number
	}else if(c==1){//global actions
		s[1]=globalActionNames[AppUtils.indexOfIdPrefix(globalActionNames, command.optInt("a1"))].split("`")[1];
	}else if(c==13){//android native setting action
		s[1]=nativeSettingNames[AppUtils.indexOfIdPrefix(nativeSettingNames, command.optInt("a1"))].split("`")[1];
	}else if(c==9 || c==22 || c==23 || c==24){//commands without argument
		// Commands without arguments lose the trailing colon and get a single-space value, so
		// updateItem does not show "undefined".
		s[0]=s[0].substring(0, s[0].length()-1);
		s[1]=" ";
	}else if(c==6){//delay, show as milis
		s[1]=command.optString("a1","0")+" "+translate("msg_milliseconds");
	}else if(c==16 || c==10093){
		s[1]=translate(command.optBoolean("a1",true)==true?"msg_on":"msg_off");
	}else if(c==17){
		s[1]=translate(command.optBoolean("a1",true)==true?"msg_on":"msg_off");
	}else if(c==8 || c==10 || c==19 || c==20){//goto_label, if_global_action_running, if_global_action_not_running
		s[1]=command.optString("a1","badlabel");
	}
	}catch(Exception e){}
	return s;
}


/**
 * childId true asks for arguments; false commits the line. Commands without arguments and toggles
 * never open a dialog.
 */
public void editOrInsertCommand(boolean childId){
	int commandId=0;
	try{
	commandId=currentCommand.getInt("c");
	}catch(Exception e){}
	// If "c" cannot be read, commandId stays 0 and no dialog opens for it.
	if(commandId<0) return;
	if(commandId==9
			|| commandId==23
			|| commandId==22
			|| commandId==24){
		childId=false;
	}
	
	// Toggles flip a1 on each pass; a new toggle with no a1 reads false and becomes true.
	if(commandId==16
			|| commandId==17
			|| commandId==10093){
		try{
			currentCommand.put("a1",!currentCommand.optBoolean("a1",false));
		}catch(Exception e){}
		childId=false;
	}
	
	if(childId){//ask for the command arguments
		int value=0;
		Intent intent;
		switch(commandId){
		case 1://global actions
			// The request code equals the command id so that onActivityResultHost stores the
			// result in the right argument.
			showIntListPositioned(translate("title_chooseaction"), R.array.globalactionsstr, 0, commandId);
			return;
		case 2://application picker
			intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("chooser",true);
			intent.putExtra("uiclassname", NativeAppsPage.class.getCanonicalName());
			startActivityForResultHost(intent, commandId);
			return;
		case 3:
		case 4:
		case 5://repetitions, shown 1 based
			try{
			value=currentCommand.optInt("a1",0);
			}catch(Exception e){}
			// Shown one-based: a1=0 opens the dialog with 1.
			showNumberInput(translate("title_repeats"), value+1, 1, commandId);
			return;
		case 6://delay in milliseconds
			try{
			value=currentCommand.optInt("a1",50);
			}catch(Exception e){}
			showNumberInput(translate("title_valueinmilliseconds"), value, 2, commandId);
			return;
		case 7://label name
			try{
			showTextInput(translate("title_labelname"), currentCommand.optString("a1",""), 1, commandId);
			}catch(Exception e){}
			return;
		case 8:
		case 10:
		case 19:
		case 20://choose one of the labels
			loadLabels();
			showStringArray(translate("title_labelname"), labelNames, commandId);
			return;
		case 11:
		case 12://edit in the command editor
			intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname", MacroCommandEditor.class.getCanonicalName());
			loadLabels();
			intent.putExtra("listoflabels", labelNames);
			intent.putExtra("commandtoedit", currentCommand.toString());
			startActivityForResultHost(intent, commandId);
			return;
		case 13://android native settings
			showIntListPositioned(translate("title_chooseaction"), R.array.androidnativesettingsstr, 0, commandId);
			return;
		case 14:
		case 15:
		case 18:
		case 21://text value
			showTextInput(translate("title_message_text"), currentCommand.optString("a1",""), 1, commandId);
			return;
		default:
			return;
		}
	}else{//add command
		// The edited line is already in the list, so it is only redrawn.
		if(commands.size()>0 && currentCommand==commands.get(itemIndex)){
			updateItem(0,false);
			return;
		}
		// The first line is followed by the toggle pair, and the selection moves to the last of
		// the three lines.
		if(commands.size()==0){
			commands.add(currentCommand);
			addToggleCommands(commands);
			itemIndex=commands.size()-1;
		}else{
			// New lines go right after the selection, which moves onto them.
			commands.add(itemIndex+1,currentCommand);//insert right to current
			itemIndex++;
		}
		updateItem(0,false);
	}
}


/**
 * Runs only while isListEditable holds. A negative id opens the macro chooser with request 53,
 * whose result comes back here with the chosen id. The source's lines are appended at the end, the
 * last line is selected and labels are reindexed.
 */
public void importMacro(long id){
	if(isListEditable()==false) return;
	if(id<0){//select macro for import
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("uiclassname", MacroListActivity.class.getCanonicalName());
		intent.putExtra("chooser",true);
		startActivityForResultHost(intent, 53);
		return;
	}else if(id==MacroEditorActivity.currentMacro.id){//cannot import current
		showNotice(1, "", translate("msg_canotimporttoself"));
		return;
	}else{//try import command
		Macro m=new Macro();
		ArrayList<JSONObject> commands;
		if(m.loadFromDatabase(id) && (commands=m.getCommands())!=null){
			for(int i=1; i<commands.size(); i++){//skip command 0
				this.commands.add(commands.get(i));
			}
			itemIndex=this.commands.size()-1;
			MacroEditorActivity.currentMacro.indexLabels(this.commands);
			showNotice(4, "", translate("msg_operationcomplete"));
			return;
		}else{
			showNotice(1, "", translate("msg_error"));
		}
	}
}

/**
 * Rebuilds the cache only when it is null; the order follows labelIndexes' key iteration.
 */
public void loadLabels(){
	if(labelNames!=null) return;
	labelNames = new String[MacroEditorActivity.currentMacro.labelIndexes.size()];
	int i=0;
	for(String key : MacroEditorActivity.currentMacro.labelIndexes.keySet()){
		labelNames[i]=key;
		i++;
	}
}

public void gotoLine(int n, boolean clear){
			if(commands == null || n<1 || n>commands.size() ){
					if(clear==false) showNotice(1, "", translate("msg_badlinenumber"));
					return;
			}else{
				// One-based: n=3 selects itemIndex 2.
				itemIndex = n - 1;
				this.updateItem(0,false);
			}
}


/**
 * Inserts the delay through editOrInsertCommand(false), so on an empty list the toggle pair is
 * added too.
 */
public void addDefaultDelay(Macro macro){//inserts a 50 ms delay command
	currentCommand = new JSONObject();
	try{
	currentCommand.put("c", 6);
	currentCommand.put("a1", 50);
	this.editOrInsertCommand(false);
	}catch(Exception e){}		
}

/**
 * False when any line is command 11, 10, 7 or 8; null entries are skipped, and an empty list gives
 * true.
 */
public boolean isListEditable(){
	for(int i=0; i<commands.size(); i++){
		JSONObject command=commands.get(i);
		if(command==null) continue;
		int cmd=command.optInt("c",-1);
		if(cmd==11	|| cmd==10 || cmd==7 || cmd == 8){
			return false;
		}		
	}
	return true;
}

}
