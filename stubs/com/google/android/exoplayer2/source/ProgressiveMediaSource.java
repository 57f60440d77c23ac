// Stand-in for ExoPlayer's progressive media source (ProgressiveMediaSource: one file or stream
// read from start to end) and its Factory.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;

public class ProgressiveMediaSource extends MediaSource
{
	public ProgressiveMediaSource(MediaItem mediaItem, Object dataSourceFactory)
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

		public ProgressiveMediaSource createMediaSource(MediaItem mediaItem)
		{
			return new ProgressiveMediaSource(mediaItem, dataSourceFactory);
		}
	}
}
