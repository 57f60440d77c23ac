// Stand-in for ExoPlayer's stream metadata (Metadata): the entries (such as a stream title) read
// from the media; its text form lists them.
package com.google.android.exoplayer2.metadata;

import java.util.ArrayList;
import java.util.List;

public class Metadata
{
	public final List<String> entries;

	public Metadata(List<String> entries)
	{
		this.entries = new ArrayList<>(entries);
	}

	/** The number of entries. */
	public int length()
	{
		return entries.size();
	}

	@Override
	public String toString()
	{
		return String.join(", ", entries);
	}
}
