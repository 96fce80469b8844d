/*
 * Fans each app-level event out to every registered listener, so one call reaches all
 * integrations. The shared instance comes from getInstance, listeners are registered with
 * addEventListener, and each overridden callback then forwards the same arguments to every
 * listener in the map. Listeners are stored by the name their getClassName returns, so at most one
 * listener per name is held. Each forwarding call catches only NullPointerException, logs it as a
 * warning and moves on to the next listener.
 */
package com.dradavex.ads;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class BBBEventBroadcaster extends BBBEventListener {
	/**
	 * Set by getInstance on its first call; it is public and not final, so assigning it directly
	 * replaces the instance later callers receive.
	 */
	public static BBBEventBroadcaster _instance;
	/**
	 * Keyed by getClassName(), so two listeners reporting the same name cannot both be registered.
	 */
	public ConcurrentHashMap<String, BBBEventListener> listeners;
	
	public BBBEventBroadcaster() {
		listeners = new ConcurrentHashMap<String, BBBEventListener>();
	}
	
	/**
	 * Creates the broadcaster on the first call and returns that same object on every later call.
	 */
	public static BBBEventBroadcaster getInstance() {
		if (_instance == null) {
			_instance = new BBBEventBroadcaster();
		}
		return _instance;
	}
	
	public void addEventListener(BBBEventListener listener) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "addEventListener: " + listener.getClassName());
		// A second listener with an already-registered name is ignored rather than replacing the
		// first, so the original stays in place and only a "failed" trace is logged.
		if (!listeners.containsKey(listener.getClassName())) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "addEventListener: added");
			listeners.put(listener.getClassName(), listener);
		} else {
			BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "addEventListener: failed");
		}
	}
	
	public void clearEventListeners() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "clearEventListeners");
		listeners.clear();
	}
	
	public void removeEventListener(BBBEventListener listener) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "removeEventListener: " + listener.getClassName());
		// Removal goes by name, so this drops whichever listener is stored under that name, even
		// if it is a different object from the one passed in.
		if (listeners.containsKey(listener.getClassName())) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "removeEventListener: removed");
			listeners.remove(listener.getClassName());
		} else {
			BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "removeEventListener: failed");
		}
	}
	
	@Override
	public void setUserAge(int age) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "setUserAge: " + age);
		// ConcurrentHashMap iteration follows no registration order and tolerates the map changing
		// during the loop, so listeners added or removed mid-broadcast may or may not be called.
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			// Only NullPointerException is caught; any other exception from a listener ends the
			// loop, and the remaining listeners are not called.
			try {
				l.setUserAge(age);
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling setUserAge for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}
	
	@Override
	public void setUserId(String userId) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "setUserId");
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				l.setUserId(userId);
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling setUserId for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}
	
	@Override
	public void giveDataTrackingConsent(boolean shouldTrack) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "giveDataTrackingConsent: " + shouldTrack);
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				l.giveDataTrackingConsent(shouldTrack);
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling giveDataTrackingConsent for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}
	
	@Override
	public void onCreate() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "onCreate");
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				l.onCreate();
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling onCreate for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}

	@Override
	public void onStart() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "onStart");
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				l.onStart();
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling onStart for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}

	@Override
	public void onStop() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "onStop");
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				l.onStop();
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling onStop for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}

	@Override
	public void onDestroy() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "onDestroy");
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				l.onDestroy();
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling onDestroy for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}

	@Override
	public void onPause() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "onPause");
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				l.onPause();
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling onPause for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}

	@Override
	public void onResume() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "onResume");
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				l.onResume();
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling onResume for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
	}
	
	@Override
	public boolean onActivityResult(int requestCode) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBEventBroadcaster", "onActivityResult");
		// Starts false, so with no listeners registered, or none returning true, the result is
		// false.
		boolean retVal = false;
		Collection<BBBEventListener> values = listeners.values();
		for (BBBEventListener l : values) {
			try {
				// Once one listener returns true, the loop keeps going but makes no more calls.
				// For example, with listeners A, B and C visited in that order, if B returns true
				// then C is skipped and true is returned. Map order is not fixed, so which
				// listener gets the first chance is not guaranteed.
				if (!retVal) {//listeners after the first one that handles the result are not called
					retVal = l.onActivityResult(requestCode);
				}
			} catch (NullPointerException e) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBEventBroadcaster", "failed calling onActivityResult for: " + l.getClassName() + " for reason: " + e.toString());
			}
		}
		
		return retVal;
	}
	
	@Override
	public String getClassName() {
		// Fixed name used as this object's key if it is itself passed to addEventListener.
		return "BBBEventBroadcaster";
	}
}
