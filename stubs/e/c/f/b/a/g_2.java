// Stand-in for the obfuscated ML Kit TranslatorOptions: the source and target language of a
// translator, built with its builder a.
package e.c.f.b.a;

public class g_2
{
	public final String source;
	public final String target;

	public g_2(String source, String target)
	{
		this.source = source;
		this.target = target;
	}

	/** Builder of the options (TranslatorOptions.Builder). */
	public static class a
	{
		public String source = null;
		public String target = null;

		/** Sets the source language (setSourceLanguage). */
		public a b(String language)
		{
			source = language;
			return this;
		}

		/** Sets the target language (setTargetLanguage). */
		public a c(String language)
		{
			target = language;
			return this;
		}

		public g_2 a()
		{
			return new g_2(source, target);
		}
	}
}
