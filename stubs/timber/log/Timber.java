// Stand-in for timber.log.Timber (com.jakewharton.timber, an .aar not served here): the static
// logging calls the SDK makes, written to android.util.Log under the tag "SelraRex".
package timber.log;

import android.util.Log;

public final class Timber {

    private static final String TAG = "SelraRex";

    private Timber() {
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(Throwable t, String message, Object... args) {
        Log.w(TAG, format(message, args), t);
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void e(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }
}
