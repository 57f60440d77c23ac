package app.currency;

/**
 * Hidden-string lookup. The program keeps some texts (codes, model names, bucket and server
 * addresses) only as numeric ids whose encoded text is not part of this source; a lookup answers
 * with a placeholder that names the id, and decodes nothing.
 */
public final class StringTable {

    /** The encoded text is not in this source: the tables are empty. */
    public static final String[] encodedStrings = new String[0];
    public static final String[] CHUNKS = encodedStrings;
    public static final String[] chunks = encodedStrings;
    public static final String[] data = encodedStrings;
    public static final String[] entries = encodedStrings;
    public static final String[] ENCODED = encodedStrings;

    private StringTable() {
    }

    /** The placeholder text for a hidden string id: the id itself. */
    public static String lookupString(long id) {
        return String.valueOf(id);
    }

    public static String getString(long id) {
        return lookupString(id);
    }

    public static String get(long id) {
        return lookupString(id);
    }
}
