// Stand-in for the obfuscated PdfBox-Android resource loader (the call that prepares the PDF
// library's bundled resources for an Android context). Apache PDFBox, which the other e.g.c
// stand-ins hand on to, reads its resources from its own jar, so nothing needs preparing.
package e.g.c.i;

import android.content.Context;

public class c_2
{
	public static Context context = null;

	public static void b(Context ctx)
	{
		context = ctx;
	}
}
