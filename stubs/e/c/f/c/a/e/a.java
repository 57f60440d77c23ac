// Stand-in for the obfuscated ML Kit barcode (Barcode): one code found in an image, with the text
// it holds.
package e.c.f.c.a.e;

public class a
{
	public final String rawValue;

	public a(String rawValue)
	{
		this.rawValue = rawValue;
	}

	/** The text the code holds (getRawValue). */
	public String b()
	{
		return rawValue;
	}
}
