// Stand-in for the obfuscated input source of the bundled RTF-to-text converter: the RTF bytes
// the converter reads.
package e.e.b;

import java.io.IOException;
import java.io.InputStream;

public class e_2
{
	public final InputStream stream;

	public e_2(InputStream stream)
	{
		this.stream = stream;
	}

	public int read() throws IOException
	{
		return stream.read();
	}

	public void close() throws IOException
	{
		stream.close();
	}
}
