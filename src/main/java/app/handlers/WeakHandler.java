/*
 * Passes messages to an owner held only through a weak reference: once the owner has been
 * collected, messages are dropped, and otherwise onMessage gets each one with the live owner.
 */
package app.handlers;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

	public final WeakReference<T> ref;

	public WeakHandler(T owner) {
		ref = new WeakReference<T>(owner);
	}

	public T getReferent() {
		return ref.get();
	}

	@Override
	public final void handleMessage(Message msg) {
		T owner = getReferent();
		
		if (owner == null) {
			return;
		}
		
		onMessage(msg, owner);
	}

	public abstract void onMessage(Message msg, T owner);
}
