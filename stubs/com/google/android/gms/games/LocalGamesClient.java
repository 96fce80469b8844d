package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.PlayServicesActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games service of this machine. It keeps each player's records in the
 * preferences "games.<player id>": "achievement.<id>" (true once unlocked), "steps.<id>" (steps
 * made), "score.<leaderboard id>" (the best score) and "event.<id>" (the count). This machine has no
 * screen recorder, so video capture is not supported.
 */
final class LocalGamesClient implements AchievementsClient, LeaderboardsClient, EventsClient, VideosClient, PlayersClient {
	private final Activity mActivity;
	private final GoogleSignInAccount mAccount;

	LocalGamesClient(Activity activity, GoogleSignInAccount account) {
		mActivity = activity;
		mAccount = account;
	}

	private SharedPreferences records() {
		return mActivity.getSharedPreferences("games." + mAccount.getId(), Context.MODE_PRIVATE);
	}

	// A task with result, or a failed one when no account is signed in
	private <T> Task<T> answer(T result) {
		return mAccount == null ? new Task<T>(null, new ApiException(ApiException.SIGN_IN_REQUIRED)) : new Task<T>(result, null);
	}

	@Override
	public Task<Void> unlockImmediate(String id) {
		records().edit().putBoolean("achievement." + id, true).apply();
		return answer(null);
	}

	@Override
	public Task<Boolean> incrementImmediate(String id, int numSteps) {
		SharedPreferences records = records();
		records.edit().putInt("steps." + id, records.getInt("steps." + id, 0) + numSteps).apply();
		// Steps never unlock the achievement in this stub, unlike Play Games, where reaching the
		// total steps unlocks it; here the result is true only after unlockImmediate for the same
		// id.
		return answer(records.getBoolean("achievement." + id, false));
	}

	@Override
	public Task<Intent> getAchievementsIntent() {
		return answer(PlayServicesActivity.screen(mActivity, "com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}

	@Override
	public void submitScore(String leaderboardId, long score) {
		SharedPreferences records = records();
		// Only a higher score replaces the stored one, so every leaderboard counts larger as
		// better; Play Games also has leaderboards where lower scores rank first.
		if (!records.contains("score." + leaderboardId) || score > records.getLong("score." + leaderboardId, 0)) {
			records.edit().putLong("score." + leaderboardId, score).apply();
		}
	}

	@Override
	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return answer(PlayServicesActivity.screen(mActivity, "com.google.android.gms.games.SHOW_LEADERBOARD")
				.putExtra("leaderboardId", leaderboardId));
	}

	@Override
	public void increment(String eventId, int incrementAmount) {
		SharedPreferences records = records();
		records.edit().putLong("event." + eventId, records.getLong("event." + eventId, 0) + incrementAmount).apply();
	}

	@Override
	public Task<Void> registerOnCaptureOverlayStateChangedListener(OnCaptureOverlayStateChangedListener listener) {
		// The overlay never opens here, so its state never changes
		return answer(null);
	}

	@Override
	public Task<Boolean> isCaptureSupported() {
		return answer(false);
	}

	@Override
	public Task<CaptureState> getCaptureState() {
		// -1: no capture mode, since nothing can be captured
		return answer(new CaptureState(-1, false, false, false));
	}

	@Override
	public Intent getCaptureOverlayIntent() {
		return PlayServicesActivity.screen(mActivity, "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY");
	}

	@Override
	public Task<String> getCurrentPlayerId() {
		return answer(mAccount == null ? null : mAccount.getId());
	}
}
