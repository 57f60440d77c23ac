/*
 * Indexes command phrases in lowercase, optionally stripped of combining diacritical marks and
 * expanded by one inflection rewrite. loadCommands reads only settings from the JSON, the
 * inflections array and the throwdiacritics flag, and adds no phrases, so it must run before
 * addCommand for those settings to shape stored phrases. match strips marks from the spoken text
 * with the same pattern, always uses the backward scan, and uses higher thresholds than
 * CommandMatcher.
 */
package app.speech;

import java.text.Normalizer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

//=============================================================================================================================================================================================
public class DiacriticMatcher extends CommandMatcher
{
	/**
	 * Set only when throwdiacritics is above 0; shared by addCommand and match so phrases and
	 * spoken text lose their marks the same way.
	 */
	public Pattern diacriticPattern = null;
	
	//---------------------------------------------------------------------------------------------------
	public DiacriticMatcher()
	{
		strongThreshold = 200;
		minThreshold = 70;
	}

	//---------------------------------------------------------------------------------------------------
	@Override public void addCommand(String cmd, String data)
	{
		if (cmd == null || cmd.length() == 0 || data == null) return;
		
		// inflection rules are applied at most once
		boolean nr = inflections == null || inflections.length() == 0;
		
		if (diacriticPattern != null)
			cmd = diacriticPattern.matcher(Normalizer.normalize(cmd, Normalizer.Form.NFD).toLowerCase()).replaceAll("");
		else cmd = cmd.toLowerCase();
		
		for (;;)
		{
			// With two or more backtick parts, the first two are also stored joined in both
			// orders; those joined forms and single-part phrases get data prefixed with "!", e.g.
			// "red`car" with data 5 stores "red car" and "car red" as "!5", and "red" and "car" as
			// "5".
			String[] parts = cmd.split("`");
			
			if (parts.length > 1)
			{
				index.a(parts[0]+" "+parts[1], "!"+data);
				index.a(parts[1]+" "+parts[0], "!"+data);
			}
			
			for (int i = 0; i < parts.length; i++)
			{
				if (parts[i] == null || parts[i].length() == 0) continue;
				
				index.a(parts[i], (parts.length == 1 ? "!" : "")+data);
			}
			
			// Without rules the loop ends after one pass; otherwise it runs at most twice, the
			// original and then one rewritten form if applyRules changed it.
			if (nr) break;
			
			String ncmd = applyRules(inflections, cmd);
			
			if (cmd.equals(ncmd)) break;
			
			cmd = ncmd;
			nr = true;
		}
	}

	//---------------------------------------------------------------------------------------------------
	@Override public boolean loadCommands(JSONObject json)
	{
		// inflections and diacriticPattern are both reset on every load.
		inflections = null;
		diacriticPattern = null;
		
		if (json != null)
		{
			inflections = json.optJSONArray("inflections");
			
			// Any value above 0 turns stripping on; a missing key reads as 0.
			if (json.optInt("throwdiacritics") > 0)
				diacriticPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		}
		
		return true;
	}
	
	//---------------------------------------------------------------------------------------------------
	@Override public boolean match(String spk)
	{
		// Forces the backward scan whatever mode was set before.
		mode = 0;
		
		if (diacriticPattern != null)
			spk = diacriticPattern.matcher(Normalizer.normalize(spk, Normalizer.Form.NFD)).replaceAll("");
		
		return super.match(spk);
	}
}
