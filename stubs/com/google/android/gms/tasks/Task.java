// Stand-in for Play services Tasks' Task: the pending result of background work. A listener added
// after the task has finished is called at once. forResult, forException, setResult and
// setException (in the library: Tasks and TaskCompletionSource) finish the stand-in's tasks.
package com.google.android.gms.tasks;

import java.util.ArrayList;

public class Task<T>
{
	private boolean complete = false;
	private T result = null;
	private Exception exception = null;
	private final ArrayList<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
	private final ArrayList<OnFailureListener> failureListeners = new ArrayList<>();

	/** A task that has already finished with a result. */
	public static <T> Task<T> forResult(T result)
	{
		Task<T> task = new Task<>();
		task.setResult(result);
		return task;
	}

	/** A task that has already failed. */
	public static <T> Task<T> forException(Exception e)
	{
		Task<T> task = new Task<>();
		task.setException(e);
		return task;
	}

	public synchronized void setResult(T value)
	{
		if (complete) return;
		complete = true;
		result = value;
		for (OnSuccessListener<? super T> listener : new ArrayList<>(successListeners)) listener.onSuccess(value);
	}

	public synchronized void setException(Exception e)
	{
		if (complete) return;
		complete = true;
		exception = e;
		for (OnFailureListener listener : new ArrayList<>(failureListeners)) listener.onFailure(e);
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

	/** Adds a success listener. */
	public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
	{
		if (complete)
		{
			if (exception == null) listener.onSuccess(result);
		}
		else
			successListeners.add(listener);
		return this;
	}

	/** Adds a failure listener. */
	public synchronized Task<T> addOnFailureListener(OnFailureListener listener)
	{
		if (complete)
		{
			if (exception != null) listener.onFailure(exception);
		}
		else
			failureListeners.add(listener);
		return this;
	}
}
