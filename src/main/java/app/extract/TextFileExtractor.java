/*
 * Converts a text or HTML file to plain text on the calling thread. It reads the whole file with
 * the platform default charset, strips all markup with Jsoup, decodes entities and tidies
 * whitespace as the EPUB extractor does. It then overwrites the output and sets length to the
 * resulting character count.
 */
package app.extract;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

public class TextFileExtractor extends BaseExtractor
{
	public TextFileExtractor(Context context, String path)
	{
		super(context, path);
	}

	@Override
	public boolean extract(final String fileOut)
	{
		BufferedReader fd;
		String text;
		File fout = prepareOutput(fileOut);
		if (fout == null) return false;
		try
		{
			fd = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder();
			try
			{
				while ((text = fd.readLine()) != null) sb.append(text).append("\n");
			}
			finally
			{
				fd.close();
			}
			// Only the text survives an empty whitelist. The decode after it restores characters
			// that clean escapes, such as &amp;.
			text = Jsoup.clean(sb.toString(), "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
			if (text != null) text = Parser.unescapeEntities(text, false);
			if (text != null) text = text.replaceAll("[ \t][ \t]*([\r\n])", "$1");
			if (text != null) text = text.replaceAll("(\r?\n)(\r?\n)*", "$1$1");
			if (text == null) throw new Exception();
			length = text.length();
			FileWriter  fw = new  FileWriter(fout);
			try
			{
				fw.write(text);
			}
			finally
			{
				fw.close();
			}
			listener.postExtractStatus(-1);
			return true;
		}
		catch (Exception e) {}
		// Any read, clean or write error posts -2 and returns false.
		listener.postExtractStatus(-2);
		return false;
	}
}
