package com.ironsource.mediationsdk.logger;

import android.util.Log;

/**
 * Stand-in for an ad SDK's log channel: verbose messages go to Android's log under the channel's tag.
 */
public final class IronLog {
	public final String tag;

	public IronLog(String tag) {
		this.tag = tag;
	}

	public void verbose(String message) {
		Log.v(tag, message);
	}
}
