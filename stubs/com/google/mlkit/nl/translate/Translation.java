// Stand-in for ML Kit's Translation entry point: gives a translator for options.
package com.google.mlkit.nl.translate;

public class Translation
{
	/** A translator for the options. */
	public static Translator getClient(TranslatorOptions options)
	{
		return new Translator(options);
	}
}
