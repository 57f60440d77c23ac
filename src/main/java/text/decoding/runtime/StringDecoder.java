package text.decoding.runtime;

import app.currency.StringTable;

/**
 * Hidden-string lookup. The program keeps some texts (codes, model names, bucket and server
 * addresses) only as numeric ids whose encoded text is not part of this source; a lookup answers
 * with a placeholder that names the id, and decodes nothing.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(long id) {
        return StringTable.lookupString(id);
    }

    public static String decode(long id, String[] table) {
        return StringTable.lookupString(id);
    }
}
