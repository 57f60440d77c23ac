// Stand-in for the obfuscated string-obfuscation runtime class g.a.a.a (paranoid's
// DeobfuscatorHelper as shrunk in the build): b(id, chunks) gives the text of a hidden string.
// The encoded text is not part of this source, so it answers with the id's placeholder and
// decodes nothing.
package g.a.a;

import app.currency.StringTable;

public final class a {

    private a() {
    }

    public static String b(long id, String[] chunks) {
        return StringTable.lookupString(id);
    }
}
