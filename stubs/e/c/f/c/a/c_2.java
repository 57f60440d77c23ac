// Stand-in for the obfuscated ML Kit BarcodeScanning entry point: gives a barcode scanner.
package e.c.f.c.a;

public class c_2
{
	/** A scanner for all code formats (BarcodeScanning.getClient). */
	public static a a()
	{
		return new a();
	}
}
