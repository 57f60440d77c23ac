/*
 * Plain mutable pair of a key string and its value string.
 */
package app.library;

public class NamedValue
{
	 public String key;
	 public String value;

	public NamedValue(String namevalue,String value)
	{
		this.key = namevalue;
		this.value=value;
	}
}
