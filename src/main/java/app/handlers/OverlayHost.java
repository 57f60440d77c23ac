/*
 * Receives an overlay's result and supplies the Context it is built with.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;

public interface OverlayHost {
    void deliverResult(int id, int resultCode, Intent result);

    Context getCallersContext();
}
