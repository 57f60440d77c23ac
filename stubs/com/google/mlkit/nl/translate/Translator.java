// Stand-in for ML Kit's Translator. Translation needs models that no served package
// provides, so this plain stand-in hands the text back unchanged.
package com.google.mlkit.nl.translate;

import java.io.Closeable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Translator implements Closeable
{
	public final TranslatorOptions options;
	public boolean closed = false;

	public Translator(TranslatorOptions options)
	{
		this.options = options;
	}

	/** Translates a text; here the text comes back as it is. */
	public Task<String> translate(String text)
	{
		if (closed) return Tasks.forException(new IllegalStateException("translator closed"));
		return Tasks.forResult(text);
	}

	@Override
	public void close()
	{
		closed = true;
	}
}
