package com.tapjoy;

/**
 * Tapjoy.setUserID's answer (Tapjoy stand-in).
 */
public interface TJSetUserIDListener {
	void onSetUserIDSuccess();

	void onSetUserIDFailure(String error);
}
