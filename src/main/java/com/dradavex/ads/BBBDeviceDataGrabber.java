/*
 * Reads device and game facts for the ad code by asking the HydraGame singleton.
 */
package com.dradavex.ads;

import com.dradavex.hydra.HydraGame;

/**
 * The device and game facts the ad code reads, from the game's bridge.
 */
public class BBBDeviceDataGrabber {
	// The game's version name, or "unknown"
	public static String getGameVersionName() {
		return HydraGame.GetInstance().getVersion();
	}
}
