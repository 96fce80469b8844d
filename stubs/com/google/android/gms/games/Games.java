package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Play Games: the clients of a signed-in account, all served by LocalGamesClient.
 */
public final class Games {
	/**
	 * Every client here is a new LocalGamesClient over local preferences, with no connection to
	 * Play Games.
	 */
	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new LocalGamesClient(activity, account);
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LocalGamesClient(activity, account);
	}

	public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
		return new LocalGamesClient(activity, account);
	}

	public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
		return new LocalGamesClient(activity, account);
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new LocalGamesClient(activity, account);
	}
}
