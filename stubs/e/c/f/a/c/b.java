// Stand-in for the obfuscated ML Kit DownloadConditions (model download conditions, built with
// its builder a). The plain translation stand-in has no conditions to keep.
package e.c.f.a.c;

public class b
{
	/** Builder of the conditions (DownloadConditions.Builder); a() builds them. */
	public static class a
	{
		public b a()
		{
			return new b();
		}
	}
}
