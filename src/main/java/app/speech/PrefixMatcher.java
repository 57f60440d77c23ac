/*
 * A CommandMatcher whose loadCommands reads nothing from the JSON and reports success, and whose
 * match always uses the backward scan, trying the longest span from each start word first.
 */
package app.speech;

import org.json.JSONObject;

//=============================================================================================================================================================================================
public class PrefixMatcher extends CommandMatcher
{
	//---------------------------------------------------------------------------------------------------
	@Override public boolean loadCommands(JSONObject json)
	{
		return true;
	}

	//---------------------------------------------------------------------------------------------------
	@Override public boolean match(String spk)
	{
		mode = 0;
		
		return super.match(spk);
	}
}
