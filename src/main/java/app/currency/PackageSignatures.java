package app.currency;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.valdanex.selrarex.sdk.IllegalLibraryUsageException;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Reads the signing certificates of installed packages and hashes them. */
public final class PackageSignatures {

    /**
     * Writes two characters per byte, high nibble first, so the result is twice the array length.
     * An empty array gives an empty string.
     */
    public static final String toHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking keeps the index in 0 to 255. Without it, a negative byte such as -85 would
            // produce a negative index.
            int x = data[i] & 0xFF;
            // For byte 0xAB, x is 171: 171 >>> 4 gives index 10 and 171 & 0x0F gives index 11.
            out[i * 2] = SignatureConstants.hexDigits[x >>> 4];
            out[i * 2 + 1] = SignatureConstants.hexDigits[x & 0x0F];
        }
        return new String(out);
    }

    /** Returns a list of signing certificate hashes associated with the
     * given package.
     * @param context the context to use for obtaining the
     * [PackageManager] and thus the package's signing certificates
     * @param packageName the name of the package the signing
     * certificate hashes of which are to be returned
     * @throws IllegalLibraryUsageException if the signing certificate
     * hashes could not be obtained for whatever reason */
    public static final List<String> getSigningCertificateHashes(
        Context context,
        String packageName
    ) throws IllegalLibraryUsageException {
        MessageDigest digest;
        try {
            // One digest is reused for every certificate. This works because digest() completes
            // the hash and resets the instance, so each hash covers only one certificate.
            digest = MessageDigest.getInstance(
                SignatureConstants.algorithm
            );
            // GET_SIGNING_CERTIFICATES and SigningInfo exist only from API 28. Older releases fall
            // back to GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = context
                    .getPackageManager()
                    .getPackageInfo(
                        packageName, PackageManager.GET_SIGNING_CERTIFICATES
                    )
                    .signingInfo;
                // With several signers there is no rotation history, so the current content
                // signers are hashed. Otherwise the history includes earlier rotated certificates.
                if (signingInfo.hasMultipleSigners()) {
                    Signature[] signatures =
                        signingInfo.getApkContentsSigners();
                    ArrayList<String> hashes =
                        new ArrayList<>(signatures.length);
                    for (Signature signature : signatures) {
                        digest.update(signature.toByteArray());
                        hashes.add(
                            toHexString(digest.digest())
                        );
                    }
                    return hashes;
                } else {
                    Signature[] signatures =
                        signingInfo.getSigningCertificateHistory();
                    ArrayList<String> hashes =
                        new ArrayList<>(signatures.length);
                    for (Signature signature : signatures) {
                        digest.update(signature.toByteArray());
                        hashes.add(toHexString(digest.digest()));
                    }
                    return hashes;
                }
            } else {
                // An empty signature array gives an empty list.
                Signature[] signatures = context
                    .getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    .signatures;
                ArrayList<String> hashes = new ArrayList<>(signatures.length);
                for (Signature signature : signatures) {
                    digest.update(signature.toByteArray());
                    hashes.add(toHexString(digest.digest()));
                }
                return hashes;
            }
        } catch (Exception e) {
            // Any failure, including a package that is not installed, becomes this exception. The
            // caught exception is not passed on.
            throw new IllegalLibraryUsageException();
        }
    }

}
