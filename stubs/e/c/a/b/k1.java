// Stand-in for the obfuscated ExoPlayer media item (MediaItem): the address of what to play.
package e.c.a.b;

import android.net.Uri;

public class k1
{
	public final Uri uri;

	public k1(Uri uri)
	{
		this.uri = uri;
	}

	/** From a Uri (MediaItem.fromUri). */
	public static k1 b(Uri uri)
	{
		return new k1(uri);
	}

	/** From an address string (MediaItem.fromUri). */
	public static k1 c(String uri)
	{
		return new k1(Uri.parse(uri));
	}
}
