/*
 * Wraps one SharedPreferences store that holds session token strings and an expiry time. It uses
 * plain preferences below API level 23 and EncryptedSharedPreferences with an AES-256 master key
 * otherwise. The constructor decodes every key name once through StringCipher into final fields,
 * and each reader and writer uses those names with the single prefs instance. Readers return null,
 * or Long.MIN_VALUE for the expiry, when nothing is stored.
 */
package app.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import g.a.a.a;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class SecurePrefs {
    
    /**
     * Chosen once in the constructor, either the plain store or the encrypted one. Every accessor
     * goes through it.
     */
    public final SharedPreferences prefs;
    public final int requestCode;
    /**
     * This field and the other String fields hold preference key names, not the stored token
     * values.
     */
    public final String accessToken;
    public final String idToken;
    public final String unusedKey;
    public final String expiresAt;
    public final String refreshToken;
    public final String pendingKey;
    
    /**
     * Writing null through putString removes the entry. commit writes synchronously, so removal is
     * on disk before the method returns, unlike the apply calls in the other writers.
     */
    public final void clearSessionKey(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // decoded value is not used
        a.b(-11424976811665L, StringCipher.encodedStrings);
        editor.putString(this.pendingKey, null);
        editor.commit();
    }
    
    /**
     * apply updates the in-memory map at once and saves to disk in the background, so
     * getAccessToken sees the new value immediately.
     */
    public final void saveAccessToken(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // decoded value is not used
        a.b(-11485106353809L, StringCipher.encodedStrings);
        editor.putString(this.accessToken, value);
        editor.apply();
    }
    
    /**
     * Putting null removes the refresh-token entry; the value argument is not written.
     */
    public final void clearRefreshToken(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // decoded value is not used
        a.b(-11515171124881L, StringCipher.encodedStrings);
        editor.putString(this.refreshToken, null);
        editor.apply();
    }
    
    public final String getAccessToken() {
        return this.prefs.getString(this.accessToken, null);
    }
    
    public final String getIdToken() {
        return this.prefs.getString(this.idToken, null);
    }
    
    /**
     * Long.MIN_VALUE is returned when no expiry is stored, which lets callers tell an absent value
     * from any real time.
     */
    public final long getExpiresAt() {
        return this.prefs.getLong(this.expiresAt, Long.MIN_VALUE);
    }
    
    /**
     * On API 23 and up, creating the master key or the encrypted store can throw
     * GeneralSecurityException or IOException, and these pass straight to the caller.
     */
    public SecurePrefs(Context context) throws GeneralSecurityException, IOException {
        // Both file names are decoded, but only one is used, depending on the API level checked
        // below.
        String prefsName = StringCipher.decode(-11321897596561L);
        String encryptedPrefsName = StringCipher.decode(-11334782498449L);
        this.pendingKey = StringCipher.decode(-11356257334929L);
        this.unusedKey = StringCipher.decode(-11364847269521L);
        this.accessToken = StringCipher.decode(-11373437204113L);
        this.requestCode = 34789;
        this.refreshToken = StringCipher.decode(-11382027138705L);
        this.idToken = StringCipher.decode(-11390617073297L);
        this.expiresAt = StringCipher.decode(-11407796942481L);
        // plain preferences below API 23, encrypted ones otherwise
        if (Build.VERSION.SDK_INT < 23) {
            this.prefs = context.getSharedPreferences(prefsName, 0);
        } else {
            // getOrCreate returns the alias of an AES-256-GCM key in the Android keystore and
            // creates the key on first use. Key names use deterministic AES256_SIV, so one name
            // always maps to the same stored entry; values use AES256_GCM.
            this.prefs = EncryptedSharedPreferences.create(encryptedPrefsName, MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        }
    }
}
