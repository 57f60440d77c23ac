// Stand-in for ExoPlayer's media item (MediaItem): the address of what to play.
package com.google.android.exoplayer2;

import android.net.Uri;

public class MediaItem
{
	public final Uri uri;

	public MediaItem(Uri uri)
	{
		this.uri = uri;
	}

	public static MediaItem fromUri(Uri uri)
	{
		return new MediaItem(uri);
	}

	public static MediaItem fromUri(String uri)
	{
		return new MediaItem(Uri.parse(uri));
	}
}
