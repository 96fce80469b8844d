/*
 * Declares no-op hooks for user data and activity lifecycle events, so a subclass overrides only
 * the ones it uses. onActivityResult answers false by default, meaning unhandled. getClassName
 * uses the runtime simple class name, so two instances of one subclass share a key.
 */
package com.dradavex.ads;

/**
 * What the ad code hears of the game: the user's age, id and data consent, and the activity's
 * lifecycle. BBBEventBroadcaster passes each call on to every registered listener; a listener
 * overrides the calls it needs.
 */
public abstract class BBBEventListener {
	public void setUserAge(int age) {
	}

	public void setUserId(String userId) {
	}

	public void giveDataTrackingConsent(boolean consent) {
	}

	public void onCreate() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	// True when this listener handled the activity result
	public boolean onActivityResult(int requestCode) {
		return false;
	}

	// The key the broadcaster holds this listener under
	public String getClassName() {
		return getClass().getSimpleName();
	}
}
