// Stand-in for the obfuscated fuzzy string index: keys (phrases) with their data, searched by
// similarity. The score is the edit-distance similarity of the lower-cased, trimmed query and key,
// 100 * (1 - distance / longer length).
package e.b.a.a;

import java.util.ArrayList;
import java.util.Locale;

public class e_2
{
	public final ArrayList<String> keys = new ArrayList<>();
	public final ArrayList<Object> values = new ArrayList<>();

	/** Adds a key with its data; a key may be added with several data. */
	public synchronized void a(String key, Object value)
	{
		if (key == null) return;
		keys.add(key);
		values.add(value);
	}

	/** The keys whose score for the query reaches the threshold, best first. */
	public synchronized ArrayList<c_2> f(String query, float threshold)
	{
		ArrayList<c_2> hits = new ArrayList<>();
		if (query == null) return hits;
		String q = query.trim().toLowerCase(Locale.ROOT);
		for (int i = 0; i < keys.size(); i++)
		{
			float score = similarity(q, keys.get(i).trim().toLowerCase(Locale.ROOT));
			if (score >= threshold) hits.add(new c_2(values.get(i), keys.get(i), score));
		}
		hits.sort((x, y) -> Float.compare(y.score, x.score));
		return hits;
	}

	public static float similarity(String s, String t)
	{
		int longer = Math.max(s.length(), t.length());
		if (longer == 0) return 100f;
		int[] prev = new int[t.length() + 1];
		int[] cur = new int[t.length() + 1];
		for (int j = 0; j <= t.length(); j++) prev[j] = j;
		for (int i = 1; i <= s.length(); i++)
		{
			cur[0] = i;
			for (int j = 1; j <= t.length(); j++)
			{
				int cost = s.charAt(i - 1) == t.charAt(j - 1) ? 0 : 1;
				cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
			}
			int[] swap = prev;
			prev = cur;
			cur = swap;
		}
		return 100f * (1f - (float) prev[t.length()] / longer);
	}
}
