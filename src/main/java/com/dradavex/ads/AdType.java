/*
 * Lists the ad formats a network can take; BBBNetwork.init falls back to UNKNOWN for any other
 * format string.
 */
package com.dradavex.ads;

/**
 * A network's ad format, from the "type" of its entry in the mediation settings.
 */
public enum AdType {
	INTERSTITIAL, REWARD, LIST, UNKNOWN
}
