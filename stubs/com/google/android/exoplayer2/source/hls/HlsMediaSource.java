// Stand-in for ExoPlayer's HLS media source (com.google.android.exoplayer2.source.hls). The real
// exoplayer-hls AAR builds on ExoPlayer's own core classes, which here are the e.c.a.b stand-ins,
// so this one builds the stand-in media source; Android's MediaPlayer (behind e.c.a.b.e2) plays
// HLS playlists itself.
package com.google.android.exoplayer2.source.hls;

import e.c.a.b.k1;
import e.c.a.b.s2.h0;

public class HlsMediaSource extends h0
{
	public HlsMediaSource(k1 mediaItem, Object dataSourceFactory)
	{
		super(mediaItem, dataSourceFactory);
	}

	public static class Factory
	{
		public final Object dataSourceFactory;

		public Factory(Object dataSourceFactory)
		{
			this.dataSourceFactory = dataSourceFactory;
		}

		/** createMediaSource. */
		public HlsMediaSource b(k1 mediaItem)
		{
			return new HlsMediaSource(mediaItem, dataSourceFactory);
		}
	}
}
