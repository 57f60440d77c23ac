// Stand-in for the obfuscated PdfBox-Android memory-usage setting (main memory up to a limit,
// then temporary files). Hands on to Apache PDFBox's MemoryUsageSetting.
package e.g.c.d;

import org.apache.pdfbox.io.MemoryUsageSetting;

public class b
{
	public final MemoryUsageSetting setting;

	public b(MemoryUsageSetting setting)
	{
		this.setting = setting;
	}

	/** Mixed setting: main memory up to maxMainMemoryBytes, the rest in temporary files. */
	public static b f(long maxMainMemoryBytes)
	{
		return new b(MemoryUsageSetting.setupMixed(maxMainMemoryBytes));
	}
}
