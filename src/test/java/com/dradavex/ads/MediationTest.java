/*
 * Exercises BBBMediator the way the engine does, using settings from src/test/resources/ads and a
 * NewsFlash service that serves files from test resources. Tapjoy is steered through its static
 * fields: connected, content and answerMs. Before each test, process state is reset, every URL is
 * pointed at a LocalServer, and a fresh activity is built, which starts the mediator's networks.
 * until and heard poll while running the main looper. pass moves the main looper's clock forward,
 * so time-outs and capping windows can be crossed without real waiting. The static helpers here
 * are shared with FyberTest.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.dradavex.Engine;
import com.dradavex.metrics.BBBMetrics;
import com.dradavex.newsflash.DisplayManager;
import com.dradavex.newsflash.LocalFileManager;
import com.dradavex.newsflash.NativeAdManager;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashConstants;
import com.dradavex.newsflash.NewsFlashDownloadManager;
import com.dradavex.singingmonsters.MyActivity;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LocalServer;
import stubserver.MediationServer;
import stubserver.NewsFlashService;

/**
 * The ad mediation as the engine uses it: the tests make the engine's calls to BBBMediator and
 * wait for its callbacks (Engine records them).
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
	/**
	 * The server receives these after a prefix of the form "mv=3&child=..&rating=..&", as the
	 * request assertions show.
	 */
	private static final String PARAMS = "platform=google&game=monsters&client_version=4.6.1";
	private LocalServer server;
	private MediationServer mediation;
	private ActivityController<MyActivity> controller;

	@Before
	public void start() throws Exception {
		newProcess();
		// Code that checks the external storage state will see it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new LocalServer();
		mediation = new MediationServer(server, new String(Files.readAllBytes(Paths.get("src/test/resources/ads/settings.json")), StandardCharsets.UTF_8));
		// Registers NewsFlash paths on the same server. The object is not kept, because the server
		// holds the handlers.
		new NewsFlashService(server, new File("src/test/resources/newsflash"));
		BBBDownloadSettingsTask.settingsURL = server.url("/mediation/settings");
		NewsFlashConstants.initURL = server.url("/newsflash/init");
		NewsFlashConstants.baseURL = server.url("/newsflash/ads");
		NewsFlashConstants.assetURL = server.url("/newsflash/assets/");
		NewsFlashConstants.reportingURL = server.url("/newsflash/report");
		NewsFlashConstants.deletingURL = server.url("/newsflash/delete");
		// The activity is built last, after the URLs are set. The first test shows that starting
		// it already creates and starts the networks.
		controller = Robolectric.buildActivity(MyActivity.class).setup();
	}

	@After
	public void stop() {
		// Only the server is stopped here; the statics are reset by newProcess at the start of the
		// next test.
		server.stop();
	}

	// As at a new start of the app: the state of the ad code and the SDKs is gone, what they stored stays
	static void newProcess() {
		// Resets the mediator's statics, the five NewsFlash singletons, and Tapjoy's test fields
		// (not connected, no content, immediate answers, no key, no user id, default privacy
		// policy), then FairBid's state.
		Engine.calls.clear();
		BBBMediator.placements = new ArrayList<Placement>();
		BBBMediator.networkString = "";
		BBBMediator.userID = null;
		BBBMediator.sessionSettings = BBBMediator.placementSettings = BBBMediator.consentSettings = BBBMediator.coppaSettings = null;
		BBBMediator.loadingIndicator = null;
		BBBMediator.indicatorLayout = null;
		BBBNewsFlash.isNewsFlashConfigured = false;
		BBBNewsFlash.nativeWrappers_.clear();
		for (Class<?> c : Arrays.asList(NewsFlash.class, NativeAdManager.class, LocalFileManager.class, DisplayManager.class, NewsFlashDownloadManager.class)) {
			// Each of these classes must have a static field named "instance", or the reflection
			// call fails.
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		Tapjoy.connected = false;
		Tapjoy.content.clear();
		Tapjoy.answerMs = 0;
		Tapjoy.sdkKey = Tapjoy.userId = null;
		Tapjoy.advertisingIdOptedOut = false;
		Tapjoy.privacyPolicy = new TJPrivacyPolicy();
		FyberTest.newFairBidProcess();
	}

	static void until(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 1000 rounds of a 5 ms sleep followed by running the tasks that are due on the
		// main looper, so callbacks posted to the main thread are delivered. The final assertion
		// lists every recorded call when the condition never becomes true.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); ++i) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out; engine calls: " + Engine.calls, condition.getAsBoolean());
	}

	static void heard(String call) throws InterruptedException {
		until(() -> Engine.called(call));
	}

	private static void pass(Duration time) {
		// idleFor moves the main looper's clock forward and runs the tasks that fall due, so
		// delayed callbacks fire. The impression-cap test relies on ShadowSystem.currentTimeMillis
		// moving forward with it.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	// The engine asks for the mediation settings and waits for them
	private static void mediate(boolean force) throws InterruptedException {
		// Removes one earlier success, so the wait needs a new one from this request.
		Engine.calls.remove("mediationSucceeded[]");
		BBBMediator.getMediationData("user-1", PARAMS, force);
		heard("mediationSucceeded[]");
	}

	// The engine's calls about ads since the last clear
	static List<String> adCalls() {
		// The "ad" prefix keeps every ad callback name recorded by Engine, in order. The lock is
		// held while iterating because the list is synchronized.
		List<String> calls = new ArrayList<>();
		synchronized (Engine.calls) {
			for (String call : Engine.calls) {
				if (call.startsWith("ad")) calls.add(call);
			}
		}
		return calls;
	}

	private static void loadAndShow(String placement, String network) throws InterruptedException {
		// Expects exactly one load, one show and one dismiss from the same network, with the
		// dismiss arriving without the test touching any view.
		Engine.calls.clear();
		BBBMediator.loadPlacement(placement, "");
		heard("adDidLoad[" + placement + ", " + network + "]");
		BBBMediator.showPlacement(placement, "", true, false);
		heard("adDidDismiss[" + placement + ", " + network + "]");
		assertEquals(Arrays.asList("adDidLoad[" + placement + ", " + network + "]", "adDidShow[" + placement + ", " + network + "]",
				"adDidDismiss[" + placement + ", " + network + "]"), adCalls());
	}

	@Test
	public void mediatorStartsWithTheGameAndReadsTheServersThenTheCachedThenTheBundledSettings() throws Exception {
		// A first run: the networks of the bundled settings are made by name and started
		assertEquals(new HashSet<>(Arrays.asList("BBBTapjoy", "BBBTapjoyEventListener", "BBBNewsFlash", "BBBFyber", "BBBFyberEventListener")),
				BBBEventBroadcaster.getInstance().listeners.keySet());
		assertTrue(Tapjoy.isConnected());
		assertEquals("bundled-sdk-key", Tapjoy.sdkKey);

		mediate(false);
		// No age has been given yet, so the first request carries child=1 and rating=G, and the
		// server's settings have "menu" but no "interstitial".
		assertEquals("mv=3&child=1&rating=G&" + PARAMS, mediation.requests.get(0));
		assertTrue(BBBMediator.hasPlacement("menu"));
		assertFalse(BBBMediator.hasPlacement("interstitial"));

		// Without the server, the settings it gave last
		mediation.settings = null;
		// The server now gives no settings, but a forced request is still made (the second one),
		// and the placement remains available.
		mediate(true);
		assertEquals(2, mediation.requests.size());
		assertTrue(BBBMediator.hasPlacement("menu"));

		// A consent change drops the cache: the bundled settings
		BBBMediator.giveDataTrackingConsent(true);
		mediate(false);
		assertTrue(BBBMediator.hasPlacement("interstitial"));
		assertFalse(BBBMediator.hasPlacement("menu"));
	}

	@Test
	public void loadAsksTheNetworksByRankMovesOnAfterATimeoutOrFailureAndReportsTheLastFailure() throws Exception {
		mediate(false);
		// Tapjoy (rank 1) is asked first and answers after the placement's 1 s time-out
		Tapjoy.answerMs = 5000;
		BBBMediator.loadPlacement("menu", "");
		// At 999 ms only Tapjoy has been asked. The next millisecond reaches the one-second
		// time-out, and NewsFlash registers a delegate for "promo".
		pass(Duration.ofMillis(999));
		assertNull(NewsFlash.getInstance().getDelegateForPlacement("promo"));
		// Then NewsFlash, which has no data consent
		pass(Duration.ofMillis(1));
		assertNotNull(NewsFlash.getInstance().getDelegateForPlacement("promo"));
		// The failure reports an empty network and code 101.
		heard("adDidFailLoad[menu, , 101]");
		pass(Duration.ofSeconds(5));
		// Tapjoy's answer arrives after these five seconds, but it does not mark the placement as
		// loaded.
		assertFalse(BBBMediator.isPlacementLoaded("menu"));

		Tapjoy.answerMs = 0;
		Tapjoy.content.add("menu_tj");
		BBBMediator.loadPlacement("menu", "");
		heard("adDidLoad[menu, Tapjoy]");
		assertEquals("Tapjoy", BBBMediator.getPlacementParameter("menu", "loaded_network"));

		BBBMediator.loadPlacement("elsewhere", "");
		// A placement that is not in the settings fails with code 102.
		heard("adDidFailLoad[elsewhere, , 102]");
	}

	@Test
	public void loadedAdShowsAndIsDismissedAShowWithoutALoadFailsOrLoadsFirst() throws Exception {
		mediate(false);
		Tapjoy.content.add("menu_tj");
		// With these flags, a show without a load fails with 212 even though Tapjoy has content.
		BBBMediator.showPlacement("menu", "", true, false);
		heard("adDidFailShow[menu, , 212]");

		loadAndShow("menu", "Tapjoy");
		// A shown ad no longer counts as loaded.
		assertFalse(BBBMediator.isPlacementLoaded("menu"));

		// Shown as soon as it has loaded, behind a loading indicator until then
		Engine.calls.clear();
		BBBMediator.showPlacement("menu", "", false, true);
		// With the flags reversed, the show loads first, and the indicator is attached while the
		// load runs; after the dismiss, the indicator is null.
		assertNotNull(BBBMediator.indicatorLayout.getParent());
		heard("adDidDismiss[menu, Tapjoy]");
		assertEquals(Arrays.asList("adDidLoad[menu, Tapjoy]", "adDidShow[menu, Tapjoy]", "adDidDismiss[menu, Tapjoy]"), adCalls());
		assertNull(BBBMediator.indicatorLayout);
	}

	@Test
	public void impressionCapAndFrequencyRefuseLoadsUntilTheirTimeHasPassed() throws Exception {
		// A clock well past its first hour, as a device's is
		pass(Duration.ofDays(1));
		mediate(false);
		// The cap's hour starts with the placement
		assertEquals("2", BBBMediator.getPlacementParameter("capped", "impression_cap"));
		assertEquals("3600000", BBBMediator.getPlacementParameter("capped", "total_capping_ms"));
		// The cap window ends one hour after mediation, so the end time is the current time plus
		// 3600000.
		assertEquals(Long.toString(ShadowSystem.currentTimeMillis() + 3600000), BBBMediator.getPlacementParameter("capped", "end_capping_ms"));
		Tapjoy.content.addAll(Arrays.asList("capped_tj", "timed_tj"));
		loadAndShow("capped", "Tapjoy");
		loadAndShow("capped", "Tapjoy");
		assertEquals("2", BBBMediator.getPlacementParameter("capped", "impression_count"));
		assertTrue(BBBMediator.isPlacementLimitReached("capped"));
		BBBMediator.loadPlacement("capped", "");
		// Two impressions reach the cap of 2, so the next load fails with 103.
		heard("adDidFailLoad[capped, , 103]");

		loadAndShow("timed", "Tapjoy");
		// A show of "timed" opens a 30-minute frequency window, and a load inside it fails with
		// 104.
		assertEquals(Long.toString(ShadowSystem.currentTimeMillis() + 1800000), BBBMediator.getPlacementParameter("timed", "end_frequency_ms"));
		BBBMediator.loadPlacement("timed", "");
		heard("adDidFailLoad[timed, , 104]");

		// At 1800001 ms the frequency window has passed. After a further 30 minutes, 3600001 ms
		// have passed since mediation, beyond the cap's hour, so the impression count starts again
		// at 1.
		pass(Duration.ofMinutes(30).plusMillis(1));
		loadAndShow("timed", "Tapjoy");
		pass(Duration.ofMinutes(30));
		loadAndShow("capped", "Tapjoy");
		assertEquals("1", BBBMediator.getPlacementParameter("capped", "impression_count"));
	}

	@Test
	public void consentAgeAndUserIdReachEveryNetworkAndAChildAgeSwitchesTheRating() throws Exception {
		assertEquals(TJStatus.FALSE, Tapjoy.privacyPolicy.userConsent);
		BBBMediator.setUserAge(30);
		BBBMediator.giveDataTrackingConsent(true);
		// The first session after a consent change: the engine syncs its prefs, the networks hear nothing yet
		mediate(false);
		heard("syncPlayerPrefs[]");
		assertEquals(TJStatus.FALSE, Tapjoy.privacyPolicy.userConsent);

		BBBMediator.setUserAge(10);
		// Age 10 makes the forced request carry child=1 and rating=PG, and it passes the user id,
		// consent, the below-age flag and the advertising-id opt-out to Tapjoy.
		mediate(true);
		assertEquals(Arrays.asList("mv=3&child=0&rating=MA&" + PARAMS, "mv=3&child=1&rating=PG&" + PARAMS), mediation.requests);
		assertTrue(BBBMediator.hasCoppaSwitched());
		assertEquals("user-1", Tapjoy.userId);
		assertEquals(TJStatus.TRUE, Tapjoy.privacyPolicy.userConsent);
		assertEquals(TJStatus.TRUE, Tapjoy.privacyPolicy.belowConsentAge);
		assertTrue(Tapjoy.advertisingIdOptedOut);
		// NewsFlash starts once it has consent
		until(NewsFlash.getInstance()::isConfigured);
	}

	@Test
	public void eachPlacementsReportIsSentAsAMetricEventWhenFinished() throws Exception {
		mediate(false);
		Tapjoy.content.add("menu_tj");
		loadAndShow("menu", "Tapjoy");

		final List<JSONObject> reports = new ArrayList<>();
		// Two reports are expected: the mediation report, whose first event has load_type
		// "server", and the menu placement's report, with three events.
		until(() -> reports(reports).size() == 2);
		assertEquals("mediation", reports.get(0).getString("name"));
		assertEquals("server", reports.get(0).getJSONArray("events").getJSONObject(0).getString("load_type"));
		JSONObject menu = reports.get(1);
		assertEquals("menu", menu.getString("name"));
		assertEquals("med-7", menu.getString("mediationid"));
		JSONArray events = menu.getJSONArray("events");
		assertEquals(3, events.length());
		for (int i = 0; i < 3; ++i) {
			assertEquals(Arrays.asList("load", "show", "dismiss").get(i), events.getJSONObject(i).getString("event"));
			assertEquals("Tapjoy", events.getJSONObject(i).getString("network"));
			assertEquals("menu_tj", events.getJSONObject(i).getString("placement_id"));
		}
	}

	// The ad reports that the metrics have stored
	private static List<JSONObject> reports(List<JSONObject> reports) {
		// The list is cleared and refilled, so until's lambda can reuse one final list. Any
		// exception becomes an AssertionError, because a BooleanSupplier cannot throw checked
		// exceptions.
		reports.clear();
		SQLiteOpenHelper db = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BBBMetrics.class, "_instance"), "_db");
		try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT data FROM events WHERE event = ? ORDER BY id", new String[] { "ad_report_v2" })) {
			while (cursor.moveToNext()) {
				// ad_data is a JSON document stored as a string inside the row's JSON, so it is
				// parsed twice.
				reports.add(new JSONObject(new JSONObject(cursor.getString(0)).getString("ad_data")));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return reports;
	}

	@Test
	public void newsFlashPlacementLoadsAndShowsThroughTheMediator() throws Exception {
		// Consent given in one session reaches NewsFlash at the next start
		BBBMediator.giveDataTrackingConsent(true);
		controller.pause().stop().destroy();
		// The stored consent survives newProcess, so NewsFlash configures itself when the next
		// activity starts.
		newProcess();
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		until(NewsFlash.getInstance()::isConfigured);

		mediate(false);
		BBBMediator.loadPlacement("news", "");
		heard("adDidLoad[news, NewsFlash]");
		BBBMediator.showPlacement("news", "", true, false);
		heard("adDidShow[news, NewsFlash]");
		assertNotNull(controller.get().findViewById(controller.get().getResources().getIdentifier("fullscreenview_native", "id", controller.get().getPackageName())));
		// The activity consumes the back key to dismiss the ad, and the key is not passed on;
		// "keyDown[4]" would be the recorded KEYCODE_BACK.
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		heard("adDidDismiss[news, NewsFlash]");
		assertFalse(Engine.called("keyDown[4]"));

		// An ad picked by index and one picked by id, from the ads NewsFlash keeps under the placement id "promo"
		BBBNewsFlash network = (BBBNewsFlash) BBBMediator.getPlacementFromString("news").networks.get(0);
		Engine.calls.clear();
		// showAtIndex and showByID report as the "news" placement without a new load.
		network.showAtIndex(1);
		heard("adDidShow[news, NewsFlash]");
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		heard("adDidDismiss[news, NewsFlash]");
		network.showByID(101);
		// A count is used instead of heard, because the same adDidShow string is already in the
		// list from showAtIndex.
		until(() -> adCalls().size() == 3);
		assertEquals(Arrays.asList("adDidShow[news, NewsFlash]", "adDidDismiss[news, NewsFlash]", "adDidShow[news, NewsFlash]"), adCalls());
	}

	@Test
	public void tapjoyLoadsAndShowsOnceConnectedAndWhenItHasContent() throws Exception {
		mediate(false);
		// Overrides the connection made at startup, so the load fails with TAP205 and names Tapjoy
		// as the network.
		Tapjoy.connected = false;
		BBBMediator.loadPlacement("solo", "");
		heard("adDidFailLoad[solo, Tapjoy, TAP205]");

		Tapjoy.connected = true;
		BBBMediator.loadPlacement("solo", "");
		// Connected but without content, the load fails with TAP203.
		heard("adDidFailLoad[solo, Tapjoy, TAP203]");

		Tapjoy.content.add("solo_tj");
		loadAndShow("solo", "Tapjoy");
	}
}
