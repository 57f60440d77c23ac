// Stand-in for the obfuscated ML Kit text recognizer (TextRecognizer). The recognition engine
// runs on Google Play services, which is not here: this plain stand-in engine finds no text in
// any image and reports that as a finished recognition with empty text.
package e.c.f.c.d;

import java.io.Closeable;

import e.c.a.c.h.l;

public class c_2 implements Closeable
{
	public final e.c.f.c.d.g.a options;
	public boolean closed = false;

	public c_2(e.c.f.c.d.g.a options)
	{
		this.options = options;
	}

	/** Recognizes the text of an image (process). */
	public l<a> m(e.c.f.c.b.a image)
	{
		if (closed) return l.forException(new IllegalStateException("recognizer closed"));
		if (image == null) return l.forException(new IllegalArgumentException("no image"));
		return l.forResult(new a(""));
	}

	@Override
	public void close()
	{
		closed = true;
	}
}
