/*
 * Builds an index of command phrases and matches spoken text against it by querying word-aligned
 * substrings. Phrases enter through addCommand, addCommands or loadCommands, each storing phrase
 * and data in the e_2 index via a(). match splits the input at spaces into spaceOffsets, clears
 * the shared candidates set, then runs the backward or forward scan chosen by mode. Each scan
 * queries the index with f() and keeps results whose c() reaches minThreshold in the sorted
 * candidates set, which callers read through getCandidates after match returns true.
 */
package app.speech;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;

import e.b.a.a.c_2;
import e.b.a.a.e_2;

//=============================================================================================================================================================================================
public class CommandMatcher
{	
	public e_2 index = null;
	
	/**
	 * Cleared at the start of each match, so after a call it holds only that call's results;
	 * ordering comes from the comparator built in the constructor.
	 */
	public TreeSet<Candidate> candidates = null;
	
	/**
	 * Word boundaries of the last matched string: 0, every space index, then the length, e.g.
	 * "turn on light" gives [0,4,7,13].
	 */
	public int[] spaceOffsets;
	/**
	 * A result whose c() is at or above strongThreshold stops a scan from trying further spans;
	 * results below minThreshold are dropped, and minThreshold is also passed to f().
	 */
	public float strongThreshold = 100;
	public float minThreshold = 60;
	
	// 0: shrink the phrase from its end, 1: shrink the phrase from its start
	public int mode = 0;
	
	/**
	 * Rewrite rules in applyRules format; null here, and read by DiacriticMatcher when it adds
	 * phrases.
	 */
	public JSONArray inflections = null;
	
	//---------------------------------------------------------------------------------------------------
	public CommandMatcher()
	{
		index = new e_2();
		
		if (candidates == null)
		{
			// Orders by c() ascending, then by length of b(), then by a() as a String; two
			// candidates equal on all three count as one in the TreeSet, so only the first added
			// is kept, whatever their end offsets.
			candidates = new TreeSet<Candidate>(
				(Candidate a, Candidate b) ->
				{
					int sd = (int)Math.signum(a.match.c()-b.match.c());

					if (sd != 0) return sd;

					int len = a.match.b().length()-b.match.b().length();

					if (len != 0) return len;

					return ((String)a.match.a()).compareTo((String)b.match.a());
				});
		}
	}

	//---------------------------------------------------------------------------------------------------
	// rules have the form "regex/replacement"; the first rule that changes the source wins
	public static String applyRules(JSONArray rules, String source)
	{
		// Null or empty input returns as is without reading any rule.
		if (source == null || source.length() == 0) return source;
		
		for (int i = 0; i < rules.length(); i++)
		{
			String rule = rules.optString(i);
			
			if (rule != null && rule.length() != 0)
			{
				// A slash always splits, so neither side of a rule can contain one; a rule with an
				// empty replacement such as "s$/" splits into a single part and is skipped. Rule
				// "a/e" on "cat" gives "cet".
				String[] parts = rule.split("/");
				
				if (parts != null && parts.length >= 2)
				{
					String resp = source.replaceAll(parts[0], parts[1]);
					
					// Returning here means later rules never see this rule's output.
					if (!source.equals(resp)) return resp;
				}
			}
		}
		
		return source;
	}
	
	//---------------------------------------------------------------------------------------------------
	public void addCommand(String cmd, String data)
	{
		// Stores the phrase unchanged; DiacriticMatcher overrides this to normalise the phrase
		// first.
		index.a(cmd, data);
	}

	//---------------------------------------------------------------------------------------------------
	// each command is "id`text"; extra phrases for the id come from json["#id"].cmds
	public void addCommands(String[] commands, JSONObject json)
	{
		if (commands == null || commands.length == 0) return;
		
		for (int i = 0; i < commands.length; i++)
		{
			try
			{
				// parts[0] is the id, parts[1] the phrase; an entry without a backtick throws on
				// parts[1], and the catch skips only that entry.
				String[] parts = commands[i].split("`");

				index.a(parts[1], parts[0]);
				
				if (json != null)
				{
					// Extra phrases are looked up under "#" plus the id, e.g. "12`open menu" also
					// indexes every string in json["#12"].cmds, all with data "12".
					JSONObject co = json.optJSONObject("#"+parts[0]);
					
					if (co != null)
					{
						JSONArray arr = co.optJSONArray("cmds");
						
						if (arr != null)
						{
							for (int j = 0; j < arr.length(); j++)
								index.a(arr.optString(j), parts[0]);
						}
					}
				}
			}
			catch (Exception e0) {}
		}
	}

	//---------------------------------------------------------------------------------------------------
	public boolean loadCommands(JSONObject json)
	{
		if (json == null) return false;
		
		// av stays 0 if the version lookup fails, and then every entry with an "a" above 0 is
		// skipped.
		int av = 0;
		
		try { AppContext context = AppContext.instance; av = context.context.getPackageManager().getPackageInfo(context.context.getPackageName(), 0).versionCode; }
		catch (Exception e0) {}
		
		for (Iterator<String> it = json.keys(); it.hasNext(); )
		{
			try
			{
				String key = it.next();
				
				if (key != null && key.startsWith("#"))
				{
					// The key after "#" must parse as an integer, and the data is re-rendered from
					// it, so "#007" is stored as "7"; a non-numeric key shows a dialog and returns
					// false, leaving phrases indexed before it in place.
					int cc = Integer.valueOf(key.substring(1));
					JSONObject co = json.getJSONObject(key);
					
					// skip commands that need a newer app version
					if (co.optInt("a", 0) > av) continue;
					
					JSONArray arr = co.optJSONArray("cmds");
					
					if (arr != null)
					{
						for (int i = 0; i < arr.length(); i++)
							index.a(arr.getString(i), cc+"");
					}
				}
			}
			catch (Exception e0) { AppUtils.showDialog(0, "", e0.toString()); return false; }
		}
		
		return true;
	}
	
	//---------------------------------------------------------------------------------------------------
	public boolean match(String spk)
	{
		if (spk == null || spk.length() == 0) return false;
		
		// With n words this gives n+1 offsets, so scans run over word indices 0 to n; a single
		// word "light" gives [0,5].
		spaceOffsets = findSpaces(spk, true);
		// Without this, candidates from an earlier call would mix into this result.
		candidates.clear();
		
		try
		{
			// Any exception in a scan is swallowed and reported as no match, and a mode other than
			// 0 or 1 also returns false.
			if (mode == 0) return matchWordsBackward(spk, 0, spaceOffsets.length-1);
			if (mode == 1) return matchWordsForward(spk, 0, spaceOffsets.length-1);
		}
		catch (Exception e0) {}

		return false;
	}

	//---------------------------------------------------------------------------------------------------
	public int[] findSpaces(String str, boolean first_last)
	{
		ArrayList<Integer> sc = new ArrayList<Integer>();
		int i = 0;
		
		// With first_last, 0 and the length bracket the space indices, so every word lies between
		// two adjacent entries.
		if (first_last) sc.add(0);
		
		while (i >= 0 && i < str.length())
		{
			// Search resumes one past each space found, so consecutive spaces give adjacent
			// offsets and thus empty words.
			i = str.indexOf(" ", i);

			if (i < 0) break;

			sc.add(i);
			i++;
		}
		
		if (first_last) sc.add(str.length());
		
		// Reachable only when first_last is false and the string has no space.
		if (sc.size() == 0) return new int[0];

		int[] ret = new int[sc.size()];

		for (i = 0; i < sc.size(); i++)
			ret[i] = sc.get(i);
		
		return ret;
	}

	//---------------------------------------------------------------------------------------------------
	public TreeSet<Candidate> getCandidates()
	{
		return candidates;
	}

	//---------------------------------------------------------------------------------------------------
	public boolean matchWordsForward(String spk, int from, int to)
	{
		int i, j;
		c_2 nc;

		// Keeps the end fixed at word index to and moves the start right, so "turn on light" is
		// tried as "turn on light", " on light", " light"; spans after the first keep their
		// leading space.
		for (i = from; i < to; i++)
		{
			ArrayList<c_2> matched = index.f(spk.substring(spaceOffsets[i], spaceOffsets[to]), minThreshold);
			boolean sm = false;
			
			for (j = 0; j < matched.size(); j++)
			{
				nc = matched.get(j);

				if (nc.c() < minThreshold) continue;
				
				candidates.add(new Candidate(spaceOffsets[i], spaceOffsets[to], nc));
				
				// A strong result here ends the outer loop, so no shorter suffix is tried.
				if (nc.c() >= strongThreshold) sm = true;
			}
			
			if (sm) break;
		}
		
		// True when any span tried kept a result, not only the last one.
		return candidates.size() != 0;
	}

	//---------------------------------------------------------------------------------------------------
	public boolean matchWordsBackward(String spk, int from, int to)
	{
		int i, j;
		c_2 nc;

		// For each start word from left to right, the inner loop tries the longest span first and
		// shrinks it from the end; a strong result ends only the inner loop, so three words take
		// at most six queries.
		while (from < to)
		{
			for (i = to; i > from; i--)
			{
				ArrayList<c_2> matched = index.f(spk.substring(spaceOffsets[from], spaceOffsets[i]), minThreshold);
				boolean sm = false;
				
				for (j = 0; j < matched.size(); j++)
				{
					nc = matched.get(j);

					if (nc.c() < minThreshold) continue;
					
					candidates.add(new Candidate(spaceOffsets[from], spaceOffsets[i], nc));
					
					if (nc.c() >= strongThreshold) sm = true;
				}
				
				// Breaking here skips the shorter spans from this start word only; from still
				// advances.
				if (sm) break;
			}
			
			from++;
		}
		
		return candidates.size() != 0;
	}
}
