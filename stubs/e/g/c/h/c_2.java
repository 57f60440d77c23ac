// Stand-in for the obfuscated PdfBox-Android text stripper (the text of a page range). Hands on
// to Apache PDFBox's PDFTextStripper.
package e.g.c.h;

import java.io.IOException;

import org.apache.pdfbox.text.PDFTextStripper;

public class c_2
{
	public final PDFTextStripper stripper;

	public c_2() throws IOException
	{
		stripper = new PDFTextStripper();
	}

	/** First page to read (1-based, as PDFBox counts). */
	public void x0(int page)
	{
		stripper.setStartPage(page);
	}

	/** Last page to read (1-based, as PDFBox counts). */
	public void w0(int page)
	{
		stripper.setEndPage(page);
	}

	/** The text of the page range. */
	public String j0(e.g.c.f.c_2 document) throws IOException
	{
		return stripper.getText(document.document);
	}
}
