// Stand-in for the liblouis Android binding's table handle (braille.louis.LouisTable), which no
// registry serves: it only names the table file a translation uses.
package braille.louis;

public class LouisTable {
	public final String path;

	public LouisTable(String path) {
		this.path = path;
	}
}
