package com.google.android.gms.games;

/**
 * Stand-in for the Play Games events client.
 */
public interface EventsClient {
	void increment(String eventId, int incrementAmount);
}
