/*
 * Tests the metrics pipeline end to end. Events sent through BBBAds or BBBMetrics are stored in
 * the metrics database, and a worker uploads them in batches to a local collector that checks each
 * upload's key; events are deleted only once accepted. Each test starts the activity so that
 * BBBMetrics._instance exists, then shortens its send interval and moves Robolectric's clock step
 * by step while waiting for the stored count or the collector's uploads to match. Consent stays
 * off unless a test turns it on.
 */
package com.dradavex.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;

import com.dradavex.ads.BBBAds;
import com.dradavex.singingmonsters.MyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.content.ComponentName;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import stubserver.LocalServer;
import stubserver.MetricsCollector;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {
	private LocalServer server;
	private MetricsCollector collector;
	private BBBMetrics metrics;

	@Before
	public void start() throws Exception {
		server = new LocalServer();
		// The collector accepts only uploads signed with this key; changing metrics._key makes it
		// refuse them.
		collector = new MetricsCollector("local-metrics-key");
		server.handle("/collector/", collector);
		// Set before the activity starts, since the setup below creates the metrics instance.
		System.setProperty("metrics_collector", server.url("/collector/"));
		BBBMetrics.USER_CONSENT = false;
		// A device with the Play Store, so the store's start sends no billing error
		ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(billing);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(billing,
				new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		Robolectric.buildActivity(MyActivity.class).setup();
		metrics = BBBMetrics._instance;
		metrics._config.SEND_INTERVAL = 100;
	}

	@After
	public void stop() {
		System.clearProperty("metrics_collector");
		server.stop();
	}

	private long stored() {
		// Counts the rows still waiting in the events table; an event leaves it only once an
		// upload holding it is accepted.
		return DatabaseUtils.queryNumEntries(metrics._db.getReadableDatabase(), "events");
	}

	// The events of all accepted uploads, and each upload's device info
	private List<String> received(List<JSONObject> deviceInfos) throws Exception {
		List<String> events = new ArrayList<>();
		synchronized (collector.uploads) {
			for (JSONObject upload : collector.uploads) {
				JSONArray array = upload.getJSONArray("events");
				for (int i = 0; i < array.length(); ++i) {
					// Each event becomes its name followed by its data object, for example
					// level_up{"level":"2"}.
					events.add(array.getJSONObject(i).getString("event") + array.getJSONObject(i).getJSONObject("data"));
				}
				if (deviceInfos != null) deviceInfos.add(upload.getJSONObject("device_info"));
			}
		}
		return events;
	}

	// The worker reads Robolectric's clock, which moves on only as the test lets it
	private static void pass(int ms) throws InterruptedException {
		// Runs ms / 10 steps, each a real 10 ms sleep for the worker thread and 10 ms more on the
		// looper clock; pass(1500) is 150 steps, and a remainder below 10 is dropped.
		for (int i = 0; i < ms / 10; ++i) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 steps of 10 ms; returns the result instead of asserting, so callers wrap it
		// in assertTrue.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); ++i) {
			pass(10);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void storedEventsSurviveARestartUntilSent() throws Exception {
		// This run's uploads find no collector
		metrics._config.COLLECTOR_URL = server.url("/elsewhere/");
		BBBAds.sendMetricEvent("level_up", "level", "2");
		assertTrue(await(() -> stored() == 1));
		assertEquals(0, collector.uploads.size());

		// A new process: the metrics start again on the same store, and consent is given
		BBBMetrics._instance = null;
		BBBMetrics.USER_CONSENT = true;
		Robolectric.buildActivity(MyActivity.class).setup();
		metrics = BBBMetrics._instance;
		assertTrue(await(() -> collector.uploads.size() == 1 && stored() == 0));
		assertEquals(Collections.singletonList("level_up{\"level\":\"2\"}"), received(null));
	}

	@Test
	public void eventsAreUploadedSignedInBatchesOnce() throws Exception {
		BBBMetrics.USER_CONSENT = true;
		// Three events with at most two per upload give two uploads, one of two events and one of
		// one.
		metrics._config.MAX_EVENTS_TO_SEND = 2;
		BBBAds.sendMetricEvent("ad_report_v2", "ad_data", "{\"placement\":\"menu\"}");
		BBBAds.sendMetricEvent("menu_ua_imp_3");
		BBBAds.sendMetricEvent("fyber_impression", "fyber_data", "{}");
		metrics._worker._sendNow = true;
		assertTrue(await(() -> collector.uploads.size() == 2 && stored() == 0));
		// A further 1.5 seconds with no new upload shows that sent events are not sent again.
		pass(1500);
		assertEquals(2, collector.uploads.size());
		// A data value is sent as a JSON string, so embedded JSON arrives escaped, and an event
		// without data gets an empty object.
		assertEquals(List.of("ad_report_v2{\"ad_data\":\"{\\\"placement\\\":\\\"menu\\\"}\"}", "menu_ua_imp_3{}",
				"fyber_impression{\"fyber_data\":\"{}\"}"), received(null));
	}

	@Test
	public void withoutConsentOnlyAnonymousEventsAreSent() throws Exception {
		BBBAds.sendMetricEvent("ad_report_v2", "ad_data", "{}");
		// Only this event, sent with a last argument of true, goes out without consent; the other
		// stays stored.
		BBBMetrics.sendMetricEvent("android_billing_error", Collections.singletonMap("billing_setup", "3"), true);
		metrics._worker._sendNow = true;
		List<JSONObject> deviceInfos = new ArrayList<>();
		assertTrue(await(() -> collector.uploads.size() == 1 && stored() == 1));
		assertEquals(List.of("android_billing_error{\"billing_setup\":\"3\"}"), received(deviceInfos));
		// An upload made without consent carries no device_id in its device info.
		assertFalse(deviceInfos.get(0).has("device_id"));

		BBBMetrics.USER_CONSENT = true;
		metrics._worker._sendNow = true;
		assertTrue(await(() -> collector.uploads.size() == 2 && stored() == 0));
		deviceInfos.clear();
		// The second upload's event sits at index 1 of the combined list, after the first upload's
		// event.
		assertEquals("ad_report_v2{\"ad_data\":\"{}\"}", received(deviceInfos).get(1));
		assertTrue(deviceInfos.get(1).has("device_id"));
	}

	@Test
	public void failedUploadsAreKeptAndRetriedWithBackOff() throws Exception {
		BBBMetrics.USER_CONSENT = true;
		metrics._key = "another-key";
		BBBAds.sendMetricEvent("level_up", "level", "3");
		metrics._worker._sendNow = true;
		// Each refused upload keeps the event and counts one more failure.
		assertTrue(await(() -> metrics._worker._sendFailures >= 3));
		assertEquals(1, stored());
		assertEquals(0, collector.uploads.size());

		metrics._key = "local-metrics-key";
		// Once an upload is accepted, the event is deleted and the failure count returns to zero.
		assertTrue(await(() -> collector.uploads.size() == 1 && stored() == 0 && metrics._worker._sendFailures == 0));
	}

	@Test
	public void sendIntervalDoublesPerFailureUpToTenTimesWithJitter() {
		MetricsWorker worker = metrics._worker;
		// The multiplier is 2^(failures - 1), stopping at 1024 from 11 failures on; zero and one
		// failures both keep the base interval.
		long[][] failuresAndMultiplier = { { 0, 1 }, { 1, 1 }, { 2, 2 }, { 4, 8 }, { 11, 1024 }, { 50, 1024 } };
		for (long[] fm : failuresAndMultiplier) {
			for (int i = 0; i < 20; ++i) {
				long before = ShadowSystem.currentTimeMillis();
				long wait = worker.getNextSendTime(fm[0], 1000) - before;
				long interval = 1000 * fm[1];
				// Allows ±20% jitter, plus 5 ms for time passing between the two reads; for 4
				// failures, 8000 ms must land between 6400 and 9605.
				assertTrue(fm[0] + " failures: " + wait, wait >= interval * 8 / 10 && wait <= interval * 12 / 10 + 5);
			}
		}
	}
}
