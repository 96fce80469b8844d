package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games achievements client.
 */
public interface AchievementsClient {
	Task<Void> unlockImmediate(String id);

	/** The result tells whether the achievement is unlocked. */
	Task<Boolean> incrementImmediate(String id, int numSteps);

	Task<Intent> getAchievementsIntent();
}
