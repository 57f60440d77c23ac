// Stand-in for the obfuscated Play services Task: the pending result of background work. A
// listener added after the task has finished is called at once.
package e.c.a.c.h;

import java.util.ArrayList;

public class l<T>
{
	private boolean complete = false;
	private T result = null;
	private Exception exception = null;
	private final ArrayList<h_2<? super T>> successListeners = new ArrayList<>();
	private final ArrayList<g_2> failureListeners = new ArrayList<>();

	/** A task that has already finished with a result. */
	public static <T> l<T> forResult(T result)
	{
		l<T> task = new l<>();
		task.setResult(result);
		return task;
	}

	/** A task that has already failed. */
	public static <T> l<T> forException(Exception e)
	{
		l<T> task = new l<>();
		task.setException(e);
		return task;
	}

	public synchronized void setResult(T value)
	{
		if (complete) return;
		complete = true;
		result = value;
		for (h_2<? super T> listener : new ArrayList<>(successListeners)) listener.onSuccess(value);
	}

	public synchronized void setException(Exception e)
	{
		if (complete) return;
		complete = true;
		exception = e;
		for (g_2 listener : new ArrayList<>(failureListeners)) listener.Z(e);
	}

	public boolean isComplete()
	{
		return complete;
	}

	public boolean isSuccessful()
	{
		return complete && exception == null;
	}

	public T getResult()
	{
		return result;
	}

	public Exception getException()
	{
		return exception;
	}

	/** Adds a success listener (OnSuccessListener). */
	public synchronized l<T> f(h_2<? super T> listener)
	{
		if (complete)
		{
			if (exception == null) listener.onSuccess(result);
		}
		else
			successListeners.add(listener);
		return this;
	}

	/** Adds a failure listener (OnFailureListener). */
	public synchronized l<T> d(g_2 listener)
	{
		if (complete)
		{
			if (exception != null) listener.Z(exception);
		}
		else
			failureListeners.add(listener);
		return this;
	}
}
