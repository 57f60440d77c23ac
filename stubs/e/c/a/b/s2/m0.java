// Stand-in for the obfuscated ExoPlayer progressive media source (ProgressiveMediaSource, one
// file or stream read from start to end) and its factory b.
package e.c.a.b.s2;

import e.c.a.b.k1;

public class m0 extends h0
{
	public m0(k1 mediaItem, Object dataSourceFactory)
	{
		super(mediaItem, dataSourceFactory);
	}

	public static class b
	{
		public final Object dataSourceFactory;

		public b(Object dataSourceFactory)
		{
			this.dataSourceFactory = dataSourceFactory;
		}

		/** createMediaSource. */
		public m0 b(k1 mediaItem)
		{
			return new m0(mediaItem, dataSourceFactory);
		}
	}
}
