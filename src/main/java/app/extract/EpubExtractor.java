/*
 * Reads an EPUB with epublib on a background thread and writes the plain text of its HTML spine
 * items, in spine order, to the output file. extract only checks the output path and starts the
 * thread, so its true result means the work has started. The outcome reaches the listener as -1
 * when done, -2 on error, or otherwise as a percentage. Each chapter is stripped of all tags with
 * Jsoup, its entities are decoded and its blank runs collapsed, and length sums the characters
 * written.
 */
package app.extract;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.epub.EpubReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

public class EpubExtractor extends BaseExtractor
{

	public EpubExtractor(Context context, String path)
	{
		super(context, path);
	}

	@Override
	public boolean extract(final String fileOut)
	{
		final File fout = prepareOutput(fileOut);
		if (fout == null) return false;
		new Thread(() -> runInBackground(fout)).start();
		return true;
	}

	private void runInBackground(final File fileOut)
	{
		extractEpub(fileOut);
	}

	public void extractEpub(final File fileOut)
	{
		InputStream fd = null;
		PrintWriter out = null;
		try
		{
			fd = new FileInputStream(file);
		    Book book = (new EpubReader()).readEpub(fd);
		    out = new PrintWriter(fileOut);
		    Spine spine = book.getSpine();
		    int cnt = spine.size();
		    double mcnt, jcnt = 0.0;
		    // Progress is reported only for books with more than 100 spine items. For example, 200
		    // items gives mcnt 10, so a report follows every 11th item; at j=10 it sends 10/2.0 =
		    // 5.
		    if (cnt > 100)
		    	mcnt = cnt / 20.0;
		    else
		    	mcnt = 0;
		    for (int i, j = 0; j < spine.size(); j++)
		    {
		    	// A cancel closes both streams and deletes the partial file without posting any
		    	// status.
		    	if (cancelled)
		    	{
		    		out.close();
		    		try {fd.close();}
		    		catch (Exception e) {}
		    		deleteFile(fileOut);
		    		return;
		    	}
		    	if (mcnt > 0 && ++jcnt > mcnt)
		    	{
		    		i = (int)(j / (((float)cnt) / 100.0));
		    		listener.postExtractStatus(i);
		    		jcnt = 0;
		    	}
		    	Resource res = spine.getResource(j);
		    	if (res == null) continue;
		        String ext = res.getMediaType().getDefaultExtension().toLowerCase();
		        // Images, stylesheets and other resources whose default extension is not an HTML
		        // variant are skipped.
		        if (!".html".equals(ext) && !".htm".equals(ext) && !".xhtm".equals(ext) && !".xhtml".equals(ext)) continue;
		        // The bytes are decoded with the platform default charset.
		        String text = new String(res.getData());
		        text = Jsoup.clean(text, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
		        if (text != null) text = Parser.unescapeEntities(text, false);
		        if (text != null) text = text.replaceAll("[ \t][ \t]*([\r\n])", "$1");
		        // Every run of line breaks, even a single one, becomes one blank line. For
		        // example, "a\n\n\n\nb" becomes "a\n\nb".
		        if (text != null) text = text.replaceAll("(\r?\n)(\r?\n)*", "$1$1");
		        if (text == null || text.length() == 0) continue;
		        length += text.length();
		        out.print(text);
		    }
		    out.close();
		    fd.close();
    		listener.postExtractStatus(-1);
    		return;
		}
		catch (Exception e)
		{
			if (out != null) out.close();
			try {if (fd != null) fd.close();}
			catch (Exception e2) {}
		}
		listener.postExtractStatus(-2);
	}
}
