// Stand-in for the obfuscated ML Kit barcode scanner (BarcodeScanner). The detection engine runs
// on Google Play services, which is not here: this plain stand-in engine reads no image; it answers
// each scan with the next codes a run has given it (given), else with no codes.
package e.c.f.c.a;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import e.c.a.c.h.l;

public class a implements Closeable
{
	/** Codes that a run gives the engine, one list per scan, oldest first. */
	public static final ConcurrentLinkedQueue<List<e.c.f.c.a.e.a>> given = new ConcurrentLinkedQueue<>();

	public boolean closed = false;

	/** Finds the codes in an image (process). */
	public l<List<e.c.f.c.a.e.a>> m(e.c.f.c.b.a image)
	{
		if (closed) return l.forException(new IllegalStateException("scanner closed"));
		if (image == null) return l.forException(new IllegalArgumentException("no image"));
		List<e.c.f.c.a.e.a> result = given.poll();
		return l.forResult(result != null ? result : new ArrayList<e.c.f.c.a.e.a>());
	}

	@Override
	public void close()
	{
		closed = true;
	}
}
