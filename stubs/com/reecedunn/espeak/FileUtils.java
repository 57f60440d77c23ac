// Stand-in for eSpeak for Android's file helpers (com.reecedunn.espeak.FileUtils), used while the
// voice data is extracted: read and write a small text file, remove a folder, make a file readable.
package com.reecedunn.espeak;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils
{
	/** Reads a whole stream as UTF-8 text and closes it. */
	public static String read(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
	}

	/** Writes a text file as UTF-8, making its folder first. */
	public static void write(File file, String text) throws IOException
	{
		File parent = file.getParentFile();
		if (parent != null) parent.mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			out.close();
		}
	}

	/** Removes a file or a folder with everything in it. */
	public static boolean rmdir(File file)
	{
		if (file == null || !file.exists()) return false;
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children) rmdir(child);
		return file.delete();
	}

	/** Lets the file be read (and a folder be entered) by the engine. */
	public static void chmod(File file)
	{
		file.setReadable(true, false);
		if (file.isDirectory()) file.setExecutable(true, false);
	}
}
