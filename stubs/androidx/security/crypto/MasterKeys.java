// Stand-in for androidx.security.crypto.MasterKeys (androidx.security:security-crypto, an .aar not
// served here): names the master key alias; no Android keystore key is made.
package androidx.security.crypto;

import android.security.keystore.KeyGenParameterSpec;

public final class MasterKeys {

    public static final KeyGenParameterSpec AES256_GCM_SPEC = null;

    private static final String MASTER_KEY_ALIAS = "_androidx_security_master_key_";

    private MasterKeys() {
    }

    public static String getOrCreate(KeyGenParameterSpec spec) {
        return MASTER_KEY_ALIAS;
    }
}
