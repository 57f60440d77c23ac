// Stand-in for the obfuscated ML Kit text recognizer (TextRecognizer). The recognition engine
// runs on Google Play services, which is not here: this plain stand-in engine reads no image; it
// answers each recognition with the next result a run has given it (given), else with empty text.
package e.c.f.c.d;

import java.io.Closeable;

import e.c.a.c.h.l;

public class c_2 implements Closeable
{
	/** Results that a run gives the engine, handed out one per recognition, oldest first. */
	public static final java.util.concurrent.ConcurrentLinkedQueue<a> given = new java.util.concurrent.ConcurrentLinkedQueue<>();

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
		a result = given.poll();
		return l.forResult(result != null ? result : new a(""));
	}

	@Override
	public void close()
	{
		closed = true;
	}
}
