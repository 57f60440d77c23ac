// Stand-in for the obfuscated ML Kit Latin text recognizer options; c is the default options.
package e.c.f.c.d.g;

public class a
{
	public static final a c = new a();
}
