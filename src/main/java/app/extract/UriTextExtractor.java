package app.extract;

import android.content.Context;
import android.net.Uri;

import e.c.f.c.d.a;
import e.c.f.c.d.b;
import e.c.f.c.d.c_2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class UriTextExtractor extends BaseExtractor implements e.c.a.c.h.h_2<a>, e.c.a.c.h.g_2
{
	public	File	outputFile	= null;
	public	c_2		task		= null;

	public UriTextExtractor(Context context, String path)
	{
		super(context, path);
	}

	@Override
	public boolean extract(final String fileOut)
	{
		// The file is wrapped as a source by URI. Failure here returns false without posting a
		// status.
		e.c.f.c.b.a source;
		try {source = e.c.f.c.b.a.b(context, Uri.fromFile(file));}
		catch (Exception e) {return false;}
		if ((outputFile = prepareOutput(fileOut)) == null) return false;
		task = b.a(e.c.f.c.d.g.a.c);
		// The result arrives later through onSuccess, or through Z, which closes the task and
		// posts -2.
		task.m(source).f(this).d(this);
		return true;
	}

	@Override
	public void onSuccess(a result)
	{
		task.close();
		String text = result.a();
		// An empty result counts as success, and no output file is written.
		if (text == null || text.length() == 0)
		{
			listener.postExtractStatus(-1);
			return;
		}
		// Whitespace-only text is still written but not added to length.
		if (!text.matches("^[\r\n\t ]*$")) length += text.length();
		try (BufferedWriter fo = new BufferedWriter(new FileWriter(outputFile)))
		{
			fo.write(text);
			fo.close();
			listener.postExtractStatus(-1);
			return;
		}
		catch (Exception e) {}
		listener.postExtractStatus(-2);
	}

	@Override
	public void Z(Exception e)
	{
		task.close();
		listener.postExtractStatus(-2);
	}
}
