/*
 * Base for ad network adapters: init copies the settings, resolves the type and placement_id, then
 * hands the parameters to the subclass's initReal as JSON. loadAd and showAd wrap the subclass's
 * load and show, turning any thrown exception into a NETWORK_EXCEPTION failure reported to
 * BBBMediator instead of letting it escape. show receives the requestParams saved by the latest
 * loadAd, so a load must come first. The rank ordering lets a placement sort its networks
 * ascending.
 */
package com.dradavex.ads;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network in one placement. BBBMediator makes a network by its name (class BBB + name),
 * starts it with init, and asks it to load and show; the network answers through the mediator's
 * loadSucceeded, loadFailed, showSucceeded, showFailed, adClicked and dismissed. A placement's
 * networks sort by rank.
 */
public abstract class BBBNetwork extends BBBEventListener implements Comparable<BBBNetwork> {
	public String name = "";
	public String placement = "";
	// The network's own id for the placement, "" when the settings give none
	public String placement_id = "";
	/**
	 * Stays UNKNOWN until init, and for any format string that isn't an exact enum name.
	 */
	public AdType type = AdType.UNKNOWN;
	public int rank;
	public long timeCreated;
	// When the last load or show began
	public long latencyTime;
	public boolean loadAttempted = false;
	/**
	 * init replaces this map with the caller's own when one is given, so that map is shared, not
	 * copied.
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();
	protected String requestParams = "";

	public void init(String name, String placement, long timeoutMs, long timeCreated, int rank, String userId, String format, HashMap<String, String> params) {
		this.name = name;
		this.placement = placement;
		this.timeCreated = timeCreated;
		this.rank = rank;
		try {
			// valueOf is case-sensitive: "REWARD" gives REWARD, while "reward" gives UNKNOWN.
			type = AdType.valueOf(format);
		} catch (IllegalArgumentException e) {
			type = AdType.UNKNOWN;
		}
		if (params != null) {
			this.params = params;
		}
		// Read after params is set, so it comes from the network's own parameters; a missing key
		// gives "".
		placement_id = getNetworkParameter("placement_id");
		// initReal runs last, when name, type, rank and placement_id are already in place.
		initReal(new JSONObject(this.params).toString());
	}

	// The network's own set-up, given the network's parameters as JSON
	public abstract void initReal(String data);

	public abstract void load(String params);

	public abstract void show(String params);

	public void registerEventListener() {
		BBBEventBroadcaster.getInstance().addEventListener(this);
	}

	public void loadAd(String requestParams, String placementName) {
		// Kept for showAd, which passes the same text to show.
		this.requestParams = requestParams == null ? "" : requestParams;
		latencyTime = System.currentTimeMillis();
		try {
			load(this.requestParams);
		} catch (Exception e) {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_EXCEPTION);
			event.addData("errorMsg", e.toString());
			BBBMediator.loadFailed(this, event);
		}
	}

	public void showAd() {
		try {
			show(requestParams);
		} catch (Exception e) {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_EXCEPTION);
			event.addData("errorMsg", e.toString());
			BBBMediator.showFailed(this, event);
		}
	}

	public String getNetworkParameter(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	// The network's entry in the settings' networkkeys
	public static JSONObject getJSONNetwork(String networkName, String networkJson) throws JSONException {
		// The path is networkkeys.networks; a missing object or array, or malformed text, throws
		// JSONException.
		JSONArray networks = new JSONObject(networkJson).getJSONObject("networkkeys").getJSONArray("networks");
		for (int i = 0; i < networks.length(); i++) {
			// optString gives "" for an entry without a name, so such entries never match a real
			// name; the first match wins.
			if (networkName.equals(networks.getJSONObject(i).optString("name"))) {
				return networks.getJSONObject(i);
			}
		}
		throw new JSONException("No settings for network " + networkName);
	}

	@Override
	public int compareTo(BBBNetwork other) {
		// Ascending rank, so rank 1 sorts before rank 3; Integer.compare avoids the overflow that
		// subtracting ranks could hit.
		return Integer.compare(rank, other.rank);
	}
}
