/*
 * Keeps a small string map as one JSON object, encrypted with an AES-GCM key held in the Android
 * keystore and saved as Base64 text in the app settings. Every read or write first runs loadStore,
 * which makes sure the keystore and key exist, then fetches and decrypts the whole blob. Writes
 * change the parsed object and hand it to saveStore, which encrypts it and writes it back. A
 * missing, undecryptable or unparsable blob reads as an empty map, while a keystore that cannot be
 * opened makes loadStore return null, which the readers turn into null or false.
 */
package app.core2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.settings.SettingsStore;

import java.security.Key;
import java.security.KeyStore;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public class SecureStore implements ToneSequences {

    /**
     * Set once initKeyStore succeeds; null means the keystore has not been opened yet or the last
     * attempt failed.
     */
    public KeyStore keyStore = null;
    public static SecureStore instance;

    /**
     * Runs loadStore only for its side effect: the keystore is opened and the key generated on
     * first use, and the returned map is dropped.
     */
    public SecureStore() {
        loadStore();
    }

    public static SecureStore getInstance() {
        if (instance == null) {
            instance = new SecureStore();
        }
        return instance;
    }

    /**
     * Decodes the Base64 text and decrypts it with the keystore key; a wrong tag, malformed Base64
     * or any other exception gives null, which loadStore treats as an empty map.
     */
    public String decrypt(String encrypted) {
        if (!initKeyStore()) {
            return null;
        }
        try {
            Key secretKey = keyStore.getKey("com.example.app.encryptedsecretsstorage", null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, "NtpVj9ksldk;".getBytes()));
            byte[] decoded = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(decoded);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must use the same key and GCM parameters as decrypt, or saved data stops decrypting; returns
     * null on any failure.
     */
    public String encrypt(String plain) {
        if (!initKeyStore()) {
            return null;
        }
        try {
            Key secretKey = keyStore.getKey("com.example.app.encryptedsecretsstorage", null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, "NtpVj9ksldk;".getBytes()));
            byte[] encoded = cipher.doFinal(plain.getBytes());
            return Base64.encodeToString(encoded, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null both when the keystore is unavailable and when the key is absent.
     */
    public String getString(String key) {
        JSONObject store = loadStore();
        if (store == null) {
            return null;
        }
        return store.optString(key, null);
    }

    public boolean containsKey(String key) {
        JSONObject store = loadStore();
        if (store == null) {
            return false;
        }
        return store.has(key);
    }

    /**
     * Loads and decrypts the whole map, then scans its keys and stops at the first match.
     */
    public boolean hasKeyWithPrefix(String prefix) {
        JSONObject store = loadStore();
        if (store == null) {
            return false;
        }
        Iterator<String> iterator = store.keys();
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Below the S_V2 API level this returns false without asking the package manager, so the key
     * is then generated without StrongBox backing.
     */
    public boolean isStrongBoxAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) return false;
        return AppContext.instance.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
    }

    public boolean isKeyStoreReady() {
        return keyStore != null;
    }

    public boolean initKeyStore() {
        if (keyStore != null) return true;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Reusing an existing key keeps previously saved data decryptable; a new key is
            // generated only when the alias is missing.
            if (keyStore.containsAlias("com.example.app.encryptedsecretsstorage")) return true;
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("com.example.app.encryptedsecretsstorage", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .setKeySize(256);
            if (isStrongBoxAvailable()) builder.setIsStrongBoxBacked(true);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
            return true;
        } catch (Exception e) {
            // Clearing the field makes isKeyStoreReady report false and lets the next call retry
            // from scratch.
            keyStore = null;
            return false;
        }
    }

    /**
     * Returns null only when the keystore cannot be opened; a missing or empty settings entry, a
     * decrypt failure or invalid JSON all give a fresh empty object.
     */
    public JSONObject loadStore() {
        if (!initKeyStore()) {
            return null;
        }
        SettingsStore settings = AppContext.instance.settings;
        String secrets = settings.getString("S_10269", null);
        if ((secrets == null) || (secrets.length() == 0)) {
            return (new JSONObject());
        }
        secrets = decrypt(secrets);
        if (secrets == null) {
            return (new JSONObject());
        }
        try {
            return (new JSONObject(secrets));
        } catch (Exception e) {
            return (new JSONObject());
        }
    }

    /**
     * Reads, changes and rewrites the whole map. Since loadStore returns an empty object for a
     * blob it cannot decrypt or parse, a put in that state saves a map holding only this key.
     */
    public boolean putString(String key, String value) {
        JSONObject store = loadStore();
        if (store == null) {
            return false;
        }
        try {
            store.put(key, value);
            return (saveStore(store));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removing a key that is not present still re-encrypts and rewrites the unchanged map.
     */
    public boolean removeKey(String key) {
        JSONObject store = loadStore();
        if (store == null) {
            return false;
        }
        try {
            store.remove(key);
            return (saveStore(store));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When encryption fails this returns false before touching settings, so the previously saved
     * blob stays in place.
     */
    public boolean saveStore(JSONObject data) {
        try {
            String plain = data.toString();
            String encrypted = encrypt(plain);
            if ((encrypted == null) || (encrypted.length() == 0)) {
                return false;
            }
            SettingsStore settings = AppContext.instance.settings;
            settings.setString("S_10269", encrypted);
            settings.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
