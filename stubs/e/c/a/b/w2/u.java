// Stand-in for the obfuscated ExoPlayer default data source factory (DefaultDataSourceFactory):
// reads files and http(s) addresses. The e2 stand-in hands the address to Android's MediaPlayer,
// which does the reading itself.
package e.c.a.b.w2;

public class u
{
	public u()
	{
	}
}
