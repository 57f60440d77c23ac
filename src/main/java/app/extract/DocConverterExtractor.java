/*
 * Converts an RTF source to UTF-8 plain text with rtfparserkit on the calling thread, writing
 * straight into the output file.
 */
package app.extract;

import android.content.Context;

import com.rtfparserkit.converter.text.StreamTextConverter;
import com.rtfparserkit.parser.RtfStreamSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DocConverterExtractor extends BaseExtractor
{
	public DocConverterExtractor(Context context, String path)
	{
		super(context, path);
	}

	@Override
	public boolean extract(final String fileOut)
	{
		File fout = prepareOutput(fileOut);
		if (fout == null) return false;
		try
		{
			StreamTextConverter converter = new StreamTextConverter();
			converter.convert(new RtfStreamSource(new FileInputStream(file)), new FileOutputStream(fout), "UTF-8");
			// Here length is the output file's size in bytes, not a character count as in the
			// other extractors.
			if (fout != null) length = fout.length();
			listener.postExtractStatus(-1);
			return true;
		}
		catch (Exception e) {}
		// On a conversion error the listener gets -2 and the partial output file is deleted.
		listener.postExtractStatus(-2);
		deleteFile(fout);
		return true;
	}
}
