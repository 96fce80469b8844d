package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games players client.
 */
public interface PlayersClient {
	Task<String> getCurrentPlayerId();
}
