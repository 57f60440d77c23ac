/*
 * Holds the state shared by every extractor subclass: the source file built from the path, the
 * listener that receives status codes, a volatile cancel flag polled by background loops, and the
 * running character count. Subclasses override extract; the base version throws.
 */
package app.extract;

import android.content.Context;

import java.io.File;

public class BaseExtractor
{
	public	Context					context		= null;
	public	File					file		= null;
	public	TextExtractActivity		listener	= null;
	/**
	 * Volatile so that a cancel made on another thread is seen by the background extraction loops.
	 */
	public	volatile boolean		cancelled	= false;
	public	long					length		= 0;
	public	String					encoding	= null;
	public	boolean					failed		= false;

	public BaseExtractor(final Context context, final String path)
	{
		this.context = context;
		file = new File(path);
	}

	public void deleteFile(final File file)
	{
		try
		{file.delete();}
		catch (Exception e) {}
	}

	public void cancel()
	{
		cancelled = true;
	}

	public boolean extract(final String fileOut)
	{
		throw new NullPointerException();
	}

	public long getLength()
	{
		return length;
	}

	public boolean isFailed()
	{
		return failed;
	}

	/**
	 * Returns null for a null path, or for a path that exists but is not a regular file, such as a
	 * directory. A path that does not exist yet is accepted.
	 */
	public File prepareOutput(final String path)
	{
		if (path == null) return null;
		try
		{
			File fileOut = new File(path);
			if (fileOut.exists() && !fileOut.isFile()) return null;
			return fileOut;
		}
		catch (Exception e) {}
		return null;
	}

	public void setListener(final TextExtractActivity listener)
	{
		this.listener = listener;
	}

	public void setEncoding(final String encoding)
	{
		this.encoding = encoding;
	}
}
