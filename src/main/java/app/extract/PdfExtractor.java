package app.extract;

import android.content.Context;

import e.g.c.d.b;
import e.g.c.i.c_2;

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
			// Runs before the worker thread starts, so an exception here returns false instead of
			// posting a status.
			c_2.b(context);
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

	public e.g.c.f.c_2 openDocument()
	{
		boolean p = false;
		try
		{
			final e.g.c.f.c_2 doc = e.g.c.f.c_2.g(file, encoding, b.f(20480000L));
			// A document whose c() is 0 is rejected the same way as an open error.
			if (doc != null && doc.c() != 0) return doc;
			throw new Exception();
		}
		catch (e.g.c.f.k.c_2 e) {p = true;}
		catch (Exception e) {}
		// failed is true only for the e.g.c.f.k.c_2 exception. Other errors leave it false.
		failed = p;
		return null;
	}

	public void extractPdf(final File fileOut)
	{
		double mcnt, jcnt;
		int i = 0, t;

		e.g.c.f.c_2 doc = openDocument();
		if (doc == null)
		{
			listener.postExtractStatus(-2);
			return;
		}
		t = doc.c();
		// With more than 5 pages, mcnt is t/20. jcnt grows by 5 per pass. With t=100, mcnt is 5,
		// so a status is posted every second pass.
		if (t > 5)
			mcnt = t / 20.0;
		else
			mcnt = 0;
		e.g.c.h.c_2 tr;
		PrintWriter out;
		try
		{
			tr = new e.g.c.h.c_2();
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
				if (cancelled)
				{
					out.close();
					try {doc.close();}
					catch (Exception e) {}
		    		deleteFile(fileOut);
		    		return;
				}
				tr.x0(i + 1);
				tr.w0(i + 5);
				String s = tr.j0(doc);
				// Whitespace-only page text is written but not counted in length.
				if (s != null && !s.matches("^[\r\n\t ]*$")) length += s.length();
				if (s != null && s.length() > 0) out.println(s);
				i += 5;
				jcnt += 5;
				if (mcnt > 0 && jcnt > mcnt)
				{
		    		// Percentage of pages passed. For example, i=10 with t=100 gives 10.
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
