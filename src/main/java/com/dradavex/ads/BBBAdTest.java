/*
 * Logs the mediation's load, show, click and dismiss events at info level under the tag BBBAdTest,
 * each as one readable line built from the network name. The active flag starts false, and
 * DestroyUI is the only code here that writes it, so isActive reports false unless other code in
 * the package sets the field.
 */
package com.dradavex.ads;

/**
 * The in-game ad test screen's side of the mediation: while the screen is up, it hears each load
 * and show result. Nothing in this source opens the screen, so it is never active here.
 */
public class BBBAdTest {
	static boolean active = false;

	public static boolean isActive() {
		return active;
	}

	public static void DestroyUI() {
		active = false;
	}

	/**
	 * Every event goes through here, so all of them share one tag and level.
	 */
	static void log(String event) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBAdTest", event);
	}

	public static void allNetworksFailed(String phase) {
		log("all networks failed to " + phase);
	}

	public static void loadSucceeded(String networkName, String placementName) {
		log(networkName + " loaded " + placementName);
	}

	public static void loadFailed(String networkName) {
		log(networkName + " failed to load");
	}

	public static void showSucceeded(String networkName) {
		log(networkName + " showed");
	}

	public static void showFailed(String networkName) {
		log(networkName + " failed to show");
	}

	public static void adWasClicked(String networkName) {
		log(networkName + " was clicked");
	}

	public static void adDismissed(String networkName) {
		log(networkName + " was dismissed");
	}

	// The SDK that rendered a mediated network's ad
	public static void adapterName(String renderingSdk) {
		log("rendered by " + renderingSdk);
	}
}
