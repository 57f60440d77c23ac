// Stand-in for ML Kit's Latin TextRecognizerOptions; DEFAULT_OPTIONS is the default options.
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions
{
	public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
