/*
 * Tests the Play services social layer end to end on a started game. The game's first surface
 * change starts the social services. Each Play services screen the game opens is answered by
 * building PlayServicesActivity on its intent and feeding its result back; the main looper then
 * runs so that results reach Engine.calls. Sign-in state outlives the activity, so a restarted
 * game can sign in silently. Drive data goes to a local server named by the drive_url property,
 * and local notifications are checked through the alarm and notification shadows.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dradavex.Engine;
import com.dradavex.singingmonsters.MyActivity;
import com.dradavex.singingmonsters.R;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.PlayServicesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.DriveServer;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HydraSocialTest {
	private ActivityController<MyActivity> controller;
	private MyActivity activity;

	@Before
	public void start() {
		// Cleared before the game starts, so login or other reports from this start are kept.
		Engine.calls.clear();
		startGame();
	}

	// The game starts; its first surface change starts the social services
	private void startGame() {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
		activity.mRenderer.onSurfaceChanged(null, 1920, 1080);
		shadowOf(Looper.getMainLooper()).idle();
		// Android 13 and later ask the player to allow notifications
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	// The player goes through the Play services screen that the game opened
	private ShadowActivity.IntentForResult answerScreen() {
		// Takes the oldest request not yet answered, so screens are answered in the order the game
		// opened them.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(PlayServicesActivity.class, request.intent).setup().get();
		// The screen's own result code and data go back to the game as if the player had finished
		// it.
		shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Returned so that callers can check the request code and the intent's extras.
		return request;
	}

	@Test
	public void signInSilentlyAgainSignOutAndCancel() {
		HydraSocialGooglePlayServices.connect();
		// connect opens the sign-in screen; answering it reports login[] and leaves the player
		// connected.
		assertEquals(HydraSocialGooglePlayServices.RC_SIGN_IN, answerScreen().requestCode);
		assertTrue(Engine.calls.toString(), Engine.called("login[]"));
		assertTrue(HydraSocialGooglePlayServices.isConnected());

		// The next start signs the same account in without asking
		controller.pause().stop().destroy();
		Engine.calls.clear();
		startGame();
		assertTrue(Engine.calls.toString(), Engine.called("login[]"));
		// The restored account also has Drive access.
		assertTrue(HydraSocialGooglePlayServices.isDriveAvailable());

		HydraSocialGooglePlayServices.signOut();
		shadowOf(Looper.getMainLooper()).idle();
		// Sign-out reports once the main looper runs.
		assertTrue(Engine.called("logout[]"));
		assertFalse(HydraSocialGooglePlayServices.isConnected());

		// Signed out, the next start finds no account, and a sign-in that the player cancels fails
		controller.pause().stop().destroy();
		Engine.calls.clear();
		startGame();
		assertFalse(Engine.called("login[]"));
		HydraSocialGooglePlayServices.connect();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled screen with no data reports fail[] and leaves the player disconnected.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(Engine.called("fail[]"));
		assertFalse(HydraSocialGooglePlayServices.isConnected());
	}

	@Test
	public void achievementsLeaderboardsAndEventsReachPlayGames() {
		HydraSocialGooglePlayServices.connect();
		answerScreen();
		HydraSocialGooglePlayServices.unlockAchievement("first_monster");
		HydraSocialGooglePlayServices.incrementAchievement("feed_monsters", 3);
		HydraSocialGooglePlayServices.submitLeaderboardScore("top_level", 40);
		HydraSocialGooglePlayServices.sendEvent("egg_hatched", 2);
		// The four calls are idled together; both achievement calls, the unlock and the increment,
		// report under their names.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.called("achievement[first_monster]"));
		assertTrue(Engine.called("achievement[feed_monsters]"));

		String player = HydraSocialGooglePlayServices.getPlayerId();
		assertFalse(player.isEmpty());
		// The Play Games records are kept in shared preferences named after the player id, so
		// reading them shows what each call stored.
		SharedPreferences records = activity.getSharedPreferences("games." + player, 0);
		assertTrue(records.getBoolean("achievement.first_monster", false));
		// The increment of 3 is kept as steps, while the score of 40 and the event count of 2 are
		// kept as longs.
		assertEquals(3, records.getInt("steps.feed_monsters", 0));
		assertEquals(40, records.getLong("score.top_level", 0));
		assertEquals(2, records.getLong("event.egg_hatched", 0));

		HydraSocialGooglePlayServices.showAchievements();
		// The screen is opened from a posted task, so the looper must run before it can be
		// answered.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HydraSocialGooglePlayServices.RC_SHOW_ACHIEVEMENTS, answerScreen().requestCode);
		// The name is set first because showLeaderboard sends it as the leaderboardId extra.
		HydraSocialGooglePlayServices.setLeaderboardName("top_level");
		HydraSocialGooglePlayServices.showLeaderboard();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult leaderboard = answerScreen();
		assertEquals(HydraSocialGooglePlayServices.RC_SHOW_LEADERBOARD, leaderboard.requestCode);
		assertEquals("top_level", leaderboard.intent.getStringExtra("leaderboardId"));
	}

	@Test
	public void askingForTheDriveScopeGrantsIt() {
		HydraSocialGooglePlayServices.signIn(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, null);
		answerScreen();
		// The default games options give Play Games but not Drive.
		assertTrue(HydraSocialGooglePlayServices.isPlayGamesAvailable());
		assertFalse(HydraSocialGooglePlayServices.isDriveAvailable());

		// Asking for the Drive app-folder scopes opens a consent screen; once it is answered, both
		// the Drive scope and email are held.
		HydraSocialGooglePlayServices.requestPermissions(HydraSocialGooglePlayServices.driveAppFolderScopes());
		assertEquals(HydraSocialGooglePlayServices.RC_REQ_PERM, answerScreen().requestCode);
		assertTrue(HydraSocialGooglePlayServices.isDriveAvailable());
		assertTrue(HydraSocialGooglePlayServices.hasPermissions("https://www.googleapis.com/auth/drive.appdata", "email"));
	}

	@Test(timeout = 20000)
	public void savedDataIsWrittenReadBackAndMissingFilesReported() throws Exception {
		LocalServer server = new LocalServer();
		// DriveServer registers its handlers on the local server, and drive_url points the Drive
		// client at it.
		DriveServer.register(server);
		System.setProperty("drive_url", server.url(""));
		try {
			HydraSocialGooglePlayServices.readData("save.json");
			// Before sign-in, the read fails at once with the not-connected code and empty data.
			assertTrue(Engine.called("driveData[, " + HydraSocialGooglePlayServices.DRIVE_ERROR_NOT_CONNECTED + "]"));

			HydraSocialGooglePlayServices.connect();
			answerScreen();
			HydraSocialGooglePlayServices.writeData("save.json", "{\"level\":7}");
			HydraSocialGooglePlayServices.readData("save.json");
			// A successful read reports the file's text and 0.
			assertTrue(Engine.calls.toString(), Engine.await("driveData[{\"level\":7}, 0]"));
			// A second write replaces the file
			HydraSocialGooglePlayServices.writeData("save.json", "{\"level\":8}");
			HydraSocialGooglePlayServices.readData("save.json");
			assertTrue(Engine.calls.toString(), Engine.await("driveData[{\"level\":8}, 0]"));

			HydraSocialGooglePlayServices.readData("other.json");
			// A name that was never written reports the not-found code.
			assertTrue(Engine.await("driveData[, " + HydraSocialGooglePlayServices.DRIVE_ERROR_FILE_NOT_FOUND + "]"));
			// A Drive that does not answer fails the lookup
			System.setProperty("drive_url", server.url("/none"));
			HydraSocialGooglePlayServices.readData("save.json");
			assertTrue(Engine.await("driveData[, " + HydraSocialGooglePlayServices.DRIVE_ERROR_FILE_RETRIEVAL + "]"));
		} finally {
			// Restores the default Drive address and frees the port for later tests.
			System.clearProperty("drive_url");
			server.stop();
		}
	}

	@Test
	public void videoCaptureAnswersUnsupported() {
		HydraSocialGooglePlayServices.connect();
		answerScreen();
		assertFalse(HydraSocialGooglePlayServices.isCaptureSupported());
		assertFalse(HydraSocialGooglePlayServices.isCaptureOverlayVisible());
		assertFalse(HydraSocialGooglePlayServices.isCapturing());
		HydraSocialGooglePlayServices.startVideoCapture();
		shadowOf(Looper.getMainLooper()).idle();
		// Capture is reported as unsupported, and starting it opens no screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void localNotificationIsPostedOnlyWhileTheGameIsAway() {
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		activity.mRenderer.mSocial.scheduleLocalNotification(7, 3600, "daily_bonus", "Icon", "Your monsters miss you");
		// Fires the alarm at once rather than waiting out the delay; while the game is in front,
		// nothing is posted.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());

		// Once the game is paused, the same alarm posts a notification titled with the app label
		// that opens MyActivity with the source and type as extras.
		controller.pause();
		activity.mRenderer.mSocial.scheduleLocalNotification(7, 3600, "daily_bonus", "Icon", "Your monsters miss you");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals("Monsters", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your monsters miss you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_stat_notification, notification.getSmallIcon().getResId());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("local_notification", open.getStringExtra("source"));
		assertEquals("daily_bonus", open.getStringExtra("type"));

		// An app label that is not a resource still titles the notification
		ApplicationInfo app = activity.getApplicationInfo();
		// A zero label resource makes the non-localized label the title.
		app.labelRes = 0;
		app.nonLocalizedLabel = "Monsters Away";
		// Cleared so that index 0 below is the new notification.
		notifications.cancelAll();
		activity.mRenderer.mSocial.scheduleLocalNotification(8, 60, "event", "Icon", "An event starts");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Monsters Away", shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
