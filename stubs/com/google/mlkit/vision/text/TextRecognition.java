// Stand-in for ML Kit's TextRecognition entry point: gives a text recognizer.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition
{
	/** A recognizer with the given options. */
	public static TextRecognizer getClient(TextRecognizerOptions options)
	{
		return new TextRecognizer(options);
	}
}
