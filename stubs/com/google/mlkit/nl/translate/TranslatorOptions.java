// Stand-in for ML Kit's TranslatorOptions: the source and target language of a translator, built
// with its Builder.
package com.google.mlkit.nl.translate;

public class TranslatorOptions
{
	public final String source;
	public final String target;

	public TranslatorOptions(String source, String target)
	{
		this.source = source;
		this.target = target;
	}

	/** Builder of the options. */
	public static class Builder
	{
		public String source = null;
		public String target = null;

		/** Sets the source language. */
		public Builder setSourceLanguage(String language)
		{
			source = language;
			return this;
		}

		/** Sets the target language. */
		public Builder setTargetLanguage(String language)
		{
			target = language;
			return this;
		}

		public TranslatorOptions build()
		{
			return new TranslatorOptions(source, target);
		}
	}
}
