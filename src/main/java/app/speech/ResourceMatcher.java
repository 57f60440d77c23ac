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
		
		Resources resources = context.androidContext.getResources();
		
		// Strings from menuStrings take precedence, and the bundled resource arrays are used only
		// when they are null. Each entry must be in "id`text" form for addCommands.
		if (context.menuStrings.getMainMenu() != null) addCommands(context.menuStrings.prepare(context.menuStrings.getMainMenu()), json);
			else addCommands(context.menuStrings.prepare(resources.getStringArray(R.array.mainmenustr)), json);
		
		if (context.menuStrings.getApplications() != null) addCommands(context.menuStrings.prepare(context.menuStrings.getApplications()), json);
			else addCommands(context.menuStrings.prepare(resources.getStringArray(R.array.applicationsstr)), json);
		
		// Time and calendar commands have no override and always come from resources.
		addCommands(context.menuStrings.prepare(resources.getStringArray(R.array.timecalendarstr)), json);
		
		return true;
	}

	//---------------------------------------------------------------------------------------------------
	@Override public boolean match(String spk)
	{
		mode = 0;
		
		return super.match(spk);
	}
}
