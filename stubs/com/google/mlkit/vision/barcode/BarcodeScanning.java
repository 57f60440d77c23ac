// Stand-in for ML Kit's BarcodeScanning entry point: gives a barcode scanner.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning
{
	/** A scanner for all code formats. */
	public static BarcodeScanner getClient()
	{
		return new BarcodeScanner();
	}
}
