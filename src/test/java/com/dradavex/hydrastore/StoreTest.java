/*
 * Drives the in-app store against a billing client whose products and purchases each test sets.
 * The activity is started so that HydraStore connects, and the tests follow the asynchronous
 * answers by idling the main looper until a log line, a price, or a call recorded by Engine
 * appears. A purchase reaches the engine as a validatePurchase call and is consumed only after
 * purchaseValidated reports it valid. ShadowMetrics takes the place of BBBAds.sendMetricEvent, so
 * that billing errors can be read as plain strings.
 */
package com.dradavex.hydrastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Looper;

import com.android.billingclient.api.BillingClientImpl;
import com.dradavex.Engine;
import com.dradavex.ads.BBBAds;
import com.dradavex.singingmonsters.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreTest.ShadowMetrics.class)
public class StoreTest {
	/** The metric events that reach the metrics entry point. */
	@Implements(BBBAds.class)
	public static class ShadowMetrics {
		/**
		 * Static like the shadowed method, so the list outlives each test and is cleared in reset.
		 */
		static final List<String> events = new ArrayList<String>();

		@Implementation
		protected static void sendMetricEvent(String type, String key, String value) {
			// Each event becomes one string of type, key and value separated by spaces, such as
			// "android_billing_error billing_setup 3".
			events.add(type + " " + key + " " + value);
		}
	}

	private ActivityController<MyActivity> game;
	private HydraStore store;

	@Before
	public void reset() {
		Engine.calls.clear();
		ShadowMetrics.events.clear();
		// Otherwise products and purchases set by an earlier test would still be offered.
		BillingClientImpl.reset();
	}

	/** Starts the game, on a device that has the Play Store's billing service or not. */
	private void start(boolean playStore) throws Exception {
		if (playStore) {
			// Registering the billing service and its bind action lets the client's bind find a
			// service; without them, setup fails and only a metric event results.
			ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
					new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		}
		game = Robolectric.buildActivity(MyActivity.class).setup();
		store = HydraStore.getInstance();
	}

	/** Billing answers on the main thread, from its own thread: runs the main looper until the condition holds. */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 500 rounds of 10 ms, about five seconds, and then fails the assertion
		// instead of hanging.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleBilling")) {
			// Only whole messages logged under the GoogleBilling tag match; a prefix does not
			// count.
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	private static String token(com.android.billingclient.api.Purchase purchase) {
		return purchase.zzc.optString("purchaseToken");
	}

	/** The engine's call for a purchase: product, token as order id, receipt, and no signature (the stand-in has no key). */
	private static String validation(com.android.billingclient.api.Purchase purchase) {
		return "validatePurchase[" + purchase.zza().get(0) + ", " + token(purchase) + ", " + purchase.zza + ", ]";
	}

	private static int validations() {
		int count = 0;
		// Iterates over a copy, so that calls added while counting don't disturb the loop.
		for (String call : new ArrayList<String>(Engine.calls)) {
			count += call.startsWith("validatePurchase") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void pricesOfKnownProducts() throws Exception {
		BillingClientImpl.addProduct("gems", "$0.99");
		start(true);
		store.checkInventory(new String[] {"gems", "unknown"});
		until(() -> store.requestPrice("gems").equals("$0.99"));
		assertEquals("", store.requestPrice("unknown"));
	}

	@Test
	public void purchaseIsValidatedByTheEngineThenConsumed() throws Exception {
		BillingClientImpl.addProduct("gems", "$0.99");
		start(true);
		// Unpaid: the flow ends cancelled and nothing is granted
		store.requestPurchase("gems");
		until(() -> logged("StoreManager::onPurchasesUpdated(1)"));

		com.android.billingclient.api.Purchase paid = BillingClientImpl.setPurchase("gems", 0);
		// With a purchase set, the same request now completes and reaches the engine.
		store.requestPurchase("gems");
		until(() -> Engine.called(validation(paid)));
		// Exactly one validation call: the purchase is reported once, not again on each update.
		assertEquals(1, validations());
		// Validation by itself consumes nothing; the purchase stays owned until
		// purchaseValidated(token, true).
		assertTrue(BillingClientImpl.owns(token(paid)));

		store.purchaseValidated(token(paid), true);
		until(() -> !BillingClientImpl.owns(token(paid)));
	}

	@Test
	public void restoreQueuesOwnedPurchases() throws Exception {
		start(true);
		store.checkPurchases();
		// The first restore finds nothing; the purchase added afterwards is found by the second
		// restore.
		until(() -> logged("\tFound 0 existing purchases"));

		com.android.billingclient.api.Purchase owned = BillingClientImpl.setPurchase("gems", 0);
		store.checkPurchases();
		until(() -> Engine.called(validation(owned)));
		assertEquals(1, validations());
	}

	@Test
	public void onlyPaidPurchasesReachTheEngineAndOnlyValidOnesAreConsumed() throws Exception {
		start(true);
		com.android.billingclient.api.Purchase pending = BillingClientImpl.setPurchase("gems", 4);
		com.android.billingclient.api.Purchase paid = BillingClientImpl.setPurchase("coins", 0);
		store.checkPurchases();
		until(() -> Engine.called(validation(paid)));
		// The pending purchase never reaches the engine, so only the paid one is counted.
		assertEquals(1, validations());

		// The engine refuses it: it is not consumed, and the queue moves on
		store.purchaseValidated(token(paid), false);
		assertTrue(BillingClientImpl.owns(token(paid)));
		assertTrue(BillingClientImpl.owns(token(pending)));
		assertTrue(store.mManager.mPurchases.isEmpty());
	}

	@Test
	public void callsWhileDisconnectedAreReplayedAndDestroyEndsTheConnection() throws Exception {
		BillingClientImpl.addProduct("gems", "$0.99");
		start(true);
		BillingClientImpl billing = ((StoreManager) store.mManager).mBillingClient;
		until(billing::isReady);
		// The Play Store's service goes away; a call made now reconnects and is replayed
		billing.zzh.onServiceDisconnected(null);
		store.checkInventory(new String[] {"gems"});
		until(() -> store.requestPrice("gems").equals("$0.99"));
		// A purchase of a priced product asked for while disconnected is launched once after the reconnect
		com.android.billingclient.api.Purchase paid = BillingClientImpl.setPurchase("gems", 0);
		billing.zzh.onServiceDisconnected(null);
		store.requestPurchase("gems");
		until(() -> Engine.called(validation(paid)));
		// A single validation shows that the queued purchase was launched once, not once per
		// reconnect.
		assertEquals(1, validations());

		ServiceConnection connection = billing.zzh;
		game.pause().stop().destroy();
		assertFalse(billing.isReady());
		// Destroying the activity ends the billing connection, which Robolectric then lists as
		// unbound.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
		// A call that comes after destroy neither reconnects nor loops
		int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		store.checkInventory(new String[] {"coins"});
		assertEquals(3, billing.zza);
		assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void billingErrorsAreMetricEvents() throws Exception {
		start(false);
		// Without the service, the setup failure is the only event, with its response code as the
		// value.
		assertEquals("[android_billing_error billing_setup 3]", ShadowMetrics.events.toString());
	}
}
