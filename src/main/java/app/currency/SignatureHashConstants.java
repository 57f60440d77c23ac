package app.currency;

/**
 * Constants of the model file store and the camera permission dialog: the digest that names a
 * cached model file (a 16-byte MD5 digest, written as 32 hex digits) and the URI scheme of an app's
 * details page in the system settings.
 */
public final class SignatureHashConstants {
    public static final Companion companion = new Companion();

    public static final String ALGORITHM = "MD5";

    public static final String PACKAGE_SCHEME = "package";

    private SignatureHashConstants() {
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
