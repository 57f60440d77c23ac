// Stand-in for ExoPlayer's HLS media source (com.google.android.exoplayer2.source.hls): it builds
// the stand-in media source; Android's MediaPlayer (behind the SimpleExoPlayer stand-in) plays HLS
// playlists itself.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;

public class HlsMediaSource extends MediaSource
{
	public HlsMediaSource(MediaItem mediaItem, Object dataSourceFactory)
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

		public HlsMediaSource createMediaSource(MediaItem mediaItem)
		{
			return new HlsMediaSource(mediaItem, dataSourceFactory);
		}
	}
}
