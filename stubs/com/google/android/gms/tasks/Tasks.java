package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

/**
 * Stand-in for Play services' task helpers. The stand-in's tasks are complete when they are made,
 * so waiting for one returns at once.
 */
public final class Tasks {
	public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
		// Unlike the real await, calling this on the main thread does not throw.
		if (!task.isSuccessful()) {
			throw new ExecutionException(task.getException());
		}
		return task.getResult();
	}
}
