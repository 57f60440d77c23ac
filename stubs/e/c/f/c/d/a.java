// Stand-in for the obfuscated ML Kit recognized text (Text): the text found in an image.
package e.c.f.c.d;

public class a
{
	public final String text;

	public a(String text)
	{
		this.text = text;
	}

	/** The whole recognized text (getText). */
	public String a()
	{
		return text;
	}
}
