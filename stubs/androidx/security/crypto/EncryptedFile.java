// Stand-in for androidx.security.crypto.EncryptedFile (androidx.security:security-crypto, an .aar
// not served here): the file is written and read as it is, without encryption; like the real one
// it refuses to write over an existing file.
package androidx.security.crypto;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

public final class EncryptedFile {

    public enum FileEncryptionScheme { AES256_GCM_HKDF_4KB }

    private final File file;

    private EncryptedFile(File file) {
        this.file = file;
    }

    public FileOutputStream openFileOutput() throws GeneralSecurityException, IOException {
        if (file.exists()) {
            throw new IOException("output file already exists, please use a new file: " + file.getName());
        }
        return new FileOutputStream(file);
    }

    public FileInputStream openFileInput() throws GeneralSecurityException, IOException {
        return new FileInputStream(file);
    }

    public static final class Builder {

        private final File file;

        public Builder(File file, Context context, String masterKeyAlias, FileEncryptionScheme fileEncryptionScheme) {
            this.file = file;
        }

        public EncryptedFile build() throws GeneralSecurityException, IOException {
            return new EncryptedFile(file);
        }
    }
}
