// Stand-in for the obfuscated PdfBox-Android PDF document. Hands on to Apache PDFBox's
// PDDocument.
package e.g.c.f;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public class c_2 implements Closeable
{
	public final PDDocument document;

	public c_2(PDDocument document)
	{
		this.document = document;
	}

	/** Opens a PDF file with an optional password; a wrong or missing password throws e.g.c.f.k.c_2. */
	public static c_2 g(File file, String password, e.g.c.d.b memory) throws IOException
	{
		try
		{
			return new c_2(PDDocument.load(file, password == null ? "" : password, memory == null ? null : memory.setting));
		}
		catch (InvalidPasswordException e)
		{
			throw new e.g.c.f.k.c_2(e.getMessage());
		}
	}

	/** The number of pages. */
	public int c()
	{
		return document.getNumberOfPages();
	}

	/** The page at a 0-based index. */
	public j d(int index)
	{
		return new j(document.getPage(index));
	}

	@Override
	public void close() throws IOException
	{
		document.close();
	}
}
