// Stand-in for ExoPlayer's default data source factory (DefaultDataSourceFactory): reads files and
// http(s) addresses. The SimpleExoPlayer stand-in hands the address to Android's MediaPlayer, which
// does the reading itself.
package com.google.android.exoplayer2.upstream;

public class DefaultDataSourceFactory
{
	public DefaultDataSourceFactory()
	{
	}
}
