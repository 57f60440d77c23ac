// Stand-in for the obfuscated ML Kit TextRecognition entry point: gives a text recognizer.
package e.c.f.c.d;

public class b
{
	/** A recognizer with the given options (TextRecognition.getClient). */
	public static c_2 a(e.c.f.c.d.g.a options)
	{
		return new c_2(options);
	}
}
