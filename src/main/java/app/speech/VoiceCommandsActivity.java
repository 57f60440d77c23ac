/*
 * Shows voice command help as a two-level list built from the JSON held by VoiceCommands. With
 * category -1 it lists the "categories" array, and choosing one reopens this class inside
 * UIUniversalActivity with currentItem as categorytoshow. Otherwise it lists each visible "#id"
 * entry as "id`first phrase", filtered by the entry's "c" list when category is above 0. Choosing
 * a command builds a notice with its description, a version warning if needed, and all its
 * phrases.
 */
package app.speech;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

//=============================================================================================================================================================================================
public class VoiceCommandsActivity extends ListDialogActivity
{
	public JSONObject commandsJson = null;
	/**
	 * commandEntry and commandList are scratch values reused by both onArgumentsLoaded and
	 * selectItem.
	 */
	public JSONObject commandEntry = null;
	public JSONArray commandList = null;
	/**
	 * Stays 0 if the lookup fails, and then every entry with an "a" above 0 gets the version
	 * warning.
	 */
	public int appVersion;
	/**
	 * -1 lists categories, 0 lists commands from every category, and a positive value filters by
	 * the entry's "c" list.
	 */
	public int category;
	
	//---------------------------------------------------------------------------------------------------
	@Override public boolean canHandleIntent(Intent intent)
	{
		if (activity == null) return false;
		
		intent.putExtra("title", translate("title_voicecommandshelp"));
		intent.putExtra("strings", new int[] { R.array.nostrings });
		
		return super.canHandleIntent(intent);
	}
	
	//---------------------------------------------------------------------------------------------------
	@Override public void onArgumentsLoaded(Bundle argv)
	{
		// The command JSON must be ready before the help can be built; otherwise a notice is shown
		// and the screen closes.
		if (!VoiceCommands.getInstance(false).isReady())
		{
			showNotice(1, "", translate("msg_voicecommandsnotavailable"));
			
			finishActivity();
			return;
		}
		
		try { appVersion = getPackageManager2().getPackageInfo(getContextHost().getPackageName(), 0).versionCode; }
		catch (Exception e0) {}
		
		// A missing key gives -1 and the category list; a null bundle leaves category at 0, which
		// lists every command.
		if (argv != null) category = argv.getInt("categorytoshow", -1);
		
		commandsJson = VoiceCommands.getInstance(false).getCommands();
		
		if (category == -1)
		{
			commandList = commandsJson.optJSONArray("categories");
			
			if (commandList == null || commandList.length() == 0)
			{
				finishActivity();
				return;
			}
			
			items = new String[commandList.length()];

			// every category has to be in the form "id`name"
			for (int i = 0; i < items.length; i++)
			{
				items[i] = commandList.optString(i);
				
				// One malformed category closes the whole screen rather than being skipped.
				if (items[i] == null || !items[i].contains("`"))
				{
					finishActivity();
					return;
				}
			}
		}
		else
		{
			ArrayList<String> cmds = new ArrayList<>(100);
			
			for (Iterator<String> it = commandsJson.keys(); it.hasNext(); )
			{
				String key = it.next();
				
				if (key != null && key.startsWith("#"))
				{
					commandEntry = commandsJson.optJSONObject(key);
					
					// Entries with "h" above 0 never appear in the help.
					if (commandEntry == null || commandEntry.optInt("h") > 0) continue;
					
					if (category > 0)
					{
						String catlist = commandEntry.optString("c");
						// Matching with commas on both sides means category 3 matches ",1,3," but
						// not ",13,", and an id at either end of the list needs a comma beside it.
						if (catlist == null || !catlist.contains(","+category+",")) continue;
					}
					
					commandList = commandEntry.optJSONArray("cmds");
					
					if (commandList == null || commandList.length() == 0) continue;
					
					// Integer.valueOf drops leading zeros, so "#007" with first phrase "lights"
					// gives "7`lights"; a non-numeric key is skipped.
					try { cmds.add(Integer.valueOf(key.substring(1))+"`"+commandList.getString(0)); }
					catch (Exception e0) {}
				}
			}
			
			// With no matching commands the method returns without setting items.
			if (cmds.size() == 0) return;
			
			items = cmds.toArray(new String[cmds.size()]);
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	@Override public void selectItem(int index)
	{
		// A negative category means this list shows categories, so choosing one opens the command
		// list for it.
		if (category < 0)
		{
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("uiclassname", VoiceCommandsActivity.class.getCanonicalName());
			intent.putExtra("categorytoshow", currentItem);

			startActivityHost(intent);
		}
		else
		{
			// Looked up with the same "#" key form used when the list was built.
			commandEntry = commandsJson.optJSONObject("#"+currentItem);
			if (commandEntry == null) return;
			
			commandList = commandEntry.optJSONArray("cmds");
			if (commandList == null) return;
			
			String desc = commandEntry.optString("desc");
			
			StringBuffer sb = new StringBuffer();
			
			// Entries needing a newer app version than appVersion get the warning line first.
			if (commandEntry.optInt("a", 0) > appVersion)
			{
				sb.append(translate("msg_toooldcorvus")+"<br/>");
			}
			
			// substring(2) drops the first two characters of this translated string before ":" is
			// appended.
			sb.append(AppUtils.formatColoredText(colors.labelColor,
				translate("item_calendarAddReminder_description").substring(2)+":<br/>"));
			
			sb.append(AppUtils.formatColoredText(colors.listTextColor, desc)+
				"<br/><br/>");
			
			sb.append(AppUtils.formatColoredText(colors.labelColor, translate("title_commands"))+"<br/>");
			
			// Every phrase, the last one included, is followed by a comma and a line break.
			for (int i = 0; i < commandList.length(); i++)
			{
				sb.append(AppUtils.formatColoredText(colors.listTextColor, commandList.optString(i)+",<br/>"));
			}
			
			showNotice(12, "", sb.toString());
		}
	}
}
