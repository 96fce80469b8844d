package com.tapjoy;

/**
 * Tapjoy.connect's answer (Tapjoy stand-in).
 */
public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
