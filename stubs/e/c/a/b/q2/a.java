// Stand-in for the obfuscated ExoPlayer stream metadata (Metadata): the entries (such as a stream
// title) read from the media; its text form lists them.
package e.c.a.b.q2;

import java.util.ArrayList;
import java.util.List;

public class a
{
	public final List<String> entries;

	public a(List<String> entries)
	{
		this.entries = new ArrayList<>(entries);
	}

	/** The number of entries. */
	public int g()
	{
		return entries.size();
	}

	@Override
	public String toString()
	{
		return String.join(", ", entries);
	}
}
