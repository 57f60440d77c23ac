// Stand-in for the obfuscated ML Kit Translation entry point: gives a translator for options.
package e.c.f.b.a;

public class e_2
{
	/** A translator for the options (Translation.getClient). */
	public static f_2 a(g_2 options)
	{
		return new f_2(options);
	}
}
