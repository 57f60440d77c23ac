// Stand-in for ML Kit's Barcode: one code found in an image, with the text
// it holds.
package com.google.mlkit.vision.barcode.common;

public class Barcode
{
	public final String rawValue;

	public Barcode(String rawValue)
	{
		this.rawValue = rawValue;
	}

	/** The text the code holds. */
	public String getRawValue()
	{
		return rawValue;
	}
}
