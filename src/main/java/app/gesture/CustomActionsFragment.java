/*
 * Manages a list of custom actions. Each action is a macro stored as JSON under a numeric string
 * id. The actions live either in the GestureMapper custom map or, when a settings host exists, in
 * prefs under S_10252, with the native and web maps kept under S_10235. onArgumentsLoaded loads
 * these maps and builds the displayed items. Adding an app-launch macro, creating or editing a
 * macro and deleting an action all end in storeMacro or removeCurrent, which call saveAll; saveAll
 * persists the data, reloads it through onArgumentsLoaded and redraws the current item. The static
 * helpers build and save a macro from a list of reserved action codes without needing an instance.
 */
package app.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.macro.Macro;
import app.macro.MacroEditorActivity;
import app.macro.MacroEditorFragment;
import ui.nativeapps.NativeAppsPage;
import app.settings.PrefsBackup;
import app.settings.SettingsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class CustomActionsFragment extends ListDialogActivity
{
	// model
	public GestureMapper gestureStore;
	/**
	 * Maps each macro id string to a macro JSON object, or to a string that parses as one, as
	 * toStringArray accepts.
	 */
	public JSONObject actions = null;
	/**
	 * Native gesture map; removeCurrent drops its entries that match the deleted action and then
	 * rebuilds it.
	 */
	public JSONObject nativeActions = null;
	/**
	 * Loaded only when prefs is non-null, and written back together with nativeActions under
	 * S_10235.
	 */
	public JSONObject webActions = null;
	/**
	 * Macro of the item last shown by updateItem, or null when the current id has no JSON object
	 * in actions.
	 */
	public JSONObject currentAction = null;
	/**
	 * A non-null value selects prefs-backed loading and saving; null selects the GestureMapper
	 * maps.
	 */
	public PrefsBackup prefs = null;
	
	// ui - set from the arguments
	public boolean chooserMode = false;
	
	/** Appends the macro commands of a reserved action to the given command list */
	public static void buildCommands(int actionId, String arg1, ArrayList<JSONObject> commands) throws JSONException
	{
		JSONObject command;
		// Action ids other than 5 and 9 add nothing. Id 5 adds five commands and id 9 adds three,
		// and in both cases the last command is added after the switch.
		switch (actionId)
		{
			case 5:
				command = new JSONObject();
				command.put("c", 18);
				command.put("a1", arg1);
				commands.add(command);
				command = new JSONObject();
				command.put("c", 20);
				command.put("a1", "error");
				commands.add(command);
				command = new JSONObject();
				command.put("c", 6);
				command.put("a1", 100);
				commands.add(command);
				command = new JSONObject();
				command.put("c", 5);
				command.put("a1", 0);
				commands.add(command);
				command = new JSONObject();
				command.put("c", 6);
				command.put("a1", 200);
			break;

			case 9:
				command = new JSONObject();
				command.put("c", 9);
				commands.add(command);
				command = new JSONObject();
				command.put("c", 7);
				command.put("a1", "error");
				commands.add(command);
				command = new JSONObject();
				command.put("c", 14);
				command.put("a1", AppUtils.getLocalizedString("msg_error"));
			break;

			default:
			return;
		}
		commands.add(command);
	} // end method
	
	
	/**
	 * Builds one macro from the entries of r, each in the form 'id`arg', and stores it under a
	 * fresh id. A null first entry forces the GestureMapper custom map; otherwise a non-null
	 * groupName opens that group's prefs and reads S_10252 from them, starting with an empty map
	 * if the value is missing or unparsable.
	 */
	public static void saveMacro(LinkedList<String> r, String groupName, String macroTitle)
	{
		JSONObject actions = null;
		PrefsBackup prefs = null;
		if (r .size()> 0  && r .get(0)==null)
			groupName = null;
		
		if (groupName!=null)
		{
			prefs = new PrefsBackup(groupName, "");
			String cfg = prefs.getString("S_10252", null);
			try { actions =  (cfg==null ? null : new JSONObject(cfg)); } catch (Exception e) {}
			if (actions==null)
				actions = new JSONObject();
		}		
		else
			actions = GestureMapper.getInstance(AppContext.instance.context).getCustomMap();
		
		// build a macro from the reserved actions in the list
		Macro macro = new Macro();
		ArrayList<JSONObject> commands = macro.getCommands();
		// The toggle commands come first, then the reserved-action commands in list order, and the
		// id 9 commands close the macro.
		MacroEditorFragment.addToggleCommands(commands);

		for (int i=0; i<r.size(); i++)
		{
			String actionNo = r.get(i);
			if (actionNo != null)
			{
				// For example, '5`foo' gives command 5 with argument 'foo'. Entries whose code
				// fails to parse or is not positive are skipped, and an entry without a backtick
				// throws inside the guarded call and adds nothing.
				String[] codes = actionNo.split("`");
				int command = 0;
				try { command = Integer.valueOf(codes[0]); } catch (Exception e) {}
				if (command > 0)	
					try { buildCommands(command, codes[1], commands); } catch (Exception e) {}
			}				
		}
		
		// closing commands
		try { buildCommands(9, null, commands); } catch (Exception e) {}

		// now store created macro
		int newId = GestureMapper.generateUniqueId(actions);
		macro.title = macroTitle;
		macro.modified = true;
		macro.formalName = "" + newId;
		macro.id = newId;
		macro.setCommands(commands);
		
		try { actions.put("" + newId, macro.toJson()); } catch (Exception e) { }
		
		if (prefs!=null)
		{
			prefs.putString("S_10252", actions.toString());
			prefs.save();
		}
		else
			GestureMapper.getInstance(AppContext.instance.context).saveCustomGestures(actions);	
	}
	
	
	/**
	 * Returns one 'id`displayName' string per action whose value is a JSON object or a string that
	 * parses as one. Other values are skipped, so the result can be shorter than actions.length();
	 * the order follows the key iterator.
	 */
	public static String[] toStringArray(JSONObject actions)
	{
		if (actions.length() == 0)
			return new String[0];

		Iterator<String> keys = actions.keys();
		ArrayList<String> out = new ArrayList<>(actions.length());

		while (keys.hasNext())
		{
			String action = keys.next();
			JSONObject macro = actions.optJSONObject(action);
			if (macro==null)
				try { macro = new JSONObject(actions.optString(action)); } catch (Exception e) {}	
			if (macro==null) 
				continue;

			String title = GestureMapper.getDisplayName(macro);
			out.add(action + "`" + title);			
		}

		return out.toArray(new String[out.toArray().length]);
	} // end method
	

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResultHost(requestCode, resultCode, intent);
		// Non-OK results are ignored. Request 2 carries the app picked in NativeAppsPage, 107 the
		// delete confirmation, and 108 and 521 a new and an edited macro from MacroEditorActivity;
		// 521 stores with forceNew, so an existing id is overwritten.
		if (resultCode != Activity.RESULT_OK) return;
		
		switch(requestCode)
		{
			case 2:
			 	
			 	Bundle b = intent.getExtras();
			 	this.addLaunchAppAction(b.getString("package", null), b.getString("activity", null), b.getString("name", null));
			break;
			
			case 107:
				
				int p = intent.getIntExtra("position", 0);
				// Only position 500 of the ok/cancel list deletes, and passing false skips asking
				// a second time.
				if (p == 500)  
					this.removeCurrent(false);
			break;

			case 521:
			case 108:
				
				this.storeMacro(MacroEditorActivity.getCurrentMacro(), (requestCode == 521));	
			break;
		}
	}
	
	
	@Override
	public boolean canHandleIntent(Intent intent) 
	{
		// ready is set before the null check, so it stays set even when false is returned.
		this.ready = true;
		if (activity==null) return false;
						
		intent.putExtra("title", translate("title_ownactions"));
		intent.putExtra("strings", new int[]{R.array.nostrings});
		
		return super.canHandleIntent(intent);
	}
	
	@Override
	public void updateItem(int stringIndex, boolean initial) 
	{
		if(!moveAndShow(stringIndex, initial)) return;
		// currentItem is used as the action id key here, in editCurrentMacro and in removeCurrent.
		currentAction = actions.optJSONObject(""+currentItem);
		if (currentAction == null) return;
						
		String font = "Color='" + colors.valueColor + "'";
		bodyView.setText(Html.fromHtml(displayText+"<br/><font "+font+">" + "" + "</font>"));		
		if (!initial)
		{
			String textHint = (hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "");
			String textAction = "";
			
			String text = textHint + currentText + " " + textAction + buildCountText();
			AppContext.instance.speech.speak(text);
		}
	}
	
	@Override
	public void selectItem(int stringIndex)
	{
		// items are only picked in chooser mode
		if (chooserMode)
		{
			if (items == null || items.length==0) return;
			// Passes currentItem rather than stringIndex to the base selection.
			super.selectItem(currentItem);
		}
	}

	@Override
	public boolean handleMenuAction(int command)
	{
		switch(command)
		{
			case 513:
				removeCurrent(true);
			break;

			case 521:
				editCurrentMacro();
			break;

			case 1:			
				openMacroEditor();
			break;

			case 2:
			
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", NativeAppsPage.class.getCanonicalName());
				intent.putExtra("chooser", true);
				
				startActivityForResultHost(intent, 2);	
			break;
		}

		return true;
	}

	@Override
    public void onKeyActionS1()
	{
		// no context menu in chooser mode
		if (chooserMode) return;
		// When currentAction is null, the slots get 521 and 513; an action with a 'class' key gets
		// only 521; any other action leaves both slots at 0.
		int[] customCommands = {0,0};
		if (currentAction == null)
		{
			customCommands[0] = 521;
			customCommands[1] = 513;
		}
		else if (currentAction.has("class"))
			customCommands[0] = 521;
			
		startIntList( translate("title_menu"), R.array.customactionscontextstr, customCommands, 0, 103 );
	}

	@Override
    public void onKeyActionU1()
	{
		if (chooserMode) return;
		if (items == null || items.length==0) return;
		this.removeCurrent(true);
	}
	
	@Override
	public void onArgumentsLoaded(Bundle arguments)
	{
		// Also called from saveAll with null arguments, which reloads the stored maps and rebuilds
		// items while leaving chooserMode unchanged.
		gestureStore = GestureMapper.getInstance(getContextHost());
		prefs = SettingsActivity.settingsHostOrNull();
		if (prefs == null) 
		{
			// On this branch webActions is not loaded.
			actions = gestureStore.getCustomMap();
			nativeActions = gestureStore.getNativeMap();
		}
		else
		{
			try
			{
				String cfg = prefs.getString("S_10252", "{}");
				if (cfg!=null)
					actions = new JSONObject(cfg);	
				if (actions==null)
					actions = new JSONObject();	
								
				JSONObject maps = new JSONObject(prefs.getString("S_10235", "{}"));
				nativeActions = maps.optJSONObject("native");
				if (nativeActions==null) nativeActions = new JSONObject();	

				webActions = maps.optJSONObject("web");
				if (webActions==null) webActions = new JSONObject();
			}
			catch(Exception e) 
			{ 				
				// A parse error in either stored map closes the screen.
				this.finishActivity();
				return;
			} 
		}
		
		// On the prefs branch actions is already non-null here, so this check acts only on the
		// GestureMapper result.
		if (actions==null)
		{
			this.finishActivity();
			return;
		}
				
		items = toStringArray(actions);
		
		if (arguments != null)
			chooserMode = arguments.getBoolean("chooser", false);
	} // end method
		
	public void addLaunchAppAction(String packageName, String className, String appName ) 
	{
		// Any null or empty argument cancels. The macro gets a command 6 with 50, then a command 2
		// carrying the package and class, and it is stored as new.
		if (packageName==null || packageName.length()==0 || className==null || className.length()==0 || appName==null || appName.length()==0) return;
		final Macro macro = new Macro();
		int newId = GestureMapper.generateUniqueId(actions);
		macro.id = newId; 
		macro.formalName = "" + newId; 
		macro.modified = true;
		// The title is the text after the first backtick of the localized launch string, followed
		// by appName.
		macro.title = translate("item_macroCommand_launchApplication").split("`")[1] + " " + appName;
		
		try
		{
			// add to macro 
			ArrayList<JSONObject> commands = macro.getCommands();
			JSONObject command = new JSONObject();
			command.put("c", 6);
			command.put("a1", 50);
			commands.add(command);
			JSONObject launch = new JSONObject();
			launch.put("c", 2);
			launch.put("a1", packageName);
			launch.put("a2", className);
			commands.add(launch);
			macro.setCommands(commands);
			storeMacro(macro, true);
			
			// select the newly added item
			itemIndex = items.length - 1;
		}
		catch(Exception e){}		
	}
	
	public void openMacroEditor()
	{
		final Macro macro = new Macro();
		int newId = GestureMapper.generateUniqueId(actions);
		// Only formalName is set here. The edited macro comes back as request 108 and is stored
		// without overwriting an existing id.
		macro.formalName = "" + newId; 
		
		Intent intent = new Intent( getContextHost(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", MacroEditorActivity.class.getCanonicalName());
		intent.putExtra("macrojson", macro.toString());
		intent.putExtra("toedit", (long) newId);
		intent.putExtra("isaction", true);
		
		startActivityForResultHost(intent, 108);	
	} // end method	
	
	
	public void editCurrentMacro() 
	{
		if (currentAction == null) return;
			
		Intent intent = new Intent( getContextHost(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", MacroEditorActivity.class.getCanonicalName());
		intent.putExtra("macrojson", currentAction.toString());
		intent.putExtra("toedit", (long) currentItem);
		intent.putExtra("isaction", true);
		
		startActivityForResultHost(intent, 521);	
	} // end method
	
	
	/**
	 * With rebuildNativeMap set, the native and web maps are written as well, or saveCurrentMaps
	 * is called when there are no prefs. Write failures on the prefs path are swallowed.
	 */
	public void saveAll(boolean rebuildNativeMap)
	{
		if (prefs == null)
		{
			gestureStore.saveCustomGestures(actions);
			if (rebuildNativeMap)
				gestureStore.saveCurrentMaps();
		}
		else		
			try 
			{ 
				prefs.putString("S_10252", actions.toString());
				if (rebuildNativeMap)
				{
					JSONObject o = new JSONObject();
					o.put("native", nativeActions);	
					o.put("web", webActions);	
					prefs.putString("S_10235", o.toString());
				}
				prefs.save(); 
			} 
			catch (Exception e) 
			{ 				
			} 
		
		// Reloads from storage so that items matches what was saved, then wraps itemIndex to 0 if
		// it is past the end of a shorter list, and redraws and speaks the item.
		onArgumentsLoaded(null);
		if (itemIndex >= items.length) itemIndex=0;
		updateItem(0, false);		
	}
	
	public void storeMacro(Macro macro, boolean forceNew)
	{
		// Null or unmodified macros are ignored.
		if (macro==null || !macro.modified) return;
		int id = (int)macro.id;
		
		// A nonzero id is stored when forceNew is set or the id is new. An id of 0, or an existing
		// id with forceNew false, reaches the error notice instead.
		if (id != 0 && (forceNew || !actions.has("" + id)))
		{
			try
			{
				actions.put("" + id,  macro.toJson()); 
				saveAll(false);
			} 
			catch (Exception e) 
			{ 				
			} 
			return;
		}
		
		this.showNotice(1, "", translate("msg_unknownerror"));	
	}
	
	public void removeCurrent(boolean askUser)
	{
		if (askUser) 
		{
			// The answer comes back as request 107, which calls this method again with false.
			this.showIntList(translate("title_deleteitem"), R.array.okcancelstr, 107);
			return;
		}
		
		actions.remove(""+currentItem);
		// The native map is rebuilt only if an entry pointing at the removed action was found.
		boolean actionRemovedFound = GestureMapper.removeMatchingEntries(nativeActions, currentItem);
		
		saveAll(actionRemovedFound);
	}
	
} // end class
