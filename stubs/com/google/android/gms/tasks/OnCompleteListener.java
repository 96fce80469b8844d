package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' task listener: told when a task has finished, whether or not it
 * succeeded.
 */
public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
