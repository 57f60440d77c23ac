/*
 * Fills the index from menu, application and time/calendar string lists rather than from commands
 * in the JSON, which only supplies extra phrases per id through addCommands. Each list passes
 * through deviceProfile.filterEnabledItems before addCommands splits its entries as "id`text".
 * match always uses the backward scan.
 */
package app.speech;

import android.content.res.Resources;

import org.json.JSONObject;

import app.core2.AppContext;

import sk.rentario.corvus.R;

//=============================================================================================================================================================================================
public class ResourceMatcher extends CommandMatcher
{
	//---------------------------------------------------------------------------------------------------
	@Override public boolean loadCommands(JSONObject json)
	{
		AppContext context = AppContext.instance;
		
		Resources resources = context.context.getResources();
		
		// A menu list from the device profile, when present, replaces the bundled main menu array.
		if (context.deviceProfile.getMenu() != null) addCommands(context.deviceProfile.filterEnabledItems(context.deviceProfile.getMenu()), json);
			else addCommands(context.deviceProfile.filterEnabledItems(resources.getStringArray(R.array.mainmenustr)), json);
		
		// The same choice as for the menu: the profile's application list wins over the bundled
		// array.
		if (context.deviceProfile.getApplications() != null) addCommands(context.deviceProfile.filterEnabledItems(context.deviceProfile.getApplications()), json);
			else addCommands(context.deviceProfile.filterEnabledItems(resources.getStringArray(R.array.applicationsstr)), json);
		
		// Time and calendar phrases always come from the bundled array.
		addCommands(context.deviceProfile.filterEnabledItems(resources.getStringArray(R.array.timecalendarstr)), json);
		
		return true;
	}

	//---------------------------------------------------------------------------------------------------
	@Override public boolean match(String spk)
	{
		mode = 0;
		
		return super.match(spk);
	}
}
