/*
 * Holds one placement's settings and networks plus a single load-timeout timer posted on the main
 * looper. addLoadTimer overwrites the field with a new Runnable each time, and cancelLoadTimer
 * removes only whichever one is stored, so the mediator must cancel before arming another or the
 * older timer can still fire.
 */
package com.dradavex.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A placement of the mediation settings: its networks, limits and load state. While a network
 * loads, loadTimeoutTimer is set; after timeoutValue ms (when above 0) the load fails with
 * MEDIATION_LOAD_TIMEOUT and the mediator moves on to the next network.
 */
public class Placement {
	public String name;
	public String rankType;
	public BBBNetwork loadedNetwork;
	public boolean autoShow;
	public ArrayList<BBBNetwork> networks;
	public long timeCreated;
	public long timeoutValue;
	public long frequencyInMs;
	public long cappingInMs;
	public int impressionCap;
	public Runnable loadTimeoutTimer;
	public HashMap<String, String> params;
	public String requestParams;

	/**
	 * Bound to the main looper, so the timeout runs on the UI thread whichever thread armed it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void addLoadTimer(final BBBNetwork network) {
		loadTimeoutTimer = new Runnable() {
			@Override
			public void run() {
				// Cleared before reporting, so a later cancelLoadTimer finds nothing to remove.
				loadTimeoutTimer = null;
				BBBMediator.loadFailed(network, new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_LOAD_TIMEOUT));
			}
		};
		// With timeoutValue 0 or below the Runnable is stored but never posted, so the load never
		// times out; a value of 5000 fires after five seconds.
		if (timeoutValue > 0) {
			handler.postDelayed(loadTimeoutTimer, timeoutValue);
		}
	}

	public void cancelLoadTimer() {
		if (loadTimeoutTimer != null) {
			handler.removeCallbacks(loadTimeoutTimer);
			loadTimeoutTimer = null;
		}
	}
}
