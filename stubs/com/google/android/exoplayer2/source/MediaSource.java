// Stand-in for ExoPlayer's media source (MediaSource): the media item a player prepares, with the
// data source factory that reads it.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;

public class MediaSource
{
	public final MediaItem mediaItem;
	public final Object dataSourceFactory;

	public MediaSource(MediaItem mediaItem, Object dataSourceFactory)
	{
		this.mediaItem = mediaItem;
		this.dataSourceFactory = dataSourceFactory;
	}
}
