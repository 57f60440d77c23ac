// Stand-in for io.michaelrocks.paranoid.DeobfuscatorHelper (the paranoid string-obfuscation
// runtime): getString(id, chunks) gives the text of a hidden string. The encoded text is not part
// of this source, so it answers with the id's placeholder and decodes nothing.
package io.michaelrocks.paranoid;

import app.currency.StringTable;

public final class DeobfuscatorHelper {

    private DeobfuscatorHelper() {
    }

    public static String getString(long id, String[] chunks) {
        return StringTable.lookupString(id);
    }
}
