// Stand-in for ExoPlayer's playback parameters (PlaybackParameters): a speed and a pitch, 1
// meaning normal.
package com.google.android.exoplayer2;

public class PlaybackParameters
{
	public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

	public final float speed;
	public final float pitch;

	public PlaybackParameters(float speed, float pitch)
	{
		this.speed = speed;
		this.pitch = pitch;
	}
}
