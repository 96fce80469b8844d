// Stand-in for the support SDK's threads: the main thread, and one background thread that runs
// the SDK's tasks in order.
package com.helpshift.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HSThreadingService {
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final ExecutorService serial = Executors.newSingleThreadExecutor();

	public void runOnUIThread(Runnable task) {
		mainThread.post(task);
	}

	public void runSerial(Runnable task) {
		serial.execute(task);
	}
}
