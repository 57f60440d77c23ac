// Stand-in for ML Kit's TranslateRemoteModel: the translation model of one language, built with its
// Builder.
package com.google.mlkit.nl.translate;

public class TranslateRemoteModel
{
	public final String language;

	public TranslateRemoteModel(String language)
	{
		this.language = language;
	}

	/** The model's language code. */
	public String getLanguage()
	{
		return language;
	}

	/** Builder of a model for a language code. */
	public static class Builder
	{
		public final String language;

		public Builder(String language)
		{
			this.language = language;
		}

		public TranslateRemoteModel build()
		{
			return new TranslateRemoteModel(language);
		}
	}
}
