// Stand-in for the obfuscated PdfBox-Android exception thrown when a PDF needs a password that
// was not given or is wrong.
package e.g.c.f.k;

import java.io.IOException;

public class c_2 extends IOException
{
	public c_2(String message)
	{
		super(message);
	}
}
