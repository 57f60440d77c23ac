/*
 * A CommandMatcher whose loadCommands reads nothing from the JSON and reports success, so loading
 * adds no phrases to its index.
 */
package app.speech;

import org.json.JSONObject;

//=============================================================================================================================================================================================
public class AcceptAllMatcher extends CommandMatcher
{
	//---------------------------------------------------------------------------------------------------
	@Override public boolean loadCommands(JSONObject json)
	{
		return true;
	}
}
