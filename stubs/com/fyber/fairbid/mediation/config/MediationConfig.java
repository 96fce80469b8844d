// Stand-in for the FairBid SDK's mediation config (outside code), read by the SDK pieces both as a Kotlin property
// and by its getter: the SDK's settings per ad type, and the app's placements (see PlacementsHandler), each with one
// line item of the stand-in network and no auction URL.
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.sdk.placements.Placement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediationConfig {
	private final SdkConfiguration sdkConfiguration = new SdkConfiguration();
	private final Map<Integer, Placement> placements = new ConcurrentHashMap<>();

	public SdkConfiguration getSdkConfiguration() {
		return sdkConfiguration;
	}

	// No exchange here
	public Object getExchangeData() {
		return null;
	}

	public Map<Integer, Placement> getPlacements() {
		return placements;
	}
}
