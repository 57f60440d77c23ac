// Stand-in for the obfuscated ExoPlayer metadata output (MetadataOutput): called with metadata
// read from the media.
package e.c.a.b.q2;

public interface e_2
{
	void P(a metadata);
}
