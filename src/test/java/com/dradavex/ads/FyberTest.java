/*
 * Tests FairBid's interstitial, rewarded and offer-wall ads as the engine reaches them through
 * BBBMediator. Before each test, process state is reset with newProcess, and a LocalServer serves
 * the app's bundled settings through MediationServer. Each test then starts the game, waits for
 * mediation to succeed, drives placements, and waits either on strings recorded by Engine or on
 * metric rows read from the BBBMetrics database. newFairBidProcess is shared with
 * MediationTest.newProcess, so both classes reset the SDK in the same way.
 */
package com.dradavex.ads;

import static com.dradavex.ads.MediationTest.adCalls;
import static com.dradavex.ads.MediationTest.heard;
import static com.dradavex.ads.MediationTest.newProcess;
import static com.dradavex.ads.MediationTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.dradavex.Engine;
import com.dradavex.metrics.BBBMetrics;
import com.dradavex.singingmonsters.MyActivity;
import com.fyber.FairBid;
import com.fyber.Fyber;
import com.fyber.fairbid.ServiceLocator;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.ads.OfferWall;
import com.fyber.fairbid.internal.Ecosystems;
import com.fyber.fairbid.internal.OfferWallEcosystem;
import com.fyber.fairbid.mediation.PlaceholderNetworkAdapter;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.user.UserInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LocalServer;
import stubserver.MediationServer;

/**
 * FairBid's interstitial, rewarded and offer-wall ads as the engine reaches them through BBBMediator, with the
 * bundled settings (which name the Fyber network) served by the mediation server.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberTest {
	private LocalServer server;
	/**
	 * Holds the settings text that is served. A test may replace it before startGame, because the
	 * game fetches the settings then.
	 */
	private MediationServer mediation;
	/**
	 * Replaced when a test simulates the player leaving and coming back.
	 */
	private ActivityController<MyActivity> controller;

	@Before
	public void start() throws Exception {
		// Resets state left by an earlier test class in the same JVM before the new server is
		// wired in.
		newProcess();
		server = new LocalServer();
		// Reads the settings under src/main/res/raw, not test resources, so the Fyber network
		// comes from the shipped settings. The relative path needs the module root as the working
		// directory.
		mediation = new MediationServer(server, new String(Files.readAllBytes(Paths.get("src/main/res/raw/settings.json")), StandardCharsets.UTF_8));
		// newProcess does not reset settingsURL, so every test points it at its own server here.
		BBBDownloadSettingsTask.settingsURL = server.url("/mediation/settings");
	}

	@After
	public void stop() {
		server.stop();
		// Resets statics after the server stops, so the next test class does not start with this
		// test's SDK state.
		newProcess();
	}

	private void startGame() throws InterruptedException {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		// List.remove takes out only the first matching entry. This stops a success recorded while
		// the activity started from satisfying the wait below.
		Engine.calls.remove("mediationSucceeded[]");
		BBBMediator.getMediationData("user-1", "platform=google&game=monsters&client_version=4.6.1", false);
		until(() -> Engine.called("mediationSucceeded[]"));
		// Clearing here means each test sees only the calls made after the game has started.
		Engine.calls.clear();
	}

	// The state of BBBFyber and of the FairBid SDK, as at a new start of the app
	static void newFairBidProcess() {
		// The executors are shut down before their owners are replaced, so tasks from an earlier
		// test cannot post into the new state. The private statics are then reset by reflection,
		// and the adapter singleton map is emptied so the next start creates new adapters.
		BBBFyber.isFirstRequest = true;
		BBBFyber.isMediationConfigured = BBBFyber.isOfferwallConfigured = false;
		ServiceLocator.getInstance().getExecutor().shutdownNow();
		ServiceLocator.setInstance(new ServiceLocator());
		Ecosystems.getOfferWall().getEcExecutor().shutdownNow();
		Ecosystems.setOfferWall(new OfferWallEcosystem());
		UserInfo.setUserId(null);
		ReflectionHelpers.setStaticField(FairBid.class, "started", false);
		ReflectionHelpers.setStaticField(Fyber.class, "instance", null);
		ReflectionHelpers.setStaticField(Fyber.class, "configs", null);
		ReflectionHelpers.<AtomicBoolean>getStaticField(OfferWall.class, "_isStarted").set(false);
		ReflectionHelpers.setStaticField(OfferWall.class, "pendingUserId", null);
		ReflectionHelpers.<Map<?, ?>>getStaticField(NetworkAdapter.class, "networkAdapterSingletons").clear();
	}

	/**
	 * Waits, with until's time-out and assertion, for a view with this tag in the activity's decor
	 * view, then looks it up again to return it.
	 */
	private View view(String tag) throws InterruptedException {
		until(() -> controller.get().getWindow().getDecorView().findViewWithTag(tag) != null);
		return controller.get().getWindow().getDecorView().findViewWithTag(tag);
	}

	/**
	 * The cast throws if the pool returns another adapter type for "placeholder", while a null
	 * result passes through.
	 */
	private static PlaceholderNetworkAdapter network() {
		return (PlaceholderNetworkAdapter) ServiceLocator.getInstance().getAdapterPool().getAdapter("placeholder", true);
	}

	// The metric events of a kind that the metrics have stored, as text
	private static List<String> metrics(String event) {
		// Reaches BBBMetrics' private _instance and its _db helper by reflection, then reads the
		// data column of the events table for one event name, ordered by id. It returns an empty
		// list when nothing is stored.
		List<String> data = new ArrayList<>();
		SQLiteOpenHelper db = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BBBMetrics.class, "_instance"), "_db");
		try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT data FROM events WHERE event = ? ORDER BY id", new String[] { event })) {
			while (cursor.moveToNext()) data.add(cursor.getString(0));
		}
		return data;
	}

	private void loadAndShow(String placement) throws InterruptedException {
		// The show is sent only after the load is reported with network "Placeholder".
		// MediationTest shows that showing with these flags before a load fails.
		BBBMediator.loadPlacement(placement, "");
		heard("adDidLoad[" + placement + ", Placeholder]");
		BBBMediator.showPlacement(placement, "", true, false);
	}

	@Test
	public void fairBidAndTheOfferWallStartWithTheGameAndAConfigErrorIsReported() throws Exception {
		// The first half checks a normal start: both configuration flags are set, the SDK has a
		// start time, and the placeholder adapter and Fyber configs exist.
		startGame();
		assertTrue(FairBid.hasStarted());
		assertTrue(BBBFyber.isMediationConfigured && BBBFyber.isOfferwallConfigured);
		// The start event was answered and the network started
		assertTrue(ServiceLocator.getInstance().getStartTimestamp() > 0);
		assertNotNull(network());
		assertNotNull(Fyber.getConfigs());

		controller.pause().stop().destroy();
		newProcess();
		// This is set after newProcess, which resets networkString to "". It names Fyber without
		// any keys, so configuration reads fields that are missing.
		BBBMediator.networkString = "{\"networkkeys\": {\"networks\": [{\"name\": \"Fyber\"}]}}";
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		assertFalse(FairBid.hasStarted() || BBBFyber.isMediationConfigured || BBBFyber.isOfferwallConfigured);
		// The (?s) flag lets "." match newlines, and the pattern requires the Fyber error,
		// mentioning appID, to come before the FyberOfferwall error, mentioning edgeAppID.
		until(() -> metrics("ad_report_v2").toString().matches("(?s).*config_error.*Fyber.*No value for appID.*config_error.*FyberOfferwall.*No value for edgeAppID.*"));
	}

	@Test
	public void interstitialLoadsShowsIsClickedAndDismissedAndWithoutAFillFailsToShow() throws Exception {
		startGame();
		loadAndShow("fyber_interstitial");
		view("placeholder_ad").performClick();
		view("placeholder_close").performClick();
		heard("adDidDismiss[fyber_interstitial, Fyber]");
		// The load and the show report the network as "Placeholder", while the click and the
		// dismiss report it as "Fyber".
		assertEquals(Arrays.asList("adDidLoad[fyber_interstitial, Placeholder]", "adDidShow[fyber_interstitial, Placeholder]",
				"adWasClicked[fyber_interstitial, Fyber]", "adDidDismiss[fyber_interstitial, Fyber]"), adCalls());

		// The fill is gone (as when it expires) between the load and the show
		Engine.calls.clear();
		// Calls were cleared just before, so the wait below cannot be satisfied by the first
		// round's adDidLoad.
		BBBMediator.loadPlacement("fyber_interstitial", "");
		heard("adDidLoad[fyber_interstitial, Placeholder]");
		// Drops the cached fill for id 1001, the interstitial's placement id according to the
		// impression test, so the show that follows fails with FYB204.
		ServiceLocator.getInstance().getPlacementsHandler().removeCachedPlacement(1001, Constants.AdType.INTERSTITIAL);
		BBBMediator.showPlacement("fyber_interstitial", "", true, false);
		heard("adDidFailShow[fyber_interstitial, Fyber, FYB204]");
	}

	@Test
	public void rewardedAdRewardsTheGameBeforeItIsDismissed() throws Exception {
		startGame();
		loadAndShow("fyber_rewarded");
		view("placeholder_close").performClick();
		heard("adDidDismiss[fyber_rewarded, Fyber]");
		// The reward, with amount 0 and the network first, must be recorded before the dismiss,
		// and no click is needed.
		assertEquals(Arrays.asList("adDidLoad[fyber_rewarded, Placeholder]", "adDidShow[fyber_rewarded, Placeholder]",
				"adRewarded[Fyber, fyber_rewarded, 0]", "adDidDismiss[fyber_rewarded, Fyber]"), adCalls());
	}

	@Test
	public void offerWallOpensAndItsCloseReachesTheGameAlsoAfterThePlayerComesBack() throws Exception {
		JSONObject settings = new JSONObject(mediation.settings);
		JSONArray placements = settings.getJSONArray("mediation");
		// Copies the last mediation entry, which the test expects to be the offer wall with id
		// 3001, and rewrites every "offerwall" string and every 3001 in its JSON text. This
		// produces a second placement, offerwall_coins, with id 3002.
		placements.put(new JSONObject(placements.getJSONObject(placements.length() - 1).toString()
				.replace("\"offerwall\"", "\"offerwall_coins\"").replace("3001", "3002")));
		// Set before startGame, because the settings are fetched during the start.
		mediation.settings = settings.toString();
		startGame();
		BBBMediator.loadPlacement("offerwall", "");
		heard("adDidLoad[offerwall, Fyber]");
		BBBMediator.showPlacement("offerwall", "", true, false);
		heard("adDidShow[offerwall, Fyber]");
		view("offer_wall_close").performClick();
		heard("adDidDismiss[offerwall, Fyber]");

		// The player leaves and comes back while the process lives on
		controller.pause().stop().destroy();
		// newProcess is not called here, so the SDK statics from the first activity survive, and
		// the close of the second offer wall has to reach the game through the new activity.
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		BBBMediator.loadPlacement("offerwall_coins", "");
		heard("adDidLoad[offerwall_coins, Fyber]");
		BBBMediator.showPlacement("offerwall_coins", "", true, false);
		heard("adDidShow[offerwall_coins, Fyber]");
		view("offer_wall_close").performClick();
		heard("adDidDismiss[offerwall_coins, Fyber]");
	}

	@Test
	public void impressionOfAShownAdIsSentAsAMetric() throws Exception {
		startGame();
		loadAndShow("fyber_interstitial");
		// Waiting for the ad view ensures the ad was actually shown before the test looks for its
		// impression metric.
		view("placeholder_ad");
		until(() -> !metrics("fyber_impression").isEmpty());
		// The stored data is JSON whose fyber_data field holds another JSON document as a string,
		// so it is parsed twice.
		JSONObject impression = new JSONObject(new JSONObject(metrics("fyber_impression").get(0)).getString("fyber_data"));
		assertEquals("fyber_interstitial", impression.getString("placement"));
		assertEquals("1001", impression.getString("placement_id"));
		assertEquals("Placeholder", impression.getString("rendering_sdk"));
		assertEquals("1001", impression.getString("network_instance_id"));
		assertEquals("INTERSTITIAL", impression.getString("placement_type"));
	}

	@Test
	public void aChildUserAndNoAdvertisingIdReachTheSdkBeforeTheFirstRequest() throws Exception {
		// A game that has not been told the user's age treats them as a child
		startGame();
		// The offer wall's start options carry app id "300000", taken from the bundled settings.
		assertEquals("300000", Ecosystems.getOfferWall().getOfferWallStartOptions().get().getAppId());
		// The age is set before the first load, so the first request already carries it; after
		// that request, isFirstRequest has become false.
		BBBMediator.setUserAge(10);
		BBBMediator.loadPlacement("fyber_rewarded", "");
		heard("adDidLoad[fyber_rewarded, Placeholder]");
		assertTrue(network().getFetchedForChild() && network().getFetchedWithoutAdvertisingId());
		assertFalse(BBBFyber.isFirstRequest);
	}
}
