// Stand-in for the obfuscated ExoPlayer media source (MediaSource): the media item a player
// prepares, with the data source factory that reads it.
package e.c.a.b.s2;

import e.c.a.b.k1;

public class h0
{
	public final k1 mediaItem;
	public final Object dataSourceFactory;

	public h0(k1 mediaItem, Object dataSourceFactory)
	{
		this.mediaItem = mediaItem;
		this.dataSourceFactory = dataSourceFactory;
	}
}
