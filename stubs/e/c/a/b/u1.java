// Stand-in for the obfuscated ExoPlayer playback parameters (PlaybackParameters): a speed and a
// pitch, 1 meaning normal.
package e.c.a.b;

public class u1
{
	public static final u1 DEFAULT = new u1(1f, 1f);

	/** Speed. */
	public final float a;
	/** Pitch. */
	public final float b;

	public u1(float speed, float pitch)
	{
		a = speed;
		b = pitch;
	}
}
