package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a Play services task. The stand-in services do their work on the calling thread, so
 * a task is complete when it is made; listeners run on the main looper, as Play services runs
 * listeners that are added without an executor.
 */
public class Task<TResult> {
	private final TResult mResult;
	private final Exception mException;

	/** A task that succeeded with result, or failed with exception when it is not null. */
	public Task(TResult result, Exception exception) {
		mResult = result;
		mException = exception;
	}

	public boolean isSuccessful() {
		return mException == null;
	}

	public Exception getException() {
		return mException;
	}

	public TResult getResult() {
		if (mException != null) {
			// A failed task throws IllegalStateException here; Play services throws
			// RuntimeExecutionException, which also wraps the failure.
			throw new IllegalStateException(mException);
		}
		return mResult;
	}

	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
		if (exceptionType.isInstance(mException)) {
			throw exceptionType.cast(mException);
		}
		return getResult();
	}

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		if (isSuccessful()) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mResult));
		}
		return this;
	}
}
