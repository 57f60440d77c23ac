/*
 * Extracts a PDF's embedded text with PdfBox on a background thread. extract initialises PdfBox's
 * resources with the context and starts a thread running extractPdf, which a subclass may
 * override. openDocument loads the file for both, passing encoding as the password. Results reach
 * the listener as -1 when finished, -2 on error, or otherwise a percentage.
 */
package app.extract;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.PrintWriter;

public class PdfExtractor extends BaseExtractor
{
	public PdfExtractor(Context context, String path)
	{
		super(context, path);
	}

	@Override
	public boolean extract(final String fileOut)
	{
		try
		{
			final File fout = prepareOutput(fileOut);
			if (fout == null) return false;
			PDFBoxResourceLoader.init(context);
			new Thread(() -> runInBackground(fout)).start();
			return true;
		}
		catch (Exception e) {}
		return false;
	}

	private void runInBackground(final File fileOut)
	{
		extractPdf(fileOut);
	}

	public PDDocument openDocument()
	{
		boolean p = false;
		try
		{
			// The mixed memory setting keeps up to 20,480,000 bytes in main memory and puts the
			// rest in temporary files.
			final PDDocument doc = PDDocument.load(file, encoding, MemoryUsageSetting.setupMixed(20480000L));
			// A document with no pages is rejected the same way as an open error.
			if (doc != null && doc.getNumberOfPages() != 0) return doc;
			throw new Exception();
		}
		catch (InvalidPasswordException e) {p = true;}
		catch (Exception e) {}
		// failed is true only for InvalidPasswordException. Other errors leave it false.
		failed = p;
		return null;
	}

	public void extractPdf(final File fileOut)
	{
		double mcnt, jcnt;
		int i = 0, t;

		PDDocument doc = openDocument();
		if (doc == null)
		{
			listener.postExtractStatus(-2);
			return;
		}
		t = doc.getNumberOfPages();
		// For example, 100 pages gives mcnt 5. jcnt grows by 5 per pass, so it exceeds mcnt every
		// second pass, posting 10, 20 and so on.
		if (t > 5)
			mcnt = t / 20.0;
		else
			mcnt = 0;
		PDFTextStripper tr;
		PrintWriter out;
		try
		{
			tr = new PDFTextStripper();
			if (cancelled)
			{
	    		deleteFile(null);
	    		try {doc.close();}
	    		catch (Exception e) {}
	    		return;
			}
			out = new PrintWriter(fileOut);
			jcnt = 0;
		}
		catch (Exception e)
		{
			listener.postExtractStatus(-2);
			try {doc.close();}
			catch (Exception e1) {}
			return;
		}
		// text is read five pages per pass
		while (i < t)
		{
			try
			{
				// A cancel between passes closes everything and deletes the partial file without
				// posting a status.
				if (cancelled)
				{
					out.close();
					try {doc.close();}
					catch (Exception e) {}
		    		deleteFile(fileOut);
		    		return;
				}
				// Stripper pages are 1-based. On the last pass the end page may lie past the last
				// page.
				tr.setStartPage(i + 1);
				tr.setEndPage(i + 5);
				String s = tr.getText(doc);
				if (s != null && !s.matches("^[\r\n\t ]*$")) length += s.length();
				if (s != null && s.length() > 0) out.println(s);
				i += 5;
				jcnt += 5;
				if (mcnt > 0 && jcnt > mcnt)
				{
		    		// Math.min caps the final report at 100 when i overshoots. For example, 12
		    		// pages posts 41, 83, then 100 when i reaches 15.
		    		listener.postExtractStatus(Math.min(i, t) * 100 / t);
		    		jcnt = 0;
				}
			}
			catch (Exception e)
			{
				out.close();
				try {doc.close();}
				catch (Exception e1) {}
				listener.postExtractStatus(-2);
				return;
			}
		}
		out.close();
		try {doc.close();}
		catch (Exception e) {}
		listener.postExtractStatus(-1);
	}
}
