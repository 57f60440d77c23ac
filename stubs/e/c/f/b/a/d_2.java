// Stand-in for the obfuscated ML Kit TranslateRemoteModel: the translation model of one language,
// built with its builder a.
package e.c.f.b.a;

public class d_2
{
	public final String language;

	public d_2(String language)
	{
		this.language = language;
	}

	/** The model's language code (getLanguage). */
	public String f()
	{
		return language;
	}

	/** Builder of a model for a language code (TranslateRemoteModel.Builder). */
	public static class a
	{
		public final String language;

		public a(String language)
		{
			this.language = language;
		}

		public d_2 a()
		{
			return new d_2(language);
		}
	}
}
