package app.currency;

/** Digest and hex digits for the signing-certificate hashes of PackageSignatures. */
public final class SignatureConstants {

    public static final String algorithm = "SHA-256";

    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    private SignatureConstants() {
    }
}
