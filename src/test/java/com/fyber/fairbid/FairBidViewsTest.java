/*
 * Checks three parts of the FairBid SDK under Robolectric. The first is a BannerView placed in a
 * layout, together with banners shown through BannerController. The second is the test-suite
 * screen that lists a placement's waterfall instances and follows requests, and the third is
 * MetadataStore reading ad metadata from Google's AdActivity. The SDK tests swap a fresh
 * ServiceLocator into the static instance and always hand it to stop in a finally block, so no
 * test's SDK state leaks into another. Work posted to the main thread runs only when a test idles
 * the main looper, which is why await and the request checks idle it.
 */
package com.fyber.fairbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerView;
import com.fyber.fairbid.adtransparency.common.MissingMetadataException;
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport;
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.testsuite.TestSuiteActivity;
import com.fyber.fairbid.sdk.testsuite.bus.EventBus;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The banner view, the test-suite placement screen and the ad-metadata interceptor. */
@RunWith(RobolectricTestRunner.class)
public class FairBidViewsTest {
    /** Stops the SDK that a test started: its threads, its start, and the network adapters it made. */
    private static void stop(ServiceLocator locator, ServiceLocator saved) {
        // shutdownNow interrupts the tasks still running on this locator's executor, so they
        // cannot act during the next test.
        locator.getExecutor().shutdownNow();
        ServiceLocator.setInstance(saved);
        // started is static, so it is reset here for the next test.
        ReflectionHelpers.setStaticField(FairBid.class, "started", false);
        // Cleared so that the next test's SDK creates its network adapters anew instead of reusing
        // this test's.
        ReflectionHelpers.<Map<?, ?>>getStaticField(NetworkAdapter.class, "networkAdapterSingletons").clear();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give the five seconds; each round first runs queued main-thread
        // work, so view changes posted from background tasks can take effect.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one still false after five seconds
        // fails the test.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void bannerViewInALayoutLoadsShowsAndIsDestroyedWithItsView() throws Exception {
        ServiceLocator saved = ServiceLocator.getInstance();
        ServiceLocator locator = new ServiceLocator();
        ServiceLocator.setInstance(locator);
        try {
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            // Forced to false so that the early banner meets an unstarted SDK, whatever ran
            // before.
            ReflectionHelpers.setStaticField(FairBid.class, "started", false);
            // A banner view made before the start reports that at its load
            BannerView early = new BannerView(controller.get(), "6");
            List<String> errors = new ArrayList<>();
            early.setBannerListener(new BannerListener() {
                @Override public void onLoad(String placementId) {}
                @Override public void onError(String placementId, BannerError error) { errors.add(error.getErrorMessage()); }
            });
            early.load();
            // The error arrives during load itself, without idling the looper, and it is the only
            // one.
            assertEquals(List.of("FairBid was not started yet"), errors);
            FairBid.configureForAppId("1").start(controller.get());
            // No load call is made for the inflated BannerView with id fairbid_banner; it fills
            // itself, and its single child carries the tag placeholder_banner.
            controller.get().setContentView(R.layout.fairbid_banner);
            BannerView banner = controller.get().findViewById(R.id.fairbid_banner);
            await(() -> banner.getChildCount() == 1);
            assertEquals("placeholder_banner", banner.getChildAt(0).getTag());

            // A banner of the banner API, refreshed every second
            NetworkModel lineItem = new NetworkModel("placeholder", "6", Constants.AdType.BANNER, 6, 0, 0, 0, null);
            // Placement 6 is put into the config by hand, with one line item and a refresh
            // interval of 1, so BannerController can show it without any server.
            locator.getMediationConfig().getPlacements().put(6, new Placement(6, "banner", Constants.AdType.BANNER,
                    new AdUnit(6, "unit", "", List.of(lineItem), new ConfigValues(Map.of("refresh_interval", 1)), List.of())));
            BannerController banners = new BannerController(locator);
            banners.show(6, controller.get());
            ViewGroup content = controller.get().findViewById(android.R.id.content);
            // show adds a second child to the activity's content, a container that holds one
            // banner view once loaded.
            await(() -> content.getChildCount() == 2 && ((ViewGroup) content.getChildAt(1)).getChildCount() == 1);
            ViewGroup refreshed = (ViewGroup) content.getChildAt(1);
            View first = refreshed.getChildAt(0);
            // Waits until the container's single child is a view other than the first one, which
            // only a refresh replaces.
            await(() -> refreshed.getChildCount() == 1 && refreshed.getChildAt(0) != first);
            assertEquals("placeholder_banner", refreshed.getChildAt(0).getTag());

            controller.pause().stop().destroy();
            banner.destroy();
            // Destroying both the inflated view and the controller's banner must empty the view
            // and take the container out of the content.
            banners.destroy(6);
            await(() -> banner.getChildCount() == 0 && content.getChildCount() == 1);
            assertTrue(banner.isDestroyed());
        } finally {
            stop(locator, saved);
        }
    }

    @Test
    public void placementScreenListsWaterfallInstancesAndFollowsTheRequest() throws Exception {
        ServiceLocator saved = ServiceLocator.getInstance();
        ServiceLocator locator = new ServiceLocator();
        ServiceLocator.setInstance(locator);
        ActivityController<TestSuiteActivity> controller = null;
        try {
            // Starting the locator with a plain activity sets up the SDK without calling
            // FairBid.start.
            locator.start(Robolectric.buildActivity(Activity.class).setup().get());
            // This registers interstitial placement 7, which the screen then finds through the
            // name passed in the intent.
            locator.getPlacementsHandler().placementFor(7, Constants.AdType.INTERSTITIAL);
            controller = Robolectric.buildActivity(TestSuiteActivity.class,
                    new Intent().putExtra("PLACEMENT_NAME", "placement 7")).setup();
            ListView list = controller.get().findViewById(R.id.instances_within_placement_info_list);
            // The adapter holds two items; item 1 equals a new placeholder Instance for placement
            // 7, so the comparison is by value.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals(new Instance("7", "placeholder", null, null), list.getAdapter().getItem(1));

            // get waits up to five seconds for the request, and the screen's updates reach its
            // views only once the main looper is idled.
            new RequestStarter(locator).startRequest(new MediationRequest(Constants.AdType.INTERSTITIAL, 7), null, null).get(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertEquals(InstanceStatus.FILL, ((Instance) list.getAdapter().getItem(1)).getStatus());
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fb_ts_request_status).getVisibility());
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fb_ts_auction_icon).getVisibility());

            // Back from another screen, the remade screen follows the next request too
            FragmentManager fragments = controller.get().getFragmentManager();
            // Replacing the content with an empty Fragment and popping the back stack makes the
            // screen rebuild its views, so the status view is looked up again afterwards.
            fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            fragments.executePendingTransactions();
            fragments.popBackStackImmediate();
            View status = controller.get().findViewById(R.id.fb_ts_request_status);
            // The rebuilt view starts hidden; its turning visible after the next request shows
            // that the remade screen is subscribed too.
            assertEquals(View.GONE, status.getVisibility());
            new RequestStarter(locator).startRequest(new MediationRequest(Constants.AdType.INTERSTITIAL, 7), null, null).get(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, status.getVisibility());
        } finally {
            // The screen is destroyed before stop, and the EventBus check below runs after both.
            if (controller != null) controller.destroy();
            stop(locator, saved);
        }
        // The shared EventBus must have no receivers left for 18 once the screen is gone, so a
        // destroyed screen does not stay registered.
        assertFalse(EventBus.INSTANCE.hasReceivers(18));
    }

    @Test
    public void adMetadataIsReadFromTheAdActivityOrReportedMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each getMetadata call leaves its callback waiting, and the next AdActivity to start
        // answers it.
        MetadataStore store = new MetadataStore(app);
        List<Object> answers = new ArrayList<>();
        MetadataStore.MetadataCallback callback = new MetadataStore.MetadataCallback() {
            @Override public void onSuccess(MetadataReport report) { answers.add(report.getMetadata()); }
            @Override public void onError(MissingMetadataException error) { answers.add(error); }
        };

        store.getMetadata("GoogleAds", Constants.AdType.INTERSTITIAL, "unit-1", callback);
        // The report's JSON repeats the parcel's HTML, its instance metadata string and the second
        // string of its web view.
        AdOverlayInfoParcel parcel = new AdOverlayInfoParcel("unit-1", "app=" + app.getPackageName(),
                new AdOverlayInfoParcel.AdWebView("interstitial_mb", "afma-sdk-a-v1",
                        new JSONObject().put("ad_html", "<html>ad</html>")));
        Robolectric.buildActivity(AdActivity.class,
                new Intent(app, AdActivity.class).putExtra(AdOverlayInfoParcel.KEY, parcel)).setup();
        // The answer is added during the activity's setup, so it is already there when setup
        // returns.
        JSONObject metadata = new JSONObject((String) answers.get(0));
        assertEquals("<html>ad</html>", metadata.getString("ad_html"));
        assertEquals("app=" + app.getPackageName(), metadata.getString("ad_instance_metadata"));
        assertEquals("afma-sdk-a-v1", metadata.getString("internal_version"));

        store.getMetadata("GoogleAds", Constants.AdType.REWARDED, "unit-2", callback);
        // An AdActivity started without a parcel gives the waiting rewarded request the shared
        // adNotInterceptedException instance.
        Robolectric.buildActivity(AdActivity.class).setup();
        assertSame(MissingMetadataException.adNotInterceptedException, answers.get(1));

        // Later screens are read through the ad screen's binder
        store.getMetadata("GoogleAds", Constants.AdType.INTERSTITIAL, "unit-3", callback);
        parcel = new AdOverlayInfoParcel("unit-3", "app=" + app.getPackageName(), new AdOverlayInfoParcel.AdWebView("interstitial_mb",
                "afma-sdk-a-v1", new JSONObject().put("ad_html", "<html>ad 3</html>")));
        Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class).putExtra(AdOverlayInfoParcel.KEY, parcel)).setup();
        // The third request gets the HTML of the third parcel, not an earlier one.
        assertEquals("<html>ad 3</html>", new JSONObject((String) answers.get(2)).getString("ad_html"));
        // There are exactly three answers, so each request was answered once and no activity
        // answered twice.
        assertEquals(3, answers.size());
    }
}
