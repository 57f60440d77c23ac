package app.extract;

import android.content.Context;

import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;

import java.io.File;
import java.io.PrintWriter;

/**
 * Office documents (.doc, .docx, .ppt, .pptx) to text through Apache POI. Like the PDF worker it
 * runs on its own thread and posts -1 when done or -2 on failure.
 */
public class DocExtractor extends BaseExtractor
{
	public DocExtractor(Context context, String path)
	{
		super(context, path);
	}

	@Override
	public boolean extract(final String fileOut)
	{
		final File fout = prepareOutput(fileOut);
		if (fout == null) return false;
		new Thread(() -> extractDocument(fout)).start();
		return true;
	}

	public void extractDocument(final File fileOut)
	{
		try
		{
			POITextExtractor extractor = ExtractorFactory.createExtractor(file);
			String text;
			try
			{
				text = extractor.getText();
			}
			finally
			{
				extractor.close();
			}
			if (cancelled)
			{
				deleteFile(fileOut);
				return;
			}
			// Whitespace-only text is written but not counted in length.
			if (text != null && !text.matches("^[\r\n\t ]*$")) length += text.length();
			PrintWriter out = new PrintWriter(fileOut);
			if (text != null) out.print(text);
			out.close();
			listener.postExtractStatus(-1);
			return;
		}
		catch (Exception e) {}
		deleteFile(fileOut);
		listener.postExtractStatus(-2);
	}
}
