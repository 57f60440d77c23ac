// Stand-in for the obfuscated ML Kit Translator. Translation needs models that no served package
// provides, so this plain stand-in hands the text back unchanged.
package e.c.f.b.a;

import java.io.Closeable;

import e.c.a.c.h.l;

public class f_2 implements Closeable
{
	public final g_2 options;
	public boolean closed = false;

	public f_2(g_2 options)
	{
		this.options = options;
	}

	/** Translates a text (translate); here the text comes back as it is. */
	public l<String> T(String text)
	{
		if (closed) return l.forException(new IllegalStateException("translator closed"));
		return l.forResult(text);
	}

	@Override
	public void close()
	{
		closed = true;
	}
}
