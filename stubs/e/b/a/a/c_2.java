// Stand-in for the obfuscated fuzzy string index's hit: the data stored with the matched key, the
// key itself and the similarity score (0-100).
package e.b.a.a;

public class c_2
{
	public final Object value;
	public final String key;
	public final float score;

	public c_2(Object value, String key, float score)
	{
		this.value = value;
		this.key = key;
		this.score = score;
	}

	/** The data stored with the key. */
	public Object a()
	{
		return value;
	}

	/** The matched key. */
	public String b()
	{
		return key;
	}

	/** Similarity of the query and the key, 0-100. */
	public float c()
	{
		return score;
	}
}
