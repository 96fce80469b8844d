package com.dradavex.hydra;

import android.util.Log;

/**
 * Owns the game's social services. init() runs on every surface change, so it sets up only once.
 */
public class HydraSocial {
	protected final HydraSocialConfig mConfig;
	protected boolean mInitialized;

	public HydraSocial(HydraSocialConfig config) {
		mConfig = config;
	}

	public void init() {
		if (mInitialized) return;
		mInitialized = true;
		Log.d(mConfig.APP_TAG, "HydraSocial initialized");
	}

	public void kill() {
		mInitialized = false;
		Log.d(mConfig.APP_TAG, "HydraSocial killed");
	}
}
