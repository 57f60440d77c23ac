// Stand-in for the obfuscated PdfBox-Android page of a PDF document. Hands on to Apache
// PDFBox's PDPage.
package e.g.c.f;

import org.apache.pdfbox.pdmodel.PDPage;

public class j
{
	public final PDPage page;

	public j(PDPage page)
	{
		this.page = page;
	}

	/** The page rotation in degrees (0, 90, 180, 270). */
	public int i()
	{
		return page.getRotation();
	}
}
